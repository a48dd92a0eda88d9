package com.galsaza.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The phone's language and region: the language checks the UI and requests branch on, the
 * Accept-Language header value, and the language part of help/about page URLs.
 */
public class UserPhoneInfo {

    private static Locale locale() {
        return Locale.getDefault();
    }

    private static boolean isLanguage(String language) {
        return language.equals(locale().getLanguage());
    }

    /** Chinese as written in mainland China (simplified script). */
    public static boolean isLanguageZH() {
        return isLanguage("zh") && !isLanguageTW_HK();
    }

    /** Chinese as written in Taiwan, Hong Kong or Macau (traditional script). */
    public static boolean isLanguageTW_HK() {
        Locale locale = locale();
        String country = locale.getCountry();
        return isLanguage("zh") && ("Hant".equals(locale.getScript())
                || "TW".equals(country) || "HK".equals(country) || "MO".equals(country));
    }

    public static boolean isLanguageDe() {
        return isLanguage("de");
    }

    public static boolean isLanguageJapan() {
        return isLanguage("ja");
    }

    public static boolean isLanguageKorea() {
        return isLanguage("ko");
    }

    public static boolean isLanguageItaly() {
        return isLanguage("it");
    }

    public static boolean isLanguagePortuguese() {
        return isLanguage("pt");
    }

    public static boolean isLanguageFr() {
        return isLanguage("fr");
    }

    public static boolean isLanguageNl() {
        return isLanguage("nl");
    }

    public static boolean isLanguageSpanish() {
        return isLanguage("es");
    }

    public static boolean isLanguageEnglish() {
        return isLanguage("en");
    }

    public static boolean isUK() {
        return "GB".equals(locale().getCountry());
    }

    /** The Accept-Language header value for the language the context's resources use. */
    public static String getAcceptLanguage(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        Locale locale = res.getConfiguration().getLocales().get(0);
        return acceptLanguage(locale != null ? locale : locale());
    }

    /** The Accept-Language header value for the phone's current language. */
    public static String getAcceptLanguage() {
        return acceptLanguage(locale());
    }

    private static String acceptLanguage(Locale locale) {
        String tag = locale.toLanguageTag();
        return locale.getCountry().isEmpty() ? tag : tag + "," + locale.getLanguage() + ";q=0.9";
    }

    /**
     * The language segment put into help and about page URLs: "zh-cn" or "zh-tw" for Chinese,
     * the language code for the other languages the app is translated to, "en" otherwise.
     */
    public static String getUYeseeCustomLanPrefix() {
        if (isLanguageTW_HK()) {
            return "zh-tw";
        }
        if (isLanguageZH()) {
            return "zh-cn";
        }
        String language = locale().getLanguage();
        switch (language) {
            case "de": case "ja": case "ko": case "it": case "pt": case "fr": case "nl": case "es":
                return language;
            default:
                return "en";
        }
    }
}
