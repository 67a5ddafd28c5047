/* Stands in for the UVC helper library's debug-stream file utility (com.jiangdg.usbcamera.utils.FileUtils). */
package com.jiangdg.usbcamera.utils;

public class FileUtils {
    /** The helper stand-in opens no debug stream, so there is nothing to close. */
    public static void releaseFile() {
    }
}
