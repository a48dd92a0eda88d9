package com.galsaza.model.veltabex.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchAlbumsData implements Serializable {
    public List<SearchAlbumsItem> mAlbumItemsList = new ArrayList<>();
    public int total = 0;
}
