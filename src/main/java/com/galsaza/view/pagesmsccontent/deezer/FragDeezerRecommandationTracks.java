/*
 * Shows a paged list of Deezer recommendation tracks in a pull-to-refresh list, and sends a tapped
 * track's page either to playback or to alarm-music selection. setRecommendationEntry stores the
 * entry before the view exists. initView fills the adapter if that entry already carries tracks;
 * otherwise onResume loads it through DeezerApi, and EntryCallback routes the result into
 * onEntryLoaded. Pulling up from the end requests the pagination.next link and appends the new
 * tracks. currentEntry is shared state that each successful load replaces, so paging always
 * follows the latest response, while the base-class "more" dialog can unfavorite a track through
 * RemoveFavoriteCallback.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hf.AdapterListeners;
import hf.StreamTrackAdapter;
import app.alarm2.AlarmMusicHelper;
import analytics.Analytics;
import app.statusbar.StatusBarUtils;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import account.AccountManager;
import account.DeezerApi;
import logging.Logger2;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerRecommandationTracks extends FragDeezerBase {
    /**
     * The most recently loaded entry. Its content supplies the track list, the next-page link and
     * the page size.
     */
    private DeezerEntry currentEntry = null;
    /**
     * Used only to build the analytics record when a track is played. Its title is overwritten, so
     * it is rebuilt from JSON rather than sharing currentEntry's object.
     */
    private DeezerEntry playlistEntry = null;
    private StreamTrackAdapter trackAdapter = null;
    /**
     * URL of the entry as first set. Paging does not change it, so it stays the base for SearchUrl
     * on every page.
     */
    private String entryUrl = "";
    String title = "";
    String emptyText = "";
    private boolean showHeader = false;
    private boolean showStatusBar = true;
    /**
     * When true, a successful favorite removal also takes the track out of the visible list.
     */
    public boolean removeOnUnfavorite = false;
    private View headerView;
    private TextView titleView;
    private Button backButton, moreButton;
    /**
     * Reacts only when the clicked view is backButton. It pops the root fragment's back stack if
     * there is a root fragment, and otherwise pops the activity's top fragment.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == backButton) {
                Fragment parentFrag = com.zentalia.baseui.FragmentNavigator.findRootFragment(FragDeezerRecommandationTracks.this);
                if (parentFrag != null) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(parentFrag);
                } else {
                    FragmentNavigator.popTopFragment(getActivity());
                }
            }
        }
    };

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    /**
     * Ignores null, and ignores an entry whose url matches the current one, so setting the same
     * entry twice keeps the tracks already loaded.
     */
    public void setRecommendationEntry(DeezerEntry entry) {
        if (entry == null) {
            return;
        }

        if (currentEntry != null && currentEntry.url.equals(entry.url)) {
            return;
        }

        currentEntry = entry;
        entryUrl = entry.url;
        playlistEntry = entry;
        // The JSON round trip gives playlistEntry its own object, so the fixed title set next does
        // not change the entry shown in the list.
        String json = JsonUtils.toJson(playlistEntry);
        playlistEntry = JsonUtils.fromJson(json, DeezerEntry.class);
        playlistEntry.title = "Deezer Recommendation Tracks";
    }

    @Override
    public void initUtils() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_rhapsody_listview;
    }


    /**
     * Scroll position saved in onPause and restored in onResume, so returning to the page keeps
     * the same rows in view.
     */
    private int savedFirstPosition = 0;
    private int savedTopOffset = 0;

    @Override
    public void initView() {
        // Header views are looked up only in this mode, which is why bindSlots checks them for
        // null.
        if (showHeader) {
            headerView = cview.findViewById(R.id.vheader);
            headerView.setVisibility(View.VISIBLE);

            titleView = (TextView) cview.findViewById(R.id.vtitle);
            titleView.setText(title);
            backButton = (Button) cview.findViewById(R.id.vback);
            moreButton = (Button) cview.findViewById(R.id.vmore);
            moreButton.setVisibility(View.INVISIBLE);
        }

        if (showStatusBar) {
            StatusBarUtils.setStatusBarPadding(cview, true);
        }

        initPageView(cview);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        ListView lv = listView.getRefreshableView();
        lv.setDivider(null);

        trackAdapter = new StreamTrackAdapter(this);
        listView.setAdapter(trackAdapter);

        // If the entry already carries tracks, the adapter is filled here, and onResume then skips
        // the network load.
        if (currentEntry != null && currentEntry.content != null && currentEntry.content.entries != null && currentEntry.content.entries.size() > 0) {
            trackAdapter.setEntries(currentEntry.content.entries);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInBundle) {
        super.onActivityCreated(savedInBundle);
        // Only pulling up from the end is enabled; it loads the next page, and onPullDownToRefresh
        // does nothing.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the index of the first visible row and the pixel top of the first child; with no
        // children the offset falls back to 0.
        savedFirstPosition = listView.getRefreshableView().getFirstVisiblePosition();
        View v = listView.getRefreshableView().getChildAt(0);
        savedTopOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (currentEntry == null) {
            return;
        }

        // Loads only while the adapter is empty. currentUrl is set so that EntryCallback's retries
        // request the same URL.
        if (trackAdapter.getEntries() == null || trackAdapter.getEntries().size() == 0) {
            if (entryCallback == null) {
                entryCallback = new EntryCallback();
            }
            showLoadingView();
            currentUrl = currentEntry.url;
            DeezerApi.loadEntry(currentUrl, false, entryCallback);
        }

        // The scroll position is restored even while a first load is still pending.
        listView.getRefreshableView().setSelectionFromTop(savedFirstPosition, savedTopOffset);
    }

    @Override
    public void bindSlots() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                                          @Override
                                          public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                                          }

                                          @Override
                                          public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                                              // With no next-page link, the refresh spinner is
                                              // ended right away instead of waiting for a request.
                                              if (currentEntry == null || currentEntry.content == null || currentEntry.content.pagination == null || StringUtils.isBlank(currentEntry.content.pagination.next)) {
                                                  completeRefresh();
                                                  return;
                                              }

                                              if (entryCallback == null) {
                                                  entryCallback = new EntryCallback();
                                              }

                                              // append=true makes onEntryLoaded add the new tracks
                                              // to the existing list instead of replacing it.
                                              currentUrl = currentEntry.content.pagination.next;
                                              DeezerApi.loadEntry(currentUrl, true, entryCallback);
                                          }
                                      }
        );

        if (showHeader) {
            if (backButton != null) {
                backButton.setOnClickListener(backClickListener);
            }

            if (moreButton != null) {
                moreButton.setOnClickListener(backClickListener);
            }
        }

        trackAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
            @Override
            public void onItemClick(int position, List items) {
                if (items.get(position) == null) {
                    return;
                }

                DeezerEntry entry = ((DeezerEntry) items.get(position));
                // A track without streams cannot be played, so a tip is shown instead.
                if (entry.streams == null) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                    return;
                }

                // Page size defaults to 20 unless the collection gives a positive limit. Example
                // with limit 20 and position 45: currentPage 3, offset 5. With 47 rows in total,
                // totalPages is 2 + 1 = 3.
                int limit = 20;
                if (currentEntry != null && currentEntry.content != null && currentEntry.content.collection != null && currentEntry.content.collection.limit > 0) {
                    limit = currentEntry.content.collection.limit;
                }
                int currentPage = (position / limit) + 1;
                int offset = position % limit;

                int total = trackAdapter.getCount();
                int totalPages = (total / limit) + (total % limit == 0 ? 0 : 1);
                SourceItemBase source = new SourceItemBase();
                source.Name = currentEntry.title;
                source.Source = "Deezer";
                source.SearchUrl = entryUrl;
                // Page 1 uses the plain entryUrl; later pages append "?p=" and the page number,
                // for example entryUrl?p=3.
                if (currentPage > 1) {
                    source.SearchUrl = entryUrl + "?p=" + currentPage;
                }
                source.CurrentPage = currentPage;
                source.TotalPages = totalPages;

                if (AccountManager.getInstance().getUserInfo() != null) {
                    source.userID = AccountManager.getInstance().getUserInfo().user_name;
                }

                List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
                List<DeezerEntry> entries = trackAdapter.getEntries();
                // Only the tapped track's page is converted: indices start to start+limit-1,
                // clipped to the list size. In the example that is 40..46, and offset 5 selects
                // index 45 within it.
                int start = (currentPage - 1) * limit;
                for (int i = start; i < entries.size() && i < start + limit; i++) {
                    infos.add(DeezerAlbumInfo.convert(entries.get(i)));
                }

                if (bAlarmMode) {
                    // Alarm mode passes the absolute 1-based position in LastPlayIndex with a
                    // single empty AlbumInfo, not the page's track list.
                    source.LastPlayIndex = "" + (position + 1);
                    List<AlbumInfo> infos2 = Arrays.asList(new AlbumInfo[]{new AlbumInfo()});
                    AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity) getActivity(), source, infos2);

                } else {
                    Analytics.getInstance().addRecord("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createDeezerList(playlistEntry, 0, position));
                    PlaybackQueueHelper.playSourceList(source, infos, offset);
                    showLoadingOverlay(true);
                }

            }
        });

        trackAdapter.setOnMoreClickListener(new AdapterListeners.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(int position, List items) {
                // Builds the base-class options dialog for the long-pressed track.
                if (items == null || items.get(position) == null) {
                    return;
                }

                DeezerEntry entry = ((DeezerEntry) items.get(position));
                // The dialog receives a one-item list for this track, at index 0.
                List<AlbumInfo> infos = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(entry)});
                setAlbumInfos(infos, 0);

                setWiiMFavorite(true);
                setOptionVisible(true, 6, 7);
                updateOptionVisibility(entry.actions);
                requestFavoriteStatus(items, position);

                // For a track without streams, option 5 is shown but disabled. Otherwise the
                // song-list options are refreshed.
                if (entry.streams == null) {
                    setOptionVisible(true, 5);
                    setOptionEnabled(5, false);
                } else {
                    refreshSonglistOptions();
                }

                showDlg(cview);
            }

        });

    }

    /**
     * Ends the pull-to-refresh state on the UI thread.
     */
    private void completeRefresh() {
        handler.post(new Runnable() {
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Created lazily and shared by the first load and every page load, so its failure count spans
     * both.
     */
    FragDeezerRecommandationTracks.EntryCallback entryCallback = null;
    /**
     * The last URL requested through loadEntry, which EntryCallback reuses when retrying.
     */
    String currentUrl = "";

    class EntryCallback implements DeezerApi.EntryListener {

        /**
         * Counts consecutive failures; a non-null success resets it to 0.
         */
        private int failureCount = 0;

        @Override
        public void onSuccess(Object result, boolean append) {
            DeezerEntry entry = (DeezerEntry) result;
            handleEntry(entry, append);
        }

        public void handleEntry(DeezerEntry entry, boolean append) {
            // A null result returns early, leaving the failure count and the refresh state as they
            // were.
            if (entry == null) {
                return;
            }

            failureCount = 0;
            completeRefresh();
            onEntryLoaded(entry, append, false);
        }

        @Override
        public void onFailure(Throwable error, boolean append) {
            failureCount++;
            // Retries currentUrl with the same append flag up to three times. The fourth
            // consecutive failure ends the refresh, hides the loading view and calls
            // checkDeezerLogin.
            if (failureCount <= 3) {
                DeezerApi.loadEntry(currentUrl, append, this);
            } else {
                listView.onRefreshComplete();
                dismissLoadingView();
                Logger2.e("MUZO-UI", "Deezer FragDeezerTracks获取trackEntry失败超过3次");
                checkDeezerLogin(null);
            }
        }
    }

    /**
     * silent suppresses hiding the loading view on null and showing the empty view on an empty
     * first load; every call here passes false.
     */
    private void onEntryLoaded(DeezerEntry entry, boolean append, boolean silent) {
        if (entry == null) {
            if (!silent) {
                dismissLoadingView();
            }
            return;
        }
        // Replaced even when appending, so pagination.next now points past the page just loaded.
        currentEntry = entry;
        boolean hasEntries = (entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0);
        if (append) {
            if (!hasEntries) {
                // A page load that returns no tracks shows a "no more" tip and leaves the list
                // unchanged.
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_more"));
            } else {
                List<DeezerEntry> entries = trackAdapter.getEntries();
                if (entries != null) {
                    // New tracks are added onto the adapter's own list, which is then set on the
                    // adapter again to refresh it.
                    entries.addAll(entry.content.entries);
                    trackAdapter.setEntries(entries);
                }
            }
        } else {
            if (!hasEntries) {
                // An empty first load clears the list and shows the empty view with emptyText.
                if (!silent) {
                    trackAdapter.setEntries(null);
                    showEmptyView2(cview, true, emptyText);
                }
            } else {
                trackAdapter.setEntries(entry.content.entries);
                showEmptyView2(cview, false, null);
            }
        }

        dismissLoadingView();
    }

    /**
     * A null title is ignored and the previous one kept. The title shows only if this is set
     * before initView runs with the header enabled.
     */
    public void setTitle(String title) {
        if (title != null)
            this.title = title;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            final MessageMenuObject o = (MessageMenuObject) data;
            if (o.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void removeFromFavorite() {
        if (!hasMoreDialog()) {
            return;
        }

        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info == null || !(info instanceof DeezerAlbumInfo)) {
            return;
        }
        DeezerAlbumInfo dai = (DeezerAlbumInfo) info;
        if (dai.deezerEntry == null || dai.deezerEntry.actions == null || dai.deezerEntry.actions.size() == 0) {
            return;
        }
        for (int i = 0; i < dai.deezerEntry.actions.size(); i++) {
            DeezerEntry en = dai.deezerEntry.actions.get(i);
            // Uses the first action whose id contains "favorite.remove" and sends only that one
            // request.
            if (en.id.contains("favorite.remove")) {
                DeezerApi.request(en.url, new RemoveFavoriteCallback(dai.deezerEntry, en.url));
                break;
            }
        }

        // Reached only when the checks above pass, whether or not a matching action was found.
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Keeps the track entry and the action URL so that a failure can resend the same request.
     */
    class RemoveFavoriteCallback implements DeezerApi.ResultCallback {
        private DeezerEntry entry;
        private String url;
        private int failureCount = 0;

        public RemoveFavoriteCallback(DeezerEntry e, String url) {
            this.entry = e;
            this.url = url;
        }

        @Override
        public void onSuccess(Object obj) {
            DeezerEntry entry = (DeezerEntry) obj;
            handleRemoved(entry);
        }

        public void handleRemoved(DeezerEntry entry) {
            if (entry == null) {
                return;
            }

            failureCount = 0;
            // Shows the description text returned by the removal response.
            WAApplication.instance.showDialogTip(getActivity(), true, entry.description);

            if (removeOnUnfavorite && this.entry != null) {
                List<DeezerEntry> entries = trackAdapter.getEntries();
                if (entries == null || entries.size() == 0) {
                    return;
                }

                // Walks backwards so that removing an item does not shift the indices still to be
                // visited. Every row with the same id is removed.
                for (int i = entries.size() - 1; i >= 0; i--) {
                    DeezerEntry e = entries.get(i);
                    if (e != null && e.id.equals(this.entry.id)) {
                        entries.remove(i);
                    }
                }

                trackAdapter.setEntries(entries);
                // Requests the current entry's URL again with no callback; the result is not used
                // here.
                DeezerApi.request(currentEntry.url, null);
            }

        }

        @Override
        public void onFailure(Throwable e) {
            failureCount++;
            // Resends the removal up to three times, stopping early if the URL is blank or the
            // entry is null. After more failures it logs and calls checkDeezerLogin.
            if (failureCount <= 3) {
                if (StringUtils.isBlank(url) || entry == null) {
                    return;
                }
                DeezerApi.request(url, this);
            } else {
                Logger2.e("MUZO-UI", "Deezer FragDeezerTracks1 RemoveFromFavorite失败超过3次");
                checkDeezerLogin(null);
            }
        }

    }


}
