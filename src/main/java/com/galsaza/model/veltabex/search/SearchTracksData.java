package com.galsaza.model.veltabex.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchTracksData implements Serializable {
    public List<SearchTracksItem> mTracksItemList = new ArrayList<>();
    public int total = 0;
}
