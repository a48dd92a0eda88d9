package com.galsaza.model.veltabex.search;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class SearchArtistsItem extends VeltabexBaseItem {
    public String albums_count = "";
    public String picture = "";
    public int local_type = 0;
}
