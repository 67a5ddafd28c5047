package com.ixvovo.application.homepage;

import static com.ixvovo.application.homepage.HomepageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ImageView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.jni.AOADeviceHandle.AOADeviceCameraData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.camera.SimulatedCamera;

/**
 * J8: the legacy USB microscope page, which nothing starts; started by its intent with the AOA camera
 * streaming and the shared frame loop running as the init screen leaves it. Its own live view draws on
 * a SurfaceView, which has no canvas under Robolectric: LoopThreadTest covers that drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageActivityTest {

    private ActivityController<HomepageActivity> controller;
    private HomepageActivity activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty("stub.camera", SimulatedCamera.AOA);
        SimulatedCamera.setSize(640, 480);
        Constant.IS_WIFI_CAMERA = false;
        Constant.CAMERA_ROTATE = 0;
        Constant.IS_RECODER_VIDEO = false;
        FunctionSwitch.SHOW_WINDOE_VIEW = false;
        LoopThreadRotation loop = LoopThreadRotation.getInstance();
        if (loop.getAoaDeviceCameraData() == null) {
            loop.setAoaDeviceCameraData(new AOADeviceCameraData());
        }
        if (loop.getState() == Thread.State.NEW) {
            loop.start();
        }
        controller = Robolectric.buildActivity(HomepageActivity.class).setup();
        activity = controller.get();
        skipGuide(activity);
        idle(500);
    }

    @After
    public void tearDown() {
        close(controller);
    }

    @Test
    public void photoWritesAJpegAndShowsItRound() throws Exception {
        assertEquals(640, takesPhoto(() -> activity.findViewById(R.id.camera_take_action).performClick()).getWidth());
        waitFor("the round thumbnail", () -> showsRoundImage((ImageView) activity.findViewById(R.id.camera_save_data)));
    }

    @Test
    public void videoWritesAPlayableMp4() throws Exception {
        activity.findViewById(R.id.camera_take_action_show).performClick();
        records(() -> activity.findViewById(R.id.camera_take_action).performClick());
    }

    @Test
    public void floatingWindowShowsFramesAndTheCameraKeyTakesAPhoto() throws Exception {
        FunctionSwitch.SHOW_WINDOE_VIEW = true;
        controller.pause().stop();
        waitForChangingFrames(floatingWindowImage());
        takesPhoto(() -> SimulatedCamera.pressKey(SimulatedCamera.KEY_PHOTO));
        controller.start().resume();
        assertNull(floatingWindowImage());
    }
}
