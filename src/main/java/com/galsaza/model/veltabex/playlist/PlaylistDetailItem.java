package com.galsaza.model.veltabex.playlist;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class PlaylistDetailItem extends VeltabexBaseItem {
    public String album_artist_name = "";
    public boolean displayable = false;
    public boolean streamable = false;
    public String album_image_large = "";
    public String album_title = "";
    public String album_artist_id = "";
}
