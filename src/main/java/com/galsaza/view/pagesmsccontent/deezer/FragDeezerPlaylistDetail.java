package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.zentalia.baseui.FragmentNavigator;

import account.DeezerApi;

/**
 * A play list's page, laid out as an album's (cover, title, tracks, the play list's actions), where
 * option 4 deletes the play list through its "playlist.delete" action. Opened from the user's play
 * lists with allowDetailBack, a deleted play list is taken off that page and this one closes.
 */
public class FragDeezerPlaylistDetail extends FragDeezerAlbumDetail {
    private boolean allowDetailBack = false;
    private FragDeezerPlaylists listPage = null;

    public void setPlaylistEntry(DeezerEntry entry) {
        setAlbumEntry(entry);
    }

    public void setAllowDetailBack(boolean allowDetailBack, FragDeezerPlaylists listPage) {
        this.allowDetailBack = allowDetailBack;
        this.listPage = listPage;
    }

    @Override
    protected void onReservedOptionFour() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) this.dlgSongOptions.items.get(this.dlgSongOptions.position);
        if (info instanceof DeezerAlbumInfo && ((DeezerAlbumInfo) info).deezerEntry != null
                && ((DeezerAlbumInfo) info).deezerEntry.actions != null) {
            final DeezerEntry playlist = ((DeezerAlbumInfo) info).deezerEntry;
            for (DeezerEntry action : playlist.actions) {
                if (action.id.contains("playlist.delete")) {
                    DeezerApi.fetchEntry(action.url, new DeezerApi.ResultCallback<DeezerEntry>() {
                        @Override
                        public void onSuccess(DeezerEntry result) {
                            if (allowDetailBack && listPage != null) {
                                listPage.removeEntry(playlist);
                                FragmentNavigator.popFragmentBackStack(FragDeezerPlaylistDetail.this);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                        }
                    });
                    break;
                }
            }
        }
        if (this.dlgSongOptions != null && this.dlgSongOptions.isShowing())
            this.dlgSongOptions.dismiss();
    }
}
