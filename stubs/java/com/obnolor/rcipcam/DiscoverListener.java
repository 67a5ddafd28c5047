// Stand-in for the IP-camera SDK's discovery callback interface.
package com.obnolor.rcipcam;

public interface DiscoverListener {
	void OnCameraDiscovered(DISCOVERED_CAMERA_INFO info);
	void OnCameraUpdated(DISCOVERED_CAMERA_INFO info);
	void OnCameraDisappeared(String id);
	void OnCameraScanWifiResult(String id, int error, int times_of_retry_auth, int delay_of_retry_auth, String wifi_list);
	void OnCameraSetWifiResult(String id, int error, int times_of_retry_auth, int delay_of_retry_auth);
}
