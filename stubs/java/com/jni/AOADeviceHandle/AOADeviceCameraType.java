/* Stands in for the camera SDK's image-format entry (com.jni.AOADeviceHandle). */
package com.jni.AOADeviceHandle;

public class AOADeviceCameraType {
    /** 1 MJPEG, 2 YUV, 3 NV12, 4 M420, 5 I420. */
    public int Type;
}
