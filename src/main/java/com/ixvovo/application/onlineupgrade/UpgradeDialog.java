/*
 * A non-cancelable upgrade dialog that switches between a prompt panel and a progress panel. Each
 * show() resets it to the prompt panel in its success state. Tapping the prompt button opens a web
 * page in the browser, and the exit icon closes the dialog. startDownload fetches the APK with
 * Kalle into path/filename, drives the progress bar, and on finish hands the file to the package
 * installer through startInstall. On failure the prompt shows error and retry texts. dismiss()
 * cancels any running download through the stored Canceller.
 */
package com.ixvovo.application.onlineupgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.yanzhenjie.kalle.Canceller;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.download.Callback;
import com.yanzhenjie.kalle.download.Download;

import java.io.File;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private ImageView mBack ;
    private RelativeLayout promptRl;
    private RelativeLayout progressRl;
    private ImageView promptImg;
    private TextView promptTitle;
    private TextView promptButton;
    private TextView progressTitle;
    private ProgressBar progressBar;

    /**
     * startInstall rebuilds the file as path + "/" + filename, so these three fields must stay
     * consistent with what startDownload passes to directory() and fileName().
     */
    private String url = "http://download.example/download/camera.apk";
    /**
     * Read once, when the dialog object is constructed, not each time a download starts.
     */
    private String path = AppPathInfo.getSaveDownloadPath();
    private String filename = "camera.apk";

    public UpgradeDialog(@NonNull Context context) {
        super(context, R.style.wdDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        initView();
        initData();
        initListener();
        // With this, the back key and outside touches do not close the dialog, so the exit icon's
        // dismiss() is the only close path here.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so onCreate has already created the views. Resetting here means
        // a dialog reopened after an earlier error shows the "new version" prompt again.
        changeView(SHOW_PROMPT_VIEW,true);
    }


    /**
     * Tags passed to changeView to choose which panel is visible.
     */
    private static final int SHOW_PROMPT_VIEW = 1;
    private static final int SHOW_PROGRESS_VIEW = 2;
    private static final int REFRESH_PROGRESS = 101;

    private void initView(){
        mBack = findViewById(R.id.dialog_exit);
        promptImg = findViewById(R.id.dialog_upgrade_icon);
        promptRl = findViewById(R.id.dialog_upgrade_prompt_rl);
        progressRl =  findViewById(R.id.dialog_upgrade_progress_rl);
        promptTitle =  findViewById(R.id.dialog_prompt_tv);
        promptButton =  findViewById(R.id.dialog_prompt_button);
        progressTitle =  findViewById(R.id.dialog_progress_tv);
        progressBar =  findViewById(R.id.app_find_device_progress);
    }

    private void initData() {
        promptTitle.setText(Strings.getString(R.string.App_Upgrade_Find_New_Version, getContext()));
        promptButton.setText(Strings.getString(R.string.App_Upgrade_Update_Now, getContext()));
        progressTitle.setText(Strings.getString(R.string.App_Upgrade_Updating, getContext()));
    }

    private void initListener(){
        mBack.setOnClickListener(this);
        promptButton.setOnClickListener(this);
    }

    /**
     * isSuss matters only for SHOW_PROMPT_VIEW, and any other tag changes nothing. INVISIBLE
     * rather than GONE keeps the hidden panel's space in the layout.
     */
    private void changeView(int tag,boolean isSuss){
        if(tag==SHOW_PROMPT_VIEW){
            promptRl.setVisibility(View.VISIBLE);
            progressRl.setVisibility(View.INVISIBLE);
            if(isSuss){
                promptImg.setImageResource(R.drawable.ic_upgrade_download);
                promptTitle.setText(Strings.getString(R.string.App_Upgrade_Find_New_Version, getContext()));
                promptButton.setText(Strings.getString(R.string.App_Upgrade_Update_Now, getContext()));
            }else {
                promptImg.setImageResource(R.drawable.ic_upgrade_error);
                promptTitle.setText(Strings.getString(R.string.App_Upgrade_Update_Error, getContext()));
                promptButton.setText(Strings.getString(R.string.App_Upgrade_Retry, getContext()));
            }
        }else if(tag==SHOW_PROGRESS_VIEW){
            progressRl.setVisibility(View.VISIBLE);
            promptRl.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Set by startDownload and released in dismiss().
     */
    private Canceller canceller;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_exit:
                dismiss();
                break;
            case R.id.dialog_prompt_button:
                // Open the download page in a browser
                Uri uri = Uri.parse("https://www.91kkz.cn/index/app/fenfa.html?fileurl=YOUR_FILE_ID");
                // A plain ACTION_VIEW on an https Uri lets the system choose a browser. The dialog
                // stays open behind it.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(it);

                break;
        }
    }
    private void startDownload() {
        // Kalle writes the file into path/filename. The returned Canceller is kept so that
        // dismiss() can stop the transfer.
        canceller = Kalle.Download.get(url)
                .directory(path)
                .fileName(filename)
                .onProgress(new Download.ProgressBar() {
                    @Override
                    public void onProgress(int progress, long byteCount, long speed) {
                        Log.d("UpgradeDialog","下载进度: "+progress);
                        // The bar is set directly from the callback's progress value, so its max
                        // in the layout must use the same scale.
                        progressBar.setProgress(progress);
                    }
                }).perform(new Callback() {

                    @Override
                    public void onStart() {
                        Log.v("UpgradeDialog","请求开始了 ");
                    }

                    @Override
                    public void onFinish(String path) {
                        Log.v("UpgradeDialog","请求完成了 ");
                        // The callback's path parameter shadows the field. startInstall still uses
                        // the field values, not this argument.
                        changeView(SHOW_PROMPT_VIEW,true);
                        startInstall();
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.v("UpgradeDialog","请求发生异常了 ");
                        // Shows the error image and the "retry" text, but the button's click
                        // handler is unchanged.
                        changeView(SHOW_PROMPT_VIEW,false);
                    }

                    @Override
                    public void onCancel() {
                        Log.v("UpgradeDialog","请求被取消了 ");
                    }

                    @Override
                    public void onEnd() {
                        Log.v("UpgradeDialog","请求结束了 ");
                    }
                });
    }

    private void startInstall(){
        File apk = new File(path+"/"+filename);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because getContext() may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getContext(), "com.ypcc.otgcamera.fileprovider", apk);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {

            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");

        }
        getContext().startActivity(intent);
    }

    /**
     * Returns false when the file is missing or when building or checking it throws. For example,
     * a null strFile makes new File(null) throw NullPointerException, which is caught and yields
     * false.
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels after the window is gone. Nulling the field keeps a second dismiss() from
        // cancelling the same request again.
        if(canceller!=null){
            canceller.cancel();
            canceller = null;
        }
    }
}
