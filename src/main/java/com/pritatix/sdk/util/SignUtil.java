/*
 * Builds request signatures from MD5Util over the concatenated parameters and salt.
 */
package com.pritatix.sdk.util;

public class SignUtil {

    /**
     * 签名：各参数依次拼接后加上盐，取 MD5（小写）
     */
    public static String genSign(String salt, String... params) {
        StringBuilder sb = new StringBuilder();
        // Parameters are joined in call order with no separator, so ("a", "b") with salt "s"
        // hashes "abs"; a null parameter adds "null".
        for (String p : params) {
            sb.append(p);
        }
        return MD5Util.getMD5(sb.append(salt).toString());
    }
}
