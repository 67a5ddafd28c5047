/*
 * Shows live frames from a USB camera as still bitmaps in a zoomable, rotatable image view, and
 * lets the user take photos, record video, change resolution, open a compare preview and reach the
 * settings and file screens. initView, initData and initListener run in that order from onCreate.
 * The frame listener they install decodes each frame's byte array on a new thread and posts the
 * bitmap either to the main frame's camera handler (what 120) or to mHandler, which keeps it in
 * mBitmap and displays it. takePhoto writes that last shown mBitmap to disk, and recording runs
 * through UVCCameraHelper with a per-second timer updating the clock. Static Constant flags such
 * as IS_RECODER_VIDEO are shared with other screens, and mTouchTimeNum is shared by tap handling
 * and the auto-hide timer.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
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
import android.widget.Toast;

import com.icartool.otgcamera.R;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.view.DialScaleCircle;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.homepage.view.UpglideActionRelative;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class HomepageYiPCOTGCameraActivity extends Activity implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback, UVCCameraHelper.OnMyDevConnectListener, View.OnClickListener,
        AdapterView.OnItemClickListener, DialScaleCircle.OnProgressChangeListener,
        UpglideActionRelative.OnButtonClickListener {

    /**
     * what codes for mHandler. mHandler also handles InitCameraDataInstance's 120 (open compare
     * preview) and 121 (nothing saved to compare).
     */
    public static final int TAKE_PHOTO_BACK = 0;
    /**
     * Sent from onRecordResult once the recorder reports its file, so the recording UI is restored
     * on the main thread.
     */
    public static final int TAKE_VIDEO_FINISH_RECODER = 1;
    /**
     * msg.obj carries the elapsed whole seconds as an Integer; 0 resets the displayed clock.
     */
    public static final int TAKE_VIDEO_REFLASH_TIME = 2;
    /**
     * msg.obj carries the decoded frame Bitmap, which can be null if decoding failed.
     */
    public static final int REFLASH_IMAGE_SHOW = 3;
    /**
     * Surface view handed to the helper for preview; its surface callbacks come back to this
     * activity.
     */
    private CameraViewInterface mUVCCameraView;
    private UVCCameraHelper mCameraHelper;
    /**
     * Whether preview is believed running; set by the surface callbacks and onConnectDev so
     * preview is not started or stopped twice.
     */
    private boolean isPreview;
    /**
     * Allows only one permission request per attach; onDettachDev clears it and closes the camera.
     */
    private boolean isRequest;
    /**
     * Filled by changeResolution and indexed by onItemClick, so its order must match the adapter's
     * rows.
     */
    private ArrayList<AOADeviceCameraResolution> mResolutionList;
    /**
     * Last frame shown on screen; written on the main thread in REFLASH_IMAGE_SHOW and read by the
     * photo-saving thread.
     */
    private Bitmap mBitmap;
    private PopupWindow popupWindow;
    private LinearLayout mButtonBar;
    private RelativeLayout mTakePhoto;
    private RelativeLayout mTakeVideo;
    private RelativeLayout mCameraTopBar;
    private RelativeLayout mCameraSave;
    private RelativeLayout mGotoSettingRl;
    private RelativeLayout mCameraCompare;
    private RelativeLayout mCameraResolutionRl;
    private ImageView mCameraResolution;
    private DialScaleCircle mDialScaleCircle;
    private UpglideActionRelative mUpglideActionRelative;
    private TransformativeImageView mCameraShowView;
    private LinearLayout mTakeVideoTimeRl;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;
    private Animation alphaAnimation;
    /**
     * Recording clock; created in reflshUI2Recoder and cancelled in reflashUI2RecoderEnd.
     */
    private Timer timer;
    /**
     * Ticks once a second from initData to drive the auto-hide countdown in TouchTimerTask.
     */
    private Timer touchTimer;
    /**
     * Seconds left before the bars hide. A tap that shows the bars resets it to 6, and each tick
     * takes one off, so the bars hide 6 ticks later; once at 0 it stays there until the next
     * reset.
     */
    private final AtomicInteger mTouchTimeNum = new AtomicInteger(6);
    /**
     * While true, onClick ignores the settings, resolution, video, photo and save buttons; compare
     * and the image tap still work.
     */
    private boolean isGuideViewShow = false;
    private RelativeLayout mGuideView;
    private SpUtils spUtils;
    private TextView mSkipView;
    /**
     * When true, the top bar is hidden during recording and shown again afterwards.
     */
    private boolean isLand;
    /**
     * Current capture mode; initData reads it to choose between setPhotoMode and setVideoMode.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;
    /**
     * True between onStart and onStop; onDisConnectDev uses it to choose between opening the init
     * screen and finishing.
     */
    private boolean isVisible = true;
    /**
     * Set just before updateResolution so the disconnect that a resolution change causes is
     * ignored; the next onDisConnectDev clears it.
     */
    private boolean isSetResolution = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ypc_otgcamera_homepage);
        LogWD.writeMsg(this, Log.VERBOSE, "onCreate：");
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        // Keeps the display awake while this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //关断获取license功能
        AcceptLicenseInstance.getInstance().closeLicenseFinish();
        // This order is needed: initData calls setPhotoMode, which uses a view found in initView,
        // and initListener needs both the views and the mCameraHelper created in initData.
        initView();
        initData();
        setListener();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the guide appears each time until the first-run flag is written
        // false.
        setGuideView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the app as being in USB camera mode rather than storage or Wi-Fi mode; onDestroy
        // sets IS_WIFI_CAMERA back to true.
        Constant.IS_USTORAGE_MODE = false;
        Constant.IS_WIFI_CAMERA = false;
        Constant.IS_NOT_JL_WIFI = true;
        isVisible = true;
        if (mCameraHelper != null) {
            LogWD.writeMsg(this, Log.VERBOSE, "registerUSB：");
            // Registered on every start; the only unregister in this class is in onDestroy.
            mCameraHelper.registerUSB();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed by showing the exit dialog and returning true; any other key
        // goes to the default handling.
        boolean isAction = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog appExitDialog = new AppExitDialog(this, R.style.wdDialog);
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                break;
            default:
                isAction = super.onKeyDown(keyCode, event);
                break;
        }
        return isAction;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters USB before releasing the helper, then stops the auto-hide timer.
        FileUtils.releaseFile();
        Constant.IS_WIFI_CAMERA = true;
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
        if (touchTimer != null) {
            touchTimer.cancel();
            touchTimer = null;
        }
        // Not nulled: release above ends a recording, whose result still cancels it in
        // reflashUI2RecoderEnd.
        if (timer != null) {
            timer.cancel();
        }
        // Clears the static hook only if it still holds this instance's listener, so one installed
        // by a newer instance is kept.
        if (AbstractUVCCameraHandler.licenseDelegateListener == licenseDelegateListener) {
            AbstractUVCCameraHandler.licenseDelegateListener = null;
        }
    }

    /**
     * Each cast assumes the matching view type in activity_ypc_otgcamera_homepage.
     */
    private void initView() {
        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mDialScaleCircle = (DialScaleCircle) findViewById(R.id.camera_rotation_scale);
        mUpglideActionRelative = (UpglideActionRelative) findViewById(R.id.camera_rotation_upglide);
        mUVCCameraView = (CameraViewInterface) findViewById(R.id.homepage_camera_view);
        mButtonBar = (LinearLayout) findViewById(R.id.homepage_button_bar);
        mTakeVideo = (RelativeLayout) findViewById(R.id.homepage_video);
        mTakePhoto = (RelativeLayout) findViewById(R.id.homepage_photo);
        mCameraSave = (RelativeLayout) findViewById(R.id.homepage_save);
        mGotoSettingRl = (RelativeLayout) findViewById(R.id.homepage_setting);
        mCameraCompare = (RelativeLayout) findViewById(R.id.homepage_compare);
        mTakeVideoTimeRl = (LinearLayout) findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = (TextView) findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout) findViewById(R.id.camera_take_resolution_rl);
        mCameraTopBar = (RelativeLayout) findViewById(R.id.camera_top_bar);
        mGuideView = (RelativeLayout) findViewById(R.id.guide_yipc_view);
        mSkipView = (TextView) findViewById(R.id.guide_view_click);
        //设置跳过页面显示什么
        mSkipView.setText(Strings.getString(R.string.Guide_View_Skip));
    }

    /**
     * TAKE_ACTION_IS_PHOTO starts true, so a new screen begins in photo mode with the record-time
     * row hidden.
     */
    private void initData() {
        spUtils = new SpUtils(this);
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }
        mCameraHelper = UVCCameraHelper.getInstance();
        UVCCamera.mLogPath = AppPathInfo.getLogPath();
        // First tick after 1 s, then one every second.
        touchTimer = new Timer();
        touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
    }

    private void setListener() {
        // Static field, so a single listener serves every camera handler; the last activity to set
        // it receives device key presses.
        AbstractUVCCameraHandler.licenseDelegateListener = licenseDelegateListener;
    }

    private void initListener() {
        mGotoSettingRl.setOnClickListener(this);
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        mCameraCompare.setOnClickListener(this);
        mTakeVideo.setOnClickListener(this);
        mTakePhoto.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);
        mSkipView.setOnClickListener(this);
        mUVCCameraView.setCallback(this);
        // Passing this as the device listener routes attach, detach, connect and disconnect events
        // to the callbacks below.
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, this);
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                LogWD.writeMsg(this, Log.VERBOSE, "收到nv21Yuv数据 nv21Yuv：" + nv21Yuv.length);
                // A new thread per frame keeps the decode off the thread that delivered the frame.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        Bitmap bitmap = byteToBitmap(nv21Yuv);
                        // When the main frame has a camera handler, frames go there as what 120
                        // for the compare view, and mBitmap is not updated meanwhile.
                        Handler cameraHandler = MainFrameHandleInstance.getInstance().getmCameraHandler();
                        if (cameraHandler != null) {
                            Message compareMsg = Message.obtain();
                            compareMsg.what = 120;
                            compareMsg.obj = bitmap;
                            cameraHandler.sendMessage(compareMsg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = REFLASH_IMAGE_SHOW;
                            msg.obj = bitmap;
                            // Delivered to mHandler so the view and mBitmap are touched only on
                            // the main thread.
                            mHandler.sendMessage(msg);
                        }
                    }
                };
                thread.start();
            }
        });
        mDialScaleCircle.setChangeListener(this);
        mUpglideActionRelative.setOnButtonClickListener(this);
        mCameraShowView.setOnClickListener(this);
    }

    @Override
    public USBMonitor getUSBMonitor() {
        // Gives CameraDialog the helper's USB monitor.
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onDialogResult(boolean canceled) {
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // Starts preview only if the camera is already open and preview is not yet running.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Mirrors onSurfaceCreated so preview stops only once and only with an open camera.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    @Override
    public void onAttachDev(UsbDevice device) {
        //插线
        LogWD.writeMsg(this, Log.VERBOSE, "onAttachDev：");

        // Ignores attach events while there is no helper or it sees no devices.
        if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
            return;
        }
        // isRequest ensures permission is asked once per attach, for the device at index 0.
        if (!isRequest) {
            isRequest = true;
            if (mCameraHelper != null) {
                mCameraHelper.requestPermission(0);
            }
        }
    }

    @Override
    public void onDettachDev(UsbDevice device) {
        //拔线
        if (isRequest) {
            isRequest = false;
            mCameraHelper.closeCamera();
        }
        LogWD.writeMsg(this, Log.INFO, "掉线");
        MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(0, this);
        Constant.IS_INITPAGE_SHOW = true;
        Constant.IS_OTGCAMERA_HIGH = false;
        Constant.DEVICE_IS_ONLINE = false;
        MainFrameHandleInstance.getInstance().showInitActivity(this);
        UVCCamera.mIsReset = true;
    }

    @Override
    public void onConnectDev(UsbDevice device, boolean isConnected) {
        //连接成功后
        LogWD.writeMsg(this, Log.VERBOSE, "connecting：");
        // isPreview follows the connection result, so a failed connection lets the surface
        // callbacks start preview later.
        if (!isConnected) {
            isPreview = false;
        } else {
            isPreview = true;
            // Runs on its own thread so the 2500 ms wait does not block the callback thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(2500);
                    Looper.prepare();
                    if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    }
                    // The loop serves what was posted above, then ends with the thread.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
        }
    }

    @Override
    public void onDisConnectDev(UsbDevice device) {
        //切换分辨率引起的断开不跳转
        if (isSetResolution) {
            isSetResolution = false;
            return;
        }
        //拔掉OTG线
        LogWD.writeMsg(this, Log.INFO, "掉线");
        // A visible screen returns to the init screen; a hidden one only finishes.
        if (isVisible) {
            Constant.IS_INITPAGE_SHOW = true;
            MainFrameHandleInstance.getInstance().showInitActivity(this);
        } else {
            finish();
        }
    }

    private void setGuideView() {
        // The flag defaults to true when it was never stored, so a fresh install shows the guide;
        // rotation gestures are disabled while it shows.
        boolean isAppFirstRun = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
        if (isAppFirstRun) {
            isGuideViewShow = true;
            mUpglideActionRelative.setmIsEnable(false);
            mGuideView.setVisibility(View.VISIBLE);
            TextView guideViewResolution = (TextView) mGuideView.findViewById(R.id.guide_view_resolution_setting);
            TextView guideViewRotation = (TextView) mGuideView.findViewById(R.id.guide_view_rotation);
            TextView guideViewVideo = (TextView) mGuideView.findViewById(R.id.guide_view_video);
            TextView guideViewPhoto = (TextView) mGuideView.findViewById(R.id.guide_view_photo);
            TextView guideViewSave = (TextView) mGuideView.findViewById(R.id.guide_view_save);
            TextView guideViewSetting = (TextView) mGuideView.findViewById(R.id.guide_view_setting);
            TextView guideViewCompare = (TextView) mGuideView.findViewById(R.id.guide_view_compare);
            //底部中间导航页面
            TextView guideViewContent = (TextView) mGuideView.findViewById(R.id.guide_view_content);

            guideViewResolution.setText(Strings.getString(R.string.Guide_View_Resolution, HomepageYiPCOTGCameraActivity.this));
            guideViewRotation.setText(Strings.getString(R.string.Guide_View_Rotation, HomepageYiPCOTGCameraActivity.this));
            guideViewVideo.setText(Strings.getString(R.string.Camera_Label_Take_RecodeVideo, HomepageYiPCOTGCameraActivity.this));
            guideViewPhoto.setText(Strings.getString(R.string.Camera_Label_Take_Photo, HomepageYiPCOTGCameraActivity.this));
            guideViewSave.setText(Strings.getString(R.string.Guide_View_Save, HomepageYiPCOTGCameraActivity.this));
            guideViewSetting.setText(Strings.getString(R.string.Settings_Label, HomepageYiPCOTGCameraActivity.this));
            guideViewContent.setText(Strings.getString(R.string.Guide_View_Content, HomepageYiPCOTGCameraActivity.this));
            guideViewCompare.setText(Strings.getString(R.string.Guide_View_Compare,HomepageYiPCOTGCameraActivity.this));
        }
    }

    @Override
    public void onProgressChange(int progress, int changeProgress) {
        // changeProgress is added as a rotation in degrees to the matrix taken from the view,
        // pivoting on the center of its image rectangle, and the result is set back as the image
        // matrix.
        Matrix matrix = mCameraShowView.getmMatrix();
        RectF rectF = mCameraShowView.getmImageRect();
        matrix.postRotate(changeProgress, rectF.centerX(), rectF.centerY());
        mCameraShowView.setImageMatrix(matrix);
    }

    @Override
    public void scrollChange() {
        // Scrolling the slide control reveals the rotation dial.
        mDialScaleCircle.setVisibility(View.VISIBLE);//显示刻度尺
    }

    @Override
    public void onButtonClick() {
        // Hides the dial, marks it to return to its start position, redraws it and resets the
        // image's position and size.
        mDialScaleCircle.setVisibility(View.GONE);
        mDialScaleCircle.setmIsRecover(true);
        mDialScaleCircle.invalidate();
        mCameraShowView.initImgPositionAndSize();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homepage_setting://设置
                if (!isGuideViewShow) {
                    MainFrameHandleInstance.getInstance().showSettingActivity(this);
                }
                break;
            case R.id.camera_take_resolution_rl:
            case R.id.camera_take_more_resolution:
                if (!isGuideViewShow) {
                    changeResolution();
                }
                break;
            case R.id.homepage_camera_photoview:
                // Tapping the image toggles the bars; showing them resets the countdown to 6 so
                // they stay up another 6 s.
                int visibility = mButtonBar.getVisibility();
                if (visibility == View.VISIBLE) {
                    mButtonBar.setVisibility(View.GONE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mCameraTopBar.setVisibility(View.GONE);
                } else {
                    mTouchTimeNum.set(6);
                    mButtonBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.VISIBLE);
                    mCameraTopBar.setVisibility(View.VISIBLE);
                }
                if (Constant.IS_RECODER_VIDEO) {//录象时保持顶部栏和计时显示
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.homepage_video://录像
                if (!isGuideViewShow) {
                    setVideoMode();
                    takeVideo();
                }
                break;
            case R.id.homepage_photo://拍照
                if (!isGuideViewShow) {
                    setPhotoMode();
                    takePhoto();
                }
                break;
            case R.id.homepage_save://保存
                if (!isGuideViewShow) {
                    Constant.DEVICE_IS_ONLINE = true;
                    MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                }
                break;
            case R.id.homepage_compare:
                // Loads the saved photos off the main thread; the outcome is posted to mHandler as
                // INIT_CAMERA_DATA_FINISH or INIT_CAMERA_DATA_NO.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        InitCameraDataInstance.getInstance().initCamerData(mHandler);
                        LinkedList<FileNode> phototArray = InitCameraDataInstance.getInstance().getFilePhototArray();
                        if (phototArray.size() > 0) {
                            mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_FINISH);
                        } else {
                            mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_NO);
                        }
                    }
                };
                thread.start();
                break;
            case R.id.guide_view_click://跳过导航页
                // Writing the first-run flag false keeps the guide from coming back on later
                // resumes.
                isGuideViewShow = false;
                mUpglideActionRelative.setmIsEnable(true);
                mGuideView.setVisibility(View.GONE);
                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                break;
        }
    }

    private void takePhoto() {
        LogWD.writeMsg(this, 16, "take photo");
        // The shutter sound plays at once, while saving happens on a background thread.
        UtilTools.playTakePhotoAudio(this);
        Thread thread = new Thread() {
            @Override
            public void run() {
                // With no frame shown yet, the short-circuit reports failure without touching the
                // file system; the Boolean result is posted as TAKE_PHOTO_BACK.
                boolean isSuccful = mBitmap != null && isSavePhotoSuccful();
                Message msg = Message.obtain();
                msg.what = TAKE_PHOTO_BACK;
                msg.obj = isSuccful;
                mHandler.sendMessage(msg);
            }
        };
        thread.start();
    }

    private boolean isSavePhotoSuccful() {
        // Colons in the time text become underscores, so a value containing 10:15:30 gives
        // 10_15_30 in the file name.
        String imageName = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        File file = new File(AppPathInfo.getSaveCameraDataPath());
        // Creates the save folder first when it is missing.
        if (!file.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + imageName + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
        // The media database and LAST_SAVE_PATH are updated only once the bitmap is written.
        boolean saveIsSuccful = UtilTools.createFileInfSdcard(savePath);
        LogWD.writeMsg(this, 16, "take photo creat savePath: " + saveIsSuccful);
        if (saveIsSuccful) {
            saveIsSuccful = FileUtil.bytesToImageBitmap(mBitmap, savePath);
            if (saveIsSuccful) {
                OperateLocalMedia.getInstance().updateMediaSqlite(this, savePath);
                spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
            }
        }
        LogWD.writeMsg(this, 16, "take photo save: " + saveIsSuccful);
        return saveIsSuccful;
    }

    private void takeVideo() {
        // The same button starts and stops recording; stopping leads the recorder to call
        // onRecordResult, which restores the UI.
        if (!mCameraHelper.isRecording()) {
            // Set before recording starts so onRecordResult acts on the result and the tap and
            // auto-hide paths keep the clock visible.
            Constant.IS_RECODER_VIDEO = true;
            String videoName = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
            String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + videoName;
            LogWD.writeMsg(this, 16, "takeVideo savePath: " + savePath);
            RecordParams params = new RecordParams();
            params.setRecordPath(savePath);
            params.setRecordDuration(0);//设置为0，不分割保存
            // Recording runs with voice closed, so no audio is captured.
            params.setVoiceClose(true);
            mCameraHelper.startRecording(params, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                @Override
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                    // type = 0,aac格式,
                    // type = 1,h264格式;
                    // 音视频数据，可以在这里进行音视频合成

                }

                @Override
                public void onRecordResult(String videoPath) {
                    // Handles the result only while the flag is set and then clears it, so a
                    // repeated result is not handled twice; UI work is passed to mHandler.
                    if (Constant.IS_RECODER_VIDEO) {
                        LogWD.writeMsg(this, 16, "takeVideo finish: ");
                        spUtils.putString(Constant.LAST_SAVE_PATH, videoPath);
                        mHandler.sendEmptyMessage(TAKE_VIDEO_FINISH_RECODER);
                        Constant.IS_RECODER_VIDEO = false;
                    }
                }
            });
            // The UI switches to recording right after the start call, without waiting for the
            // first encoded data.
            reflshUI2Recoder();
        } else {
            mCameraHelper.stopRecording();
        }
    }

    /**
     * Hides every control except the video button, which stays to stop the recording.
     */
    private void reflshUI2Recoder() {
        mGotoSettingRl.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraCompare.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mTakePhoto.setVisibility(View.GONE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.GONE);
        }
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        mTakeVideoTime.setVisibility(View.VISIBLE);
        // A new timer per recording. The first tick at 1 s carries 0 and the tick at 2 s carries
        // 1.
        timer = new Timer();
        timer.schedule(new ReflashTimerTask(), 1000, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
    }

    /**
     * Precondition: timer is non-null, which holds only after reflshUI2Recoder has run for this
     * recording.
     */
    private void reflashUI2RecoderEnd() {
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mCameraCompare.setVisibility(View.VISIBLE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mTakePhoto.setVisibility(View.VISIBLE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        mTakeVideoTime.setVisibility(View.INVISIBLE);
        timer.cancel();
        timer = null;
        // Posted after cancel, so it is queued behind any tick already sent and the clock ends at
        // zero.
        Message msg = Message.obtain();
        msg.obj = 0;//计时显示归零
        msg.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(msg);
        mTakeVideoTimeDot.clearAnimation();
    }

    private void setVideoMode() {
        // Video mode shows the record-time row; photo mode hides it.
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Set before updateResolution so the disconnect it causes does not leave this screen.
        isSetResolution = true;
        AOADeviceCameraResolution aoaDeviceCameraResolution = mResolutionList.get(position);
        // position indexes mResolutionList, the same list the adapter shows, so UVCCamera.mIndex
        // matches the chosen row.
        UVCCamera.mIndex = position;
        mCameraHelper.updateResolution(aoaDeviceCameraResolution.wWidth, aoaDeviceCameraResolution.wHeight);
        popupWindow.dismiss();
        mDialScaleCircle.setmIsRecover(true);
        mDialScaleCircle.invalidate();
    }

    private void changeResolution() {
        // Builds the resolution popup; with no supported sizes nothing is shown.
        View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_resolution_lv);
        mResolutionList = getResolutionList();
        if (mResolutionList.size() > 0) {
            AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
            // The current preview size is given to the adapter along with the list of choices.
            aoaDeviceCameraConfig.SetWidth(mCameraHelper.getPreviewWidth());
            aoaDeviceCameraConfig.SetHeight(mCameraHelper.getPreviewHeight());
            ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(this,
                    aoaDeviceCameraConfig, mResolutionList);
            listView.setAdapter(resolutionChooseAdapter);
            listView.setOnItemClickListener(this);
            popupWindow = new PopupWindow(contentView,
                    AppSrceenInfo.getInstance().dip2px(this, 120F), WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // The x offset is minus 50 dp plus half the anchor width: if dip2px gives 100 px and
            // the anchor is 48 px wide, the popup shifts 76 px left.
            popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50F)
                    + mCameraResolution.getMeasuredWidth() / 2, 0);
        }
    }

    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        // Removes duplicate sizes while keeping first-seen order, and skips null entries. A null
        // or empty list gives an empty result. For example 640x480, 1280x720, 640x480 gives two
        // entries.
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();
        ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
        LogWD.writeMsg(this, 16, "获取分辨率列表");
        if (list != null && list.size() != 0) {
            Iterator<Size> iterator = list.iterator();
            while (iterator.hasNext()) {
                Size resolution = iterator.next();
                if (resolution != null) {
                    boolean isAdd = true;
                    // Linear scan of the sizes kept so far; equal width and height means the size
                    // is already listed.
                    Iterator<AOADeviceCameraResolution> iteratorLink = resolutionArray.iterator();
                    while (iteratorLink.hasNext()) {
                        AOADeviceCameraResolution aoa = iteratorLink.next();
                        if (aoa.wWidth == resolution.width && aoa.wHeight == resolution.height) {
                            isAdd = false;
                            break;
                        }
                    }
                    if (isAdd) {
                        AOADeviceCameraResolution aoaDeviceCameraResolution = new AOADeviceCameraResolution();
                        aoaDeviceCameraResolution.SetWidth(resolution.width);
                        aoaDeviceCameraResolution.SetHeight(resolution.height);
                        resolutionArray.add(aoaDeviceCameraResolution);
                    }
                }
            }
        }
        return resolutionArray;
    }

    /**
     * Installed as the static hook in setListener; a photo key press on the device runs the same
     * takePhoto path as the on-screen button.
     */
    private UVCCamera.LicenseDelegateListener licenseDelegateListener = new UVCCamera.LicenseDelegateListener() {
        @Override
        public void acceptLicenseFinish(byte[] buffer) {
            LogWD.writeMsg(this, Log.VERBOSE, "松翰license");
        }


        @Override
        public void deviceTakePhotoClick() {
            LogWD.writeMsg(this, Log.VERBOSE, "按键拍照");
            takePhoto();
        }
    };

    /**
     * The counter lives in each task instance, so every new recording starts counting from 0.
     */
    private class ReflashTimerTask extends TimerTask {

        private int mRecoderTime = 0;

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.obj = mRecoderTime;
            msg.what = TAKE_VIDEO_REFLASH_TIME;
            // Runs on the Timer thread, so the text change is passed to mHandler.
            mHandler.sendMessage(msg);
            mRecoderTime++;
        }
    }

    /**
     * Counts down once a second and hides the bars on the tick that reaches 0; later ticks do
     * nothing until a tap resets the count.
     */
    private class TouchTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mTouchTimeNum.get() > 0) {
                // Taken off in one step, so a tap's reset at the same moment is not lost.
                if (mTouchTimeNum.decrementAndGet() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mButtonBar != null && mCameraTopBar != null) {
                                mButtonBar.setVisibility(View.GONE);
                                mCameraResolutionRl.setVisibility(View.GONE);
                                mCameraTopBar.setVisibility(View.GONE);
                            }
                            // During recording the top bar and record time stay visible even after
                            // the auto-hide.
                            if (Constant.IS_RECODER_VIDEO) {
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

    /**
     * Decodes at full size (inSampleSize 1) and applies Constant.CAMERA_ROTATE when it is
     * non-zero. A failed decode or any exception gives null, which callers pass on as the frame.
     */
    public Bitmap byteToBitmap(byte[] imgByte) {
        InputStream input = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            input = new ByteArrayInputStream(imgByte);
            SoftReference<Bitmap> softRef = new SoftReference<>(BitmapFactory.decodeStream(input, null, options));
            bitmap = softRef.get();
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (Constant.CAMERA_ROTATE != 0) {
                bitmap = rotateBitmap(bitmap, Constant.CAMERA_ROTATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * alpha is in degrees; for example 90 turns a 640x480 bitmap into 480x640.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // Bitmap.createBitmap can return the source itself, and then the source must not be
        // recycled; otherwise the source is recycled to free its memory.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * Created on the main thread with its looper, so every case below may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TAKE_PHOTO_BACK:
                    // obj is the Boolean posted by takePhoto's thread.
                    boolean isSuccful = (boolean) msg.obj;
                    if (isSuccful) {
                        UtilTools.showToast(HomepageYiPCOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,
                                HomepageYiPCOTGCameraActivity.this));
                    } else {
                        UtilTools.showToast(HomepageYiPCOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,
                                HomepageYiPCOTGCameraActivity.this));
                    }
                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    reflashUI2RecoderEnd();
                    Toast.makeText(HomepageYiPCOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,
                            HomepageYiPCOTGCameraActivity.this), Toast.LENGTH_SHORT).show();
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    int mRecoderTime = (int) msg.obj;
                    // Seconds are turned into milliseconds for VideoUtils.timeToStr.
                    String timeToStr = VideoUtils.timeToStr(mRecoderTime * 1000);
                    mTakeVideoTime.setText(timeToStr);
                    break;
                case REFLASH_IMAGE_SHOW:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // The shown frame becomes mBitmap, so a photo saves exactly what is on screen,
                    // null included.
                    mBitmap = bitmap;
                    LogWD.writeMsg(this, Log.VERBOSE, "显示 bitmap：" + bitmap);
                    mCameraShowView.setImageBitmap(bitmap);
                    break;
                case InitCameraDataInstance.INIT_CAMERA_DATA_FINISH:
                    Bundle bundle = new Bundle();
                    // Opens the photo preview at the first saved photo in compare mode.
                    bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
                    bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
                    MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(HomepageYiPCOTGCameraActivity.this, bundle);
                    break;
                case InitCameraDataInstance.INIT_CAMERA_DATA_NO:
                    UtilTools.showToast(HomepageYiPCOTGCameraActivity.this, Strings.getString(R.string.File_Manager_No_Data_Saved,
                            HomepageYiPCOTGCameraActivity.this));
                    break;
            }
        }
    };
}
