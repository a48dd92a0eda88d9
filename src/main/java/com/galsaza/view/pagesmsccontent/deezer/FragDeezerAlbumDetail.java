/*
 * Shows one Deezer album as a track list, under a header with the cover art, a track count with
 * total time, and the artist, and lets the user play, pause, preset or open options for the album
 * or its tracks. The album entry is handed in through setAlbumEntry. initView fills the list from
 * whatever tracks that entry already carries, and onResume fetches the full entry while the list
 * is still empty. Fetched data goes through onEntryLoaded into the adapter and header.
 * syncPlayState compares the tracks with the current device's now-playing info to choose the play
 * icon. Tapping a track or the play button builds a SourceItemBase for the album, then either
 * hands it to the alarm picker in alarm mode or starts playback on the device.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ImageUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import app.alarm2.AlarmMusicHelper;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import account.AccountManager;
import account.DeezerApi;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import analytics.Analytics;
import hf.AdapterListeners;
import hf.NumberedTrackAdapter;

import com.zentalia.baseui.FragmentNavigator;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerAlbumDetail extends FragDeezerBase {
    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    private ImageView albumImage = null;
    private String imageUrl = "";
    private TextView albumInfoView = null;

    private RelativeLayout artistLayout = null;
    private RoundImageView artistImage = null;
    private TextView artistNameView = null;

    private String artistImageUrl = "";

    /**
     * Album shown by this page, set by setAlbumEntry and replaced by onEntryLoaded only when a
     * fetched entry has at least one track; its url is reused for refetches, playback and presets.
     */
    private DeezerEntry albumEntry = null;
    private NumberedTrackAdapter adapter = null;

    private ImageView playView;
    private Button presetButton;

    /**
     * Dereferences adapter, which is only assigned in initView, so initView must run first;
     * playView and presetButton come from the list header and are null-checked.
     */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        if (playView != null) {
            playView.setOnClickListener(clickListener);
        }

        if (presetButton != null) {
            presetButton.setOnClickListener(clickListener);
        }

        adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
            @Override
            public void onItemClick(int position, List entries) {

                // Null rows are ignored rather than played.
                if (null == entries.get(position)) {
                    return;
                }

                // A track without streams cannot be played, so the user gets a tip and nothing is
                // queued.
                if (((DeezerEntry) entries.get(position)).streams == null) {
                    String tip = ResourceUtils.getString(WAApplication.instance, 0, "deezer_This_track_is_not_available_");
                    WAApplication.instance.showDialogTip(getActivity(), true, tip);
                    return;
                }

                // The queue source describes the whole album by its URL, and the tapped position
                // picks the starting track.
                SourceItemBase sourceItemBase = new SourceItemBase();
                sourceItemBase.Name = albumEntry.title;
                sourceItemBase.Source = "Deezer";
                sourceItemBase.SearchUrl = albumEntry.url;

                List<AlbumInfo> list = new ArrayList<>();
                for (int i=0; i< entries.size(); ++i) {
                    AlbumInfo info = new AlbumInfo();
                    list.add(info);
                }

                DeezerUserInfoItem deezerUserInfoItem = AccountManager.getInstance().getUserInfo();
                if (null != deezerUserInfoItem) {
                    sourceItemBase.userID = deezerUserInfoItem.user_name;
                }

                // alarm模式
                if (bAlarmMode) {
                    // LastPlayIndex is one-based, so tapping the row at position 2 stores "3".
                    sourceItemBase.LastPlayIndex = "" + (position + 1);
                    AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity)getActivity(), sourceItemBase, Arrays.asList(new AlbumInfo()));
                    return;
                }

                // 记录recently played
                Analytics.getInstance().trackEvent("Recently played",
                        "favorite",
                        PlayMusicListFactory.INSTANCE.createDeezerList(albumEntry, 2, position)
                );

                // 播放开始，进行播放
                PlaybackQueueHelper.playSourceList(sourceItemBase, list, position);

                // The overlay goes up right after the playback request.
                showLoadingOverlay(true);
            }
        });

        // The per-row more button opens the option sheet for that one track, with its art URI
        // taken from the album's images.
        adapter.setOnMoreClickListener(new AdapterListeners.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, List entries) {

                if (null == entries || null == entries.get(position)) return;

                DeezerEntry entry = (DeezerEntry)entries.get(position);
                AlbumInfo albumInfo = DeezerAlbumInfo.convert(entry);
                albumInfo.albumArtURI = DeezerEntry.getImageUrl(albumEntry.images);

                List<AlbumInfo> infoList = Arrays.asList(albumInfo);
                setAlbumInfos(infoList, 0);

                setWiiMFavorite(true);
                setOptionVisible(true, 6);
                updateOptionVisibility(entry.actions);

                // Looks up the favorite state of the chosen track so the sheet can reflect it.
                requestFavoriteStatus(entries, position);

                // A track with no streams shows option 5 disabled; playable tracks get the normal
                // song-list options.
                if (entry.streams == null) {
                    setOptionVisible(true, 5);
                    setOptionEnabled(5, false);
                } else {
                    refreshSonglistOptions();
                }

                showDlg(cview);
            }
        });
    }

    /**
     * Opens the option sheet for the album itself from the top-bar more button; does nothing when
     * the album has no actions, and hides options 5, 6 and 7.
     */
    private void showEntryActions(DeezerEntry entry) {
        if (entry == null) return;
        if (entry.actions == null || entry.actions.size() == 0) {
            return;
        }
        List<AlbumInfo> infoList = Arrays.asList(new AlbumInfo[] { DeezerAlbumInfo.convert(entry)});
        setAlbumInfos(infoList, 0);
        setWiiMFavorite(false);
        updateOptionVisibility(entry.actions);
        setOptionVisible(false, 5, 6, 7);

        showDlg(cview);
    }

    /**
     * Dispatches by view identity; views not listed here are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Back pops the parent fragment's stack when nested, otherwise the activity's
                // stack.
                if (getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    FragmentNavigator.popActivityBackStack(getActivity());
                }
            } else if (v == moreButton) {
                showEntryActions(albumEntry);
            } else if (v == artistLayout) {
                // The artist row opens artist detail, either in the parent fragment's container or
                // in the activity's R.id.vfrag.
                if (albumEntry == null || albumEntry.artist == null) return;
                FragDeezerArtistDetail fg = new FragDeezerArtistDetail();
                fg.setArtistEntry(albumEntry.artist);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), fg, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, fg, true);
                }
            } else if (v == playView) {
                togglePlayback();
            } else if (v == presetButton) {
                optionPreset();
            }
        }
    };

    /**
     * When one of the album's tracks is the device's current track, acts as play/pause. Otherwise
     * it starts the album from its first track.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) return;
        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        List entries = adapter.getEntries();
        // 正在播放
        if (syncPlayState(entries)) {
            String playStatus = devInfoExt.getDlnaPlayStatus();
            // The status moves as follows: STOPPED and PAUSED_PLAYBACK lead to play, PLAYING leads
            // to pause, and TRANSITIONING is left alone; each branch returns early if no device
            // service is available.
            if (playStatus.equals("STOPPED")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null) return;
                service.play();
                playStatus = "PLAYING";
            } else if (playStatus.equals("PLAYING")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null) return;
                service.pause();
                playStatus = "PAUSED_PLAYBACK";
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                DeviceService service = WAApplication.instance.getServerProvider();
                if (service == null) return;
                service.play();
                playStatus = "PLAYING";
            } else if (playStatus.equals("TRANSITIONING")) {
                // preparing ignored
                return;
            }
            // The new status is stored locally at once, so the icon changes without waiting for
            // the device to report; any other status string is written back unchanged.
            devInfoExt.setDlnaPlayStatusByLocal(playStatus);
            updatePlayIcon(playStatus);
        } else {
            // Starting fresh needs a non-empty list whose first track has streams, since playback
            // begins at index 0.
            if (entries == null || entries.size() == 0) return;
            if (entries.get(0) == null || ((DeezerEntry) entries.get(0)).streams == null) {
                String tip = ResourceUtils.getString(WAApplication.instance, 0, "deezer_This_track_is_not_available_");
                WAApplication.instance.showDialogTip(getActivity(), true, tip);
                return;
            }
            SourceItemBase sourceItemBase = new SourceItemBase();
            sourceItemBase.Name = albumEntry.title;;
            sourceItemBase.Source = "Deezer";
            sourceItemBase.SearchUrl = albumEntry.url;

            DeezerUserInfoItem deezerUserInfoItem = AccountManager.getInstance().getUserInfo();
            if (null != deezerUserInfoItem) {
                sourceItemBase.userID = deezerUserInfoItem.user_name;
            }

            // alarm模式
            if (bAlarmMode) {
                // Alarm mode stores the first track as one-based index "1".
                sourceItemBase.LastPlayIndex = "1";
                AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity)getActivity(), sourceItemBase, Arrays.asList(new AlbumInfo()));
                return;
            }

            // 记录recently played
            Analytics.getInstance().trackEvent("Recently played",
                    "favorite",
                    PlayMusicListFactory.INSTANCE.createDeezerList(albumEntry, 2, 0)
            );

            // 播放开始，进行播放
            PlaybackQueueHelper.playSourceList(sourceItemBase, Arrays.asList(new AlbumInfo()), 0);

            showLoadingOverlay(true);
        }
    }

    /**
     * Fixed top bar holding the title, back and more buttons.
     */
    View headerView;

    /**
     * Order matters: listView and adapter must exist before setupHeader, which adds its header to
     * listView.
     */
    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        if (moreButton != null) {
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.lpms_icon_header_more);
            drawable = ResourceUtils.wrapDrawable(drawable);
            // The more icon is tinted and its text colored only when both the color list and the
            // wrapped drawable are non-null.
            ColorStateList colorList = ResourceUtils.createColorStateList(ThemeColors.surfaceColor, ThemeColors.hintTextColor);
            if (colorList != null && drawable != null) {
                drawable = ResourceUtils.tintDrawable(drawable, colorList);
                moreButton.setTextColor(colorList);
                moreButton.setBackground(drawable);
            }
        }
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Removes the row dividers.
        listView.getRefreshableView().setDivider(null);
        adapter = new NumberedTrackAdapter(this);
        listView.setAdapter(adapter);

        // Only a non-empty track list already on the entry is shown here; otherwise onResume
        // fetches the tracks.
        if (albumEntry != null && albumEntry.content != null
                && albumEntry.content.entries != null && albumEntry.content.entries.size() > 0) {
            adapter.setEntries(albumEntry.content.entries);
        }
        setupHeader();
    }

    /**
     * Header text views are created in setupHeader, hence the null checks before theming them.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);

        if (albumInfoView != null) {
            albumInfoView.setTextColor(ThemeColors.titleTextColor);
        }

        if (artistNameView != null) {
            artistNameView.setTextColor(ThemeColors.titleTextColor);
        }

    }

    /**
     * Inflates the album header, binds its views, and adds it above the tracks as a list header,
     * then fills it from albumEntry, which may still be null.
     */
    private void setupHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.deezer_album_header, null);
        header.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.menuMarginTop, WAApplication.instance.menuMarginTop));

        albumImage = (ImageView)header.findViewById(R.id.album_image);
        albumInfoView = (TextView) header.findViewById(R.id.album_info);
        artistLayout = (RelativeLayout) header.findViewById(R.id.artist_layout);
        artistImage = (RoundImageView) header.findViewById(R.id.artist_image);
        artistNameView = (TextView) header.findViewById(R.id.artist_name);
        playView = (ImageView) header.findViewById(R.id.vplay);
        presetButton = (Button) header.findViewById(R.id.vpreset);
        // The preset button is made visible only when presets are both not hidden and enabled;
        // otherwise it keeps its layout visibility.
        if (!AppConfig.presetHidden && AppConfig.presetEnabled) {
            presetButton.setVisibility(View.VISIBLE);
        }

        artistLayout.setOnClickListener(clickListener);
        listView.getRefreshableView().addHeaderView(header);
        fillHeader(albumEntry);
    }

    /**
     * Counts every entry, including null ones, but sums durations only over non-null entries, in
     * seconds as formatDuration expects. Tracks of 200, 180 and 245 seconds give "3 <Tracks> ·
     * 00:10:25". Returns "" for a missing or empty list.
     */
    private String getTracksSummary(DeezerEntry entry) {
        if (entry == null || entry.content == null || entry.content.entries == null
                || entry.content.entries.size() == 0) return "";
        String summary = "";
        int trackCount = entry.content.entries.size();
        int duration = 0;
        for (int i=0; i< entry.content.entries.size(); ++i) {
            DeezerEntry e = entry.content.entries.get(i);
            if (e == null) continue;
            duration += e.duration;
        }
        String durationString = formatDuration(duration);
        summary = trackCount + " " + ResourceUtils.getString(WAApplication.instance, 0, "deezer_Tracks") + " · " + durationString;
        return summary;
    }

    /**
     * Puts the album title in the top bar, the summary under the cover and loads the cover. The
     * artist image and name are set only when an artist is present; otherwise just the name is
     * hidden.
     */
    private void fillHeader(DeezerEntry entry) {
        if (entry == null) return;
        titleView.setText(entry.title);
        albumInfoView.setText(getTracksSummary(entry));

        imageUrl = DeezerEntry.getImageUrl(entry.images);
        loadImage(albumImage, imageUrl);

        if (entry.artist != null) {
            artistImageUrl = DeezerEntry.getImageUrl(entry.artist.images);
            loadImage(artistImage, artistImageUrl);
            artistNameView.setText(entry.artist.title);

            artistNameView.setVisibility(View.VISIBLE);
        } else {

            artistNameView.setVisibility(View.GONE);
        }
    }

    /**
     * preload marks the immediate return value of DeezerApi.getEntry in onResume. A null or
     * trackless preload leaves the loading view up for the callback, while a non-preload result
     * always dismisses it. An entry with tracks replaces albumEntry, refills list and header, and
     * resyncs the play icon.
     */
    private void onEntryLoaded(DeezerEntry entry, boolean preload) {
        if (entry == null) {
            if (!preload) {
                dismissLoadingView();
            }
            return;
        }
        if (entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0) {
            albumEntry = entry;
            adapter.setEntries(albumEntry.content.entries);
            fillHeader(entry);
            dismissLoadingView();
            syncPlayState(entry.content.entries);
            return;
        }
        if (!preload) {
            dismissLoadingView();
        }
    }

    /**
     * Receives the asynchronous album fetch; onSuccess casts the result to DeezerEntry and
     * forwards it, and a null result only dismisses the loading view.
     */
    class AlbumDetailCallback implements DeezerApi.ResultCallback {
        private int retryCount = 0;

        public void onEntryReceived(DeezerEntry entry) {
            if (entry == null) {
                dismissLoadingView();
                return;
            }
            retryCount = 0;
            onEntryLoaded(entry, false);
        }

        @Override
        public void onFailure(Throwable e) {
            // Each failure re-requests the same album URL through this same callback, so there are
            // up to three retries and four requests in all. retryCount is reset by a non-null
            // success or on giving up.
            if (++retryCount <= 3) {
                // Retries use the current albumEntry's URL.
                DeezerApi.getEntry(albumEntry.url, this);
            } else {
                dismissLoadingView();
                Logger2.e("MUZO-UI", "FragDeezerAlbumDetail中获取AlbumDetail失败次数超过3次");
                retryCount = 0;
                // After the last failure, a Deezer login check runs.
                checkDeezerLogin(null);
            }
        }

        @Override
        public void onSuccess(Object entity) {
            onEntryReceived((DeezerEntry)entity);
        }
    }

    private int pageIndex;
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Created once and reused, so its retry count carries across onResume calls.
     */
    AlbumDetailCallback detailCallback = null;

    /**
     * Fetches only when an album is known and the list is still empty, so returning to a loaded
     * page does not refetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (albumEntry == null) return;
        if (adapter.getEntries() == null || adapter.getEntries().size() == 0) {
            if (detailCallback == null) {
                detailCallback = new AlbumDetailCallback();
            }
            showLoadingView();
            // Any value returned at once is applied as a preload, while the callback handles the
            // asynchronous result.
            DeezerEntry result = DeezerApi.getEntry(albumEntry.url, detailCallback);
            onEntryLoaded(result, true);
        }
    }

    /**
     * Same track sheet as the more button, but without the option-visibility changes, the favorite
     * lookup or the stream check.
     */
    @Override
    protected void showEntryDialog(List entries, int position) {

        if (null == entries || null == entries.get(position)) return;

        DeezerEntry entry = (DeezerEntry) entries.get(position);

        List<AlbumInfo> infoList = null;
        AlbumInfo albumInfo = DeezerAlbumInfo.convert(entry);
        albumInfo.albumArtURI = DeezerEntry.getImageUrl(albumEntry.images);

        infoList = Arrays.asList(albumInfo);

        setAlbumInfos(infoList, 0);
        setWiiMFavorite(true);
        updateOptionVisibility(entry.actions);
        showDlg(cview);
    }

    /**
     * 预置当前歌单
     */
    @Override
    public void optionPreset() {
        // The base preset step runs first, and the album preset is built only when hasMoreDialog
        // allows it.
        super.optionPreset();
        if (!hasMoreDialog()) return;
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = cview;
        item.search_id = 0;
        // The preset stores the album URL as its search URL starting at page 0, and the queue name
        // joins the album title with a local time string.
        item.searchUrl = albumEntry.url;
        item.title = albumEntry.title;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = DeezerEntry.getImageUrl(albumEntry.images);
        item.queueName = albumEntry.title + PresetModeItem.getLocalFormatTime();
        item.sourceType = "Deezer";
        item.Url = null;
        item.Metadata = null;
        item.isRadio = false;

        DeezerUserInfoItem deezerUserInfoItem = AccountManager.getInstance().getUserInfo();
        if (deezerUserInfoItem != null) {
            item.loginUserName = deezerUserInfoItem.user_name;
        }

        new PubPresetFuc().doPresetAlbums(item);
    }

    @Override
    protected int getLayoutId() {
        // Reuses a generic pull-to-refresh list layout.
        return R.layout.frag_rhapsody_listview;
    }

    /**
     * Turns seconds into HH:MM:SS with each part zero-padded to two digits; 3725 gives 1 hour,
     * then 125 seconds left as 2 minutes 5 seconds, so "01:02:05". Under an hour the hour part is
     * "00", and 100 hours or more print three digits.
     */
    public static String formatDuration(long duration) {
        long hour = duration / 3600;
        duration = duration % 3600;
        long minute = duration / 60;
        long second = duration % 60;

        String durationStr;
        if (hour > 0) {
            durationStr = (hour < 10 ? "0" : "") + hour + ":";
        } else {
            durationStr = "00:";
        }

        durationStr += (minute < 10 ? "0" : "") + minute + ":"
                + (second < 10 ? "0" : "") + second;
        return durationStr;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // The do/while(false) serves as a block that break can leave early.
        do {
            if (!(data instanceof MessageMenuObject)) {
                break;
            }
            MessageMenuObject message = (MessageMenuObject) data;
            // When a fragment-hide message arrives, rows and play icon are refreshed later on the
            // handler's thread.
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            syncPlayState(adapter.getEntries());
                        }
                    }
                });
            }
        } while (false);
    }

    /**
     * PLAYING and TRANSITIONING get their own images, and TRANSITIONING also gets a background.
     * Every other status, including STOPPED and PAUSED_PLAYBACK, falls to the last image with the
     * background cleared.
     */
    private void updatePlayIcon(String status) {
        if (playView == null) return;
        if (status.equals("PLAYING")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_play);
            playView.setBackground(null);
        } else if (status.equals("TRANSITIONING")) {
            ImageUtils.loadImageResource(R.drawable.play_transitioning, playView);
            playView.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
        } else {
            playView.setImageResource(R.drawable.select_icon_mymusic_pause);
            playView.setBackground(null);
        }
    }

    /**
     * Returns true when the device is on a Deezer source and some entry matches isEntryPlaying,
     * stopping at the first match. Only a match updates the icon from the device status, and an
     * empty list shows the STOPPED icon. With no device or a non-Deezer source, the icon is left
     * as it is.
     */
    private boolean syncPlayState(List entries) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) return false;
        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        if (!devInfoExt.getDlnaTrackSource().contains("Deezer")) {
            return false;
        }
        if (entries == null || entries.size() == 0) {
            updatePlayIcon("STOPPED");
            return false;
        }
        boolean isPlaying = false;
        for (int a = 0; a < entries.size(); a++) {
            isPlaying = isEntryPlaying((DeezerEntry) entries.get(a));
            if (isPlaying) {
                break;
            }
        }
        if (isPlaying) {
            updatePlayIcon(devInfoExt.getDlnaPlayStatus());
        }
        return isPlaying;
    }

    /**
     * A match needs the entry id to contain the song id as a substring, so an id "track-42"
     * matches song_id 42. Title must be equal, and the entry's artist title must equal the
     * device's artist. It returns false unless the device's album info is a DeezerAlbumInfo.
     */
    protected boolean isEntryPlaying(DeezerEntry tinfo) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) return false;
        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        String source = devInfoExt.getDlnaTrackSource();

        if (source == null || !source.contains("Deezer")) {
            return false;
        }

        if (!(devInfoExt.albumInfo instanceof DeezerAlbumInfo)) {
            return false;
        }

        DeezerAlbumInfo info = (DeezerAlbumInfo) devInfoExt.albumInfo;

        if (tinfo.id.contains("" + info.song_id)) {
            if (tinfo.title.equals(info.title)) {
                if (tinfo.artist != null && tinfo.artist.title.equals(info.artist)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null is ignored, and an entry with the same URL as the current one keeps the current one
     * along with its loaded tracks. A different URL replaces it without clearing the adapter.
     */
    public void setAlbumEntry(DeezerEntry albumEntry) {
        if (albumEntry == null) return;
        if (this.albumEntry != null && this.albumEntry.url.equals(albumEntry.url)) {
            return;
        }
        this.albumEntry = albumEntry;
    }
}
