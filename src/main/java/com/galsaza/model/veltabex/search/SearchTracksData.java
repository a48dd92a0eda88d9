/*
 * One page of track search results with the server's total. covert2PlayMusicList passes them to
 * the base item's list conversion as type 5, the track type.
 */
package com.galsaza.model.veltabex.search;

import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchTracksData implements Serializable {
    public List<SearchTracksItem> mTracksItemList = new ArrayList<>();
    public int total = 0;

    public LPPlayMusicList covert2PlayMusicList(String searchUrl, String query) {
        return VeltabexBaseItem.covert2PlayMusicList(mTracksItemList, 5, searchUrl, query);
    }
}
