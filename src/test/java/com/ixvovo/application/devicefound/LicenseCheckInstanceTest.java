/*
 * Checks the digest and encryption helpers, then the licence check on a licence built by licence()
 * with a sum from getNewSum and cut the way the app cuts it. That licence passes for its own SN
 * and, as a whole image, with LexinLicenseCheckInstance. It fails for another SN, a blank body, or
 * a sum changed in one character.
 */
package com.ixvovo.application.devicefound;

import com.ixvovo.application.i4seasonUtil.UtilTools;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LicenseCheckInstanceTest {
	// made-up device, not a real one
	private static final String SN = "zz00test";
	private static final String LIC = "0123456789abcdef";

	// layout of LicFindDownloadDialog.getLicenseByte: "v1.0" | sum | lic | magic | "0" | sn
	private static byte[] licence(String sum) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("v1.0".getBytes());
		out.write(sum.getBytes());
		out.write(LIC.getBytes());
		out.write(LicenseCheckInstance.getInstance().magicByte);
		out.write("0".getBytes());
		out.write(SN.getBytes());
		return out.toByteArray();
	}

	@Test
	public void md5AndEncryptGiveTheFormsTheCheckUses() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", UtilTools.cachePathMD5ValueForKey(""));
		// AES-256/CBC/NoPadding over ASCII key, iv and data, lowercase hex
		assertEquals("159efefca4800184b8f03cc85e08b4b94bcf80f1fea2f5fdabc661ac23ef9a0f",
				UtilTools.encrypt("0123456789abcdef0123456789abcdef", "00112233445566778899aabbccddeeff", "fedcba9876543210"));
	}

	@Test
	public void checkAcceptsAConsistentLicenceOnlyForItsSn() throws Exception {
		LicenseCheckInstance check = LicenseCheckInstance.getInstance();
		String sum = check.getNewSum("", SN, LIC);
		byte[] full = licence(sum);
		// 4 version + 64 sum + 16 licence + 4 magic + 1 flag + 8 SN = 97, which holds only if
		// getNewSum gives 64 characters and magicByte has 4 bytes.
		assertEquals(97, full.length);
		// split as InitFrameActivity.acceptWifiLicense does: 4 version | 85 body | 8 SN
		byte[] body = Arrays.copyOfRange(full, 4, 89);
		assertTrue(check.startLicenseCheck(body, new String(full, 89, 8)));
		assertTrue(LexinLicenseCheckInstance.getInstance().startLicenseCheck(full, ""));

		assertFalse(check.startLicenseCheck(body, "zz00tesu"));
		assertFalse(check.startLicenseCheck(new byte[85], SN));
		// Flipping only the first character between a and b keeps the length the same while making
		// the sum differ.
		String wrongSum = (sum.charAt(0) == 'a' ? "b" : "a") + sum.substring(1);
		assertFalse(check.startLicenseCheck(Arrays.copyOfRange(licence(wrongSum), 4, 89), SN));
	}
}
