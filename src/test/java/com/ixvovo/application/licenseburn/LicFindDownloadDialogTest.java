/*
 * Checks the licence download dialog against a stubbed licence server, and checks the fallback for
 * the device model name. The first test seeds FunctionSwitch as an offline Wi-Fi camera and
 * launches the start-up screen. It presses confirm and waits for the dialog to tag itself with the
 * internet-error state, then checks the request the server recorded and the dialog's texts. The
 * second test checks SystemUtils.getDeviceModelName when only LexinSdkHandler holds a model.
 */
package com.ixvovo.application.licenseburn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.AppDriver;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.handler.LexinSdkHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.server.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class LicFindDownloadDialogTest {

    private LicenseServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshRoute();
        // The server is started before each test and its recorded requests cleared, so
        // requests.get(0) below is the request this test made.
        server = LicenseServer.start();
        server.requests.clear();
    }

    @After
    public void tearDown() {
        LicenseServer.stop();
    }

    @Test
    public void theLicenceServerRefusesAndTheDialogSaysSo() {
        // what a Wi-Fi homepage leaves behind when its unlicensed camera went offline
        FunctionSwitch.isOffline = true;
        // The spaces in this SSID come back as underscores in the request, so CAM LEXIN 01 is sent
        // as CAM_LEXIN_01.
        FunctionSwitch.deveceWifiSsid = "CAM LEXIN 01";
        FunctionSwitch.deviceModleName = "YPC";
        AppDriver.pastNotice();
        Activity init = AppDriver.launch().get();
        LicFindDownloadDialog dialog = AppDriver.dialog(LicFindDownloadDialog.class);
        assertNotNull(dialog);

        dialog.findViewById(R.id.lic_confirm_tv).performClick();
        // The error state is marked by the dialog's tag rather than by a text; runUntil gives it
        // up to 10000 to arrive.
        assertTrue(AppDriver.runUntil(() -> LicFindDownloadDialog.TAG_INTENER_ERROR.equals(dialog.getTag()), 10000));

        Map<String, String> request = server.requests.get(0);
        assertEquals("CAM_LEXIN_01", request.get("ssid"));
        assertEquals("YPC", request.get("mode"));
        // After the error, the state line shows the internet error and the confirm button reads as
        // a retry.
        assertEquals(init.getString(R.string.App_Lic_Internet_Err), ((TextView) dialog.findViewById(R.id.lic_state_tv)).getText().toString());
        assertEquals(init.getString(R.string.App_Upgrade_Retry), ((TextView) dialog.findViewById(R.id.lic_confirm_tv)).getText().toString());
    }

    @Test
    public void aLexinModelShorterThanSixLettersIsTakenWhole() {
        // no camera answers the firmware query, so the model the Lexin camera gave is taken
        LexinSdkHandler.getInstance().setmModel("YPC");
        // YPC has three letters, fewer than six, so it comes back whole.
        assertEquals("YPC", SystemUtils.getDeviceModelName(RuntimeEnvironment.getApplication()));
    }
}
