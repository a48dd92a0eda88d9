/*
 * A post of the catalogue: image, name, date, content pieces, and the playlists, albums and
 * related posts it links to. covert2PlayItem uses type code 1, the same as Playlists.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Posts implements Serializable {
    public String image = "";
    public String name = "";
    public List<Playlists> playlists = null;
    public List<Album> albums = null;
    public List<Posts> related = null;
    public String id = "";
    public List<Content> content = null;
    public long date = 0;
    public String searchUrl = "";

    public String getSearchUrl() {
        return searchUrl;
    }

    public TorrariaPlayItem covert2PlayItem() {
        return TorrariaPlayItem.of(this, id, name, 1);
    }
}
