package com.ixvovo.application.recoder;

import android.graphics.Bitmap;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Records the Wi-Fi homepages' Bitmap frames into an MP4: startRecoder, addRecoderFrame for every
 * frame, stopRecoder; the delegate is told once when the file is finished.
 */
public class I4seasonRecoderInstanse {
    private static I4seasonRecoderInstanse instance = null;
    private static Lock mLock = new ReentrantLock();

    private int mFrameRate = 10;
    private RecoderVideoRunable mRecoderVideoRunable;

    public static I4seasonRecoderInstanse getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new I4seasonRecoderInstanse();
            }
            mLock.unlock();
        }
        return instance;
    }

    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    /**
     * width and height may be 0 when no frame has arrived yet. The two flags are passed as false
     * by every caller and change nothing here.
     */
    public void startRecoder(int width, int height, boolean flag1, boolean flag2, String path, RecoderVideoRunable.RecoderDelegate delegate) {
        stopRecoder();
        mRecoderVideoRunable = new RecoderVideoRunable(width, height, mFrameRate, path, delegate);
        new Thread(mRecoderVideoRunable, "RecoderVideo").start();
    }

    public void addRecoderFrame(Bitmap bitmap) {
        RecoderVideoRunable runable = mRecoderVideoRunable;
        if (runable != null && bitmap != null) {
            runable.addFrame(bitmap);
        }
    }

    public void stopRecoder() {
        if (mRecoderVideoRunable != null) {
            mRecoderVideoRunable.stop();
            mRecoderVideoRunable = null;
        }
    }
}
