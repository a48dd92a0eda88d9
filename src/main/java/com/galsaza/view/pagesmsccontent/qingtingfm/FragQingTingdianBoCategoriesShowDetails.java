/*
 * Shows the albums of one Qingting FM category in a pull-to-refresh list, with a header holding a
 * blurred banner and play and preset buttons. setCategoryItem must run before the view is created,
 * because initView and onActivityCreated read the category without a null check. onCreateView
 * builds the view once, then onActivityCreated installs the adapter, loads the banner and requests
 * page one through searching. The API callback reaches onSearchSuccess or onSearchFailed, which
 * append to albumList and push it into the adapter through the handler. The play and preset
 * buttons turn the loaded items into AlbumInfo lists for playback, alarm selection or presets.
 * Paging is tracked by pageIndex, totalCount, loadedCount and isLoading.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

import model.Album;
import media.MediaItem;
import model.Channel;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import adapter.AlbumListAdapter;

import app.api.QingtingApi;
import api.AuthManager;
import app.api.QingtingUrls;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import blur.BannerBlur;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import config.AppConfig;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragQingTingdianBoCategoriesShowDetails extends FragTabBackBase implements Observer {
    public View headerView = null;
    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    public ImageView favoriteBgView = null;
    public ImageView playView = null;
    public ImageView presetView = null;

    /**
     * Bound to the looper of the thread that constructs the fragment. List updates, play-icon
     * refreshes and the loading timeout are all posted through it.
     */
    private Handler handler = new Handler();

    /**
     * Set through setCategoryItem. Its title, id and thumbs map are read throughout the fragment
     * with no null check.
     */
    private Channel categoryItem = null;
    /**
     * One-based page number for the next request. onLoadMore advances it only when the previous
     * page returned items, so a failed or empty page is requested again with the same index.
     */
    private int pageIndex = 1;
    /**
     * Keeps searching from starting a second request while one is in flight. Success, failure and
     * the no-more-data path all clear it.
     */
    private boolean isLoading = false;
    private boolean hasLoadedData = false;
    private final int pageSize = 50;
    /**
     * totalCount is taken from the latest response and loadedCount is the sum of all page sizes
     * received. For example, with a total of 120 and pages of 50, 50 and 20, both reach 120 and
     * the next pull stops without a request.
     */
    private int totalCount = 0;
    private int loadedCount = 0;
    private Resources resources = null;

    /**
     * Accumulates every page. The list object from the first non-empty page is kept, and later
     * pages are added into it with addAll.
     */
    private List albumList = null;

    public FragQingTingdianBoCategoriesShowDetails() {

    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // Fails unless setCategoryItem was called before the view was created.
        titleView.setText(categoryItem.title);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_albumdetail_head_layout, null);
        // The header is as wide as menuMarginTop and two fifths as tall, so a value of 1000 gives
        // a 1000 by 400 header.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.menuMarginTop, 2 * WAApplication.instance.menuMarginTop / 5));
        favoriteBgView = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playView = (ImageView) headerView.findViewById(R.id.vplay);
        presetView = (ImageView) headerView.findViewById(R.id.vpreset);

        initPTRBox(cview);

        // The header is added here, before onActivityCreated sets the adapter. The list then wraps
        // the adapter in a HeaderViewListAdapter, which getPageAdapter unwraps.
        vptrList.addHeaderView(headerView);

        setEmptyText(cview, ResourceUtils.getString("content_No_Playlist"));
    }

    @Override
    public void bindSlots() {

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragQingTingSearchMain fragment2 = new FragQingTingSearchMain();

                FragmentNavigator.addFragment(getActivity(), R.id.vfrag,  fragment2, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragQingTingdianBoCategoriesShowDetails.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.popTopFragment(getActivity());
            }
        });

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In alarm mode the play button picks the first album as the alarm source instead
                // of controlling the device.
                if (bAlarmMode) {
                    playFromIndex(0);
                } else {
                    togglePlayback();
                }
            }
        });

        presetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPresetAlbums();
            }
        });

        // This listener only ends both gestures at once, and the call after it replaces it.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }
        });

        // Replaces the listener above; pulling up loads the next page.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page advances only after a page that returned data. Otherwise the same page
                // is requested again.
                if (hasLoadedData) {
                    ++pageIndex;
                }
                searching();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down ends the gesture at once and does not request data again.
                clearImageCache();
                pullToRefreshLayout.refreshCompleted();

                getPageAdapter();
            }
        });
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        // The preset button is hidden when the config hides presets or when the fragment is
        // choosing an alarm source.
        if (AppConfig.hidePreset || bAlarmMode) {
            presetView.setVisibility(View.GONE);
        } else {
            presetView.setVisibility(View.VISIBLE);
        }
        updateTheme();
    }

    /**
     * Returns null before onActivityCreated installs the adapter. Callers use null to mean the
     * list is not ready yet.
     */
    public AlbumListAdapter getPageAdapter() {
        if (vptrList == null) {
            return null;
        }

        // When a header is present, the list reports the wrapping HeaderViewListAdapter, so the
        // AlbumListAdapter inside it is returned.
        if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewAdapter = (HeaderViewListAdapter) vptrList.getAdapter();
            return (AlbumListAdapter) headerViewAdapter.getWrappedAdapter();
        } else {
            return (AlbumListAdapter) vptrList.getAdapter();
        }
    }

    public void onPageLoaded(int position, List data) {

    }

    public void setCategoryItem(Channel item) {
        categoryItem = item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An existing adapter means the cached view is being reused, for example on return from
        // the search page. The loaded pages and paging state are kept instead of being loaded
        // again.
        if (getPageAdapter() != null) {
            return;
        }
        isLoading = false;
        vptrList.setAdapter(createAdapter());

        int width = WAApplication.instance.menuMarginTop;
        // The banner is decoded at the header's width and the width_150 dimension as its height.
        int height = (int) getResources().getDimension(R.dimen.width_150);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(width, height);
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false).setAsBitmap(true)
                        .setPlaceHolderResId(R.drawable.global_banner)
                        .setErrorResId(R.drawable.global_banner)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(overrideSize)
                        .build();
        // On success the large thumbnail is blurred into the header background. On failure the
        // default banner is shown.
        GlideMgtUtil.loadBitmap(getContext(), (String) categoryItem.thumbs.get("large_thumb"), imageLoadConfig, new BitmapLoadingListener() {
            @Override
            public void onError() {
                ImageLoader.loadImage(favoriteBgView, getActivity(), R.drawable.global_banner);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                BannerBlur.setBlurredBanner(favoriteBgView, bitmap);
            }
        });

        searching();
    }

    private AlbumListAdapter createAdapter() {
        AlbumListAdapter adapter = new AlbumListAdapter(getActivity());
        // Rows use the category's small thumbnail as their cover. Tapping a row goes through
        // playFromIndex with the row's position.
        adapter.setCoverUrl((String) categoryItem.thumbs.get("small_thumb"));
        adapter.setAlbumTitle(categoryItem.title);
        adapter.setOnPageLoadListener(new AlbumListAdapter.OnPageLoadListener() {
            @Override
            public void onPageLoad(int position, List data) {
                onPageLoaded(position, data);
            }
        });
        adapter.setOnItemPlayListener(new AlbumListAdapter.OnItemPlayListener() {
            @Override
            public void onItemPlay(int position, List data) {
                playFromIndex(position);
            }
        });
        return adapter;
    }

    /**
     * Builds the queue from every item loaded so far across all pages, not just the current page.
     * It returns without doing anything when nothing is loaded.
     */
    private void playFromIndex(int index) {
        AlbumListAdapter adapter = getPageAdapter();
        if (adapter == null) {
            return;
        }

        int count = adapter.getData() == null ? 0 : adapter.getData().size();
        if (count == 0) {
            return;
        }

        List<AlbumInfo> albumlist = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            MediaItem item = (MediaItem) adapter.getData().get(i);
            if (item == null) {
                continue;
            }
            // The picture URL is written onto the adapter's own item before conversion, so the
            // list data is changed too. Each item is cast to Album.
            item.picUrl = (String) categoryItem.thumbs.get("large_thumb");
            AlbumInfo albumInfo = Album.toAlbumInfo((Album) item);
            if (albumInfo == null) {
                continue;
            }

            // The album, creator and artist fields are all overwritten with the category title,
            // which matches how onSearchSuccess labels the items.
            String title = categoryItem.title;
            albumInfo.album = title;
            albumInfo.creator = title;
            albumInfo.artist = title;
            albumlist.add(albumInfo);
        }

        // The search URL carries the current pageIndex and pageSize, which describes the last
        // requested page.
        String searchUrl = QingtingUrls.albumListUrl(AuthManager.getInstance().getAccessToken().accessToken, categoryItem.id, pageIndex, pageSize);
        SourceItemBase sourceItemBase = new SourceItemBase();
        sourceItemBase.Name = categoryItem.title;
        sourceItemBase.Source = "Qingtingfm";
        sourceItemBase.SearchUrl = searchUrl;
        sourceItemBase.isRadio = false;
        sourceItemBase.SrcParent = categoryItem.title;

        sourceItemBase.PicUrl = (String) categoryItem.thumbs.get("large_thumb");
        // In alarm mode the source is handed to the alarm picker, and no playback or waiting
        // indicator follows.
        if (bAlarmMode) {
            setAlarm(sourceItemBase, albumlist, index);
            return;
        }

        PlaybackQueueHelper.playSourceList(sourceItemBase, albumlist, index);
        withWaiting3sShowing();
    }

    /**
     * Unlike playFromIndex, the items are converted without overwriting the picture URL or titles.
     * An empty list is still passed to doPresetAlbums.
     */
    private void createPresetAlbums() {
        AlbumListAdapter adapter = getPageAdapter();
        if (adapter == null) {
            return;
        }

        int count = adapter.getData() == null ? 0 : adapter.getData().size();
        List<AlbumInfo> albumlist = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            MediaItem item = (MediaItem) adapter.getData().get(i);
            if (item == null) {
                continue;
            }

            AlbumInfo albumInfo = Album.toAlbumInfo((Album) item);
            if (albumInfo == null) {
                continue;
            }

            albumlist.add(albumInfo);
        }

        PresetModeItem modeItem = new PresetModeItem();
        String searchUrl = QingtingUrls.albumListUrl(AuthManager.getInstance().getAccessToken().accessToken, categoryItem.id, pageIndex, pageSize);
        modeItem.activity = getActivity();
        modeItem.parent = cview;
        modeItem.search_id = 0L;
        modeItem.searchUrl = searchUrl;
        modeItem.title = categoryItem.title;
        modeItem.search_page = 0;
        modeItem.page_count = 0;
        modeItem.strImgUrl = (String) categoryItem.thumbs.get("large_thumb");
        modeItem.albumlist = albumlist;
        // The queue name is the category title with a fixed suffix, so a category titled News
        // gives News_#~qingting.
        modeItem.queueName = categoryItem.title + "_#~qingting";
        modeItem.sourceType = "Qingtingfm";
        modeItem.isRadio = false;

        doPresetAlbums(modeItem);
    }

    /**
     * Returns true when any loaded item's title, album and artist all equal the device's current
     * album info. onSearchSuccess sets album and artist to the category title, so in practice the
     * match is on the item title within this category. The current album info and its fields must
     * be non-null.
     */
    private boolean isCurrentPlaying() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return false;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        boolean result = false;
        AlbumListAdapter adapter = getPageAdapter();
        if (adapter == null) {
            return false;
        }

        List data = adapter.getData();
        if (data == null || data.size() <= 0) {
            return result;
        }

        for (int i = 0; i < data.size(); ++i) {
            MediaItem item = (MediaItem) data.get(i);
            AlbumInfo currentAlbumInfo = deviceInfoExt.albumInfo;
            if (currentAlbumInfo.title.equals(item.title)
                    && currentAlbumInfo.album.equals(item.album)
                    && currentAlbumInfo.artist.equals(item.artist)) {
                return true;
            }
        }
        return result;
    }

    /**
     * Every call passes the same albumList reference. The swap happens on the handler's thread and
     * is followed by a play-state refresh.
     */
    public void updateList(final List list) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                AlbumListAdapter adapter = getPageAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setData(list);
                adapter.notifyDataSetChanged();
                refreshPlayState();
            }
        });
    }

    /**
     * If this category is already playing, the button toggles the device: STOPPED and
     * PAUSED_PLAYBACK start playback, and PLAYING pauses it. Any other status is written back
     * unchanged. If the category is not playing, playback starts from the first album.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (isCurrentPlaying()) {
            String currentPlayStatus = deviceInfoExt.getDlnaPlayStatus();
            if (currentPlayStatus.equals("STOPPED")) {

                DeviceService deviceService = WAApplication.instance.getServerProvider();
                if (deviceService == null) {
                    return;
                }
                deviceService.play();
                currentPlayStatus = "PLAYING";

            } else if (currentPlayStatus.equals("PLAYING")) {

                DeviceService deviceService = WAApplication.instance.getServerProvider();
                if (deviceService == null) {
                    return;
                }
                deviceService.pause();
                currentPlayStatus = "PAUSED_PLAYBACK";

            } else if (currentPlayStatus.equals("PAUSED_PLAYBACK")) {

                DeviceService deviceService = WAApplication.instance.getServerProvider();
                if (deviceService == null) {
                    return;
                }
                deviceService.play();
                currentPlayStatus = "PLAYING";
            }

            // The new status is stored locally right away, so the icon changes before the device
            // reports its state.
            deviceInfoExt.setDlnaPlayStatusByLocal(currentPlayStatus);
            updatePlayIcon(currentPlayStatus);

        } else {
            playFromIndex(0);
        }
    }

    /**
     * Returns at once while a request is in flight. Otherwise it shows the loading view and
     * schedules its dismissal after 15 seconds, in case no callback arrives.
     */
    private void searching() {
        if (isLoading) {
            return;
        }

        clearImageCache();
        isLoading = true;
        showLoadingView();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
            }
        }, 15000);

        showEmptyView(false);

        // True only when the server reported a nonzero total and every item has been received. A
        // total of 0, before the first response, never counts as done.
        boolean noMoreData = totalCount == loadedCount && totalCount != 0;
        if (noMoreData) {
            if (handler == null) {
                dismissLoadingView();
                loadmoreCompleted();
                return;
            }

            // This clears every pending post on the handler, including the 15-second timeout,
            // before the loading state is ended.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingView();
                    isLoading = false;
                    loadmoreCompleted();
                }
            });
            return;
        }

        QingtingApi.loadAlbums(AuthManager.getInstance().getAccessToken().accessToken, categoryItem.id, pageIndex, pageSize, searchCallback);
    }

    /**
     * The flags and counters are updated right away on the calling thread. The list changes are
     * posted to the handler.
     */
    void onSearchSuccess(int total, List data) {
        isLoading = false;
        loadmoreCompleted();
        totalCount = total;
        // A null page adds nothing, so loadedCount only grows by the number of items actually
        // received.
        loadedCount += data == null ? 0 : data.size();
        dismissLoadingView();
        final List items = data;

        if (getPageAdapter() == null) {
            return;
        }

        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (items != null && items.size() > 0) {
                    hasLoadedData = true;
                    for (int i = 0, count = items.size(); i < count; ++i) {
                        MediaItem mediaItem = (MediaItem) items.get(i);
                        if (mediaItem == null) {
                            continue;
                        }

                        // Each item is given the large thumbnail and the category title as album,
                        // creator and artist. isCurrentPlaying compares against these values.
                        mediaItem.picUrl = (String) categoryItem.thumbs.get("large_thumb");

                        String title = categoryItem.title;
                        mediaItem.album = title;
                        mediaItem.creator = title;
                        mediaItem.artist = title;
                    }

                    // The first non-empty page becomes albumList itself, and later pages are
                    // appended to it.
                    if (albumList == null) {
                        albumList = items;
                    } else {
                        albumList.addAll(items);
                    }
                    updateList(albumList);
                } else {
                    // Reached on an empty page. The empty view is shown and play and preset are
                    // disabled only when nothing has loaded.
                    if (albumList == null || albumList.size() == 0) {
                        showEmptyView(true);
                        presetView.setEnabled(false);
                        playView.setEnabled(false);
                    }
                    // Clearing the flag keeps pageIndex unchanged on the next pull, so the same
                    // page is asked for again.
                    hasLoadedData = false;
                }
            }
        });
    }

    /**
     * Clearing hasLoadedData makes the next pull retry the failed page instead of skipping it.
     */
    void onSearchFailed(Throwable t) {
        isLoading = false;
        hasLoadedData = false;
        loadmoreCompleted();
        dismissLoadingView();

        String err = ResourceUtils.getString("qingtingfm_Fail");
        WAApplication.instance.showDialogTip(getActivity(), true, err);

        // Items that are already loaded stay visible and usable. Only a list with nothing loaded
        // is disabled and shows the empty view.
        if (albumList != null && albumList.size() > 0) {
        } else {
            presetView.setEnabled(false);
            playView.setEnabled(false);
            showEmptyView(true);
        }
        // The existing list, which may be null, is pushed back into the adapter.
        updateList(albumList);
    }

    private void clearImageCache() {

    }

    /**
     * Posts the work to the handler. With no current device the adapter is not notified. With an
     * empty list the rows are redrawn but the icon is left as it is.
     */
    public void refreshPlayState() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                AlbumListAdapter adapter = getPageAdapter();
                if (adapter == null) {
                    return;
                }
                List data = adapter.getData();

                if (data == null || data.size() <= 0) {

                } else {
                    DeviceItem deviceItem = WAApplication.instance.currentDevice;
                    if (deviceItem == null) {
                        return;
                    }
                    DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
                    if (isCurrentPlaying()) {
                        String currentPlayStatus = deviceInfoExt.getDlnaPlayStatus();
                        updatePlayIcon(currentPlayStatus);
                    } else {
                        // When another source is playing, the button shows the STOPPED icon.
                        updatePlayIcon("STOPPED");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Does nothing in alarm mode. STOPPED and PAUSED_PLAYBACK use the same drawable, and any other
     * status leaves the icon as it is.
     */
    private void updatePlayIcon(String playStatus) {
        if (bAlarmMode) {
            return;
        }
        if (playStatus.equals("STOPPED")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (playStatus.equals("PLAYING")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * The list is rotated so the chosen album comes first, and the name is read at index in the
     * unrotated list. The hosting activity must be an AlarmMusicSelectActivity.
     */
    private void setAlarm(SourceItemBase sourceItemBase, List albumlist, int index) {
        List reorderList = rotateList(index, albumlist);
        AlarmSourceInfo sourceInfo = new AlarmSourceInfo(sourceItemBase, reorderList);
        AlarmContextItem contextItem = new AlarmContextItem("Qingtingfm", sourceInfo);
        String name = ((AlbumInfo) albumlist.get(index)).title;
        contextItem.setName(name);
        ((AlarmMusicSelectActivity) getActivity()).onContextSelected(contextItem);
    }

    /**
     * Moves the element at index to the front and keeps the wrapped-around order. For example,
     * index 2 of [a, b, c, d, e] gives [c, d, e, a, b], and index 0 gives a copy. Returns null for
     * a null list or an index at or past its size.
     */
    public static List rotateList(int index, List list) {
        if (list != null && index < list.size()) {
            List newList = new ArrayList<>();
            newList.addAll(list.subList(index, list.size()));
            newList.addAll(list.subList(0, index));
            return newList;
        }
        return null;
    }

    private void updateTheme() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialized only once. On later calls the cached view is
        // detached from its old parent, because a view can belong to only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
            initView();
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) (cview.getParent())).removeView(cview);
            }
        }
        // These run on every call, so the listeners and preset visibility are set again on the
        // reused view.
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a fragment-hide message reacts here. It posts a refresh, which posts again inside
        // refreshPlayState.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlayState();
                    }
                });
            }
        }
    }

    /**
     * Created with the fragment and passed to every page request. It sends each result to
     * onSearchSuccess or onSearchFailed.
     */
    QingtingApi.PagedListCallback searchCallback = new QingtingApi.PagedListCallback() {
        @Override
        public void onPage(final int total, final List data) {
            onSearchSuccess(total, data);
        }

        @Override public void onError(Throwable t) {
            onSearchFailed(t);
        }
    };
}
