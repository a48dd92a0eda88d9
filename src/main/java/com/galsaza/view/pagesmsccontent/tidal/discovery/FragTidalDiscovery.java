/*
 * Builds a discovery page with three sections (playlists, albums, tracks) from a remote list
 * source, and lets the user open or play their entries. onCreateView inflates the layout once and
 * calls initView, bindSlots and initUtils in that order, so views and adapters exist before
 * listeners and theme colors are attached to them. Each onResume shows an optional loading spinner
 * with a 20-second auto-dismiss and fetches the root list through rootCallback; loadMainItems then
 * requests one page for each of the first root entries flagged with playlists, albums or tracks.
 * itemCallback counts finished requests in static counters, and once the completed count reaches
 * the expected count, refreshContent fills the adapters and shows the non-empty sections. Clicks
 * either push another fragment through FragmentNavigator and hide this one, or build a play queue
 * from the tracks section.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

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

import app.tidal.adapter.TidalListAdapter;
import app.tidal.adapter.WhatsNewTrackAdapter;
import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;

/**
 * TIDAL Discovery screen showing the playlists, albums and tracks sections.
 */
public class FragTidalDiscovery extends FragTidalBase implements Observer {
    /**
     * Start offset passed to every section request and to the tracks URL in playTrackAt; nothing
     * in this class assigns it, so each section loads from offset 0, up to 50 entries.
     */
    private static int pageOffset = 0;
    /**
     * Number of section requests started by loadMainItems, one per section kind found. Being
     * static, it is shared by every instance of this class.
     */
    private static int expectedLoads = 0;
    /**
     * Number of section requests that have reported back, whether with a list or with an error;
     * itemCallback runs refreshContent once this reaches expectedLoads.
     */
    private static int completedLoads = 0;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; the callbacks post their
     * view updates here instead of touching views directly.
     */
    private Handler handler = new Handler();
    /**
     * Holds the latest 20-second auto-dismiss task, so that loadDiscovery can cancel the previous
     * one before it schedules a new one.
     */
    private Runnable dialogTimeout = null;

    private Resources resources = null;


    private LinearLayout playlistsContent = null;
    private RelativeLayout playlistsTitle = null;
    private TextView playlistsGroupText = null;
    private TextView playlistsMoreText = null;
    private ExpendGridView playlistsGrid = null;

    private LinearLayout albumsContent = null;
    private RelativeLayout albumsTitle = null;
    private TextView albumsGroupText = null;
    private TextView albumsMoreText = null;
    private ExpendGridView albumsGrid = null;

    private LinearLayout tracksContent = null;
    private RelativeLayout tracksTitle = null;
    private TextView tracksGroupText = null;
    private TextView tracksMoreText = null;
    private ExpendListView tracksList = null;

    //whole layout
    private LinearLayout layoutContent = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;


    /**
     * Root entries from the last non-empty root list. The More links pass it on, and playTrackAt
     * searches it for the tracks entry's path.
     */
    private java.util.List mainItems = null;
    /**
     * Each section's items as delivered by itemCallback. A section stays null until its first
     * request succeeds, and refreshContent treats null like an empty list.
     */
    private java.util.List playlists = null;
    private java.util.List albums = null;
    private java.util.List tracks = null;

    private TidalListAdapter playlistsAdapter = null;
    private TidalListAdapter albumsAdapter = null;
    private WhatsNewTrackAdapter tracksAdapter = null;

