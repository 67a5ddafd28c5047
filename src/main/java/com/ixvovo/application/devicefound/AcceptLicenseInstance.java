/*
 * Decides whether an attached USB camera may be used by reading a license block from its flash,
 * verifying it, and then either opening the camera home page or reporting an error through a
 * LicenseCheckListener. checkYipcLicense is the entry point: it picks a USB device that passes a
 * name and product-id filter, then either continues at once through initDevice or first requests
 * USB permission and waits for mUsbReceiver. The singleton keeps state between these steps:
 * isCheck blocks a second check while one is under way, and mContext, mUsbManager and the listener
 * are stored for the later callbacks. On the reading path, a connect callback reads the license on
 * a pool thread with one of two native readers chosen by product name. licenseBufHandler then
 * parses and verifies the bytes, and uploadLicenseHandler applies the per-serial enable flag and
 * the daily server report.
 */
package com.ixvovo.application.devicefound;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.serenegiant.usb.UVCCamera;
import com.dornerex.usb.CUSBListener;
import com.dornerex.usb.SpcaJNI;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.serverstatistics.ServerStatisticsInstance;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * FileName:AcceptLicenseInstance.java
 */
public class AcceptLicenseInstance {
	
	/**
	 * Lazily created single instance; every field below is shared by all callers of getInstance.
	 */
	private static AcceptLicenseInstance instance = null;
	
    /**
     * Guards creation in getInstance so two threads that both see a null instance still build only
     * one object.
     */
    private static Lock mLock = new ReentrantLock();
    
    /**
     * Context from the latest check; mUsbReceiver unregisters through it and uploadLicenseHandler
     * opens the home page with it.
     */
    private Context mContext;
    
    // 线程池维护线程的最少数量
    private static final int CORE_POOL_SIZE = 4;
    // 线程池维护线程的最大数量
    private static final int MAX_POOL_SIZE = 8;
    // 线程池维护线程所允许的空闲时间
    private static final int KEEP_ALIVE_TIME = 10;
    // 线程池
    protected static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    
    /**
     * Listener from the most recent checkYipcLicense call; when it is null, license and serial
     * errors are dropped without notice.
     */
    private LicenseCheckListener licenseCheckListener;
    
    /**
     * Receives LICENSE_CHECK_ERROR when verification fails or DEVICE_ILLEGAL when the serial is
     * disabled in preferences.
     */
    public interface LicenseCheckListener {
    	void licenseCheckError(int errorReason);
    }
    
    public static int LICENSE_CHECK_ERROR = 0;
    public static int DEVICE_ILLEGAL = 1;
    public static int DEVICE_MATCH_ERROR = 2;
	
    /**
     * Used both for the PendingIntent and for the IntentFilter, so the permission result broadcast
     * comes back to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    
	private UsbManager mUsbManager;

	/**
	 * Set when a check starts; while true, checkYipcLicense ignores new requests unless
	 * Constant.IS_OTGCAMERA_HIGH is set.
	 */
	private boolean isCheck = false;
	/**
	 * Stored only on the permission-request path; tells mUsbReceiver it may cast its context to
	 * InitFrameActivity and show the dialog.
	 */
	private boolean isInit;

	/**
	 * Product names compared with UsbDevice.getProductName(); onConnect reads GC1009, GC2755 and
	 * inskam_102 through inskam_402 with SpcaJNI sector 13.
	 */
	private final String GC1009 = "inskam-201";
	private final String GC2755 = "inskam-302";
	private final String inskam_102 = "inskam-102";
	private final String inskam_105 = "inskam-105";
	private final String inskam_106 = "inskam-106";
	private final String inskam_107 = "inskam-107";
	private final String inskam_108 = "inskam-108";
	private final String inskam_402 = "inskam-402";
	private final String ICT_Camera = "ICT Camera";
    /**
     * These two names are accepted only by acceptOTGDeviceInfo(Context); onConnect reads no
     * license for them.
     */
    private final String USB_PC_CAMERA = "USB2.0 PC CAMERA";
    private final String USB_CAMERA = "USB 2.0 Camera";

