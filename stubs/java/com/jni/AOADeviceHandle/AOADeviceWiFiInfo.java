/* Stands in for the Wi-Fi camera SDK's access-point settings holder (com.jni.AOADeviceHandle). */
package com.jni.AOADeviceHandle;

/**
 * A plain holder: each setter stores the value its getter returns.
 */
public class AOADeviceWiFiInfo {
    private String ssid = "";
    private String passwd = "";
    private int channel;

    public String getSSID() {
        return ssid;
    }

    public void SetSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getPASSWD() {
        return passwd;
    }

    public void SetPASSWD(String passwd) {
        this.passwd = passwd;
    }

    public int getChannel() {
        return channel;
    }

    public void SetChannel(int channel) {
        this.channel = channel;
    }
}
