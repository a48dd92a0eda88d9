package com.zentalia.lpmsspotify.bean;

import java.util.List;

/**
 * Body of Spotify's add-to-play-list request: the uris of the tracks to add.
 */
public class AddToPlaylistTracksBean {
    private List<String> uris;

    public List<String> getUris() {
        return uris;
    }

    public void setUris(List<String> uris) {
        this.uris = uris;
    }
}
