/*
 * Builds request signature strings by joining the inputs into a fixed text layout and hashing it
 * through MD5Util. Most methods wrap the fields as "(a%b%c)", and several add the current compact
 * date string from DateUtil as a last field, so their output depends on when they run.
 * createPayCookie instead appends SocketHelper.G3() with no separators.
 */
package com.pritatix.sdk.util;

import android.annotation.SuppressLint;

import com.pritatix.sdk.SocketHelper;

import java.util.Date;

public class CookieUtil {
    public static String createPayCookie(String first, String second, String third) {
        // This is plain concatenation, so ("ab","c","") and ("a","bc","") hash the same input.
        return MD5Util.getMD5(first + second + third + SocketHelper.G3());
    }


    @SuppressLint("DefaultLocale")
    public static String encryptLoginCookie(String first, String second, String third) {
        // Any exception while building or hashing is dropped and this empty string is returned, so
        // callers get "" instead of an error.
        String result = "";
        StringBuffer buffer = new StringBuffer("");
        try {
            // For ("u", "p", "t") the hashed text is "(u%p%t)".
            buffer.append("(").append(first).append("%").append(second).append("%").append(third).append(")");
            result = MD5Util.getMD5(buffer.toString());
        } catch (Exception e) {
        }
        return result;
    }


    @SuppressLint("DefaultLocale")
    public static String encryptMobileCookie(String first, String second, String third) {
        String result = "";
        StringBuffer buffer = new StringBuffer("");
        try {
            // Adds the date as a fourth field, so equal inputs hashed on different dates give
            // different results.
            buffer.append("(").append(first).append("%").append(second).append("%").append(third)
                    .append("%").append(DateUtil.getDateStrCompact(new Date())).append(")");
            result = MD5Util.getMD5(buffer.toString());
        } catch (Exception e) {
        }
        return result;
    }


    @SuppressLint("DefaultLocale")
    public static String encryptMobileCookie(String first, String second) {
        String result = "";
        StringBuffer buffer = new StringBuffer("");
        try {
            buffer.append("(").append(first).append("%").append(second).append("%")
                    .append(DateUtil.getDateStrCompact(new Date())).append(")");
            result = MD5Util.getMD5(buffer.toString());
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Builds the same text as the two-argument encryptMobileCookie.
     */
    public static String encryptMsg(String first, String second) {
        String result = "";
        StringBuffer buffer = new StringBuffer("");
        try {
            buffer.append("(").append(first).append("%").append(second).append("%")
                    .append(DateUtil.getDateStrCompact(new Date())).append(")");
            result = MD5Util.getMD5(buffer.toString());
        } catch (Exception e) {
        }
        return result;
    }


    public static String encryptMsgMd5(String first, String second) {
        String result = "";
        StringBuffer buffer = new StringBuffer("");
        try {
            buffer.append("(").append(first).append("%").append(second).append("%")
                    .append(DateUtil.getDateStrCompact(new Date())).append(")");
            // Differs from encryptMsg only in calling MD5Util.getMd5 instead of getMD5.
            result = MD5Util.getMd5(buffer.toString());
        } catch (Exception e) {
        }
        return result;
    }
}
