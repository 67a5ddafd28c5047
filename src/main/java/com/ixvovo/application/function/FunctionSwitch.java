/*
 * Global settings read across the app: feature switches, device details assigned at runtime, and
 * fixed identifiers plus contact and privacy-policy entries. Only LICENSE_CHECK is final; every
 * other field can be reassigned by any code.
 */
package com.ixvovo.application.function;

/**
 * Title: FunctionSwitch
 * Description: 产品功能开关与配置
 */
public class FunctionSwitch {
	// Bugly 应用ID
	public static String Bugly_Key = "0a1b2c3d4e";
	// 设备license校验
	public static final boolean LICENSE_CHECK = true;
	// 设备需要在线激活，license校验通过或烧录成功后清除
	public static boolean Lic_Need_Online_Burning = true;
	public static boolean isOffline = false;
	// 最近一次 LicFindDownloadDialog 的 tag
	public static String dialogTag = "";
	// Constant.Siji / Lexin / Bsw / Lianjia
	public static int deviceVendor = 0;
	/**
	 * Empty until some other code assigns them; nothing in this class sets them.
	 */
	public static String deveceWifiSsid = "";
	public static String deviceModleName = "";
	public static boolean SHOW_WINDOE_VIEW = false;
	/**
	 * Not final, so PDF support can be switched off at runtime.
	 */
	public static boolean SUPPORT_PDF = true;
	// FileProvider，与 AndroidManifest 中一致
	public static String authorities = "com.ypcc.otgcamera.fileprovider";
	// 隐私政策
	public static String contentURL = "https://webservices.vendor.example/privacy.html";
	// 联系方式
	public static String phone_about_QQs = "100000000";
	public static String phone_about_QQ1 = "100000001";
	public static String phone_about_QQ2 = "100000002";
	public static String phone_about_Tel = "400–000–0000";
	public static String phone_about_qqskey = "0000000000";
	/**
	 * These chat links carry the same numbers as phone_about_QQ1 and phone_about_QQ2, so change
	 * each pair together.
	 */
	public static String phone_about_qq1_url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001";
	public static String phone_about_qq2_url = "mqqwpa://im/chat?chat_type=wpa&uin=100000002";
	public static String phone_about_link_url = "https://webservices.vendor.example/";
}
