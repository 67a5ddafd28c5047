// Stand-in for the IP-camera SDK's camera connection (a native library): connects in-process to the
// simulated cameras of the RCIPCam stand-in; nothing leaves this machine.
package com.obnolor.ipcam;

import com.obnolor.rcipcam.RCIPCam;
import com.obnolor.rcipcam.SimulatedCamera;

import java.util.Comparator;

public class IPCam {
	public enum ERROR { NO_ERROR, BAD_STATUS, BAD_AUTH, DEVICE_BAD_REQUEST, DEVICE_OFFLINE, UNKNOWN }
	public enum WIFI_AUTH { OPEN, WEP, WPAPSK, WPA2PSK, UNKNOWN }
	public enum WIFI_ENCRYPT { NONE, WEP, TKIP, AES, UNKNOWN }

	public interface wifi_scan_listener {
		class ap_info {
			public String bssid;
			public String ssid;
			public int rssi;
			public WIFI_AUTH auth;
			public WIFI_ENCRYPT encrypt;
		}
	}

	/** Strongest signal first. */
	public static class APComparator implements Comparator<wifi_scan_listener.ap_info> {
		@Override
		public int compare(wifi_scan_listener.ap_info a, wifi_scan_listener.ap_info b) {
			return Integer.compare(b.rssi, a.rssi);
		}
	}

	/** SDK codes are the ordinals of ERROR. */
	public static ERROR parse_sdk_error(int code) {
		return code >= 0 && code < ERROR.UNKNOWN.ordinal() ? ERROR.values()[code] : ERROR.UNKNOWN;
	}

	public static WIFI_AUTH parse_wifi_auth(int code) {
		return code >= 0 && code < WIFI_AUTH.UNKNOWN.ordinal() ? WIFI_AUTH.values()[code] : WIFI_AUTH.UNKNOWN;
	}

	public static WIFI_ENCRYPT parse_wifi_encrypt(int code) {
		return code >= 0 && code < WIFI_ENCRYPT.UNKNOWN.ordinal() ? WIFI_ENCRYPT.values()[code] : WIFI_ENCRYPT.UNKNOWN;
	}

	private String alias = "", camera_id = "", user = "", pwd = "";
	private boolean https, started;

	public void set_alias(String alias) { this.alias = alias; }
	public void set_https(boolean https) { this.https = https; }
	public void set_camera_id(String camera_id) { this.camera_id = camera_id; }
	public void set_user(String user) { this.user = user; }
	public void set_pwd(String pwd) { this.pwd = pwd; }

	/** Accepted at once; the SDK keeps (re)connecting until stop_connect. */
	public ERROR start_connect(boolean reconnect, int reconnect_delay) {
		started = true;
		return ERROR.NO_ERROR;
	}

	public void stop_connect() {
		started = false;
	}

	/** Connected while started and the camera is on and takes this user and password. */
	public boolean is_connected() {
		SimulatedCamera camera = RCIPCam.camera(camera_id);
		return started && camera != null && camera.accepts(user, pwd);
	}
}
