/*
 * Shows one artist's detail page: a header image, the artist's name, genre and biography, and up
 * to three sections for top tracks, albums and similar artists. After the enter animation it
 * starts five service requests at once, plus a genre lookup, and each callback sets its own loaded
 * flag. showContentIfLoaded reveals the page only when all six flags are set. A section's view
 * stub is inflated only when its request returns a non-empty result. Taps open further pages
 * through the parent fragment when there is one, or else by replacing the activity's container. In
 * alarm mode the play actions pass a source to the alarm picker; otherwise they start a queue on
 * the current device and log the play for analytics.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.TorrariaSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.SimilarArtist;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.ImageUtils;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import config.AppConfig;
import config.ThemeColors;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;
import app.playlist3.PlayMusicListFactory;
import app.rhapsody.ApiCallback;
import app.rhapsody.GenreCache;
import app.rhapsody.ListCallback;
import app.rhapsody.TorrariaUrls;
import app.rhapsody.RhapsodyService;
import app.rhapsody.adapters.AlbumListAdapter;
import app.rhapsody.adapters.ArtistListAdapter;
import app.rhapsody.adapters.BaseTrackAdapter;
import app.rhapsody.adapters.TrackAdapter;

import com.galsaza.model.AlarmSourceInfo;
import analytics.Analytics;

/**
 * setArtist must be called before the view is created, because initView and initHeaderView read
 * the artist to fill the title, name and header image.
 */
public class FragRhapsodyArtistDetail extends FragRhapsodyBase {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private View headerView = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private ImageView playImage = null;
    private ImageView headerImage = null;
    private View artistInfoView = null;
    private TextView genreNameView = null;
    private TextView artistNameView = null;
    private TextView bioView = null;
    /**
     * Holds the raw biography HTML for the bio page. It starts empty, so tapping the info view
     * before the bio arrives passes an empty string.
     */
    private String bio = "";
    private ImageButton playButton = null;
    private View topTracksLayout = null;
    private Button topTracksMoreButton = null;
    private TextView topTracksTitleView = null;
    private ExpendListView topTracksList = null;
    private TrackAdapter topTracksAdapter = null;
    /**
     * Holds the raw list of Tracks objects from topTracksCallback, and stays null until a
     * non-empty result arrives. The play logic, the preset and the more pages all read it.
     */
    private List topTracks = null;
    private View allAlbumsLayout = null;
    private Button allAlbumsMoreButton = null;
    private TextView allAlbumsTitleView = null;
    private ExpendGridView allAlbumsGrid = null;
    private AlbumListAdapter albumsAdapter = null;
    /**
     * The item click handler indexes into this list. The adapter gets the same list, so a grid
     * position matches an entry here.
     */
    private List albums = null;
    private View similarArtistsLayout = null;
    private Button similarArtistsMoreButton = null;
    private TextView similarArtistsTitleView = null;
    private ExpendGridView similarArtistsGrid = null;
    private ArtistListAdapter similarArtistsAdapter = null;
    /**
     * Keeps the whole result, including all four lists, so the click handler can pick the same
     * list that the adapter shows.
     */
    private SimilarArtist similarArtists = null;
    /**
     * Replaced in artistCallback by the detailed object from the service, so later taps and
     * presets use that version.
     */
    private Artist artist;
    // Set once the matching request has finished; content is shown when all are set.
    private boolean bioLoaded = false;
    private boolean artistLoaded = false;
    private boolean topTracksLoaded = false;
    private boolean albumsLoaded = false;
    private boolean similarLoaded = false;
    private boolean genreLoaded = false;

    /**
     * Called by the track adapter when a row's more control is tapped. It turns every track into
     * an AlbumInfo so the options dialog works on the whole list with the tapped index.
     */
    BaseTrackAdapter.MoreClickListener trackSelectListener = new BaseTrackAdapter.MoreClickListener() {
        @Override
        public void onMoreClick(int position, List tracks) {
            // This return guards the tracks.get(position) calls below, which would throw on an
            // empty list.
            if (tracks == null || tracks.size() == 0)
                return;

            List<AlbumInfo> playList = new ArrayList<>();
            for (Object track : tracks) {
                AlbumInfo albumInfo = RhapsodyAlbumInfo.convert((Tracks) track, FragRhapsodyArtistDetail.this.getSourceName());
                playList.add(albumInfo);
            }

            // The converted list and the tapped position are stored first. The calls that follow
            // each receive the tapped track directly.
            setAlbumInfos(playList, position);
            // The numbered options switched here and below are indices defined by the base class.
            // Only the on/off choices shown are made in this fragment.
            setSongOptinoVisibilityRhapsody(2, true);
            updateTrackFavoriteOption((Tracks) tracks.get(position));
            onTrackOptionsShown((Tracks) tracks.get(position));
            checkTrackAndShowDialog((Tracks) tracks.get(position));
            updatePlayOptionState();
            setSongOptinoVisibilityRhapsody(9, true);
            setSongOptinoVisibilityRhapsody(10, true);
            setSongOptinoVisibilityRhapsody(13, false);
            setSongOptinoVisibilityRhapsody(14, false);
            // The dialog opens on the root view only after every option and state update above has
            // been applied.
            showDlg(cview);
        }

    };

