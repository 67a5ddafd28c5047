/* Stands in for the camera SDK's resolution entry (com.jni.AOADeviceHandle). */
package com.jni.AOADeviceHandle;

public class AOADeviceCameraResolution {
    public int wWidth;
    public int wHeight;
    /** 100 ns units. */
    public int dwDefaultFrameInterval;

    public void SetWidth(int width) {
        wWidth = width;
    }

    public void SetHeight(int height) {
        wHeight = height;
    }
}
