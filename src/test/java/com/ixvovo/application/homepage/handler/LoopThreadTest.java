package com.ixvovo.application.homepage.handler;

import static com.ixvovo.application.homepage.HomepageTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.ixvovo.application.i4seasonUtil.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.camera.SimulatedCamera;

/** HomepageActivity's live view: LoopThread draws the camera's frames on its surface (a bitmap here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoopThreadTest {

    @Test
    public void drawsTheChangingFramesOnItsSurface() throws Exception {
        System.setProperty("stub.camera", SimulatedCamera.AOA);
        SimulatedCamera.setSize(640, 480);
        Constant.IS_WIFI_CAMERA = false;
        Constant.CAMERA_ROTATE = 0;
        final Bitmap surface = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
        final AtomicInteger posted = new AtomicInteger();
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(surface);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                posted.incrementAndGet();
            }
        };
        LoopThread loop = new LoopThread(holder, RuntimeEnvironment.getApplication());
        loop.setmHandler(new Handler(Looper.getMainLooper()));
        loop.setRunning(true);
        loop.start();
        waitFor("a drawn frame", () -> posted.get() > 0);
        Bitmap first;
        synchronized (holder) {
            first = surface.copy(Bitmap.Config.ARGB_8888, false);
        }
        final int seen = posted.get();
        waitFor("more frames", () -> posted.get() > seen + 2);
        loop.setRunning(false);
        loop.join();
        int cx = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 2;
        int cy = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels / 2;
        assertEquals(255, Color.alpha(first.getPixel(cx, cy)));
        assertFalse(first.sameAs(surface));
    }
}
