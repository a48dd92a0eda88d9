/*
 * Album version of the see-all search page. FragSeeAllBase runs the loading and paging and calls
 * the hooks here: building the adapter over the shared items, requesting 50 albums at an offset,
 * unpacking a SearchAlbumsData into its albums and total, and opening a tapped album as a
 * FragVeltabexDetail page.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.search;

import android.widget.BaseAdapter;

import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.search.SearchAlbumsData;
import com.galsaza.model.veltabex.search.SearchAlbumsItem;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;

import java.util.List;

import app.veltabex.VeltabexApi;
import app.veltabex.adapter.AlbumSearchAdapter;

/** Every album found for the keyword; a tap opens the album. */
public class FragSeeAllAlbums extends FragSeeAllBase {

    @Override
    protected BaseAdapter createAdapter() {
        AlbumSearchAdapter adapter = new AlbumSearchAdapter(getActivity(), this);
        adapter.setData(items);
        // A tap's position indexes the same items list the adapter was given.
        adapter.setOnItemClickListener(this::open);
        return adapter;
    }

    @Override
    protected void request(String keyword, int offset, VeltabexApi.ApiCallback callback) {
        // The offset is the number of items already loaded, so each call fetches the next 50.
        VeltabexApi.searchAlbums(keyword, offset, 50, callback);
    }

    @Override
    protected List itemsOf(Object data) {
        return ((SearchAlbumsData) data).mAlbumItemsList;
    }

    @Override
    protected int totalOf(Object data) {
        return ((SearchAlbumsData) data).total;
    }

    @Override
    protected void open(int position) {
        SearchAlbumsItem album = (SearchAlbumsItem) items.get(position);
        VeltabexNewReleasesItem release = album.coverReleaseItem(album);
        // itemType 2 is set on the converted release, as the purchases page also does before
        // opening detail.
        release.itemType = 2;
        FragVeltabexDetail detail = new FragVeltabexDetail();
        detail.setCurrentItem(release);
        com.zentalia.baseui.FragmentNavigator.replaceFragment(this, detail, true);
    }
}
