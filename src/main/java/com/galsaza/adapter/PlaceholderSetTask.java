/*
 * Shows the placeholder image in the row's album-art view after a failed load. When
 * AppConfig.updateSelectionOnImageLoad is set, it first refreshes the selection background.
 */
package com.galsaza.adapter;

import config.AppConfig;

class PlaceholderSetTask implements Runnable {

    final BitmapLoadCallback listener;

    PlaceholderSetTask(BitmapLoadCallback listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        if(AppConfig.updateSelectionOnImageLoad){
            listener.adapter.updateSelectionBackground(listener.holder,listener.item,null);
        }
        listener.holder.albumArt.setImageResource(listener.placeholderResId);
    }
}
