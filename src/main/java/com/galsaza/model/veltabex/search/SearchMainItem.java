package com.galsaza.model.veltabex.search;

import java.io.Serializable;

/**
 * The answer to one search, with each result type held as a data object and a flag beside it.
 * SearchResult.addData reads the query and the four data objects, skipping null ones; it does not
 * read the flags.
 */
public class SearchMainItem implements Serializable {
    /** The words searched, as the answer gives them. */
    public String query = "";
    public boolean bExistData = false;
    public boolean bExistAlbums = false;
    public SearchAlbumsData albumsData = null;
    public boolean bExistTracks = false;
    public SearchTracksData tracksData = null;
    public boolean bExistArtists = false;
    public SearchArtistsData artistsData = null;
    public boolean bExistPlaylists = false;
    public SearchPlaylistsData playlistsData = null;
}
