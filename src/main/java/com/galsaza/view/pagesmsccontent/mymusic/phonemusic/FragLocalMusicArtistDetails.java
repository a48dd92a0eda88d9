/*
 * Shows the local audio tracks of one artist in a pull-to-refresh list, sorted by track number,
 * and lets the user play them or open a per-track menu. onCreateView inflates or reuses cview,
 * then runs initView and bindSlots. onActivityCreated installs a FolderDetailAdapter, builds
 * pageItem from artistName and calls refreshList. loadPage reads one page from MediaLibraryUtils,
 * merges it into the adapter's items, sorts them, stores the result in albumList and posts the
 * adapter update to handler. Tapping a row queues the whole list for playback from that row, and
 * the row's more button opens the item menu.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import audio.SourceConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.MusicSplitPageItem;
import org.lanvalia.mediaserver.MediaLibraryUtils;

import pinyin.PinyinUtils;

import app.statusbar.StatusBarUtils;
import localmusic.adapter.FolderDetailAdapter;
import cache.PinyinCache;
import app.resources3.ResourceUtils;

/**
 * cview, vptrList and vptrBox come from FragTabLocBase, as do the menu and dialog helpers used by
 * showItemMenu.
 */
public class FragLocalMusicArtistDetails extends FragTabLocBase {
    /** header view */
    private View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private TextView emptyView = null;
    /**
     * Created when the fragment object is constructed, so posted runnables run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    /**
     * Holds the last merged and sorted list; the runnable posted by loadPage reads it when it
     * runs, not when it is posted.
     */
    private List albumList = null;
    /**
     * Must be set through setArtistName before onCreateView and onActivityCreated, because both
     * the title and pageItem are built from it; the default "" avoids a null there.
     */
    private String artistName = "";
    /**
     * Stays null until onActivityCreated, so prefetchInfo skips every item before then.
     */
    private MusicSplitPageItem pageItem = null;

    /**
     * Prefetches the pinyin of the title, artist or album of each item,
     * depending on the page classification.
     * 
     * @param infos
     *            loaded album infos
     */
    private void prefetchInfo(Collection infos) {
        for (Iterator iterator = infos.iterator(); iterator.hasNext();) {
            AlbumInfo info = (AlbumInfo) iterator.next();
            if (pageItem != null && info != null) {
                String pi = null;
                String pinyin = null;

                // classify 2 keys on the title, 0 on the artist and 1 on the album; any other
                // value leaves pi null and the item is skipped.
                if (pageItem.classify == 2) {
                    pi = info.title;
                } else if (pageItem.classify == 0) {
                    pi = info.artist;
                } else if (pageItem.classify == 1) {
                    pi = info.album;
                }
                if (pi == null) continue;
                // A name already in infoCache is not converted again; the shared PinyinCache is
                // checked next, and only then is the conversion run.
                if (infoCache.containsKey(pi)) continue;
                pinyin = PinyinCache.get(pi);
                if (pinyin == null) {
                    pinyin = PinyinUtils.toPinyinWithSeparator(
                            pi, "");
                    if (pinyin != null) {
                        PinyinCache.put(pi, pinyin);
                    }
                }
                // A null conversion is not stored, so that name is converted again on the next
                // page.
                if (pinyin != null) {
                    // 缓存
                    infoCache.put(pi, pinyin);
                }
            }
        }
    }

    /**
     * Pinyin of the prefetched names, keyed by name.
     */
    private static final Map infoCache = Collections
            .synchronizedMap(new HashMap());

