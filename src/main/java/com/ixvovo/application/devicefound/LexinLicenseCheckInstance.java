/*
 * Verifies a license block held in a raw buffer by splitting it into a version, an 85-byte license
 * field and an 8-character serial, then splitting the license field into checksum, license text,
 * magic bytes and a one-character flag. The flag chooses how the serial feeds two chained MD5
 * digests, and an encryption built from those digests must equal the stored checksum. Any
 * exception during parsing or checking counts as a failure.
 */
package com.ixvovo.application.devicefound;

import android.util.Log;

import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * FileName:LexinLicenseCheckInstance.java
 */
public class LexinLicenseCheckInstance {
    
    private static LexinLicenseCheckInstance instance = null;
    
    private static Lock reentantLock = new ReentrantLock();
    
    public byte[] magicByte = new byte[] {-1, -18, -35, -52};
    
    /**
     * The lock is released in finally, so an exception in the constructor cannot leave it held.
     */
    public static LexinLicenseCheckInstance getInstance() {
        if (instance == null) {
            try {
                reentantLock.lock();
                if (instance == null) {
                    instance = new LexinLicenseCheckInstance();
                }
            } finally {
                reentantLock.unlock();
            }
        }
        return instance;
    }
    
    /**
     * Uses the v1.0 layout: bytes 0–3 version, 4–88 license, 89–96 serial. The sn argument is only
     * logged; the check uses the serial read from the buffer. A short buffer leaves the rest of
     * licBuf zeroed.
     */
    public boolean startLicenseCheck(byte[] buffer, String sn) {
        boolean isPass = false;
        try {
            String version = "";
            String deviceSn = "";
            byte[] licBuf = new byte[85];
            // 通过license与sn，校验license
            for (int i = 0; i < buffer.length; i++) {
                if (i <= 3) {
                    version = version + (char) buffer[i];
                } else if (i <= 88) {
                    licBuf[i - 4] = buffer[i];
                } else if (i <= 96) {
                    deviceSn = deviceSn + (char) buffer[i];
                } else {
                    break;
                }
            }
            LogWD.writeMsg(this, Log.VERBOSE, "version: " + version + "   sn: " + sn);
            
            String firmSn = deviceSn;
            isPass = splitFirmLicenseAndCheck(licBuf, firmSn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPass;
    }
    
    /**
     * With 85 bytes, 0–63 give the 64-character sum, 64–79 the 16-character lic, 80–83 the magic
     * bytes (logged only) and 84 the flag. Serial, sum and lic are lowercased before comparison;
     * the byte-to-String conversions use the platform default charset.
     */
    boolean splitFirmLicenseAndCheck(byte[] license, String sn) {
        sn = sn.toLowerCase();
        LogWD.writeMsg(this, Log.VERBOSE, "split sn = " + sn);
        LogWD.writeMsg(this, Log.VERBOSE, "split license = " + new String(license));
        
        byte[] sumBytes = Arrays.copyOfRange(license, 0, 64);
        String sum = new String(sumBytes).toLowerCase();
        LogWD.writeMsg(this, Log.VERBOSE, "split sum = " + sum);
        
        byte[] licBytes = Arrays.copyOfRange(license, 64, 80);
        String lic = new String(licBytes).toLowerCase();
        LogWD.writeMsg(this, Log.VERBOSE, "split lic = " + lic);
        
        byte[] magicBytes = Arrays.copyOfRange(license, 80, license.length - 1);
        String magic = UtilTools.bytes2hex02(magicBytes);
        LogWD.writeMsg(this, Log.VERBOSE, "split magic = " + magic);
        
        String flag = "";
        flag = flag + (char) license[license.length - 1];
        LogWD.writeMsg(this, Log.VERBOSE, "split flag = " + flag);
        
        boolean checkResult = startCheck(flag, sn, lic, sum);
        return checkResult;
    }
    
    /**
     * Flag "0" hashes only the serial; flag "1" hashes the serial twice. For example, with flag
     * "1" and serial "ab12cd34", A is "ab12cd34ab12cd34". Any other flag leaves newSum empty,
     * which a 64-byte sum string cannot equal.
     */
    private boolean startCheck(String flag, String sn, String lic, String sum) {
        String tfSsn = "";
        String vendorn1 = sn;
        String newSum = "";
        if ("0".equals(flag)) {
            tfSsn = "";
            vendorn1 = sn;
            newSum = getNewSum(tfSsn, vendorn1, lic);
        } else if ("1".equals(flag)) {
            tfSsn = sn;
            vendorn1 = sn;
            newSum = getNewSum(tfSsn, vendorn1, lic);
        }
        
        return sum.equals(newSum);
    }
    
    /**
     *
     * @param tfSsn {tfSsn}
     * @param vendorn1 {摄像头S/N}
     * @param lic {lic}
     * @return
     */
    public String getNewSum(String tfSsn, String vendorn1, String lic) {
        // 1.cryptkey_A = tfSsn ＋ vendorn1 得到A的md5 m1
        String m1 = UtilTools.cachePathMD5ValueForKey(tfSsn + vendorn1);
        LogWD.writeMsg(this, Log.VERBOSE, "split m1 = " + m1);
        // 2.cryptkey_B = m1（A的md5） ＋ lic 得到B的md5 m2  秘钥key
        String m2 = UtilTools.cachePathMD5ValueForKey(m1 + lic);
        LogWD.writeMsg(this, Log.VERBOSE, "split m2 = " + m2);
        
        String key = m2;
        // 3.新sum = encrypt( m2 , (m1 第16字节起) + (m2 第16字节起))，iv 为 m1 前16字节
        String iv = m1.substring(0, 16);
        String data = m1.substring(16) + m2.substring(16);
        LogWD.writeMsg(this, Log.VERBOSE, "split iv = " + iv + "--------data : " + data);
        String newSum = UtilTools.encrypt(key, data, iv);
        LogWD.writeMsg(this, Log.VERBOSE, "split newSum = " + newSum);
        
        return newSum;
    }
    
}
