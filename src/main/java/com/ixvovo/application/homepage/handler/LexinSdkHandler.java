/*
 * Connects the app to the wifination camera SDK. initLexin gives the SDK its context, starts a
 * background looper thread that calls naInit, and registers this singleton on the EventBus so the
 * SDK's tagged events reach the private @Subscriber methods. A status-1 event brings the device
 * online, either at once or after the license block read from flash passes
 * LexinLicenseCheckInstance; the delegate then hears status 1, and GetWifiInfoData events fill in
 * the model and firmware. Frames, button presses and tilt readings go on to Android Handlers or
 * callbacks. A Timer started by the constructor treats more than 5 s without frames as a
 * disconnect, calls release() and reports status 0 through the shared Constant.DEVICE_IS_ONLINE
 * flag.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.joyhonest.wifination.wifination;
import com.ixvovo.application.WDApplication;
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.devicefound.LexinLicenseCheckInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LexinSdkHandler {
    /**
     * Created lazily by getInstance. The constructor also starts the offline-watch timer, so
     * polling begins with the first getInstance call.
     */
    private static LexinSdkHandler instance = null;
    private static Lock mLock = new ReentrantLock();
    /**
     * Runs on thread1's looper and carries openRunnable, so naInit runs off the calling thread.
     */
    Handler openHandler;

    private String mFirmwareVersion;        //固件版本
    /**
     * Set before the flash read is requested, so later status-1 events in the same session don't
     * request the license again. initCameraData and release clear it.
     */
    private boolean mIsLicenseCheck = false; //是否校验了 LicenseCheck
    private boolean mIsOnline = false;      //是否在线
    /**
     * A 15-character upper-case string built by GetWifiInfoData. Resolution and tilt handling
     * branch on its YPC109B or YPC110B prefix, and while it is still empty the tilt branch is
     * taken.
     */
    private String mModel = "";             //当前型号
    /**
     * Set from outside through setmHandler. It receives frames when no camera handler exists, plus
     * the button and zoom message codes.
     */
    private Handler mHandler;              //接收后台拍照结果
    private LexinStatusDelegate lexinStatusDelegate;

    private Context mContext;
    private GetResolution getResolution;

    public interface LexinStatusDelegate {
        void lexinStatusChange(int status);

        void deviceCheckError(int error);
    }

    public interface GetResolution {
        void currentResolution(int resolution);
    }

    /**
     * Checks instance once without the static lock and again while holding it, so threads that
     * race on the first call still create only one object.
     */
    public static LexinSdkHandler getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new LexinSdkHandler();
            }
            mLock.unlock();
        }
        return instance;
    }


    /**
     * Must run before SDK events are expected. It fills mContext from the application and stores
     * the delegate that later receives status 1, status 0 and license errors.
     */
    public void initLexin(LexinStatusDelegate delegate) {
        mContext = WDApplication.getInstance().getmApplicationContext();
        this.lexinStatusDelegate = delegate;
        initCameraData(mContext);
    }

    /**
     * Undoes initCameraData: it unregisters from the EventBus, drops pending open and command
     * callbacks, quits the looper thread, and stops recording and the SDK. It then blocks the
     * calling thread for 200 ms. The timer task calls it on the Timer thread when the device goes
     * offline.
     */
    public void release() {
        mIsLicenseCheck = false;
        EventBus.getDefault().unregister(this);
        if (openHandler != null)
            openHandler.removeCallbacksAndMessages(null);
        if (handler_cmd != null)
            handler_cmd.removeCallbacksAndMessages(null);
        if (thread1 != null)
            thread1.quit();
        wifination.naStopRecord_All();
        wifination.naStop();
        SystemClock.sleep(200);
    }

    public interface IGetPwmData {
        void OnGetPwmData(int pwd);
    }

    /**
     * The order matters. thread1 must be started before openHandler and handler_cmd take its
     * looper. F_OpenStream posts to openHandler after a delay, so openHandler is already set when
     * that runnable fires.
     */
    private void initCameraData(Context context) {
        mIsLicenseCheck = false;
        wifination.appContext = context;

        thread1 = new HandlerThread("MyHandlerThread");
        thread1.start();
        openHandler = new Handler(thread1.getLooper());

        wifination.naSetRevBmp(true);
        F_OpenStream();

        EventBus.getDefault().register(this);

        handler_cmd = new Handler(thread1.getLooper());
        // Once posted, this runnable calls F_SentCmd and reposts itself every 20 ms on thread1.
        Runnable_Cmd = new Runnable() {
            @Override
            public void run() {
                F_SentCmd();
                handler_cmd.postDelayed(this, 20);
            }
        };
    }

    private Runnable Runnable_Cmd;
    private HandlerThread thread1;
    private Handler handler_cmd;

    /**
     * Builds a 7-byte command (JHCMD, a space, a 0 byte) and writes it with naWriteport20000.
     * Since i ends at 7, only those bytes of the 20-byte buffer are sent.
     */
    private void F_ReadInfo() {
        byte cmd[] = new byte[20];
        int i = 0;
        cmd[i++] = 'J';
        cmd[i++] = 'H';
        cmd[i++] = 'C';
        cmd[i++] = 'M';
        cmd[i++] = 'D';
        cmd[i++] = (byte) (' ');
        cmd[i++] = 0;
        wifination.naWriteport20000(cmd, i);
    }

    /**
     * Stores the callback first, so the reply handled by GP4225_GetResolution or GetDataFromWifi
     * can reach it. It then sends an 8-byte UDP packet (the JHCMD header, a space, 1, then 0) to
     * port 20000 on host.
     */
    public void ReadResolution(GetResolution getResolution, String host) {
        this.getResolution = getResolution;
        byte cmd[] = new byte[10];
        int i = 0;
        cmd[i++] = 'J';
        cmd[i++] = 'H';
        cmd[i++] = 'C';
        cmd[i++] = 'M';
        cmd[i++] = 'D';
        cmd[i++] = (byte) (' ');
        cmd[i++] = 1;
        cmd[i++] = 0;
        wifination.naSentUdpData(host, 20000, cmd, i);
    }

    /**
     * Forwards the resolution only for YPC109B and YPC110B models, and only if ReadResolution has
     * stored a callback. For other models the event is only logged.
     */
    @Subscriber(tag = "GP4225_GetResolution")
    private void GP4225_GetResolution(int nResolution){
        LogWD.writeMsg(this, 16, "收到回调  GP4225_GetResolution");
        if (mModel.startsWith("YPC109B") || LexinSdkHandler.getInstance().getmModel().startsWith("YPC110B")) {
            LogWD.writeMsg(this, 16, "收到 当前分辨率");
            if (getResolution != null) {
                getResolution.currentResolution(nResolution);
            }
        }
    }


    /**
     * Sends the same packet as ReadResolution, but the last byte carries the chosen resolution.
     * The cast keeps the low 8 bits, so 2 is sent as 2 and 300 as 44. No callback is stored.
     */
    public void SetResolution(int currentResolution, String host) {
        byte cmd[] = new byte[20];
        int i = 0;
        cmd[i++] = 'J';
        cmd[i++] = 'H';
        cmd[i++] = 'C';
        cmd[i++] = 'M';
        cmd[i++] = 'D';
        cmd[i++] = (byte) (' ');
        cmd[i++] = 1;
        cmd[i++] = (byte) currentResolution;
        wifination.naSentUdpData(host, 20000, cmd, i);
    }


    private void F_SentCmd() {
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. After 30 ms it clears anything queued on openHandler and schedules openRunnable 25 ms
     * later on thread1, so repeated opens collapse into one naInit.
     */
    private void F_OpenStream() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openHandler.removeCallbacksAndMessages(null);
                openHandler.postDelayed(openRunnable, 25);
            }
        }, 30);
    }

    byte cmd[] = new byte[5];

    Runnable openRunnable = new Runnable() {
        @Override
        public void run() {
            String mRevIp = "";
            wifination.naInit(mRevIp);
        }
    };

    /**
     * Wall-clock time of the last frame. The timer compares it with the current time to detect a
     * stalled stream.
     */
    private long LAST_TIME = 0;

    /**
     * Acts only on status 1, and only when Constant.IS_WIFI_CAMERA is set. With license checking
     * on, it asks for the flash read once per session; otherwise it goes online at once. The
     * DEVICE_IS_ONLINE test means the delegate hears status 1 only on the change from offline to
     * online.
     */
    @Subscriber(tag = "SDStatus_Changed")
    private void SDStatus_Changed(Integer nStatusA) {
        int nStatus = nStatusA;
        Log.d("jdoe", " SDStatus_Changed 状态变化 status: " + nStatus);
        switch (nStatus) {
            case 1:
                if (Constant.IS_WIFI_CAMERA) {
                    LogWD.writeMsg(this, 16, "SDStatus_Changed nStatusA: " + nStatusA);
                    if (FunctionSwitch.LICENSE_CHECK) {  //校验
                        Log.d("jdoe", "获取lic");
                        if (!mIsLicenseCheck) {
                            acceptLicense2Device();
                        }
                    } else {
                        F_ReadInfo(); //用于获取型号及固件版本
                        if (lexinStatusDelegate != null && !Constant.DEVICE_IS_ONLINE) {
                            lexinStatusDelegate.lexinStatusChange(1);
                        }

                        Constant.DEVICE_IS_ONLINE = true;
                        mIsOnline = true;
                    }
                }
                break;
        }
    }

    /**
     * Every frame sets it and the timer clears it after releasing, so it marks that a stream ran
     * in this session.
     */
    private boolean mIsDestory = false;

    /**
     * The camera handler from MainFrameHandleInstance takes precedence and gets message 120.
     * mHandler gets the frame only when that handler is null. Each frame refreshes LAST_TIME for
     * the timer.
     */
    @Subscriber(tag = "ReviceBMP")
    private void ReviceBMP(Bitmap bmp) {
        Handler camerahandler = MainFrameHandleInstance.getInstance().getmCameraHandler();
        if (camerahandler != null) {
            Message compareMsg = Message.obtain();
            compareMsg.what = 120;
            compareMsg.obj = bmp;
            camerahandler.sendMessage(compareMsg);
        } else if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = LoopThreadRotation.REFLASH_IMAGE_SHOW;
            msg.obj = bmp;
            mHandler.sendMessage(msg);
        }
        LAST_TIME = System.currentTimeMillis();
        mIsDestory = true;
    }

    /**
     * Null or empty flash data counts as a failed license check and is reported to the delegate.
     * Anything else goes to licenseCheckHandler.
     */
    @Subscriber(tag = "ReadDataFromFlash")
    private void ReadDataFromFlash(byte[] logs) {
        if (logs != null && logs.length > 0) {
            Log.d("jdoe", "开始校验");
            licenseCheckHandler(logs);
        } else if (lexinStatusDelegate != null) {
            Log.d("jdoe", "data != null");
            lexinStatusDelegate.deviceCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
        }
    }

    /**
     * Needs at least 34 bytes. Byte 33 becomes a two-digit lower-case hex firmware string: 0x0A
     * gives "a", which is padded to "0a". Bytes 17 to 31 (the end index 32 is exclusive) become
     * the model, one char per byte, so zero bytes stay in the string as '\0'.
     */
    @Subscriber(tag = "GetWifiInfoData")
    private void GetWifiInfoData(byte[] logs) {
        if (logs == null || logs.length < 34) {
            return;
        }
        byte bVer;
        String strVersion;
        bVer = logs[33];
        strVersion = Integer.toHexString((bVer&0xff));
        if(strVersion.length()<2)
            strVersion = "0"+strVersion;
        mFirmwareVersion = strVersion;
        mModel = "";
        byte[] data = Arrays.copyOfRange(logs, 17, 32);
        for(byte temp:data){
            mModel += (char)temp;
        }
        mModel = mModel.toUpperCase();
        LogWD.writeMsg(this, Log.VERBOSE, "model: " + mModel);
    }

    /**
     * Normalises the flash data to a 97-byte block that starts with 0x76. If the first byte
     * already is 0x76 the first 97 bytes are taken; otherwise 0x76 is put in front of the first
     * 96. copyOfRange pads with zeros, so a 40-byte input still gives 97 bytes with a zero tail.
     */
    private void licenseCheckHandler(byte[] logs) {
        byte license[];
        byte c = logs[0];
        LogWD.writeMsg(this, 16, "lic 首字节 c: " + c);

        if (c == 0x76) {
            license = Arrays.copyOfRange(logs, 0, 97);
        } else {
            license = new byte[97];
            license[0] = 0x76;

            byte[] temp = Arrays.copyOfRange(logs, 0, 96);
            System.arraycopy(temp, 0, license, 1, temp.length);
            LogWD.writeMsg(this, 16, "license : " + license.length);
        }
        String verificationLic = "";
        String uid = "";
        byte[] templicTempLicense = new byte[85];
        // Splits the block into bytes 0 to 3 (four chars), 4 to 88 (85 bytes) and 89 to 96 (eight
        // chars for uid). With a 97-byte block the final else is never reached.
        for (int i = 0; i < license.length; i++) {
            if (i <= 3) {
                verificationLic += (char) license[i];
            } else if (i <= 88) {
                templicTempLicense[i - 4] = license[i];
            } else if (i <= 96) {
                uid += (char) license[i];
            } else {
                break;
            }
        }
        // Only the whole block and the uid go to the checker. On success the device goes online
        // the same way as the path without a license in SDStatus_Changed; on failure the delegate
        // gets LICENSE_CHECK_ERROR.
        boolean isSucc = LexinLicenseCheckInstance.getInstance().startLicenseCheck(license, uid);
        LogWD.writeMsg(this, 16, "licenseCheckHandler isSucc: " + isSucc);
        Log.d("jdoe", "licenseCheckHandler isSucc: " + isSucc);
        if (isSucc) {
            F_ReadInfo();
            if (lexinStatusDelegate != null && !Constant.DEVICE_IS_ONLINE) {
                lexinStatusDelegate.lexinStatusChange(1);
            }
            Constant.DEVICE_IS_ONLINE = true;
            mIsOnline = true;
        } else if (lexinStatusDelegate != null) {
            Log.d("jdoe", "isSucc == false");
            lexinStatusDelegate.deviceCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
        }
    }

    private void acceptLicense2Device() {
        LogWD.writeMsg(this, 16, "获取license");
        mIsLicenseCheck = true;
        wifination.naReadDataFromFlash();
    }

    /**
     * Maps device button codes to mHandler messages: 1 to 5, 2 to 7, 5 to zoom in and 6 to zoom
     * out. Other codes, or a null mHandler, do nothing.
     */
    @Subscriber(tag = "OnGetGP_Status")
    private void OnGetGP_Status(int re) {
        if (re == 1) {
            LogWD.writeMsg(this, 16, "按键拍照");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(5);
            }
        } else if (re == 2) {
            LogWD.writeMsg(this, 16, "按键录制");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(7);
            }
        } else if (re == 5) {
            LogWD.writeMsg(this, 16, "UP");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LoopThreadRotation.IMAGE_ZOOM_BIG);
            }
        } else if (re == 6) {
            LogWD.writeMsg(this, 16, "DOWN");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LoopThreadRotation.IMAGE_ZOOM_SMALL);
            }
        }
    }

    /**
     * The byte cast keeps the low 8 bits and widening back to int sign-extends. So a progress of
     * 200 is logged as -56, while the byte sent still has the bit pattern 0xC8.
     */
    public void changLight(int progress) {
        int pvm = (byte) progress;
        wifination.naSetLedPWM((byte) pvm);
        LogWD.writeMsg(this, 16, "设置 pvm： " + pvm);
    }

    private IGetPwmData iGetPwmData;

    /**
     * The read is asynchronous: OnGetPwmData later invokes the callback stored here when the SDK
     * posts the value.
     */
    public void acceptLight(IGetPwmData delegate) {
        LogWD.writeMsg(this, 16, "acceptLight： ");
        iGetPwmData = delegate;
        wifination.naGetLedPWM();
    }

    @Subscriber(tag = "OnGetPwmData")
    private void OnGetPwmData(int nPWM) {
        LogWD.writeMsg(this, 16, "OnGetPwmData pvm： " + nPWM);
        if (iGetPwmData != null) {
            iGetPwmData.OnGetPwmData(nPWM);
        }
    }


    /**
     * Angle from the previous reading, in degrees. It starts at 0, so the first reported change
     * equals the whole first angle.
     */
    private double mLastProgress;
    private boolean mIsFirst = true;

    private float mAtan = 0;

    /**
     * For YPC109B and YPC110B, a packet starting 0x20 0x01 carries the resolution in byte 2. For
     * other models, packets of at least 9 bytes hold three 16-bit axes, low byte first, and a
     * level byte; only level 0 is used. The first two bytes of the passed array are overwritten.
     */
    @Subscriber(tag = "GetDataFromWifi")
    private void GetDataFromWifi(byte[] nData) {
        LogWD.writeMsg(this, 16, "收到回调  GetDataFromWifi");
        if (mModel.startsWith("YPC109B") || LexinSdkHandler.getInstance().getmModel().startsWith("YPC110B")) {
            LogWD.writeMsg(this, 16, "收到 当前分辨率");
            if ((nData != null) && (nData.length >= 3)) {
                if (getResolution != null && nData[0] == 0x20 && nData[1] == 0x01) {
                    getResolution.currentResolution(nData[2]);
                }
            }

        } else {
            if (nData == null || nData.length < 9) {
                return;
            }
            nData[0] = 0x30;
            nData[1] = 0x09;
            byte X1, X2, Y1, Y2, Z1, Z2, level;
            X1 = nData[2];
            X2 = nData[3];
            Y1 = nData[4];
            Y2 = nData[5];
            Z1 = nData[6];
            Z2 = nData[7];
            level = nData[8];
            float X, Y, Z;

            if (level == 0) {
                // The integer division by 4 happens before the float conversion and truncates
                // toward zero, so -7 / 4 gives -1.
                X = pinJie2ByteToInt(X2, X1) / 4;
                Y = pinJie2ByteToInt(Y2, Y1) / 4;
                Z = pinJie2ByteToInt(Z2, Z1) / 4;

                // tilt angle in the Y/Z plane, mapped to 0..360 by quadrant
                double atan = Math.toDegrees(Math.atan(Math.abs(Y) / Math.abs(Z)));
                // With a base angle of 45 (|Y| equal to |Z|), Y 100, Z 100 gives 45; Y 100, Z -100
                // gives 135; Y -100, Z -100 gives 225; Y -100, Z 100 gives 315. With Z 0 and Y
                // nonzero the ratio is infinite and the base is 90. With both at 0 the angle is
                // NaN, which passes through unchanged.
                if (Y >= 0 && Z >= 0) {

                } else if (Y >= 0 && Z < 0) {
                    atan = 180 - atan;
                } else if (Y < 0 && Z < 0) {
                    atan += 180;
                } else if (Y < 0 && Z >= 0) {
                    atan = 360 - atan;
                }

                // The delta is not wrapped, so moving from 359 to 1 degree reports -358.
                float changed = (float) (atan - mLastProgress);

                mLastProgress = atan;
                if (iProgressChange != null) {
                    iProgressChange.OnChangeProgress(changed);
                }
                mIsFirst = false;
                mAtan = (float) atan;
            }
        }
    }

    /**
     * Joins two bytes, high byte first. The shift sign-extends one, while two is masked to stay
     * unsigned, so one 0xFF and two 0x38 give -200.
     */
    public int pinJie2ByteToInt(byte one, byte two) {
        return (one << 8) | (two & 0xff);
    }


    private Timer timer = new Timer();

    private LexinSdkHandler() {
        timer.schedule(new ReflashTimerTask(), 1000, 1500);
    }


    private class ReflashTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread every 1.5 s after a 1 s delay. A Lexin device that streamed
            // counts as offline once no frame has come for over 5 s. Each frame sets mIsDestory, so
            // release() and status 0 fire once per streaming session, not on every tick.
            if (mIsDestory && System.currentTimeMillis() - LAST_TIME > 5000) {
                Constant.DEVICE_IS_ONLINE = false;
            }
            // This branch also runs when DEVICE_IS_ONLINE was cleared elsewhere. mIsOnline follows
            // it, but release and status 0 happen only if a frame arrived since the last release.
            if (!Constant.DEVICE_IS_ONLINE) {
                Constant.DEVICE_IS_ONLINE = false;
                mIsOnline = false;
                if (mIsDestory) {
                    release();
                    lexinStatusDelegate.lexinStatusChange(0);
                    mIsDestory = false;
                }
            } else {
                LogWD.writeMsg(this, 16, "SDStatus_Changed nStatusA: " + Constant.DEVICE_IS_ONLINE);
            }
        }
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public String getmFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setmFirmwareVersion(String mFirmwareVersion) {
        this.mFirmwareVersion = mFirmwareVersion;
    }

    public boolean ismIsOnline() {
        return mIsOnline;
    }

    public void setmIsOnline(boolean mIsOnline) {
        this.mIsOnline = mIsOnline;
    }

    public String getmModel() {
        return mModel;
    }

    public void setmModel(String mModel) {
        this.mModel = mModel;
    }


    /**
     * 角度变化的回调
     */
    public interface IProgressChange {
        void OnChangeProgress(float changeProgress);
    }

    private IProgressChange iProgressChange;

    /**
     * The callback receives the degree delta computed in GetDataFromWifi for each level-0 reading.
     */
    public void setiProgressChange(IProgressChange iProgressChange) {
        this.iProgressChange = iProgressChange;
    }

    /**
     * Last absolute tilt angle, 0 to 360 degrees, or NaN after a reading with Y and Z both at 0.
     */
    public float getmAtan() {
        return mAtan;
    }

    public void setmAtan(float mAtan) {
        this.mAtan = mAtan;
    }
}
