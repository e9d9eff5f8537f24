/*
 * Checks strings before they are used in requests: blank checks across any number of values, and
 * format checks for digits, mainland mobile numbers and ID card numbers.
 */
package com.pritatix.sdk.util;

public class PreCheck {

    /**
     * 任一参数为 null 或只含空白
     */
    public static boolean isAnyBlank(String... values) {
        // An explicitly passed null array counts as blank. A call with no arguments passes the
        // loop and returns false, so isNoneBlank() with no arguments is true.
        if (values == null) {
            return true;
        }
        for (String v : values) {
            if (v == null || v.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 任一参数为空白或为 "null"
     */
    public static boolean isAnyBlankOrNull(String... values) {
        // Once isAnyBlank passes, no element is null, so trim below is safe.
        if (isAnyBlank(values)) {
            return true;
        }
        for (String v : values) {
            // The comparison ignores case and surrounding spaces, so "NULL" and " Null " are also
            // rejected.
            if ("null".equalsIgnoreCase(v.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoneBlank(String... values) {
        return !isAnyBlank(values);
    }

    /**
     * 全为数字
     */
    public static boolean isNum(String str) {
        return str != null && str.matches("\\d+");
    }

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean isPhoneNum(String str) {
        // The second digit must be 3 to 9: "13800000000" passes, "12800000000" fails.
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /**
     * 身份证号：15 位数字，或 18 位（末位可为 X）且校验码正确
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // A 15-digit number is accepted without any checksum.
        if (idCard.matches("\\d{15}")) {
            return true;
        }
        if (!idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        // Multiplies each of the first 17 digits by its weight and uses the sum mod 11 as an index
        // into checks. For example, a remainder of 2 requires a last character of X; a lowercase x
        // also passes because of toUpperCase.
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == checks[sum % 11];
    }
}
