package com.zentalia.lpmstidal.bean;

import java.util.List;

/**
 * Answer of TIDAL's search: one page per kind, plus the top hits, each of which carries its entry
 * in "value".
 */
public class TidalSearchResult {
    public TidalPlayList artists;
    public TidalPlayList albums;
    public TidalPlayList playlists;
    public TidalPlayList tracks;
    public TidalPlayList videos;
    public List<TidalPlayList> topHits;
}
