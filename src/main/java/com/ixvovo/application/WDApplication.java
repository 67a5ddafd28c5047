/*
 * Acts as the process-wide application object: onCreate publishes it as the shared instance, then
 * sets up the HTTP library, the app path name, the saved language and storage folders, clears
 * StrictMode VM checks on API 24 and later, and registers crash reporting last. Other code reaches
 * it through getInstance.
 */
package com.ixvovo.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.tencent.bugly.crashreport.CrashReport;
import com.ixvovo.application.Language.LanguageInfo;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.CrashHandler;
import com.yanzhenjie.nohttp.NoHttp;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Title: WDApplication
 * Description: 应用全局Application
 */
public class WDApplication extends MultiDexApplication {
	//构造一个锁
	private static Lock reentantLock = new ReentrantLock();
	//WDApplication的初始化
	private static WDApplication wdApplication;
	private SharedPreferences languageRecord;
	private Context mApplicationContext;

	//单例模式，将其设计为静态
	public static WDApplication getInstance() {
		// Checked again under the lock so two threads that both saw null build only one instance;
		// if called before onCreate, this plain instance is later replaced by the one onCreate
		// stores.
		if (WDApplication.wdApplication == null)
			try {
				WDApplication.reentantLock.lock();
				if (WDApplication.wdApplication == null) {
					WDApplication.wdApplication = new WDApplication();
				}
			} finally {
				WDApplication.reentantLock.unlock();
			}
		return WDApplication.wdApplication;
	}



	//重写onCreate
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so the init steps below can already reach it through getInstance.
		WDApplication.wdApplication = this;
		UtilTools.recordActivities(this);
		initApplicationInformation();
		if(Build.VERSION.SDK_INT>=24){  //重置VmPolicy，不再检测file://Uri的暴露
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			// An empty builder turns off every VM check, not just the file-URI one.
			StrictMode.setVmPolicy(builder.build());
		}
		// Set after initApplicationInformation, so getmApplicationContext returns null during that
		// setup.
		mApplicationContext = getApplicationContext();
		CrashReport.initCrashReport(mApplicationContext, FunctionSwitch.Bugly_Key, false);
		CrashHandler catchHandler = CrashHandler.getInstance();
		catchHandler.init(getApplicationContext());
	}

	/**
	 * Vendor values come first so app_package_name is set before createTempCacheDir requests the
	 * folder paths.
	 */
	private void initApplicationInformation() {
		//初始化应用信息
		this.initAppVendorValue();
		//初始化多语言支持
		this.initMulitLanguage();
		//初始化本地存储目录
		this.createTempCacheDir();
		//读取应用广告开关状态
		Context mContext = getApplicationContext();
		SpUtils mSpUtils = new SpUtils(mContext);
		mSpUtils.getBoolean(Constant.ADVERT_SWITCH, true);
	}

	//初始化应用
	private void initAppVendorValue() {
		NoHttp.initialize(this);
		String appName = Strings.getAppName(this);
		// For example, an app name of Cam gives /Cam.
		AppPathInfo.app_package_name = "/" + appName;
	}

	//获取本地多语言的支持
	private void initMulitLanguage() {
		Strings.initLanguage(this);
		LanguageInfo languageInfo = LanguageInfo.getInstance();
		String setLanguage = languageInfo.getSetLanguage(this.getApplicationContext());
		String systemCurLanguageName = Strings.getLanguage();
		languageInfo.isAUTO = false;
		// Applies the saved language only if it is a concrete name that differs from the current
		// one: saved en with system zh switches to en, while empty, auto or zh changes nothing.
		if (!(setLanguage.equals(systemCurLanguageName)) && !(setLanguage.equals("")) && !(setLanguage.equals("auto")))
			Strings.setLanguage(this.getApplicationContext(), setLanguage);
	}

	//创建拍摄数据储存目录
	private void createTempCacheDir() {
		UtilTools.createFolderInSdcard(AppPathInfo.getLogPath());
		UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
	}

	//获取多语言数据库
	public SharedPreferences getLanguageRecord() {
		// Null until setLanguageRecord is called.
		return this.languageRecord;
	}

	//设置语言数据库
	public void setLanguageRecord(SharedPreferences languageRecord) {
		this.languageRecord = languageRecord;
	}

	//获取全局的Context
	public Context getmApplicationContext() {
		return mApplicationContext;
	}

}
