/* Stands in for the camera SDK's frame-interval entry (com.jni.AOADeviceHandle). */
package com.jni.AOADeviceHandle;

public class AOADeviceCameraInterval {
    /** 100 ns units: 10000000 / Interval = frames per second. */
    public int Interval;
}
