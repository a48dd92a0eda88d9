/*
 * Applies named drawables to views: each setter skips a null view, gets the drawable through
 * SkinResources.getSkinDrawable, and falls back to ResourceUtil.getDrawable3 when that returns
 * null. The clear methods have empty bodies and leave views unchanged.
 */
package com.galsaza.action.skin;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.resources3.ResourceUtil;

import com.galsaza.app.WAApplication;

/**
 * 各种View的换肤方式处理类
 *
 */
public abstract class SkinViewHelper {

    public static void clearViewSkin(View view) {
    }    
    
    /**
     * setBackgroundDrawable here and setBackground for radio buttons both set the view background.
     */
    public static void setViewBackgroundSkin(View mView, String name) {
        if (mView == null)
            return;

        Application mContext = WAApplication.instance;
        Drawable drawable = SkinResources.getSkinDrawable(mContext, name);

        mView.setBackgroundDrawable(drawable == null ? ResourceUtil.getDrawable3(name) : drawable);
    }

    public static void setRadioButtonSkin(RadioButton mView, String name) {
        if (mView == null)
            return;

        Application mContext = WAApplication.instance;
        Drawable drawable = SkinResources.getSkinDrawable(mContext, name);

        // setBackground needs API level 16 or higher.
        mView.setBackground(drawable == null ? ResourceUtil.getDrawable3(name) : drawable);
    }

    public static void setImageViewSkin(ImageView mImageView, String name) {
        if (mImageView == null)
            return;

        Application mContext = WAApplication.instance;
        Drawable drawable = SkinResources.getSkinDrawable(mContext, name);

        // Sets the image content, not the background, unlike the two setters above.
        mImageView.setImageDrawable(drawable == null ? ResourceUtil.getDrawable3(name) : drawable);
    }

    public static void clearImageViewSkin(ImageView mImageView) {
    }

    public static void clearTextViewSkin(TextView mTextView) {
    }
}
