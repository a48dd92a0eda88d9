/*
 * Builds a grid of the selected device's favorite and recently played stations, and turns taps
 * into playback, alarm selection or an options dialog. Two list callbacks receive the favorite and
 * recent lists, fill in missing names and artists, store them in favoriteItems and recentItems,
 * and redraw both sections through showStations. When a response is not marked cached, per-station
 * metadata and artist lookups follow; each answer patches the stored items and redraws again. A
 * broadcast receiver, refresh and retry all rerun both fetches. This file reads the LR, CR or CT
 * family from a FavoriteItem's sourceType but from a RecentItem's searchType, and the ARTIST,
 * TRACK, MOOD or PODCAST kind from the other field.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.jalsalin.ui.MyStationsAdapter;
import app.playitem.AlbumSelection;
import app.playitem.FavoriteItem;
import app.playitem.PodcastInfo;
import app.playitem.RecentItem;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletConfig;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import config.AppConfig;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import analytics.Analytics;

import alarm.AlarmContextManager;

/**
 * Both lists are shown in one adapter. Each section has a header entry followed by its station
 * entries, and any response for either list rebuilds the whole adapter content from the two stored
 * lists.
 */
public class JalsaLinMyStations1 extends JalsaLinBase {
    /**
     * Last favorite list delivered by a callback. It stays null until the first response and is
     * set back to null when the request fails; the metadata and description callbacks change its
     * items in place.
     */
    private List favoriteItems = null;
    /**
     * Last recent list, with the same life cycle as favoriteItems; the metadata and artist
     * callbacks patch entries in it in place.
     */
    private List recentItems = null;
    private RecyclerView recyclerView;
    /**
     * Column count read when the fragment is constructed. The span lookup and the item decoration
     * read this field on every call, so the update made in onSubscribeEvent reaches both.
     */
    private int spanCount = TabletUtils.getColumnCount();
    private MyStationsAdapter adapter = null;

    /**
     * Callbacks are created on first use and then reused, so every request of one kind reports to
     * the same listener instance.
     */
    FavoriteStationsListener favoriteStationsListener = null;
    FavoriteMetadataListener favoriteMetadataListener = null;
    FavoriteArtistListener favoriteArtistListener = null;

    RecentStationsListener recentStationsListener = null;
    RecentMetadataListener recentMetadataListener = null;
    RecentArtistListener recentArtistListener = null;

    ItemClickListener itemClickListener = null;
    ItemOptionsListener itemOptionsListener = null;

    private int position = 0;

