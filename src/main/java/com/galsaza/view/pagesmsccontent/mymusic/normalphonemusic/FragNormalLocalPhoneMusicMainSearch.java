/*
 * Searches the phone's local music library by song title, artist or album and shows the matches in
 * a tabbed list. A tab change or a pick from the search history window starts a worker thread.
 * That thread queries the media library, stores sort keys in a shared cache and sorts with
 * pinyin-aware comparators. It then posts to the UI handler, which filters by the search text and
 * hands the result to a single adapter whose mode follows currentTab. A second thread resolves
 * album art URIs and redraws only if the same tab is still shown. Views and listeners are set in
 * onCreateView and the page descriptors only in onActivityCreated, so loads rely on both having
 * run.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.HistoryItem;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.dlg.SearchHistoryWindow;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;
import com.galsaza.service.PlaybackQueueHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import localmusic.adapter.IndexedAlbumAdapter;

import parser.CharacterParser;

import audio.SourceConstants;
import logging.Logger2;
import pinyin.PinyinComparator;
import pinyin.PinyinUtils;
import cache.PinyinCache;
import config.AppConfig;
import config.ThemeColors;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.MusicSplitPageItem;
import org.lanvalia.mediaserver.MediaLibraryUtils;

/**
 * Members used here but not declared, such as vptrList, vptrBox, cview, showLoadingView and the
 * option-dialog setters, come from FragTabLocBase or its ancestors.
 */
public class FragNormalLocalPhoneMusicMainSearch extends FragTabLocBase {

    private View headerView;
    private Button backButton = null;
    private Button moreButton = null;

    /**
     * When true, the back button asks MusicContentPagersActivity to refresh its left page instead
     * of popping this fragment.
     */
    private boolean fromPager = false;
    public void setFromPager(boolean fromPager) {
        this.fromPager = fromPager;
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment; every worker
     * thread posts its view updates through it, since Android views may only be touched on that
     * thread.
     */
    protected Handler uiHandler = new Handler();
    private TextView titleText = null;
    private Resources resources = null;

    private TextView emptyHintText = null;

    private RadioGroup tabGroup = null;
    private RadioButton songRadio = null;
    private RadioButton artistRadio = null;
    private RadioButton albumRadio = null;

    public int tabIndex = 0;
    /**
     * Values are 0 for songs, 1 for artists and 2 for albums, as set in onTabSelected; posted UI
     * steps and the art threads read it to pick the adapter mode and decide whether to redraw.
     */
    private int currentTab = 0; // 当前标签页.

    /**
     * Paging descriptors for the three media-library queries; they stay null until
     * onActivityCreated builds them.
     */
    private MusicSplitPageItem songPage;
    private MusicSplitPageItem artistPage;
    private MusicSplitPageItem albumPage;

    /**
     * Each list is written on a worker thread and then replaced by its filtered search result
     * inside the posted UI runnable.
     */
    private List songList = null;
    private List artistList = null;
    private List albumList = null;

    private LinearLayout tabhostLayout;
    private RelativeLayout searchBox;
    private TextView searchMsgText;
    private ImageView searchImage;
    RelativeLayout mainLayout;

    /**
     * Supplies the search text read by every load, and its history selection triggers reloads; it
     * is created in onCreate so bindSlots can register listeners on it.
     */
    private SearchHistoryWindow searchPopup;

    Button searchButton;

    // 生成排序首字母的工具
    private CharacterParser pinyinHelper;


    /*
     * sort keys cached by source string
     */
    public static final Map sortKeyCache = Collections.synchronizedMap(new HashMap());

    // preload album arts
    VisibleItemScrollListener scrollListener = new VisibleItemScrollListener() {

        @Override
        public void onScrolled(AbsListView view, int scrollState, int first, int endVisible) {
        }

        // Loads the art of a row as it becomes visible. It looks up the row's icon view and item
        // and skips the row if either is missing. It then asks Glide for a square bitmap sized to
        // width_80, using the adapter's placeholder both while loading and on error.
        @Override
        public void onItemVisible(AbsListView view, int index) {
            IndexedAlbumAdapter ada = getAlbumAdapter();
            if (ada == null) {
                return;
            }

            ada.albumArtHidden = false;

            ImageView iv = FragTabPTRBase.getDestImageView(vptrList, index, R.id.vicon);
            if (iv == null) {
                return;
            }

            AlbumInfo ai = (AlbumInfo) ada.getItem(index);
            if (ai == null) {
                return;
            }

            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
            ImageLoadConfig.OverrideSize targetSize = new ImageLoadConfig.OverrideSize(size, size);
            ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).
                    setAsBitmap(true).setPlaceHolderResId(ada.getPlaceholderResId()).setErrorResId(ada.getPlaceholderResId()).
                    setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(targetSize).build();
            GlideMgtUtil.loadStringRes(getActivity(), iv, ai.albumArtURI, imageLoadConfig, null);
        }

        // Marks art as hidden whenever the scroll state changes; onItemVisible clears the flag
        // again for rows that appear.
        @Override
        public void onScrollStateUpdated(AbsListView view, int scrollState) {
            IndexedAlbumAdapter ada = getAlbumAdapter();
            if (ada == null) {
                return;
            }

            ada.albumArtHidden = true;
        }

    };


