/* Stands in for the USB-storage SDK's shared state (com.filemanagersdk.utils.Constants): the storage-card state. */
package com.filemanagersdk.utils;

public class Constants {
    public static int CARD = 0;
}
