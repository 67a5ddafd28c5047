/*
 * Shows live camera frames from a shared loop thread and lets the user rotate the preview, take
 * photos, record video and change the device camera's resolution. While the page is stopped, it
 * can also float a small preview window over other apps. Frames arrive on mHandler as
 * REFLASH_IMAGE_SHOW messages, and the newest one is kept in mBitmap, which both photo capture and
 * the floating window read. Saving a photo, starting or stopping a recording, and writing the
 * camera config each run on a short worker thread that posts a result code back to mHandler, which
 * then updates the UI on the main thread. A non-null timer marks a recording whose UI is active:
 * reflshUI2Recoder creates it and reflashUI2RecoderEnd cancels it. A broadcast receiver reacts to
 * the device being unplugged by stopping any recording and leaving the page.
 */
package com.ixvovo.application.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ixvovo.application.homepage.view.CirqueProgressControlViewNew;
import com.ixvovo.application.homepage.view.GlideCircleTransform;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.homepage.view.TransformativeImageView;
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
 * Serves as its own listener for three things: clicks on the on-screen controls and the floating
 * window's buttons, angle changes from the rotation dial, and picks from the resolution popup
 * list.
 */
public class HomepageRotationOffetActivity extends Activity implements View.OnClickListener, CirqueProgressControlViewNew.OnProgressChangeListener, AdapterView.OnItemClickListener {

    /**
     * Message what codes handled by mHandler. They share one switch with the LoopThreadRotation
     * codes, so Java requires every value to differ from those constants.
     */
    public static final int TAKE_PHOTO_BACK = 0;
    public static final int TAKE_VIDEO_REFLASH_TIME = 1;
    public static final int TAKE_VIDEO_START_RECODER = 2;
    public static final int TAKE_VIDEO_FINISH_RECODER = 4;
    public static final int DEVICE_TAKE_PHOTO_CLICK = 5;
    public static final int SET_RESOLUTION_BACK = 6;
    public static final int DEVICE_TAKE_VIDEO_CLICK = 7;

    private ImageView mGotoSetting;
    private ImageView mCameraSave;
    private ImageView mCameraTakeAction;
    private ImageView mCameraTakeShow;
    private RelativeLayout mGotoSettingRl;
    private RelativeLayout mScreenChangeRl;
    private ImageView mScreenChange;
    private RelativeLayout mCameraResolutionRl;
    private ImageView mCameraResolution;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;
    private LinearLayout mTakeVideoTimeRl;
    private TransformativeImageView mCameraShowView;
    /**
     * Process-wide singleton loop thread; this page only installs its own handler and data on it.
     */
    private LoopThreadRotation mThread;
    private CirqueProgressControlViewNew mCirqueProgressRotation;
    /**
     * Latest frame received from the loop thread; it stays null until the first REFLASH_IMAGE_SHOW
     * arrives, and isSavePhotoSuccful writes exactly this bitmap to disk.
     */
    private Bitmap mBitmap;
    private WindowManager.LayoutParams mLayout;
    private WindowManager mWindowManager;
    /**
     * Non-null from reflshUI2Recoder until reflashUI2RecoderEnd; takeVideo uses this null check to
     * decide whether a tap starts or stops recording.
     */
    private Timer timer;
    private boolean isLand;
    private RelativeLayout mCameraTopBar;
    private RelativeLayout mCameraBottomBar;
    private TextView mTemperature;
    private PopupWindow popupWindow;
    /**
     * Options handed to the LibVLC constructor in onCreate; cleared first so a re-created page
     * does not add "-vvv" twice.
     */
    private final ArrayList<String> args = new ArrayList<>();
    private LibVLC mLibVLC;
    private Media media;
    private Animation alphaAnimation;
    private GuideView mGguideView;
    private SpUtils spUtils;
    View mWindowsView;
    private ImageView mWindowIv;

