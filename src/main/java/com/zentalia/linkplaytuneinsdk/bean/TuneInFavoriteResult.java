package com.zentalia.linkplaytuneinsdk.bean;

import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/**
 * The user's TuneIn follows, split into artists, stations, shows and episodes.
 */
public class TuneInFavoriteResult extends LPMSFavoriteResult {

    public TuneInFavoriteResult() {
        super("newTuneIn");
    }

    /**
     * TuneIn's type codes: 3 artists, 4 stations, 7 shows, 8 episodes. Any other code gives null.
     */
    public LPPlayMusicList getResultByType(int type) {
        switch (type) {
            case 3:
                return getRealResult().getArtists();
            case 4:
                return getRealResult().getStations();
            case 7:
                return getRealResult().getShows();
            case 8:
                return getRealResult().getEpisodes();
            default:
                return null;
        }
    }
}
