// Stand-in for the IP-camera SDK's video frame. codec 0 JPEG, 2 H.264, 3 H.265; resolution codes
// are width << 16 | height.
package com.obnolor.rcipcam;

public class VIDEO_FRAME {
	public int codec;
	public byte[] data;
	public boolean key;
	public int resolution;
	public int accel_x, accel_y, accel_z;

	public static int get_resolution_width(int resolution) {
		return resolution >>> 16;
	}

	public static int get_resolution_height(int resolution) {
		return resolution & 0xFFFF;
	}
}
