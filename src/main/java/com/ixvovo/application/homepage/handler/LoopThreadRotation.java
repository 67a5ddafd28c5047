/*
 * Runs as a single shared worker that pulls camera frames, reports device online and offline
 * changes, forwards key, zoom and gyroscope angle events, and hands each decoded bitmap to a UI
 * handler instead of drawing it. getInstance creates the one instance, and
 * setLoopThreadRotationParametes or setAoaDeviceCameraData must supply the data struct before
 * start, since acceptImageData reads its fields after each fetch. run calls acceptImageData while
 * isRunning is true; each pass fetches a frame, updates CURRENT_DEVICE_STATUS, sends messages to
 * mHandler, feeds alternate frames to Video while recording and posts the bitmap. The recording
 * flag and sizes are static Constant fields that LoopThread also writes.
 */
package com.ixvovo.application.homepage.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.UStorageDeviceModule;
import com.serenegiant.usb.Video;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.videolan.libvlc.Media;

public class LoopThreadRotation extends Thread {

    private Handler mHandler;
    /**
     * <code>newByte</code><视频流byte>
     */
    private byte[] newByte = new byte[204800];
    /**
     * <code>aoaDeviceCameraData</code><接收图像数据的结构体>
     */
    private AOADeviceCameraData aoaDeviceCameraData;
    /**
     * <code>media</code><视频播放>
     */
    private Media media;
    private boolean mDevViceoFirstClick = true;
    /**
     * Created lazily by getInstance; mLock makes the second null check and the creation run one
     * thread at a time.
     */
    private static LoopThreadRotation instance;
    private static Lock mLock = new ReentrantLock();
    /**
     * Set true when run begins and never reset in this class, so it tells callers whether the
     * thread was started.
     */
    private boolean mIsStart;
    private IProgressChange iProgressChange;
    /**
     * Angle of the previous frame, starting at 0, so the first offset equals the first angle.
     */
    private float mLastAngle;

    private LoopThreadRotation() {
        this.mIsStart = false;
    }

