/*
 * Runs the main camera page: it shows the live device preview through MicroscopeSurfaceView, takes
 * photos, records video and changes the device resolution, and handles gestures for zoom, drag
 * offsets and bar hiding. Device calls run on short-lived worker threads, which report back
 * through mHandler so every view update happens on the main thread. Much of the state lives in
 * static Constant fields, such as IS_RECODER_VIDEO, CAMERA_SCALING and CAMERA_ROTATE, which the
 * preview and other pages also read. When the page stops while the feature switch is on and the
 * device is still attached, a small floating window keeps showing frames from the shared
 * LoopThreadRotation thread, and onStart removes that window again. A broadcast receiver reacts to
 * device removal, language changes and device temperature reports.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.icartool.otgcamera.R;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.UStorageDeviceModule;
import com.serenegiant.usb.Video;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.GlideCircleTransform;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.homepage.view.MicroscopeSurfaceView;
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
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

/**
 * The activity is its own touch, click and item-click listener, so one onClick switch serves the
 * page buttons and the two buttons of the floating window.
 */
public class HomepageActivity extends Activity implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Codes for msg.what, dispatched in mHandler. They share one switch with
     * LoopThreadRotation.REFLASH_IMAGE_SHOW, so all of them must differ from it, or the switch
     * will not compile.
     */
    public static final int TAKE_PHOTO_BACK = 0x0000;
    public static final int TAKE_VIDEO_REFLASH_TIME = 0x0001;
    public static final int TAKE_VIDEO_START_RECODER = 0x0002;
    public static final int TAKE_VIDEO_RECODER_ERROR = 0x0003;
    public static final int TAKE_VIDEO_FINISH_RECODER = 0x0004;

    /**
     * No code in this class sends these two codes. mHandler is handed to MicroscopeSurfaceView and
     * to LoopThreadRotation.
     */
    public static final int DEVICE_TAKE_PHOTO_CLICK = 0x0005;
    public static final int SET_RESOLUTION_BACK = 0x0006;
    public static final int DEVICE_TAKE_VIDEO_CLICK = 0x0007;

    private RelativeLayout mScreenChangeRl;
    private ImageView mScreenChange;
    private WindowManager.LayoutParams mLayout;
    private WindowManager mWindowManager;
    private ImageView mWindowIv;
    private ImageView mGotoSetting;
    private RelativeLayout mGotoSettingRl;
    private ImageView mCameraSave;
    private ImageView mCameraResolution;
    private RelativeLayout mCameraResolutionRl;
    private ImageView mCameraTakeAction;
    private ImageView mCameraTakeShow;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;
    private LinearLayout mTakeVideoTimeRl;
    private RelativeLayout mCameraTopBar;
    private RelativeLayout mCameraBottomBar;
    private TextView mTemperature;
    private SpUtils spUtils;
    /**
     * Latest frame delivered to the floating window by REFLASH_IMAGE_SHOW.
     */
    private Bitmap mBitmap;
    private Animation alphaAnimation;
    private LoopThreadRotation loopThreadRotation;
    /**
     * Non-null only while the floating window is attached. Every path that removes the window also
     * nulls this field, so the null checks elsewhere read it as a flag for whether the window is
     * shown.
     */
    View mWindowsView;

    /**
     * Time of the last two-finger lift. For 1000 ms after it, changeTackMode ignores single-finger
     * moves, so the finger still down after a pinch does not jump the drag offset.
     */
    private long time;
    /**
     * Scratch coordinates shared by both gesture handlers. x1 and y1 hold the single-finger down
     * point in changeTackMode and the finger that stayed down in zoomTackCamera. ACTION_POINTER_UP
     * zeroes all of them.
     */
    private float x1 = 0;
    private float x2 = 0;
    private float x3 = 0;
    private float y1 = 0;
    private float y2 = 0;
    private float y3 = 0;
    private float x4 = 0;
    private float x5 = 0;
    private float y4 = 0;
    private float y5 = 0;

    /**
     * Chooses whether the shutter button takes a photo or toggles recording. initData reapplies it
     * after a configuration change, so the chosen mode survives rotation.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;
    /**
     * Written only in onConfigurationChanged and false until then. It decides whether the top bar
     * is also hidden during recording.
     */
    private boolean isLand;
    /**
     * Written on the main thread by takePhoto and onDestroy and read in the capture thread's loop.
     * Being volatile makes a cleared value visible to that loop.
     */
    private volatile boolean isGetData = true;
    /**
     * While true, onClick and onTouch ignore all input, including the buttons of the floating
     * window.
     */
    private boolean isGuideViewShow = false;
    private MicroscopeSurfaceView mMicroscopeSurfaceView;
    /**
     * Non-null exactly while the recording UI is active. takeVideo uses it to decide between
     * starting and stopping.
     */
    private Timer timer;
    /**
     * Seconds recorded so far. The timer thread increments it and the main thread formats it.
     */
    private int mRecoderTime = 0;

    /**
     * True between onStart and onStop. It decides whether device removal opens the init page or
     * finishes this one, and whether a finished recording refreshes the thumbnail.
     */
    private boolean isVisible = true;
    private LibVLC mLibVLC;
    private Media media;
    private GuideView mGguideView;
    /**
     * Filled by changeResolution. A row position in the popup indexes straight into this list in
     * onItemClick, so the list must not change between showing the popup and a tap.
     */
    private ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
    private final ArrayList<String> args = new ArrayList<>();

    private PopupWindow popupWindow;
    /**
     * Starts false with the controls shown, and flips on every single-finger lift.
     */
    private boolean mBottonIsHide = false;
    /**
     * Created during construction on the main thread, so it runs on the main looper. It overrides
     * dispatchMessage rather than handleMessage, which means Runnables posted to it are not run;
     * only the msg.what codes below are handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Re-enables the shutter that onClick disabled before takePhoto. msg.obj carries
                // the boxed Boolean result of isSavePhotoSuccful.
                case TAKE_PHOTO_BACK:
                    mCameraTakeAction.setEnabled(true);
                    boolean isSuccful = (boolean) msg.obj;
                    if (isSuccful) {
                        showLastTakeDataThumb();
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                    } else {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    }
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    String timeToStr = VideoUtils.timeToStr(mRecoderTime * 1000);
                    mTakeVideoTime.setText(timeToStr);
                    break;
                case TAKE_VIDEO_START_RECODER:
                    // startSendRecoder always sends 0 in arg1, so the recording UI always switches
                    // on after a start request.
                    int errcode = msg.arg1;
                    if (errcode == 0)
                        reflshUI2Recoder();
                    else
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageActivity.this));

                    break;

                // msg.obj is the boxed int from onItemClick: the error of cameraConfigGet, or of
                // cameraConfigSet if the get succeeded. Either way the progress dialog shown in
                // onItemClick is closed here.
                case SET_RESOLUTION_BACK:
                    int errCode = (int) msg.obj;
                    if (errCode == 0) {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageActivity.this));
                    } else {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageActivity.this));
                    }

                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    break;

                // Unlike takePhoto, this path writes the file on the main thread, because the
                // frame arrives already filled in msg.obj.
                case DEVICE_TAKE_PHOTO_CLICK:
                    AOADeviceCameraData aoaDeviceCameraData = (AOADeviceCameraData) msg.obj;
                    UtilTools.playTakePhotoAudio(HomepageActivity.this);
                    boolean savePhotoSuccful = isSavePhotoSuccful(aoaDeviceCameraData);
                    if (savePhotoSuccful) {
                        showLastTakeDataThumb();
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                    } else {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    }
                    break;

                case DEVICE_TAKE_VIDEO_CLICK:
                    takeVideo();
                    break;

                // Both branches store the video path as the last saved file. Only a visible page
                // hides the progress dialog opened in sendFinishRecoder and reloads the thumbnail.
                case TAKE_VIDEO_FINISH_RECODER:
                    if (isVisible) {
                        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                        errcode = msg.arg1;
                        if (errcode == 0) {
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            showLastTakeDataThumb();
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                        } else
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    } else {
                        errcode = msg.arg1;
                        if (errcode == 0) {
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                        } else
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    }
                    break;
                // Stops recording through the same path a user stop uses.
                case TAKE_VIDEO_RECODER_ERROR:
                    sendFinishRecoder();
                    break;
                // Frames for the floating window come from LoopThreadRotation. mWindowIv is the
                // image view inside that window, and it stays null until showWindowview first
                // runs.
                case LoopThreadRotation.REFLASH_IMAGE_SHOW:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    LogWD.writeMsg(this, 2, "收到数据 bitmap ：" + bitmap + "  mWindowIv: " + mWindowIv);
                    mBitmap = bitmap;
                    if (mWindowIv != null) {
                        LogWD.writeMsg(this, 2, "显示数据 bitmap： " + bitmap);
                        mWindowIv.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    };
    /**
     * Kept so that registerBoadcastReceiverHandle and onDestroy can unregister the receiver.
     */
    private HomePageRegisterReceiver mRegisterBoadcastReceiver = null;
    /**
     * Raw screen position of the current drag on the floating window, with the raw Y lowered by 25
     * px before use.
     */
    float x;
    float y;
    /**
     * Frame buffer handed to LoopThreadRotation for the floating window. It is separate from the
     * buffer each takePhoto call creates.
     */
    private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        // The progress dialog is set up first because later steps, such as setting the resolution
        // and stopping a recording, show and hide it.
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Z_TYPE.SINGLE_CIRCLE);
        setPhoneOrLand();
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        args.clear();
        args.add("-vvv");
        // LibVLC and Media must exist before initView, which hands media to the surface view.
        mLibVLC = new LibVLC(this, args);
        media = new Media(mLibVLC, Uri.parse("aaa"));
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so until the guide's click view is tapped, each resume builds and
        // shows the guide again. It relies on spUtils, which initData created in onCreate.
        setGuideView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming to the foreground marks the device as attached, so that onStop may show the
        // floating window again.
        Constant.IS_USTORAGE_MODE = true;
        Constant.IS_DEVICE_PULLOUT = false;
        isVisible = true;
        // Returning to the foreground removes the floating preview and takes its frames off this
        // page, so only one preview shows at a time. The shared loop itself keeps running.
        if (mWindowsView != null && mWindowManager != null) {
            mWindowManager.removeView(mWindowsView);
            mWindowsView = null;
            if (loopThreadRotation != null) {
                loopThreadRotation.setmHandler(null);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        LogWD.writeMsg(this, 8, "FunctionSwitch.SHOW_WINDOE_VIEW " + FunctionSwitch.SHOW_WINDOE_VIEW);
        // The receiver sets IS_DEVICE_PULLOUT when the device is removed, so no floating window
        // opens for a device that is gone.
        if (FunctionSwitch.SHOW_WINDOE_VIEW && !Constant.IS_DEVICE_PULLOUT) {
            showWindowview();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogWD.writeMsg(this, 8, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // The page swaps to the layout for the new orientation and rebinds everything to the new
        // views, because the old view references point into the discarded layout.
        isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLand) {
            setContentView(R.layout.activity_homepage_land);
        } else {
            setContentView(R.layout.activity_homepage);
        }
        // initData runs again here, which re-registers the receiver (the old one is unregistered
        // first) and reapplies the photo or video mode.
        initView();
        initData();
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back shows the exit dialog instead of closing the page. Returning true consumes the
            // key.
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog appExitDialog = new AppExitDialog(HomepageActivity.this, R.style.wdDialog);
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends a capture still waiting for the device.
        isGetData = false;
        // A recording still running is stopped and saved, and its timer cancelled.
        if (timer != null) {
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
        // The receiver was registered in initData, so it is set by this point.
        unregisterReceiver(mRegisterBoadcastReceiver);
        // The media handed on is never played; it and LibVLC are released with the page.
        media.release();
        mLibVLC.release();
    }

    private void initView() {
        mTakeVideoTimeRl = (LinearLayout) findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = (TextView) findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
        mMicroscopeSurfaceView = (MicroscopeSurfaceView) findViewById(R.id.microscope_surfaceView);
        // The surface view gets the orientation, the media and mHandler, so it can post to this
        // page.
        mMicroscopeSurfaceView.setLand(isLand);
        mMicroscopeSurfaceView.setMedia(media);
        mMicroscopeSurfaceView.setmHandler(mHandler);
        mCameraSave = (ImageView) findViewById(R.id.camera_save_data);
        mCameraTakeAction = (ImageView) findViewById(R.id.camera_take_action);
        mCameraTakeShow = (ImageView) findViewById(R.id.camera_take_action_show);
        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout) findViewById(R.id.camera_take_resolution_rl);

        mGotoSetting = (ImageView) findViewById(R.id.homepage_setting);
        mGotoSettingRl = (RelativeLayout) findViewById(R.id.homepage_setting_rl);

        mScreenChangeRl = (RelativeLayout) findViewById(R.id.camera_take_screen_rl);
        mScreenChange = (ImageView) findViewById(R.id.camera_screen_change);

        mCameraTopBar = (RelativeLayout) findViewById(R.id.camera_top_bar);
        mCameraBottomBar = (RelativeLayout) findViewById(R.id.camera_bottom_bar);

        mTemperature = (TextView) findViewById(R.id.camera_temperature);

        // Bars get the bar color in portrait and are transparent in landscape, where they lie over
        // the preview.
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCameraTopBar.setBackgroundColor(getResources().getColor(R.color.photo_preview_barbg));
            mCameraBottomBar.setBackgroundColor(getResources().getColor(R.color.photo_preview_barbg));
        } else {
            mCameraTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            mCameraBottomBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        // The time label stays hidden until setVideoMode. The dot is INVISIBLE, keeping its space,
        // until a recording starts.
        mTakeVideoTime.setVisibility(View.GONE);
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);

    }

    private void initData() {
        spUtils = new SpUtils(this);
        // Reapplies the current mode, so the button icons match TAKE_ACTION_IS_PHOTO after a
        // layout swap.
        if (TAKE_ACTION_IS_PHOTO)
            setPhotoMode();
        else
            setVideoMode();
        registerBoadcastReceiverHandle();
        showLastTakeDataThumb();
    }

    private void initListener() {
        mGotoSetting.setOnClickListener(this);
        mGotoSettingRl.setOnClickListener(this);
        mCameraTakeAction.setOnClickListener(this);
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);
        mScreenChange.setOnClickListener(this);
        mScreenChangeRl.setOnClickListener(this);
        mCameraTakeShow.setOnClickListener(this);
        mMicroscopeSurfaceView.setOnTouchListener(this);
    }

    private void setGuideView() {
        // The flag defaults to true, so a fresh install shows the guide until its click view is
        // tapped.
        final boolean isAppFirstRun = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
        if (isAppFirstRun) {
            final View view = View.inflate(this, R.layout.guideview_layout, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT
                    , WindowManager.LayoutParams.FILL_PARENT);
            view.setLayoutParams(layoutParams);
            TextView clickView = (TextView) view.findViewById(R.id.guide_view_click);
            TextView contentView = (TextView) view.findViewById(R.id.guide_view_content);

            clickView.setText(Strings.getString(R.string.App_GuideView_Click, this));
            contentView.setText(Strings.getString(R.string.App_GuideView_Content, this));

            final Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
            clickView.setTypeface(typeFace);
            contentView.setTypeface(typeFace);

            mGguideView = GuideView.Builder.newInstance(this)
                    .setTargetView(mMicroscopeSurfaceView)//设置目标
                    .setCustomGuideView(view)
                    .setClickView(clickView)
                    .setDirction(GuideView.Direction.CENTER)//设置引导图中心点显示位置
                    .setShape(GuideView.MyShape.CIRCULAR)   // 设置圆形显示区域，
                    .setBgColor(getResources().getColor(R.color.guide_view_bg)) // 背景颜色
                    .setOnClickViewListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mGguideView != null) {
                                mGguideView.hide();
                                isGuideViewShow = false;
                                view.setVisibility(View.GONE);
                                // Clearing the flag in preferences stops setGuideView from showing
                                // the guide on later resumes.
                                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                            }
                        }
                    });
            mGguideView.show();
            isGuideViewShow = true;
        }
    }

    private void showLastTakeDataThumb() {
        // LAST_SAVE_PATH holds either the last photo or the last video path, and both are written
        // by this class. An empty value falls back to the default drawable. Both cases are
        // center-cropped and made circular.
        String lastPath = spUtils.getString(Constant.LAST_SAVE_PATH, "");
        if (!TextUtils.isEmpty(lastPath)) {
            Glide.with(this)
                    .load(lastPath)
                    .transform(new CenterCrop(this), new GlideCircleTransform(this))
                    .into(mCameraSave);
        } else {
            Glide.with(this)
                    .load(R.drawable.ic_camera_photo_default)
                    .transform(new CenterCrop(this), new GlideCircleTransform(this))
                    .into(mCameraSave);
        }

    }

    public void registerBoadcastReceiverHandle() {
        // Drop a receiver left from an earlier call so it is not registered twice
        if (mRegisterBoadcastReceiver != null) {
            unregisterReceiver(mRegisterBoadcastReceiver);
        }
        // These three actions are handled in HomePageRegisterReceiver.onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("Device_Temperature");
        mRegisterBoadcastReceiver = new HomePageRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver, intentFilter);
    }

    private void setCompanentValue() {

    }

    @Override
    public void onClick(View view) {
        // Every button is ignored while the first-run guide covers the page.
        if (!isGuideViewShow) {
            switch (view.getId()) {
                case R.id.camera_screen_change:
                case R.id.camera_take_screen_rl:
                    cameraRotate();
                    break;
                case R.id.camera_take_more_resolution:
                case R.id.camera_take_resolution_rl:
                    changeResolution();
                    break;
                case R.id.homepage_setting:
                case R.id.homepage_setting_rl:
                    // The global recording flag blocks opening settings and the file list while a
                    // video is being recorded.
                    if (!Constant.IS_RECODER_VIDEO)
                        MainFrameHandleInstance.getInstance().showSettingActivity(this);
                    break;
                case R.id.camera_save_data:
                    if (!Constant.IS_RECODER_VIDEO)
                        MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                    break;
                case R.id.camera_take_action:
                    if (TAKE_ACTION_IS_PHOTO) {
                        // The button stays disabled until TAKE_PHOTO_BACK re-enables it, which
                        // blocks a second capture while one is pending. In video mode each tap
                        // toggles recording.
                        mCameraTakeAction.setEnabled(false);
                        takePhoto();
                    } else {
                        takeVideo();
                    }
                    break;
                case R.id.camera_take_action_show:
                    if (TAKE_ACTION_IS_PHOTO)
                        setVideoMode();
                    else
                        setPhotoMode();

                    break;

                // Close button of the floating window. Detaching the handler stops frames being
                // sent to a window that no longer exists.
                case R.id.small_rempve_view:
                    if (mWindowManager != null && mWindowsView != null) {
                        mWindowManager.removeView(mWindowsView);
                        mWindowsView = null;
                        loopThreadRotation.setmHandler(null);
                    }
                    break;

                // Shutter of the floating window. It does not disable mCameraTakeAction, although
                // TAKE_PHOTO_BACK still re-enables it.
                case R.id.small_camera_take_action:
                    takePhoto();
                    break;

            }
        }
    }

    private void takeVideo() {

        // A null timer means no recording UI is active, so the tap starts one; otherwise it stops
        // the recording and restores the controls.
        if (timer == null) {
            startSendRecoder();
        } else {
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
    }

    private void reflshUI2Recoder() {

        // Hides every control that could change settings, resolution, mode or open files while
        // recording. In landscape the top bar is hidden as well.
        mGotoSettingRl.setVisibility(View.GONE);
        mScreenChange.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraTakeShow.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mScreenChangeRl.setVisibility(View.GONE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.GONE);
            mCameraTakeShow.setVisibility(View.GONE);
            mCameraSave.setVisibility(View.GONE);
        }

        mCameraTakeAction.setImageResource(R.drawable.ic_camera_take_video_press);
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        // With a delay of 0 and a period of 1000 ms, the first tick fires at once, and each later
        // tick posts a refresh and adds one second.
        timer = new Timer();
        timer.schedule(new ReflashTimerTask(), 0, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
        Constant.IS_RECODER_VIDEO = true;
    }

    private void startSendRecoder() {
        new Thread() {
            @Override
            public void run() {
                // Colons are replaced with underscores so the timestamp can be used in a file
                // name.
                String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
                String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + timeFromLong;
                // The recorder is given the path without an extension, while the stored path adds
                // ".mp4". That stored path is what TAKE_VIDEO_FINISH_RECODER saves as the last
                // file.
                Constant.RECODER_VIDEO_PATH = savePath + ".mp4";
                Video.getInstance().handleStartRecording(savePath, Constant.RECODER_VIDEO_WIDTH, Constant.RECODER_VIDEO_HEIGHT);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = TAKE_VIDEO_START_RECODER;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private void reflashUI2RecoderEnd() {
        mGotoSetting.setVisibility(View.VISIBLE);
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mScreenChange.setVisibility(View.VISIBLE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraTakeShow.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mScreenChangeRl.setVisibility(View.VISIBLE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
            mCameraTakeShow.setVisibility(View.VISIBLE);
            mCameraSave.setVisibility(View.VISIBLE);
        }
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        // Expects a running timer. This is reached only from takeVideo's branch where timer is
        // non-null, and from onDestroy while it is.
        timer.cancel();
        timer = null;
        mRecoderTime = 0;
        mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
        mTakeVideoTimeDot.clearAnimation();

    }


    private void sendFinishRecoder() {
        // The dialog is shown on the calling thread before the worker starts. It is hidden in
        // TAKE_VIDEO_FINISH_RECODER, and only when the page is visible.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        new Thread() {
            @Override
            public void run() {
                // The global flag is cleared before handleStopRecording returns, so the settings
                // and file buttons unlock as soon as the stop starts.
                Constant.IS_RECODER_VIDEO = false;
                Video.getInstance().handleStopRecording();
                Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = TAKE_VIDEO_FINISH_RECODER;
                mHandler.sendMessage(msg);
            }
        }.start();

    }


    private void takePhoto() {
        LogWD.writeMsg(this, 16, "take photo");
        // Set to true before the thread starts, so a flag left cleared by the previous capture
        // does not end this loop at once.
        isGetData = true;
        UtilTools.playTakePhotoAudio(this);
        // A new buffer for each capture, so an earlier thread that is still running never writes
        // into this one.
        final AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();
        new Thread() {
            @Override
            public void run() {
                // Polls the device until it returns a frame with data, sleeping 1 ms between
                // failed attempts. It stops when a frame arrives or isGetData is cleared, which
                // onDestroy does for a device that never answers.
                while (isGetData) {
                    int errCode;
                    // Constant.IS_WIFI_CAMERA chooses between the Wi-Fi and the USB read call.
                    if (!Constant.IS_WIFI_CAMERA) {
                        errCode = UStorageDeviceCommandAPI.getInstance().cameraGet(aoaDeviceCameraData);
                    } else {
                        errCode = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(aoaDeviceCameraData);
                    }

                    // Only a positive return with non-null data counts as a capture. The result
                    // goes back through mHandler because the thumbnail, toast and button must be
                    // updated on the main thread.
                    if (errCode > 0 && aoaDeviceCameraData.data != null) {
                        isGetData = false;
                        boolean saveIsSuccful = isSavePhotoSuccful(aoaDeviceCameraData);
                        Message msg = Message.obtain();
                        msg.what = TAKE_PHOTO_BACK;
                        msg.obj = saveIsSuccful;
                        mHandler.sendMessage(msg);
                    } else {
                        SystemClock.sleep(1);
                    }
                }
            }
        }.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isGuideViewShow) {
            // Returning true below consumes every event, so the surface view receives the whole
            // gesture from its down event onward.
            int pointerCount = event.getPointerCount();
            // During ACTION_POINTER_UP the lifting finger still counts, so a pinch ends in
            // zoomTackCamera. The remaining finger's final ACTION_UP then goes to changeTackMode.
            if (pointerCount == 1) {
                changeTackMode(event);
            } else {
                zoomTackCamera(event);
            }
        }
        return true;
    }

    private void zoomTackCamera(MotionEvent event) {
        int point_index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:

                // The pointer that just went down gives x4 and y4. The other one, index 1 if the
                // new one is 0 and index 0 otherwise, gives x1 and y1.
                x4 = event.getX(point_index);
                y4 = event.getY(point_index);
                x1 = event.getX(point_index == 0 ? 1 : 0);
                y1 = event.getY(point_index == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:

                x3 = event.getX(0);
                y3 = event.getY(0);
                x5 = event.getX(1);
                y5 = event.getY(1);
                // The start distance runs between the two fingers where they were when the second
                // one touched down (x1, y1 and x4, y4). The current distance runs between
                // pointers 0 and 1.
                float startDx = x4 - x1;
                float startDy = y4 - y1;
                float currentDx = x5 - x3;
                float currentDy = y5 - y3;

                double startDistance = Math.sqrt((Math.pow(startDx, 2) + Math.pow(startDy, 2)));
                double currentDistance = Math.sqrt((Math.pow(currentDx, 2) + Math.pow(currentDy, 2)));
                // The scale is the base from the previous pinch times the distance ratio. For
                // example, a base of 2.0 with a start distance of 200 px and a current distance of
                // 300 px gives a ratio of 1.5 and a scale of 3.0.
                double ratio = currentDistance / startDistance;
                Constant.CAMERA_SCALING = Constant.CAMERA_SCALING_LAST * ratio; // 放大倍数
                LogWD.writeMsg(this, 2, "sqrt1: " + startDistance + "---sqrt2: " + currentDistance + "---v: " + ratio + "---Constant.CAMERA_SCALING: " + Constant.CAMERA_SCALING);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The current scale becomes the base for the next pinch, and the lift time starts
                // the 1000 ms block on single-finger drags.
                time = System.currentTimeMillis();
                Constant.CAMERA_SCALING_LAST = Constant.CAMERA_SCALING;
                x1 = 0;
                x2 = 0;
                x3 = 0;
                x4 = 0;
                x5 = 0;
                y1 = 0;
                y2 = 0;
                y3 = 0;
                y4 = 0;
                y5 = 0;
                break;
        }
    }

    private void changeTackMode(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the reference for this drag. getAction is used unmasked, which
                // is enough here because only single-pointer events reach this handler.
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float eventX = event.getX();
                float eventY = event.getY();
                // Moves within 1000 ms of a pinch ending leave the offsets unchanged.
                if (System.currentTimeMillis() - time > 1000) {
                    // The offset is the value committed at the last lift plus the movement since
                    // the down point. For example, last_roateX 10, down at x 100 and now at 160
                    // gives roateX 70.
                    Constant.roateX = Constant.last_roateX + eventX - x1;
                    Constant.roateY = Constant.last_roateY + eventY - y1;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The current offsets are committed as the base for the next drag.
                Constant.last_roateX = Constant.roateX;
                Constant.last_roateY = Constant.roateY;
                // Every single-finger lift, whether a tap or the end of a drag, toggles the bars
                // and controls.
                setButtonIsHide();
                break;
        }
    }

    private void setVideoMode() {
        // mCameraTakeShow always shows the icon of the other mode, the one a tap on it switches
        // to.
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTime.setVisibility(View.VISIBLE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_photo);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTime.setVisibility(View.GONE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_photo_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_video);
    }

    private void setPhoneOrLand() {
        // Phones are locked to portrait and other devices to landscape.
        boolean phoneVersion = AppSrceenInfo.getInstance().isPhoneVersion();
        if (phoneVersion) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void showWindowview() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayout = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the window type apps use from Android O on. Older versions
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // A window that cannot take focus leaves key input, including back, to whatever app is in
        // front.
        mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayout.format = PixelFormat.RGBA_8888;
        mLayout.gravity = Gravity.LEFT | Gravity.TOP;
        // The window is 210 by 135 dp, placed from the top-left corner, so mLayout.x and mLayout.y
        // are measured from there.
        mLayout.width = AppSrceenInfo.getInstance().dip2px(this, 210);
        mLayout.height = AppSrceenInfo.getInstance().dip2px(this, 135);
        mWindowsView = View.inflate(this, R.layout.window_view_camera, null);
        ImageView removeView = (ImageView) mWindowsView.findViewById(R.id.small_rempve_view);
        ImageView smallTakePhoto = (ImageView) mWindowsView.findViewById(R.id.small_camera_take_action);
        // Both buttons route into this activity's onClick by their view ids.
        removeView.setOnClickListener(this);
        smallTakePhoto.setOnClickListener(this);
        // The loop thread is shared through getInstance; its frames are taken off this page
        // whenever the window is removed.
        loopThreadRotation = LoopThreadRotation.getInstance();
        loopThreadRotation.setLoopThreadRotationParametes(mHandler, aoaDeviceCameraData);
        // A Java Thread can be started only once, so the shared loop is started only while it is
        // still NEW; later windows just reattach the handler and buffer.
        if (loopThreadRotation.getState() == Thread.State.NEW) {
            loopThreadRotation.start();
        }

        mWindowIv = (ImageView) mWindowsView.findViewById(R.id.small_microscope_photoview);
        mWindowManager.addView(mWindowsView, mLayout);

        mWindowsView.setOnTouchListener(new View.OnTouchListener() {
            float mTouchStartX;
            float mTouchStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                x = event.getRawX();
                y = event.getRawY() - 25;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The window follows the finger while keeping the touch offset. For
                        // example, a raw position of (300, 525) with the touch starting at (40,
                        // 30) inside the view gives y 500 and a window position of (260, 470).
                        mLayout.x = (int) (x - mTouchStartX);
                        mLayout.y = (int) (y - mTouchStartY);
                        mWindowManager.updateViewLayout(mWindowsView, mLayout);
                        break;
                }
                return true;
            }
        });
    }


    private void cameraRotate() {
        // Each tap flips the rotate flag and then animates CAMERA_ROTATE through one quarter turn
        // on a new thread. The loop spins without sleeping until CAMERA_ROTATE_TIME ms have
        // passed.
        Constant.IS_ROTATE_LAND = !Constant.IS_ROTATE_LAND;
        new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                while (true) {
                    long now = System.currentTimeMillis();
                    long elapsed = now - start;
                    // At the end the angle snaps to the next multiple of 90. With
                    // CAMERA_ROTATE_TIMES 1 it ends at 180 and the count becomes 2. With the count
                    // at 3 the angle 360 becomes 0 and the count wraps to 0.
                    if (elapsed > Constant.CAMERA_ROTATE_TIME) {
                        Constant.CAMERA_ROTATE = Constant.CAMERA_ROTATE_TIMES * 90 + 90;
                        if (Constant.CAMERA_ROTATE == 360) Constant.CAMERA_ROTATE = 0;
                        if (Constant.CAMERA_ROTATE_TIMES == 3)
                            Constant.CAMERA_ROTATE_TIMES = 0;
                        else
                            Constant.CAMERA_ROTATE_TIMES++;
                        break;
                    } else {
                        // During the turn the angle is the start angle plus 90 times the fraction
                        // from UtilTools.getRoundDecimal. If that fraction is 0.5 with the count
                        // at 1, the angle is 135.
                        double roundDecimal = UtilTools.getRoundDecimal((int) elapsed, Constant.CAMERA_ROTATE_TIME, 4);
                        Constant.CAMERA_ROTATE = Constant.CAMERA_ROTATE_TIMES * 90 + (float) (90 * roundDecimal);
                    }
                }
            }
        }.start();

    }

    private void changeResolution() {
        final View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_resolution_lv);
        final AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
        // These device calls run on the main thread. Their error codes are only logged, and the
        // popup opens even if they fail.
        int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
        LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
        final AOADeviceCameraResolution defaultResolution = new AOADeviceCameraResolution();
        resolutionArray.clear();
        // The format type read from the current config decides which resolutions are listed.
        errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraResolutionGet(defaultResolution, resolutionArray, aoaDeviceCameraConfig.bFormatType, Constant.CAMERA_MARK);
        LogWD.writeMsg(this, 2, "获取当前可支持分辨率信息: errCode： " + errCode + "resolutionArray.size(): " + resolutionArray.size());
        ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, resolutionArray);
        listView.setAdapter(resolutionChooseAdapter);
        listView.setOnItemClickListener(this);
        // The popup is 100 dp wide, and tapping outside it closes it.
        popupWindow = new PopupWindow(contentView,
                AppSrceenInfo.getInstance().dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // The x offset puts the popup's left edge 50 dp left of the button's center, so the 100 dp
        // popup sits centered under the button.
        popupWindow.showAsDropDown(mCameraResolution
                , -AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth() / 2, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        new Thread() {
            @Override
            public void run() {

                // position comes from the popup built over resolutionArray, which is read here on
                // the worker thread.
                AOADeviceCameraResolution aoaDeviceCameraResolution = resolutionArray.get(position);
                final AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
                LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                // The current config is read fresh, so only width, height and the default frame
                // interval change, and every other field is written back as it was read. If the
                // read fails, its error code is reported and nothing is written.
                if (errCode == 0) {
                    aoaDeviceCameraConfig.SetWidth(aoaDeviceCameraResolution.wWidth);
                    aoaDeviceCameraConfig.SetHeight(aoaDeviceCameraResolution.wHeight);
                    aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraResolution.dwDefaultFrameInterval);
                    errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
                    LogWD.writeMsg(this, 2, "设置当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                    if (errCode == 0 && aoaDeviceCameraConfig.bFormatType == 2) {
                    }
                }
                // The result goes through mHandler, which shows the toast and closes the progress
                // dialog on the main thread.
                Message msg = Message.obtain();
                msg.what = SET_RESOLUTION_BACK;
                msg.obj = errCode;
                mHandler.sendMessage(msg);
            }
        }.start();

    }

    private boolean isSavePhotoSuccful(AOADeviceCameraData aoaDeviceCameraData) {
        // The capture time, with colons turned into underscores, makes the file name unique to the
        // millisecond, and the folder is created first if it is missing.
        String msecTimeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        File file = new File(AppPathInfo.getSaveCameraDataPath());
        if (!file.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        // The file name is "Image_", then the timestamp, then Constant.SAVE_PHOTO_SUFFIX, inside
        // the same folder used for videos.
        String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + msecTimeFromLong + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
        // An empty file is created first, and the frame bytes are written into it only if that
        // succeeds. Either failure returns false.
        boolean saveIsSuccful = UtilTools.createFileInfSdcard(savePath);
        LogWD.writeMsg(this, 16, "take photo creat savePath: " + saveIsSuccful);
        // The media index and the last saved path are updated only once the image is written.
        // This is called both from the capture thread and on the main thread.
        if (saveIsSuccful) {
            saveIsSuccful = FileUtil.bytesToImageFile(aoaDeviceCameraData.data, savePath);
            if (saveIsSuccful) {
                OperateLocalMedia.getInstance().updateMediaSqlite(this, savePath);
                spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
            }
        }
        LogWD.writeMsg(this, 16, "take photo save: " + saveIsSuccful);
        return saveIsSuccful;
    }

    private void setButtonIsHide() {
        // With mBottonIsHide false the controls are hidden, then the flag flips, so successive
        // taps alternate between hiding and showing.
        if (mBottonIsHide) setVisibility(View.VISIBLE);
        else setVisibility(View.GONE);
        mBottonIsHide = !mBottonIsHide;
    }

    private void setVisibility(int state) {
        // Hides or shows both bars and every control, including the shutter button, so a hidden
        // screen shows only the preview.
        mCameraTopBar.setVisibility(state);
        mCameraBottomBar.setVisibility(state);

        mGotoSetting.setVisibility(state);
        mGotoSettingRl.setVisibility(state);

        mScreenChange.setVisibility(state);
        mCameraResolutionRl.setVisibility(state);
        mCameraResolution.setVisibility(state);
        mCameraTakeShow.setVisibility(state);
        mCameraSave.setVisibility(state);
        mScreenChangeRl.setVisibility(state);
        mCameraTopBar.setVisibility(state);

        mCameraTakeShow.setVisibility(state);
        mCameraSave.setVisibility(state);
        mCameraTakeAction.setVisibility(state);
    }

    /**
     * Runs on the Timer's own thread. It only posts to mHandler and increments the counter, and
     * never touches views.
     */
    private class ReflashTimerTask extends TimerTask {
        @Override
        public void run() {
            // The refresh is posted before the increment, so the label is redrawn on each tick of
            // the recording.
            mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
            mRecoderTime++;
        }
    }

    private class HomePageRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
            // Registered without a Handler, so onReceive runs on the main thread and may update
            // views directly.
            switch (action) {
                case "DeviceStatusChangeNotifyReflash":
                    Constant.IS_DEVICE_PULLOUT = true;
                    Constant.IS_USTORAGE_MODE = false;
                    // A recording still running is stopped through takeVideo, which saves it and
                    // restores the controls.
                    if (Constant.IS_RECODER_VIDEO) {
                        takeVideo();
                    }
                    if (mWindowsView != null && mWindowManager != null) {
                        mWindowManager.removeView(mWindowsView);
                        mWindowsView = null;
                        loopThreadRotation.setmHandler(null);
                    }
                    // A visible page opens the init page. A page in the background finishes
                    // instead, since the device it served is gone.
                    if (isVisible) {
                        Constant.IS_INITPAGE_SHOW = true;
                        MainFrameHandleInstance.getInstance().showInitActivity(HomepageActivity.this);
                    } else {
                        finish();
                    }
                    // The temperature label is hidden until the next Device_Temperature broadcast
                    // shows it again.
                    if (mTemperature != null) {
                        mTemperature.setVisibility(View.GONE);
                    }
                    break;
                case "languageChangeNotify":
                    setCompanentValue();
                    break;

                case "Device_Temperature":
                    LogWD.writeMsg(this, 4, "温度变化");
                    if (mTemperature != null) {
                        mTemperature.setVisibility(View.VISIBLE);
                        // A missing extra reads as -1 and is shown as "-1 °C".
                        int temperature = intent.getIntExtra("DEVICE_TEMPERATURE_VALUE", -1);
                        LogWD.writeMsg(this, 4, "温度变化 temperature: " + temperature);
                        mTemperature.setText(temperature + " °C");
                        // Below 70 the label is steady white. At 70 or above it flickers in red,
                        // so a report of 72 shows "72 °C" in red.
                        if (temperature < 70) {
                            mTemperature.clearAnimation();
                            mTemperature.setTextColor(Color.WHITE);
                        } else {
                            UtilTools.startFlick(mTemperature);
                            mTemperature.setTextColor(Color.RED);
                        }
                    }
                    break;

            }
        }
    }
}
