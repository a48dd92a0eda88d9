/*
 * Builds and starts Glide requests from an ImageLoadConfig. Every URL or resource call ends in
 * into(), which takes a bitmap request when the config asks for bitmaps or for a circle or rounded
 * shape, and a drawable request otherwise. It then applies placeholder, error, disk and memory
 * cache, size and listener. Shaped results go through a custom target that wraps the bitmap in a
 * RoundedBitmapDrawable, while plain ones go straight into the view. The blurred variants skip
 * Glide and decode and blur on the calling thread.
 */
package com.zentalia.lpmsrecyclerview.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.utils.glide.ImageLoadConfig;

import blur.BitmapBlur;

/**
 * Loads images into views with Glide, following an ImageLoadConfig. A null config means
 * defaultConfig; a resource id in place of a config is used as placeholder and error image.
 */
public final class ImageLoader {

    /**
     * Base of the other presets, built with no parent config: cross-fade on and DiskCache.ALL,
     * which into() maps to Glide's ALL strategy by name.
     */
    public static final ImageLoadConfig defaultConfig = ImageLoadConfig.builder(null)
            .crossFade(true)
            .diskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
            .build();

    /**
     * Same as defaultConfig but without animation, so into() calls dontAnimate() instead of
     * crossFade().
     */
    public static final ImageLoadConfig compactConfig = ImageLoadConfig.builder(defaultConfig)
            .crossFade(false)
            .build();

    /**
     * Circle crop sends into() down the bitmap path, where crossFade is never applied, so the
     * cross-fade inherited from defaultConfig has no effect here.
     */
    public static final ImageLoadConfig circleConfig = ImageLoadConfig.builder(defaultConfig)
            .setCircleCrop(true)
            .build();

    // Artist pictures are shown round.
    public static final ImageLoadConfig artistConfig = circleConfig;

    private ImageLoader() {
    }

    public static void load(Context context, ImageView view, String url, ImageLoadConfig config,
                            RequestListener listener) {
        into(Glide.with(context).load(url), view, config, listener);
    }

    public static void load(Context context, ImageView view, String url, int placeholderResId,
                            RequestListener listener) {
        // A new config is built on each call: defaultConfig with the one resource id as both
        // placeholder and error image.
        load(context, view, url, ImageLoadConfig.builder(defaultConfig)
                .placeholder(placeholderResId).error(placeholderResId).build(), listener);
    }

    /**
     * loadImage and displayImage with a config, and loadImage with a resource id, only forward to
     * the matching load overload.
     */
    public static void loadImage(Context context, ImageView view, String url, ImageLoadConfig config,
                                 RequestListener listener) {
        load(context, view, url, config, listener);
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholderResId,
                                 RequestListener listener) {
        load(context, view, url, placeholderResId, listener);
    }

    public static void displayImage(Context context, ImageView view, String url, ImageLoadConfig config,
                                    RequestListener listener) {
        load(context, view, url, config, listener);
    }

    public static void loadResource(Context context, ImageView view, int resId, ImageLoadConfig config,
                                    RequestListener listener) {
        // A resource id goes through the same into() path as a URL, so shape, size and cache
        // settings apply alike; a null config falls back to defaultConfig.
        into(Glide.with(context).load(resId), view, config, listener);
    }

    /** Shows a drawable resource (a default cover, a banner) in the view with the default config. */
    public static void loadResource(ImageView view, Context context, int resId) {
        loadResource(context, view, resId, defaultConfig, null);
    }

    /**
     * This method and the seven after it forward unchanged to loadResource(view, context, resId);
     * note that they take the view before the context, unlike the load overloads above.
     */
    public static void load(ImageView view, Context context, int resId) {
        loadResource(view, context, resId);
    }

    public static void loadImage(ImageView view, Context context, int resId) {
        loadResource(view, context, resId);
    }

    public static void display(ImageView view, Context context, int resId) {
        loadResource(view, context, resId);
    }

