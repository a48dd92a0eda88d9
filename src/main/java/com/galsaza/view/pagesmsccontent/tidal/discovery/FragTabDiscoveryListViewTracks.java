/*
 * Shows up to three tabs of Tidal discovery tracks, each fetched in pages of 50 through
 * TidalApi.fetchCachedTrackPage and kept in its own list with its own offset and count.
 * setTrackData must be called before the view is created, because initView and onActivityCreated
 * read the tab sources it keeps; onActivityCreated then requests the first tab. One shared
 * callback files each page under requestTab, the tab that was selected when the request went out.
 * It drops tracks that tab already holds and shows the list only if that tab is still selected. A
 * single loading flag allows one request at a time, so a tab switch made during a load is served
 * when the pending page arrives. Tapping a row hands the visible list to the playback queue, and a
 * row's more action opens the track options dialog.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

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
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.tidal.adapter.TidalTracksDetailAdapter;
import config.AppConfig;
import config.ThemeColors;
import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;
import app.resources3.ResourceUtils;

/**
 * 这是一个Tab子Fragment列表页面
 */
public class FragTabDiscoveryListViewTracks extends FragTidalBase implements Observer {
    // 返回按钮
    private Button backButton = null;
    // 搜索按钮
    private Button moreButton = null;
    // Tab切换栏
    private LinearLayout tabhostLayout;
    // Tab顶标题
    private TextView titleView = null;

    /**
     * Posts UI work to the looper of the thread that built this fragment. It also carries the
     * dialog timeout, and finishLoading clears every message queued on it.
     */
    private Handler handler = new Handler();
    /**
     * The 20-second task that dismisses the loading dialog; it is kept so requestTracks can cancel
     * the previous one before scheduling a new one.
     */
    private Runnable dialogTimeout = null;
    // 标签组
    private RadioGroup radioGroup = null;
    // 按钮1
    private RadioButton radioOne = null;
    // 按钮2
    private RadioButton radioTwo = null;
    // 按钮3
    private RadioButton radioThree = null;

    // Tab数量
    public int tabCount = 0;

    // 当前Tab索引
    private int tabIndex = 0;

    // 列表Adapter
    private TidalTracksDetailAdapter adapter = null;

    // 来源名称
    private String sourceName = "";

    // 列表类型
    private String listType = "";

    /**
     * Tab sources kept by setTrackData, indexed by tab: entry i gives the path fetched for tab i
     * and that tab's title. It stays null until setTrackData receives a non-empty list.
     */
    private List<TiDalMainBaseItem> items = null;

    private Resources resources = null;

    /**
     * Tracks held for each tab, null until that tab's first non-empty page arrives. The first
     * page's list is adopted as is, and later pages are appended to it.
     */
    private List<TiDalTracksBaseItem> tab0Tracks = null;
    private List<TiDalTracksBaseItem> tab1Tracks = null;
    private List<TiDalTracksBaseItem> tab2Tracks = null;

    /**
     * True while a page request is outstanding. requestTracks ignores calls while it is set; it is
     * cleared by finishLoading or by either callback method.
     */
    private boolean loading = false;
    /**
     * The tab that was selected when the outstanding request was sent. The callback and
     * filterNewTracks use it instead of tabIndex, which may have changed in the meantime.
     */
    private int requestTab = 0;

    /**
     * Offset of the last page that brought tracks for tab 0, and the number of distinct tracks
     * that tab holds; the count is also the offset of the next load-more. Tabs 1 and 2 pair their
     * fields the same way.
     */
    private int tab0Offset = 0;
    private int tab0Count = 0;

    private int tab1Offset = 0;
    private int tab1Count = 0;

    private int tab2Offset = 0;
    private int tab2Count = 0;



    /**
     * Back dismisses the loading dialog when that dialog is enabled, then pops this fragment. The
     * other button opens the search page in R.id.vfrag and reports this fragment to the navigator.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (AppConfig.showMusicSourceLoading) {
                    dismissMusicSourceSpecialDialog();
                }
                FragmentNavigator.popTopFragment(getActivity());

            } else if (v == moreButton) {
                FragTiDalSearchMain fm = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fm, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabDiscoveryListViewTracks.this);
            }
        }
    };

    /**
     * Tinted tab indicator, built on the first updateTabIndicator call and reused after that; one
     * instance is moved between the three buttons.
     */
    Drawable radioBackground = null;

