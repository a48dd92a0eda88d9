/*
 * A Tidal catalogue entry: name, image fields, path, id, and flags telling which kinds of content
 * it has. covert2This copies one field by field.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;

public class TiDalMainBaseItem implements Serializable {
    public String name = "";
    public String imgUrl = "";
    public int img_id = 0;
    public boolean bLogitem = false;
    public String path = "";
    public boolean hasPlaylists = false;
    public boolean hasArtists = false;
    public boolean hasAlbums = false;
    public boolean hasTracks = false;
    public boolean hasVideos = false;
    public String image = "";
    public long id = 0;

    /** A copy of item. */
    public static TiDalMainBaseItem covert2This(TiDalMainBaseItem item) {
        TiDalMainBaseItem copy = new TiDalMainBaseItem();
        // A null item yields a fresh item with all default values rather than failing.
        if (item == null) return copy;
        // Fields are copied one by one, so a field added to the class must also be added here or
        // the copies lose it.
        copy.name = item.name;
        copy.imgUrl = item.imgUrl;
        copy.img_id = item.img_id;
        copy.bLogitem = item.bLogitem;
        copy.path = item.path;
        copy.hasPlaylists = item.hasPlaylists;
        copy.hasArtists = item.hasArtists;
        copy.hasAlbums = item.hasAlbums;
        copy.hasTracks = item.hasTracks;
        copy.hasVideos = item.hasVideos;
        copy.image = item.image;
        copy.id = item.id;
        return copy;
    }
}
