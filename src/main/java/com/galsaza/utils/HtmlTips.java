package com.galsaza.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * Html helpers for the tip texts: colors as html color values, image getters for
 * {@code <img src='id'/>} tags whose src is a drawable resource id (ResourceIds.getImageSource),
 * and the empty-list tips that show the button to tap as an inline icon.
 */
public abstract class HtmlTips {

    /** The color as "#RRGGBB", for a font tag; alpha is dropped. */
    public static String toHexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    public static String toColorString(int color) {
        return toHexColor(color);
    }

    public static Html.ImageGetter getResourceImageGetter(Context context) {
        return getImageGetter(context, false);
    }

    public static Html.ImageGetter getImageGetter(Context context) {
        return getImageGetter(context, false);
    }

    /** Drawables at their own size; tinted draws them in the title text color. */
    public static Html.ImageGetter getImageGetter(Context context, boolean tinted) {
        return source -> loadDrawable(context, source, tinted, 0);
    }

    /** Drawables scaled to a 20dp line height. */
    public static Html.ImageGetter getSizedImageGetter(Context context, boolean tinted) {
        int height = context == null ? 0 : Math.round(20 * context.getResources().getDisplayMetrics().density);
        return source -> loadDrawable(context, source, tinted, height);
    }

    private static Drawable loadDrawable(Context context, String source, boolean tinted, int height) {
        if (context == null || source == null) {
            return null;
        }
        int id;
        try {
            id = Integer.parseInt(source.trim());
        } catch (NumberFormatException e) {
            id = ResourceIds.getDrawableAltId(source.trim());
        }
        if (id == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable == null) {
            return null;
        }
        if (tinted) {
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, ThemeColors.titleTextColor);
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (height > 0 && h > 0) {
            w = w * height / h;
            h = height;
        }
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    private static String icon(String name) {
        return " <img src='" + ResourceIds.getImageSource(name) + "'/> ";
    }

    /** Empty alarm list: tap the more button to add one. */
    public static String getAlarmTip() {
        return String.format(ResourceUtils.getString("alarm_Tap__s_to_add_an_alarm"), icon("devicelist_settings_more_default"));
    }

    /** Empty Alexa alarm list: alarms are set by voice or in the Alexa app. */
    public static String getTipsHtml() {
        return ResourceUtils.getString("alarm_Ask_Alexa_to_set_an_alarm_or_use_the_Alexa_app");
    }

    /** Empty folder: browse through the more button. */
    public static String getBrowseTip() {
        return String.format(ResourceUtils.getString("mymusic_Tap__s_to_browse_and_add_songs"), icon("icon_local_more_n"));
    }

    public static String getPlaylistCreateTip() {
        return String.format(ResourceUtils.getString("mymusic_Tap__s_to_create_a_playlist"), icon("lpms_icon_add_to_collection"));
    }

    /** The caller colors the word Edit in it. */
    public static String getEditPlaylistTip() {
        return ResourceUtils.getString("mymusic_Tap_Edit_to_manage_your_playlists");
    }
}
