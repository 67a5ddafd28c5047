/*
 * Eager singleton that runs the inherited splitFirmLicenseAndCheck on a license and SN and turns
 * any exception into a failed check.
 */
package com.ixvovo.application.devicefound;

/**
 * license 校验：与 LexinLicenseCheckInstance 同一套算法，调用者传入已拆出的 85 字节 license 与 SN
 */
public class LicenseCheckInstance extends LexinLicenseCheckInstance {
    private static final LicenseCheckInstance instance = new LicenseCheckInstance();

    public static LicenseCheckInstance getInstance() {
        return instance;
    }

    @Override
    public boolean startLicenseCheck(byte[] license, String sn) {
        // Input that makes the check throw is logged and reported as false, so callers only ever
        // see pass or fail.
        try {
            return splitFirmLicenseAndCheck(license, sn);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
