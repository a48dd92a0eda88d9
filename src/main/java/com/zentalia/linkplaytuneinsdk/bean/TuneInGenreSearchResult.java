/*
 * Holds one search's answer in four slots, which LPMSTuneInManager.search fills from the groups it
 * classifies, one group per kind.
 */
package com.zentalia.linkplaytuneinsdk.bean;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/**
 * A TuneIn search answer split by kind: artists, stations, shows and episodes.
 */
public class TuneInGenreSearchResult {
    /**
     * A slot stays null when the search returned no group of that kind; a later group of the same
     * kind replaces an earlier one.
     */
    private LPPlayMusicList artist;
    private LPPlayMusicList station;
    private LPPlayMusicList show;
    private LPPlayMusicList episode;

    public LPPlayMusicList getArtist() {
        return artist;
    }

    public void setArtist(LPPlayMusicList artist) {
        this.artist = artist;
    }

    public LPPlayMusicList getStation() {
        return station;
    }

    public void setStation(LPPlayMusicList station) {
        this.station = station;
    }

    public LPPlayMusicList getShow() {
        return show;
    }

    public void setShow(LPPlayMusicList show) {
        this.show = show;
    }

    public LPPlayMusicList getEpisode() {
        return episode;
    }

    public void setEpisode(LPPlayMusicList episode) {
        this.episode = episode;
    }
}
