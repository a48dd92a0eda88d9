package com.galsaza.model.veltabex.artist;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class SimilarArtistItem extends VeltabexBaseItem {
    public String albums_count = "";
    public String image_large = "";
}
