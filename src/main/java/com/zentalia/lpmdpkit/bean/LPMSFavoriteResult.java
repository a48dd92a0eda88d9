package com.zentalia.lpmdpkit.bean;

import lp.callback.FavoriteCallback;

/**
 * Gathers a service's favorites, which arrive one kind at a time (1 playlists, 2 albums,
 * 3 artists, 4 stations, 5 tracks, 6 shows, 7 episodes), and hands the whole result to the
 * callback once total kinds have arrived.
 */
public class LPMSFavoriteResult {
    private final String source;
    private int total;
    private int received;
    private final RealResult realResult = new RealResult();

    public LPMSFavoriteResult(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public RealResult getRealResult() {
        return realResult;
    }

    /** Stores one kind (null when it failed) and, when it was the last awaited, reports the result. */
    public void setResultByType(int type, LPPlayMusicList list, FavoriteCallback callback) {
        boolean done;
        synchronized (this) {
            switch (type) {
                case 1: realResult.playlists = list; break;
                case 2: realResult.albums = list; break;
                case 3: realResult.artists = list; break;
                case 4: realResult.stations = list; break;
                case 5: realResult.tracks = list; break;
                case 6: realResult.shows = list; break;
                case 7: realResult.episodes = list; break;
                default: break;
            }
            done = ++received == total;
        }
        if (done && callback != null) callback.onResult(this);
    }

    public static class RealResult {
        private LPPlayMusicList playlists;
        private LPPlayMusicList albums;
        private LPPlayMusicList artists;
        private LPPlayMusicList stations;
        private LPPlayMusicList tracks;
        private LPPlayMusicList shows;
        private LPPlayMusicList episodes;

        public LPPlayMusicList getPlaylists() {
            return playlists;
        }

        public LPPlayMusicList getAlbums() {
            return albums;
        }

        public LPPlayMusicList getArtists() {
            return artists;
        }

        public LPPlayMusicList getStations() {
            return stations;
        }

        public LPPlayMusicList getTracks() {
            return tracks;
        }

        public LPPlayMusicList getShows() {
            return shows;
        }

        public LPPlayMusicList getEpisodes() {
            return episodes;
        }
    }
}
