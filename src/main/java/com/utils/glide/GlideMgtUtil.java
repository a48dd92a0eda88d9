/*
 * Loads images with Glide 3 according to an ImageLoadConfig. ImageView loads are passed to
 * ImageLoader. Bitmap loads build their own Glide request from the config and report back through
 * the private BitmapTarget. Every method returns without doing anything when the context is null.
 * cancelAllTasks pauses the context's requests instead of cancelling them, and resumeAllTasks
 * restarts them.
 */
package com.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;

/**
 * Loads images through Glide 3 following an ImageLoadConfig: into an ImageView, or as a Bitmap
 * handed to a BitmapLoadingListener. Starting from defConfig keeps the app's defaults.
 */
public final class GlideMgtUtil {
    public static final ImageLoadConfig defConfig = ImageLoader.defaultConfig;

    private GlideMgtUtil() {
    }

    public static void loadStringRes(Context context, ImageView view, String url, ImageLoadConfig config,
                                     RequestListener listener) {
        // With a null context or view nothing loads, and the listener is never called.
        if (context == null || view == null) return;
        ImageLoader.load(context, view, url, config, listener);
    }

    public static void loadStringRes(Context context, ImageView view, String url, ImageLoadConfig config) {
        loadStringRes(context, view, url, config, null);
    }

    /** Decodes the image at url to a Bitmap, at the config's size when it has one. */
    public static void loadBitmap(Context context, String url, ImageLoadConfig config, final BitmapLoadingListener listener) {
        if (context == null) return;
        // A null config falls back to the app defaults in defConfig.
        ImageLoadConfig c = config != null ? config : defConfig;
        // The disk cache is mapped by enum name, so each DiskCache name must exist in Glide's
        // DiskCacheStrategy, or valueOf throws IllegalArgumentException. Of the config, only the
        // disk cache, the memory cache, the centre crop and the size are used here.
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(url).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.valueOf(c.diskCache.name()))
                .skipMemoryCache(c.skipMemoryCache);
        if (c.centerCrop) request = request.centerCrop();
        // With no size the full image is decoded; a size of 200 by 100 asks Glide for a 200 by 100
        // bitmap.
        SimpleTarget<Bitmap> target = c.size != null
                ? new BitmapTarget(c.size.width, c.size.height, listener)
                : new BitmapTarget(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL, listener);
        request.into(target);
    }

    public static void cancelAllTasks(Context context) {
        if (context != null) Glide.with(context).pauseRequests();
    }

    public static void resumeAllTasks(Context context) {
        if (context != null) Glide.with(context).resumeRequests();
    }

    private static final class BitmapTarget extends SimpleTarget<Bitmap> {
        private final BitmapLoadingListener listener;

        BitmapTarget(int width, int height, BitmapLoadingListener listener) {
            super(width, height);
            this.listener = listener;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // A null listener is allowed; the result is then dropped.
            if (listener != null) listener.onSuccess(resource);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            if (listener != null) listener.onError();
        }
    }
}
