/*
 * An album of the Torraria catalogue with its artist, tags, tracks, release value, label, disc
 * count and cover images; covert2PlayItem wraps it as a play item with its id, name and type code
 * 2.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable {
    public String id = "";
    public String name = "";
    public Artist artist = null;
    public Tags tags = null;
    public List<Tracks> tracks = null;
    public long released = 0;
    public String label = "";
    public String discCount = "";
    public Images images = null;

    public TorrariaPlayItem covert2PlayItem() {
        return TorrariaPlayItem.of(this, id, name, 2);
    }
}
