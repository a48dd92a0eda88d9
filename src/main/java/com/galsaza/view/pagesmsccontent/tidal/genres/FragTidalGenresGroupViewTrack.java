/*
 * Shows one genre's playlists, albums and tracks on a single page, each in its own group that
 * appears only when its list has items. loadGenreContent starts one cached fetch per kind the
 * genre offers, and dataCallback routes each result by its tag into playlistItems, albumItems or
 * trackItems. refreshLists runs once requestsDone reaches requestTotal, then fills the adapters or
 * shows the empty state. Taps on rows open detail pages or build a play queue, and the More labels
 * open full tab pages. onCreateView needs genreItem to be set first through setGenreItem; it
 * inflates and wires the views once, and onActivityCreated then starts loading.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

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
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;
import com.galsaza.service.PlaybackQueueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.tidal.adapter.TidalListAdapter;
import app.tidal.adapter.WhatsNewTrackAdapter;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;

/**
 * Genre page showing grouped playlists, albums and tracks
 */
public class FragTidalGenresGroupViewTrack extends FragTidalBase implements Observer {

    // UI Components
    private Button btnBack = null;
    private Button btnMore = null;
    private TextView tvTitle = null;
    /**
     * Created with the fragment, so it posts to the looper of the thread that builds the fragment;
     * it runs the delayed dialog dismissals and the redraw in update.
     */
    private Handler handler = new Handler();

    private Resources resources = null;

    // Playlists group
    private LinearLayout layoutPlaylists = null;
    private RelativeLayout titlePlaylists = null;
    private TextView tvPlaylistsGroup = null;
    private TextView tvPlaylistsMore = null;
    private ExpendGridView gridPlaylists = null;

    // Albums group
    private LinearLayout layoutAlbums = null;
    private RelativeLayout titleAlbums = null;
    private TextView tvAlbumsGroup = null;
    private TextView tvAlbumsMore = null;
    private ExpendGridView gridAlbums = null;

    // Tracks group
    private LinearLayout layoutTracks = null;
    private RelativeLayout titleTracks = null;
    private TextView tvTracksGroup = null;
    private TextView tvTracksMore = null;
    private ExpendListView listTracks = null;

    // Content container
    private LinearLayout layoutContent = null;
    private RelativeLayout layoutEmpty = null;
    private TextView tvEmpty = null;

    // Data
    private List cachedItems = null;
    private List playlistItems = null;
    private List albumItems = null;
    private List trackItems = null;
    // Request counters belong to this page and are reset for each load
    private int requestTotal;
    private int requestsDone;
    /**
     * Static, so every instance of this page shares one value; it is passed both to the fetches
     * and to the queue URL in playTrack, so the queued page matches the page shown.
     */
    private static int pageIndex;

    // Adapters
    private TidalListAdapter adapterPlaylists = null;
    private TidalListAdapter adapterAlbums = null;
    private WhatsNewTrackAdapter adapterTracks = null;

    // Genre item reference
    private TiDalMainBaseItem genreItem = null;

