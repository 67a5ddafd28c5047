package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.devicefound.LexinLicenseCheckInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import stubs.camera.CheapCamera;

/**
 * The cheap ("Lianjia") Wi-Fi camera's SDK wrapper, built like LexinSdkHandler. The first frame
 * after initCheap checks the device licence, and status 1 is reported when it passes; frames go to
 * the homepage as message 100 (120 to the compare screen's handler); 5 s without a frame reports
 * status 0.
 */
public class CheapSdkHandler implements CheapCamera.Listener {
    private static CheapSdkHandler instance = null;
    private static Lock mLock = new ReentrantLock();

    private Handler mHandler;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CheapStatusDelegate cheapStatusDelegate;
    private Timer timer;
    private boolean mIsLicenseCheck = false;
    private boolean mIsOnline = false;
    private volatile long LAST_TIME = 0;

    public interface CheapStatusDelegate {
        void cheapStatusChange(int status);

        void deviceCheckError(int errorCode);
    }

    public interface ReadOrWriteLicense {
        void readLicense(boolean result, byte[] license);

        void writeLicense(boolean result);
    }

    public static CheapSdkHandler getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new CheapSdkHandler();
            }
            mLock.unlock();
        }
        return instance;
    }

    /**
     * Called on every start of the init screen: a running SDK only gets the new delegate.
     */
    public synchronized void initCheap(Context context, CheapStatusDelegate delegate) {
        cheapStatusDelegate = delegate;
        if (timer == null) {
            CheapCamera.open(context, this);
            timer = new Timer();
            timer.schedule(new ReflashTimerTask(), 1000, 1500);
        }
    }

    /**
     * Called when the init screen closes, which it does right after opening the homepage of an
     * online camera: that camera keeps streaming, only the search for one stops.
     */
    public synchronized void deinitCheap() {
        if (!mIsOnline) {
            release();
        }
    }

    private synchronized void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        CheapCamera.close();
        mIsLicenseCheck = false;
        mIsOnline = false;
        LAST_TIME = 0;
    }

    @Override
    public void onFrame(Bitmap bmp) {
        Handler camerahandler = MainFrameHandleInstance.getInstance().getmCameraHandler();
        if (camerahandler != null) {
            Message compareMsg = Message.obtain();
            compareMsg.what = 120;
            compareMsg.obj = bmp;
            camerahandler.sendMessage(compareMsg);
        } else if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = LoopThreadRotation.REFLASH_IMAGE_SHOW;
            msg.obj = bmp;
            mHandler.sendMessage(msg);
        }
        LAST_TIME = System.currentTimeMillis();
        if (!mIsLicenseCheck) {
            mIsLicenseCheck = true;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    licenseCheck();
                }
            });
        }
    }

    /**
     * Camera keys as the homepage's messages: photo 5, record 7, zoom out 301, zoom in 302.
     */
    @Override
    public void onKey(int key) {
        int[] what = {0, 5, 7, LoopThreadRotation.IMAGE_ZOOM_SMALL, LoopThreadRotation.IMAGE_ZOOM_BIG};
        if (mHandler != null && key > 0 && key < what.length) {
            mHandler.sendEmptyMessage(what[key]);
        }
    }

    /**
     * The device licence has the layout LicFindDownloadDialog burns and LexinSdkHandler checks.
     */
    private void licenseCheck() {
        boolean isSucc = true;
        if (FunctionSwitch.LICENSE_CHECK) {
            byte[] license = CheapCamera.readLicense();
            isSucc = license != null && license.length > 0 && LexinLicenseCheckInstance.getInstance().startLicenseCheck(license, "");
        }
        LogWD.writeMsg(this, 16, "cheap licenseCheck isSucc: " + isSucc);
        if (cheapStatusDelegate == null) {
            return;
        }
        if (isSucc) {
            mIsOnline = true;
            cheapStatusDelegate.cheapStatusChange(1);
        } else {
            cheapStatusDelegate.deviceCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
        }
    }

    private class ReflashTimerTask extends TimerTask {
        @Override
        public void run() {
            if (LAST_TIME != 0 && System.currentTimeMillis() - LAST_TIME > 5000) {
                release();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cheapStatusDelegate != null) {
                            cheapStatusDelegate.cheapStatusChange(0);
                        }
                    }
                });
            }
        }
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public String getFw() {
        return CheapCamera.getFw();
    }

    public void writeLicense(ReadOrWriteLicense delegate, byte[] license) {
        delegate.writeLicense(CheapCamera.writeLicense(license));
    }
}
