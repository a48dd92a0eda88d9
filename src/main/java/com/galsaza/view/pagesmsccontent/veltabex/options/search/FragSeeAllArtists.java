/*
 * Artist version of the see-all search page. FragSeeAllBase drives loading and paging through
 * these hooks: an adapter over the shared items, a request for 50 artists at an offset, a
 * SearchArtistsData split into its artists and total, and a tap handler. Unlike the album and
 * playlist pages, the tap hands the artist to VeltabexPlayHelper instead of opening a detail page
 * directly.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.search;

import android.widget.BaseAdapter;

import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.search.SearchArtistsData;
import com.galsaza.model.veltabex.search.SearchArtistsItem;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;

import java.util.List;

import app.veltabex.VeltabexApi;
import app.veltabex.adapter.ArtistSearchAdapter;

/** Every artist found for the keyword; a tap opens the artist. */
public class FragSeeAllArtists extends FragSeeAllBase {

    @Override
    protected BaseAdapter createAdapter() {
        ArtistSearchAdapter adapter = new ArtistSearchAdapter(getActivity(), this);
        adapter.setData(items);
        // Taps arrive here as positions into the items list shown by this adapter.
        adapter.setOnItemClickListener(this::open);
        return adapter;
    }

    @Override
    protected void request(String keyword, int offset, VeltabexApi.ApiCallback callback) {
        // Offset comes from how many artists are already in items; 50 more per call.
        VeltabexApi.searchArtists(keyword, offset, 50, callback);
    }

    @Override
    protected List itemsOf(Object data) {
        return ((SearchArtistsData) data).mArtistsItemList;
    }

    @Override
    protected int totalOf(Object data) {
        return ((SearchArtistsData) data).total;
    }

    @Override
    protected void open(int position) {
        SearchArtistsItem artist = (SearchArtistsItem) items.get(position);
        VeltabexNewReleasesItem release = artist.coverReleaseItem(artist);
        // The artist's name is copied onto the release after conversion, so what
        // VeltabexPlayHelper receives carries it.
        release.artist_name = artist.name;
        VeltabexPlayHelper.INSTANCE.openNewRelease(this, release);
    }
}
