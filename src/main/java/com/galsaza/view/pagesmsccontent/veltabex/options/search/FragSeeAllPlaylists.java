/*
 * Playlist version of the see-all search page. FragSeeAllBase pages the results through these
 * hooks: an adapter over the shared items, a request for 50 playlists at an offset, a
 * SearchPlaylistsData split into its playlists and total, and a tap handler. A tapped playlist is
 * converted with covert and opened in FragVeltabexDetail.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.search;

import android.widget.BaseAdapter;

import com.galsaza.model.veltabex.search.SearchPlaylistsData;
import com.galsaza.model.veltabex.search.SearchPlaylistsItem;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;

import java.util.List;

import app.veltabex.VeltabexApi;
import app.veltabex.adapter.PlaylistSearchAdapter;

/** Every playlist found for the keyword; a tap opens the playlist. */
public class FragSeeAllPlaylists extends FragSeeAllBase {

    @Override
    protected BaseAdapter createAdapter() {
        PlaylistSearchAdapter adapter = new PlaylistSearchAdapter(getActivity(), this);
        adapter.setData(items);
        adapter.setOnItemClickListener(this::open);
        return adapter;
    }

    @Override
    protected void request(String keyword, int offset, VeltabexApi.ApiCallback callback) {
        // Offset is the count of playlists already loaded; each call adds up to 50.
        VeltabexApi.searchPlaylists(keyword, offset, 50, callback);
    }

    @Override
    protected List itemsOf(Object data) {
        return ((SearchPlaylistsData) data).mPlaylistsItemsList;
    }

    @Override
    protected int totalOf(Object data) {
        return ((SearchPlaylistsData) data).total;
    }

    @Override
    protected void open(int position) {
        SearchPlaylistsItem playlist = (SearchPlaylistsItem) items.get(position);
        FragVeltabexDetail detail = new FragVeltabexDetail();
        // No itemType is set here, unlike the album pages; the converted item goes to the detail
        // page as covert returns it.
        detail.setCurrentItem(playlist.covert(playlist));
        com.zentalia.baseui.FragmentNavigator.replaceFragment(this, detail, true);
    }
}
