package com.zentalia.lpmssoundcloud.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

/**
 * One SoundCloud entry: play list 1, album 2, user 3, track 5, or a library/search menu entry.
 */
public class SoundVelteFenItem extends LPPlayItem {
    // Address of the list this entry opens.
    private String path;
    // SoundCloud urn of the entry (soundcloud:tracks:123).
    private String urn;
    // The library's albums entry.
    private boolean libraryAlbums;
    // The library's play lists entry.
    private boolean libraryPlaylists;
    // A play list listed to add a track to.
    private boolean isAddToPlaylistItem;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrn() {
        return urn;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }

    public boolean isLibraryAlbums() {
        return libraryAlbums;
    }

    public void setLibraryAlbums(boolean libraryAlbums) {
        this.libraryAlbums = libraryAlbums;
    }

    public boolean isLibraryPlaylists() {
        return libraryPlaylists;
    }

    public void setLibraryPlaylists(boolean libraryPlaylists) {
        this.libraryPlaylists = libraryPlaylists;
    }

    public boolean isAddToPlaylistItem() {
        return isAddToPlaylistItem;
    }

    public void setAddToPlaylistItem(boolean isAddToPlaylistItem) {
        this.isAddToPlaylistItem = isAddToPlaylistItem;
    }
}