    /**
     * 隐藏tab层
     */
    private void hideTabLayout() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        // Posted rather than applied directly, so the visibility change runs on the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabhostLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ends a request that requestTracks stopped before it reached the API. Without a handler it
     * completes at once. Otherwise it first removes every queued message, including the pending
     * dialog timeout, and then, on the handler's thread, dismisses the dialog, clears loading and
     * completes the load-more gesture.
     */
    private void finishLoading() {
        Handler handler = this.handler;
        if (handler == null) {
            if (AppConfig.showMusicSourceLoading) {
                dismissMusicSourceSpecialDialog();
            }
            loadmoreCompleted();
            return;
        }
        // Passing null removes all callbacks and messages, not only the timeout, so any queued
        // showTracks or tab-switch task is dropped as well.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showMusicSourceLoading) {
                    dismissMusicSourceSpecialDialog();
                }

                // Clearing the flag here lets the next requestTracks proceed; requestTracks had
                // set it before it reached finishLoading.
                loading = false;

                loadmoreCompleted();
            }
        });

    }

    /**
     * Drops every track from a freshly loaded page that the requested tab already holds, so
     * load-more never shows the same track twice. The first argument picks the key: "playlists"
     * matches by uuid and casts the incoming track to TiDalPlaylistsTracksItem, while any other
     * value matches by song_id. If the tab holds no tracks yet, the page is returned unchanged,
     * including any duplicates inside it. Each call costs page size times held size comparisons.
     */
    private List<TiDalTracksBaseItem> filterNewTracks(String listType, List<TiDalTracksBaseItem> tracks) {
        // The branches use requestTab, not tabIndex, so a page that lands after a tab switch is
        // checked against the tab that asked for it; any other requestTab returns the page as is.
        // Example: tab 0 holds song_ids 1 to 50 and a page brings 41 to 90, so only 51 to 90 come
        // back.
        if (requestTab == 0) {
            if (tab0Tracks == null || tab0Tracks.size() == 0) {
                return tracks;
            }

            List<TiDalTracksBaseItem> NewItems = new ArrayList<>();

            for (int i = 0, isize = tracks.size(); i < isize; i++) {
                TiDalTracksBaseItem trackInfo = tracks.get(i);
                boolean isContain = false;
                for (int j = 0, jsize = tab0Tracks.size(); j < jsize; j++) {
                    TiDalTracksBaseItem item = tab0Tracks.get(j);
                    // In this mode, held items that are not playlist tracks never match, so they
                    // remove nothing from the page.
                    if (listType.equals("playlists")) {
                        if (item instanceof TiDalPlaylistsTracksItem) {
                            TiDalPlaylistsTracksItem innerItem = (TiDalPlaylistsTracksItem) item;
                            if (innerItem.uuid.equals(((TiDalPlaylistsTracksItem) trackInfo).uuid)) {
                                isContain = true;
                                break;
                            }
                        }
                    } else {
                        // Any other key compares song_id with ==.
                        if (item.song_id == trackInfo.song_id) {
                            isContain = true;
                            break;
                        }
                    }
                }

                if (!isContain) {
                    NewItems.add(trackInfo);
                }
            }

            return NewItems;
        } else if (requestTab == 1) {
            if (tab1Tracks == null || tab1Tracks.size() == 0) {
                return tracks;
            }

            List<TiDalTracksBaseItem> NewItems = new ArrayList<>();

            for (int i = 0, isize = tracks.size(); i < isize; i++) {
                TiDalTracksBaseItem trackInfo = tracks.get(i);
                boolean isContain = false;
                for (int j = 0, jsize = tab1Tracks.size(); j < jsize; j++) {
                    TiDalTracksBaseItem item = tab1Tracks.get(j);
                    if (listType.equals("playlists")) {
                        if (item instanceof TiDalPlaylistsTracksItem) {
                            TiDalPlaylistsTracksItem innerItem = (TiDalPlaylistsTracksItem) item;
                            if (innerItem.uuid.equals(((TiDalPlaylistsTracksItem) trackInfo).uuid)) {
                                isContain = true;
                                break;
                            }
                        }
                    } else {
                        if (item.song_id == trackInfo.song_id) {
                            isContain = true;
                            break;
                        }
                    }
                }

                if (!isContain) {
                    NewItems.add(trackInfo);
                }
            }
            return NewItems;
        } else if (requestTab == 2) {
            if (tab2Tracks == null || tab2Tracks.size() == 0) {
                return tracks;
            }

            List<TiDalTracksBaseItem> NewItems = new ArrayList<>();

            for (int i = 0, isize = tracks.size(); i < isize; i++) {
                TiDalTracksBaseItem trackInfo = tracks.get(i);
                boolean isContain = false;
                for (int j = 0, jsize = tab2Tracks.size(); j < jsize; j++) {
                    TiDalTracksBaseItem item = tab2Tracks.get(j);
                    if (listType.equals("playlists")) {
                        if (item instanceof TiDalPlaylistsTracksItem) {
                            TiDalPlaylistsTracksItem innerItem = (TiDalPlaylistsTracksItem) item;
                            if (innerItem.uuid.equals(((TiDalPlaylistsTracksItem) trackInfo).uuid)) {
                                isContain = true;
                                break;
                            }
                        }
                    } else {
                        if (item.song_id == trackInfo.song_id) {
                            isContain = true;
                            break;
                        }
                    }
                }

                if (!isContain) {
                    NewItems.add(trackInfo);
                }
            }
            return NewItems;
        }
        return tracks;
    }


    /**
     * Hands a tab's list to the adapter and redraws it. The work is posted so the adapter change
     * happens on the handler's thread rather than wherever the caller runs.
     */
    private void showTracks(final List<TiDalTracksBaseItem> tracks) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setTracks(tracks);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取列表数据
     *
     * @param path 数据路径
     */
    private void requestTracks(String path, String listType, final int offset) {
        // The loading guard drops overlapping requests, including the one a tab switch makes while
        // a page is in flight; onListLoaded makes up for that one afterward.
        if (loading) {
            return;
        }
        clearImageCache();
        loading = true;
        // Recorded before the call so the callback files the page under this tab, even if the user
        // switches tabs before it returns.
        requestTab = tabIndex;
        if (AppConfig.showMusicSourceLoading) {
            this.progItem.cxt = this.getActivity();
            this.progItem.message = "";
            this.progItem.visible = true;
            this.progItem.bNavigationBackClick = true;
            this.progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        // Cancels any earlier timeout, then schedules a new one that dismisses the dialog after
        // 20000 ms unless a result has closed it first; the timeout does not clear loading.
        handler.removeCallbacks(dialogTimeout);
        handler.postDelayed(dialogTimeout = new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showMusicSourceLoading) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 20000);
        showEmptyView(false);

        // 已全部加载时不再请求
        if (tabIndex == 0) {
            if (tab0Offset == tab0Count && tab0Offset != 0) {
                finishLoading();
                return;
            }
            // Requests 50 tracks from the given offset with 320x320 covers; the three branches
            // differ only in which counters gate the call.
            TidalApi.fetchCachedTrackPage("discovery", path, listType, "320x320", offset, 50, loadCallback);
        } else if (tabIndex == 1) {
            if (tab1Offset == tab1Count && tab1Offset != 0) {
                finishLoading();
                return;
            }
            TidalApi.fetchCachedTrackPage("discovery", path, listType, "320x320", offset, 50, loadCallback);
        } else if (tabIndex == 2) {
            if (tab2Offset == tab2Count && tab2Offset != 0) {
                finishLoading();
                return;
            }

            TidalApi.fetchCachedTrackPage("discovery", path, listType, "320x320", offset, 50, loadCallback);
        }

    }

    /**
     * One callback serves every tab; it picks the target tab from requestTab, which was set when
     * the request went out.
     */
    TidalApi.ItemListCallback loadCallback = new TidalApi.ItemListCallback<TiDalTracksBaseItem>() {

        @Override
        public void onError(Throwable throwable) {
            // Clears the flag at once so a retry can start. Then, on the handler's thread, it
            // shows the empty view only when the adapter has nothing to show.
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                if (AppConfig.showMusicSourceLoading) {
                    dismissMusicSourceSpecialDialog();
                }
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.showMusicSourceLoading) {
                        dismissMusicSourceSpecialDialog();
                    }

                    if (adapter == null) {
                        return;
                    }

                    if (adapter.getTracks() == null || adapter.getTracks().size() <= 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                    }
                }
            });
        }

        @Override
        public void onListLoaded(String path, int offset, List<TiDalTracksBaseItem> items) {
            // The dialog is dismissed, loading is cleared and the load-more gesture ends before
            // the page is filed, even when the page is empty.
            if (AppConfig.showMusicSourceLoading) {
                dismissMusicSourceSpecialDialog();
            }
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                return;
            }

            // The page is filed under the tab that was selected when it was requested.
            if (requestTab == 0) {
                // An empty page changes no counters, and the empty view appears only if this tab
                // holds nothing yet.
                if (items == null || items.size() <= 0) {
                    if (tab0Tracks == null || tab0Tracks.size() <= 0) {
                        showEmptyView(true);
                    }
                } else {
                    showEmptyView(false);

                    // The offset records where this page started, so on a load-more it trails the
                    // count by the page's new tracks; the end check in requestTracks relies on
                    // this.
                    tab0Offset = offset;

                    // The first page is adopted as the tab's list without filtering. Later pages
                    // pass through filterNewTracks, and only their new tracks add to the count.
                    // Example: with count 50, a page of 50 that has 10 tracks already held leaves
                    // count 90.
                    if (tab0Tracks == null) {
                        tab0Tracks = items;
                        tab0Count += items.size();
                    } else {
                        // The callback's path argument is passed as the key selector, so uuid
                        // matching applies only when that path is "playlists".
                        List<TiDalTracksBaseItem> NewItems = filterNewTracks(path, items);
                        if (NewItems != null) {
                            tab0Count += NewItems.size();
                            tab0Tracks.addAll(NewItems);
                        }

                    }

                    // Shown only if the user is still on this tab; otherwise the tracks stay
                    // stored until the tab is selected.
                    if (requestTab == tabIndex) {
                        showTracks(tab0Tracks);
                    }
                }
            } else if (requestTab == 1) {
                if (items == null || items.size() <= 0) {
                    if (tab1Tracks == null || tab1Tracks.size() <= 0) {
                        showEmptyView(true);
                    }
                } else {
                    showEmptyView(false);

                    tab1Offset = offset;

                    if (tab1Tracks == null) {
                        tab1Tracks = items;
                        tab1Count += items.size();
                    } else {
                        List<TiDalTracksBaseItem> NewItems = filterNewTracks(path, items);
                        if (NewItems != null) {
                            tab1Count += NewItems.size();
                            tab1Tracks.addAll(NewItems);
                        }
                    }

                    if (requestTab == tabIndex) {
                        showTracks(tab1Tracks);
                    }
                }
            } else if (requestTab == 2) {
                if (items == null || items.size() <= 0) {
                    if (tab2Tracks == null || tab2Tracks.size() <= 0) {
                        showEmptyView(true);
                    }
                } else {
                    showEmptyView(false);

                    tab2Offset = offset;

                    if (tab2Tracks == null) {
                        tab2Tracks = items;
                        tab2Count += items.size();
                    } else {
                        List<TiDalTracksBaseItem> NewItems = filterNewTracks(path, items);
                        if (NewItems != null) {
                            tab2Count += NewItems.size();
                            tab2Tracks.addAll(NewItems);
                        }
                    }

                    if (requestTab == tabIndex) {
                        showTracks(tab2Tracks);
                    }
                }
            }
            // A tab switch made during the load was dropped by the loading guard, so it is
            // replayed here on the handler's thread: the current tab's held tracks are shown, or
            // its first page is requested. Example: tab 0 is loading and the user picks tab 1,
            // which holds nothing; when tab 0's page lands, tab 1's path is fetched from offset 0.
            if (requestTab != tabIndex) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int current = tabIndex;
                        List<TiDalTracksBaseItem> held = current == 0 ? tab0Tracks : (current == 1 ? tab1Tracks : tab2Tracks);
                        if (held != null && held.size() > 0) {
                            showEmptyView(false);
                            showTracks(held);
                        } else {
                            // Uses the fragment's items, not the page parameter that shadows that
                            // name inside this method.
                            requestTracks(FragTabDiscoveryListViewTracks.this.items.get(current).path, listType, 0);
                        }
                    }
                });
            }
        }
    };

    /**
     * 更新Tab指示器状态
     *
     * @param index 索引
     */
    private void updateTabIndicator(int index) {
        // Built only once: the selector drawable is wrapped, tinted with the theme accent color
        // and then cached.
        if (radioBackground == null) {

            radioBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);

            radioBackground = ResourceUtils.wrapDrawable(radioBackground);

            radioBackground = ResourceUtils.tintDrawable(radioBackground, ThemeColors.accentColor);
        }

        // All three backgrounds are cleared first so only the selected button keeps the indicator;
        // an index outside 0 to 2 leaves none.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (radioBackground != null) {
            if (index == 0) {
                radioOne.setBackground(radioBackground);
            } else if (1 == index) {
                radioTwo.setBackground(radioBackground);
            } else if (2 == index) {
                radioThree.setBackground(radioBackground);
            }
        }
    }

    /**
     * 应用主题颜色
     */
    private void updateTheme() {
        tabhostLayout.setBackgroundColor(ThemeColors.backgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.backgroundColor);
        // The text color list switches between the tab color and the selected color with the
        // button state; the indicator starts on the first tab, the one requested first.
        radioOne.setTextColor(ResourceUtils.createTextColorList(ThemeColors.tabTextColor, ThemeColors.selectedTextColor));
        radioTwo.setTextColor(ResourceUtils.createTextColorList(ThemeColors.tabTextColor, ThemeColors.selectedTextColor));
        radioThree.setTextColor(ResourceUtils.createTextColorList(ThemeColors.tabTextColor, ThemeColors.selectedTextColor));
        updateTabIndicator(0);
    }

    /**
     * 设置数据
     */
    public void setTrackData(List<TiDalMainBaseItem> items, String sourceName, String listType) {
        // Must run before the view is created, because initView reads tabCount and items and
        // onActivityCreated fetches items.get(0). Sources are kept only when listType is "tracks"
        // and the source has hasTracks; any other listType yields an empty list and tabCount 0. A
        // null or empty input leaves items and tabCount unchanged. Example: four sources with
        // three flagged hasTracks give tabCount 3.
        this.sourceName = sourceName;
        this.listType = listType;
        if (items != null && items.size() > 0) {
            int size = items.size();
            this.items = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                TiDalMainBaseItem item = items.get(i);
                if (this.listType.equals("tracks") && item.hasTracks) {
                    this.items.add(item);
                }
            }
            this.tabCount = this.items.size();
        }
    }

    private void clearImageCache() {
    }

    /**
     * 定义VIEW事件响应
     */
    @Override
    public void bindSlots() {
        // Depends on initView having run first, since it uses the buttons, radio group and adapter
        // that method sets up.
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The gesture is completed before the request goes out, and the next page starts
                // at the tab's distinct-track count; for example, tab1Count 100 asks for offset
                // 100.
                pullToRefreshLayout.loadmoreCompleted();
                if (tabIndex == 0) {
                    requestTracks(items.get(0).path, listType, tab0Count);
                } else if (tabIndex == 1) {
                    requestTracks(items.get(1).path, listType, tab1Count);
                } else if (tabIndex == 2) {
                    requestTracks(items.get(2).path, listType, tab2Count);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh fetches nothing; it only ends the gesture and clears the
                // adapter's playing state.
                clearImageCache();
                pullToRefreshLayout.refreshCompleted();
                if (adapter == null) {
                    return;
                }

                adapter.setPlayingState(false);

            }

        });
        // Tab切换回调
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Selecting a tab shows its held tracks or requests its first page. While another
                // request is loading, that request is ignored and later replayed by onListLoaded.
                if (checkedId == radioOne.getId()) {
                    tabIndex = 0;

                    if (tab0Tracks != null && tab0Tracks.size() > 0) {
                        showTracks(tab0Tracks);
                    } else {
                        requestTracks(items.get(0).path, listType, 0);
                    }

                } else if (checkedId == radioTwo.getId()) {
                    tabIndex = 1;

                    if (tab1Tracks != null && tab1Tracks.size() > 0) {
                        showTracks(tab1Tracks);
                    } else {
                        requestTracks(items.get(1).path, listType, 0);
                    }

                } else if (checkedId == radioThree.getId()) {
                    tabIndex = 2;

                    if (tab2Tracks != null && tab2Tracks.size() > 0) {
                        showTracks(tab2Tracks);
                    } else {
                        requestTracks(items.get(2).path, listType, 0);
                    }
                }
                updateTabIndicator(tabIndex);
            }
        });
        adapter.setRowClickListener(new TidalTracksDetailAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int index) {
                // The adapter's current list holds the visible tab's tracks; any conversion that
                // returns null is left out of the queue.
                List<TiDalTracksBaseItem> items = adapter.getTracks();

                if (items != null && items.size() > 0) {
                    int size = items.size();
                    List<AlbumInfo> albumInfoList = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        TiDalTracksBaseItem item = items.get(i);
                        AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        if (albumInfo != null) {
                            albumInfoList.add(albumInfo);
                        }
                    }

                    // Points at the page after the tracks already held for the current tab, with
                    // size 50; for example, tab0Count 50 gives offset 50.
                    String searchUrl = TidalUrlBuilder.tracksPageUrl("discovery", FragTabDiscoveryListViewTracks.this.items.get(tabIndex).path, listType, tabIndex == 0 ? tab0Count : (tabIndex == 1 ? tab1Count : tab2Count), 50);

                    SourceItemBase playlist = new SourceItemBase();
                    playlist.Name = sourceName;
                    playlist.Source = "Tidal";
                    playlist.SearchUrl = searchUrl;
                    playlist.isRadio = false;


                    TiDalGetUserInfoItem userInfoItem = TidalSession.getInstance().getUserInfo();
                    // The user id is attached only when the session's user info carries the
                    // message "Auto_Define".
                    if (userInfoItem != null && userInfoItem.msg != null && userInfoItem.msg.equals("Auto_Define")) {
                        playlist.userID = userInfoItem.userId;
                    }

                    // Starts playback of the converted list at the tapped index.
                    PlaybackQueueHelper.playSourceList(playlist, albumInfoList, index);

                    withWaiting3sShowing();
                }
            }
        });
        adapter.setTrackMoreListener(new TidalTracksDetailAdapter.OnTrackMoreClickListener<TiDalTracksBaseItem>() {
            @Override
            public void onTrackMoreClick(int index, List<TiDalTracksBaseItem> items) {
                // Loads the options dialog with every track in the passed list and the tapped
                // index. It then disables delete, enables the favorite, singer and album entries,
                // and shows the dialog against the list view.
                if (items != null && items.size() > 0) {
                    int size = items.size();
                    List<AlbumInfo> albumInfoList = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        TiDalTracksBaseItem item = items.get(i);
                        AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        if (albumInfo != null) {
                            albumInfoList.add(albumInfo);
                        }
                    }

                    setAlbumInfos(albumInfoList, index);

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
        updateTheme();
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        tabhostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabhostLayout.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview
                .findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        // Tab标题初始化
        for (int i = 0; i < tabCount; i++) {
            TiDalMainBaseItem item = items.get(i);
            String title = item.name;
            if (i == 0) {
                radioOne.setText(title);
            } else if (i == 1) {
                radioTwo.setText(title);
            } else if (i == 2) {
                radioThree.setText(title);
            }
        }

        // With one source or none, the tab bar is hidden twice: through a posted task here and
        // directly after the page view is set up.
        if (tabCount <= 1) {
            // 隐藏Tab
            hideTabLayout();
        }

        initPTRBox(cview);
        // 标题
        titleView.setText(sourceName);
        initPageView(cview);

        if (tabCount <= 1) {
            tabhostLayout.setVisibility(View.GONE);
        }

        // 无结果提示
        setEmptyText(cview, ResourceUtils.getString("tidal_NO_Result"));

        showEmptyView(false);

        // The adapter is created last and anew on every call; bindSlots registers its listeners on
        // it, so bindSlots must run after this method.
        adapter = new TidalTracksDetailAdapter(getActivity(), -1);
        adapter.setShowCover(true);
        vptrList.setAdapter(adapter);
    }

    /**
     * 拉取第一个Tab的数据
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts at tab0Count, which is 0 on the first pass. If this instance's fields
        // survive a view rebuild, it asks for the page after the tracks already held.
        if (items != null && items.size() > 0) {
            requestTracks(items.get(0).path, listType, tab0Count);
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
        // The inflated view is kept across calls. On reuse it is first detached from its old
        // parent, because a view can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            ViewGroup p = (ViewGroup) cview.getParent();
            if (p != null) {
                p.removeView(cview);
            }
        }
        // Order matters: initView creates the views and the adapter, bindSlots attaches listeners
        // to them, and initUtils applies the theme to the same views.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Beyond the base handling, a fragment-hide message redraws the adapter on the handler's
        // thread.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject tempInfo = (MessageMenuObject) data;
            if (tempInfo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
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
}
