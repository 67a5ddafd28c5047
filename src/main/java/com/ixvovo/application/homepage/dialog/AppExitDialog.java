/*
 * Builds its texts through Strings.getString, so they follow the language chosen in the app and
 * not only the system locale. Both buttons route to one click handler, which tells them apart by
 * view id.
 */
package com.ixvovo.application.homepage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;

/**
 * Asks before leaving the app: OK finishes every activity of the app's task, Cancel only closes
 * the dialog.
 */
public class AppExitDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    public AppExitDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // The layout has to be set before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.dialog_app_exit);
        ((TextView) findViewById(R.id.app_exit_message)).setText(Strings.getString(R.string.App_Exit_Message, context));
        TextView cancel = (TextView) findViewById(R.id.app_exit_cancel);
        TextView ok = (TextView) findViewById(R.id.app_exit_ok);
        cancel.setText(Strings.getString(R.string.App_Button_Cancel, context));
        ok.setText(Strings.getString(R.string.App_Button_OK, context));
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog; only OK goes further.
        dismiss();
        // With a context that is not an Activity, OK only closes the dialog because there is no
        // task to finish.
        if (v.getId() == R.id.app_exit_ok && mContext instanceof Activity) {
            ((Activity) mContext).finishAffinity();
        }
    }
}
