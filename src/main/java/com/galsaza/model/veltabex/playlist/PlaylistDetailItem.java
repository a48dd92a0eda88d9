/*
 * One entry of a playlist's detail. Its album image and album artist name replace the base item's
 * image URL and artist name when non-empty. The displayable and streamable fields answer the base
 * class's checks directly, instead of whatever the base would compute.
 */
package com.galsaza.model.veltabex.playlist;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class PlaylistDetailItem extends VeltabexBaseItem {
    public String album_artist_name = "";
    /**
     * Both flags default to false, so an entry whose fields were never set reads as neither
     * displayable nor streamable.
     */
    public boolean displayable = false;
    public boolean streamable = false;
    public String version = "";
    public boolean hires = false;
    public String album_image_large = "";
    public String album_title = "";
    public String album_artist_id = "";

    @Override
    public String getImageUrl() {
        return album_image_large == null || album_image_large.isEmpty() ? super.getImageUrl() : album_image_large;
    }

    @Override
    protected String artistName() {
        return album_artist_name == null || album_artist_name.isEmpty() ? super.artistName() : album_artist_name;
    }

    @Override
    public boolean displayable() {
        return displayable;
    }

    @Override
    public boolean streamable() {
        return streamable;
    }
}
