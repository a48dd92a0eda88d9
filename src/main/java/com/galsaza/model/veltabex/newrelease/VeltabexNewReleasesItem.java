/*
 * Holds one new-release entry on top of the shared base item. Its large image and artist name
 * replace the base item's image URL and artist name whenever they are non-null and non-empty;
 * otherwise the base values show through. Of the rest, only itemType changes behaviour, through
 * playItemType. The counts, bit depth, rate and dates are kept as text.
 */
package com.galsaza.model.veltabex.newrelease;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class VeltabexNewReleasesItem extends VeltabexBaseItem {
    public String artist_name = "";
    public String artist_id = "";
    public String image_large = "";
    public int itemType = 0;
    public boolean hires = false;
    public String media_count = "";
    public String tracks_count = "";
    public String genre_name = "";
    public String maximum_bit_depth = "";
    public String maximum_sampling_rate = "";
    public String label_name = "";
    public String goodies_original_url = "";
    public String released_at = "";
    public String release_date_original = "";
    public String copyright = "";
    public String biography_content = "";

    @Override
    public String getImageUrl() {
        return image_large == null || image_large.isEmpty() ? super.getImageUrl() : image_large;
    }

    @Override
    protected String artistName() {
        return artist_name == null || artist_name.isEmpty() ? super.artistName() : artist_name;
    }

    /** An artist opened as a release keeps its itemType 3; any other is an album. */
    @Override
    protected int playItemType() {
        return itemType == 3 ? 3 : 2;
    }
}