    /**
     * Seconds recorded so far, bumped once per second by ReflashTimerTask and reset to 0 when
     * recording ends.
     */
    private int mRecoderTime = 0;
    /**
     * True between onStart and onStop. It decides whether a finished recording refreshes the
     * thumbnail and whether device removal opens the init page or simply finishes this activity.
     */
    private boolean isVisible = true;
    /**
     * While the first-run guide overlay is up, onClick ignores every click, including those from
     * the floating window.
     */
    private boolean isGuideViewShow = false;
    /**
     * Chooses what the main shutter does; starts true, so initData always opens in photo mode.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;
    private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();
    /**
     * Filled by changeResolution and handed to the popup adapter, so a list position in
     * onItemClick indexes the same entry the user saw.
     */
    private ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
    /**
     * Tracks whether a tap on the preview has hidden the control bars; setButtonIsHide flips it.
     */
    private boolean mBottonIsHide = false;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TAKE_PHOTO_BACK:
                    // Re-enables the shutter that onClick disabled, so a new photo cannot start
                    // before the previous save has reported back.
                    mCameraTakeAction.setEnabled(true);
                    boolean isSuccful = (boolean) msg.obj;
                    if (isSuccful) {
                        showLastTakeDataThumb();
                        UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageRotationOffetActivity.this));
                    } else {
                        UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageRotationOffetActivity.this));
                    }
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    // Converts whole seconds to milliseconds for the formatter; for example, 65
                    // seconds is passed on as 65000.
                    String timeToStr = VideoUtils.timeToStr(mRecoderTime * 1000);
                    mTakeVideoTime.setText(timeToStr);
                    break;
                case TAKE_VIDEO_START_RECODER:
                    int errcode = msg.arg1;
                    if (errcode == 0) {
                        // startSendRecoder sets arg1 to 0, so a start it requested always switches
                        // the UI into recording mode and starts the per-second timer.
                        reflshUI2Recoder();
                    } else {
                        UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageRotationOffetActivity.this));
                    }
                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    // When the page is stopped, only the last-save path is stored and a toast is
                    // shown; the thumbnail and progress dialog are left alone.
                    if (isVisible) {
                        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                        errcode = msg.arg1;
                        if (errcode == 0) {
                            // RECODER_VIDEO_PATH was published by startSendRecoder before
                            // recording began, so it names the file that has just been finished.
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            showLastTakeDataThumb();
                            UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageRotationOffetActivity.this));
                        } else {
                            UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageRotationOffetActivity.this));
                        }
                    } else {
                        errcode = msg.arg1;
                        if (errcode == 0) {
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageRotationOffetActivity.this));
                        } else {
                            UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageRotationOffetActivity.this));
                        }
                    }
                    break;
                // Lets a sender on another thread trigger a capture on the UI thread. Unlike the
                // on-screen shutter, this path does not disable mCameraTakeAction first.
                case DEVICE_TAKE_PHOTO_CLICK:
                    takePhoto();
                    break;
                case SET_RESOLUTION_BACK:
                    // The worker in onItemClick boxes its int error code into obj rather than
                    // arg1, so it is unboxed here.
                    int errCode = (int) msg.obj;
                    if (errCode == 0) {
                        UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageRotationOffetActivity.this));
                    } else {
                        UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageRotationOffetActivity.this));
                    }
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);

                    break;
                case DEVICE_TAKE_VIDEO_CLICK:
                    takeVideo();
                    break;
                // Keeps the frame for photo capture and mirrors it into the floating window when
                // that window exists.
                case LoopThreadRotation.REFLASH_IMAGE_SHOW:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mBitmap = bitmap;
                    mCameraShowView.setImageBitmap(bitmap);
                    if (mWindowIv != null){
                        mWindowIv.setImageBitmap(bitmap);
                    }
                    break;
                // The loop thread reported a recording failure, and the recorder is stopped
                // through the same worker path a user stop uses.
                case LoopThreadRotation.TAKE_VIDEO_RECODER_ERROR:
                    sendFinishRecoder();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Created and registered in initData through registerBoadcastReceiverHandle, then unregistered
     * in onDestroy.
     */
    private HomePageRegisterReceiver mRegisterBoadcastReceiver = null;
    /**
     * Raw screen position of the current drag on the floating window, with y shifted up by 25 px.
     */
    float x;
    float y;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_rotationoffset);
        //不灭屏常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Z_TYPE.SINGLE_CIRCLE);
        // Locks orientation before any layout work depends on it.
        setPhoneOrLand();
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);

        args.clear();
        args.add("-vvv");
        mLibVLC = new LibVLC(this, args);
        media = new Media(mLibVLC, Uri.parse("aaa"));
        initView();
        initData();
        initListener();

    }

    /**
     * Phone builds are locked to portrait and all others to landscape, using the flag from
     * AppSrceenInfo.
     */
    private void setPhoneOrLand() {
        boolean phoneVersion = AppSrceenInfo.getInstance().isPhoneVersion();
        if (phoneVersion) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume, but the guide appears only while the first-run flag is still true.
        setGuideView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Constant.IS_USTORAGE_MODE = true;
        Constant.IS_DEVICE_PULLOUT = false;
        isVisible = true;
        if (mWindowsView != null && mWindowManager!= null){
            mWindowManager.removeView(mWindowsView);
            mWindowsView = null;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        LogWD.writeMsg(this,8,"FunctionSwitch.SHOW_WINDOE_VIEW " + FunctionSwitch.SHOW_WINDOE_VIEW);
        if (FunctionSwitch.SHOW_WINDOE_VIEW && !Constant.IS_DEVICE_PULLOUT){
            showWindowview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running is stopped and saved, and its timer cancelled.
        if (timer != null) {
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
        unregisterReceiver(mRegisterBoadcastReceiver);
        // The shared loop keeps running for the init screen; only its frames stop coming here.
        if (mThread.getmHandler() == mHandler) {
            mThread.setmHandler(null);
        }
        // The media handed on is never played; it and LibVLC are released with the page.
        media.release();
        mLibVLC.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog appExitDialog = new AppExitDialog(this, R.style.wdDialog);
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                res = true;
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }


    /**
     * Uses APP_IS_FIRST_RUN, which defaults to true when unset. The guide circles the preview, and
     * tapping its click view hides it and stores false, so later resumes skip it.
     */
    private void setGuideView() {
        boolean isAppFirstRun = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
        if (isAppFirstRun) {
            // 自定义布局的按钮点击事件监听
            final View view = View.inflate(this, R.layout.guideview_layout, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            TextView clickView = (TextView) view.findViewById(R.id.guide_view_click);
            TextView contentView = (TextView) view.findViewById(R.id.guide_view_content);
            clickView.setText(Strings.getString(R.string.App_GuideView_Click, this));
            contentView.setText(Strings.getString(R.string.App_GuideView_Content, this));
            // The typeface is loaded from assets every time the guide is built, which happens only
            // on first-run resumes.
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
            clickView.setTypeface(typeFace);
            contentView.setTypeface(typeFace);

            mGguideView = GuideView.Builder.newInstance(this)
                    .setTargetView(mCameraShowView)//设置目标控件
                    .setCustomGuideView(view)
                    .setClickView(clickView)
                    .setDirction(GuideView.Direction.CENTER)
                    .setShape(GuideView.MyShape.CIRCULAR)// 设置圆形显示区域，
                    .setBgColor(this.getResources().getColor(R.color.guide_view_bg))
                    .setOnClickViewListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mGguideView != null) {
                                mGguideView.hide();
                                isGuideViewShow = false;
                                view.setVisibility(View.GONE);
                                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                            }
                        }
                    });

            mGguideView.show();
            isGuideViewShow = true;
        }
    }

    private void initView() {
        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mCirqueProgressRotation = (CirqueProgressControlViewNew) findViewById(R.id.camera_rotation_progress);
        mTakeVideoTimeRl = (LinearLayout) findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = (TextView) findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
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
    }

    private void initData() {
        // spUtils must exist before showLastTakeDataThumb below and before onResume calls
        // setGuideView.
        spUtils = new SpUtils(this);
        //开启循环线程
        mThread = LoopThreadRotation.getInstance();
        // Replaces whatever handler and data a previous owner of the singleton installed;
        // onDestroy clears the handler only if it is still this page's.
        mThread.setLoopThreadRotationParametes(mHandler, aoaDeviceCameraData);
        mThread.setMedia(media);
        // The singleton thread outlives this activity, and Thread.start throws on a thread that
        // has already started, so it is started only once.
        if (mThread.getState() == Thread.State.NEW) {
            mThread.start();
        }
        
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }
        //注册广播接收器.
        registerBoadcastReceiverHandle();

        //显示保存图标
        showLastTakeDataThumb();

    }

    /**
     * Shows the last saved photo or video, or a default drawable when none is stored. Glide
     * applies a centre crop followed by a circular transform.
     */
    private void showLastTakeDataThumb() {
        String lastPath = spUtils.getString(Constant.LAST_SAVE_PATH, "");
        if (!TextUtils.isEmpty(lastPath)) {
            Glide.with(this).load(lastPath).transform(new CenterCrop(this),new GlideCircleTransform(this)).into(mCameraSave);
        } else {
            Glide.with(this).load(R.drawable.ic_camera_photo_default).transform(new CenterCrop(this),new GlideCircleTransform(this)).into(mCameraSave);
        }
    }

    /**
     * Each control and its surrounding layout share this listener, so a tap on either one has the
     * same effect.
     */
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
        mCameraShowView.setOnClickListener(this);
        mCirqueProgressRotation.setChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped entirely while the guide overlay is showing.
        if (!isGuideViewShow) {
            switch (view.getId()) {
                case R.id.camera_take_screen_rl:
                case R.id.camera_screen_change:
                    cameraRotate();
                    break;
                case R.id.camera_take_resolution_rl:
                case R.id.camera_take_more_resolution:
                    changeResolution();
                    break;
                case R.id.homepage_setting_rl:
                case R.id.homepage_setting:
                    // Settings and the gallery cannot be opened while a recording is running.
                    if (!Constant.IS_RECODER_VIDEO) {
                        MainFrameHandleInstance.getInstance().showSettingActivity(this);
                    }
                    break;
                case R.id.camera_save_data:
                    if (!Constant.IS_RECODER_VIDEO) {
                        MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                    }
                    break;
                case R.id.camera_take_action:
                    if (TAKE_ACTION_IS_PHOTO) {
                        // Disabled until TAKE_PHOTO_BACK arrives, so repeated taps cannot queue
                        // overlapping saves.
                        mCameraTakeAction.setEnabled(false);
                        takePhoto();
                    } else {
                        takeVideo();
                    }
                    break;
                case R.id.camera_take_action_show:
                    if (TAKE_ACTION_IS_PHOTO) {
                        setVideoMode();
                    } else {
                        setPhotoMode();
                    }
                    break;
                case R.id.homepage_camera_photoview:
                    setButtonIsHide();
                    break;
                // The close button on the floating window removes it from the window manager;
                // nulling the field stops onStart and the receiver from removing it a second time.
                case R.id.small_rempve_view:
                    if (mWindowManager != null && mWindowsView != null){
                        mWindowManager.removeView(mWindowsView);
                        mWindowsView = null;
                    }
                    break;
                // Shutter button on the floating window; unlike the main shutter, it takes a photo
                // whatever mode is selected.
                case R.id.small_camera_take_action:
                    takePhoto();
                    break;
            }
        }

    }

    /**
     * A tap on the preview toggles all controls between visible and gone, except while recording,
     * when the tap does nothing.
     */
    private void setButtonIsHide() {
        if (!Constant.IS_RECODER_VIDEO) {
            if (mBottonIsHide){
                setVisibility(View.VISIBLE);
            } else{
                setVisibility(View.GONE);
            }
            mBottonIsHide = !mBottonIsHide;
        }
    }

    /**
     * Runs on the UI thread. It first reads the current config to learn the format type, then asks
     * the device which resolutions that format supports. Error codes are only logged, so the popup
     * opens with whatever resolutionArray holds, which may be an empty list.
     */
    private void changeResolution() {

        View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView listView = contentView.findViewById(R.id.pop_resolution_lv);

        AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();

        int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);

        LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());

        AOADeviceCameraResolution aoaDeviceCameraResolution = new AOADeviceCameraResolution();

        resolutionArray.clear();
        errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraResolutionGet(aoaDeviceCameraResolution, resolutionArray, aoaDeviceCameraConfig.bFormatType, Constant.CAMERA_MARK);

        LogWD.writeMsg(this, 2, "获取当前可支持分辨率信息: errCode： " + errCode + "resolutionArray.size(): " + resolutionArray.size());

        ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, resolutionArray);
        listView.setAdapter(resolutionChooseAdapter);
        listView.setOnItemClickListener(this);
        // The popup is a fixed 100 dp wide and wraps its content height.
        popupWindow = new PopupWindow(contentView, AppSrceenInfo.getInstance().dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The x offset of minus 50 dp plus half the icon width centres the popup under the icon.
        // For example, at density 3 with a 96 px icon: -150 + 48 = -102, so the 300 px popup's
        // centre sits at -102 + 150 = 48, the icon's centre.
        popupWindow.showAsDropDown(mCameraResolution, (-AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth() / 2), 0);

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
                // Reads the entry on the worker thread by the clicked position; resolutionArray is
                // only refilled when changeResolution opens a new popup.
                AOADeviceCameraResolution aoaDeviceCameraResolution = resolutionArray.get(position);
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();

                int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);

                LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());

                // Only width, height and the default frame interval are changed; the format and
                // the other config fields keep the values just read back.
                if (errCode == 0) {
                    aoaDeviceCameraConfig.SetWidth(aoaDeviceCameraResolution.wWidth);
                    aoaDeviceCameraConfig.SetHeight(aoaDeviceCameraResolution.wHeight);
                    aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraResolution.dwDefaultFrameInterval);

                    errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);

                    LogWD.writeMsg(this, 2, "设置当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());


                    if (errCode == 0) {

                        if (aoaDeviceCameraConfig.bFormatType == 2) {

                        }
                    }
                }
                // The reported code comes from cameraConfigGet if the read failed, and otherwise
                // from cameraConfigSet.
                Message msg = Message.obtain();
                msg.what = SET_RESOLUTION_BACK;
                msg.obj = errCode;
                mHandler.sendMessage(msg);
            }
        }.start();


    }

    /**
     * Steps the preview by 90 degrees per tap. For example, with CAMERA_ROTATE_TIMES at 3 the new
     * angle is 360, which wraps to 0, and the counter resets to 0. The next tap then gives 90 with
     * the counter at 1.
     */
    private void cameraRotate() {
        float lastRotate = Constant.CAMERA_ROTATE;
        Constant.CAMERA_ROTATE = Constant.CAMERA_ROTATE_TIMES * 90 + 90;

        if (Constant.CAMERA_ROTATE == 360) {
            Constant.CAMERA_ROTATE = 0;
        }

        if (Constant.CAMERA_ROTATE_TIMES == 3) {
            Constant.CAMERA_ROTATE_TIMES = 0;
        } else {
            Constant.CAMERA_ROTATE_TIMES++;
        }
        Matrix matrix = mCameraShowView.getmMatrix();
        RectF rectF = mCameraShowView.getmImageRect();
        // postRotate composes with the matrix the view already holds, so only the change from the
        // previous angle is added to the rotation on screen.
        matrix.postRotate(Constant.CAMERA_ROTATE - lastRotate, rectF.centerX(), rectF.centerY());
        mCameraShowView.setImageMatrix(matrix);
        mCameraShowView.applyMatrix();
    }

    /**
     * A null timer means no recording UI is active, so the tap starts a recording; otherwise it
     * stops the recording and restores the normal controls.
     */
    private void takeVideo() {
        if (timer == null) {
            startSendRecoder();
        } else {
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
    }

    /**
     * Called only when the start message reports success. It hides the controls that must not be
     * used while recording and sets the global IS_RECODER_VIDEO flag that onClick and
     * setButtonIsHide check.
     */
    private void reflshUI2Recoder() {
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
        timer = new Timer();
        // The first tick fires at once, so the counter shows 0 right away and then advances every
        // second.
        timer.schedule(new ReflashTimerTask(), 0, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
        Constant.IS_RECODER_VIDEO = true;

    }

    /**
     * Builds the file name from the current time with colons turned into underscores, then starts
     * the recorder off the UI thread.
     */
    private void startSendRecoder() {
        new Thread() {
            @Override
            public void run() {
                String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
                String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + timeFromLong;
                // The path is published before recording starts so the finish handler can record
                // it as the last saved item. Video's muxer writes it with ".mp4" added.
                Constant.RECODER_VIDEO_PATH = savePath + ".mp4";
                LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
                Video.getInstance().handleStartRecording(savePath,Constant.RECODER_VIDEO_WIDTH, Constant.RECODER_VIDEO_HEIGHT);

                // Success is reported as a fixed 0 regardless of what handleStartRecording did.
                int errCode = 0;
                LogWD.writeMsg(this, 16, "jpeg2videoBegin errCode: " + errCode);
                Message msg = Message.obtain();
                msg.arg1 = errCode;
                msg.what = TAKE_VIDEO_START_RECODER;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Restores the normal controls and stops the per-second timer.
     */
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
        // Reached only where timer is non-null: the stop branch of takeVideo and onDestroy.
        timer.cancel();
        timer = null;
        mRecoderTime = 0;
        // mRecoderTime is already 0 at this point, so this message clears the on-screen counter.
        mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
        mTakeVideoTimeDot.clearAnimation();

    }

    /**
     * The progress dialog is shown on the UI thread before the worker starts. The worker clears
     * IS_RECODER_VIDEO before stopping the recorder, and the TAKE_VIDEO_FINISH_RECODER case in
     * mHandler hides the dialog when the page is visible.
     */
    private void sendFinishRecoder() {

        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);

        new Thread() {
            @Override
            public void run() {
                Constant.IS_RECODER_VIDEO = false;
                Video.getInstance().handleStopRecording();
                int errCode = 0;
                LogWD.writeMsg(this, 16, "jpeg2videoEnd errCode: " + errCode);
                Message msg = Message.obtain();
                msg.arg1 = errCode;
                msg.what = TAKE_VIDEO_FINISH_RECODER;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Plays the shutter sound at once, then saves on a worker thread and reports the result
     * through TAKE_PHOTO_BACK.
     */
    private void takePhoto() {

        LogWD.writeMsg(this, 16, "take photo" );
        UtilTools.playTakePhotoAudio(this);
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean saveIsSuccful = isSavePhotoSuccful();
                Message msg = Message.obtain();
                msg.what = TAKE_PHOTO_BACK;
                msg.obj = saveIsSuccful;
                mHandler.sendMessage(msg);
            }

        };
        thread.start();
    }

    /**
     * Runs on a worker thread. It makes sure the save folder exists, creates an empty file, then
     * writes mBitmap into it. Only a full success registers the file with the media database and
     * records it as the last save; any failure returns false.
     */
    private boolean isSavePhotoSuccful() {

        String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        File file = new File(AppPathInfo.getSaveCameraDataPath());
        if (!file.exists()){
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + timeFromLong + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this,16,"take photo savePath: " + savePath);
        boolean saveIsSuccful = UtilTools.createFileInfSdcard(savePath);
        LogWD.writeMsg(this,16,"take photo creat savePath: " + saveIsSuccful);
        if (saveIsSuccful) {
        	saveIsSuccful = FileUtil.bytesToImageBitmap(mBitmap, savePath);
        	if (saveIsSuccful) {
        		OperateLocalMedia.getInstance().updateMediaSqlite(this, savePath);
        		spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
        	}
        }
        LogWD.writeMsg(this,16,"take photo save: " + saveIsSuccful);
        return saveIsSuccful;
    }

    @Override
    public void onProgressChange(int duration, int progress, int changeProgress) {
        Matrix matrix = mCameraShowView.getmMatrix();
        RectF rectF = mCameraShowView.getmImageRect();
        matrix.postRotate(changeProgress, rectF.centerX(), rectF.centerY());
        mCameraShowView.setImageMatrix(matrix);
        mCameraShowView.applyMatrix();
        Constant.CAMERA_ROTATE = progress;
    }

    @Override
    public void onProgressChangeEnd(int duration, int progress, int changeProgress) {

    }

    /**
     * Runs on the main thread because registerReceiver is called without a handler, so it can
     * touch views and call takeVideo directly.
     */
    private class HomePageRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionCode = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + actionCode);
            switch (actionCode) {
                case "DeviceStatusChangeNotifyReflash":
                    // IS_DEVICE_PULLOUT stops onStop from showing a floating window for a device
                    // that is gone.
                    Constant.IS_DEVICE_PULLOUT = true;
                    Constant.IS_USTORAGE_MODE = false;
                    // Goes through takeVideo, which takes its stop branch because a running
                    // recording has a non-null timer.
                    if (Constant.IS_RECODER_VIDEO) {
                        takeVideo();
                    }
                    if (mWindowsView != null && mWindowManager != null){
                        mWindowManager.removeView(mWindowsView);
                        mWindowsView = null;
                    }
                    // A visible page hands over to the init page; a page in the background just
                    // closes itself.
                    if (isVisible){
                        Constant.IS_INITPAGE_SHOW = true;
                        MainFrameHandleInstance.getInstance().showInitActivity(HomepageRotationOffetActivity.this);
                    } else {
                        HomepageRotationOffetActivity.this.finish();
                    }
                    break;
                case "languageChangeNotify":
                    break;
                case "Device_Temperature":
                    LogWD.writeMsg(this,4,"温度变化");
                    break;
            }
        }
    }

    /**
     * Switches the shutter to video and shows the time counter row; the secondary button's icon
     * then offers a switch back to photo.
     */
    private void setVideoMode() {
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_photo);
    }

    /**
     * Switches the shutter to photo and hides the time counter; the secondary button's icon offers
     * video.
     */
    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_photo_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_video);
    }

    /**
     * Listens for device removal, language changes and temperature updates; the last two are only
     * logged or ignored by the receiver.
     */
    public void registerBoadcastReceiverHandle() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("Device_Temperature");
        mRegisterBoadcastReceiver = new HomePageRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver, intentFilter);
    }

    /**
     * Runs on the Timer's own thread. It posts the current count before incrementing, so the tick
     * at 0 s shows 0 and the tick at 1 s shows 1.
     */
    private class ReflashTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
            mRecoderTime++;
        }
    }

    /**
     * Adds a 210 by 135 dp preview at the top left of the screen. The overlay type depends on the
     * API level, and FLAG_NOT_FOCUSABLE leaves key input to whatever app is in front.
     */
    private void showWindowview() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayout = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        mLayout.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayout.format = PixelFormat.RGBA_8888;
        mLayout.gravity = Gravity.TOP | Gravity.LEFT;   //初始位置
        mLayout.width = AppSrceenInfo.getInstance().dip2px(this,210);
        mLayout.height = AppSrceenInfo.getInstance().dip2px(this,135);
        mWindowsView = View.inflate(this, R.layout.window_view_camera, null);
        ImageView  removeView = mWindowsView.findViewById(R.id.small_rempve_view);
        ImageView smallCameraTakePhoto = mWindowsView.findViewById(R.id.small_camera_take_action);
        removeView.setOnClickListener(this);
        smallCameraTakePhoto.setOnClickListener(this);
        mWindowIv = (ImageView) mWindowsView.findViewById(R.id.small_microscope_photoview);
        // Starts with the last frame, which is null if none has arrived; later frames reach it
        // through the REFLASH_IMAGE_SHOW case.
        mWindowIv.setImageBitmap(mBitmap);
        mWindowManager.addView(mWindowsView, mLayout );
        // Dragging moves the window. The touch offset inside the view is recorded on ACTION_DOWN
        // so the window does not jump under the finger.
        mWindowsView.setOnTouchListener(new View.OnTouchListener() {
            float mTouchStartX;
            float mTouchStartY;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                x = event.getRawX();
                y = event.getRawY()-25; //25是系统状态栏的高度
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartX=event.getX();
                        mTouchStartY=event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: a raw touch at (400, 300) that grabbed the view 50 px from its
                        // left and 20 px from its top gives y = 300 - 25 = 275 and a window origin
                        // of (350, 255).
                        mLayout.x = (int) (x - mTouchStartX);
                        mLayout.y = (int) (y - mTouchStartY);
                        mWindowManager.updateViewLayout(mWindowsView, mLayout);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Applies one visibility value to every control and bar, including the main shutter.
     */
    private void setVisibility(int visibility){
        mCameraTopBar.setVisibility(visibility);
        mCameraBottomBar.setVisibility(visibility);
        mGotoSetting.setVisibility(visibility);
        mGotoSettingRl.setVisibility(visibility);
        mScreenChange.setVisibility(visibility);
        mCameraResolutionRl.setVisibility(visibility);
        mCameraResolution.setVisibility(visibility);
        mCameraTakeShow.setVisibility(visibility);
        mCameraSave.setVisibility(visibility);
        mScreenChangeRl.setVisibility(visibility);
        mCameraTopBar.setVisibility(visibility);
        mCameraTakeShow.setVisibility(visibility);
        mCameraSave.setVisibility(visibility);
        mCameraTakeAction.setVisibility(visibility);
    }
}
