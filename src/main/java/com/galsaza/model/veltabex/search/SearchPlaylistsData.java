/*
 * One page of playlist search results with the server's total. covert2PlayMusicList passes them to
 * the base item's list conversion as type 1, the playlist type.
 */
package com.galsaza.model.veltabex.search;

import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchPlaylistsData implements Serializable {
    public List<SearchPlaylistsItem> mPlaylistsItemsList = new ArrayList<>();
    public int total = 0;

    public LPPlayMusicList covert2PlayMusicList(String searchUrl, String query) {
        return VeltabexBaseItem.covert2PlayMusicList(mPlaylistsItemsList, 1, searchUrl, query);
    }
}
