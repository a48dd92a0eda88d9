/*
 * Shows a genre's tracks in up to three radio-button tabs, each backed by one of the entries given
 * to setTabData and holding its own row list, server total and loaded count. setTabData must run
 * before the view is created, because initView labels the tabs from those entries and
 * onActivityCreated starts the first tab's load. loadTracks fetches pages of 50 through TidalApi
 * into trackCallback, which appends deduplicated rows to the tab that was selected when the
 * request began and posts the list to the adapter through the shared handler. One loading flag
 * allows a single request at a time across all tabs, and both pull-up load-more and tab switches
 * go through loadTracks. Row taps pass the whole shown list to the playback queue or the alarm
 * setup, and a row's more button opens the options dialog.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalTracksDetailAdapter;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;

/**
 * Observer lets update react to menu messages; only TYPE_FRAGMENT_HIDE is handled here, after the
 * base class has handled the message.
 */
public class FragTabGenresListViewTracks extends FragTidalBase implements Observer {
    private LinearLayout tabHostLayout;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; UI changes from the load
     * callbacks are posted through it, and finishLoading clears every message pending on it.
     */
    private Handler handler = new Handler();
    /**
     * The pending 20-second dismissal of the loading dialog, kept so the next loadTracks can
     * cancel it before scheduling a new one.
     */
    private Runnable dialogTimeout = null;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Number of entries kept by setTabData; only the first three get a tab label, and the tab bar
     * is hidden when this is at most 1.
     */
    public int itemCount = 0;
    /**
     * Index 0 to 2 of the selected tab, also used as the index into items to get that tab's path.
     */
    private int currentTab = 0;
    private TidalTracksDetailAdapter adapter = null;
    private String title = "";
    private String dataType = "";
    /**
     * Filtered copy built by setTabData; stays null if setTabData got no entries, and
     * onActivityCreated then shows the empty view.
     */
    private List<TiDalMainBaseItem> items = null;
    private Resources resources = null;
    /**
     * Rows per tab, null until that tab's first page arrives; the first page's list object itself
     * becomes the tab list, and later pages are appended to it.
     */
    private List<TiDalTracksBaseItem> tabOneList = null;
    private List<TiDalTracksBaseItem> tabTwoList = null;
    private List<TiDalTracksBaseItem> tabThreeList = null;
    /**
     * True from the start of loadTracks until the callback, onError or finishLoading clears it;
     * while it is set, every other loadTracks call returns at once, whatever tab it is for.
     */
    private boolean loading = false;
    /**
     * The tab that was selected when the pending request began, compared with currentTab in
     * trackCallback to set aside a page meant for another tab.
     */
    private int loadingTab = 0;
    /**
     * The loaded counts are the offsets for the next page, and they count every row the server
     * returned, including duplicates that were not appended. For example, with a total of 120 and one page of 50
     * loaded, the next fetch starts at offset 50. Once loaded equals a nonzero total, loadTracks
     * stops fetching.
     */
    private int tabOneTotal = 0;
    private int tabOneLoaded = 0;
    private int tabTwoTotal = 0;
    private int tabTwoLoaded = 0;
    private int tabThreeTotal = 0;
    private int tabThreeLoaded = 0;

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back dismisses any loading dialog before popping this fragment; more adds the search
            // page into R.id.vfrag and reports this fragment to the navigator.
            if(v == backButton) {
                if (AppConfig.showSpecialLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                FragmentNavigator.popTopFragment(getActivity());
            } else if(v == moreButton) {
                FragTiDalSearchMain main = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, main, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabGenresListViewTracks.this);
            }
        }
    };

    Drawable tabIndicator = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requests the first tab's page at offset tabOneLoaded, which is 0 unless an earlier load
        // already advanced it.
        if (items != null && items.size() > 0) {
            loadTracks(items.get(0).path, dataType, tabOneLoaded);
        } else {
            showEmptyView(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls; a reused view is first detached from its old
        // parent, because Android will not add a view that still has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_genres_listview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup)cview.getParent()).removeView(cview);
            }
        }
        // These run on every call, so a reused view gets a new adapter and freshly bound
        // listeners; bindSlots needs the adapter created by initView, and initUtils needs the
        // radio buttons it found.
        initView();
        bindSlots();
        initUtils();
        return cview;

    }

    private void hideTabs() {
        if(handler == null) {
            return;
        }
        // Posted through the handler so the change runs on the handler's thread; nothing happens
        // if the handler is null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ends a load that loadTracks chose not to send because the selected tab is already complete.
     */
    private void finishLoading() {
        if(handler == null) {
            if (AppConfig.showSpecialLoadingDialog) {
                dismissMusicSourceSpecialDialog();
            }
            loadmoreCompleted();
            return;
        }
        // Clearing every pending message also drops the 20-second dialog timeout and any refresh
        // that has not run yet; the posted runnable then resets loading, which loadTracks set
        // before deciding to stop, so later loads are not blocked.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showSpecialLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                loading = false;
                loadmoreCompleted();
            }
        });
    }

    private void refreshAdapter(final List<TiDalTracksBaseItem> list) {
        if(handler == null) {
            return;
        }
        // Posts the given list to the adapter and redraws it on the handler's thread; skipped if
        // the handler is null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setTracks(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    // Returns the items of newList that the current tab's list does not hold yet.
    private List<TiDalTracksBaseItem> filterNewTracks(String title, List<TiDalTracksBaseItem> newList) {
        // Each branch compares every new item with every row already in the selected tab: by uuid
        // when the title is "playlists", otherwise by song_id. For example, a tab holding song_ids
        // 1, 2 and 3 with a page of 3 and 4 yields only 4. A null or empty tab list, or a
        // currentTab outside 0 to 2, returns newList unchanged.
        if(currentTab == 0) {
            if(tabOneList == null || tabOneList.size() == 0){
                return newList;
            }

            List<TiDalTracksBaseItem> willAddList = new ArrayList<>();
            for(TiDalTracksBaseItem item : newList) {
                boolean willAdd = true;
                for(TiDalTracksBaseItem item2: tabOneList) {
                    // This title is the one passed back by the callback, not the page title field.
                    if(title.equals("playlists")) {
                        if(item2 instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) item2).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
                            willAdd = false;
                            break;
                        }
                    } else {
                        if(item2.song_id == item.song_id) {
                            willAdd = false;
                            break;
                        }
                    }
                }
                if(willAdd) {
                    willAddList.add(item);
                }
            }
            return willAddList;
        } else if(currentTab == 1) {
            if(tabTwoList == null || tabTwoList.size() == 0){
                return newList;
            }

            List<TiDalTracksBaseItem> willAddList = new ArrayList<>();
            for(TiDalTracksBaseItem item : newList) {
                boolean willAdd = true;
                for(TiDalTracksBaseItem item2: tabTwoList) {
                    if(title.equals("playlists")) {
                        if(item2 instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) item2).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
                            willAdd = false;
                            break;
                        }
                    } else {
                        if(item2.song_id == item.song_id) {
                            willAdd = false;
                            break;
                        }
                    }
                }
                if(willAdd) {
                    willAddList.add(item);
                }
            }
            return willAddList;
        } else if(currentTab == 2) {
            if(tabThreeList == null || tabThreeList.size() == 0){
                return newList;
            }

            List<TiDalTracksBaseItem> willAddList = new ArrayList<>();
            for(TiDalTracksBaseItem item : newList) {
                boolean willAdd = true;
                for(TiDalTracksBaseItem item2: tabThreeList) {
                    if(title.equals("playlists")) {
                        if(item2 instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem) item2).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
                            willAdd = false;
                            break;
                        }
                    } else {
                        if(item2.song_id == item.song_id) {
                            willAdd = false;
                            break;
                        }
                    }
                }
                if(willAdd) {
                    willAddList.add(item);
                }
            }
            return willAddList;
        }
        return newList;
    }

    /**
     * A result is applied only when the tab it was requested for is still selected, using that
     * tab's list, total and loaded count.
     */
    private TidalApi.ItemListCallback trackCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onListLoaded(String title, int total, List items) {
            if (AppConfig.showSpecialLoadingDialog) {
                dismissMusicSourceSpecialDialog();
            }
            // loading is cleared before any tab check, so the follow-up request posted below for
            // another tab is not blocked.
            loading = false;
            loadmoreCompleted();

            if(handler == null){
                return;
            }

            if(loadingTab != currentTab) {
                // The page belongs to a tab that is no longer selected, so the selected tab's own
                // first page is requested if it has no rows yet.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<TiDalTracksBaseItem> tabList = currentTab == 0 ? tabOneList : (currentTab == 1 ? tabTwoList : tabThreeList);
                        if(tabList == null || tabList.size() <= 0) {
                            // The callback's items parameter hides the field, hence the
                            // outer-instance qualifier; currentTab also indexes the entries here.
                            loadTracks(FragTabGenresListViewTracks.this.items.get(currentTab).path, dataType, 0);
                        }
                    }
                });
                return;
            }

            // For the selected tab, an empty page shows the empty view only when the tab has no
            // rows yet, and it returns without touching the total or the loaded count.
            if(currentTab == 0) {
                if(items == null || items.size() <= 0) {
                    if(tabOneList == null || tabOneList.size() <= 0){
                        showEmptyView(true);
                    }
                    return;
                }

                showEmptyView(false);
                // The server total is overwritten by each page, and the loaded count grows by the
                // whole page size even when filterNewTracks drops duplicates, so it stays in step
                // with server offsets.
                tabOneTotal = total;
                if(tabOneList == null) {
                    // The first page becomes the tab list as it is, with no deduplication.
                    tabOneList = (List<TiDalTracksBaseItem>) items;
                    tabOneLoaded += items.size();
                } else {
                    List<TiDalTracksBaseItem> willAddList = filterNewTracks(title, (List<TiDalTracksBaseItem>) items);
                    if(willAddList != null) {
                        tabOneLoaded += items.size();
                        tabOneList.addAll(willAddList);
                    }
                }
                refreshAdapter(tabOneList);
            }  else if(currentTab == 1) {
                if(items == null || items.size() <= 0) {
                    if(tabTwoList == null || tabTwoList.size() <= 0){
                        showEmptyView(true);
                    }
                    return;
                }

                showEmptyView(false);
                tabTwoTotal = total;
                if(tabTwoList == null) {
                    tabTwoList = (List<TiDalTracksBaseItem>) items;
                    tabTwoLoaded += items.size();
                }else {
                    List<TiDalTracksBaseItem> willAddList = filterNewTracks(title, (List<TiDalTracksBaseItem>) items);
                    if(willAddList != null) {
                        tabTwoLoaded += items.size();
                        tabTwoList.addAll(willAddList);
                    }
                }
                refreshAdapter(tabTwoList);
            }  else if(currentTab == 2) {
                if(items == null || items.size() <= 0) {
                    if(tabThreeList == null || tabThreeList.size() <= 0){
                        showEmptyView(true);
                    }
                    return;
                }

                showEmptyView(false);
                tabThreeTotal = total;
                if(tabThreeList == null) {
                    tabThreeList = (List<TiDalTracksBaseItem>) items;
                    tabThreeLoaded += items.size();
                }else {
                    List<TiDalTracksBaseItem> willAddList = filterNewTracks(title, (List<TiDalTracksBaseItem>) items);
                    if(willAddList != null) {
                        tabThreeLoaded += items.size();
                        tabThreeList.addAll(willAddList);
                    }
                }
                refreshAdapter(tabThreeList);
            }
        }

        @Override
        public void onError(Throwable err) {
            // After an error, the empty view is shown only when the adapter holds no rows; rows
            // already loaded stay visible.
            loading = false;
            loadmoreCompleted();

            if(handler == null){
                if (AppConfig.showSpecialLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.showSpecialLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    }

                    if(adapter == null){
                        return;
                    }
                    if(adapter.getTracks() != null && adapter.getTracks().size() > 0){
                        showEmptyView(false);
                    }else{
                        showEmptyView(true);
                    }
                }
            });
        }
    };

    private void clearImageCache() {
    }

    private void loadTracks(String path, String title, int offset) {
        // Sends at most one page request at a time, for the tab selected when it is called.
        if (loading)
            return;

        clearImageCache();

        loading = true;
        // Recorded before the request so trackCallback can tell whether the page still matches the
        // selected tab.
        loadingTab = currentTab;

        if (AppConfig.showSpecialLoadingDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        // Cancels the previous timeout so that only the latest request's 20000 ms timer can
        // dismiss the dialog.
        handler.removeCallbacks(dialogTimeout);
        handler.postDelayed(dialogTimeout = new Runnable(){

            @Override
            public void run() {
                if (AppConfig.showSpecialLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
            }

        }, 20000);

        showEmptyView(false);
        // A tab stops fetching once its loaded count equals a nonzero total; while the total is
        // still 0 the request always goes out. All three branches send the same request, with path
        // and offset from the caller, 50 rows and the "320x320" argument.
        if(currentTab == 0){
            if(tabOneTotal == tabOneLoaded && tabOneTotal != 0) {
                finishLoading();
                return;
            }
            TidalApi.fetchCachedTrackPage("genres", path, title, "320x320", offset, 50, trackCallback);
        } else if(currentTab == 1){
            if(tabTwoTotal == tabTwoLoaded && tabTwoTotal != 0){
                finishLoading();
                return;
            }
            TidalApi.fetchCachedTrackPage("genres", path, title, "320x320", offset, 50, trackCallback);
        } else if(currentTab == 2){
            if(tabThreeTotal == tabThreeLoaded && tabThreeTotal != 0){
                finishLoading();
                return;
            }
            TidalApi.fetchCachedTrackPage("genres", path, title, "320x320", offset, 50, trackCallback);
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        // The tab bar starts hidden.
        tabHostLayout.setVisibility(View.GONE);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        // Labels only the first three entries; items must already be set whenever itemCount is
        // above 0.
        for(int i = 0; i < itemCount; i++){
            TiDalMainBaseItem item = items.get(i);
            String text = item.name;
            if(i == 0){
                radioOne.setText(text);
            }else if(i == 1){
                radioTwo.setText(text);
            }else if(i == 2){
                radioThree.setText(text);
            }
        }

        // A single entry, or none, needs no tab bar.
        if(itemCount <= 1) {
            hideTabs();
        }

        initPTRBox(cview);

        titleView.setText(title);

        setEmptyText(cview, ResourceUtils.getLocalizedString("tidal_NO_Result"));
        showEmptyView(false);

        adapter = new TidalTracksDetailAdapter(getActivity(), -1);
        // In alarm mode, each row's more button is hidden.
        adapter.setHideMoreButton(bAlarmMode);
        adapter.setShowCover(true);

        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(tabClickListener);
        backButton.setOnClickListener(tabClickListener);
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout parent) {
                // The pull indicator is released at once, and loadTracks shows its own dialog. The
                // size check keeps currentTab a valid index into items, and the next offset is the
                // tab's loaded count, for example 50 after one full page.
                parent.loadmoreCompleted();
                if(items == null || items.size() <= currentTab) {
                    return;
                }
                if(currentTab == 0) {
                    loadTracks(items.get(0).path, dataType, tabOneLoaded);
                }else if(currentTab == 1) {
                    loadTracks(items.get(1).path, dataType, tabTwoLoaded);
                }else if(currentTab == 2) {
                    loadTracks(items.get(2).path, dataType, tabThreeLoaded);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout parent) {
                // Pull-down does not reload any data; it only ends the gesture and clears the
                // adapter's playing state.
                clearImageCache();
                parent.refreshCompleted();

                if (adapter == null)
                    return;
                adapter.setPlayingState(false);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // currentTab is set before loadTracks, which reads it to choose the tab and record
                // loadingTab. If another tab's request is still running, loadTracks returns at
                // once, and trackCallback later requests this tab's first page when it sees the
                // mismatch. Tabs that already have rows are redrawn from memory.
                if(checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if(tabOneList == null || tabOneList.size() <= 0){
                        loadTracks(items.get(0).path, dataType, 0);
                    } else {
                        refreshAdapter(tabOneList);
                    }
                } else if(checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if(tabTwoList == null || tabTwoList.size() <= 0){
                        loadTracks(items.get(1).path, dataType, 0);
                    } else {
                        refreshAdapter(tabTwoList);
                    }
                } else if(checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if(tabThreeList == null || tabThreeList.size() <= 0){
                        loadTracks(items.get(2).path, dataType, 0);
                    } else {
                        refreshAdapter(tabThreeList);
                    }
                }

                updateTabIndicator(currentTab);
            }

        });

        adapter.setRowClickListener(new TidalTracksDetailAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int position) {
                // Converts every shown row, skipping any that covert2AlbumInfo returns null for,
                // and passes the list with the tapped position.
                List<TiDalTracksBaseItem> list = adapter.getTracks();
                if(list != null && list.size() > 0){
                    int len = list.size();
                    List<AlbumInfo> infos = new ArrayList<>();

                    for(int i = 0; i < len; i++) {
                        AlbumInfo subInfo = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
                        if(subInfo != null){
                            infos.add(subInfo);
                        }
                    }

                    // The browse URL uses the selected tab's path and loaded count, with a
                    // page size of 50.
                    int tabLoaded = currentTab == 0 ? tabOneLoaded : (currentTab == 1 ? tabTwoLoaded : tabThreeLoaded);
                    String searchUrl = TidalUrlBuilder.tracksPageUrl("genres", items.get(currentTab).path, dataType, tabLoaded, 50);

                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.Name = title;
                    sourceItem.Source = "Tidal";
                    sourceItem.SearchUrl = searchUrl;
                    sourceItem.isRadio = false;

                    // In alarm mode the list becomes the alarm source instead of being played.
                    if (bAlarmMode) {
                        setAlarm(sourceItem, infos, position);
                    }else{
                        TiDalGetUserInfoItem userInfo = TidalSession.getInstance().getUserInfo();
                        if(userInfo != null){
                            String msg = userInfo.msg;
                            // The user ID is attached only when the session's message equals
                            // "Auto_Define".
                            if(msg != null && msg.equals("Auto_Define")){
                                sourceItem.userID = userInfo.userId;
                            }
                        }

                        PlaybackQueueHelper.playSourceList(sourceItem, infos, position);
                        withWaiting3sShowing();
                    }
                }
            }
        });

        adapter.setTrackMoreListener(new TidalTracksDetailAdapter.OnTrackMoreClickListener<TiDalTracksBaseItem>() {
            @Override
            public void onTrackMoreClick(int position, List<TiDalTracksBaseItem> list) {
                // Builds the same AlbumInfo list as a row tap, sets the options for the dialog,
                // then opens it with vptrList.
                if(list != null && list.size() > 0){
                    int len = list.size();
                    List<AlbumInfo> infos = new ArrayList<>();

                    for(int i = 0; i < len; i++) {
                        AlbumInfo subInfo = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
                        if(subInfo != null){
                            infos.add(subInfo);
                        }
                    }

                    setAlbumInfos(infos, position);

                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);

                    showDlg(vptrList);
                }
            }
        });
    }

    public void setTabData(List<TiDalMainBaseItem> items, String title, String dataType){
        // Keeps an entry only when dataType is "tracks" and the entry has tracks, so any other
        // dataType leaves items empty and itemCount 0. With null or empty input, items and
        // itemCount keep their previous values.
        this.title = title;
        this.dataType = dataType;
        if(items != null && items.size() > 0){
            int len = items.size();
            this.items = new ArrayList<>();

            for(int i = 0; i < len; i++) {
                TiDalMainBaseItem item = items.get(i);
                if(dataType.equals("tracks") && item.hasTracks) {
                    this.items.add(item);
                }
            }

            itemCount = this.items.size();
        }
    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);

        // On TYPE_FRAGMENT_HIDE, the adapter's own list is posted back to it so the rows are
        // redrawn; an adapter with no rows is left alone.
        if (arg instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) arg;
            MessageMenuType msgType = msgObj.getType();
            if(msgType == MessageMenuType.TYPE_FRAGMENT_HIDE){
                if(adapter == null){
                    return;
                }
                List<TiDalTracksBaseItem> list = adapter.getTracks();
                if(list != null && list.size() > 0){
                    refreshAdapter(list);
                }
            }
        }
    }

    private void updateTheme() {
        // Colors the tab bar and the radio group, and marks the first tab, matching the initial
        // currentTab of 0.
        tabHostLayout.setBackgroundColor(ThemeColors.backgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.backgroundColor);
        updateTextColors();
        updateTabIndicator(0);
    }

    private void updateTabIndicator(int position){
        // The tinted accent drawable is built once and reused. All three backgrounds are cleared
        // first, so only the tab at position carries it, and any position outside 0 to 2 leaves no
        // tab marked.
        if(tabIndicator == null){
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabIndicator = ResourceUtils.wrapDrawable(drawable);
            tabIndicator = ResourceUtils.tintDrawable(tabIndicator, ThemeColors.accentColor);
        }

        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if(tabIndicator != null){
            if(position == 0){
                radioOne.setBackground(tabIndicator);
            } else if(1 == position){
                radioTwo.setBackground(tabIndicator);
            } else if(2 == position){
                radioThree.setBackground(tabIndicator);
            }
        }
    }

    private void updateTextColors(){
        // Each tab gets a color state list built from the hint color and the selected color.
        radioOne.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        radioTwo.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        radioThree.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
    }
}
