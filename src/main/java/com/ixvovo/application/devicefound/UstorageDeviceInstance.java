/*
 * Lazily created singleton for USB storage mode. dectoryDeviceModule only logs and clears the
 * global USB-storage and device-online flags in Constant.
 */
package com.ixvovo.application.devicefound;

import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;

/**
 * USB存储设备模块
 */
public class UstorageDeviceInstance {

	public static int DEVICE_REQUEST_ERROR = -1;

	private static UstorageDeviceInstance instance = null;

	private UstorageDeviceInstance() {
	}

	/**
	 * synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized UstorageDeviceInstance getInstance() {
		if (instance == null) {
			instance = new UstorageDeviceInstance();
		}
		return instance;
	}

	// 设备拔出后释放USB存储模块
	public void dectoryDeviceModule() {
		LogWD.writeMsg(this, 4, "dectoryDeviceModule()");
		Constant.IS_USTORAGE_MODE = false;
		Constant.DEVICE_IS_ONLINE = false;
	}
}
