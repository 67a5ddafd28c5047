/* Stands in for the camera SDK's frame holder (com.jni.AOADeviceHandle): one JPEG frame plus device key/zoom/gyro state. */
package com.jni.AOADeviceHandle;

public class AOADeviceCameraData {
    public byte[] data;
    public int type;
    /** 0 none, 1 photo key, 2 record key, 3 both. */
    public int take;
    /** 1 zoom out, 2 zoom in. */
    public int zoom;
    public float angle;
}
