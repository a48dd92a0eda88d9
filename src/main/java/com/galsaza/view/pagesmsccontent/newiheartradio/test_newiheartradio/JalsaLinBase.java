/*
 * Shared base of the jalsaLin pages. initPageView adapts the inherited page setup through
 * overridable hooks: title bar, search box, empty-view retry, refresh, and load-more. It wires
 * pull-to-refresh on whichever of gridView or listView a subclass has set. Option ids from the
 * song-options dialog are routed to unfavorite, favorite or preset, and visibility changes from
 * several alias methods all pass through showOption. Playback checks compare a station id with the
 * current speaker's jalsaLin album info, and the explicit-content mode decides whether custom
 * stations may play. Favorite add and remove results end in finishChange, which closes the loading
 * view and dialog, shows a tip and broadcasts the change on success.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.List;

import app.net.retry.ResponseCallback;
import app.playitem.FavoriteItem;
import app.resources3.ResourceUtils;
import audio.SourceTypeUtils;
import config.AppConfig;
import settings.ExplicitContentSetting;

/**
 * Base of the internet-radio (jalsaLin) pages: their grid, the song options dialog with its three
 * entries (0 remove from favorites, 1 add to favorites, 2 preset), the add/remove callbacks, and
 * the checks shared by the pages before they play.
 */
public class JalsaLinBase extends FragTabBackBase {

