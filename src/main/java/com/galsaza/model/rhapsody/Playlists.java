/*
 * A playlist with its description, follower and track counts (kept as text) and tags. sortLetters
 * is the one field with both a getter and a setter, and covert2PlayItem wraps the playlist with
 * type code 1.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Playlists implements Serializable {
    public String id = "";
    public String name = "";
    public String description = "";
    public String numberOfFollowers = "";
    public String numberOfTracks = "";
    public List<Tag> tags = null;
    public String sortLetters = "";

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public TorrariaPlayItem covert2PlayItem() {
        return TorrariaPlayItem.of(this, id, name, 1);
    }
}
