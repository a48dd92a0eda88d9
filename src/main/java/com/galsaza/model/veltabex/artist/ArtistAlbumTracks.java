/*
 * An album in an artist's list. Its own artist name and cover replace the base values when set,
 * and its play items use type code 2.
 */
package com.galsaza.model.veltabex.artist;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class ArtistAlbumTracks extends VeltabexBaseItem {
    public String artist_name = "";
    public boolean hires = false;
    public String image_large = "";
    public long releasedAt = 0;

    public long getReleasedAt() {
        return releasedAt;
    }

    @Override
    public String getImageUrl() {
        // A null or empty image_large falls back to albumArtURI.
        return image_large == null || image_large.isEmpty() ? super.getImageUrl() : image_large;
    }

    @Override
    protected String artistName() {
        return artist_name == null || artist_name.isEmpty() ? super.artistName() : artist_name;
    }

    @Override
    protected int playItemType() {
        return 2;
    }
}
