/*
 * Gives BaseAdapter subclasses one default image resource, global_images, which a subclass may
 * override.
 */
package com.galsaza.adapter;

import android.widget.BaseAdapter;

import com.galsaza.AudioPro.R;

/**
 * 图片适配器的公共基类，提供默认图片资源。
 */
abstract public class BaseImageAdapter extends BaseAdapter {
    protected int getDefaultImageRes() {
        return R.drawable.global_images;
    }
}