    /**
     * Opens the per-track menu for a row's more button, with the whole track list turned into
     * AlbumInfo entries.
     */
    WhatsNewTrackAdapter.OnTrackMoreClickListener trackListCallback = new WhatsNewTrackAdapter.OnTrackMoreClickListener() {
        @Override
        public void onTrackMoreClick(int position, List items) {
            // An empty or null list gives no menu at all.
            if (items == null || items.size() <= 0) return;

            int count = items.size();
            // Tracks that fail conversion are left out of itemList, so the menu index moves down
            // once for each dropped track before the tapped one. Example: 5 items, position 3, the
            // item at index 1 fails: itemList holds 4 entries and menuPos becomes 2, still the
            // tapped track.
            int menuPos = position;
            List<AlbumInfo> itemList = new ArrayList<AlbumInfo>();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem track = (TiDalTracksBaseItem) items.get(i);
                AlbumInfo infoItem = TiDalTracksBaseItem.covert2AlbumInfo(track);
                if (infoItem != null) {
                    itemList.add(infoItem);
                } else if (i < position) {
                    menuPos--;
                }
            }

            // The menu has no delete entry but has favorite, artist, album and play-next options,
            // and it is anchored to the tracks list.
            setAlbumInfos(itemList, menuPos);
            setDelOption(false);
            setFavoriteOption();
            setTidalInherit(true);
            setSingerOption(true);
            setAlbumOption(true);
            setNextPlayOptionStatus();
            showDlg(listTracks);
        }
    };

    /**
     * Shared by the back, search and three More controls and tells them apart by identity;
     * bindSlots attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnBack) {
                // The loading dialog is dismissed before the pop so it does not stay over the
                // previous page.
                dismissMusicSourceSpecialDialog();
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == btnMore) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTidalGenresGroupViewTrack.this);
            } else if (v == tvPlaylistsMore) {
                FragTabGenresGridViewTracks f = new FragTabGenresGridViewTracks();
                // Each More page gets this genre wrapped in a one-element list, plus a title and a
                // tag that match the group tapped.
                TiDalMainBaseItem data = genreItem;
                f.setGenreData(Arrays.asList(data), ResourceUtils.getString("tidal_Playlists"), "playlists");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTidalGenresGroupViewTrack.this);
            } else if (v == tvAlbumsMore) {
                FragTabGenresGridViewTracks f = new FragTabGenresGridViewTracks();
                TiDalMainBaseItem data = genreItem;
                f.setGenreData(Arrays.asList(data), ResourceUtils.getString("tidal_Albums"), "albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTidalGenresGroupViewTrack.this);
            } else if (v == tvTracksMore) {
                FragTabGenresListViewTracks f = new FragTabGenresListViewTracks();
                TiDalMainBaseItem data = genreItem;
                f.setTabData(Arrays.asList(data), ResourceUtils.getString("tidal_Tracks"), "tracks");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTidalGenresGroupViewTrack.this);
            }
        }
    };

    /**
     * Handles the fetches started in loadGenreContent. The lists refresh only when the last
     * callback arrives, whatever order they come in.
     */
    TidalApi.ItemListCallback dataCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onError(Throwable throwable) {
            // An error still counts as a finished request, so a single failed kind cannot keep the
            // page waiting; that kind's list keeps its previous value, null on a first load.
            requestsDone++;
            if (requestsDone >= requestTotal)
                refreshLists();
        }

        @Override
        public void onListLoaded(String tag, int total, List items) {
            // The counter moves before the handler check, so the count stays right even when this
            // callback does nothing else.
            requestsDone++;
            if (handler == null) return;
            // The tag is the third argument given to fetchCachedTrackPage, which is how each
            // result reaches its own list.
            if (tag.equals("playlists")) {
                playlistItems = items;
            } else if (tag.equals("albums")) {
                albumItems = items;
            } else if (tag.equals("tracks")) {
                trackItems = items;
            }
            // Example: a genre with playlists and tracks gives requestTotal 2, so the first
            // callback only stores its list and the second triggers the refresh.
            if (requestsDone >= requestTotal)
                refreshLists();
        }
    };

    /**
     * The method to show an album detail
     */
    private void showAlbumDetail(int subPos) {
        FragTabGenresTracksDetail f = new FragTabGenresTracksDetail();
        // subPos indexes albumItems, the same list refreshLists gave to adapterAlbums, so grid
        // positions line up with it.
        f.setDetailItem((TiDalTracksBaseItem) albumItems.get(subPos), "albums");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * Whether the track is currently playing
     */
    private boolean isPlayingTrack(TiDalTracksBaseItem track) {
        // With no current device nothing counts as playing, and playTrack then always builds a new
        // queue.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) return false;
        DeviceInfoExt devInfo = deviceItem.devInfoExt;
        // A track counts as playing when its title, album and artist all equal the device's
        // current album info.
        return devInfo.albumInfo.title.equals(track.title)
                && devInfo.albumInfo.album.equals(track.album)
                && devInfo.albumInfo.artist.equals(track.artist);
    }

    /**
     * The method to show a playlist detail
     */
    private void showPlaylistDetail(int subPos) {
        FragTabGenresTracksDetail f = new FragTabGenresTracksDetail();
        // subPos indexes playlistItems, the list refreshLists gave to adapterPlaylists.
        f.setDetailItem((TiDalTracksBaseItem) playlistItems.get(subPos), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * The method to refresh all list views
     */
    private void refreshLists() {
        // A null list, from a kind that was not requested or whose request failed, is treated the
        // same as an empty one.
        boolean playlistsEmpty = playlistItems == null || playlistItems.size() == 0;
        boolean albumsEmpty = albumItems == null || albumItems.size() == 0;
        boolean tracksEmpty = trackItems == null || trackItems.size() == 0;

        // With nothing in any group the content area is swapped for the empty message and no
        // adapter is touched.
        if (playlistsEmpty && albumsEmpty && tracksEmpty) {
            if (AppConfig.showLoadingDialog) {
                dismissMusicSourceSpecialDialog();
            }
            showEmptyState(true);
            return;
        }

        // Each group is shown or hidden on its own, so a genre with only albums shows just the
        // albums group.
        if (playlistsEmpty) {
            layoutPlaylists.setVisibility(View.GONE);
        } else {
            layoutPlaylists.setVisibility(View.VISIBLE);
            adapterPlaylists.setItems(playlistItems);
            adapterPlaylists.notifyDataSetChanged();
        }

        if (albumsEmpty) {
            layoutAlbums.setVisibility(View.GONE);
        } else {
            layoutAlbums.setVisibility(View.VISIBLE);
            adapterAlbums.setItems(albumItems);
            adapterAlbums.notifyDataSetChanged();
        }

        if (tracksEmpty) {
            layoutTracks.setVisibility(View.GONE);
        } else {
            layoutTracks.setVisibility(View.VISIBLE);
            adapterTracks.setTracks(trackItems);
            adapterTracks.notifyDataSetChanged();
        }

        // Dismissing here ends the loading dialog once the data is in; otherwise the 20-second
        // fallback in loadGenreContent dismisses it.
        if (AppConfig.showLoadingDialog) {
            dismissMusicSourceSpecialDialog();
        }
    }

    /**
     * Load genre content from API
     */
    private void loadGenreContent() {
        // Without a genre no request is made, and onActivityCreated shows the empty state for that
        // case instead.
        if (genreItem == null) return;

        if (AppConfig.showLoadingDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        // Fallback that dismisses the loading dialog after 20 seconds, even if a callback never
        // arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 20000);

        // Content is made visible before loading so the groups can appear as soon as refreshLists
        // runs.
        showEmptyState(false);

        TiDalMainBaseItem genre = genreItem;
        boolean hasPl = genre.hasPlaylists;
        boolean hasAl = genre.hasAlbums;
        boolean hasTr = genre.hasTracks;

        // Counters are reset before any fetch starts because the callbacks compare against them;
        // leaving the old values would let a refresh fire too early or never.
        requestTotal = 0;
        requestsDone = 0;
        if (hasPl) requestTotal++;
        if (hasAl) requestTotal++;
        if (hasTr) requestTotal++;
        // A genre with no playlists, albums or tracks goes straight to refreshLists, which finds
        // all three lists empty.
        if (requestTotal == 0) {
            refreshLists();
            return;
        }

        if (hasPl) {
            // Each request asks for 50 items at pageIndex, and its third argument is the tag
            // dataCallback uses to store the result.
            TidalApi.fetchCachedTrackPage("genres", genre.path, "playlists", "320x214", pageIndex, 50, dataCallback);
        }
        if (hasAl) {
            TidalApi.fetchCachedTrackPage("genres", genreItem.path, "albums", "160x160", pageIndex, 50, dataCallback);
        }
        if (hasTr) {
            TidalApi.fetchCachedTrackPage("genres", genreItem.path, "tracks", "320x320", pageIndex, 50, dataCallback);
        }
    }

    /**
     * The method to show an empty state
     */
    private void showEmptyState(boolean show) {
        if (show) {
            layoutContent.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * The method to show waiting dialog
     */
    private void showWaitingDialog(boolean shouldShow) {
        ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
        if (shouldShow) {
            if (AppConfig.showLoadingDialog) {
                progItem.cxt = getActivity();
                progItem.message = "";
                progItem.visible = true;
                progItem.bNavigationBackClick = true;
                progItem.bAutoDefineDialog = true;
                showMusicSourceSpecialLoadingDialog(progItem);
            }

            // The dialog is dismissed after 3 seconds whether or not anything else closes it
            // first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.showLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                }
            }, 3000);
        }
    }

    /**
     * The method to play a track
     */
    private void playTrack(final int pos) {
        // A new queue is built in alarm mode or when the tapped track is not the one already
        // playing; tapping the playing track only restores the page without a dialog.
        if (bAlarmMode || !isPlayingTrack((TiDalTracksBaseItem) trackItems.get(pos))) {
            List list = trackItems;
            if (list != null && list.size() > 0) {
                int count = list.size();
                // Same index adjustment as in the track menu: each track before pos that fails
                // conversion moves the queue position down by one.
                int queuePos = pos;
                List<AlbumInfo> sourceList = new ArrayList<AlbumInfo>();
                for (int idx = 0; idx < count; idx++) {
                    TiDalTracksBaseItem item = (TiDalTracksBaseItem) list.get(idx);
                    AlbumInfo track = TiDalTracksBaseItem.covert2AlbumInfo(item);
                    if (track != null) {
                        sourceList.add(track);
                    } else if (idx < pos) {
                        queuePos--;
                    }
                }
                String name = tvTitle.getText().toString();
                // The search URL is built with the same genre path, tag, page index and size as
                // the tracks fetch, so the queue refers to the page on screen.
                String soUrl = TidalUrlBuilder.tracksPageUrl("genres", genreItem.path, "tracks", pageIndex, 50);
                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = name;
                sourceItem.Source = "Tidal";
                sourceItem.SearchUrl = soUrl;
                sourceItem.isRadio = false;

                if (bAlarmMode) {
                    // In alarm mode the source name puts the tapped item before the page title,
                    // and the queue is stored as an alarm instead of being played.
                    sourceItem.Name = list.get(pos) + " - " + name;
                    setAlarm(sourceItem, sourceList, queuePos);
                } else {
                    TiDalGetUserInfoItem tuInfo = TidalSession.getInstance().getUserInfo();
                    // The user id is attached only when the session's user info carries the
                    // "Auto_Define" message.
                    if (tuInfo != null && tuInfo.msg != null && tuInfo.msg.equals("Auto_Define")) {
                        sourceItem.userID = tuInfo.userId;
                    }
                    PlaybackQueueHelper.playSourceList(sourceItem, sourceList, queuePos);
                    withWaiting3sShowing();
                }
            }
        } else {
            showWaitingDialog(false);
        }
    }

    /**
     * The method to apply icon themes
     */
    private void applyIconTheme() {
        // Group icons are tinted with the primary text color, while labels and the More arrow use
        // the title text color.
        int tintText = ThemeColors.titleTextColor;
        int tintIcon = ThemeColors.primaryTextColor;

        // Tint playlists title icon
        Drawable iconPlaylistGroup = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
        iconPlaylistGroup = ResourceUtils.tintDrawable(WAApplication.instance, iconPlaylistGroup, tintIcon);
        if (iconPlaylistGroup != null) {
            iconPlaylistGroup.setBounds(0, 0, iconPlaylistGroup.getMinimumWidth(), iconPlaylistGroup.getMinimumHeight());
            tvPlaylistsGroup.setCompoundDrawables(iconPlaylistGroup, null, null, null);
        }
        tvPlaylistsGroup.setTextColor(tintText);

        // Tint more buttons for all three
        Drawable iconMore = resources.getDrawable(R.drawable.select_icon_menu_local_more);
        iconMore = ResourceUtils.tintDrawable(WAApplication.instance, iconMore, ThemeColors.titleTextColor);
        // One tinted drawable object is shared by all three More labels; its bounds are set again
        // before each use.
        if (iconMore != null) {
            iconMore.setBounds(0, 0, iconMore.getMinimumWidth(), iconMore.getMinimumHeight());
            tvPlaylistsMore.setCompoundDrawables(null, null, iconMore, null);
        }
        tvPlaylistsMore.setTextColor(tintText);

        // Tint albums title icon
        Drawable iconAlbumGroup = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        iconAlbumGroup = ResourceUtils.tintDrawable(WAApplication.instance, iconAlbumGroup, tintIcon);
        if (iconAlbumGroup != null) {
            iconAlbumGroup.setBounds(0, 0, iconAlbumGroup.getMinimumWidth(), iconAlbumGroup.getMinimumHeight());
            tvAlbumsGroup.setCompoundDrawables(iconAlbumGroup, null, null, null);
        }
        tvAlbumsGroup.setTextColor(tintText);

        if (iconMore != null) {
            iconMore.setBounds(0, 0, iconMore.getMinimumWidth(), iconMore.getMinimumHeight());
            tvAlbumsMore.setCompoundDrawables(null, null, iconMore, null);
        }
        tvAlbumsMore.setTextColor(tintText);

        // Tint tracks title icon
        Drawable iconTrackGroup = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
        iconTrackGroup = ResourceUtils.tintDrawable(WAApplication.instance, iconTrackGroup, tintIcon);
        if (iconTrackGroup != null) {
            iconTrackGroup.setBounds(0, 0, iconTrackGroup.getMinimumWidth(), iconTrackGroup.getMinimumHeight());
            tvTracksGroup.setCompoundDrawables(iconTrackGroup, null, null, null);
        }
        tvTracksGroup.setTextColor(tintText);

        if (iconMore != null) {
            iconMore.setBounds(0, 0, iconMore.getMinimumWidth(), iconMore.getMinimumHeight());
            tvTracksMore.setCompoundDrawables(null, null, iconMore, null);
        }
        tvTracksMore.setTextColor(tintText);
    }

    /**
     * Update theme
     */
    private void updateTheme() {
        // Runs from initUtils, after initView has found the views it tints.
        applyIconTheme();
    }

    @Override
    public void bindSlots() {
        // Relies on initView having created every view and adapter; onCreateView calls them in
        // that order.
        btnBack.setOnClickListener(clickListener);
        btnMore.setOnClickListener(clickListener);

        tvPlaylistsMore.setOnClickListener(clickListener);
        tvAlbumsMore.setOnClickListener(clickListener);
        tvTracksMore.setOnClickListener(clickListener);

        adapterPlaylists.setOnItemClickListener(new TidalListAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(int subPos) {
                showPlaylistDetail(subPos);
            }
        });

        adapterAlbums.setOnItemClickListener(new TidalListAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(int subPos) {
                showAlbumDetail(subPos);
            }
        });

        adapterTracks.setRowClickListener(new WhatsNewTrackAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int subPos) {
                playTrack(subPos);
            }
        });

        // Rows and their more buttons take separate listeners: a row plays from that track, the
        // button opens the track menu.
        adapterTracks.setTrackMoreListener(trackListCallback);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        updateTheme();
    }

    @Override
    public void initView() {
        // Application resources are used, so the icons do not depend on the fragment being
        // attached.
        resources = WAApplication.instance.getResources();

        btnBack = (Button) cview.findViewById(R.id.vback);
        tvTitle = (TextView) cview.findViewById(R.id.vtitle);
        btnMore = (Button) cview.findViewById(R.id.vmore);
        // The header more button is made visible here; it opens the search page.
        btnMore.setVisibility(View.VISIBLE);

        initPageView(cview);
        // The title comes from genreItem, so setGenreItem must be called before the view is
        // created.
        tvTitle.setText(genreItem == null ? "" : genreItem.name);

        // Playlists
        layoutPlaylists = (LinearLayout) cview.findViewById(R.id.content_playlists);
        titlePlaylists = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
        tvPlaylistsGroup = (TextView) cview.findViewById(R.id.grounp_playlists);
        tvPlaylistsMore = (TextView) cview.findViewById(R.id.vmore_playlists);
        gridPlaylists = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);
        tvPlaylistsMore.setText(ResourceUtils.getString("tidal_More"));
        adapterPlaylists = new TidalListAdapter(getActivity(), "playlists", 4);
        gridPlaylists.setAdapter(adapterPlaylists);
        tvPlaylistsGroup.setText(ResourceUtils.getString("tidal_Playlists").toUpperCase());
        // Each group starts hidden and is shown only by refreshLists once its list has items.
        layoutPlaylists.setVisibility(View.GONE);

        // Albums
        layoutAlbums = (LinearLayout) cview.findViewById(R.id.content_albums);
        titleAlbums = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        tvAlbumsGroup = (TextView) cview.findViewById(R.id.grounp_albums);
        tvAlbumsMore = (TextView) cview.findViewById(R.id.vmore_albums);
        gridAlbums = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        tvAlbumsMore.setText(ResourceUtils.getString("tidal_More"));
        adapterAlbums = new TidalListAdapter(getActivity(), "albums", 4);
        gridAlbums.setAdapter(adapterAlbums);
        tvAlbumsGroup.setText(ResourceUtils.getString("tidal_Albums").toUpperCase());
        layoutAlbums.setVisibility(View.GONE);

        // Tracks
        layoutTracks = (LinearLayout) cview.findViewById(R.id.content_tracks);
        titleTracks = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        tvTracksGroup = (TextView) cview.findViewById(R.id.grounp_tracks);
        tvTracksMore = (TextView) cview.findViewById(R.id.vmore_tracks);
        listTracks = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);
        tvTracksMore.setText(ResourceUtils.getString("tidal_More"));
        adapterTracks = new WhatsNewTrackAdapter(getActivity(), 10);
        // In alarm mode the per-track more button is hidden, so the track menu cannot open there.
        adapterTracks.setHideMoreButton(bAlarmMode);
        listTracks.setAdapter(adapterTracks);
        tvTracksGroup.setText(ResourceUtils.getString("tidal_Tracks").toUpperCase());
        layoutTracks.setVisibility(View.GONE);

        // Content container
        layoutContent = (LinearLayout) cview.findViewById(R.id.layout_content);
        layoutEmpty = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        tvEmpty = (TextView) cview.findViewById(R.id.emtpy_textview);
        tvEmpty.setText(ResourceUtils.getString("tidal_NO_Result"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A page with no genre skips loading and goes straight to the empty message.
        if (genreItem == null) {
            showEmptyState(true);
        } else {
            loadGenreContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater pInflate, ViewGroup pContainer, Bundle pSavedInstanceState) {
        // The view is inflated and wired only once; later calls return the same view, so the
        // adapters and loaded lists remain after a back navigation.
        if (cview == null) {
            cview = pInflate.inflate(R.layout.frag_tidal_universe, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    /**
     * Set genre item data
     */
    public void setGenreItem(TiDalMainBaseItem item) {
        // A null item is ignored, so any genre set earlier stays in place.
        if (item == null) return;
        genreItem = item;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;
            // When a fragment-hide message arrives, the track rows are redrawn on the handler's
            // thread; other message types pass only to the base class.
            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapterTracks != null) {
                            adapterTracks.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
