/*
 * Shows up to three tabs of Tidal "rising" tracks, one tab per entry kept by setTabItems, and
 * loads each tab in pages of 50 as the user pulls to load more. Each fetch goes through
 * requestTracks, which stamps it with requestSerial. tabCallback drops any answer that is not for
 * the newest request and hands the rest to loadCallback. loadCallback merges the page into that
 * tab's list, total and loaded offset, then posts the list to the one shared adapter through
 * handler. Switching tabs shows the tab's kept list or starts it at offset 0. setTabItems must run
 * before the view is built, because initView labels the tabs from tabItems and tabCount.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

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
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;
import com.galsaza.service.PlaybackQueueHelper;

import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalTracksDetailAdapter;
import config.AppConfig;
import config.ThemeColors;
import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * The tabs share one adapter and one list view; only the data lists, totals and offsets are kept
 * per tab.
 */
public class FragTabRisingListViewTracks extends FragTidalBase implements Observer {

    private Button backButton = null;
    private Button moreButton = null;

    private TextView titleView = null;

    /**
     * UI work from load callbacks is posted here; resetLoadState empties its whole queue, which
     * includes the request timeout and any pending adapter update.
     */
    private Handler handler = new Handler();

    private RadioGroup radioGroup = null;
    private RadioButton radioOne;
    private RadioButton radioTwo;
    private RadioButton radioThree;

    /**
     * Set by setTabItems to the number of entries with tracks; at 0 or 1 the tab bar is hidden,
     * and only the first three entries get a button.
     */
    public int tabCount = 0;
    /**
     * Tab shown now, 0 to 2; it picks which list, total and loaded count every load, filter and
     * adapter update works on.
     */
    private int currentTab = 0;
    private TidalTracksDetailAdapter adapter = null;

    /**
     * Used as the page title and as the name of the play queue built on a row tap.
     */
    private String listName = "";
    private String listType = "";
    /**
     * Entries kept by setTabItems; index i gives the path and the label of tab i. Stays null if
     * setTabItems got no items.
     */
    private List tabItems = null;
    private Resources resources = null;

    /**
     * Each tab's merged tracks, null until its first non-empty page arrives; that page becomes the
     * list itself, which is also handed to the adapter, so later appends change what the adapter
     * holds.
     */
    private List tabOneTracks = null;
    private List tabTwoTracks = null;
    private List tabThreeTracks = null;
    private LinearLayout tabHostLayout;
    /**
     * loading with loadingTab blocks a second fetch only for the tab whose fetch is still pending;
     * a fetch for another tab may still start.
     */
    private boolean loading = false;
    private int loadingTab = 0;
    /**
     * Bumped on every request; a callback whose captured serial differs is ignored.
     */
    private int requestSerial = 0;
    /**
     * Offset of the latest request; a later page sets the tab's loaded count to this plus the page
     * size.
     */
    private int requestOffset = 0;

