/*
 * A track with id, name, duration, disc, album and artist; covert2PlayItem wraps it as a play item
 * of type code 5.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayItem;

import java.io.Serializable;

public class Tracks implements Serializable {
    public String id = "";
    public String name = "";
    public int duration = 0;
    public String disc = "";
    public Album album = null;
    public Artist artist = null;

    public TorrariaPlayItem covert2PlayItem() {
        return TorrariaPlayItem.of(this, id, name, 5);
    }
}