    /**
     * One listener serves every clickable control. It finds the tapped control by comparing
     * references, so a control only responds if it was bound to this listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back pops the parent fragment's stack when hosted inside another fragment, or else
            // the top fragment of the activity.
            if (v == backButton) {
                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
                else
                    FragmentNavigator.popTopFragment(getActivity());
            }

            else if (v == moreButton) {
                FragRhapsodySearch search = new FragRhapsodySearch();
                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), search, true);
                else
                    FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, search, true);
            }

            else if (v == artistInfoView) {
                // Passes whatever bio has been loaded so far, which is empty if the bio request
                // has not returned.
                FragRhapsodyBiosBlurbs bioBlurb = new FragRhapsodyBiosBlurbs();
                bioBlurb.setArtistBio(artist, bio);
                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), bioBlurb, true);
                else
                    FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, bioBlurb, true);
            }

            else if (v == playButton) {
                playStations();
            }

            else if (v == playImage) {
                togglePlayback();
            }

            else if (v == presetButton) {
                saveAsPreset();
            }

            else if (v == topTracksMoreButton) {
                // The three more buttons build the same page and differ only in the selected tab,
                // 0, 1 or 2. A more button exists only after its section was inflated with data,
                // so its own list is non-null, but the other two lists may still be null.
                FragRhapsodyArtistMore topTracksFrag = new FragRhapsodyArtistMore();
                topTracksFrag.setArtist(artist);
                topTracksFrag.setTopTracks(topTracks);
                topTracksFrag.setAlbums(albums);
                topTracksFrag.setSimilarArtists(similarArtists);
                topTracksFrag.setSelectedTab(0);

                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), topTracksFrag, true);
                else
                    FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, topTracksFrag, true);
            }

            else if (v == allAlbumsMoreButton) {
                FragRhapsodyArtistMore allAlbumFrag = new FragRhapsodyArtistMore();
                allAlbumFrag.setArtist(artist);
                allAlbumFrag.setTopTracks(topTracks);
                allAlbumFrag.setAlbums(albums);
                allAlbumFrag.setSimilarArtists(similarArtists);
                allAlbumFrag.setSelectedTab(1);

                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), allAlbumFrag, true);
                else
                    FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, allAlbumFrag, true);
            }

            else if (v == similarArtistsMoreButton) {
                FragRhapsodyArtistMore similarFrag = new FragRhapsodyArtistMore();
                similarFrag.setArtist(artist);
                similarFrag.setTopTracks(topTracks);
                similarFrag.setAlbums(albums);
                similarFrag.setSimilarArtists(similarArtists);
                similarFrag.setSelectedTab(2);

                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), similarFrag, true);
                else
                    FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, similarFrag, true);
            }
        }
    };

    /**
     * Must be called before the fragment's view is created. Nothing else sets the first artist,
     * and with a null artist onEnterAnimationEnd starts no requests.
     */
    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        artistInfoView.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playImage.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        // Runs after initView in onCreateView, so the header views that updateNormalTheme colours
        // are already found.
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateNormalTheme();
    }

    @Override
    public void initView() {
        cview.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        // The header bar is shown explicitly before its controls are looked up.
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // A null artist leaves an empty title rather than failing.
        titleView.setText(artist == null ? "" : artist.name);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button is hidden here, even though bindSlots still attaches the shared listener
        // to it.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);
        scrollView = (PTRScrollView) cview.findViewById(R.id.vscroller);
        // Header views must exist before bindSlots, which attaches listeners to artistInfoView,
        // playButton, playImage and presetButton.
        initHeaderView();
    }

    private void togglePlayback() {
        // In alarm mode the header play image does not play anything. It picks the artist's top
        // tracks as the alarm source, starting at the first track, and only once top tracks have
        // loaded.
        if (bAlarmMode == true) {
            if (topTracks == null || topTracks.size() == 0)
                return;
            SourceItemBase source = new SourceItemBase();
            source.Name = artist.name;
            source.Source = getSourceName();
            // Fills the top tracks URL template with the artist id, a fixed string, 100 and 0. The
            // same arguments appear in the preset and row-tap paths, so all three address the same
            // list.
            source.SearchUrl = String.format(TorrariaUrls.getArtistTopTracksUrl(), artist.id,
                    "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
            source.PicUrl = String.format("https://api.torraria.com/imageserver/v2/artists/%s/images/633x422.jpg",
                    artist.id);

            setAlarmSource(source, 0);
            return;
        }
        DeviceItem deviceItem = WAApplication.instance.currentDevice;

        // Without a current device there is nothing to control, so the tap does nothing.
        if(deviceItem == null) {
            return;
        }

        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        DeviceService mDeviceService;
        // If one of this page's tracks is already playing from this source, the tap toggles play
        // and pause. Otherwise it starts a new queue.
        if (isPlayingTracks(topTracks)) {
            // Toggle play/pause.
            String status = devInfoExt.getDlnaPlayStatus();

            // Only STOPPED, PLAYING and PAUSED_PLAYBACK change anything. Any other status, such as
            // TRANSITIONING, is written back unchanged and only redraws the button.
            if (status.equals("STOPPED")) {
                mDeviceService = WAApplication.instance.getServerProvider();
                if (mDeviceService == null)
                    return;
                mDeviceService.play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                mDeviceService = WAApplication.instance.getServerProvider();
                if (mDeviceService == null)
                    return;
                mDeviceService.pause();
                status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
                mDeviceService = WAApplication.instance.getServerProvider();
                if (mDeviceService == null)
                    return;
                mDeviceService.play();
                status = "PLAYING";
            }
            // Records the expected status locally and redraws the button at once, so the icon
            // reflects the command without waiting for the device.
            devInfoExt.setDlnaPlayStatusByLocal(status);
            updatePlayButton(status);
        } else {
            if (topTracks == null || topTracks.size() == 0)
                return;

            // checkUpgradeNeeded returning true stops playback before any queue is built.
            if (checkUpgradeNeeded())
                return;

            // Start playing top 100 tracks.
            TorrariaSourceItem source = new TorrariaSourceItem();
            source.Name = artist.name;
            source.Source = getSourceName();
            source.SearchUrl = String.format(TorrariaUrls.getArtistTopTracksUrl(), artist.id,
                    "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
            Analytics.getInstance().addRecord("Recently played", "favorite",
                    PlayMusicListFactory.INSTANCE.createRhapsodyList(artist.covert2PlayItem(), source.SearchUrl));
            AlbumInfo album = new AlbumInfo();
            // The queue gets one empty AlbumInfo and index 0, and the source's search URL
            // describes the tracks. This matches playStations.
            com.galsaza.service.PlaybackQueueHelper.playSourceList(source, Arrays.asList(album), 0);
            // A loading indicator is shown while the device takes the new queue.
            showLoadingForRefresh(true);
        }
    }

    /**
     * Saves the artist's top tracks as a preset. It does nothing until the artist and a non-empty
     * top-tracks list are available.
     */
    private void saveAsPreset() {
        if (artist == null || topTracks == null || topTracks.size() == 0) {
            return;
        }

        PresetModeItem preset = new PresetModeItem();
        preset.activity = this.getActivity();
        preset.parent = cview;
        preset.search_id = 0;
        preset.searchUrl = String.format(TorrariaUrls.getArtistTopTracksUrl(), artist.id,
                "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
        preset.title = artist.name;
        preset.search_page = 0;
        preset.page_count = 0;
        preset.strImgUrl = String.format("https://api.torraria.com/imageserver/v2/artists/%s/images/633x422.jpg",
                artist.id);
        preset.albumlist = null;
        // For example, an artist named "Blue" gets the queue name "Blue top tracks".
        preset.queueName = artist.name + " top tracks";
        preset.sourceType = getSourceName();
        preset.Url = null;
        preset.Metadata = null;
        preset.isRadio = false;
        // The preset records the user name of the music service account built by RhapsodyService.
        preset.loginUserName = RhapsodyService.buildAccount().getUserName();
        new PubPresetFuc().doPresetRadios(preset);
    }

    private void initAllAlbumsView() {
        // A ViewStub can be inflated only once. albumsCallback calls this only while
        // allAlbumsLayout is still null, which keeps that rule.
        ViewStub allAlbumStub = (ViewStub) cview.findViewById(R.id.viewstub_view_all_albums);
        allAlbumStub.inflate();

        // Get references.
        allAlbumsLayout = cview.findViewById(R.id.layout_view_all_albums);
        // Kept invisible until showContentIfLoaded reveals every section together.
        allAlbumsLayout.setVisibility(View.INVISIBLE);
        allAlbumsMoreButton = (Button) cview.findViewById(R.id.btn_all_albums);
        allAlbumsMoreButton.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_More") + " >");
        allAlbumsTitleView = (TextView) cview.findViewById(R.id.txt_view_albums);
        allAlbumsTitleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_View_All_Albums"));
        allAlbumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_all_albums);
        allAlbumsGrid.setFocusable(false);
        allAlbumsGrid.setNumColumns(2);
        allAlbumsGrid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        allAlbumsGrid.setVerticalSpacing(0);
        allAlbumsGrid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources
                .getDimensionPixelSize(R.dimen.width_20), 0);
        albumsAdapter = new AlbumListAdapter(this);
        albumsAdapter.setNumbered(false);
        albumsAdapter.setShowTags(true);
        // With a limit of 2 in a 2-column grid, the preview shows at most one row of albums. The
        // full list is on the more page.
        albumsAdapter.setLimit(2);
        allAlbumsGrid.setAdapter(albumsAdapter);

        // Bind stuff.
        allAlbumsMoreButton.setOnClickListener(clickListener);
        allAlbumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                // The position indexes albums, the same list that was given to the adapter.
                fragment.setAlbum((Album) albums.get(position));
                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                else
                    FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    private void initSimilarArtistsView() {
        ViewStub similarArtistsStub = (ViewStub) cview.findViewById(R.id.viewstub_view_similar_artists);
        // Inflated only once, guarded by the null check on similarArtistsLayout in
        // similarArtistsCallback.
        similarArtistsStub.inflate();

        // Get references.
        similarArtistsLayout = cview.findViewById(R.id.layout_view_similar_artists);
        similarArtistsLayout.setVisibility(View.INVISIBLE);
        similarArtistsMoreButton = (Button) cview.findViewById(R.id.btn_similar_artists);
        similarArtistsMoreButton.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_More") + " >");
        similarArtistsTitleView = (TextView) cview.findViewById(R.id.tv_similarartist);
        similarArtistsTitleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_View_Similar_Artists"));
        similarArtistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_similar_artists);
        similarArtistsGrid.setNumColumns(2);
        similarArtistsGrid.setFocusable(false);
        similarArtistsGrid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        similarArtistsGrid.setVerticalSpacing(0);
        similarArtistsGrid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources
                .getDimensionPixelSize(R.dimen.width_20), 0);
        similarArtistsAdapter = new ArtistListAdapter(this);
        // Shows at most two similar artists in one two-column row.
        similarArtistsAdapter.setLimit(2);
        similarArtistsGrid.setAdapter(similarArtistsAdapter);

        // Bind stuff.
        similarArtistsMoreButton.setOnClickListener(clickListener);
        similarArtistsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                FragRhapsodyArtistDetail fragment = new FragRhapsodyArtistDetail();
                // Walks the lists in the same order as handleSimilarArtists: contemporaries,
                // followers, influencers, then related. The first non-empty list is the one the
                // adapter shows, so the position points at the tapped artist.
                if (similarArtists.contemporaries != null && similarArtists.contemporaries.size() > 0) {
                    fragment.setArtist(similarArtists.contemporaries.get(position));
                } else if (similarArtists.followers != null && similarArtists.followers.size() > 0) {
                    fragment.setArtist(similarArtists.followers.get(position));
                } else if (similarArtists.influencers != null && similarArtists.influencers.size() > 0) {
                    fragment.setArtist(similarArtists.influencers.get(position));
                } else if (similarArtists.related != null && similarArtists.related.size() > 0) {
                    fragment.setArtist(similarArtists.related.get(position));
                }

                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                else
                    FragRhapsodyBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    private void initTopTracksView() {
        // Inflated once, from topTracksCallback, while topTracksLayout is still null.
        ViewStub topTracksStub = (ViewStub) cview.findViewById(R.id.viewstub_top_tracks);
        topTracksStub.inflate();

        // Get references.
        topTracksLayout = cview.findViewById(R.id.layout_top_tracks);
        topTracksLayout.setVisibility(View.INVISIBLE);
        topTracksMoreButton = (Button) cview.findViewById(R.id.btn_top_tracks);
        topTracksMoreButton.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_More") + " >");
        topTracksTitleView = (TextView) cview.findViewById(R.id.tv_toptracks);
        topTracksTitleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "torraria_Top_Tracks"));
        topTracksList = (ExpendListView) cview.findViewById(R.id.vlist_top_tracks);
        topTracksList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        topTracksList.setDividerHeight(0);
        topTracksList.setFocusable(false);
        topTracksAdapter = new TrackAdapter(this);
        // In alarm mode the per-row more control is hidden, so the options dialog cannot be opened
        // there.
        topTracksAdapter.setMoreHidden(bAlarmMode);
        // Only three tracks are previewed here, while up to 100 may be loaded.
        topTracksAdapter.setLimit(3);
        topTracksAdapter.setListener(trackSelectListener);
        topTracksList.setAdapter(topTracksAdapter);

        // Bind stuff.
        topTracksMoreButton.setOnClickListener(clickListener);
        topTracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Unlike playStations, this upgrade check also runs in alarm mode, because it
                // comes before the alarm branch.
                if (checkUpgradeNeeded())
                    return;
                TorrariaSourceItem source = new TorrariaSourceItem();
                source.Name = artist.name;
                source.Source = getSourceName();
                source.SearchUrl = String.format(TorrariaUrls.getArtistTopTracksUrl(), artist.id,
                        "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
                if (bAlarmMode == true) {
                    // The alarm stores a 1-based track index, so tapping the third row, position
                    // 2, gives trackIndex 3.
                    setAlarmSource(source, position);
                    return;
                }
                Analytics.getInstance().addRecord("Recently played", "favorite",
                        PlayMusicListFactory.INSTANCE.createRhapsodyList(artist.covert2PlayItem(), source.SearchUrl));

                // Builds one empty AlbumInfo per loaded track so the queue length matches
                // topTracks and the tapped position stays in range. For example, 100 tracks and a
                // tap on row 0 gives a 100-entry list starting at 0.
                List list = new ArrayList();
                for (int i = 0; i < topTracks.size(); i++) {
                    list.add(new AlbumInfo());
                }
                com.galsaza.service.PlaybackQueueHelper.playSourceList(source, list, position);
                showLoadingForRefresh(true);
            }
        });
    }

    private void initHeaderView() {
        headerView = cview.findViewById(R.id.image_header);
        // The header is forced to full width and the height of the width_150 dimension, whatever
        // the layout file says.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.width_150)));

        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) cview.findViewById(R.id.voption);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playImage = (ImageView) cview.findViewById(R.id.vplay);
        optionButton.setVisibility(View.GONE);
        // The preset button is hidden when the app config disables presets, and also in alarm
        // mode.
        if (AppConfig.hidePreset || bAlarmMode)
            presetButton.setVisibility(View.GONE);
        // Loading the image needs headerImage, which is looked up just above.
        loadHeaderImage();

        // Initialize artist info view.
        artistInfoView = cview.findViewById(R.id.artist_info);
        // Hidden until all loads finish. Its click listener is set in bindSlots, which runs after
        // this.
        artistInfoView.setVisibility(View.INVISIBLE);
        genreNameView = (TextView) cview.findViewById(R.id.genre_name);
        artistNameView = (TextView) cview.findViewById(R.id.artist_name);
        artistNameView.setFocusable(true);
        artistNameView.setFocusableInTouchMode(true);
        playButton = (ImageButton) cview.findViewById(R.id.btn_play);
        bioView = (TextView) cview.findViewById(R.id.bio);

        if (artist != null) {
            setTextIfNotNull(artistNameView, artist.name);
        }
    }

    /**
     * Builds the image URL from the artist id and gives it to the base class loader. It does
     * nothing without an artist.
     */
    private void loadHeaderImage() {
        if (artist == null) {
            return;
        }
        String imageUrl = String.format("https://api.torraria.com/imageserver/v2/artists/%s/images/633x422.jpg", artist.id);
        loadBitmapInto(headerImage, imageUrl);
    }

    /**
     * Returns true only when the device's current track source names this source and one of the
     * given track ids is playing. It also redraws the play button: STOPPED for an empty list, or
     * the device status when a match is found. If no track matches, the button is left unchanged.
     */
    private boolean isPlayingTracks(List tracks) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;

        if(deviceItem == null) {
            return false;
        }

        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

        // Tracks from another source never count as playing, even if an id happens to match.
        if (!devInfoExt.getDlnaTrackSource().contains(getSourceName())) {
            return false;
        }

        if (tracks == null || tracks.size() == 0) {
            updatePlayButton("STOPPED");
            return false;
        }
        boolean playing = false;
        // Stops at the first matching track, so the button is updated at most once per call.
        for (int i = 0; i < tracks.size(); ++i) {
           Tracks track = (Tracks) tracks.get(i);
            playing = isTrackPlaying(track.id);
            if (playing) {
                updatePlayButton(devInfoExt.getDlnaPlayStatus());
                break;
            }
        }

        return playing;
    }

    /**
     * Depth-first search. Each genre is checked before its subgenres, and a genre's subtree is
     * searched fully before moving to the next sibling. For example, an id that belongs to a
     * subgenre of the second top-level genre is found while recursing into that second genre. It
     * returns null if nothing matches.
     */
    private Genre findGenreById(String id, List<Genre> genres) {
        for (int i = 0; i < genres.size(); ++i) {
            Genre genre = genres.get(i);
            if (genre.id.equals(id)) {
                return genre;
            } else if (genre.subgenres != null && genre.subgenres.size() > 0) {
                Genre subGenre = findGenreById(id, genre.subgenres);
                if (subGenre != null) {
                    return subGenre;
                }
            }
        }

        return null;
    }

    private void loadGenre(Artist artist) {
        // A cached genre is used without a request and completes the genre flag at once. Otherwise
        // genreCallback sets the flag when the request ends.
        Genre cachedGenre = findCachedGenre(this.artist.genre.id);
        if (cachedGenre != null) {
            setTextIfNotNull(genreNameView, cachedGenre.name);
            genreLoaded = true;
            showContentIfLoaded();
        } else {
            RhapsodyService.getGenreDetail(artist.genre.id, genreCallback);
        }
    }

    private Genre findCachedGenre(String id) {
        List<Genre> genres = GenreCache.getInstance().getGenres();
        // An empty or missing cache returns null, which sends loadGenre to the network.
        if (genres == null || genres.size() == 0) {
            return null;
        }
        return findGenreById(id, genres);
    }

    /**
     * Skips the update when the view has not been found or the text is null, so the existing text
     * stays.
     */
    private void setTextIfNotNull(TextView view, String text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    private void updatePlayButton(String status) {
        // Returns at once in alarm mode, so the header play image keeps its initial look there.
        if (bAlarmMode)
            return;
        // The background is cleared first so the transitioning background does not remain after
        // the status changes.
        playImage.setBackground(null);

        // STOPPED and any unknown status show the same drawable. PLAYING shows a different one,
        // and TRANSITIONING loads its image through ImageUtils on a special background.
        if (status.equals("STOPPED")) {
            playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            playImage.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (status.equals("TRANSITIONING")) {
            ImageUtils.loadImage(R.drawable.play_transitioning, playImage);
            playImage.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
        } else {
            playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Content stays hidden until all six flags are true. Every callback path sets its flag:
     * success, empty result and failure. Any new request must do the same, or the loading view is
     * never dismissed. The flags belong to each instance of this fragment, so every page
     * tracks its own loads. Sections whose stub was never inflated are still null and stay absent.
     */
    private void showContentIfLoaded() {
        if (bioLoaded && artistLoaded && topTracksLoaded && albumsLoaded && similarLoaded && genreLoaded) {
            if (artistInfoView != null)
                artistInfoView.setVisibility(View.VISIBLE);
            if (topTracksLayout != null)
                topTracksLayout.setVisibility(View.VISIBLE);
            if (allAlbumsLayout != null)
                allAlbumsLayout.setVisibility(View.VISIBLE);
            if (similarArtistsLayout != null)
                similarArtistsLayout.setVisibility(View.VISIBLE);

            dismissLoadingView();
        }
    }

    /**
     * Plays the artist's stations source, named "<artist name> Stations". The URL template takes
     * only the artist id.
     */
    private void playStations() {
        if (artist == null) {
            return;
        }
        // Alarm mode skips the upgrade check here, so an alarm source can be chosen without it.
        if (!bAlarmMode && checkUpgradeNeeded())
            return;
        TorrariaSourceItem source = new TorrariaSourceItem();
        source.Name = artist.name + " Stations";
        source.Source = getSourceName();
        source.SearchUrl = String.format(TorrariaUrls.getArtistStationsUrl(), artist.id);
        source.isRadio = false;
        if (bAlarmMode == true) {
            // Only the alarm path sets a picture URL, which becomes the alarm's cover image.
            source.PicUrl = String.format("https://api.torraria.com/imageserver/v2/artists/%s/images/633x422.jpg", artist.id);
            setAlarmSource(source, 0);
            return;
        }
        Analytics.getInstance().addRecord("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createRhapsodyList(artist.covert2PlayItem(), source.SearchUrl));
        AlbumInfo album = new AlbumInfo();

        com.galsaza.service.PlaybackQueueHelper.playSourceList(source, Arrays.asList(album), 0);
        showLoadingForRefresh(true);
    }

    /**
     * Hands the source to the alarm picker. The cast means it may only run when the host activity
     * is an AlarmMusicSelectActivity, and the alarm-mode checks before each call keep that so.
     */
    private void setAlarmSource(SourceItemBase source, int position) {
        AlarmSourceInfo info = new AlarmSourceInfo();
        info.url = source.SearchUrl;
        // The alarm index is 1-based: position 0 becomes 1.
        info.trackIndex = position + 1;
        AlarmContextItem item = new AlarmContextItem(getSourceName(), info);
        item.setName(source.Name);
        item.setAlbum_Cover(source.PicUrl);
        ((AlarmMusicSelectActivity) getActivity()).onContextSelected(item);
    }

    /**
     * Applies the theme colours: the title colour for the name, and the hint colour for the genre
     * and bio.
     */
    private void updateNormalTheme() {
        if (artistNameView != null)
            artistNameView.setTextColor(ThemeColors.titleTextColor);

        if (genreNameView != null)
            genreNameView.setTextColor(ThemeColors.hintTextColor);

        if (bioView != null)
            bioView.setTextColor(ThemeColors.hintTextColor);

        // Builds a state drawable from the same image in the primary and hint colours. The play
        // button keeps its layout background if the drawable is null.
        Drawable drawable = ResourceUtils.getStateDrawable(WAApplication.instance,
                "sourcehome_raphsody_003_default", ThemeColors.primaryTextColor,
                "sourcehome_raphsody_003_default", ThemeColors.hintTextColor);
        if (playButton != null && drawable != null)
            playButton.setBackgroundDrawable(drawable);
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        if (artist == null) {
            return;
        }
        showLoadingView(5000);
        // The five requests start together after a 150 ms delay and may finish in any order, which
        // is why each one has its own flag.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RhapsodyService.getArtistBio(artist.id, bioCallback);
                RhapsodyService.getArtistDetail(artist.id, artistCallback);
                RhapsodyService.getNewTracks(artist.id, 100, 0, topTracksCallback);
                RhapsodyService.getTopAlbumsByGenre(artist.id, 100, albumsCallback);
                RhapsodyService.getSimilarArtists(artist.id, similarArtistsCallback);
            }
        }, 150);
    }

    /**
     * Marks similar artists as loaded in every path: a null result, all four lists empty, success,
     * or failure.
     */
    private ApiCallback similarArtistsCallback = new ApiCallback() {
        private int callCount = 0;

        public void handleSimilarArtists(SimilarArtist target) {
            callCount = 0;

            if (target == null) {
                similarLoaded = true;
                showContentIfLoaded();
                return;
            }
            // Picks the first non-empty list in this order: contemporaries, followers,
            // influencers, related. For example, empty contemporaries and three followers show the
            // followers. If all four are empty, the section is never inflated.
            List artists = target.contemporaries;
            if (artists == null || artists.size() == 0) {
                artists = target.followers;
                if (artists == null || artists.size() == 0) {
                    artists = target.influencers;
                    if (artists == null || artists.size() == 0) {
                        artists = target.related;
                        if (artists == null || artists.size() == 0) {
                            similarLoaded = true;
                            showContentIfLoaded();
                            return;
                        }
                    }
                }
            }
            if (similarArtistsLayout == null) {
                initSimilarArtistsView();
            }

            // Stored before the adapter is filled, so the item click handler sees the same result.
            similarArtists = target;

            if (target.contemporaries != null && target.contemporaries.size() > 0) {
                similarArtistsAdapter.setArtists(target.contemporaries);
            } else if (target.followers != null && target.followers.size() > 0) {
                similarArtistsAdapter.setArtists(target.followers);
            } else if (target.influencers != null && target.influencers.size() > 0) {
                similarArtistsAdapter.setArtists(target.influencers);
            } else if (target.related != null && target.related.size() > 0) {
                similarArtistsAdapter.setArtists(target.related);
            }

            similarLoaded = true;
            showContentIfLoaded();
        };

        @Override
        public void onFailure(Throwable error) {
            callCount++;
            similarLoaded = true;
            showContentIfLoaded();
        };

        @Override
        public void onSuccess(Object object) {
            handleSimilarArtists((SimilarArtist) object);
        };
    };

    /**
     * An empty or failed result leaves albums null and the section uninflated, so it stays absent
     * from the page.
     */
    private ListCallback albumsCallback = new ListCallback() {
        private int callCount = 0;

        @Override
        public void onFailure(Throwable error) {
            callCount++;
            albumsLoaded = true;
            showContentIfLoaded();
        }

        @Override
        public void onSuccess(List objects) {
            callCount = 0;
            if (objects == null || objects.size() == 0) {
                albumsLoaded = true;
                showContentIfLoaded();
                return;
            }
            if (allAlbumsLayout == null) {
                initAllAlbumsView();
            }

            albums = objects;
            albumsAdapter.setAlbums(objects);
            albumsLoaded = true;
            showContentIfLoaded();
        }
    };

    /**
     * Top tracks feed the preview list, the play image, the preset and the alarm source, and they
     * stay null if the request fails or returns nothing.
     */
    private ListCallback topTracksCallback = new ListCallback() {
        private int callCount = 0;

        @Override
        public void onFailure(Throwable error) {
            callCount++;
            topTracksLoaded = true;
            showContentIfLoaded();
        }

        @Override
        public void onSuccess(List objects) {
            callCount = 0;
            if (objects == null || objects.size() == 0) {
                topTracksLoaded = true;
                showContentIfLoaded();
                return;
            }
            if (topTracksLayout == null) {
                initTopTracksView();
            }

            topTracks = objects;
            topTracksAdapter.setTracks(topTracks);

            // Called only for its side effect, which sets the play image to match whether one of
            // these tracks is already playing.
            isPlayingTracks(topTracks);
            topTracksLoaded = true;
            showContentIfLoaded();
        }
    };

    private ApiCallback bioCallback = new ApiCallback() {
        private int callCount = 0;

        // The flag is set before parsing, so the page can appear before the bio text is filled in.
        public void handleBio(String target) {
            callCount = 0;
            bioLoaded = true;
            showContentIfLoaded();

            try {
                // Expects a JSON object string. A missing "bio" key clears the text, and malformed
                // JSON is caught below and does the same.
                JSONObject root = new JSONObject(target);
                if (root.has("bio")) {
                    bio = root.getString("bio");
                    String colorString = HtmlTips.toHexColor(ThemeColors.titleTextColor);
                    // Wraps each link in a font tag with the theme title colour so links follow
                    // the theme. For example, <a href='x'>y</a> becomes <font color='…'><a
                    // href='x'>y</a> </font>.
                    String biourlcolor = bio.replaceAll("<a", "<font color='" + colorString + "'><a");
                    biourlcolor = biourlcolor.replaceAll("/a>", "/a> </font>");

                    bioView.setText(Html.fromHtml(biourlcolor));
                } else {
                    setTextIfNotNull(bioView, "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                setTextIfNotNull(bioView, "");
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // On failure the bio stays empty, which is also what the bio page receives.
            bioLoaded = true;
            showContentIfLoaded();
            setTextIfNotNull(bioView, "");
            callCount++;
        }

        @Override
        public void onSuccess(Object object) {
            handleBio((String) object);
        }
    };

    private ApiCallback artistCallback = new ApiCallback() {
        private int callCount = 0;

        // Replaces the artist with the detailed object. The genre name is loaded only when that
        // object has a genre; otherwise the genre flag is set at once.
        public void handleArtist(Artist target) {
            callCount = 0;
            artistLoaded = true;
            showContentIfLoaded();

            artist = target;
            if (target.genre != null) {
                loadGenre(artist);
            } else {
                genreLoaded = true;
                showContentIfLoaded();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Failure also sets the genre flag, because no genre lookup will start, and the page
            // would otherwise stay hidden.
            artistLoaded = true;
            genreLoaded = true;
            showContentIfLoaded();
            callCount++;
        }

        @Override
        public void onSuccess(Object object) {
            handleArtist((Artist) object);
        }
    };

    private ApiCallback genreCallback = new ApiCallback() {
        private int callCount = 0;

        // The genre name goes into the header. Success and failure both set the genre flag.
        public void handleGenre(Genre target) {
            callCount = 0;
            setTextIfNotNull(genreNameView, target.name);
            genreLoaded = true;
            showContentIfLoaded();
        }

        @Override
        public void onFailure(Throwable error) {
            genreLoaded = true;
            showContentIfLoaded();
            callCount++;
        }

        @Override
        public void onSuccess(Object object) {
            handleGenre((Genre) object);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_artist_detail, null);

            initView();
            // The order matters: initView finds the views, bindSlots attaches listeners to them,
            // and initUtils applies padding and theme colours to them.
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Reacts only to a fragment-hide message. It refreshes the track rows and the play image
        // on the handler's thread.
        if (data instanceof MessageMenuObject
                && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            // Without a handler there is nowhere to post, so the message is ignored.
            if (handler == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (topTracksAdapter != null)
                        topTracksAdapter.notifyDataSetChanged();

                    // Called only to redraw the play image. With null top tracks it returns false
                    // without changing anything.
                    isPlayingTracks(topTracks);
                }
            });
        }
    }
}