    /**
     * Must run after initView, because every listener is attached to a view or adapter created
     * there. Item clicks in the two grids open detail pages, while row clicks in the tracks list
     * start playback or set an alarm.
     */
    @Override
    public void bindSlots() {
        // Click on back button
        backButton.setOnClickListener(clickListener);
        // Click on more button (top right: go to Search)
        moreButton.setOnClickListener(clickListener);
        // Click on more text
        playlistsMoreText.setOnClickListener(clickListener);
        // Click on more text
        albumsMoreText.setOnClickListener(clickListener);
        // Click on more text
        tracksMoreText.setOnClickListener(clickListener);

        playlistsAdapter.setOnItemClickListener(new TidalListAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playPlaylistAt(position);
            }
        });

        albumsAdapter.setOnItemClickListener(new TidalListAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playAlbumAt(position);
            }
        });

        tracksAdapter.setRowClickListener(new WhatsNewTrackAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int position) {
                playTrackAt(position);
            }
        });
        tracksAdapter.setTrackMoreListener(trackMoreListener);
    }

    /**
     * Opens the per-track options dialog. The whole track list is converted to AlbumInfo entries,
     * skipping any that convert to null, and is handed over with the tapped position. The option
     * setters then configure the dialog (delete off, singer and album on) before showDlg anchors
     * it to tracksList.
     */
    WhatsNewTrackAdapter.OnTrackMoreClickListener trackMoreListener = new WhatsNewTrackAdapter.OnTrackMoreClickListener() {
        @Override
        public void onTrackMoreClick(int position, java.util.List items) {
            // popup menu dialog
            if (items == null || items.size() <= 0) {
                // Nothing to offer for a missing or empty list, so no dialog opens.
                return;
            }

            int count = items.size();
            List list = new ArrayList();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = (TiDalTracksBaseItem) items.get(i);
                AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                if (info != null) {
                    list.add(info);
                }
            }
            setAlbumInfos(list, position);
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
     * Runs last in onCreateView, after initView has looked up the header views that
     * applyThemeColors tints.
     */
    @Override
    public void initUtils() {
        super.initUtils();
        updateTheme();
    }

    /**
     * Looks up every view from cview and creates the three adapters. Each section starts hidden
     * and is shown by refreshContent only when its data is non-empty. resources is set first
     * because applyThemeColors reads it later.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        titleView.setText(ResourceUtils.getString("tidal_TIDAL_Discovery"));
        initPageView(cview);


        // Playlists
        playlistsContent = (LinearLayout) cview.findViewById(R.id.content_playlists);
        playlistsTitle = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
        playlistsGroupText = (TextView) cview.findViewById(R.id.grounp_playlists);
        playlistsMoreText = (TextView) cview.findViewById(R.id.vmore_playlists);
        playlistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);

        playlistsMoreText.setText(ResourceUtils.getString("tidal_More"));
        playlistsAdapter = new TidalListAdapter(getActivity(), "playlists", 2);
        playlistsGrid.setAdapter(playlistsAdapter);

        playlistsGroupText.setText(ResourceUtils.getString("tidal_Playlists").toUpperCase());
        playlistsContent.setVisibility(View.GONE);

        // albums
        albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitle = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        albumsGroupText = (TextView) cview.findViewById(R.id.grounp_albums);
        albumsMoreText = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);

        albumsMoreText.setText(ResourceUtils.getString("tidal_More"));
        albumsAdapter = new TidalListAdapter(getActivity(), "albums", 2);
        albumsGrid.setAdapter(albumsAdapter);

        albumsGroupText.setText(ResourceUtils.getString("tidal_Albums").toUpperCase());
        albumsContent.setVisibility(View.GONE);

        // tracks
        tracksContent = (LinearLayout) cview.findViewById(R.id.content_tracks);
        tracksTitle = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        tracksGroupText = (TextView) cview.findViewById(R.id.grounp_tracks);
        tracksMoreText = (TextView) cview.findViewById(R.id.vmore_tracks);
        tracksList = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);

        tracksMoreText.setText(ResourceUtils.getString("tidal_More"));
        tracksAdapter = new WhatsNewTrackAdapter(getActivity(), 10);
        // In alarm mode the row More button is hidden; tapping a row then goes to the setAlarm
        // branch of playTrackAt instead of starting playback.
        tracksAdapter.setHideMoreButton(bAlarmMode);
        tracksList.setAdapter(tracksAdapter);

        tracksGroupText.setText(ResourceUtils.getString("tidal_Tracks").toUpperCase());
        tracksContent.setVisibility(View.GONE);

        //whole layout
        layoutContent = (LinearLayout) cview.findViewById(R.id.layout_content);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(ResourceUtils.getString("tidal_NO_Result"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired only on the first call. Later calls return the cached
        // cview without rebuilding its views, listeners or adapters.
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
        // Every resume starts a fresh load of the root list and all sections.
        loadDiscovery();
    }

    private void loadDiscovery() {
        // The spinner is shown only when the special loading dialog is enabled. The timeout below
        // is scheduled either way, but it also does nothing unless the same flag is set.
        if (AppConfig.useSpecialLoadingDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }
        // Cancels the timeout left by an earlier load before posting a new one, so only the newest
        // 20-second timer can dismiss the spinner.
        handler.removeCallbacks(dialogTimeout);
        handler.postDelayed(dialogTimeout = new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useSpecialLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 20000);
        // the spinner is dismissed once the sections load, or by the timeout above
        showEmptyView(false);

        // fetch from TidalApi (async)
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly, so the fetch starts only after the current
                // resume pass has finished on the handler's thread. The results arrive in
                // rootCallback.
                TidalApi.fetchCachedRootList(rootCallback);
            }
        });

    }

    private void updateTheme() {
        applyThemeColors();
    }


    /**
     * Swaps between the whole content area and the no-result panel; after each call exactly one of
     * the two is visible.
     */
    private void setEmptyState(boolean bEmpty) {
        if (bEmpty) {
            layoutContent.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Receives the root list of sections. Both paths post their UI work through handler, so view
     * changes run on its looper thread rather than on whichever thread delivers the callback.
     */
    TidalApi.ListCallback rootCallback = new TidalApi.ListCallback() {
        @Override
        public void onError(Throwable err) {
            if (handler == null) {
                if (AppConfig.useSpecialLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useSpecialLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    }

                    // A failed root fetch dismisses the spinner and shows the no-result panel; no
                    // section request is made.
                    setEmptyState(true);
                }
            });
        }

        @Override
        public void onSuccess(java.util.List items) {
            if (handler == null) {
                if (AppConfig.useSpecialLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a non-empty list replaces mainItems and starts the section loads. A
                    // null or empty list shows the no-result panel and leaves the spinner to the
                    // 20-second timeout.
                    if (items != null && items.size() > 0) {

                        setEmptyState(false);
                        mainItems = items;
                        loadMainItems(items);
                        return;
                    }
                    setEmptyState(true);
                }
            });
        }
    };


    /**
     * Scans the root entries once and, for each section kind, keeps the index of the first entry
     * whose flag is set; one entry can supply more than one section. Each section found adds one
     * to expectedLoads before any request is made. Example: entries [tracks only, playlists and
     * albums] give tracksIndex 0, playlistsIndex 1, albumsIndex 1, and three requests.
     */
    private void loadMainItems(java.util.List items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        int count = items.size();
        TiDalMainBaseItem item;

        boolean hasPlaylists = false;
        boolean hasAlbums = false;
        boolean hasTracks = false;

        int playlistsIndex = -1;
        int albumsIndex = -1;
        int tracksIndex = -1;

        // Null entries are skipped. Once a flag has been seen, the has* guards ignore later
        // entries that carry the same flag.
        for (int i = 0; i < count; i++) {
            item = (TiDalMainBaseItem) items.get(i);
            if (item == null) {
                continue;
            }

            if (!hasPlaylists && item.hasPlaylists) {
                hasPlaylists = true;
                playlistsIndex = i;
                expectedLoads++;
            }

            if (!hasAlbums && item.hasAlbums) {
                hasAlbums = true;
                albumsIndex = i;
                expectedLoads++;
            }

            if (!hasTracks && item.hasTracks) {
                hasTracks = true;
                tracksIndex = i;
                expectedLoads++;
            }
        }

        // Each request asks for 50 items starting at pageOffset, with an image size string chosen
        // per section, and tags the result with the section key that itemCallback switches on.
        if (hasPlaylists) {
            TiDalMainBaseItem miPlaylists = (TiDalMainBaseItem) items.get(playlistsIndex);
            TidalApi.fetchCachedTrackPage("discovery", miPlaylists.path,
                    "playlists", "320x214", pageOffset, 50, itemCallback);
        }
        if (hasAlbums) {
            TiDalMainBaseItem miAlbums = (TiDalMainBaseItem) items.get(albumsIndex);
            TidalApi.fetchCachedTrackPage("discovery", miAlbums.path,
                    "albums", "160x160", pageOffset, 50, itemCallback);
        }
        if (hasTracks) {
            TiDalMainBaseItem miTracks = (TiDalMainBaseItem) items.get(tracksIndex);
            TidalApi.fetchCachedTrackPage("discovery", miTracks.path,
                    "tracks", "320x320", pageOffset, 50, itemCallback);
        }
    }

    /**
     * Shared by all three section requests; the key argument tells which list to store. Success
     * and error both count as completed, so a failed section still lets the refresh run once the
     * others finish. The failed section keeps its previous list, which is null on the first load.
     */
    TidalApi.ItemListCallback itemCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onError(Throwable err) {
            completedLoads++;
            if (completedLoads >= expectedLoads) {
                refreshContent();
            }
        }

        @Override
        public void onListLoaded(String key, int status, java.util.List items) {
            completedLoads++;
            if (handler == null) {
                return;
            }

            // A key other than the three section names is counted as completed but stored nowhere.
            if (key.equals("playlists")) {
                playlists = items;
            } else if (key.equals("albums")) {
                albums = items;
            } else if (key.equals("tracks")) {
                tracks = items;
            }

            // Refreshes only after the last expected response. For example, with two sections the
            // first response brings completedLoads to 1 of 2 and does nothing; the second brings
            // it to 2 and refreshes.
            if (completedLoads >= expectedLoads) {
                refreshContent();
            }
        }
    };


    /**
     * Shows each section whose list is non-empty and hides the rest. When all three are null or
     * empty, it shows the no-result panel instead. The spinner is dismissed on both paths.
     */
    private void refreshContent() {
        boolean bPlaylistsEmpty = playlists == null || playlists.size() == 0;
        boolean bAlbumsEmpty = albums == null || albums.size() == 0;
        boolean bTracksEmpty = tracks == null || tracks.size() == 0;
        if (bPlaylistsEmpty && bAlbumsEmpty && bTracksEmpty) {
            if (AppConfig.useSpecialLoadingDialog) {
                dismissMusicSourceSpecialDialog();
            }
            setEmptyState(true);
            return;
        }

        //playlist
        if (bPlaylistsEmpty) {
            playlistsContent.setVisibility(View.GONE);
        } else {
            playlistsContent.setVisibility(View.VISIBLE);
            playlistsAdapter.setItems(playlists);
            playlistsAdapter.notifyDataSetChanged();
        }
        //album
        if (bAlbumsEmpty) {
            albumsContent.setVisibility(View.GONE);
        } else {
            albumsContent.setVisibility(View.VISIBLE);
            albumsAdapter.setItems(albums);
            albumsAdapter.notifyDataSetChanged();
        }
        //track
        if (bTracksEmpty) {
            tracksContent.setVisibility(View.GONE);
        } else {
            tracksContent.setVisibility(View.VISIBLE);
            tracksAdapter.setTracks(tracks);
            tracksAdapter.notifyDataSetChanged();
        }

        if (AppConfig.useSpecialLoadingDialog) {
            dismissMusicSourceSpecialDialog();
        }
    }


    /**
     * On a fragment-hide menu message, redraws the track rows through handler; every other message
     * is only passed to the base class.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * One listener serves the back button, the search button and the three More links, told apart
     * by view identity. Each forward navigation adds a new fragment into R.id.vfrag and hides this
     * one. The More links pass along mainItems, the current title text and the section key.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Back dismisses any loading spinner before popping this fragment.
                if (AppConfig.useSpecialLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {

                FragTiDalSearchMain f = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalDiscovery.this);
            } else if (v == playlistsMoreText) {
                FragTabDiscoveryGridViewTracks f = new FragTabDiscoveryGridViewTracks();
                f.setDiscoveryInfo(mainItems, titleView.getText().toString(), "playlists");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalDiscovery.this);
            } else if (v == albumsMoreText) {
                FragTabDiscoveryGridViewTracks f = new FragTabDiscoveryGridViewTracks();
                f.setDiscoveryInfo(mainItems, titleView.getText().toString(), "albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalDiscovery.this);
            } else if (v == tracksMoreText) {
                // Tracks open a list-style page, while the playlists and albums links above open
                // the grid page.
                FragTabDiscoveryListViewTracks f = new FragTabDiscoveryListViewTracks();
                f.setTrackData(mainItems, titleView.getText().toString(), "tracks");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalDiscovery.this);
            }
        }
    };


    // ----------------------------------------------------
    //  UTILITIES
    // ----------------------------------------------------
    private void applyThemeColors() {

        // Tints each section's header icon with the primary text color and each More link's icon
        // with the title color. All six texts get the title color. If tinting returns null, that
        // icon is left unset but the text color is still applied.
        int titleColor = ThemeColors.titleTextColor;
        int textColor = ThemeColors.primaryTextColor;
        Drawable drawableLeft, img, moreImg;


        drawableLeft = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
        img = ResourceUtils.tintDrawable(WAApplication.instance, drawableLeft, textColor);
        if (img != null) {
            // setCompoundDrawables uses the drawable's own bounds, so each icon is sized here to
            // its minimum width and height first.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            playlistsGroupText.setCompoundDrawables(img, null, null, null);
        }
        playlistsGroupText.setTextColor(titleColor);

        // more button
        drawableLeft = resources.getDrawable(R.drawable.select_icon_menu_local_more);
        moreImg = ResourceUtils.tintDrawable(WAApplication.instance, drawableLeft, ThemeColors.titleTextColor);
        if (moreImg != null) {
            moreImg.setBounds(0, 0, moreImg.getMinimumWidth(), moreImg.getMinimumHeight());
            playlistsMoreText.setCompoundDrawables(null, null, moreImg, null);
        }
        playlistsMoreText.setTextColor(titleColor);

        // albums group icon
        drawableLeft = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        img = ResourceUtils.tintDrawable(WAApplication.instance, drawableLeft, textColor);
        if (img != null) {
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            albumsGroupText.setCompoundDrawables(img, null, null, null);
        }
        albumsGroupText.setTextColor(titleColor);

        // more button
        if (moreImg != null) {
            moreImg.setBounds(0, 0, moreImg.getMinimumWidth(), moreImg.getMinimumHeight());
            albumsMoreText.setCompoundDrawables(null, null, moreImg, null);
        }
        albumsMoreText.setTextColor(titleColor);


        // tracks group icon
        drawableLeft = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
        img = ResourceUtils.tintDrawable(WAApplication.instance, drawableLeft, textColor);
        if (img != null) {
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tracksGroupText.setCompoundDrawables(img, null, null, null);
        }
        tracksGroupText.setTextColor(titleColor);

        if (moreImg != null) {
            moreImg.setBounds(0, 0, moreImg.getMinimumWidth(), moreImg.getMinimumHeight());
            tracksMoreText.setCompoundDrawables(null, null, moreImg, null);
        }
        tracksMoreText.setTextColor(titleColor);
    }


    /**
     * Calls setCtPageVisible(true) on the host activity, which must be a
     * MusicContentPagersActivity for the cast to succeed. Only when show is true does it also open
     * the spinner with a fixed 3-second auto-dismiss. That task is not stored in dialogTimeout, so
     * loadDiscovery cannot cancel it.
     */
    private void showLoadingDialog(boolean show) {
        ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);

        {
            if (show) {
                if (AppConfig.useSpecialLoadingDialog) {
                    progItem.cxt = getActivity();
                    progItem.message = "";
                    progItem.visible = true;
                    progItem.bNavigationBackClick = true;
                    progItem.bAutoDefineDialog = true;
                    showMusicSourceSpecialLoadingDialog(progItem);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.useSpecialLoadingDialog) {
                            dismissMusicSourceSpecialDialog();
                        }
                    }
                }, 3000);
            }
        }
    }

    /**
     * Compares the tapped track's title, album and artist with the album info of the current
     * device. With no current device it returns false, so playTrackAt goes on to play.
     */
    private boolean isCurrentAlbum(TiDalTracksBaseItem album) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return false;
        } else {
            DeviceInfoExt devInfo = deviceItem.devInfoExt;
            AlbumInfo albumInfo = devInfo.albumInfo;
            return albumInfo.title.equals(album.title) && devInfo.albumInfo.album.equals(album.album) && devInfo.albumInfo.artist.equals(album.artist);
        }
    }


    /**
     * Outside alarm mode, tapping the track the device already reports only calls
     * showLoadingDialog(false) and plays nothing. Otherwise every track is converted to AlbumInfo
     * for the queue, skipping null results. The queue's source URL is built from the first root
     * entry flagged with tracks, the same entry loadMainItems chose, for the page of 50 starting
     * at pageOffset.
     */
    private void playTrackAt(int position) {
        if (!bAlarmMode) {
            TiDalTracksBaseItem album = (TiDalTracksBaseItem) tracks.get(position);
            if (isCurrentAlbum(album)) {
                showLoadingDialog(false);
                return;
            }
        }

        if (tracks != null && tracks.size() > 0) {
            int count = tracks.size();
            List playQueue = new ArrayList();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = (TiDalTracksBaseItem) tracks.get(i);
                AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                if (info != null) {
                    playQueue.add(info);
                }
            }
            String name = titleView.getText().toString();

            int index = -1;
            boolean contain = false;
            for (int i = 0; i < mainItems.size(); i++) {
                TiDalMainBaseItem mainItem = (TiDalMainBaseItem) mainItems.get(i);
                if (mainItem != null && mainItem.hasTracks) {
                    index = i;
                    contain = true;
                    break;
                }
            }

            // Without a tracks entry there is no URL to build, so nothing is played.
            if (contain == false) {
                return;
            }

            TiDalMainBaseItem mainItem = (TiDalMainBaseItem) mainItems.get(index);
            if (mainItem == null) {
                return;
            }
            String url = null;
            url = TidalUrlBuilder.tracksPageUrl("discovery", mainItem.path, "tracks", pageOffset, 50);

            SourceItemBase sourceItemBase = new SourceItemBase();
            sourceItemBase.Name = name;
            sourceItemBase.Source = "Tidal";
            sourceItemBase.SearchUrl = url;
            sourceItemBase.isRadio = false;

            // In alarm mode the source is named after the tapped track plus the discovery title
            // and handed to setAlarm with the queue. No playback starts.
            if (bAlarmMode) {
                TiDalTracksBaseItem sItem = (TiDalTracksBaseItem) tracks.get(position);
                sourceItemBase.Name = sItem.title + " - " + ResourceUtils.getString("tidal_TIDAL_Discovery");
                setAlarm(sourceItemBase, playQueue, position);

            } else {
                TiDalGetUserInfoItem userItem = TidalSession.getInstance().getUserInfo();
                // userID is attached only when the session's user info carries the message
                // Auto_Define.
                if (userItem != null && userItem.msg != null && userItem.msg.equals("Auto_Define")) {
                    sourceItemBase.userID = userItem.userId;
                }

                // Plays the queue starting at the tapped position, then shows the spinner, which
                // dismisses itself after 3 seconds.
                PlaybackQueueHelper.playSourceList(sourceItemBase, playQueue, position);
                showLoadingDialog(true);
            }

        }
    }

    /**
     * Opens the detail page for the tapped album. The item's song_id is copied into album_id on
     * the stored list object itself, not on a copy, before the item is passed on with kind
     * "albums". This page is then hidden.
     */
    private void playAlbumAt(int position) {
        FragTabGenresTracksDetail f = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = (TiDalTracksBaseItem) albums.get(position);
        item.album_id = item.song_id;
        f.setDetailItem(item, "albums");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
        FragmentNavigator.hideFragment(getActivity(), FragTidalDiscovery.this);
    }

    /**
     * Opens the detail page for the tapped playlist, passing the stored item unchanged with kind
     * "playlists", then hides this page.
     */
    private void playPlaylistAt(int position) {
        FragTabGenresTracksDetail f = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item = (TiDalTracksBaseItem) playlists.get(position);
        f.setDetailItem(item, "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
        FragmentNavigator.hideFragment(getActivity(), FragTidalDiscovery.this);
    }
}
