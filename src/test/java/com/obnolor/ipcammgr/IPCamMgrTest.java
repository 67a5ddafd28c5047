/*
 * Exercises the static IPCamMgr against SimulatedCamera objects powered on the LAN. It covers
 * keeping added cameras connected, LAN discovery, and Wi-Fi setup through discovery. Each test
 * starts the manager and registers one listener that logs callbacks as strings in events, so tests
 * can assert both state and the exact order of notifications. Cameras made through camera() are
 * remembered and powered off after deinit, so none is left answering in the next test.
 */
package com.obnolor.ipcammgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obnolor.ipcam.IPCam;
import com.obnolor.ipcam.IPCam.ERROR;
import com.obnolor.rcipcam.SimulatedCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IPCamMgrTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();
	private final List<SimulatedCamera> cameras = new ArrayList<SimulatedCamera>();

	/**
	 * Turns each callback into a short string. Scan results list every access point as
	 * ssid/auth/encrypt, in the order received.
	 */
	private final IPCamMgr.IPCamMgr_Listener listener = new IPCamMgr.IPCamMgr_Listener() {
		public void on_camera_added(String id) { events.add("added " + id); }
		public void on_camera_removed(String id) { events.add("removed " + id); }
		public void on_cameras_cleared() { events.add("cleared"); }
		public void on_discover_scan_wifi_result(String id, ERROR error, int times, int delay,
				ArrayList<IPCam.wifi_scan_listener.ap_info> ap_list) {
			StringBuilder aps = new StringBuilder();
			for (IPCam.wifi_scan_listener.ap_info ap : ap_list)
				aps.append(" ").append(ap.ssid).append("/").append(ap.auth).append("/").append(ap.encrypt);
			events.add("scan " + id + " " + error + aps);
		}
		public void on_discover_set_wifi_result(String id, ERROR error, int times, int delay) {
			events.add("set " + id + " " + error);
		}
	};

	private SimulatedCamera camera(String id, String ip) {
		SimulatedCamera camera = new SimulatedCamera(id, ip, "admin", "pw");
		cameras.add(camera);
		camera.power_on();
		return camera;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void start() {
		IPCamMgr.init(app);
		IPCamMgr.add_listener(listener);
	}

	@After
	public void stop() {
		IPCamMgr.deinit();
		for (SimulatedCamera camera : cameras)
			camera.power_off();
	}

	@Test
	public void keeps_its_cameras_connected_while_in_the_foreground() {
		camera("RCAM-100001-ABCDE", "192.168.1.20");
		IPCam ipcam = IPCamMgr.add_camera("Door", "RCAM-100001-ABCDE", "admin", "pw", false);
		assertTrue(ipcam.is_connected());
		// A second add with the same id returns null and logs no event.
		assertNull(IPCamMgr.add_camera("Again", "RCAM-100001-ABCDE", "admin", "pw", false));

		// Changing the stored password reconnects with it: a wrong one leaves the camera
		// disconnected, and the right one connects it again.
		IPCamMgr.update_camera_pwd("RCAM-100001-ABCDE", "wrong");
		assertFalse(ipcam.is_connected());
		IPCamMgr.update_camera_pwd("RCAM-100001-ABCDE", "pw");
		assertTrue(ipcam.is_connected());

		// no task of this app in front: the background check stops everything until restart()
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(IPCamMgr.need_restart());
		assertFalse(ipcam.is_connected());
		IPCamMgr.restart();
		assertTrue(ipcam.is_connected());

		// The disposable camera is held apart from the list: it connects but raises no added
		// event.
		assertTrue(IPCamMgr.set_disposable_camera("RCAM-100001-ABCDE", "admin", "pw", false));
		assertTrue(IPCamMgr.get_disposable_camera().is_connected());

		assertEquals(ipcam, IPCamMgr.remove_camera("RCAM-100001-ABCDE"));
		assertFalse(ipcam.is_connected());
		IPCamMgr.add_camera("Yard", "RCAM-100002-ABCDE", "admin", "pw", false);
		IPCamMgr.clear_cameras_list();
		// Yard is logged as added even though no camera with that id is powered on. Clearing the
		// list reports one cleared event and no removed event for it.
		assertEquals(List.of("added RCAM-100001-ABCDE", "removed RCAM-100001-ABCDE", "added RCAM-100002-ABCDE",
				"cleared"), events);
		assertTrue(IPCamMgr.get_cameras_list().isEmpty());
	}

	@Test
	public void discovers_cameras_on_the_lan() {
		camera("RCAM-100003-ABCDE", "192.168.1.21");
		IPCamMgr.rediscover_cameras();
		camera("RCAM-100004-ABCDE", "192.168.1.22");
		camera("RCAM-100005-ABCDE", "0.0.0.0");
		idle();
		assertEquals(List.of("RCAM-100003-ABCDE", "RCAM-100004-ABCDE"),
				new ArrayList<String>(IPCamMgr.get_discovered_cameras_list().keySet()));

		IPCamMgr.add_camera("Shed", "RCAM-100004-ABCDE", "admin", "pw", false);
		// Adding a discovered camera to the list sets used on its entry; the other entries stay
		// false.
		assertTrue(IPCamMgr.get_discovered_cameras_list().get("RCAM-100004-ABCDE").used);
		assertFalse(IPCamMgr.get_discovered_cameras_list().get("RCAM-100003-ABCDE").used);

		// Powering off the first camera drops it from the discovered list once the looper has run.
		cameras.get(0).power_off();
		idle();
		assertEquals(List.of("RCAM-100004-ABCDE"),
				new ArrayList<String>(IPCamMgr.get_discovered_cameras_list().keySet()));
	}

	@Test
	public void sets_up_a_cameras_wifi() {
		SimulatedCamera camera = camera("RCAM-100006-ABCDE", "192.168.1.23")
				.add_ap("02:00:00:00:00:01", "Office", -70, 3, 2)
				.add_ap("02:00:00:00:00:02", "Home", -40, 2, 3)
				.add_ap("02:00:00:00:00:03", "Enterprise", -30, 7, 3);

		// These calls return at once, so NO_ERROR only means the request was accepted. The outcome
		// arrives through the listener: the wrong password returns NO_ERROR here but later reports
		// BAD_AUTH.
		assertEquals(ERROR.NO_ERROR, IPCamMgr.discover_scan_wifi(camera.id, "admin", "pw"));
		assertEquals(ERROR.NO_ERROR, IPCamMgr.set_wifi(camera.id, "admin", "wrong", "Home", "secret"));
		assertEquals(ERROR.NO_ERROR, IPCamMgr.set_wifi(camera.id, "admin", "pw", "Home", "secret"));
		// An id that no camera answers to fails straight away with DEVICE_OFFLINE and produces no
		// event.
		assertEquals(ERROR.DEVICE_OFFLINE, IPCamMgr.discover_scan_wifi("RCAM-999999-ZZZZZ", "admin", "pw"));
		idle();

		// Enterprise is missing from the scan result, and Home at -40 comes before Office at -70.
		assertEquals(List.of("scan " + camera.id + " NO_ERROR Home/WPAPSK/AES Office/WPA2PSK/TKIP",
				"set " + camera.id + " BAD_AUTH", "set " + camera.id + " NO_ERROR"), events);
		assertEquals("Home", camera.ssid);
		assertEquals("secret", camera.psk);
	}
}
