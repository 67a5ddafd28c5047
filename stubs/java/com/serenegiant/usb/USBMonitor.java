/* Stands in for the UVC camera library's USB monitor (com.serenegiant.usb.USBMonitor): opaque to this app. */
package com.serenegiant.usb;

public class USBMonitor {
}
