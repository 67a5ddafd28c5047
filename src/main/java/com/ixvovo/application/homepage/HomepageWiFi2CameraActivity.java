/*
 * Shows a live Wi-Fi camera feed and lets the user take photos, record video, rotate and zoom the
 * image, pick a resolution and adjust the light. LexinSdkHandler receives mHandler in
 * initCameraData and posts each frame as a Bitmap. The handler draws the frame, keeps it as the
 * latest photo source and passes it to the recorder while Constant.IS_RECODER_VIDEO is set.
 * Recording starts and stops through takeVideo, whose toggle depends on whether timer is null.
 * Much of the shared state lives in static Constant and FunctionSwitch fields, which the broadcast
 * receiver also changes when the device goes offline before it leaves for the init screen.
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
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.LexinSdkHandler;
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
import com.ixvovo.application.licenseburn.SystemUtils;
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
 * The activity is the click and item listener for its own views, and the callback target for the
 * dial, the slide-up overlay and the light slider. It also receives the LexinSdkHandler callbacks
 * for light value, rotation angle and resolution index, and the recorder's completion. Callbacks
 * that may arrive off the UI thread reach the views through runOnUiThread or mHandler.
 */
public class HomepageWiFi2CameraActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, DialScaleCircle.OnProgressChangeListener, UpglideActionRelative.OnButtonClickListener, ProgressBarView.onProgressChangeLisener, LexinSdkHandler.IGetPwmData, LexinSdkHandler.IProgressChange, LexinSdkHandler.GetResolution, RecoderVideoRunable.RecoderDelegate {

    /**
     * These are the what-codes handled by mHandler. The same switch also handles codes from
     * LoopThreadRotation and InitCameraDataInstance, so any new value must differ from all of them
     * or the switch will not compile.
     */
    public static final int TAKE_PHOTO_BACK = 0;

    public static final int TAKE_VIDEO_START_RECODER = 1;

    public static final int TAKE_VIDEO_REFLASH_TIME = 2;

    public static final int TAKE_VIDEO_FINISH_RECODER = 3;

    /**
     * Treated as a shutter press. It takes a photo, or ends the recording if one is running.
     */
    public static final int DEVICE_TAKE_PHOTO_CLICK = 5;

    public static final int SET_RESOLUTION_BACK = 6;

    /**
     * Resets the idle countdown, shows the bars and then toggles recording exactly as the
     * on-screen video button does.
     */
    public static final int DEVICE_TAKE_VIDEO_CLICK = 7;

    /**
     * Rotates the second image view by the negative of LexinSdkHandler.getmAtan(). initData posts
     * it 500 ms after setup for YPC208 models, and onStart posts it again on later starts.
     */
    public static final int TUO_LUO_YI_JIAOZHUN = 9;

    private DialScaleCircle mDialScaleCircle;

    private UpglideActionRelative mUpglideActionRelative;

    private LinearLayout mButtonBar;

    /**
     * These are the bottom-bar buttons. reflshUI2Recoder hides all of them except mTakeVideo while
     * recording, and reflashUI2RecoderEnd restores them.
     */
    private RelativeLayout mTakeVideo, mTakePhoto, mCameraSave, mGotoSettingRl, mCameraCompare, mCameraLight;

    /**
     * Frames are drawn into whichever of the two image views is visible. initData makes the second
     * one visible, instead of this one, for YPC208 models.
     */
    private TransformativeImageView mCameraShowView;

    private TransformativeImageView2 mCameraShowView2;

    /**
     * Made visible only in the YPC208 branch of initData.
     */
    private RelativeLayout mZhezhao;

    private ImageView mCameraResolution;

    private LinearLayout mTakeVideoTimeRl;

    private RelativeLayout mCameraResolutionRl;

    private TextView mTakeVideoTime;

    private View mTakeVideoTimeDot;

    private RelativeLayout mCameraTopBar;

    /**
     * Light slider with a range of 0 to 100, set up only for models whose name starts with YPC109.
     * TouchTimerTask hides it when the idle countdown ends.
     */
    private ProgressBarView mProgressBarView;

    private TextView mSkipView;

    private RelativeLayout mGuideView;

    private RelativeLayout mFindNewLic;

    /**
     * Created in onCreate when online burning is required, and again by showDialog. offlineHandler
     * reads its tag before leaving, and onDestroy dismisses it.
     */
    private LicFindDownloadDialog licFindDownloadDialog;

    private TextView mFindNewLicTv;

    /**
     * Idle countdown in seconds. TouchTimerTask lowers it once a second and hides the bars when it
     * reaches 0. Taps, slider moves and device video clicks set it back to 6, so the bars stay up
     * about six seconds after the last action.
     */
    private final AtomicInteger mTouchTimeNum = new AtomicInteger(6);

    /**
     * Started only once the guide overlay is not showing, either in setGuideView or when the guide
     * is skipped. onDestroy cancels it.
     */
    private Timer touchTimer;

    /**
     * Built once by getResolutionList, with contents that depend on the model. The device's
     * resolution index and the list position are converted into each other in currentResolution,
     * getResolutionList and onItemClick.
     */
    private ArrayList<AOADeviceCameraResolution> mResolutionArray = new ArrayList<>();

    /**
     * The resolution currently selected. It stays null until the list is built or the device
     * reports an index. When it is set, photos are scaled to its size and the compare screen
     * receives its width and height.
     */
    private AOADeviceCameraResolution mAoaDeviceCameraResolution;

    private PopupWindow popupWindow;

    private ScaleShowView mScaleShowView;

    /**
     * Non-null only while the recording UI is active. takeVideo uses its null check to decide
     * between starting and stopping, and reflashUI2RecoderEnd sets it back to null.
     */
    private Timer timer;

    private Animation alphaAnimation;

    /**
     * While true, onClick ignores the resolution, settings, video, photo and save buttons.
     */
    private boolean isGuideViewShow = false;

    private boolean TAKE_ACTION_IS_PHOTO = true;

    private SpUtils spUtils;

    /**
     * When true, the top bar is hidden during recording and shown again afterwards.
     */
    private boolean isLand;

    /**
     * The most recent frame, replaced by every REFLASH_IMAGE_SHOW message. The photo thread reads
     * it at the moment that thread runs.
     */
    private Bitmap mBitmap;

    private boolean isPreview;

    /**
     * Becomes false after the first onStop, so onStart posts the rotation correction only when the
     * activity comes back, not on its first start.
     */
    private boolean isFirst = true;

    private boolean isSetResolution = false;

