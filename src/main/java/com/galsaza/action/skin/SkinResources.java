/*
 * Resolves skin colors by name from a loaded skin's resources, with the app's own color as
 * fallback, and drawables by name through ResourceUtil.
 */
package com.galsaza.action.skin;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.resources3.ResourceUtil;

/**
 * 通过加载外部Apk的getResources来实现换肤
 *
 */
public abstract class SkinResources {

    public static int getSkinColor(Application mContext, int resId, Resources mResources,
                                   String name, String mResPackageName) {
        int color = Integer.MIN_VALUE;

        try {
            // A name missing from the skin gives identifier 0, getColor throws, and the sentinel
            // selects the app color.
            color = mResources.getColor(mResources.getIdentifier(name, "color", mResPackageName));
        } catch (Exception e) {

        }

        if (color == Integer.MIN_VALUE) {
            color = mContext.getResources().getColor(resId);
        }

        return color;
    }

    public static Drawable getSkinDrawable(Application mContext, String name) {
        return ResourceUtil.getDrawable3(name);
    }

}
