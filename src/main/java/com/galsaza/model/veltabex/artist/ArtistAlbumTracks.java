package com.galsaza.model.veltabex.artist;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class ArtistAlbumTracks extends VeltabexBaseItem {
    public String artist_name = "";
    public boolean hires = false;
    public String image_large = "";
    public String releasedAt = "";

    public String getReleasedAt() {
        return releasedAt;
    }
}
