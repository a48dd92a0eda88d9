/*
 * One purchased album. Its large image and artist name replace the base item's image URL and
 * artist name whenever they are non-null and non-empty; hires and genre_name are only stored.
 */
package com.galsaza.model.veltabex.purchases;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class VeltabexPurchasesAlbumItem extends VeltabexBaseItem {
    public String artist_name = "";
    public boolean hires = false;
    public String genre_name = "";
    public String image_large = "";

    @Override
    public String getImageUrl() {
        return image_large == null || image_large.isEmpty() ? super.getImageUrl() : image_large;
    }

    @Override
    protected String artistName() {
        return artist_name == null || artist_name.isEmpty() ? super.artistName() : artist_name;
    }
}
