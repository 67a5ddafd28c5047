package com.ixvovo.application.initframe;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;

/**
 * 权限被拒绝的提示, 可前往应用设置
 */
public class PermissionsResultDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    public PermissionsResultDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_init_message);
        findViewById(R.id.init_dialog_title).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.init_dialog_message)).setText(Strings.getString(R.string.Init_Permissions_Refused, mContext));
        TextView cancel = findViewById(R.id.dialog_bottom_button_cancel);
        TextView ok = findViewById(R.id.dialog_bottom_button_ok);
        cancel.setText(Strings.getString(R.string.App_Button_Cancel, mContext));
        ok.setText(Strings.getString(R.string.Settings_Label, mContext));
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dialog_bottom_button_ok) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mContext.getPackageName(), null));
            mContext.startActivity(intent);
        }
    }
}
