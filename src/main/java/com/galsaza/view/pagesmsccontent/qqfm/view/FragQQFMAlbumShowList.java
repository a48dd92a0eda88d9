/*
 * Lists the shows of one album under a header holding the cover image, a play toggle and a preset
 * button, and plays, presets or hands to an alarm picker the shows the user picks. setAlbumInfo
 * must be called before the view is created, because initView reads the album's name and cover and
 * loadShows reads its id. Each fetch converts response items through toAlbumInfo, appends them to
 * the accumulated shows list and posts that whole list to the adapter through the handler. The
 * play icon follows the device's DLNA status: syncPlayStatus checks whether the device's current
 * track is one of the loaded shows and posts the resulting status to updatePlayIcon.
 */
package com.galsaza.view.pagesmsccontent.qqfm.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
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
import com.galsaza.model.ximalaya_new.XmlyNewAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ImageUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumListResult;
import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumShowListResult;

import app.lanbetro.ListResultCallback;
import app.lanbetro.QqfmApi;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import config.AppConfig;

import qqfmadapter.AlbumShowAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * QQFM 专辑节目列表页
 */
public class FragQQFMAlbumShowList extends FragQQFMBase {
    View rootView;
    Button backButton;
    Button moreButton;

    private ImageView headerImage;
    private Button presetButton;
    private ImageView playButton;

    TextView titleView = null;
    private TextView emptyLabel = null;

    /**
     * Bound to the looper of the thread that constructs the fragment; fetch callbacks and observer
     * messages reach the views only by posting through it.
     */
    Handler handler = new Handler();

    AlbumShowAdapter adapter;
    /**
     * Set by appendShows: true when the last batch produced at least one playable show, false
     * otherwise; onLoadMore only advances page while it is true.
     */
    private boolean hasMore = false;
    /**
     * Used to build the search URL for presets, alarm sources and playback queues; the fetch
     * itself offsets by the adapter's row count.
     */
    private int page = 0;
    /**
     * Converted shows from every batch so far; the adapter is given this whole list after each
     * fetch, not only the newest batch.
     */
    private List shows = new ArrayList();
    /**
     * Album chosen on the previous page; null until setAlbumInfo runs.
     */
    private AlbumListResult.AlbumListBean album;

    /**
     * Moves the icon update onto the handler's thread; nothing happens if the handler is null.
     */
    private void postPlayStatus(final String trasnsStatus) {
        if (handler == null)
            return;
        handler.post(() -> FragQQFMAlbumShowList.this.updatePlayIcon(trasnsStatus));
    }

