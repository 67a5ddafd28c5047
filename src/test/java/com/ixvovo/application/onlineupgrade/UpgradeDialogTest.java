/*
 * Checks what happens when the user refuses USB access to the simulated UVC camera: the start-up
 * screen must offer an upgrade dialog whose button opens a fixed web page in a browser. The camera
 * is plugged in with its permission revoked. The receiver registered for the USB permission
 * broadcast is found among the application's receivers and called directly with a refusal. Then
 * the dialog's button is pressed.
 */
package com.ixvovo.application.onlineupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.icartool.otgcamera.R;
import com.ixvovo.application.AppDriver;
import com.ixvovo.application.initframe.InitFrameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.camera.SimulatedCamera;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Cleared because system properties are JVM-wide and the chosen camera would otherwise
        // reach other tests.
        System.clearProperty("stub.camera");
    }

    @Test
    public void refusedUsbPermissionOffersTheUpgradePageInTheBrowser() {
        AppDriver.freshRoute();
        System.setProperty("stub.camera", SimulatedCamera.UVC);
        UsbDevice camera = SimulatedCamera.plugUsb(app);
        // Without the permission the app must ask the system for it, and that request is what
        // registers the receiver looked up below.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).revokePermission(camera, app.getPackageName());
        AppDriver.pastNotice();
        InitFrameActivity init = (InitFrameActivity) AppDriver.launch().get();

        // the user refuses the system's USB permission request; Android hands the answer to the receiver with
        // the context that registered it (Robolectric would hand it its ContextImpl)
        BroadcastReceiver asking = null;
        // Keeps the last registered receiver whose filter has the USB permission action; if none
        // matches it stays null and the call below fails.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers())
            if (registered.getIntentFilter().hasAction("com.android.usb.USB_PERMISSION"))
                asking = registered.getBroadcastReceiver();
        // Delivered with the activity as the context, as described above, and with
        // EXTRA_PERMISSION_GRANTED set to false to stand for the user's refusal.
        asking.onReceive(init, new Intent("com.android.usb.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, camera)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        UpgradeDialog upgrade = AppDriver.dialog(UpgradeDialog.class);
        assertNotNull(upgrade);

        upgrade.findViewById(R.id.dialog_prompt_button).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page address is compared exactly, so any change to it has to be matched here.
        assertEquals("https://www.91kkz.cn/index/app/fenfa.html?fileurl=YOUR_FILE_ID", browser.getDataString());
    }
}
