/*
 * Pulls camera frames in a tight loop on a background thread and paints each one onto a
 * SurfaceHolder. Each pass asks UStorageDeviceCommandAPI for a frame, over the AOA link or over
 * Wi-Fi when Constant.IS_WIFI_CAMERA is set. The frame bytes are decoded at half size and drawn at
 * the top-left corner of the surface. A frame with take set to 1 is also copied and sent to the
 * handler given by setmHandler, and while recording a shared Constant flag is flipped once per
 * frame. The caller sets the handler and running flag, starts the thread, and stops it by clearing
 * the running flag.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.logmanage.LogWD;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.i4seasonUtil.Constant;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.videolan.libvlc.Media;

public class LoopThreadSmall extends Thread {
    private SurfaceHolder surfaceHolder;
    private Context context;
    /**
     * Volatile so that setRunning(false) from another thread, such as the surface's destroy
     * callback, is seen by run on its next loop check.
     */
    private volatile boolean isRunning;
    private int srceenWidth;
    private int srceenHeight;
    private Paint paint;
    /**
     * One object is reused for every pass, and each cameraGet or cameraWifiGet call refills it, so
     * its data must be copied before it is handed to another thread.
     */
    private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();
    private Handler mHandler;
    private boolean isLand;
    private byte[] newByte = new byte[1024 * 200];
    private Media media;

    public LoopThreadSmall(SurfaceHolder surfaceHolder, Context context) {
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        isRunning = false;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        srceenWidth = wm.getDefaultDisplay().getWidth();
        srceenHeight = wm.getDefaultDisplay().getHeight();

        paint = new Paint();

    }

    /**
     * The loop runs only while isRunning is true, so setRunning(true) must come before start().
     * Each frame is drawn while holding the holder's lock. An exception skips that frame and the
     * loop goes on with the next one.
     */
    public void run() {
        try {
            while (isRunning) {
                try {
                    synchronized (surfaceHolder) {
                        doDraw();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doDraw() {
        com.filemanagersdk.logmanage.LogWD.writeMsg(this, 8, "请求画面");
        int errCode=0;
        if(!Constant.IS_WIFI_CAMERA){
           errCode= UStorageDeviceCommandAPI.getInstance().cameraGet(aoaDeviceCameraData);
        }else{
            errCode=UStorageDeviceCommandAPI.getInstance().cameraWifiGet(aoaDeviceCameraData);
        }

        // A positive errCode means a frame, as in LoopThreadRotation. Any other code draws nothing,
        // and the loop asks again at once with no pause.
        if (errCode > 0) {
            if (aoaDeviceCameraData.data == null) {
                com.ixvovo.application.logmanage.LogWD.writeMsg(
                        this, Log.VERBOSE,
                        "没有数据");
                // A positive code with no data waits 10 ms before the next request instead of
                // asking again at once.
                SystemClock.sleep(10);
            } else {
                // Locks the whole surface. The finally below must post it on every path, including
                // the early return for an undecodable frame, or the surface stays locked.
                Canvas canvas = surfaceHolder.lockCanvas(null);
                try {
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, Log.VERBOSE, "aoaDeviceCameraData.data.length："+aoaDeviceCameraData.data.length);
                if (aoaDeviceCameraData.type == 2) {
                }

                if (aoaDeviceCameraData.take == 1) {
                    com.ixvovo.application.logmanage.LogWD.writeMsg(
                            this, Log.VERBOSE,
                            "物理拍摄按键按下");

                    // The handler receives a copy of the frame, as the next pass refills
                    // aoaDeviceCameraData. mHandler must be set before the first frame with
                    // take == 1.
                    Message msg = Message.obtain();
                    msg.what = 5;
                    AOADeviceCameraData keyFrame = new AOADeviceCameraData();
                    keyFrame.data = aoaDeviceCameraData.data.clone();
                    msg.obj = keyFrame;
                    mHandler.sendMessage(msg);
                }


                sendRecoderData(aoaDeviceCameraData.data);
                Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);
                // An undecodable frame draws nothing; finally still posts the canvas.
                if (bitmap == null) {
                    return;
                }
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, Log.VERBOSE, "转化完成");
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                com.ixvovo.application.logmanage.LogWD.writeMsg(this, Log.VERBOSE, "width: " + width + "---height" + height);

                // Clearing with SRC mode wipes the previous frame, so parts of the surface this
                // bitmap does not cover keep no stale pixels. The bitmap is not scaled: with
                // inSampleSize 2, a 1280x720 frame is drawn as 640x360 from the top-left corner.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                canvas.drawBitmap(bitmap, 0, 0, paint);
                } finally {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }

            }


        }

    }

    /**
     * @param buf buf
     *            录像时切换录像数据标志
     */
    private void sendRecoderData(byte[] buf) {
        // Runs only while recording, and any value other than 0 becomes 0. The flag therefore
        // alternates 0, 1, 0, ... across successive frames that carry data.
        if (Constant.IS_RECODER_VIDEO) {
            if (Constant.IS_RECODER_DATA == 0) {
                Constant.IS_RECODER_DATA = 1;
            } else {
                Constant.IS_RECODER_DATA = 0;
            }
        }
    }

    /**
     * @param imgByte 将图片数据装换成bitmap
     * @return bitmap
     */
    public Bitmap byteToBitmap(byte[] imgByte) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // inSampleSize 2 decodes at half width and half height, a quarter of the pixels. decodeStream
    // returns null for bytes it cannot decode, and doDraw treats that as a frame with nothing to
    // draw.
    options.inSampleSize = 2;
    InputStream input = new ByteArrayInputStream(imgByte);
    SoftReference<Bitmap> softRef = new SoftReference<>(
            BitmapFactory.decodeStream(input, null, options));
    Bitmap bitmap = softRef.get();
        if (input != null) {
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
        return bitmap;
}

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Setting false lets run finish after the frame in progress, which is what a join on this
     * thread waits for.
     */
    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public boolean isLand() {
        return isLand;
    }

    public void setLand(boolean land) {
        isLand = land;
    }

    /**
     * Stores media, then fetches the camera config using Constant.CAMERA_MARK on its own thread,
     * so the caller does not wait for the fetch.
     */
    public void setMedia(Media media) {
        this.media = media;
        new Thread() {
            public void run() {
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                UStorageDeviceModule.getInstance().gStorageCommandHandle
                        .cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
            }
        }.start();


    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;

    }

}
