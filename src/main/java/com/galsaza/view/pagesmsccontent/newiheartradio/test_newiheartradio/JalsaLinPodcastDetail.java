/*
 * Shows one podcast's episodes in a pull-to-refresh list under a header with the podcast image, a
 * play button and a hidden preset button, and lets the user play an episode, toggle playback, or
 * pick an episode for an alarm. setPodcastInfo must be called before the view is created, because
 * initView and the header read it; with no podcast set, no header is added and no loading starts.
 * Episodes are fetched fifty at a time through JalsaLinRequestAction, and LoadResultCallback
 * stores them in episodeItems, the list that the adapter, the play button state and the preset
 * action all read. The play button's image follows the current device's status whenever one of
 * these episodes is its current track.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import api.ApiUrls;

import app.jalsalin.ui.BaseStationAdapter;
import app.jalsalin.ui.EpisodeAdapter;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import audio.SourceTypeUtils;
import analytics.Analytics;
import settings.ExplicitContentSetting;
import v4.AppContext;
import app.playitem.EpisodeItem;
import app.playitem.PodcastInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class JalsaLinPodcastDetail extends JalsaLinBase {
    private PodcastInfo podcastInfo;

    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    View headerView;
    private View headerLayout = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImageView = null;
    private EpisodeAdapter episodeAdapter;
    ItemClickHandler itemClickHandler = null;

    /**
     * Loaded episodes in request order. It is null until the first page succeeds, and again after
     * an empty first page or a failure with nothing loaded. Its size is the offset of the next
     * page request.
     */
    private List episodeItems = null;
    /**
     * Created lazily and reused for every page request, both the first load and later pages.
     */
    LoadResultCallback loadCallback = null;

    /**
     * Must be called before onCreateView. A later call changes which podcast onActivityCreated
     * fetches, but not the title or header already built, since the view is built only once.
     */
    public void setPodcastInfo(PodcastInfo info) {
        podcastInfo = info;
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        backButton.setOnClickListener(v -> onBackClicked(v));
        // playButton and presetButton exist only when addHeaderView ran with a podcast set, hence
        // the null checks.
        if(null != playButton) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });
        }
        if(null != presetButton) presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresetClicked();
            }
        });
        if(null == itemClickHandler) {
            itemClickHandler = new ItemClickHandler();
        }
        // episodeAdapter is created in initView, so bindSlots must run after it, as onCreateView
        // does.
        episodeAdapter.setItemActionListener(itemClickHandler);
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        listView = cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDividerHeight(0);
        titleView = cview.findViewById(R.id.vtitle);
        backButton = cview.findViewById(R.id.vback);
        moreButton = cview.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.inset_search_right);
        moreButton.setVisibility(View.INVISIBLE);

        if(null != podcastInfo) {
            titleView.setText(podcastInfo.title);
        }
        // On older Android versions, ListView accepts header views only before an adapter is set,
        // so the header is added before setAdapter.
        addHeaderView();
        episodeAdapter = new EpisodeAdapter();
        listView.setAdapter(episodeAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(null == podcastInfo) {
            return;
        }
        // Skips the request when episodes are already held, such as when the fragment reuses its
        // cached view. So the first page of 50 from offset 0 is fetched only once. The false flag
        // makes the callback replace the list rather than append to it.
        if(null== episodeItems || 0 == episodeItems.size()) {
            showLoadingView();
            if(null == loadCallback) {
                loadCallback = new LoadResultCallback();
            }
            JalsaLinRequestAction.getPodcastEpisodes(selectedUUID, podcastInfo.id, 0, 50, false, loadCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once and returned again on later calls, which keeps the
        // loaded list and the header.
        if(null == cview) {
            cview = inflater.inflate(R.layout.frag_niheartradio_podcast_detail, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores pull-up paging, which onFailure switches to BOTH with just-scrolling on.
        listView.setJustScrolling(false);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(onRefreshListener);
    }

    PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }

        // Pulling from the end loads the next page of episodes.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // With nothing loaded there is no page to continue from, so the refresh spinner is
            // closed through the handler and no request is made.
            if(null == episodeItems || 0 == episodeItems.size()) {
                handler.post(new Runnable() {
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
                return;
            }
            showLoadingView();
            if(null == loadCallback) {
                loadCallback = new LoadResultCallback();
            }
            // The next page starts after the items held: with 50 loaded the request starts at
            // offset 50, and with 100 it starts at 100. The true flag makes the callback append.
            int offset = null == episodeItems ? 0 : episodeItems.size();
            JalsaLinRequestAction.getPodcastEpisodes(selectedUUID, podcastInfo.id, offset, 50, true, loadCallback);
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof MessageMenuObject) {
            if(((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // A fragment-hide message redraws the list and re-reads the device's current track
                // for the play button, posted through the handler.
                handler.post(new Runnable() {
                    public void run() {
                        if(null != episodeAdapter) {
                            episodeAdapter.notifyDataSetChanged();
                            syncPlayStatus(episodeItems);
                        }
                    }
                });
            }
        }
    }

    private void addHeaderView() {
        if(null == podcastInfo) {
            return;
        }
        // The header height is the width_150 dimension, and the preset button starts hidden.
        headerLayout = LayoutInflater.from(AppContext.context).inflate(R.layout.jalsalin_header_layout, null);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.width_150)));
        headerImageView = headerLayout.findViewById(R.id.vcontent_header_img);
        presetButton = headerLayout.findViewById(R.id.vpreset);
        playButton = headerLayout.findViewById(R.id.vplay);
        presetButton.setVisibility(View.GONE);

        listView.getRefreshableView().addHeaderView(headerLayout);
        loadHeaderImage();
    }

    private void loadHeaderImage() {
        String imageUrl = podcastInfo.imageUrl;
        loadImage(headerImageView, imageUrl);
    }

    class LoadResultCallback implements JalsaLinRequestAction.ListCallback {
        @Override
        public void onSuccess(List result, boolean bAppend) {
            // An appended page adds to the held list, and an empty appended page leaves it
            // unchanged. A first page replaces the list, while an empty first page clears it and
            // shows the no-results view.
            if(bAppend) {
                if(null != result && 0 != result.size()) {
                    episodeItems.addAll(result);
                }
            }
            else {
                if(null != result && 0 != result.size()) {
                    showEmptyView(cview, false, null);
                    episodeItems = result;
                }
                else {
                    episodeItems = null;
                    showEmptyView(cview, true,
                            ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
                }
            }
            // In every branch the spinner closes, the adapter gets the current list (possibly
            // null) and the play button is resynced.
            listView.onRefreshComplete();
            episodeAdapter.setEpisodes(episodeItems);
            syncPlayStatus(episodeItems);
            dismissLoadingView();
        }

        @Override
        public void onFailure(Throwable error) {
            // Items already loaded are kept on failure. Only when nothing is loaded does the page
            // switch to the empty view, and the failure tip is shown either way.
            if(null == episodeItems || 0 == episodeItems.size()) {
                episodeItems = null;
                episodeAdapter.setEpisodes(null);
                showEmptyView(cview, true,
                        ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
            }
            WAApplication.instance.showDialogTip(getActivity(), true,
                    ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Fail"));
            listView.onRefreshComplete();
            dismissLoadingView();
            // onResume later returns the list to pull-from-end mode.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
        }
    }

    class ItemClickHandler implements BaseStationAdapter.OnItemActionListener {
        @Override
        public void onItemAction(int position, List list) {
            // Alarm mode hands the episode to the alarm screen before the explicit-content check,
            // so that check does not block an alarm selection.
            if(bAlarmMode) {
                onAlarmItemSelected((EpisodeItem)list.get(position));
                return;
            }
            // A status of 0 blocks playback and shows a tip instead.
            if (ExplicitContentSetting.getStatus() == 0) {
                showStatusTip();
                return;
            }

            EpisodeItem episode = (EpisodeItem)list.get(position);
            if(null == episode) {
                return;
            }
            // Tapping the episode the device already plays opens the play view without queuing it
            // again.
            if(isEpisodePlaying(episode)) {
                showPlayView(false);
                return;
            }

            // The source item points at the episode's track URL, built from its trackId. The play
            // is recorded under Recently played, and the item is then queued with one empty
            // AlbumInfo at index 0.
            SourceItemBase item = new SourceItemBase();
            item.Name = episode.trackArtist;
            item.Source = "jalsaLin";
            item.SearchUrl = String.format(ApiUrls.getTrackUrlFormat(), episode.trackId);
            item.isRadio = false;
            item.Quality = "0";
            item.hasMedia = false;
            Analytics.getInstance().addRecord("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createJalsaLinList(episode));
            PlaybackQueueHelper.playSourceList(item, Arrays.asList(new AlbumInfo()), 0);
            showPlayView(true);
        }
    }
    private void onBackClicked(View v) {
        FragmentNavigator.popFragmentBackStack(this);
    }
    private void onAlarmItemSelected(EpisodeItem episode) {
        if(null == episode) {
            return;
        }
        JalsaLinAlbumInfo info = new JalsaLinAlbumInfo();
        // The alarm context carries only the track URL and the episode name. It is delivered only
        // when the host activity is AlarmMusicSelectActivity; otherwise nothing happens.
        info.presetSearchUrl = String.format(ApiUrls.getTrackUrlFormat(), episode.trackId);

        AlarmContextItem alarmContextItem = new AlarmContextItem("jalsaLin", info);
        alarmContextItem.setName(episode.trackName);

        FragmentActivity act = getActivity();
        if(act instanceof AlarmMusicSelectActivity) {
            ((AlarmMusicSelectActivity)act).onContextSelected(alarmContextItem);
        }
    }
    private void onPresetClicked() {
        if(null == podcastInfo) {
            return;
        }
        // A preset needs at least one episode, because its search URL is built from the first
        // episode's trackId, while the title and queue name come from the podcast.
        if(null== episodeItems || 0 == episodeItems.size()) {
            return;
        }
        PresetModeItem presetModeItem = new PresetModeItem();
        presetModeItem.activity = getActivity();
        presetModeItem.parent = cview;
        presetModeItem.search_id = 0;
        presetModeItem.searchUrl = String.format(ApiUrls.getTrackUrlFormat(), ((EpisodeItem)episodeItems.get(0)).trackId);
        presetModeItem.title = podcastInfo.title;
        presetModeItem.search_page = 0;
        presetModeItem.page_count = 0;
        presetModeItem.strImgUrl = "";
        presetModeItem.albumlist = null;
        presetModeItem.queueName = podcastInfo.title;
        presetModeItem.sourceType = "jalsaLin";
        presetModeItem.Url = null;
        presetModeItem.Metadata = null;
        presetModeItem.isRadio = false;

        PubPresetFuc fuc = new PubPresetFuc();
        fuc.doPresetRadios(presetModeItem);
    }

    /**
     * Returns true only when the device source is jalsaLin and an episode in the list is the
     * current track. In that case the play button takes the device status. An empty list sets the
     * button to the stopped state.
     */
    private boolean syncPlayStatus(List list) {
        // With no current device there is no match, and the button is left unchanged.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(null == deviceItem) {
            return false;
        }
        DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
        // The source test here is a substring check for jalsaLin; isEpisodePlaying makes its own
        // source test through SourceTypeUtils.
        if (deviceInfo.getDlnaTrackSource().contains("jalsaLin")) {
            if(null == list || 0 == list.size()) {
                updatePlayButton("STOPPED");
                return false;
            }
            // Stops at the first match, and the button then shows the device's DLNA play status as
            // reported.
            for(int i = 0; i < list.size(); i++) {
                EpisodeItem curr = (EpisodeItem)list.get(i);
                if(isEpisodePlaying(curr)) {
                    updatePlayButton(deviceInfo.getDlnaPlayStatus());
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    protected boolean isEpisodePlaying(EpisodeItem episode) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(null == deviceItem) {
            return false;
        }
        DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
        if (SourceTypeUtils.isJalsaLin(deviceInfo.getDlnaTrackSource())) {
            JalsaLinAlbumInfo radioAlbumInfo = null;
            if(deviceInfo.albumInfo instanceof JalsaLinAlbumInfo) {
                radioAlbumInfo = (JalsaLinAlbumInfo)deviceInfo.albumInfo;
            }
            if (null != radioAlbumInfo) {
                // All four fields must match: artistId against StationID, trackId against song_id
                // as text (song_id 123 compares to "123"), and the episode name and artist against
                // the album title and artist.
                if(episode.artistId.equals(radioAlbumInfo.StationID) &&
                        episode.trackId.equals(radioAlbumInfo.song_id+"") &&
                        episode.trackName.equals(radioAlbumInfo.title) &&
                        episode.trackArtist.equals(radioAlbumInfo.artist)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * STOPPED and PAUSED_PLAYBACK show the pause image and PLAYING shows the play image; any other
     * status leaves the image as it was.
     */
    private void updatePlayButton(String status) {
        if(status.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
        else if(status.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        }
        else if(status.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(null == deviceItem) {
            return;
        }
        DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
        DeviceService deviceService;
        // When one of these episodes is current, the button cycles the device: STOPPED and
        // PAUSED_PLAYBACK call play and become PLAYING, and PLAYING calls pause and becomes
        // PAUSED_PLAYBACK. Without a service provider it returns before changing anything.
        if(syncPlayStatus(episodeItems)) {
            String currStatus = deviceInfo.getDlnaPlayStatus();
            if(currStatus.equals("STOPPED")) {
                deviceService = WAApplication.instance.getServerProvider();
                if(null == deviceService) {
                    return;
                }
                deviceService.play();
                currStatus = "PLAYING";
            } else if(currStatus.equals("PLAYING")) {
                deviceService = WAApplication.instance.getServerProvider();
                if(null == deviceService) {
                    return;
                }
                deviceService.pause();
                currStatus = "PAUSED_PLAYBACK";
            } else if(currStatus.equals("PAUSED_PLAYBACK")) {
                deviceService = WAApplication.instance.getServerProvider();
                if(null == deviceService) {
                    return;
                }
                deviceService.play();
                currStatus = "PLAYING";
            }
            // The new status is stored locally and drawn at once, without waiting for the device
            // to report it. A status outside the three handled ones is stored back unchanged.
            deviceInfo.setDlnaPlayStatusByLocal(currStatus);
            updatePlayButton(currStatus);
        }
        else {
            // Otherwise it starts the first loaded episode, using the same explicit-content check
            // and queuing as a tap on a list item.
            if(null == episodeItems || 0 == episodeItems.size()) {
                return;
            }
            if (ExplicitContentSetting.getStatus() == 0) {
                showStatusTip();
                return;
            }
            EpisodeItem episode = (EpisodeItem)episodeItems.get(0);

            SourceItemBase item = new SourceItemBase();
            item.Name = episode.trackArtist;
            item.Source = "jalsaLin";
            item.SearchUrl = String.format(ApiUrls.getTrackUrlFormat(), episode.trackId);
            item.isRadio = false;
            item.Quality = "0";
            item.hasMedia = false;
            Analytics.getInstance().addRecord("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createJalsaLinList(episode));
            PlaybackQueueHelper.playSourceList(item, Arrays.asList(new AlbumInfo()), 0);
            showPlayView(true);
        }
    }
}
