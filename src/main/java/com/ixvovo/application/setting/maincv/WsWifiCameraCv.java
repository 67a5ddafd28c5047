/*
 * Shows the camera's Wi-Fi SSID, password and channel as read from the USB device, and lets the
 * user edit each one in a sub-view before saving all three back. Tapping a row builds a
 * WsWiFiSsidPasswordCv or WsWiFiChannelCv and keeps a reference to it. The row then posts that
 * sub-view to the parent through the inherited handler as a content view to add. The static
 * WeakHandler drives the rest. REFLASH_WIFI_INFO copies the sub-views' values into the row labels
 * and enables Save only when they differ from the device baseline, and the dialog's OK writes a
 * merged copy to the device.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.jni.AOADeviceHandle.AOADeviceWiFiInfo;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.dialog.GeneralDialog;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.setting.view.CenterView;

import java.lang.ref.WeakReference;

public class WsWifiCameraCv extends CenterView implements View.OnClickListener{

    private TextView mChannel, mChannelValue;
    private RelativeLayout mChannelRl;
    private TextView mSsid, mSsidValue;
    private RelativeLayout mSsidRl;
    private TextView mPassword, mPasswordValue;
    private RelativeLayout mPasswordRl;
    /**
     * Starts disabled; only reflashWiFiInfo enables it, when a shown value differs from the
     * baseline.
     */
    private TextView mSettingSave;
    private Context mContext;
    /**
     * Holds the values read from the device at construction, and the saved ones after each
     * successful save. It is the baseline that edits are compared against, and saving goes
     * through a temporary copy.
     */
    private AOADeviceWiFiInfo aoaDeviceWiFiInfo = new AOADeviceWiFiInfo();
    private WsWiFiSsidPasswordCv mSsidModify,mPasswordModify;
    private WsWiFiChannelCv mWsWiFiChannelCv;
    /**
     * Static so other classes can post REFLASH_WIFI_INFO to it. Each new instance's initData
     * replaces it, so it points to the most recently built view.
     */
    public static WeakHandler mWeakHandler ;
    public static final int REFLASH_WIFI_INFO = 31;
    public WsWifiCameraCv(Context context, AttributeSet attrs) {
        super(context, attrs);
        getInflater().inflate(R.layout.ws_wifi_camera, this);
        mContext = context;
        initView();
        initData();
        initListener();
    }

    public WsWifiCameraCv(Context context) {
        this(context, null);
    }

    private void initView() {
        mChannel = (TextView) findViewById(R.id.app_setting_channel);
        mChannelValue = (TextView) findViewById(R.id.app_setting_wifi_channel_value);
        mChannelRl = (RelativeLayout) findViewById(R.id.app_setting_wifi_channel_rl);
        mSsid = (TextView) findViewById(R.id.app_setting_ssid);
        mSsidValue = (TextView) findViewById(R.id.setting_app_ssid_value);
        mSsidRl = (RelativeLayout) findViewById(R.id.app_setting_ssid_rl);
        mPassword = (TextView) findViewById(R.id.app_setting_password);
        mPasswordValue = (TextView) findViewById(R.id.app_setting_wifi_password_value);
        mPasswordRl = (RelativeLayout) findViewById(R.id.app_setting_wifi_password_rl);
        mSettingSave = (TextView) findViewById(R.id.app_setting_wifi_save);
    }

    private void initData() {
        mSsid.setText(Strings.getString(R.string.Settings_Label_DeviceSetting_SSID, mContext));
        mPassword.setText(Strings.getString(R.string.Settings_Label_DeviceSetting_SSIDPWD, mContext));
        mChannel.setText(Strings.getString(R.string.Settings_Label_DeviceSetting_Channel, mContext));
        mWeakHandler = new WeakHandler(this);
        mSettingSave.setEnabled(false);
        // A non-zero error code leaves the value labels unfilled and the baseline as built by the
        // no-argument constructor.
        int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetWiFiInfo(aoaDeviceWiFiInfo);
        if (errorCode == 0) {
            mSsidValue.setText(aoaDeviceWiFiInfo.getSSID());
            mPasswordValue.setText(aoaDeviceWiFiInfo.getPASSWD());
            mChannelValue.setText(aoaDeviceWiFiInfo.getChannel()+"");
        }

    }

    private void initListener() {
        mSettingSave.setOnClickListener(this);
        mSsidRl .setOnClickListener(this);
        mPasswordRl.setOnClickListener(this);
        mChannelRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int title = 0;
        CenterView cv = null;
        switch (v.getId()){
            case R.id.app_setting_ssid_rl:
                 // Each tap builds a fresh editor seeded from the saved baseline and replaces any
                 // earlier SSID editor, so an unsaved SSID typed before is dropped when the row is
                 // reopened.
                 cv = new WsWiFiSsidPasswordCv(mContext,aoaDeviceWiFiInfo.getSSID(),WsWiFiSsidPasswordCv.TYPE_SSID);
                title = R.string.Settings_Label_DeviceSetting_SSID;
                mSsidModify = (WsWiFiSsidPasswordCv) cv;
                break;
            case R.id.app_setting_wifi_password_rl:
                cv = new WsWiFiSsidPasswordCv(mContext,aoaDeviceWiFiInfo.getPASSWD(),WsWiFiSsidPasswordCv.TYPE_PASSWORD);
                title = R.string.Settings_Label_DeviceSetting_SSIDPWD;
                mPasswordModify = (WsWiFiSsidPasswordCv) cv;
                break;
            case R.id.app_setting_wifi_channel_rl:
                int channel;
                // Unlike SSID and password, the channel editor reopens at the last picked channel
                // when one exists, so an unsaved pick survives reopening.
                if(mWsWiFiChannelCv == null){
                    channel = aoaDeviceWiFiInfo.getChannel();
                }else{
                    channel = mWsWiFiChannelCv.getmCurrentChannel();
                }
                cv = new WsWiFiChannelCv(mContext,channel);
                title = R.string.Settings_Label_DeviceSetting_Channel;
                mWsWiFiChannelCv = (WsWiFiChannelCv) cv;
                break;
            case R.id.app_setting_wifi_save:
                // Saving goes through a confirmation dialog; its OK arrives at WeakHandler as
                // BUTTON_CLICK_OK and only then calls wifiInfoModify.
                showWifiInfoModifyDialog();
                return;

        }

        // Only the three row cases reach here, each having set cv and title; the message asks the
        // parent to show cv as the current page.
        cv.setmHandler(mHandler);
        cv.setCvTitle(title);
        Message msg = Message.obtain();
        msg.what = SettingActivity.HANDLER_MESSAGE_CONTENTVIEW_ADD;
        msg.obj = cv;
        mHandler.sendMessage(msg);
    }

    /**
     * 修改wifi信息确认对话框
     */
    private void showWifiInfoModifyDialog(){
        GeneralDialog generalDialog = new GeneralDialog(mContext, R.style.wdDialog,  mWeakHandler, R.string.Settings_Label_DeviceSetting_SSIDSave_TipMsg);
        generalDialog.setCanceledOnTouchOutside(false);
        generalDialog.show();
    }

    private void wifiInfoModify(){
        // Starts from the baseline and overlays only the fields whose editor was opened, so an
        // untouched field is sent with its current baseline value.
        AOADeviceWiFiInfo tempAoaDeviceWiFiInfo = new AOADeviceWiFiInfo();
        tempAoaDeviceWiFiInfo.SetSSID(aoaDeviceWiFiInfo.getSSID());
        tempAoaDeviceWiFiInfo.SetPASSWD(aoaDeviceWiFiInfo.getPASSWD());
        tempAoaDeviceWiFiInfo.SetChannel(aoaDeviceWiFiInfo.getChannel());
        if(mSsidModify != null){
            tempAoaDeviceWiFiInfo.SetSSID(mSsidModify.getmSsid());
        }
        if(mPasswordModify != null){
            tempAoaDeviceWiFiInfo.SetPASSWD(mPasswordModify.getmPassword());
        }
        if(mWsWiFiChannelCv != null){
            tempAoaDeviceWiFiInfo.SetChannel(mWsWiFiChannelCv.getmCurrentChannel());
        }

        int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetWiFiInfo(tempAoaDeviceWiFiInfo);
        if(errCode == 0){
            // The baseline becomes the sent copy only on success. On failure the baseline and the
            // Save button stay as they were, so the user can retry.
            aoaDeviceWiFiInfo = tempAoaDeviceWiFiInfo;
            mSettingSave.setEnabled(false);
            UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Success, mContext));
        }else{
            UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, mContext));
        }
    }

    private void reflashWiFiInfo(){
        if(mSsidModify != null){
            mSsidValue.setText(mSsidModify.getmSsid());
        }

        if(mPasswordModify != null){
            mPasswordValue.setText(mPasswordModify.getmPassword());
        }

        if(mWsWiFiChannelCv != null){
            mChannelValue.setText(mWsWiFiChannelCv.getmCurrentChannel() + "");
        }
        // The channel is compared as text, so baseline 6 against label "6" counts as equal; Save
        // is enabled when any of the three fields differs.
        if(aoaDeviceWiFiInfo.getSSID().equals(mSsidValue.getText().toString())
                && aoaDeviceWiFiInfo.getPASSWD().equals(mPasswordValue.getText().toString())
                && (aoaDeviceWiFiInfo.getChannel() + "").equals(mChannelValue.getText().toString())){
            mSettingSave.setEnabled(false);
        }else{
            mSettingSave.setEnabled(true);
        }

    }

    public static class WeakHandler extends Handler{
        private WeakReference<WsWifiCameraCv> mWeakReference;
        public WeakHandler(WsWifiCameraCv wsWifiCameraCv) {
            // Holding the view weakly lets a posted message outlive the view without keeping it in
            // memory.
            mWeakReference = new WeakReference<>(wsWifiCameraCv);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WsWifiCameraCv wsWifiCameraCv = mWeakReference.get();
            // A view already collected has nothing left to refresh or save.
            if (wsWifiCameraCv == null) {
                return;
            }
            switch (msg.what){
                case WsWifiCameraCv.REFLASH_WIFI_INFO:
                    wsWifiCameraCv.reflashWiFiInfo();
                    break;
                case GeneralDialog.BUTTON_CLICK_OK:
                    // 对话框确认保存
                    wsWifiCameraCv.wifiInfoModify();
                    break;
                default:
                    break;
            }
        }
    }
}