    /**
     * getResolutionList returns mResolutionArray itself, so this field refers to the same list
     * object and is not a copy.
     */
    private ArrayList<AOADeviceCameraResolution> mResolutionList;

    private boolean isRequest;

    /**
     * Makes the device resolution query happen once, on the first frame.
     */
    private boolean isFirstGetResolution = true;

    /**
     * The device index remembered from currentResolution when the list did not exist yet. A value
     * of 0 means nothing was reported, and getResolutionList then treats it as index 1.
     */
    private int mCurrentResolutionIndex;

    /**
     * A Handler created without a Looper binds to the thread that constructs the activity, which
     * is the UI thread. It overrides dispatchMessage instead of handleMessage, so Runnables posted
     * to it are never run and only what-codes reach this switch.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TAKE_VIDEO_START_RECODER:
                    // An arg1 of 0 means the recorder started, and only then does the recording UI
                    // appear.
                    int errcode = msg.arg1;
                    if (errcode == 0) {
                        reflshUI2Recoder();
                    } else {
                        UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi2CameraActivity.this));
                    }
                    break;

                case TAKE_VIDEO_REFLASH_TIME:
                    // The timer task puts the elapsed whole seconds in obj as an Integer. It is
                    // multiplied by 1000 because timeToStr takes milliseconds, so 65 becomes
                    // 65000.
                    int mRecoderTime = (int) msg.obj;
                    String timeToStr = VideoUtils.timeToStr(mRecoderTime * 1000);
                    mTakeVideoTime.setText(timeToStr);
                    break;

                case TAKE_VIDEO_FINISH_RECODER:
                    // Both branches store the video path and show the same toast. The only
                    // difference is that a live activity also hides the centre progress dialog.
                    if (isFinishing() || isDestroyed()) {
                        errcode = msg.arg1;
                        if (errcode == 0) {
                            // onRecoderAddFrameFinish sets RECODER_VIDEO_PATH before it sends this
                            // message, so the saved path is the final one, including the
                            // shared-storage path on Android Q and later.
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi2CameraActivity.this));
                        } else {
                            UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi2CameraActivity.this));
                        }
                    } else {
                        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                        errcode = msg.arg1;
                        if (errcode == 0) {
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi2CameraActivity.this));
                        } else {
                            UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi2CameraActivity.this));
                        }
                    }
                    break;

                case TAKE_PHOTO_BACK:
                    // obj holds the Boolean result computed on the takePhoto thread. It is false
                    // when no frame had arrived yet.
                    boolean isSuccful = (boolean) msg.obj;
                    if (isSuccful) {
                        UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi2CameraActivity.this));
                    } else {
                        UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi2CameraActivity.this));
                    }
                    break;

                case DEVICE_TAKE_PHOTO_CLICK:
                    if (!Constant.IS_RECODER_VIDEO) {
                        takePhoto();
                    } else {
                        // The recorder is stopped before the UI reset, because
                        // reflashUI2RecoderEnd cancels and clears timer.
                        sendFinishRecoder();
                        reflashUI2RecoderEnd();
                    }
                    break;

                case DEVICE_TAKE_VIDEO_CLICK:
                    mTouchTimeNum.set(6);
                    setVideoMode();
                    mButtonBar.setVisibility(View.VISIBLE);
                    if (Constant.mIsTuoluoyi) {
                        mCameraResolutionRl.setVisibility(View.GONE);
                    } else {
                        mCameraResolutionRl.setVisibility(View.VISIBLE);
                    }
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    takeVideo();
                    break;

                case LoopThreadRotation.REFLASH_IMAGE_SHOW:
                    // Each frame's size is copied to Constant.RECODER_VIDEO_WIDTH and
                    // RECODER_VIDEO_HEIGHT. startSendRecoder uses those values as the video size,
                    // so a recording takes the size of the last frame seen before it started.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mBitmap = bitmap;
                    Constant.RECODER_VIDEO_WIDTH = bitmap.getWidth();
                    Constant.RECODER_VIDEO_HEIGHT = bitmap.getHeight();
                    LogWD.writeMsg(this, 2, "显示 bitmap：" + bitmap);
                    if (mCameraShowView2.getVisibility() == View.VISIBLE) {
                        mCameraShowView2.setImageBitmap(bitmap);
                    } else {
                        mCameraShowView.setImageBitmap(bitmap);
                    }

                    // The frame goes to the recorder only while IS_RECODER_VIDEO is true, so
                    // frames are recorded at the rate they arrive here.
                    videoRecorder(mBitmap);
                    if (isFirstGetResolution) {
                        isFirstGetResolution = false;
                        // For YPC109B and YPC110B only, the device is asked for its resolution at
                        // the Wi-Fi gateway address. The answer comes back through
                        // currentResolution.
                        if (LexinSdkHandler.getInstance().getmModel().startsWith("YPC109B") || LexinSdkHandler.getInstance().getmModel().startsWith("YPC110B")) {
                            LogWD.writeMsg(this, 16, "开始获取分辨率");
                            String ip = UtilTools.getWifiRouteIPAddress(HomepageWiFi2CameraActivity.this);
                            LexinSdkHandler.getInstance().ReadResolution(HomepageWiFi2CameraActivity.this, ip);
                        }
                    }

                    break;
                case LoopThreadRotation.TAKE_VIDEO_RECODER_ERROR:
                    // Called when LoopThreadRotation reports a recording error.
                    sendFinishRecoder();
                    break;

                case SET_RESOLUTION_BACK:
                    // onItemClick posts this code with obj set to 0. The popup dismiss, the dial
                    // reset and the dialog hide all happen whatever the code is.
                    int errCode = (int) msg.obj;
                    if (errCode == 0) {
                        UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi2CameraActivity.this));
                    } else {
                        UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi2CameraActivity.this));
                    }
                    popupWindow.dismiss();
                    mDialScaleCircle.setmIsRecover(true);
                    mDialScaleCircle.invalidate();
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    break;

                // Posted by the compare thread when saved photos exist. It opens the photo preview
                // at position 0 in compare mode and adds the current resolution's size when one is
                // selected.
                case InitCameraDataInstance.INIT_CAMERA_DATA_FINISH:
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
                    bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
                    if (mAoaDeviceCameraResolution != null) {
                        Log.d("wifiCamera", "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth + "   wHeight:" + mAoaDeviceCameraResolution.wHeight);
                        LogWD.writeMsg(this, 16, "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth + "   wHeight:" + mAoaDeviceCameraResolution.wHeight);
                        bundle.putInt(Constant.TAKE_PTOTO_WIDTH, mAoaDeviceCameraResolution.wWidth);
                        bundle.putInt(Constant.TAKE_PTOTO_HEIGHT, mAoaDeviceCameraResolution.wHeight);
                    }
                    MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(HomepageWiFi2CameraActivity.this, bundle);
                    break;

                case InitCameraDataInstance.INIT_CAMERA_DATA_NO:
                    UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.File_Manager_No_Data_Saved, HomepageWiFi2CameraActivity.this));
                    break;

                case TUO_LUO_YI_JIAOZHUN:
                    if (mCameraShowView2 != null) {
                        float atan = LexinSdkHandler.getInstance().getmAtan();
                        Matrix matrix = mCameraShowView2.getmMatrix();
                        RectF rectF = mCameraShowView2.getmImageRect();
                        // postRotate applies the rotation after the existing transform, around the
                        // centre of the current image rect. The correction therefore adds to any
                        // rotation already on the matrix.
                        matrix.postRotate(-atan, rectF.centerX(), rectF.centerY());
                        mCameraShowView2.setImageMatrix(matrix);
                    }
                    break;

                // Zoom steps apply only to the first image view. A step down needs a scale above
                // 1.0 and a step up needs one below 2.0, and the shown value is refreshed after
                // each step.
                case LoopThreadRotation.IMAGE_ZOOM_SMALL:
                    if (null != mCameraShowView) {
                        if (mCameraShowView.getmScaleFactorValue() > 1.0f) {
                            mCameraShowView.changeSmallOrBig(true);
                            float scaleFactor = mCameraShowView.getmScaleFactorValue();
                            showScaleValue(scaleFactor);
                        }
                    }
                    break;
                case LoopThreadRotation.IMAGE_ZOOM_BIG:
                    if (null != mCameraShowView) {
                        if (mCameraShowView.getmScaleFactorValue() < 2.0f) {
                            mCameraShowView.changeSmallOrBig(false);
                            float scaleFactor = mCameraShowView.getmScaleFactorValue();
                            showScaleValue(scaleFactor);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set in startSendRecoder. On Android Q and later onRecoderAddFrameFinish replaces it with the
     * shared-storage path after the copy.
     */
    String mVideoSavePath;

