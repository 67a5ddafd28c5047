/*
 * Stands in for the USB camera SDK's device listener (com.dornerex.usb.CUSBListener): connects a device that
 * the host's UsbManager lists and hands its control block to the listener. No native USB access.
 */
package com.dornerex.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * requestPermission calls onConnect with a new control block only if the host's UsbManager lists
 * the device and has granted permission, else onCancel; register does nothing, and after destroy
 * every request is ignored.
 */
public class CUSBListener {
    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel();
    }

    public static class UsbControlBlock {
        private final UsbDevice device;

        UsbControlBlock(UsbDevice device) {
            this.device = device;
        }

        UsbDevice device() {
            return device;
        }

        public String getDeviceName() {
            return device.getDeviceName();
        }

        public int getVenderId() {
            return device.getVendorId();
        }

        public int getProductId() {
            return device.getProductId();
        }

        /** No native file descriptor is opened. */
        public int getFileDescriptor() {
            return -1;
        }

        public int getBusNum() {
            String[] v = getDeviceName().split("/");
            return v.length > 1 ? Integer.parseInt(v[v.length - 2]) : 0;
        }

        public int getDevNum() {
            String[] v = getDeviceName().split("/");
            return Integer.parseInt(v[v.length - 1]);
        }
    }

    private final Context context;
    private OnDeviceConnectListener listener;

    public CUSBListener(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
    }

    public void requestPermission(UsbDevice device) {
        UsbManager um = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        OnDeviceConnectListener l = listener;
        if (l == null || device == null)
            return;
        if (!um.getDeviceList().containsValue(device) || !um.hasPermission(device))
            l.onCancel();
        else
            l.onConnect(device, new UsbControlBlock(device), true);
    }

    public void destroy() {
        listener = null;
    }
}