    public static void displayResource(ImageView view, Context context, int resId) {
        loadResource(view, context, resId);
    }

    public static void loadDrawable(ImageView view, Context context, int resId) {
        loadResource(view, context, resId);
    }

    public static void loadDefault(ImageView view, Context context, int resId) {
        loadResource(view, context, resId);
    }

    public static void loadPlaceholder(ImageView view, Context context, int resId) {
        loadResource(view, context, resId);
    }

    public static void showErrorImage(ImageView view, Context context, int resId) {
        loadResource(view, context, resId);
    }

    /** Shows a drawable resource (an animation frame set, a gif) with its own placeholder and error images. */
    public static void loadImage(int resId, int placeholderResId, int errorResId, ImageView view) {
        // The context comes from the view itself; unlike the single-resource overload, placeholder
        // and error can be different images here.
        loadResource(view.getContext(), view, resId, ImageLoadConfig.builder(defaultConfig)
                .placeholder(placeholderResId).error(errorResId).build(), null);
    }

    /** Shows a drawable resource blurred as a play-view background (BitmapBlur's cover blur). */
    public static void loadBlurredImage(ImageView view, Context context, int resId) {
        // Not a Glide request: the resource is decoded and blurred synchronously on the calling
        // thread, with no cache, placeholder or error image.
        view.setImageBitmap(BitmapBlur.blur(BitmapFactory.decodeResource(context.getResources(), resId), context));
    }

    /**
     * Alias of loadBlurredImage.
     */
    public static void loadBlurredBackground(ImageView view, Context context, int resId) {
        loadBlurredImage(view, context, resId);
    }

    /**
     * Raw builder types let one variable hold either the bitmap or the drawable request chain; the
     * casts this needs are unchecked.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void into(DrawableTypeRequest<?> typed, final ImageView view, ImageLoadConfig config,
                             RequestListener listener) {
        ImageLoadConfig c = config != null ? config : defaultConfig;
        GenericRequestBuilder request;
        // A shape needs the Bitmap itself, so it forces the bitmap path even when asBitmap is
        // false. Example: roundedCorners true with radius 8 gives shaped true, while radius 0
        // gives false and a plain load.
        final boolean shaped = c.circleCrop || (c.roundedCorners && c.radius > 0);
        if (c.asBitmap || shaped) {
            BitmapRequestBuilder bitmap = typed.asBitmap();
            // On the bitmap path crossFade is not read.
            request = c.centerCrop ? bitmap.centerCrop() : bitmap;
        } else {
            DrawableRequestBuilder drawable = c.centerCrop ? typed.centerCrop() : typed;
            request = c.crossFade ? drawable.crossFade() : drawable.dontAnimate();
        }
        // Enum.valueOf by name: each DiskCache constant needs a same-named DiskCacheStrategy
        // constant, or this throws IllegalArgumentException.
        request = request.placeholder(c.placeholderResId)
                .error(c.errorResId)
                .diskCacheStrategy(DiskCacheStrategy.valueOf(c.diskCache.name()))
                .skipMemoryCache(c.skipMemoryCache);
        if (c.size != null) {
            // A fixed size in pixels replaces the size Glide would take from the view.
            request = request.override(c.size.width, c.size.height);
        }
        if (listener != null) {
            request = request.listener(listener);
        }
        if (!shaped) {
            // Unshaped requests, bitmap ones included, go into the view through Glide's own
            // target.
            request.into(view);
            return;
        }
        final ImageLoadConfig shape = c;
        request.into(new BitmapImageViewTarget(view) {
            @Override
            protected void setResource(Bitmap resource) {
                // Runs when a loaded bitmap reaches the target; the result is drawn through a
                // RoundedBitmapDrawable set on the captured view.
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
                // Circle crop wins when both shapes are set; radius is read only when circleCrop
                // is false.
                if (shape.circleCrop) {
                    drawable.setCircular(true);
                } else {
                    drawable.setCornerRadius(shape.radius);
                }
                view.setImageDrawable(drawable);
            }
        });
    }
}
