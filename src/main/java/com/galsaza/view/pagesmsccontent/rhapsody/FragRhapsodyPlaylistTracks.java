/*
 * Shows the tracks of one streaming playlist in a pull-to-refresh list, with a header for the
 * cover, play, options and preset buttons, and lets the user play, save, delete or edit the
 * playlist, or pick it for an alarm. Callers set the playlist, the tracks, the editable flag and
 * the my-playlists fragment before the view is built, and onCreateView then runs initView,
 * bindSlots and initUtils once. When the enter animation ends, the tracks are shown from the
 * preset list or fetched into LoadTracksCallback, which passes them to showTracks. The play button
 * follows the device by matching its current track source and id against the listed tracks. Server
 * writes report back through the inner callback classes, and bAlarmMode turns taps into alarm
 * selection instead of playback.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.TorrariaSourceItem;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.utils.ImageUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.rhapsody.adapters.BaseTrackAdapter;
import app.rhapsody.adapters.TrackAdapter;

import app.rhapsody.ApiCallback;
import app.rhapsody.ListCallback;
import app.rhapsody.TorrariaUrls;
import app.rhapsody.RhapsodyService;

import analytics.Analytics;

import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import app.statusbar.StatusBarUtils;
import app.dialog.DialogHelper;
import app.net.retry.ResponseCallback;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import config.AppConfig;
import com.galsaza.model.AlarmSourceInfo;

public class FragRhapsodyPlaylistTracks extends FragRhapsodyBase {
    /**
     * Created on first save in optionSavePlaylistRhapsody and then reused for every later save.
     */
    PlaylistPickerCallback savePlaylistCallback;
    DeletePlaylistCallback deletePlaylistCallback;
    /**
     * Set in onCreateView from the host activity before initView runs, because initHeaderView
     * inflates the header with it.
     */
    private LayoutInflater inflater = null;
    private View headerLayout;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * Supplied through setPlaylist; most actions return early while it is null.
     */
    private Playlists playlist = null;
    private View headerView = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private ImageView playButton = null;
    private ImageView headerImage = null;
    private TrackAdapter tracksAdapter = null;
    /**
     * Raw list of Tracks shown by the adapter, replaced by setTracks, showTracks and
     * RemoveTrackCallback; positions from the adapter and the options dialog index into it.
     */
    private List tracks = null;
    /**
     * Gates the delete-playlist and remove-track options, both when the dialog is built and again
     * when an option is run.
     */
    private boolean editable = false;
    private FragRhapsodyMyPlaylists myPlaylistsFragment = null;
    /**
     * Opens the per-track options dialog when a row's more control is tapped, passing every track
     * so the dialog's position refers to the tapped one.
     */
    BaseTrackAdapter.MoreClickListener adapterListener = new BaseTrackAdapter.MoreClickListener() {
        @Override
        public void onMoreClick(int position, List tracks) {
            if (tracks == null || tracks.size() == 0) {
                return;
            }
            List infos = new ArrayList();

            // Order is kept so that index position in infos is the same track as
            // tracks.get(position).
            for (Tracks t : (List<Tracks>) tracks) {
                AlbumInfo info = RhapsodyAlbumInfo.convert(t, getSourceName());
                infos.add(info);
            }

            setAlbumInfos(infos, position);
            // Options 0 and 1 are hidden for a single track, option 2 is shown, and option 3
            // follows the editable flag.
            setSongOptinoVisibilityRhapsody(0, false);
            setSongOptinoVisibilityRhapsody(1, false);
            setSongOptinoVisibilityRhapsody(2, true);
            setSongOptinoVisibilityRhapsody(3, editable);
            // The favorite state, the track check and the play-option state are all set before
            // showDlg, so the dialog opens already up to date.
            updateTrackFavoriteOption((Tracks) tracks.get(position));
            onTrackOptionsShown((Tracks) tracks.get(position));
            checkTrackAndShowDialog((Tracks) tracks.get(position));
            updatePlayOptionState();
            setSongOptinoVisibilityRhapsody(9, true);
            setSongOptinoVisibilityRhapsody(10, true);
            showDlg(cview);
        }
    };
    /**
     * One listener serves all header and title-bar buttons and tells them apart by comparing the
     * clicked view with each field.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Inside a parent fragment the parent's back stack is popped; otherwise the
                // activity's top fragment is popped. DeletePlaylistCallback uses the same rule.
                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
                else
                    FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                else
                    FragRhapsodyBase.replaceFrag(getActivity(),
                            R.id.vfrag,
                            frag, true);
            } else if (v == optionButton) {
                showPlaylistOptions();
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == presetButton) {
                showPresetRadio();
            }
        }
    };

    SaveToMyMusicCallback saveToMyMusicCallback = null;
    LoadTracksCallback loadTracksCallback = null;

    /**
     * With a null or empty list, hides the header, shows the no-tracks message and clears the
     * adapter. A non-empty list is stored and displayed. In both cases the play button is then
     * re-synced with the device.
     */
    private void showTracks(List tracks) {
        if (tracks == null || tracks.size() == 0) {
            headerView.setVisibility(View.GONE);
            setEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "torraria_No_tracks_in_this_playlist"));

            if (tracksAdapter != null) {
                tracksAdapter.setTracks(null);
            }
            // A null list makes isDevicePlayingTracks show the stopped icon if the device is on
            // this source.
            isDevicePlayingTracks(null);
            return;
        }

        headerView.setVisibility(View.VISIBLE);
        setEmptyView(cview, false, null);
        // Stored before the adapter update so click handlers and option actions index the same
        // list the rows show.
        this.tracks = tracks;
        if (tracksAdapter != null) {
            tracksAdapter.setTracks(tracks);
        }

        isDevicePlayingTracks(this.tracks);
    }

    /**
     * Maps a device play-status string to the play button image, and does nothing in alarm mode.
     * PLAYING gets the play drawable and TRANSITIONING gets an animation; STOPPED, PAUSED_PLAYBACK
     * and any other value get the pause drawable.
     */
    private void updatePlayButton(String playStatus) {
        if (bAlarmMode) {
            return;
        }

        // Only TRANSITIONING sets a background, so it is cleared first; otherwise the
        // transitioning background would stay behind the next static icon.
        playButton.setBackground(null);
        if (playStatus.equals("STOPPED")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (playStatus.equals("PLAYING")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (playStatus.equals("TRANSITIONING")) {
            ImageUtils.setAnimatedImage(R.drawable.play_transitioning, playButton);
            playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
        } else {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Sends the given tracks as the contents of the target playlist id. The options dialog is
     * dismissed through the handler so the dismissal runs on the handler's thread, whichever
     * thread this is called from.
     */
    private void addTracksToPlaylist(final List tracks, Playlists playlist) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        });

        if (saveToMyMusicCallback == null) {
            saveToMyMusicCallback = new SaveToMyMusicCallback();
        }

        // selectedUUID and playlist.id identify the write; SaveToMyMusicCallback reports success
        // or failure as a tip.
        RhapsodyService.updatePlaylistTracks(selectedUUID, tracks, playlist.id, saveToMyMusicCallback);
    }

    /**
     * Takes one of three paths: alarm selection, pause or resume when the device already plays
     * these tracks, or starting the whole playlist from its first track.
     */
    private void togglePlayback() {

        // In alarm mode, nothing plays; the playlist is described as a source item and handed to
        // selectAlarmTrack with index 0, which stores 1.
        if (bAlarmMode) {
            if (playlist == null) {
                return;
            }
            SourceItemBase albumInfo = new SourceItemBase();
            albumInfo.Name = playlist.name;
            albumInfo.Source = getSourceName();
            // The tracks URL fills a template with the playlist id and a fixed second argument.
            // The same expression builds the queue, preset and row-tap sources below.
            albumInfo.SearchUrl = String.format(TorrariaUrls.getPlaylistTracksUrl(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
            albumInfo.PicUrl = String.format("https://api.torraria.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=3x1", playlist.id);
            selectAlarmTrack(albumInfo, 0);
            return;
        }

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) return;
        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

        // A match means the device already plays this playlist, so only the transport state is
        // toggled instead of queuing the list again.
        if (isDevicePlayingTracks(tracks)) {//播放列表与设备上相同
            String _playStatus = devInfoExt.getDlnaPlayStatus();
            // STOPPED and PAUSED_PLAYBACK call play, and PLAYING calls pause. Any other status,
            // such as TRANSITIONING, sends nothing and keeps its value.
            if (_playStatus.equals("STOPPED")) {
                DeviceService deviceProxy = WAApplication.instance.getServerProvider();
                if (deviceProxy == null) return;
                deviceProxy.play();
                _playStatus = "PLAYING";
            } else if (_playStatus.equals("PLAYING")) {
                DeviceService deviceProxy = WAApplication.instance.getServerProvider();
                if (deviceProxy == null) return;
                deviceProxy.pause();
                _playStatus = "PAUSED_PLAYBACK";
            } else if (_playStatus.equals("PAUSED_PLAYBACK")) {
                DeviceService deviceProxy = WAApplication.instance.getServerProvider();
                if (deviceProxy == null) return;
                deviceProxy.play();
                _playStatus = "PLAYING";
            }

            // The new status is written locally so the icon changes at once instead of waiting for
            // the device to report it.
            devInfoExt.setDlnaPlayStatusByLocal(_playStatus);
            updatePlayButton(_playStatus);
        } else {

            if (checkUpgradeNeeded()) {
                return;
            }

            if (playlist == null) {
                return;
            }
            SourceItemBase albumInfo = new TorrariaSourceItem();
            albumInfo.Name = playlist.name;
            albumInfo.Source = getSourceName();
            albumInfo.SearchUrl = String.format(TorrariaUrls.getPlaylistTracksUrl(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
            // Records the playlist under recently played before playback starts.
            Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createRhapsodyList(playlist.covert2PlayItem(), albumInfo.SearchUrl));
            // A single placeholder AlbumInfo with start index 0 is passed; the search URL in
            // albumInfo describes what the queue plays.
            PlaybackQueueHelper.playSourceList(albumInfo, Arrays.asList(new AlbumInfo()), 0);
            showLoadingForRefresh(true);
        }
    }

    /**
     * Asks for confirmation first. Confirming closes the dialog and sends the playlist id with a
     * lazily created DeletePlaylistCallback, which leaves this page on success. Cancelling only
     * closes the dialog.
     */
    private void confirmDeletePlaylist(final Playlists playlist) {
        String title = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Delete_Playlist");
        String content = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Are_you_sure_you_want_to_delete_this_playlist_");
        String cancelText = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Cancel");
        String okText = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Delete");
        DialogHelper.showConfirmDialog(getActivity(), title, content,
                cancelText, okText, new MessageDialog.MessageDialogCallback() {
                    @Override
                    public void onOptionClick() {
                        DialogHelper.dismissDialog();
                        if (deletePlaylistCallback == null) deletePlaylistCallback = new DeletePlaylistCallback();
                        RhapsodyService.deleteFavoriteArtist(selectedUUID, playlist.id, deletePlaylistCallback);
                    }

                    @Override
                    public void onCancelClick() {
                        DialogHelper.dismissDialog();
                    }
                });
    }

    /**
     * Describes the playlist as a non-radio preset, with paging fields at zero, the banner image,
     * the queue name and the current account's user name, and passes it to PubPresetFuc.
     */
    private void showPresetRadio() {
        if (playlist == null) {
            return;
        }

        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = cview;
        item.search_id = 0;
        item.searchUrl = String.format(TorrariaUrls.getPlaylistTracksUrl(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        item.title = playlist.name;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = String.format("https://api.torraria.com/imageserver/v2/playlists/%s/artists/images/1200x400.jpg", playlist.id);
        item.albumlist = null;
        item.queueName = playlist.name;
        item.sourceType = getSourceName();
        item.Url = null;
        item.Metadata = null;
        item.isRadio = false;
        item.loginUserName = RhapsodyService.buildAccount().getUserName();

        PubPresetFuc presetFuc = new PubPresetFuc();
        presetFuc.doPresetRadios(item);
    }

    /**
     * Needs inflater and listView, so it runs at the end of initView. The header is added before
     * setAdapter because older Android ListView versions reject headers added after an adapter is
     * set.
     */
    private void initHeaderView() {
        headerView = inflater.inflate(R.layout.rhapsody_header_layout, null);
        // The header is as wide as the list, and its height comes from the width_150 dimension.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.width_150));
        headerView.setLayoutParams(params);
        headerImage = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) headerView.findViewById(R.id.voption);
        optionButton.setVisibility(bAlarmMode ? View.INVISIBLE : View.VISIBLE);
        presetButton = (Button) headerView.findViewById(R.id.vpreset);
        playButton = (ImageView) headerView.findViewById(R.id.vplay);
        if (AppConfig.hidePreset || bAlarmMode) {
            presetButton.setVisibility(View.GONE);
        }
        listView.getRefreshableView().addHeaderView(headerView);
        // Stays hidden until showTracks receives a non-empty list.
        headerView.setVisibility(View.GONE);

        tracksAdapter = new TrackAdapter(this);
        // Alarm mode hides each row's more control, so the track options dialog cannot be opened
        // there.
        tracksAdapter.setMoreHidden(bAlarmMode);
        tracksAdapter.setListener(adapterListener);
        listView.setAdapter(tracksAdapter);
        loadHeaderImage();
    }

    /**
     * Returns true when the current device plays one of the given tracks from this source,
     * updating the play button to the device's play status.
     **/
    private boolean isDevicePlayingTracks(List
                                                  tracks) {
        // If the device's track-source metadata does not contain this source name, nothing changes
        // and the result is false. Otherwise the tracks are scanned in order and the first playing
        // id wins. For example, with three tracks and the second playing, the button takes the
        // device status and true is returned. An empty list shows STOPPED but still returns false.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return false;
        }
        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        String metaData = devInfoExt.getDlnaTrackSource();
        if (metaData.contains(getSourceName())) {
            if (tracks == null || tracks.size() == 0) {
                updatePlayButton("STOPPED");
            } else {
                for (int i = 0; i < tracks.size(); i++) {
                    Tracks t = (Tracks) tracks.get(i);
                    if (isTrackPlaying(t.id)) {//is the same track
                        updatePlayButton(devInfoExt.getDlnaPlayStatus());
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds a single AlbumInfo for the whole playlist at position 0. Exactly one of options 0 and
     * 1 is shown, depending on editable, and options 2 to 14 are hidden.
     */
    private void showPlaylistOptions() {
        List infos = new ArrayList();
        AlbumInfo info = RhapsodyAlbumInfo.convert(playlist);
        infos.add(info);

        setAlbumInfos(infos, 0);
        setSongOptinoVisibilityRhapsody(1, editable);
        setSongOptinoVisibilityRhapsody(0, !editable);
        setSongOptinoVisibilityRhapsody(false, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        showDlg(cview);
    }

    /**
     * Runs from initHeaderView, so a playlist set after the view is built gets no banner image.
     */
    private void loadHeaderImage() {
        if (playlist == null) {
            return;
        }
        String imageUrl = String.format("https://api.torraria.com/imageserver/v2/playlists/%s/artists/images/1200x400.jpg", playlist.id);
        loadBitmapInto(headerImage, imageUrl);
    }

    /**
     * The stored index is one-based: list position 0 becomes 1. The host activity must be an
     * AlarmMusicSelectActivity, because the cast below fails otherwise.
     */
    private void selectAlarmTrack(SourceItemBase connInfo, int number) {
        AlarmSourceInfo sourceInfo = new AlarmSourceInfo();
        sourceInfo.url = connInfo.SearchUrl;
        sourceInfo.index = number + 1;
        AlarmContextItem context = new AlarmContextItem(getSourceName(), sourceInfo);
        context.setName(connInfo.Name);
        context.setAlbum_Cover(connInfo.PicUrl);
        ((AlarmMusicSelectActivity) getActivity()).onContextSelected(context);
    }

    /**
     * Work starts only after the enter animation ends. A loading view is shown with 5000 as its
     * argument, and the load runs 150 ms later.
     */
    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        if (playlist == null) {
            return;
        }
        showLoadingView(5000);

        handler.postDelayed(new Runnable() {
            @Override

            public void run() {
                // A list preset through setTracks is shown directly; otherwise the tracks are
                // fetched by the playlist id, and LoadTracksCallback dismisses the loading view.
                if (tracks == null || tracks.size() == 0) {
                    if (loadTracksCallback == null) loadTracksCallback = new LoadTracksCallback();
                    RhapsodyService.getTracksByAlbum(playlist.id, loadTracksCallback, true);
                } else {
                    showTracks(tracks);
                    dismissLoadingView();
                }
            }
        }, 150);
    }

    /**
     * Read whenever an options dialog is built or run, so it can change at any time; the other
     * setters must run before the view is created.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setPlaylist(Playlists playlist) {
        this.playlist = playlist;
    }

    public void setTracks(List tracks) {
        this.tracks = tracks;
    }

    /**
     * Requires initView to have assigned every button and listView.
     */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        optionButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (checkUpgradeNeeded()) {
                    return;
                }

                // List positions count header rows, so the header count is subtracted. With one
                // header, position 3 is track 2, and a tap on the header gives -1 and is ignored.
                int pos = position - listView.getRefreshableView().getHeaderViewsCount();
                if (pos >= 0 && pos < tracks.size()) {
                    if (playlist == null) {
                        return;
                    }
                    SourceItemBase albumInfo = new TorrariaSourceItem();
                    albumInfo.Name = playlist.name;
                    albumInfo.Source = getSourceName();
                    albumInfo.SearchUrl = String.format(TorrariaUrls.getPlaylistTracksUrl(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

                    if (bAlarmMode) {
                        // In alarm mode the tapped track's album cover becomes the picture, and
                        // pos is passed so the stored index is pos + 1.
                        String url = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", ((Tracks) tracks.get(pos)).album.id);
                        albumInfo.PicUrl = url;
                        selectAlarmTrack(albumInfo, pos);
                        return;
                    }
                    // One placeholder per track makes the queue length match the list, so pos
                    // starts playback at the tapped track.
                    List<AlbumInfo> alInfo = new ArrayList<>();
                    for (int i = 0; i < tracks.size(); i++) {
                        alInfo.add(new AlbumInfo());
                    }

                    Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createRhapsodyList(playlist.covert2PlayItem(), albumInfo.SearchUrl));
                    PlaybackQueueHelper.playSourceList(albumInfo, alInfo, pos);
                    showLoadingForRefresh(true);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        // Pads the root view for the status bar.
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    /**
     * Finds the title bar and list views and sets up the list. listView must be assigned before
     * initHeaderView runs.
     */
    @Override
    public void initView() {
        headerLayout = cview.findViewById(R.id.vheader);
        headerLayout.setVisibility(View.VISIBLE);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title is set only when a playlist with a non-empty name was supplied before the view
        // was built.
        if (playlist != null && !TextUtils.isEmpty(playlist.name))
            titleView.setText(playlist.name);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        initPageView(cview);
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        // With divider height 0, the gray divider drawable takes no space.
        listView.getRefreshableView().setDividerHeight(0);
        initHeaderView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is cached, so a repeated onCreateView returns the same view without
        // rebuilding it or binding listeners twice.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            this.inflater = LayoutInflater.from(getActivity());
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    /**
     * Acts only when an options dialog exists, the playlist is editable and a playlist is set, and
     * then asks for confirmation.
     */
    @Override
    public void optionDeletePlaylistRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        if (!editable) {
            return;
        }
        if (playlist == null) {
            return;
        }
        confirmDeletePlaylist(playlist);
    }

    @Override
    public void optionRemoveFromPlaylistRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        if (!editable) {
            return;
        }

        if (tracks == null || tracks.size() == 0) {
            return;
        }

        // Builds a copy without the track at the dialog's position. For example, with tracks [A,
        // B, C] and index 1, newTracks is [A, C] and t is B.
        int index = dlgSongOptions.position;
        List newTracks = new ArrayList();
        Tracks t = null;
        for (int i = 0; i < tracks.size(); i++) {
            if (index == i) {
                t = (Tracks) tracks.get(i);
            } else {
                newTracks.add((Tracks) tracks.get(i));
            }
        }

        // When the last track is removed, savePlaylistTracks is called instead of sending an empty
        // update. The local list changes only in RemoveTrackCallback.onSuccess, so a failure
        // leaves it as it was.
        if (newTracks.size() == 0) {
            RhapsodyService.savePlaylistTracks(selectedUUID, playlist.id, new RemoveTrackCallback(newTracks, t));
        } else {
            RhapsodyService.updatePlaylistTracks(selectedUUID, newTracks, playlist.id, new RemoveTrackCallback(newTracks, t));
        }

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Creates a new library playlist under this playlist's name; PlaylistPickerCallback then
     * copies the current tracks into it.
     */
    @Override
    public void optionSavePlaylistRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        if (playlist == null) {
            return;
        }
        if (savePlaylistCallback == null) savePlaylistCallback = new PlaylistPickerCallback();
        RhapsodyService.createPlaylistAndAddToLibrary(selectedUUID, playlist.name, savePlaylistCallback);
    }

    /**
     * When a fragment-hide menu message arrives, the rows and the play button are refreshed
     * through the handler; without a handler, nothing happens.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuType type = ((MessageMenuObject) data).getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    public void run() {
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }

                        isDevicePlayingTracks(tracks);
                    }
                });
            }
        }
    }

    public void setMyPlaylistsFragment(FragRhapsodyMyPlaylists fragment) {
        myPlaylistsFragment = fragment;
    }


    /**
     * Both outcomes dismiss the loading view. On success the list goes to showTracks, which
     * handles null and empty results.
     */
    class LoadTracksCallback implements ListCallback {
        private int failureCount = 0;

        @Override
        public void onFailure(Throwable error) {
            dismissLoadingView();
            failureCount++;
        }

        @Override
        public void onSuccess(List value) {
            dismissLoadingView();
            failureCount = 0;

            showTracks(value);
        }
    }

    /**
     * Tells the user, with a tip, whether the track copy into a playlist succeeded.
     */
    class SaveToMyMusicCallback extends ResponseCallback {

        @Override
        public void onFailure(Exception exception) {
            String text = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Fail");
            WAApplication.instance.showDialogTip(getActivity(), true, text);
        }

        @Override
        public void onSuccess(Object response) {
            String text = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Playlist_saved_to_My_Music");
            WAApplication.instance.showDialogTip(getActivity(), true, text);
        }
    }

    /**
     * A failure shows a tip. On success the options dialog is closed, the playlist is removed from
     * the linked my-playlists fragment if one was set, and this page is left.
     */
    class DeletePlaylistCallback extends ResponseCallback {

        @Override
        public void onFailure(Exception exception) {
            String text = ResourceUtils.getString(WAApplication.instance, 0, "torraria_Fail");
            WAApplication.instance.showDialogTip(getActivity(), true, text);
        }

        @Override
        public void onSuccess(Object response) {
            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {
                public void run() {
                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }

                    if (myPlaylistsFragment != null) {
                        myPlaylistsFragment.removePlaylist(playlist);
                    }

                    if (getParentFragment() != null)
                        com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
                    else
                        FragmentNavigator.popTopFragment(getActivity());
                }
            });
        }
    }

    /**
     * A failure only closes the options dialog. A success treats the response as the new Playlists
     * and copies the current tracks into it.
     */
    class PlaylistPickerCallback implements ApiCallback {

        @Override
        public void onFailure(Throwable exception) {
            handler.post(new Runnable() {
                public void run() {
                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }
                }
            });
        }

        @Override
        public void onSuccess(Object response) {
            Playlists playlist = (Playlists) response;
            handlePlaylist(playlist);
        }

        /**
         * Does nothing when there is no playlist or no tracks to copy.
         */
        public void handlePlaylist(Playlists playlist) {
            if (playlist == null) {
                return;
            }
            if (tracks == null || tracks.size() == 0) {
                return;
            }
            addTracksToPlaylist(tracks, playlist);
        }
    }

    /**
     * Keeps the reduced list and the removed track until the server answers. A failure does
     * nothing, so the shown list stays unchanged.
     */
    class RemoveTrackCallback extends ResponseCallback {
        private List newTracks = null;
        private Tracks removedTrack = null;

        public RemoveTrackCallback(List newTracks, Tracks track) {
            this.newTracks = newTracks;
            this.removedTrack = track;
        }

        @Override
        public void onFailure(Exception exception) {
        }

        @Override
        public void onSuccess(Object response) {
            // The reduced list replaces tracks before showTracks, so later positions match the
            // redrawn rows.
            tracks = newTracks;
            showTracks(tracks);
            // The tip joins the removed track's name, the remove-from text and the upper-cased
            // playlists text, separated by spaces.
            String text = removedTrack.name + " " + ResourceUtils.getString(WAApplication.instance, 0, "torraria_remove_from") + " "
                    + ResourceUtils.getString(WAApplication.instance, 0, "torraria_Playlists").toUpperCase();
            WAApplication.instance.showDialogTip(getActivity(), true, text);
        }
    }

}
