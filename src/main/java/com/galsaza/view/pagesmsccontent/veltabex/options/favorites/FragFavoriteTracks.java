/*
 * Shows a list of favorite tracks from VeltabexApi, narrowed by a text box and by the genre
 * selection in FragVeltabexFavorites.genresFilter. A tap plays a track, and a long press opens an
 * options dialog for it. onResume either re-filters the tracks it already has or loads them: a
 * list from getFavorites is shown at once, then fetchFavorites refreshes it through apiCallback.
 * Every filter pass goes through refreshList onto one single-thread executor, which runs the genre
 * pass and then the text match, and posts the result back through the handler to the adapter and
 * the empty-state view. tracks is the source list; currentItem and searchUrl are set by a long
 * press and read by the option handlers; initView must run before bindSlots, because the listeners
 * use the views it finds.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.favorites;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.observable.MessageItem;
import com.galsaza.model.veltabex.observable.MessageType;
import com.galsaza.model.veltabex.playlist.GenresItem;
import com.galsaza.model.veltabex.search.SearchTracksItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.TabVeltabexMgtActivity;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.playlist3.PlayMusicListFactory;
import app.veltabex.VeltabexApi;
import app.veltabex.VeltabexApiUrls;
import app.veltabex.VeltabexPlayerConfig;
import app.veltabex.adapter.TrackListAdapter;
import app.pririlor.VeltabexHelper;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import config.ThemeColors;
import p9.ThreadUtils2;
import analytics.Analytics;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * The fragment of Veltabex -> Favorites -> Tracks.
 */
public class FragFavoriteTracks extends FragVeltabexBase {
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * fragment. All view updates from the executor and from the API callbacks go through it.
     */
    private Handler handler = new Handler();
    private ImageView icon;
    private RelativeLayout container = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyHint = null;

    private EditText filterEdit = null;
    private ImageView filterClear = null;

    private String filterText;

    /**
     * The full favorites list. It is refilled in place or replaced by loadTracks and by the fetch
     * callback, and shrunk by removeFromFavorites.
     */
    private List tracks = new ArrayList();
    /**
     * Result of the genre pass only. When no genre filter is set, it is the same list object as
     * tracks, not a copy.
     */
    private List filteredTracks = new ArrayList();

    TrackListAdapter adapter = null;

    private Resources resources;
    private ExecutorService executor;

    /**
     * Item picked by the latest long press. Favorite add and remove and the option handlers act on
     * it, not on the row last tapped.
     */
    private VeltabexBaseItem currentItem;
    /**
     * Copied from the long-pressed item and used as the queue SearchUrl for play next.
     */
    private String searchUrl = "";
    private int lastPosition = 0;