    /**
     * Row taps and more-button taps both arrive with the adapter's current list and the row
     * position, and go to playList and showItemMenu.
     */
    private FolderDetailAdapter createAdapter() {
        FolderDetailAdapter adapter = new FolderDetailAdapter(
                getActivity());

        adapter.setMoreClickListener(new FolderDetailAdapter.OnMoreClickListener() {

            @Override
            public void onMoreClick(int position, List list) {
                showItemMenu(position, list);
            }
        });
        adapter.setItemClickListener(new FolderDetailAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, List list) {
                playList(position, list);
            }
        });
        return adapter;
    }

    private FolderDetailAdapter getAdapter() {

        if (vptrList == null) return null;

        // When the list has header or footer views, ListView wraps the adapter in a
        // HeaderViewListAdapter, so the real adapter must be unwrapped; before a list exists this
        // returns null.
        if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            return (FolderDetailAdapter) ((HeaderViewListAdapter) vptrList
                    .getAdapter()).getWrappedAdapter();
        } else {
            return (FolderDetailAdapter) vptrList.getAdapter();
        }
    }

    private void refreshList() {
        showLoadingView();
        // The page is read synchronously on the calling thread; only the adapter update is posted.
        loadPage();
    }

    private void loadPage() {
        clearImageCache();

        FolderDetailAdapter adapter = getAdapter();

        if (adapter == null) return;

        // page data from library
        Collection page = MediaLibraryUtils.listAudioItems(pageItem);

        // 关闭loading
        dismissLoadingView();

        // item list from adapter
        List items = adapter.getItems();

        List newItemList = new ArrayList();

        // When the adapter already has items, newItemList is that same list object, so the new
        // page is appended to it in place rather than to a copy.
        if (items != null && items.size() > 0) {
            newItemList = items;
        }

        // A null page leaves the existing items as they are, though they are still sorted and
        // shown again.
        if (page != null) {
            newItemList.addAll(page);
            // 预读拼音
            prefetchInfo(page);
        }

        // 排序
        Comparator comparator = createComparator();

        // A subclass may return null from createComparator to keep the library's order.
        if (comparator != null) {
            Collections.sort(newItemList, comparator);
        }
        albumList = newItemList;

        // 加载下一页
        if (page != null && page.size() > 0) {
            // The page number only advances when the page returned items, so an empty result asks
            // for the same page next time.
            pageItem.page++;
        }

        // 设置显示
        adapter.setSelectable(false);

        // Reading albumList inside run means that if loadPage runs again before this runnable, the
        // newer list is the one shown.
        handler.post(new Runnable() {

            public void run() {

                final List list = albumList;

                adapter.setDisplayMode(0);

                adapter.setItems(list);
                adapter.notifyDataSetChanged();
                adapter.setSelectable(false);

                // Both completions are signalled, so the spinner stops whether a refresh or a
                // load-more gesture started the load.
                vptrBox.loadmoreCompleted();
                vptrBox.refreshCompleted();
                if (list != null && list.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);

                }
            }
        });
    }

    /**
     * Re-renders the current rows and toggles the empty view without reading the library again.
     */
    private void refreshEmptyState() {
        if (handler == null) return;
        handler.post(new Runnable() {

            public void run() {
                FolderDetailAdapter adapter = getAdapter();

                if (adapter == null) return;

                adapter.setSelectable(false);
                adapter.notifyDataSetChanged();

                if (adapter.getItems() != null
                        && adapter.getItems().size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });
    }

    /**
     * Sorts ascending by trackValue; tracks 3, 1, 2 become 1, 2, 3. Equal values compare as 0, and
     * since Collections.sort is stable, such tracks keep their merged order.
     */
    protected Comparator createComparator() {
        return new Comparator() {
            // A null, blank or non-numeric track counts as 0, so such tracks sort first.
            public int compareTracks(AlbumInfo track1, AlbumInfo track2) {
                if (track1.trackValue() > track2.trackValue()) {
                    return 1;
                } else if (track1.trackValue() == track2.trackValue()) {
                    return 0;
                } else if (track1.trackValue() < track2.trackValue()) {
                    return -1;
                }
                return 0;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                // Every item in the sorted list must be an AlbumInfo, or this cast throws
                // ClassCastException.
                return compareTracks((AlbumInfo) lhs, (AlbumInfo) rhs);
            }
        };
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When nested inside another fragment, the parent's back stack is popped through
                // the fully qualified navigator; otherwise the top fragment of the activity is
                // removed.
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    FragmentNavigator.popTopFragment(getActivity());
                }
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Paging is done by pull-to-refresh, so load-more only ends the gesture.
                vptrBox.loadmoreCompleted();
            }
        });

        vptrList.setOnScrollListener(new VisibleItemScrollListener() {

            @Override
            public void onItemVisible(AbsListView view, int position) {
                FolderDetailAdapter adapter = getAdapter();

                if (adapter == null) return;

                // Only rows whose icon view can be found get an image; other positions are
                // skipped.
                ImageView iconImageView = FragTabPTRBase
                        .getDestImageView(vptrList, position,
                                R.id.vicon);

                if (iconImageView != null) {
                    AlbumInfo item = (AlbumInfo) adapter.getItem(position);

                    int optimalSize = WAApplication.instance
                            .getResources()
                            .getDimensionPixelSize(
                                    R.dimen.width_120);

                    // Art is requested as a square of the width_120 dimension in pixels, with the
                    // adapter's placeholder also used on error and the source image cached on
                    // disk.
                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(
                            optimalSize, optimalSize);

                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(
                            GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(
                                    adapter.getPlaceholderResId())
                            .setErrorResId(
                                    adapter.getPlaceholderResId())
                            .setDiskCacheStrategy(
                                    ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(size).build();

                    GlideMgtUtil
                            .loadStringRes(getActivity()
                                            .getApplicationContext(),
                                    iconImageView, item.albumArtURI, config,
                                    null);

                }
            }

            @Override
            public void onScrolled(AbsListView view, int firstVisibleItem,
                                   int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateUpdated(AbsListView view, int newState) {
                // Every scroll state change turns selection back on, after loadPage and
                // refreshEmptyState have turned it off.
                SelectableBaseAdapter adapter = getAdapter();

                if (adapter == null) return;
                adapter.setSelectable(true);

            }
        });
    }

    protected void playList(int position, List list) {
        // The source is tagged as local music with an empty search URL and as not a radio, then
        // the whole list is queued, starting at position.
        SourceItemBase source = new SourceItemBase();
        source.Source = source.Name = SourceConstants.localMusicSource;
        source.SearchUrl = "";
        source.isRadio = false;

        PlaybackQueueHelper.playSourceList(source, list, position);
        // The cast requires the host activity to be a MusicContentPagersActivity; any other host
        // throws ClassCastException here.
        MusicContentPagersActivity pager = (MusicContentPagersActivity) getActivity();
        pager.setCtPageVisible(true);
    }

    public void showItemMenu(int position, List list) {
        setAlbumInfos(list, position);
        setDelOption(false);
        setFavoriteOption();
        AlbumInfo info = (AlbumInfo) list.get(position);

        // 歌手
        if (info.artist == null
                || info.artist.toUpperCase().equals("<UNKNOWN>") || info.artist.trim().length() == 0) {
            setSingerOption(false);
        } else {
            setSingerOption(true);
        }

        // 专辑
        if (info.album == null
                || info.album.toUpperCase().equals("<UNKNOWN>") || info.album.trim().length() == 0) {
            setAlbumOption(false);
        } else {
            setAlbumOption(true);
        }

        showDlg(vptrList);
    }

    public void setArtistName(String name) {
        artistName = name;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        headerView = cview.findViewById(R.id.vheader);

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
        // shift.
        moreButton.setVisibility(View.INVISIBLE);

        emptyView = (TextView) cview
                .findViewById(R.id.emtpy_textview);

        initPTRBox(cview);

        titleView.setText(artistName.toUpperCase());

        initPageView(cview);
        setEmptyText(cview, ResourceUtils
                .getString("search_NO_Result"));
        // The empty view stays hidden until the first load decides whether any rows exist.
        showEmptyView(false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vptrList.setAdapter(createAdapter());

        // Each single quote in the artist name is doubled before it goes into the page item; for
        // example O'Neil becomes O''Neil.
        pageItem = new MusicSplitPageItem(true, 50, 1, 0,
                artistName.replace("'", "''"), true);

        // The adapter is set before this call because loadPage returns early when getAdapter finds
        // none.
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across view recreation; a view can have only one parent, so it is detached
        // from its old one before being returned again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_local_music_artist_details, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }
        // initView and bindSlots run on every call, so views are looked up again and listeners
        // replaced each time the view is handed out.
        initView();
        bindSlots();
        initUtils();

        StatusBarUtils.setStatusBarPadding(cview, true);

        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearImageCache();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only fragment-hide messages act here, refreshing the rows and empty view once the menu
        // has closed; any other data is ignored.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshEmptyState();
            }
        }
    }

    private void clearImageCache() {
    }
}
