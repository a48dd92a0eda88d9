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
    public String hasVideos = "";
    public String image = "";
    public String id = "";
}
