/*
 * Turns objects into request text: JSON through the shared JsonUtil instance, or a form body of
 * key=value pairs joined by &. obj2HttpParams reads instance fields by reflection, and
 * map2HttpParams reads map entries. Both skip null values and build each pair with the same append
 * helper, which URL-encodes the value but not the key.
 */
package com.pritatix.sdk.util;


import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Map;

public class ObjectUtil {

    public static String getObjectToJsonString(Object obj) {
        return toJson(obj);
    }

    public static String toJson(Object obj) {
        return JsonUtil.getInstance().toJson(obj);
    }

    /**
     * 对象的非空字段转为表单参数 key=value&...（值 URL 编码）
     */
    public static String obj2HttpParams(Object obj) {
        StringBuilder sb = new StringBuilder();
        // getDeclaredFields returns only the class's own fields, not inherited ones, and
        // reflection does not guarantee their order.
        for (Field field : obj.getClass().getDeclaredFields()) {
            // Static fields are skipped, so constants do not become parameters.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // setAccessible allows private fields to be read. A field that still cannot be
                // read is left out after its stack trace is printed.
                field.setAccessible(true);
                Object value = field.get(obj);
                if (value != null) {
                    append(sb, field.getName(), value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Map 的非空项转为表单参数 key=value&...（值 URL 编码）
     */
    public static String map2HttpParams(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                append(sb, entry.getKey(), entry.getValue());
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, Object value) {
        // "&" goes only before the second and later pairs. For example, a=1 and b="x y" give
        // "a=1&b=x+y", since URLEncoder encodes a space as +.
        if (sb.length() > 0) {
            sb.append("&");
        }
        try {
            sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (Exception e) {
            // If encoding throws, the raw value is used instead.
            sb.append(key).append("=").append(value);
        }
    }
}
