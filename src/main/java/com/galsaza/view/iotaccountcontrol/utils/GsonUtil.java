/*
 * Static Gson helpers that build a new Gson for each call; both parse methods catch any exception,
 * log it and return null, so callers must check the result.
 */
package com.galsaza.view.iotaccountcontrol.utils;

import android.util.Log;

import com.google.gson.Gson;

import logging.Logger2;

import java.lang.reflect.Type;
import java.util.List;

public abstract class GsonUtil {

    private static String TAG = "a";

    public static String toJson3(Object bean) {
        Gson gson = new Gson();
        return gson.toJson(bean);
    }

    // MARK:- Json parse to custom bean2
    public static <T> T parseJsonToBean2(String json,Class<T> type) {
        Gson gson = new Gson();
        T o = null;
        try {
            o = gson.fromJson(json, type );
        } catch (Exception e) {
            Logger2.warn("MUZO-UI","GsonUtil --> parseJsonToBean(): error: " + e.getMessage());
        }
        return o;
    }

    // MARK:- Json parse to List2
    public static List parseJsonToList2(String json,Type type) {
        Gson gson = new Gson();
        List tList = null;
        try {
            tList = gson.fromJson(json, type );
        } catch (Exception e) {
            Log.d(TAG, "GsonUtil --> parseJsonToList(): error: " + e.getMessage());
        }
        return tList;
    }
}
