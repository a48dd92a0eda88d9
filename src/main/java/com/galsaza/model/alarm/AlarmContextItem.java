package com.galsaza.model.alarm;

import com.galsaza.model.AlbumInfo;

import java.io.Serializable;

/**
 * What an alarm plays: the source type ("Tidal", "UPnPServer", "PresetSongs"...), the source's
 * own item (extras: a SourceItemBase, AlbumInfo, list...), a display name and the preset index.
 */
public class AlarmContextItem implements Serializable {
    private final String type;
    private final Object extras;
    private String name = "";
    private int presetIndex = 0;
    private String albumCover = "";

    public AlarmContextItem(String type, Object extras) {
        this.type = type;
        this.extras = extras;
    }

    public String getType() {
        return type;
    }

    public Object getExtras() {
        return extras;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    public void setPresetIndex(int presetIndex) {
        this.presetIndex = presetIndex;
    }

    public void setAlbum_Cover(String albumCover) {
        this.albumCover = albumCover;
    }

    /** The search URL of an AlbumInfo or AlarmSourceInfo extra; null for other extras. */
    public String getSearchUrl() {
        if (extras instanceof com.galsaza.model.AlarmSourceInfo) return ((com.galsaza.model.AlarmSourceInfo) extras).searchUrl;
        return extras instanceof AlbumInfo ? ((AlbumInfo) extras).searchUrl : null;
    }
}
