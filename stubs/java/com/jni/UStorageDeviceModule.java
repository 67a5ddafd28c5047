/*
 * Stands in for the camera SDK's module entry (com.jni.UStorageDeviceModule, a native library here): the
 * command handle and the SDK log switch. Being the first SDK object the app asks for, it also finds the
 * simulated OTG camera on the USB bus when -Dstub.camera=uvc (see stubs.camera.SimulatedCamera).
 */
package com.jni;

import android.app.ActivityThread;

import stubs.camera.SimulatedCamera;

public class UStorageDeviceModule {
    private static UStorageDeviceModule instance;
    public int sdk_switch;
    public final StorageCommandHandle gStorageCommandHandle = new StorageCommandHandle();

    public static synchronized UStorageDeviceModule getInstance() {
        if (instance == null)
            instance = new UStorageDeviceModule();
        SimulatedCamera.plugUsb(ActivityThread.currentApplication());
        return instance;
    }
}
