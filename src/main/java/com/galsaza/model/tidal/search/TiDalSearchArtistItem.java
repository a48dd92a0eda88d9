/*
 * An artist found by a Tidal search: id, name, link, cover and album art link.
 */
package com.galsaza.model.tidal.search;

import java.io.Serializable;

public class TiDalSearchArtistItem implements Serializable {
    public long Singer_ID = 0;
    public String artist = "";
    public String url = "";
    public String cover = "";
    public String albumArtURI = "";
}
