/*
 * Hosts the camera preview surface and runs one drawing thread per surface lifetime. When the
 * surface is created it starts a LoopThread, or a LoopThreadSmall if setSmall(true) was called,
 * and passes it the landscape flag, handler and media stored by the setters. When the surface is
 * destroyed it stops and joins that same thread. The setters must therefore be called before the
 * surface is created; later changes apply only to the next creation.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvovo.application.homepage.handler.LoopThread;
import com.ixvovo.application.homepage.handler.LoopThreadSmall;

import org.videolan.libvlc.Media;

public class MicroscopeSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    private SurfaceHolder mSurfaceHolder;
    private LoopThread thread;
    private LoopThreadSmall threadSmall;
    private boolean isLand;
    private boolean isSmall;
    private Media media;
    private Handler mHandler;

    public MicroscopeSurfaceView(Context context) {
        this(context, null);
    }

    public MicroscopeSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicroscopeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        mSurfaceHolder = getHolder();
        // Registering this view is what makes the callbacks below start and stop the drawing
        // thread.
        mSurfaceHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is built on each creation, since a Thread that has finished cannot be
        // started again.
        if (!isSmall) {
            thread = new LoopThread(mSurfaceHolder, getContext());
            thread.setLand(isLand);
            thread.setmHandler(mHandler);
            thread.setMedia(media);
            thread.setRunning(true);
            thread.start();
        } else {
            threadSmall = new LoopThreadSmall(mSurfaceHolder, getContext());
            threadSmall.setLand(isLand);
            threadSmall.setmHandler(mHandler);
            // LoopThreadSmall.setMedia starts the camera config fetch on its own thread.
            threadSmall.setMedia(media);
            threadSmall.setRunning(true);
            threadSmall.start();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (!isSmall) {
            // isSmall must be unchanged since surfaceCreated, as it picks which thread to stop.
            // join blocks this callback until the thread has ended, so that thread no longer draws
            // on the surface once this returns.
            thread.setRunning(false);
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            threadSmall.setRunning(false);
            try {
                threadSmall.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }


    public boolean isLand() {
        return isLand;
    }

    public void setLand(boolean land) {
        isLand = land;
    }

    public void setMedia(Media media) {
        this.media = media;

    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;

    }

    public void setSmall(boolean small) {
        isSmall = small;
    }
}
