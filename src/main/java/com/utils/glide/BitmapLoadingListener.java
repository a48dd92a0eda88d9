package com.utils.glide;

import android.graphics.Bitmap;

/** Told how a GlideMgtUtil.loadBitmap ended. */
public interface BitmapLoadingListener {
    void onSuccess(Bitmap bitmap);

    void onError();
}