    /**
     * Only items with a play URL survive conversion: a raw batch of 30 with 5 lacking URLs appends
     * 25 entries and sets hasMore, while a batch where none convert sets hasMore false and appends
     * nothing. The list is reposted either way so the empty label and button states are refreshed.
     */
    private void appendShows(List items) {
        // This local list holds only the new batch; the field of the same name is reached through
        // this.shows.
        List shows = new ArrayList();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                AlbumShowListResult.ShowListBean item = (AlbumShowListResult.ShowListBean) items.get(i);
                AlbumInfo s = toAlbumInfo(item);
                if (s != null)
                    shows.add(s);
            }
        }
        if (shows.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        if (shows.size() > 0) {
            this.shows.addAll(shows);
        }
        refreshList(this.shows);
    }

    /**
     * Toggles playback when the device's current track belongs to this album, otherwise starts the
     * album from its first show; does nothing with an empty list or no current device.
     */
    private void onPlayClick() {
        if (adapter.getItems() != null && adapter.getItems().size() > 0) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem == null)
                return;
            DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
            // STOPPED and PAUSED_PLAYBACK resume with play, PLAYING pauses, and TRANSITIONING
            // ignores the tap; any other status is written back unchanged.
            if (isAlbumPlaying()) {
                String runStatus = deviceInfoExt.getDlnaPlayStatus();
                if (runStatus.equals("STOPPED")) {
                    DeviceService mDevice = WAApplication.instance.getServerProvider();
                    if (mDevice == null)
                        return;
                    mDevice.play();
                    runStatus = "PLAYING";
                } else if (runStatus.equals("PLAYING")) {
                    DeviceService mDevice = WAApplication.instance.getServerProvider();
                    if (mDevice == null)
                        return;
                    mDevice.pause();
                    runStatus = "PAUSED_PLAYBACK";
                } else if (runStatus.equals("PAUSED_PLAYBACK")) {
                    DeviceService mDevice = WAApplication.instance.getServerProvider();
                    if (mDevice == null)
                        return;
                    mDevice.play();
                    runStatus = "PLAYING";
                } else if (runStatus.equals("TRANSITIONING")) {
                    return;
                }

                // The new status is stored locally and shown at once rather than waiting for the
                // device to report it.
                deviceInfoExt.setDlnaPlayStatusByLocal(runStatus);
                postPlayStatus(runStatus);
            } else {
                playTracks(0);
            }
        }
    }

    /**
     * Builds a preset from the shows loaded so far: the search URL uses the current page with a
     * page size of 30, and the queue name is the album name followed by a local time string.
     */
    private void addAlbumToPreset() {
        if (adapter == null)
            return;

        List arr = this.adapter.getItems();
        if (arr == null || arr.size() <= 0)
            return;

        PresetModeItem item = new PresetModeItem();
        String url = QqfmApi.buildAlbumShowListUrl(this.albumId, page, 30);

        item.activity = getActivity();
        item.parent = this.rootView;
        item.search_id = 0;
        item.searchUrl = url;
        item.title = this.albumName;
        item.search_page = page;
        item.page_count = 1;
        item.strImgUrl = this.album.getAlbum_cover();
        item.albumlist = arr;
        item.queueName = this.albumName + PresetModeItem.getLocalFormatTime();
        item.sourceType = "QQFM";
        item.isRadio = false;

        PubPresetFuc fc = new PubPresetFuc();
        fc.doPresetAlbums(item);
    }

    /**
     * True if any loaded show matches the device's current track on title, album and artist
     * together; since toAlbumInfo sets album and artist to the album name, a match means the same
     * show title within this album.
     */
    private boolean isAlbumPlaying() {
        boolean bRet = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return false;
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

        List arr = adapter.getItems();
        if (arr != null && arr.size() > 0) {
            for (int i = 0; i < arr.size(); i++) {
                AlbumInfo item = (AlbumInfo) arr.get(i);
                if (deviceInfoExt.albumInfo.title.equals(item.title) && deviceInfoExt.albumInfo.album.equals(item.album)
                        && deviceInfoExt.albumInfo.artist.equals(item.artist)) {
                    bRet = true;
                    break;
                }
            }
        }

        return bRet;
    }

    /**
     * Requests 30 shows starting at the adapter's current row count, so with 30 rows loaded the
     * next request starts at offset 30.
     */
    private void loadShows() {
        showLoadingView();
        QqfmApi.getAlbumShowList(album.getAlbum_id(), adapter.getCount(), 30, new ListResultCallback() {
            @Override
            public void onSuccess(List items) {
                dismissLoadingView();
                FragQQFMAlbumShowList.this.loadmoreCompleted();
                FragQQFMAlbumShowList.this.appendShows(items);
                // Resynced after each batch because the new shows may include the device's current
                // track.
                FragQQFMAlbumShowList.this.scheduleStatusSync();
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissLoadingView();
                loadmoreCompleted();
                // The existing list is reposted unchanged so the empty label and button states
                // still match it.
                refreshList(shows);
            }
        });
    }

    /**
     * 返回
     */
    private void onBackClick(View v) {
        goBack();
    }

    /**
     * In alarm mode the tap hands the show to the alarm picker instead of starting playback.
     */
    private void onTrackClicked(int position, List items) {
        if (bAlarmMode) {
            this.playTrackInAlarm(position);
            return;
        }
        playTracks(position);
    }


    private void onPresetClick(View v) {
        addAlbumToPreset();
    }

    private void onPlayButtonClick(View v) {
        onPlayClick();
    }

    /**
     * Touches views, so callers reach it through refreshList; a null or empty list disables play
     * and preset and shows the empty label.
     */
    private void showList(final List items) {
        if (items == null || items.size() <= 0) {
            playButton.setEnabled(false);
            presetButton.setEnabled(false);
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            playButton.setEnabled(true);
            presetButton.setEnabled(true);
            emptyLabel.setVisibility(View.GONE);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the device's DLNA status when it is playing a show from this album, and STOPPED
     * otherwise.
     */
    private void syncPlayStatus() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return;
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

        if (isAlbumPlaying()) {
            postPlayStatus(deviceInfoExt.getDlnaPlayStatus());
        } else {
            postPlayStatus("STOPPED");
        }
    }

    /**
     * Skips silently until initView has created the adapter.
     */
    private void refreshList(final List items) {
        if (handler == null || adapter == null)
            return;
        handler.post(() -> FragQQFMAlbumShowList.this.showList(items));
    }

    /**
     * Runs when a fragment-hide message arrives: redraws the rows and resyncs the play icon.
     */
    private void refreshOnHide() {
        notifyAdapterChanged();
        scheduleStatusSync();
    }

    /**
     * PLAYING shows the play image, TRANSITIONING an animated drawable on its own background, and
     * every other status, STOPPED and PAUSED_PLAYBACK included, the pause image.
     */
    private void updatePlayIcon(String status) {
        switch (status) {
            case "TRANSITIONING":
                ImageUtils.loadAnimatedDrawable(R.drawable.play_transitioning, playButton);
                playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
                break;
            case "PLAYING":
                playButton.setImageResource(R.drawable.select_icon_mymusic_play);
                playButton.setBackground(null);
                break;
            default:
                playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
                playButton.setBackground(null);
                break;
        }
    }

    private void notifyAdapterChanged() {
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    /**
     * The source name is the show title, a dash and the album name, and LastPlayIndex is
     * one-based: tapping the third row (position 2) stores "3". The host activity must be an
     * AlarmMusicSelectActivity, since the cast has no check.
     */
    private void playTrackInAlarm(int position) {
        if (adapter == null)
            return;

        final List arr = this.adapter.getItems();
        if (arr == null || arr.size() <= 0)
            return;

        SourceItemBase sourceItem = new SourceItemBase();

        sourceItem.Name = ((AlbumInfo) arr.get(position)).title + "-" + this.albumName;
        sourceItem.Source = "QQFM";
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = false;
        sourceItem.SearchUrl = QqfmApi.buildAlbumShowListUrl(this.albumId, page, 30);
        sourceItem.LastPlayIndex = "" + (position + 1);

        AlarmSourceInfo alarmSource = new AlarmSourceInfo(sourceItem, arr);

        final AlarmContextItem item = new AlarmContextItem("QQFM", alarmSource);
        item.setName(sourceItem.Name);
        ((AlarmMusicSelectActivity) this.getActivity()).onContextSelected(item);
    }

    private void scheduleStatusSync() {
        if (handler == null)
            return;
        handler.post(() -> FragQQFMAlbumShowList.this.syncPlayStatus());
    }

    /**
     * Returns null for a show without a play URL, which appendShows drops; otherwise it refreshes
     * albumName and fills creator, artist and album with it, taking the medium play URL.
     */
    private AlbumInfo toAlbumInfo(AlbumShowListResult.ShowListBean item) {
        AlbumInfo ret = null;

        if (item.getPlay_url() != null) {
            ret = new XmlyNewAlbumInfo();
            ret.title = item.getShow_name();
            this.albumName = album.getAlbum_name();
            ret.creator = this.albumName;
            ret.artist = this.albumName;
            ret.Singer_ID = 0;
            ret.album = this.albumName;
            ret.sourceType = "QQFM";
            ret.pick_count = 0;
            ret.albumArtURI = album.getAlbum_cover();
            ret.playUri = item.getPlay_url().getMedium();
        }
        return ret;
    }

    /**
     * Hands the whole loaded list and the start index to the playback queue helper, then shows the
     * waiting indicator.
     */
    private void playTracks(int position) {
        if (adapter == null)
            return;

        List arr = this.adapter.getItems();
        if (arr == null || arr.size() <= 0)
            return;

        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = this.albumName;
        sourceItem.Source = "QQFM";
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = false;
        sourceItem.SearchUrl = QqfmApi.buildAlbumShowListUrl(this.albumId, page, 30);
        PlaybackQueueHelper.playSourceList(sourceItem, arr, position);
        withWaiting3sShowing();
    }

    /**
     * 设置当前专辑
     */
    public void setAlbumInfo(AlbumListResult.AlbumListBean albumListBean) {
        // A null album is stored as given and leaves albumName and albumId at their previous
        // values.
        album = albumListBean;
        if (albumListBean != null) {
            this.albumName = albumListBean.getAlbum_name();
            this.albumId = albumListBean.getAlbum_id();
        }
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        backButton.setOnClickListener(v -> FragQQFMAlbumShowList.this.onBackClick(v));

        adapter.setOnTrackClickListener((position, items) -> {
            FragQQFMAlbumShowList.this.onTrackClicked(position, items);
        });

        // Pull-down only completes the gesture and turns load-more off without refetching; pull-up
        // advances page when the last batch was non-empty and fetches the next batch.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                layout.refreshCompleted();
                adapter.setLoadMoreEnabled(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                if (hasMore) {
                    page++;
                }
                loadShows();
            }
        });

        presetButton.setOnClickListener(v -> FragQQFMAlbumShowList.this.onPresetClick(v));
        playButton.setOnClickListener(v -> FragQQFMAlbumShowList.this.onPlayButtonClick(v));
    }

    @Override
    public void initView() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        moreButton.setVisibility(View.INVISIBLE);

        FragmentActivity c = this.getActivity();
        LayoutInflater inflater = LayoutInflater.from(c);
        View xview = inflater.inflate(R.layout.frag_menu_content_ttpod_viewheader, null);
        // Width equals menuMarginTop and height is two fifths of it: a value of 500 gives a 500 by
        // 200 header.
        xview.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.menuMarginTop, WAApplication.instance.menuMarginTop * 2 / 5));

        headerImage = (ImageView) xview.findViewById(R.id.vcontent_header_img);
        presetButton = (Button) xview.findViewById(R.id.vpreset);
        playButton = (ImageView) xview.findViewById(R.id.vplay);
        // Alarm mode hides both play and preset; AppConfig.hidePresetButton hides preset as well.
        playButton.setVisibility(bAlarmMode ? View.GONE : View.VISIBLE);

        if (AppConfig.hidePresetButton || bAlarmMode) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }

        emptyLabel = (TextView) rootView.findViewById(R.id.id_emptylable);

        initPageView(rootView);
        titleView.setText(this.album.getAlbum_name());

        initPTRBox(rootView);

        adapter = new AlbumShowAdapter(c);
        vptrList.addHeaderView(xview);
        vptrList.setAdapter(adapter);

        emptyLabel.setText(ResourceUtils.getString("qqfm_No_Results"));
        emptyLabel.setVisibility(View.GONE);

        Glide.with(c).load(this.album.getAlbum_cover()).into(headerImage);
        //状态栏padding处理
        StatusBarUtils.setStatusBarPadding(rootView, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContentView(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first because bindSlots and loadShows use the adapter and buttons it
        // creates.
        rootView = inflater.inflate(R.layout.fragment_frag_qqfm_albumshow, null);
        initView();
        bindSlots();
        loadShows();
        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) data;
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;
                handler.post(() -> FragQQFMAlbumShowList.this.refreshOnHide());
            }
        }
    }
}
