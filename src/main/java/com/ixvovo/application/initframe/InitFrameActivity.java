/*
 * Startup screen that holds the app until a camera device comes online, then opens a home screen
 * chosen by device family. onCreate, or agreeing to the first-run notice, leads to
 * checkPermission, and a full grant runs initData. initData starts the storage manager, the
 * LoopThreadRotation poller, LexinSdkHandler and CheapSdkHandler, and each reports back through
 * its own delegate field. Those delegates and the broadcast receiver, which mHandler registers 5 s
 * later, write shared static flags in Constant and FunctionSwitch, show license or initialization
 * error dialogs, or call the go*Homepage methods. The license download dialog's tag is saved to
 * FunctionSwitch.dialogTag when the dialog is dismissed, and onResume reads it back to rebuild the
 * dialog.
 */
package com.ixvovo.application.initframe;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.utils.Constants;
import com.icartool.otgcamera.R;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.UStorageDeviceModule;
import com.jni.logmanage.LogManagerWD;
import com.serenegiant.usb.UVCCamera;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.devicefound.LicenseCheckInstance;
import com.ixvovo.application.devicefound.UstorageDeviceInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.HomepageActivity;
import com.ixvovo.application.homepage.HomepageWiFi2CameraActivity;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.CheapSdkHandler;
import com.ixvovo.application.homepage.handler.LexinSdkHandler;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.initframe.dialog.CameraDeviceInitializationErrorDialog;
import com.ixvovo.application.initframe.dialog.ConnectWiFiDialog;
import com.ixvovo.application.initframe.dialog.UserNoticeDialog;
import com.ixvovo.application.licenseburn.LicFindDownloadDialog;
import com.ixvovo.application.licenseburn.SystemUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.onlineupgrade.UpgradeDialog;
import com.ixvovo.application.serverstatistics.ServerStatisticsInstance;

import java.util.ArrayList;

/**
 * Implements LicenseCheckListener so that AcceptLicenseInstance.checkYipcLicense, which gets this
 * activity as its listener, can report failures through licenseCheckError.
 */
