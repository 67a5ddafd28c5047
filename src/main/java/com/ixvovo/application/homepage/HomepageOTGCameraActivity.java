/*
 * Runs the OTG camera home screen: it shows live frames from a USB video camera, takes photos and
 * records videos, lets the user change resolution and rotate the preview. The camera helper's
 * callbacks drive the flow: a device is attached, permission is requested, the camera connects and
 * the preview starts when the view's surface exists. Each preview frame is decoded on a worker
 * thread and handed to mHandler, which updates views on the main thread. Photo and video saves
 * store their path under Constant.LAST_SAVE_PATH, which the save thumbnail reads back. Detaching
 * or losing the device sends the user to the init activity.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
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
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.view.CirqueProgressControlViewNew;
import com.ixvovo.application.homepage.view.GlideCircleTransform;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * OTG camera home page.
 */
public class HomepageOTGCameraActivity extends Activity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback,
        UVCCameraHelper.OnMyDevConnectListener, View.OnClickListener, AdapterView.OnItemClickListener,
        CirqueProgressControlViewNew.OnProgressChangeListener {
    /**
     * Displays each decoded preview frame; its matrix is also what onProgressChange turns to
     * rotate the picture.
     */
    private TransformativeImageView mCameraShowView;//show images
    /**
     * Message codes for mHandler; worker threads, capture callbacks and the timer task send these
     * so the UI work runs on the main thread.
     */
    public static final int TAKE_PHOTO_BACK = 0;
    public static final int TAKE_VIDEO_FINISH_RECODER = 1;
    public static final int TAKE_VIDEO_REFLASH_TIME = 2;
    public static final int REFLASH_IMAGE_SHOW = 3;
    private CirqueProgressControlViewNew mCirqueProgressRotation;//progress bar top
    private UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;
    private ImageView mCameraTakeShow, mCameraTakeAction, mCameraSave, mCameraResolution;
    private RelativeLayout mCameraResolutionRl, mGotoSettingRl, mScreenChangeRl;
    private LinearLayout mTakeVideoTimeRl;
    private ImageView mScreenChange, mGotoSetting;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;
    /**
     * isRequest stops a second permission request until the device is detached; isPreview records
     * whether the preview was started, so start and stop run once per surface.
     */
    private boolean isRequest, isPreview;
    private Timer timer;
    private boolean isGuideViewShow = false;
    /**
     * Chooses what the shutter button does: true takes a photo, false starts or stops a recording;
     * only setPhotoMode and setVideoMode change it.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;
    private GuideView mGguideView;
    private SpUtils spUtils;
    /**
     * True between onStart and onStop; onDisConnectDev uses it to choose between opening the init
     * page and finishing.
     */
    private boolean isVisible = true;
    private Animation alphaAnimation;
    private RelativeLayout mCameraTopBar;
    private boolean isLand;//land or portrait
    private PopupWindow popupWindow;//resolution choose window
    private ArrayList<AOADeviceCameraResolution> mResolutionList;
    /**
     * Set just before a resolution change, so the disconnect that follows is treated as expected
     * and not as the device being lost.
     */
    private boolean isSetResolution = false;

    /**
     * Made on the main thread with no looper argument, so it is bound to the main looper and every
     * case below runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // The shutter button was disabled in onClick before the capture; enabling it here
                // allows the next photo only after the file is saved.
                case TAKE_PHOTO_BACK:
                    //take photo after
                    mCameraTakeAction.setEnabled(true);
                    // takePhoto stored the new path under LAST_SAVE_PATH before sending this
                    // message, so the thumbnail now shows the new photo.
                    showLastTakeDataThumb();//show photo thumb
                    UtilTools.showToast(HomepageOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageOTGCameraActivity.this));
                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    showLastTakeDataThumb();//show video thumb
                    reflashUI2RecoderEnd();
                    Toast.makeText(HomepageOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageOTGCameraActivity.this), Toast.LENGTH_SHORT).show();
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    //video
                    int mRecoderTime = (int) msg.obj;
                    // msg.obj holds whole seconds from ReflashTimerTask, or 0 from
                    // reflashUI2RecoderEnd; for example 65 becomes 65000 ms before formatting.
                    String timeToStr = VideoUtils.timeToStr(mRecoderTime * 1000);
                    mTakeVideoTime.setText(timeToStr);
                    break;
                case REFLASH_IMAGE_SHOW:
                    // The bitmap may be null when byteToBitmap failed to decode a frame.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mCameraShowView.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters: initView finds the views that initData and
        // initListener use, and initData gets mCameraHelper, which initListener needs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otgcamera_homepage);
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        //This activity need prevent sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //close accept license
        AcceptLicenseInstance.getInstance().closeLicenseFinish();

        initView();//view
        initData();//data
        acceptLicense();//accept library callback
        initListener();//listener
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration runs on every start, while onDestroy unregisters and releases the helper
        // once.
        Constant.IS_USTORAGE_MODE = false;
        isVisible = true;
        //accept device plug in and out
        if (mCameraHelper != null) {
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
        // Returning true for the back key consumes it, so the activity is not closed directly and
        // the exit dialog decides; other keys keep the default behavior.
        boolean isExit = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog dialog = new AppExitDialog(this, R.style.wdDialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            default:
                isExit = super.onKeyDown(keyCode, event);
                break;
        }
        return isExit;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //release
        FileUtils.releaseFile();
        // USB events are unregistered before the helper is released; cancelling the timer stops
        // the recording clock if the activity dies mid-record.
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void initView() {
        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mCirqueProgressRotation = (CirqueProgressControlViewNew) findViewById(R.id.camera_rotation_progress);
        mUVCCameraView = (CameraViewInterface) findViewById(R.id.homepage_camera_view);
        mCameraTakeShow = (ImageView) findViewById(R.id.camera_take_action_show);
        mCameraTakeAction = (ImageView) findViewById(R.id.camera_take_action);
        mCameraSave = (ImageView) findViewById(R.id.camera_save_data);
        mTakeVideoTimeRl = (LinearLayout) findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = (TextView) findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
        //resolution button
        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout) findViewById(R.id.camera_take_resolution_rl);
        //setting button
        mGotoSetting = (ImageView) findViewById(R.id.homepage_setting);
        mGotoSettingRl = (RelativeLayout) findViewById(R.id.homepage_setting_rl);
        //fullscreen button
        mScreenChangeRl = (RelativeLayout)findViewById(R.id.camera_take_screen_rl);
        mScreenChange = (ImageView)findViewById(R.id.camera_screen_change);
        //top bar for land hide and show
        mCameraTopBar = (RelativeLayout)findViewById(R.id.camera_top_bar);
    }

    /**
     * TAKE_ACTION_IS_PHOTO starts true, so the screen always opens in photo mode.
     */
    private void initData() {
        spUtils = new SpUtils(this);
        //Set save as a photo
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }
        //camera init
        mCameraHelper = UVCCameraHelper.getInstance();
        //set log path
        UVCCamera.mLogPath = AppPathInfo.getLogPath();
        //show to photo if has
        showLastTakeDataThumb();
    }

    /**
     * Shows the last saved photo or video, centre-cropped and then drawn as a circle; an empty
     * stored path falls back to the default icon, and any load error is printed and ignored.
     */
    private void showLastTakeDataThumb() {
        try {
            String lastPath = spUtils.getString(Constant.LAST_SAVE_PATH, "");
            if (!TextUtils.isEmpty(lastPath)) {
                Glide.with(HomepageOTGCameraActivity.this).load(lastPath).transform(new CenterCrop(this), new GlideCircleTransform(HomepageOTGCameraActivity.this)).into(mCameraSave);
            } else {
                Glide.with(HomepageOTGCameraActivity.this).load(R.drawable.ic_camera_photo_default).transform(new CenterCrop(this), new GlideCircleTransform(HomepageOTGCameraActivity.this)).into(mCameraSave);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the small button and its surrounding layout get the same listener, so either can be
     * tapped; onClick matches them by id.
     */
    private void initListener() {
        mGotoSetting.setOnClickListener(this);
        mGotoSettingRl.setOnClickListener(this);
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        mScreenChangeRl.setOnClickListener(this);
        mCameraTakeShow.setOnClickListener(this);
        mCameraTakeShow.setOnClickListener(this);
        mCameraTakeAction.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);
        //camera view set callback
        mUVCCameraView.setCallback(this);
        //camera callback init
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, this);
        // Each frame starts its own thread, so decoding and rotation never block the thread that
        // delivers frames; the result reaches the UI only through mHandler.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(final byte[] nv21Yuv) {
                //Accept the real-time yuv data callback
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        Bitmap bitmap = byteToBitmap(nv21Yuv);
                        Message msg = Message.obtain();
                        msg.what = REFLASH_IMAGE_SHOW;
                        msg.obj = bitmap;
                        mHandler.sendMessage(msg);
                    }
                };
                thread.start();
            }
        });
        //set circle progress change listener
        mCirqueProgressRotation.setChangeListener(this);
    }

    /**
     * Register the license callback when license checking is on
     * */
    private void acceptLicense() {
        // The listener is stored in a static field of the camera handler, and only when license
        // checking is switched on.
        if (FunctionSwitch.LICENSE_CHECK) {
            //accept license
            AbstractUVCCameraHandler.licenseDelegateListener = licenseDelegateListener;
        }
    }


    /**
     * CameraDialogParent needs to implement me
     * */
    @Override
    public USBMonitor getUSBMonitor() {
        // Gives the camera chooser dialog the same USB monitor that the helper set up in
        // initListener.
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onDialogResult(boolean canceled) {
        if (canceled) {
            UtilTools.showToast(this, "取消操作");
        }
    }

    /**
     * CameraViewInterface Implement the necessary listeners
     * */
    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // The preview starts only when the camera is already open and was not started, so a
        // surface recreated while the camera is closed does nothing.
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
        // Mirrors onSurfaceCreated: stop only what was started, and clear isPreview so the next
        // surface can start it again.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    /**
     * OnMyDevConnectListener listener
     * */
    @Override
    public void onAttachDev(UsbDevice device) {
        // When the helper has no devices, the user gets a message and no permission is asked for.
        if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
            UtilTools.showToast(this, "check no usb camera");
            return;
        }
        // request open permission
        if (!isRequest) {
            // isRequest is set before the request, so repeated attach events ask once;
            // onDettachDev clears it.
            isRequest = true;
            if (mCameraHelper != null) {
                mCameraHelper.requestPermission(0);
            }
        }
    }

    @Override
    public void onDettachDev(UsbDevice device) {
        // close camera
        if (isRequest) {
            // The camera is closed only if permission was asked for; clearing isRequest lets the
            // next attach ask again.
            isRequest = false;
            mCameraHelper.closeCamera();
        }
        LogWD.writeMsg(this, 4, "掉线");
        // Marks the device as offline in shared state, flags the init page as shown and opens it;
        // UVCCamera.mIsReset is set for the next connection.
        MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(0, HomepageOTGCameraActivity.this);
        Constant.IS_INITPAGE_SHOW = true;
        Constant.DEVICE_IS_ONLINE = false;
        MainFrameHandleInstance.getInstance().showInitActivity(HomepageOTGCameraActivity.this);
        UVCCamera.mIsReset = true;
    }

    @Override
    public void onConnectDev(UsbDevice device, boolean isConnected) {
        // A failed connection leaves isPreview false, so a later onSurfaceCreated can still start
        // the preview.
        if (!isConnected) {
            UtilTools.showToast(this, "fail to connect,please check resolution params");
            isPreview = false;
        } else {
            isPreview = true;
            UtilTools.showToast(this, "connecting");
            // wait for the camera to settle after connecting
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Waits 2500 ms off the main thread, so the UI stays responsive while the
                    // camera settles.
                    SystemClock.sleep(2500);
                    // Looper.prepare gives this thread its own looper, so Looper.myLooper() below
                    // returns it and not null.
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
        // A disconnect caused by a resolution change only shows a message and clears the flag, so
        // the next unexpected disconnect is handled as a lost device.
        if (isSetResolution) {
            isSetResolution = false;
            UtilTools.showToast(this, "disconnecting");
        } else {
            LogWD.writeMsg(this, 4, "掉线");
            // While visible the init page is opened; when in the background the activity just
            // finishes.
            if (isVisible) {
                Constant.IS_INITPAGE_SHOW = true;
                MainFrameHandleInstance.getInstance().showInitActivity(HomepageOTGCameraActivity.this);
            } else {
                finish();
            }
        }

    }


    /**
     * Set up the guide-view to guide user complete the first business
     * */
    private void setGuideView() {
        // The flag defaults to true, so the guide shows on the first run and is never shown again
        // once the user dismisses it.
        boolean isAppFirstRun = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
        if (isAppFirstRun) {
            View view = View.inflate(this, R.layout.guideview_layout, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            TextView clickView = (TextView) view.findViewById(R.id.guide_view_click);
            TextView contentView = (TextView) view.findViewById(R.id.guide_view_content);
            clickView.setText(Strings.getString(R.string.App_GuideView_Click, this));
            contentView.setText(Strings.getString(R.string.App_GuideView_Content, this));
            // Both guide texts use a font loaded from the app's assets.
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
            clickView.setTypeface(typeFace);
            contentView.setTypeface(typeFace);
            // The guide circles the camera view; while it is shown, isGuideViewShow makes onClick
            // ignore every button.
            mGguideView = GuideView.Builder.newInstance(this).setTargetView((View) mUVCCameraView).setCustomGuideView(view).setClickView(clickView).setDirction(GuideView.Direction.CENTER).setShape(GuideView.MyShape.CIRCULAR).setBgColor(getResources().getColor(R.color.guide_view_bg)).setOnClickViewListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //set guide view is dismiss
                    if (mGguideView != null) {
                        // Hiding the guide and storing false for the first-run flag must happen
                        // together, or the guide would come back on the next launch.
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

    @Override
    public void onProgressChange(int duration,int progress, int changeProgress) {
        //rotate image
        Matrix matrix = mCameraShowView.getmMatrix();
        // Rotates by the change since the last callback, not by the total, and the rotation is
        // added onto the current matrix around the image centre; for example two callbacks with
        // changeProgress 10 leave the picture turned a further 20 degrees.
        RectF rectF = mCameraShowView.getmImageRect();
        matrix.postRotate(changeProgress, rectF.centerX(), rectF.centerY());
        mCameraShowView.setImageMatrix(matrix);
    }


    @Override
    public void onProgressChangeEnd(int duration, int progress, int changeProgress) {
    }


    @Override
    public void onClick(View view) {
        // Every tap is dropped while the guide view is on screen.
        if (!isGuideViewShow) {
            switch (view.getId()) {
                // The resolution layout has no break, so it runs the same code as the resolution
                // button.
                case R.id.camera_take_resolution_rl:
                    //change resolution
                case R.id.camera_take_more_resolution:
                    //change resolution view
                    changeResolution();
                    break;
                case R.id.homepage_setting_rl:
                case R.id.homepage_setting:
                    //show setting view
                    MainFrameHandleInstance.getInstance().showSettingActivity(HomepageOTGCameraActivity.this);
                    break;
                case R.id.camera_save_data:
                    //show file activity
                    MainFrameHandleInstance.getInstance().showFileShowActivity(HomepageOTGCameraActivity.this);
                    break;
                case R.id.camera_take_action:
                    //photo or video
                    if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                        UtilTools.showToast(HomepageOTGCameraActivity.this, "sorry,camera open failed");
                        break;
                    }
                    if (TAKE_ACTION_IS_PHOTO) {
                        // The button stays disabled until TAKE_PHOTO_BACK arrives, which blocks a
                        // second capture while one is still being saved.
                        mCameraTakeAction.setEnabled(false);
                        takePhoto();
                    } else {
                        takeVideo();
                    }
                    break;
                case R.id.camera_take_action_show:
                    if (TAKE_ACTION_IS_PHOTO) {
                        //change to video
                        setVideoMode();
                    } else {
                        setPhotoMode();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void takePhoto() {
        // The capture time is made into part of the file name, with every ':' replaced by '_' so
        // the name has no colons.
        String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        String savePath = null;
        File file = new File(AppPathInfo.getSaveCameraDataPath());
        // The save folder is created on demand, so the first capture works even on a fresh
        // install.
        if (!file.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + timeFromLong + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
        // The callback records the file in the media database and stores it as the last save, then
        // hands the UI update to mHandler.
        mCameraHelper.capturePicture(savePath, new AbstractUVCCameraHandler.OnCaptureListener() {
            @Override
            public void onCaptureResult(String path) {
                //take photo over and return take path.
                //Insert local media database
                OperateLocalMedia.getInstance().updateMediaSqlite(HomepageOTGCameraActivity.this, path);
                spUtils.putString(Constant.LAST_SAVE_PATH, path);
                mHandler.sendEmptyMessage(TAKE_PHOTO_BACK);
            }
        });
    }

    /**
     * Take video or finish take video
     */
    private void takeVideo() {
        // One button both starts and stops: the helper's recording state chooses which.
        if (!mCameraHelper.isRecording()) {
            // The flag is set before recording begins so that onRecordResult accepts the result;
            // it is cleared there, so each recording is reported once.
            Constant.IS_RECODER_VIDEO = true;
            String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
            // Unlike photos, the video path is given with no suffix.
            String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + timeFromLong;
            RecordParams params = new RecordParams();
            params.setRecordPath(savePath);
            params.setRecordDuration(0);//no limit
            params.setVoiceClose(true);    // is mute mode
            mCameraHelper.startRecording(params, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                @Override
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                }

                @Override
                public void onRecordResult(String videoPath) {
                    //finish take video and callback
                    if (Constant.IS_RECODER_VIDEO) {
                        // The video path becomes the last save, so the thumbnail shows the video
                        // once TAKE_VIDEO_FINISH_RECODER is handled.
                        spUtils.putString(Constant.LAST_SAVE_PATH, videoPath);
                        mHandler.sendEmptyMessage(TAKE_VIDEO_FINISH_RECODER);
                        Constant.IS_RECODER_VIDEO = false;
                    }
                }
            });
            UtilTools.showToast(this, "start record...");
            reflshUI2Recoder();//refresh ui to Recoder
        } else {
            // The UI is reset right away; the finish message later calls reflashUI2RecoderEnd
            // again, which the timer null check allows.
            mCameraHelper.stopRecording();
            reflashUI2RecoderEnd();//save and refresh ui end to Recoder
            UtilTools.showToast(this, "stop record...");
        }
    }

    /**
     * Counts seconds for the recording label; each tick sends the current count, then increments
     * it.
     */
    private class ReflashTimerTask extends TimerTask {
        private int mRecoderTime = 0;

        @Override
        public void run() {
            // Runs on the Timer's thread, so the count goes through mHandler instead of touching
            // the TextView.
            Message msg = Message.obtain();
            msg.obj = mRecoderTime;
            msg.what = TAKE_VIDEO_REFLASH_TIME;
            mHandler.sendMessage(msg);
            mRecoderTime++;
        }
    }

    /**
     * Refresh the UI to video mode
     */
    private void reflshUI2Recoder() {
        // Hides settings, resolution, mode switch and the save thumbnail, so none of them can be
        // used while recording.
        mGotoSettingRl.setVisibility(View.GONE);
        mScreenChange.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraTakeShow.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mScreenChangeRl.setVisibility(View.GONE);
        if(isLand){
            mCameraTopBar.setVisibility(View.GONE);
        }
        mCameraTakeAction.setImageResource(R.drawable.ic_camera_take_video_press);
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        mTakeVideoTime.setVisibility(View.VISIBLE);
        // A new Timer each time because a cancelled Timer cannot be reused; the first tick comes
        // after 1000 ms and carries 0, so at 2 s the label reads the time for 1000 ms.
        timer = new Timer();
        timer.schedule(new ReflashTimerTask(), 1000, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
    }

    private void reflashUI2RecoderEnd() {
        // Restores the controls hidden by reflshUI2Recoder; the screen-change button and its
        // layout stay hidden.
        mGotoSetting.setVisibility(View.VISIBLE);
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mScreenChange.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraTakeShow.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mScreenChangeRl.setVisibility(View.GONE);
        if(isLand){
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        mTakeVideoTime.setVisibility(View.INVISIBLE);
        // may already have been stopped when recording was ended by hand
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Sending 0 resets the label to zero time for the next recording.
        Message msg = Message.obtain();
        msg.obj = 0;
        msg.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(msg);
        mTakeVideoTimeDot.clearAnimation();
    }

    private void setVideoMode() {
        // The mode button shows the icon of the other mode, the one a tap will switch to.
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_photo);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_photo_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_video);
    }


    /**
     * A resolution was chosen from the list
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes first, then isSetResolution is set before the change, so the disconnect
        // it may cause is treated as expected.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        isSetResolution = true;
        AOADeviceCameraResolution aoaDeviceCameraResolution = mResolutionList.get(position);
        // The chosen row is saved in UVCCamera.mIndex; changeResolution reads it to mark the
        // current size the next time the list opens.
        UVCCamera.mIndex = position;
        mCameraHelper.updateResolution(aoaDeviceCameraResolution.wWidth,aoaDeviceCameraResolution.wHeight);
        popupWindow.dismiss();
    }

    /**
     * Change Resolution Method
     */
    private void changeResolution() {
        //choice
        View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
        // The list is rebuilt from the camera each time, so it follows what the connected camera
        // supports now.
        ListView listView = (ListView) contentView.findViewById(R.id.pop_resolution_lv);
        mResolutionList = getResolutionList();
        // With an empty list no popup is made, so the button does nothing.
        if (mResolutionList.size() > 0) {
            AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
            // UVCCamera.mIndex must be a valid index into the newly built list; the config built
            // from it tells the adapter which size is current.
            AOADeviceCameraResolution aoaDeviceCameraResolution = mResolutionList.get(UVCCamera.mIndex);
            aoaDeviceCameraConfig.SetWidth(aoaDeviceCameraResolution.wWidth);
            aoaDeviceCameraConfig.SetHeight(aoaDeviceCameraResolution.wHeight);
            ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, mResolutionList);
            listView.setAdapter(resolutionChooseAdapter);
            listView.setOnItemClickListener(this);
            // The left shift by dip2px(50), half of the dip2px(100) width, plus half of the
            // button's measured width, lines the popup's centre up under the button's centre.
            popupWindow = new PopupWindow(contentView, AppSrceenInfo.getInstance().dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // show popupWindow adjustment position
            popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth() / 2, 0);
        }

    }

    /**
     * 获取分辨率数据
     */
    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        // Converts each supported size into a width and height entry, skipping null sizes; a null
        // or empty list from the helper gives an empty result.
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();
        ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<AOADeviceCameraResolution>();
        if (list != null && list.size() != 0) {
            for (Size size : list) {
                if (size != null) {
                    AOADeviceCameraResolution aoaDeviceCameraResolution = new AOADeviceCameraResolution();
                    aoaDeviceCameraResolution.SetWidth(size.width);
                    aoaDeviceCameraResolution.SetHeight(size.height);
                    resolutionArray.add(aoaDeviceCameraResolution);
                }
            }
        }
        return resolutionArray;
    }

    /**
     * byte 转化为 Bitmap
     */
    public Bitmap byteToBitmap(byte[] imgByte) {
        // Decodes the frame bytes at full size (inSampleSize 1); if they cannot be decoded, the
        // bitmap is null.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            InputStream input = new ByteArrayInputStream(imgByte);
            SoftReference<Bitmap> softRef = new SoftReference<>(BitmapFactory.decodeStream(input, null, options));
            bitmap = softRef.get();
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //rotate bitmap
            if (Constant.CAMERA_ROTATE != 0) {
                // Rotates only for a non-zero Constant.CAMERA_ROTATE; a null bitmap passes through
                // rotateBitmap unchanged.
                bitmap = rotateBitmap(bitmap, Constant.CAMERA_ROTATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while decoding or rotating gives null, which the REFLASH_IMAGE_SHOW case
            // passes to the image view.
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Rotate the bitmap by the given angle
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        // Rotates by alpha degrees around the origin of the whole bitmap; for example, 90 degrees
        // turns a 640x480 frame into 480x640.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        // Bitmap.createBitmap can return the source itself when no change is needed, which the
        // check below handles.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // When the same object comes back, it must not be recycled, since it is the result being
        // returned.
        if (newBM.equals(origin)) {
            return newBM;
        }
        // The source is recycled only when a new bitmap was made, so its pixel memory is freed at
        // once.
        origin.recycle();
        return newBM;
    }

    /**
     * Support license callback
     */
    private UVCCamera.LicenseDelegateListener licenseDelegateListener = new UVCCamera.LicenseDelegateListener() {
        @Override
        public void acceptLicenseFinish(byte[] licenseBuf) {
            // Called with the license buffer read from the device; the buffer is passed on with
            // this activity as context.
            LogWD.writeMsg(this, 2, "松翰license");
            //license buffer received, hand it on
            AcceptLicenseInstance.getInstance().licenseBufHandler(HomepageOTGCameraActivity.this, licenseBuf);
        }

        @Override
        public void deviceTakePhotoClick() {

        }

    };
}
