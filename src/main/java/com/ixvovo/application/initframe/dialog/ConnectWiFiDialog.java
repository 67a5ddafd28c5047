/*
 * Shows the connect-to-Wi-Fi message with Cancel and Settings buttons on the shared layout. Either
 * button dismisses it, and only the OK button opens the system Wi-Fi settings screen. No result is
 * sent back to the caller.
 */
package com.ixvovo.application.initframe.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;

/**
 * 引导连接相机wifi
 */
public class ConnectWiFiDialog extends InitMessageDialog {

    public ConnectWiFiDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0, Strings.getString(R.string.Init_Connect_WiFi, mContext), R.string.App_Button_Cancel, R.string.Settings_Label);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dialog_bottom_button_ok) {
            mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