    /**
     * Per tab, total is the server count from the last non-empty page and loaded is the next
     * offset to ask for; equal and non-zero means the tab is complete and requestTracks fetches
     * nothing more.
     */
    private int tabOneTotal = 0;
    private int tabOneLoaded = 0;
    private int tabTwoTotal = 0;
    private int tabTwoLoaded = 0;
    private int tabThreeTotal = 0;
    private int tabThreeLoaded = 0;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == backButton)
            {
                if(AppConfig.useSpecialLoadingDialog)
                {
                    dismissMusicSourceSpecialDialog();
                }
                FragmentNavigator.popTopFragment(getActivity());
            }
            else if(v == moreButton){
                // Opens the search page in the vfrag container on top of this one, then passes
                // this fragment to onFragmentAttached.
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabRisingListViewTracks.this);
            }
        }

    };

    Drawable tabBackground = null;

    /**
     * Returns the page items not already in the current tab's list, in page order; the listType
     * parameter shadows the field. With nothing loaded yet the page comes back as is. For
     * "playlists" an item matches by uuid, and only against loaded items that are
     * TiDalPlaylistsTracksItem; for other types song_id is compared with ==. Example: loaded song
     * ids 1, 2, 3 and a page of 3, 4 give a result holding only 4. Each page item is checked
     * against every loaded item.
     */
    private List filterNewItems(String listType, List list)
    {
        // The three branches differ only in which tab list they read.
        if(currentTab == 0){
            if(tabOneTracks == null || tabOneTracks.size() == 0)
            {
                return list;
            }

            List newItems = new ArrayList();

            TiDalTracksBaseItem baseItem = null;
            TiDalTracksBaseItem item = null;
            int size = list.size();
            int loadedSize = tabOneTracks.size();

            // The label lets a match skip straight to the next page item without adding it.
            loop1:for (int i=0; i<size; i++) {
                item = (TiDalTracksBaseItem) list.get(i);

                for(int j=0; j<loadedSize; j++){
                    baseItem = (TiDalTracksBaseItem) tabOneTracks.get(j);

                    if(listType.equals("playlists")){
                        if(baseItem instanceof TiDalPlaylistsTracksItem){
                            if(((TiDalPlaylistsTracksItem)baseItem).uuid.equals((((TiDalPlaylistsTracksItem)item).uuid))){
                                continue loop1;
                            }
                         }
                    } else if(baseItem.song_id == item.song_id){
                        continue loop1;
                    }
                }

                newItems.add(item);
            }

            return newItems;
        } else if(currentTab == 1) {
            if(tabTwoTracks == null || tabTwoTracks.size() == 0)
            {
                return list;
            }

            List newItems = new ArrayList();

            TiDalTracksBaseItem baseItem = null;
            TiDalTracksBaseItem item = null;
            int size = list.size();
            int loadedSize = tabTwoTracks.size();

            loop1:for (int i=0; i<size; i++) {
                item = (TiDalTracksBaseItem) list.get(i);

                for(int j=0; j<loadedSize; j++){
                    baseItem = (TiDalTracksBaseItem) tabTwoTracks.get(j);

                    if(listType.equals("playlists")){
                        if(baseItem instanceof TiDalPlaylistsTracksItem){
                            if(((TiDalPlaylistsTracksItem)baseItem).uuid.equals((((TiDalPlaylistsTracksItem)item).uuid))){
                                continue loop1;
                            }
                        }
                    } else if(baseItem.song_id == item.song_id){
                        continue loop1;
                    }
                }

                newItems.add(item);
            }

            return newItems;
        } else if(currentTab == 2) {
            if(tabThreeTracks == null || tabThreeTracks.size() == 0)
            {
                return list;
            }

            List newItems = new ArrayList();

            TiDalTracksBaseItem baseItem = null;
            TiDalTracksBaseItem item = null;
            int size = list.size();
            int loadedSize = tabThreeTracks.size();

            loop1:for (int i=0; i<size; i++) {
                item = (TiDalTracksBaseItem) list.get(i);

                for(int j=0; j<loadedSize; j++){
                    baseItem = (TiDalTracksBaseItem) tabThreeTracks.get(j);

                    if(listType.equals("playlists")){
                        if(baseItem instanceof TiDalPlaylistsTracksItem){
                            if(((TiDalPlaylistsTracksItem)baseItem).uuid.equals((((TiDalPlaylistsTracksItem)item).uuid))){
                                continue loop1;
                            }
                        }
                    } else if(baseItem.song_id == item.song_id){
                        continue loop1;
                    }
                }

                newItems.add(item);
            }

            return newItems;
        }

        // Reached only when currentTab is outside 0 to 2.
        return list;
    }

    /**
     * Posts the hiding of the tab bar; initView calls this when there is at most one tab.
     */
    private void hideTabLayout() {
        if(handler == null)
        {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ends a load that needs no fetch. It first drops every runnable and message queued on
     * handler, including the 20-second dialog timeout and any posted adapter update or error
     * handling, then posts the dialog close, the loading reset and the end of the load-more state.
     */
    private void resetLoadState()
    {
        // Without a handler the dialog and load-more state end at once, but loading is not cleared
        // here.
        if(handler == null)
        {
            if(AppConfig.useSpecialLoadingDialog)
            {
                dismissMusicSourceSpecialDialog();
            }
            loadmoreCompleted();
            return;
        }

        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(AppConfig.useSpecialLoadingDialog)
                {
                    dismissMusicSourceSpecialDialog();
                }

                // Cleared on the handler's thread, after the queue was emptied above.
                loading = false;
                loadmoreCompleted();
            }
        });

    }

    /**
     * One callback serves all three tabs. tabCallback passes a page on only while the tab that
     * asked for it is still current.
     */
    TidalApi.ItemListCallback loadCallback = new TidalApi.ItemListCallback() {
        // Clears loading at once so a new fetch can start, then on the handler shows the empty
        // view only if the adapter holds no tracks, so a partly loaded list stays on screen after
        // a failed page.
        @Override
        public void onError(Throwable t) {
            loading = false;
            loadmoreCompleted();

            if(handler == null)
            {
                if(AppConfig.useSpecialLoadingDialog)
                {
                    dismissMusicSourceSpecialDialog();
                }
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(AppConfig.useSpecialLoadingDialog)
                    {
                        dismissMusicSourceSpecialDialog();
                    }

                    if(adapter == null)
                    {
                        return;
                    }

                    if(adapter.getTracks() != null && adapter.getTracks().size() > 0){
                        showEmptyView(false);

                    } else {
                        showEmptyView(true);
                    }

                }
            });
        }

        // Works on currentTab, not on the tab that asked; tabCallback passes null when the two
        // differ, which ends in the empty-list case below.
        @Override
        public void onListLoaded(String listType, int total, List list) {
            if(AppConfig.useSpecialLoadingDialog)
            {
                dismissMusicSourceSpecialDialog();
            }

            // Cleared before the empty-list return below, so even a discarded page frees the next
            // fetch.
            loading = false;
            loadmoreCompleted();

            if(handler == null)
            {
                return;
            }

            if(currentTab == 0){
                // An empty or null page stores nothing and leaves the total and loaded count as
                // they were; the empty view appears only if this tab has nothing yet.
                if(list == null || list.size() <= 0){
                    if(tabOneTracks == null || tabOneTracks.size() <= 0) {
                        showEmptyView(true);
                    }

                    return ;
                }

                showEmptyView(false);
                tabOneTotal = total;
                // The first page becomes the tab's list itself. Later pages append only unseen
                // items, and tabOneLoaded, the next offset, moves past the page, duplicates
                // included. Example: a total of 120 with pages of 50 gives offsets 0, 50 and 100,
                // and after the third page the loaded count is 120.
                if(tabOneTracks == null){
                    tabOneTracks = list;
                    tabOneLoaded += list.size();
                } else {
                    List newItems = filterNewItems(listType, list);

                    if(newItems != null){
                        tabOneLoaded = requestOffset + list.size();
                        tabOneTracks.addAll(newItems);
                    }

                }

                // The adapter gets this same list object, so both refer to the tab's list.
                updateAdapter(tabOneTracks);
            } else if(currentTab == 1) {
                if(list == null || list.size() <= 0){
                    if (tabTwoTracks == null || tabTwoTracks.size() <= 0) {
                        showEmptyView(true);
                    }

                    return ;
                }

                showEmptyView(false);
                tabTwoTotal = total;
                if(tabTwoTracks == null){
                    tabTwoTracks = list;
                    tabTwoLoaded += list.size();
                } else {
                    List newItems = filterNewItems(listType,list);
                    if(newItems != null){
                        tabTwoLoaded = requestOffset + list.size();
                        tabTwoTracks.addAll(newItems);
                    }

                }

                updateAdapter(tabTwoTracks);
            } else if(currentTab == 2) {
                if(list == null || list.size() <= 0){
                    if(tabThreeTracks == null || tabThreeTracks.size() <= 0) {
                        showEmptyView(true);
                    }

                    return ;
                }

                showEmptyView(false);
                tabThreeTotal = total;
                if(tabThreeTracks == null){
                    tabThreeTracks = list;
                    tabThreeLoaded += list.size();
                } else {
                    List newItems = filterNewItems(listType,list);
                    if(newItems != null){
                        tabThreeLoaded = requestOffset + list.size();
                        tabThreeTracks.addAll(newItems);
                    }

                }

                updateAdapter(tabThreeTracks);
            }

        }


    };

    // Passes a result on only for the newest request, and a page only while its tab is current.
    private TidalApi.ItemListCallback tabCallback(final int tab, final int serial)
    {
        return new TidalApi.ItemListCallback() {
            @Override
            public void onError(Throwable t) {
                // A stale error is dropped as well, so it cannot clear loading or change the empty
                // view for the newer request.
                if(serial == requestSerial){
                    loadCallback.onError(t);
                }
            }

            @Override
            public void onListLoaded(String listType, int total, List list) {
                if(serial != requestSerial){
                    return;
                }
                // If the user has moved to another tab, the page is swapped for null and
                // loadCallback stores nothing. Example: tab one asks with serial 4, the user opens
                // tab two, which already has tracks, so no request is made and the serial stays 4;
                // tab one's page then passes the serial check but tab 0 differs from currentTab 1,
                // so it arrives as null.
                loadCallback.onListLoaded(listType, total, tab == currentTab ? list : null);
            }
        };
    }

    /**
     * Posts the list swap and refresh to handler, so the adapter is changed only on the handler's
     * thread.
     */
    private void updateAdapter(final List list)
    {
        if(handler == null)
        {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setTracks(list);
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Fetches one page for the current tab, starting at offset. The call is ignored while an
     * earlier fetch for the same tab is pending.
     */
    private void requestTracks(final String mainPath, final String listType, final int offset)
    {

        // Only a pending fetch for the same tab blocks; a fetch started for another tab is
        // replaced by this one through requestSerial.
        if(loading && loadingTab == currentTab){
            return;
        }
        clearImageCache();

        loading = true;
        loadingTab = currentTab;
        // tabCallback below captures this new value, which marks this request as the newest.
        requestSerial++;
        requestOffset = offset;
        if(AppConfig.useSpecialLoadingDialog)
        {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        // Cover image size and page size sent with each request; offsets advance by at most 50 per
        // page.
        String resolution = "320x320";
        int size = 50;

        // After 20 seconds this only closes the loading dialog; it leaves loading untouched.
        final Runnable checkTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if(AppConfig.useSpecialLoadingDialog)
                {
                    dismissMusicSourceSpecialDialog();
                }
            }
        };
        handler.postDelayed(checkTimeoutRunnable, 20000);

        showEmptyView(false);

        if(currentTab == 0)
        {
            // total starts at 0, so a tab's first fetch always goes out; once loaded reaches
            // total, a load-more only resets the load state.
            if(tabOneTotal == tabOneLoaded && tabOneTotal != 0)
            {
                resetLoadState();
            }
            else {
                // The tab and serial current now go into the callback, which uses them to reject
                // late or off-tab answers.
                TidalApi.fetchCachedTrackPage("rising", mainPath, listType, resolution, offset, size, tabCallback(currentTab, requestSerial));

            }
        }
        else if(currentTab == 1)
        {
            if(tabTwoTotal == tabTwoLoaded && tabTwoTotal != 0)
            {
                resetLoadState();
            }
            else {
                TidalApi.fetchCachedTrackPage("rising", mainPath, listType, resolution, offset, size, tabCallback(currentTab, requestSerial));

            }
        }
        else if(currentTab == 2)
        {
            if(tabThreeTotal == tabThreeLoaded && tabThreeTotal != 0)
            {
                resetLoadState();
            }
            else {
                TidalApi.fetchCachedTrackPage("rising", mainPath, listType, resolution, offset, size, tabCallback(currentTab, requestSerial));

            }
        }
    }

    /**
     * Keeps only entries whose hasTracks is true, and only when listType is "tracks"; any other
     * listType leaves tabItems empty and tabCount 0. A null or empty list leaves tabItems and
     * tabCount as they were, while listName and listType are still replaced.
     */
    public void setTabItems(List list, String listName, String listType){
        this.listName = listName;
        this.listType = listType;

        if(list != null && list.size() > 0){
            int size = list.size();
            tabItems = new ArrayList();
            for(int i=0; i<size; i++)
            {
                TiDalMainBaseItem item = (TiDalMainBaseItem)list.get(i);
                if(this.listType.equals("tracks"))
                {
                    if(item.hasTracks == true)
                    {
                        tabItems.add(item);
                    }
                }
            }

            tabCount = tabItems.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
        // cview is kept across view recreation; a kept view is first removed from its old parent,
        // since an Android view can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }
        // Order matters: bindSlots uses the adapter and radio buttons that initView creates, and
        // initUtils styles those radio buttons.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // currentTab is still 0 on first show, so this fetches tab one from tabOneLoaded, which is
        // 0 unless pages were already loaded; tracks already held are shown at once.
        if(tabItems != null && tabItems.size() >0){
            requestTracks(((TiDalMainBaseItem)tabItems.get(0)).path, this.listType, this.tabOneLoaded);
            if(tabOneTracks != null && tabOneTracks.size() > 0){
                updateAdapter(tabOneTracks);
            }
        }
        else{
            // With no tabs holding tracks, nothing is fetched and the empty view shows.
            showEmptyView(true);
        }
    }

    private void clearImageCache(){
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The load-more state ends at once here, and loadCallback ends it again when the
                // page arrives.
                pullToRefreshLayout.loadmoreCompleted();

                if(currentTab == 0){
                    // The tabItems index matches the tab index. The offset is where the tab's last
                    // page ended on the server, so each load-more asks for the next page.
                    requestTracks(((TiDalMainBaseItem)tabItems.get(0)).path, listType,tabOneLoaded);
                } else if(currentTab == 1) {

                    // Needs at least two entries in tabItems, since index 1 backs tab two.
                    requestTracks(((TiDalMainBaseItem)tabItems.get(1)).path, listType, tabTwoLoaded);
                } else if(currentTab == 2) {

                    requestTracks(((TiDalMainBaseItem)tabItems.get(2)).path, listType, tabThreeLoaded);
                }
            }

            // A pull-down does not reload: it ends the refresh at once and clears the adapter's
            // playing state.
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                clearImageCache();

                pullToRefreshLayout.refreshCompleted();

                if(adapter == null)
                {
                    return;
                }

                adapter.setPlayingState(false);
            }

        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == radioOne.getId()){
                    // currentTab is set before any request, so the guard, the branch in
                    // requestTracks and tabCallback all see the new tab.
                    currentTab = 0;

                    if(tabOneTracks != null && tabOneTracks.size() > 0){
                        updateAdapter(tabOneTracks);

                    } else {
                        // A tab without tracks starts from offset 0; a tab with tracks shows its
                        // kept list and fetches nothing.
                        requestTracks(((TiDalMainBaseItem) tabItems.get(0)).path, listType, 0);
                    }
                }
                else if(checkedId == radioTwo.getId()){
                    currentTab = 1;

                    if(tabTwoTracks != null && tabTwoTracks.size() > 0){
                        updateAdapter(tabTwoTracks);
                    }else{
                        requestTracks(((TiDalMainBaseItem)tabItems.get(1)).path, listType, 0);
                    }
                }
                else if(checkedId == radioThree.getId()){
                    currentTab = 2;

                    if(tabThreeTracks != null && tabThreeTracks.size() > 0){
                        updateAdapter(tabThreeTracks);
                    } else {
                        requestTracks(((TiDalMainBaseItem)tabItems.get(2)).path, listType, 0);
                    }
                }
                // Runs after the data change so the marked tab follows currentTab.
                highlightTab(currentTab);
            }
        });

        // Builds the play queue from every track in the adapter, converted to AlbumInfo, and
        // starts playback at the tapped position.
        adapter.setRowClickListener(new TidalTracksDetailAdapter.OnRowClickListener() {

            @Override
            public void onRowClick(int position) {
                List alist = adapter.getTracks();
                if(alist != null && alist.size() > 0){
                    int size = alist.size();
                    List<AlbumInfo> list = new ArrayList<AlbumInfo>();

                    for(int i = 0; i < size; i++)
                    {
                        TiDalTracksBaseItem item = (TiDalTracksBaseItem)alist.get(i);
                        AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        // Tracks that do not convert are left out of the queue.
                        if(info != null){
                            list.add(info);
                        }
                    }

                    // The queue covers the current tab's list from its first track, so position
                    // indexes the same rows.
                    String searchUrl = TidalUrlBuilder.tracksPageUrl("rising", ((TiDalMainBaseItem)tabItems.get(currentTab)).path, listType, 0, size);

                    SourceItemBase source = new SourceItemBase();
                    source.Name = listName;
                    source.Source = "Tidal";
                    source.SearchUrl = searchUrl;
                    source.isRadio = false;

                    // set userID
                    TiDalGetUserInfoItem userInfo = TidalSession.getInstance().getUserInfo();
                    if(userInfo != null){
                        // The user id is set on the source only when the session's msg equals
                        // "Auto_Define".
                        if(userInfo.msg != null && userInfo.msg.equals("Auto_Define"))
                        {
                            source.userID = userInfo.userId;
                        }
                    }

                    // After playback starts, withWaiting3sShowing is called.
                    PlaybackQueueHelper.playSourceList(source, list, position);
                    withWaiting3sShowing();
                }
            }
        });

        // Opens the track options dialog for the tapped index over the list passed in, with delete
        // turned off and the favorite, singer and album options set, shown through vptrList.
        adapter.setTrackMoreListener(new TidalTracksDetailAdapter.OnTrackMoreClickListener() {
            @Override
            public void onTrackMoreClick(int index, List tracks) {
                if(tracks != null && tracks.size() > 0){
                    int size = tracks.size();
                    List<AlbumInfo> list = new ArrayList<AlbumInfo>();

                    for(int i = 0; i < size; i++)
                    {
                        TiDalTracksBaseItem item = (TiDalTracksBaseItem)tracks.get(i);
                        AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        if(info != null){
                            list.add(info);
                        }
                    }

                    setAlbumInfos(list, index);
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

    @Override
    public void initUtils() {
        // Theme colors are applied after initView has found the tab bar and radio buttons.
        updateTheme();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);

        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button is always shown on this page and leads to search.
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);
        // Labels come from tabItems in order; buttons without an entry get no new text, and
        // entries past the third are never shown.
        for(int i = 0; i < tabCount; i++)
        {
            String name = ((TiDalMainBaseItem)tabItems.get(i)).name;

            if(i == 0) {
                radioOne.setText(name);
            }else if(i == 1) {
                radioTwo.setText(name);
            }
            else if(i == 2) {
                radioThree.setText(name);

            }
        }

        initPTRBox(cview);

        titleView.setText(this.listName);
        // With one tab or none the tab bar is hidden.
        if(tabCount <= 1)
        {
            hideTabLayout();
        }

        setEmptyText(cview, ResourceUtils.getLocalizedString("tidal_NO_Result"));
        showEmptyView(false);

        // The adapter is created here, before bindSlots sets its row and more listeners.
        adapter = new TidalTracksDetailAdapter(getActivity(), -1);
        adapter.setShowCover(true);
        vptrList.setAdapter(adapter);
    }

    /**
     * Colors the tab bar and gives each radio button a color list for normal and selected text,
     * then marks the first tab.
     */
    private void updateTheme()
    {
        tabHostLayout.setBackgroundColor(ThemeColors.navBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.navBackgroundColor);
        radioOne.setTextColor(ResourceUtils.createColorStateList(ThemeColors.tabTextColor, ThemeColors.selectedTextColor));
        radioTwo.setTextColor(ResourceUtils.createColorStateList(ThemeColors.tabTextColor, ThemeColors.selectedTextColor));
        radioThree.setTextColor(ResourceUtils.createColorStateList(ThemeColors.tabTextColor, ThemeColors.selectedTextColor));
        // Tab 0 is marked, the same as currentTab's starting value.
        highlightTab(0);
    }

    /**
     * Builds the tinted tab drawable once and reuses it. Each call clears all three backgrounds,
     * then sets the drawable on the button at position, so at most one tab is marked; a position
     * outside 0 to 2 leaves none marked.
     */
    private void highlightTab(int position){
        if(tabBackground == null)
        {
            tabBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = ResourceUtils.wrapDrawable(tabBackground);
            Drawable cure = ResourceUtils.tintDrawable(tabBackground, ThemeColors.highlightColor);
            tabBackground = cure;
        }

        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if(tabBackground != null)
        {
            if(position == 0){
                radioOne.setBackground(tabBackground);
            }else if(1 == position) {
                radioTwo.setBackground(tabBackground);
            }else if(2 == position) {
                radioThree.setBackground(tabBackground);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if(data instanceof MessageMenuObject)
        {
            if (((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if(adapter == null)
                {
                    return ;
                }

                List list = adapter.getTracks();
                if(list != null && list.size() > 0){
                    updateAdapter(list);
                }
            }
        }
    }
}
