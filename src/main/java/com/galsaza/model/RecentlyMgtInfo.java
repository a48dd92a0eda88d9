/*
 * Serializable state of one row in a recently played management list: a checked flag, the album
 * the row shows, a visibility flag and the row's View.
 */
package com.galsaza.model;

import android.view.View;

import java.io.Serializable;

public class RecentlyMgtInfo implements Serializable {
    public boolean checked = false;
    public AlbumInfo albumInfo = null;
    public boolean visibleItem = false;
    /**
     * Must be null when an item is serialized, since View is not Serializable and writing it
     * throws NotSerializableException.
     */
    public View itemView = null;

    public boolean getChecked() {
        return checked;
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public void setVisibleItem(boolean visibleItem) {
        this.visibleItem = visibleItem;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    public boolean getVisibleItem() {
        return visibleItem;
    }

    public View getItemView() {
        return itemView;
    }
}
