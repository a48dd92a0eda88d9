/*
 * Shows a signed-in user's saved music in four tabs (playlists, artists, albums, tracks) and lets
 * the user open, play, preset, delete or create entries. Switching a tab sets currentTab and
 * rebuilds the content area with a fresh TidalTracksAdapter2: a list for tabs 0 and 3, a grid for
 * tabs 1 and 2. It then either shows cached items or starts a TidalApi request. Results come back
 * through playlistsCallback and contentCallback, which drop answers that no longer match
 * currentTab and hand items to showItems; showItems posts to mainHandler and routes them to
 * updateListItems or updateGridItems. The tracks tab adds a header whose play and preset buttons
 * drive playback from trackItems and the device's reported DLNA status. Playlists come from two
 * chained requests whose results are merged, with a synthetic "create new playlist" row put first.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableGridView;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.dlg.InputDialog3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalTracksAdapter2;
import blur.BannerBlur;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import config.AppConfig;
import config.ThemeColors;
import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;

/**
 * Registered as an Observer; update() reacts to menu hide events and to reload messages for single
 * tabs.
 */
public class FragTabMyMusicMain extends FragTidalBase implements Observer {
    private LinearLayout tabHostLayout;
    public static List cachedMyMusicArtists;
    public static List cachedMyMusicTracks;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private RelativeLayout containerLayout = null;
    /**
     * Set by the pull-up handler on the tracks tab just before loadContent, which clears it after
     * sending its request; initUtils also clears it.
     */
    private boolean loadingMore = false;
    /**
     * Built with the no-argument Handler constructor, so posted work runs on the looper of the
     * thread that created the fragment. Callbacks post their UI work here, and the loaders also
     * post timed dismissals of the loading dialog.
     */
    private Handler mainHandler = new Handler();
    private RadioGroup tabRadioGroup = null;
    private RadioButton playlistsRadio = null;
    private RadioButton artistsRadio = null;
    private RadioButton albumsRadio = null;
    private RadioButton tracksRadio = null;
    /**
     * Index of the selected tab: 0 playlists, 1 artists, 2 albums, 3 tracks. Callbacks compare
     * against it to discard results for a tab that is no longer showing, and rebuildContentView
     * picks the list or grid layout from it.
     */
    private int currentTab = 0;
    private Resources resources = null;
    /**
     * Result of the first playlists request (fetchCachedAlbumPage); it is placed after
     * playlistItems when the two halves are merged.
     */
    private List userPlaylistItems = null;
    /**
     * Result of the second, chained playlists request; it is placed first in the merged list.
     */
    private List playlistItems = null;
    private List artistItems = null;
    private List albumItems = null;
    /**
     * Backs the tracks tab and is also the source for playback, presets, the header image (its
     * first item) and the now-playing check. A successful non-empty load replaces it wholesale,
     * and each successful delete removes one entry.
     */
    private List trackItems = null;
    /**
     * Read from the session in initView. Its userId and sessionId go into requests, with empty
     * strings when it is null, except in createPlaylist, which reads it directly.
     */
    private TiDalGetUserInfoItem userInfo = null;

