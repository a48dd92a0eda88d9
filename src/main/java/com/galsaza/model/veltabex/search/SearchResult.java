package com.galsaza.model.veltabex.search;

import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem;
import com.galsaza.model.veltabex.VeltabexBaseItem;

import app.veltabex.VeltabexApiUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of one search, merged: the items of each type (0 all, 1 playlists, 2 albums,
 * 3 artists, 5 tracks) and whether the server has more of them.
 */
public class SearchResult {
    private final List<SearchPlaylistsItem> playlists = new ArrayList<>();
    private final List<SearchAlbumsItem> albums = new ArrayList<>();
    private final List<SearchArtistsItem> artists = new ArrayList<>();
    private final List<SearchTracksItem> tracks = new ArrayList<>();
    private int playlistsTotal, albumsTotal, artistsTotal, tracksTotal;
    private String query = "";

    /** Starts over with the first page. */
    public void setResult(SearchMainItem item) {
        playlists.clear();
        albums.clear();
        artists.clear();
        tracks.clear();
        playlistsTotal = albumsTotal = artistsTotal = tracksTotal = 0;
        addData(item);
    }

    /** Adds the next page. */
    public void addData(SearchMainItem item) {
        if (item == null) return;
        query = item.query;
        if (item.playlistsData != null) {
            playlists.addAll(item.playlistsData.mPlaylistsItemsList);
            playlistsTotal = item.playlistsData.total;
        }
        if (item.albumsData != null) {
            albums.addAll(item.albumsData.mAlbumItemsList);
            albumsTotal = item.albumsData.total;
        }
        if (item.artistsData != null) {
            artists.addAll(item.artistsData.mArtistsItemList);
            artistsTotal = item.artistsData.total;
        }
        if (item.tracksData != null) {
            tracks.addAll(item.tracksData.mTracksItemList);
            tracksTotal = item.tracksData.total;
        }
    }

    /** The items of the type as the search page lists them (play items); a track plays the searched tracks from it. */
    public List<VeltabexPlayItem> getData(int type) {
        List<VeltabexBaseItem> list = new ArrayList<>();
        if (type == 0 || type == 3) list.addAll(artists);
        if (type == 0 || type == 2) list.addAll(albums);
        if (type == 0 || type == 5) list.addAll(tracks);
        if (type == 0 || type == 1) list.addAll(playlists);
        List<VeltabexPlayItem> items = new ArrayList<>();
        for (VeltabexBaseItem item : list) {
            VeltabexPlayItem playItem = item.covert2PlayItem();
            if (item instanceof SearchTracksItem) {
                playItem.setSearchUrl(VeltabexApiUrls.trackSearchUrl(tracks.size(), 0, query));
                playItem.setRealPos(tracks.indexOf(item));
            }
            items.add(playItem);
        }
        return items;
    }

    /** The server has more items of this type than loaded so far. */
    public boolean loadMoreEnable(int type) {
        switch (type) {
            case 1:
                return playlists.size() < playlistsTotal;
            case 2:
                return albums.size() < albumsTotal;
            case 3:
                return artists.size() < artistsTotal;
            case 5:
                return tracks.size() < tracksTotal;
            default:
                return false;
        }
    }
}
