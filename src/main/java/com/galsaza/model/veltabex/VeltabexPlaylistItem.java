/*
 * A Veltabex playlist whose play items use type code 1, whose owner stands in for the artist and
 * whose first image is its cover.
 */
package com.galsaza.model.veltabex;

public class VeltabexPlaylistItem extends VeltabexBaseItem {
    public String[] image_large = new String[0];
    public String owner_name = "";
    public String tracks_count = "";
    public boolean bClickedDel = false;
    public boolean is_collaborative = false;
    public boolean is_public = false;
    public String owner_id = "";

    public long getDuration() {
        return duration;
    }

    @Override
    public String getImageUrl() {
        // Uses the first entry of image_large, or the base image when the array is null or empty.
        return image_large == null || image_large.length == 0 ? super.getImageUrl() : image_large[0];
    }

    @Override
    protected String artistName() {
        // A null or empty owner_name falls back to the base artist.
        return owner_name == null || owner_name.isEmpty() ? super.artistName() : owner_name;
    }

    @Override
    protected int playItemType() {
        return 1;
    }
}
