package com.galsaza.model.veltabex.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchArtistsData implements Serializable {
    public List<SearchArtistsItem> mArtistsItemList = new ArrayList<>();
    public int total = 0;
}
