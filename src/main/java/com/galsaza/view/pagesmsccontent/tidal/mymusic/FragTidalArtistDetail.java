package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.Collections;

/**
 * An artist's page: the track list of FragTabMyMusicListViewTracks with the artist as its only
 * tab, so it lists the tracks found under the artist's id.
 */
public class FragTidalArtistDetail extends FragTabMyMusicListViewTracks {

    /** Must be called before the view is created; type is the search category ("artists"). */
    public void setArtistInfo(TiDalMainBaseItem artist, String type) {
        setTabData(Collections.singletonList(artist), artist.name, type);
    }

    public void setData(TiDalMainBaseItem artist, String type) {
        setArtistInfo(artist, type);
    }
}
