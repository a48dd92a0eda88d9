/*
 * Shows one of an artist's full lists under the artist's name: top tracks, albums or similar
 * artists. The caller fills the setters and then the page is created. initView hides this page's
 * own list and puts a child fragment for selectedTab into vfrag, handing it the matching data.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.SimilarArtist;
import com.galsaza.model.rhapsody.Tracks;

import java.util.List;

/**
 * The full lists of an artist page: its top tracks (tab 0), albums (tab 1) or similar artists
 * (tab 2), shown inside this page under the artist's name.
 */
public class FragRhapsodyArtistMore extends FragRhapsodyBase {
    private Artist artist = null;
    /**
     * Raw lists, cast to List<Album> and List<Tracks> without a check in tabPage.
     */
    private List albums = null;
    private List topTracks = null;
    private SimilarArtist similarArtists = null;
    /**
     * 1 shows albums and 2 shows similar artists; 0 and any other value show the top tracks.
     */
    private int selectedTab = 0;

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public void setAlbums(List albums) {
        this.albums = albums;
    }

    public void setTopTracks(List topTracks) {
        this.topTracks = topTracks;
    }

    public void setSimilarArtists(SimilarArtist similarArtists) {
        this.similarArtists = similarArtists;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its child page are built once, so setters called after the first
        // onCreateView do not change what is shown.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
        }
        return cview;
    }

    @Override
    public void initView() {
        cview.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        cview.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        // This page's own list is hidden; the content is the child fragment placed in vfrag.
        cview.findViewById(R.id.vlist).setVisibility(View.GONE);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(artist == null ? "" : artist.name);
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragRhapsodyPopular.goBackPage(this));
        initPageView(cview);
        // The child fragment manager nests the tab page inside this page's vfrag rather than in
        // the activity.
        getChildFragmentManager().beginTransaction().replace(R.id.vfrag, tabPage()).commit();
    }

    /**
     * The casts are unchecked: a list holding other types is passed on as is and only fails when
     * the child page reads an element.
     */
    @SuppressWarnings("unchecked")
    private Fragment tabPage() {
        if (selectedTab == 1) {
            FragRhapsodyArtist_Albums page = new FragRhapsodyArtist_Albums();
            page.setAlbumList((List<Album>) albums);
            return page;
        } else if (selectedTab == 2) {
            FragRhapsodyArtist_SimilarArtist page = new FragRhapsodyArtist_SimilarArtist();
            page.setSimilarArtist(similarArtists);
            return page;
        }
        // This is the fallback branch, for example selectedTab 0 or 5; the tracks page also
        // receives the artist.
        FragRhapsodyArtist_Tracks page = new FragRhapsodyArtist_Tracks();
        page.setArtist(artist);
        page.setTracks((List<Tracks>) topTracks);
        return page;
    }
}
