/*
 * Resolves colors, dimensions and drawables through the application's Resources. It also builds
 * tinted drawables whose color changes while pressed. getTintedDrawable loads a separate mutable
 * drawable, resolves both color resource ids and applies a two-entry ColorStateList. Because that
 * drawable is separate, the tint does not change other drawables from the same resource.
 */
package com.zentalia.wiimu.common.utils;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import utils.AppUtils2;

public abstract class ResourceUtils {

    public static int getColor2(int id) {
        Resources res = getResources2();
        return res.getColor(id);
    }

    private static ColorStateList createColorStateList(int normal, int pressed) {
        // Colors are listed in the same order as their states below, pressed first and then
        // normal.
        int[] colors = new int[]{pressed, normal};

        int[][] states = new int[2][];

        int[] pressedAttr = new int[]{android.R.attr.state_pressed};
        states[0] = pressedAttr;

        // An empty state set matches any state, and ColorStateList takes the first matching entry,
        // so this entry must come after the pressed one.
        int[] normalStateArray = new int[]{};

        states[1] = normalStateArray;

        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    public static float getDimension2(int resId) {
        Resources resources = getResources2();
        return resources.getDimension(resId);
    }

    public static int getDimensionPixelSize2(int resId) {
        Resources resources = getResources2();
        // Unlike getDimension, this rounds to whole pixels, giving at least 1 for any nonzero
        // dimension.
        return resources.getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable2(int id) {
        Drawable drawable = AppUtils2.getApp().getDrawable(id);
        return drawable;
    }

    /**
     * tintColorSrc is the normal color resource and tintColorDest the pressed one; if no drawable
     * is returned, the result is null and no tint is applied.
     */
    public static Drawable getTintedDrawable(int drawableId, int tintColorSrc, int tintColorDest) {
        Drawable drawable = getMutableDrawable(drawableId);
        if (null != drawable) {
            int colorDest = getColor2(tintColorDest);
            int colorSrc = getColor2(tintColorSrc);
            ColorStateList colorStateList = createColorStateList(colorSrc, colorDest);
            DrawableCompat.setTintList(drawable, colorStateList);
        }
        return drawable;
    }

    private static Drawable getMutableDrawable(int id) {
        Drawable src = getDrawable2(id);
        if (null != src) {
            Drawable.ConstantState state = src.getConstantState();
            // newDrawable creates a separate instance sharing the constant state; when there is no
            // constant state, the loaded instance itself is used.
            Drawable drawable= state == null ? src : state.newDrawable();

            drawable = DrawableCompat.wrap(drawable);
            // mutate gives this drawable its own state, so setting the tint does not affect other
            // drawables sharing that constant state.
            drawable = drawable.mutate();
            // Bounds take the source's intrinsic width and height.
            drawable.setBounds(0, 0, src.getIntrinsicWidth(), src.getIntrinsicHeight());

            return drawable;
        }
        return null;
    }

    public static Resources getResources2() {
        Resources resources = AppUtils2.getApp().getResources();
        return resources;
    }
}
