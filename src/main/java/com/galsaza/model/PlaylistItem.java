/*
 * The constructor writes the name to both name and title, and the count to both count and
 * songCount. Either spelling reads the same until one field is changed directly; the album info
 * stays null until set.
 */
package com.galsaza.model;

import java.io.Serializable;

/** A playlist folder and how many songs it holds. */
public class PlaylistItem implements Serializable {
    public String name = "";
    public String title = "";
    public int count = 0;
    public int songCount = 0;
    private AlbumInfo albumInfo;

    public PlaylistItem(String name, int count) {
        this.name = name;
        this.title = name;
        this.count = count;
        this.songCount = count;
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }
}