	/**
	 * Names from here on are read through songhanLicense; inskam312 reads at 0xf000, all others at
	 * 0x1f000.
	 */
	private final String inskam312 = "inskam-312";
    private final String inskam203 = "inskam203";
    private final String inskam_203 = "inskam-203";
    private final String inskam204 = "inskam204";
    private final String inskam_204 = "inskam-204";
    private final String inskam_101 = "inskam-101";
    private final String inskam_103 = "inskam-103";
    private final String inskam_104 = "inskam-104";

    private final String inskam_202 = "inskam-202";
    private final String inskam_315 = "inskam-315";
    private final String inskam_316 = "inskam-316";

    /**
     * Created anew on each connect; destroyed on the next connect or by closeLicenseFinish.
     */
    private SpcaJNI mSpcaJNI;
    private CUSBListener mUSBListener;

	private AcceptLicenseInstance() {
		
	}
	
	/**
	 * The first null test skips the lock once the instance exists; the second stops a thread that
	 * waited on the lock from building another object.
	 */
	public static AcceptLicenseInstance getInstance() {
		
		if (instance == null) {
			mLock.lock();
			if (instance == null) {
				instance = new AcceptLicenseInstance();
			}
			mLock.unlock();
		}
		
		return instance;
	}
	
	/**
	 * The guard runs a check when none is in progress and no device is online yet, or always when
	 * acceptOTGDeviceInfo(Context) has set IS_OTGCAMERA_HIGH. With permission already held, or
	 * below API 29, initDevice runs at once; otherwise the result arrives later in mUsbReceiver,
	 * and isInit only matters there.
	 */
	public void checkYipcLicense(Context context, LicenseCheckListener licenseCheckListener, boolean isInit) {
	    LogWD.writeMsg(this, Log.VERBOSE, "isCheck: " + isCheck + "   Constant.DEVICE_IS_ONLINE: " + Constant.DEVICE_IS_ONLINE + "   Constant.IS_OTGCAMERA_HIGH: " + Constant.IS_OTGCAMERA_HIGH);
	    if ((!isCheck && !Constant.DEVICE_IS_ONLINE) || Constant.IS_OTGCAMERA_HIGH) {
	        // Set before any work so a repeated call made while the asynchronous permission
	        // request is pending is ignored.
	        isCheck = true;
	        
	        mContext = context;
	        this.licenseCheckListener = licenseCheckListener;
	        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	        // Uses the private overload, which filters by name and product id rather than by the
	        // supported-model list.
	        UsbDevice deviceInfo = acceptOTGDeviceInfo(mUsbManager);
	        if (deviceInfo != null) {
	            LogWD.writeMsg(this, Log.INFO, "满足 即当前存在OTG设备插入  OTG设备类型");
	            if (mUsbManager.hasPermission(deviceInfo) || Build.VERSION.SDK_INT < 29) {
	                LogWD.writeMsg(this, Log.INFO, "设备有权限或低于android10  走正常流程");
	                initDevice(context);
	            } else {
	                LogWD.writeMsg(this, Log.INFO, "android10 设备无权限 开始请求");
	                this.isInit = isInit;
	                // 监听广播
	                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
	                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
	                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
	                // Registered before requestPermission so the result broadcast is not missed;
	                // the attach and detach actions also arrive here but onReceive acts only on
	                // the permission action.
	                mContext.registerReceiver(mUsbReceiver, filter);
	                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
	                mUsbManager.requestPermission(deviceInfo, mPermissionIntent);
	            }
	            
	        } else {
	            // No device found: clearing the flag lets a later call try again.
	            isCheck = false;
	        }
	        
	    }
	}

