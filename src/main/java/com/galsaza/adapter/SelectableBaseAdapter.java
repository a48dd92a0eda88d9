/*
 * Base list adapter that adds a selection-mode flag, off by default, and a default placeholder
 * drawable that subclasses may override.
 */
package com.galsaza.adapter;

import android.widget.BaseAdapter;

import com.galsaza.AudioPro.R;

public abstract class SelectableBaseAdapter extends BaseAdapter {

    private boolean selectionMode = false;

    public int getPlaceholderResId() {
        return R.drawable.global_images;
    }

    public boolean isSelectable() {
        return selectionMode;
    }

    public void setSelectable(boolean selectable) {
        this.selectionMode = selectable;
    }

}