    /**
     * A fragment-hide menu event while on the tracks tab re-shows the cached tracks, which also
     * refreshes the play button, but only if the list adapter exists and tracks are loaded. Reload
     * messages clear the cached list for playlists, artists or albums and fetch it again; no
     * reload message for tracks is handled here.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject playMenuObject = (MessageMenuObject) data;
            if (playMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (currentTab == 3) {
                    TidalTracksAdapter2 adapter = findListAdapter();
                    if (adapter == null) return;
                    if (trackItems == null || trackItems.size() <= 0) return;
                    showItems(trackItems);
                }
            }
        } else if (data instanceof MessageItem) {
            MessageItem item = (MessageItem) data;
            if (item.getType() == MessageType.Type_My_Music_Playlists) {
                // Both playlist halves are cleared because the merged view is built from them.
                // loadUserPlaylists refills userPlaylistItems and then chains the request that
                // refills playlistItems.
                if (userPlaylistItems != null) userPlaylistItems.clear();
                if (playlistItems != null) playlistItems.clear();
                loadUserPlaylists("playlists");
            } else if (item.getType() == MessageType.Type_My_Music_Artist) {
                if (artistItems != null) artistItems.clear();
                loadContent("artists", "320x214");
            } else if (item.getType() == MessageType.Type_My_Music_Album) {
                if (albumItems != null) albumItems.clear();
                loadContent("albums", "160x160");
            }
        }
    }

    /**
     * Shared by the top bar buttons and the track header buttons. It dispatches by comparing the
     * clicked view with the stored fields, so those fields must point at the views currently on
     * screen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                // The loading dialog is dismissed first so it is not left showing after the page
                // is popped.
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain fragdevsetting = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragdevsetting, true);
                // After the search page is pushed, this fragment is passed to onFragmentAttached,
                // as in the other navigations from this page.
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabMyMusicMain.this);
            } else if (v == heartButton) {
                // the heart button has no action on this page
            } else if (v == presetButton) {
                presetMyMusic(v);
            } else if (v == playButton) {
                togglePlayback();
            }
        }
    };


    /**
     * Both playlist caches are reset, and the playlists tab (currentTab starts at 0) is loaded
     * once the activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userPlaylistItems = null;
        playlistItems = null;
        loadUserPlaylists("playlists");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root view is reused. It is detached from its old parent first, because Android
        // throws when a view that already has a parent is added again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_mymisic_main, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup vg = (ViewGroup) cview.getParent();
                vg.removeView(cview);
            }
        }
        // initView must run first, because bindSlots and initUtils use the views it looks up.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Only the top bar buttons and the tab group get listeners here. The header buttons get theirs
     * in createHeaderView, because the header is recreated on every rebuild of the tracks tab.
     */
    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets currentTab before rebuildContentView, because the rebuild
                // chooses list, grid and header from it. It is also set before any load, because
                // the callbacks discard results whose tab no longer matches.
                if (checkedId == playlistsRadio.getId()) {
                    currentTab = 0;
                    rebuildContentView();
                    // Cached playlists are reused only when userPlaylistItems is non-empty. For
                    // example, 2 playlistItems plus 3 user playlists give 5 rows, and showItems
                    // prepends the create row for 6. An empty user half triggers a full reload
                    // even if playlistItems is cached.
                    if (userPlaylistItems != null && userPlaylistItems.size() > 0) {
                        List temp = new ArrayList();
                        if (playlistItems != null) {
                            temp.addAll(playlistItems);
                        }
                        if (userPlaylistItems != null) {
                            temp.addAll(userPlaylistItems);
                        }
                        showItems(temp);
                    } else {
                        loadUserPlaylists("playlists");
                    }
                } else if (checkedId == artistsRadio.getId()) {
                    currentTab = 1;
                    rebuildContentView();
                    if (artistItems != null && artistItems.size() > 0) {
                        showItems(artistItems);
                    } else {
                        loadContent("artists", "320x214");
                    }
                } else if (checkedId == albumsRadio.getId()) {
                    currentTab = 2;
                    rebuildContentView();
                    // Albums are always fetched again on selection, while the other tabs reuse
                    // non-empty cached results.
                    loadContent("albums", "160x160");
                } else if (checkedId == tracksRadio.getId()) {
                    currentTab = 3;
                    rebuildContentView();
                    if (trackItems != null && trackItems.size() > 0) {
                        // The first track's artwork feeds the blurred header that
                        // rebuildContentView has just recreated.
                        loadHeaderImage(((TiDalTracksBaseItem) trackItems.get(0)).albumArtURI);
                        showItems(trackItems);
                    } else {
                        loadContent("tracks", "320x320");
                    }
                }
                // The highlight is redone on every change; for an id matching none of the four
                // buttons, currentTab keeps its previous value.
                checkState(currentTab);
            }
        });
    }

    /**
     * Kept in a field so the listener callbacks can dismiss the same dialog instance they belong
     * to.
     */
    InputDialog3 createPlaylistDialog = null;

    /**
     * Builds a new dialog on each call; it opens only from a tap on the synthetic create row of
     * the playlists tab.
     */
    private void show_CreatePlaylist_Dialog() {
        createPlaylistDialog = new InputDialog3(getActivity(), R.style.CustomDialog);
        createPlaylistDialog.setTitleText(ResourceUtils.getString("tidal_Create_New_Playlist"));
        createPlaylistDialog.setMessageText(ResourceUtils.getString("tidal_Enter_a_name_for_the_new_playlist"));
        createPlaylistDialog.setCancelStyle(ResourceUtils.getString("tidal_Cancel"), ThemeColors.selectedTextColor);
        createPlaylistDialog.setConfirmStyle(ResourceUtils.getString("tidal_Create"), ThemeColors.selectedTextColor);
        createPlaylistDialog.setConfirmEnabled(true);
        createPlaylistDialog.setListener(new InputDialog3.InputListener() {
            @Override
            public void onConfirm(String inputName) {
                createPlaylistDialog.dismiss();
                // A blank name is dropped after the dialog closes, so nothing is sent and no tip
                // is shown.
                if (StringUtils.isBlank(inputName)) return;
                createPlaylist(inputName);
            }

            @Override
            public void onCancel() {
                createPlaylistDialog.dismiss();
            }
        });
        // The text hook is empty, so the confirm button stays enabled as set above whatever is
        // typed.
        createPlaylistDialog.setTextChangeListener(new InputDialog3.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, Button confirmBtn) {

            }
        });
        createPlaylistDialog.show();
    }


    /**
     * In alarm mode the button sets an alarm for the first track through playTrackAt. Otherwise,
     * when the device is playing one of these tracks, it steps the DLNA status: STOPPED plays,
     * PLAYING pauses, PAUSED_PLAYBACK plays, and any other status is left as it is. When the
     * device is playing something else, the whole list starts from the first track.
     */
    private void togglePlayback() {
        DeviceItem d = WAApplication.instance.currentDevice;
        if (d == null) return;
        if (bAlarmMode) {
            playTrackAt(0);
            return;
        }

        DeviceInfoExt devInfoExt = d.devInfoExt;
        boolean myMisicPlaying = isDevicePlayingMyMusic();
        if (myMisicPlaying) {
            String status = devInfoExt.getDlnaPlayStatus();
            if (status.equals("STOPPED")) {
                DeviceService provider = WAApplication.instance.getServerProvider();
                if (provider == null) return;
                provider.play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                DeviceService provider = WAApplication.instance.getServerProvider();
                if (provider == null) return;
                provider.pause();
                status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
                DeviceService provider = WAApplication.instance.getServerProvider();
                if (provider == null) return;
                provider.play();
                status = "PLAYING";
            }
            // The new status is stored locally at once so the icon changes without waiting for the
            // device to report it. When no service provider exists, the method has already
            // returned and nothing changes.
            devInfoExt.setDlnaPlayStatusByLocal(status);
            updatePlayButtonIcon(status);
        } else {
            playTrackAt(0);
        }
    }

    /**
     * Replaces everything in containerLayout with a fresh layout and a new, empty adapter, so
     * callers must show items again afterwards. Tabs 0 and 3 get a pull-to-refresh list and tabs 1
     * and 2 a grid; the pull listener is attached to vptrBox in both cases.
     */
    private void rebuildContentView() {
        final TidalTracksAdapter2 adapter = new TidalTracksAdapter2(getActivity());
        adapter.setHideMore(bAlarmMode);

        if (containerLayout != null) {
            containerLayout.removeAllViews();
        }

        if (currentTab == 0 || currentTab == 3) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View c = inflater.inflate(R.layout.frag_xmly_pagesearch_base, null);
            TextView hintView = (TextView) c.findViewById(R.id.vptr_hint_loading);
            if (null != hintView) {
                hintView.setText(ResourceUtils.getString("tidal_Loading____"));
            }
            // The layout is added under cview before initPTRBox(cview), so it is in place when
            // that call runs; vptrList, vptrGrid and vptrBox are used right after it.
            containerLayout.addView(c);
            initPTRBox(cview);

            // The header is added before setAdapter, because older ListView versions reject
            // addHeaderView once an adapter is set. It also makes getAdapter return a
            // HeaderViewListAdapter, which toListAdapter unwraps.
            if (currentTab == 3) {
                View clazz = createHeaderView();
                vptrList.addHeaderView(clazz);

            }

            vptrList.setAdapter(adapter);

            vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (currentTab == 0) {
                        FragTabGenresTracksDetail fragDetail = new FragTabGenresTracksDetail();
                        // The playlists list has no header, so the click position indexes the
                        // adapter's items directly; position 0 is the create row that showItems
                        // inserted.
                        TiDalTracksBaseItem item = adapter.getItems().get(position);
                        if (item.bCreateNewPlaylist) {
                            show_CreatePlaylist_Dialog();
                        } else {
                            // A playlist counts as user-created when its mtype equals "USER" after
                            // upper-casing, so "user" matches too. That flag is passed to the
                            // detail page.
                            boolean userCreated = ((TiDalPlaylistsTracksItem) item).mtype.toUpperCase().equals("USER".toUpperCase());
                            fragDetail.setDetailItem(item, "playlists", userCreated, false);
                            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragDetail, true);
                            FragmentNavigator.onFragmentAttached(getActivity(), FragTabMyMusicMain.this);
                        }
                    } else if (currentTab == 3) {
                        // the list header occupies position 0
                        if (position < 1) return;
                        // For example, position 1 plays track index 0 and position 5 plays index
                        // 4.
                        playTrackAt(position - 1);
                    }
                }
            });

            // The row's more button converts every row to AlbumInfo, skipping rows that convert to
            // null, and opens the options dialog at the tapped position. Delete, favorite, singer,
            // album and next-play options are enabled; delTidalFavorites below reads the chosen
            // row back from dlgSongOptions.
            adapter.setOnMoreListener(new TidalTracksAdapter2.OnTrackMoreListener() {
                @Override
                public void onMoreClick(int position, List items) {
                    if (items != null && items.size() > 0) {
                        int count = items.size();
                        List<AlbumInfo> theItems = new ArrayList<AlbumInfo>();
                        for (int i = 0; i < count; i++) {
                            TiDalTracksBaseItem item = (TiDalTracksBaseItem) items.get(i);
                            AlbumInfo itm = TiDalTracksBaseItem.covert2AlbumInfo(item);
                            if (itm != null) {
                                theItems.add(itm);
                            }
                        }
                        setAlbumInfos(theItems, position);
                        setDelOption(true);
                        setFavoriteOption();
                        setTidalInherit(true);
                        setSingerOption(true);
                        setAlbumOption(true);
                        setNextPlayOptionStatus();
                        showDlg(vptrList);
                    }
                }
            });

        } else {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View c = inflater.inflate(R.layout.frag_gridview_downrefresh_base, null);
            TextView hintView = (TextView) c.findViewById(R.id.vptr_hint_loading);
            if (null != hintView) {
                hintView.setText(ResourceUtils.getString("tidal_Loading____"));
            }
            containerLayout.addView(c);
            initPTRBox(cview);
            vptrGrid.setBackgroundColor(ThemeColors.backgroundColor);
            vptrGrid.setAdapter(adapter);

            vptrGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (currentTab == 1) {
                        if (artistItems == null || artistItems.size() <= 0) return;
                        // The artist page is built from the tapped item's artist name, Singer_ID
                        // and artwork; nothing opens while the artist cache is empty.
                        TiDalTracksBaseItem item = (TiDalTracksBaseItem) (artistItems.get(position));
                        if (item == null) return;
                        FragTidalArtistDetail detail = new FragTidalArtistDetail();
                        TiDalMainBaseItem mainItem = new TiDalMainBaseItem();
                        mainItem.name = item.artist;
                        mainItem.id = ((AlbumInfo) item).Singer_ID;
                        mainItem.imgUrl = item.albumArtURI;
                        detail.setArtistInfo(mainItem, "artists");
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                    } else if (currentTab == 2) {
                        FragTabGenresTracksDetail fragDetail = new FragTabGenresTracksDetail();
                        // Albums open in the genre detail page with the "albums" kind. Grid
                        // positions index albumItems directly because the grid has no header.
                        fragDetail.setDetailItem((TiDalTracksBaseItem) (albumItems.get(position)), "albums", false, true);
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragDetail, true);

                    }
                    FragmentNavigator.onFragmentAttached(getActivity(), FragTabMyMusicMain.this);
                }
            });
        }

        // A pull-down only ends the refresh animation, without reloading. A pull-up on the tracks
        // tab with tracks loaded sets loadingMore and fetches tracks again; on the other tabs it
        // only ends the animation.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The indicator is completed before any request is sent, so it never waits on the
                // network.
                pullToRefreshLayout.loadmoreCompleted();
                if (currentTab == 3) {
                    if (trackItems == null || trackItems.size() <= 0) return;
                    loadingMore = true;
                    loadContent("tracks", "320x320");
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }
        });


    }

    /**
     * Returns the TidalTracksAdapter2 set on a grid, unwrapping it when Android has wrapped it in
     * a HeaderViewListAdapter; a null grid gives null.
     */
    public TidalTracksAdapter2 toGridAdapter(GridView gridView) {
        if (null == gridView) {
            return null;
        }
        ListAdapter adapter = gridView.getAdapter();
        return (adapter instanceof HeaderViewListAdapter) ? (TidalTracksAdapter2) ((HeaderViewListAdapter) adapter).getWrappedAdapter() : (TidalTracksAdapter2) adapter;
    }

    /**
     * Same unwrapping for lists. It matters on the tracks tab, where the header makes getAdapter
     * return the wrapper instead of the adapter set in rebuildContentView.
     */
    public TidalTracksAdapter2 toListAdapter(ListView list) {
        if (null == list) {
            return null;
        }
        ListAdapter adapter = list.getAdapter();
        return (adapter instanceof HeaderViewListAdapter) ? (TidalTracksAdapter2) ((HeaderViewListAdapter) adapter).getWrappedAdapter() : (TidalTracksAdapter2) adapter;
    }

    /**
     * First half of the playlists load; results are ignored unless tab 0 is still selected. On
     * success the items become userPlaylistItems and a second request goes out to contentCallback,
     * whose tab-0 branch stores playlistItems and shows the merge. On error, cached user playlists
     * are shown merged if there are any, otherwise the empty view.
     */
    TidalApi.ItemListCallback playlistsCallback = new TidalApi.ItemListCallback() {

        @Override
        public void onError(Throwable error) {
            if (currentTab != 0) return;
            if (mainHandler == null) return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.showLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    if (userPlaylistItems != null && userPlaylistItems.size() > 0) {
                        List temp = new ArrayList();
                        if (playlistItems != null) {
                            temp.addAll(playlistItems);
                        }
                        if (userPlaylistItems != null) {
                            temp.addAll(userPlaylistItems);
                        }
                        showItems(temp);
                    } else {
                        showEmptyView(true);
                    }
                }
            });


        }

        @Override
        public void onListLoaded(String type, int index, List items) {
            if (currentTab != 0) return;
            userPlaylistItems = items;
            // Chains the second request with the type received here. contentCallback's tab-0
            // branch accepts only results whose type is "playlists".
            TidalApi.fetchCachedArtistPage(userInfo == null ? "" : userInfo.userId, userInfo == null ? "" : userInfo.sessionId, type, "320x214", contentCallback);
        }
    };

    /**
     * Shared by all tab loads. Each success branch checks both currentTab and the type, so a late
     * answer for a tab the user has left is dropped. A failure keeps showing the current tab's
     * cached list when there is one, otherwise the empty view.
     */
    TidalApi.ItemListCallback contentCallback = new TidalApi.ItemListCallback() {

        @Override
        public void onError(Throwable error) {
            if (currentTab == 0) {
                if (mainHandler == null) return;
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (AppConfig.showLoadingDialog) {
                            dismissMusicSourceSpecialDialog();
                        }
                        if (userPlaylistItems != null && userPlaylistItems.size() > 0) {
                            List temp = new ArrayList();
                            if (playlistItems != null) {
                                temp.addAll(playlistItems);
                            }
                            if (userPlaylistItems != null) {
                                temp.addAll(userPlaylistItems);
                            }
                            showItems(temp);
                        } else {
                            showEmptyView(true);
                        }
                    }
                });
            } else if (currentTab == 1) {
                // Without a handler, the dialog is dismissed directly and nothing else is shown.
                if (mainHandler == null) {
                    if (AppConfig.showLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    return;
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (artistItems != null && artistItems.size() > 0) {
                            showItems(artistItems);
                        } else {
                            if (AppConfig.showLoadingDialog) {
                                dismissMusicSourceSpecialDialog();
                            }
                            showEmptyView(true);
                        }
                    }
                });
            } else if (currentTab == 2) {
                if (mainHandler == null) {
                    if (AppConfig.showLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    return;
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (albumItems != null && albumItems.size() > 0) {
                            showItems(albumItems);
                        } else {
                            if (AppConfig.showLoadingDialog) {
                                dismissMusicSourceSpecialDialog();
                            }
                            showEmptyView(true);
                        }
                    }
                });
            } else if (currentTab == 3) {
                if (mainHandler == null) {
                    if (AppConfig.showLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    return;
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (trackItems != null && trackItems.size() > 0) {
                            showItems(trackItems);
                        } else {
                            if (AppConfig.showLoadingDialog) {
                                dismissMusicSourceSpecialDialog();
                            }
                            showEmptyView(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onListLoaded(String type, int index, List items) {
            if (currentTab == 0) {
                if (!type.equals("playlists")) return;
                // The empty view is shown only when both playlist halves are empty. For example, 0
                // new items with 3 cached user playlists still shows those 3 rows plus the create
                // row.
                if ((items == null || items.size() <= 0)
                        && (userPlaylistItems == null || userPlaylistItems.size() <= 0)
                        ) {
                    showEmptyView(true);
                    return;
                }
                showEmptyView(false);
                playlistItems = items;
                List temp = new ArrayList();
                if (playlistItems != null) {
                    temp.addAll(playlistItems);
                }
                if (userPlaylistItems != null) {
                    temp.addAll(userPlaylistItems);
                }
                showItems(temp);
            } else if (currentTab == 1) {
                if (!type.equals("artists")) return;
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                // An empty reply leaves any cached artists on screen and shows the empty view only
                // when nothing is cached; the albums and tracks branches below do the same.
                if (items == null || items.size() <= 0) {
                    if (artistItems == null || artistItems.size() <= 0)
                        showEmptyView(true);
                    return;
                } else {
                    showEmptyView(false);
                    artistItems = items;
                    showItems(artistItems);
                }
            } else if (currentTab == 2) {
                if (!type.equals("albums")) return;
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                if (items == null || items.size() <= 0) {
                    if (albumItems == null || albumItems.size() <= 0)
                        showEmptyView(true);
                    return;
                } else {
                    showEmptyView(false);
                    albumItems = items;
                    showItems(albumItems);
                }
            } else if (currentTab == 3) {
                if (!type.equals("tracks")) return;
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                if (items == null || items.size() <= 0) {
                    if (trackItems == null || trackItems.size() <= 0)
                        showEmptyView(true);
                    return;
                } else {
                    showEmptyView(false);
                    trackItems = items;
                    // For tracks, the header art is refreshed from the new first track before the
                    // list is shown.
                    if (trackItems != null && trackItems.size() > 0)
                        loadHeaderImage(((TiDalTracksBaseItem) trackItems.get(0)).albumArtURI);
                    showItems(trackItems);
                }
            }
        }
    };

    /**
     * Syncs the play button with the device, using its reported status when it is playing one of
     * these tracks and STOPPED otherwise, then redraws the list. Expects trackItems to be
     * non-null; updateListItems calls it only on the tracks tab. Returns without redrawing when no
     * device is selected.
     */
    public void refreshTrackList() {
        if (trackItems.size() > 0) {
            // region >>play button
            DeviceItem d = WAApplication.instance.currentDevice;
            if (d == null) return;
            DeviceInfoExt devInfoExt = d.devInfoExt;
            boolean myMisicPlaying = isDevicePlayingMyMusic();
            if (myMisicPlaying) {
                String status = devInfoExt.getDlnaPlayStatus();
                updatePlayButtonIcon(status);
            } else {
                updatePlayButtonIcon("STOPPED");
            }
            // endregion
        }

        BaseAdapter adapter = findListAdapter();
        if (null == adapter) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts the playlists load. The loading dialog is shown when configured, and a 20-second
     * timer dismisses it. The request is posted to mainHandler with the fixed arguments 0 and 999
     * and playlistsCallback, and userInfo is read when the posted task runs.
     */
    private void loadUserPlaylists(final String url) {
        if (AppConfig.showLoadingDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        // This timer is never removed, so it fires 20 seconds after each call even when results
        // arrived first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 20 * 1000);

        showEmptyView(false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String uid = "";
                String sessionid = "";
                if (userInfo != null) {
                    uid = userInfo.userId;
                    sessionid = userInfo.sessionId;
                }
                TidalApi.fetchCachedAlbumPage(uid, url, sessionid, "320x214", 0, 999, playlistsCallback);
            }
        });
    }

    /**
     * Loads one tab's items for the given image size string and passes the results to
     * contentCallback, with a 15-second dialog timeout. The same fixed arguments, 0 and 9999, are
     * sent on a pull-up reload as on a first load, and a non-empty reply replaces the tab's list.
     */
    private void loadContent(String url, String sizes) {
        if (AppConfig.showLoadingDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 15 * 1000);

        showEmptyView(false);
        int nextIndex = 0;
        if (loadingMore) {
            if (trackItems != null) {
                nextIndex = trackItems.size();
            }
        }

        String uid = "";
        String sessionid = "";
        if (userInfo != null) {
            uid = userInfo.userId;
            sessionid = userInfo.sessionId;
        }
        TidalApi.fetchCachedSearch(uid, url, sessionid, sizes, 0, 9999, contentCallback);
        loadingMore = false;
    }

    /**
     * Saves the loaded tracks as a preset through doPresetAlbums and does nothing when no tracks
     * are loaded. At least one track must convert to AlbumInfo, because the first converted item
     * supplies the artwork. The queue name is the localized "My Music" title with the local time
     * appended, and the login name comes from the session user for selectedUUID.
     */
    private void presetMyMusic(View v) {
        if (trackItems == null || trackItems.size() <= 0) return;

        List<AlbumInfo> itemsAlbum = new ArrayList<>();
        int count = trackItems.size();
        for (int i = 0; i < count; i++) {
            TiDalTracksBaseItem item = (TiDalTracksBaseItem) trackItems.get(i);
            AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(item);
            if (albumInfo != null) {
                itemsAlbum.add(albumInfo);
            }
        }

        // The source URL is built from the user id, or from an empty id when userInfo is null.
        String url = TidalUrlBuilder.buildUserUrl(userInfo == null ? "" : userInfo.userId);
        String name = ResourceUtils.getString("tidal_My_Music");
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = v;
        item.search_id = 0;
        item.searchUrl = url;
        item.title = name;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = itemsAlbum.get(0).albumArtURI;
        item.albumlist = itemsAlbum;
        item.queueName = name + PresetModeItem.getLocalFormatTime();
        item.sourceType = "Tidal";
        item.isRadio = false;
        item.loginUserName = TidalSession.getInstance().getUserInfo(selectedUUID).username;
        doPresetAlbums(item);
    }

    /**
     * Sends the new name with the user's id and session, with a 15-second dialog timeout. userInfo
     * must be non-null because it is read directly. Success shows a tip and reloads both playlist
     * halves; failure shows the failure tip only.
     */
    private void createPlaylist(String playlistName) {
        if (AppConfig.showLoadingDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 15 * 1000);

        String uid = userInfo.userId;
        String sessionId = userInfo.sessionId;
        TidalApi.sendSessionRequest(uid, playlistName, sessionId, new TidalApi.StringCallback() {
            @Override
            public void onError(Throwable error) {
                if (mainHandler == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.showLoadingDialog) {
                            dismissMusicSourceSpecialDialog();
                        }

                        WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("tidal_Added_failed"));
                    }
                });

            }

            @Override
            public void onSuccess(String msgResponse) {
                if (mainHandler == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.showLoadingDialog) {
                            dismissMusicSourceSpecialDialog();
                        }
                        WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("tidal_Success"));
                        loadUserPlaylists("playlists");
                    }
                });

            }
        });
    }

    Drawable tabSelectedDrawable = null;

    /**
     * Builds the tinted selection background once and caches it in tabSelectedDrawable. It then
     * clears all four tab backgrounds and gives the drawable to the tab for i, so an i outside 0
     * to 3 leaves every tab unmarked. That one drawable instance is shared by whichever tab is
     * selected.
     */
    private void checkState(int i) {
        if (tabSelectedDrawable == null) {
            tabSelectedDrawable = ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabSelectedDrawable = ResourceUtils.tintDrawable(tabSelectedDrawable, ThemeColors.accentColor);
        }
        playlistsRadio.setBackground(null);
        artistsRadio.setBackground(null);
        albumsRadio.setBackground(null);
        tracksRadio.setBackground(null);

        if (tabSelectedDrawable == null) return;
        if (i == 0) {
            playlistsRadio.setBackground(tabSelectedDrawable);
        } else if (1 == i) {
            artistsRadio.setBackground(tabSelectedDrawable);
        } else if (2 == i) {
            albumsRadio.setBackground(tabSelectedDrawable);
        } else if (3 == i) {
            tracksRadio.setBackground(tabSelectedDrawable);
        }
    }

    /**
     * Each tab gets its own color state list built from the theme's hint and selected text colors.
     */
    private void updateTabTextColors() {
        playlistsRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        artistsRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        albumsRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        tracksRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
    }

    /**
     * Matches by title, album and artist against every loaded track rather than by an id, so any
     * track with identical metadata counts. Expects the device's album info fields
     * to be non-null.
     */
    private boolean isDevicePlayingMyMusic() {
        DeviceItem d = WAApplication.instance.currentDevice;
        if (d == null) return false;
        DeviceInfoExt devInfoExt = d.devInfoExt;
        boolean valid = false;
        List list = trackItems;
        // trackItems stays null until a tracks load succeeds, so the answer is false before that.
        if (list == null) return false;
        for (int i = 0; i < list.size(); i++) {
            AlbumInfo info = (AlbumInfo) list.get(i);
            if (devInfoExt.albumInfo.title.equals(info.title)
                    && devInfoExt.albumInfo.album.equals(info.album)
                    && devInfoExt.albumInfo.artist.equals(info.artist))
            {
                valid = true;
                break;
            }

        }
        return valid;
    }

    /**
     * Searches each child of containerLayout for the content_view list and returns its unwrapped
     * adapter, the last match if there are several. Returns null when the container is missing or
     * no list is found. Callers use it on tabs 0 and 3, where rebuildContentView put the list
     * layout in place.
     */
    private TidalTracksAdapter2 findListAdapter() {
        if (containerLayout == null) {
            return null;
        }
        TidalTracksAdapter2 adapter = null;
        int count = containerLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ListView list = (ListView) containerLayout.getChildAt(i).findViewById(R.id.content_view);
            if (list != null) {
                adapter = toListAdapter(list);
            }
        }

        return adapter;
    }

    /**
     * Same search for the grid layout; it also sets the grid's spacing to zero each time the grid
     * is found.
     */
    private TidalTracksAdapter2 findGridAdapter() {
        if (containerLayout == null) {
            return null;
        }
        TidalTracksAdapter2 adapter = null;
        int count = containerLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            GridView gridView = (PullableGridView) containerLayout.getChildAt(i).findViewById(R.id.content_view);
            if (gridView != null) {
                gridView.setHorizontalSpacing(0);
                gridView.setVerticalSpacing(0);

                adapter = toGridAdapter(gridView);
            }
        }

        return adapter;
    }

    /**
     * Removes the track chosen in the options dialog from the user's saved tracks by sending its
     * song_id with type "tracks". The session user is looked up again by selectedUUID instead of
     * being taken from userInfo. Shows the loading dialog with a 20-second timeout, and
     * deleteTrackCallback handles the answer.
     */
    @Override
    public void delTidalFavorites() {
        super.delTidalFavorites();
        if (AppConfig.showLoadingDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 20 * 1000);

        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);

        TiDalGetUserInfoItem usrifno = TidalSession.getInstance().getUserInfo(selectedUUID);
        String uid = usrifno == null ? "" : usrifno.userId;
        String sessionId = usrifno == null ? "" : usrifno.sessionId;
        TidalApi.postUpdate(uid, "tracks", "" + info.song_id, sessionId, deleteTrackCallback);
    }

    /**
     * On success the content area is rebuilt first, giving an empty adapter and a new header; then
     * the same position is removed from trackItems and the rest is shown. For example, deleting
     * position 2 of 5 tracks leaves 4, and the header art comes from the new first track. An
     * emptied list shows the empty view; on failure only a tip appears and the list is unchanged.
     */
    private TidalApi.StringCallback deleteTrackCallback = new TidalApi.StringCallback() {

        @Override
        public void onError(Throwable error) {
            if (mainHandler == null) return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.showLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("tidal_Delete_fail"));
                }
            });

        }

        @Override
        public void onSuccess(String msgResponse) {
            if (mainHandler == null) return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.showLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("tidal_Delete_success"));
                    rebuildContentView();
                    if (trackItems != null)
                        trackItems.remove(dlgSongOptions.position);
                    if (trackItems == null || trackItems.isEmpty()) {
                        showEmptyView(true);
                        return;
                    }
                    loadHeaderImage(((TiDalTracksBaseItem) trackItems.get(0)).albumArtURI);
                    showItems(trackItems);
                }
            });


        }
    };

    /**
     * Runs after initView and bindSlots on every onCreateView, clearing the load-more flag and
     * reapplying the theme colors.
     */
    @Override
    public void initUtils() {
        loadingMore = false;
        updateTheme();
    }

    /**
     * Posts the icon change to mainHandler. STOPPED and PAUSED_PLAYBACK both use
     * select_icon_mymusic_pause, PLAYING uses select_icon_mymusic_play, and other statuses leave
     * the icon unchanged. Skipped in alarm mode; playButton exists only after a tracks header has
     * been built.
     */
    private void updatePlayButtonIcon(final String status) {
        if (bAlarmMode) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status.equals("STOPPED")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (status.equals("PLAYING")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (status.equals("PAUSED_PLAYBACK")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });

    }

    /**
     * Applies the background colors to the empty view, container, tab bar and radio group, then
     * the tab text colors, and marks tab 0 as selected. Needs initView to have set tabHostLayout
     * and tabRadioGroup.
     */
    private void updateTheme() {
        setEmptyViewColor(cview, ThemeColors.titleTextColor);
        if (containerLayout != null) {
            containerLayout.setBackgroundColor(ThemeColors.backgroundColor);
        }
        tabHostLayout.setBackgroundColor(ThemeColors.backgroundColor);

        tabRadioGroup.setBackgroundColor(ThemeColors.backgroundColor);
        updateTabTextColors();
        checkState(0);
    }

    /**
     * Looks up the page's views, labels the four tabs and the title, hides the empty view, reads
     * the session user for selectedUUID into userInfo, and finally builds the content area for
     * currentTab. On a reused root view these lookups run again against the same views.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);

        containerLayout = (RelativeLayout) cview.findViewById(R.id.vcontainer);
        tabRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        playlistsRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        artistsRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        albumsRadio = (RadioButton) cview.findViewById(R.id.radio_three);
        tracksRadio = (RadioButton) cview.findViewById(R.id.radio_four);

        playlistsRadio.setText(ResourceUtils.getString("tidal_Playlists"));
        artistsRadio.setText(ResourceUtils.getString("tidal_Artists"));
        albumsRadio.setText(ResourceUtils.getString("tidal_Albums"));
        tracksRadio.setText(ResourceUtils.getString("tidal_Tracks"));

        titleView.setText(ResourceUtils.getString("tidal_My_Music"));

        setEmptyText(cview, ResourceUtils.getString("tidal_NO_Result"));
        showEmptyView(false);
        userInfo = TidalSession.getInstance().getUserInfo(selectedUUID);
        rebuildContentView();
    }

    /**
     * Loads the URL as a bitmap through GlideMgtUtil, with memory caching, source disk caching and
     * a placeholder. Success blurs it into headerImage through BannerBlur, and failure loads the
     * default header drawable instead. headerImage must already exist, which createHeaderView
     * ensures on the tracks tab.
     */
    private void loadHeaderImage(String url) {
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
        GlideMgtUtil.loadBitmap(getContext(), url, config, new BitmapLoadingListener() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                BannerBlur.setBlurredBanner(headerImage, bitmap);
            }

            @Override
            public void onError() {
                ImageLoader.loadImage(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
            }

        });

    }

    /**
     * Posts to mainHandler and routes by currentTab at run time, not at call time: tabs 1 and 2 go
     * to the grid, tabs 0 and 3 to the list, and other values are ignored. On tab 0 it inserts the
     * create row at index 0 of the list it was given, changing that list; callers pass a freshly
     * merged list there.
     */
    private void showItems(final List items) {
        if (mainHandler == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentTab != 1 && currentTab != 2) {
                    if (currentTab == 0 || currentTab == 3) {
                        if (currentTab == 0) {
                            {
                                TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                                item.bCreateNewPlaylist = true;
                                item.title = ResourceUtils.getString("tidal_Create_New_Playlist");
                                if (items != null)
                                    items.add(0, item);
                            }

                        }
                        updateListItems(currentTab, items);
                    }
                } else {
                    updateGridItems(currentTab, items);
                }
            }
        });

    }

    /**
     * Looks up the grid adapter at call time, then posts a task that dismisses the loading dialog,
     * sets the items tagged with the tab index and redraws. Returns silently when no grid is in
     * place.
     */
    public void updateGridItems(final int requiredTag, final List items) {
        final TidalTracksAdapter2 adapter = findGridAdapter();
        if (adapter == null) {
            return;
        }
        if (mainHandler == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                adapter.setItems(requiredTag, items);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Does the same for the list and, on the tracks tab, then refreshes the play button and
     * redraws. Called from showItems, this is a second post, so the adapter changes one handler
     * pass after showItems' own task ran.
     */
    private void updateListItems(final int requiredTag, final List items) {
        final TidalTracksAdapter2 adapter = findListAdapter();
        if (adapter == null) {
            return;
        }
        if (mainHandler == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showLoadingDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                adapter.setItems(requiredTag, items);
                adapter.notifyDataSetChanged();
                if (currentTab == 3)
                    refreshTrackList();
            }
        });

    }

    /**
     * Builds the tracks-tab header sized from menuMarginTop, with a height of two fifths of the
     * width; for example, 1000 gives 1000 by 400 pixels. It stores the header's image and buttons
     * in fields, replacing earlier ones, for clickListener, loadHeaderImage and
     * updatePlayButtonIcon to use. The heart button is hidden.
     */
    private View createHeaderView() {
        View clazz = LayoutInflater.from(getActivity()).inflate(R.layout.item_album_header_001, null);
        clazz.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.menuMarginTop, WAApplication.instance.menuMarginTop * 2 / 5));
        headerImage = (ImageView) clazz.findViewById(R.id.vcontent_header_img);
        heartButton = (Button) clazz.findViewById(R.id.vheart);
        presetButton = (Button) clazz.findViewById(R.id.vpreset);
        playButton = (Button) clazz.findViewById(R.id.vplay);
        // In alarm mode, or when the app config hides presets, the preset button is made
        // invisible, which keeps its space in the layout.
        if (bAlarmMode || AppConfig.hidePresetButton) {
            if (null != presetButton) {
                presetButton.setVisibility(View.INVISIBLE);
            }
        }
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
        heartButton.setVisibility(View.GONE);
        heartButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        return clazz;
    }

    /**
     * Converts all loaded tracks to AlbumInfo and describes them as one Tidal source named "My
     * Music" with the user URL. In alarm mode the source is renamed "<track title> - My Music" and
     * passed to setAlarm instead of being played. Does nothing when no tracks are loaded; index
     * must be a valid position in trackItems.
     */
    private void playTrackAt(int index) {

        if (trackItems != null && trackItems.size() > 0) {
            int count = trackItems.size();
            List<AlbumInfo> itemsAlbum = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = (TiDalTracksBaseItem) trackItems.get(i);
                AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(item);
                if (albumInfo != null) {
                    itemsAlbum.add(albumInfo);
                }
            }

            String url = TidalUrlBuilder.buildUserUrl(userInfo == null ? "" : userInfo.userId);
            String name = ResourceUtils.getString("tidal_My_Music");
            SourceItemBase m = new SourceItemBase();
            m.Name = name;
            m.Source = "Tidal";
            m.SearchUrl = url;
            m.isRadio = false;

            if (bAlarmMode) {
                m.Name = ((TiDalTracksBaseItem) trackItems.get(index)).title + " - " + name;
                setAlarm(m, itemsAlbum, index);
                return;
            }

            // The current session user is used here, not the one for selectedUUID. Its userId is
            // attached only when its msg is exactly "Auto_Define"; otherwise m.userID keeps its
            // default.
            TiDalGetUserInfoItem usrifno = TidalSession.getInstance().getCurrentUserInfo();
            if (usrifno != null) {
                String token = usrifno.msg;

                if (token != null && !token.isEmpty()) {
                    if (token.equals("Auto_Define")) {
                        m.userID = usrifno.userId;
                    }
                }
            }
            // Playback starts at index in the converted list, and the waiting indicator is then
            // shown.
            PlaybackQueueHelper.playSourceList(m, itemsAlbum, index);
            withWaiting3sShowing();
        }

    }

}
