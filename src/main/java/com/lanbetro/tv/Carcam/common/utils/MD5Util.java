/*
 * Hashes text as UTF-8 bytes with MD5 and returns 32 lowercase hex digits; null text throws.
 */
package com.lanbetro.tv.Carcam.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Util {

    /**
     * 字符串(UTF-8)的 MD5, 32 位小写十六进制
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives negative bytes two digits, e.g. byte -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this rethrow is not expected
            // to happen.
            throw new IllegalStateException(e);
        }
    }
}
