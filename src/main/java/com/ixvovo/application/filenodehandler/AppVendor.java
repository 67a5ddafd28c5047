package com.ixvovo.application.filenodehandler;

/**
 * 用于定义宏相关的常量
 */

public class AppVendor {
	//Power7对应的宏表示
	public static final String APP_POWER7 					= "POWER7"; //power7
}
