/*
 * Base for the start-up dialogs. Subclasses call setContent from onCreate to inflate the shared
 * layout, fill in title, message and buttons, and register themselves as the click listener. They
 * then decide in onClick what each button does. Title and button texts come from Strings.getString
 * by resource id, while the message arrives as ready text.
 */
package com.ixvovo.application.initframe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;

/**
 * 初始化界面的提示框: dialog_init_message, 标题、内容和一个或两个按钮 (id为0的标题/取消按钮隐藏)
 */
public abstract class InitMessageDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;

    public InitMessageDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * okId must be a real string id, because the OK button is always shown. A zero cancelId hides
     * the cancel button and leaves it without a listener.
     */
    protected void setContent(int titleId, String message, int cancelId, int okId) {
        setContentView(R.layout.dialog_init_message);
        TextView title = findViewById(R.id.init_dialog_title);
        if (titleId == 0) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(Strings.getString(titleId, mContext));
        }
        ((TextView) findViewById(R.id.init_dialog_message)).setText(message);
        TextView cancel = findViewById(R.id.dialog_bottom_button_cancel);
        if (cancelId == 0) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(Strings.getString(cancelId, mContext));
            cancel.setOnClickListener(this);
        }
        TextView ok = findViewById(R.id.dialog_bottom_button_ok);
        ok.setText(Strings.getString(okId, mContext));
        ok.setOnClickListener(this);
    }
}
