/*
 * Song-option handling shared by Veltabex pages. Callers start with loadTrackFavorite or
 * loadTrackFavoriteById. checkFavoriteStatus asks the service whether the selected track is a
 * favorite, and showDlg then builds the option list from that flag and opens the dialog. The
 * chosen option comes back through onSongOptionSelected to handleSongOption, which dispatches on
 * option_Type to favorites, playlists, artist or album pages, play next or play last. Before a
 * dialog is requested, searchTracks or playItems and selectedIndex must describe the selected
 * track. Login-status messages reaching update open an account-changed or logout dialog.
 */
package com.galsaza.view.pagesmsccontent.veltabex;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import login.LoginListener;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.view.loadingview.LoadingView;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.AlbumInfoSet;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.observable.DataItem;
import com.galsaza.model.veltabex.observable.MessageItem;
import com.galsaza.model.veltabex.observable.MessageType;
import com.galsaza.model.veltabex.search.SearchTracksItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ProgressDialogHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.playback.PlaybackManager;
import app.veltabex.VeltabexApi;
import app.veltabex.VeltabexPlayerConfig;
import app.pririlor.VeltabexHelper;
import app.resources3.ResourceUtils;
import popup.DialogHelper;
import utils.AppUtils2;
import v4.AppContext;

/**
 * Base for Veltabex pages. It shows the song options dialog and handles favorites, play next and play
 * last. It also reacts to login-status messages by sending the user back to a login page.
 */
public class FragVeltabexBase extends FragTabBackBase {
    private Resources resources;
    protected PTRListView listView;
    protected PTRGridView gridView;

    /**
     * Static one-shot flag: when set, the next login-status message is swallowed and the flag is
     * reset, so it affects all instances.
     */
    public static boolean ignoreLoginStatus;

    /**
     * Created with the fragment, so it posts to the Looper of the constructing thread; results
     * from network callbacks are posted through it before they touch dialogs.
     */
    private Handler handler = new Handler();
    /**
     * Lets a page keep its list out of pull-to-refresh; the grid ignores this flag in
     * enablePullToRefresh.
     */
    public boolean enableListRefresh = true;

    public CusDialogProgItem musicSourceDialogItem = new CusDialogProgItem();
    private LoadingView loadingView;
    /**
     * Reused for every play next: handleSongOption resets and fills it, and the queue callbacks
     * read it through the fragment.
     */
    public SourceItemBase queueSourceItem = new SourceItemBase();
    protected LoginListener loginHelper;
    /**
     * Decides whether option type 3 reads as add or delete and which favorites call
     * handleSongOption makes.
     */
    protected boolean isFavorite = false;
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * Index of the selected track within searchTracks or playItems, not the index of the chosen
     * option.
     */
    protected int selectedIndex = 0;
    /**
     * When non-null, search results back the selection and take priority over playItems in
     * getSelectedAlbum, showDlg and checkFavoriteStatus.
     */
    protected List searchTracks = null;
    /**
     * Used only when searchTracks is null; its elements are VeltabexPlayItem and are turned into
     * AlbumInfo on demand.
     */
    protected List playItems = null;

    /**
     * The confirm button refreshes the music sources instead of navigating, since the user is
     * still logged in.
     */
    private void showAccountChangedDialog() {
        DialogHelper.showDialog(getActivity(), "", ResourceUtils.getString("veltabex_Veltabex_account_has_been_changed"), ResourceUtils.getString("veltabex_I_got_it"), v -> {
            onAccountChangedConfirmed(v);
        });
    }

    private void showLogoutDialog() {
        DialogHelper.showDialog(getActivity(), "", ResourceUtils.getString("veltabex_Veltabex_account_has_logout"), ResourceUtils.getString("veltabex_I_got_it"), v -> onLogoutConfirmed(v));

    }

