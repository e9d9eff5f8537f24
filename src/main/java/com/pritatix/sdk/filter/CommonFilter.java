/*
 * Cleans up the login result JSON before it is handed back to the game.
 */
package com.pritatix.sdk.filter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 回调给游戏前的数据过滤
 */
public class CommonFilter {
    /**
     * Volatile so the double-checked lock in getInstanse never exposes a half-built instance.
     */
    private static volatile CommonFilter _instance;

    private CommonFilter() {
    }

    public static CommonFilter getInstanse() {
        if (_instance == null) {
            synchronized (CommonFilter.class) {
                if (_instance == null) {
                    _instance = new CommonFilter();
                }
            }
        }
        return _instance;
    }

    /**
     * 登录回调 json 去掉没有值的字段，游戏只收到本次登录带回的数据；不是 json 时原样返回
     */
    public String loginCallBackFilter(String loginJson) {
        // Example: {"a":"","b":1,"c":null} becomes {"b":1}; 0 and false are kept because only null
        // and "" count as empty.
        try {
            JSONObject json = new JSONObject(loginJson);
            List<String> emptyKeys = new ArrayList<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (json.isNull(key) || "".equals(json.optString(key))) {
                    emptyKeys.add(key);
                }
            }
            // Keys are removed after the scan ends, because removing them while the key iterator
            // is still in use could break it.
            for (String key : emptyKeys) {
                json.remove(key);
            }
            return json.toString();
        } catch (Exception e) {
            // Null or unparsable input comes back unchanged instead of failing the login callback.
            return loginJson;
        }
    }
}
