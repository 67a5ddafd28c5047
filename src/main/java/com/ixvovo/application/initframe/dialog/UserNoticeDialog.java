package com.ixvovo.application.initframe.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;

/**
 * 首次启动的用户须知: 同意后通知InitFrameActivity (125), 不同意则退出
 */
public class UserNoticeDialog extends Dialog implements View.OnClickListener {

    private static final int USER_NOTICE_AGREE = 125;

    private Context mContext;
    private Handler mHandler;

    public UserNoticeDialog(Context context, Handler handler) {
        super(context, R.style.wdDialog);
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_init_message);
        setCancelable(false);
        ((TextView) findViewById(R.id.init_dialog_title)).setText(Strings.getString(R.string.Init_User_Notice_Title, mContext));
        ((TextView) findViewById(R.id.init_dialog_message)).setText(Strings.getString(R.string.Init_User_Notice_Text, mContext));
        TextView cancel = findViewById(R.id.dialog_bottom_button_cancel);
        TextView ok = findViewById(R.id.dialog_bottom_button_ok);
        cancel.setText(Strings.getString(R.string.Init_User_Notice_Disagree, mContext));
        ok.setText(Strings.getString(R.string.Init_User_Notice_Agree, mContext));
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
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
