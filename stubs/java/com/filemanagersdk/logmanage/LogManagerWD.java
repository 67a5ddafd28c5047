/* Stands in for the USB-storage SDK's log switch (com.filemanagersdk.logmanage): a bit mask of levels LogWD writes. */
package com.filemanagersdk.logmanage;

public class LogManagerWD {
    public static int LOG_SWITCH = 0;
}
