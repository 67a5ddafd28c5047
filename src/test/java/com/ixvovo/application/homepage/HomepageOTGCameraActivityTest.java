/*
 * Runs the UVC homepage against the simulated UVC camera at 640 by 480, with the same
 * HomepageTestSupport helpers as the other homepage tests. Setup resets the rotation and recording
 * flags and starts the activity, and it returns only once the live image view shows changing
 * frames 640 pixels wide. Every test therefore starts with a camera that is already streaming.
 */
package com.ixvovo.application.homepage;

import static com.ixvovo.application.homepage.HomepageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ImageView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.camera.SimulatedCamera;

/** J8: the older UVC homepage, which nothing starts; started by its intent it works like its siblings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageOTGCameraActivityTest {

    private ActivityController<HomepageOTGCameraActivity> controller;
    private HomepageOTGCameraActivity activity;

    @Before
    public void setUp() throws Exception {
        // Read when the activity is built, so it is set before setup.
        System.setProperty("stub.camera", SimulatedCamera.UVC);
        SimulatedCamera.setSize(640, 480);
        Constant.CAMERA_ROTATE = 0;
        Constant.IS_RECODER_VIDEO = false;
        controller = Robolectric.buildActivity(HomepageOTGCameraActivity.class).setup();
        activity = controller.get();
        // The helper returns the frame it saw, whose width confirms the 640 by 480 size reached
        // the view.
        assertEquals(640, waitForChangingFrames((TransformativeImageView) activity.findViewById(R.id.homepage_camera_photoview)).getWidth());
    }

    @After
    public void tearDown() {
        close(controller);
    }

    @Test
    public void photoWritesAJpegAndShowsItRound() throws Exception {
        assertEquals(640, takesPhoto(() -> activity.findViewById(R.id.camera_take_action).performClick()).getWidth());
        // Waits until the saved-photo button shows a round image, since the thumbnail appears
        // after the save.
        waitFor("the round thumbnail", () -> showsRoundImage((ImageView) activity.findViewById(R.id.camera_save_data)));
    }

    @Test
    public void videoWritesAPlayableMp4() throws Exception {
        // Clicked before records, which drives the take button and checks the video.
        activity.findViewById(R.id.camera_take_action_show).performClick();
        records(() -> activity.findViewById(R.id.camera_take_action).performClick());
    }

    @Test
    public void theThreadStartedOnConnectEnds() throws Exception {
        // it waits 2.5 s after the connect
        idle(3000);
        // Three seconds covers the 2.5-second wait, so by now no thread of this activity class may
        // still be looping.
        assertFalse(loopingThreadOf(HomepageOTGCameraActivity.class));
    }
}
