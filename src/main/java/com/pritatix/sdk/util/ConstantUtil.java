/*
 * Holds the one log tag that the utilities pass with their debug and error messages.
 */
package com.pritatix.sdk.util;

public class ConstantUtil {
    /** 日志标签 */
    public static final String TAG = "PritatixSDK";
}
