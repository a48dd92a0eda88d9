/*
 * The user's Amazon Music favourites, made under the name "Prime"; getResultByType picks one list
 * from the real result by a numeric type code.
 */
package com.zentalia.linkplayamazonmusicsdk.model;

import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/**
 * The user's Amazon Music library (1 play lists, 2 albums, 3 artists, 5 tracks).
 */
public class AmazonMusicFavoriteResult extends LPMSFavoriteResult {

    public AmazonMusicFavoriteResult() {
        super("Prime");
    }

    public LPPlayMusicList getResultByType(int type) {
        switch (type) {
            case 1:
                return getRealResult().getPlaylists();
            case 2:
                return getRealResult().getAlbums();
            case 3:
                return getRealResult().getArtists();
            case 5:
                return getRealResult().getTracks();
            // Type 4, like any other code not listed, gives null, so callers must check the
            // result.
            default:
                return null;
        }
    }
}
