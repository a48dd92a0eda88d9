/*
 * Gson helpers built around one shared instance picked by getDefaultGson. A Gson stored under
 * "delegateGson" wins; otherwise a default is built once with null serialization and no HTML
 * escaping, then reused. Every parse method swallows any exception and returns null, while toJson
 * lets Gson's exceptions through.
 */
package com.zentalia.lpmdpkit.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;

/**
 * Abstract with static members only, so it is used without instances.
 */
public abstract class JsonUtils {
    /**
     * For OkHttp request bodies that carry JSON in UTF-8.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * A raw map from name to Gson; this class only ever writes the "defaultGson" entry.
     */
    private static final Map cache = new ConcurrentHashMap();

    private static Gson createGson() {
        // Null fields are written as JSON null, and characters such as < or & are left unescaped.
        return (new GsonBuilder()).serializeNulls().disableHtmlEscaping().create();
    }

    /**
     * Malformed JSON and type mismatches both become null, so callers cannot tell bad input from
     * JSON null.
     */
    public static <T> T fromJsonWith(Gson gson, String json, Class<T> clz) {
        try {
            return gson.fromJson(json, clz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJsonWithType(Gson gson, String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        Gson gson = getDefaultGson();
        return fromJsonWith(gson, json, clz);
    }

    public static <T> T fromJsonType(String json, Type type) {
        Gson gson = getDefaultGson();
        return fromJsonWithType(gson, json, type);
    }

    /**
     * Same as fromJson.
     */
    public static <T> T parseObject(String json, Class<T> clz) {
        return fromJson(json, clz);
    }

    public static <T> T fromJsonType(String json, TypeToken<T> token) {
        return fromJsonType(json, token.getType());
    }

    /**
     * Despite "With" in its name, this overload uses the default Gson, exactly like fromJsonType
     * with a token.
     */
    public static <T> T fromJsonWithType(String json, TypeToken<T> token) {
        return fromJsonType(json, token.getType());
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        // The list type carries clazz, so each element is deserialized as that class and not as a
        // map.
        return fromJsonType(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static <T> T fromJsonList(String json, TypeToken<T> token) {
        return fromJsonType(json, token.getType());
    }

    public static Gson getDefaultGson() {

        Map cache1 = cache;
        // A Gson stored under "delegateGson" takes precedence over the default one.
        Gson gson = (Gson) cache1.get("delegateGson");
        if (gson != null) {
            return gson;
        } else {
            gson = (Gson) cache1.get("defaultGson");
            // The default instance is created on first use and then reused.
            if (gson == null) {
                gson = createGson();
                cache1.put("defaultGson", gson);
            }

            return gson;
        }
    }

    /**
     * Unlike the parse side, nothing is caught here, so a Gson failure reaches the caller.
     */
    public static String toJsonWith(Gson gson, Object o) {
        return gson.toJson(o);
    }

    public static String toJson(Object o) {
        Gson gson = getDefaultGson();
        return toJsonWith(gson, o);
    }

}
