/*
 * An artist with name, id and genre; covert2PlayItem wraps it as a play item of type code 3.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayItem;

import java.io.Serializable;

public class Artist implements Serializable {
    public String name = "";
    public String id = "";
    public Genre genre = null;

    public TorrariaPlayItem covert2PlayItem() {
        return TorrariaPlayItem.of(this, id, name, 3);
    }
}