    /**
     * Reloads both lists whenever the broadcast registered in onAttach arrives, because a change
     * to favorites can also change how recent entries are shown.
     */
    class FavoriteChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFavoriteStations();
            loadRecentStations();
        }
    }

    /**
     * Registered on the host activity in onAttach and unregistered in onDestroy.
     */
    FavoriteChangeReceiver favoriteChangeReceiver = null;

    /**
     * Reuses favoriteStationsListener, so a reload ends in the same fill, store and redraw path as
     * the first load. It passes false for the flag that onActivityCreated sets to true.
     */
    private void loadFavoriteStations() {
        if (null == favoriteStationsListener) {
            favoriteStationsListener = new FavoriteStationsListener();
        }

        JalsaLinRequestAction.fetchFavoriteStations(selectedUUID, 999, 0, false, favoriteStationsListener);
    }

    /**
     * Reload counterpart of the recent request in onActivityCreated; it also passes false where
     * that first request passes true.
     */
    private void loadRecentStations() {
        if (null == recentStationsListener) {
            recentStationsListener = new RecentStationsListener();
        }

        JalsaLinRequestAction.fetchRecentStations(selectedUUID, false, recentStationsListener);
    }

    /**
     * Always returns false, so the base class does not offer load-more paging for this screen.
     */
    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * Chooses the add request by the sourceType family. LR adds a live station by libraryId; CR
     * and CT send the sourceType and libraryId to addStation. Any other sourceType sends no
     * request.
     */
    private void addFavorite(FavoriteItem item) {
        if (favoriteCallback == null) {
            favoriteCallback = new JalsaLinBase.FavoriteCallback();
        }

        // The checks use contains, so the tests run in order: a sourceType containing "LR" takes
        // this branch even if it also contains another code.
        if (item.sourceType.contains("LR")) {
            JalsaLinRequestAction.addLiveStation(item.libraryId, favoriteCallback);
        } else if (item.sourceType.contains("CR")) {
            JalsaLinRequestAction.addStation(item.sourceType, item.libraryId, favoriteCallback);
        } else if (item.sourceType.contains("CT")) {
            JalsaLinRequestAction.addStation(item.sourceType, item.libraryId, favoriteCallback);
        }
    }

    /**
     * Same dispatch as addFavorite, but for a RecentItem, whose family is read from searchType.
     */
    private void addRecentFavorite(RecentItem item) {
        if (favoriteCallback == null) {
            favoriteCallback = new JalsaLinBase.FavoriteCallback();
        }
        if (item.searchType.contains("LR")) {
            JalsaLinRequestAction.addLiveStation(item.libraryId, favoriteCallback);
        } else if (item.searchType.contains("CR")) {
            JalsaLinRequestAction.addStation(item.searchType, item.libraryId, favoriteCallback);
        } else if (item.searchType.contains("CT")) {
            JalsaLinRequestAction.addStation(item.searchType, item.libraryId, favoriteCallback);
        }
    }

    /**
     * Removal always goes through removeStation with the item's family and libraryId, whatever the
     * family; the shared playlistCallback handles the result.
     */
    private void removeFavorite(FavoriteItem item) {
        if (null == playlistCallback) {
            playlistCallback = new JalsaLinBase.PlaylistCallback();
        }
        JalsaLinRequestAction.removeStation(item.sourceType, item.libraryId, playlistCallback);
    }

    /**
     * For a recent entry, searchType supplies the family that removeStation receives.
     */
    private void removeRecentFavorite(RecentItem item) {
        if (null == playlistCallback) {
            playlistCallback = new JalsaLinBase.PlaylistCallback();
        }
        JalsaLinRequestAction.removeStation(item.searchType, item.libraryId, playlistCallback);
    }

    /**
     * Picks one of three outcomes for a tapped favorite: hand it to the alarm picker, show the
     * restriction tip, or start playback. Playback jumps to the player screen when the station is
     * already playing; otherwise it queues a new source or opens a podcast page.
     */
    private void playFavorite(FavoriteItem item) {

        // In alarm mode every family except CT becomes an alarm choice instead of playing. CT
        // entries still fall through to the podcast page below.
        if (bAlarmMode && !item.sourceType.contains("CT")) {
            addFavoriteToAlarm(item);
            return;
        }

        // The CR test upper-cases sourceType, so "cr" is caught here as well. The LR and CR
        // branches further down match case-sensitively.
        if (isCustomRadioRestricted() && item.sourceType.toUpperCase().contains("CR")) {
            showCustomRadioRestrictedTip();
            return;
        }

        // The id checked against the current playback depends on the family. LR uses libraryId,
        // and CR uses artistId, songId or moodId according to searchType. Any other family leaves
        // the id as an empty string.
        String id = "";
        if (item.sourceType.contains("LR")) {
            id = item.libraryId;
        } else if (item.sourceType.contains("CR")) {
            if (item.searchType.toUpperCase().contains("ARTIST")) {
                id = item.artistId;
            } else if (item.searchType.toUpperCase().contains("TRACK")) {
                id = item.songId;
            } else if (item.searchType.toUpperCase().contains("MOOD")) {
                id = item.moodId;
            }
        }

        // When the station is already playing, the player screen is opened with false and nothing
        // is queued again.
        if (isStationPlaying(id)) {
            openPlayView(false);
            return;
        }

        // LR and CR both build a one-off SourceItemBase. It differs only in the URL template, the
        // id formatted into it, and isRadio (false for LR, true for CR).
        if (item.sourceType.contains("LR")) {
            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = item.trackName;
            sourceItem.Source = "jalsaLin";
            // The live-radio URL template from ApiUrls gets the libraryId through String.format,
            // so the template must hold a single string placeholder.
            sourceItem.SearchUrl = String.format(ApiUrls.getLiveRadioUrl(), item.libraryId);
            sourceItem.isRadio = false;
            sourceItem.Quality = "0";
            sourceItem.hasMedia = false;
            Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createJalsaLinList(item));
            // Playback starts at index 0 of a one-element list holding an empty AlbumInfo. The
            // actual stream comes from the source's SearchUrl.
            PlaybackQueueHelper.playSourceList(sourceItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            openPlayView(true);
        } else if (item.sourceType.contains("CR")) {
            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = item.trackName;
            sourceItem.Source = "jalsaLin";
            // The custom-radio URL is always formatted with artistId, even when the playing check
            // above used songId or moodId.
            sourceItem.SearchUrl = String.format(ApiUrls.getCustomRadioUrl(), item.artistId);
            sourceItem.isRadio = true;
            sourceItem.Quality = "0";
            sourceItem.hasMedia = false;
            Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createJalsaLinList(item));
            PlaybackQueueHelper.playSourceList(sourceItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            openPlayView(true);
        } else if (item.sourceType.contains("CT")) {
            openPodcast(item.stationName, item.trackName);
        }
    }

    /**
     * Decides which favorite menu entry the options dialog shows by looking for the item in the
     * cached favorites for selectedUUID. Index 0 becomes visible when a match is found and index 1
     * when none is; the two are always set opposite to each other.
     */
    private void refreshFavoriteMenu(FavoriteItem item) {
        boolean bExist = false;

        List items = JalsaLinRequestAction.getCachedFavorites(selectedUUID);
        // With no cache, or an empty one, nothing can match, so this gives the same result as a
        // failed search: index 0 hidden, index 1 shown.
        if (null == items || items.size() == 0) {
            setMenuVisibility(false, 0);
            setMenuVisibility(true, 1);
            return;
        }

        // An entry matches only within the same family. LR compares libraryId. CR compares
        // artistId, songId or moodId as chosen by the tapped item's searchType. CT compares
        // stationName. For example, an LR item with libraryId "a" matches a cached LR favorite
        // with libraryId "a".
        for (int i = 0; i < items.size(); i++) {
            FavoriteItem fi = (FavoriteItem) items.get(i);
            if (item.sourceType.contains("LR") && fi.sourceType.contains("LR")) {
                if (item.libraryId.equals(fi.libraryId)) {
                    bExist = true;
                    break;
                }
            } else if (item.sourceType.contains("CR") && fi.sourceType.contains("CR")) {
                if (item.searchType.toUpperCase().contains("ARTIST")) {
                    if (item.artistId.equals(fi.artistId)) {
                        bExist = true;
                        break;
                    }
                } else if (item.searchType.toUpperCase().contains("TRACK")) {
                    if (item.songId.equals(fi.songId)) {
                        bExist = true;
                        break;
                    }
                } else if (item.searchType.toUpperCase().contains("MOOD")) {
                    if (item.moodId.equals(fi.moodId)) {
                        bExist = true;
                        break;
                    }
                }
            } else if (item.sourceType.contains("CT") && fi.sourceType.contains("CT")) {
                if (item.stationName.equals(fi.stationName)) {
                    bExist = true;
                    break;
                }
            }
        }

        // Example: a match gives setMenuVisibility(true, 0) and then (false, 1).
        setMenuVisibility(bExist, 0);
        setMenuVisibility(!bExist, 1);
    }

    /**
     * Shows the cached state first, then fetches favorites again and repeats the menu decision
     * once the response arrives.
     */
    private void requestFavoriteMenu(FavoriteItem item) {
        // onFailure is empty, so on error the menu keeps the state that refreshFavoriteMenu set
        // from the cache.
        JalsaLinRequestAction.ListCallback callback = new JalsaLinRequestAction.ListCallback() {
            @Override
            public void onSuccess(List items, boolean cached) {
                // If the dialog exists but has been closed, the late response is dropped so the
                // dialog does not reopen. If dlgSongOptions is null, the refresh goes ahead.
                if (dlgSongOptions != null && !dlgSongOptions.isShowing()) {
                    return;
                }

                // The callback ignores the list it receives and reads the favorites again through
                // getCachedFavorites inside refreshFavoriteMenu.
                refreshFavoriteMenu(item);

                // 更新界面
                showDlg(cview);
            }

            @Override
            public void onFailure(Throwable error) {

            }
        };

        // The arguments match loadFavoriteStations (999, 0, false); only the callback differs.
        JalsaLinRequestAction.fetchFavoriteStations(selectedUUID, 999, 0, false, callback);
    }

    /**
     * Recent-entry version of refreshFavoriteMenu. The tapped item's family comes from searchType
     * and its kind from sourceType. Its id is always stationId, compared with the cached
     * favorite's artistId, songId, moodId or stationName.
     */
    private void refreshRecentMenu(RecentItem item) {
        boolean bExist = false;

        // Both menu decisions read the favorites cache, because the question is whether the recent
        // station is also a favorite.
        List items = JalsaLinRequestAction.getCachedFavorites(selectedUUID);
        if (null == items || items.size() == 0) {
            setMenuVisibility(false, 0);
            setMenuVisibility(true, 1);
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            FavoriteItem fi = (FavoriteItem) items.get(i);
            // A LR recent entry matches a LR favorite with the same libraryId.
            if (item.searchType.contains("LR") && fi.sourceType.contains("LR")) {
                if (item.libraryId.equals(fi.libraryId)) {
                    bExist = true;
                    break;
                }
            } else if (item.searchType.contains("CR") && fi.sourceType.contains("CR")) {
                // In a CR match the kinds must agree on both sides: the recent item's sourceType
                // and the favorite's searchType.
                if (item.sourceType.toUpperCase().contains("ARTIST") && fi.searchType.toUpperCase().contains("ARTIST")) {
                    if (item.stationId.equals(fi.artistId)) {
                        bExist = true;
                        break;
                    }
                } else if (item.sourceType.toUpperCase().contains("TRACK") && fi.searchType.toUpperCase().contains("TRACK")) {
                    // TRACK uses endsWith, so a stationId matches when its tail equals the
                    // favorite's songId; for example, stationId "x12" and songId "12" count as a
                    // match.
                    if (item.stationId.endsWith(fi.songId)) {
                        bExist = true;
                        break;
                    }
                } else if (item.sourceType.toUpperCase().contains("MOOD") && fi.searchType.toUpperCase().contains("MOOD")) {
                    if (item.stationId.equals(fi.moodId)) {
                        bExist = true;
                        break;
                    }
                }
            } else if (item.searchType.contains("CT") && item.stationId.equals(fi.stationName)) {
                bExist = true;
                break;
            }
        }

        // Same visibility pair as refreshFavoriteMenu: index 0 follows the search result and index
        // 1 is its inverse.
        setMenuVisibility(bExist, 0);
        setMenuVisibility(!bExist, 1);
    }

    /**
     * Mirror of requestFavoriteMenu for recent entries: an async favorites refetch that recomputes
     * the menu only while the dialog is still showing.
     */
    private void requestRecentMenu(RecentItem item) {
        JalsaLinRequestAction.ListCallback callback = new JalsaLinRequestAction.ListCallback() {
            @Override
            public void onSuccess(List items, boolean cached) {
                if (dlgSongOptions != null && !dlgSongOptions.isShowing()) {
                    return;
                }

                refreshRecentMenu(item);

                // 更新界面
                showDlg(cview);
            }

            @Override
            public void onFailure(Throwable error) {

            }
        };

        // Fetches favorites, not recents, because refreshRecentMenu compares against the favorites
        // cache.
        JalsaLinRequestAction.fetchFavoriteStations(selectedUUID, 999, 0, false, callback);
    }

    /**
     * Index 2 of the dialog menu is shown unless the favorite's searchType is exactly "PODCAST" or
     * the app config hides menu options.
     */
    private void updateFavoriteMenuVisibility(FavoriteItem item) {
        boolean bVisible = true;
        if (item.searchType.equals("PODCAST")) {
            bVisible = false;
        }
        if (AppConfig.hideMenuOption) {
            bVisible = false;
        }

        setMenuVisibility(bVisible, 2);
    }

    /**
     * For a recent item the "PODCAST" test reads sourceType, matching where RecentItem keeps its
     * kind.
     */
    private void updateRecentMenuVisibility(RecentItem item) {
        boolean bVisible = true;
        if (item.sourceType.equals("PODCAST")) {
            bVisible = false;
        }

        if (AppConfig.hideMenuOption) {
            bVisible = false;
        }

        setMenuVisibility(bVisible, 2);
    }

    /**
     * Same decision chain as playFavorite, with the family read from searchType and stationId used
     * as the CR and CT identifier.
     */
    private void playRecent(RecentItem item) {
        // CT entries skip the alarm path and reach openPodcast below, even in alarm mode.
        if (bAlarmMode && !item.searchType.contains("CT")) {
            addRecentToAlarm(item);
            return;
        }

        if (isCustomRadioRestricted() && item.searchType.toUpperCase().contains("CR")) {
            showCustomRadioRestrictedTip();
            return;
        }

        // LR uses libraryId and CR uses stationId. CT is excluded from the playing check below, so
        // its empty id never reaches isStationPlaying.
        String id = "";
        if (item.searchType.contains("LR")) {
            id = item.libraryId;
        } else if (item.searchType.contains("CR")) {
            id = item.stationId;
        }

        if (!item.searchType.contains("CT") && isStationPlaying(id)) {
            openPlayView(false);
            return;
        }

        // The URL, isRadio and placeholder-queue rules are the same as in playFavorite.
        if (item.searchType.contains("LR")) {
            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = item.trackName;
            sourceItem.Source = "jalsaLin";
            sourceItem.SearchUrl = String.format(ApiUrls.getLiveRadioUrl(), item.libraryId);
            sourceItem.isRadio = false;
            sourceItem.Quality = "0";
            sourceItem.hasMedia = false;
            Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createJalsaLinList(item));
            PlaybackQueueHelper.playSourceList(sourceItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            openPlayView(true);
        } else if (item.searchType.contains("CR")) {
            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = item.trackName;
            sourceItem.Source = "jalsaLin";
            // CR recent stations format the custom-radio URL with stationId, where favorites use
            // artistId.
            sourceItem.SearchUrl = String.format(ApiUrls.getCustomRadioUrl(), item.stationId);
            sourceItem.isRadio = true;
            sourceItem.Quality = "0";
            sourceItem.hasMedia = false;
            Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createJalsaLinList(item));
            PlaybackQueueHelper.playSourceList(sourceItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            openPlayView(true);
        } else if (item.searchType.contains("CT")) {
            openPodcast(item.stationId, item.trackName);
        }
    }

    /**
     * 显示台
     */
    private void showStations(List favorites, List recents) {
        // Always called after a response, so the loading view is dismissed even when both lists
        // end up empty.
        dismissLoadingView();
        // The empty-state message appears only when both lists are null or empty; if either list
        // has entries, the empty view is hidden.
        if (favorites == null || favorites.size() == 0) {
            if (recents == null || recents.size() == 0) {
                showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
            } else {
                showEmptyView(cview, false, null);
            }
        } else {
            showEmptyView(cview, false, null);
        }

        // Adapter rows are built in order: type 0 header, type 1 per favorite, type 2 header, type
        // 3 per recent. A section's header is added only when that section has entries. For
        // example, 2 favorites and 0 recents give 3 rows: 0, 1, 1.
        List myStations = new ArrayList();

        if (favorites != null && favorites.size() > 0) {

            // Header rows carry a null AlbumInfo and 0 as the third value; station rows carry
            // their index within their own list.
            myStations.add(new AlbumSelection(0, null, 0));

            for (int i = 0; i < favorites.size(); i++) {
                FavoriteItem item = (FavoriteItem) favorites.get(i);
                AlbumInfo info = JalsaLinAlbumInfo.convert(item);
                AlbumSelection albumItem = new AlbumSelection(1, info, i);
                myStations.add(albumItem);
            }
        }

        if (recents != null && recents.size() > 0) {

            myStations.add(new AlbumSelection(2, null, 0));

            for (int i = 0; i < recents.size(); i++) {
                RecentItem item = (RecentItem) recents.get(i);
                AlbumInfo info = JalsaLinAlbumInfo.convert(item);
                AlbumSelection albumItem = new AlbumSelection(3, info, i);
                myStations.add(albumItem);
            }
        }

        Log.i("IHeartRadioMyStations1", "setMyStationItems");
        // setItems replaces the adapter content; the notify call is posted to the RecyclerView's
        // message queue rather than run here.
        adapter.setItems(myStations);
        // Callbacks may call this method from outside a layout pass, and posting lets the change
        // notice run on the view's own queue.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Starts one lookup per favorite that still lacks display text. LR entries missing a name or
     * artist request station metadata by libraryId. CR ARTIST or TRACK entries missing an artist
     * request the artist description by artistId. MOOD, CT and other entries are skipped.
     */
    private void fetchFavoriteMetadata() {
        if (favoriteItems == null || favoriteItems.size() == 0) {
            return;
        }

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = (FavoriteItem) favoriteItems.get(i);
            if (null == item) {
                continue;
            }

            // Null entries are skipped above, so a response containing nulls does not stop the
            // remaining lookups.
            if (item.sourceType.contains("LR")) {
                if (StringUtils.isBlank(item.trackName) || StringUtils.isBlank(item.trackArtist)) {
                    if (null == favoriteMetadataListener) {
                        favoriteMetadataListener = new FavoriteMetadataListener();
                    }
                    JalsaLinRequestAction.fetchStationMetadata(item.libraryId, false, favoriteMetadataListener);
                }
            } else if (item.sourceType.contains("CR")) {
                if (item.searchType.contains("MOOD")) {
                    // 情绪台没有艺术家信息
                } else if (item.searchType.contains("ARTIST") || item.searchType.contains("TRACK")) {
                    if (StringUtils.isBlank(item.trackArtist)) {
                        if (null == favoriteArtistListener) {
                            favoriteArtistListener = new FavoriteArtistListener();
                        }
                        // Every answer reaches the same listener, keyed by artistId, which applies
                        // it to every favorite with that artistId.
                        JalsaLinRequestAction.fetchArtistDescription(item.artistId, false, favoriteArtistListener);
                    }
                }
            }
        }
    }

    /**
     * Fills blanks in place before the list is stored, using values that JalsaLinRequestAction
     * returns directly. Only blank fields are touched, so text that is already present is never
     * replaced here.
     */
    private void fillFavoriteDetails(List items) {
        if (items == null || items.size() == 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            FavoriteItem item = (FavoriteItem) items.get(i);
            if (null == item) {
                continue;
            }

            // An LR entry can get both its name and its artist (from the station description) in
            // one pass; a lookup that returns null or empty leaves the field blank.
            if (item.sourceType.contains("LR")) {
                if (StringUtils.isBlank(item.trackName)) {
                    String trackName = JalsaLinRequestAction.fetchStationName(item.libraryId);
                    if (trackName != null && trackName.length() > 0) {
                        item.trackName = trackName;
                    }
                }

                if (StringUtils.isBlank(item.trackArtist)) {
                    String trackArtist = JalsaLinRequestAction.fetchStationDescription(item.libraryId);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        item.trackArtist = trackArtist;
                    }
                }

                // The list already holds this same object, so set(i) stores the entry that was
                // just changed.
                items.set(i, item);
            } else if (item.sourceType.contains("CR")) {
                if (item.searchType.contains("MOOD")) {
                    // 情绪台没有艺术家信息
                } else if (item.searchType.contains("ARTIST") || item.searchType.contains("TRACK")) {
                    // CR ARTIST or TRACK entries take the artist name looked up by artistId. MOOD
                    // entries are left as they are.
                    if (item.trackArtist == null || item.trackArtist.length() <= 0) {
                        String artistName = JalsaLinRequestAction.fetchArtistName(item.artistId);
                        if (!StringUtils.isBlank(artistName)) {
                            item.trackArtist = artistName;
                            items.set(i, item);
                        }
                    }
                }
            } else if (item.sourceType.contains("CT")) {
                if (item.trackArtist == null || item.trackArtist.length() <= 0) {
                    // CT favorites look up their artist by stationName, the same value openPodcast
                    // uses as the podcast id.
                    String stationArtist = JalsaLinRequestAction.fetchStationArtist(item.stationName);
                    if (!StringUtils.isBlank(stationArtist)) {
                        item.trackArtist = stationArtist;
                        items.set(i, item);
                    }
                }
            }
        }
    }

    /**
     * Recent counterpart of fetchFavoriteMetadata. Here a searchType containing "LIVE" also counts
     * as LR, and CR artist lookups use stationId.
     */
    private void fetchRecentMetadata() {
        if (recentItems == null || recentItems.size() == 0) {
            return;
        }
        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem item = (RecentItem) recentItems.get(i);
            if (null == item) {
                continue;
            }

            // Either "LR" or "LIVE" in searchType triggers a station metadata request by libraryId
            // when the name or artist is blank.
            if (item.searchType.contains("LR") || item.searchType.contains("LIVE")) {
                if (StringUtils.isBlank(item.trackName) || StringUtils.isBlank(item.trackArtist)) {
                    if (null == recentMetadataListener) {
                        recentMetadataListener = new RecentMetadataListener();
                    }
                    JalsaLinRequestAction.fetchStationMetadata(item.libraryId, false, recentMetadataListener);
                }
            } else if (item.searchType.contains("CR")) {
                if (item.sourceType.contains("MOOD")) {
                    // 情绪台
                } else if (item.sourceType.contains("ARTIST") || item.sourceType.contains("TRACK")) {
                    if (StringUtils.isBlank(item.trackArtist)) {
                        if (null == recentArtistListener) {
                            recentArtistListener = new RecentArtistListener();
                        }
                        // The stationId is sent as the artist id, and
                        // applyRecentDescriptionByArtist later matches answers on stationId.
                        JalsaLinRequestAction.fetchArtistDescription(item.stationId, false, recentArtistListener);
                    }
                }
            }
        }
    }

    /**
     * Fills blanks in place like fillFavoriteDetails. For recents, CR artist lookups use stationId
     * and CT lookups use stationId rather than stationName.
     */
    private void fillRecentDetails(List items) {
        if (items == null || items.size() == 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            RecentItem item = (RecentItem) items.get(i);
            if (null == item) {
                continue;
            }

            // Unlike fetchRecentMetadata, this test accepts only "LR", so a searchType with just
            // "LIVE" falls through to the CR and CT checks.
            if (item.searchType.contains("LR")) {
                if (StringUtils.isBlank(item.trackName)) {
                    String trackName = JalsaLinRequestAction.fetchStationName(item.libraryId);
                    if (trackName != null && trackName.length() > 0) {
                        item.trackName = trackName;
                    }
                }

                if (StringUtils.isBlank(item.trackArtist)) {
                    String trackArtist = JalsaLinRequestAction.fetchStationDescription(item.libraryId);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        item.trackArtist = trackArtist;
                    }
                }

                items.set(i, item);
            } else if (item.searchType.contains("CR")) {
                if (item.sourceType.contains("MOOD")) {
                    // 情绪台
                } else if (item.sourceType.contains("ARTIST") || item.sourceType.contains("TRACK")) {
                    if (item.trackArtist == null || item.trackArtist.length() <= 0) {
                        // The value looked up from stationId is written to trackArtist only when
                        // it is not blank.
                        String artistName = JalsaLinRequestAction.fetchArtistName(item.stationId);
                        if (!StringUtils.isBlank(artistName)) {
                            item.trackArtist = artistName;
                            items.set(i, item);
                        }
                    }
                }
            } else if (item.searchType.contains("CT")) {
                if (item.trackArtist == null || item.trackArtist.length() <= 0) {
                    String stationArtist = JalsaLinRequestAction.fetchStationArtist(item.stationId);
                    if (!StringUtils.isBlank(stationArtist)) {
                        item.trackArtist = stationArtist;
                        items.set(i, item);
                    }
                }
            }
        }
    }

    /**
     * 添加收藏到Alarm
     */
    private void addFavoriteToAlarm(FavoriteItem item) {
        // The cast below relies on convert returning a JalsaLinAlbumInfo; the alarm item's name is
        // taken from its presetName.
        AlbumInfo aInfo = JalsaLinAlbumInfo.convert(item);
        AlarmContextItem alarmContextItem = new AlarmContextItem("jalsaLin", aInfo);
        alarmContextItem.setName(((JalsaLinAlbumInfo) aInfo).presetName);

        // The alarm choice is forwarded only when the host is AlarmMusicSelectActivity; under any
        // other host the tap does nothing.
        Activity activity = getActivity();
        if (activity instanceof AlarmMusicSelectActivity) {
            AlarmMusicSelectActivity ams = (AlarmMusicSelectActivity) activity;
            ams.onContextSelected(alarmContextItem);
        }
    }

    /**
     * Recent-entry version of addFavoriteToAlarm, with the same cast and the same check on the
     * host activity.
     */
    private void addRecentToAlarm(RecentItem item) {
        AlbumInfo aInfo = JalsaLinAlbumInfo.convert(item);
        AlarmContextItem alarmContextItem = new AlarmContextItem("jalsaLin", aInfo);
        alarmContextItem.setName(((JalsaLinAlbumInfo) aInfo).presetName);

        Activity activity = getActivity();
        if (activity instanceof AlarmMusicSelectActivity) {
            AlarmMusicSelectActivity ams = (AlarmMusicSelectActivity) activity;
            ams.onContextSelected(alarmContextItem);
        }
    }

    /**
     * 构造收藏列表
     */
    private synchronized void setFavoriteItems(List items) {
        // Synchronized on the fragment, like setRecentItems, so storing one list and redrawing
        // with both never overlaps the other setter.
        favoriteItems = items;
        showStations(favoriteItems, recentItems);
    }

    /**
     * Copies the metadata's "name" and "description" onto every LR favorite whose libraryId equals
     * the id, then redraws. A metadata map without those keys sets both fields to null.
     */
    private void applyFavoriteMetadata(String libraryId, Map metadata) {
        if (favoriteItems == null || favoriteItems.size() == 0) {
            return;
        }
        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = (FavoriteItem) favoriteItems.get(i);
            // Only LR entries are compared, because only LR favorites request station metadata.
            if (item.sourceType.contains("LR")) {
                if (item.libraryId.equals(libraryId)) {
                    String trackName = (String) metadata.get("name");
                    String trackArtist = (String) metadata.get("description");
                    item.trackName = trackName;
                    item.trackArtist = trackArtist;

                    favoriteItems.set(i, item);
                }
            }
        }

        // Passes the same list back in, so the redraw goes through the synchronized setter and
        // showStations.
        setFavoriteItems(favoriteItems);
    }

    /**
     * Unlike the favorites version, this returns without a redraw when the metadata map is null or
     * empty.
     */
    private void applyRecentMetadata(String stationId, Map metadata) {
        // The listeners never pass null here; they substitute a map holding the string "null" for
        // both keys.
        if (recentItems == null || recentItems.size() == 0 || metadata == null || metadata.size() == 0) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem item = (RecentItem) recentItems.get(i);
            if (item.searchType.contains("LR")) {
                if (item.libraryId.equals(stationId)) {
                    String trackName = (String) metadata.get("name");
                    String trackArtist = (String) metadata.get("description");
                    item.trackName = trackName;
                    item.trackArtist = trackArtist;

                    recentItems.set(i, item);
                }
            }
        }

        // Each metadata answer redraws the whole list, so N pending lookups cause N redraws.
        setRecentItems(recentItems);
    }

    /**
     * 构造最近播放列表
     */
    private synchronized void setRecentItems(List items) {
        // Whichever of the two list responses arrives second draws both sections; the first one
        // draws only its own section.
        recentItems = items;
        showStations(favoriteItems, recentItems);
    }

    /**
     * Sets trackArtist on every ARTIST or TRACK favorite with the given artistId, then redraws. A
     * blank description returns early without a redraw.
     */
    private void applyFavoriteDescriptionByArtist(String artistId, String artistDescription) {
        if (favoriteItems == null || favoriteItems.size() == 0 || StringUtils.isBlank(artistDescription)) {
            return;
        }

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = (FavoriteItem) favoriteItems.get(i);
            // The kind is read from searchType for favorites; CR is not checked, so any entry
            // whose searchType contains ARTIST or TRACK is compared.
            if (item.searchType.contains("ARTIST") || item.searchType.contains("TRACK")) {
                if (item.artistId.equals(artistId)) {
                    item.trackArtist = artistDescription;
                    favoriteItems.set(i, item);
                }
            }
        }
        setFavoriteItems(favoriteItems);
    }

    /**
     * Recent counterpart: recent entries are matched on stationId and their kind is read from
     * sourceType.
     */
    private void applyRecentDescriptionByArtist(String artistId, String artistDescription) {
        if (recentItems == null || recentItems.size() == 0 || StringUtils.isBlank(artistDescription)) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem value = (RecentItem) recentItems.get(i);
            // ARTIST or TRACK is checked in sourceType, where RecentItem keeps its kind.
            if (value.sourceType.contains("ARTIST") || value.sourceType.contains("TRACK")) {
                if (value.stationId.equals(artistId)) {
                    value.trackArtist = artistDescription;
                    recentItems.set(i, value);
                }
            }
        }
        setRecentItems(recentItems);
    }

    /**
     * Does nothing for a blank id. Otherwise it builds a PodcastInfo whose image URL is formatted
     * from the id and replaces this fragment with the podcast detail page.
     */
    private void openPodcast(String podcastId, String name) {
        if (StringUtils.isBlank(podcastId)) {
            return;
        }

        PodcastInfo podcastInfo = new PodcastInfo();
        podcastInfo.id = podcastId;
        podcastInfo.title = name; // podcast name
        // The id is inserted into the path through String.format, so it must not be null here; the
        // blank check above ensures that.
        podcastInfo.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", podcastId);
        JalsaLinPodcastDetail fragment = new JalsaLinPodcastDetail();
        fragment.setPodcastInfo(podcastInfo);
        // Passes true to the navigator with this fragment as the one being replaced.
        FragmentNavigator.replaceFragment(this, fragment, true);
    }

    @Override
    public void initUtils() {
        // The base setup runs first, then status-bar padding is applied to the root view inflated
        // in onCreateView.
        super.initUtils();
        StatusBarUtils.setStatusBarPadding(cview, false);
    }

    @Override
    public void initView() {
        // Must run after cview is inflated, because the list view is looked up inside it.
        resources = WAApplication.instance.getResources();
        recyclerView = cview.findViewById(R.id.vlist);

        adapter = new MyStationsAdapter(getActivity());
        // The adapter edit mode follows alarm mode, which is the same flag the play paths use to
        // choose alarm selection.
        adapter.setEditMode(bAlarmMode);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusableInTouchMode(false);

        // Rows span the grid by view type. Headers 0 and 2 take the full width and stations 1 and
        // 3 take one column; for example, with spanCount 3 a header fills its row and stations sit
        // three to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Until the adapter exists, and for any unlisted view type, each position takes a
                // single column.
                if (adapter != null) {
                    int viewType = adapter.getItemViewType(position);
                    switch (viewType) {
                        case 0:
                        case 2:
                            return spanCount;
                        case 3:
                        case 1:
                            return 1;
                    }
                }
                return 1;
            }
        });
        // The layout manager starts with the spanCount read at construction; later column changes
        // come through onSubscribeEvent.
        recyclerView.setLayoutManager(gridLayoutManager);

        // Adds horizontal margins only to station rows, so the outer edge gets the wider gap. The
        // item's total value is taken modulo spanCount: a multiple of spanCount gets width_20 on
        // the left and width_10 on the right, any other value the reverse. For example, with
        // spanCount 2, total 4 gives 4 % 2 = 0, the first layout.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Header rows get no offset, and outRect keeps the values the RecyclerView passed
                // in.
                int position = parent.getChildPosition(view);
                if (adapter != null && (adapter.getItemViewType(position) == 3 ||
                        adapter.getItemViewType(position) == 1)) {
                    boolean isFirstColumn = adapter.getItem(position).total % spanCount == 0;
                    if (isFirstColumn) {
                        outRect.left = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_20);
                        outRect.right = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_10);
                    } else {
                        outRect.left = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_10);
                        outRect.right = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_20);
                    }
                }
            }
        });
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        // Needs the adapter created in initView, which is why onCreateView calls initView before
        // bindSlots.
        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener();
        }
        // The handler registered for favorites builds an options dialog for the tapped entry.
        adapter.setFavoriteClickListener(itemClickListener);

        if (itemOptionsListener == null) {
            itemOptionsListener = new ItemOptionsListener();
        }
        // The handler registered for recents plays the tapped entry, using playFavorite or
        // playRecent according to which item the entry holds.
        adapter.setRecentClickListener(itemOptionsListener);
    }


    /**
     * Shows the loading view unless both lists already hold entries, then requests both lists with
     * the flag set to true. The reload paths use false for this flag.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (favoriteItems == null || favoriteItems.size() == 0 || recentItems == null || recentItems.size() == 0) {
            showLoadingView();
        }

        if (null == favoriteStationsListener) {
            favoriteStationsListener = new FavoriteStationsListener();
        }

        JalsaLinRequestAction.fetchFavoriteStations(selectedUUID, 999, 0, true, favoriteStationsListener);

        if (null == recentStationsListener) {
            recentStationsListener = new RecentStationsListener();
        }

        JalsaLinRequestAction.fetchRecentStations(selectedUUID, true, recentStationsListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and kept in cview. Later calls return it as is, so setup is
        // not repeated and the adapter and listeners keep their state.
        if (null == cview) {
            // Inflated without a parent; the setup steps below depend on this view existing.
            cview =  inflater.inflate(R.layout.fragment_jalsalin_mystations, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void onAttach(Activity activity) {
        // The receiver is created and registered on the host activity at each attach and
        // unregistered in onDestroy.
        super.onAttach(activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction("jalsaLin Favorite changed");
        favoriteChangeReceiver = new FavoriteChangeReceiver();
        // From Android 14, apps that register a receiver at run time must say whether it is
        // exported, so the flagged overload is used on those versions.
        if (AndroidVersion.instance.isAndroid14OrLater()) {
            activity.registerReceiver(favoriteChangeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(favoriteChangeReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters only while an activity is still reachable; once the fragment is detached,
        // getActivity is null and this step is skipped.
        if (favoriteChangeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(favoriteChangeReceiver);
        }
    }

    @Override
    protected void onRefresh() {
        // Clears the alarm context's current source to an empty string before reloading both
        // lists.
        AlarmContextManager.getInstance().setCurrentSource("");
        loadFavoriteStations();
        loadRecentStations();
    }

    @Override
    protected void onRetry() {
        // Retry does the same as refresh: clear the alarm source and refetch both lists.
        AlarmContextManager.getInstance().setCurrentSource("");
        loadFavoriteStations();
        loadRecentStations();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so column-change events are received only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart; an event posted while stopped is not delivered
        // to this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onSubscribeEvent(TabletConfig tabletConfig) {
        // Updates the field read by the span lookup and the item decoration, then lets TabletUtils
        // apply the new column count to the list.
        spanCount = TabletUtils.getColumnCount();
        TabletUtils.setGridLayoutColumns(recyclerView);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base handling runs first. Here, a fragment-hide message only posts an adapter
        // refresh through the handler.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) data;
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void optionFavorite() {
        // Returns without action unless the base class reports an options dialog; the entry is
        // then read at the dialog's stored position.
        if (!hasMoreDialog()) {
            return;
        }

        // The dialog's list is the one-element list set by ItemClickListener, so the position
        // there is 0.
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && info instanceof JalsaLinAlbumInfo) {
            // Shows the loading view before the request. It is dismissed here only when the entry
            // holds neither a favorite nor a recent item.
            showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Adding____"));
            JalsaLinAlbumInfo iInfo = (JalsaLinAlbumInfo) info;
            // A favorite takes precedence; the recent item is used only when FavoriteItem is null.
            FavoriteItem item = iInfo.FavoriteItem;
            if (item != null) {
                addFavorite(item);
            } else {
                RecentItem recent = iInfo.RecentItem;
                if (recent != null) {
                    addRecentFavorite(recent);
                } else {
                    dismissLoadingView();
                }
            }

        }
    }

    @Override
    public void optionUnfavorite() {
        if (!hasMoreDialog()) {
            return;
        }

        // Mirror of optionFavorite, with the deleting text and removeFavorite or
        // removeRecentFavorite as the request.
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && info instanceof JalsaLinAlbumInfo) {
            showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Deleting____"));
            JalsaLinAlbumInfo iInfo = (JalsaLinAlbumInfo) info;
            FavoriteItem item = iInfo.FavoriteItem;
            if (item != null) {
                removeFavorite(item);
            } else {
                RecentItem recent = iInfo.RecentItem;
                if (recent != null) {
                    removeRecentFavorite(recent);
                } else {
                    dismissLoadingView();
                }
            }
        }
    }

    /**
     * Handles every favorite-list response, from the initial load and from reloads. It fills
     * details and then stores the list; metadata lookups start only when the response is not
     * marked cached.
     */
    class FavoriteStationsListener implements JalsaLinRequestAction.ListCallback {
        @Override
        public void onSuccess(List items, boolean cached) {
            Log.i("IHeartRadioMyStations1", "FavoriteStationsListener onSuccess");
            // Details are filled before the list is stored, so the first redraw already shows any
            // names found directly.
            fillFavoriteDetails(items);
            setFavoriteItems(items);
            // A cached response skips the per-station lookups; a later fresh response that has
            // blanks starts them.
            if (!cached) {
                fetchFavoriteMetadata();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            Log.i("IHeartRadioMyStations1", "FavoriteStationsListener onFailure");
            // On failure, storing null clears the favorite section and redraws before the error
            // tip appears; the recent section is kept.
            setFavoriteItems(null);
            String message = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Fail");
            WAApplication.instance.showDialogTip(getActivity(), true, message);
        }
    }

    /**
     * Feeds station metadata into applyFavoriteMetadata. A failure or a null map is replaced with
     * a map holding the string "null" for both name and description.
     */
    class FavoriteMetadataListener implements JalsaLinRequestAction.MapCallback {
        @Override
        public void onSuccess(String stationId, Object contentObject, boolean cached) {
            Map metadata = (Map) contentObject;
            applyMetadataOrDefault(stationId, metadata, cached);
        }

        @Override
        public void onError(Throwable t, String stationId) {
            Map metadata = new HashMap();
            metadata.put("name", "null");
            metadata.put("description", "null");
            applyFavoriteMetadata(stationId, metadata);
        }

        /**
         * The cached flag is accepted but not used; cached and fresh metadata are applied the same
         * way.
         */
        public void applyMetadataOrDefault(String stationId, Map metadata, boolean cached) {
            if (metadata == null) {
                metadata = new HashMap();
                metadata.put("name", "null");
                metadata.put("description", "null");
            }
            applyFavoriteMetadata(stationId, metadata);
        }
    }

    /**
     * Feeds artist descriptions into applyFavoriteDescriptionByArtist. An error or an empty
     * description becomes the string "null", which passes that method's blank check.
     */
    class FavoriteArtistListener implements JalsaLinRequestAction.MapCallback {
        @Override
        public void onSuccess(String artistId, Object contentObject, boolean cached) {
            String artistDescription = (String) contentObject;
            applyFavoriteDescription(artistId, artistDescription, cached);
        }

        @Override
        public void onError(Throwable t, String artistId) {
            // On error the string "null" is stored as the artist for every favorite with this
            // artistId.
            applyFavoriteDescriptionByArtist(artistId, "null");
        }

        public void applyFavoriteDescription(String artistId, String artistDescription, boolean cached) {
            // Only null or zero-length text is replaced here; any other value is passed on
            // unchanged.
            if (TextUtils.isEmpty(artistDescription)) {
                artistDescription = "null";
            }

            applyFavoriteDescriptionByArtist(artistId, artistDescription);
        }
    }

    /**
     * Recent-list counterpart of FavoriteStationsListener, with the same fill, store and
     * conditional lookup steps.
     */
    class RecentStationsListener implements JalsaLinRequestAction.ListCallback {
        @Override
        public void onSuccess(List items, boolean cached) {
            Log.i("IHeartRadioMyStations1", "RecentStationsListener onSuccess");
            fillRecentDetails(items);
            setRecentItems(items);
            // Lookups start only for non-cached responses, so a cached response leaves blanks
            // until a later fresh one arrives.
            if (!cached) {
                fetchRecentMetadata();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            Log.i("IHeartRadioMyStations1", "RecentStationsListener onFailure");
            setRecentItems(null);
            String message = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Fail");
            WAApplication.instance.showDialogTip(getActivity(), true, message);
        }
    }

    /**
     * Recent counterpart of FavoriteMetadataListener; the answers go to applyRecentMetadata, keyed
     * by libraryId.
     */
    class RecentMetadataListener implements JalsaLinRequestAction.MapCallback {
        @Override
        public void onSuccess(String stationId, Object contentObject, boolean cached) {
            Map metadata = (Map) contentObject;
            applyRecentMetadataOrDefault(stationId, metadata, cached);
        }

        @Override
        public void onError(Throwable t, String stationId) {
            Map metadata = new HashMap();
            metadata.put("name", "null");
            metadata.put("description", "null");
            applyRecentMetadata(stationId, metadata);
        }

        /**
         * A null map becomes the string "null" map, so applyRecentMetadata receives a non-empty
         * map and the redraw happens.
         */
        public void applyRecentMetadataOrDefault(String stationId, Map metadata, boolean cached) {
            if (metadata == null) {
                metadata = new HashMap();
                metadata.put("name", "null");
                metadata.put("description", "null");
            }
            applyRecentMetadata(stationId, metadata);
        }
    }

    /**
     * Recent counterpart of FavoriteArtistListener; the id it receives is the stationId sent by
     * fetchRecentMetadata.
     */
    class RecentArtistListener implements JalsaLinRequestAction.MapCallback {
        @Override
        public void onSuccess(String artistId, Object contentObject, boolean cached) {
            String artistDescription = (String) contentObject;
            applyRecentDescription(artistId, artistDescription, cached);
        }

        @Override
        public void onError(Throwable t, String artistId) {
            applyRecentDescriptionByArtist(artistId, "null");
        }

        public void applyRecentDescription(String artistId, String artistDescription, boolean cached) {
            if (TextUtils.isEmpty(artistDescription)) {
                artistDescription = "null";
            }

            applyRecentDescriptionByArtist(artistId, artistDescription);
        }
    }

    /**
     * Opens the options dialog for a tapped entry. It wraps the entry in a one-element album list
     * at index 0, marks it as a favorite candidate, sets the menu from the cache and starts an
     * async refresh of that menu.
     */
    class ItemClickListener implements MyStationsAdapter.OnFavoriteClickListener {

        @Override
        public void onItemClicked(Object object) {
            AlbumSelection item = (AlbumSelection) object;
            handleFavoriteClick(item);
        }

        /**
         * Does nothing when the selection, its AlbumInfo or the expected subtype is missing, or
         * when neither item is present.
         */
        public void handleFavoriteClick(AlbumSelection selection) {
            if (selection != null) {
                AlbumInfo aInfo = selection.albumInfo;

                if (aInfo != null) {
                    if (aInfo instanceof JalsaLinAlbumInfo) {
                        JalsaLinAlbumInfo info = (JalsaLinAlbumInfo) aInfo;
                        List items = new ArrayList();

                        FavoriteItem item = info.FavoriteItem;
                        if (item != null) {
                            items.add(JalsaLinAlbumInfo.convert(item));
                            setAlbumInfos(items, 0);
                            setWiiMFavorite(true);

                            // The menu is set from the cache first so the dialog opens with a
                            // state; requestFavoriteMenu may change it after the fetch returns.
                            refreshFavoriteMenu(item);
                            requestFavoriteMenu(item);
                            // Index 2's visibility depends only on the item and the config, so it
                            // is set once here.
                            updateFavoriteMenuVisibility(item);

                            showDlg(cview);
                        } else {
                            // Recent entries take the same path, using the recent-item versions of
                            // each helper.
                            RecentItem rItem = info.RecentItem;
                            if (rItem != null) {
                                items.add(JalsaLinAlbumInfo.convert(rItem));
                                setAlbumInfos(items, 0);
                                setWiiMFavorite(true);

                                refreshRecentMenu(rItem);
                                requestRecentMenu(rItem);

                                updateRecentMenuVisibility(rItem);

                                showDlg(cview);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays the tapped entry, with favorites taking precedence over recent items.
     */
    class ItemOptionsListener implements MyStationsAdapter.OnRecentClickListener {

        @Override
        public void onItemClicked(Object object) {
            AlbumSelection item = (AlbumSelection) object;
            handleItemOptions(item);
        }

        /**
         * Returns without action on a null selection, a null AlbumInfo, an AlbumInfo of another
         * type, or an entry holding neither item.
         */
        public void handleItemOptions(AlbumSelection selection) {
            if (selection != null) {
                AlbumInfo aInfo = selection.albumInfo;

                if (aInfo != null) {
                    if (aInfo instanceof JalsaLinAlbumInfo) {
                        JalsaLinAlbumInfo info = (JalsaLinAlbumInfo) aInfo;
                        // A favorite takes precedence, so an entry holding both items is played
                        // through playFavorite.
                        FavoriteItem item = info.FavoriteItem;
                        if (item != null) {
                            playFavorite(item);
                        } else {
                            RecentItem rItem = info.RecentItem;
                            if (rItem != null) {
                                playRecent(rItem);
                            }
                        }
                    }
                }
            }
        }
    }
}
