/*
 * Gson fills the private fields directly, so the class needs only getters.
 */
package com.ixvovo.application.licenseburn;

/**
 * 服务器下发的license与sn (Gson)
 */
public class LicBean {
    private String license;
    private String sn;

    public String getLicense() {
        return license;
    }

    public String getSn() {
        return sn;
    }
}
