/*
 * The simulated microscope camera behind every camera SDK stand-in (Siji/AOA UStorage SDK, Lexin wifination,
 * UVC helper, and the cheap Wi-Fi camera). -Dstub.camera=siji|lexin|cheap|uvc|aoa|none (default none) chooses
 * the one camera that is online; -Dstub.camera.model overrides the model name it reports. Frames change over
 * time (a moving bar and a frame counter), paced at the configured interval (15 fps by default). Its licence
 * storage is blank. Everything answers in-process.
 */
package stubs.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

public final class SimulatedCamera {
    public static final String SIJI = "siji", LEXIN = "lexin", CHEAP = "cheap", UVC = "uvc", AOA = "aoa";
    public static final int KEY_PHOTO = 1, KEY_RECORD = 2, KEY_ZOOM_OUT = 3, KEY_ZOOM_IN = 4;
    /** The OTG camera's USB product name (one AcceptLicenseInstance accepts). */
    public static final String USB_PRODUCT = "USB 2.0 Camera";
    /** Supported sizes {width, height} and frame intervals (100 ns units: 666666 = 15 fps). */
    public static final int[][] SIZES = {{640, 480}, {1280, 720}, {1920, 1080}};
    public static final int[] INTERVALS = {666666, 1000000};

    private static int width = 640, height = 480, interval = INTERVALS[0];
    private static final long T0 = System.nanoTime();
    private static long cachedNo = -1;
    private static byte[] cachedJpeg;
    private static final ArrayDeque<Integer> keys = new ArrayDeque<>();
    private static int damaged;

    private SimulatedCamera() {
    }

    public static String kind() {
        return System.getProperty("stub.camera", "none");
    }

    public static boolean isOnline(String kind) {
        return kind.equals(kind());
    }

    public static String model(String def) {
        return System.getProperty("stub.camera.model", def);
    }

    public static synchronized int width() {
        return width;
    }

    public static synchronized int height() {
        return height;
    }

    public static synchronized void setSize(int w, int h) {
        width = w;
        height = h;
        cachedNo = -1;
    }

    public static synchronized int frameInterval() {
        return interval;
    }

    public static synchronized void setFrameInterval(int i) {
        if (i > 0)
            interval = i;
    }

    /** The camera's licence storage: blank (no licence). */
    public static byte[] readLicence() {
        return new byte[100];
    }

    /** A person presses a button on the camera; the online camera's SDK reports it with its next frame. */
    public static synchronized void pressKey(int key) {
        keys.add(key);
    }

    /** The next pressed key (KEY_*), or 0 when none is pending. */
    public static synchronized int takeKey() {
        Integer k = keys.poll();
        return k == null ? 0 : k;
    }

    /** The next n frames arrive damaged: their first bytes are lost on the link, so they do not decode. */
    public static synchronized void damageFrames(int n) {
        damaged = n;
    }

    /** Waits for the next frame slot and returns that frame as JPEG bytes (shared by all readers of the slot). */
    public static byte[] nextJpeg() {
        long n = waitNextFrame();
        synchronized (SimulatedCamera.class) {
            if (n != cachedNo) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                render(n).compress(Bitmap.CompressFormat.JPEG, 80, out);
                cachedJpeg = out.toByteArray();
                cachedNo = n;
            }
            if (damaged > 0) {
                damaged--;
                return java.util.Arrays.copyOfRange(cachedJpeg, 16, cachedJpeg.length);
            }
            return cachedJpeg;
        }
    }

    /** Waits for the next frame slot and returns that frame as a new Bitmap. */
    public static Bitmap nextBitmap() {
        long n = waitNextFrame();
        synchronized (SimulatedCamera.class) {
            return render(n);
        }
    }

    /** Real-time pause (SystemClock is simulated under Robolectric), e.g. a link timeout. */
    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static long waitNextFrame() {
        long period = frameInterval() / 10000L;
        long now = (System.nanoTime() - T0) / 1000000L;
        long n = now / period + 1;
        pause(n * period - now);
        return n;
    }

    private static Bitmap render(long n) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 60 + (int) (n % 60), 90));
        int barW = Math.max(8, width / 40);
        int[] bar = new int[barW * height];
        java.util.Arrays.fill(bar, Color.YELLOW);
        b.setPixels(bar, 0, barW, (int) (n * barW / 2 % (width - barW)), 0, barW, height);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(height / 12f);
        new Canvas(b).drawText("#" + n + "  " + width + "x" + height, width / 20f, height / 8f, p);
        return b;
    }

    /**
     * With stub.camera=uvc, the OTG camera is plugged in: listed by the host's UsbManager (Robolectric's
     * ShadowUsbManager, reached by reflection) with permission granted. Returns the device, or null.
     */
    public static UsbDevice plugUsb(Context context) {
        if (!isOnline(UVC) || context == null)
            return null;
        UsbManager um = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice d : um.getDeviceList().values())
            if (USB_PRODUCT.equals(d.getProductName()))
                return d;
        UsbDevice d = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0c45, 0x6366, 239, 2, 1, "Simulated",
                USB_PRODUCT, "1.00", new UsbConfiguration[0], "SIM0001", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SIM0001";
                    }
                });
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class)
                    .invoke(null, um);
            shadow.getClass().getMethod("addOrUpdateUsbDevice", UsbDevice.class, boolean.class).invoke(shadow, d, true);
            return d;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
