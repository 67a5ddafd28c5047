// Stand-in for an IP camera on the LAN, seen by the RCIPCam/IPCam stand-ins in this process only
// (no multicast, nothing sent). It holds its login, the Wi-Fi networks it sees and the one it was set to.
package com.obnolor.rcipcam;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimulatedCamera {
	public final String id, ip, user, pwd;
	public volatile String ssid = "", psk = "";
	final JSONArray aps = new JSONArray();

	public SimulatedCamera(String id, String ip, String user, String pwd) {
		this.id = id;
		this.ip = ip;
		this.user = user;
		this.pwd = pwd;
	}

	/** A network in the camera's reach; auth and encrypt are the SDK codes (IPCam.parse_wifi_*). */
	public SimulatedCamera add_ap(String bssid, String ssid, int rssi, int auth, int encrypt) {
		try {
			aps.put(new JSONObject().put("type", 0).put("bssid", bssid).put("ssid", ssid)
					.put("rssi", rssi).put("auth", auth).put("encrypt", encrypt));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public boolean accepts(String user, String pwd) {
		return this.user.equals(user) && this.pwd.equals(pwd);
	}

	public void power_on() {
		RCIPCam.power(this, true);
	}

	public void power_off() {
		RCIPCam.power(this, false);
	}

	DISCOVERED_CAMERA_INFO info() {
		DISCOVERED_CAMERA_INFO info = new DISCOVERED_CAMERA_INFO();
		info.camera_id = id;
		info.current_ip = ip;
		return info;
	}
}