    /**
     * Both directions of pull are enabled and scroll-only handling is turned on; this runs from
     * onResume.
     */
    private void enablePullToRefresh() {
        if (gridView != null) {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }
        if (listView != null && enableListRefresh) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
        }
    }

    /**
     * Search results are already AlbumInfo subclasses; play items need converting and may give
     * null, which callers treat as nothing selected.
     */
    private AlbumInfo getSelectedAlbum() {
        if (searchTracks != null) {
            return (SearchTracksItem) searchTracks.get(selectedIndex);
        }
        VeltabexPlayItem playItem = (VeltabexPlayItem) playItems.get(selectedIndex);
        return playItem != null ? playItem.convertToAlbum() : null;
    }

    /**
     * The id and title are captured before the request, so the tip names the track that was
     * selected when the request was sent.
     */
    private void addToFavorites() {
        AlbumInfo albumInfo = getSelectedAlbum();
        if (albumInfo == null) {
            return;
        }
        String id = albumInfo.id;
        String title = albumInfo.title;
        // Both outcomes close the options dialog first. The tip is then posted through the
        // handler, and it is skipped when the handler is null.
        VeltabexApi.addFavorite("track_ids", id, new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List list) {
                postDismissOptions();
                if (handler == null) {
                    return;
                }
                handler.post(() -> onAddSuccess(title));
            }

            @Override
            public void onFailure(Throwable t, int errorCode) {
                postDismissOptions();
                if (handler == null) {
                    return;
                }
                handler.post(() -> onAddFailed(title));
            }

            private void onAddSuccess(String title) {
                WAApplication.instance.showDialogTip(getActivity(), true, title + " " + ResourceUtils.getString("veltabex_added_to_favorites"));
            }

            private void onAddFailed(String title) {
                // The failure text is lower-cased because it follows the title, for example title
                // plus a space plus the lower-cased failure string.
                WAApplication.instance.showDialogTip(getActivity(), true, title + " " + ResourceUtils.getString("veltabex_Added_failed").toLowerCase());
            }
        });
    }

    /**
     * Unlike adding, removal shows no tip; the dialog closes whether the request succeeds or
     * fails.
     */
    private void removeFromFavorites() {
        AlbumInfo albumInfo = getSelectedAlbum();
        if (albumInfo == null) {
            return;
        }
        VeltabexApi.removeFavorite("track_ids", albumInfo.id, new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List list) {
                postDismissOptions();
            }

            @Override
            public void onFailure(Throwable t, int errorCode) {
                postDismissOptions();
            }
        });
    }

    /**
     * Posting makes the dismissal run on the handler's thread, so service callbacks on other
     * threads can call this.
     */
    final void postDismissOptions() {
        handler.post(() -> {
            dismissSongOptions();
        });
    }

    /**
     * The favoriteType and id given by the caller are only a fallback. When searchTracks holds an
     * item at selectedIndex, that item's id is checked instead. With an empty id no request is
     * made and the dialog opens showing add to favorites.
     */
    private void checkFavoriteStatus(final String favoriteType, final String id) {
        String id2 = id;
        if (searchTracks != null && searchTracks.size() > selectedIndex) {
            AlbumInfo album = (SearchTracksItem) searchTracks.get(selectedIndex);
            if (album != null) {
                id2 = album.id;
            }
        }

        if (TextUtils.isEmpty(id2)) {
            // bShowDlg is cleared when the dialog is cancelled or an option is chosen, so a stale
            // result does not reopen it.
            if (!bShowDlg) return;
            isFavorite = false;
            showDlg(cview);
            return;
        }

        // The loading view stays up until the service answers, and both callbacks dismiss it
        // before anything else.
        showLoadingView();
        VeltabexApi.checkFavorite(favoriteType, id2, new VeltabexApi.FavoriteStatusCallback() {
            @Override
            public void onResult(boolean isFavorite) {
                dismissLoadingView();
                // On success the reported flag is stored; on failure isFavorite becomes false, so
                // the dialog still opens but offers to add.
                if (bShowDlg)
                    handler.post(() -> {
                        showFavoriteResult(isFavorite);
                    });
            }

            @Override
            public void onFailure(Exception error) {
                dismissLoadingView();
                if (!bShowDlg) return;
                handler.post(() -> {
                    showNotFavorite();
                });
            }

            // show options dialog with provided favorite result.
            private void showFavoriteResult(boolean isFavorite) {
                FragVeltabexBase.this.isFavorite = isFavorite;
                showDlg(cview);
            }

            // show options dialog when retrieving favorite status failed.
            private void showNotFavorite() {
                FragVeltabexBase.this.isFavorite = false;
                showDlg(cview);
            }
        });
    }


    private void dismissSongOptions() {
        dlgSongOptions.dismiss();

    }

    private void dismissTabletLoading() {
        loadingView.dismiss();
    }

    /**
     * Closes the dialog and asks the menu model to reload music sources; the page itself is left
     * as it is.
     */
    private static void onAccountChangedConfirmed(View v) {
        DialogHelper.dismissCurrent();
        MenuSlideModel.getInstance().refreshMusicSources(true);
    }

    /**
     * Clearing bShowDlg stops a favorite check that is still pending from reopening the dialog
     * after cancel.
     */
    private void onSongOptionsDismissed() {
        bShowDlg = false;
        dlgSongOptions.dismiss();
    }

    /**
     * The option index picks the option; the track is chosen by selectedIndex, and searchTracks is
     * passed as the list whatever the dialog supplied.
     */
    private void onSongOptionSelected(int index, List items) {
        bShowDlg = false;
        handleSongOption(searchTracks, index);
    }

    /**
     * Both branches open FragVeltabexLoginWeb. With a parent fragment the parent's stack is
     * cleared and replaced. Otherwise the activity pops all its fragments, if it is a
     * MusicContentPagersActivity, and the login page replaces the vfrag container.
     */
    private void onLogoutConfirmed(View v) {
        DialogHelper.dismissCurrent();
        // change fragment to login when sources logout.
        if (VeltabexHelper.INSTANCE.isDefaultVersion14Supported()) {
            if (getParentFragment() != null) {
                FragmentNavigator.clearAndReplaceFragment(getParentFragment(), new FragVeltabexLoginWeb(), true);
            } else {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).popAllFragments();
                }
                FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag,
                        new FragVeltabexLoginWeb(), true);
            }
        } else {
            FragVeltabexLoginWeb veltabexLogin = new FragVeltabexLoginWeb();
            if (getParentFragment() != null) {
                FragmentNavigator.clearAndReplaceFragment(getParentFragment(), veltabexLogin, true);
            } else {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).popAllFragments();
                }
                FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag,
                        veltabexLogin, true);
            }
        }
    }

    private void showTabletLoading() {
        loadingView.show();
    }

    /**
     * Empty hook, called from onCreateAnimation when an enter animation ends.
     */
    protected void onAnimationFinished() {

    }

    /**
     * The track comes from the dialog's own item list at its current position. It is then checked
     * against the queue state, the option's enable flag and what the device is playing.
     */
    public void addToPlayNext(SongOptionItem songOptionItem) {
        AlbumInfo albumInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        // With no active queue, play next falls back to starting a new play list holding only this
        // track.
        if (!PlaybackManager.getInstance().isQueueActive()) {
            PlaybackManager.getInstance().playMusicList(getActivity(), VeltabexPlayHelper.toPlayMusicList(Collections.singletonList(albumInfo)));
            postDismissOptions();
            return;
        }
        if (!songOptionItem.bEnable) {
            postDismissOptions();
            return;
        }
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        DeviceInfoExt deviceInfo = deviceItem != null ? deviceItem.devInfoExt : null;
        // Inserting into the device queue needs a song-list play medium (network or local); any
        // other medium, or no current device, ends with the cannot-complete tip.
        if (deviceInfo != null && (deviceInfo.getDlnaPlayMedium().contains(
                "SONGLIST-NETWORK") || deviceInfo.getDlnaPlayMedium().contains(
                "SONGLIST-LOCAL"))) {
            AlbumInfo info = deviceInfo.getAlbumInfo();
            // If the device's current track has the same title, album and artist, inserting it
            // would duplicate the playing item, so only a tip is shown.
            if (info.title.equals(albumInfo.title) && info.album.equals(albumInfo.album) && info.artist.equals(albumInfo.artist)) {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("veltabex_The_music_is_playing"));
                postDismissOptions();
                return;
            }
            showLoadingView();
            // Opens the chain AddTrackToQueueCallback, then AlreadyQueuedCallback or
            // PlayNextCallback, which ends by closing the loading view shown here.
            PlaybackQueueHelper.browseCurrentQueue(new AddTrackToQueueCallback(this, albumInfo));

        } else {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("veltabex_Unable_to_complete_this_operation"));
            postDismissOptions();
        }
    }

    /**
     * Alarm mode targets the selected device instead of the current one. The passed item's
     * SearchUrl is rewritten in place for that device. The item is then sent, wrapped with a
     * single empty AlbumInfo, to the alarm activity's context handler.
     */
    public void selectAlarmTrack(SourceItemBase sourceItemBase) {
        DeviceItem deviceItem = bAlarmMode ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
        String adjustUrl = VeltabexHelper.INSTANCE.adjustUrlScheme(deviceItem, sourceItemBase.SearchUrl);
        sourceItemBase.SearchUrl = adjustUrl;
        List<AlbumInfo> music = Collections.singletonList(new AlbumInfo());
        AlbumInfoSet infoSet = new AlbumInfoSet(sourceItemBase, music);
        AlarmContextItem alarmContextItem = new AlarmContextItem("Veltabex", infoSet);
        alarmContextItem.setName(sourceItemBase.Name);

        FragmentActivity activity = getActivity();
        // Nothing is delivered unless the host is an AlarmMusicSelectActivity.
        if (activity instanceof AlarmMusicSelectActivity) {
            ((AlarmMusicSelectActivity) activity).onContextSelected(alarmContextItem);
        }
    }

    /**
     * Adds four options every time: favorite toggle (type 3), add to playlist (4), view artist (6)
     * and view album (7). Play next (5) and play last (10) are added only outside alarm mode, when
     * the playback manager has the Veltabex service enabled and the service version is high
     * enough.
     */
    protected void buildSongOptions() {
        SongOptionItem songOptionItem = new SongOptionItem();
        songOptionItem.bVisible = true;
        songOptionItem.bEnable = true;
        songOptionItem.option_Type = 3;
        if (isFavorite) {
            songOptionItem.icon_ID = R.drawable.icon_option0;
            songOptionItem.strTitle = ResourceUtils.getString("veltabex_Delete_from_Favorites");
        } else {
            songOptionItem.icon_ID = R.drawable.icon_option1;
            songOptionItem.strTitle = ResourceUtils.getString("veltabex_Add_to_Favorites");
        }
        moptionList.add(songOptionItem);

        SongOptionItem addPlaylistItem = new SongOptionItem();
        addPlaylistItem.bVisible = true;
        addPlaylistItem.bEnable = true;
        addPlaylistItem.option_Type = 4;
        addPlaylistItem.icon_ID = R.drawable.icon_option2;
        addPlaylistItem.strTitle = ResourceUtils.getString("veltabex_Add_to_Playlists");
        moptionList.add(addPlaylistItem);

        SongOptionItem viewArtistItem = new SongOptionItem();
        viewArtistItem.bVisible = true;
        viewArtistItem.bEnable = true;
        viewArtistItem.option_Type = 6;
        viewArtistItem.icon_ID = R.drawable.icon_option4_an;
        viewArtistItem.strTitle = AppContext.getString(R.string.lpms_view_artist);
        moptionList.add(viewArtistItem);

        SongOptionItem viewAlbumItem = new SongOptionItem();
        viewAlbumItem.bVisible = true;
        viewAlbumItem.bEnable = true;
        viewAlbumItem.option_Type = 7;
        viewAlbumItem.icon_ID = R.drawable.icon_option5_an;
        viewAlbumItem.strTitle = AppContext.getString(R.string.lpms_view_album);
        moptionList.add(viewAlbumItem);

        // add to next
        if (!bAlarmMode && VeltabexHelper.INSTANCE.isVersion15Supported() && PlaybackManager.getInstance().isServiceEnabled("Veltabex")) {
            // Type 5 needs version 15 support; handleSongOption prepares queueSourceItem for this
            // type before calling addToPlayNext.
            SongOptionItem playNext = new SongOptionItem();
            playNext.bVisible = true;
            playNext.bEnable = true;
            playNext.option_Type = 5;
            playNext.icon_ID = R.drawable.icon_option3;
            playNext.strTitle = AppContext.getString(R.string.lpms_play_next);
            moptionList.add(playNext);
        }
        // Play last needs version 16. Like play next, it is hidden in alarm mode and when the
        // playback manager does not support the Veltabex source.
        if (!bAlarmMode && VeltabexHelper.INSTANCE.isVersion16Supported() && PlaybackManager.getInstance().isServiceEnabled("Veltabex")) {
            SongOptionItem playNext = new SongOptionItem();
            playNext.bVisible = true;
            playNext.bEnable = true;
            // Type 10 is routed by handleSongOption to optionAddToQueue.
            playNext.option_Type = 10;
            playNext.icon_ID = R.drawable.icon_option9;
            playNext.strTitle = AppContext.getString(R.string.lpms_play_last);
            moptionList.add(playNext);
        }
    }

    /**
     * On tablets the LoadingView attached in showLoadingView is hidden on the UI thread; if it was
     * never created nothing happens.
     */
    @Override
    public void dismissLoadingView() {
        if (TabletUtils.isSupported()) {
            if (loadingView != null) {
                AppUtils2.runOnUiThread(this::dismissTabletLoading);
            }
        } else {
            super.dismissLoadingView();
        }
    }

    /**
     * After the parent closes the dialog, the shared item is refilled with an empty, invisible
     * message and passed back to showMusicSourceSpecialLoadingDialog, which also hands it to
     * ProgressDialogHelper.
     */
    @Override
    public void dismissMusicSourceSpecialDialog() {
        super.dismissMusicSourceSpecialDialog();

        if (musicSourceDialogItem == null)
            musicSourceDialogItem = new CusDialogProgItem();
        musicSourceDialogItem.cxt = getActivity();
        musicSourceDialogItem.message = "";
        musicSourceDialogItem.visible = false;
        musicSourceDialogItem.bNavigationBackClick = true;
        musicSourceDialogItem.bAutoDefineDialog = true;

        showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
    }

    /**
     * Each of the six device play modes has a repeat-one partner: 0 and 2, 1 and 5, 4 and 3. For
     * example, mode 1 with repeatOne true becomes 5.
     */
    protected void switchDlnaPlayMode(boolean repeatOne) {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = currentDevice.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }
        int nextMode = deviceInfoExt.getDlnaPlayMode();
        boolean playModeSwitched = false;
        // modes switch in pairs: 0 <-> 2, 1 <-> 5, 4 <-> 3
        switch (nextMode) {
            // A mode already matching the request, such as 2 with repeatOne true, leaves
            // playModeSwitched false. So does a mode outside 0 to 5, and then no command is sent.
            case 0:
                if (repeatOne) {
                    playModeSwitched = true;
                    nextMode = 2;
                }
                break;
            case 1:
                if (repeatOne) {
                    playModeSwitched = true;
                    nextMode = 5;
                }
                break;
            case 2:
                if (!repeatOne) {
                    playModeSwitched = true;
                    nextMode = 0;
                }
                break;
            case 3:
                if (!repeatOne) {
                    playModeSwitched = true;
                    nextMode = 4;
                }
                break;
            case 4:
                if (repeatOne) {
                    playModeSwitched = true;
                    nextMode = 3;
                }
                break;
            case 5:
                if (!repeatOne) {
                    playModeSwitched = true;
                    nextMode = 1;
                }
                break;
        }

        if (!playModeSwitched) {
            return;
        }

        DeviceService ds = WAApplication.instance.getServerProvider();
        if (ds == null) {
            return;
        }

        // The device is told first and the local copy updated after, so the cached mode changes
        // only when a service provider exists.
        ds.setPlayMode(nextMode);
        deviceInfoExt.setDlnaPlayModeByLocal(nextMode);
    }

    /**
     * The option list is rebuilt from scratch on every open, because its favorite entry depends on
     * the current isFavorite.
     */
    @Override
    public void initOptionList() {
        if (!hasMoreDialog()) {
            return;
        }
        if (moptionList != null) {
            moptionList.clear();
        }
        buildSongOptions();
    }

    @Override
    public void initPageView(View vPage) {
        super.initPageView(vPage);
    }

    /**
     * Passes an empty id, so only a search-track selection supplies an id to check; for play items
     * the dialog opens with isFavorite false.
     */
    protected void loadTrackFavorite() {
        bShowDlg = true;
        checkFavoriteStatus("track", "");
    }

    protected void loadTrackFavoriteById(String trackId) {
        bShowDlg = true;
        checkFavoriteStatus("track", trackId);
    }

    /**
     * Types 5, 10 and 3 return early and close the dialog through their own paths. Types 4, 6 and
     * 7 read the track at selectedIndex as a SearchTracksItem and fall through to the final
     * dismissal. If that track is null, they return without closing the dialog.
     */
    protected void handleSongOption(List list, int index) {
        SongOptionItem songItem = moptionList.get(index);

        byte songItemType = songItem.option_Type;

        if (songItemType == 5) {
            SourceItemBase queue = queueSourceItem;
            // The queue item is reset and filled before addToPlayNext, because the queue callbacks
            // pass it to playAlbumFromQueue.
            queue.clear(queue);
            queue.Name = "CurrentQueue";
            queue.Source = "Veltabex";
            queue.SearchUrl = getQueueSourceUrl();
            queue.isRadio = false;
            queue.Quality = "" + VeltabexPlayerConfig.getInstance().getQuality();
            queueSourceItem.requestQuality = VeltabexHelper.INSTANCE.getRequestQuality();
            addToPlayNext(songItem);
            return;
        }
        if (songItemType == 10) {
            optionAddToQueue();
            return;
        }

        if (songItemType == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
            return;
        }

        // Opens the playlist screen with a one-track release built from the search item's id,
        // title and album artist.
        if (songItemType == 4) {
            Intent intent = new Intent(getActivity(), TabVeltabexMgtActivity.class);
            SearchTracksItem albumInfo = (SearchTracksItem) list.get(selectedIndex);
            if (albumInfo == null) {
                return;
            }
            VeltabexNewReleasesItem newReleasesItem = new VeltabexNewReleasesItem();
            newReleasesItem.artist_name = albumInfo.album_artist_name;
            newReleasesItem.title = albumInfo.title;
            newReleasesItem.id = albumInfo.id;
            NewReleaseDetailTracks detailTracks = new NewReleaseDetailTracks();
            detailTracks.id = albumInfo.id;
            detailTracks.title = albumInfo.title;
            List<NewReleaseDetailTracks> tracks = Arrays.asList(detailTracks);
            intent.putExtra("TabVeltabexMgtActivity_data_item", newReleasesItem);
            intent.putExtra("TabVeltabexMgtActivity_tracks", (Serializable) tracks);
            startActivity(intent);
        } else if (songItemType == 6) {
            SearchTracksItem currentAlbumInfo = (SearchTracksItem) list.get(selectedIndex);
            if (currentAlbumInfo == null) {
                return;
            }

            final VeltabexNewReleasesItem artistItem = new VeltabexNewReleasesItem();
            artistItem.artist_name = currentAlbumInfo.album_artist_name;
            artistItem.artist_id = currentAlbumInfo.album_artist_id;
            VeltabexPlayHelper.INSTANCE.openNewRelease(this, artistItem);
        } else if (songItemType == 7) {
            SearchTracksItem itemInfo = (SearchTracksItem) list.get(selectedIndex);
            if (itemInfo == null) {
                return;
            }
            VeltabexNewReleasesItem albumInfo = itemInfo.coverReleaseItem(itemInfo);
            albumInfo.itemType = 2;
            FragVeltabexDetail frag = new FragVeltabexDetail();
            frag.setCurrentItem(albumInfo);
            if (getParentFragment() != null) {
                FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
            } else {
                FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag,
                        frag, true);
            }
        }
        postDismissOptions();
    }

    /**
     * Resources are fetched from the application object before super.onCreate, so they do not
     * depend on the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A zero animation id means none was requested, so the default handling is used.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation an = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // Only enter animations get a listener; exit animations finish without calling
        // onAnimationFinished.
        if (enter && an != null) {
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onAnimationFinished();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        return an;
    }

    /**
     * The root view is kept in cview and reused when the fragment's view is created again. The
     * init steps run only on first inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (cview == null) {
            View view = inflater.inflate(getLayoutId(), null);
            // A LinearLayout root loses its own background and is wrapped in a full-size
            // FrameLayout that carries the page background.
            if (view instanceof LinearLayout) {
                view.setBackground(null);
                FrameLayout shellLayout = new FrameLayout(AppContext.context);
                shellLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                shellLayout.setBackgroundResource(R.drawable.shape_lpms_page_bg);
                shellLayout.addView(view);
                cview = shellLayout;
            } else {
                cview = view;
            }
            initView();
            bindSlots();
            initUtils();
        } else if (cview.getParent() instanceof ViewGroup)
            ((ViewGroup) cview.getParent()).removeView(cview);

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        enablePullToRefresh();
    }

    /**
     * Play last: the dialog's current item is converted to a one-entry play list and appended
     * through the playback manager.
     */
    @Override
    public void optionAddToQueue() {
        AlbumInfo albumInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        PlaybackManager.getInstance().addToQueue(getActivity(), VeltabexPlayHelper.toPlayMusicList(Collections.singletonList(albumInfo)));
        postDismissOptions();
    }

    /**
     * Position within a 50-item page. For example, index 123 gives 23; negative indexes give 0.
     */
    protected int getPageItemIndex(int index) {
        if (index >= 0) {
            return index % 50;
        }
        return 0;
    }

    /**
     * Returns an empty URL unless overridden; handleSongOption stores it as the queue's SearchUrl.
     */
    protected String getQueueSourceUrl() {
        return "";
    }

    /**
     * Start of the 50-item page holding the index. For example, 123 / 50 = 2, times 50 gives 100.
     */
    protected int getPageStart(int index) {
        return index / 50 * 50;
    }

    /**
     * Builds the dialog's track list from searchTracks if present, otherwise from playItems,
     * leaving out null items and failed conversions. It then installs the rebuilt options and
     * listeners and opens the dialog at the bottom of the given view.
     */
    @Override
    protected void showDlg(View view) {
        List<AlbumInfo> songInfoItemList = new ArrayList<AlbumInfo>();
        if (searchTracks == null) {
            for (int i = 0; i < playItems.size(); i++) {
                VeltabexPlayItem albumDataItem = (VeltabexPlayItem) playItems.get(i);
                if (albumDataItem != null) {
                    AlbumInfo item = albumDataItem.convertToAlbum();
                    if (item != null) {
                        songInfoItemList.add(item);
                    }
                }
            }
        } else {
            for (int i = 0; i < searchTracks.size(); i++) {
                SearchTracksItem albumDataItem = (SearchTracksItem) searchTracks.get(i);
                if (albumDataItem != null) {
                    AlbumInfo item = albumDataItem.convertAlbums(albumDataItem);
                    if (item != null) {
                        songInfoItemList.add(item);
                    }
                }
            }
        }
        setAlbumInfos(songInfoItemList, selectedIndex);
        setWiiMFavorite(true);
        initOptionList();
        dlgSongOptions.setVisibleOptions(moptionList);
        dlgSongOptions.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        dlgSongOptions.setCancelListener(this::onSongOptionsDismissed);
        dlgSongOptions.setItemListener(this::onSongOptionSelected);

        // An extra dismiss listener is attached only if one was set on this fragment.
        if (dismissListener != null) {
            dlgSongOptions.setOnDismissListener(dismissListener);
        }
    }

    /**
     * On tablets the LoadingView is created once on the fragment's root view, which must be a
     * ViewGroup, and shown on the UI thread; the timeout and text are used only by the parent's
     * version.
     */
    @Override
    public void showLoadingView(long timeoutMill, String content) {
        if (TabletUtils.isSupported()) {
            if (loadingView == null) {
                View contentView = getView();
                if (contentView instanceof ViewGroup) {
                    loadingView = LoadingView.asView((ViewGroup) contentView);
                }
            }

            if (loadingView != null)
                AppUtils2.runOnUiThread(this::showTabletLoading);
        } else {
            super.showLoadingView(timeoutMill, content);
        }
    }

    @Override
    public void showMusicSourceSpecialLoadingDialog(CusDialogProgItem item) {
        super.showMusicSourceSpecialLoadingDialog(item);
        ProgressDialogHelper.getInstance().showProgressDialog(item);
    }

    /**
     * Only login-status messages are handled. The static flag can swallow one of them. A logged-in
     * message with no loginHelper gets the account-changed dialog, and every other login message
     * gets the logout dialog.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (!(data instanceof MessageItem))
            return;
        MessageItem messageItem = (MessageItem) data;
        if (messageItem.getType() == MessageType.Type_Login_Status) {// login
            DataItem loginDataItem = messageItem.getMessage();
            if (ignoreLoginStatus) {
                ignoreLoginStatus = false;
                return;
            }
            if (loginDataItem.bLogin && loginHelper == null) {
                // logged in with another account
                handler.post(this::showAccountChangedDialog);
                return;
            }

            handler.post(this::showLogoutDialog);
        }
    }

    /**
     * All three image states use the same placeholder drawable.
     */
    @Override
    protected int getImgForEmptyUri() {
        return R.drawable.global_images;
    }

    @Override
    protected int getImgOnFail() {
        return R.drawable.global_images;
    }

    @Override
    protected int getImgOnLoading() {
        return R.drawable.global_images;
    }

}
