/*
 * Shows the item list of one Qingting album source, given through setSource before the view is
 * created, under a header with a blurred cover banner, a play toggle and a preset button. Pages of
 * 50 items come from QingtingApi.loadAlbums through loadListener; each page is tagged with the
 * source's title and picture, appended to dataList and pushed to the AlbumListAdapter via
 * mainHandler. Playing an item converts the loaded list to AlbumInfo and either queues it on the
 * device or, in alarm mode, hands it to AlarmMusicSelectActivity. As an Observer it refreshes the
 * play icon when a fragment-hide menu message arrives.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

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
import android.widget.ListView;
import android.widget.TextView;

import adapter.AlbumListAdapter;
import album.Source;
import app.api.QingtingApi;
import app.api.QingtingApi.PagedListCallback;
import api.AuthManager;
import app.api.QingtingUrls;
import blur.BannerBlur;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import config.AppConfig;
import model.Album;
import media.MediaItem;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.AlarmSourceInfo;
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
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragQingTingSearchAlbumShowDetails extends FragTabBackBase implements Observer {
    /**
     * Passed both to the page request and to the search URLs built for playback and presets.
     */
    private final int pageSize = 50;
    /**
     * Overwritten by every successful page with the server's total; together with loadedCount it
     * decides whether searching still needs the network.
     */
    private int totalCount = 0; // 总项目数
    private int loadedCount = 0; // 已加载项目数
    /**
     * Starts at 1 and advances only in onLoadMore; the playback and preset URLs embed its current
     * value, so they name the last page requested.
     */
    private int pageIndex = 1;
    /**
     * Stops searching from starting a second request; cleared by both callbacks, by the
     * short-circuit path and in onActivityCreated.
     */
    private boolean loading = false;
    private boolean hasMore = false;
    /**
     * Holds every loaded page; the first non-empty page list becomes this list itself and later
     * pages are appended to it. It outlives view recreation, so onActivityCreated shows it again
     * instead of searching.
     */
    private List dataList = null;

    public View headerView = null;
    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    public ImageView favoriteBgView = null;
    public ImageView playButton = null;
    public ImageView presetButton = null;
    public Handler mainHandler = new Handler();
    private Source source = null;

    /**
     * Must be called before the view is created, because initView, the image load, the adapter and
     * every request read this source without a null check.
     */
    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused; a reused view is detached from its old parent
        // first, since Android refuses to add a view that already has a parent.
        if (cview == null) {
            cview = inflater.inflate(
                    R.layout.frag_qingting_basechoice_albuminfo_detail, null);

        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }
        // initView must run first: it looks up the buttons and header views that bindSlots and
        // initUtils use.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    private void updateTheme() {

    }

    private void clearImageCache() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cleared so that the searching call below is not blocked by a flag left set earlier.
        loading = false;

        ListView listView = vptrList;
        // A new adapter is attached on every creation, so loaded data must be pushed into it
        // again.
        listView.setAdapter(createAdapter());
        if (dataList != null)
            updateAlbumList(dataList);
        // Banner is decoded at the width menuMarginTop and the height of the width_150 dimension.
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.menuMarginTop, (int) getResources().getDimension(R.dimen.width_150));
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).
                setPlaceHolderResId(R.drawable.global_banner).setErrorResId(R.drawable.global_banner).
                setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).build();
        // On success the cover is blurred into the header background; on failure the default
        // banner drawable is shown instead.
        GlideMgtUtil.loadBitmap(getContext(), source.picUrl, imageLoadConfig, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                BannerBlur.setBlurredBanner(favoriteBgView, bitmap);
            }

            @Override
            public void onError() {
                ImageLoader.loadDrawable(favoriteBgView, getActivity(), R.drawable.global_banner);

            }
        });
        // Only the first creation, with nothing loaded yet, starts the first page request.
        if (dataList == null)
            searching();
    }

    public void onItemsChanged(int p, List albums) {

    }

    /**
     * Every non-null item whose conversion succeeds is turned into an AlbumInfo, and its picture,
     * album, creator and artist are replaced with the source's values. Returns without action when
     * there is no adapter or no data.
     */
    private void playFromIndex(int index) {

        final AlbumListAdapter adapter = getListAdapter();
        if (adapter == null)
            return;
        int count = adapter.getData() == null ? 0 : adapter.getData().size();
        if (count == 0)
            return;
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        for (int i = 0; i < count; i++) {
            MediaItem item = (MediaItem) adapter.getData().get(i);
            if (item != null) {
                item.picUrl = source.picUrl;
                AlbumInfo ai = Album.toAlbumInfo((Album) item);
                if (ai != null) {
                    String sourceTitle = source.title;
                    ai.album = sourceTitle;
                    ai.creator = sourceTitle;
                    ai.artist = sourceTitle;
                    albums.add(ai);
                }
            }
        }
        // Queue URL built from the access token, the source id, the current pageIndex and
        // pageSize.
        String searchUrl = QingtingUrls.buildAlbumUrl(AuthManager.getInstance().getAccessToken().accessToken,
                source.id, pageIndex, pageSize);

        SourceItemBase sib = new SourceItemBase();
        String sourceTitle = source.title;
        sib.Name = sourceTitle;
        sib.Source = "Qingtingfm";
        sib.SearchUrl = searchUrl;
        sib.isRadio = false;
        sib.SrcParent = sourceTitle;
        sib.PicUrl = source.picUrl;

        // In alarm mode the list goes to setAlarm and nothing is played; otherwise the queue
        // starts at index and a three-second wait is shown.
        if (bAlarmMode) {
            setAlarm(sib, albums, index);
            return;
        } else {
            PlaybackQueueHelper.playSourceList(sib, albums, index);
            withWaiting3sShowing();
        }
    }

    /**
     * Returns a new list starting at index and wrapping around. For example, index 2 on
     * [a,b,c,d,e] gives [c,d,e,a,b], and index 0 gives a plain copy. Null list or index at or past
     * the size gives null, while a negative index makes subList throw IndexOutOfBoundsException.
     */
    public static List rotateList(int index, List list) {
        if (list != null && index < list.size()) {
            List rotateList = new ArrayList<Object>();
            rotateList.addAll(list.subList(index, list.size()));
            rotateList.addAll(list.subList(0, index));
            return rotateList;
        } else {
            return null;
        }
    }

    /**
     * The adapter gets the source cover and title. Page-load events go to onItemsChanged, and
     * item-play events pass only the position on to playFromIndex.
     */
    private AlbumListAdapter createAdapter() {
        AlbumListAdapter listAdapter = new AlbumListAdapter(getActivity());
        listAdapter.setCoverUrl(source.picUrl);
        listAdapter.setAlbumTitle(source.title);

        listAdapter.setOnPageLoadListener(new AlbumListAdapter.OnPageLoadListener() {

            @Override
            public void onPageLoad(int p, List albums) {
                onItemsChanged(p, albums);
            }
        });

        listAdapter.setOnItemPlayListener(new AlbumListAdapter.OnItemPlayListener() {

            @Override
            public void onItemPlay(int pos, List albums) {
                playFromIndex(pos);
            }
        });
        return listAdapter;
    }

    /**
     * True when the device's current albumInfo matches some loaded item on title, album and
     * artist; false with no current device, no adapter or no items. Loaded items carry the source
     * title as album and artist, so a match needs the track title and the source title to agree.
     */
    private boolean isCurrentAlbumPlaying() {
        boolean isPlaying = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return isPlaying;
        }
        DeviceInfoExt devext = deviceItem.devInfoExt;
        AlbumListAdapter adapter = getListAdapter();

        if (adapter == null) {
            return isPlaying;
        }
        List albumList = adapter.getData();
        if (albumList != null && albumList.size() > 0) {
            for (int i = 0; i < albumList.size(); i++) {
                MediaItem album = (MediaItem) albumList.get(i);
                if (devext.albumInfo.title.equals(album.title)
                        && devext.albumInfo.album.equals(album.album)
                        && devext.albumInfo.artist.equals(album.artist)) {
                    isPlaying = true;
                    break;
                }
            }
        }
        return isPlaying;
    }

    /**
     * The header icon follows the device's DLNA status only when the current album is this list;
     * otherwise it shows the stopped icon. With no current device the method returns before
     * notifying the adapter.
     */
    public void refreshPlayState() {
        AlbumListAdapter adapter = getListAdapter();
        if (adapter == null)
            return;

        List albumList = adapter.getData();
        if (albumList != null && albumList.size() > 0) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem == null) {
                return;
            }
            DeviceInfoExt devext = deviceItem.devInfoExt;
            if (isCurrentAlbumPlaying()) {
                String status = devext.getDlnaPlayStatus();
                updatePlayIcon(status);
            } else {
                updatePlayIcon("STOPPED");
            }

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The list is rotated so the chosen item comes first. The alarm name is read from the
     * unrotated list at the same index, and the host activity must be an AlarmMusicSelectActivity
     * or the cast throws.
     */
    private void setAlarm(SourceItemBase sib, List<AlbumInfo> albums, int index) {
        List<AlbumInfo> list = rotateList(index, albums);

        AlarmSourceInfo sourceInfo = new AlarmSourceInfo(sib, list);
        AlarmContextItem context = new AlarmContextItem(
                "Qingtingfm", sourceInfo);

        String sourceName = albums.get(index).title;
        context.setName(sourceName);

        AlarmMusicSelectActivity parent = (AlarmMusicSelectActivity) getActivity();
        parent.onContextSelected(context);
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows the play
     * drawable; any other status leaves the icon unchanged.
     */
    private void updatePlayIcon(String state) {
        if (state.equals("STOPPED")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (state.equals("PLAYING")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (state.equals("PAUSED_PLAYBACK")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Marks a load in progress and shows the spinner before deciding whether a request is needed.
     */
    private void searching() {

        if (loading)
            return;
        loading = true;
        showLoadingView();
        showEmptyView(false);
        // Once every reported item is loaded, for example 120 of 120, no request is sent. Each
        // pending runnable on mainHandler is dropped, including queued list updates, and only the
        // completion is posted.
        if (totalCount == loadedCount && totalCount != 0) {
            Handler handler = mainHandler;
            if (handler == null) {
                dismissLoadingView();
                return;
            }
            handler.removeCallbacksAndMessages(null);
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    dismissLoadingView();
                    loading = false;
                    loadmoreCompleted();

                }

            });
            return;
        }
        // The result arrives in loadListener, for the page given by the current pageIndex.
        QingtingApi.loadAlbums(AuthManager.getInstance().getAccessToken().accessToken, source.id, pageIndex, pageSize,
                loadListener);

    }

    /**
     * Handles the page request's outcome; flags and counters are updated at once, while the list
     * itself changes only inside a runnable posted to mainHandler.
     */
    PagedListCallback loadListener = new PagedListCallback() {

        @Override
        public void onError(Throwable ex) {
            loading = false;
            hasMore = false;
            loadmoreCompleted();
            dismissLoadingView();
            String errTip = ResourceUtils.getString("qingtingfm_Fail");
            WAApplication.instance.showDialogTip(getActivity(), true, errTip);
            // The play and preset buttons are disabled and the empty view shown only when nothing
            // has been loaded; items already loaded stay in the list.
            if (dataList == null || (dataList != null && dataList.size() <= 0)) {
                presetButton.setEnabled(false);
                playButton.setEnabled(false);
                showEmptyView(true);
            }
            updateAlbumList(dataList);
        }

        @Override
        public void onPage(final int total, final List albums) {
            loading = false;
            loadmoreCompleted();

            // For example, total 120 with pages of 50, 50 and 20 brings loadedCount to 120, after
            // which searching stops sending requests.
            totalCount = total;
            loadedCount += (albums != null ? albums.size() : 0);

            dismissLoadingView();
            AlbumListAdapter listAdapter = getListAdapter();
            // With no adapter the method returns before posting, so the counters advance but the
            // page's items are not added.
            if (listAdapter == null) {
                return;
            }
            Handler handler = mainHandler;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {

                    if (albums != null && albums.size() > 0) {
                        hasMore = true;
                        for (int i = 0, count = albums.size(); i < count; i++) {
                            MediaItem item = (MediaItem) albums.get(i);
                            if (item != null) {
                                // Each item's picture comes from the source's large_thumb entry,
                                // and creator, album and artist become the source title; these
                                // values are what isCurrentAlbumPlaying later compares.
                                item.picUrl = (String) source.thumbs.get("large_thumb");
                                item.creator = source.title;
                                item.album = source.title;
                                item.artist = source.title;
                            }
                        }
                        if (dataList == null)
                            dataList = albums;
                        else
                            dataList.addAll(albums);
                        updateAlbumList(dataList);
                    } else {
                        // An empty page clears hasMore, and it shows the empty view and disables
                        // the buttons only when nothing was loaded before.
                        if (dataList == null || dataList.size() <= 0) {
                            showEmptyView(true);
                            presetButton.setEnabled(false);
                            playButton.setEnabled(false);
                        }
                        hasMore = false;
                    }
                }
            });
        }
    };
    /**
     * Assigned from the application in initView.
     */
    private Resources resources = null;

    @Override
    public void initView() {

        resources = WAApplication.instance.getResources();

        titleView = ((TextView) cview.findViewById(R.id.vtitle));
        backButton = ((Button) cview.findViewById(R.id.vback));
        moreButton = ((Button) cview.findViewById(R.id.vmore));

        titleView.setText(source.title);

        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The header is inflated once and kept, so a recreated view reuses the same header views.
        if (headerView == null)
            headerView = inflater.inflate(
                    R.layout.item_albumdetail_head_layout, null);
        // Header height is two fifths of its width; for example, menuMarginTop 1080 gives a height
        // of 432.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                WAApplication.instance.menuMarginTop, WAApplication.instance.menuMarginTop * 2 / 5);
        headerView.setLayoutParams(lp);

        favoriteBgView = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playButton = (ImageView) headerView.findViewById(R.id.vplay);
        presetButton = (ImageView) headerView.findViewById(R.id.vpreset);

        initPTRBox(cview);
        // The header is added only when the list has none, so a reused view does not get a second
        // header.
        if (vptrList.getHeaderViewsCount() == 0)
            vptrList.addHeaderView(headerView);
        setEmptyText(cview, ResourceUtils.getString("content_No_Playlist"));
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragQingTingSearchMain moreFrag = new FragQingTingSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
                        moreFrag, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.popTopFragment(getActivity());
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPresetAlbums();
            }
        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                layout.loadmoreCompleted();
            }

            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                layout.refreshCompleted();
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                // The page advances only while the server reported more items; for example, 50 of
                // 120 loaded moves to page 2. Otherwise searching repeats the same page or
                // completes without a request.
                if (hasMore && loadedCount < totalCount) {
                    pageIndex++;
                }

                searching();
            }

            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                // Refresh only ends the gesture; no data is reloaded.
                clearImageCache();
                layout.refreshCompleted();
                getListAdapter();
            }
        });
    }

    /**
     * When this album is current, STOPPED and PAUSED_PLAYBACK call play and PLAYING calls pause.
     * The new state is stored on the device locally so the icon changes at once, and any other
     * state is kept unchanged. If no service is available it returns before changing anything.
     * When another album is current, playback starts from the first item.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return;
        DeviceInfoExt devext = deviceItem.devInfoExt;
        if (isCurrentAlbumPlaying()) {
            String state = devext.getDlnaPlayStatus();
            String newState = state;
            if (state.equals("STOPPED")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null)
                    return;
                service.play();
                newState = "PLAYING";
            } else if (state.equals("PLAYING")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null)
                    return;
                service.pause();
                newState = "PAUSED_PLAYBACK";
            } else if (state.equals("PAUSED_PLAYBACK")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null)
                    return;
                service.play();
                newState = "PLAYING";
            }
            devext.setDlnaPlayStatusByLocal(newState);
            updatePlayIcon(newState);
        } else {
            playFromIndex(0);
        }
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);

        // The preset button is hidden or shown according to AppConfig.presetHidden.
        if (AppConfig.presetHidden) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }

        updateTheme();
    }

    /**
     * Items are converted without the title and picture overrides used by playFromIndex. The queue
     * is named with the source title plus a Qingting suffix, and the search id, page and page
     * count are fixed at zero.
     */
    private void playPresetAlbums() {
        AlbumListAdapter adapter = getListAdapter();
        if (adapter == null)
            return;
        int albumCount = adapter.getData() == null ? 0 : adapter.getData().size();
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        for (int i = 0; i < albumCount; i++) {
            MediaItem item = (MediaItem) adapter.getData().get(i);
            if (item != null) {
                AlbumInfo ai = Album.toAlbumInfo((Album) item);
                if (ai != null) {
                    albums.add(ai);
                }
            }
        }
        PresetModeItem presetItem = new PresetModeItem();
        String searchUrl = QingtingUrls.buildAlbumUrl(AuthManager.getInstance().getAccessToken().accessToken,
                source.id, pageIndex, pageSize);
        presetItem.activity = getActivity();
        presetItem.parent = cview;
        presetItem.search_id = 0L;
        presetItem.searchUrl = searchUrl;
        presetItem.title = source.title;
        presetItem.search_page = 0;
        presetItem.page_count = 0;
        presetItem.strImgUrl = source.picUrl;
        presetItem.albumlist = albums;
        presetItem.queueName = source.title + "_#~qingting";
        presetItem.sourceType = "Qingtingfm";
        presetItem.isRadio = false;
        doPresetAlbums(presetItem);
    }

    /**
     * Only TYPE_FRAGMENT_HIDE messages matter; the refresh is posted so it runs on mainHandler's
     * thread rather than on the notifying one.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            final MessageMenuObject menu = (MessageMenuObject) data;
            if (menu.getType() != MessageMenuType.TYPE_FRAGMENT_HIDE)
                return;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshPlayState();
                }
            });
        }
    }

    /**
     * The same list reference is handed to the adapter, so later appends to dataList change what
     * the adapter holds; the play state is refreshed after each update.
     */
    public void updateAlbumList(final List albums) {
        Handler handler = mainHandler;
        if (null == handler)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlbumListAdapter adapter = getListAdapter();
                if (adapter == null)
                    return;
                adapter.setData(albums);
                adapter.notifyDataSetChanged();
                refreshPlayState();
            }
        });
    }

    /**
     * addHeaderView makes the ListView wrap its adapter in a HeaderViewListAdapter, so the wrapper
     * is unwrapped to reach the AlbumListAdapter; returns null before the list view exists.
     */
    public AlbumListAdapter getListAdapter() {

        if (vptrList == null)
            return null;
        if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            return (AlbumListAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
        } else {
            return (AlbumListAdapter) vptrList.getAdapter();
        }
    }

}
