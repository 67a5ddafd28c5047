/* Stands in for the camera SDK's firmware-information holder (com.jni.AOADeviceHandle). */
package com.jni.AOADeviceHandle;

/**
 * A plain holder: each setter stores the value its getter returns, and toString leaves out the
 * licence bytes.
 */
public class AOADeviceFirmInfo {
    private String modelName;
    private String fwVersion;
    private byte[] license;

    public String getModelName() {
        return modelName;
    }

    public void SetModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void SetFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public byte[] getLicense() {
        return license;
    }

    public void SetLicense(byte[] license) {
        this.license = license;
    }

    @Override
    public String toString() {
        return "AOADeviceFirmInfo{model=" + modelName + ", fw=" + fwVersion + "}";
    }
}
