/*
 * Drives HomepageYiPCOTGCameraActivity with the simulated UVC camera. The camera is chosen through
 * the "stub.camera" system property at 640x480. setUp resets the rotation and recording flags,
 * builds the activity and requires 640-wide changing frames, and tearDown closes the page. The
 * tests use only HomepageTestSupport: photos, a recorded MP4, the resolution popup, the rotation
 * dial, unplugging (the property set to "none"), the end of the connect thread, and the back,
 * settings and files buttons.
 */
package com.ixvovo.application.homepage;

import static com.ixvovo.application.homepage.HomepageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import stubs.camera.SimulatedCamera;

/** J6: the USB OTG (UVC) homepage, started by its intent with the simulated UVC camera plugged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageYiPCOTGCameraActivityTest {

    private ActivityController<HomepageYiPCOTGCameraActivity> controller;
    private HomepageYiPCOTGCameraActivity activity;
    private TransformativeImageView live;

    @Before
    public void setUp() throws Exception {
        System.setProperty("stub.camera", SimulatedCamera.UVC);
        SimulatedCamera.setSize(640, 480);
        // Static flags outlive a test, so they are reset to a level, idle state before the page is
        // built.
        Constant.CAMERA_ROTATE = 0;
        Constant.IS_RECODER_VIDEO = false;
        controller = Robolectric.buildActivity(HomepageYiPCOTGCameraActivity.class).setup();
        activity = controller.get();
        skipGuide(activity);
        live = (TransformativeImageView) activity.findViewById(R.id.homepage_camera_photoview);
        assertEquals(640, waitForChangingFrames(live).getWidth());
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the camera stops and no floating window is left for the
        // next test.
        close(controller);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void photoButtonAndShutterKeyWriteJpegs() throws Exception {
        // The button's photo must match the 640-wide stream; the shutter key only has to produce a
        // new photo.
        assertEquals(640, takesPhoto(() -> click(R.id.homepage_photo)).getWidth());
        takesPhoto(() -> SimulatedCamera.pressKey(SimulatedCamera.KEY_PHOTO));
    }

    @Test
    public void videoWritesAPlayableMp4() throws Exception {
        // Starts the recording, waits until the file passes 40000 bytes, stops it, and checks
        // through waitForVideo that it plays.
        records(() -> click(R.id.homepage_video));
    }

    @Test
    public void resolutionPopupListsTheCameraSizesAndSwitches() throws Exception {
        click(R.id.camera_take_more_resolution);
        ListView list = resolutionPopupList();
        assertEquals(SimulatedCamera.SIZES.length, list.getAdapter().getCount());
        assertEquals("1920 x 1080", row(list, 2).getText().toString());
        // Row 0, the current 640x480 size, is highlighted, so its colour differs from row 1.
        assertNotEquals(row(list, 0).getCurrentTextColor(), row(list, 1).getCurrentTextColor());
        list.performItemClick(row(list, 1), 1, 1);
        waitFor("1280 x 720 frames", () -> shown(live).getWidth() == 1280);
        // the reconnection a switch causes does not leave the page
        assertFalse(activity.isFinishing());
    }

    @Test
    public void swipeUpDialTurnsTheImage() throws Exception {
        // A copy, so the baseline stays fixed whatever the view later does with its own rect.
        RectF before = new RectF(live.getmImageRect());
        assertTrue(before.width() > before.height());
        activity.findViewById(R.id.upglide_old_view).performClick();
        View dial = activity.findViewById(R.id.camera_rotation_scale);
        assertEquals(View.VISIBLE, dial.getVisibility());
        // The dial is given a 600x1200 layout with its centre at (300, 600). The touch at (357,
        // 306) is then 57 right of and 294 above the centre, and atan(57/294) ≈ 10.97 degrees.
        dial.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 600, 1200);
        long t = SystemClock.uptimeMillis();
        // 11 degrees right of the top: a quarter of the dial's 44 degrees, i.e. a 90 degree turn
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300 + 57, 600 - 294, 0));
        dial.draw(new Canvas(Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888)));
        // A 90 degree turn swaps the sides, so the old width must now be the height, within 1
        // pixel.
        assertEquals(before.width(), live.getmImageRect().height(), 1f);
        // The check is repeated after new frames arrive, so the turn has to survive frame updates.
        waitForChangingFrames(live);
        assertEquals(before.width(), live.getmImageRect().height(), 1f);
    }

    @Test
    public void unpluggingTheCameraReturnsToTheInitScreen() throws Exception {
        System.setProperty("stub.camera", "none");
        // peek leaves the intent queued, so started can still read it.
        waitFor("the init screen", () -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(InitFrameActivity.class.getName(), started(activity));
    }

    @Test
    public void theThreadStartedOnConnectEnds() throws Exception {
        // it waits 2.5 s after the connect
        idle(3000);
        // Scans every thread's stack for a Looper.loop frame together with a frame from an inner
        // class of this activity; 3 s allows for the 2.5 s wait.
        assertFalse(loopingThreadOf(HomepageYiPCOTGCameraActivity.class));
    }

    @Test
    public void backSettingsAndFiles() {
        // Back shows the AppExitDialog instead of leaving the page straight away.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppExitDialog && ShadowDialog.getLatestDialog().isShowing());
        click(R.id.homepage_setting);
        assertEquals(SettingActivity.class.getName(), started(activity));
        click(R.id.homepage_save);
        assertEquals(FileShowManagerActivity.class.getName(), started(activity));
    }
}
