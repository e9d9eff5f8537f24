/*
 * Formats a Date as text with a pattern, using Locale.US so that digits and month names do not
 * follow the device language.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 紧凑日期，如 20210315
     */
    public static String getDateStrCompact(Date date) {
        return getTimeFormat(date, "yyyyMMdd");
    }

    /**
     * 按格式输出时间，如 yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeFormat(Date date, String pattern) {
        // A new formatter is built on each call, so calls from different threads never share a
        // SimpleDateFormat.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
