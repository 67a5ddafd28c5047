/*
 * Drives the start-up screen under different simulated cameras and checks where each one leaves
 * the user. The camera is chosen by the stub.camera system property. On a first launch the test
 * covers the notice and permission flow. With no camera it checks the waiting prompt, and when a
 * camera's licence check refuses it the error dialog must show. A camera that passes opens the OTG
 * homepage. Every test calls AppDriver.freshRoute() first, and tearDown clears the property and
 * stops the statistics stub so a later test starts with neither.
 */
package com.ixvovo.application.initframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.AppDriver;
import com.ixvovo.application.homepage.HomepageYiPCOTGCameraActivity;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.dialog.CameraDeviceInitializationErrorDialog;
import com.ixvovo.application.initframe.dialog.UserNoticeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import stubs.camera.SimulatedCamera;
import stubs.server.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class InitFrameActivityTest {

    /**
     * The shared application; its shadow records the activities that get started, which is how the
     * tests see whether a homepage or a system screen opened.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test begins from AppDriver.freshRoute(); the OTG test calls it again before its
        // second launch.
        AppDriver.freshRoute();
    }

    @After
    public void tearDown() {
        // Cleared because system properties are JVM-wide, and a camera chosen here would otherwise
        // reach the next test.
        System.clearProperty("stub.camera");
        StatisticsServer.stop();
    }

    /** A returning user starts the app with this camera online. */
    private Activity launchWith(String camera) {
        // Set before AppDriver.pastNotice() and the launch, so the chosen camera is in place when
        // the activity starts.
        System.setProperty("stub.camera", camera);
        AppDriver.pastNotice();
        return AppDriver.launch().get();
    }

    /** The camera's check refuses it: the error dialog tells why, and no homepage opens. */
    private void assertRefused(Activity init, int errCode) {
        // Polls through AppDriver.runUntil with a limit of 10000 until the error dialog appears,
        // then collects every text in that dialog's window.
        assertTrue(AppDriver.runUntil(() -> AppDriver.dialog(CameraDeviceInitializationErrorDialog.class) != null, 10000));
        List<String> texts = AppDriver.texts(AppDriver.dialog(CameraDeviceInitializationErrorDialog.class).getWindow().getDecorView());
        // The expected line is the illegal-device message, two CRLF pairs, then the code. For
        // example, errCode 0 comes from the three licence checks and 1 from the server's refusal.
        // The list of texts is the failure message, so a miss shows what was actually displayed.
        assertTrue(texts.toString(), texts.contains(init.getString(R.string.License_Device_Illegal) + "\r\n\r\nerrCode: " + errCode));
        // No activity may have been started, so a refusal keeps the user on the start-up screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstLaunchShowsTheNoticeUntilAcceptedThenAsksForPermissions() {
        // With no notice accepted yet the notice dialog shows; cancelling it must finish the
        // activity without any permission being requested.
        Activity declined = AppDriver.launch().get();
        UserNoticeDialog notice = AppDriver.dialog(UserNoticeDialog.class);
        notice.findViewById(R.id.dialog_bottom_button_cancel).performClick();
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getLastRequestedPermission());

        // A second launch after the decline shows the notice again, and this time it is accepted.
        Activity init = AppDriver.launch().get();
        notice = AppDriver.dialog(UserNoticeDialog.class);
        notice.findViewById(R.id.dialog_bottom_button_ok).performClick();
        AppDriver.run(100);
        // Accepting must store isFirst as false.
        assertFalse(new SpUtils(app).getBoolean("isFirst", true));
        ShadowActivity.PermissionsRequest asked = shadowOf(init).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Robolectric records the permission request as a started activity with this action, so
        // that entry is consumed here before the refusal is checked.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        // Every requested permission is answered as denied, with the array sized to match the
        // request.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        init.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertNotNull(AppDriver.dialog(PermissionsResultDialog.class));
        // The request's own started activity was already taken off the queue above, so any entry
        // here would be something the refusal opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withNoCameraTheScreenAsksForOneAndBackOffersToExit() {
        // The value none leaves no camera online.
        Activity init = launchWith("none");
        // After 3000 of run time the notice must still ask for a camera, with no error dialog and
        // no new screen.
        AppDriver.run(3000);
        assertEquals(init.getString(R.string.Init_Frame_Device_Notice), ((TextView) init.findViewById(R.id.init_frame_notice)).getText().toString());
        assertNull(AppDriver.dialog(CameraDeviceInitializationErrorDialog.class));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Back on this screen opens the exit dialog and does not finish the activity.
        init.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(AppDriver.dialog(AppExitDialog.class));
        assertFalse(init.isFinishing());
    }

    @Test
    public void sijiCameraIsRefusedByItsFirmwareLicenceCheck() {
        // Each of the three licence-check tests expects errCode 0 from its camera's own check.
        assertRefused(launchWith(SimulatedCamera.SIJI), 0);
    }

    @Test
    public void lexinCameraIsRefusedByItsFlashLicenceCheck() {
        assertRefused(launchWith(SimulatedCamera.LEXIN), 0);
    }

    @Test
    public void cheapCameraIsRefusedByItsLicenceCheck() {
        assertRefused(launchWith(SimulatedCamera.CHEAP), 0);
    }

    @Test
    public void otgCameraOpensTheYiPCHomepageUntilTheDeviceCheckRefusesIt() throws Exception {
        // The statistics stub is started first because the UVC camera's device check reaches it.
        StatisticsServer.start();
        System.setProperty("stub.camera", SimulatedCamera.UVC);
        // Plugs the simulated USB camera into the application so the UVC launch finds a device.
        SimulatedCamera.plugUsb(app);
        launchWith(SimulatedCamera.UVC);
        // The homepage opens first; the server's refusal arrives only later.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomepageYiPCOTGCameraActivity.class.getName(), home.getComponent().getClassName());
        // the device check reaches the statistics server, which refuses the camera from then on
        assertTrue(AppDriver.runUntil(() -> !new SpUtils(app).getBoolean("000", true), 5000));

        // A fresh route and launch now meet the stored refusal, so the error dialog shows errCode
        // 1.
        AppDriver.freshRoute();
        assertRefused(AppDriver.launch().get(), 1);
    }
}
