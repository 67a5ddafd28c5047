/*
 * Shows a live WiFi camera feed and lets the user rotate and zoom it, take photos, record video
 * and pick a capture resolution. Frames arrive as messages on mHandler, which is passed to
 * CheapSdkHandler at startup. Each frame is kept in mBitmap, drawn in whichever of the two image
 * views is visible, and appended to the recorder while Constant.IS_RECODER_VIDEO is set. A
 * non-null timer field marks a recording in progress, and mTouchTimeNum counts the seconds left
 * before the controls hide. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, reacts to device removal, license burning results and WiFi changes.
 */
package com.ixvovo.application.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.icu.text.DecimalFormat;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.CheapSdkHandler;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.DialScaleCircle;
import com.ixvovo.application.homepage.view.ProgressBarView;
import com.ixvovo.application.homepage.view.ScaleShowView;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.homepage.view.TransformativeImageView2;
import com.ixvovo.application.homepage.view.UpglideActionRelative;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.licenseburn.LicFindDownloadDialog;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.pdfmake.thumbnails.ImgUtil;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;
import com.ixvovo.application.recoder.RecoderVideoRunable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the listener for button clicks, resolution list picks, the rotation dial, the swipe-up
 * reset button, the brightness bar, the rotation sensor loop and recorder completion, so all of
 * these call back into this one activity.
 */
