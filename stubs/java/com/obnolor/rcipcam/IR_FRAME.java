// Stand-in for the IP-camera SDK's thermal frame: object temperatures row by row, and the ambient one.
package com.obnolor.rcipcam;

public class IR_FRAME {
	public int width;
	public int height;
	public float[] to;
	public float ta;
}
