package com.galsaza.model.tidal.search;

import java.io.Serializable;

public class TiDalSearchArtistItem implements Serializable {
    public String Singer_ID = "";
    public String artist = "";
    public String url = "";
    public String cover = "";
    public String albumArtURI = "";
}
