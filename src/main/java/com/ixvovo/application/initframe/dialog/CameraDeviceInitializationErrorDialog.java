package com.ixvovo.application.initframe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;

/**
 * 相机初始化或license校验失败的提示, 关闭后通知InitFrameActivity (100)
 */
public class CameraDeviceInitializationErrorDialog extends Dialog implements View.OnClickListener {

    private static final int ERROR_DIALOG_CLOSE = 100;

    private Context mContext;
    private String mMessage;
    private Handler mHandler;

    public CameraDeviceInitializationErrorDialog(Context context, int themeResId, String message, Handler handler) {
        super(context, themeResId);
        mContext = context;
        mMessage = message;
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_init_message);
        ((TextView) findViewById(R.id.init_dialog_title)).setText(Strings.getString(R.string.Camera_Device_Initialization_Error, mContext));
        ((TextView) findViewById(R.id.init_dialog_message)).setText(mMessage);
        findViewById(R.id.dialog_bottom_button_cancel).setVisibility(View.GONE);
        TextView ok = findViewById(R.id.dialog_bottom_button_ok);
        ok.setText(Strings.getString(R.string.App_Button_OK, mContext));
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        mHandler.sendEmptyMessage(ERROR_DIALOG_CLOSE);
    }
}
