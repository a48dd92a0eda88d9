/*
 * Fetches the account's recommended stations into a grid, plays one when its cell is tapped, and
 * adds or removes it as a favorite from the adapter's item button. onCreateView builds the view
 * only once, calling initView, bindSlots, initUtils, initPageView and load in that order;
 * bindSlots needs the gridView and adapter that initView creates. The items field holds the last
 * fetched list, and grid taps index into it. The adapter shows that same list. Favorite checks
 * read the cached favorites for selectedUUID, and the like button requests them again before each
 * toggle.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlaybackQueueHelper;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.Arrays;
import java.util.List;

import app.jalsalin.ui.TrackAdapter;
import app.playitem.FavoriteItem;
import app.playitem.ForYouItem;
import app.resources3.ResourceUtils;

/**
 * The "For You" tab of the radio service's main page: the stations recommended to the account. A
 * tap plays the station; the like button adds it to the favorites, or removes it when it is one.
 */
public class JalsaLinForYou extends JalsaLinBase {
    /**
     * Created in initView. load's callback and bindSlots both use it, so it must exist before load
     * runs.
     */
    private TrackAdapter adapter;
    /**
     * Null until the first successful load. A failed load keeps the previous list.
     */
    private List items;

    /**
     * Case-insensitive, so a type of "live" or "LIVE_STATION" counts as live. Every other type
     * goes down the non-live (CR) path in play, isFavorite and toggleFavorite.
     */
    private boolean isLive(ForYouItem item) {
        return item.type.toUpperCase().contains("LIVE");
    }

    private void load() {
        // Both callbacks dismiss this loading view, whether the request succeeds or fails.
        showLoadingView();
        JalsaLinRequestAction.requestForYou(false, new JalsaLinRequestAction.ListCallback() {
            @Override
            public void onSuccess(List list, boolean flag) {
                dismissLoadingView();
                items = list;
                adapter.setTracks(list);
                // The empty view is shown with the "No results" text when the list is null or has
                // zero entries, and hidden otherwise.
                showEmptyView(cview, list == null || list.isEmpty(), ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
            }

            @Override
            public void onFailure(Throwable e) {
                dismissLoadingView();
                // The previous items and adapter rows are left as they were, but the empty view is
                // shown.
                showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
            }
        });
    }

    private void play(ForYouItem item) {
        // The custom-radio restriction only blocks non-live stations; a live station skips this
        // check.
        if (!isLive(item) && isCustomRadioRestricted()) {
            showCustomRadioRestrictedTip();
            return;
        }
        // Tapping the station that is already playing only opens the player view (false) instead
        // of queuing it again.
        if (isCurrentlyPlaying(item.trackId)) {
            openPlayView(false);
            return;
        }
        // Queues one radio source whose SearchUrl is the play item's track URL, with a single
        // placeholder AlbumInfo at index 0.
        SourceItemBase source = new SourceItemBase();
        source.Name = item.trackName;
        source.Source = "jalsaLin";
        source.SearchUrl = item.toPlayItem().getTrackUrl();
        source.isRadio = true;
        source.Quality = "0";
        source.hasMedia = false;
        PlaybackQueueHelper.playSourceList(source, Arrays.asList(new AlbumInfo()), 0);
        openPlayView(true);
    }

    /** Live stations are favorites by library id, artist radios by the artist they are seeded with. */
    private boolean isFavorite(ForYouItem item) {
        // Reads only the cached list and makes no request. A null cache means nothing is a
        // favorite.
        List favorites = JalsaLinRequestAction.getCachedFavorites(selectedUUID);
        for (int i = 0; favorites != null && i < favorites.size(); i++) {
            FavoriteItem favorite = (FavoriteItem) favorites.get(i);
            // Example: a live item with trackId "123" matches a favorite with sourceType "LR" and
            // libraryId "123". It does not match one with sourceType "CR" and artistId "123",
            // which only matches a non-live item.
            if (isLive(item) ? favorite.sourceType.contains("LR") && item.trackId.equals(favorite.libraryId)
                    : favorite.sourceType.contains("CR") && item.trackId.equals(favorite.artistId)) {
                return true;
            }
        }
        return false;
    }

    private void toggleFavorite(ForYouItem item) {
        // Both callbacks are created on first use and then reused for later toggles.
        if (favoriteCallback == null) favoriteCallback = new FavoriteCallback();
        if (playlistCallback == null) playlistCallback = new PlaylistCallback();
        // The decision uses isFavorite's cached state. A live station is deleted by its trackId;
        // an artist radio is deleted by the favorite id that getFavoriteId looks up from the
        // trackId.
        if (isFavorite(item)) {
            showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Deleting____"));
            if (isLive(item)) {
                JalsaLinRequestAction.deleteStation("LR", item.trackId, playlistCallback);
            } else {
                JalsaLinRequestAction.deleteStation("CR", getFavoriteId(item.trackId), playlistCallback);
            }
        } else {
            showLoadingView(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Adding____"));
            if (isLive(item)) {
                JalsaLinRequestAction.addLiveStation(item.trackId, favoriteCallback);
            } else {
                // Non-live stations are added by trackId, with both other arguments null.
                JalsaLinRequestAction.addFavorite(item.trackId, null, null, favoriteCallback);
            }
        }
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh and retry both run the same full reload.
        load();
    }

    @Override
    protected void onRetry() {
        load();
    }

    @Override
    public void initView() {
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        adapter = new TrackAdapter(this);
        adapter.setEditMode(bAlarmMode);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        // The position indexes items, which holds the same list the adapter was given in load.
        gridView.setOnItemClickListener((parent, view, position, id) -> play((ForYouItem) items.get(position)));
        adapter.setItemClickListener((position, list) -> {
            // The favorites are refreshed first, so the like button acts on the current state.
            JalsaLinRequestAction.requestFavorites(selectedUUID, 999, 0, false, new JalsaLinRequestAction.ListCallback() {
                @Override
                public void onSuccess(List favorites, boolean flag) {
                    // The fetched favorites list is not read here; isFavorite checks the cached
                    // list instead.
                    toggleFavorite((ForYouItem) list.get(position));
                }

                @Override
                public void onFailure(Throwable e) {
                    // On failure nothing is toggled; only the failure tip is shown.
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Fail"));
                }
            });
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the existing view without rebuilding it or loading again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_listview, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
            load();
        }
        return cview;
    }
}
