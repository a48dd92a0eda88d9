/*
 * One artist from a search. picture replaces the base image URL when non-empty, the artist always
 * plays as type 3, and favoriteAt is exposed through a getter.
 */
package com.galsaza.model.veltabex.search;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class SearchArtistsItem extends VeltabexBaseItem {
    public String albums_count = "";
    public String picture = "";
    public int local_type = 0;
    public long favoriteAt = 0;

    public long getFavoriteAt() {
        return favoriteAt;
    }

    @Override
    public String getImageUrl() {
        return picture == null || picture.isEmpty() ? super.getImageUrl() : picture;
    }

    @Override
    protected int playItemType() {
        return 3;
    }
}
