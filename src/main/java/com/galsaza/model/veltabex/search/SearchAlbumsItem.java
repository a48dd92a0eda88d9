package com.galsaza.model.veltabex.search;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class SearchAlbumsItem extends VeltabexBaseItem {
    public String artist_name = "";
    public boolean hires = false;
    public String image_large = "";
    public int local_type = 0;
}
