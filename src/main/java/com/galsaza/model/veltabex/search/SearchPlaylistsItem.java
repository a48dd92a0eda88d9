package com.galsaza.model.veltabex.search;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class SearchPlaylistsItem extends VeltabexBaseItem {
    public String owner_name = "";
    public String tracks_count = "";
    public String image_300 = "";
    public int local_type = 0;
}
