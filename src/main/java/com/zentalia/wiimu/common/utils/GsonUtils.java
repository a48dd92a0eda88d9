package com.zentalia.wiimu.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.reflect.TypeUtils;

public abstract class GsonUtils {
    private static final Map cache = new ConcurrentHashMap();

    private static Gson createGson() {
        // Null fields are written as JSON null, and characters such as < or & are left unescaped.
        return (new GsonBuilder()).serializeNulls().disableHtmlEscaping().create();
    }

    public static Object fromJsonWith(Gson gson, String json, Class clz) {
        try {
            return gson.fromJson(json, clz);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object fromJsonWithType(Gson gson, String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object fromJson(String json, Class clz) {
        Gson gson = getDefaultGson();
        return fromJsonWith(gson, json, clz);
    }

    public static Object fromJsonType(String json, Type type) {
        Gson gson = getDefaultGson();
        return fromJsonWithType(gson, json, type);
    }

    public static List fromJsonList(String json, Class clazz) {
        // The list type carries clazz, so each element is deserialized as that class and not as a
        // map.
        return (List) fromJsonType(json, TypeUtils.listTypeOf(clazz));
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

    public static String toJsonWith(Gson gson, Object o) {
        return gson.toJson(o);
    }

    public static String toJson(Object o) {
        Gson gson = getDefaultGson();
        return toJsonWith(gson, o);
    }

}
