/*
 * Reads the country of the app's first configured locale and checks whether it is Japan.
 */
package com.zentalia.wiimu.common.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import utils.AppUtils2;

import java.util.Locale;

/**
 * 用户地区工具类
 */
public abstract class LocaleUtils {

    public static String getCountryCode() {
        Resources resources = AppUtils2.getApp().getResources();
        Configuration config = resources.getConfiguration();
        LocaleList localeList = config.getLocales();
        // Index 0 is the highest-priority locale, and Configuration.getLocales needs API level 24
        // or later.
        Locale locale = localeList.get(0);

        // Returns an empty string when the locale has no country, which never matches in
        // isJapanLocale.
        return locale.getCountry();
    }

    /**
     * 是否为日本地区
     */
    public static boolean isJapanLocale() {
        // The match ignores case against Japan's two-letter country code.
        return getCountryCode().equalsIgnoreCase(Locale.JAPAN.getCountry());
    }

}
