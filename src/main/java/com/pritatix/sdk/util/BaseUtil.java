/*
 * Thin logging wrappers plus checks on channel id strings.
 */
package com.pritatix.sdk.util;

import android.util.Log;

public class BaseUtil {

    public static void logDebugMsg(String tag, String msg) {
        // String.valueOf turns a null message into "null", because Log rejects a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        logDebugMsg(tag, msg);
    }

    public static void logErrorMsg(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logErrorMsg(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /**
     * 是否平台自己的官方渠道：国内官方 110001、海外官方 310001（其余为三方渠道包）
     */
    public static boolean isOfficial(String channelId) {
        // Exact match on two ids; any other channel id, null included, gives false.
        return "110001".equals(channelId) || "310001".equals(channelId);
    }

    /**
     * 海外渠道（31 开头）使用 Google Play 等渠道账号登录，账号中心为绑定/切换账号
     */
    public static boolean userGpLogin(String channelNo) {
        // Prefix check: "310001" gives true and "110001" false; null gives false instead of
        // throwing.
        return channelNo != null && channelNo.startsWith("31");
    }
}
