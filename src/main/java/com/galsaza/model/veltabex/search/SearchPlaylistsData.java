package com.galsaza.model.veltabex.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchPlaylistsData implements Serializable {
    public List<SearchPlaylistsItem> mPlaylistsItemsList = new ArrayList<>();
    public int total = 0;
}
