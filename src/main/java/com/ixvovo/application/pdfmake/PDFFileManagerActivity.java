/*
 * Shows the PDF files found in the app's PDF save folder, opens one in an outside viewer on tap,
 * and in edit mode lets the user select files to share (exactly one) or delete (any number).
 * Folder scanning, setting selection flags, collecting the selection and deleting files all run on
 * short-lived worker threads, and each posts a message to mHandler, which updates the views on the
 * main thread. mPdfLists is the shared list: the adapter shows it, worker threads read and write
 * it, and row positions index into it. mSelectFileNodes is a snapshot of the selected nodes, set
 * by REFLASH_BOTTOM_STATUS_PAGE and read by delete and share. The adapter exists only after a scan
 * that finds at least one file, so edit mode cannot be entered until then.
 */
package com.ixvovo.application.pdfmake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filenodehandler.AdapterType;
import com.ixvovo.application.filenodehandler.ComparatorFile;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.pdfmake.adapter.PDFFileListAdapter;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Covers the casts of Message.obj to List<FileNode> in the handler.
 */
@SuppressWarnings("unchecked")
public class PDFFileManagerActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message codes for mHandler: ACCEPT_PDF_LIST_FINISH ends a scan, REFLASH_ADAPTER redraws
     * rows, REFLASH_BOTTOM_STATUS starts a selection recount, REFLASH_BOTTOM_STATUS_PAGE carries
     * its result, and REFLASH_DELETE_FINISH carries the deleted nodes.
     */
    private static final int ACCEPT_PDF_LIST_FINISH = 0;
    private static final int REFLASH_ADAPTER = 1;
    private static final int REFLASH_BOTTOM_STATUS = 2;
    private static final int REFLASH_BOTTOM_STATUS_PAGE = 3;
    private static final int REFLASH_DELETE_FINISH = 4;
    private TextView mRightCancel;
    private RelativeLayout mBottomLayout;
    private LinearLayout mBottomDelete;
    private LinearLayout mBottomShare;
    private TextView mLeftSelect;
    private TextView mTopTitle;
    private ImageView mTopBack;
    private ImageView mTopEdit;
    private ListView mListView;
    /**
     * Null until reflashView2AcceptList finds a non-empty list, which is why several callers check
     * it first.
     */
    private PDFFileListAdapter mPdfFileListAdapter;
    //显示所有的Pdf文件
    protected List<FileNode> mPdfLists = new ArrayList<>();
    /**
     * Null until the first selection recount; delete does nothing while it is null, and share
     * needs exactly one entry in it.
     */
    protected List<FileNode> mSelectFileNodes;
    protected LinearLayout mNoDataSaved;
    protected TextView mNoDataSavedText;
    /**
     * Built during construction on the main thread without a Looper argument, so it binds to the
     * main looper; every case below runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case ACCEPT_PDF_LIST_FINISH:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    reflashView2AcceptList();
                    break;
                case REFLASH_ADAPTER:
                    if(PDFFileManagerActivity.this.mPdfFileListAdapter !=null){
                        mPdfFileListAdapter.notifyDataSetChanged();
                    }
                    break;
                case REFLASH_BOTTOM_STATUS:
                    acceptSelectPdf2Thread();
                    break;
                case REFLASH_BOTTOM_STATUS_PAGE:
                    // The recount result replaces the snapshot before the title and bottom bar are
                    // set from it.
                    mSelectFileNodes = (List<FileNode>) msg.obj;
                    mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select,PDFFileManagerActivity.this),mSelectFileNodes.size()));
                    // Zero selected disables both buttons, more than one enables only delete, and
                    // exactly one enables both because share takes a single file; for example, 3
                    // selected shows 3 in the title, with delete on and share off.
                    if(mSelectFileNodes.size() == 0){
                        //底部不可用
                        mBottomDelete.setSelected(false);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(false);
                        mBottomShare.setEnabled(false);
                    }else if (mSelectFileNodes.size() > 1){
                        //删除可用 分享不可用
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(false);
                    } else {
                        //都可用
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(true);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(true);
                    }
                    break;
                case REFLASH_DELETE_FINISH:
                    // Hides the progress dialog that the delete click showed.
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    // The deleted files leave mPdfLists here, on the thread that the list view
                    // reads the adapter from.
                    mPdfLists.removeAll((List<FileNode>) msg.obj);
                    if(mPdfFileListAdapter != null){
                        // The adapter gets the same list back and is then redrawn, so the removed
                        // rows disappear.
                        mPdfFileListAdapter.setmFileList(mPdfLists);
                        mPdfFileListAdapter.notifyDataSetChanged();
                    }
                    // The adapter stays attached when the list empties; only the no-data view is
                    // shown on top.
                    if (mPdfLists.size() == 0) {
                        mNoDataSaved.setVisibility(View.VISIBLE);
                    }
                    // arg1 is 1 only when every selected file was deleted.
                    UtilTools.showToast(PDFFileManagerActivity.this,Strings.getString(msg.arg1 == 1 ? R.string.File_Manager_Delete_Successfully : R.string.File_Manager_Delete_Fail,PDFFileManagerActivity.this));
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The progress dialog is set up before initData shows it, and views are found before
        // listeners are attached to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_file_manager);
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Z_TYPE.SINGLE_CIRCLE);
        // Registered here and unregistered in onDestroy.
        registerBoadcastReceiverHandle();
        setPhoneOrLand();
        initView();
        initData();
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode Back leaves edit mode instead of closing the screen; in every other case it
        // finishes, and the key is consumed either way.
        boolean isConsume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://判断按下的返回键和当前的状态
                if(mPdfFileListAdapter != null){
                    if(mPdfFileListAdapter.ismIsEditMode()){
                        exitEditMode();//退出当前的状态
                    }else{
                        finish();
                    }
                    isConsume = true;
                }else{
                    finish();
                    isConsume = true;
                }
                break;
            default:
                isConsume = super.onKeyDown(keyCode, event);
                break;
        }
        return isConsume;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mRegisterBoadcastReceiver);
    }

    private void initView() {
        mTopBack = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopEdit = (ImageView) findViewById(R.id.app_topbar_right_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);
        mLeftSelect = (TextView) findViewById(R.id.app_topbar_left_text);
        mRightCancel = (TextView) findViewById(R.id.app_topbar_right_text);

        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
        mTopEdit.setVisibility(View.VISIBLE);
        mTopEdit.setImageResource(R.drawable.ic_file_edit);
        mTopTitle.setText(Strings.getString(R.string.PDF_Show_History,this));
        mBottomLayout = (RelativeLayout) findViewById(R.id.file_manager_bottom);
        mBottomDelete = (LinearLayout) findViewById(R.id.file_bottom_delete);
        mBottomShare = (LinearLayout) findViewById(R.id.file_bottom_share);
        mNoDataSaved = (LinearLayout) findViewById(R.id.file_manager_no_data_saved);
        mNoDataSavedText = (TextView) findViewById(R.id.file_manager_no_data_saved_text);
        mNoDataSavedText.setText(Strings.getString(R.string.PDF_Show_History_No_Pdf,this));
        mListView = (ListView) findViewById(R.id.file_list_lv);
    }

    private void initData() {
        // The dialog stays up until the scan posts ACCEPT_PDF_LIST_FINISH.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        acceptPdfFiles();
    }

    /**
     * 访问PDF存放的文件夹 将里面的PDF文件抽象出来
     */
    private void acceptPdfFiles(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                // The shared list is cleared and refilled on this worker thread; the adapter is
                // created only after the finish message arrives.
                mPdfLists.clear();
                File file = new File(AppPathInfo.getSavePdfPath());
                // listFiles returns null when the folder is missing, is not a directory or cannot
                // be read; the list then stays empty and the no-data view is shown.
                File[] files = file.listFiles();
                if(files != null){
                    for (File tempFile : files) {
                        // Only names ending in Constant.SAVE_PDF_SUFFIX become list entries.
                        if(tempFile.getName().endsWith(Constant.SAVE_PDF_SUFFIX)){
                            FileNode fileNode = new FileNode();
                            fileNode.setmFileName(tempFile.getName());
                            fileNode.setmFilePath(tempFile.getPath());
                            fileNode.setmFileCreateTime(tempFile.lastModified());
                            fileNode.setmFileIsSelected(false);
                            String typeName = UtilTools.getFileTypeFromName(tempFile.getName());
                            int type = AdapterType.getFileTypeMarked(typeName);
                            fileNode.setmFileType(type);
                            String fileTime = UtilTools.getTimeFromLong(tempFile.lastModified());
                            fileNode.setmFileTime(fileTime);
                            String fileTimeTag = UtilTools.getTimeTag(fileTime);
                            fileNode.setTimtTag(fileTimeTag);
                            // The size goes in as a decimal string, for example a 2048-byte file
                            // gives "2048".
                            String sizeFormat = UtilTools.FormetFileSize(tempFile.length() + "");
                            fileNode.setmFileSize(sizeFormat);
                            fileNode.setmFileSizeLong(tempFile.length() + "");
                            fileNode.setmFileIsSelected(false);
                            mPdfLists.add(fileNode);
                        }
                    }
                    // Display order comes from ComparatorFile, so row positions match this sorted
                    // order.
                    Collections.sort(mPdfLists, new ComparatorFile());
                }
                // Sent whether or not the folder could be listed, so the progress dialog is
                // dismissed in both cases.
                mHandler.sendEmptyMessage(ACCEPT_PDF_LIST_FINISH);
            }
        };
        thread.start();
    }

    private void reflashView2AcceptList(){
        // With no files no adapter is built, and edit mode, select-all and item clicks have
        // nothing to act on.
        if(mPdfLists.size() > 0){
            mPdfFileListAdapter = new PDFFileListAdapter(this,mPdfLists);
            mListView.setAdapter(mPdfFileListAdapter);
        }else{
            mNoDataSaved.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
        mTopEdit.setOnClickListener(this);
        mLeftSelect.setOnClickListener(this);
        mRightCancel.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                finish();
                break;
            case R.id.app_topbar_left_text:
                selecOrUnselectAll();
                break;
            case R.id.app_topbar_right_image:
            case R.id.app_topbar_right_text:
                // The edit icon and the cancel text share this toggle; it is ignored until an
                // adapter exists.
                if (mPdfFileListAdapter != null) {
                    boolean editMode = mPdfFileListAdapter.ismIsEditMode();
                    if (editMode) {
                        exitEditMode();
                    } else {
                        joinEditMode();
                    }
                }
                break;
            case R.id.file_bottom_delete:
                // The delete button is disabled while zero files are selected, so deletion
                // normally runs with a non-empty snapshot.
                if(this.mSelectFileNodes != null){
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
                    deleteSelectPdf();
                }
                break;
            case R.id.file_bottom_share:
                // Sharing takes exactly one file, matching the bottom-bar rule set in
                // REFLASH_BOTTOM_STATUS_PAGE.
                if(this.mSelectFileNodes != null && this.mSelectFileNodes.size() == 1){
                    FileNode selectNode = this.mSelectFileNodes.get(0);
                    FileUtil.shareDoc(selectNode.getmFilePath(),this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mPdfLists directly, because the adapter shows that same sorted
        // list.
        FileNode fileNode = this.mPdfLists.get(position);
        boolean editMode = mPdfFileListAdapter.ismIsEditMode();
        if(!editMode){//进入到文件打开界面
            fileOpenHandler(fileNode);
        }else{//将当前选择的文件选中或取消
            // The flag is flipped and only that row is redrawn; the selection count is then
            // rebuilt off the UI thread.
            fileNode.setmFileIsSelected(!fileNode.ismFileIsSelected());
            View selectChild = getViewByPosition(position, mListView);
            mPdfFileListAdapter.reflashItem2SelectStatus(position, selectChild);
            mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
        }
    }

    /**
     * 处理文件的打开
     * @param fileNode
     */
    private void fileOpenHandler(FileNode fileNode) {
        File pdfFile = new File(fileNode.getmFilePath());
        Intent intentOpen = new Intent(Intent.ACTION_VIEW);
        String type = "application/pdf";
        intentOpen
                .addCategory(Intent.CATEGORY_DEFAULT);
        intentOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentOpen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, FunctionSwitch.authorities, pdfFile);
        } else {
            uri = Uri.fromFile(pdfFile);
        }
        intentOpen.setDataAndType(uri, type);
        // Throws ActivityNotFoundException if no installed app handles application/pdf.
        startActivity(intentOpen);
    }

    /**
     * Maps a list position to its on-screen row. For example, with the first visible position 5
     * and 4 children, rows 5 to 8 are visible, so position 7 gives child index 2; position 10
     * makes the adapter build a new view that is not on screen.
     */
    public View getViewByPosition(int pos, ListView listView) {
        LogWD.writeMsg(this, 8,"getViewByPosition()");
        final int firstListItemPosition = listView
                .getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void exitEditMode() {
        mTopTitle.setText(Strings.getString(R.string.PDF_Show_History,this));
        // Restores the browsing top bar and hides the bottom bar.
        mBottomLayout.setVisibility(View.GONE);
        mTopEdit.setVisibility(View.VISIBLE);
        mTopBack.setVisibility(View.VISIBLE);
        mLeftSelect.setVisibility(View.GONE);
        mRightCancel.setVisibility(View.GONE);
        if(mPdfFileListAdapter != null){
            if(mPdfFileListAdapter != null){
                mPdfFileListAdapter.setmIsEditMode(false);
            }
        }
        // Selection flags are cleared on a worker thread and the rows are redrawn afterwards;
        // mSelectFileNodes is not reset here, but the next joinEditMode recounts it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                for (FileNode fileNode : mPdfLists) {
                    fileNode.setmFileIsSelected(false);
                }
                mHandler.sendEmptyMessage(REFLASH_ADAPTER);
            }
        };
        thread.start();
    }

    private void joinEditMode() {
        // The count starts at "0" and is later replaced by the real count from
        // REFLASH_BOTTOM_STATUS_PAGE.
        mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select,PDFFileManagerActivity.this),"0"));
        mBottomLayout.setVisibility(View.VISIBLE);
        mTopEdit.setVisibility(View.GONE);
        mTopBack.setVisibility(View.GONE);
        mLeftSelect.setVisibility(View.VISIBLE);
        mRightCancel.setVisibility(View.VISIBLE);
        mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Select_All,this));
        mRightCancel.setText(Strings.getString(R.string.App_Button_Cancel,this));
        if(mPdfFileListAdapter != null){
            if(mPdfFileListAdapter != null){
                mPdfFileListAdapter.setmIsEditMode(true);
            }
        }
        // Redraws the rows so they show their edit-mode look.
        mHandler.sendEmptyMessage(REFLASH_ADAPTER);
        // The selection and the bottom bar are taken anew, so none left from an earlier edit
        // mode stays.
        mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
    }

    private void selecOrUnselectAll() {
        // The current label decides the direction: if it reads select-all, every file is marked
        // and the label switches to unselect-all; otherwise every mark is cleared and the label
        // switches back.
        String leftTextMsg = mLeftSelect.getText().toString();
        CharSequence selectAll = Strings.getString(R.string.File_Manager_Edit_Select_All, this);
        // Final so the worker thread below can capture it.
        final boolean tempLeftSelectTag;
        if (leftTextMsg.equals(selectAll)) {
            mLeftSelect
                    .setText(Strings.getString(R.string.File_Manager_Edit_Unselect_All, this));
            tempLeftSelectTag = true;
        } else {
            mLeftSelect
                    .setText(Strings.getString(R.string.File_Manager_Edit_Select_All, this));
            tempLeftSelectTag = false;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                for (FileNode fileNode : mPdfLists) {
                    fileNode.setmFileIsSelected(tempLeftSelectTag);
                }
                // The rows are redrawn first, then a recount updates the title and bottom buttons.
                mHandler.sendEmptyMessage(REFLASH_ADAPTER);
                mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
            }
        };
        thread.start();
    }

    /**
     * Builds a new list of the flagged nodes in display order; the result is empty, never null,
     * when nothing is selected.
     */
    private List<FileNode> acceptSelectPdf(){
        List<FileNode> selectList = new ArrayList<>();
        if(this.mPdfLists != null){
            for (FileNode fileNode : this.mPdfLists) {
                if(fileNode.ismFileIsSelected()){
                    selectList.add(fileNode);
                }
            }
        }
        return selectList;
    }

    /**
     * 抽取当选择的Pdf文件
     */
    private void acceptSelectPdf2Thread(){
        // Collects the selection off the UI thread and hands it to the handler through
        // Message.obj.
        Thread thread = new Thread(){
            @Override
            public void run() {
                List<FileNode> fileNodes = acceptSelectPdf();
                Message message = Message.obtain();
                message.obj = fileNodes;
                message.what = REFLASH_BOTTOM_STATUS_PAGE;
                mHandler.sendMessage(message);
            }
        };
        thread.start();
    }

    private void deleteSelectPdf(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                // This walks the snapshot in mSelectFileNodes and gathers the files really
                // deleted; REFLASH_DELETE_FINISH removes them from mPdfLists on the UI thread.
                List<FileNode> deleted = new ArrayList<>();
                for (FileNode mSelectFileNode : mSelectFileNodes) {
                    String selectFilePath = mSelectFileNode.getmFilePath();
                    File file = new File(selectFilePath);
                    // File.delete returns false when the file was not removed; those nodes are
                    // left out of the deleted list and stay on screen.
                    boolean delete = file.delete();
                    LogWD.writeMsg(this, 64,"delete pdf filePath: " + selectFilePath + "  delete: " + delete);
                    if(delete){
                        deleted.add(mSelectFileNode);
                    }
                }
                // arg1 is 1 only when the counts match; for example, 3 selected with 2 deleted
                // gives 0 and the failure toast, yet the 2 deleted nodes still leave the list.
                mHandler.sendMessage(mHandler.obtainMessage(REFLASH_DELETE_FINISH, deleted.size() == mSelectFileNodes.size() ? 1 : 0, 0, deleted));
                // Queued after REFLASH_DELETE_FINISH from the same thread, so the recount runs
                // after the deleted nodes are removed and the snapshot no longer holds them.
                mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
            }
        };
        thread.start();
    }

    private void setPhoneOrLand() {
        AppSrceenInfo appSrceenInfo = AppSrceenInfo.getInstance();
        // Phone layouts are locked to portrait and all others to landscape.
        boolean phoneVersion = appSrceenInfo.isPhoneVersion();
        if(phoneVersion){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Created by registerBoadcastReceiverHandle and unregistered in onDestroy.
     */
    private PDFRegisterReceiver mRegisterBoadcastReceiver = null;

    /**
     * 注册广播
     */
    public void registerBoadcastReceiverHandle() {
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the case labels in onReceive; languageChangeNotify is
        // registered but reaches the default case, which does nothing.
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        //多语言切换
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("DeviceInsert");
        mRegisterBoadcastReceiver = new PDFRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver, intentFilter);
    }

    private class PDFRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8,"HomePageRegisterReceiver onReceive() action = " + action);
            switch (action) {
                case "DeviceStatusChangeNotifyReflash":
                case "DeviceInsert":
                    // A device status change or a device insertion passes this activity to
                    // showInitActivity.
                    MainFrameHandleInstance.getInstance().showInitActivity(PDFFileManagerActivity.this);
                    break;
                default:
                    break;
            }
        }
    }
}
