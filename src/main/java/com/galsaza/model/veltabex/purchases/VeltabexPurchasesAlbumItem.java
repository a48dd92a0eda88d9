package com.galsaza.model.veltabex.purchases;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class VeltabexPurchasesAlbumItem extends VeltabexBaseItem {
    public String artist_name = "";
    public boolean hires = false;
    public String genre_name = "";
    public String image_large = "";
}
