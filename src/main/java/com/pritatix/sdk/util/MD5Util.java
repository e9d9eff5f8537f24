/*
 * Hashes UTF-8 text with MD5 into a 32-character lowercase hex string, for signatures.
 */
package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制；null 或失败返回 null
     */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff" and not
                // "ffffffff". %02x pads single digits, for example 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same result as getMD5; only the capitalization of the name differs.
     */
    public static String getMd5(String text) {
        return getMD5(text);
    }
}
