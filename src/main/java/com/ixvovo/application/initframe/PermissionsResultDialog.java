/*
 * Shows the refused-permissions message, with no title, and Cancel and Settings buttons on the
 * shared InitMessageDialog layout. Either button dismisses it. The OK button, labelled Settings,
 * also opens this app's details page in system settings, addressed by a package: Uri built from
 * the context's package name.
 */
package com.ixvovo.application.initframe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.initframe.dialog.InitMessageDialog;

/**
 * 权限被拒绝的提示, 可前往应用设置
 */
public class PermissionsResultDialog extends InitMessageDialog {

    public PermissionsResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0, Strings.getString(R.string.Init_Permissions_Refused, mContext), R.string.App_Button_Cancel, R.string.Settings_Label);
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