public class HomepageWiFi4CameraActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener, DialScaleCircle.OnProgressChangeListener,
        UpglideActionRelative.OnButtonClickListener , ProgressBarView.onProgressChangeLisener ,LoopThreadRotation.IProgressChange
            , RecoderVideoRunable.RecoderDelegate{

    /**
     * Message codes for mHandler. They share one space with the LoopThreadRotation codes 100, 101,
     * 301 and 302 and the InitCameraDataInstance codes 120 and 121 handled there, so a new code
     * must avoid all of these values.
     */
    public static final int DEVICE_TAKE_PHOTO_CLICK = 5;
    /**
     * Handled by calling reflshUI2Recoder when arg1 is 0, and by showing the save-failed message
     * otherwise.
     */
    public static final int TAKE_VIDEO_START_RECODER = 1;
    /**
     * obj holds the elapsed recording time in whole seconds as an Integer.
     */
    public static final int TAKE_VIDEO_REFLASH_TIME = 2;
    /**
     * Posted by onRecoderAddFrameFinish, with arg1 set to 0 on success and 1 on failure.
     */
    public static final int TAKE_VIDEO_FINISH_RECODER = 3;
    /**
     * obj holds a Boolean that is true when the photo was written.
     */
    public static final int TAKE_PHOTO_BACK = 0;
    /**
     * obj holds an Integer error code; onItemClick always posts 0.
     */
    public static final int SET_RESOLUTION_BACK = 6;
    /**
     * Device-button counterpart of the on-screen video button: the handler shows the bars again
     * and toggles recording.
     */
    public static final int DEVICE_TAKE_VIDEO_CLICK = 7;
    /**
     * obj holds the absolute angle as a Float; it is posted once, 500 ms after the first rotation
     * reading, to align the second view.
     */
    public static final int TUO_LUO_YI_JIAOZHUN = 9;

    private RelativeLayout mCameraResolutionRl;
    private ImageView mCameraResolution;
    private TransformativeImageView mCameraShowView;
    private TransformativeImageView2 mCameraShowView2;
    private RelativeLayout mCameraCompare;
    private LinearLayout mButtonBar;
    private RelativeLayout mCameraTopBar;
    private RelativeLayout mTakeVideo;
    private RelativeLayout mTakePhoto;
    private RelativeLayout mGotoSettingRl;
    private LinearLayout mTakeVideoTimeRl;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;
    private RelativeLayout mCameraSave;
    private RelativeLayout mCameraLight;

    /**
     * Non-null only between reflshUI2Recoder and reflashUI2RecoderEnd, so takeVideo, onDestroy and
     * DEVICE_TAKE_PHOTO_CLICK test it to decide whether a recording is running.
     */
    private Timer timer;
    /**
     * Drives the once-a-second countdown that hides the controls; it is cancelled in onDestroy.
     */
    private Timer touchTimer;

    private DialScaleCircle mDialScaleCircle;
    private RelativeLayout mZhezhao;
    private UpglideActionRelative mUpglideActionRelative;
    /**
     * The latest frame from the device; the photo thread reads it while the handler may replace
     * it.
     */
    private Bitmap mBitmap;
    private ScaleShowView mScaleShowView;
    private ProgressBarView mProgressBarView;
    private boolean isLand;
    /**
     * The user's chosen capture size. It stays null until the resolution popup first opens, which
     * defaults it to the first list entry, or until onItemClick sets it. When it is non-null,
     * saved photos are scaled to this size.
     */
    private AOADeviceCameraResolution mAoaDeviceCameraResolution;
    private boolean isPreview;
    private boolean isRequest;
    private RelativeLayout mGuideView;
    private TextView mSkipView;
    private RelativeLayout mFindNewLic;
    private TextView mFindNewLicTv;
    private LicFindDownloadDialog licFindDownloadDialog;
    /**
     * Seconds left before the controls hide. A tap, a brightness change or the device video button
     * sets it back to 6, and TouchTimerTask takes one off each second, so with no input the bars
     * hide about six seconds after the last reset.
     */
    private final AtomicInteger mTouchTimeNum = new AtomicInteger(6);
    /**
     * While true, most buttons do nothing; the compare button, image taps and the license link
     * still respond.
     */
    private boolean isGuideViewShow = false;
    private SpUtils spUtils;
    /**
     * Holds the current capture mode; it starts true, so initData opens the screen in photo mode.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;
    private Animation alphaAnimation;
    private PopupWindow popupWindow;
    private ArrayList<AOADeviceCameraResolution> mResolutionList;
    private boolean isSetResolution = false;
    /**
     * Cleared in onStop, so onStart can tell a return to this screen from its first start.
     */
    private boolean isFirst = true;
    /**
     * While true, the next rotation reading posts a one-time TUO_LUO_YI_JIAOZHUN calibration;
     * onStart sets it again after a restart.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ypc_otgcamera_homepage);
        LogWD.writeMsg(this, 2,"onCreate：");

        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        // Keeps the display awake while the live preview is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerReceiver();
        initView();
        // Must follow initView, because setPhotoMode changes the visibility of a view that
        // initView looks up.
        initData();
        // From here on, frames and device button events reach this activity as messages on
        // mHandler.
        initCameraData();
        initListener();
        // Sleep is switched off on create and resume and switched on in onPause, so the camera can
        // sleep only while this screen is not in front.
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(0);
        LogWD.writeMsg(this, 16, "cameraWifiSetSleep: "+0);
        //在线烧录
        if(FunctionSwitch.Lic_Need_Online_Burning && Constant.DeviceIsOnline){
            FunctionSwitch.deviceModleName = "WiFi-Cm-cheap-new";
            FunctionSwitch.deveceWifiSsid = UtilTools.acceptCurrentWifiId(this);
            updataUi(false);
            licFindDownloadDialog = new LicFindDownloadDialog(this,FunctionSwitch.dialogTag);
            // Showing a dialog for an activity that is finishing or destroyed fails with a window
            // token error, so the check is made first.
            if (!isFinishing() && !isDestroyed()) {
                licFindDownloadDialog.show();
            }
        }
        setGuideView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(0);
        LogWD.writeMsg(this, 16, "cameraWifiSetSleep: "+0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(1);
        LogWD.writeMsg(this, 16, "cameraWifiSetSleep: "+1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible, the storage-mode flag is cleared, because this
        // screen works in camera mode.
        Constant.IS_USTORAGE_MODE  = false;
        // This runs only on releases below Android 8.1.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
            int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
            boolean bIsSupportAngle = false;
            if (errorCode == 0) {
                bIsSupportAngle = isSupportAngle(aoaDeviceFirmInfo, "WiFi-Camera-c-ear");
                // Only on a return to this screen, and only for a device that supports angle, is
                // the shared scale factor set back to 1.4 and the calibration armed again, so the
                // next rotation reading lines up the view again.
                if(bIsSupportAngle && !isFirst) {
                    TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
                    mIsFirst = true;
                }
            }
        }
    }

    /**
     * Returns true when the model name matches cameraModel, or when the device reports a nonzero
     * angle capability, even if the model differs.
     */
    private boolean isSupportAngle(AOADeviceFirmInfo aoaDeviceFirmInfo, String cameraModel){
        // Asked on every call, even when the model name alone would already decide the result.
        int hasAngle = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiHasAngle();
        LogWD.writeMsg(this, 16, "hasAngle: " + hasAngle);
        // For example, a device with a different model name but a hasAngle value of 2 still
        // returns true.
        if(cameraModel.equals(aoaDeviceFirmInfo.getModelName()) || hasAngle != 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the first start has passed, which onStart checks when the activity comes
        // back.
        isFirst = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back does not close the activity; it opens the exit dialog, which a tap outside
            // cannot dismiss, and returning true consumes the key.
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog appExitDialog = new AppExitDialog(this, R.style.wdDialog);
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(touchTimer != null) {
            touchTimer.cancel();
            touchTimer = null;
        }
        // A recording still running is stopped and saved, and its timer cancelled.
        if(timer != null) {
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
        if(licFindDownloadDialog != null) {
            if(licFindDownloadDialog.isShowing()) {
                licFindDownloadDialog.dismiss();
            }
            licFindDownloadDialog = null;
        }
        // Resets the shared flag so the next screen does not inherit this mode.
        Constant.mIsTuoluoyi = false;
        // Pairs with registerReceiver in onCreate; the framework throws an
        // IllegalArgumentException if the receiver was never registered.
        unregisterReceiver(mWifiChangeReceiver);
    }

    private void initView() {
        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mCameraShowView2 = (TransformativeImageView2) findViewById(R.id.homepage_camera_photoview2);
        // INIT_SCALE_FACTOR is static, so this value holds for every TransformativeImageView2 in
        // the app.
        TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
         mCameraShowView2.setmIsTuoluoyi(true);
        mZhezhao = (RelativeLayout) findViewById(R.id.homepage_camera_zhezhao);
        mDialScaleCircle = (DialScaleCircle) findViewById(R.id.camera_rotation_scale);

        mUpglideActionRelative = (UpglideActionRelative) findViewById(R.id.camera_rotation_upglide);

        mButtonBar = (LinearLayout) findViewById(R.id.homepage_button_bar);
        mTakeVideo = (RelativeLayout) findViewById(R.id.homepage_video);
        mTakePhoto = (RelativeLayout) findViewById(R.id.homepage_photo);
        mCameraSave = (RelativeLayout) findViewById(R.id.homepage_save);
        mGotoSettingRl = (RelativeLayout) findViewById(R.id.homepage_setting);
        mCameraCompare = (RelativeLayout) findViewById(R.id.homepage_compare);
        mCameraLight = (RelativeLayout) findViewById(R.id.homepage_light);

        mTakeVideoTimeRl = (LinearLayout) findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = (TextView) findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout) findViewById(R.id.camera_take_resolution_rl);
        mCameraTopBar = (RelativeLayout) findViewById(R.id.camera_top_bar);
        mScaleShowView = (ScaleShowView) findViewById(R.id.show_scale_view);
        mProgressBarView = (ProgressBarView) findViewById(R.id.show_light_view);
        mGuideView = (RelativeLayout) findViewById(R.id.guide_yipc_view);
        mSkipView = (TextView) findViewById(R.id.guide_view_click);
        mSkipView.setText(Strings.getString(R.string.Guide_View_Skip));
        mFindNewLic = (RelativeLayout) findViewById(R.id.lic_find_burn);
        mFindNewLicTv = (TextView) findViewById(R.id.lic_find_burn_tv);

    }

    private void initData() {
        spUtils = new SpUtils(this);
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }
    }

    private void initCameraData() {
        CheapSdkHandler.getInstance().setmHandler(mHandler);
    }

    private void initListener() {
        mGotoSettingRl.setOnClickListener(this);
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        mCameraCompare.setOnClickListener(this);
        mTakeVideo.setOnClickListener(this);
        mTakePhoto.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);
        mCameraLight.setOnClickListener(this);
        mSkipView.setOnClickListener(this);
        mDialScaleCircle.setChangeListener(this);
        mUpglideActionRelative.setOnButtonClickListener(this);
        // Both image views take clicks, so a tap on whichever one is visible toggles the control
        // bars.
        mCameraShowView.setOnClickListener(this);
        mCameraShowView2.setOnClickListener(this);
        mProgressBarView.setOnProgressChangeLisener(this);
        mFindNewLicTv.setOnClickListener(this);

    }

    private void setGuideView() {
        // While the license is still to be burned, no guide is shown and no auto-hide timer
        // starts; the ONLINE_BURNING_SUSS broadcast calls this again.
        if (FunctionSwitch.Lic_Need_Online_Burning){
            return;
        }

        // The default is true, so a missing preference counts as a first run.
        boolean is_app_first_run = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
        if (is_app_first_run) {
            isGuideViewShow = true;
            // The swipe-up control is disabled while the guide covers the screen and is enabled
            // again when the guide is skipped.
            mUpglideActionRelative.setmIsEnable(false);
            mGuideView.setVisibility(View.VISIBLE);
            TextView guideViewResolution = (TextView) mGuideView.findViewById(R.id.guide_view_resolution_setting);
            TextView guideViewRotation = (TextView) mGuideView.findViewById(R.id.guide_view_rotation);
            TextView guideViewVideo = (TextView) mGuideView.findViewById(R.id.guide_view_video);
            TextView guideViewPhoto = (TextView) mGuideView.findViewById(R.id.guide_view_photo);
            TextView guideViewSave = (TextView) mGuideView.findViewById(R.id.guide_view_save);
            TextView guideViewSetting = (TextView) mGuideView.findViewById(R.id.guide_view_setting);
            TextView guideViewCompare = (TextView) mGuideView.findViewById(R.id.guide_view_compare);
            TextView guideViewContent = (TextView) mGuideView.findViewById(R.id.guide_view_content);
            RelativeLayout guideViewZoom = (RelativeLayout) mGuideView.findViewById(R.id.guide_view_zoom);
            ImageView guideArrow1 = (ImageView) mGuideView.findViewById(R.id.guide_view_arrow1);
            ImageView guideArrow2 = (ImageView) mGuideView.findViewById(R.id.guide_view_arrow2);
            ImageView guideArrow3 = (ImageView) mGuideView.findViewById(R.id.guide_view_arrow3);
            guideViewResolution.setText(Strings.getString(R.string.Guide_View_Resolution, this));
            guideViewRotation.setText(Strings.getString(R.string.Guide_View_Rotation, this));
            guideViewVideo.setText(Strings.getString(R.string.Camera_Label_Take_RecodeVideo, this));
            guideViewPhoto.setText(Strings.getString(R.string.Camera_Label_Take_Photo, this));
            guideViewSave.setText(Strings.getString(R.string.Guide_View_Save, this));
            guideViewSetting.setText(Strings.getString(R.string.Settings_Label, this));
            guideViewContent.setText(Strings.getString(R.string.Guide_View_Content, this));
            guideViewCompare.setText(Strings.getString(R.string.Guide_View_Compare, this));

             AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
             UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
             // For angle-capable devices, the guide hides the hints for resolution, compare,
             // rotation and zoom.
             if(isSupportAngle(aoaDeviceFirmInfo, "WiFi-Camera-c-ear")) {
                 guideViewResolution.setVisibility(View.GONE);
                 guideViewCompare.setVisibility(View.GONE);
                 guideViewRotation.setVisibility(View.GONE);
                 guideViewZoom.setVisibility(View.GONE);
                 guideArrow1.setVisibility(View.GONE);
                 guideArrow2.setVisibility(View.GONE);
                 guideArrow3.setVisibility(View.GONE);
             }
        } else {
            // Not a first run: the auto-hide countdown starts, with the first tick after one
            // second and one tick each second after that.
            touchTimer = new Timer();
            touchTimer.schedule(new TouchTimerTask(),1000,1000);
        }
    }

    @Override
    public void onProgressChange(int progress, int changeProgress) {
        if(mCameraShowView2.getVisibility() == View.VISIBLE) {
            Matrix matrix = mCameraShowView2.getmMatrix();
            RectF mImageRect = mCameraShowView2.getmImageRect();
            matrix.postRotate(changeProgress, mImageRect.centerX(), mImageRect.centerY());
            mCameraShowView2.setImageMatrix(matrix);
        }else{
            Matrix matrix = mCameraShowView.getmMatrix();
            RectF mImageRect = mCameraShowView.getmImageRect();
            matrix.postRotate(changeProgress, mImageRect.centerX(), mImageRect.centerY());
            mCameraShowView.setImageMatrix(matrix);
        }
    }

    @Override
    public void scrollChange() {
        mDialScaleCircle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onButtonClick() {
        mDialScaleCircle.setVisibility(View.GONE);
        mDialScaleCircle.setmIsRecover(true);
        mDialScaleCircle.invalidate();
        if(mCameraShowView2.getVisibility() == View.VISIBLE) {
            mCameraShowView2.initImgPositionAndSize();
        }else{
            mCameraShowView.initImgPositionAndSize();
        }
    }

    @Override
    public void onClick(View view) {
        // Resolution, settings, video, photo, save and brightness are ignored while the guide is
        // showing.
        switch (view.getId()) {
            case R.id.camera_take_resolution_rl:
            case R.id.camera_take_more_resolution:
                if(!isGuideViewShow) {
                    changeResolution();
                }
                break;
            case R.id.homepage_setting:
                if(!isGuideViewShow) {
                    MainFrameHandleInstance.getInstance().showSettingActivity(this);
                }
                break;
            case R.id.homepage_camera_photoview:
            case R.id.homepage_camera_photoview2:
                // Tapping the image toggles the bars, except while license burning is pending,
                // when updataUi keeps them hidden.
                if(!FunctionSwitch.Lic_Need_Online_Burning) {
                    int status = mButtonBar.getVisibility();
                    if (status == View.VISIBLE) {
                        mButtonBar.setVisibility(View.GONE);
                        mCameraResolutionRl.setVisibility(View.GONE);
                        mCameraTopBar.setVisibility(View.GONE);
                    } else {
                        // The countdown is reset only when the bars are shown again, which gives
                        // them six fresh seconds.
                        mTouchTimeNum.set(6);
                        mButtonBar.setVisibility(View.VISIBLE);
                        // In Tuoluoyi mode, the resolution control never comes back.
                        mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
                        mCameraTopBar.setVisibility(View.VISIBLE);
                    }
                    // During recording, the top bar and the elapsed-time row stay visible whatever
                    // the toggle did.
                    if (Constant.IS_RECODER_VIDEO) {
                        mCameraTopBar.setVisibility(View.VISIBLE);
                        mCameraResolutionRl.setVisibility(View.GONE);
                        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.homepage_video:
                if(!isGuideViewShow) {
                    // Switches to video mode, then starts or stops recording according to the
                    // timer field.
                    setVideoMode();
                    takeVideo();
                }
                break;
            case R.id.homepage_photo:
                if(!isGuideViewShow) {
                    setPhotoMode();
                    takePhoto();
                }
                break;
            case R.id.homepage_save:
                if(!isGuideViewShow) {
                    MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                }
                break;
            case R.id.homepage_compare:
                // Loads the saved photos off the main thread. It posts INIT_CAMERA_DATA_FINISH
                // when at least one photo exists and INIT_CAMERA_DATA_NO otherwise, and the
                // handler acts on that message.
                new Thread(){
                    @Override
                    public void run() {
                        InitCameraDataInstance.getInstance().initCamerData(mHandler);
                        LinkedList<FileNode> mFilePhototArray = InitCameraDataInstance.getInstance().getFilePhototArray();
                        if(mFilePhototArray.size() > 0) {
                            mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_FINISH);
                        }else{
                            mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_NO);
                        }
                    }
                }.start();
                break;
            case R.id.homepage_light:
                if(!isGuideViewShow) {
                    int lightVisib = mProgressBarView.getVisibility();
                    if (lightVisib == View.VISIBLE) {
                        mProgressBarView.setVisibility(View.GONE);
                    } else {
                        mProgressBarView.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case R.id.lic_find_burn_tv:
                showDialog();
                break;

            // Skipping the guide stores first-run as false, so the guide does not appear again,
            // and starts the auto-hide countdown.
            case R.id.guide_view_click:
                isGuideViewShow = false;
                mUpglideActionRelative.setmIsEnable(true);
                mGuideView.setVisibility(View.GONE);
                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                touchTimer = new Timer();
                touchTimer.schedule(new TouchTimerTask(),1000,1000);
                break;
                default:
                break;
        }
    }

    private void takePhoto() {
        LogWD.writeMsg(this, 16, "take photo");
        // The shutter sound plays at once on the main thread; scaling and writing happen on the
        // worker below.
        UtilTools.playTakePhotoAudio(this);
        Thread thread = new Thread(){
            @Override
            public void run() {
                boolean saveIsSuccful = false;
                // If no frame has arrived yet, nothing is saved and failure is reported.
                if(mBitmap != null) {
                    // The local copy keeps the frame captured at this moment, even if the handler
                    // replaces mBitmap while the work goes on.
                    Bitmap temBitmap = mBitmap;
                    // Scaling happens before rotation, so the chosen width and height apply to the
                    // frame as the device sends it.
                    if (Constant.IS_CHEAP_WIFI) {
                        if(mAoaDeviceCameraResolution == null){
                            temBitmap = ImgUtil.rotateBitmap(temBitmap);
                        }else{
                            temBitmap = ImgUtil.zoomBitmapNoRecyled(temBitmap, mAoaDeviceCameraResolution.wWidth, mAoaDeviceCameraResolution.wHeight);
                            temBitmap = ImgUtil.rotateBitmap(temBitmap);
                        }
                    } else if (Constant.IS_NOT_JL_WIFI) {
                        if(mAoaDeviceCameraResolution == null){
                            temBitmap = ImgUtil.rotateBitmap(temBitmap);
                        }else{
                            temBitmap = ImgUtil.zoomBitmapNoRecyled(temBitmap, mAoaDeviceCameraResolution.wWidth, mAoaDeviceCameraResolution.wHeight);
                            temBitmap = ImgUtil.rotateBitmap(temBitmap);
                        }
                    } else {
                        // Other devices: the current device config is read. A 1280x720 config is
                        // scaled up to 1920x1080 before rotating, so a 1280x720 frame is saved at
                        // 1920x1080; an error code or any other size only rotates.
                        AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                        int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
                        if(errorCode == 0 && aoaDeviceCameraConfig.wWidth == 1280 && aoaDeviceCameraConfig.wHeight == 720){
                            temBitmap = ImgUtil.zoomBitmapNoRecyled(temBitmap, 1920, 1080);
                            temBitmap = ImgUtil.rotateBitmap(temBitmap);
                        }else{
                            temBitmap=ImgUtil.rotateBitmap(temBitmap);
                        }
                    }
                    saveIsSuccful = UtilTools.isSavePhotoSuccful(temBitmap,HomepageWiFi4CameraActivity.this);
                }
                // The result goes back to the main thread as a Boolean, where the handler shows
                // the matching message.
                Message msg = Message.obtain();
                msg.what = TAKE_PHOTO_BACK;
                msg.obj = saveIsSuccful;
                mHandler.sendMessage(msg);
            }
        };
        thread.start();
    }

    private boolean isSavePhotoSuccful() {
        // Colons in the millisecond timestamp are replaced by underscores before it becomes part
        // of the file name.
        String nowTime = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        File saveCameraDataFile = new File(AppPathInfo.getSaveCameraDataPath());
        if (!saveCameraDataFile.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + nowTime +
                Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
        // An empty file is created first, and the bitmap is written only if that creation
        // succeeded.
        boolean savePhototIsExist = UtilTools.createFileInfSdcard(savePath);
        LogWD.writeMsg(this, 16, "take photo creat savePath: " + savePhototIsExist);
        boolean saveIsSuccful = false;
        if (savePhototIsExist) {
            Bitmap temBitmap = mBitmap;
            // Uses the same scale-then-rotate choices as takePhoto, but writes with FileUtil to
            // the path built above.
            if (Constant.IS_CHEAP_WIFI) {
                if (mAoaDeviceCameraResolution == null) {
                    temBitmap = ImgUtil.rotateBitmap(temBitmap);
                    saveIsSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                } else {
                    temBitmap = ImgUtil.zoomBitmapNoRecyled(temBitmap, mAoaDeviceCameraResolution.wWidth, mAoaDeviceCameraResolution.wHeight);
                    temBitmap = ImgUtil.rotateBitmap(temBitmap);
                    saveIsSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                }
            } else if (Constant.IS_NOT_JL_WIFI) {
                if (mAoaDeviceCameraResolution == null) {
                    temBitmap = ImgUtil.rotateBitmap(temBitmap);
                    saveIsSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                }else{
                    temBitmap = ImgUtil.zoomBitmapNoRecyled(temBitmap, mAoaDeviceCameraResolution.wWidth, mAoaDeviceCameraResolution.wHeight);
                    temBitmap = ImgUtil.rotateBitmap(temBitmap);
                    saveIsSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                }
            } else {
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
                if(errorCode == 0 && aoaDeviceCameraConfig.wWidth == 1280 && aoaDeviceCameraConfig.wHeight == 720){
                    temBitmap = ImgUtil.zoomBitmapNoRecyled(temBitmap, 1920, 1080);
                    temBitmap = ImgUtil.rotateBitmap(temBitmap);
                    saveIsSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                }else{
                    temBitmap=ImgUtil.rotateBitmap(temBitmap);
                    saveIsSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                }
            }

            // Runs whenever the file was created, whatever the write returned, and records the
            // path as the last saved item.
            OperateLocalMedia.getInstance().updateMediaSqlite(this,savePath);
            spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
        }
        LogWD.writeMsg(this, 16, "take photo save: " + saveIsSuccful);
        return saveIsSuccful;
    }

    private void takeVideo() {
        // A null timer means no recording, so this call starts one; otherwise it stops the current
        // one.
        if(timer == null) {
            startSendRecoder();
            reflshUI2Recoder();
        }else {
            // The recorder stops before the UI reset, and the UI reset cancels and clears the
            // timer.
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
    }

    private void reflshUI2Recoder() {
        // Hides every control that should not be used during recording, leaving only the video
        // button and the bars.
        mGotoSettingRl.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraCompare.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mTakePhoto.setVisibility(View.GONE);
        if(isLand) {
            mCameraTopBar.setVisibility(View.GONE);
        }
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        mTakeVideoTime.setVisibility(View.VISIBLE);
        timer = new Timer();
        // The first tick, one second in, shows 0 seconds; the display then reaches 1 at two
        // seconds, and so on.
        timer.schedule(new ReflashTimerTask(),1000,1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
    }

    @Override
    public void onProgressChange(String progress) {
        LogWD.writeMsg(this, 16, "progress");
        // Moving the slider counts as activity, so the controls do not hide while it is in use.
        mTouchTimeNum.set(6);
        if(mProgressBarView.getVisibility() == View.VISIBLE) {
            LogWD.writeMsg(this, 16, "设置");
            // The device call runs off the main thread, and its result is only logged.
            Thread thread = new Thread(){
                @Override
                public void run() {
                    int lightSet = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiLightSet(Integer.parseInt(progress));
                    LogWD.writeMsg(this, 16, "cameraWifiLightSet lightSet: " + lightSet);
                }
            };
            thread.start();
        }
    }

    @Override
    public void OnChangeProgress(float angle, float changAngle) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mCameraShowView2.getVisibility() == View.VISIBLE) {
                    // The first reading posts the absolute angle as a one-time calibration; every
                    // reading, the first included, also applies changAngle as an increment.
                    if (mIsFirst) {
                        mIsFirst = false;
                        Message msg = Message.obtain();
                        msg.what = TUO_LUO_YI_JIAOZHUN;
                        msg.obj = angle;
                        mHandler.sendMessageDelayed(msg, 500);
                    }
                    Matrix matrix = mCameraShowView2.getmMatrix();
                    RectF mImageRect = mCameraShowView2.getmImageRect();
                    matrix.postRotate(changAngle, mImageRect.centerX(), mImageRect.centerY());
                    mCameraShowView2.setImageMatrix(matrix);
                }
            }
        });
    }


    /**
     * Runs on the Timer thread. The UI work happens only on the tick where the count reaches zero;
     * the count then stays at zero until a reset, so the bars are not hidden again on each later
     * tick.
     */
    private class TouchTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mTouchTimeNum.get() > 0) {
                // Taken off in one step, so a tap's reset at the same moment is not lost.
                if(mTouchTimeNum.decrementAndGet() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mButtonBar !=null && mCameraTopBar != null) {
                                mButtonBar.setVisibility(View.GONE);
                                mCameraResolutionRl.setVisibility(View.GONE);
                                mCameraTopBar.setVisibility(View.GONE);
                            }
                            mProgressBarView.setVisibility(View.GONE);
                            // Matches the tap handler: during recording, the top bar and the time
                            // row stay on screen.
                            if(Constant.IS_RECODER_VIDEO) {
                                mCameraTopBar.setVisibility(View.VISIBLE);
                                mCameraResolutionRl.setVisibility(View.GONE);
                                mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    }

    private void reflashUI2RecoderEnd() {
        // Restores the controls hidden by reflshUI2Recoder; the resolution and compare controls
        // stay hidden in Tuoluoyi mode.
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraCompare.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mTakePhoto.setVisibility(View.VISIBLE);
        if(isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        mTakeVideoTime.setVisibility(View.INVISIBLE);
        // Requires a non-null timer; every caller shown checks the timer first.
        timer.cancel();
        timer = null;
        // Posts zero so the elapsed-time text goes back to the start.
        Message msg = Message.obtain();
        msg.obj = 0;
        msg.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(msg);
        mTakeVideoTimeDot.clearAnimation();
    }

    private void setVideoMode() {
        // Only the flag and the time row change here; recording itself starts in takeVideo.
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
    }


    /**
     * Each recording gets a new task, so the count always starts from zero.
     */
    private class ReflashTimerTask extends TimerTask {
        private int mRecoderTime;
        public ReflashTimerTask() {
            mRecoderTime = 0;
        }
        @Override
        public void run() {
           Message msg = Message.obtain();
           msg.obj = mRecoderTime;
           msg.what = TAKE_VIDEO_REFLASH_TIME;
           mHandler.sendMessage(msg);
           // The counter goes up after sending, so the first message carries 0.
           mRecoderTime ++;
        }
    }

    /**
     * Created on the main thread as an activity field, so it runs there. Because dispatchMessage
     * is overridden, Runnables posted to this handler would not run; only the what codes below are
     * acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TUO_LUO_YI_JIAOZHUN:
                    if(mCameraShowView2 != null) {
                        // The Float in obj is unboxed; this rotation is added on top of the
                        // increments already applied.
                        float angle = (float)msg.obj;
                        Matrix matrix = mCameraShowView2.getmMatrix();
                        RectF mImageRect = mCameraShowView2.getmImageRect();
                        matrix.postRotate(angle, mImageRect.centerX(), mImageRect.centerY());
                        mCameraShowView2.setImageMatrix(matrix);
                    }
                    break;
                // Each frame updates the shared recording size, is drawn in the visible view, and
                // goes to the recorder when recording.
                case LoopThreadRotation.REFLASH_IMAGE_SHOW:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mBitmap = bitmap;
                    Constant.RECODER_VIDEO_WIDTH = mBitmap.getWidth();
                    Constant.RECODER_VIDEO_HEIGHT = mBitmap.getHeight();
                    LogWD.writeMsg(this, 2, "显示 bitmap："+ bitmap);
                    if(mCameraShowView2.getVisibility() == View.VISIBLE){
                        mCameraShowView2.setImageBitmap(bitmap);
                    }else{
                        mCameraShowView.setImageBitmap(bitmap);
                    }
                    videoRecorder(mBitmap);
                    break;
                // Stops the recorder when the frame loop reports a recording error.
                case LoopThreadRotation.TAKE_VIDEO_RECODER_ERROR:
                    sendFinishRecoder();
                    break;
                case InitCameraDataInstance.INIT_CAMERA_DATA_NO:
                    UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.File_Manager_No_Data_Saved, HomepageWiFi4CameraActivity.this));
                    break;
                // Opens the preview at the first photo in compare mode, adding the chosen size
                // only when one has been selected.
                case InitCameraDataInstance.INIT_CAMERA_DATA_FINISH:
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
                    bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE,true);
                    if(mAoaDeviceCameraResolution != null) {
                        Log.d("camera_dev", "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth + "   wHeight:"+mAoaDeviceCameraResolution.wHeight);
                        LogWD.writeMsg(this, 16, "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth + "   wHeight:"+mAoaDeviceCameraResolution.wHeight);
                        bundle.putInt(Constant.TAKE_PTOTO_WIDTH, mAoaDeviceCameraResolution.wWidth);
                        bundle.putInt(Constant.TAKE_PTOTO_HEIGHT, mAoaDeviceCameraResolution.wHeight);
                    }
                    MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(HomepageWiFi4CameraActivity.this,bundle);
                    break;
                case DEVICE_TAKE_PHOTO_CLICK:
                    // During recording, the device photo button stops and saves the video instead
                    // of taking a photo.
                    if(timer != null) {
                        sendFinishRecoder();
                        reflashUI2RecoderEnd();
                    } else{
                        takePhoto();
                    }
                    break;
                case DEVICE_TAKE_VIDEO_CLICK:
                    mTouchTimeNum.set(6);
                    setVideoMode();
                    mButtonBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    takeVideo();
                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    // Both branches show the same message; only a live activity also hides the
                    // progress dialog. A zero arg1 stores the video path as the last save.
                    if (isFinishing() || isDestroyed()) {
                        int errcode = msg.arg1;
                        if(errcode == 0) {
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageWiFi4CameraActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageWiFi4CameraActivity.this));
                        }else{
                            UtilTools.showToast(HomepageWiFi4CameraActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFi4CameraActivity.this));
                        }
                    }else {
                        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                        int errcode = msg.arg1;
                        if(errcode == 0) {
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi4CameraActivity.this));
                        } else {
                            UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi4CameraActivity.this));
                        }
                    }
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    int mRecoderTime = (int) msg.obj;
                    // Seconds become milliseconds for the formatter; for example 65 becomes 65000.
                    String videoTime = VideoUtils.timeToStr(mRecoderTime * 1000);
                    mTakeVideoTime.setText(videoTime);
                    break;
                case TAKE_PHOTO_BACK:
                    boolean isSuccful = (boolean) msg.obj;
                    if(isSuccful) {
                        UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi4CameraActivity.this));
                    }else{
                        UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi4CameraActivity.this));
                    }
                    break;
                case TAKE_VIDEO_START_RECODER:
                    int errcode = msg.arg1;
                    if (errcode == 0) {
                        reflshUI2Recoder();
                    } else {
                        UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi4CameraActivity.this));
                    }
                    break;
                case SET_RESOLUTION_BACK:
                    int errCode = (int) msg.obj;

                    // The message shows only if a popup was created; the dial reset and the
                    // dismissal of the progress dialog from onItemClick always run.
                    if (popupWindow != null) {
                        if(errCode == 0){
                            UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi4CameraActivity.this));
                        }else{
                            UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi4CameraActivity.this));
                        }
                        popupWindow.dismiss();
                    }
                    mDialScaleCircle.setmIsRecover(true);
                    mDialScaleCircle.invalidate();
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    break;
                case LoopThreadRotation.IMAGE_ZOOM_SMALL:
                    if(mCameraShowView != null) {
                        // Zoom-out works only above 1.0x and zoom-in only below 2.0x, so the scale
                        // stays within those steps, and only on the first image view.
                        if (mCameraShowView.getmScaleFactorValue() > 1.0f) {
                            mCameraShowView.changeSmallOrBig(true);
                            showScaleValue(mCameraShowView.getmScaleFactorValue());
                        }
                    }
                    break;
                case LoopThreadRotation.IMAGE_ZOOM_BIG:
                    if(mCameraShowView != null) {
                        if (mCameraShowView.getmScaleFactorValue() < 2.0f) {
                            mCameraShowView.changeSmallOrBig(false);
                            showScaleValue(mCameraShowView.getmScaleFactorValue());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        isSetResolution = true;
        mAoaDeviceCameraResolution = mResolutionList.get(position);
        Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
        Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
        Message msg = Message.obtain();
        msg.what = SET_RESOLUTION_BACK;
        msg.obj = 0;
        mHandler.sendMessage(msg);

    }

    private void changeResolution() {
        @SuppressLint("InflateParams") View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_resolution_lv);
        // This list always holds four entries and sets a default of 640x480 when none is chosen,
        // so mAoaDeviceCameraResolution is not null below.
        mResolutionList = getResolutionList2Cheap();
        if (mResolutionList.size() > 0) {
            AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
            aoaDeviceCameraConfig.SetWidth(mAoaDeviceCameraResolution.wWidth);
            aoaDeviceCameraConfig.SetHeight(mAoaDeviceCameraResolution.wHeight);
            // The adapter gets the current size so it can mark which entry is selected.
            ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, mResolutionList);
            resolutionChooseAdapter.setmIsChange(false);
            listView.setAdapter(resolutionChooseAdapter);
            listView.setOnItemClickListener(this);
            popupWindow = new PopupWindow(contentView, AppSrceenInfo.getInstance().dip2px(this,120.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            // The horizontal offset is minus 50 dp plus half the icon width. For example, if 50 dp
            // is 150 px and the icon measures 120 px, the offset is -150 + 60 = -90 px, which
            // places the 120 dp popup under the icon.
            popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50.0f) + mCameraResolution.getMeasuredWidth() / 2, 0);
        }
    }


    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
        // The error code is only logged; the caller gets the list as the device call left it.
        int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiResolutionGet(resolutionArray);
        LogWD.writeMsg(this, 2, "获取分辨率 errorCode： " + errorCode);
        return resolutionArray;
    }

    private ArrayList<AOADeviceCameraResolution> getResolutionList2Cheap() {
        ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
        // The list has just been created, so its size is zero and the branch below always runs.
        int resolutionSize = resolutionArray.size();
        if(resolutionSize == 0) {
            // Fixed order: 640x480, 1280x720, 1920x1080, 1600x1200; onItemClick positions index
            // into this order.
            AOADeviceCameraResolution aoaDeviceCameraResolution = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution.SetWidth(640);
            aoaDeviceCameraResolution.SetHeight(480);
            resolutionArray.add(aoaDeviceCameraResolution);

            AOADeviceCameraResolution aoaDeviceCameraResolution2 = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution2.SetWidth(1280);
            aoaDeviceCameraResolution2.SetHeight(720);
            resolutionArray.add(aoaDeviceCameraResolution2);

            AOADeviceCameraResolution aoaDeviceCameraResolution3 = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution3.SetWidth(1920);
            aoaDeviceCameraResolution3.SetHeight(1080);
            resolutionArray.add(aoaDeviceCameraResolution3);

            AOADeviceCameraResolution aoaDeviceCameraResolution4 = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution4.SetWidth(1600);
            aoaDeviceCameraResolution4.SetHeight(1200);
            resolutionArray.add(aoaDeviceCameraResolution4);
            // The first entry becomes the default only when no size has been chosen yet, so an
            // earlier choice is kept when the popup reopens.
            if(mAoaDeviceCameraResolution == null) {
                mAoaDeviceCameraResolution = aoaDeviceCameraResolution;
                Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
                Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
            }
        }
        return resolutionArray;
    }

    private void showScaleValue(float scaleFactorValue) {
        try {
            // One decimal place, so 1.5 is shown as "x 1.5" and 2.0 as "x 2.0"; if formatting
            // throws, the raw float is shown instead.
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String scaleText = fnum.format(scaleFactorValue);
            mScaleShowView.showText("x " + scaleText);
        }catch (Exception e){
            e.printStackTrace();
            mScaleShowView.showText("x " + scaleFactorValue);
        }
    }
    private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this,Log.VERBOSE,"WifiChangeReceiver onReceive() action = " + action);
            switch (action) {
                // Device removed: the online and mode flags are cleared, any recording is stopped
                // and saved, and the dialog tag is kept unless the update had already succeeded.
                case "DeviceStatusChangeNotifyReflash":
                    Constant.IS_DEVICE_PULLOUT = true;
                    Constant.IS_USTORAGE_MODE  = false;
                    Constant.DEVICE_IS_ONLINE = false;
                    Constant.DeviceIsOnline = false;
                    if (Constant.IS_RECODER_VIDEO) {
                        takeVideo();
                    }
                    //WiFi断开
                    FunctionSwitch.isOffline = true;
                    if(licFindDownloadDialog != null) {
                        FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
                        if ("TAG_UPDATE_SUSS".equals(FunctionSwitch.dialogTag)) {
                            FunctionSwitch.dialogTag = "";
                        }
                    }
                    // High-resolution camera mode just finishes; a finishing or destroyed activity
                    // goes straight to the init screen; a live one also marks the init page as
                    // shown before going there.
                    if (isFinishing() || isDestroyed() || Constant.IS_OTGCAMERA_HIGH) {
                        if(Constant.IS_OTGCAMERA_HIGH){
                            finish();
                        }else{
                            MainFrameHandleInstance.getInstance().showInitActivity(HomepageWiFi4CameraActivity.this);
                        }
                    } else {
                        Constant.IS_INITPAGE_SHOW = true;
                        MainFrameHandleInstance.getInstance().showInitActivity(HomepageWiFi4CameraActivity.this);
                    }
                    break;
                case "languageChangeNotify":
                    break;
                case "ONLINE_BURNING_SUSS":
                    // The controls come back only if the activity is alive; setGuideView runs
                    // either way.
                    if (isFinishing() || isDestroyed()) {
                    } else {
                        updataUi(true);
                    }
                    setGuideView();
                    break;
                    default:
                        // The three system WiFi actions land here and set up the device again, and
                        // any exception is only printed.
                        try {
                            UtilTools.initI4seasonDevice(HomepageWiFi4CameraActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    break;
            }
        }
    };

    public void registerReceiver() {
        // The three WiFi actions reach the default branch, languageChangeNotify is ignored, and
        // the two app actions have their own branches.
        IntentFilter wiFiChangeFilter = new IntentFilter();
        wiFiChangeFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wiFiChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wiFiChangeFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wiFiChangeFilter.addAction("DeviceStatusChangeNotifyReflash");
        wiFiChangeFilter.addAction("languageChangeNotify");
        wiFiChangeFilter.addAction("ONLINE_BURNING_SUSS");
        registerReceiver(mWifiChangeReceiver, wiFiChangeFilter);
    }

    private void updataUi(boolean isSuss) {
        // true shows the camera controls and hides the license banner; false does the reverse.
        if(isSuss){
            mFindNewLic.setVisibility(View.GONE);
            mCameraTopBar.setVisibility(View.VISIBLE);
            mUpglideActionRelative.setVisibility(View.VISIBLE);
            mButtonBar.setVisibility(View.VISIBLE);
        }else{
            mFindNewLic.setVisibility(View.VISIBLE);
            mCameraTopBar.setVisibility(View.GONE);
            mUpglideActionRelative.setVisibility(View.GONE);
            mButtonBar.setVisibility(View.GONE);
        }
    }

    public void showDialog(){
        // Uses an empty tag and replaces the stored dialog, which onDestroy dismisses.
        licFindDownloadDialog = new LicFindDownloadDialog(this,"");
        licFindDownloadDialog.show();
    }

    /**
     * Path of the current recording; on Android 10 and above it points to a private file until
     * onRecoderAddFrameFinish moves it.
     */
    String mVideoSavePath;
    private void startSendRecoder() {
        String nowTime = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":","_");
        // On Android 10 and above, the recording goes to the app's own movies folder, and a
        // same-named file is replaced with a new empty one; a failure to create it is only
        // printed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            String dirPath = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
            File file = new File(dirPath);
            if(!file.exists()){
                file.mkdirs();
            }
            String fileName = "Video_" + nowTime + Constant.SAVE_VIDEO_SUFFIX;
            File saveFile = new File(dirPath,fileName);
            if (saveFile.exists()) {
                saveFile.delete();
            }
            try {
                saveFile.createNewFile();
            }catch (IOException e){
                e.printStackTrace();
            }
            mVideoSavePath = saveFile.getAbsolutePath();
        }else {
            // Below Android 10, the path points straight at the shared camera folder, and no file
            // is created ahead of time.
            String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + nowTime + Constant.SAVE_VIDEO_SUFFIX;
            LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
            mVideoSavePath = savePath;
        }
        // The flag is set before the recorder starts, so the next frame from the handler is added.
        Constant.IS_RECODER_VIDEO = true;
        I4seasonRecoderInstanse.getInstance().setFrameRate(10);
        // The size comes from the most recent frame, through the RECODER_VIDEO fields set by the
        // handler.
        I4seasonRecoderInstanse.getInstance().startRecoder(Constant.RECODER_VIDEO_WIDTH,Constant.RECODER_VIDEO_HEIGHT,false,false, mVideoSavePath,this);
        LogWD.writeMsg(this, 16, "startAviVideoRecord: ");
    }

    private void videoRecorder(Bitmap bit) {
        // Appends every displayed frame while the recording flag is set.
        if(Constant.IS_RECODER_VIDEO) {
            I4seasonRecoderInstanse.getInstance().addRecoderFrame(bit);
        }
    }

    @Override
    public void onRecoderAddFrameFinish(boolean result) {
        // Clears the flag first so no more frames are added.
        Constant.IS_RECODER_VIDEO  = false;
        int errCode = 0;
        LogWD.writeMsg(this, 16 , "jpeg2videoEnd errCode: " + result);
        // On Android 10 and above, the private file is copied to shared storage and deleted, even
        // after a failed recording, and the path is rewritten to the shared folder with the same
        // name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            File file = new File(mVideoSavePath);
            UtilTools.copyPrivateToPictures(this,file.getAbsolutePath(),file.getName());
            file.delete();
            mVideoSavePath = AppPathInfo.getSaveCameraDataPath() + File.separator + file.getName();
        }
        Constant.RECODER_VIDEO_PATH = mVideoSavePath;
        // Only a successful recording is added to the media database; a failure sets errCode to 1
        // for the handler.
        if (result) {
            OperateLocalMedia.getInstance().updateMediaSqlite(HomepageWiFi4CameraActivity.this, mVideoSavePath);
        } else {
            errCode = 1;
        }
        Message msg = Message.obtain();
        msg.arg1 = errCode;
        msg.what = TAKE_VIDEO_FINISH_RECODER;
        mHandler.sendMessage(msg);
    }
    private void sendFinishRecoder() {
        // The flag is cleared before stopping, so the handler adds no more frames to a recorder
        // that is being closed.
        Constant.IS_RECODER_VIDEO  = false;
        I4seasonRecoderInstanse.getInstance().stopRecoder();
        LogWD.writeMsg(this, 16, "sendFinishRecoder: ");
    }
}