    /**
     * Builds a local queue source for the page of favorites that holds the track, then either
     * passes it to alarm selection or starts playback. The local queueSourceItem hides the field
     * of the same name.
     */
    private void playTrack(SearchTracksItem item) {
        String name = ResourceUtils.getString("veltabex_Veltabex")
                + " " + ResourceUtils.getString("veltabex_Favorites").toLowerCase()
                + " " + ResourceUtils.getString("veltabex_Tracks").toLowerCase();
        SourceItemBase queueSourceItem = new SourceItemBase();
        queueSourceItem.PicUrl = item.album_image_large;
        String alarmName = name + "-" + item.title;
        // The rights check runs first, so a blocked track is neither played nor given to the
        // alarm; the dialog text is formatted with the track title.
        if (!item.displayable) {
            String errorMsg = String.format(ResourceUtils.getString("veltabex_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ"), item.title);
            WAApplication.instance.showDialogTip(getActivity(), true, errorMsg);
            return;
        }

        queueSourceItem.Source = "Veltabex";
        queueSourceItem.Name = ResourceUtils.getString("veltabex_Veltabex")
                + " " + ResourceUtils.getString("veltabex_Favorites").toLowerCase()
                + " " + ResourceUtils.getString("veltabex_Tracks").toLowerCase();
        queueSourceItem.Quality = "" + VeltabexPlayerConfig.getInstance().getQuality();
        queueSourceItem.requestQuality = VeltabexHelper.INSTANCE.getRequestQuality();
        // The URL asks for the page of 50 favorites that contains the track's realPosition.
        // LastPlayIndex is the track's index inside that page plus one, e.g. index 4 gives "5".
        queueSourceItem.SearchUrl = VeltabexApiUrls.userFavoritesUrl("tracks", getPageStart(item.realPosition), 50);
        queueSourceItem.LastPlayIndex = String.valueOf(getPageItemIndex(item.realPosition) + 1);
        // In alarm mode the source takes the track-specific name and goes to selectAlarmTrack;
        // nothing is played.
        if (bAlarmMode) {
            queueSourceItem.Name = alarmName;
            selectAlarmTrack(queueSourceItem);
            return;
        }

        // Holds one new AlbumInfo per entry in tracks, so its length matches the loaded list. The
        // start index passed with it is the in-page index.
        List albums = new ArrayList();
        for (int i = 0; i < tracks.size(); i++) {
            AlbumInfo ai = new AlbumInfo();
            albums.add(ai);
        }
        Analytics.getInstance().trackEvent("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createVeltabexTrackList(queueSourceItem.Name, "from_favorite"));
        PlaybackQueueHelper.playSourceList(queueSourceItem, albums, getPageItemIndex(item.realPosition));
        // Waiting
        withWaiting3sShowing();
    }


    /**
     * Dispatches on option_Type: 3 adds or removes the favorite depending on isFavorite, 4 opens
     * TabVeltabexMgtActivity, 5 plays next, 10 adds to the queue, 6 opens the artist and 7 opens
     * the album. Any other value does nothing. Options that read track fields return early when
     * currentItem is not a SearchTracksItem.
     */
    private void handleOption(SongOptionItem oItem) {
        // Add to / remove from favorites
        if (oItem.option_Type == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (oItem.option_Type == 4) {
            // The intent is created before the type check, so a non-track item leads to a return
            // without starting anything.
            Intent intent = new Intent(getActivity(), TabVeltabexMgtActivity.class);
            if (!(currentItem instanceof SearchTracksItem)) {
                return;
            }
            SearchTracksItem searchTracksItem = (SearchTracksItem) currentItem;
            VeltabexNewReleasesItem newRelease = new VeltabexNewReleasesItem();
            newRelease.artist_name = searchTracksItem.album_artist_name;
            newRelease.title = searchTracksItem.title;
            newRelease.id = searchTracksItem.id;
            // A one-element array holding only the track's id and title, passed on as a
            // Serializable List. This local name hides the tracks field.
            NewReleaseDetailTracks[] tracks = {new NewReleaseDetailTracks()};
            tracks[0].id = searchTracksItem.id;
            tracks[0].title = searchTracksItem.title;
            intent.putExtra("TabVeltabexMgtActivity_data_item", newRelease);
            intent.putExtra("TabVeltabexMgtActivity_tracks", (Serializable) Arrays.asList(tracks));
            startActivity(intent);
        } else if (oItem.option_Type == 5) {
            // Play next
            queueSourceItem.clear(queueSourceItem);
            // The shared queueSourceItem field is refilled before addToPlayNext. Its SearchUrl is
            // the URL saved at the long press, not the page URL that playTrack builds.
            queueSourceItem.Name = "CurrentQueue";
            queueSourceItem.Source = "Veltabex";
            queueSourceItem.SearchUrl = searchUrl;
            queueSourceItem.isRadio = false;
            queueSourceItem.Quality = "" + VeltabexPlayerConfig.getInstance().getQuality();
            queueSourceItem.requestQuality = VeltabexHelper.INSTANCE.getRequestQuality();
            addToPlayNext(oItem);
        } else if (oItem.option_Type == 10) {
            optionAddToQueue();
        } else if (oItem.option_Type == 6) {
            // Open the artist
            if (!(currentItem instanceof SearchTracksItem)) {
                return;
            }
            SearchTracksItem item = (SearchTracksItem) currentItem;
            // The release item carries only the artist name and id.
            VeltabexNewReleasesItem fakeItem = new VeltabexNewReleasesItem();
            fakeItem.artist_name = item.album_artist_name;
            fakeItem.artist_id = item.album_artist_id;
            VeltabexPlayHelper.INSTANCE.openNewRelease(this, fakeItem);
        } else if (oItem.option_Type == 7) {
            // Open the album detail
            if (!(currentItem instanceof SearchTracksItem)) {
                return;
            }
            SearchTracksItem item = (SearchTracksItem) currentItem;
            VeltabexNewReleasesItem fakeItem = item.coverReleaseItem(item);
            FragVeltabexDetail fragVeltabexDetail = new FragVeltabexDetail();
            fragVeltabexDetail.setCurrentItem(fakeItem);
            // Pushes the detail page onto the root fragment's stack when one is found. Otherwise
            // it replaces the R.id.vfrag container through the activity.
            Fragment rootF = FragmentNavigator.findRootFragment(this);
            if (rootF != null) {
                FragmentNavigator.replaceFragment(rootF, fragVeltabexDetail, true);
            } else {
                FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, fragVeltabexDetail, true);
            }
        }
    }

    /**
     * Runs on the executor through filterTracks. It writes filteredTracks from tracks, using the
     * shared genre selection in FragVeltabexFavorites.
     */
    private void applyGenreFilter() {
        // With nothing loaded, the empty state is shown and filteredTracks is emptied.
        if (tracks == null || tracks.size() <= 0) {
            showEmptyState(true);
            filteredTracks = new ArrayList();
            return;
        }
        if (filteredTracks == null) {
            filteredTracks = new ArrayList();
        }
        List genreFilters = FragVeltabexFavorites.genresFilter;
        // With no genre filter list, filteredTracks becomes tracks itself. Every item then passes,
        // including entries that are not SearchTracksItem.
        if (genreFilters == null || genreFilters.size() <= 0) {
            filteredTracks = tracks;
            return;
        }
        List filteredList = new ArrayList();

        // A track is kept when any id in its album_genre_path equals the id of any checked
        // GenresItem. Tracks with no genre path are dropped, and a filter list with nothing
        // checked keeps none. Example: a path of [10, 64] with "64" checked matches at j = 1.
        for (int i = 0, count = tracks.size(); i < count; i++) {
            VeltabexBaseItem item = (VeltabexBaseItem) tracks.get(i);
            if (!(item instanceof SearchTracksItem)) {
                continue;
            }
            SearchTracksItem track = (SearchTracksItem) item;
            if (track.album_genre_path == null || track.album_genre_path.size() == 0) {
                continue;
            }
            genres:
            for (int j = 0; j < track.album_genre_path.size(); j++) {
                Integer genrePathInt = track.album_genre_path.get(j);
                int genrePath = genrePathInt.intValue();
                for (int k = 0, cnt = genreFilters.size(); k < cnt; k++) {
                    VeltabexBaseItem filter = (VeltabexBaseItem) genreFilters.get(k);
                    if(!(filter instanceof GenresItem)) {
                    	continue;
                    }
					GenresItem itemFilter = (GenresItem) filter;
                    if (itemFilter.bChecked) {
                        // The filter id goes through Integer.parseInt, so it must be a decimal
                        // integer string or a NumberFormatException is thrown.
                        if (genrePath == Integer.parseInt(itemFilter.id)) {
                            filteredList.add(item);
                            // The labeled break leaves both inner loops, so a track that matches
                            // several checked genres is added only once.
                            break genres;
                        }
                    }
                }
            }
        }
        filteredTracks = filteredList;
    }

    // Clear text button click
    private void clearFilterText(View v) {
        filterEdit.setText("");
    }

    /**
     * Runs the genre pass, then keeps items whose title or album_artist_name contains filterText,
     * ignoring case. Example: "bea" matches the title "Beat It" because "BEAT IT" contains "BEA".
     * An empty filterText keeps every genre-passed item; a non-empty one also drops entries that
     * are not SearchTracksItem.
     */
    private void filterTracks() {
        applyGenreFilter();
        List filteredList = new ArrayList();

        if (!(filteredTracks == null || filteredTracks.isEmpty())) {
            if (TextUtils.isEmpty(filterText)) {
                filteredList.addAll(filteredTracks);
            } else {
                Iterator it = filteredTracks.iterator();
                while (it.hasNext()) {
                    VeltabexBaseItem baseItem = (VeltabexBaseItem) it.next();
                    if (!(baseItem instanceof SearchTracksItem)) {
                        continue;
                    }
                    // Both sides are upper-cased with Locale.ROOT, so the match does not change
                    // with the device locale.
                    if ((!TextUtils.isEmpty(baseItem.title)
                            && baseItem.title.toUpperCase(Locale.ROOT)
                            .contains(filterText.toUpperCase(Locale.ROOT)))
                            || (!TextUtils.isEmpty(((SearchTracksItem) baseItem).album_artist_name)
                            && ((SearchTracksItem) baseItem).album_artist_name.toUpperCase(Locale.ROOT)
                            .contains(filterText.toUpperCase(Locale.ROOT)))) {
                        filteredList.add(baseItem);
                    }
                }
            }
        }

        // The adapter always gets this newly built list, never tracks or filteredTracks itself.
        final List items = filteredList;

        if (handler == null) {
            return;
        }
        // View work goes back to the handler thread. The empty state follows the final count, so a
        // text filter that matches nothing also shows the no-tracks hint.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (items.size() == 0) {
                    showEmptyState(true);
                } else {
                    showEmptyState(false);
                }
                if (adapter == null) {
                    return;
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    // Add to favorites.
    private void addToFavorites() {
        if (!(currentItem instanceof SearchTracksItem)) {
            return;
        }
        // id and title are captured now because another long press can replace currentItem before
        // the callback runs.
        final String id = currentItem.id;
        final String title = currentItem.title;
        // Either outcome shows a tip dialog through the handler, with the track title put in front
        // of the message. The list is not refreshed here.
        VeltabexApi.addFavorite("track_ids", id, new VeltabexApi.ApiCallback() {
            @Override
            public void onFailure(Throwable error, int code) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = title + " " + ResourceUtils.getString("veltabex_Added_failed").toLowerCase();
                        WAApplication.instance.showDialogTip(getActivity(), true, msg);
                    }
                });
            }

            @Override
            public void onSuccess(List data) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = title + " " + ResourceUtils.getString("veltabex_added_to_favorites").toLowerCase();
                        WAApplication.instance.showDialogTip(getActivity(), true, msg);
                    }
                });
            }
        });
    }

    // Remove from favorites
    private void removeFromFavorites() {
        if (!(currentItem instanceof SearchTracksItem)) {
            return;
        }
        // The item is kept so it can be removed from tracks after success. Without an id no
        // request is sent, and a failed request changes nothing.
        final String trackid = currentItem.id;
        final VeltabexBaseItem removedItem = currentItem;
        if (TextUtils.isEmpty(trackid)) {
            return;
        }
        VeltabexApi.removeFavorite("track_ids", trackid, new VeltabexApi.ApiCallback() {
            @Override
            public void onFailure(Throwable error, int code) {

            }

            @Override
            public void onSuccess(List data) {
                // Adjust playIdx
                boolean needCorrect = false;
                // A null searchUrl on the removed item becomes "", so only entries with an equal,
                // non-null URL are compared.
                String url = removedItem.searchUrl;
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                if (tracks == null || tracks.isEmpty()) {
                    return;
                }
                // Entries that share the removed item's searchUrl and come after it in tracks have
                // realPosition lowered by one, but only when it is above 0. needCorrect is set
                // after the check, so the removed item itself is not shifted. Example: positions
                // 3, 4, 5 on one URL, removing 3, gives 4→3 and 5→4.
                Iterator it = tracks.iterator();
                while (it.hasNext()) {
                    VeltabexBaseItem compareItem = (VeltabexBaseItem) it.next();
                    if (compareItem == null) {
                        continue;
                    }
                    if (url.equals(compareItem.searchUrl)) {
                        if (needCorrect && compareItem.realPosition > 0) {
                            compareItem.realPosition -= 1;
                        }
                    }
                    if (trackid.equals(compareItem.id)) {
                        needCorrect = true;
                    }
                }

                // Refresh list
                tracks.remove(removedItem);
                // The removed object is taken out of tracks, then a new filter pass is queued.
                refreshList();
            }
        });
    }

    // Callback
    private void dismissSongOptions2() {
        // The dialog flag is cleared before the dismiss.
        bShowDlg = false;
        dlgSongOptions.dismiss();
    }

    // Callback
    private void onOptionSelected(int pos, List oList) {
        // pos is checked against the list size. handleOption runs before the dialog closes, and
        // the dialog is dismissed even when oList is null or pos is out of range.
        bShowDlg = false;
        if (oList != null) {
            if (oList.size() > pos) {
                SongOptionItem oItem = (SongOptionItem) oList.get(pos);
                handleOption(oItem);
            }
        }
        dlgSongOptions.dismiss();
    }

    /**
     * Creates the single-thread executor on first use, so filter passes and track replacements run
     * one at a time, in the order they were submitted. After onDestroy sets it to null, the next
     * call creates a new one.
     */
    private void refreshList() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> filterTracks());
    }

    /**
     * A list returned at once by getFavorites is shown immediately; if there is none, a loading
     * view or dialog appears. In both cases fetchFavorites then starts, with a limit argument of
     * 100, and reports to apiCallback.
     */
    private void loadTracks() {
        showEmptyState(false);
        List cachedTracks = VeltabexApi.getFavorites("tracks", 100);
        if (cachedTracks != null && !cachedTracks.isEmpty()) {
            // When tracks already has entries, it is refilled so the same list object stays in
            // use; otherwise tracks takes over the returned list.
            if (this.tracks != null && this.tracks.size() > 0) {
                this.tracks.clear();
                this.tracks.addAll(cachedTracks);
            } else {
                this.tracks = cachedTracks;
            }
            refreshList();
        } else {
            // use special dialog
            if (AppConfig.useSpecialDialog) {
                musicSourceDialogItem.cxt = getActivity();
                musicSourceDialogItem.message = ResourceUtils.getString("");
                musicSourceDialogItem.visible = true;
                musicSourceDialogItem.bNavigationBackClick = true;
                musicSourceDialogItem.bAutoDefineDialog = true;
                showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
            } else {
                showLoadingView();
            }
        }
        VeltabexApi.fetchFavorites("tracks", 100, apiCallback);
    }

    /**
     * Callback shared by fetchFavorites. Both outcomes first end pull-to-refresh and close the
     * loading view on the handler thread.
     */
    VeltabexApi.ApiCallback apiCallback = new VeltabexApi.ApiCallback() {
        @Override
        public void onFailure(Throwable error, int errorId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    if (AppConfig.useSpecialDialog) {
                        dismissMusicSourceSpecialDialog();
                    } else {
                        dismissLoadingView();
                    }
                }
            });
            // Even on failure the list is re-filtered, so any cached tracks stay on screen, while
            // the page is there.
            if (getActivity() != null) {
                refreshList();
            }
        }

        @Override
        public void onSuccess(List data) {
            // A reply after the page has gone starts no new executor.
            if (handler == null || getActivity() == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    if (AppConfig.useSpecialDialog) {
                        dismissMusicSourceSpecialDialog();
                    } else {
                        dismissLoadingView();
                    }
                }
            });
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            // The replacement is queued on the same single-thread executor as the filter pass from
            // refreshList below, so that pass runs after tracks holds the new data. A null data
            // leaves tracks as it was.
            executor.execute(() -> {
                if (data != null) {
                    if (tracks != null && tracks.size() > 0) {
                        tracks.clear();
                        tracks.addAll(data);
                    } else {
                        tracks = data;
                    }
                }
            });
            refreshList();
        }
    };

    /**
     * Posts to the handler so it can be called from the executor thread. emptyLayout and emptyHint
     * must already be found by initView.
     */
    final void showEmptyState(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    String hint = ResourceUtils.getString("veltabex_No_tracks_added_to_favorites");
                    emptyHint.setText(hint);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void bindSlots() {
        // Pull mode is disabled in initView, and any refresh that does start is ended at once
        // without loading.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                listView.onRefreshComplete();
            }
        });
        adapter.setOnItemClickListener(new TrackListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The keyboard is hidden first; rows that are not tracks are ignored.
                ThreadUtils2.hideKeyboard(getActivity());
                VeltabexBaseItem item = adapter.getItem(pos);
                if (!(item instanceof SearchTracksItem)) {
                    return;
                }
                playTrack((SearchTracksItem) item);
            }
        });
        adapter.setOnItemLongClickListener(new TrackListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int pos) {
                // A long press that ThreadUtils2.isFastClick reports within its 1000 ms window is
                // ignored.
                if (ThreadUtils2.isFastClick(1000L)) {
                    return;
                }
                // The position, item and its searchUrl are saved for showDlg and handleOption,
                // then loadTrackFavoriteById is called with the item's id.
                selectedIndex = pos;
                currentItem = adapter.getItem(pos);
                if (currentItem != null) {
                    searchUrl = currentItem.searchUrl;
                    loadTrackFavoriteById(((AlbumInfo)currentItem).id);
                }
            }
        });

        filterClear.setOnClickListener(view -> clearFilterText(view));

        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard; filtering already follows each edit
                // through the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ThreadUtils2.hideKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the text, shows the clear button only while text is present,
                // and queues a new filter pass.
                filterText = s.toString();
                filterClear.setVisibility(TextUtils.isEmpty(filterText) ? View.GONE : View.VISIBLE);
                refreshList();
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // The icon gets the tinted drawable only when the resource is found; otherwise its
        // background stays as it is.
        StatusBarUtils.setStatusBarPadding(cview, false);
        Drawable drawable = ResourceUtils.getDrawable("sourcemanage_qobue_020", ThemeColors.hintTextColor);
        if (drawable != null) {
            icon.setBackground(drawable);
        }
    }

    @Override
    public void initView() {
        // Finds the views in cview and creates the adapter. bindSlots dereferences listView,
        // adapter, filterEdit and filterClear, so it must run after this.
        resources = WAApplication.instance.getResources();
        icon = cview.findViewById(R.id.vicon);
        container = cview.findViewById(R.id.container);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        emptyHint = (TextView) cview.findViewById(R.id.vemptyHint);

        listView = (PTRListView)cview.findViewById(R.id.vlist);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleTextColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        filterEdit = cview.findViewById(R.id.veltabex_favorite_filter_et);
        filterEdit.setHint("Filter my tracks");

        filterClear = cview.findViewById(R.id.veltabex_favorite_filter_del);

        // The sort control in the layout is hidden on this page.
        cview.findViewById(R.id.veltabex_favorite_sort).setVisibility(View.GONE);

        adapter = new TrackListAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this value overrides whatever the base class leaves.
        enableListRefresh = false;
    }

    @Override
    public void onResume() {
        // Loaded tracks are only re-filtered, for example to pick up a genre change; a full load
        // happens only when nothing is loaded yet.
        super.onResume();
        if (tracks != null && tracks.size() > 0) {
            refreshList();
        } else {
            loadTracks();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown lets tasks already queued finish but refuses new ones. The field is set to
            // null so that a late refreshList creates a fresh executor instead.
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_veltabex_favorite_tracks;
    }

    @Override
    protected void showDlg(View v) {
        // Converts the rows the adapter currently shows, after filtering, to AlbumInfo through
        // convertAlbums, skipping non-track rows and null results. These are passed with
        // selectedIndex from the long press.
        List albums = new ArrayList();
        List dataList = adapter.getItems();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                VeltabexBaseItem item = (VeltabexBaseItem) dataList.get(i);
                if (!(item instanceof SearchTracksItem)) {
                    continue;
                }
                SearchTracksItem newItem = (SearchTracksItem) item;
                AlbumInfo ai = newItem.convertAlbums(newItem);
                if (ai != null) {
                    albums.add(ai);
                }
            }
        }

        setAlbumInfos(albums, selectedIndex);
        setWiiMFavorite(true);

        initOptionList();
        dlgSongOptions.setVisibleOptions(moptionList);
        // The dialog opens at the bottom centre. Its listeners are attached after it is shown:
        // dismissal goes to dismissSongOptions2 and a pick goes to onOptionSelected.
        dlgSongOptions.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        dlgSongOptions.setOnDismissListener(() -> dismissSongOptions2());

        dlgSongOptions.setItemListener(
                (position, list) -> onOptionSelected(position, list));
    }

    @Override
    public void update(Observable observable, Object data) {
        // After the base class handles the message, a genre-filter change or a fragment-hide menu
        // event queues a new filter pass.
        super.update(observable, data);
        if (data instanceof MessageItem) {
            MessageItem messageItem = (MessageItem) data;
            if (messageItem.getType() == MessageType.Type_Favorites_Filter_Genres) {
                refreshList();
            }
        } else if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshList();
            }
        }
    }
}
