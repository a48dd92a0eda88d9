package com.zentalia.lpmdpkit.utils;

import android.text.Html;
import android.text.TextUtils;

/** Turns metadata text that arrives HTML-escaped (e.g. "Simon &amp; Garfunkel") into plain text. */
public class TextConvertUtils {

    public static String convert(String text) {
        if (TextUtils.isEmpty(text) || text.indexOf('&') < 0) {
            return text;
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
