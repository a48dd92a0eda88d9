/*
 * Shows the tracks of one album from the local media library, loaded page by page and sorted by
 * track number. setTitleText must be called before the view is created; onActivityCreated attaches
 * a FolderDetailAdapter, builds pageItem from the title and calls reload. loadData fetches the
 * next batch through MediaLibraryUtils, appends it to the rows already shown, stores pinyin sort
 * keys, sorts, advances the page, and posts the adapter update to uiHandler. A pull-down refresh
 * calls reload again, while load-more only finishes the gesture; tapping a row plays the list from
 * that row.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.Context;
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
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.service.PlaybackQueueHelper;

import audio.SourceConstants;

import localmusic.adapter.FolderDetailAdapter;
import cache.PinyinCache;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;
import pinyin.PinyinUtils;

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

public class FragLocalMusicAlbumDetails extends FragTabLocBase {
    /**
     * Static and synchronized, so every instance shares it and it can be written from more than
     * one thread; it maps a display string to its pinyin form and only ever grows.
     */
    public static final Map sortKeyCache = Collections.synchronizedMap(new HashMap());
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;

    private View headerView;

    protected Handler uiHandler = new Handler();
    private Resources resources = null;

    private List albumList = null;
    private String title = "";
    private MusicSplitPageItem pageItem = null;

    /**
     * Which field becomes the sort key depends on pageItem.classify: 2 uses the title, 0 the
     * artist, 1 the album, and any other value stores nothing. Items are skipped while pageItem is
     * null and for null items.
     */
    private void cacheSortKeys(Collection itemList) {
        Iterator iterator = itemList.iterator();

        while (iterator.hasNext()) {
            AlbumInfo itemInfo = (AlbumInfo)iterator.next();
            if (this.pageItem != null && itemInfo != null) {
                String sortKeyString = null;
                if (this.pageItem.classify == 2) {
                    sortKeyString = itemInfo.title;
                } else if (this.pageItem.classify == 0) {
                    sortKeyString = itemInfo.artist;
                } else if (this.pageItem.classify == 1) {
                    sortKeyString = itemInfo.album;
                }

                // Strings already in the cache are not recomputed. A miss checks PinyinCache first
                // and only converts through PinyinUtils, with an empty separator, when that also
                // misses; a null result is never stored in either cache.
                if (sortKeyString != null && !sortKeyCache.containsKey(sortKeyString)) {
                    String sortKeyValue = PinyinCache.get(sortKeyString);
                    if (sortKeyValue == null) {
                        sortKeyValue = PinyinUtils.toPinyinWithSeparator(sortKeyString, "");
                        if (sortKeyValue != null) {
                            PinyinCache.put(sortKeyString, sortKeyValue);
                        }
                    }

                    if (sortKeyValue != null) {
                        sortKeyCache.put(sortKeyString, sortKeyValue);
                    }
                }
            }
        }

    }

    /**
     * Row taps play the list from the tapped row, and the more button opens the options dialog for
     * that row.
     */
    private FolderDetailAdapter createAdapter() {
        FolderDetailAdapter ad = new FolderDetailAdapter(this.getActivity());
        ad.setMoreClickListener(new FolderDetailAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int pos, List dataList) {
                showOptionsDialog(pos, dataList);
            }
        });
        ad.setItemClickListener(new FolderDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, List dataList) {
                playFromList(pos, dataList);
            }
        });
        return ad;
    }

    /**
     * Unwraps the HeaderViewListAdapter that ListView adds once headers or footers exist; returns
     * null after onDestroy clears vptrList.
     */
    private FolderDetailAdapter getAlbumAdapter() {
        if (this.vptrList == null) {
            return null;
        } else {
            if (this.vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter header = (HeaderViewListAdapter)this.vptrList.getAdapter();
                return (FolderDetailAdapter)header.getWrappedAdapter();
            } else {
                return (FolderDetailAdapter)this.vptrList.getAdapter();
            }
        }
    }

    private void clearImageCache() {
    }

    /**
     * Runs on the caller's thread and fetches one page; only the adapter update is posted to
     * uiHandler.
     */
    private void loadData() {
        clearImageCache();
        final FolderDetailAdapter adapter = getAlbumAdapter();
        if (adapter == null) {
            return;
        }
        Collection collection = MediaLibraryUtils.listAudioItems(this.pageItem);
        this.dismissLoadingView();
        // When the adapter already holds rows, the new batch is appended to the list getItems
        // returned, so each call adds to what is shown instead of replacing it; an empty or null
        // list starts a new ArrayList.
        List currentAlbumList = adapter.getItems();
        List datalist = new ArrayList();
        if (currentAlbumList != null && currentAlbumList.size() > 0) {
            datalist = currentAlbumList;
        }

        if (collection != null) {
            datalist.addAll(collection);
            this.cacheSortKeys(collection);
        }

        Comparator comparator = this.createComparator();
        if (comparator != null) {
            // Collections.sort is stable, so rows with equal track numbers, for example several
            // that parse to 0, keep their fetch order.
            Collections.sort(datalist, comparator);
        }

        this.albumList = datalist;
        // The page number advances only after a non-empty batch, so a repeat call after an empty
        // result asks for the same page again.
        if (collection != null && collection.size() > 0) {
            MusicSplitPageItem currentPageItem = this.pageItem;
            ++currentPageItem.page;
        }

        // Selection mode is turned off here and again inside the posted task, after the new items
        // are set.
        adapter.setSelectable(false);
        this.uiHandler.post(new Runnable() {
            public void run() {
                // Reads albumList when the task runs rather than capturing the local list, then
                // finishes both pull gestures and shows the empty view only when there are no
                // rows.
                final List list = albumList;
                adapter.setDisplayMode(0);
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
                adapter.setSelectable(false);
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
     * Shows the loading view before fetching; loadData dismisses it as soon as the fetch returns.
     */
    private void reload() {
        this.showLoadingView();
        this.loadData();
    }

    /**
     * Posted to uiHandler so observers on any thread can call it; it resets selection mode,
     * redraws, and shows the empty view when the adapter has no items.
     */
    private void refreshEmptyState() {
        if (this.uiHandler == null) {
            return;
        }
        this.uiHandler.post(new Runnable() {
            public void run() {
                final FolderDetailAdapter adapter = getAlbumAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setSelectable(false);
                adapter.notifyDataSetChanged();
                if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });
    }

    /**
     * Sorts by numeric track, ascending. For example, tracks "2" and "10" order as 2 then 10,
     * where string order would put "10" first. A track in "n/total" form sorts by n; a null or
     * non-numeric track sorts as 0.
     */
    protected Comparator createComparator() {
        return new Comparator() {
            // Returns 1, 0 or -1 by explicit comparison rather than subtraction, so extreme track
            // values cannot overflow into the wrong sign.
            public int compareTracks(AlbumInfo o1, AlbumInfo o2) {
                int t1 = parseTrack(o1.track);
                int t2 = parseTrack(o2.track);
                return t1 > t2 ? 1 : (t1 == t2 ? 0 : -1);
            }

            public int compare(Object x0, Object x1) {
                return this.compareTracks((AlbumInfo)x0, (AlbumInfo)x1);
            }
        };
    }

    private static int parseTrack(String track) {
        if (track == null) {
            return 0;
        }
        int slash = track.indexOf('/');
        // Text after a slash is dropped before trimming, so " 3/12" becomes "3" and gives 3, while
        // "A1" or "" make parseInt throw and give 0; a negative value such as "-1" parses as
        // written.
        String number = (slash >= 0 ? track.substring(0, slash) : track).trim();
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void bindSlots() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    FragmentNavigator.popTopFragment(getActivity());
                }
            }
        });
        // A pull-down refresh runs reload(), which appends the next page rather than clearing the
        // list; load-more is only marked as finished.
        this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                reload();
            }

            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                vptrBox.loadmoreCompleted();
            }
        });
        this.vptrList.setOnScrollListener(new VisibleItemScrollListener() {
            public void onItemVisible(AbsListView view, int index) {
                FolderDetailAdapter adapter = getAlbumAdapter();
                if (adapter == null) {
                    return;
                }

                // Returns early when the row at index has no R.id.vicon image, for example if it
                // has scrolled away.
                ImageView imgArt = FragTabPTRBase.getDestImageView(vptrList, index, R.id.vicon);
                if (imgArt == null) {
                    return;
                }
                AlbumInfo album = (AlbumInfo)adapter.getItem(index);
                String iconUri = album.albumArtURI;
                int px = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_120);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(px, px);
                // Art is decoded as a bitmap at a 120-dimension square size, with the adapter's
                // placeholder used while loading and on error, and the source kept in the disk
                // cache.
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(adapter.getPlaceholderResId())
                        .setErrorResId(adapter.getPlaceholderResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(overrideSize)
                        .build();
                // Glide is given the application context; getActivity() must not be null here, or
                // this call throws.
                Context context = FragLocalMusicAlbumDetails.this.getActivity().getApplicationContext();
                GlideMgtUtil.loadStringRes(context, imgArt, iconUri, config, null);
            }

            public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                // Scrolling turns selection mode on; loadData and refreshEmptyState turn it off
                // again.
                SelectableBaseAdapter adapter = getAlbumAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setSelectable(true);
            }
        });
    }

    /**
     * Queues the list and starts at index, with a firmwareRelease source item, an empty search URL
     * and the radio flag off; the host must be a MusicContentPagersActivity or the cast throws.
     */
    protected void playFromList(final int index, final List list) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = sourceItem.Source = SourceConstants.firmwareRelease;
        sourceItem.SearchUrl = "";
        sourceItem.isRadio =  false;
        PlaybackQueueHelper.playSourceList(sourceItem, list, index);
        ((MusicContentPagersActivity)this.getActivity()).setCtPageVisible(true);
    }

    /**
     * Delete is always off; the singer and album entries are enabled only when the row's artist or
     * album is non-null, not blank and not "<UNKNOWN>" ignoring case, for example "<unknown>"
     * disables them.
     */
    public void showOptionsDialog(int index, List list) {
        this.setAlbumInfos(list, index);
        this.setDelOption(false);
        this.setFavoriteOption();

        AlbumInfo selectedInfo = (AlbumInfo)list.get(index);
        String name = selectedInfo.artist;
        if (name == null || name.toUpperCase().equals("<UNKNOWN>") || selectedInfo.artist.trim().length() == 0) {
            this.setSingerOption(false);
        } else {
            this.setSingerOption(true);
        }
        name = selectedInfo.album;
        if (name == null || name.toUpperCase().equals("<UNKNOWN>") || selectedInfo.album.trim().length() == 0) {
            this.setAlbumOption(false);
        } else {
            this.setAlbumOption(true);
        }

        this.showDlg(this.vptrList);
    }

    /**
     * Must be called before onCreateView and onActivityCreated, which use it for the header text
     * and for the library query.
     */
    public void setTitleText(String title) {
        this.title = title;
    }

    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(this.cview, true);
        super.initUtils();
    }

    public void initView() {
        this.resources = WAApplication.instance.getResources();
        this.headerView = this.cview.findViewById(R.id.vheader);
        this.backButton = (Button)this.cview.findViewById(R.id.vback);
        this.titleView = (TextView)this.cview.findViewById(R.id.vtitle);
        this.moreButton = (Button)this.cview.findViewById(R.id.vmore);
        this.moreButton.setVisibility(View.INVISIBLE);
        this.emptyTextView = (TextView)this.cview.findViewById(R.id.emtpy_textview);
        this.initPTRBox(this.cview);

        // The header shows the title upper-cased, so "Blue" appears as "BLUE"; a title that was
        // never set shows an empty header.
        this.titleView.setText(this.title.toUpperCase());
        this.initPageView(this.cview);

        String emptyText = ResourceUtils.getString("search_NO_Result");
        this.setEmptyText(this.cview, emptyText);
        this.showEmptyView(false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must be attached before reload, since loadData returns early without one.
        this.vptrList.setAdapter(this.createAdapter());
        // Each single quote in the title is doubled before the title is passed to the query item,
        // so "Rock'n" becomes "Rock''n"; pageItem must exist before reload, or cacheSortKeys
        // stores no keys.
        this.pageItem = new MusicSplitPageItem(true, 50, 1, 1, this.title.replace("'", "''"), true);
        this.reload();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; a cached view still attached to an old container
        // is detached first, because a view can have only one parent.
        if (this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_local_music_artist_details, (ViewGroup)null);
        } else if (this.cview.getParent() != null) {
            ViewGroup parent = (ViewGroup)this.cview.getParent();
            parent.removeView(this.cview);
        }

        this.initView();
        this.bindSlots();
        this.initUtils();
        return this.cview;
    }

    public void onDestroy() {
        super.onDestroy();
        clearImageCache();
    }

    /**
     * Observer callback: only a TYPE_FRAGMENT_HIDE menu message triggers refreshEmptyState.
     */
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject)data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshEmptyState();
            }
        }
    }
}
