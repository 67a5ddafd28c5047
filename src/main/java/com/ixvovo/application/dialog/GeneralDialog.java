/*
 * Builds a confirmation dialog with a title and Cancel and OK buttons. The creating code passes
 * the title and a Handler to the four-argument constructor. Views are inflated and wired in
 * onCreate, so they exist only once the dialog is first shown. Cancel only dismisses the dialog.
 * OK dismisses it and then posts BUTTON_CLICK_OK to the Handler, which is how the caller learns of
 * the confirmation.
 */
package com.ixvovo.application.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;

public class GeneralDialog extends Dialog implements View.OnClickListener {

    /**
     * Message codes used as the what field of messages sent to the caller's Handler.
     */
    public static final int BUTTON_CLICK_OK = 200;
    public static final int BUTTON_CLICK_CANCEL = 201;

    private TextView mDialogTitle;
    private TextView mAppExitCancel;
    private TextView mAppExitOk;
    private Handler mHandler;
    /**
     * String resource id for the title, resolved through Strings.getString when the views are
     * built.
     */
    private int mTitleId;
    private Context mContext;

    public GeneralDialog(@NonNull Context context) {
        super(context);
    }

    public GeneralDialog(Context mContext, int themeResId, Handler mHandler, int title) {
        super(mContext, themeResId);
        this.mContext = mContext;
        this.mHandler = mHandler;
        mTitleId = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_universal_layout);
        initView();
        initListener();
    }

    private void initView() {
        mDialogTitle = findViewById(R.id.dialog_universal_title);
        // The title and button labels all go through Strings.getString with the stored context,
        // not through getContext().
        mDialogTitle.setText(Strings.getString(mTitleId, mContext));
        mAppExitCancel = findViewById(R.id.dialog_bottom_button_cancel);
        mAppExitOk = findViewById(R.id.dialog_bottom_button_ok);
        mAppExitCancel.setText(Strings.getString(R.string.App_Button_Cancel, mContext));
        mAppExitOk.setText(Strings.getString(R.string.App_Button_OK, mContext));
    }

    private void initListener() {
        mAppExitCancel.setOnClickListener(this);
        mAppExitOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id, and both buttons are routed here by initListener.
        switch (view.getId()) {
            case R.id.dialog_bottom_button_cancel:
                dismiss();
                break;
            case R.id.dialog_bottom_button_ok:
                dismiss();
                // The message is queued on the Handler and handled later on that Handler's thread,
                // not inside this click callback.
                mHandler.sendEmptyMessage(BUTTON_CLICK_OK);
                break;
            default:
                break;

        }
    }
}
