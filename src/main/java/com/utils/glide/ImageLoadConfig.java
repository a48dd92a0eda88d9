/*
 * Holds the settings for one image load in public fields. The defaults are disk cache ALL, zero
 * resource ids and radius, false flags and no size. A Builder copies its base when it is created
 * and copies again at build, so changing a builder never alters the base or a config it has
 * already built. Most Builder methods are aliases that forward to a single setter for each field.
 */
package com.utils.glide;

/**
 * How one image is loaded: placeholder and error images, disk and memory cache, fade, bitmap
 * decoding, crop and size. A Builder starts from a copy of another config (or from nothing).
 */
public class ImageLoadConfig {

    /** Which data Glide keeps on disk; the names are Glide's DiskCacheStrategy names. */
    public enum DiskCache {
        /**
         * GlideMgtUtil maps these by name onto Glide's DiskCacheStrategy, so renaming one breaks
         * that lookup.
         */
        ALL, NONE, SOURCE, RESULT
    }

    /**
     * GlideMgtUtil.loadBitmap passes width and height as the Glide target's size; both fields are
     * final, so one instance can be shared between configs.
     */
    public static class ImageSize {
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Adds nothing to ImageSize; setSize accepts either type.
     */
    public static class OverrideSize extends ImageSize {
        public OverrideSize(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Both resource ids stay 0 until they are set.
     */
    public int placeholderResId;
    public int errorResId;
    public DiskCache diskCache = DiskCache.ALL;
    public boolean skipMemoryCache;
    public boolean crossFade;
    public boolean asBitmap;
    public boolean centerCrop;
    public boolean circleCrop;
    public boolean roundedCorners;
    public int radius;
    public boolean blur;
    /**
     * Null means loadBitmap decodes the image at its original size.
     */
    public ImageSize size;

    /**
     * A shallow copy: size is shared by reference, which is harmless because ImageSize cannot be
     * changed.
     */
    private ImageLoadConfig copy() {
        ImageLoadConfig c = new ImageLoadConfig();
        c.placeholderResId = placeholderResId;
        c.errorResId = errorResId;
        c.diskCache = diskCache;
        c.skipMemoryCache = skipMemoryCache;
        c.crossFade = crossFade;
        c.asBitmap = asBitmap;
        c.centerCrop = centerCrop;
        c.circleCrop = circleCrop;
        c.roundedCorners = roundedCorners;
        c.radius = radius;
        c.blur = blur;
        c.size = size;
        return c;
    }

    /**
     * A null base starts the builder from the field defaults.
     */
    public static Builder builder(ImageLoadConfig base) {
        return new Builder(base);
    }

    /**
     * This and the five factories after it all forward to builder with the same base.
     */
    public static Builder parseBuilder(ImageLoadConfig base) {
        return builder(base);
    }

    public static Builder with(ImageLoadConfig base) {
        return builder(base);
    }

    public static Builder builderOf(ImageLoadConfig base) {
        return builder(base);
    }

    public static Builder builderFrom(ImageLoadConfig base) {
        return builder(base);
    }

    public static Builder newBuilder(ImageLoadConfig base) {
        return builder(base);
    }

    public static Builder toBuilder(ImageLoadConfig base) {
        return builder(base);
    }

    public static class Builder {
        private final ImageLoadConfig config;

        /**
         * Copying means builder edits never reach the base config, which may be the shared
         * defConfig.
         */
        Builder(ImageLoadConfig base) {
            config = base != null ? base.copy() : new ImageLoadConfig();
        }

        public Builder placeholder(int resId) {
            config.placeholderResId = resId;
            return this;
        }

        /**
         * This and the two following setters are aliases of placeholder.
         */
        public Builder setPlaceholder(int resId) {
            return placeholder(resId);
        }

        public Builder setPlaceHolderResId(int resId) {
            return placeholder(resId);
        }

        public Builder setPlaceholderResId(int resId) {
            return placeholder(resId);
        }

        public Builder error(int resId) {
            config.errorResId = resId;
            return this;
        }

        public Builder errorImage(int resId) {
            return error(resId);
        }

        public Builder setErrorImage(int resId) {
            return error(resId);
        }

        public Builder setErrorResId(int resId) {
            return error(resId);
        }

        public Builder diskCacheStrategy(DiskCache diskCache) {
            config.diskCache = diskCache;
            return this;
        }

        public Builder diskCache(DiskCache diskCache) {
            return diskCacheStrategy(diskCache);
        }

        public Builder setDiskCache(DiskCache diskCache) {
            return diskCacheStrategy(diskCache);
        }

        public Builder setDiskCacheStrategy(DiskCache diskCache) {
            return diskCacheStrategy(diskCache);
        }

        public Builder skipMemoryCache(boolean skip) {
            config.skipMemoryCache = skip;
            return this;
        }

        public Builder setSkipMemoryCache(boolean skip) {
            return skipMemoryCache(skip);
        }

        // A cacheable image is kept in the memory cache.
        public Builder setCacheable(boolean cacheable) {
            // Inverted: setCacheable(false) sets skipMemoryCache to true.
            return skipMemoryCache(!cacheable);
        }

        public Builder crossFade(boolean fade) {
            config.crossFade = fade;
            return this;
        }

        public Builder setCrossFade(boolean fade) {
            return crossFade(fade);
        }

        public Builder fadeIn(boolean fade) {
            return crossFade(fade);
        }

        public Builder animate(boolean fade) {
            return crossFade(fade);
        }

        public Builder setAnimate(boolean fade) {
            return crossFade(fade);
        }

        public Builder setAsBitmap(boolean asBitmap) {
            config.asBitmap = asBitmap;
            return this;
        }

        public Builder centerCrop(boolean crop) {
            config.centerCrop = crop;
            return this;
        }

        public Builder setCenterCrop(boolean crop) {
            return centerCrop(crop);
        }

        // Crop type 1 is the centre crop; other types keep the whole image.
        public Builder setCropType(int type) {
            // setCropType(2) clears centerCrop even when the base config had it set.
            return centerCrop(type == 1);
        }

        public Builder setCircleCrop(boolean circle) {
            config.circleCrop = circle;
            return this;
        }

        public Builder setRoundedCorners(boolean rounded) {
            config.roundedCorners = rounded;
            return this;
        }

        // The corner radius in pixels, used when the corners are rounded.
        public Builder setRadius(int radius) {
            config.radius = radius;
            return this;
        }

        public Builder setBlur(boolean blur) {
            config.blur = blur;
            return this;
        }

        public Builder setSize(ImageSize size) {
            config.size = size;
            return this;
        }

        /**
         * Returning a copy lets one builder produce several configs; later setter calls do not
         * change a config that was already built.
         */
        public ImageLoadConfig build() {
            return config.copy();
        }
    }
}