	/**
	 * Releases the native reader and the USB listener; nulling each makes a second call do
	 * nothing. Exceptions are printed, not rethrown.
	 */
	public void closeLicenseFinish() {
		try {
			if (mSpcaJNI != null) {
				mSpcaJNI.destroy();
				mSpcaJNI = null;
			}
			
			if (mUSBListener != null) {
				mUSBListener.destroy();
				mUSBListener = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers a CUSBListener that reports to mOnDeviceConnectListener and asks it for permission
	 * on the device. deviceInfo must be a UsbDevice or the cast throws, and mUsbManager must
	 * already be set by checkYipcLicense.
	 */
	private void checkLicense(Context context, Object deviceInfo) {
	    LogWD.writeMsg(this, Log.VERBOSE, "获取license: ");
		mContext = context;
		mUSBListener = new CUSBListener(mContext, mOnDeviceConnectListener);
		mUSBListener.register();
		
		UsbDevice mUsbDevice = (UsbDevice) deviceInfo;
		mUSBListener.requestPermission(mUsbDevice);
		mUsbManager.openDevice(mUsbDevice);
	}

   //连接设备监听
	private final CUSBListener.OnDeviceConnectListener mOnDeviceConnectListener = new CUSBListener.OnDeviceConnectListener() {

	    @Override
	    public void onAttach(UsbDevice device) {
	    }

	    @Override
	    public void onDettach(UsbDevice device) {
	    }

	    // Replaces any earlier reader with a new SpcaJNI, then moves the name match and the
	    // blocking license read off the callback onto the pool. A name in neither group ends the
	    // task without reading anything.
	    @Override
	    public void onConnect(final UsbDevice device, final CUSBListener.UsbControlBlock ctrlBlock, final boolean createNew) {
            if (mSpcaJNI != null) {
                mSpcaJNI.destroy();
            }
	        mSpcaJNI = new SpcaJNI();
	        threadPoolExecutor.execute(new Runnable() {
	            @Override
	            public void run() {
	                // Stays empty when getProductName is missing on older platforms
	                // (NoSuchMethodError), and an empty name matches neither group.
	                String productName = "";
	                try {
	                    productName = device.getProductName();
	                } catch (NoSuchMethodError e) {
	                    e.printStackTrace();
	                }
	                // inskam-201当做GC1009机器处理  inskam-302当做GC2755机器处理
	                if (GC1009.equals(productName) || GC2755.equals(productName) 
	                        || inskam_102.equals(productName) || inskam_105.equals(productName)
	                        || inskam_106.equals(productName) || inskam_107.equals(productName)
	                        || inskam_108.equals(productName) || inskam_402.equals(productName)) {
	                    // A nonzero return means the camera could not be opened: the reader is
	                    // destroyed and isCheck cleared so another check can start.
	                    int ret = mSpcaJNI.open(ctrlBlock);
	                    if (ret != 0) {
	                        LogWD.writeMsg(this, Log.VERBOSE, "No SunplusIT Camera");
	                        mSpcaJNI.destroy();
	                        isCheck = false;
	                        return;
	                    }
                        if (mSpcaJNI == null) {
                            isCheck = false;
                            LogWD.writeMsg(this, Log.VERBOSE, "Please initial first.");
                            return;
                        }
	                    // The sector bytes go straight to licenseBufHandler, which expects four
	                    // version bytes followed by the license.
	                    byte[] buffer = mSpcaJNI.UploadSector(13);
	                    
	                    licenseBufHandler(mContext, buffer);
	                } else if (inskam203.equals(productName) || inskam204.equals(productName) 
                            || inskam312.equals(productName) || inskam_203.equals(productName)
                            || inskam_204.equals(productName) || inskam_101.equals(productName)
    	                    || inskam_103.equals(productName) || inskam_104.equals(productName)
    	                    || inskam_202.equals(productName) || inskam_315.equals(productName)
    	                    || inskam_316.equals(productName)) {
	                    // inskam312 与其他型号的license存放地址不同
                        int address;
                        // Example: product name "inskam-312" reads at 0xf000, while "inskam-204"
                        // reads at 0x1f000.
                        if (inskam312.equals(productName)) {
                            address = 0xf000;
                        } else {
                            address = 0x1f000;
                        }
	                    songhanLicense(ctrlBlock, address);
	                }
	            }
            });
	        
	    }

	    // Closes the reader but keeps the object; the next onConnect destroys it before creating a
	    // new one.
	    @Override
	    public void onDisconnect(UsbDevice device, CUSBListener.UsbControlBlock ctrlBlock) {
	        if (mSpcaJNI != null) {
	            mSpcaJNI.close();
	        }
	    }

	    @Override
	    public void onCancel() {
	    }

	};
	
	/**
	 * Drops the last two path segments of the device name to get the bus root:
	 * "/dev/bus/usb/001/002" splits into "", dev, bus, usb, 001, 002, and the loop rebuilds
	 * "/dev/bus/usb". A null, empty or two-segment name such as "a/b" falls back to PATH_USB_FS.
	 */
	private final String getUSBFSName(CUSBListener.UsbControlBlock ctrlBlock) {
		final String PATH_USB_FS = "/dev/bus/usb";
        String result = null;
        String name = ctrlBlock.getDeviceName();
        String[] v = !TextUtils.isEmpty(name) ? name.split("/") : null;
        if ((v != null) && (v.length > 2)) {
            final StringBuilder sb = new StringBuilder(v[0]);
            for (int i = 1; i < v.length - 2; i++)
                sb.append("/").append(v[i]);
            result = sb.toString();
        }
        if (TextUtils.isEmpty(result)) {
            result = PATH_USB_FS;
        }
        return result;
	}
	
    /**
     * Reads 120 bytes at addr through UVCCamera.getlic, identifying the device by vendor and
     * product id, file descriptor, bus and device numbers and bus path, then hands the buffer to
     * licenseBufHandler. It returns 0 in every case.
     */
    public final int songhanLicense(CUSBListener.UsbControlBlock mCtrlBlock, int addr) {
        UVCCamera uVCCamera = new UVCCamera();
        byte[] lic = new byte[120];
        uVCCamera.getlic(mCtrlBlock.getVenderId(), mCtrlBlock.getProductId(), mCtrlBlock.getFileDescriptor(), mCtrlBlock.getBusNum(), mCtrlBlock.getDevNum(), getUSBFSName(mCtrlBlock), lic, 120, addr);
        
        licenseBufHandler(mContext, lic);
        
        return 0;
    }
    
    /**
     * Returns the first device in map iteration order whose name lacks the excluded substring and
     * whose product id is not 36940, or null when none qualifies. With several devices attached,
     * which one comes first depends on HashMap order.
     */
    private UsbDevice acceptOTGDeviceInfo(UsbManager usbManager) {
        UsbDevice targetDevice = null;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Collection<UsbDevice> values = deviceList.values();
        for (UsbDevice usbDevice : values) {
            String productName = "";
            try {
                productName = usbDevice.getProductName();
                // An empty or unavailable name is replaced by inskam_102, so such a device passes
                // the name test.
                if (TextUtils.isEmpty(productName)) {
                    productName = inskam_102;
                }
                LogWD.writeMsg(this, Log.VERBOSE, "productName: " + productName);
            } catch (NoSuchMethodError e) {
                productName = inskam_102;
                e.printStackTrace();
            }
            LogWD.writeMsg(this, Log.VERBOSE, "productName: " + productName);
            // 排除高通等非摄像头的USB设备
            int productId = usbDevice.getProductId();
            if (!TextUtils.isEmpty(productName) && !productName.contains("Qualcomm") && productId != 36940) {
                // 符合厂商型号
                LogWD.writeMsg(this, Log.VERBOSE, "符合厂商型号");
                targetDevice = usbDevice;
                break;
            }
        }
        return targetDevice;
    }
    
    // 说明：前4字节是版本号，后面才是license
    public void licenseBufHandler(Context context, byte[] buffer) {
        // After the four version bytes, bytes 4–88 fill the 85-byte licBuf and bytes 89–96 give an
        // 8-character sn; for "v1.1", byte 97 is vid and byte 98 is pid, one character each. Any
        // other version leaves licBuf zeroed and sn empty, and these still go to verification.
        LogWD.writeMsg(this, Log.VERBOSE, "buffer.length: " + buffer.length);
        String version = "";
        String sn = "";
        
        String vid = "";
        String pid = "";
        
        byte[] licBuf = new byte[85];
        // Each byte becomes one char, so the bytes 'v','1','.','0' give "v1.0"; a buffer shorter
        // than four bytes gives a shorter string that matches neither version.
        for (int i = 0; i < buffer.length && i <= 3; i++) {
            version = version + (char) buffer[i];
        }
        
        String cmp = "v1.0";
        String cmp11 = "v1.1";
        
        if (cmp.equals(version)) {
            for (int i = 4; i < buffer.length; i++) {
                if (i <= 88) {
                    licBuf[i - 4] = buffer[i];
                } else if (i <= 96) {
                    sn = sn + (char) buffer[i];
                } else {
                    break;
                }
            }
        } else if (cmp11.equals(version)) {
            for (int i = 4; i < buffer.length; i++) {
                if (i <= 88) {
                    licBuf[i - 4] = buffer[i];
                } else if (i <= 96) {
                    sn = sn + (char) buffer[i];
                } else if (i <= 97) {
                    vid = vid + (char) buffer[i];
                } else if (i <= 98) {
                    pid = pid + (char) buffer[i];
                } else {
                    break;
                }
            }
        }
        LogWD.writeMsg(this, Log.VERBOSE, "version: " + version + "   sn: " + sn + "   vid: " + vid + "   pid: " + pid);
        // 通过license与sn，校验license
        boolean isPass = LicenseCheckInstance.getInstance().startLicenseCheck(licBuf, sn);
        // LicenseCheckInstance decides pass or fail from the 85 license bytes and the serial
        // parsed above.
        LogWD.writeMsg(this, Log.VERBOSE, "isPass: " + isPass);
        if (isPass) {
            uploadLicenseHandler(context, sn);
        } else {
            // license校验失败
            if (licenseCheckListener != null) {
                licenseCheckListener.licenseCheckError(LICENSE_CHECK_ERROR);
            }
        }
        // Cleared after either outcome so the next checkYipcLicense call is not blocked.
        isCheck = false;
    }
    
    /**
     * The preference stored under the serial decides access: true marks the device online and
     * opens the camera home page, false reports DEVICE_ILLEGAL. The server report runs in both
     * cases.
     */
    private void uploadLicenseHandler(Context context, String sn) {
        SpUtils spUtils = new SpUtils(context);
        
        // false为禁用  true为可用
        boolean snIsUnable = spUtils.getBoolean(sn, true);
        // The key is the serial itself and the default is true, so a serial never stored is
        // allowed.
        LogWD.writeMsg(this, Log.VERBOSE, "Sn 是否禁用: " + snIsUnable);
        if (snIsUnable) {
            Constant.DEVICE_IS_ONLINE = true;
            MainFrameHandleInstance.getInstance().showHomepageYiPCOTGCameraActivity(mContext);
        } else if (licenseCheckListener != null) {
            licenseCheckListener.licenseCheckError(DEVICE_ILLEGAL);
        }
        
        // 一天上报一次，或sn变化时上报
        long lastUploadTime = spUtils.getLong(Constant.LICENSE_UPLOAD_TIME, 0L);
        long nowTime = System.currentTimeMillis();
        LogWD.writeMsg(this, Log.VERBOSE, "lastUploadTime: " + lastUploadTime + "  nowTime: " + nowTime);
        String lastSn = spUtils.getString(Constant.SN_USE, "");
        // 86400000 ms is 24 hours; with the last upload at T, a check at T + 90000000 reports, and
        // so does any check where the serial differs from the stored one.
        if (nowTime - lastUploadTime > 86400000L || !lastSn.equals(sn)) {
            spUtils.putString(Constant.SN_USE, sn);
            ServerStatisticsInstance.getInstance().uploadLisenseAndSn(context, sn);
        }
    }
    
    /**
     * 是否存在支持的OTG摄像头
     * @param context
     * @return
     */
    public boolean acceptOTGDeviceInfo(Context context) {
        // Resets IS_OTGCAMERA_HIGH, then sets it and returns true at the first device whose name
        // is in the supported list, including the two generic camera names. Empty or missing names
        // count as inskam_102 and therefore match.
        boolean isHas = false;
        Constant.IS_OTGCAMERA_HIGH = false;
        
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Collection<UsbDevice> values = deviceList.values();
        for (UsbDevice usbDevice : values) {
            String productName = "";
            try {
                productName = usbDevice.getProductName();
                if (TextUtils.isEmpty(productName)) {
                    productName = inskam_102;
                }
            } catch (NoSuchMethodError e) {
                productName = inskam_102;
                e.printStackTrace();
            }
            LogWD.writeMsg(this, Log.VERBOSE, "productName: " + productName);
            
            usbDevice.getProductId();
            if (GC1009.equals(productName) || GC2755.equals(productName)
                    || inskam203.equals(productName) || inskam204.equals(productName)
                    || inskam_203.equals(productName) || inskam_204.equals(productName)
                    || inskam312.equals(productName) || inskam_102.equals(productName)
                    || inskam_101.equals(productName) || inskam_103.equals(productName)
                    || inskam_104.equals(productName) || inskam_105.equals(productName)
                    || inskam_106.equals(productName) || inskam_107.equals(productName) 
                    || inskam_108.equals(productName) || inskam_202.equals(productName)
                    || inskam_315.equals(productName) || inskam_316.equals(productName)
                    || USB_PC_CAMERA.equals(productName) || USB_CAMERA.equals(productName)) {
                LogWD.writeMsg(this, Log.VERBOSE, "符合厂商型号");
                isHas = true;
                
                Constant.IS_OTGCAMERA_HIGH = true;
                
                break;
            }
        }
        
        return isHas;
    }
	
    /**
     * With LICENSE_CHECK off, the device is marked online and the home page opened. Otherwise
     * uploadLicenseHandler runs with the fixed serial "000", so the preference stored under "000"
     * decides access and no license bytes are read here. isCheck is cleared either way.
     */
    private void initDevice(Context context) {
        if (!FunctionSwitch.LICENSE_CHECK) {
            LogWD.writeMsg(this, Log.VERBOSE, "license校验关闭");
            Constant.DEVICE_IS_ONLINE = true;
            
            MainFrameHandleInstance.getInstance().showHomepageYiPCOTGCameraActivity(context);
            isCheck = false;
        } else {
            // 上传license和sn
            uploadLicenseHandler(context, "000");
            isCheck = false;
        }
    }


    
    /**
     * Acts only on the permission action and unregisters first, so each request is handled once.
     * Granted and confirmed permission leads to initDevice; otherwise, when isInit is set, the
     * context must be an InitFrameActivity or the cast throws.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, Log.INFO, "收到权限广播 action:" + action);
            
            
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver object itself, so two permission broadcasts are handled
                // one after the other.
                synchronized (this) {
                    mContext.unregisterReceiver(mUsbReceiver);

                    UsbDevice mUsbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // user choose YES for your previously popup window asking for grant perssion for this usb device
                        LogWD.writeMsg(this, Log.INFO, "授权成功，操作USB设备");
                        if (mUsbManager.hasPermission(mUsbDevice)) {
                            LogWD.writeMsg(this, Log.INFO, "授权成功，检测是否有权限");
                            initDevice(context);
                        } else {
                            LogWD.writeMsg(this, Log.INFO, "授权成功，检测无权限");
                            if (isInit) {
                                InitFrameActivity initFrameActivity = (InitFrameActivity) context;
                                initFrameActivity.showUpgradeDialog();
                            }
                        }
                    } else {
                        // user choose NO for your previously popup window asking for grant perssion for this usb device
                        LogWD.writeMsg(this, Log.INFO, "用户拒绝授权");
                        if (isInit) {
                            InitFrameActivity initFrameActivity = (InitFrameActivity) context;
                            initFrameActivity.showUpgradeDialog();
                        }
                    }
                }
            }
        }
    };

}
