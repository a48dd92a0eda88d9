package com.zentalia.statisticslibrary.utils;

import android.content.Context;

/** Config values the library keeps in the app's default SharedPreferences. */
public class ToolUtils {

    public static String ReadConfigStringData(Context context, String key, String defValue) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(key, defValue);
    }
}
