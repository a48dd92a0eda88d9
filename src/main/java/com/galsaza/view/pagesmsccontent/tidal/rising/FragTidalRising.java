/*
 * Shows the TIDAL Rising page as three sections (playlists, albums and tracks), each hidden until
 * it has rows. On every resume it fetches the top-level list of entries and picks the first entry
 * flagged for each section. It then requests a page of 50 items per section through one shared
 * callback, and pendingLoads and completedLoads count the replies so the sections are filled only
 * after the last one. The view is inflated and wired once, and initView creates the views and
 * adapters that bindSlots and updateTheme then use. Row taps open detail pages, or hand the whole
 * track list to PlaybackQueueHelper, or set an alarm in alarm mode.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalListAdapter;
import app.tidal.adapter.WhatsNewTrackAdapter;

import config.AppConfig;
import config.ThemeColors;

import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;

public class FragTidalRising extends FragTidalBase implements Observer {

    /**
     * Private and not assigned anywhere in this class, so it keeps Java's default of 0; every
     * section request and the playback URL in playTrack start at that offset, and all instances
     * share it.
     */
    private static int pageStart;
    /**
     * Number of section requests issued by loadCategories. It and completedLoads belong to this
     * page and start again from 0 for each load.
     */
    private int pendingLoads;
    private int completedLoads;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructed
     * it; the load callbacks and both loading-dialog timeouts go through it.
     */
    private Handler mainHandler = new Handler();
    private Resources resources = null;

    private LinearLayout playlistsContent = null;
    private RelativeLayout playlistsTitle = null;
    private TextView playlistsHeader = null;
    private TextView playlistsMore = null;
    private ExpendGridView playlistsGrid = null;

    private LinearLayout albumsContent = null;
    private RelativeLayout albumsTitle = null;
    private TextView albumsHeader = null;
    private TextView albumsMore = null;
    private ExpendGridView albumsGrid = null;

    private LinearLayout tracksContent = null;
    private RelativeLayout tracksTitle = null;
    private TextView tracksHeader = null;
    private TextView tracksMore = null;
    private ExpendListView tracksList = null;

    private LinearLayout layoutContent = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;

    /**
     * Top-level entries from the last successful fetch; loadCategories, playTrack and the section
     * "more" pages all take the section paths from this list.
     */
    private List mainItems = null;
    /**
     * Filled by playlistCallback according to category; the casts in openPlaylistDetail,
     * openAlbumDetail and playTrack need TiDalTracksBaseItem rows here and in tracks, and
     * AlbumInfo rows in albums.
     */
    private List playlists = null;
    private List albums = null;
    private List tracks = null;

    private TidalListAdapter playlistsAdapter = null;
    private TidalListAdapter albumsAdapter = null;
    private WhatsNewTrackAdapter tracksAdapter = null;

    /**
     * Set up the selection event handlers
     */
    @Override
    public void bindSlots() {
        // Every view and adapter bound here is created in initView, so this must run after it;
        // onCreateView keeps that order.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playlistsMore.setOnClickListener(clickListener);
        albumsMore.setOnClickListener(clickListener);
        tracksMore.setOnClickListener(clickListener);

        // Positions reported by the adapters are indexes into playlists, albums and tracks, the
        // same lists refreshLists handed to them.
        playlistsAdapter.setOnItemClickListener(new TidalListAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openPlaylistDetail(position);
            }
        });
        albumsAdapter.setOnItemClickListener(new TidalListAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openAlbumDetail(position);
            }
        });
        tracksAdapter.setRowClickListener(new WhatsNewTrackAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int position) {
                playTrack(position);
            }
        });
        // The per-row "more" button opens the options dialog for that track.
        tracksAdapter.setTrackMoreListener(tracksLoadListener);
    }

    /**
     * Apply the theme to the section headers
     */
    @Override
    public void initUtils() {
        super.initUtils();
        // updateTheme reads resources and the header views, which initView sets, so initView must
        // run before this.
        updateTheme();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        titleView.setText(ResourceUtils.getString("tidal_TIDAL_Rising"));

        playlistsContent = (LinearLayout) cview.findViewById(R.id.content_playlists);
        playlistsTitle = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
        playlistsHeader = (TextView) cview.findViewById(R.id.grounp_playlists);
        playlistsMore = (TextView) cview.findViewById(R.id.vmore_playlists);
        playlistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);

        playlistsMore.setText(ResourceUtils.getString("tidal_More"));

        playlistsAdapter = new TidalListAdapter(getActivity(), "playlists", 2);
        playlistsGrid.setAdapter(playlistsAdapter);

        String playlistName = ResourceUtils.getString("tidal_Playlists");
        playlistsHeader.setText(playlistName.toUpperCase());

        // Each section starts hidden; refreshLists shows only the sections whose list came back
        // non-empty.
        playlistsContent.setVisibility(View.GONE);

        albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitle = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        albumsHeader = (TextView) cview.findViewById(R.id.grounp_albums);
        albumsMore = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);

        albumsMore.setText(ResourceUtils.getString("tidal_More"));

        albumsAdapter = new TidalListAdapter(getActivity(), "albums", 2);
        albumsGrid.setAdapter(albumsAdapter);

        String albumsName = ResourceUtils.getString("tidal_Albums");
        albumsHeader.setText(albumsName.toUpperCase());

        albumsContent.setVisibility(View.GONE);

        tracksContent = (LinearLayout) cview.findViewById(R.id.content_tracks);
        tracksTitle = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        tracksHeader = (TextView) cview.findViewById(R.id.grounp_tracks);
        tracksMore = (TextView) cview.findViewById(R.id.vmore_tracks);
        tracksList = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);

        tracksMore.setText(ResourceUtils.getString("tidal_More"));

        tracksAdapter = new WhatsNewTrackAdapter(getActivity(), 10);
        tracksAdapter.setHideMoreButton(bAlarmMode);
        tracksList.setAdapter(tracksAdapter);

        tracksHeader.setText(ResourceUtils.getString("tidal_Tracks").toUpperCase());

        tracksContent.setVisibility(View.GONE);

        layoutContent = (LinearLayout) cview.findViewById(R.id.layout_content);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyText = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyText.setText(ResourceUtils.getString("tidal_NO_Result"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // cview is kept when the view is recreated, so inflation and wiring run once per fragment
        // instance and later calls return the same root view.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_universe, null);

            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A full reload runs on every resume, including the return from a detail or search page.
        searching();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first; this method only adds a deferred redraw of the
        // track rows.
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject mObject = (MessageMenuObject) data;

            // On a fragment-hide message the track adapter is told to redraw its rows, posted to
            // the handler's thread.
            if (mObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

                if (mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (tracksAdapter != null)
                            tracksAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Handle title bar and section "more" clicks
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // The special loading dialog, if that mode is on, is dismissed before popping so
                // it does not stay over the previous page.
                if (AppConfig.specialLoadingEnabled)
                    dismissMusicSourceSpecialDialog();
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                // After each new page is added, this fragment is reported to
                // FragmentNavigator.onFragmentAttached.
                FragmentNavigator.onFragmentAttached(getActivity(), FragTidalRising.this);
            }
            // Playlists
            else if (v == playlistsMore) {
                // The section pages receive the whole mainItems list, the current title text and a
                // category string, not the items already loaded here.
                FragTabRisingGridViewTracks frag = new FragTabRisingGridViewTracks();
                frag.setMainItems(mainItems, titleView.getText().toString(), "playlists");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTidalRising.this);
            }
            // Albums
            else if (v == albumsMore) {
                FragTabRisingGridViewTracks frag = new FragTabRisingGridViewTracks();
                frag.setMainItems(mainItems, titleView.getText().toString(), "albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTidalRising.this);
            }
            // Tracks
            else if (v == tracksMore) {
                FragTabRisingListViewTracks frag = new FragTabRisingListViewTracks();
                frag.setTabItems(mainItems, titleView.getText().toString(), "tracks");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTidalRising.this);
            }
        }
    };

    private void openAlbumDetail(int position) {
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        // albums holds AlbumInfo rows, so the tapped row is converted first; its song_id is then
        // copied into album_id before the detail page opens in "albums" mode.
        item = TiDalTracksBaseItem.covert2TracksBaseItem((AlbumInfo) albums.get(position));
        item.album_id = item.song_id;
        frag.setDetailItem(item, "albums");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * Matches by value, not by id: the current device's title, album and artist must all equal the
     * item's. With no current device the result is false.
     */
    private boolean isPlayingTrack(TiDalTracksBaseItem aItem) {
        DeviceItem playItem = WAApplication.instance.currentDevice;
        if (playItem == null) {
            return false;
        }

        DeviceInfoExt info = playItem.devInfoExt;
        AlbumInfo albumInfo = info.albumInfo;

        boolean isTitleSame = albumInfo.title.equals(aItem.title);
        boolean isAlbumSame = albumInfo.album.equals(aItem.album);
        boolean isArtistSame = albumInfo.artist.equals(aItem.artist);
        if (isTitleSame && isAlbumSame && isArtistSame) {
            return true;
        }

        return false;
    }

    private void openPlaylistDetail(int position) {
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        // Playlist rows are already TiDalTracksBaseItem and are passed on unchanged in "playlists"
        // mode.
        item = (TiDalTracksBaseItem) playlists.get(position);
        frag.setDetailItem(item, "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * Runs once per load, after the last section reply. A list counts as empty when it is null or
     * has size 0. Example: playlists with 12 rows, albums null and tracks empty shows only the
     * playlists section, while all three empty shows the empty layout instead.
     */
    private void refreshLists() {
        boolean playlistEmpty = playlists == null || playlists.size() == 0;
        boolean albumsEmpty = albums == null || albums.size() == 0;
        boolean tracksEmpty = tracks == null || tracks.size() == 0;

        if (playlistEmpty && albumsEmpty && tracksEmpty) {
            if (AppConfig.specialLoadingEnabled)
                dismissMusicSourceSpecialDialog();
            setEmptyState(true);
            return;
        }

        if (playlistEmpty) {
            playlistsContent.setVisibility(View.GONE);
        } else {
            playlistsContent.setVisibility(View.VISIBLE);
            playlistsAdapter.setItems(playlists);
            playlistsAdapter.notifyDataSetChanged();
        }

        if (albumsEmpty) {
            albumsContent.setVisibility(View.GONE);
        } else {
            albumsContent.setVisibility(View.VISIBLE);
            albumsAdapter.setItems(albums);
            albumsAdapter.notifyDataSetChanged();
        }

        if (tracksEmpty) {
            tracksContent.setVisibility(View.GONE);
        } else {
            tracksContent.setVisibility(View.VISIBLE);
            tracksAdapter.setTracks(tracks);
            tracksAdapter.notifyDataSetChanged();
        }

        // The dialog is dismissed here as well, so it does not wait for the 20-second fallback
        // once data is shown.
        if (AppConfig.specialLoadingEnabled)
            dismissMusicSourceSpecialDialog();
    }

    /**
     * Starts a page load: shows the loading dialog when that mode is on, schedules its fallback
     * dismissal and queues the top-level fetch, whose result arrives in mainCallback.
     */
    private void searching() {
        if (AppConfig.specialLoadingEnabled) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        // Dismiss the loading dialog after a timeout
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.specialLoadingEnabled)
                    dismissMusicSourceSpecialDialog();
            }
        }, 20000L);

        showEmptyView(false);
        // The fetch is posted rather than called, so it starts only after onResume has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TidalApi.fetchCachedSecondaryList(mainCallback);
            }
        });
    }

    /**
     * One callback serves all three section requests. The category string passed to
     * fetchCachedTrackPage comes back as path and picks the field to fill, and any other path is
     * only counted.
     */
    TidalApi.ItemListCallback playlistCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onListLoaded(String path, int totalMatches, List resultTracks) {
            // Counted before the handler check, so every reply, including one that fills nothing,
            // moves toward pendingLoads.
            completedLoads++;

            if (mainHandler == null) {
                return;
            }

            if (path.equals("playlists")) {
                playlists = resultTracks;
            } else if (path.equals("albums")) {
                albums = resultTracks;
            } else if (path.equals("tracks")) {
                tracks = resultTracks;
            }

            // Example: with pendingLoads 3, the first two replies only store their lists, and the
            // third, whichever section it is, triggers refreshLists.
            if (completedLoads >= pendingLoads) {
                refreshLists();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed section still counts as a reply and leaves its field as it was, so one
            // failure does not keep the other sections from being shown.
            completedLoads++;

            if (completedLoads >= pendingLoads) {
                refreshLists();
            }
        }
    };

    TidalApi.ListCallback mainCallback = new TidalApi.ListCallback() {
        @Override
        public void onSuccess(final List tracks) {
            if (mainHandler == null) {
                if (AppConfig.specialLoadingEnabled)
                    dismissMusicSourceSpecialDialog();
                return;
            }
            // Posted so that mainItems, the views and the follow-up requests are handled on the
            // handler's thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty top-level list shows the empty layout, and no section is
                    // requested.
                    if (tracks != null && tracks.size() > 0) {
                        setEmptyState(false);

                        mainItems = tracks;
                        loadCategories(mainItems);
                    } else {
                        if (AppConfig.specialLoadingEnabled)
                            dismissMusicSourceSpecialDialog();
                        setEmptyState(true);
                    }
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            if (mainHandler == null) {
                if (AppConfig.specialLoadingEnabled)
                    dismissMusicSourceSpecialDialog();
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.specialLoadingEnabled)
                        dismissMusicSourceSpecialDialog();
                    setEmptyState(true);
                }
            });
        }
    };

    /**
     * Scans the entries once, keeping for each section the index of the first non-null entry with
     * that flag set; one entry may serve several sections. Example: entries [A with hasAlbums, B
     * with hasPlaylists and hasTracks] give albumsIndex 0, playlistsIndex 1, searchIndex 1 and
     * pendingLoads 3.
     */
    private void loadCategories(List mainTracks) {
        int pageSize = 50;

        boolean haveSearch = false;
        int searchIndex = -1;

        boolean haveAlbums = false;
        int albumsIndex = -1;

        boolean havePlaylists = false;
        int playlistsIndex = -1;
        // Both counters are reset before any request goes out, so the replies to this load are
        // counted from 0.
        pendingLoads = 0;
        completedLoads = 0;

        if (mainTracks != null && mainTracks.size() > 0) {
            int sz = mainTracks.size();
            TiDalMainBaseItem item = null;
            for (int i = 0; i < sz; i++) {
                item = (TiDalMainBaseItem) mainTracks.get(i);
                if (item != null) {
                    if (!havePlaylists && item.hasPlaylists) {
                        havePlaylists = true;
                        pendingLoads++;
                        playlistsIndex = i;
                    }

                    if (!haveAlbums && item.hasAlbums) {
                        haveAlbums = true;
                        pendingLoads++;
                        albumsIndex = i;
                    }

                    if (!haveSearch && item.hasTracks) {
                        haveSearch = true;
                        pendingLoads++;
                        searchIndex = i;
                    }
                }
            }

            // With no section to request, the empty view is shown at once.
            if (pendingLoads == 0) {
                refreshLists();
            }

            if (havePlaylists) {
                String urlPath = ((TiDalMainBaseItem) mainTracks.get(playlistsIndex)).path;
                // Each request asks for pageSize items from pageStart, with its own category and
                // image size, and all three share playlistCallback.
                TidalApi.fetchCachedTrackPage("rising", urlPath, "playlists", "320x214", pageStart, pageSize, playlistCallback);
            }

            if (haveAlbums) {
                String urlPath = ((TiDalMainBaseItem) mainTracks.get(albumsIndex)).path;
                TidalApi.fetchCachedTrackPage("rising", urlPath, "albums", "160x160", pageStart, pageSize, playlistCallback);
            }

            if (haveSearch) {
                String urlPath = ((TiDalMainBaseItem) mainTracks.get(searchIndex)).path;
                TidalApi.fetchCachedTrackPage("rising", urlPath, "tracks", "320x320", pageStart, pageSize, playlistCallback);
            }
        }
    }

    /**
     * Swaps the whole content area with the empty layout; exactly one of the two is visible after
     * each call.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            layoutContent.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void updateTheme() {
        // Section icons are tinted with the primary text color, while header and "more" labels use
        // the title text color.
        int textColor = ThemeColors.titleTextColor;
        int iconColor = ThemeColors.primaryTextColor;
        Drawable drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
        Drawable tmpDrawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, iconColor);
        // A null tint result leaves that label without an icon, but its text color is still set.
        if (tmpDrawable != null) {
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
            // set to its minimum size first.
            tmpDrawable.setBounds(0, 0, tmpDrawable.getMinimumWidth(), tmpDrawable.getMinimumHeight());
            playlistsHeader.setCompoundDrawables(tmpDrawable, null, null, null);
        }
        playlistsHeader.setTextColor(textColor);

        drawable = resources.getDrawable(R.drawable.select_icon_menu_local_more);
        // One tinted "more" icon is created here and set on all three "more" labels.
        Drawable moreDrawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, ThemeColors.titleTextColor);
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            playlistsMore.setCompoundDrawables(null, null, moreDrawable, null);
        }
        playlistsMore.setTextColor(textColor);

        drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        tmpDrawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, iconColor);
        if (tmpDrawable != null) {
            tmpDrawable.setBounds(0, 0, tmpDrawable.getMinimumWidth(), tmpDrawable.getMinimumHeight());
            albumsHeader.setCompoundDrawables(tmpDrawable, null, null, null);
        }
        albumsHeader.setTextColor(textColor);

        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            albumsMore.setCompoundDrawables(null, null, moreDrawable, null);
        }
        albumsMore.setTextColor(textColor);

        drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
        tmpDrawable = ResourceUtils.tintDrawable(WAApplication.instance, drawable, iconColor);
        if (tmpDrawable != null) {
            tmpDrawable.setBounds(0, 0, tmpDrawable.getMinimumWidth(), tmpDrawable.getMinimumHeight());
            tracksHeader.setCompoundDrawables(tmpDrawable, null, null, null);
        }
        tracksHeader.setTextColor(textColor);

        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            tracksMore.setCompoundDrawables(null, null, moreDrawable, null);
        }
        tracksMore.setTextColor(textColor);
    }

    WhatsNewTrackAdapter.OnTrackMoreClickListener tracksLoadListener = new WhatsNewTrackAdapter.OnTrackMoreClickListener() {

        @Override
        public void onTrackMoreClick(int position, List items) {

            // A null or empty list opens nothing.
            if (items == null || items.size() <= 0) {
                return;
            }

            int sz = items.size();
            TiDalTracksBaseItem tmp_item = null;
            AlbumInfo info = null;
            List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            for (int i = 0; i < sz; i++) {
                tmp_item = (TiDalTracksBaseItem) items.get(i);
                info = TiDalTracksBaseItem.covert2AlbumInfo(tmp_item);
                if (info != null) {
                    albums.add(info);
                }
            }

            setAlbumInfos(albums, position);
            setDelOption(false);
            setFavoriteOption();
            setTidalInherit(true);
            setSingerOption(true);
            setAlbumOption(true);
            setNextPlayOptionStatus();
            showDlg(tracksList);
        }
    };

    /**
     * Always makes the activity's content page visible. Only when showTidalPage is true does it
     * also show the loading dialog, here with a 3-second dismissal instead of the 20 seconds used
     * for page loads.
     */
    private void showPlayLoading(boolean showTidalPage) {
        ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);

        if (showTidalPage) {
            if (AppConfig.specialLoadingEnabled) {
                progItem.cxt = getActivity();
                progItem.message = "";
                progItem.visible = true;
                progItem.bNavigationBackClick = true;
                progItem.bAutoDefineDialog = true;
                showMusicSourceSpecialLoadingDialog(progItem);
            }

            // Dismiss the loading dialog after a timeout
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.specialLoadingEnabled)
                        dismissMusicSourceSpecialDialog();
                }
            }, 3000L);
        }
    }

    private void playTrack(int position) {

        // Outside alarm mode, tapping the track that is already playing only brings up the content
        // page and does not restart playback.
        if (!bAlarmMode) {
            boolean isCurrentPlaying = isPlayingTrack((TiDalTracksBaseItem) tracks.get(position));
            if (isCurrentPlaying) {
                showPlayLoading(false);
                return;
            }
        }

        if (tracks == null || tracks.size() <= 0) {
            return;
        }

        int sz = tracks.size();
        TiDalTracksBaseItem item = null;
        AlbumInfo info = null;
        // From here the local list named tracks hides the field: this.tracks holds the loaded
        // rows, and tracks the converted AlbumInfo list that goes to the queue or the alarm.
        List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
        for (int i = 0; i < sz; i++) {
            item = (TiDalTracksBaseItem) this.tracks.get(i);
            info = TiDalTracksBaseItem.covert2AlbumInfo(item);
            if (info != null) {
                tracks.add(info);
            }
        }

        String filter = titleView.getText().toString();

        // Find first index of a tracks item
        int tracksIndex = -1;
        TiDalMainBaseItem mainItem;
        boolean foundIndex = false;

        // Uses the same first-hasTracks rule as loadCategories, so the URL below names the section
        // whose rows are shown; with no such entry nothing is played.
        for (int i = 0; i < mainItems.size() && foundIndex == false; i++) {
            mainItem = (TiDalMainBaseItem) mainItems.get(i);
            if (mainItem != null && mainItem.hasTracks) {
                tracksIndex = i;
                foundIndex = true;
            }
        }

        if (foundIndex == false) {
            return;
        }

        mainItem = (TiDalMainBaseItem) mainItems.get(tracksIndex);
        if (mainItem == null) {
            return;
        }

        // Uses the same category, offset and page size of 50 as the section request in
        // loadCategories, so the queue's URL describes the list being played.
        String searchQuery = TidalUrlBuilder.tracksPageUrl("rising", mainItem.path, "tracks", pageStart, 50);

        SourceItemBase content = new SourceItemBase();
        // The source name defaults to the page title.
        content.Name = filter;
        content.Source = "Tidal";
        content.SearchUrl = searchQuery;
        content.isRadio = false;

        // In alarm mode the name becomes the track title plus the localized Rising label, and the
        // alarm receives the converted list and the tapped position instead of playback starting.
        if (bAlarmMode) {
            filter = ((TiDalTracksBaseItem) this.tracks.get(position)).title + " - " + ResourceUtils.getString("tidal_TIDAL_Rising");
            content.Name = filter;
            setAlarm(content, tracks, position);
        } else {
            TiDalGetUserInfoItem userInfo = TidalSession.getInstance().getUserInfo();
            if (userInfo != null) {
                // The user id is attached only when the session's user info carries the message
                // "Auto_Define".
                if (userInfo.msg != null && userInfo.msg.equals("Auto_Define")) {
                    content.userID = userInfo.userId;
                }
            }
            // The whole converted list is queued with the tapped position, and then the loading
            // dialog is shown for 3 seconds.
            PlaybackQueueHelper.playSourceList(content, tracks, position);
            showPlayLoading(true);
        }
    }
}
