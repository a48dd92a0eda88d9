package com.galsaza.view.pagesmsccontent.ximalaya_new;

import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.renvalio.XimalayaApi;
import app.renvalio.XmlyAlbumListener;

/**
 * Base of the Ximalaya pages: FragTabBackBase pages (layout in cview) with the pull-to-refresh list (vptrList) and
 * the loading view they inherit.
 */
public class FragTabXmlyNewBase extends FragTabBackBase {

    /** Tracks of an album asked for at once, as one page of the album browse request. */
    static final int ALBUM_PAGE_SIZE = 50;

    /**
     * Plays the first page of the album's tracks on the device; in alarm mode the tracks become the
     * alarm's music instead.
     */
    protected void playAlbum(final XmlyNewAlbumListHotItem album) {
        showLoadingView();
        XimalayaApi.getAlbumTracks(album.albumId, "asc", 1, ALBUM_PAGE_SIZE, new XmlyAlbumListener() {
            @Override
            public void onSuccess(XmlyNewAlbumListItem page, List tracks) {
                final List albums = new ArrayList();
                for (Object track : tracks) {
                    albums.add(XmlyNewAlbumListDetailItem.convert2AlbumInfo((XmlyNewAlbumListDetailItem) track));
                }
                final SourceItemBase source = new SourceItemBase();
                source.Name = album.album_title;
                source.Source = "Ximalaya";
                source.SearchUrl = XimalayaApi.buildAlbumBrowseUrl(album.albumId, "asc", 1, ALBUM_PAGE_SIZE);
                uihd.post(() -> {
                    dismissLoadingView();
                    if (albums.isEmpty()) {
                        return;
                    }
                    if (bAlarmMode) {
                        if (getActivity() instanceof AlarmMusicSelectActivity) {
                            AlarmContextItem contextItem = new AlarmContextItem("Ximalaya", new AlarmSourceInfo(source, albums));
                            contextItem.setName(album.album_title);
                            ((AlarmMusicSelectActivity) getActivity()).onContextSelected(contextItem);
                        }
                        return;
                    }
                    PlaybackQueueHelper.playSourceList(source, albums, 0);
                });
            }

            @Override
            public void onFailure(Throwable error) {
                uihd.post(() -> dismissLoadingView());
            }
        });
    }
}