    /**
     * Handles the actions added in registerReceiver. languageChangeNotify and DEVICE_TLIGHT_VALUE
     * do nothing. DeviceStatusChangeNotifyReflash leads straight to offlineHandler, and anything
     * else, including the Wi-Fi state change, re-initialises the device and may trigger
     * offlineHandler.
     */
    private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 2, "WifiChangeReceiver onReceive() action = " + action);
            Log.d("wifiCamera", "WifiChangeReceiver onReceive() action = " + action);
            switch (action) {
                case "languageChangeNotify":
                    break;
                case "DeviceStatusChangeNotifyReflash":
                    offlineHandler();
                    break;
                case "ONLINE_BURNING_SUSS":
                    // The controls are shown only if the activity is still alive, but setGuideView
                    // runs in every case. This second call is where the guide or the idle timer
                    // first appears when online burning held them back in onCreate.
                    if (isFinishing() || isDestroyed()) {
                    } else {
                        updataUi(true);
                    }
                    setGuideView();
                    break;
                case "DEVICE_TLIGHT_VALUE":
                    break;

                default:
                    try {
                        UtilTools.initI4seasonDevice(HomepageWiFi2CameraActivity.this);
                        // onStart, onResume and each offline handling refresh mLastTime. A Wi-Fi
                        // broadcast arriving within 2000 ms of any of these is therefore not
                        // treated as a disconnect; one arriving 2500 ms later is.
                        if (System.currentTimeMillis() - mLastTime > 2000) {
                            Log.d("wifiCamera", "default  掉线");
                            mLastTime = System.currentTimeMillis();
                            offlineHandler();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Time of the last visibility change or offline handling, used for the 2000 ms debounce in the
     * receiver.
     */
    private long mLastTime;

    /**
     * The order matters here. Views are looked up before initData reads and changes them, the
     * handler is given to the SDK before frames can be drawn, and listeners and the receiver come
     * last. When online burning is required and the device is online, the controls are hidden and
     * the licence dialog opens with the tag saved by offlineHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ypc_otgcamera_homepage);
        LogWD.writeMsg(this, 2, "onCreate：");
        Log.d("wifiCamera", "lexin onCreate()");
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initData();
        initCameraData();
        initListener();
        registerReceiver();
        if (FunctionSwitch.Lic_Need_Online_Burning && Constant.DeviceIsOnline) {
            FunctionSwitch.deviceModleName = SystemUtils.getDeviceModelName(HomepageWiFi2CameraActivity.this);
            FunctionSwitch.deveceWifiSsid = UtilTools.acceptCurrentWifiId(HomepageWiFi2CameraActivity.this);
            updataUi(false);
            licFindDownloadDialog = new LicFindDownloadDialog(HomepageWiFi2CameraActivity.this, FunctionSwitch.dialogTag);
            if (isFinishing() || isDestroyed()) {
            } else {
                licFindDownloadDialog.show();
            }
        }
        // setGuideView returns at once while FunctionSwitch.Lic_Need_Online_Burning is true, so no
        // guide and no idle timer start until ONLINE_BURNING_SUSS arrives.
        setGuideView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("wifiCamera", "lexin onNewIntent()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLastTime = System.currentTimeMillis();
    }

    /**
     * Each start clears the U-storage flag, restarts the debounce window and resets the static
     * initial scale of the second image view. For YPC208 on versions below O_MR1 (API 27), a later
     * start posts the rotation correction again after 500 ms.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Constant.IS_USTORAGE_MODE = false;
        mLastTime = System.currentTimeMillis();
        TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 && LexinSdkHandler.getInstance().getmModel().startsWith("YPC208")) {
            if (!isFirst)
                mHandler.sendEmptyMessageDelayed(TUO_LUO_YI_JIAOZHUN, 500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFirst = false;
    }

    /**
     * The back key opens the exit dialog and consumes the event, so the activity is never closed
     * directly by back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog appExitDialog = new AppExitDialog(this, R.style.wdDialog);
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The idle timer thread is cancelled so that it stops posting UI work once the activity is
        // destroyed.
        if (touchTimer != null) {
            touchTimer.cancel();
            touchTimer = null;
        }
        // A recording still running is stopped and saved, and its timer cancelled.
        if (timer != null) {
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
        if (licFindDownloadDialog != null) {
            if (licFindDownloadDialog.isShowing()) {
                licFindDownloadDialog.dismiss();
            }
            licFindDownloadDialog = null;
        }
        // Pairs with the registration in onCreate, and this is the only place in this class that
        // unregisters it.
        unregisterReceiver(mWifiChangeReceiver);
    }

    private void initView() {
        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mCameraShowView2 = (TransformativeImageView2) findViewById(R.id.homepage_camera_photoview2);
        // The static scale factor is set before the view is configured. onStart sets it again
        // because other screens can change it.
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
        mFindNewLic = findViewById(R.id.lic_find_burn);
        mFindNewLicTv = findViewById(R.id.lic_find_burn_tv);

    }


    /**
     * The default mode is photo because TAKE_ACTION_IS_PHOTO starts out true. The model string
     * from LexinSdkHandler chooses the extra features. Models starting with YPC109, which includes
     * YPC109B, get the light control and a request for the current light level. YPC208 models
     * switch to the second image view and keep the resolution row hidden.
     */
    private void initData() {
        spUtils = new SpUtils(this);
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }

        String model = LexinSdkHandler.getInstance().getmModel();

        if (model.startsWith("YPC109")) {
            mCameraLight.setVisibility(View.VISIBLE);
            mProgressBarView.setDraggingEnabled(true);
            mProgressBarView.setMax(100);
            LexinSdkHandler.getInstance().acceptLight(HomepageWiFi2CameraActivity.this);
        }
        // Registers this activity to receive rotation angles in OnChangeProgress.
        LexinSdkHandler.getInstance().setiProgressChange(this);
        if (model.startsWith("YPC208")) {
            mCameraShowView.setVisibility(View.GONE);
            mUpglideActionRelative.setVisibility(View.GONE);
            mCameraShowView2.setVisibility(View.VISIBLE);
            mZhezhao.setVisibility(View.VISIBLE);
            mCameraResolutionRl.setVisibility(View.GONE);
            // Constant.mIsTuoluoyi records the YPC208 choice for the whole app. Every place here
            // that shows the resolution row checks it first.
            Constant.mIsTuoluoyi = true;
            mHandler.sendEmptyMessageDelayed(TUO_LUO_YI_JIAOZHUN, 500);
        } else {
            Constant.mIsTuoluoyi = false;
        }
    }

    private void initCameraData() {
        // From this point LexinSdkHandler posts frames and zoom and error codes to mHandler.
        LexinSdkHandler.getInstance().setmHandler(mHandler);
    }

    private void initListener() {
        mGotoSettingRl.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mCameraResolution.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mCameraResolutionRl.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mCameraCompare.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mCameraLight.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mTakeVideo.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mTakePhoto.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mCameraSave.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mSkipView.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mDialScaleCircle.setChangeListener(this);
        mUpglideActionRelative.setOnButtonClickListener(this);
        // Both image views share one click case in onClick, which toggles the bars.
        mCameraShowView.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mCameraShowView2.setOnClickListener(HomepageWiFi2CameraActivity.this);
        mProgressBarView.setOnProgressChangeLisener(this);
        mFindNewLicTv.setOnClickListener(HomepageWiFi2CameraActivity.this);

    }

    @Override
    public void onProgressChange(String progress) {
        LogWD.writeMsg(this, 16, "progress");
        mTouchTimeNum.set(6);
        if (mProgressBarView.getVisibility() == View.VISIBLE) {
            LogWD.writeMsg(this, 16, "设置");
            LexinSdkHandler.getInstance().changLight(Integer.parseInt(progress));
        }
    }

    @Override
    public void OnGetPwmData(final int pvm) {
        LogWD.writeMsg(this, 16, "OnGetPwmData: " + pvm);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBarView.setProgress(pvm);
            }
        });
    }

    @Override
    public void OnChangeProgress(final float changeProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCameraShowView2.getVisibility() == View.VISIBLE) {
                    Matrix matrix = mCameraShowView2.getmMatrix();
                    RectF rectF = mCameraShowView2.getmImageRect();
                    matrix.postRotate(-changeProgress, rectF.centerX(), rectF.centerY());
                    mCameraShowView2.setImageMatrix(matrix);
                } else {
                    Matrix matrix = mCameraShowView.getmMatrix();
                    RectF rectF = mCameraShowView.getmImageRect();
                    matrix.postRotate(-changeProgress, rectF.centerX(), rectF.centerY());
                    mCameraShowView.setImageMatrix(matrix);
                }
            }
        });
    }

    @Override
    public void currentResolution(int index) {
        LogWD.writeMsg(this, 16, "获取到当前设备的分辨率为:" + index);
        if (mResolutionArray != null && mResolutionArray.size() > 0) {
            LogWD.writeMsg(this, 16, "分辨率列表已创建  更新当前分辨率");
            // Device index to list position as in getResolutionList: YPC109B 1→0, 2→1, 5→2, 6→3;
            // others 1→0, 2→1, 4→2, 5→3, 6→4.
            index = index - 1;
            if (index > 1) {
                index = index - (LexinSdkHandler.getInstance().getmModel().startsWith("YPC109B") ? 2 : 1);
            }
            LogWD.writeMsg(this, 16, "换算过后的数组下标 : " + index);
            mAoaDeviceCameraResolution = mResolutionArray.get(index);
        } else {
            LogWD.writeMsg(this, 16, "分辨率列表未创建  记录当下标");
            mCurrentResolutionIndex = index;
        }
    }

    /**
     * Does nothing while online burning is required. On first run, a flag in SpUtils that defaults
     * to true, it shows the guide overlay, disables the slide-up overlay and fills in the labels.
     * Otherwise it starts the idle timer, which first ticks after 1 s and then every second. The
     * light row of the guide appears only for YPC109 models.
     */
    private void setGuideView() {
        if (!FunctionSwitch.Lic_Need_Online_Burning) {
            boolean isAppFirstRun = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
            if (isAppFirstRun) {
                isGuideViewShow = true;
                mUpglideActionRelative.setmIsEnable(false);
                mGuideView.setVisibility(View.VISIBLE);
                TextView guideViewResolution = mGuideView.findViewById(R.id.guide_view_resolution_setting);
                TextView guideViewRotation = mGuideView.findViewById(R.id.guide_view_rotation);
                TextView guideViewVideo = mGuideView.findViewById(R.id.guide_view_video);
                TextView guideViewPhoto = mGuideView.findViewById(R.id.guide_view_photo);
                TextView guideViewSave = mGuideView.findViewById(R.id.guide_view_save);
                TextView guideViewSetting = mGuideView.findViewById(R.id.guide_view_setting);
                TextView guideViewCompare = mGuideView.findViewById(R.id.guide_view_compare);
                TextView guideViewLight = mGuideView.findViewById(R.id.guide_view_light);
                LinearLayout guideViewLightRl = mGuideView.findViewById(R.id.guide_view_light_rl);
                TextView guideViewContent = mGuideView.findViewById(R.id.guide_view_content);
                guideViewResolution.setText(Strings.getString(R.string.Guide_View_Resolution, this));
                guideViewRotation.setText(Strings.getString(R.string.Guide_View_Rotation, this));
                guideViewVideo.setText(Strings.getString(R.string.Camera_Label_Take_RecodeVideo, this));
                guideViewPhoto.setText(Strings.getString(R.string.Camera_Label_Take_Photo, this));
                guideViewSave.setText(Strings.getString(R.string.Guide_View_Save, this));
                guideViewSetting.setText(Strings.getString(R.string.Settings_Label, this));
                guideViewContent.setText(Strings.getString(R.string.Guide_View_Content, this));
                guideViewCompare.setText(Strings.getString(R.string.Guide_View_Compare, this));
                guideViewLight.setText(Strings.getString(R.string.Guide_View_Light, this));
                String model = LexinSdkHandler.getInstance().getmModel();

                if (model.startsWith("YPC109")) {
                    guideViewLightRl.setVisibility(View.VISIBLE);
                }

            } else {

                touchTimer = new Timer();
                touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
            }
        }
    }

    @Override
    public void onProgressChange(int progress, int changeProgress) {
        if (mCameraShowView2.getVisibility() == View.VISIBLE) {
            Matrix matrix = mCameraShowView2.getmMatrix();
            RectF rectF = mCameraShowView2.getmImageRect();
            matrix.postRotate(changeProgress, rectF.centerX(), rectF.centerY());
            mCameraShowView2.setImageMatrix(matrix);
        } else {
            Matrix matrix = mCameraShowView.getmMatrix();
            RectF rectF = mCameraShowView.getmImageRect();
            matrix.postRotate(changeProgress, rectF.centerX(), rectF.centerY());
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
        if (mCameraShowView2.getVisibility() == View.VISIBLE) {
            mCameraShowView2.initImgPositionAndSize();
        } else {
            mCameraShowView.initImgPositionAndSize();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_take_more_resolution:
            case R.id.camera_take_resolution_rl:
                //切换分辨率
                if (isGuideViewShow)
                    return;
                changeResolution();
                break;
            case R.id.homepage_setting://设置
                if (isGuideViewShow)
                    return;
                MainFrameHandleInstance.getInstance().showSettingActivity(HomepageWiFi2CameraActivity.this);

                break;
            case R.id.homepage_camera_photoview:
            case R.id.homepage_camera_photoview2:
                // Taps on the image do nothing while online burning is required, which keeps the
                // hidden controls hidden.
                if (FunctionSwitch.Lic_Need_Online_Burning)
                    return;
                int visibility = mButtonBar.getVisibility();
                if (visibility == View.VISIBLE) {
                    mButtonBar.setVisibility(View.GONE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mCameraTopBar.setVisibility(View.GONE);
                } else {
                    mTouchTimeNum.set(6);
                    mButtonBar.setVisibility(View.VISIBLE);
                    if (Constant.mIsTuoluoyi) {
                        mCameraResolutionRl.setVisibility(View.GONE);
                    } else {
                        mCameraResolutionRl.setVisibility(View.VISIBLE);
                    }
                    mCameraTopBar.setVisibility(View.VISIBLE);
                }
                // While recording, the top bar and the time row stay visible after either toggle
                // and the resolution row stays hidden.
                if (Constant.IS_RECODER_VIDEO) {
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.homepage_video: //拍摄video
                if (isGuideViewShow)
                    return;
                setVideoMode();
                takeVideo();
                break;
            case R.id.homepage_photo://拍摄photo
                if (isGuideViewShow)
                    return;
                setPhotoMode();
                takePhoto();
                break;
            case R.id.homepage_save://保存
                if (isGuideViewShow)
                    return;
                MainFrameHandleInstance.getInstance().showFileShowActivity(HomepageWiFi2CameraActivity.this);
                break;
            case R.id.homepage_compare:
                // Loading the saved media list runs off the UI thread. The result comes back as
                // INIT_CAMERA_DATA_FINISH when at least one photo exists, and INIT_CAMERA_DATA_NO
                // otherwise.
                new Thread() {

                    @Override
                    public void run() {
                        InitCameraDataInstance.getInstance().initCamerData(mHandler);
                        LinkedList<FileNode> phototArray = InitCameraDataInstance.getInstance().getFilePhototArray();
                        if (phototArray.size() > 0) {
                            HomepageWiFi2CameraActivity.this.mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_FINISH);
                        } else {
                            HomepageWiFi2CameraActivity.this.mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_DATA_NO);
                        }
                    }

                }.start();
                break;
            case R.id.homepage_light:
                // Toggles the light slider, which only YPC109 models can reach because only they
                // show this button.
                int visib = mProgressBarView.getVisibility();
                if (visib == View.VISIBLE) {
                    mProgressBarView.setVisibility(View.GONE);
                } else {
                    mProgressBarView.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.lic_find_burn_tv:
                showDialog();
                break;
            case R.id.guide_view_click:
                // Skipping the guide re-enables the overlay, stores that the app has run before so
                // the guide does not return, and starts the idle countdown.
                isGuideViewShow = false;
                mUpglideActionRelative.setmIsEnable(true);
                mGuideView.setVisibility(View.GONE);
                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                touchTimer = new Timer();
                touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
                break;
        }
    }

    /**
     * The shutter sound plays at once, before the save finishes. The background thread takes
     * whatever frame mBitmap holds when it runs, scales it to the selected resolution if one is
     * set, rotates it and saves it. The result goes back as TAKE_PHOTO_BACK, and without any frame
     * it reports failure.
     */
    private void takePhoto() {
        LogWD.writeMsg(this, 16, "take photo");
        UtilTools.playTakePhotoAudio(this);
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean saveIsSuccful = false;
                if (mBitmap != null) {
                    Bitmap bitmap = mBitmap;
                    if (mAoaDeviceCameraResolution == null) {
                        bitmap = ImgUtil.rotateBitmap(bitmap);
                    } else {
                        bitmap = ImgUtil.zoomBitmapNoRecyled(bitmap, mAoaDeviceCameraResolution.wWidth, mAoaDeviceCameraResolution.wHeight);
                        bitmap = ImgUtil.rotateBitmap(bitmap);
                    }
                    saveIsSuccful = UtilTools.isSavePhotoSuccful(bitmap, HomepageWiFi2CameraActivity.this);
                }
                Message msg = Message.obtain();
                msg.what = TAKE_PHOTO_BACK;
                msg.obj = saveIsSuccful;
                mHandler.sendMessage(msg);

            }
        };
        thread.start();
    }

    /**
     * 保存照片至sdk
     */
    private boolean isSavePhotoSuccful() {
        try {
            String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
            File file = new File(AppPathInfo.getSaveCameraDataPath());
            if (!file.exists()) {
                UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
            }
            String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + timeFromLong + Constant.SAVE_PHOTO_SUFFIX;
            LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
            boolean isCreatFileSuc = UtilTools.createFileInfSdcard(savePath);
            LogWD.writeMsg(this, 16, "take photo creat savePath: " + isCreatFileSuc);

            boolean saveIsSuccful = false;
            if (isCreatFileSuc) {
                Bitmap bitmap = mBitmap;
                if (mAoaDeviceCameraResolution == null) {
                    Bitmap temBitmap = ImgUtil.rotateBitmap(bitmap);
                    saveIsSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                } else {
                    Bitmap zoomBitmap = ImgUtil.zoomBitmapNoRecyled(bitmap, mAoaDeviceCameraResolution.wWidth, mAoaDeviceCameraResolution.wHeight);
                    Bitmap temBitmap = ImgUtil.rotateBitmap(zoomBitmap);
                    saveIsSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                }
                OperateLocalMedia.getInstance().updateMediaSqlite(this, savePath);
                spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
            }

            LogWD.writeMsg(this, 16, "take photo save: " + saveIsSuccful);
            return saveIsSuccful;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null timer means nothing is recording. A start begins the recorder and then the UI, and a
     * stop ends the recorder and then resets the UI, which clears timer for the next toggle.
     */
    private void takeVideo() {
        if (timer == null) {
            startSendRecoder();
            reflshUI2Recoder();
        } else {
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
    }

    /**
     * Hides every control except the video button, shows the time row with its blinking dot and
     * starts a fresh ReflashTimerTask. The task first fires after 1 s and then every second.
     */
    private void reflshUI2Recoder() {
        mGotoSettingRl.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraCompare.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mTakePhoto.setVisibility(View.GONE);
        mCameraLight.setVisibility(View.GONE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.GONE);
        }
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        mTakeVideoTime.setVisibility(View.VISIBLE);
        timer = new Timer();
        timer.schedule(new ReflashTimerTask(), 1000, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
    }

    /**
     * Each recording gets a new task, so the count starts at 0 every time. The value is posted
     * before it is incremented, so the tick at 1 s shows 0 seconds and the tick at 2 s shows 1.
     */
    private class ReflashTimerTask extends TimerTask {
        private int mRecoderTime = 0;

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.obj = mRecoderTime;
            msg.what = TAKE_VIDEO_REFLASH_TIME;
            mHandler.sendMessage(msg);
            mRecoderTime++;
        }
    }

    /**
     * Restores the controls, keeping the resolution row hidden for YPC208 and the light button
     * only for YPC109 models. timer must be non-null here because it is cancelled directly. The
     * count is then reset to 0 through the handler, so the time label reads zero for the next
     * recording.
     */
    private void reflashUI2RecoderEnd() {
        mGotoSettingRl.setVisibility(View.VISIBLE);
        if (Constant.mIsTuoluoyi) {
            mCameraResolutionRl.setVisibility(View.GONE);
        } else {
            mCameraResolutionRl.setVisibility(View.VISIBLE);
        }
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraCompare.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mTakePhoto.setVisibility(View.VISIBLE);
        if (LexinSdkHandler.getInstance().getmModel().startsWith("YPC109")) {
            mCameraLight.setVisibility(View.VISIBLE);
        }
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        mTakeVideoTime.setVisibility(View.INVISIBLE);
        timer.cancel();
        timer = null;
        Message msg = Message.obtain();
        msg.obj = 0;
        msg.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(msg);
        mTakeVideoTimeDot.clearAnimation();
    }

    /**
     * Only the mode flag and the time row change here. takeVideo decides whether to start or stop.
     */
    private void setVideoMode() {
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        if (null != popupWindow)
            popupWindow.dismiss();
        isSetResolution = true;
        mAoaDeviceCameraResolution = mResolutionArray.get(position);
        Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
        Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
        if (LexinSdkHandler.getInstance().getmModel().startsWith("YPC109B")) {
            LogWD.writeMsg(this, 16, "开始发送命令 给设备  下标:" + position);
            String ip = UtilTools.getWifiRouteIPAddress(HomepageWiFi2CameraActivity.this);
            // For YPC109B, positions 0 to 3 become device indices 1, 2, 5 and 6. For example,
            // position 2 becomes 3 and then 5. This is the reverse of the conversion in
            // currentResolution.
            int index = position + 1;
            if (index > 2) {
                index = index + 2;
            }
            LogWD.writeMsg(this, 16, "设备wif ip地址 : " + ip + "   发送给设备的index :" + index);
            LexinSdkHandler.getInstance().SetResolution(index, ip);
        } else if (LexinSdkHandler.getInstance().getmModel().startsWith("YPC110B")) {
            LogWD.writeMsg(this, 16, "开始发送命令 给设备  下标:" + position);
            String ip = UtilTools.getWifiRouteIPAddress(HomepageWiFi2CameraActivity.this);
            // For YPC110B, positions 0 to 4 become device indices 1, 2, 4, 5 and 6. For example,
            // position 3 becomes 4 and then 5.
            int index = position + 1;
            if (index > 2) {
                index = index + 1;
            }
            LogWD.writeMsg(this, 16, "设备wif ip地址 : " + ip + "   发送给设备的index :" + index);
            LexinSdkHandler.getInstance().SetResolution(index, ip);
        }

        // The success code is posted right after the command is sent, without waiting for the
        // device. That message dismisses the popup, resets the dial and hides the progress dialog.
        Message msg = Message.obtain();
        msg.what = SET_RESOLUTION_BACK;
        msg.obj = 0;
        mHandler.sendMessage(msg);
    }

    /**
     * Builds the resolution popup below the resolution icon. The adapter is given the current
     * selection, which getResolutionList sets whenever the list is non-empty. With an empty list
     * no popup appears.
     */
    private void changeResolution() {//更改分辨率
        View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_resolution_lv);
        mResolutionList = getResolutionList();
        if (mResolutionList.size() > 0) {
            AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
            aoaDeviceCameraConfig.SetWidth(mAoaDeviceCameraResolution.wWidth);
            aoaDeviceCameraConfig.SetHeight(mAoaDeviceCameraResolution.wHeight);
            ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, mResolutionList);
            resolutionChooseAdapter.setmIsChange(false);
            listView.setAdapter(resolutionChooseAdapter);
            listView.setOnItemClickListener(this);
            popupWindow = new PopupWindow(contentView, AppSrceenInfo.getInstance().dip2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // The horizontal offset is half the icon's measured width minus 50 dp, both in pixels.
            popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth() / 2, 0);
        }
    }

    /**
     * Builds the list only on the first call, and every call returns the same list. YPC110B has
     * five entries and YPC109B four. Other models have five, plus a sixth for YPC109 names, which
     * reach this branch only without the B suffix. For the two B models, a device index reported
     * earlier is converted into the first selection.
     */
    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        if (mResolutionArray.size() == 0) {
            if (LexinSdkHandler.getInstance().getmModel().startsWith("YPC110B")) {
                AOADeviceCameraResolution aoaDeviceCameraResolution1 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution1.SetWidth(1280);
                aoaDeviceCameraResolution1.SetHeight(720);
                mResolutionArray.add(aoaDeviceCameraResolution1);

                AOADeviceCameraResolution aoaDeviceCameraResolution2 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution2.SetWidth(640);
                aoaDeviceCameraResolution2.SetHeight(480);
                mResolutionArray.add(aoaDeviceCameraResolution2);

                AOADeviceCameraResolution aoaDeviceCameraResolution3 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution3.SetWidth(1280);
                aoaDeviceCameraResolution3.SetHeight(480);
                mResolutionArray.add(aoaDeviceCameraResolution3);

                AOADeviceCameraResolution aoaDeviceCameraResolution4 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution4.SetWidth(1280);
                aoaDeviceCameraResolution4.SetHeight(712);
                mResolutionArray.add(aoaDeviceCameraResolution4);

                AOADeviceCameraResolution aoaDeviceCameraResolution5 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution5.SetWidth(640);
                aoaDeviceCameraResolution5.SetHeight(472);
                mResolutionArray.add(aoaDeviceCameraResolution5);
                LogWD.writeMsg(this, 16, "当前设备分辨率下标为" + mCurrentResolutionIndex);
                // A stored index of 0 means the device has not reported yet, so it is treated as
                // device index 1, which is position 0.
                if (mCurrentResolutionIndex == 0) {
                    mCurrentResolutionIndex = 1;
                }
                // YPC110B conversion: device indices 1, 2, 4, 5 and 6 give positions 0, 1, 2, 3
                // and 4. For example, 5 becomes 4 and then 3.
                int index = mCurrentResolutionIndex - 1;
                if (index > 1) {
                    index = index - 1;
                }
                LogWD.writeMsg(this, 16, "换算过后的数组下标 : " + index);
                mAoaDeviceCameraResolution = mResolutionArray.get(index);
            } else if (LexinSdkHandler.getInstance().getmModel().startsWith("YPC109B")) {
                AOADeviceCameraResolution aoaDeviceCameraResolution1 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution1.SetWidth(1280);
                aoaDeviceCameraResolution1.SetHeight(720);
                mResolutionArray.add(aoaDeviceCameraResolution1);

                AOADeviceCameraResolution aoaDeviceCameraResolution2 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution2.SetWidth(640);
                aoaDeviceCameraResolution2.SetHeight(480);
                mResolutionArray.add(aoaDeviceCameraResolution2);

                AOADeviceCameraResolution aoaDeviceCameraResolution4 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution4.SetWidth(1280);
                aoaDeviceCameraResolution4.SetHeight(712);
                mResolutionArray.add(aoaDeviceCameraResolution4);

                AOADeviceCameraResolution aoaDeviceCameraResolution5 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution5.SetWidth(640);
                aoaDeviceCameraResolution5.SetHeight(412);
                mResolutionArray.add(aoaDeviceCameraResolution5);
                LogWD.writeMsg(this, 16, "当前设备分辨率下标为" + mCurrentResolutionIndex);
                if (mCurrentResolutionIndex == 0) {
                    mCurrentResolutionIndex = 1;
                }
                // YPC109B conversion: device indices 1, 2, 5 and 6 give positions 0, 1, 2 and 3.
                // For example, 6 becomes 5 and then 3.
                int index = mCurrentResolutionIndex - 1;
                if (index > 1) {
                    index = index - 2;
                }
                LogWD.writeMsg(this, 16, "换算过后的数组下标 : " + index);
                mAoaDeviceCameraResolution = mResolutionArray.get(index);
            } else {
                AOADeviceCameraResolution aoaDeviceCameraResolution1 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution1.SetWidth(640);
                aoaDeviceCameraResolution1.SetHeight(480);
                mResolutionArray.add(aoaDeviceCameraResolution1);

                AOADeviceCameraResolution aoaDeviceCameraResolution2 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution2.SetWidth(1280);
                aoaDeviceCameraResolution2.SetHeight(720);
                mResolutionArray.add(aoaDeviceCameraResolution2);

                AOADeviceCameraResolution aoaDeviceCameraResolution3 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution3.SetWidth(1920);
                aoaDeviceCameraResolution3.SetHeight(1080);
                mResolutionArray.add(aoaDeviceCameraResolution3);

                AOADeviceCameraResolution aoaDeviceCameraResolution4 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution4.SetWidth(1600);
                aoaDeviceCameraResolution4.SetHeight(1200);
                mResolutionArray.add(aoaDeviceCameraResolution4);

                AOADeviceCameraResolution aoaDeviceCameraResolution5 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution5.SetWidth(2048);
                aoaDeviceCameraResolution5.SetHeight(1536);
                mResolutionArray.add(aoaDeviceCameraResolution5);
                if (LexinSdkHandler.getInstance().getmModel().startsWith("YPC109")) {
                    AOADeviceCameraResolution aoaDeviceCameraResolution6 = new AOADeviceCameraResolution();
                    aoaDeviceCameraResolution6.SetWidth(2594);
                    aoaDeviceCameraResolution6.SetHeight(1944);
                    mResolutionArray.add(aoaDeviceCameraResolution6);
                }
            }

            // Models without a device index start on the first entry, which is 640 by 480 in the
            // general table.
            if (mAoaDeviceCameraResolution == null)
                mAoaDeviceCameraResolution = mResolutionArray.get(0);
            Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
            Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
        }
        return mResolutionArray;
    }


    /**
     * Runs on the Timer thread, so view changes are posted to the UI thread. The hide happens only
     * on the tick that brings the count to 0. Later ticks see 0 and do nothing until a reset to 6
     * restarts the countdown.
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
                            mProgressBarView.setVisibility(View.GONE);
                            // While recording, the top bar and the time row remain after the idle
                            // hide, matching the image-tap behaviour in onClick.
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
     * Formats the zoom factor with one decimal, so 1.46 is shown as "x 1.5". If formatting throws,
     * the raw float is shown instead.
     */
    private void showScaleValue(float scaleFactor) {
        try {
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String scaleFactorValue = fnum.format(scaleFactor);
            mScaleShowView.showText("x " + scaleFactorValue);
        } catch (Exception e) {
            e.printStackTrace();
            mScaleShowView.showText("x " + scaleFactor);
        }
    }

    /**
     * Sleeps 200 ms on the calling thread, which is the UI thread when onCreate calls it, before
     * registering. Only these four actions reach the receiver, and the Wi-Fi state change falls to
     * its default branch.
     */
    public void registerReceiver() {
        SystemClock.sleep(200);

        IntentFilter wiFiChangeFilter = new IntentFilter();
        wiFiChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wiFiChangeFilter.addAction("DeviceStatusChangeNotifyReflash");
        wiFiChangeFilter.addAction("languageChangeNotify");
        wiFiChangeFilter.addAction("ONLINE_BURNING_SUSS");
        registerReceiver(mWifiChangeReceiver, wiFiChangeFilter);
    }

    /**
     * A live activity first marks the app offline and saves the licence dialog's tag so onCreate
     * can reopen it; the TAG_UPDATE_SUSS tag is cleared instead. The device flags are then reset,
     * any recording is stopped, and the activity either finishes or opens the init screen.
     */
    private void offlineHandler() {
        if (isFinishing() || isDestroyed()) {
        } else {
            Log.d("wifiCamera", "offlineHandler  掉线");
            FunctionSwitch.isOffline = true;
            if (null != licFindDownloadDialog) {
                FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
                if ("TAG_UPDATE_SUSS".equals(FunctionSwitch.dialogTag)) {
                    FunctionSwitch.dialogTag = "";
                }
            }
        }
        Constant.IS_DEVICE_PULLOUT = true;
        Constant.IS_USTORAGE_MODE = false;
        Constant.DEVICE_IS_ONLINE = false;
        Constant.DeviceIsOnline = false;
        // takeVideo stops the recording here because timer is non-null while IS_RECODER_VIDEO is
        // true.
        if (Constant.IS_RECODER_VIDEO) {
            takeVideo();
        }

        if (isFinishing() || isDestroyed() || Constant.IS_OTGCAMERA_HIGH) {
            finish();
        } else {
            Constant.IS_INITPAGE_SHOW = true;
            MainFrameHandleInstance.getInstance().showInitActivity(HomepageWiFi2CameraActivity.this);
        }
    }

    /**
     * true shows the normal controls, keeping the resolution row hidden for YPC208. false hides
     * them and shows only the licence prompt.
     */
    private void updataUi(boolean isSuss) {
        if (isSuss) {
            mFindNewLic.setVisibility(View.GONE);
            mCameraTopBar.setVisibility(View.VISIBLE);
            mUpglideActionRelative.setVisibility(View.VISIBLE);
            mButtonBar.setVisibility(View.VISIBLE);
            if (!Constant.mIsTuoluoyi)
                mCameraResolutionRl.setVisibility(View.VISIBLE);
        } else {
            mFindNewLic.setVisibility(View.VISIBLE);
            mCameraTopBar.setVisibility(View.GONE);
            mUpglideActionRelative.setVisibility(View.GONE);
            mButtonBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the field with a new dialog that has an empty tag. Any earlier dialog is no longer
     * referenced by this activity.
     */
    public void showDialog() {
        licFindDownloadDialog = new LicFindDownloadDialog(HomepageWiFi2CameraActivity.this, "");
        licFindDownloadDialog.show();
    }


    /**
     * Picks the output file and starts the recorder at 10 frames per second, using the size of the
     * last frame. On Android Q and later it writes to the app's private Movies folder and deletes
     * any file with the same name first. Older versions use the shared camera data path directly.
     */
    private void startSendRecoder() {

        String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String dirPath = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File target = new File(dirPath, "Video_" + timeFromLong + Constant.SAVE_VIDEO_SUFFIX);
            if (target.exists()) {
                target.delete();
            }

            try {
                target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mVideoSavePath = target.getAbsolutePath();
        } else {
            String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + timeFromLong + Constant.SAVE_VIDEO_SUFFIX;
            LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
            mVideoSavePath = savePath;
        }
        // The flag is set before startRecoder so that the next incoming frame is already passed to
        // the recorder.
        Constant.IS_RECODER_VIDEO = true;
        I4seasonRecoderInstanse.getInstance().setFrameRate(10);
        // Passing this activity as the delegate makes the recorder report completion through
        // onRecoderAddFrameFinish.
        I4seasonRecoderInstanse.getInstance().startRecoder(Constant.RECODER_VIDEO_WIDTH, Constant.RECODER_VIDEO_HEIGHT, false, false, mVideoSavePath, this);
        LogWD.writeMsg(this, 16, "startAviVideoRecord: ");

    }

    private void videoRecorder(Bitmap bitmap) {
        if (Constant.IS_RECODER_VIDEO) {
            I4seasonRecoderInstanse.getInstance().addRecoderFrame(bitmap);
        }
    }

    @Override
    public void onRecoderAddFrameFinish(boolean isSuccessFul) {
        int errCode = 0;
        Constant.IS_RECODER_VIDEO = false;
        LogWD.writeMsg(this, 16, "jpeg2videoEnd errCode: " + isSuccessFul);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = new File(mVideoSavePath);
            UtilTools.copyPrivateToPictures(this, file.getAbsolutePath(), file.getName());
            file.delete();
            mVideoSavePath = AppPathInfo.getSaveCameraDataPath() + File.separator + file.getName();
        }
        Constant.RECODER_VIDEO_PATH = mVideoSavePath;
        if (isSuccessFul) {
            OperateLocalMedia.getInstance().updateMediaSqlite(this, mVideoSavePath);
        }
        Message msg = Message.obtain();
        msg.arg1 = isSuccessFul ? errCode : 1;
        msg.what = TAKE_VIDEO_FINISH_RECODER;
        mHandler.sendMessage(msg);
    }

    private void sendFinishRecoder() {
        // The flag is cleared first so the handler stops adding frames before the recorder is told
        // to stop.
        Constant.IS_RECODER_VIDEO = false;
        I4seasonRecoderInstanse.getInstance().stopRecoder();
        LogWD.writeMsg(this, 16, "sendFinishRecoder: ");
    }
}
