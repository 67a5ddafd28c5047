/* Stands in for the UVC camera library's device-picker dialog (com.serenegiant.usb.CameraDialog): only its parent interface is used. */
package com.serenegiant.usb;

public class CameraDialog {
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
