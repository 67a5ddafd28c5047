/*
 * Feeds a fixed set of scan results to Wifi through the shadow WifiManager, then checks how one
 * scan splits them into camera networks and other access points. Wifi.init must come before scan.
 * The result is delivered by the broadcast plus a looper drain. deinit runs in finally whatever
 * the outcome.
 */
package com.obnolor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	private static ScanResult ap(String ssid, String capabilities, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		// The last BSSID byte is the level's low 6 bits plus 10, so -60 gives 14, and each level
		// used here yields a different BSSID.
		r.BSSID = "02:00:00:00:00:" + (10 + (level & 0x3F));
		r.capabilities = capabilities;
		r.level = level;
		return r;
	}

	private static List<String> names(List<Wifi.AP> aps) {
		List<String> names = new ArrayList<String>();
		for (Wifi.AP ap : aps)
			names.add(ap.ssid + "/" + ap.auth + "/" + ap.encrypt + "/" + ap.quality);
		return names;
	}

	@Test
	public void scan_sorts_camera_networks_from_the_others() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>(List.of(
				ap("RCAM-123456-ABCDE", "[ESS]", -60),
				ap("SOSO-654321-QWERT", "[ESS]", -40),
				ap("LCAM-111111-ABCDE", "[WPA2-PSK-CCMP][ESS]", -30),
				ap("RCAM-12345-ABCDE", "[ESS]", -80),
				ap("Home", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", -45),
				ap("Corp", "[WPA2-EAP-CCMP][ESS]", -20))));
		List<Boolean> results = new ArrayList<Boolean>();
		Wifi.init(app);
		try {
			assertTrue(Wifi.scan(true, null, List.of("SOSO-654321-QWERT"), results::add));
			app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			shadowOf(Looper.getMainLooper()).idle();

			// The callback runs once, with true, after the broadcast.
			assertEquals(List.of(true), results);
			assertEquals(List.of("RCAM-123456-ABCDE/OPEN/NONE/80"), names(Wifi.get_camera_list()));
			// RCAM-12345-ABCDE, with five digits, is listed as an ordinary access point. SOSO,
			// LCAM and the EAP network Corp appear in neither list.
			assertEquals(List.of("Home/WPA2PSK/AES/100", "RCAM-12345-ABCDE/OPEN/NONE/40"), names(Wifi.get_ap_list()));
		} finally {
			Wifi.deinit();
		}
	}
}
