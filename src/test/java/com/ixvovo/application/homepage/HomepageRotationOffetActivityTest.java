/*
 * Exercises the AOA homepage against the simulated AOA camera: capture, the resolution and
 * rotation controls, the back key's exit dialog, the settings and files buttons, the floating
 * window, and cleanup when a page closes. Setup resets the static Constant and FunctionSwitch
 * flags, which survive from test to test. It then starts the activity, skips the guide and waits
 * until the live TransformativeImageView shows changing frames 640 pixels wide. Some tests build
 * and close a second page of the same class, checking the receivers and the shared rotation loop's
 * handler after the close, or the video saved when the page closes during a recording.
 */
package com.ixvovo.application.homepage;

import static com.ixvovo.application.homepage.HomepageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import stubs.camera.SimulatedCamera;

/** J7: the USB AOA homepage, started by its intent with the simulated AOA camera streaming. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageRotationOffetActivityTest {

    private ActivityController<HomepageRotationOffetActivity> controller;
    private HomepageRotationOffetActivity activity;
    private TransformativeImageView live;

    @Before
    public void setUp() throws Exception {
        System.setProperty("stub.camera", SimulatedCamera.AOA);
        SimulatedCamera.setSize(640, 480);
        Constant.IS_WIFI_CAMERA = false;
        Constant.CAMERA_ROTATE = 0;
        // Reset together with CAMERA_ROTATE, which the rotate tests step.
        Constant.CAMERA_ROTATE_TIMES = 0;
        Constant.IS_RECODER_VIDEO = false;
        FunctionSwitch.SHOW_WINDOE_VIEW = false;
        controller = Robolectric.buildActivity(HomepageRotationOffetActivity.class).setup();
        activity = controller.get();
        skipGuide(activity);
        live = (TransformativeImageView) activity.findViewById(R.id.homepage_camera_photoview);
        assertEquals(640, waitForChangingFrames(live).getWidth());
    }

    @After
    public void tearDown() {
        close(controller);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void photoWritesAJpegAndShowsItRound() throws Exception {
        assertEquals(640, takesPhoto(() -> click(R.id.camera_take_action)).getWidth());
        waitFor("the round thumbnail", () -> showsRoundImage((ImageView) activity.findViewById(R.id.camera_save_data)));
    }

    @Test
    public void videoWritesAPlayableMp4UnderItsListedName() throws Exception {
        click(R.id.camera_take_action_show);
        records(() -> click(R.id.camera_take_action));
    }

    @Test
    public void resolutionPopupListsTheCameraSizesAndSwitches() throws Exception {
        click(R.id.camera_take_more_resolution);
        ListView list = resolutionPopupList();
        // One row per size the simulated camera offers.
        assertEquals(SimulatedCamera.SIZES.length, list.getAdapter().getCount());
        assertEquals("1280 x 720", row(list, 1).getText().toString());
        // The first two rows are drawn in different colours, so one of them is marked apart from
        // the other.
        assertNotEquals(row(list, 0).getCurrentTextColor(), row(list, 1).getCurrentTextColor());
        // Picking row 1 switches the camera to 1280 x 720, after which the shown frames become
        // 1280 wide.
        list.performItemClick(row(list, 1), 1, 1);
        waitFor("1280 x 720 frames", () -> shown(live).getWidth() == 1280);
    }

    @Test
    public void rotateStepsAQuarterTurnAndTheRingTurnsTheImage() throws Exception {
        int[] steps = new int[4];
        // Each tap adds 90 and wraps: 90, 180, 270, then 0.
        for (int i = 0; i < 4; i++) {
            click(R.id.camera_screen_change);
            steps[i] = (int) Constant.CAMERA_ROTATE;
            if (i == 0) {
                // After the first tap the 640 by 480 frames are shown turned, 640 high, and the
                // image rect is taller than it is wide.
                waitFor("upright frames", () -> shown(live).getHeight() == 640 && live.getmImageRect().height() > live.getmImageRect().width());
            }
        }
        assertEquals("[90, 180, 270, 0]", Arrays.toString(steps));

        View ring = activity.findViewById(R.id.camera_rotation_progress);
        long t = SystemClock.uptimeMillis();
        // A touch at the ring's right edge, at half its height, sets the rotation to 90.
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ring.getWidth(), ring.getHeight() / 2f, 0));
        assertEquals(90, (int) Constant.CAMERA_ROTATE);
        // The ring's 90 turns the frames upright again, 640 high.
        waitFor("frames turned by the ring", () -> shown(live).getHeight() == 640);
    }

    @Test
    public void backOpensTheExitDialog() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back key is consumed, and it opens the exit dialog instead of finishing the page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AppExitDialog dialog = (AppExitDialog) ShadowDialog.getLatestDialog();
        // Cancel has to close the dialog and leave the activity running.
        dialog.findViewById(R.id.app_exit_cancel).performClick();
        assertFalse(dialog.isShowing() || activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // OK on a second dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.app_exit_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsAndFilesButtonsOpenTheirScreens() {
        click(R.id.homepage_setting);
        // started() reports the class of the next activity started from this page.
        assertEquals(SettingActivity.class.getName(), started(activity));
        click(R.id.camera_save_data);
        assertEquals(FileShowManagerActivity.class.getName(), started(activity));
    }

    @Test
    public void floatingWindowShowsTheCameraWhileTheAppIsAway() throws Exception {
        FunctionSwitch.SHOW_WINDOE_VIEW = true;
        controller.pause().stop();
        waitForChangingFrames(floatingWindowImage());
        // The window's own take button has to save a photo while the page is stopped.
        takesPhoto(() -> ((View) floatingWindowImage().getParent()).findViewById(R.id.small_camera_take_action).performClick());
        controller.start().resume();
        assertNull(floatingWindowImage());
    }

    @Test
    public void aRecordingLeavesTheRotateButtonBehind() throws Exception {
        click(R.id.camera_take_action_show);
        records(() -> click(R.id.camera_take_action));
        // The rotate control is visible again once the recording is over.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_take_screen_rl).getVisibility());
    }

    @Test
    public void aSecondRotateTapTurnsTheShownFrameOneQuarterOn() throws Exception {
        click(R.id.camera_screen_change);
        // The first tap turns the frames upright before the second tap.
        waitFor("upright frames", () -> shown(live).getHeight() == 640 && live.getmImageRect().height() > live.getmImageRect().width());
        click(R.id.camera_screen_change);
        // the frame turned by 90 and shown turned by 90 more: the stored 180, wide again
        assertEquals(180, (int) Constant.CAMERA_ROTATE);
        // Turned twice, the image is wide again.
        assertTrue(live.getmImageRect().width() > live.getmImageRect().height());
    }

    private static long pageReceivers() {
        // Counts the receivers registered on the application whose classes are nested in this
        // activity class.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getEnclosingClass() == HomepageRotationOffetActivity.class).count();
    }

    @Test
    public void aClosedPageLeavesNoReceiverAndGetsNoFrames() {
        // A second page is built and closed while the setUp page stays open.
        close(Robolectric.buildActivity(HomepageRotationOffetActivity.class).setup());
        // Exactly one such receiver is left, counted with the setUp page still open.
        assertEquals(1, pageReceivers());
        // After the close, the shared rotation loop holds no page handler.
        assertNull(LoopThreadRotation.getInstance().getmHandler());
    }

    @Test
    public void closingThePageWhileRecordingSavesTheVideo() throws Exception {
        ActivityController<HomepageRotationOffetActivity> second = Robolectric.buildActivity(HomepageRotationOffetActivity.class).setup();
        second.get().findViewById(R.id.camera_take_action_show).performClick();
        // The newest video before the recording starts, so the new file can be told apart.
        File before = newest("Video_", ".mp4");
        second.get().findViewById(R.id.camera_take_action).performClick();
        waitFor("frames being recorded", () -> {
            File f = newest("Video_", ".mp4");
            // A new file over 40000 bytes shows that frames are being written.
            return f != null && !f.equals(before) && f.length() > 40000;
        });
        // The page is closed while it is still recording; waitForVideo then waits for the saved
        // video.
        close(second);
        waitForVideo();
    }
}
