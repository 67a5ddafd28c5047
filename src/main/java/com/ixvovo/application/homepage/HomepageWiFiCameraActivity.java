/*
 * Runs the Wi-Fi camera's live preview page. Frames come from the shared LoopThreadRotation thread
 * as Bitmap messages on mHandler and are drawn into one of two image views; the second view is
 * used when the device reports angle support. Taps, device button codes and gesture callbacks are
 * handled on the UI thread. Device commands for resolution, brightness, recording and photo saving
 * run on short-lived worker threads that report back by posting message codes to mHandler. A
 * non-null timer marks a recording in progress, and touchTimer counts mTouchTimeNum down to hide
 * the controls; static Constant flags carry mode and recording state between these paths.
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
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

/**
 * WIFI连接功能的主界面
 */
public class HomepageWiFiCameraActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, DialScaleCircle.OnProgressChangeListener,
        UpglideActionRelative.OnButtonClickListener, ProgressBarView.onProgressChangeLisener, LoopThreadRotation.IProgressChange {
    /**
     * These message codes share mHandler with TUO_LUO_YI_JIAOZHUN (9), the LoopThreadRotation
     * codes 100, 101, 301 and 302, and the InitCameraDataInstance codes 120 and 121. A new code
     * must not reuse any of them.
     */
    public static final int                                    DEVICE_TAKE_PHOTO_CLICK = 5;                                            //拍照
    /**
     * Handled by mHandler: resets the hide countdown, shows the controls so the recording state
     * stays visible, and toggles recording through takeVideo.
     */
    public static final int                                    DEVICE_TAKE_VIDEO_CLICK = 7;                                            //录像
    /**
     * Posted by takePhoto's worker with a boxed Boolean in msg.obj; the handler casts obj to
     * Boolean, so any other type would throw.
     */
    public static final int                                    TAKE_PHOTO_BACK = 0;                                                    //设备拍照成功
    /**
     * Posted by startSendRecoder with the error code in arg1; 0 switches the page into its
     * recording layout.
     */
    public static final int                                    TAKE_VIDEO_START_RECODER = 1;                                           //开始录像
    /**
     * msg.obj holds an Integer count of whole seconds from ReflashTimerTask, or 0 from
     * reflashUI2RecoderEnd to clear the display.
     */
    public static final int                                    TAKE_VIDEO_REFLASH_TIME = 2;                                            //刷新录像时间
    /**
     * Posted by sendFinishRecoder's worker with the error code in arg1 once the recording has been
     * stopped and registered.
     */
    public static final int                                    TAKE_VIDEO_FINISH_RECODER = 3;                                          //完成录像
    /**
     * Posted by both the startup resolution change in setHighResolution and the user's choice in
     * onItemClick, with an Integer error code in msg.obj.
     */
    public static final int                                    SET_RESOLUTION_BACK = 6;                                                //修改完分辨率返回
    private TransformativeImageView                            mCameraShowView;
    private TransformativeImageView2                           mCameraShowView2;                                                //图片显示View
    private LinearLayout                                       mButtonBar;                                                      //按钮栏
    private RelativeLayout                                     mTakeVideo;                                                      //视频模式
    private RelativeLayout                                     mTakePhoto;                                                      //拍照模式
    private RelativeLayout                                     mCameraResolutionRl;                                             //切换分辨率
    private RelativeLayout                                     mCameraSave;                                                     //保存
    private RelativeLayout                                     mGotoSettingRl;                                                  //进入设置
    private RelativeLayout                                     mCameraCompare;                                                  //对比
    private RelativeLayout                                     mCameraLight;                                                    //亮度
    private LinearLayout                                       mTakeVideoTimeRl;                                                //录像时间显示区域
    private TextView                                           mTakeVideoTime;                                                  //录像时间
    private View                                               mTakeVideoTimeDot;                                               //录像
    private ImageView                                          mCameraResolution;                                               //切换分辨率
    private RelativeLayout                                     mCameraTopBar;                                                   //顶部栏，录像时间，切换视频图片大小
    private DialScaleCircle                                    mDialScaleCircle;                                                //刻度画布
    private UpglideActionRelative                              mUpglideActionRelative;                                          //上滑手势监听
    private boolean                                            isPreview;                                                       //是否正在预览中
    /**
     * Interactions reset this to 6. TouchTimerTask takes one off per second and hides the controls
     * when it reaches 0, then leaves it at 0 until the next reset.
     */
    private final AtomicInteger                                mTouchTimeNum = new AtomicInteger(6);                            //计数，6秒没有点击屏幕，按钮栏消失
    private PopupWindow                                        popupWindow;                                                     //分辨率选择
    private RelativeLayout                                     mFindNewLic;                                                     //查找新的证书
    private TextView                                           mFindNewLicTv;
    private ScaleShowView                                      mScaleShowView;
    private ProgressBarView                                    mProgressBarView;
    private SpUtils                                            spUtils;
    private TextView                                           mSkipView;
    private RelativeLayout                                     mGuideView;
    private boolean                                            isGuideViewShow = false;

    /**
     * Starts true, so initData always enters photo mode; setVideoMode and setPhotoMode switch it.
     */
    private boolean                                            TAKE_ACTION_IS_PHOTO = true;                                     // true:拍照  false:录像
    private boolean                                            isSetResolution = false;                                         //是否修改过分辨率
    /**
     * Created in reflshUI2Recoder and nulled in reflashUI2RecoderEnd, so non-null means the
     * recording layout is active; takeVideo and the device photo code branch on it.
     */
    private Timer                                              timer;                                                           //录制视频时间
    private Timer                                              touchTimer;                                                      //计数，6秒后影藏按钮栏
    /**
     * Only assigned on the cheap Wi-Fi path (getResolutionList2Cheap and onItemClick); photo
     * scaling and the compare bundle read it only when non-null.
     */
    private AOADeviceCameraResolution                          mAoaDeviceCameraResolution;                                      //当前分辨率
    private LicFindDownloadDialog                              licFindDownloadDialog;
    /**
     * Shared singleton that decodes frames and reports rotation; initCameraData points it at this
     * page's handler and media.
     */
    private LoopThreadRotation                                 mThread;                                                         //无限旋转的线程
    /**
     * Option list passed to the LibVLC constructor; cleared in onCreate so only the entries added
     * there are used.
     */
    private final ArrayList<String>                            args = new ArrayList<>();
    private LibVLC                                             mLibVLC;
    private Media                                              media;
    /**
     * onItemClick indexes this by list position, so it must be the same list the open popup's
     * adapter shows; changeResolution replaces it each time the popup opens.
     */
    private ArrayList<AOADeviceCameraResolution>               mResolutionList;                                                 //分辨率列表
    private boolean                                            isLand;                                                          //是否横屏
    /**
     * Latest frame shown. It is written on the UI thread by the REFLASH_IMAGE_SHOW case and read
     * by the photo worker, so a photo saves whatever frame was last displayed.
     */
    private Bitmap                                             mBitmap;
    private RelativeLayout                                     mZhezhao;                                                        //陀飞陀的蒙版
    /**
     * Stays true until the first onStop, so the firmware check in onStart runs only when the page
     * comes back to the foreground, not on its first start.
     */
    private boolean                                            isFirst = true;
    private boolean                                            isRequest;
    public static final int                                    TUO_LUO_YI_JIAOZHUN = 9;
    /**
     * Gates one delayed TUO_LUO_YI_JIAOZHUN message. OnChangeProgress clears it after posting, and
     * onStart sets it again for angle devices.
     */
    private boolean                                            mIsFirst = true;                                                 //用于记录 代表陀飞陀图片的第一次加载
    private Animation                                          alphaAnimation;

    @SuppressLint("HandlerLeak")
    private Handler                                            mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            // While a recording runs, the device's photo code stops and saves the recording
            // instead of taking a photo.
            case DEVICE_TAKE_PHOTO_CLICK:
                 if (timer != null) {
                    sendFinishRecoder();
                    reflashUI2RecoderEnd();

                }  else{
                    takePhoto();
                }
                break;

            case DEVICE_TAKE_VIDEO_CLICK:
                mTouchTimeNum.set(6);
                setVideoMode();
                mButtonBar.setVisibility(View.VISIBLE);
                // The resolution row stays hidden in angle mode, where that feature is disabled.
                mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE: View.VISIBLE);
                mCameraTopBar.setVisibility(View.VISIBLE);
                takeVideo();
                break;

            case TAKE_PHOTO_BACK: //设备拍照返回   手机之间抓拍返回
                boolean isSuccful = (Boolean) msg.obj;
                // A true result means the file was created and written; the media database and
                // last-save path were already updated on the worker.
                if (isSuccful) {
                    UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFiCameraActivity.this));
                } else {
                    UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFiCameraActivity.this));
                }
                break;

            case TAKE_VIDEO_START_RECODER:
                int errcode = msg.arg1;
                // An arg1 of 0 sets up the recording layout and starts the clock; startSendRecoder
                // posts 0 here.
                if (errcode == 0) {
                    reflshUI2Recoder();

                } else {
                    UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFiCameraActivity.this));
                }
                break;

            case TAKE_VIDEO_REFLASH_TIME:
                int mRecoderTime = (int) msg.obj;
                // The second count is scaled to milliseconds for timeToStr; for example a tick of
                // 75 passes 75000.
                String timeToStr = VideoUtils.timeToStr(mRecoderTime * 1000);
                mTakeVideoTime.setText(timeToStr);
                break;

            case TAKE_VIDEO_FINISH_RECODER:
                // Both branches record the video path as the last save and show the same toast;
                // the progress dialog opened by sendFinishRecoder is only dismissed while the page
                // is still alive.
                if (!HomepageWiFiCameraActivity.this.isFinishing() && !HomepageWiFiCameraActivity.this.isDestroyed()){
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    int errcode1 = msg.arg1;
                    if (errcode1 == 0) {
                        spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                        UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFiCameraActivity.this));
                    } else {
                        UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFiCameraActivity.this));
                    }
                }else {
                    int errcode2 = msg.arg1;
                    if (errcode2 == 0) {
                        spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                        UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFiCameraActivity.this));
                    } else {
                        UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFiCameraActivity.this));
                    }
                }

                break;
            case SET_RESOLUTION_BACK:
                int errCode = (int) msg.obj;
                // The toast and dismiss only happen when a popup exists, so the silent startup
                // change from setHighResolution, made before any popup, shows no toast. The dial
                // reset and the closing of the progress dialog run in every case.
                if (popupWindow != null) {
                    if (errCode == 0) {
                        UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFiCameraActivity.this));
                    } else {
                        UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFiCameraActivity.this));
                    }
                    popupWindow.dismiss();
                }
                mDialScaleCircle.setmIsRecover(true);
                mDialScaleCircle.invalidate();

                MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                break;

            case LoopThreadRotation.REFLASH_IMAGE_SHOW:
                Bitmap bitmap = (Bitmap) msg.obj;
                // Stored before display so takePhoto saves exactly the frame now on screen.
                mBitmap = bitmap;
                LogWD.writeMsg(this,2,"显示 bitmap："+bitmap);
                // Only one view is visible at a time: initData hides the first view on angle
                // devices and shows the second.
                if (mCameraShowView2.getVisibility() == View.VISIBLE) {
                    mCameraShowView2.setImageBitmap(bitmap);
                } else {
                    mCameraShowView.setImageBitmap(bitmap);
                }
                break;

            case LoopThreadRotation.TAKE_VIDEO_RECODER_ERROR: //结束录像
                sendFinishRecoder();
                break;

            case InitCameraDataInstance.INIT_CAMERA_DATA_FINISH: // 获取到了最新的视频和图片，启动对比
                Bundle bundle = new Bundle();
                // Opens the preview at its first item in compare mode. Width and height are added
                // only once a cheap Wi-Fi resolution has been chosen, because
                // mAoaDeviceCameraResolution is only set on that path.
                bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
                bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
                if (mAoaDeviceCameraResolution != null) {
                    Log.d("liusheng", "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth + "   wHeight:" + mAoaDeviceCameraResolution.wHeight);
                    LogWD.writeMsg(this,16, "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth + "   wHeight:" + mAoaDeviceCameraResolution.wHeight);
                    bundle.putInt(Constant.TAKE_PTOTO_WIDTH, mAoaDeviceCameraResolution.wWidth);
                    bundle.putInt(Constant.TAKE_PTOTO_HEIGHT, mAoaDeviceCameraResolution.wHeight);
                }
                MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(HomepageWiFiCameraActivity.this, bundle);
                break;

            case InitCameraDataInstance.INIT_CAMERA_DATA_NO://没有可以对比的照片，进行提示
                UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.File_Manager_No_Data_Saved, HomepageWiFiCameraActivity.this));
                break;

            case LoopThreadRotation.IMAGE_ZOOM_SMALL:
                // Zoom steps are bounded: shrinking happens only above 1.0 and enlarging only
                // below 2.0, and the new factor is shown after each step. These steps act on the
                // first view only.
                if (null != mCameraShowView && mCameraShowView.getmScaleFactorValue() > 1.0F) {
                    mCameraShowView.changeSmallOrBig(true);
                    float scaleFactor = mCameraShowView.getmScaleFactorValue();
                    showScaleValue(scaleFactor);
                }
                break;
            case LoopThreadRotation.IMAGE_ZOOM_BIG:
                if (null != mCameraShowView && mCameraShowView.getmScaleFactorValue() < 2.0F) {
                    mCameraShowView.changeSmallOrBig(false);
                    float scaleFactor = mCameraShowView.getmScaleFactorValue();
                    showScaleValue(scaleFactor);
                }
                break;
            case TUO_LUO_YI_JIAOZHUN:
                if (mCameraShowView2 != null){
                    // obj is the boxed Float angle posted by OnChangeProgress. The rotation is
                    // about the image centre and adds to the matrix's current rotation.
                    float angle = (float) msg.obj;
                    Matrix matrix = mCameraShowView2.getmMatrix();
                    RectF rectF = mCameraShowView2.getmImageRect();
                    matrix.postRotate(angle, rectF.centerX(), rectF.centerY());
                    mCameraShowView2.setImageMatrix(matrix);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Formats the factor with one decimal place and at least one integer digit; for example 1.46
     * gives "x 1.5" and 1.0 gives "x 1.0". If formatting throws, the raw float is shown instead.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ypc_otgcamera_homepage);
        LogWD.writeMsg(this,2, "onCreate：");
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        // Keeps the display on while the preview page is in the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        args.clear();
        args.add("-vvv");
        mLibVLC = new LibVLC(this, args);
        // Built once and handed to the frame thread in initCameraData; it and mLibVLC are released
        // together in onDestroy.
        media = new Media(mLibVLC, Uri.parse("aaa"));

        // Registered before the views exist. The receiver is also unregistered unconditionally in
        // onDestroy, so registration must not be skipped.
        registerReceiver();

        // Order matters: initData uses the views, and initCameraData must follow the creation of
        // media because it passes that object to the frame thread.
        initView();
        initData();
        initCameraData();
        initListener();
        // The device is told 0 here and in onResume and 1 in onPause, so the value tracks whether
        // the page is in the foreground.
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(0);
        LogWD.writeMsg(this,16, "cameraWifiSetSleep: " + 0);
        // When online licensing is required and the device is online, the controls are hidden and
        // the license dialog is shown. The ONLINE_BURNING_SUSS broadcast later restores the
        // controls and runs setGuideView again.
        if (FunctionSwitch.Lic_Need_Online_Burning && Constant.DeviceIsOnline) {
            FunctionSwitch.deviceModleName = SystemUtils.getDeviceModelName(this);
            FunctionSwitch.deveceWifiSsid = UtilTools.acceptCurrentWifiId(this);
           updataUi(false);
            licFindDownloadDialog = new LicFindDownloadDialog(this, FunctionSwitch.dialogTag);
            licFindDownloadDialog.show();
            if (!this.isFinishing() && !this.isDestroyed()) {
                licFindDownloadDialog.show();
            }

        }
        // Does nothing while online licensing is required; the receiver calls it again after
        // licensing succeeds.
        setGuideView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(0);
        LogWD.writeMsg(this,16, "cameraWifiSetSleep: " + 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(1);
        LogWD.writeMsg(this,16, "cameraWifiSetSleep: " + 1);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The page is in Wi-Fi mode whenever it is started, so the USB-storage flag is cleared.
        Constant.IS_USTORAGE_MODE = false;
        // Only below API 27 and only after the page has been stopped once: an angle device gets
        // the initial scale factor again and one more delayed calibration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1){
            AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
            int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
            if (errorCode == 0 && isSupportAngle(aoaDeviceFirmInfo, "WiFi-Camera-c-ear") && !isFirst){
                TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
                mIsFirst = true;
            }
        }
    }

    /**
     * True when the firmware model name equals cameraModel exactly (case-sensitive), or whenever the
     * device reports a nonzero angle capability, whatever its name. So setHighResolution's
     * "WiFi-Camera" check also passes for any angle-capable device.
     */
    private boolean isSupportAngle(AOADeviceFirmInfo aoaDeviceFirmInfo, String cameraModel) {
        // The angle capability is queried and logged even when the name already matches.
        int hasAngle = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiHasAngle();
        LogWD.writeMsg(this,16, "hasAngle: " + hasAngle);
        if (cameraModel.equals(aoaDeviceFirmInfo.getModelName())){
            return true;
        }else if (hasAngle != 0){
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the page has left the foreground at least once, which enables the check in
        // onStart.
        isFirst = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and an exit dialog is shown instead of finishing the page;
        // other keys go to default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog appExitDialog = new AppExitDialog(this, R.style.wdDialog);
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled first so no hide task can post UI work after destruction.
        if (touchTimer != null) {
            touchTimer.cancel();
            touchTimer = null;
        }
        // A recording still running on the device is stopped and saved, and its timer cancelled.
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
        // The flag is static, so it is cleared here so that a page opened later does not inherit
        // angle mode.
        Constant.mIsTuoluoyi = false;
        unregisterReceiver(mWifiChangeReceiver);
        // The media handed on is never played; it and LibVLC are released with the page.
        media.release();
        mLibVLC.release();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The layout must contain every id looked up here; a missing id gives null and fails
        // later, in initData or initListener.
        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mCameraShowView2 = (TransformativeImageView2) findViewById(R.id.homepage_camera_photoview2);
        // A static value, set before any frame is shown so the second view opens at this scale;
        // onStart sets it again for angle devices.
        TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
        // Angle mode is set on the second view for every device; whether that view is used is
        // decided by its visibility in initData.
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

    /**
     * 初始化数据
     */
    private void initData() {
        // Must exist before setGuideView and the handler cases that write the last-save path, all
        // of which run after initData.
        spUtils = new SpUtils(this);
        //设置默认模式为拍照
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();

        } else {
            setVideoMode();
        }

        // A negative value is treated as no brightness support, and the light button stays as laid
        // out; for example 40 shows the bar at 40 of 100.
        int wifiLightGet = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiLightGet();
        LogWD.writeMsg(this,16, "wifiLightGet: " + wifiLightGet);
        if (wifiLightGet >= 0) {
            mCameraLight.setVisibility(View.VISIBLE);
            mProgressBarView.setDraggingEnabled(true);
            mProgressBarView.setMax(100);
            mProgressBarView.setProgress(wifiLightGet);
        }
        AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
        // On angle devices the first view, resolution row, compare button and swipe gesture are
        // hidden, the second view and its mask are shown, and Constant.mIsTuoluoyi is set for the
        // other handlers.
        if (isSupportAngle(aoaDeviceFirmInfo, "WiFi-Camera-c-ear")) {
            Constant.mIsTuoluoyi = true;
            mCameraShowView.setVisibility(View.GONE);
            mCameraResolutionRl.setVisibility(View.GONE);
            mCameraCompare.setVisibility(View.GONE);
            mUpglideActionRelative.setVisibility(View.GONE);
            mCameraShowView2.setVisibility(View.VISIBLE);
            mZhezhao.setVisibility(View.VISIBLE);
        }else {
            Constant.mIsTuoluoyi = false;
        }
        // Reuses the firmware info just read; isSupportAngle is called again there with a
        // different model name.
        setHighResolution(aoaDeviceFirmInfo);
    }

    /**
     * Selects the widest listed resolution and sets it on the device if its height differs from
     * the current config. SET_RESOLUTION_BACK is always posted, so the progress dialog opened
     * below is closed on success and failure alike.
     */
    private void setHighResolution(AOADeviceFirmInfo aoaDeviceFirmInfo) {
        //启动时设置设备支持的最高分辨率
        if (isSupportAngle(aoaDeviceFirmInfo, "WiFi-Camera")) {
            final ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
            int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiResolutionGet(resolutionArray);
            LogWD.writeMsg(this,2, "获取分辨率 errorCode： " + errorCode);
            // If the list cannot be read or is empty, no dialog is shown and no message is posted.
            if (errorCode == 0 && resolutionArray.size() > 0) {
                MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // Starts from the first entry so a result exists even if every width is 0.
                        // Because the test is <=, a tie in width goes to the later entry; for
                        // example 640x480, 1280x720 and 1920x1080 yield 1920x1080.
                        AOADeviceCameraResolution tempAoaDeviceCameraResolution = resolutionArray.get(0);
                        int wWidth = 0;
                        for (AOADeviceCameraResolution aoaDeviceCameraResolution : resolutionArray) {
                            if (wWidth <= aoaDeviceCameraResolution.wWidth){
                                wWidth = aoaDeviceCameraResolution.wWidth;
                                tempAoaDeviceCameraResolution = aoaDeviceCameraResolution;
                            }
                        }
                        AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                        int errcode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
                        LogWD.writeMsg(this,2, "获取当前配置 errorCode： " + errcode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                        // If the current config cannot be read, nothing is set and the nonzero
                        // code is posted as a failure.
                        if (errcode == 0) {
                            // Compared by height only: current 1280x720 against chosen 1920x1080
                            // is changed, but a config with a different width and the same height
                            // is left as it is.
                            if (tempAoaDeviceCameraResolution.wHeight != aoaDeviceCameraConfig.wHeight) {
                                aoaDeviceCameraConfig.SetHeight(tempAoaDeviceCameraResolution.wHeight);
                                aoaDeviceCameraConfig.SetWidth(tempAoaDeviceCameraResolution.wWidth);
                                aoaDeviceCameraConfig.SetFrameInterval(tempAoaDeviceCameraResolution.dwDefaultFrameInterval);

                                errcode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfSet(aoaDeviceCameraConfig);
                                LogWD.writeMsg(this,2, "设置当前配置信息: errCode： " + errcode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                            }
                        }
                        Message msg = Message.obtain();
                        msg.what = SET_RESOLUTION_BACK;
                        msg.obj = errcode;
                        mHandler.sendMessage(msg);
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * 初始化视频播放控件
     */
    private void initCameraData() {
        // The singleton is shared, so setting this page's handler routes its frames, zoom codes
        // and recording errors here.
        mThread = LoopThreadRotation.getInstance();
        mThread.setmHandler(mHandler);
        mThread.setMedia(media);
        mThread.setiProgressChange(this);
    }

    private void initListener() {
        // Both image views are listened to so a tap works whichever one is visible.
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
        mCameraShowView.setOnClickListener(this);
        mCameraShowView2.setOnClickListener(this);
        mProgressBarView.setOnProgressChangeLisener(this);
        mFindNewLicTv.setOnClickListener(this);
    }

    private void setGuideView() {
        // Skipped entirely while online licensing is required; the receiver calls this again once
        // licensing succeeds.
        if (!FunctionSwitch.Lic_Need_Online_Burning) {
            final boolean isAppFirstRun = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
            // On first run the guide is shown and the swipe gesture disabled. The hide countdown
            // is not started until the guide is dismissed through guide_view_click.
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
                // Angle devices hide the guide items for features that initData hid on them.
                if (isSupportAngle(aoaDeviceFirmInfo, "WiFi-Camera-c-ear")) {
                    guideViewResolution.setVisibility(View.GONE);
                    guideViewCompare.setVisibility(View.GONE);
                    guideViewRotation.setVisibility(View.GONE);
                    guideViewZoom.setVisibility(View.GONE);
                    guideArrow1.setVisibility(View.GONE);
                    guideArrow2.setVisibility(View.GONE);
                    guideArrow3.setVisibility(View.GONE);
                }

            } else {
                touchTimer = new Timer();
                // First tick one second after scheduling, then every second, so the controls hide
                // six seconds after the last reset.
                touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
            }
        }
    }

    // //////////////////////////////////滑动手势监听///////////////////////////////
    @Override
    public void onProgressChange(int progress, int changeProgress) {
        // Dial callback. It rotates the visible view by changeProgress degrees about the image
        // centre; postRotate adds to the current matrix, so three calls with 5 turn the image 15
        // degrees.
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

    /**
     * A swipe up on the gesture layer shows the rotation dial.
     */
    @Override
    public void scrollChange() {
        mDialScaleCircle.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the dial, resets its scale, and restores the visible image's starting position and
     * size, clearing rotations made with the dial.
     */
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

    /**
     * Most buttons are ignored while the guide is showing; the image taps, compare, license text
     * and guide skip are not gated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.camera_take_resolution_rl:
        case R.id.camera_take_more_resolution:
            if (!isGuideViewShow) {
                changeResolution();
            }
            break;

        case R.id.homepage_setting:
            if (!isGuideViewShow) {
                MainFrameHandleInstance.getInstance().showSettingActivity(HomepageWiFiCameraActivity.this);
            }
            break;

        case R.id.homepage_camera_photoview:
        case R.id.homepage_camera_photoview2:
            // While online licensing is required the controls stay hidden, so image taps are
            // ignored.
            if (!FunctionSwitch.Lic_Need_Online_Burning) {
                int visibility = mButtonBar.getVisibility();
                if (visibility == View.VISIBLE) {
                    mButtonBar.setVisibility(View.GONE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mCameraTopBar.setVisibility(View.GONE);
                } else {
                    // Showing the controls resets the countdown so they stay for another six
                    // seconds.
                    mTouchTimeNum.set(6);
                    mButtonBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE: View.VISIBLE);
                    mCameraTopBar.setVisibility(View.VISIBLE);
                }
                // While recording, the top bar and time stay visible and the resolution row stays
                // hidden, whatever the toggle did.
                if (Constant.IS_RECODER_VIDEO) {
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                }
            }
            break;

        case R.id.homepage_video:
            if (!isGuideViewShow) {
                setVideoMode();
                takeVideo();
            }
            break;

        case R.id.homepage_photo:
            if (!isGuideViewShow) {
                setPhotoMode();
                takePhoto();
            }
            break;

        case R.id.homepage_save:
            if (!isGuideViewShow) {
                MainFrameHandleInstance.getInstance().showFileShowActivity(
                        HomepageWiFiCameraActivity.this);
            }
            break;

        case R.id.homepage_compare:
            // Saved media is loaded on a worker thread. The result is posted so the preview is
            // opened, or the no-data toast shown, on the UI thread.
            new Thread() {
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
            }.start();
            break;

        case R.id.homepage_light:
            if (!isGuideViewShow) {
                int visib = mProgressBarView.getVisibility();
                if (visib == View.VISIBLE) {
                    mProgressBarView.setVisibility(View.GONE);
                } else {
                    mProgressBarView.setVisibility(View.VISIBLE);
                }
            }
            break;
        case R.id.lic_find_burn_tv:
            // Creates a new dialog with an empty tag, replacing the reference that onDestroy
            // dismisses.
            showDialog();
            break;

        case R.id.guide_view_click:
            // Dismissing the guide re-enables the swipe gesture, saves the first-run flag so the
            // guide is not shown again, and starts the hide countdown.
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
     * 拍照
     */
    private void takePhoto() {
        // The shutter sound plays at once, on the UI thread, before the save finishes.
        LogWD.writeMsg(this,16, "take photo");
        UtilTools.playTakePhotoAudio(HomepageWiFiCameraActivity.this);
        // If no frame has arrived yet, mBitmap is null and failure is reported without touching
        // the file system.
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean isSuccful = false;
                if (mBitmap != null) {
                    isSuccful = isSavePhotoSuccful();
                }
                Message msg = Message.obtain();
                msg.what = TAKE_PHOTO_BACK;
                msg.obj = isSuccful;
                mHandler.sendMessage(msg);
            }
        };
        thread.start();
    }

    private boolean isSavePhotoSuccful() {
        // The file name is built from the current time with every colon replaced by an underscore,
        // so the name contains no colons.
        String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        File file = new File(AppPathInfo.getSaveCameraDataPath());
        if (!file.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + timeFromLong + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this,16, "take photo savePath: " + savePath);
        // A false result skips all encoding and is returned as the photo result.
        boolean isSuccful = UtilTools.createFileInfSdcard(savePath);
        LogWD.writeMsg(this,16, "take photo creat savePath: " + isSuccful);
        if (isSuccful) {
            Bitmap bitmap = mBitmap;
            // On cheap Wi-Fi devices the frame is scaled to the chosen resolution when one exists,
            // otherwise only rotated, then written.
            if (Constant.IS_CHEAP_WIFI) {
                if (mAoaDeviceCameraResolution == null) {
                    Bitmap temBitmap = ImgUtil.rotateBitmap(bitmap);
                    isSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                } else {
                    bitmap = ImgUtil.zoomBitmapNoRecyled(bitmap, mAoaDeviceCameraResolution.wWidth, mAoaDeviceCameraResolution.wHeight);
                    Bitmap temBitmap = ImgUtil.rotateBitmap(bitmap);
                    isSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                }
            } else {
                if (!Constant.IS_NOT_JL_WIFI) {                                                 //杰理方案
                    LogWD.writeMsg(this,16, " jieli IS_NOT_JL_WIFI");
                    AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                    int errcode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
                    // On this path a 1280x720 config is saved upscaled to 1920x1080; any other
                    // size, or a failed config read, saves the frame at its own size.
                    if (errcode == 0 && aoaDeviceCameraConfig.wWidth == 1280 && aoaDeviceCameraConfig.wHeight == 720 ) {
                        bitmap = ImgUtil.zoomBitmapNoRecyled(bitmap, 1920, 1080);
                        Bitmap temBitmap = ImgUtil.rotateBitmap(bitmap);
                        isSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                    }else {
                        Bitmap temBitmap = ImgUtil.rotateBitmap(bitmap);
                        isSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                    }

                }

                if (Constant.IS_NOT_JL_WIFI){
                    AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
                    int errcode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
                    LogWD.writeMsg(this,16, "不是杰理和廉价的设备  errcode:"+errcode);
                    if (errcode == 0) {
                        LogWD.writeMsg(this,16, "当前设备型号 :" + aoaDeviceFirmInfo.getModelName());
                    }
                    // Only the model named "WiFi-Camera" (case-insensitive) is scaled on this
                    // path; other models are rotated and written at frame size.
                    if (errcode == 0 && "WiFi-Camera".equalsIgnoreCase(aoaDeviceFirmInfo.getModelName())) {
                        LogWD.writeMsg(this,16, "mtk方案");
                        AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                        errcode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
                        LogWD.writeMsg(this,16, "获取当前设置的分辨率 errcode:" + errcode);
                        if (errcode == 0) {
                            int width = aoaDeviceCameraConfig.wWidth;
                            int height = aoaDeviceCameraConfig.wHeight;
                            LogWD.writeMsg(this,16, "当前设置的分辨率 :" + width + "x" + height);
                            // Two configs are saved larger than they stream: 1280x720 becomes
                            // 1920x1080 and 640x480 becomes 1600x1200. Any other size is saved at
                            // the configured size.
                            if (width == 1280 && height == 720 ) {
                                width = 1920;
                                height = 1080;
                            }else if (width == 640 && height == 480 ) {
                                width = 1600;
                                height = 1200;
                            }
                            Bitmap zoomBitmapNoRecyled = ImgUtil.zoomBitmapNoRecyled(bitmap, width, height);
                            Bitmap temBitmap = ImgUtil.rotateBitmap(zoomBitmapNoRecyled);
                            isSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                        }else {
                            Bitmap temBitmap = ImgUtil.rotateBitmap(bitmap);
                            isSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                        }
                    }else {
                        Bitmap temBitmap = ImgUtil.rotateBitmap(bitmap);
                        isSuccful = FileUtil.bytesToImageBitmap(temBitmap, savePath);
                    }
                }

            }
            // The media database entry and the last-save path are only written when the photo
            // could be written.
            if (isSuccful) {
                // Registers the new file so it appears in the device's media listings.
                OperateLocalMedia.getInstance().updateMediaSqlite(HomepageWiFiCameraActivity.this, savePath);
                spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
            }
        }

        LogWD.writeMsg(this,16, "take photo save: " + isSuccful);
        return isSuccful;
    }

    /**
     * 录像
     */
    private void takeVideo() {
        // Toggles recording: with no timer a recording starts, otherwise the current one is
        // stopped and the layout restored.
        if (timer == null) {
            startSendRecoder();
        } else {
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
    }

    /**
     * The path goes into Constant.RECODER_VIDEO_PATH so sendFinishRecoder can register the file
     * and the finish handler can store it as the last save.
     */
    private void startSendRecoder() {
        new Thread() {
            @Override
            public void run() {
                String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
                String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + timeFromLong + Constant.SAVE_VIDEO_SUFFIX_AVI;
                Constant.RECODER_VIDEO_PATH = savePath;
                LogWD.writeMsg(this,16, "take photo savePath: " + savePath);
                // Size comes from Constant's recording width and height.
                UStorageDeviceModule.getInstance().gStorageCommandHandle.startAviVideoRecord(savePath, Constant.RECODER_VIDEO_WIDTH,Constant.RECODER_VIDEO_HEIGHT,1);
                // The posted arg1 is 0, so the handler always enters the recording layout after
                // this call.
                int errCode = 0;
                LogWD.writeMsg(this,16, "jpeg2videoBegin errCode: " + errCode);
                Message msg = Message.obtain();
                msg.arg1 = errCode;
                msg.what = TAKE_VIDEO_START_RECODER;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private void sendFinishRecoder() {
        // Shown on the caller's thread; the TAKE_VIDEO_FINISH_RECODER handler closes it when the
        // page is still alive.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        new Thread() {
            @Override
            public void run() {
                // Cleared before stopping so tap and countdown handlers stop keeping the recording
                // bar visible.
                Constant.IS_RECODER_VIDEO = false;
                UStorageDeviceModule.getInstance().gStorageCommandHandle.stopAviVideoRecord();
                OperateLocalMedia.getInstance().updateMediaSqlite(HomepageWiFiCameraActivity.this, Constant.RECODER_VIDEO_PATH);
                int errCode = 0;
                LogWD.writeMsg(this,16, "jpeg2videoEnd errCode: " + errCode);
                Message msg = Message.obtain();
                msg.arg1 = errCode;
                msg.what = TAKE_VIDEO_FINISH_RECODER;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Hides the controls that cannot be used while recording; every caller runs on the UI thread
     * because this is reached from mHandler.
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
        // Creating this timer is what marks the page as recording for takeVideo and the device
        // photo code. A new ReflashTimerTask each time restarts the count at 0.
        timer = new Timer();
        // The first tick posts 0 after one second, so the display reads 0, 1, 2 and so on.
        timer.schedule(new ReflashTimerTask(), 1000, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
        Constant.IS_RECODER_VIDEO = true;
    }

    /**
     * Brightness bar callback. It resets the hide countdown, and sends the value to the device
     * only while the bar is visible; progress is parsed as an int on the worker thread.
     */
    @Override
    public void onProgressChange(String progress) {
        LogWD.writeMsg(this,16, "progress");
        // 设置亮度
        mTouchTimeNum.set(6);
        if (mProgressBarView.getVisibility() == View.VISIBLE) {
            LogWD.writeMsg(this,16, "设置");
            Thread thread = new Thread() {
                @Override
                public void run() {
                    int lightSet = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiLightSet(Integer.parseInt(progress));
                    LogWD.writeMsg(this,16, "cameraWifiLightSet lightSet: " + lightSet);
                }
            };
            thread.start();
        }

    }

    /**
     * 陀螺仪校准
     */
    @Override
    public void OnChangeProgress(final float angle, final float changAngle) {
        // Called from the frame thread, so the work is moved onto the UI thread. The first call
        // after arming also posts the absolute angle 500 ms later as a one-time calibration, and
        // every call applies its change in angle.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCameraShowView2.getVisibility() == View.VISIBLE) {
                    if (mIsFirst){
                        mIsFirst = false;
                        Message msg = Message.obtain();
                        msg.what = TUO_LUO_YI_JIAOZHUN;
                        msg.obj = angle;
                        mHandler.sendMessageDelayed(msg, 500);
                    }
                    Matrix matrix = mCameraShowView2.getmMatrix();
                    RectF rectF = mCameraShowView2.getmImageRect();
                    matrix.postRotate(changAngle, rectF.centerX(), rectF.centerY());
                    mCameraShowView2.setImageMatrix(matrix);
                }
            }
        });

    }

    /**
     * Precondition: timer must be non-null, since it is cancelled unconditionally; all callers
     * check this first. Controls hidden by angle mode stay hidden.
     */
    private void reflashUI2RecoderEnd() {
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraCompare.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mTakePhoto.setVisibility(View.VISIBLE);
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
        // Posts 0 so the clock shows zero for the next recording.
        mHandler.sendMessage(msg);
        mTakeVideoTimeDot.clearAnimation();

    }

    private void setVideoMode() {
        TAKE_ACTION_IS_PHOTO = false;
        // Video mode shows the recording time area; photo mode hides it.
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
    }

    /**
     * 切换分辨率
     */
    private void changeResolution() {
        // Builds and shows the resolution popup under the resolution button; if the list is empty,
        // no popup appears.
        View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_resolution_lv);
        if (Constant.IS_CHEAP_WIFI) {
            // The cheap list always sets mAoaDeviceCameraResolution when it is null, so it is
            // non-null at the lines below.
            mResolutionList = getResolutionList2Cheap();
            if (mResolutionList.size() > 0) {
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                aoaDeviceCameraConfig.SetWidth(mAoaDeviceCameraResolution.wWidth);
                aoaDeviceCameraConfig.SetHeight(mAoaDeviceCameraResolution.wHeight);
                ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, mResolutionList);
                resolutionChooseAdapter.setmIsChange(false);
                listView.setAdapter(resolutionChooseAdapter);
                listView.setOnItemClickListener(this);
                popupWindow = new PopupWindow(contentView, AppSrceenInfo.getInstance().dip2px(this, 120), LayoutParams.WRAP_CONTENT);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // The popup is 120 dp wide and offset by -50 dp plus half the button's width; at
                // density 2 with an 80 px button the offset is -100 + 40 = -60 px.
                int dip2px = AppSrceenInfo.getInstance().dip2px(this, 50);
                int offsetX = -dip2px + mCameraResolution.getMeasuredWidth() / 2;
                popupWindow.showAsDropDown(mCameraResolution, offsetX, 0);
            }
        } else {
            mResolutionList = getResolutionList();
            if (mResolutionList.size() > 0) {
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                // The adapter gets the device's current config; on a read failure the config is
                // left as constructed.
                int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
                LogWD.writeMsg(HomepageWiFiCameraActivity.this,2, "获取当前配置 errorCode： " + errorCode);
                ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(HomepageWiFiCameraActivity.this, aoaDeviceCameraConfig, mResolutionList);
                listView.setAdapter(resolutionChooseAdapter);
                listView.setOnItemClickListener(this);
                popupWindow = new PopupWindow(contentView, AppSrceenInfo.getInstance().dip2px(this, 120), LayoutParams.WRAP_CONTENT);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                int dip2px = AppSrceenInfo.getInstance().dip2px(this, 50);
                int offsetX = -dip2px + mCameraResolution.getMeasuredWidth() / 2;
                popupWindow.showAsDropDown(mCameraResolution, offsetX, 0);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        isSetResolution = true;

        if (Constant.IS_CHEAP_WIFI) {
            // On cheap Wi-Fi devices no device command is sent: the choice is only recorded here
            // and in Constant, and success is posted at once.
            mAoaDeviceCameraResolution = mResolutionList.get(position);
            Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
            Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
            Message msg = Message.obtain();
            msg.what = SET_RESOLUTION_BACK;
            msg.obj = 0;
            mHandler.sendMessage(msg);
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {

                    // Reads mResolutionList on the worker thread at the clicked position, so the
                    // list must not be replaced before this runs.
                    AOADeviceCameraResolution aoaDeviceCameraResolution = mResolutionList.get(position);
                    AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                    int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
                    LogWD.writeMsg(this,2, "获取当前配置 errorCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                    if (errCode == 0) {
                        // The chosen size and its default frame interval are written over the
                        // current config, keeping its other fields.
                        aoaDeviceCameraConfig.SetHeight(aoaDeviceCameraResolution.wHeight);
                        aoaDeviceCameraConfig.SetWidth(aoaDeviceCameraResolution.wWidth);
                        aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraResolution.dwDefaultFrameInterval);

                        errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfSet(aoaDeviceCameraConfig);
                        LogWD.writeMsg(this,2, "设置当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                        if (errCode == 0 && aoaDeviceCameraConfig.bFormatType == 2) {
                        }
                    }
                    Message msg = Message.obtain();
                    msg.what = SET_RESOLUTION_BACK;
                    msg.obj = errCode;
                    mHandler.sendMessage(msg);
                }
            };
            thread.start();
        }
    }

    /**
     * 获取分辨率列表
     */
    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        // The error code is only logged; on failure the list may be empty, and changeResolution
        // then shows no popup.
        ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
        int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiResolutionGet(resolutionArray);
        LogWD.writeMsg(this,2, "获取分辨率 errorCode： " + errorCode);
        return resolutionArray;
    }

    private ArrayList<AOADeviceCameraResolution> getResolutionList2Cheap() {
        // Fills four fixed entries in the order 640x480, 1280x720, 1920x1080, 1600x1200; list
        // position in onItemClick maps to this order.
        ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
        if (resolutionArray.size() == 0) {
                AOADeviceCameraResolution aoaDeviceCameraResolution1 = new AOADeviceCameraResolution();
                aoaDeviceCameraResolution1.SetWidth(640);
                aoaDeviceCameraResolution1.SetHeight(480);
                resolutionArray.add(aoaDeviceCameraResolution1);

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

            // The first call selects 640x480 by default and publishes it to Constant.
            if (mAoaDeviceCameraResolution == null) {
                mAoaDeviceCameraResolution = aoaDeviceCameraResolution1;
                Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
                Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
            }
        }
        return resolutionArray;
    }

    /**
     * 6秒后界面内容消失
     */
    private class TouchTimerTask extends TimerTask {
        /**
         * Runs on the Timer's thread, so the view changes are posted to the UI thread.
         */
        @Override
        public void run() {
            // When the count is already 0 nothing happens, so the controls are hidden once per
            // countdown rather than every second.
            if (mTouchTimeNum.get() > 0) {
                // Taken off in one step, so a tap's reset at the same moment is not lost.
                if (mTouchTimeNum.decrementAndGet() == 0) {
                    HomepageWiFiCameraActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mButtonBar != null && mCameraTopBar != null) {
                                mButtonBar.setVisibility(View.GONE);
                                mCameraResolutionRl.setVisibility(View.GONE);
                                mCameraTopBar.setVisibility(View.GONE);
                            }
                            // The brightness bar is hidden along with the controls. During
                            // recording the top bar and time area are shown again.
                            mProgressBarView.setVisibility(View.GONE);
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
     * 录像计时
     */
    private class ReflashTimerTask extends TimerTask {
        /**
         * Held per task instance, so each new recording's task starts from 0.
         */
        private int mRecoderTime = 0;

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.obj = mRecoderTime;
            msg.what = TAKE_VIDEO_REFLASH_TIME;
            // The count is posted before it is incremented, so the first message carries 0.
            mHandler.sendMessage(msg);
            mRecoderTime++;
        }
    }

    /**
     * Receives the three Wi-Fi state actions and the app's custom actions registered in
     * registerReceiver; the Wi-Fi actions fall to the default case.
     */
    private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this,2, "WifiChangeReceiver onReceive() action = " + action);
            switch (action) {
                case "languageChangeNotify":
                    break;

                case "DeviceStatusChangeNotifyReflash":
                    Log.d("liusheng", "掉线");
                    // Device lost: every online flag is cleared before navigating, so other pages
                    // see the device as gone.
                    Constant.IS_DEVICE_PULLOUT = true;
                    Constant.IS_USTORAGE_MODE = false;
                    Constant.DEVICE_IS_ONLINE = false;
                    Constant.DeviceIsOnline = false;
                    // A running recording is stopped and saved through takeVideo before the page
                    // leaves.
                    if (Constant.IS_RECODER_VIDEO) {
                        takeVideo();
                    }
                    FunctionSwitch.isOffline = true;
                    if (licFindDownloadDialog != null) {
                        // The license dialog's tag is kept for the next page unless it is the
                        // success tag, which is cleared.
                        FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
                        if ("TAG_UPDATE_SUSS".equals(FunctionSwitch.dialogTag)) {
                            FunctionSwitch.dialogTag = "";
                        }
                    }

                    // 设备下线
                    if (!HomepageWiFiCameraActivity.this.isFinishing() && !HomepageWiFiCameraActivity.this.isDestroyed() && !Constant.IS_OTGCAMERA_HIGH) {
                        Constant.IS_INITPAGE_SHOW = true;
                        MainFrameHandleInstance.getInstance().showInitActivity(HomepageWiFiCameraActivity.this);
                    } else {
                        // With IS_OTGCAMERA_HIGH set the page just finishes; otherwise the init
                        // page is shown.
                        if (Constant.IS_OTGCAMERA_HIGH) {
                            HomepageWiFiCameraActivity.this.finish();
                        } else {
                            MainFrameHandleInstance.getInstance().showInitActivity(HomepageWiFiCameraActivity.this);
                        }

                    }
                    break;

                case "ONLINE_BURNING_SUSS":
                    if (!HomepageWiFiCameraActivity.this.isFinishing() && !HomepageWiFiCameraActivity.this.isDestroyed()) {
                        updataUi(true);
                    }
                   // Runs even if the page is finishing, so the guide or hide countdown starts
                   // after licensing.
                   HomepageWiFiCameraActivity.this.setGuideView();
                    break;


                default:
                    try{
                        // Any Wi-Fi state change re-initialises the device connection; a failure
                        // is only printed.
                        UtilTools.initI4seasonDevice(HomepageWiFiCameraActivity.this);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    public void registerReceiver(){
        IntentFilter wiFiChangeFilter = new IntentFilter();
        wiFiChangeFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wiFiChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wiFiChangeFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wiFiChangeFilter.addAction("DeviceStatusChangeNotifyReflash");
        wiFiChangeFilter.addAction("languageChangeNotify");
        wiFiChangeFilter.addAction("ONLINE_BURNING_SUSS");
        // On API 33 and up a dynamic receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED stops other apps from sending the custom actions, while system
        // Wi-Fi broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mWifiChangeReceiver, wiFiChangeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mWifiChangeReceiver, wiFiChangeFilter);
        }
    }

    /**
     * true restores the controls hidden during license checking, keeping the resolution row hidden
     * in angle mode; false hides them and shows the license prompt.
     */
    private void updataUi(boolean isSuss) {
        if (isSuss) {
            mFindNewLic.setVisibility(View.GONE);
            mCameraTopBar.setVisibility(View.VISIBLE);
            mUpglideActionRelative.setVisibility(View.VISIBLE);
            mButtonBar.setVisibility(View.VISIBLE);
            if (!Constant.mIsTuoluoyi){
                mCameraResolutionRl.setVisibility(View.VISIBLE);
            }
        } else {
            mFindNewLic.setVisibility(View.VISIBLE);
            mCameraTopBar.setVisibility(View.GONE);
            mUpglideActionRelative.setVisibility(View.GONE);
            mButtonBar.setVisibility(View.GONE);
        }
    }

    public void showDialog() {
        // The empty tag starts the dialog in its default state; the reference is replaced so
        // onDestroy dismisses this one.
        licFindDownloadDialog = new LicFindDownloadDialog(this, "");
        licFindDownloadDialog.show();
    }

}
