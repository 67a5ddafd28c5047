/*
 * Holds final string codes for device, language and burn notifications, plus the key names for the
 * light and temperature values that go with them.
 */
package com.ixvovo.application.i4seasonUtil;

/**
 * *** 通知代码 ***
 */
public class NotifyCode {

    public static final String DEVICE_STATUS_CHANGE_NOTIFY = "DeviceStatusChangeNotifyReflash";
    public static final String DEVICE_INSERT_NOTIFY = "DeviceInsert";
    public static final String LANGUAGE_CHANGE_NOTIFY = "languageChangeNotify";
    /**
     * The value reads "DEVICE_TTLIGHT_NOTIFY", not the field name, so compare through this
     * constant rather than a literal.
     */
    public static final String DEVICE_TLIGHT_NOTIFY = "DEVICE_TTLIGHT_NOTIFY";

    public static final String DEVICE_TEMPERATURE_NOTIFY = "Device_Temperature";

    public static final String DEVICE_TLIGHT_VALUE = "DEVICE_TLIGHT_VALUE";
    public static final String DEVICE_TEMPERATURE_VALUE = "DEVICE_TEMPERATURE_VALUE";

    /**
     * * 线上烧录成功通知 *
     */
    public static final String ONLINE_BURNING_SUSS = "ONLINE_BURNING_SUSS";

}
