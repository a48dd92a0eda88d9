/*
 * A similar artist with an album count and a cover; a set image_large replaces the base image, and
 * play items use type code 3.
 */
package com.galsaza.model.veltabex.artist;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class SimilarArtistItem extends VeltabexBaseItem {
    public String albums_count = "";
    public String image_large = "";

    @Override
    public String getImageUrl() {
        return image_large == null || image_large.isEmpty() ? super.getImageUrl() : image_large;
    }

    @Override
    protected int playItemType() {
        return 3;
    }
}
