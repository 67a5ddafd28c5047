/* Stands in for the camera SDK's log switch (com.jni.logmanage): a bit mask of the log levels the SDK writes. */
package com.jni.logmanage;

public class LogManagerWD {
    public static int LOG_SWITCH = 0;
}
