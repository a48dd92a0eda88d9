/*
 * Applies a loaded bitmap to the row's album-art view on the UI thread. When
 * AppConfig.updateSelectionOnImageLoad is set, it first refreshes the row's selection background.
 */
package com.galsaza.adapter;

import android.graphics.Bitmap;

import config.AppConfig;

class BitmapSetTask implements Runnable {

    final BitmapLoadCallback listener;
    final Bitmap bitmap;

    BitmapSetTask(BitmapLoadCallback listener, Bitmap bitmap){
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if(AppConfig.updateSelectionOnImageLoad){
            listener.adapter.updateSelectionBackground(listener.holder,listener.item,null);
        }
        listener.holder.albumArt.setImageBitmap(bitmap);
    }
}
