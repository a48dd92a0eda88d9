/*
 * Routes a tap on a stored Deezer favorite. The entry of the first stored item decides the
 * outcome: an artist, album or playlist id opens that detail page, and anything else hands the
 * whole list to the account service to play.
 */
package com.galsaza.action.lpmsdblib.bean.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerAlbumDetail;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerArtistDetail;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerPlaylistDetail;
import com.zentalia.baseui.FragmentNavigator;

import v4.AppContext;

/** Opening a stored Deezer favorite. */
public abstract class DeezerSourceUtil {

    /**
     * An artist, album or playlist entry opens its detail page; anything else plays the stored
     * list, starting at trackId.
     */
    public static void setOnitemClick(Fragment fragment, DeezerLPPlayMusicList musicList, String trackId) {
        // A null or empty list does nothing, because there is no first item to inspect.
        if (musicList == null || musicList.getList() == null || musicList.getList().isEmpty()) {
            return;
        }
        // Only item 0 is read. covert2DeezerEntry returns an empty entry instead of null, so
        // reading entry.id below cannot fail for want of an entry.
        DeezerEntry entry = musicList.getList().get(0).covert2DeezerEntry();
        // The entry's id is compared without regard to case against artist, album and playlist. A
        // null id becomes "" and so falls through to playback; for example, an id of "Album" opens
        // the album page with that entry.
        String id = entry.id == null ? "" : entry.id;
        if (id.equalsIgnoreCase("artist")) {
            FragDeezerArtistDetail detail = new FragDeezerArtistDetail();
            detail.setArtistEntry(entry);
            FragmentNavigator.replaceFragment(fragment, detail, true);
        } else if (id.equalsIgnoreCase("album")) {
            FragDeezerAlbumDetail detail = new FragDeezerAlbumDetail();
            detail.setAlbumEntry(entry);
            FragmentNavigator.replaceFragment(fragment, detail, true);
        } else if (id.equalsIgnoreCase("playlist")) {
            FragDeezerPlaylistDetail detail = new FragDeezerPlaylistDetail();
            detail.setPlaylistEntry(entry);
            FragmentNavigator.replaceFragment(fragment, detail, true);
        } else {
            // Playback converts the full stored list, not only item 0, and passes trackId to pick
            // the starting track.
            AppContext.accountService.playMusicList(fragment.getActivity(), musicList.toLPPLayMusicList(), trackId);
        }
    }
}
