/*
 * A named entry with a show type; its play item has an empty id and type code 0.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayItem;

import java.io.Serializable;

public class MemberData implements Serializable {
    public String name = "";
    public int showType = 0;

    public TorrariaPlayItem covert2PlayItem() {
        return TorrariaPlayItem.of(this, "", name, 0);
    }
}
