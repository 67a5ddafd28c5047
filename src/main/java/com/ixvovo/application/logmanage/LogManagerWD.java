package com.ixvovo.application.logmanage;

/**
 * 应用日志开关：0 关闭，按位与 LogWD 的级别比较
 */
public class LogManagerWD {
	public static int LOG_SWITCH = 0;
}
