package com.ixvovo.application.initframe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;

/**
 * 引导连接相机wifi
 */
public class ConnectWiFiDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    public ConnectWiFiDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_init_message);
        findViewById(R.id.init_dialog_title).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.init_dialog_message)).setText(Strings.getString(R.string.Init_Connect_WiFi, mContext));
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
            mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
