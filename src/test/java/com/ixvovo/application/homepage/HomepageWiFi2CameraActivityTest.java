/*
 * Drives HomepageWiFi2CameraActivity against the simulated Lexin camera. Each test first calls
 * start with a model string and the id of the live view. start sets the static flags,
 * re-initialises the LexinSdkHandler singleton, builds the activity and waits until two different
 * frames have been shown. The tests then post EventBus messages on the topics
 * "GP4225_GetResolution" and "GetDataFromWifi", standing in for the camera's reports, and read
 * back either the highlighted row of the resolution popup or the rotation in the live view's
 * matrix. tearDown releases the handler so that each start begins from a released singleton.
 */
package com.ixvovo.application.homepage;

import static com.ixvovo.application.homepage.HomepageTestSupport.*;
import static com.ixvovo.application.homepage.WiFiHomepageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.handler.LexinSdkHandler;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.simple.eventbus.EventBus;

import java.time.Duration;

import stubs.camera.SimulatedCamera;

/** J4: the Lexin camera's homepage, started by its intent while the simulated Lexin camera streams. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageWiFi2CameraActivityTest {
    private HomepageWiFi2CameraActivity activity;
    /**
     * The view start waits on: homepage_camera_photoview, or homepage_camera_photoview2 for the
     * round gyro model.
     */
    private TransformativeImageView live;

    /** The model is read from the camera once its licence passed; here it is set as that read sets it. */
    private void start(String model, int view) throws Exception {
        plug(SimulatedCamera.LEXIN, null);
        // as the init screen leaves them when it opens this homepage
        Constant.IS_NOT_JL_WIFI = false;
        Constant.DEVICE_IS_ONLINE = true;
        FunctionSwitch.deviceVendor = Constant.Lexin;
        // The model is stored on the singleton before the release and initLexin calls that restart
        // it with an InitScreen delegate.
        LexinSdkHandler.getInstance().setmModel(model);
        LexinSdkHandler.getInstance().release();
        LexinSdkHandler.getInstance().initLexin(new InitScreen());
        // Advances the main looper by 100 ms so that work the init posted runs before the activity
        // is built.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity = Robolectric.buildActivity(HomepageWiFi2CameraActivity.class).setup().get();
        // Clicks the first-run guide away if it is showing; otherwise nothing happens.
        skipGuide(activity);
        live = activity.findViewById(view);
        // Polls for up to 20 s for a first frame and then for one that differs pixel by pixel, so
        // every test starts with a live stream.
        waitForChangingFrames(live);
    }

    @After
    public void tearDown() {
        LexinSdkHandler.getInstance().release();
    }

    /**
     * Clicks the resolution button again on each call, so the popup reflects the state at that
     * moment. The highlighted row is the one whose text colour differs from the rest. If rows 0
     * and 1 share a colour, that colour is the plain one; otherwise one of them is highlighted and
     * row 2 gives the plain colour. The method needs at least three rows. It returns "index: text"
     * of the first odd-coloured row, or "none".
     */
    private String currentRow() {
        activity.findViewById(R.id.camera_take_more_resolution).performClick();
        ListView list = resolutionPopupList();
        int other = row(list, 0).getCurrentTextColor() == row(list, 1).getCurrentTextColor() ? row(list, 0).getCurrentTextColor() : row(list, 2).getCurrentTextColor();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).getCurrentTextColor() != other) {
                return i + ": " + row(list, i).getText();
            }
        }
        return "none";
    }

    @Test
    public void photoButtonAndCameraKeyWriteJpegs() throws Exception {
        start("", R.id.homepage_camera_photoview);
        photoButtonAndCameraKey(activity, 640);
    }

    @Test
    public void videoWritesAnMp4TheFileManagerLists() throws Exception {
        start("", R.id.homepage_camera_photoview);
        assertTrue(mp4Frames(recordVideo(activity, ".mp4")) > 5);
    }

    @Test
    public void ypc109bResolutionGoesToTheCameraAndItsIndexComesBack() throws Exception {
        start("YPC109B", R.id.homepage_camera_photoview);
        // the camera answered the first frame's query with its index 2 (640x480)
        assertEquals("1: 480P", currentRow());
        // Clicks row 2, with position 2 and id 2, which must reach the camera and change the frame
        // size.
        resolutionPopupList().performItemClick(row(resolutionPopupList(), 2), 2, 2);
        waitFor("1280x712 frames", () -> shown(live).getHeight() == 712);
        // the camera reports its indexes 5 and 6: the two last rows
        EventBus.getDefault().post(6, "GP4225_GetResolution");
        // Traced for YPC109B: camera index 2 shows as row 1, index 6 as row 3 and index 5 as row
        // 2.
        assertEquals("3: 412P", currentRow());
        EventBus.getDefault().post(5, "GP4225_GetResolution");
        assertEquals("2: 712P", currentRow());
    }

    @Test
    public void ypc110bIndexesSkipOnlyThree() throws Exception {
        start("YPC110B", R.id.homepage_camera_photoview);
        EventBus.getDefault().post(6, "GP4225_GetResolution");
        // For YPC110B, index 6 shows as row 4 (472P) and index 4 as row 2 (480P), a different
        // mapping from YPC109B's.
        assertEquals("4: 472P", currentRow());
        EventBus.getDefault().post(4, "GP4225_GetResolution");
        assertEquals("2: 480P", currentRow());
    }

    @Test
    public void ypc109BrightnessSliderSetsTheLed() throws Exception {
        start("YPC109", R.id.homepage_camera_photoview);
        View light = activity.findViewById(R.id.homepage_light);
        assertEquals(View.VISIBLE, light.getVisibility());
        light.performClick();
        View slider = activity.findViewById(R.id.show_light_view);
        assertEquals(View.VISIBLE, slider.getVisibility());
        dragSlider(slider);
        int[] led = {-1};
        // The one-element array lets the lambda store the PWM value where the waitFor condition
        // can read it; -1 means nothing has arrived yet.
        LexinSdkHandler.getInstance().acceptLight(pwm -> led[0] = pwm);
        waitFor("the LED at 80", () -> led[0] == 80);
    }

    @Test
    public void ypc208GyroLevelsTheRoundImage() throws Exception {
        start("YPC208", R.id.homepage_camera_photoview2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homepage_camera_zhezhao).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_take_resolution_rl).getVisibility());
        // The level angle is measured rather than assumed to be 0, because the matrix may already
        // hold a rotation.
        tilt(0);
        float level = angle(live);
        // the camera tilts 45 degrees: the image turns back by as much
        tilt(45);
        assertEquals(-45, angle(live) - level, 0.5);
    }

    /** The camera's tilt report: Y and Z of the gravity vector, level byte 0. */
    private static void tilt(int degrees) throws Exception {
        // Y and Z are sized as a gravity vector of length 4000. At 45 degrees both are
        // round(2828.43) = 2828 = 0x0B0C, sent as bytes 12, 11. At 0 degrees Y is 0 and Z is 4000
        // = 0x0FA0.
        int y = (int) Math.round(4000 * Math.sin(Math.toRadians(degrees)));
        int z = (int) Math.round(4000 * Math.cos(Math.toRadians(degrees)));
        // Each value goes low byte first at offsets 4 to 7; bytes 0 to 3 and the last byte (the
        // level byte) are 0.
        EventBus.getDefault().post(new byte[] {0, 0, 0, 0, (byte) y, (byte) (y >> 8), (byte) z, (byte) (z >> 8), 0}, "GetDataFromWifi");
        idle(100);
    }

    private static float angle(TransformativeImageView view) {
        float[] v = new float[9];
        view.getmMatrix().getValues(v);
        // For a matrix scaled by s and rotated by θ, MSKEW_Y is s·sinθ and MSCALE_X is s·cosθ, so
        // atan2 gives θ whatever the zoom.
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    @Test
    public void zoomKeysShowTheFactor() throws Exception {
        start("", R.id.homepage_camera_photoview);
        zoom(activity, SimulatedCamera.KEY_ZOOM_IN, 5, "x 1.5");
    }

    @Test
    public void swipeUpDialTurnsTheImage() throws Exception {
        start("", R.id.homepage_camera_photoview);
        turnDial(activity, live);
    }

    @Test
    public void compareOpensThePhotoPreviewInCompareMode() throws Exception {
        start("", R.id.homepage_camera_photoview);
        compareOpensThePhotoPreview(activity);
    }

    @Test
    public void cameraGoingOfflineReturnsToTheInitScreen() throws Exception {
        start("", R.id.homepage_camera_photoview);
        // The same helpers run on the other Wi-Fi homepages, so all four Lexin-only checks above
        // come before these shared ones.
        unplugReturnsToTheInitScreen(activity);
    }
}