public class InitFrameActivity extends Activity implements View.OnClickListener,
        AcceptLicenseInstance.LicenseCheckListener {

    //申请权限
    private String[] needRequestPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
    };
    //尚未授予、需要申请的权限
    private ArrayList<String> needRPDatas;

    //语言改变和wifi连接状态改变
    private InitFrameRegisterReceiver mRegisterBoadcastReceiver;
    /**
     * Type codes compared in iFileSystemInitSucc.fileSystemInitType; the rest of the set is
     * declared beside that callback further down.
     */
    private static final int USBDEVICE_CARD_INPUT = 4;  // 存储卡插入
    private static final int USBDEVICE_CARD_INPUT_END = 5;   // 存储卡插入处理完毕
    private static final int USBDEVICE_TEMPERATURE = 9;  // 温度变化

    private ImageView mGifView;
    /**
     * Request codes that acceptPhoto2Album passes to startActivityForResult; onActivityResult uses
     * them to decide whether the picked image belongs to the PDF header, the footer or the logo.
     */
    private static final int PHOTO_REQUEST_HEADER = 0;// 从相册中选择
    private static final int PHOTO_REQUEST_FOOTER = 1;// 从相册中选择
    private static final int PHOTO_REQUEST_LOGO = 2;// 从相册中选择
    private Uri mHeaderUri;
    private Uri mFooterUri;
    private Uri mLogoUri;
    /**
     * Static, so every instance of this activity hands the same AOADeviceCameraData object to
     * LoopThreadRotation in initData.
     */
    private static AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();


    private UpgradeDialog upgradeDialog;
    private SpUtils spUtils;
    private UserNoticeDialog userNoticeDialog;

    private GuideView mHeaderGuideView;
    private GuideView mFotterGuideView;
    private GuideView mLogoGuideView;
    private RelativeLayout mPdfHeader;
    private RelativeLayout mPdfFotter;
    private ImageView mPdfLogo;
    private ImageView mPdfHeaderIcon;
    private ImageView mPdfGuideHeaderIcon;
    private TextView mPdfHeaderHint;
    private TextView mPdfGuideHeaderHint;
    private TextView mPdfFooterHint;
    private TextView mPdfGuideFooterHint;
    private ImageView mPdfFooterIcon;
    private LinearLayout mPdfBg;
    private ImageView mPdfGuideFooterIcon;
    /**
     * The only request code handled in onRequestPermissionsResult; a result that arrives with any
     * other code is ignored.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private TextView mShowSavePicture;  //查看保存的照片文件
    private RelativeLayout mGotoSetting; //前去APP设置
    private TextView mDeviceNotice;   //设备状态提示

    /**
     * Checked when the DELAYED_RESET_CONNECT message fires 3 s after initView.
     */
    private boolean mIsShowConnectWifiDialog = true;  //true 打开 false 关闭
    private ConnectWiFiDialog mConnectWiFiDialog;
    private LicFindDownloadDialog licFindDownloadDialog;

    /**
     * Set to true in one place, the non-first-run branch of onStart, and to false in onStop; the
     * no-camera error dialog for USBDEVICE_DEVICE_INPUT_END appears only while it is true.
     */
    private boolean isVisible = false;   //该界面是否可见
    /**
     * Set by onNewIntent so that the next initData call skips all its setup once and clears the
     * flag.
     */
    private boolean isOnNewIntent = false;
    private long lastInitLexinTime = 0L;
    /**
     * Set in onStop; the non-burning branch of onStart's device-specific block reads it so the
     * device SDKs are set up again only after a return from the stopped state, and clears it
     * there.
     */
    private boolean isStop = false; //记录界面是否处于stop状态
    //延时注册广播
    public static final int DELAYED_REGREST_BRODCAST = 0x47;
    //延时检查是否弹出wifi设置框
    public static final int DELAYED_RESET_CONNECT = 0x48;

    //注册广播
    public void registerBoadcastReceiverHandle() {
        // One receiver instance handles the language broadcast and the Wi-Fi actions; onDestroy
        // checks the same field before unregistering.
        IntentFilter intentFilter = new IntentFilter();
        //注册语言变化广播
        intentFilter.addAction("languageChangeNotify");

        //wifi连接状态广播
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The filter admits WIFI_STATE_CHANGED_ACTION, but onReceive has no case for it, so it
        // only reaches the log line there.
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mRegisterBoadcastReceiver = new InitFrameRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver, intentFilter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_frame);
        // Runs before the foreground check below: if Constant.DeviceIsOnline is already true, the
        // user is forwarded at once to the home screen that matches FunctionSwitch.deviceVendor.
        goHomepage();
        LogWD.writeMsg(this, 16, "onCreate");
        boolean appOnForeground = UtilTools.isAppOnForeground(this, HomepageActivity.class);
        LogWD.writeMsg(this, 16, "appOnForeground: " + appOnForeground);
        // Setup runs only when HomepageActivity is not in the foreground or
        // Constant.IS_INITPAGE_SHOW was set, and the flag is reset so it forces setup just once.
        // When neither holds, initView is skipped and the view fields stay null, which is why
        // later UI code checks mDeviceNotice for null.
        if (!appOnForeground || Constant.IS_INITPAGE_SHOW) {
            Constant.IS_INITPAGE_SHOW = false;
            // When acceptOTGDeviceInfo reports a matching device, finishHomePage broadcasts status
            // 0 before this screen's own setup continues.
            boolean has = AcceptLicenseInstance.getInstance().acceptOTGDeviceInfo(this);
            if (has) {
                LogWD.writeMsg(this, 16, "存在符合的设备");
                finishHomePage();
            }

            initView();
            initListener();
            spUtils = new SpUtils(this);
            // isFirst defaults to true. On first launch the permission check and receiver
            // registration wait until the notice dialog sends USER_NOTICE_AGREE.
            if (!spUtils.getBoolean("isFirst", true)) {
                checkPermission();
                // 延时5s注册广播
                mHandler.sendEmptyMessageDelayed(DELAYED_REGREST_BRODCAST, 5000);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // onCreate assigns spUtils only inside its setup branch, so onStart creates its own before
        // it reads isFirst.
        spUtils = new SpUtils(this);
        if (spUtils.getBoolean("isFirst", true)) {
            // The notice dialog is built once and reused, and the isShowing check stops a repeated
            // onStart from showing it twice. It receives mHandler, whose USER_NOTICE_AGREE case
            // finishes first-run setup.
            if (userNoticeDialog == null) {
                userNoticeDialog = new UserNoticeDialog(this, mHandler);
            }
            if (!userNoticeDialog.isShowing()) {
                userNoticeDialog.show();
            }
        } else {
            // During the first run this line is not reached, so isVisible stays false until a
            // later onStart takes this branch.
            isVisible = true;
            UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(0);
            LogWD.writeMsg(this, 16, "cameraWifiSetSleep: " + 0);
            // The block below applies to one device brand and model pair reported by SystemUtils,
            // and runs device and LexinSdkHandler setup again when the user returns to this
            // screen.
            if ("OPPO".equals(SystemUtils.getDeviceBrand()) && "PBAT00".equals(SystemUtils.getSystemModel())) {
                if (FunctionSwitch.Lic_Need_Online_Burning) {
                    // While online burning is pending, the dialog is taken down only if it is
                    // showing one of the two update tags. The tag is copied to
                    // FunctionSwitch.dialogTag first, so onResume's tag checks see it, and then
                    // the device SDKs are started again.
                    if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing() ) {
                        if ("TAG_UPDATE".equals(licFindDownloadDialog.getTag()) || "TAG_UPDATE_ERROR".equals(licFindDownloadDialog.getTag())){
                            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
                            licFindDownloadDialog.dismiss();
                            UtilTools.initI4seasonDevice(this);
                            LoopThreadRotation.getInstance().setDeviceStatusDelegate(deviceStatusDelegate);
                            // LexinSdkHandler is released and started again only when it does not
                            // report itself online, so a live session is left as it is.
                            boolean isOnline = LexinSdkHandler.getInstance().ismIsOnline();
                            if (!isOnline) {
                                LexinSdkHandler.getInstance().release();
                                LexinSdkHandler.getInstance().initLexin(lexinStatusDelegate);
                            }
                        }
                    }
                }else {
                    // Runs once for each return from onStop, because isStop is cleared right here.
                    if (isStop) {
                        isStop = false;
                        UtilTools.initI4seasonDevice(this);
                        LoopThreadRotation.getInstance().setDeviceStatusDelegate(deviceStatusDelegate);
                        boolean isOnline = LexinSdkHandler.getInstance().ismIsOnline();
                        if (!isOnline) {
                            LexinSdkHandler.getInstance().release();
                            LexinSdkHandler.getInstance().initLexin(lexinStatusDelegate);
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isStop is set on every stop but cleared only in onStart's device-specific branch.
        isVisible = false;
        isStop = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Marks that the next initData call does nothing except clear this flag.
        isOnNewIntent = true;
        LogWD.writeMsg(this, 4, "onNewIntent()");
        // checkUseEnable returns true, so every new intent restarts the license check, passing the
        // intent's isInit extra, which defaults to true when the extra is absent.
        if (checkUseEnable()) {
            initDeviceSDK();
            AcceptLicenseInstance.getInstance().checkYipcLicense(this, this, intent.getBooleanExtra("isInit", true));

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogWD.writeMsg(this, 8, "initFram onDestroy()");
        // A delayed registration or Wi-Fi check still pending must not run on the destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        // Counterpart of the initCheap call in initData.
        CheapSdkHandler.getInstance().deinitCheap();
        if (licFindDownloadDialog != null) {
            if (licFindDownloadDialog.isShowing()) {
                licFindDownloadDialog.dismiss();
            }
            // Clearing the reference means later null checks see no license dialog.
            licFindDownloadDialog = null;
        }
        // The field is set only after DELAYED_REGREST_BRODCAST has fired, so a screen destroyed
        // within the first 5 s, or before the first-run notice was accepted, has nothing to
        // unregister.
        if (mRegisterBoadcastReceiver != null) {
            unregisterReceiver(mRegisterBoadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("dev_tag", "modelname :" + SystemUtils.getDeviceBrand());
        Log.d("dev_tag", "modelname :" + SystemUtils.getSystemModel());
        LogWD.writeMsg(this, 8, "initFram onResume()");
        // Rebuilds the license download dialog after an offline state. This needs online burning,
        // FunctionSwitch.isOffline, and a saved tag other than TAG_UPDATE or TAG_UPDATE_ERROR, so
        // the update dialogs hidden elsewhere are not reopened here.
        if (FunctionSwitch.Lic_Need_Online_Burning && FunctionSwitch.isOffline
                && !"TAG_UPDATE".equals(FunctionSwitch.dialogTag) && !"TAG_UPDATE_ERROR".equals(FunctionSwitch.dialogTag)) {
            // isOffline is cleared first so that later resumes do not build the dialog again.
            FunctionSwitch.isOffline = false;
            if (mConnectWiFiDialog != null && mConnectWiFiDialog.isShowing()) {
                mConnectWiFiDialog.dismiss();
            }
            // A new dialog is built from the saved tag each time; the finishing and destroyed
            // checks keep show() from running on a window that is going away.
            licFindDownloadDialog = new LicFindDownloadDialog(this, FunctionSwitch.dialogTag);
            if (!isFinishing() && !isDestroyed()) {
                licFindDownloadDialog.show();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyEventHandled = false;
        switch (keyCode) {
            // Back shows the exit confirmation and consumes the key, so the default back handling
            // does not finish the activity.
            case KeyEvent.KEYCODE_BACK: // 退出按钮
                AppExitDialog appExitDialog = new AppExitDialog(this, R.style.wdDialog);
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                isKeyEventHandled = true;
                break;
            default:
                isKeyEventHandled = super.onKeyDown(keyCode, event);
                break;
        }
        return isKeyEventHandled;
    }

    private void initListener() {
        mShowSavePicture.setOnClickListener(this);
        mGotoSetting.setOnClickListener(this);
    }

    /**
     * Binds the idle-screen views and sets their localized texts, then queues
     * DELAYED_RESET_CONNECT for 3 s later.
     */
    private void initView() {
        mGifView = (ImageView) findViewById(R.id.gif_init);
        mDeviceNotice = (TextView) findViewById(R.id.init_frame_notice);
        mShowSavePicture = (TextView) findViewById(R.id.init_frame_show_save_file);
        mGotoSetting = (RelativeLayout) findViewById(R.id.init_frame_setting_rl);
        mPdfBg = (LinearLayout) findViewById(R.id.pdf_bg);
        mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, this));
        mShowSavePicture.setText(Strings.getString(R.string.App_GuideView_PictureVideo_List, this));
        // 延时检查是否弹出wifi设置框
        mHandler.sendEmptyMessageDelayed(DELAYED_RESET_CONNECT, 3000);
    }

    private void showWifiSettingDialog() {
    }

    private void dismissWifiSettingDialog() {
    }

    /**
     * Main startup sequence, reached from checkPermission or from a full permission grant. Logging
     * and window switches are read from spUtils first, then screen values, then the license check,
     * the storage manager and the device SDKs, whose delegates can navigate away from this screen.
     */
    private void initData() {
        // checkUseEnable returns true, so isOnNewIntent alone chooses the branch; a pending
        // onNewIntent uses up one call here.
        if (checkUseEnable() && !isOnNewIntent) {

            UVCCamera.mLogPath = AppPathInfo.getLogPath();
            setShowWindView();
            setLogcatSwitch();

            initScreenValue();
            initDeviceSDK();
            ServerStatisticsInstance.getInstance().acceptAndUploadServer(this);
            AcceptLicenseInstance.getInstance().checkYipcLicense(this, this, true);

            initUstorageManager();
            UtilTools.initI4seasonDevice(this);
            LoopThreadRotation.getInstance().setDeviceStatusDelegate(deviceStatusDelegate);
            LoopThreadRotation.getInstance().setAoaDeviceCameraData(aoaDeviceCameraData);
            // The loop thread is started only when it is not already running; later reinit paths
            // just attach the delegate again.
            if (!LoopThreadRotation.getInstance().ismIsStart()) {
                LoopThreadRotation.getInstance().start();
            }

            boolean isOnline = LexinSdkHandler.getInstance().ismIsOnline();
            if (!isOnline) {
                Log.d("dev_tag", "乐信 sdk初始化");
                LexinSdkHandler.getInstance().release();
                LexinSdkHandler.getInstance().initLexin(lexinStatusDelegate);
            }
            // initCheap receives the application context rather than this activity; deinitCheap in
            // onDestroy is its counterpart.
            CheapSdkHandler.getInstance().initCheap(getApplicationContext(), cheapStatusDelegate);

        } else {
            isOnNewIntent = false;
        }
    }

    private boolean checkUseEnable() {
        return true;
    }

    //获取屏幕数值
    private void initScreenValue() {
        LogWD.writeMsg(this, 8, "initScreenValue()");
        // Screen pixel values go into the AppSrceenInfo singleton, which setPhoneOrLand queries
        // later.
        AppSrceenInfo.getInstance().initScreenPixValue(this);
    }

    //跳转主界面
    private void goToHomePage() {
        // The vendor and online flags are set before the home screen opens, so the home screen,
        // and goHomepage on a later onCreate, can read them. An open license dialog is dismissed
        // and its tag saved to FunctionSwitch.dialogTag.
        FunctionSwitch.deviceVendor = Constant.Siji;
        Constant.DeviceIsOnline = true;
        if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
            licFindDownloadDialog.dismiss();
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
        }
        MainFrameHandleInstance.getInstance().showHomePageActivity(this);
    }

    /**
     * Unlike goToHomePage, this also sets Constant.IS_NOT_JL_WIFI to false and DEVICE_IS_ONLINE to
     * true, then opens the second home-screen variant.
     */
    private void goLexinHomepage() {
        Constant.IS_NOT_JL_WIFI = false;
        Constant.DEVICE_IS_ONLINE = true;
        Constant.DeviceIsOnline = true;
        FunctionSwitch.deviceVendor = Constant.Lexin;
        if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
            licFindDownloadDialog.dismiss();
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
        }
        MainFrameHandleInstance.getInstance().showHomePageActivity2(this);
    }

    private void goBswHomepage() {
        FunctionSwitch.deviceVendor = Constant.Bsw;
        Constant.DeviceIsOnline = true;
        if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
            licFindDownloadDialog.dismiss();
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
        }
    }

    /**
     * Sets vendor Lianjia and both online flags, then opens the fourth home-screen variant;
     * cheapStatusDelegate calls it when status is 1.
     */
    private void goNewCheapHomepage() {
        FunctionSwitch.deviceVendor = Constant.Lianjia;
        Constant.DEVICE_IS_ONLINE = true;
        Constant.DeviceIsOnline = true;
        if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
            licFindDownloadDialog.dismiss();
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
        }
        MainFrameHandleInstance.getInstance().showHomePageActivity4(this);
    }

    private void finishHomePage() {
        // Broadcasts a device status change of 0, the same notification the Lexin and Cheap
        // delegates send when their device goes offline.
        MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(0, this);
    }

    private void sendDeviceInsert() {
        // Broadcast sent on the UI thread when fileSystemInitType reports a device or card
        // insertion.
        MainFrameHandleInstance.getInstance().sendDeviceInsertBoradcastNotify(this);
    }

    private void initDeviceSDK() {
        LogWD.writeMsg(this, 4, "initDeviceSDK()");
        new Thread() {
            @Override
            public void run() {
            }
        }.start();

    }

    private void initUstorageManager() {
        LogWD.writeMsg(this, 4, "initUstorageManager()");
        // The storage manager starts on a separate thread that nothing here waits for, so initData
        // carries on at once.
        new Thread() {
            @Override
            public void run() {
                // 初始化ustorage管理模块
                UStorageDeviceCommandAPI.getInstance().initiStorageDeviceManagerDll(InitFrameActivity.this);
            }
        }.start();
    }

    private void checkPermission() {
        // Below API 23, permissions are granted at install time, so setup goes straight to
        // initData.
        if (Build.VERSION.SDK_INT >= 23) {
            needRPDatas = checkAllPermissions();
            // needRPDatas is kept in a field because onRequestPermissionsResult compares the
            // results against it.
            if (needRPDatas.size() == 0) {
                initData();
            } else {
                requestPermissions(needRPDatas.toArray(new String[needRPDatas.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            initData();
        }
    }

    public ArrayList<String> checkAllPermissions() {
        // Collects the entries of needRequestPermissions that are currently denied, in array
        // order. For example, if only CAMERA and ACCESS_FINE_LOCATION are denied, the list is
        // [CAMERA, ACCESS_FINE_LOCATION]. An empty list means there is nothing to ask for.
        ArrayList<String> needRequestDatas = new ArrayList<>();
        for (String permission : needRequestPermissions) {
            if (checkPermission(permission)) {
                needRequestDatas.add(permission);
            }
        }
        return needRequestDatas;
    }

    @TargetApi(23)
    private boolean checkPermission(String permission) {
        // Returns true when the permission is denied, so checkAllPermissions adds a permission
        // when this returns true.
        return checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode){
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // isAllPass stays true unless some result denies a permission listed in
                // needRPDatas, and the outer loop stops at the index after the first denial. If
                // the permissions array is empty, no index is checked and setup goes ahead as if
                // everything had been granted.
                boolean isAllPass = true;
                for (int i = 0; i < permissions.length; i++) {
                    String permissionResoult = permissions[i];
                    if (!isAllPass) {
                        break;
                    }
                    for (String permission : needRPDatas) {
                        if (permissionResoult.equals(permission) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            isAllPass = false;
                            break;
                        }
                    }
                }
                if (isAllPass) {
                    //一旦存储权限被开启,就在打开应用前创建该目录
                    UtilTools.createFolderInSdcard(AppPathInfo.getLogPath());
                    UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
                    initData();
                } else {
                    // Any denial shows PermissionsResultDialog instead of running initData, so the
                    // device SDKs are not started.
                    PermissionsResultDialog permissionsResultDialog = new PermissionsResultDialog(this, R.style.wdDialog);
                    permissionsResultDialog.show();
                    permissionsResultDialog.setCanceledOnTouchOutside(false);
                }

                break;
        }
    }


    //判断图标是横版显示还是竖版显示
    private void setPhoneOrLand() {
        // A phone layout gets the portrait image and is locked to portrait; any other layout is
        // locked to landscape.
        boolean isPhoneVersion = AppSrceenInfo.getInstance().isPhoneVersion();
        if (isPhoneVersion) {
            mGifView.setImageResource(R.drawable.ic_init_frame);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the two idle-screen buttons registered in initListener to the settings screen and
        // the saved-files screen.
        switch (v.getId()) {
            case R.id.init_frame_setting_rl:
                MainFrameHandleInstance.getInstance().showSettingActivity(this);
                break;
            case R.id.init_frame_show_save_file:
                //查看保存文件
                MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                break;
        }
    }


    private void acceptWifiLicense() {
        AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
        // A nonzero errCode from cameraWifiGetFirmInfo goes straight to licenseCheckError with
        // LICENSE_CHECK_ERROR.
        int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
        LogWD.writeMsg(this, 2, "errorCode = " + errCode);
        if (errCode == 0) {
            LogWD.writeMsg(this, 2, aoaDeviceFirmInfo.toString());
            byte[] license = aoaDeviceFirmInfo.getLicense();
            String verNo = "";
            String binSN = "";
            byte[] lic = new byte[85];
            // The license bytes are split by index: 0-3 become verNo characters, 4-88 are copied
            // into lic[0..84] (85 bytes, the array's size), and 89-96 become the eight binSN
            // characters. The loop stops at index 97. A 50-byte license leaves lic[46..84] at zero
            // and binSN empty.
            for (int i = 0; i < license.length; i++) {
                if (i <= 3) {
                    verNo += (char) license[i];
                } else if (i <= 88) {
                    lic[i - 4] = license[i];
                } else {
                    if (i > 96) {
                        break;
                    }
                    binSN += (char) license[i];
                }
            }

            String modelName = aoaDeviceFirmInfo.getModelName();
            // Model names are compared without regard to case, and each flag is assigned on both
            // branches, so values left by an earlier camera are overwritten.
            if ("JL-WIFI-CAMERA".equalsIgnoreCase(modelName)) {
                Constant.IS_NOT_JL_WIFI = false;
            } else {
                Constant.IS_NOT_JL_WIFI = true;
            }
            if ("WiFi-Camera-cheap".equalsIgnoreCase(modelName)) {
                Constant.IS_CHEAP_WIFI = true;
            } else {
                Constant.IS_CHEAP_WIFI = false;
            }

            // Only the 85-byte lic array and binSN go to the license check. On success, online
            // burning is marked as not needed and the home screen opens; on failure, the error
            // dialog is shown.
            boolean isSucc = LicenseCheckInstance.getInstance().startLicenseCheck(lic, binSN);
            LogWD.writeMsg(this, 2, "license验证：" + " = " + isSucc);
            if (isSucc) {
                FunctionSwitch.Lic_Need_Online_Burning = false;
                Constant.DEVICE_IS_ONLINE = true;
                goToHomePage();
            } else {
                licenseCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
            }
        } else {
            licenseCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
        }

    }

    @Override
    public void licenseCheckError(final int errorCode) {
        // Posted to the UI thread so that it can be called from any thread, such as the SDK
        // delegates.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String error = "";
                // Only the three listed codes get the illegal-device text with the code appended,
                // ending in "errCode: " plus the number. Any other code shows the dialog with an
                // empty message.
                if (errorCode == AcceptLicenseInstance.LICENSE_CHECK_ERROR || errorCode == AcceptLicenseInstance.DEVICE_ILLEGAL
                        || errorCode == AcceptLicenseInstance.DEVICE_MATCH_ERROR) {
                    error = Strings.getString(R.string.License_Device_Illegal, InitFrameActivity.this) + "\r\n\r\nerrCode: " + errorCode;
                }
                // The dialog gets mHandler, whose ERROR_DIALOG_CLOSE case resets the notice text.
                CameraDeviceInitializationErrorDialog cameraDeviceInitializationErrorDialog = new CameraDeviceInitializationErrorDialog(InitFrameActivity.this,
                        R.style.wdDialog, error, mHandler);
                cameraDeviceInitializationErrorDialog.setCanceledOnTouchOutside(false);
                cameraDeviceInitializationErrorDialog.show();
            }
        });
    }

    /**
     * These values are matched against the type argument of fileSystemInitType below.
     */
    private static final int USBDEVICE_DEVICE_INPUT = 0;  // 插入
    private static final int USBDEVICE_CARD_OUTPUT = 6;  // 存储卡拔出
    private static final int USBDEVICE_CARD_OUTPUT_END = 7;   // 存储卡拔出处理完毕
    private static final int USBDEVICE_DEVICE_OUTPUT = 2; // 设备拔出
    private static final int USBDEVICE_DEVICE_INPUT_END = 1;  // 插入处理完毕
    private static final int USBDEVICE_DEVICE_OUTPUT_END = 3;   // 拔出处理完毕

    // 设备插拔与系统初始化状态回调
    private AOADevicePlugHandle.IFileSystemInitSucc iFileSystemInitSucc = new AOADevicePlugHandle.IFileSystemInitSucc() {

        @Override
        public void fileSystemInitType(int type, final int rec, int deviceType) {

            LogWD.writeMsg(this, 4, "iFileSystemInitSucc fileSystemInitType() 设备插入,系统初始化 type = " + type + " rec = " + rec + " deviceType: " + deviceType);
            switch (type) {
                case USBDEVICE_DEVICE_INPUT:   // 设备插入
                case USBDEVICE_CARD_INPUT:  // 存储卡插入
                    // Device insertion and card insertion share this branch, but only a device
                    // insertion records rec in Constant.CAMERA_MARK.
                    if (type == USBDEVICE_DEVICE_INPUT) {
                        Constant.CAMERA_MARK = rec;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendDeviceInsert();  // 设备插入
                            if (mDeviceNotice != null) {
                                mDeviceNotice.setText(Strings.getString(R.string.Camera_Device_Initialization_Start, InitFrameActivity.this));
                            }
                        }
                    });

                    break;
                case USBDEVICE_DEVICE_INPUT_END: // 设备插入处理完毕
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // rec 0 means initialization failed: it shows the error text and, when
                            // the screen is visible, the no-camera dialog. A negative or positive
                            // rec changes nothing on screen.
                            if (rec < 0) {
                                if (rec == -1) {

                                }

                            } else if (rec == 0) {
                                if (mDeviceNotice != null) {
                                    mDeviceNotice.setText(Strings.getString(R.string.Camera_Device_Initialization_Error, InitFrameActivity.this));
                                }

                                if (isVisible) {
                                    String error = Strings.getString(R.string.Camera_Device_Initialization_Error_No_Camera, InitFrameActivity.this);
                                    CameraDeviceInitializationErrorDialog cameraDeviceInitializationErrorDialog = new CameraDeviceInitializationErrorDialog(InitFrameActivity.this,
                                            R.style.wdDialog, error, mHandler);
                                    cameraDeviceInitializationErrorDialog.setCanceledOnTouchOutside(false);
                                    cameraDeviceInitializationErrorDialog.show();
                                }
                            }
                        }
                    });


                    break;
                case USBDEVICE_DEVICE_OUTPUT:  // 设备拔出
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceNotice != null) {
                                mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, InitFrameActivity.this));
                            }
                            Toast.makeText(InitFrameActivity.this, "设备拔出", Toast.LENGTH_LONG).show();
                            LogWD.writeMsg(this, 4, "设备拔出");
                        }
                    });
                    break;
                case USBDEVICE_DEVICE_OUTPUT_END: // 设备拔出处理完毕
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Constants.CARD is cleared and the storage module torn down only when
                            // removal has finished, not at the earlier USBDEVICE_DEVICE_OUTPUT
                            // event.
                            Constants.CARD = 0;
                            UstorageDeviceInstance.getInstance().dectoryDeviceModule();
                            Toast.makeText(InitFrameActivity.this, "设备拔出", Toast.LENGTH_LONG).show();
                            LogWD.writeMsg(this, 4, "设备拔出完成");
                        }
                    });
                    break;
                case USBDEVICE_CARD_INPUT_END:  // 初始化结束
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The end of card initialization is what marks the device online and
                            // opens the home screen; the firmware read result is only logged and
                            // does not hold up navigation.
                            Constant.DEVICE_IS_ONLINE = true;
                            if (mDeviceNotice != null) {
                                mDeviceNotice.setText(Strings.getString(R.string.Camera_Device_Initialization_End, InitFrameActivity.this));
                            }
                            AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
                            int errCode = UStorageDeviceCommandAPI.getInstance().getFirmwareInfo(aoaDeviceFirmInfo);
                            LogWD.writeMsg(this, 4, "getFirmwareInfo: errCode" + errCode);
                            goToHomePage();
                        }
                    });
                    break;
                case USBDEVICE_CARD_OUTPUT:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Card removal marks the device offline and broadcasts status 0
                            // through finishHomePage.
                            Constant.DEVICE_IS_ONLINE = false;
                            finishHomePage();
                            LogWD.writeMsg(this, 4, "Constants.CARD: " + Constants.CARD);
                        }
                    });
                    break;
                case USBDEVICE_TEMPERATURE:
                    LogWD.writeMsg(this, 4, "温度变化 rec: " + rec);
                    // rec is forwarded unchanged as the broadcast's value.
                    MainFrameHandleInstance.getInstance().sendTemperatureChangeBoradcastNotify(rec, InitFrameActivity.this);
                    break;
            }

            if (rec == UstorageDeviceInstance.DEVICE_REQUEST_ERROR) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    };

    /**
     * LoopThreadRotation status 0 means the device came online and 1 that it went offline; other
     * values are ignored. This is the reverse of lexinStatusDelegate, where 0 means offline.
     */
    private LoopThreadRotation.DeviceStatusDelegate deviceStatusDelegate = new LoopThreadRotation.DeviceStatusDelegate() {
        @Override
        public void deviceStatusChange(int status) {
            LogWD.writeMsg(this, 16, "状态变化 status: " + status);
            Log.d("dev_tag", " 四季方案 状态变化 status: " + status);
            if (status == 0) {
                // When FunctionSwitch.LICENSE_CHECK is set, navigation waits for acceptWifiLicense
                // to validate the firmware license; otherwise the home screen opens directly.
                if (FunctionSwitch.LICENSE_CHECK) {
                    acceptWifiLicense();
                } else {
                    Constant.DEVICE_IS_ONLINE = true;
                    goToHomePage();
                }


            } else if (status == 1) {
                Constant.DEVICE_IS_ONLINE = false;
                Constant.DeviceIsOnline = false;
                finishHomePage();
            }
        }
    };
    private LexinSdkHandler.LexinStatusDelegate lexinStatusDelegate = new LexinSdkHandler.LexinStatusDelegate() {
        @Override
        public void lexinStatusChange(int status) {
            LogWD.writeMsg(this, 16, "状态变化 status: " + status);
            Log.d("dev_tag", " 乐信方案 状态变化 status: " + status);
            if (status == 0) {
                Constant.DEVICE_IS_ONLINE = false;
                Constant.DeviceIsOnline = false;
                MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(0, InitFrameActivity.this);
            } else if (status == 1) {
                LogWD.writeMsg(this, 16, "乐信方案 上线");
                goLexinHomepage();
            }
        }

        @Override
        public void deviceCheckError(int errorCode) {
            Log.d("dev_tag", " 乐信方案 deviceCheckError ");
            // Errors are dropped while HomepageWiFi2CameraActivity is on top, so the license error
            // dialog appears only while that screen is not.
            if (UtilTools.isActivityTop(HomepageWiFi2CameraActivity.class, InitFrameActivity.this)) {
                Log.d("dev_tag", "这里会有多次 如果主页已经启动 就return不在处理");
            } else {
                licenseCheckError(errorCode);
            }

        }
    };
    private CheapSdkHandler.CheapStatusDelegate cheapStatusDelegate = new CheapSdkHandler.CheapStatusDelegate() {

        @Override
        public void cheapStatusChange(int status) {
            Log.d("dev_tag", " 新廉价方案 状态变化 status: " + status);
            // Only status 1 counts as online; every other value, not only 0, is treated as offline
            // and broadcast as status 0.
            if (status == 1) {
                LogWD.writeMsg(this, 16, "廉价新sdk设备上线");
                goNewCheapHomepage();
            } else {
                LogWD.writeMsg(this, 16, "廉价新sdk设备下线 " + status);
                Constant.DEVICE_IS_ONLINE = false;
                Constant.DeviceIsOnline = false;
                MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(0, InitFrameActivity.this);
            }
        }

        @Override
        public void deviceCheckError(int errorCode) {
            // Unlike the Lexin delegate, this shows the error whichever activity is on top.
            licenseCheckError(errorCode);
        }
    };


    /**
     * Handles the actions registered in registerBoadcastReceiverHandle; registered without a
     * handler, it receives them on the main thread.
     */
    private class InitFrameRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionCode = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + actionCode);
            switch (actionCode) {
                case "languageChangeNotify":
                    // A language change applies the localized texts on this screen again.
                    setCompanentValue();
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    Log.d("dev_tag", "wifi有变化  NETWORK_STATE_CHANGED_ACTION");
                    LogWD.writeMsg(this, 2, "wifi有变化  NETWORK_STATE_CHANGED_ACTION");
                    //应用不在前台时隐藏lic下载的dialog
                    if (!UtilTools.isAppForeground(InitFrameActivity.this) && licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
                        FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
                        Log.d("dev_tag", "FunctionSwitch.dialogTag:" + FunctionSwitch.dialogTag);
                        LogWD.writeMsg(this, 2, "FunctionSwitch.dialogTag:" + FunctionSwitch.dialogTag);
                        if ("TAG_UPDATE".equals(FunctionSwitch.dialogTag) || "TAG_UPDATE_ERROR".equals(FunctionSwitch.dialogTag)) {
                            licFindDownloadDialog.dismiss();
                            Log.d("dev_tag", "隐藏dialog");
                            LogWD.writeMsg(this, 2, "隐藏dialog");
                        }

                    }

                    Parcelable parcelableExtra = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;

                    // networkInfo comes from the EXTRA_NETWORK_INFO extra of
                    // NETWORK_STATE_CHANGED_ACTION.
                    NetworkInfo.State wifiState = networkInfo.getState();
                    LogWD.writeMsg(this, 8, "WIFI状态 wifiState:" + wifiState + "  bssid: " + bssid);
                    // Setup runs again only on CONNECTED with Constant.IS_WIFI_CAMERA set; other
                    // states, such as DISCONNECTED, are only logged.
                    if (wifiState == NetworkInfo.State.CONNECTED && Constant.IS_WIFI_CAMERA) {
                        System.out.println("WIFI状态 wifiState:" + wifiState + "  bssid: " + bssid);
                        // Exceptions from this setup are caught and printed, so onReceive returns
                        // normally.
                        try {
                            //wifi连接后重新初始化设备sdk
                            UtilTools.initI4seasonDevice(InitFrameActivity.this);
                            LoopThreadRotation.getInstance().setDeviceStatusDelegate(deviceStatusDelegate);
                            boolean isOnline = LexinSdkHandler.getInstance().ismIsOnline();
                            if (!isOnline) {
                                LexinSdkHandler.getInstance().release();
                                LexinSdkHandler.getInstance().initLexin(lexinStatusDelegate);
                                // The 200 ms pause follows a Lexin restart only, not the other
                                // setup calls.
                                SystemClock.sleep(200);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    break;
            }
        }
    }

    private void setCompanentValue() {
        mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, this));
        mShowSavePicture.setText(Strings.getString(R.string.App_GuideView_PictureVideo_List, this));
        // Clearing upgradeDialog makes the next showUpgradeDialog call build a new dialog after
        // the language change.
        upgradeDialog = null;
    }

    //日志开关
    private void setLogcatSwitch() {
        // Reads the saved switch, off by default, and applies it to every logging module together.
        // Off sets every switch to 0. On sets the three LOG_SWITCH fields to 16777215 and the SDK
        // and recorder switches to 1, and shows a toast.
        boolean logcatSwitch = spUtils.getBoolean(Constant.LOGCAT_SWITCH, false);
        UVCCamera.LOG_IS_OPEN = logcatSwitch;
        if (!logcatSwitch) {
            UStorageDeviceModule.getInstance().sdk_switch = 0;
            LogManagerWD.LOG_SWITCH = 0;
            Constant.RECODER_LOGCAT_SWITCH = 0;
            com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0;
            com.filemanagersdk.logmanage.LogManagerWD.LOG_SWITCH = 0;
        } else {
            UStorageDeviceModule.getInstance().sdk_switch = 1;
            LogManagerWD.LOG_SWITCH = 16777215;
            Constant.RECODER_LOGCAT_SWITCH = 1;
            com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 16777215;
            com.filemanagersdk.logmanage.LogManagerWD.LOG_SWITCH = 16777215;
            UtilTools.showToast(this, "当前日志为开启状态");
        }
    }


    //窗口显示开关
    private void setShowWindView() {
        // Defaults to false when the preference was not stored.
        FunctionSwitch.SHOW_WINDOE_VIEW = spUtils.getBoolean(Constant.WINDOW_VIEW_SWITCH, false);
    }


    /**
     * The header and footer containers reuse the same child ids, so their icon and hint views are
     * looked up inside each container rather than from the activity root. The method then starts
     * the guide chain: header, then footer, then logo.
     */
    private void initPdfGuideView() {
        mPdfHeader = (RelativeLayout) findViewById(R.id.pdf_header);
        mPdfHeaderIcon = (ImageView) mPdfHeader.findViewById(R.id.pdf_header_or_footer);
        mPdfHeaderHint = (TextView) mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);
        mPdfFotter = (RelativeLayout) findViewById(R.id.pdf_footer);
        mPdfFooterIcon = (ImageView) mPdfFotter.findViewById(R.id.pdf_header_or_footer);
        mPdfFooterHint = (TextView) mPdfFotter.findViewById(R.id.pdf_header_or_footer_size);
        mPdfLogo = (ImageView) findViewById(R.id.pdf_logo);

        //初始设置PDF页眉尺寸提示文本
        mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        //初始设置PDF页脚尺寸提示文本
        mPdfFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        setGuideHeader();
    }

    private void setGuideHeader() {
        // Each guide step inflates its own overlay, loads the font asset again and points a
        // GuideView at one page element.
        View view = View.inflate(this, R.layout.guide_set_header, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        mPdfGuideHeaderHint = (TextView) view.findViewById(R.id.pdf_header_or_footer_size);
        TextView headHint = (TextView) view.findViewById(R.id.pdf_guide_header_hint);
        mPdfGuideHeaderIcon = (ImageView) view.findViewById(R.id.pdf_header_or_footer);
        TextView leftButton = (TextView) view.findViewById(R.id.button_left);
        TextView rightButton = (TextView) view.findViewById(R.id.button_right);


        //引导页眉尺寸提示文本
        mPdfGuideHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        headHint.setText(Strings.getString(R.string.PDF_Header_Hint, this));
        leftButton.setText(Strings.getString(R.string.PDF_File_Select, this));
        rightButton.setText(Strings.getString(R.string.PDF_Guide_Next, this));
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        headHint.setTypeface(typeFace);
        leftButton.setTypeface(typeFace);
        rightButton.setTypeface(typeFace);
        mHeaderGuideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mPdfHeader)//设置目标
                .setCustomGuideView(view)
                .setClickView(leftButton, rightButton)
                .setDirction(GuideView.Direction.BOTTOM_HIDE)
                .setShape(GuideView.MyShape.RECTANGULAR)   // 设置矩形显示区域，
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.button_left:
                                acceptPhoto2Album(PHOTO_REQUEST_HEADER);
                                break;
                            // Next hides this step and opens the footer step. The header image
                            // path is stored only if an image was picked; a failed Uri-to-path
                            // conversion is printed and leaves the stored value unchanged.
                            case R.id.button_right:
                                mHeaderGuideView.hide();
                                setGuideFooter();
                                if (mHeaderUri != null) {
                                    try {
                                        String path = UtilTools.getPath2Uri(mHeaderUri, InitFrameActivity.this);
                                        spUtils.putString(Constant.PDF_HEADER, path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                });
        mHeaderGuideView.show();
    }

    private void setGuideFooter() {
        View view = View.inflate(this, R.layout.guide_set_footer, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        mPdfGuideFooterHint = (TextView) view.findViewById(R.id.pdf_header_or_footer_size);
        TextView footerHint = (TextView) view.findViewById(R.id.pdf_guide_footer_hint);
        mPdfGuideFooterIcon = (ImageView) view.findViewById(R.id.pdf_header_or_footer);
        TextView leftButton = (TextView) view.findViewById(R.id.button_left);
        TextView rightButton = (TextView) view.findViewById(R.id.button_right);

        //引导页脚尺寸提示文本
        mPdfGuideFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        footerHint.setText(Strings.getString(R.string.PDF_Footer_Hint, this));
        leftButton.setText(Strings.getString(R.string.PDF_File_Select, this));
        rightButton.setText(Strings.getString(R.string.PDF_Guide_Next, this));
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        footerHint.setTypeface(typeFace);
        leftButton.setTypeface(typeFace);
        rightButton.setTypeface(typeFace);
        mFotterGuideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mPdfFotter)//设置目标
                .setCustomGuideView(view)
                .setClickView(leftButton, rightButton)
                .setDirction(GuideView.Direction.TOP_HIDE)
                .setShape(GuideView.MyShape.RECTANGULAR)   // 设置矩形显示区域，
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.button_left:
                                acceptPhoto2Album(PHOTO_REQUEST_FOOTER);
                                break;
                            // Same as the header step: moves on to the logo step and saves the
                            // footer path only when mFooterUri is set.
                            case R.id.button_right:
                                mFotterGuideView.hide();
                                setGuideLogo();
                                if (mFooterUri != null) {
                                    try {
                                        String path = UtilTools.getPath2Uri(mFooterUri, InitFrameActivity.this);
                                        spUtils.putString(Constant.PDF_FOOTER, path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                });
        mFotterGuideView.show();
    }


    private void setGuideLogo() {
        View view = View.inflate(this, R.layout.guide_set_logo, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        TextView logoHint = (TextView) view.findViewById(R.id.pdf_guide_logo_hint);
        TextView leftButton = (TextView) view.findViewById(R.id.button_left);
        TextView rightButton = (TextView) view.findViewById(R.id.button_right);

        //引导logo提示文本
        logoHint.setText(Strings.getString(R.string.PDF_Footer_Logo, this));
        leftButton.setText(Strings.getString(R.string.PDF_File_Select, this));
        rightButton.setText(Strings.getString(R.string.PDF_Guide_Next, this));
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        logoHint.setTypeface(typeFace);
        leftButton.setTypeface(typeFace);
        rightButton.setTypeface(typeFace);
        mLogoGuideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mPdfLogo)//设置目标
                .setCustomGuideView(view)
                .setClickView(leftButton, rightButton)
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)   // 设置圆形显示区域，
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.button_left:
                                acceptPhoto2Album(PHOTO_REQUEST_LOGO);
                                break;
                            // The last step hides the PDF background and sets APP_IS_FIRST_RUN_PDF
                            // to false whether or not a logo was picked.
                            case R.id.button_right:
                                mLogoGuideView.hide();
                                mPdfBg.setVisibility(View.GONE);
                                if (mLogoUri != null) {
                                    try {
                                        String path = UtilTools.getPath2Uri(mLogoUri, InitFrameActivity.this);
                                        spUtils.putString(Constant.PDF_LOGO, path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN_PDF, false);
                                break;
                        }
                    }
                });
        mLogoGuideView.show();
    }

    private void acceptPhoto2Album(int requestCode) {
        // The picker result comes back to onActivityResult under the request code passed in.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");   //查看类型
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked: any result with a data Intent is used, and a null data Intent
        // leaves every Uri and view as it was.
        if (data != null) {
            final Uri uri = data.getData();
            switch (requestCode) {
                case PHOTO_REQUEST_HEADER: //PDF页眉内容选择
                    mHeaderUri = uri;
                    // The image is shown in both the guide overlay and the page preview, each only
                    // if its hint view exists, and the hint is hidden so the image takes its
                    // place.
                    if (mPdfGuideHeaderHint != null) {
                        mPdfGuideHeaderHint.setVisibility(View.GONE);
                        Glide.with(this).load(uri).into(mPdfGuideHeaderIcon);
                    }
                    if (mPdfHeaderHint != null) {
                        mPdfHeaderHint.setVisibility(View.GONE);
                        Glide.with(this).load(uri).into(mPdfHeaderIcon);
                    }
                    break;
                case PHOTO_REQUEST_FOOTER: //PDF页脚内容选择
                    mFooterUri = uri;
                    if (mPdfGuideFooterHint != null) {
                        mPdfGuideFooterHint.setVisibility(View.GONE);
                        Glide.with(this).load(uri).into(mPdfGuideFooterIcon);
                    }
                    if (mPdfFooterHint != null) {
                        mPdfFooterHint.setVisibility(View.GONE);
                        Glide.with(this).load(uri).into(mPdfFooterIcon);
                    }
                    break;
                case PHOTO_REQUEST_LOGO://PDF logo选择
                    mLogoUri = uri;
                    // The logo has no hint view, so it is loaded directly into mPdfLogo.
                    Glide.with(this).load(uri).into(mPdfLogo);
                    break;
            }
        }
    }


    /**
     * Builds the dialog lazily and reuses it until setCompanentValue clears it; show() is skipped
     * while the dialog is already showing or once the activity is finishing or destroyed.
     */
    public void showUpgradeDialog() {
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(this);
        }
        if (!upgradeDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            upgradeDialog.show();
        }
    }

    /**
     * Created with no Looper argument while the activity is constructed, so it uses the main
     * thread's looper and every case below runs on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Registration happens 5 s after the permission check starts, whether the check
                // began in onCreate or after the notice was accepted.
                case DELAYED_REGREST_BRODCAST:
                    registerBoadcastReceiverHandle();
                    break;
                case DELAYED_RESET_CONNECT:
                    if (mIsShowConnectWifiDialog) {
                        //显示引导连接wifi dialog
                        showWifiSettingDialog();
                    }
                    break;
                // This message performs the deferred first-run steps: it stores isFirst = false so
                // onStart stops showing the notice, runs the permission check, and registers the
                // receiver 5 s later, the same as the non-first-run path in onCreate.
                case UserNoticeDialog.USER_NOTICE_AGREE:
                    spUtils.putBoolean("isFirst", false);
                    checkPermission();
                    mHandler.sendEmptyMessageDelayed(DELAYED_REGREST_BRODCAST, 5 * 1000);
                    break;
                // This message only resets the notice text to its idle prompt.
                case CameraDeviceInitializationErrorDialog.ERROR_DIALOG_CLOSE:
                    if (mDeviceNotice != null) {
                        mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, InitFrameActivity.this));
                    }
                    break;
            }
        }
    };

    /**
     * Only the Siji and Lexin vendors are routed here; any other vendor, or a device that is not
     * online, leaves the user on this screen.
     */
    private void goHomepage() {
        if (Constant.DeviceIsOnline) {
            if (FunctionSwitch.deviceVendor == Constant.Siji) {
                goToHomePage();
            } else if (FunctionSwitch.deviceVendor == Constant.Lexin) {
                goLexinHomepage();
            }
        }
    }
}
