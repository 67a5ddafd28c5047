/*
 * Stands in for the UVC helper library's camera helper (com.jiangdg.usbcamera.UVCCameraHelper): the simulated
 * OTG camera (stubs.camera.SimulatedCamera, -Dstub.camera=uvc) as a UsbDevice the host's UsbManager lists;
 * once opened it streams JPEG frames to onPreviewResult, takes pictures (JPEG) and records MP4 through
 * H264EncodeConsumer + Mp4MediaMuxer; unplugged (stub.camera set to another kind) it stops and reports the
 * disconnect and the detach. Device callbacks run on the main thread, frames on the camera's thread.
 */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.serenegiant.usb.AData;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.encoder.biz.H264EncodeConsumer;
import com.serenegiant.usb.encoder.biz.Mp4MediaMuxer;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.camera.SimulatedCamera;

public class UVCCameraHelper {
    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    private static UVCCameraHelper instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private OnMyDevConnectListener listener;
    private AbstractUVCCameraHandler.OnPreViewResultListener previewListener;
    private USBMonitor monitor;
    private UsbDevice device;
    private volatile boolean opened, previewing;
    private Thread camera;
    private H264EncodeConsumer encoder;
    private Mp4MediaMuxer muxer;
    private AbstractUVCCameraHandler.OnEncodeResultListener encodeListener;
    private long recordBegin;

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null)
            instance = new UVCCameraHelper();
        return instance;
    }

    /**
     * The view is ignored here, unlike the library's helper, which keeps the view and builds its
     * USB monitor with a device listener.
     */
    public void initUSBMonitor(Activity activity, CameraViewInterface view, OnMyDevConnectListener listener) {
        context = activity.getApplicationContext();
        this.listener = listener;
        monitor = new USBMonitor();
    }

    public USBMonitor getUSBMonitor() {
        return monitor;
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        previewListener = listener;
    }

    /** Reports the attached camera (as the library's monitor does for devices already plugged in). */
    public void registerUSB() {
        SimulatedCamera.plugUsb(context);
        device = findDevice();
        final UsbDevice d = device;
        if (d != null)
            main.post(() -> {
                if (listener != null)
                    listener.onAttachDev(d);
            });
    }

    /**
     * Does nothing, whereas the library's helper unregisters its USB monitor here.
     */
    public void unregisterUSB() {
    }

    private UsbDevice findDevice() {
        if (context == null)
            return null;
        UsbManager um = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice d : um.getDeviceList().values())
            if (SimulatedCamera.USB_PRODUCT.equals(d.getProductName()) && SimulatedCamera.isOnline(SimulatedCamera.UVC))
                return d;
        return null;
    }

    /**
     * Counts only the simulated camera, so the result is 0 or 1; the library's helper counts the
     * devices its monitor's filter matches.
     */
    public int getUsbDeviceCount() {
        return findDevice() == null ? 0 : 1;
    }

    /** Opens the camera (permission is granted) and starts its preview. */
    public synchronized void requestPermission(int index) {
        device = findDevice();
        // Any index but 0 is ignored and no permission is asked for, whereas the library's helper
        // requests permission through its monitor for the device at that index.
        if (index != 0 || device == null || opened)
            return;
        opened = true;
        previewing = true;
        final UsbDevice d = device;
        main.post(() -> {
            if (listener != null)
                listener.onConnectDev(d, true);
        });
        if (AbstractUVCCameraHandler.licenseDelegateListener != null)
            AbstractUVCCameraHandler.licenseDelegateListener.acceptLicenseFinish(SimulatedCamera.readLicence());
        camera = new Thread(this::stream, "SimulatedUVCCamera");
        camera.start();
    }

    private void stream() {
        while (opened) {
            if (!SimulatedCamera.isOnline(SimulatedCamera.UVC)) {
                unplugged();
                break;
            }
            byte[] jpeg = SimulatedCamera.nextJpeg();
            if (!opened)
                break;
            AbstractUVCCameraHandler.OnPreViewResultListener l = previewListener;
            if (previewing && l != null)
                l.onPreviewResult(jpeg);
            H264EncodeConsumer enc;
            synchronized (this) {
                enc = encoder;
            }
            AData nv12 = new AData();
            int w = SimulatedCamera.width(), h = SimulatedCamera.height();
            if (enc != null && new UVCCamera().ChangeData(nv12, jpeg, jpeg.length, w, h) == 0)
                enc.setRawYuv2(enc.nv12ToNV21_public(nv12.data, w, h), w, h, (System.currentTimeMillis() - recordBegin) * 1000);
            UVCCamera.LicenseDelegateListener keys = AbstractUVCCameraHandler.licenseDelegateListener;
            if (SimulatedCamera.isOnline(SimulatedCamera.UVC) && SimulatedCamera.takeKey() == SimulatedCamera.KEY_PHOTO && keys != null)
                keys.deviceTakePhotoClick();
        }
    }

    /** The camera was pulled out: its frames stop and the listener hears, as from the USB monitor. */
    private void unplugged() {
        closeCamera();
        final UsbDevice d = device;
        main.post(() -> {
            if (listener != null)
                listener.onDisConnectDev(d);
            if (listener != null)
                listener.onDettachDev(d);
        });
    }

    public boolean isCameraOpened() {
        return opened;
    }

    /**
     * The view is ignored and preview just resumes if the camera is open, whereas the library's
     * helper starts preview on the view's surface texture.
     */
    public void startPreview(CameraViewInterface view) {
        previewing = opened;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void closeCamera() {
        stopRecording();
        opened = false;
        previewing = false;
        Thread t = camera;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        camera = null;
    }

    public void release() {
        closeCamera();
        listener = null;
        previewListener = null;
    }

    /** Writes the current frame (JPEG) to path, then calls back on a worker thread. */
    public void capturePicture(final String path, final AbstractUVCCameraHandler.OnCaptureListener callback) {
        if (!opened)
            return;
        new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(SimulatedCamera.nextJpeg());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (callback != null)
                callback.onCaptureResult(path);
        }).start();
    }

    public synchronized boolean isRecording() {
        return encoder != null;
    }

    /** Records the stream to <recordPath>.mp4; onRecordResult gets that path when recording stops. */
    public synchronized void startRecording(RecordParams params, final AbstractUVCCameraHandler.OnEncodeResultListener callback) {
        if (!opened || encoder != null || params == null)
            return;
        encodeListener = callback;
        muxer = new Mp4MediaMuxer(params.getRecordPath(), params.getRecordDuration(), params.isVoiceClose());
        encoder = new H264EncodeConsumer(SimulatedCamera.width(), SimulatedCamera.height());
        encoder.setOnH264EncodeResultListener((data, offset, length, timestamp) -> {
            if (callback != null)
                callback.onEncodeResult(data, offset, length, timestamp, 1);
        });
        encoder.setTmpuMuxer(muxer);
        recordBegin = System.currentTimeMillis();
        encoder.start();
    }

    public void stopRecording() {
        H264EncodeConsumer e;
        Mp4MediaMuxer m;
        AbstractUVCCameraHandler.OnEncodeResultListener l;
        synchronized (this) {
            e = encoder;
            m = muxer;
            l = encodeListener;
            encoder = null;
            muxer = null;
            encodeListener = null;
        }
        if (e == null)
            return;
        e.exit();
        try {
            e.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        m.release();
        if (l != null)
            l.onRecordResult(m.getFilePath());
    }

    /** Switches the frame size: the camera disconnects and connects again, as the library's helper does. */
    public void updateResolution(int width, int height) {
        if (!opened)
            return;
        closeCamera();
        SimulatedCamera.setSize(width, height);
        final UsbDevice d = device;
        main.post(() -> {
            if (listener != null)
                listener.onDisConnectDev(d);
        });
        requestPermission(0);
    }

    public List<Size> getSupportedPreviewSizes() {
        List<Size> sizes = new ArrayList<>();
        for (int[] s : SimulatedCamera.SIZES)
            sizes.add(new Size(s[0], s[1]));
        return sizes;
    }

    public int getPreviewWidth() {
        return SimulatedCamera.width();
    }

    public int getPreviewHeight() {
        return SimulatedCamera.height();
    }
}