    // load albums (asynchronized interface)
    private void loadAlbumsAsync() {
        // The loading view is shown on the calling thread before the query moves off it; the
        // posted UI step in loadAlbums dismisses it.
        showLoadingView();

        new Thread(new Runnable() {
            public void run() {
                loadAlbums();
            }
        }).start();
    }

    // load albums
    private void loadAlbums() {
        // Runs on a worker thread: queries one page of albums, caches sort keys, sorts, then posts
        // the filtering and adapter update; it returns before any query if the list has no adapter
        // yet.
        final IndexedAlbumAdapter ada = getAlbumAdapter();
        if (ada == null) {
            return;
        }

        // load items
        albumPage.page = 1; // each search reads the first page
        // A null result leaves list empty, so the search below ends with no matches and the empty
        // hint shows.
        Collection albums = MediaLibraryUtils.listAudioItems(albumPage);
        List list = new ArrayList();
        if (albums != null) {
            list.addAll(albums);
            // assign sort keys
            cacheSortKeys(albumPage, albums);
        }

        // sort items
        Comparator comparator = getAlbumComparator();
        // Sorting before filtering keeps the matches in sort order, because the filter loop
        // preserves the order it walks.
        if (comparator != null) {
            Collections.sort(list, comparator);
        }

        this.albumList = list;
        // The page number advances only after a non-empty batch. The next load starts again from
        // the first page.
        if (albums != null && albums.size() > 0) {
            ++albumPage.page; // increase the page number
        }

        ada.albumArtHidden = false;

        // Everything that touches views runs in this runnable on the handler's thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // 搜索图片与文字隐藏，搜索匹配列表显示
                tabhostLayout.setVisibility(View.VISIBLE);
                // The first finished load swaps the initial prompt message and image for the tab
                // list.
                searchMsgText.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                dismissLoadingView();

                List searchAlbumList = new ArrayList();
                String searchStr = searchPopup.getSearchText();

                // Matching is a case-insensitive substring test on the album name, e.g. search
                // text "blue" keeps "Kind of Blue" and "BLUES" but drops "Red". An empty search
                // text yields no matches rather than the full list, and albums with an empty name
                // are skipped.
                if (!TextUtils.isEmpty(searchStr) && albumList.size() > 0) {
                    for (Object item : albumList) {
                        AlbumInfo info = (AlbumInfo) item;
                        if (TextUtils.isEmpty(info.getAlbum())) {
                            continue;
                        }
                        if (info.getAlbum().toLowerCase().indexOf(searchStr.toLowerCase()) != -1) {
                            searchAlbumList.add(info);
                        }
                    }
                }

                // From here on the field holds only the matches, so later reads of albumList see
                // the filtered list.
                albumList = searchAlbumList;
                if (searchAlbumList.size() <= 0) {
                    emptyHintText.setVisibility(View.VISIBLE);

                } else {
                    emptyHintText.setVisibility(View.INVISIBLE);
                }

                // The mode comes from currentTab when this runnable runs, so the adapter renders
                // rows for whichever tab is current at that moment.
                ada.setMode(currentTab);
                ada.setItems(albumList);

                ada.notifyDataSetChanged();
                ada.albumArtHidden = false;

                // Ends any load-more state of the pull layout.
                vptrBox.loadmoreCompleted();
            }
        });

        // load album arts
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resolves each album's art URI off the UI thread, then redraws only if the album
                // tab (2) is still current, so a tab the user has switched to is not repainted
                // with album rows.
                for (int i = 0; i < albumList.size(); i++) {
                    ((AlbumInfo) albumList.get(i)).albumArtURI = AlbumArtHelper.getArtUri((AlbumInfo) albumList.get(i));
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentTab == 2) {
                            ada.notifyDataSetChanged();
                        }
                    }

                });

            }

        }).start();
    }

    // load artists
    private void loadArtists(){
        // Same flow as loadAlbums but for artists, matched on artist name; unlike loadAlbums it
        // neither resets nor advances the page number, so artistPage keeps the page it was built
        // with.
        final IndexedAlbumAdapter ada = getAlbumAdapter();
        if (ada == null) return;
        // load items
        Collection artists = MediaLibraryUtils.listAudioItems(artistPage);
        List list = new ArrayList();
        if (artists != null) {
            list.addAll(artists);
            // assign sort keys
            cacheSortKeys(artistPage, artists);
        }

        Comparator comparator = getArtistComparator();
        if (comparator != null) {
            Collections.sort(list, comparator);
        }


        this.artistList = list;

        ada.albumArtHidden = false;

        uiHandler.post(new Runnable() {

            @Override
            public void run() {

                // 搜索图片与文字隐藏，搜索匹配列表显示
                tabhostLayout.setVisibility(View.VISIBLE);
                searchMsgText.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                dismissLoadingView();

                List searchArtistList = new ArrayList();
                String searchStr = searchPopup.getSearchText();

                // Case-insensitive substring test on the artist name, e.g. "jazz" keeps "Jazz
                // Trio" and "Smooth JAZZ"; empty search text gives an empty result and blank
                // artist names are skipped.
                if (!TextUtils.isEmpty(searchStr) && artistList.size() > 0) {
                    for (Object item : artistList) {
                         AlbumInfo info = (AlbumInfo) item;

                        if (TextUtils.isEmpty(info.getArtist())) {
                            continue;
                        }
                        if (info.getArtist().toLowerCase().indexOf(searchStr.toLowerCase()) != -1) {
                            searchArtistList.add(info);
                        }
                    }
                }

                artistList = searchArtistList;

                if (searchArtistList.size() <= 0) {
                    emptyHintText.setVisibility(View.VISIBLE);

                } else {
                    emptyHintText.setVisibility(View.INVISIBLE);
                }

                ada.setMode(currentTab);
                ada.setItems(artistList);

                ada.notifyDataSetChanged();
                ada.albumArtHidden = false;

                vptrBox.loadmoreCompleted();
            }
        });

        // load album arts
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < artistList.size(); i++) {
                    ((AlbumInfo) artistList.get(i)).albumArtURI = AlbumArtHelper
                            .getArtUri((AlbumInfo) artistList.get(i));
                }

                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Index 1 is the artist tab; the redraw is skipped if the user has moved
                        // to another tab.
                        if (currentTab == 1) {
                            ada.notifyDataSetChanged();
                        }
                    }

                });

            }

        }).start();

    }

    // load artists (asynchronized interface)
    private void loadArtistsAsync() {
        showLoadingView();

        new Thread(new Runnable() {
            public void run() {
                loadArtists();
            }
        }).start();
    }

    /**
     * Shows the loading view, then runs loadSongs on a new thread; each call starts its own
     * thread.
     */
    private void loadSongsAsync() {
        showLoadingView();
        new Thread(new Runnable() {
            public void run() {
                loadSongs();
            }
        }).start();
    }

    // load songs
    private void loadSongs() {
        // Unlike the album and artist loads, songList is reused. A non-null query result replaces
        // its contents in place. A null result keeps whatever songList already held, which after
        // an earlier search is that search's matches.
        final IndexedAlbumAdapter ada = getAlbumAdapter();

        if (ada == null) {
            return;
        }

        // load items
        Collection songs = MediaLibraryUtils.listAudioItems(songPage);
        if (songs != null) {
            List list = new ArrayList();
            list.addAll(songs);
            if (songList == null) {
                songList = list;

            } else {
                songList.clear();
                songList.addAll(list);
            }

            // assign sort keys
            cacheSortKeys(songPage, songs);
        } else if (songList == null) {
            // A first load with no result starts from an empty list so the sort and the copy below
            // have something to work on.
            songList = new ArrayList();
        }

        Comparator comparator = getSongComparator();
        if (comparator != null) {
            Collections.sort(songList, comparator);
        }
        // A snapshot taken before the posted runnable reassigns songList, so the art thread walks
        // the full sorted list whenever the filter happens to run.
        final List artSongs = new ArrayList(songList);

        uiHandler.post(new Runnable() {

            @Override
            public void run() {

                // 搜索图片与文字隐藏，搜索匹配列表显示
                tabhostLayout.setVisibility(View.VISIBLE);
                searchMsgText.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);

                dismissLoadingView();

                // Here load-more completion is signalled before filtering, where the album and
                // artist loads signal it after updating the adapter.
                vptrBox.loadmoreCompleted();
                List searchSongList = new ArrayList();
                String searchStr = searchPopup.getSearchText();

                // Case-insensitive substring test on the title, e.g. "love" keeps "Lovely Day" and
                // "Endless LOVE". Empty search text gives no matches, and untitled songs are
                // skipped.
                if (!TextUtils.isEmpty(searchStr) && songList.size() > 0) {
                    for (Object items : songList) {
                        AlbumInfo info = (AlbumInfo) items;

                        if (TextUtils.isEmpty(info.getTitle())) {
                            continue;
                        }
                        if (info.getTitle().toLowerCase().indexOf(searchStr.toLowerCase()) != -1) {
                            searchSongList.add(info);
                        }
                    }
                }

                songList = searchSongList;

                if (searchSongList.size() <= 0) {
                    Logger2.error("MUZO-UI","本地音乐搜索为空!");
                    emptyHintText.setVisibility(View.VISIBLE);

                } else {
                    emptyHintText.setVisibility(View.INVISIBLE);
                }

                ada.setMode(currentTab);
                // assignSortLetters sets each match's name and index letter; the returned list
                // holds the same objects and becomes both songList and the adapter's items.
                songList = assignSortLetters(searchSongList);
                ada.setItems(songList);
                ada.albumArtHidden = false;

                ada.notifyDataSetChanged();
            }

        });

        // load album arts
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The ArrayList copy shares its elements with songList, so art URIs written here
                // also appear on the filtered objects shown by the adapter; the redraw happens
                // only while the song tab (0) is current.
                for (int i = 0; i < artSongs.size(); i++) {
                    ((AlbumInfo) artSongs.get(i)).albumArtURI = AlbumArtHelper
                            .getArtUri((AlbumInfo) artSongs.get(i));
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentTab == 0) {
                            Logger2.error("MUZO-UI","本地音乐重刷图片!");
                            ada.notifyDataSetChanged();
                        }

                    }
                });
            }
        }).start();
    }

    // reflect events of tab selection
    private void onTabSelected(int id) {
        // Scrolls back to the first row below the header before the new tab loads.
        vptrList.setSelectionAfterHeaderView();
        if (id == songRadio.getId()) {
            // currentTab is set before the load starts, because the posted UI step and the art
            // refresh read it to choose the adapter mode and decide whether to redraw.
            currentTab = 0;
            loadSongsAsync();

        } else if (id == artistRadio.getId()) {
            currentTab = 1;
            loadArtistsAsync();

        } else if (id == albumRadio.getId()) {
            currentTab = 2;
            loadAlbumsAsync();
        }

        // The highlight moves immediately on the UI thread, not when the load finishes.
        updateTabHighlight(currentTab);
    }

    // refresh items in the list
    private void refreshList() {
        if (uiHandler == null) {
            return;
        }

        // Posted so it can be called from observer callbacks on any thread. An adapter without
        // items shows the empty view. Otherwise, on the song tab only, the adapter is given
        // songList (the filtered, lettered list) again and redrawn.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final IndexedAlbumAdapter ada = getAlbumAdapter();
                if (ada == null) {
                    return;
                }

                if (ada.getItems() == null
                        || ada.getItems().size() <= 0) {
                    showEmptyView(true);

                } else {
                    if(currentTab == 0){
                        ada.albumArtHidden = false;
                        ada.setItems(songList);
                        ada.notifyDataSetChanged();
                    }

                    showEmptyView(false);
                }
            }

        });
    }

    // update tab-related pictures
    private Drawable tabBackground = null;

    private void updateTabHighlight(int tabIndex) {
        // The tab background is built once from the selector drawable, mutated and tinted with the
        // accent colour, then cached for every later call.
        if (tabBackground == null) {
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = ResourceUtils.mutateDrawable(drawable);
            tabBackground = ResourceUtils.tintDrawable(tabBackground, ThemeColors.accentColor);
        }

        // All three backgrounds are cleared first so only the chosen tab keeps one; an index other
        // than 0, 1 or 2 leaves all three cleared.
        songRadio.setBackground(null);
        artistRadio.setBackground(null);
        albumRadio.setBackground(null);

        if (tabBackground == null) {
            return;
        }

        if (tabIndex == 0) {
            songRadio.setBackground(tabBackground);

        } else if (1 == tabIndex) {
            artistRadio.setBackground(tabBackground);

        } else if (2 == tabIndex) {
            albumRadio.setBackground(tabBackground);
        }
    }

    // cache sort keys
    private void cacheSortKeys(MusicSplitPageItem classify, Collection items) {
        // Fills two caches keyed by the display string, choosing title for classify 2, artist for
        // 0 and album for 1. Any other value, a null page, a null item or a null string is
        // skipped. A string already in sortKeyCache needs no work. Otherwise PinyinCache is
        // checked before computing pinyin with no separator, and a new key is stored in both
        // caches.
        for (Object item : items) {
            String srcString = null;
            if (classify == null || item == null) {
                continue;

            } else if (classify.classify == 2) {
                srcString = ((AlbumInfo) item).title;

            } else if (classify.classify == 0) {
                srcString = ((AlbumInfo) item).artist;

            } else if (classify.classify == 1) {
                srcString = ((AlbumInfo) item).album;
            }

            if (srcString == null) {
                continue;
            }

            if (sortKeyCache.containsKey(srcString)) {
                continue;
            }

            String sortKey = PinyinCache.get(srcString);
            if (sortKey == null) {
                sortKey = PinyinUtils.toPinyinWithSeparator(srcString, "");
                if (sortKey != null) {
                    PinyinCache.put(srcString, sortKey);
                }
            }

            if (sortKey != null) {
                sortKeyCache.put(srcString, sortKey);
            }
        }
    }

    // override method
    @Override
    public void bindSlots() {
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Outside the pager, a nested fragment pops from its parent's child stack and a
                // top-level one from the activity. Inside the pager it only asks the activity to
                // refresh its left page, and does nothing if the host is another activity type.
                if (!fromPager) {
                    if (getParentFragment() != null) {
                        FragmentNavigator.popFragmentBackStack(getParentFragment());
                    } else {
                        FragmentNavigator.popTopFragment(getActivity());
                    }
                } else {

                    if (getActivity() instanceof MusicContentPagersActivity) {

                        ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                    }
                }
            }
        });

        // Both callbacks end the gesture at once; pulling in either direction is also disabled in
        // onActivityCreated.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载更多操作
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        // check listening
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Each checked change starts a load for the newly selected tab through
                // onTabSelected.
                onTabSelected(id);
            }
        });

        // 搜索框点击回调
        searchPopup.setSelectListener(new SearchHistoryWindow.SelectListener() {
            @Override
            public void onItemSelected(HistoryItem item) {
                // Picking a history entry reloads the current tab; the load reads the search text
                // from the popup itself.
                if (currentTab == 0) {
                    loadSongsAsync();

                } else if (1 == currentTab) {
                    loadArtistsAsync();

                } else if (2 == currentTab) {
                    loadAlbumsAsync();
                }

            }
        });

        // 搜索框单机回调
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the popup at the search box and reports this fragment to the navigator as
                // attached; dismissing the popup calls onBackStackCleared below.
                searchPopup.showAtView(v);

                FragmentNavigator.onFragmentAttached(getActivity(), FragNormalLocalPhoneMusicMainSearch.this);
            }
        });

        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragmentNavigator.onBackStackCleared(getActivity());
            }
        });

        // Installs the art-preloading listener defined above on the list.
        vptrList.setOnScrollListener(scrollListener);

    }

    @Override
    public void initUtils() {
        // Pads the root view for the status bar, then applies theme colours, which needs the views
        // found in initView.
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    @Override
    public void initView() {
        // Runs on every onCreateView, including when cview is reused, so views are looked up and
        // texts reapplied each time.
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.vheader);

        backButton = (Button) cview.findViewById(R.id.vback);
        titleText = (TextView) cview.findViewById(R.id.vtitle);

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        emptyHintText = (TextView) cview.findViewById(R.id.vemptyHint);
        emptyHintText.setVisibility(View.GONE);

        searchMsgText = (TextView) cview.findViewById(R.id.vsearch_msg);
        searchImage = (ImageView) cview.findViewById(R.id.vsearch_img);

        mainLayout = (RelativeLayout) cview.findViewById(R.id.relayout1);

        searchButton = (Button) cview.findViewById(R.id.vearch_btn);
        // Two lines joined by <br>: a title in titleTextColor and a hint in hintTextColor, each
        // wrapped in its own font tag.
        searchMsgText.setText(Html.fromHtml(String.format("%s <br> %s",
                "<font color=" + HtmlTips.toHexColor(ThemeColors.titleTextColor) + ">" + ResourceUtils.getString("search_Find_your_favorite_music") +"\n"+ "</font>" ,
                "<font color=" + HtmlTips.toHexColor(ThemeColors.hintTextColor) + ">" + ResourceUtils.getString("search_Search_for_") + ResourceUtils.getString("search_songs__artists_and_albums") + "</font>")));
        // Initial state: prompt message and image visible, tab bar hidden until the first load's
        // UI step flips them.
        searchMsgText.setVisibility(View.VISIBLE);
        searchImage.setVisibility(View.VISIBLE);

        tabhostLayout = (LinearLayout)cview.findViewById(R.id.tabhost_layout);
        tabhostLayout.setVisibility(View.GONE);

        searchBox = (RelativeLayout) cview.findViewById(R.id.vsearch_box);


        tabGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        songRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        artistRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        albumRadio = (RadioButton) cview.findViewById(R.id.radio_three);

        songRadio.setText(ResourceUtils.getString("search_Song"));
        artistRadio.setText(ResourceUtils.getString("search_Artist"));
        albumRadio.setText(ResourceUtils.getString("search_Album"));

        initPTRBox(cview);

        titleText.setText(ResourceUtils.getString("search_Search"));
        searchButton.setText(ResourceUtils.getString("search_Search"));
        emptyHintText.setText(ResourceUtils.getString("search_No_search_result"));

        // page init
        initPageView(cview);

        // basic config
        setEmptyText(cview, ResourceUtils.getString("search_No_search_result"));

        // empty config: default to be invisible
        showEmptyView(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((PullableListViewWithControl) vptrList).setCanPullDown(false);
        ((PullableListViewWithControl)vptrList).setCanPullUp(false);

        // The adapter is created here; until then getAlbumAdapter returns null and any load
        // returns early.
        vptrList.setAdapter(createAdapter());


        // songPage receives the device's total audio-file count, while artistPage and albumPage
        // receive 50.
        int total = MediaLibraryUtils.countAudioFiles();
        songPage = new MusicSplitPageItem(true, total, 1, 2);
        artistPage = new MusicSplitPageItem(true, 50, 1, 0);
        albumPage = new MusicSplitPageItem(true, 50, 1, 1);
        // Starts on the song tab, matching the tab 0 highlight set by updateNormalTheme.
        currentTab = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView, because bindSlots registers listeners on it.
        searchPopup = new SearchHistoryWindow(getActivity(), "my_music_search");
        pinyinHelper = CharacterParser.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and reused; a reused view is first detached from its old
        // parent, since a View can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_normal_local_music_folder_detail_search, null);

        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }

        // Order matters: initView finds the views that bindSlots and initUtils (through
        // updateTheme) then use.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    // detect message menu events
    @Override
    public void update(Observable observable, Object data) {
        // Only a fragment-hide menu message triggers refreshList; any other observer data is
        // ignored.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshList();
            }
        }
    }

    // default album comparator
    protected Comparator getAlbumComparator() {
        // When both album names have a cached key, it orders by those keys ignoring case. If
        // either key is missing, it falls back to PinyinComparator on the raw names. For example,
        // keys "Beta" and "alpha" order alpha before beta.
        return new Comparator() {

            public int compareAlbums(AlbumInfo a1, AlbumInfo a2) {
                String albumName = a1.album;
                String firstKey = (String) sortKeyCache.get(albumName);
                String secondKey = (String) sortKeyCache.get(a2.album);

                if (firstKey == null || secondKey == null) {
                    return PinyinComparator.compareByPinyin(a1.album, a2.album);
                }

                return firstKey.compareToIgnoreCase(secondKey);
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                AlbumInfo a1 = (AlbumInfo) lhs;
                AlbumInfo a2 = (AlbumInfo) rhs;
                return compareAlbums(a1, a2);
            }
        };
    }

    // default artist comparator
    protected Comparator getArtistComparator() {
        return new Comparator() {

            public int compareArtists(AlbumInfo a1, AlbumInfo a2) {
                // Any exception thrown while comparing two artists makes the pair compare equal
                // (0).
                try {

                    String firstKey = (String) sortKeyCache.get(a1.artist);
                    String secondKey = (String) sortKeyCache.get(a2.artist);

                    if (firstKey == null || secondKey == null) {
                        return PinyinComparator.compareByPinyin(a1.artist, a2.artist);
                    }

                    return firstKey.compareToIgnoreCase(secondKey);

                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareArtists((AlbumInfo) lhs, (AlbumInfo) rhs);
            }
        };
    }

    // default title comparator
    protected Comparator getSongComparator() {
        // Same key-then-fallback scheme on titles; unlike the artist comparator, exceptions are
        // not caught and leave Collections.sort.
        return new Comparator() {

            public int compareTitles(AlbumInfo a1, AlbumInfo a2) {
                String firstKey = (String) sortKeyCache.get(a1.title);
                String secondKey = (String) sortKeyCache.get(a2.title);

                if (firstKey == null || secondKey == null) {
                    return PinyinComparator.compareByPinyin(a1.title, a2.title);
                }

                return firstKey.compareToIgnoreCase(secondKey);
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                AlbumInfo a1 = (AlbumInfo) lhs;
                AlbumInfo a2 = (AlbumInfo) rhs;
                return compareTitles(a1, a2);
            }
        };
    }



    /**
     * Queues the whole list as a local-music source starting at index, then shows the activity's
     * content page; the cast throws ClassCastException if the host is not
     * MusicContentPagersActivity.
     */
    protected void playSongs(int index, List infoList) {
        SourceItemBase playItem = new SourceItemBase();
        playItem.Source = SourceConstants.LOCAL_MUSIC;
        playItem.Name = SourceConstants.LOCAL_MUSIC;
        playItem.SearchUrl = "";
        playItem.isRadio = false;
        PlaybackQueueHelper.playSourceList(playItem, infoList, index);
        ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
    }

    // create adaptor
    private IndexedAlbumAdapter createAdapter() {
        // A row tap opens the options dialog. The more button acts by tab: on 0 it plays from that
        // row, on 1 it opens artist details and on 2 album details, titled with the row's artist
        // or album.
        IndexedAlbumAdapter ada = new IndexedAlbumAdapter(getActivity());

        // handle item click
        ada.setOnItemClickListener(new IndexedAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, List data) {
                showItemOptions(pos, data);
            }
        });

        // handle more button
        ada.setOnMoreClickListener(new IndexedAlbumAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int pos, List data) {

                // play songs
                if (currentTab == 0) {
                    playSongs(pos, data);
                } else if (currentTab == 1) {

                    // 进入artist详情
                    FragNormalLocalMusicArtistDetails frag = new FragNormalLocalMusicArtistDetails();
                    frag.setTitle(((AlbumInfo) data.get(pos)).artist);
                    // When nested, the details fragment becomes a child of the parent fragment;
                    // otherwise it goes into the activity's vfrag container and this fragment is
                    // reported to the navigator.
                    if (getParentFragment() != null) {
                        FragmentNavigator.addChild(getParentFragment(), frag, true);
                    } else {
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                        FragmentNavigator.onFragmentAttached(getActivity(), FragNormalLocalPhoneMusicMainSearch.this);
                    }

                } else if (currentTab == 2) {

                    // 此处进入album详情
                    FragNormalLocalMusicAlbumDetails frag = new FragNormalLocalMusicAlbumDetails();

                    frag.setTitle(((AlbumInfo) data.get(pos)).album);
                    if (getParentFragment() != null) {
                        FragmentNavigator.addChild(getParentFragment(), frag, true);
                    } else {
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                        FragmentNavigator.onFragmentAttached(getActivity(), FragNormalLocalPhoneMusicMainSearch.this);
                    }
                }
            }
        });

        return ada;
    }

    /**
     * The delete option is always off. Artist and album options are enabled only for a non-null
     * name that is neither "<UNKNOWN>" in any case nor blank, so "Jazz Trio" enables while
     * "<unknown>" and "   " disable.
     */
    public void showItemOptions(final int pos, final List data) {
        setAlbumInfos(data, pos);
        setDelOption(false);
        setFavoriteOption();
        AlbumInfo ai = (AlbumInfo) data.get(pos);
        boolean valid = ai.artist != null && !ai.artist.toUpperCase().equals("<UNKNOWN>")
                && ai.artist.trim().length() != 0;
        setSingerOption(valid);

        valid = ai.album != null && !ai.album.toUpperCase().equals("<UNKNOWN>")
                && ai.album.trim().length() != 0;
        setAlbumOption(valid);
        showDlg(vptrList);
    }
    /**
     * 为搜索结果设置拼音首字母<BR>
     *
     * @param mSearchList <BR>
     *            经过搜索结果的列表
     */
    private List assignSortLetters(List mSearchList) {
        // Each AlbumInfo serves as its own SortModel: its name becomes its title and its index
        // letter the upper-cased first character of the title's spelling. A spelling starting with
        // "h" gives "H", while one starting with a digit or symbol, or an empty spelling, gives
        // "#". It returns a new list of the same objects, or null for null input.
        if (mSearchList == null) return null;

        List result = new ArrayList();
        for (int i = 0; i < mSearchList.size(); i++) {
            SortModel model = (AlbumInfo) mSearchList.get(i);
            model.setName(((AlbumInfo) mSearchList.get(i)).getTitle());
            String sortString = pinyinHelper.getSpelling(((AlbumInfo) mSearchList.get(i)).getTitle());
            String sortKey;
            if (!StringUtils.isBlank(sortString)) {
                sortKey = sortString.substring(0, 1).toUpperCase();

            } else {
                sortKey = "";
            }

            if (sortKey.matches("[A-Z]")) {
                model.setSortLatters(sortKey.toUpperCase());

            } else {
                model.setSortLatters("#");
            }

            result.add(model);
        }

        return result;
    }

    /**
     * Returns null before vptrList exists or while no adapter is set. A ListView with headers or
     * footers wraps its adapter in HeaderViewListAdapter, so the real adapter is unwrapped first.
     */
    private IndexedAlbumAdapter getAlbumAdapter() {
        if (vptrList == null) {
            return null;
        }

        IndexedAlbumAdapter ada = null;
        if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            ada = (IndexedAlbumAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();

        } else {
            ada = (IndexedAlbumAdapter) vptrList.getAdapter();
        }

        return ada;
    }

    /**
     * Normal 主题
     */
    private void updateNormalTheme() {

        // Applies theme colours to the empty view, tab bar, search button, header layout and tab
        // texts; the search button uses titleTextColor on dark themes and hintTextColor otherwise.
        setEmptyViewColor(cview, ThemeColors.titleTextColor);

        tabhostLayout.setBackgroundColor(ThemeColors.backgroundColor);

        if (AppConfig.isDarkTheme) {
            searchButton.setTextColor(ThemeColors.titleTextColor);

        } else {
            searchButton.setTextColor(ThemeColors.hintTextColor);
        }

        if (null != mainLayout) {
            mainLayout.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }

        // Tab texts use a colour state list built from the hint and selected colours, so the
        // checked tab is drawn in the selected colour.
        songRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor,
                ThemeColors.selectedTextColor));
        artistRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor,
                ThemeColors.selectedTextColor));
        albumRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor,
                ThemeColors.selectedTextColor));

        // Resets the highlight to the song tab, matching currentTab's starting value.
        updateTabHighlight(0);
    }

    private void updateTheme() {
        updateNormalTheme();

        int iconColor = ThemeColors.hintTextColor;
        // Tints the search prompt icon with the hint colour; if lookup or tinting returns null,
        // the image keeps the drawable from the layout.
        Drawable sd =  ResourceUtils.getDrawableByName(WAApplication.instance, 0, "icon_available_search_an");
        if (null != sd) {
            sd = ResourceUtils.applyTint(WAApplication.instance, sd, iconColor);
            if (null != sd) {
                searchImage.setImageDrawable(sd);
            }
        }
    }
}
