/*
 * The album part of a release page: counts, genre, audio quality, label and ids kept as text. Its
 * own cover and artist name replace the base values when non-empty, and its play items keep the
 * base type code 5.
 */
package com.galsaza.model.veltabex.newrelease;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class NewReleaseDetailAlbumInfoItem extends VeltabexBaseItem {
    public String media_count = "";
    public String tracks_count = "";
    public String genre_name = "";
    public String maximum_bit_depth = "";
    public String maximum_sampling_rate = "";
    public String label_name = "";
    public boolean hires = false;
    public String image_large = "";
    public String veltabex_id = "";
    public String artist_name = "";
    public String artist_id = "";

    @Override
    public String getImageUrl() {
        return image_large == null || image_large.isEmpty() ? super.getImageUrl() : image_large;
    }

    @Override
    protected String artistName() {
        return artist_name == null || artist_name.isEmpty() ? super.artistName() : artist_name;
    }
}
