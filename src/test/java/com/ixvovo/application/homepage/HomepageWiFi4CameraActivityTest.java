/*
 * Drives HomepageWiFi4CameraActivity against the simulated cheap camera. setUp plugs the camera,
 * clears the JL flag, initialises the CheapSdkHandler singleton with an InitScreen delegate,
 * builds the activity and requires 640-pixel-wide changing frames before any test runs. tearDown
 * de-initialises the singleton. Most tests call the shared Wi-Fi homepage helpers; only the
 * resolution test reads the popup and the saved photo itself.
 */
package com.ixvovo.application.homepage;

import static com.ixvovo.application.homepage.HomepageTestSupport.*;
import static com.ixvovo.application.homepage.WiFiHomepageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.homepage.handler.CheapSdkHandler;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.camera.SimulatedCamera;

/** J5: the cheap Wi-Fi camera's homepage, started by its intent while the simulated cheap camera streams. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageWiFi4CameraActivityTest {
    private HomepageWiFi4CameraActivity activity;
    private TransformativeImageView live;

    @Before
    public void setUp() throws Exception {
        plug(SimulatedCamera.CHEAP, null);
        // the cheap camera's route leaves the default: not a JL camera
        Constant.IS_NOT_JL_WIFI = true;
        CheapSdkHandler.getInstance().initCheap(RuntimeEnvironment.getApplication(), new InitScreen());
        activity = Robolectric.buildActivity(HomepageWiFi4CameraActivity.class).setup().get();
        skipGuide(activity);
        live = activity.findViewById(R.id.homepage_camera_photoview);
        // The returned bitmap is the later of two differing frames; 640 is the width the stream
        // starts at.
        assertEquals(640, waitForChangingFrames(live).getWidth());
    }

    @After
    public void tearDown() {
        // The handler is a singleton, so it is de-initialised here; otherwise its session would
        // carry into the next test's setUp.
        CheapSdkHandler.getInstance().deinitCheap();
    }

    @Test
    public void photoButtonAndCameraKeyWriteJpegs() throws Exception {
        photoButtonAndCameraKey(activity, 640);
    }

    @Test
    public void videoWritesAnMp4TheFileManagerLists() throws Exception {
        assertTrue(mp4Frames(recordVideo(activity, ".mp4")) > 5);
    }

    @Test
    public void resolutionPopupSetsThePhotoSize() throws Exception {
        activity.findViewById(R.id.camera_take_more_resolution).performClick();
        ListView list = resolutionPopupList();
        // The cheap camera offers four sizes. Picking the last one sets CURRENT_SELECT_WIDTH to
        // 1600, and the next photo must decode 1200 pixels high, so it is saved at 1600x1200.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(row(list, 3), 3, 3);
        assertEquals(1600, Constant.CURRENT_SELECT_WIDTH);
        // Taken after the selection, so the wait skips photos that earlier tests left in the
        // folder.
        java.io.File before = newest("Image_", Constant.SAVE_PHOTO_SUFFIX);
        activity.findViewById(R.id.homepage_photo).performClick();
        assertEquals(1200, waitForNewPhoto(before).getHeight());
    }

    @Test
    public void zoomKeysShowTheFactorWithinOneToTwo() throws Exception {
        // With five presses from x 1.0 giving x 1.5 (0.1 per press), eight more would reach x 2.3
        // and thirteen out would drop below x 1.0. The expected texts therefore show the factor
        // held between x 1.0 and x 2.0.
        zoom(activity, SimulatedCamera.KEY_ZOOM_IN, 5, "x 1.5");
        zoom(activity, SimulatedCamera.KEY_ZOOM_IN, 8, "x 2.0");
        zoom(activity, SimulatedCamera.KEY_ZOOM_OUT, 13, "x 1.0");
    }

    @Test
    public void swipeUpDialTurnsTheImage() throws Exception {
        turnDial(activity, live);
    }

    @Test
    public void compareOpensThePhotoPreviewInCompareMode() throws Exception {
        compareOpensThePhotoPreview(activity);
    }

    @Test
    public void cameraGoingOfflineReturnsToTheInitScreen() throws Exception {
        unplugReturnsToTheInitScreen(activity);
    }
}
