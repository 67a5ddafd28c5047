/*
 * Builds licence bodies and flash images byte by byte, with a sum not made by getNewSum. Checks
 * that LicenseCheckInstance and LexinLicenseCheckInstance refuse them, and refuse blank inputs
 * too.
 */
package com.ixvovo.application.devicefound;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The firmware licence checks refuse what they must; no valid licence is made here. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    private static final String SN = "ab12cd34";

    /** The 85-byte body: sum (64) | licence (16) | magic (4) | flag. */
    private static byte[] body(String sum, char flag) {
        byte[] body = new byte[85];
        byte[] text = (sum + "0123456789abcdef").getBytes(StandardCharsets.US_ASCII);
        // The 80 ASCII bytes fill offsets 0 to 79. A sum longer than 64 characters would cut off
        // the licence, and a shorter one makes arraycopy throw. The magic takes 80 to 83 and the
        // flag 84.
        System.arraycopy(text, 0, body, 0, 80);
        System.arraycopy(LicenseCheckInstance.getInstance().magicByte, 0, body, 80, 4);
        body[84] = (byte) flag;
        return body;
    }

    /** What the Lexin flash holds: version (4) | body (85) | sn (8). */
    private static byte[] flash(byte[] body) {
        byte[] flash = new byte[97];
        System.arraycopy("v1.0".getBytes(StandardCharsets.US_ASCII), 0, flash, 0, 4);
        System.arraycopy(body, 0, flash, 4, 85);
        // The SN fills the last 8 bytes, 89 to 96, after the 4 version bytes and the 85 body
        // bytes.
        System.arraycopy(SN.getBytes(StandardCharsets.US_ASCII), 0, flash, 89, 8);
        return flash;
    }

    @Test
    public void aBlankLicenceIsRefused() {
        assertFalse(LicenseCheckInstance.getInstance().startLicenseCheck(new byte[85], ""));
        assertFalse(LicenseCheckInstance.getInstance().startLicenseCheck(new byte[85], SN));
        assertFalse(LexinLicenseCheckInstance.getInstance().startLicenseCheck(new byte[97], ""));
    }

    @Test
    public void aWrongSumIsRefused() {
        // 64 characters, the length the body layout expects; both flag values, '0' and '1', are
        // tried with it.
        String sum = "5a".repeat(32);
        assertFalse(LicenseCheckInstance.getInstance().startLicenseCheck(body(sum, '0'), SN));
        assertFalse(LicenseCheckInstance.getInstance().startLicenseCheck(body(sum, '1'), SN));
        assertFalse(LexinLicenseCheckInstance.getInstance().startLicenseCheck(flash(body(sum, '0')), SN));
    }
}
