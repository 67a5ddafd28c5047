// Stand-in for the IP-camera SDK's record of a camera found on the LAN.
package com.obnolor.rcipcam;

public class DISCOVERED_CAMERA_INFO {
	public String camera_id = "";
	public String current_ip = "0.0.0.0";
	public boolean used = false;
}
