/*
 * Small text helpers for values from parsed JSON, for emptiness checks, and for reading a whole
 * stream.
 */
package com.pritatix.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

    /**
     * 对象转字符串：null 为 ""；Gson 解析出的整数值（如 1.0000001E7）按整数输出
     */
    public static String getString(Object obj) {
        if (obj == null) {
            return "";
        }
        // rint returns the same value only for whole numbers, so 5.0 prints as "5" and 5.5 stays
        // "5.5". NaN never equals itself and prints as "NaN".
        if (obj instanceof Double && (Double) obj == Math.rint((Double) obj)) {
            return String.valueOf(((Double) obj).longValue());
        }
        return String.valueOf(obj);
    }

    /**
     * null、空串或 "null" 为空
     */
    public static boolean isEmpty(String str) {
        // The "null" test is case-sensitive and is not trimmed, unlike PreCheck.isAnyBlankOrNull.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /**
     * 读取流的全部内容（UTF-8）
     */
    public static String is2Str(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // The caller's stream is closed here after it has been read to the end.
        is.close();
        // Decoding happens after all bytes are collected, so a multibyte character split across
        // two 4096-byte reads stays intact.
        return out.toString("UTF-8");
    }
}
