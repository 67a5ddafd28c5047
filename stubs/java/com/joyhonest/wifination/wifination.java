/*
 * Stands in for the Lexin Wi-Fi camera SDK (com.joyhonest.wifination.wifination, a native library here): with
 * -Dstub.camera=lexin, naInit connects to the simulated camera (stubs.camera.SimulatedCamera) and every result
 * comes back as an AndroidEventBus post, as the SDK does: "SDStatus_Changed" 1, a Bitmap per frame under
 * "ReviceBMP", device keys under "OnGetGP_Status", and answers to the commands below. Nothing is sent anywhere;
 * the camera's flash holds no licence and refuses licence writes.
 */
package com.joyhonest.wifination;

import android.content.Context;
import android.graphics.Bitmap;

import org.simple.eventbus.EventBus;

import stubs.camera.SimulatedCamera;

public class wifination {
    public static Context appContext;
    /** Device resolution index (as the "JHCMD " 1 command names it) -> {width, height}. */
    private static final int[][] RESOLUTIONS = {null, {1280, 720}, {640, 480}, null, {1280, 480}, {1280, 712}, {640, 472}};
    private static volatile Thread stream;
    private static volatile boolean revBmp;
    private static int pwm = 50;

    private static void post(Object value, String tag) {
        EventBus.getDefault().post(value, tag);
    }

    private static boolean connected() {
        return stream != null;
    }

    public static void naSetRevBmp(boolean deliver) {
        revBmp = deliver;
    }

    public static synchronized int naInit(String ip) {
        if (!SimulatedCamera.isOnline(SimulatedCamera.LEXIN))
            return -1;
        if (stream == null) {
            stream = new Thread(wifination::run, "SimulatedLexinCamera");
            stream.start();
        }
        return 0;
    }

    private static void run() {
        post(1, "SDStatus_Changed");
        while (stream == Thread.currentThread()) {
            Bitmap frame = SimulatedCamera.nextBitmap();
            if (revBmp && stream == Thread.currentThread() && SimulatedCamera.isOnline(SimulatedCamera.LEXIN))
                post(frame, "ReviceBMP");
            int key = SimulatedCamera.isOnline(SimulatedCamera.LEXIN) ? SimulatedCamera.takeKey() : 0;
            int status = key == SimulatedCamera.KEY_PHOTO ? 1 : key == SimulatedCamera.KEY_RECORD ? 2
                    : key == SimulatedCamera.KEY_ZOOM_IN ? 5 : key == SimulatedCamera.KEY_ZOOM_OUT ? 6 : 0;
            if (status != 0)
                post(status, "OnGetGP_Status");
        }
    }

    public static synchronized int naStop() {
        stream = null;
        return 0;
    }

    /** The camera records nothing itself here, so there is nothing to stop. */
    public static int naStopRecord_All() {
        return 0;
    }

    /** "JHCMD " 0: read the camera's information (model at bytes 17..31, firmware version at byte 33). */
    public static int naWriteport20000(byte[] cmd, int len) {
        if (!connected() || len < 7 || cmd[6] != 0)
            return -1;
        byte[] info = new byte[34];
        byte[] model = SimulatedCamera.model("YPC109").getBytes();
        System.arraycopy(model, 0, info, 17, Math.min(15, model.length));
        info[33] = 0x10;
        post(info, "GetWifiInfoData");
        return 0;
    }

    /** "JHCMD " 1 0 reads the resolution index, "JHCMD " 1 n sets it. Answered in-process, not sent to host. */
    public static int naSentUdpData(String host, int port, byte[] cmd, int len) {
        if (!connected() || len < 8 || cmd[6] != 1)
            return -1;
        int index = cmd[7];
        if (index == 0) {
            for (int i = 1; i < RESOLUTIONS.length; i++)
                if (RESOLUTIONS[i] != null && RESOLUTIONS[i][0] == SimulatedCamera.width()
                        && RESOLUTIONS[i][1] == SimulatedCamera.height())
                    index = i;
            post(index, "GP4225_GetResolution");
        } else if (index > 0 && index < RESOLUTIONS.length && RESOLUTIONS[index] != null) {
            SimulatedCamera.setSize(RESOLUTIONS[index][0], RESOLUTIONS[index][1]);
        } else {
            return -1;
        }
        return 0;
    }

    public static int naReadDataFromFlash() {
        if (!connected())
            return -1;
        post(SimulatedCamera.readLicence(), "ReadDataFromFlash");
        return 0;
    }

    /** The camera has no licence storage to write: reported as failed (0). */
    public static int naWriteData2Flash(byte[] data, int len) {
        post(0, "WriteData2FlashResult");
        return -1;
    }

    public static synchronized int naSetLedPWM(byte value) {
        if (!connected())
            return -1;
        pwm = value & 0xff;
        return 0;
    }

    public static synchronized int naGetLedPWM() {
        if (!connected())
            return -1;
        post(pwm, "OnGetPwmData");
        return 0;
    }
}
