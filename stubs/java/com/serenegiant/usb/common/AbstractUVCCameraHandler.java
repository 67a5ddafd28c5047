/* Stands in for the UVC camera library's camera handler (com.serenegiant.usb.common): its listener types and the device-key listener. */
package com.serenegiant.usb.common;

import com.serenegiant.usb.UVCCamera;

public abstract class AbstractUVCCameraHandler {
    /** Told when the camera's shutter key is pressed (com.jiangdg.usbcamera.UVCCameraHelper). */
    public static UVCCamera.LicenseDelegateListener licenseDelegateListener;

    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] frame);
    }

    public interface OnCaptureListener {
        void onCaptureResult(String path);
    }

    public interface OnEncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

        void onRecordResult(String videoPath);
    }
}
