/*
 * Stands in for the camera SDK's frame API (com.filemanagersdk.UStorageDeviceCommandAPI, a native library
 * here): one JPEG frame per call from the simulated camera (stubs.camera.SimulatedCamera), for the USB (AOA)
 * camera (cameraGet) or the Wi-Fi camera (cameraWifiGet, once initWifiCamera has named its address). Frame
 * calls return the frame length (> 0), or -1 after a short wait when that camera is not online; device keys
 * pressed on the camera come with the next frame. Nothing is sent anywhere.
 */
package com.filemanagersdk;

import android.content.Context;

import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;

import stubs.camera.SimulatedCamera;

public class UStorageDeviceCommandAPI {
    private static UStorageDeviceCommandAPI instance;
    private String wifiIp;
    private int wifiPort;
    private boolean recordKeyDown;

    public static synchronized UStorageDeviceCommandAPI getInstance() {
        if (instance == null)
            instance = new UStorageDeviceCommandAPI();
        return instance;
    }

    public int initiStorageDeviceManagerDll(Context context) {
        return 0;
    }

    /** Names the Wi-Fi camera's address; the simulated camera answers in-process, so nothing is sent there. */
    public synchronized int initWifiCamera(String ip, int port) {
        wifiIp = ip;
        wifiPort = port;
        return 0;
    }

    public synchronized boolean wifiCameraLinked() {
        return wifiIp != null && wifiPort > 0 && SimulatedCamera.isOnline(SimulatedCamera.SIJI);
    }

    public int getFirmwareInfo(AOADeviceFirmInfo info) {
        if (!SimulatedCamera.isOnline(SimulatedCamera.AOA))
            return -1;
        info.SetModelName(SimulatedCamera.model("SIM-USB-CAMERA"));
        info.SetFwVersion("1.0.0");
        info.SetLicense(SimulatedCamera.readLicence());
        return 0;
    }

    public int cameraGet(AOADeviceCameraData data) {
        return frame(SimulatedCamera.isOnline(SimulatedCamera.AOA), data);
    }

    public int cameraWifiGet(AOADeviceCameraData data) {
        return frame(wifiCameraLinked(), data);
    }

    private int frame(boolean online, AOADeviceCameraData data) {
        if (!online) {
            SimulatedCamera.pause(200);
            return -1;
        }
        data.data = SimulatedCamera.nextJpeg();
        int key = SimulatedCamera.takeKey();
        // The record key latches on the camera: take carries 2 until it is pressed again.
        if (key == SimulatedCamera.KEY_RECORD)
            recordKeyDown = !recordKeyDown;
        data.take = (key == SimulatedCamera.KEY_PHOTO ? 1 : 0) | (recordKeyDown ? 2 : 0);
        data.zoom = key == SimulatedCamera.KEY_ZOOM_OUT ? 1 : key == SimulatedCamera.KEY_ZOOM_IN ? 2 : 0;
        data.type = 1;
        data.angle = 0;
        return data.data.length;
    }
}
