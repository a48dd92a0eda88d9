/*
 * Shows a Deezer result list from an entry handed in through setEntry and lets the user page
 * through it, open items, play tracks and pick options by long press. onResume loads the entry's
 * url synchronously when the adapter is empty. Pulling up at the list end requests the entry's
 * pagination.next through a shared callback that retries failed requests. Every loaded result goes
 * through applyResult, which replaces currentEntry, so the next page link and page size always
 * come from the latest response. Taps route by the item id to artist, album or playlist pages, or
 * build a paged play request for tracks.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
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
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.service.PlaybackQueueHelper;

import hf.AdapterListeners;
import hf.TrackListAdapter;
import app.alarm2.AlarmMusicHelper;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import account.AccountManager;
import account.DeezerApi;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Fields used here but not declared, such as listView, handler, cview and bAlarmMode, come from
 * FragDeezerBase.
 */
public class FragDeezerSearchResult extends FragDeezerBase {
    /**
     * View进行findViewById
     */
    private TextView titleView;
    private Button backButton;
    /**
     * Made invisible in initView and gets clickListener, but clickListener acts only on
     * backButton.
     */
    private Button moreButton;
    /**
     * Made visible in initView so the title and back button can be seen.
     */
    View headerView;

    /**
     * 当前的content
     */
    private DeezerEntry currentEntry = null;

    /**
     * ListView对应的Adapter
     */
    private TrackListAdapter adapter = null;
    /**
     * play list时候的url，后面会加上page
     */
    private String pageUrl = "";
    /**
     * title
     */
    String title = "";