    public static LoopThreadRotation getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new LoopThreadRotation();
            }
            mLock.unlock();
        }
        return instance;
    }

    public void setDeviceStatusDelegate(DeviceStatusDelegate deviceStatusDelegate) {
        this.deviceStatusDelegate = deviceStatusDelegate;
    }

    private DeviceStatusDelegate deviceStatusDelegate;

    /**
     * Sets both the handler and the data struct that each fetch fills.
     */
    public void setLoopThreadRotationParametes(Handler mHandler, AOADeviceCameraData aoaCameraData) {
        this.mHandler = mHandler;
        this.aoaDeviceCameraData = aoaCameraData;
    }

    /**
     * Starts true, unlike LoopThread, so start alone begins the loop; setRunning(false) ends it
     * after the current pass.
     */
    private volatile boolean isRunning = true;




    /**
     * Starts offline so the first frame with data reports ONLINE_STATUS to the delegate.
     */
    public int CURRENT_DEVICE_STATUS = OFFLINE_STATUS;
    public static final int ONLINE_STATUS = 0;
    public static final int OFFLINE_STATUS = 1;

    /**
     * OutOfMemoryError is caught per pass as well, so a frame too large to decode is skipped and
     * the loop goes on.
     */
    @Override
    public void run() {
        mIsStart = true;
        try {
            while (isRunning) {
                try {
                    acceptImageData();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogWD.writeMsg(e);
                } catch (OutOfMemoryError o) {
                    LogWD.writeMsg(o);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final int REFLASH_IMAGE_SHOW = 100;
    public static final int TAKE_VIDEO_RECODER_ERROR = 101;
    public static final int DEVICE_OFFLINE = 102;

    private void acceptImageData() {
        LogWD.writeMsg(this, Log.VERBOSE, "请求画面");

        int errCode = 0;
        if (!Constant.IS_WIFI_CAMERA) {
            errCode = UStorageDeviceCommandAPI.getInstance().cameraGet(aoaDeviceCameraData);
        } else {
            errCode = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(aoaDeviceCameraData);
        }
        LogWD.writeMsg(this, Log.VERBOSE, "请求画面 errCode: " + errCode);
        // Positive means a frame, 0 means none yet and a negative code means the device is gone;
        // each case is handled below.
        if (errCode > 0) {
            if (aoaDeviceCameraData.data == null) {
                LogWD.writeMsg(this, Log.VERBOSE, "没有数据");
                SystemClock.sleep(10);
            } else {
                // The delegate hears only the offline-to-online change, once per change, and never
                // while Constant.IS_OTGCAMERA_HIGH is set; with no mHandler the frame is dropped
                // after the report.
                if ((null != deviceStatusDelegate) && (CURRENT_DEVICE_STATUS == OFFLINE_STATUS) && !Constant.IS_OTGCAMERA_HIGH) {
                    CURRENT_DEVICE_STATUS = ONLINE_STATUS;
                    deviceStatusDelegate.deviceStatusChange(CURRENT_DEVICE_STATUS);
                    if (null == mHandler) {
                        return;
                    }
                }
                if (aoaDeviceCameraData.type == 2) {
                }
                if (aoaDeviceCameraData.take == 1 || aoaDeviceCameraData.take == 3) {
                    LogWD.writeMsg(this, Log.VERBOSE, "物理拍摄按键按下");
                    if (null != mHandler) {
                        // A copy of the frame, as the next pass refills aoaDeviceCameraData.
                        Message msg = Message.obtain();
                        msg.what = 5;
                        AOADeviceCameraData keyFrame = new AOADeviceCameraData();
                        keyFrame.data = aoaDeviceCameraData.data.clone();
                        msg.obj = keyFrame;
                        mHandler.sendMessage(msg);
                    }
                }
                // Message 7 goes out only on the first frame of a press; later frames with the key
                // held send nothing until take 0 rearms the detector.
                if (aoaDeviceCameraData.take == 2 || aoaDeviceCameraData.take == 3) {
                    LogWD.writeMsg(this, Log.VERBOSE, "物理录制按键按下");
                    if (mDevViceoFirstClick && null != mHandler) {
                        Message msg1 = Message.obtain();
                        msg1.what = 7;
                        mHandler.sendMessage(msg1);
                    }
                    mDevViceoFirstClick = false;
                }
                if (aoaDeviceCameraData.take == 0) {

                    if (!mDevViceoFirstClick) {
                        if (Constant.IS_RECODER_VIDEO) {
                            LogWD.writeMsg(this, Log.VERBOSE, "物理录制按键按下");
                            if (null != mHandler) {
                                Message msg1 = Message.obtain();
                                msg1.what = 7;
                                mHandler.sendMessage(msg1);
                            }
                        }
                    }
                    mDevViceoFirstClick = true;
                }
                // zoom 1 and 2 map to IMAGE_ZOOM_SMALL and IMAGE_ZOOM_BIG, sent on every frame
                // that carries the value.
                if (aoaDeviceCameraData.zoom == 1) {
                    LogWD.writeMsg(this, Log.VERBOSE, "缩小");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(IMAGE_ZOOM_SMALL);
                    }
                }
                if (aoaDeviceCameraData.zoom == 2) {
                    LogWD.writeMsg(this, Log.VERBOSE, "放大");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(IMAGE_ZOOM_BIG);
                    }
                }
                // The angle is handled before decoding, so listeners see it even for a frame that
                // later fails to decode.
                gyrocopeAngleHandler();
                sendRecoderData(aoaDeviceCameraData.data);
                Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);

                // Recording size is taken from the bitmap only when no rotation is set; otherwise
                // the previous values stay.
                if ((Constant.CAMERA_ROTATE == 0)) {
                    Constant.RECODER_VIDEO_WIDTH = bitmap.getWidth();
                    Constant.RECODER_VIDEO_HEIGHT = bitmap.getHeight();
                }

                // The main-frame camera handler takes priority and gets message 120; mHandler gets
                // REFLASH_IMAGE_SHOW only when that handler is null.
                Handler cameraHandler = MainFrameHandleInstance.getInstance().getmCameraHandler();
                if (cameraHandler != null) {
                    Message mes = Message.obtain();
                    mes.what = 120;
                    mes.obj = bitmap;
                    cameraHandler.sendMessage(mes);
                } else {
                    if (null != mHandler) {
                        Message reflashMsg = Message.obtain();
                        reflashMsg.what = REFLASH_IMAGE_SHOW;
                        reflashMsg.obj = bitmap;
                        mHandler.sendMessage(reflashMsg);
                    }
                }

            }
        } else {
            if (errCode == 0) {
                // No frame yet: wait 20 ms before asking again.
                SystemClock.sleep(20);
            } else if (errCode < 0) {
                // Device lost: report the online-to-offline change once, then retry every 500 ms.
                LogWD.writeMsg(this, 16, "wifi掉线");
                if ((null != deviceStatusDelegate) && (CURRENT_DEVICE_STATUS == ONLINE_STATUS)) {
                    CURRENT_DEVICE_STATUS = OFFLINE_STATUS;
                    deviceStatusDelegate.deviceStatusChange(CURRENT_DEVICE_STATUS);
                }
                SystemClock.sleep(500);
            }
        }
    }

    /**
     * Passes the current angle and its change since the previous frame; angles 10 then 25 give an
     * offset of 15.
     */
    private void gyrocopeAngleHandler() {
        float angle = aoaDeviceCameraData.angle;
        LogWD.writeMsg(this, Log.VERBOSE, "gyroscopeChangeAngle angle: " + angle);


        System.out.println("angle: " + angle);

        float value = angle - mLastAngle;
        // Updated even without a listener, so a listener added later gets offsets from the latest
        // angle.
        mLastAngle = angle;
        if (null != iProgressChange) {
            iProgressChange.OnChangeProgress(angle, value);
        }
    }


    /**
     * Sends every second frame while recording, toggling the same static flag that LoopThread
     * toggles.
     */
    private void sendRecoderData(byte[] data) {
        if (Constant.IS_RECODER_VIDEO) {
            if (Constant.IS_RECODER_DATA == 0) {
                Constant.IS_RECODER_DATA = 1;


                Video.getInstance().setRawYuv(data);
                LogWD.writeMsg(this, 16, "jpeg2videoWrite errCode: 0");
            } else {
                Constant.IS_RECODER_DATA = 0;
            }
        }
    }


    /**
     * Same decode as LoopThread: full-size decode, rotation when Constant.CAMERA_ROTATE is
     * nonzero, and null for bytes that cannot be decoded.
     */
    public Bitmap byteToBitmap(byte[] imgByte) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        InputStream input = new ByteArrayInputStream(imgByte);
        SoftReference<Bitmap> softRef = new SoftReference<>(BitmapFactory.decodeStream(
                input, null, options));
        Bitmap bitmap = softRef.get();
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (Constant.CAMERA_ROTATE != 0) {
            return rotateBitmap(bitmap, Constant.CAMERA_ROTATE);
        }
        return bitmap;
    }


    /**
     * Recycles the source only when createBitmap returned a new bitmap, since it may return the
     * source itself.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alph) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alph);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
                false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }


    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }


    public void setMedia(Media media) {
        this.media = media;
        // The config request runs on its own thread, so the caller does not wait for the device.
        // Exceptions are printed and not rethrown.
        new Thread() {
            public void run() {
                try {
                    AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                    UStorageDeviceModule
                            .getInstance()
                            .gStorageCommandHandle
                            .cameraConfigGet(aoaDeviceCameraConfig,
                                    Constant.CAMERA_MARK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * <消息数据传递>
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * <code>IMAGE_ZOOM_SMALL</code><图片缩小>
     */
    public static final int IMAGE_ZOOM_SMALL = 301;
    /**
     * <code>IMAGE_ZOOM_BIG</code><图片放大>
     */
    public static final int IMAGE_ZOOM_BIG = 302;

    /**
     * <获取接收数据的结构体>
     */
    public AOADeviceCameraData getAoaDeviceCameraData() {
        return aoaDeviceCameraData;
    }

    /**
     * <给接收数据的结构体赋值>
     */
    public void setAoaDeviceCameraData(AOADeviceCameraData aoaDeviceCameraData) {
        this.aoaDeviceCameraData = aoaDeviceCameraData;
    }

    /**
     * Thread.start may be called only once, so callers can check this before starting the shared
     * instance.
     */
    public boolean ismIsStart() {
        return mIsStart;
    }

    public void setiProgressChange(IProgressChange iProgressChange) {
        this.iProgressChange = iProgressChange;
    }

    /**
     * Receives the current angle and its change since the previous frame.
     */
    public interface IProgressChange {
        public void OnChangeProgress(float angle, float offset);
    }

    /**
     * Receives ONLINE_STATUS or OFFLINE_STATUS, only when the status changes.
     */
    public interface DeviceStatusDelegate {
        public void deviceStatusChange(int status);
    }

    public float getmAtan() {
        return mAtan;
    }

    private float mAtan = 0;
}
