/*
 * Drives the microscope homepage against the simulated AOA camera, using the HomepageTestSupport
 * helpers for idling, waiting, photos, recordings and the floating window. Setup resets the static
 * Constant and FunctionSwitch flags and starts the activity. It then swaps the view's private
 * surface holder, by reflection, for one that draws into a bitmap, and calls surfaceCreated
 * itself. Teardown destroys that surface before closing the activity. Tests observe the live view
 * by copying the bitmap while holding the holder's monitor, and compare copies to detect new
 * frames.
 */
package com.ixvovo.application.homepage;

import static com.ixvovo.application.homepage.HomepageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.MicroscopeSurfaceView;
import com.ixvovo.application.i4seasonUtil.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

import stubs.camera.SimulatedCamera;

/**
 * J8: the legacy USB microscope page, which nothing starts; started by its intent with the AOA camera
 * streaming. Its live view is a SurfaceView, whose surface Robolectric creates without a canvas:
 * here it draws on a bitmap and is created and destroyed as the window would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageActivityTest {

    private ActivityController<HomepageActivity> controller;
    private HomepageActivity activity;
    private MicroscopeSurfaceView surfaceView;
    /**
     * Every canvas handed out by the holder draws into this bitmap, and drawn() copies it.
     */
    private final Bitmap pixels = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
    /** As a real surface, it cannot be locked again before it is posted. */
    private final SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
        // Set by lockCanvas and cleared on post; a second lock without a post throws, so a draw
        // loop that skips unlockCanvasAndPost fails the test.
        private boolean locked;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            if (locked) {
                throw new IllegalArgumentException("Surface was already locked");
            }
            locked = true;
            return new Canvas(pixels);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            locked = false;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The simulated camera kind is read through this property, so it is set before the
        // activity is built.
        System.setProperty("stub.camera", SimulatedCamera.AOA);
        SimulatedCamera.setSize(640, 480);
        // These statics survive from test to test in the same JVM, so each test resets them.
        Constant.IS_WIFI_CAMERA = false;
        Constant.CAMERA_ROTATE = 0;
        Constant.IS_RECODER_VIDEO = false;
        FunctionSwitch.SHOW_WINDOE_VIEW = false;
        controller = Robolectric.buildActivity(HomepageActivity.class).setup();
        activity = controller.get();
        surfaceView = (MicroscopeSurfaceView) activity.findViewById(R.id.microscope_surfaceView);
        // The holder is replaced before surfaceCreated so that the drawing loop started there
        // locks the bitmap-backed holder.
        Field holder = MicroscopeSurfaceView.class.getDeclaredField("mSurfaceHolder");
        holder.setAccessible(true);
        holder.set(surfaceView, surface);
        surfaceView.surfaceCreated(surface);
        skipGuide(activity);
        // Gives the loop time to draw its first frames before a test reads them.
        idle(500);
    }

    @After
    public void tearDown() {
        // Destroying the surface first, as a window would, ends drawing before the activity goes
        // away.
        surfaceView.surfaceDestroyed(surface);
        close(controller);
    }

    /** What the surface shows now (the loop draws holding the holder). */
    private Bitmap drawn() {
        // The same monitor the drawing loop holds, so a copy never catches a frame half drawn.
        synchronized (surface) {
            return pixels.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    @Test
    public void liveViewDrawsTheChangingFrames() throws Exception {
        final Bitmap first = drawn();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // A new ARGB_8888 bitmap is fully transparent, so alpha 255 at the screen centre shows
        // that a frame was drawn there.
        assertEquals(255, Color.alpha(first.getPixel(screen.widthPixels / 2, screen.heightPixels / 2)));
        waitFor("another frame", () -> !first.sameAs(drawn()));
    }

    @Test
    public void photoWritesAJpegAndShowsItRound() throws Exception {
        // The saved photo is 640 pixels wide, the width set on the simulated camera.
        assertEquals(640, takesPhoto(() -> activity.findViewById(R.id.camera_take_action).performClick()).getWidth());
        waitFor("the round thumbnail", () -> showsRoundImage((ImageView) activity.findViewById(R.id.camera_save_data)));
    }

    @Test
    public void videoWritesAPlayableMp4() throws Exception {
        // Clicked before records, which starts and checks the recording through the take button.
        activity.findViewById(R.id.camera_take_action_show).performClick();
        records(() -> activity.findViewById(R.id.camera_take_action).performClick());
    }

    @Test
    public void liveViewGoesOnAfterAFrameThatDoesNotDecode() throws Exception {
        // One frame that does not decode; the loop then has to keep drawing later frames.
        SimulatedCamera.damageFrames(1);
        idle(500);
        final Bitmap after = drawn();
        waitFor("a frame after the damaged one", () -> !after.sameAs(drawn()));
    }

    @Test
    public void smallLiveViewGoesOnAfterAFrameThatDoesNotDecode() throws Exception {
        // The surface is destroyed and created again around the switch to small mode, so the
        // drawing restarts in small mode before the same check runs.
        surfaceView.surfaceDestroyed(surface);
        surfaceView.setSmall(true);
        surfaceView.surfaceCreated(surface);
        liveViewGoesOnAfterAFrameThatDoesNotDecode();
    }

    @Test
    public void floatingWindowShowsFramesAndTheCameraKeyTakesAPhoto() throws Exception {
        // Set before the page stops, so that stopping shows the floating window.
        FunctionSwitch.SHOW_WINDOE_VIEW = true;
        controller.pause().stop();
        waitForChangingFrames(floatingWindowImage());
        // The simulated camera's photo key takes a picture while only the window is shown.
        takesPhoto(() -> SimulatedCamera.pressKey(SimulatedCamera.KEY_PHOTO));
        controller.start().resume();
        // Coming back to the page removes the window.
        assertNull(floatingWindowImage());
        // the shared loop outlives the window: stopped, it feeds no later recording of this class
        LoopThreadRotation.getInstance().setRunning(false);
    }

    @Test
    public void removingTheFloatingWindowTakesTheSharedLoopsFramesOffThePage() throws Exception {
        FunctionSwitch.SHOW_WINDOE_VIEW = true;
        controller.pause().stop();
        ((View) floatingWindowImage().getParent()).findViewById(R.id.small_rempve_view).performClick();
        assertNull(floatingWindowImage());
        // With no handler, the shared loop has nowhere to post frames.
        assertNull(LoopThreadRotation.getInstance().getmHandler());
        controller.start().resume();
        // Stops the shared loop, as in the test above.
        LoopThreadRotation.getInstance().setRunning(false);
    }
}
