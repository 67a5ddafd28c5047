/*
 * Drives HomepageWiFiCameraActivity against the simulated Siji camera. start plugs the camera with
 * a model, sets the three Wi-Fi flags, initialises the device module and wires the
 * LoopThreadRotation singleton as the init screen does. It then builds the activity through a kept
 * controller and waits for changing frames. The model chooses the view: null gives the standard
 * view, and the gyro model gives the round one. No teardown stops the loop thread, so it stays up
 * from one test to the next, and start only starts it when it reports itself stopped.
 */
package com.ixvovo.application.homepage;

import static com.ixvovo.application.homepage.HomepageTestSupport.*;
import static com.ixvovo.application.homepage.WiFiHomepageTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import stubs.camera.SimulatedCamera;

/** J3: the Siji Wi-Fi camera's homepage, started by its intent while the simulated Siji camera streams. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageWiFiCameraActivityTest {
    /**
     * Kept so that the closing test can pause, stop and destroy the page while it is recording.
     */
    private ActivityController<HomepageWiFiCameraActivity> controller;
    private HomepageWiFiCameraActivity activity;
    private TransformativeImageView live;

    /** As the init screen starts the camera's frame loop; the model decides the gyro view. */
    private void start(String model, int view) throws Exception {
        plug(SimulatedCamera.SIJI, model);
        Constant.IS_WIFI_CAMERA = true;
        Constant.IS_NOT_JL_WIFI = true;
        Constant.IS_CHEAP_WIFI = false;
        UtilTools.initI4seasonDevice(RuntimeEnvironment.getApplication());
        LoopThreadRotation.getInstance().setDeviceStatusDelegate(new InitScreen());
        // The delegate and the camera-data object are replaced on every start, so a loop left
        // running from an earlier test reports to this test's objects.
        LoopThreadRotation.getInstance().setAoaDeviceCameraData(new AOADeviceCameraData());
        if (!LoopThreadRotation.getInstance().ismIsStart()) {
            LoopThreadRotation.getInstance().start();
        }
        controller = Robolectric.buildActivity(HomepageWiFiCameraActivity.class).setup();
        activity = controller.get();
        skipGuide(activity);
        live = activity.findViewById(view);
        waitForChangingFrames(live);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void photoButtonAndCameraKeyWriteJpegs() throws Exception {
        start(null, R.id.homepage_camera_photoview);
        photoButtonAndCameraKey(activity, 640);
    }

    @Test
    public void videoWritesAnAviTheFileManagerLists() throws Exception {
        start(null, R.id.homepage_camera_photoview);
        byte[] head = new byte[12];
        // Reads the first 12 bytes of the recorded file; try-with-resources closes the stream
        // before the asserts.
        try (InputStream in = new FileInputStream(recordVideo(activity, Constant.SAVE_VIDEO_SUFFIX_AVI))) {
            assertEquals(12, in.read(head));
        }
        // A RIFF file holds "RIFF" in bytes 0 to 3, a size in bytes 4 to 7 and the form type "AVI
        // " in bytes 8 to 11.
        assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
        assertEquals("AVI ", new String(head, 8, 4, "US-ASCII"));
    }

    @Test
    public void resolutionPopupSwitchesTheCamera() throws Exception {
        start(null, R.id.homepage_camera_photoview);
        click(R.id.camera_take_more_resolution);
        ListView list = resolutionPopupList();
        // There is one row per simulated size, and row 1 switches the stream to 1280-pixel-wide
        // frames.
        assertEquals(SimulatedCamera.SIZES.length, list.getAdapter().getCount());
        list.performItemClick(row(list, 1), 1, 1);
        waitFor("1280x720 frames", () -> shown(live).getWidth() == 1280);
    }

    @Test
    public void zoomKeysShowTheFactor() throws Exception {
        start(null, R.id.homepage_camera_photoview);
        zoom(activity, SimulatedCamera.KEY_ZOOM_IN, 5, "x 1.5");
    }

    @Test
    public void swipeUpDialTurnsTheImage() throws Exception {
        start(null, R.id.homepage_camera_photoview);
        turnDial(activity, live);
    }

    @Test
    public void gyroCameraShowsTheRoundImageAtItsHighestResolution() throws Exception {
        // This model moves the stream to the round photoview2, hides the standard view and the
        // compare button, and raises the frames to 1920 pixels wide.
        start("WiFi-Camera-c-ear", R.id.homepage_camera_photoview2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homepage_camera_zhezhao).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.homepage_camera_photoview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.homepage_compare).getVisibility());
        waitFor("1920x1080 frames", () -> shown(live).getWidth() == 1920);
    }

    @Test
    public void brightnessSliderSetsTheCameraLight() throws Exception {
        start(null, R.id.homepage_camera_photoview);
        View light = activity.findViewById(R.id.homepage_light);
        assertEquals(View.VISIBLE, light.getVisibility());
        light.performClick();
        dragSlider(activity.findViewById(R.id.show_light_view));
        // The result is read back through the storage module's command handle, where the slider's
        // value of 80 must arrive.
        waitFor("the light at 80", () -> UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiLightGet() == 80);
    }

    @Test
    public void compareOpensThePhotoPreviewInCompareMode() throws Exception {
        start(null, R.id.homepage_camera_photoview);
        compareOpensThePhotoPreview(activity);
    }

    @Test
    public void settingsAndFilesButtons() throws Exception {
        start(null, R.id.homepage_camera_photoview);
        click(R.id.homepage_setting);
        // getNextStartedActivity removes each intent it returns, so this call and the next see the
        // two starts in order.
        assertEquals(SettingActivity.class.getName(), started(activity));
        click(R.id.homepage_save);
        assertEquals(FileShowManagerActivity.class.getName(), started(activity));
    }

    @Test
    public void cameraGoingOfflineReturnsToTheInitScreen() throws Exception {
        start(null, R.id.homepage_camera_photoview);
        unplugReturnsToTheInitScreen(activity);
    }

    @Test
    public void closingThePageWhileRecordingStopsAndSavesTheVideo() throws Exception {
        start(null, R.id.homepage_camera_photoview);
        File before = newest("Video_", Constant.SAVE_VIDEO_SUFFIX_AVI);
        click(R.id.homepage_video);
        // Waiting for the static recording flag makes close happen in the middle of a recording.
        waitFor("the recording", () -> Constant.IS_RECODER_VIDEO);
        // Looked up before close, because the page is destroyed afterwards.
        TextView time = activity.findViewById(R.id.camera_take_recode_time);
        // close also clears SHOW_WINDOE_VIEW, so no floating window takes over the stream.
        close(controller);
        waitFor("the video as last saved", () -> {
            File video = newest("Video_", Constant.SAVE_VIDEO_SUFFIX_AVI);
            // The file must be new, the newest AVI and the last saved path all at once; this
            // proves the save finished after the page closed.
            return video != null && !video.equals(before) && video.getPath().equals(new SpUtils(activity).getString(Constant.LAST_SAVE_PATH, ""));
        });
        // its time no longer counts
        String shown = time.getText().toString();
        // 2.5 s is long enough for a running timer to change its text; the text staying the same
        // shows the timer stopped.
        idle(2500);
        assertEquals(shown, time.getText().toString());
    }
}
