/*
 * Shows the user notice with Disagree and Agree buttons, and back or an outside touch cannot
 * dismiss it. Agree sends USER_NOTICE_AGREE to the handler. Disagree finishes the host only when
 * the context is an Activity; otherwise the dialog just closes.
 */
package com.ixvovo.application.initframe.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;

/**
 * 首次启动的用户须知: 同意后通知InitFrameActivity (125), 不同意则退出
 */
public class UserNoticeDialog extends InitMessageDialog {

    public static final int USER_NOTICE_AGREE = 125;

    private Handler mHandler;

    public UserNoticeDialog(Context context, Handler handler) {
        // Uses the wdDialog style instead of a theme chosen by the caller.
        super(context, R.style.wdDialog);
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setContent(R.string.Init_User_Notice_Title, Strings.getString(R.string.Init_User_Notice_Text, mContext), R.string.Init_User_Notice_Disagree, R.string.Init_User_Notice_Agree);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dialog_bottom_button_ok) {
            mHandler.sendEmptyMessage(USER_NOTICE_AGREE);
        } else if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
