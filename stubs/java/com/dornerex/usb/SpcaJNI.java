/*
 * Stands in for the USB camera SDK's flash access (com.dornerex.usb.SpcaJNI, a native library here): opens the
 * simulated OTG camera and reads its flash sectors, which are blank (the camera holds no licence).
 */
package com.dornerex.usb;

import java.util.Arrays;

import stubs.camera.SimulatedCamera;

public class SpcaJNI {
    private boolean open;

    public int open(CUSBListener.UsbControlBlock ctrlBlock) {
        open = ctrlBlock != null && SimulatedCamera.USB_PRODUCT.equals(ctrlBlock.device().getProductName())
                && SimulatedCamera.isOnline(SimulatedCamera.UVC);
        return open ? 0 : -1;
    }

    public byte[] UploadSector(int sector) {
        return open ? Arrays.copyOf(SimulatedCamera.readLicence(), 512) : null;
    }

    public void close() {
        open = false;
    }

    public void destroy() {
        open = false;
    }
}
