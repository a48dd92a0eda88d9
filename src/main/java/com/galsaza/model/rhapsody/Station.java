/*
 * A station with name, id, an artists string and images; covert2PlayItem wraps it as a play item
 * of type code 4.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayItem;

import java.io.Serializable;

public class Station implements Serializable {
    public Images images = null;
    public String name = "";
    public String id = "";
    public String artists = "";

    public TorrariaPlayItem covert2PlayItem() {
        return TorrariaPlayItem.of(this, id, name, 4);
    }
}