    /**
     * Set by subclasses; initPageView prefers the grid when both are present.
     */
    protected PTRGridView gridView;
    protected PTRListView listView;
    /**
     * Taken from the application when the fragment object is constructed.
     */
    protected Resources resources = WAApplication.instance.getResources();
    /**
     * Main-looper handler, used for the delayed loading-view dismissal in openPlayView.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null until a subclass assigns one.
     */
    protected FavoriteCallback favoriteCallback = null;
    protected PlaylistCallback playlistCallback = null;
    protected PlaylistCallback unfavoriteCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the option set is in place while the base's onCreate runs.
        setSONG_OPTIONS(IHEARRADIO_SONG_OPTIONS);
        super.onCreate(savedInstanceState);
    }

    /** Pages shown inside the main page's tabs have no header of their own. */
    protected boolean hasTitleBar() {
        return true;
    }

    protected boolean isSearchVisible() {
        return true;
    }

    /** Whether the grid or list also loads on a pull from its end. */
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /** A pull from the top of the page's grid or list. */
    protected void onRefresh() {
    }

    /** A tap on the page's empty view. */
    protected void onRetry() {
    }

    /** Each time the page comes to the front. */
    protected void onPageShown() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called after the base resume, on every return to the front.
        onPageShown();
    }

    @Override
    public void initPageView(View view) {
        super.initPageView(view);
        View header = view.findViewById(R.id.vheader);
        // Hidden only when the layout has a header and the page declares it has no title bar.
        if (header != null && !hasTitleBar()) {
            header.setVisibility(View.GONE);
        }
        View search = view.findViewById(R.id.vsearch);
        if (search != null) {
            search.setVisibility(isSearchVisible() ? View.VISIBLE : View.GONE);
        }
        View empty = view.findViewById(R.id.emtpy_layout);
        if (empty != null) {
            // The layout id is used as spelled.
            empty.setOnClickListener(v -> onRetry());
        }
        PullToRefreshBase pullView = gridView != null ? gridView : listView;
        if (pullView != null) {
            // BOTH allows pulls from the top and the end; otherwise only a pull from the top
            // works.
            pullView.setMode(isLoadMoreEnabled() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    onRefresh();
                    // Completes right after onRefresh returns, so the pull indicator closes
                    // without waiting for any load the hook starts.
                    refreshView.onRefreshComplete();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // A pull from the end only closes the indicator; no load starts here.
                    refreshView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public boolean hasMoreDialog() {
        return true;
    }

    @Override
    protected void songOptionClicked(int id) {
        // Ids 0, 1 and 2 match the dialog entries; any other id is ignored.
        if (id == 0) {
            optionUnfavorite();
        } else if (id == 1) {
            optionFavorite();
        } else if (id == 2) {
            optionPreset();
        }
    }

    /** Presets the station chosen in the options dialog. */
    @Override
    public void optionPreset() {
        // Does nothing without a dialog or its item list.
        if (dlgSongOptions == null || dlgSongOptions.items == null) return;
        // The dialog's position indexes its own item list; anything other than JalsaLinAlbumInfo
        // is skipped.
        Object selected = dlgSongOptions.items.get(dlgSongOptions.position);
        if (!(selected instanceof JalsaLinAlbumInfo)) return;
        JalsaLinAlbumInfo info = (JalsaLinAlbumInfo) selected;
        // The dialog closes before the preset flow starts.
        dlgSongOptions.dismiss();
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = cview;
        item.title = info.presetName;
        item.queueName = info.presetName;
        item.searchUrl = info.presetSearchUrl;
        item.strImgUrl = info.albumArtURI;
        item.sourceType = "jalsaLin";
        item.loginUserName = JalsaLinRequestAction.getCurrentUser().userName;
        item.isRadio = true;
        // A radio preset carries no album list.
        item.albumlist = null;
        doPresetRadios(item);
    }

    /** Entry 2 (preset) is offered unless the build hides it. */
    protected void prepareOptionsDialog() {
        // With AppConfig.hideMenuOption true, entry 2 is hidden.
        showOption(!AppConfig.hideMenuOption, 2);
    }

    protected void prepareOptions() {
        prepareOptionsDialog();
    }

    protected void prepareMoreDialog() {
        prepareOptionsDialog();
    }

    /**
     * The index is the dialog entry, 0, 1 or 2. The three methods below each pass straight to this
     * one.
     */
    protected void showOption(boolean visible, int index) {
        setSongOptinoVisibilityRhapsody(index, visible);
    }

    protected void setOptionEnabled(boolean visible, int index) {
        showOption(visible, index);
    }

    protected void setMoreOptionVisible(boolean visible, int index) {
        showOption(visible, index);
    }

    protected void setMenuVisibility(boolean visible, int index) {
        showOption(visible, index);
    }

    /** The empty view of the page, with text when given. */
    protected void showEmptyView(View view, boolean show, String text) {
        // The text is set only when one is given; null keeps the current text.
        showEmptyView(view, show);
        if (text != null) {
            setEmptyText(view, text);
        }
    }

    /** Whether the current speaker plays the jalsaLin station with this id. */
    protected boolean isCurrentlyPlaying(String stationId) {
        DeviceItem device = WAApplication.instance.currentDevice;
        // A null or empty id, or no current device, gives false.
        if (stationId == null || stationId.length() == 0 || device == null) return false;
        DeviceInfoExt ext = device.devInfoExt;
        AlbumInfo albumInfo = ext.albumInfo;
        // True only when the track source is jalsaLin, the album info is a JalsaLinAlbumInfo and
        // its StationID equals the id.
        return SourceTypeUtils.isJalsaLinSource(ext.getDlnaTrackSource()) && albumInfo instanceof JalsaLinAlbumInfo
                && stationId.equals(((JalsaLinAlbumInfo) albumInfo).StationID);
    }

    /**
     * This and the next two methods return isCurrentlyPlaying unchanged.
     */
    protected boolean isStationPlaying(String stationId) {
        return isCurrentlyPlaying(stationId);
    }

    protected boolean isPlaying(String stationId) {
        return isCurrentlyPlaying(stationId);
    }

    protected boolean isCurrentItem(String stationId) {
        return isCurrentlyPlaying(stationId);
    }

    /** Loads a cover into image, with the default album art while loading and on failure. */
    protected void loadImage(ImageView image, String url) {
        // Skipped when detached, since Glide needs the activity.
        if (getActivity() != null) {
            GlideMgtUtil.loadStringRes(getActivity(), image, url, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setPlaceHolderResId(R.drawable.global_album_default).setErrorResId(R.drawable.global_album_default).build(), null);
        }
    }

    /** The favorite custom station seeded by this artist, or "" when there is none. */
    protected String getFavoriteId(String artistId) {
        List favorites = JalsaLinRequestAction.getCachedFavorites(selectedUUID);
        // A null cache skips the loop and yields "".
        for (int i = 0; favorites != null && i < favorites.size(); i++) {
            FavoriteItem item = (FavoriteItem) favorites.get(i);
            // The search type is upper-cased first, so "artist" matches too. The first favorite
            // with the same artistId wins.
            if (item.searchType.toUpperCase().contains("ARTIST") && item.artistId.equals(artistId)) {
                return item.libraryId;
            }
        }
        return "";
    }

    /** Opens the player page; after starting a station, the loading view shows up to 3 s. */
    protected void openPlayView(boolean started) {
        // Shows the content pager when the activity has one.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
        }
        if (started) {
            showLoadingView();
            // After 3000 ms the main handler closes the loading view, whether or not playback has
            // started.
            handler.postDelayed(this::dismissLoadingView, 3000);
        }
    }

    protected void showPlayView(boolean started) {
        openPlayView(started);
    }

    /** Custom stations may hold explicit songs: the explicit-content setting 0 keeps them off. */
    protected boolean isCustomRadioRestricted() {
        // Mode 0 restricts custom stations; 1 or any other value does not.
        return ExplicitContentSetting.getMode() == 0;
    }

    /**
     * This and the next method return the same restriction check.
     */
    protected boolean shouldBlockPlay() {
        return isCustomRadioRestricted();
    }

    protected boolean isFeaturedUnavailable() {
        return isCustomRadioRestricted();
    }

    protected void showCustomRadioRestrictedTip() {
        WAApplication.instance.showDialogTip(getActivity(), true,
                ResourceUtils.getString("jalsalin_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"));
    }

    /**
     * These three methods show the same custom-radio tip.
     */
    protected void showPlayBlockedTip() {
        showCustomRadioRestrictedTip();
    }

    protected void showFeaturedUnavailable() {
        showCustomRadioRestrictedTip();
    }

    protected void showStatusTip() {
        showCustomRadioRestrictedTip();
    }

    private void finishChange(boolean ok, String message) {
        dismissLoadingView();
        // The message is a resource key, looked up at display time.
        WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, message));
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
        // The broadcast goes out only on success and while the fragment is attached.
        if (ok && getActivity() != null) {
            // Other pages can listen for this action to reload their favorites.
            getActivity().sendBroadcast(new Intent("jalsaLin Favorite changed"));
        }
    }

    /** Ends an addition to the favorites. */
    public class FavoriteCallback extends ResponseCallback {
        @Override
        public void onSuccess(Object data) {
            // Also closes the options dialog and sends the change broadcast.
            finishChange(true, "jalsalin_Station_added_to_your_Favorite_Stations");
        }

        @Override
        public void onFailure(Exception e) {
            finishChange(false, "jalsalin_Added_fail");
        }
    }

    /** Ends a removal from the favorites. */
    public class PlaylistCallback extends ResponseCallback {
        @Override
        public void onSuccess(Object data) {
            // The removal texts serve both playlistCallback and unfavoriteCallback, which share
            // this type.
            finishChange(true, "jalsalin_Station_deleted_from_your_Favorite_Stations");
        }

        @Override
        public void onFailure(Exception e) {
            finishChange(false, "jalsalin_Delete_fail");
        }
    }
}
