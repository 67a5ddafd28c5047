/* Stands in for the camera SDK's current-configuration holder (com.jni.AOADeviceHandle). */
package com.jni.AOADeviceHandle;

public class AOADeviceCameraConfig {
    /** 1 MJPEG, 2 YUV, 3 NV12, 4 M420, 5 I420. */
    public int bFormatType;
    public int wWidth;
    public int wHeight;
    /** 100 ns units. */
    public int dwFrameInterval;

    public void SetFormatType(int type) {
        bFormatType = type;
    }

    public void SetWidth(int width) {
        wWidth = width;
    }

    public void SetHeight(int height) {
        wHeight = height;
    }

    public void SetFrameInterval(int interval) {
        dwFrameInterval = interval;
    }

    @Override
    public String toString() {
        return "AOADeviceCameraConfig{format=" + bFormatType + ", " + wWidth + "x" + wHeight + ", interval=" + dwFrameInterval + "}";
    }
}
