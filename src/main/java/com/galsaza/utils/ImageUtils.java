package com.galsaza.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a drawable resource, animated (gif) or still, into an image view through Glide, which
 * plays an animated one. Used for the "transitioning" play button and the measuring animations.
 * The names are the ones the play views call it by.
 */
public abstract class ImageUtils {

    public static void load(int resId, ImageView view) {
        if (view == null || resId == 0) {
            return;
        }
        Glide.with(view.getContext()).load(resId).into(view);
    }

    /** resId shown once loaded; placeholder while loading; error if it fails to load. */
    public static void load(int resId, int placeholder, int error, ImageView view) {
        if (view == null || resId == 0) {
            return;
        }
        Glide.with(view.getContext()).load(resId).placeholder(placeholder).error(error).into(view);
    }

    public static void loadImage(int resId, ImageView view) {
        load(resId, view);
    }

    public static void loadImage(int resId, int placeholder, int error, ImageView view) {
        load(resId, placeholder, error, view);
    }

    public static void setImageResources(int resId, int placeholder, int error, ImageView view) {
        load(resId, placeholder, error, view);
    }

    public static void showAnimation(int resId, ImageView view) {
        load(resId, view);
    }

    public static void setAnimatedImage(int resId, ImageView view) {
        load(resId, view);
    }

    public static void loadGif(int resId, ImageView view) {
        load(resId, view);
    }

    public static void loadAnimatedImage(int resId, ImageView view) {
        load(resId, view);
    }

    public static void loadResource(int resId, ImageView view) {
        load(resId, view);
    }

    public static void loadImageResource(int resId, ImageView view) {
        load(resId, view);
    }

    public static void loadDrawable(int resId, ImageView view) {
        load(resId, view);
    }

    public static void loadAnimatedDrawable(int resId, ImageView view) {
        load(resId, view);
    }
}
