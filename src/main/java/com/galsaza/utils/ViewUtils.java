package com.galsaza.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;

import config.AppConfig;

/**
 * Sets the app's default custom font on every text view (buttons included) in a view tree, when
 * the build uses a custom font; views that need another weight set it afterwards. The names are
 * the ones the screens and adapters call it by.
 */
public abstract class ViewUtils {

    public static void applyFonts(ViewGroup group) {
        if (!AppConfig.useCustomFont || group == null) {
            return;
        }
        String font = FontConfig.getInstance().getDefaultFont();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                FontManager.getInstance().applyFont(child, font);
            }
        }
    }

    public static void applyStyle(ViewGroup group) {
        applyFonts(group);
    }

    public static void setup(ViewGroup group) {
        applyFonts(group);
    }

    public static void setupViewGroup(ViewGroup group) {
        applyFonts(group);
    }

    public static void scaleLayout(ViewGroup group) {
        applyFonts(group);
    }

    public static void applyTheme(ViewGroup group) {
        applyFonts(group);
    }

    public static void applyScaling(ViewGroup group) {
        applyFonts(group);
    }

    public static void applyLayoutDefaults(ViewGroup group) {
        applyFonts(group);
    }

    public static void adjustViews(ViewGroup group) {
        applyFonts(group);
    }
}
