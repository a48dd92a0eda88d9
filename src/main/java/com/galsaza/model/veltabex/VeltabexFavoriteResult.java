/*
 * Builds the user's four favorite lists once, at construction. Each is a play list titled
 * Favorites, with an empty search URL and the given account. getResultByType picks one of them by
 * type code.
 */
package com.galsaza.model.veltabex;

import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.List;

/** The user's favorite tracks, albums, artists and playlists, each as a play list of the account. */
public class VeltabexFavoriteResult {
    public final LPPlayMusicList tracks;
    public final LPPlayMusicList albums;
    public final LPPlayMusicList artists;
    public final LPPlayMusicList playlists;

    public VeltabexFavoriteResult(List<? extends VeltabexBaseItem> tracks, List<? extends VeltabexBaseItem> albums,
                                  List<? extends VeltabexBaseItem> artists, List<? extends VeltabexBaseItem> playlists,
                                  LPAccount account) {
        // Type codes match playItemType: 5 track, 2 album, 3 artist, 1 playlist. Each list must be
        // non-null, since covert2PlayMusicList loops over it.
        this.tracks = list(tracks, 5, account);
        this.albums = list(albums, 2, account);
        this.artists = list(artists, 3, account);
        this.playlists = list(playlists, 1, account);
    }

    private static LPPlayMusicList list(List<? extends VeltabexBaseItem> items, int type, LPAccount account) {
        LPPlayMusicList musicList = VeltabexBaseItem.covert2PlayMusicList(items, type, "", "Favorites");
        musicList.setAccount(account);
        return musicList;
    }

    public VeltabexFavoriteResult getRealResult() {
        return this;
    }

    /** The list of one type (1 playlists, 2 albums, 3 artists, 5 tracks), else null. */
    public LPPlayMusicList getResultByType(int type) {
        // Codes such as 0, 4 or any other value give null, so callers must check the result;
        // getResultByType(2), for example, returns albums.
        switch (type) {
            case 1:
                return playlists;
            case 2:
                return albums;
            case 3:
                return artists;
            case 5:
                return tracks;
            default:
                return null;
        }
    }
}
