/*
 * Stands in for the cheap ("Lianjia") Wi-Fi camera's SDK, which the code does not name (CheapSdkHandler is its
 * only caller): with -Dstub.camera=cheap, open() connects to the simulated camera (SimulatedCamera) and hands
 * each frame as a Bitmap, and each key pressed on the camera, to the listener on the SDK's thread. While that
 * camera is unplugged (stub.camera set to something else) no frames come. Its licence storage is blank and
 * refuses writes. Nothing is sent anywhere.
 */
package stubs.camera;

import android.content.Context;
import android.graphics.Bitmap;

public final class CheapCamera {
    public interface Listener {
        void onFrame(Bitmap frame);

        /** SimulatedCamera.KEY_*: 1 photo, 2 record, 3 zoom out, 4 zoom in. */
        void onKey(int key);
    }

    private static volatile Thread stream;

    private CheapCamera() {
    }

    public static synchronized void open(Context context, Listener listener) {
        if (stream == null) {
            stream = new Thread(() -> run(listener), "SimulatedCheapCamera");
            stream.start();
        }
    }

    private static void run(Listener listener) {
        while (stream == Thread.currentThread()) {
            if (!SimulatedCamera.isOnline(SimulatedCamera.CHEAP)) {
                SimulatedCamera.pause(100);
                continue;
            }
            Bitmap frame = SimulatedCamera.nextBitmap();
            if (stream != Thread.currentThread())
                break;
            listener.onFrame(frame);
            int key = SimulatedCamera.takeKey();
            if (key != 0)
                listener.onKey(key);
        }
    }

    /** Returns once the SDK's thread has delivered its last frame. */
    public static void close() {
        Thread t;
        synchronized (CheapCamera.class) {
            t = stream;
            stream = null;
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static String getFw() {
        return stream != null && SimulatedCamera.isOnline(SimulatedCamera.CHEAP) ? "1.0.0" : "";
    }

    public static byte[] readLicense() {
        return SimulatedCamera.readLicence();
    }

    /** The simulated camera has no licence storage to write: refused. */
    public static boolean writeLicense(byte[] license) {
        return false;
    }
}