    /**
     * Uses adapter, listView and the buttons, which are null until initView has assigned them.
     */
    @Override
    public void bindSlots() {
        // Only the pull-up callback does anything, matching the PULL_FROM_END mode set in
        // onActivityCreated.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Do work to refresh the list here.
                if (currentEntry != null && currentEntry.content != null && currentEntry.content.pagination != null
                    && !StringUtils.isBlank(currentEntry.content.pagination.next)) {
                    // Created lazily and shared with onResume, so both paths use the same retry
                    // counter.
                    if (searchCallback == null) {
                        searchCallback = new DeezerSearchResultCallback();
                    }

                    // Stored in the field so onFailure can retry the same url; morePage true makes
                    // applyResult append instead of replace.
                    requestUrl = currentEntry.content.pagination.next;
                    DeezerApi.requestEntry(requestUrl, true, searchCallback);
                } else {
                    // With no next link, the spinner still has to be ended or it would stay
                    // visible.
                    finishRefresh();
                }
            }
        });
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
            @Override
            public void onItemClick(int i, List list) {
                // The element is read before any bounds check; only the track branch checks the
                // index afterwards.
                DeezerEntry entry = (DeezerEntry) list.get(i);
                if (entry == null) {
                    return;
                }

                // Types are found by substring of the lowercased id, tested in this order, so an
                // id containing both "artist" and "track" opens the artist page.
                if (entry.id.toLowerCase().contains("artist")) {// artist
                    FragDeezerArtistDetail page = new FragDeezerArtistDetail();
                    page.setArtistEntry(entry);
                    // Inside a parent fragment the navigator replaces the page there; otherwise
                    // the page goes into the activity's vfrag container.
                    if (getParentFragment() != null) {
                        FragmentNavigator.replaceFragment(getParentFragment(), page, true);
                    } else {
                        FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, page, true);
                    }
                } else if (entry.id.toLowerCase().contains("track")) {// track
                    if (i < 0 || i >= list.size()) {
                        return;
                    }

                    // Defaults to 20 unless the latest response gives a positive collection limit.
                    int pageSize = 20;
                    if (currentEntry != null && currentEntry.content != null && currentEntry.content.collection != null && currentEntry.content.collection.limit > 0) {
                        pageSize = currentEntry.content.collection.limit;
                    }

                    // The tapped index is split into a 1-based page and an offset, e.g. i=45 with
                    // pageSize 20 gives page 3 and pageIndex 5.
                    int page = i / pageSize + 1;
                    int pageIndex = i % pageSize;

                    /**
                     * 设置PlayItem信息，然后组合AlbumInfo List，调用PlaybackQueueHelper进行播放
                     */
                    SourceItemBase baseItem = new SourceItemBase();
                    baseItem.Name = currentEntry.title;
                    baseItem.Source = "Deezer";

                    // pageUrl already ends in "&p=", so page 3 gives a SearchUrl ending in "&p=3".
                    baseItem.SearchUrl = pageUrl + page;
                    // Rounds up, e.g. 45 loaded items with pageSize 20 gives 2 + 1 = 3 pages.
                    int totalPage = adapter.getCount() / pageSize + (adapter.getCount() % pageSize == 0 ? 0 : 1);
                    baseItem.CurrentPage = page;
                    baseItem.TotalPages = totalPage;

                    // Fills the list with pageSize new AlbumInfo objects; none is filled from the
                    // entries, and pageIndex selects the position among them.
                    List<AlbumInfo> albumInfos = new ArrayList<>();
                    for (int j = 0; j < pageSize; j++) {
                        AlbumInfo newAlbumInfo = new AlbumInfo();
                        albumInfos.add(newAlbumInfo);
                    }
                    if (AccountManager.getInstance().getUserInfo() != null) {
                        baseItem.userID = AccountManager.getInstance().getUserInfo().user_name;
                    }
                    // In alarm mode the 1-based absolute index and the tapped track's title are
                    // stored, and a single new AlbumInfo is passed; the activity must be an
                    // AlarmMusicSelectActivity or the cast fails.
                    if (bAlarmMode) {
                        baseItem.LastPlayIndex = "" + (i + 1);
                        baseItem.Name = ((DeezerEntry) list.get(i)).title;
                        Log.i("MYALARM11", "baseitem=" + baseItem.toString());
                        AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity) getActivity(), baseItem, Arrays.asList(new AlbumInfo()));
                    } else {
                        // The loading overlay is shown after the play request has been issued.
                        PlaybackQueueHelper.playSourceList(baseItem, albumInfos, pageIndex);
                        showLoadingOverlay(true);
                    }
                } else if (entry.id.toLowerCase().contains("album")) {// album
                    FragDeezerAlbumDetail page = new FragDeezerAlbumDetail();
                    page.setAlbumEntry(entry);
                    if (getParentFragment() != null) {
                        FragmentNavigator.replaceFragment(getParentFragment(), page, true);
                    } else {
                        FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, page, true);
                    }
                } else if (entry.id.toLowerCase().contains("playlist")) {// playList
                    FragDeezerPlaylistDetail page = new FragDeezerPlaylistDetail();
                    page.setPlaylistEntry(entry);
                    if (getParentFragment() != null) {
                        FragmentNavigator.replaceFragment(getParentFragment(), page, true);
                    } else {
                        FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, page, true);
                    }
                }

            }
        });

        adapter.setOnItemLongClickListener(new AdapterListeners.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(int i, List list) {
                // Each branch turns the pressed entry into a one-element AlbumInfo list at index 0
                // for the base dialog and then shows it.
                DeezerEntry entry = (DeezerEntry) list.get(i);
                if (entry == null) {
                    return;
                }

                if (entry.id.toLowerCase().contains("artist")) {// artist
                    DeezerEntry sEntry = (DeezerEntry) list.get(i);
                    if (sEntry == null) {
                        return;
                    }
                    List<AlbumInfo> ail = Arrays.asList(DeezerAlbumInfo.convert(sEntry));
                    setAlbumInfos(ail, 0);
                    setWiiMFavorite(false);
                    updateOptionVisibility(sEntry.actions);
                    setOptionVisible(false, 2, 3, 4, 5, 6, 7);
                    requestFavoriteStatus(list, i);
                    showDlg(cview);
                } else if (entry.id.toLowerCase().contains("track")) {// track
                    DeezerEntry sEntry = (DeezerEntry) list.get(i);
                    if (sEntry == null) {
                        return;
                    }
                    List<AlbumInfo> ail = Arrays.asList(DeezerAlbumInfo.convert(sEntry));
                    setAlbumInfos(ail, 0);
                    // Only tracks enable the device favorite and options 6 and 7, and refresh the
                    // song list options; here the actions-based update runs after the forced
                    // visibility, while the other branches hide options 2 to 7 after it.
                    setWiiMFavorite(true);
                    setOptionVisible(true, 6, 7);
                    updateOptionVisibility(sEntry.actions);
                    requestFavoriteStatus(list, i);
                    refreshSonglistOptions();
                    showDlg(cview);
                } else if (entry.id.toLowerCase().contains("album")) {// album
                    DeezerEntry sEntry = (DeezerEntry) list.get(i);
                    if (sEntry == null) {
                        return;
                    }
                    List<AlbumInfo> ail = Arrays.asList(DeezerAlbumInfo.convert(sEntry));
                    setAlbumInfos(ail, 0);
                    setWiiMFavorite(false);
                    updateOptionVisibility(sEntry.actions);
                    // Unlike the artist, track and playlist branches, albums skip
                    // requestFavoriteStatus.
                    setOptionVisible(false, 2, 3, 4, 5, 6, 7);
                    showDlg(cview);
                } else if (entry.id.toLowerCase().contains("playlist")) {// playList
                    DeezerEntry sEntry = (DeezerEntry) list.get(i);
                    if (sEntry == null) {
                        return;
                    }
                    List<AlbumInfo> ail = Arrays.asList(DeezerAlbumInfo.convert(sEntry));
                    setAlbumInfos(ail, 0);
                    setWiiMFavorite(false);
                    updateOptionVisibility(sEntry.actions);
                    setOptionVisible(false, 2, 3, 4, 5, 6, 7);
                    requestFavoriteStatus(list, i);
                    showDlg(cview);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void initView() {
        /**
         * Header View
         */
        headerView = cview.findViewById(R.id.vheader);
        // The title comes from setTitle, so it only shows if setTitle ran before the view was
        // built.
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        // Set up by the base class on the inflated root view.
        initPageView(cview);

        /**
         * PullToRefreshListView
         */
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        adapter = new TrackListAdapter(this);
        listView.setAdapter(adapter);

        // An entry that already carries entries fills the list at once, which makes onResume skip
        // its network request.
        if (currentEntry != null && currentEntry.content != null && currentEntry.content.entries != null && currentEntry.content.entries.size() > 0) {
            adapter.setEntries(currentEntry.content.entries);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only pulling from the list end is enabled, since only the next page can be loaded.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without setEntry there is no url to load, so the list stays empty.
        if (currentEntry == null) {
            return;
        }

        // Loads only when the adapter is empty, so coming back to the fragment keeps pages already
        // appended.
        if (adapter.getEntries() == null || adapter.getEntries().size() == 0) {
            if (searchCallback == null) {
                searchCallback = new DeezerSearchResultCallback();
            }

            showLoadingView();
            /**同步调用*/
            requestUrl = currentEntry.url;
            // The return value is applied directly with isFirstIn true, so a null or empty result
            // leaves the loading view up and shows no "no results" message.
            DeezerEntry entry = DeezerApi.requestEntry(requestUrl, false, searchCallback);
            applyResult(entry, false, true);
        }
    }

    /**
     * 在主线程结束下拉刷新
     */
    private void finishRefresh() {
        // Posting through handler lets callers on any thread end the refresh.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button pops the parent fragment's stack when there is a parent, otherwise
            // the activity's.
            if (v == backButton) {
                if (getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    FragmentNavigator.popActivityBackStack(getActivity());

                }
            }
        }
    };

    /**
     * 设置已经查询过来的数据
     *
     * @param currentEntry
     */
    public void setEntry(DeezerEntry currentEntry) {
        // A null entry is ignored, keeping the previous entry and pageUrl.
        if (currentEntry == null) {
            return;
        }

        this.currentEntry = currentEntry;
        // E.g. a url ending "?q=x" gives "?q=x&p=". It is set only here, so play requests keep the
        // first entry's url even after applyResult replaces currentEntry with later pages.
        pageUrl = this.currentEntry.url + "&p=";
    }

    /**
     * 将result显示
     *
     * @param entry
     * @param morePage  请求更多数据
     * @param isFirstIn 第一次进入，若请求失败，不显示no results
     */
    private void applyResult(DeezerEntry entry, boolean morePage, boolean isFirstIn) {
        // With isFirstIn true a null entry leaves the loading view shown; otherwise it is
        // dismissed.
        if (entry == null) {
            if (!isFirstIn) {
                dismissLoadingView();
            }
            return;
        }

        // Replacing the entry moves pagination.next and collection.limit on to the latest
        // response.
        this.currentEntry = entry;
        boolean hasResult = true;
        if (entry.content == null || entry.content.entries == null || entry.content.entries.size() <= 0) {
            hasResult = false;
        }
        if (morePage) {/**更多数据*/
            if (hasResult) {
                // The next page is added to the adapter's current list and set again; with no
                // current list nothing is appended.
                List<DeezerEntry> oldEntries = adapter.getEntries();
                if (oldEntries != null) {
                    oldEntries.addAll(entry.content.entries);
                    adapter.setEntries(oldEntries);
                }
            } else {
                // An empty next page shows a "no more" tip instead of clearing the list.
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_more"));
            }
        } else {
            if (hasResult) {
                adapter.setEntries(entry.content.entries);
                showEmptyView2(cview, false, null);
                dismissLoadingView();
            } else {
                // On first entry an empty result changes nothing; later the list is cleared and
                // the empty view shown.
                if (!isFirstIn) {
                    adapter.setEntries(null);
                    showEmptyView2(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_results"));
                    dismissLoadingView();
                }
            }
        }
    }

    /**
     * 当前请求地址
     */
    String requestUrl = "";
    /**
     * 回调
     */
    DeezerSearchResultCallback searchCallback = null;

    /**
     * 请求结果回调，失败时最多重试3次
     */
    class DeezerSearchResultCallback implements DeezerApi.EntryListener {
        /**
         * One counter serves initial and paging requests alike, since they share the callback.
         */
        private int retryCount = 0;

        @Override
        public void onSuccess(Object result, boolean morePage) {
            handleEntry((DeezerEntry) result, morePage);
        }

        @Override
        public void onFailure(Throwable error, boolean morePage) {
            // The pre-increment allows 3 retries, so at most 4 requests in total. The count is
            // reset by a non-null success in handleEntry or on giving up.
            if (++retryCount <= 3) {
                // Retries read the requestUrl field at retry time, with the same morePage flag.
                DeezerApi.requestEntry(requestUrl, morePage, this);
            } else {
                // After the retries run out, the refresh and loading view are ended, the counter
                // is reset and the Deezer login is checked.
                listView.onRefreshComplete();
                dismissLoadingView();
                Logger2.e("MUZO-UI", "Deezer FragDeezerSearchResult获取resultEntry失败超过3次");
                retryCount = 0;

                checkDeezerLogin(null);
            }
        }

        public void handleEntry(DeezerEntry entry, boolean morePage) {
            // A null success is dropped without resetting the counter or ending the refresh.
            if (entry == null) {
                return;
            }
            retryCount = 0;
            // The spinner is ended before the result is applied.
            finishRefresh();

            applyResult(entry, morePage, false);
        }
    }

    public void setTitle(String title) {
        // A null title is ignored, keeping the previous or empty title.
        if (title != null) {
            this.title = title;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a fragment-hide menu message the list is redrawn on the handler, guarded because
        // adapter is null before initView.
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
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

    /**
     * 布局layout
     */
    @Override
    protected int getLayoutId() {
        // Layout holding the header, list and page views looked up in initView.
        return R.layout.frag_rhapsody_listview;
    }
}
