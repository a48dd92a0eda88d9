/*
 * Shows the local-music tracks for the title passed to setTitle, under a header banner that can
 * play, pause or queue them on the current device. Loading runs on a background thread: loadAlbums
 * queries the media library through pageItem, sorts by track and posts the list to the adapter
 * through mainHandler. It then starts AlbumArtLoader, whose AdapterRefresher redraws the header
 * and list once art URIs are filled in. albumInfos and mainHandler are shared with those two
 * runnables. The adapter must be set on vptrList before startLoading runs, and onDestroy nulls the
 * view fields that the posted work checks.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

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

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.dlg.LocalMusicHintDialog;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import audio.SourceConstants;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import blur.BannerBlur;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import localmusic.adapter.LocalAlbumAdapter;
import pinyin.PinyinUtils;
import cache.PinyinCache;
import config.AppConfig;
import ui.moremusic.MoreMusicPopup;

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
import org.lanvalia.mediaserver.MediaLibraryUtils;
import org.lanvalia.mediaserver.MediaServerConfig;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragNormalLocalMusicAlbumDetails extends FragTabLocBase {
    /**
     * Static and synchronized because it is shared by every instance and written from the loading
     * thread. It maps a keyword to its pinyin string.
     */
    public static final Map artUrlCache = Collections.synchronizedMap(new HashMap());
    private Button backButton = null;
    private Resources resources = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The background loaders depend on it to reach the views.
     */
    protected Handler mainHandler = new Handler();
    private String title = "";
    /**
     * Package-private so AlbumArtLoader and AdapterRefresher can read it; loadAlbums replaces it
     * on every load.
     */
    List albumInfos = null;
    private MusicSplitPageItem pageItem = null;
    private View headerLayout = null;
    private ImageView headerBgView = null;
    private ImageView playView = null;
    private ImageView presetView = null;
    View headerView;

    /**
     * Picks each item's keyword by pageItem.classify and stores its pinyin in artUrlCache.
     * PinyinCache is tried before PinyinUtils is called. Keywords already in artUrlCache are
     * skipped, so duplicates cost nothing. A null pageItem or null item stores nothing.
     */
    private void cacheArtUrls(Collection albums) {
        Iterator it = albums.iterator();
        while (it.hasNext()) {
            AlbumInfo info = (AlbumInfo) it.next();
            String keyWord = null;
            MusicSplitPageItem musicSplitPageItem = this.pageItem;
            if (musicSplitPageItem != null && info != null) {
                // classify: 2 = title, 0 = artist, 1 = album
                int classifyId = musicSplitPageItem.classify;
                if (classifyId == 2) {
                    keyWord = info.title;
                } else if (classifyId == 0) {
                    keyWord = info.artist;
                } else if (classifyId == 1) {
                    keyWord = info.album;
                }
                if (keyWord != null && !artUrlCache.containsKey(keyWord)) {
                    String pinyin = PinyinCache.get(keyWord);
                    // The assignment inside the condition means that only a freshly computed,
                    // non-null pinyin goes into PinyinCache.
                    if (pinyin == null && (pinyin = PinyinUtils.toPinyinWithSeparator(keyWord, "")) != null) {
                        PinyinCache.put(keyWord, pinyin);
                    }
                    if (pinyin != null) {
                        artUrlCache.put(keyWord, pinyin);
                    }
                }
            }
        }
    }

    private LocalAlbumAdapter createAdapter() {
        LocalAlbumAdapter adapter = new LocalAlbumAdapter(getActivity());
        // Both listeners receive the adapter's list and a position within it; this fragment
        // forwards them to the item menu or to playback.
        adapter.setOnMoreClickListener(new LocalAlbumAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List list) {
                showItemMenu(position, list);
            }
        });
        adapter.setOnItemClickListener(new LocalAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List list) {
                LocalMusicHintDialog hintDialog = new LocalMusicHintDialog(getActivity());
                hintDialog.show();
                playFromPosition(position, list);
            }
        });
        return adapter;
    }

    private void onPresetClick() {
    }

    /**
     * The header added in initHeaderView makes the ListView wrap the adapter in a
     * HeaderViewListAdapter, so the real LocalAlbumAdapter must be unwrapped here. The result is
     * null after onDestroy has cleared vptrList.
     */
    private LocalAlbumAdapter getAlbumAdapter() {
        if (this.vptrList == null) {
            return null;
        }
        if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            return (LocalAlbumAdapter) ((HeaderViewListAdapter) this.vptrList.getAdapter()).getWrappedAdapter();
        }
        return (LocalAlbumAdapter) this.vptrList.getAdapter();
    }

    /**
     * True when any listed item matches the device's current albumInfo on title, album and artist
     * together. A match on only one or two of these does not count.
     */
    private boolean isPlayingAlbum() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return false;
        }
        DeviceInfoExt deviceExt = deviceItem.devInfoExt;
        if (albumInfos == null) {
            return false;
        }
        for (AlbumInfo albumInfo : (List<AlbumInfo>) albumInfos) {
            if (deviceExt.albumInfo.title.equals(albumInfo.title)
                    && deviceExt.albumInfo.album.equals(albumInfo.album)
                    && deviceExt.albumInfo.artist.equals(albumInfo.artist)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removing the previous header first keeps a second call from stacking two banners. It runs
     * from initView, before onActivityCreated sets the adapter.
     */
    private void initHeaderView() {
        if (this.headerLayout != null) {
            this.vptrList.removeHeaderView(this.headerLayout);
        }
        this.headerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
        int width = WAApplication.instance.menuMarginTop;
        // The height is two fifths of the width: with menuMarginTop at 1080 the banner is 1080 by
        // 432 pixels.
        this.headerLayout.setLayoutParams(new AbsListView.LayoutParams(width, (width * 2) / 5));
        this.headerBgView = (ImageView) this.headerLayout.findViewById(R.id.vhead_favorite_bg);
        this.playView = (ImageView) this.headerLayout.findViewById(R.id.vplay);
        this.presetView = (ImageView) this.headerLayout.findViewById(R.id.vpreset);
        ImageView imageView = this.presetView;
        if (imageView != null) {
            // INVISIBLE keeps the preset button's space in the layout while GONE removes it.
            // showPreset then overrides either choice and makes the button visible.
            if (AppConfig.reservePresetSpace) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            if (AppConfig.showPreset) {
                this.presetView.setVisibility(View.VISIBLE);
            }
        }
        this.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
        this.presetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPresetClick();
            }
        });
        this.vptrList.addHeaderView(this.headerLayout);
    }

    private void onBackClick(View view) {
        if (getParentFragment() != null) {
            FragmentNavigator.popFragmentBackStack(getParentFragment());
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }

    /**
     * Despite the handler's name, this builds a play list of every non-null adapter item under a
     * header titled with the screen title. It then opens the more-music popup for that list rather
     * than starting playback.
     */
    private void onPlayAllClick(View view) {
        LocalAlbumAdapter adapter = getAlbumAdapter();
        if (adapter == null) {
            return;
        }
        LPPlayMusicList musicList = new LPPlayMusicList();
        LPPlayHeader header = new LPPlayHeader();
        header.setHeadTitle(this.titleView.getText().toString());
        header.setMediaSource(SourceConstants.localMusicSource);
        header.setHeadType(2);
        List items = new ArrayList();
        musicList.setHeader(header);
        List<AlbumInfo> albums = adapter.getItems();
        if (albums != null) {
            for (AlbumInfo album : albums) {
                if (album != null) {
                    items.add(album.covert2PlayItem());
                }
            }
        }
        musicList.setList(items);
        MoreMusicPopup.showMoreMenu(musicList, null, this);
    }

    /**
     * Runs on the thread started by startLoading, so every view change is posted to mainHandler.
     * When the adapter already holds items, that same list object is extended and sorted in place.
     * The page counter only advances when the query returned at least one item.
     */
    private void loadAlbums() {
        LocalAlbumAdapter adapter = getAlbumAdapter();
        if (adapter == null) {
            return;
        }
        Collection result = MediaLibraryUtils.listAudioItems(this.pageItem);
        List localList = adapter.getItems();
        List arrayList = new ArrayList();
        if (localList != null && localList.size() > 0) {
            arrayList = localList;
        }
        if (result != null) {
            arrayList.addAll(result);
            cacheArtUrls(result);
        }
        Comparator comparator = createTrackComparator();
        if (comparator != null) {
            Collections.sort(arrayList, comparator);
        }
        this.albumInfos = arrayList;
        if (result != null && result.size() > 0 && this.pageItem != null) {
            this.pageItem.page++;
        }
        adapter.setSelectable(false);
        // vptrBox is nulled in onDestroy, so the check drops the update if the fragment is gone
        // before the post runs.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (vptrBox == null) {
                    return;
                }
                dismissLoadingView();
                adapter.setMode(0);
                adapter.setItems(albumInfos);
                adapter.notifyDataSetChanged();
                // Selection stays off until the user scrolls; onScrollStateUpdated turns it back
                // on.
                adapter.setSelectable(false);
                vptrBox.loadmoreCompleted();
                if (albumInfos != null && albumInfos.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });
        // album art URIs are resolved off the main thread
        new Thread(new AlbumArtLoader(this, adapter)).start();
    }

    /**
     * The loading view goes up before the query starts; it is dismissed inside the runnable that
     * loadAlbums posts.
     */
    private void startLoading() {
        showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAlbums();
            }
        }).start();
    }

    /**
     * Uses the art of the first item as the banner; with no items the empty URI goes to the
     * loader, which falls back to global_banner through the error or placeholder resource.
     */
    private void loadHeaderImage() {
        String img;
        if (this.albumInfos == null || albumInfos.size() <= 0) {
            img = "";
        } else {
            img = ((AlbumInfo) this.albumInfos.get(0)).albumArtURI;
        }
        new ImageLoadConfig.OverrideSize(WAApplication.instance.menuMarginTop, (int) WAApplication.appResources.getDimension(R.dimen.width_150));
        ImageLoadConfig config = ImageLoadConfig
                .parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadBitmap(getContext(), img, config, new BitmapLoadingListener() {
            @Override
            public void onError() {
                ImageLoader.loadDrawable(headerBgView, getActivity(), R.drawable.global_banner);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                // On success the bitmap is shown blurred and stretched with FIT_XY to fill the
                // banner.
                BannerBlur.setBlurredBannerScaled(headerBgView, bitmap, ImageView.ScaleType.FIT_XY);
            }
        });
    }

    /**
     * Called from AdapterRefresher and onFragmentHide on the main thread. An empty list removes
     * the banner entirely. With no current device the icon and image are left as they were.
     */
    final void refreshHeader() {
        if (this.albumInfos == null || albumInfos.size() == 0) {
            this.vptrList.removeHeaderView(this.headerLayout);
            return;
        }
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) {
            return;
        }
        DeviceInfoExt deviceExt = currentDevice.devInfoExt;
        if (isPlayingAlbum()) {
            updatePlayIcon(deviceExt.getDlnaPlayStatus());
        } else {
            // Items not being played on the device always show the stopped icon, whatever the
            // device state is.
            updatePlayIcon("STOPPED");
        }
        loadHeaderImage();
    }

    private void onFragmentHide() {
        if (this.mainHandler == null) {
            return;
        }
        // Posted so that the refresh runs on the main thread whichever thread sends the hide
        // message.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LocalAlbumAdapter adapter = getAlbumAdapter();
                if (adapter == null) {
                    return;
                }
                refreshHeader();
                adapter.setSelectable(false);
                adapter.notifyDataSetChanged();
                if (adapter.getItems() == null || adapter.getItems().size() <= 0) {
                    showEmptyView(true);
                } else {
                    showEmptyView(false);
                }
            }
        });
    }

    /**
     * When the device is playing one of these items, it moves STOPPED to PLAYING, PLAYING to
     * PAUSED_PLAYBACK and PAUSED_PLAYBACK to PLAYING. Any other status is written back unchanged.
     * Otherwise the whole adapter list is queued from index 0.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
        String status;
        if (isPlayingAlbum()) {
            status = deviceInfo.getDlnaPlayStatus();
            if (status.equals("STOPPED")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null) {
                    return;
                } else {
                    service.play();
                    status = "PLAYING";
                }
            } else if (status.equals("PLAYING")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null) {
                    return;
                } else {
                    service.pause();
                    status = "PAUSED_PLAYBACK";
                }
            } else if (status.equals("PAUSED_PLAYBACK")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null) {
                    return;
                } else {
                    service.play();
                    status = "PLAYING";
                }
            }
            // The status is stored locally so that the icon changes at once, without waiting for
            // the device to report it.
            deviceInfo.setDlnaPlayStatusByLocal(status);
            updatePlayIcon(status);
        } else {
            List items = getAlbumAdapter().getItems();
            SourceItemBase source = new SourceItemBase();
            source.Source = SourceConstants.localMusicSource;
            source.Name = SourceConstants.localMusicSource;
            source.SearchUrl = "";
            source.isRadio = false;
            PlaybackQueueHelper.playSourceList(source, items, 0);
            withWaiting3sShowing();
        }
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows the play
     * drawable. Any other status, or a header that is not built, leaves the icon unchanged.
     */
    private void updatePlayIcon(String status) {
        if (this.headerLayout == null) {
            return;
        }
        if (status.equals("STOPPED")) {
            this.playView.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            this.playView.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (status.equals("PAUSED_PLAYBACK")) {
            this.playView.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    @Override
    public void bindSlots() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayAllClick(view);
            }
        });
        // Both pull callbacks only end the gesture; no reload is done here, and onActivityCreated
        // disables pulling in both directions.
        this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                FragNormalLocalMusicAlbumDetails.this.vptrBox.loadmoreCompleted();
            }
        });
        this.vptrList.setOnScrollListener(new VisibleItemScrollListener() {
            @Override
            public void onItemVisible(AbsListView absListView, int position) {
                LocalAlbumAdapter adapter = getAlbumAdapter();
                if (adapter == null) {
                    return;
                }
                // Rows that are not on screen return no image view, and the visible-item callback
                // then stops here.
                ImageView imageView = FragTabPTRBase.getDestImageView(FragNormalLocalMusicAlbumDetails.this.vptrList, position, R.id.vicon);
                if (imageView == null) {
                    return;
                }
                AlbumInfo albumInfo = (AlbumInfo) adapter.getItem(position);
                if (albumInfo == null) {
                    return;
                }
                String artUri = albumInfo.albumArtURI.replaceAll("http://##:" + MediaServerConfig.port, "");
                int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_mymusic_007_an).setErrorResId(R.drawable.sourcemanage_mymusic_007_an).
                        setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
                GlideMgtUtil.loadStringRes(FragNormalLocalMusicAlbumDetails.this.getActivity(), imageView, artUri, config, null);
            }

            @Override
            public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateUpdated(AbsListView absListView, int scrollState) {
                SelectableBaseAdapter selectableBaseAdapter = getAlbumAdapter();
                if (selectableBaseAdapter == null) {
                    return;
                }
                // The first scroll makes rows selectable again; loadAlbums and onFragmentHide
                // switch this off.
                selectableBaseAdapter.setSelectable(true);
            }
        });
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(this.cview, true);
        this.updateTheme();
    }

    @Override
    public void initView() {
        this.resources = WAApplication.instance.getResources();
        this.headerView = this.cview.findViewById(R.id.vheader);
        this.backButton = (Button) this.cview.findViewById(R.id.vback);
        this.titleView = (TextView) this.cview.findViewById(R.id.vtitle);
        this.moreButton = (Button) this.cview.findViewById(R.id.vmore);
        this.moreButton.setVisibility(View.INVISIBLE);
        this.emptyTextView = (TextView) this.cview.findViewById(R.id.emtpy_textview);
        this.initPTRBox(this.cview);
        this.titleView.setText(this.title);
        this.initPageView(this.cview);
        this.initHeaderView();
        this.setEmptyText(this.cview, ResourceUtils.getString("search_NO_Result"));
        this.showEmptyView(false);
    }

    private void updateTheme() {
    }

    @Override
    public void updateThemeWisound() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated view is reused across calls. It is detached from its old parent first,
        // because Android refuses to add a view that already has a parent.
        if (this.cview == null) {
            this.cview = layoutInflater.inflate(R.layout.frag_normal_local_music_artist_details, null);
        } else if (this.cview.getParent() != null) {
            ((ViewGroup) this.cview.getParent()).removeView(this.cview);
        }
        // The order matters: bindSlots uses the buttons and list that initView looks up.
        this.initView();
        this.bindSlots();
        this.initUtils();
        return this.cview;
    }

    /**
     * Sorts by numeric track, so "3" comes before "10" (3 - 10 = -7). If either track fails to
     * parse, it falls back to string order, where "10" sorts before "3".
     */
    protected Comparator createTrackComparator() {
        return new Comparator() {
            public int compareTracks(AlbumInfo albumInfo, AlbumInfo albumInfo2) {
                try {
                    return Integer.parseInt(albumInfo.track) - Integer.parseInt(albumInfo2.track);
                } catch (Exception e) {
                    e.printStackTrace();
                    return albumInfo.track.compareTo(albumInfo2.track);
                }
            }

            @Override
            public int compare(Object first, Object second) {
                return this.compareTracks((AlbumInfo) first, (AlbumInfo) second);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The adapter has to be in place before startLoading, because loadAlbums returns early
        // when getAlbumAdapter is null.
        this.vptrList.setAdapter(this.createAdapter());
        ((PullableListViewWithControl) this.vptrList).setCanPullDown(false);
        ((PullableListViewWithControl) this.vptrList).setCanPullUp(false);
        // Each single quote in the title is doubled for the query, so "Rock 'n' Roll" becomes
        // "Rock ''n'' Roll".
        this.pageItem = new MusicSplitPageItem(true, 50, 1, 1, this.title.replace("'", "''"), true);
        this.startLoading();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Clearing vptrBox and vptrList makes any load still in flight skip its view updates through
     * the null checks in loadAlbums and getAlbumAdapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.pageItem = null;
        this.cview = null;
        this.resources = null;
        this.backButton = null;
        this.moreButton = null;
        this.titleView = null;
        this.emptyTextView = null;
        this.dlgSongOptions = null;
        this.vptrBox = null;
        this.vptrList = null;
        this.vptrGrid = null;
        this.vptrView = null;
    }

    /**
     * The hosting activity must be a MusicContentPagersActivity, or the cast throws once playback
     * has been queued.
     */
    protected void playFromPosition(int position, List list) {
        SourceItemBase sourceItemBase = new SourceItemBase();
        sourceItemBase.Source = SourceConstants.localMusicSource;
        sourceItemBase.Name = SourceConstants.localMusicSource;
        sourceItemBase.SearchUrl = "";
        sourceItemBase.isRadio = false;
        PlaybackQueueHelper.playSourceList(sourceItemBase, list, position);
        ((MusicContentPagersActivity) this.getActivity()).setCtPageVisible(true);
    }

    /**
     * The artist and album options are enabled only when the value is non-null, not blank, and not
     * "<UNKNOWN>" in any letter case. For example, an artist of "<unknown>" disables the artist
     * option.
     */
    public void showItemMenu(int position, List list) {
        this.setAlbumInfos(list, position);
        this.setDelOption(false);
        this.setFavoriteOption();
        AlbumInfo albumInfo = (AlbumInfo) list.get(position);
        String artist = albumInfo.artist;
        boolean enabled = artist != null && !artist.toUpperCase().equals("<UNKNOWN>") && albumInfo.artist.trim().length() != 0;
        this.setSingerOption(enabled);
        String album = albumInfo.album;
        enabled = album != null && !album.toUpperCase().equals("<UNKNOWN>") && albumInfo.album.trim().length() != 0;
        this.setAlbumOption(enabled);
        this.showDlg(this.vptrList);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Observer callback: a fragment-hide menu message refreshes the header and list, and a
     * SkinConstants message goes to the theme hook.
     */
    @Override
    public void update(Observable observable, Object obj) {
        if (obj instanceof MessageMenuObject) {
            if (((MessageMenuObject) obj).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                onFragmentHide();
            }
        } else if (obj instanceof SkinConstants) {
            updateThemeWisound();
        }
    }
}
