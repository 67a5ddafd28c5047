/* Stands in for the USB-storage SDK's logger (com.filemanagersdk.logmanage): logs when LOG_SWITCH has the level's bit. */
package com.filemanagersdk.logmanage;

import android.util.Log;

public class LogWD {
    public static void writeMsg(Object tag, int level, String msg) {
        if ((LogManagerWD.LOG_SWITCH & level) != 0)
            Log.i(tag == null ? "LogWD" : tag.getClass().getSimpleName(), msg);
    }
}
