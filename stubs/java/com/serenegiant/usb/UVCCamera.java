/*
 * Stands in for the UVC camera library's camera object (com.serenegiant.usb.UVCCamera, native here) with the
 * members this app uses: its settings statics, ChangeData (JPEG frame -> NV12 w*h*3/2 into AData.data, 0 = ok)
 * and getlic (reads the camera's licence area, which is blank on the simulated camera).
 */
package com.serenegiant.usb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import stubs.camera.SimulatedCamera;

public class UVCCamera {
    public static String mLogPath;
    public static int mIndex = 0;
    public static boolean mIsReset;
    public static boolean LOG_IS_OPEN;

    public interface LicenseDelegateListener {
        void acceptLicenseFinish(byte[] licenseBuf);

        void deviceTakePhotoClick();
    }

    public int ChangeData(AData out, byte[] jpeg, int len, int width, int height) {
        if (jpeg == null || width <= 0 || height <= 0)
            return -1;
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, len);
        if (bmp == null)
            return -1;
        if (bmp.getWidth() != width || bmp.getHeight() != height)
            bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        int[] px = new int[width * height];
        bmp.getPixels(px, 0, width, 0, 0, width, height);
        byte[] nv12 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = px[y * width + x], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                nv12[y * width + x] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
                if ((x & 1) == 0 && (y & 1) == 0 && (y / 2) * width + x + 1 < width * height / 2) {
                    int uv = width * height + (y / 2) * width + x;
                    nv12[uv] = (byte) clamp(((-43 * r - 85 * g + 128 * b) >> 8) + 128);
                    nv12[uv + 1] = (byte) clamp(((128 * r - 107 * g - 21 * b) >> 8) + 128);
                }
            }
        }
        out.SetData(nv12);
        out.wide = width;
        out.high = height;
        return 0;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    /**
     * Unlike a read from the camera over USB, this ignores the vid, pid, fd, busnum, devaddr,
     * usbfs and addr arguments and copies the simulated camera's licence bytes into lic.
     */
    public int getlic(int vid, int pid, int fd, int busnum, int devaddr, String usbfs, byte[] lic, int len, int addr) {
        if (!SimulatedCamera.isOnline(SimulatedCamera.UVC))
            return -1;
        byte[] blank = SimulatedCamera.readLicence();
        System.arraycopy(blank, 0, lic, 0, Math.min(Math.min(len, lic.length), blank.length));
        return 0;
    }
}
