/*
 * Stands in for the camera SDK's command handle (UStorageDeviceModule.gStorageCommandHandle): USB (AOA) camera
 * configuration, Wi-Fi camera settings and its AVI recorder, all answered by the simulated camera
 * (stubs.camera.SimulatedCamera) in-process, and the SDK's PDF report writer (com.jni.tool). Return codes:
 * 0 = done, -1 = no such camera online.
 */
package com.jni;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraInterval;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceCameraType;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADeviceWiFiInfo;
import com.jni.tool.ToolCreatePdf;
import com.jni.tool.ToolCreatePdf2;

import java.io.IOException;
import java.util.ArrayList;

import stubs.camera.AviRecorder;
import stubs.camera.SimulatedCamera;

/**
 * USB calls answer only while the simulated AOA camera is online, and Wi-Fi calls only after
 * UStorageDeviceCommandAPI's initWifiCamera has named an address with a positive port and that
 * camera is online; mark arguments are ignored. Both paths share the simulated camera's size and
 * frame interval: getting always reports MJPEG with them, and setting changes them unless width or
 * height is not positive. Resolution lists hold one entry per simulated size, each with the first
 * interval, and cameraResolutionGet copies the list's first entry into def. Light is clamped to
 * 0..100, so 150 is stored as 100. Only one AVI recording runs at a time: a second start returns
 * -1 until stop.
 */
public class StorageCommandHandle {
    private static final int MJPEG = 1;
    private final AOADeviceWiFiInfo wifiInfo = new AOADeviceWiFiInfo();
    private int light = 50;
    private AviRecorder recorder;

    StorageCommandHandle() {
        wifiInfo.SetSSID("SIM-CAMERA");
        wifiInfo.SetPASSWD("12345678");
        wifiInfo.SetChannel(6);
    }

    private static boolean usb() {
        return SimulatedCamera.isOnline(SimulatedCamera.AOA);
    }

    private static boolean wifi() {
        return UStorageDeviceCommandAPI.getInstance().wifiCameraLinked();
    }

    private static int getConfig(boolean online, AOADeviceCameraConfig config) {
        if (!online)
            return -1;
        config.SetFormatType(MJPEG);
        config.SetWidth(SimulatedCamera.width());
        config.SetHeight(SimulatedCamera.height());
        config.SetFrameInterval(SimulatedCamera.frameInterval());
        return 0;
    }

    private static int setConfig(boolean online, AOADeviceCameraConfig config) {
        if (!online || config.wWidth <= 0 || config.wHeight <= 0)
            return -1;
        SimulatedCamera.setSize(config.wWidth, config.wHeight);
        SimulatedCamera.setFrameInterval(config.dwFrameInterval);
        return 0;
    }

    private static int getResolutions(boolean online, ArrayList<AOADeviceCameraResolution> list) {
        if (!online)
            return -1;
        for (int[] s : SimulatedCamera.SIZES) {
            AOADeviceCameraResolution r = new AOADeviceCameraResolution();
            r.SetWidth(s[0]);
            r.SetHeight(s[1]);
            r.dwDefaultFrameInterval = SimulatedCamera.INTERVALS[0];
            list.add(r);
        }
        return 0;
    }

    public int cameraConfigGet(AOADeviceCameraConfig config, int mark) {
        return getConfig(usb(), config);
    }

    public int cameraConfigSet(AOADeviceCameraConfig config, int mark) {
        return setConfig(usb(), config);
    }

    public int cameraTypeGet(ArrayList<AOADeviceCameraType> list, int mark) {
        if (!usb())
            return -1;
        AOADeviceCameraType t = new AOADeviceCameraType();
        t.Type = MJPEG;
        list.add(t);
        return 0;
    }

    public int cameraResolutionGet(AOADeviceCameraResolution def, ArrayList<AOADeviceCameraResolution> list, int type, int mark) {
        if (type != MJPEG || getResolutions(usb(), list) != 0)
            return -1;
        def.SetWidth(list.get(0).wWidth);
        def.SetHeight(list.get(0).wHeight);
        def.dwDefaultFrameInterval = list.get(0).dwDefaultFrameInterval;
        return 0;
    }

    public int cameraIntervalGet(ArrayList<AOADeviceCameraInterval> list, int type, int width, int height, int mark) {
        if (!usb() || type != MJPEG)
            return -1;
        for (int i : SimulatedCamera.INTERVALS) {
            AOADeviceCameraInterval interval = new AOADeviceCameraInterval();
            interval.Interval = i;
            list.add(interval);
        }
        return 0;
    }

    public int cameraWifiConfGet(AOADeviceCameraConfig config) {
        return getConfig(wifi(), config);
    }

    public int cameraWifiConfSet(AOADeviceCameraConfig config) {
        return setConfig(wifi(), config);
    }

    public int cameraWifiResolutionGet(ArrayList<AOADeviceCameraResolution> list) {
        return getResolutions(wifi(), list);
    }

    public int cameraWifiGetFirmInfo(AOADeviceFirmInfo info) {
        if (!wifi())
            return -1;
        info.SetModelName(SimulatedCamera.model("SIM-WIFI-CAMERA"));
        info.SetFwVersion("1.0.0");
        info.SetLicense(SimulatedCamera.readLicence());
        return 0;
    }

    /** The simulated camera has no licence storage to write: refused. */
    public int cameraWifiSetLic(String sn, byte[] license, int length) {
        return -1;
    }

    /** 1 when the camera reports a gyro angle (the model "WiFi-Camera-c-ear"), else 0. */
    public int cameraWifiHasAngle() {
        return wifi() && "WiFi-Camera-c-ear".equals(SimulatedCamera.model("")) ? 1 : 0;
    }

    public int cameraWifiSetSleep(int sleep) {
        return wifi() ? 0 : -1;
    }

    public synchronized int cameraWifiLightGet() {
        return wifi() ? light : -1;
    }

    public synchronized int cameraWifiLightSet(int value) {
        if (!wifi())
            return -1;
        light = Math.max(0, Math.min(100, value));
        return 0;
    }

    public synchronized int cameraWifiGetWiFiInfo(AOADeviceWiFiInfo info) {
        if (!wifi())
            return -1;
        info.SetSSID(wifiInfo.getSSID());
        info.SetPASSWD(wifiInfo.getPASSWD());
        info.SetChannel(wifiInfo.getChannel());
        return 0;
    }

    public synchronized int cameraWifiSetWiFiInfo(AOADeviceWiFiInfo info) {
        if (!wifi())
            return -1;
        wifiInfo.SetSSID(info.getSSID());
        wifiInfo.SetPASSWD(info.getPASSWD());
        wifiInfo.SetChannel(info.getChannel());
        return 0;
    }

    /** Records the camera's frame stream (its own size; width/height are the caller's guess) to an MJPEG AVI. */
    public synchronized int startAviVideoRecord(String path, int width, int height, int type) {
        if (!wifi() || recorder != null)
            return -1;
        try {
            recorder = new AviRecorder(path, SimulatedCamera.width(), SimulatedCamera.height());
        } catch (IOException e) {
            return -1;
        }
        recorder.start();
        return 0;
    }

    public synchronized int stopAviVideoRecord() {
        if (recorder == null)
            return -1;
        recorder.finish();
        recorder = null;
        return 0;
    }

    /** Writes the report PDF: 0 done, -2 an image is not a JPEG, -1 failed. */
    public int pdfCreate(ToolCreatePdf pdf) {
        return pdf.create();
    }

    public int pdfCreate2(ToolCreatePdf2 pdf) {
        return pdf.create();
    }
}
