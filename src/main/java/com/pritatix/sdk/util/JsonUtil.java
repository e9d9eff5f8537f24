/*
 * Provides one shared, lazily created Gson and a parser that turns a JSON object string into
 * nested maps and lists. The parser registers a custom adapter for Map<String, Object> that walks
 * the token stream recursively. Objects become LinkedTreeMap, arrays become ArrayList, and numbers
 * become Long when whole and Double otherwise. Parse errors are printed and give null.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON 相关工具。Json 和 Java 实体之间的相互转换
 *
 */
public class JsonUtil {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built Gson.
     */
    private static volatile Gson _instance;

    public static Gson getInstance() {
        if (_instance == null) {
            synchronized (JsonUtil.class) {
                if (_instance == null) {
                    _instance = new Gson();
                }
            }
        }

        return _instance;
    }

    public static Map<String, Object> fromJson(String jsonStr) {
        TypeToken<Map<String, Object>> beanType = new TypeToken<Map<String, Object>>() {
        };

        Type type = beanType.getType();

        // Each call builds a new Gson with the adapter, separate from the shared instance.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(type, new ObjectTypeAdapter()).create();
        // A top-level array or scalar parses to a List or plain value, and the cast to Map fails
        // inside this try, which also returns null.
        try {
            // 数据只要符合json 格式即可，那种方式不用管。
            return gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class ObjectTypeAdapter extends TypeAdapter<Object> {
        @Override
        public Object read(JsonReader jr) throws IOException {
            JsonToken jt = jr.peek();

            switch (jt) {
                case BEGIN_ARRAY:
                    List<Object> list = new ArrayList<Object>();
                    jr.beginArray();
                    while (jr.hasNext()) {
                        list.add(read(jr));
                    }
                    jr.endArray();
                    return list;

                case BEGIN_OBJECT:
                    Map<String, Object> map = new LinkedTreeMap<String, Object>();
                    jr.beginObject();
                    while (jr.hasNext()) {
                        map.put(jr.nextName(), read(jr));
                    }
                    jr.endObject();
                    return map;

                case STRING:
                    return jr.nextString();

                case NUMBER:
                    /*
                     * 改写数字的处理逻辑，将数字值分为整型与浮点型。
                     */
                    double dbNum = jr.nextDouble();
                    // Values above Long.MAX_VALUE stay double, because casting them would clamp
                    // them to Long.MAX_VALUE.
                    if (dbNum > (double) Long.MAX_VALUE) {
                        return dbNum;
                    }
                    // 3 and 3.0 both give 3L, and 2.5 stays 2.5. Whole numbers above 2^53 lose
                    // precision through the double first: 9007199254740993 comes back as
                    // 9007199254740992.
                    long lngNum = (long) dbNum;
                    if (dbNum == lngNum) {
                        return lngNum;
                    } else {
                        return dbNum;
                    }

                case BOOLEAN:
                    return jr.nextBoolean();

                case NULL:
                    jr.nextNull();
                    return null;

                default:
                    // Reached only for tokens that cannot start a value, such as END_ARRAY or
                    // NAME.
                    throw new IllegalStateException();
            }
        }

        @Override
        public void write(JsonWriter jw, Object value) {

        }
    }
}
