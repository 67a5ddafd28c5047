/*
 * Shows a caller-supplied error message under a fixed title with one OK button; passing 0 hides
 * the cancel button. A click dismisses the dialog and sends ERROR_DIALOG_CLOSE to the handler
 * given at construction, so the owner decides what happens next.
 */
package com.ixvovo.application.initframe.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.icartool.otgcamera.R;

/**
 * 相机初始化或license校验失败的提示, 关闭后通知InitFrameActivity (100)
 */
public class CameraDeviceInitializationErrorDialog extends InitMessageDialog {

    public static final int ERROR_DIALOG_CLOSE = 100;

    private String mMessage;
    private Handler mHandler;

    public CameraDeviceInitializationErrorDialog(Context context, int themeResId, String message, Handler handler) {
        super(context, themeResId);
        mMessage = message;
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.string.Camera_Device_Initialization_Error, mMessage, 0, R.string.App_Button_OK);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        mHandler.sendEmptyMessage(ERROR_DIALOG_CLOSE);
    }
}
