/*
 * Collects the user's TIDAL favourite lists through the LPMSFavoriteResult base, labelled "Tidal",
 * and adapts the base's FavoriteCallback to a TidalFavoriteCallback. setResultByType hands each
 * list to the base. When the base reports completion, the callback receives this object itself
 * rather than the base result, and reads each kind through getResultByType.
 */
package com.zentalia.lpmstidal.bean;

import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import app.tidal.TidalFavoriteCallback;
import lp.callback.FavoriteCallback;

/**
 * The user's TIDAL favourites (1 play lists, 2 albums, 3 artists, 5 tracks), handed over once the
 * total awaited kinds have arrived.
 */
public class TidalFavoriteResult extends LPMSFavoriteResult {

    public TidalFavoriteResult(int total) {
        super("Tidal");
        setTotal(total);
    }

    public void setResultByType(int type, LPPlayMusicList list, final TidalFavoriteCallback callback) {
        setResultByType(type, list, new FavoriteCallback() {
            @Override
            public void onResult(LPMSFavoriteResult result) {
                // With a null callback, lists are still stored but no one is told.
                if (null != callback) {
                    callback.onFavoriteResult(TidalFavoriteResult.this);
                }
            }

            @Override
            public void onError(Exception e) {
                if (null != callback) {
                    callback.onError(e);
                }
            }
        });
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
            // Any kind other than 1, 2, 3 or 5 gives null.
            default:
                return null;
        }
    }
}
