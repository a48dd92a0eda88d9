/*
 * Shows a catalogue search screen: a list whose first row is a search box, followed by album,
 * track, artist and playlist previews for the current keyword. Tapping the search box opens a
 * history popup, and picking an entry from it starts search(). search() asks VeltabexApi for a
 * small preview of each category. searchCallback then posts the results to the main thread, where
 * fillSearchResults rebuilds the shared items list and updateListView refreshes the adapter.
 * onItemClick and onMoreItemClick map a list position back to a row in the per-category data by
 * adding up the sizes of the sections before it, so they depend on the section order that
 * fillSearchResults builds.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.HistoryItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.search.SearchAlbumsData;
import com.galsaza.model.veltabex.search.SearchAlbumsItem;
import com.galsaza.model.veltabex.search.SearchArticlesData;
import com.galsaza.model.veltabex.search.SearchArtistsData;
import com.galsaza.model.veltabex.search.SearchArtistsItem;
import com.galsaza.model.veltabex.search.SearchBoxItem;
import com.galsaza.model.veltabex.search.SearchMainItem;
import com.galsaza.model.veltabex.search.SearchPlaylistsData;
import com.galsaza.model.veltabex.search.SearchPlaylistsItem;
import com.galsaza.model.veltabex.search.SearchTracksData;
import com.galsaza.model.veltabex.search.SearchTracksItem;
import com.galsaza.view.dlg.SearchHistoryWindow;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;
import com.galsaza.service.PlaybackQueueHelper;

import app.playback.PlaybackManager;
import app.playback.StreamServiceManager;
import app.veltabex.VeltabexApi;
import app.veltabex.VeltabexApiUrls;
import app.veltabex.VeltabexPlayerConfig;
import adapters.SearchResultsAdapter;
import app.pririlor.VeltabexHelper;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import config.ThemeColors;
import p9.ThreadUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragCynoLinMain extends FragVeltabexBase {

    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that constructs
     * the fragment; every list and view update below goes through it.
     */
    private Handler mainHandler = new Handler();

    private PTRListView listView4 = null;
    private Button backButton = null;
    private Button moreButton;
    private TextView titleView = null;
    private TextView searchMsgView = null;
    private TextView emptyHintView = null;
    private RelativeLayout infoLayout = null;

    /**
     * Set when a request starts and cleared in the callback; while it is true, search() ignores
     * new keywords, so only one request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * Holds the last keyword sent to the API; the empty-result hint, the "see all" pages and the
     * playback source URL all use it.
     */
    private String searchKeyword = "";
    private SearchResultsAdapter adapter = null;
    /**
     * A format string with one slot, filled with the keyword when there are no results.
     */
    private String noResultFormat = "";

    /**
     * A mixed, untyped list shared with the adapter; index 0 is always the search box row, then
     * the sections follow in the order fillSearchResults adds them.
     */
    private List items = new ArrayList();
    private SearchAlbumsData albumsData = new SearchAlbumsData();
    private SearchArtistsData artistsData = new SearchArtistsData();
    private SearchTracksData tracksData = new SearchTracksData();
    private SearchArticlesData articlesData = new SearchArticlesData();
    private SearchPlaylistsData playlistsData = new SearchPlaylistsData();

    /**
     * Number of results requested per category, and the threshold above which a "see all" row is
     * added under that category.
     */
    private static int previewLimit = 3;
    private SearchHistoryWindow popupMenu;

    /**
     * A single instance reused across searches and re-added at index 0 each time items is rebuilt;
     * its searchText shows the current keyword.
     */
    private VeltabexBaseItem searchBoxItem = new SearchBoxItem();

    public FragCynoLinMain() {

    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Status bar padding and text colours are applied here, but the two text views are null
        // until initView has run, hence the null checks.
        StatusBarUtils.setStatusBarPadding(cview, true);
        if (searchMsgView != null) {
            searchMsgView.setTextColor(ThemeColors.titleTextColor);
        }
        if (emptyHintView != null) {
            emptyHintView.setTextColor(ThemeColors.titleTextColor);
        }
    }



    @Override
    protected int getLayoutId() {
        return R.layout.frag_veltabex_search_main;
    }

    @Override
    public void initView() {
        // Every view lookup assumes cview has already been inflated from getLayoutId(); every
        // later method uses these fields without null checks, except initUtils.
        listView4 = (PTRListView) cview.findViewById(R.id.vlist);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        searchMsgView = (TextView) cview.findViewById(R.id.vsearch_msg);
        emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);
        infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        // The title is two localized strings joined by a space.
        titleView.setText(ResourceUtils.getString("veltabex_Veltabex") + " " + ResourceUtils.getString("veltabex_Search"));

        // hint depends on whether Wi-Fi is enabled
        WifiManager mWiFiMgr = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        // Only the Wi-Fi radio state is checked, not actual connectivity; the result picks both
        // the hint text and the icon shown above it.
        if (mWiFiMgr.isWifiEnabled()) {
            searchMsgView.setText(ResourceUtils.getString("veltabex_Search_the_entire_Veltabex_catalogue_for_albums__tracks__artists_and_playlists_"));
            Drawable drawable = ResourceUtils.tintDrawable(com.blankj.utilcode.util.ResourceUtils.getDrawable(R.drawable.icon_available_search), ThemeColors.hintTextColor);
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds must
            // be set to its intrinsic minimum size or the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, drawable, null, null);
        } else {
            searchMsgView.setText(ResourceUtils.getString("veltabex_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));
            Drawable drawable = ResourceUtils.tintDrawable(com.blankj.utilcode.util.ResourceUtils.getDrawable(R.drawable.icon_not_available_search), ThemeColors.hintTextColor);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, drawable, null, null);
        }

        this.noResultFormat = ResourceUtils.getString("veltabex_No_matching_results_for_______");
        // The no-results hint stays hidden until a search comes back empty.
        emptyHintView.setVisibility(View.GONE);


        ((SearchBoxItem) searchBoxItem).local_type = 0;
        // The search box row goes in first, with local_type 0, so the list is never empty. The
        // offset math in onItemClick counts this row as the leading 1.
        this.items.add(searchBoxItem);
        initPageView(cview);
        moreButton.setVisibility(View.INVISIBLE);
        adapter = new SearchResultsAdapter(this.getActivity(), this);
        // The adapter gets the same list object, so later changes to items show up after
        // notifyDataSetChanged.
        adapter.setItems(this.items);
        listView4.setAdapter(this.adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup is built in onCreate, before the view exists; bindSlots later attaches its
        // listeners, so it must not run before this.
        popupMenu = new SearchHistoryWindow(getActivity(), "veltabex_search");
        popupMenu.setSearchMode(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the history popup when the fragment pauses, so it is not left showing over
        // another screen.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    @Override
    public void bindSlots() {

        // Relies on initView having created backButton and adapter, and on onCreate having created
        // popupMenu.
        backButton.setOnClickListener(backClickListener);

        adapter.setOnItemClickListener((position -> {
            onItemClick(position);
        }));
        adapter.setOnMoreClickListener((position -> {
            onMoreItemClick(position);
        }));

        popupMenu.setSelectListener(item -> onPopupItemSelected(item));
        popupMenu.setOnDismissListener(() -> onPopupDismiss());

    }

    @Override
    protected String getQueueSourceUrl() {
        // Asks for up to 100 tracks from offset 0 for the current keyword, limited to tracks.
        // playTrack stores this as the queue's SearchUrl, and it also serves as the base-class
        // hook.
        return VeltabexApiUrls.catalogSearchUrl(100, 0, searchKeyword) + "&type=tracks";
    }

    /**
     * Starts playback of the track preview row at a zero-based position inside tracksData. keyword
     * is the tapped row's title and is only used to name the source in alarm mode.
     */
    private void playTrack(int position, String keyword) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Source = "Veltabex";
        sourceItem.Name = searchKeyword;
        sourceItem.Quality = VeltabexPlayerConfig.getInstance().getQuality() + "";
        sourceItem.requestQuality = VeltabexHelper.INSTANCE.getRequestQuality();
        sourceItem.SearchUrl = getQueueSourceUrl();

        LPPlayItem ref = null;
        SearchTracksItem searchTracksItem;
        // The size checks make sure position is a valid index. If it is not, ref stays null and
        // PicUrl stays unset, which pushes the non-alarm path to the queue-based branch.
        if (tracksData != null && tracksData.mTracksItemList != null && tracksData.mTracksItemList.size() > 0 && tracksData.mTracksItemList.size() > position) {
            searchTracksItem = tracksData.mTracksItemList.get(position);
            if (searchTracksItem != null) {
                sourceItem.PicUrl = searchTracksItem.album_image_large;
                ref = searchTracksItem.covert2PlayItem();
            }
        }

        String str = searchKeyword + "-" + keyword;
        // LastPlayIndex is one-based; for example, position 0 is stored as "1".
        sourceItem.LastPlayIndex = String.valueOf(position + 1);
        // In alarm mode nothing is played. The source is renamed "keyword-title" (for example
        // "rock-Song A") and handed to selectAlarmTrack.
        if (bAlarmMode) {
            sourceItem.Name = str;
            selectAlarmTrack(sourceItem);
        } else {
            // With a stream service version of at least "1.2" and a converted track, playback goes
            // through PlaybackManager, using a list built around that one track and starting at
            // its id.
            if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2") && ref != null) {
                PlaybackManager.getInstance().playList(getActivity(), VeltabexHelper.INSTANCE.buildSearchList(ref), ref.getTrackId());
            } else {
                // Otherwise the queue gets one empty AlbumInfo placeholder per preview track, plus
                // the start index. The source item's SearchUrl carries the actual query.
                List albums = new ArrayList();
                for (int i = 0; i < tracksData.mTracksItemList.size(); i++) {
                    albums.add(new AlbumInfo());
                }
                PlaybackQueueHelper.playSourceList(sourceItem, albums, position);
                withWaiting3sShowing();
            }
        }
    }

    /**
     * Rebuilds items from the first element of an API result. The new data objects for albums,
     * tracks and artists make onItemClick see no stale sections when a category is absent.
     * playlistsData is only replaced when playlists exist.
     */
    private void fillSearchResults(List data) {
        items.clear();
        items.add(searchBoxItem);
        albumsData = new SearchAlbumsData();
        tracksData = new SearchTracksData();
        artistsData = new SearchArtistsData();

        SearchMainItem mainItem = (SearchMainItem) data.get(0);
        // When the result has no data, items ends up holding only the search box. updateListView
        // then shows the no-results hint.
        if (!mainItem.bExistData)
            return;

        // Each section is added in the same pattern: a header row with local_type 1, then the
        // result rows, then a "see all" row with local_type 2, added only when the server total is
        // greater than previewLimit. For example, a total of 12 albums with 3 shown gives header,
        // 3 rows and a "see all" row, which is 5 rows.
        if (mainItem.bExistAlbums) {
            SearchAlbumsItem albumTitleItem = new SearchAlbumsItem();
            albumTitleItem.local_type = 1;
            albumTitleItem.title = ResourceUtils.getString("veltabex_Albums");
            items.add(albumTitleItem);

            if (albumsData == null) {
                albumsData = new SearchAlbumsData();
            }
            albumsData = mainItem.albumsData;
            items.addAll(albumsData.mAlbumItemsList);

            if (albumsData.total > previewLimit) {
                SearchAlbumsItem seeAllAlbumsItem = new SearchAlbumsItem();
                seeAllAlbumsItem.local_type = 2;
                seeAllAlbumsItem.title = ResourceUtils.getString("veltabex_See_all_albums");
                items.add(seeAllAlbumsItem);
            }
        }

        // Tracks must stay right after albums, because onItemClick and onMoreItemClick work out
        // track indices by counting only the search box and the albums section.
        if (mainItem.bExistTracks) {
            SearchTracksItem tracksTitleItem = new SearchTracksItem();
            tracksTitleItem.local_type = 1;
            tracksTitleItem.title = ResourceUtils.getString("veltabex_Tracks");
            this.items.add(tracksTitleItem);

            if (tracksData == null) {
                tracksData = new SearchTracksData();
            }
            tracksData = mainItem.tracksData;
            List<SearchTracksItem> tracksItemList = tracksData.mTracksItemList;
            // The shown tracks are also stored in searchTracks, so later track actions see the same
            // list as the preview rows.
            searchTracks = tracksItemList;
            items.addAll(tracksItemList);

            if (tracksData.total > previewLimit) {
                SearchTracksItem seeAllTracksItem = new SearchTracksItem();
                seeAllTracksItem.local_type = 2;
                seeAllTracksItem.title = ResourceUtils.getString("veltabex_See_all_tracks");
                this.items.add(seeAllTracksItem);
            }
        }

        // Artists come third; the artist offset math counts the search box, the albums section and
        // the tracks section before them.
        if (mainItem.bExistArtists) {
            SearchArtistsItem artistTitleItem = new SearchArtistsItem();
            artistTitleItem.local_type = 1;
            artistTitleItem.title = ResourceUtils.getString("veltabex_Artists");
            items.add(artistTitleItem);

            if (artistsData == null) {
                artistsData = new SearchArtistsData();
            }
            artistsData = mainItem.artistsData;
            List<SearchArtistsItem> artistsItemList = artistsData.mArtistsItemList;
            items.addAll(artistsItemList);

            if (artistsData.total > previewLimit) {
                SearchArtistsItem seeAllArtistsItem = new SearchArtistsItem();
                seeAllArtistsItem.local_type = 2;
                seeAllArtistsItem.title = ResourceUtils.getString("veltabex_See_all_artists");
                items.add(seeAllArtistsItem);
            }
        }

        // Playlists come last; their offset math counts every earlier section, plus an articles
        // section when articlesData holds any rows.
        if (mainItem.bExistPlaylists) {
            SearchPlaylistsItem playlistTitleItem = new SearchPlaylistsItem();
            playlistTitleItem.local_type = 1;
            playlistTitleItem.title = ResourceUtils.getString("veltabex_Playlists");
            items.add(playlistTitleItem);

            if (playlistsData == null) {
                playlistsData = new SearchPlaylistsData();
            }
            playlistsData = mainItem.playlistsData;
            items.addAll(playlistsData.mPlaylistsItemsList);

            if (playlistsData.total > previewLimit) {
                SearchPlaylistsItem seeAllPlaylistsItem = new SearchPlaylistsItem();
                seeAllPlaylistsItem.local_type = 2;
                seeAllPlaylistsItem.title = ResourceUtils.getString("veltabex_See_all_playlists");
                items.add(seeAllPlaylistsItem);
            }
        }
    }

    /**
     * Dispatches on the row's class and its local_type. Type 1 is a header and does nothing; type
     * 2 is "see all" and opens the full list for the keyword; type -1 is a result row. Navigation
     * uses the parent fragment's stack when there is one, otherwise the activity's R.id.vfrag
     * container.
     */
    private void onItemClick(int posiotion) {
        int tableSize;
        VeltabexBaseItem base = (VeltabexBaseItem) this.items.get(posiotion);
        if (base instanceof SearchAlbumsItem) {
            SearchAlbumsItem item = (SearchAlbumsItem) base;
            if (item.local_type == 1) {
                return;
            }
            if (item.local_type == 2) {
                FragSeeAllAlbums fragment = new FragSeeAllAlbums();
                fragment.setSearchKeyword(searchKeyword);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                }
            } else if (item.local_type == -1) {
                // Converts the album row into a release item and opens its detail page, setting
                // itemType to 2.
                VeltabexNewReleasesItem releaseItem = item.coverReleaseItem(item);
                releaseItem.itemType = 2;
                FragVeltabexDetail fragment = new FragVeltabexDetail();
                fragment.setCurrentItem(releaseItem);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        } else if (base instanceof SearchTracksItem) {
            SearchTracksItem item = (SearchTracksItem) base;
            if (item.local_type == 1) {
                return;
            }
            if (item.local_type == 2) {
                FragSeeAllTracks fragment = new FragSeeAllTracks();
                fragment.setSearchKeyword(searchKeyword);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                }
            } else if (item.local_type == -1) {
                // tableSize counts the search box plus the albums section: the box, the header,
                // the rows and, when total > previewLimit, the "see all" row. The extra +1 below
                // skips the tracks header. Example: 3 albums with total 3 gives 5; the first track
                // sits at position 6, so 6 - 6 = 0.
                if (albumsData.mAlbumItemsList != null && albumsData.mAlbumItemsList.size() > 0) {
                    if (albumsData.total <= previewLimit) {
                        tableSize = 1 + 1 + albumsData.mAlbumItemsList.size();
                    } else {
                        tableSize = 1 + 1 + 1 + albumsData.mAlbumItemsList.size();
                    }
                } else {
                    // With no album rows only the search box comes before tracks. The first track
                    // is at position 2 (box, tracks header), and 2 - 2 = 0.
                    tableSize = 1;
                }
                selectedIndex = posiotion - (tableSize + 1);
                playTrack(selectedIndex, item.title);
            }
        } else if (base instanceof SearchArtistsItem) {
            SearchArtistsItem item = (SearchArtistsItem) base;
            if (item.local_type == 1) {
                return;
            }
            if (item.local_type == 2) {
                FragSeeAllArtists fragment = new FragSeeAllArtists();
                fragment.setSearchKeyword(searchKeyword);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                }
            } else if (item.local_type == -1) {
                // table counts the search box, albums and tracks before the artists header.
                // Example: 3 albums (total 3) gives 5; 3 tracks (total 10) adds 5, giving 10. The
                // first artist is at position 11, and 11 - 11 = 0.
                int table = 1;
                if (albumsData.mAlbumItemsList != null && albumsData.mAlbumItemsList.size() > 0) {
                    if (albumsData.total <= previewLimit) {
                        table = table + 1 + albumsData.mAlbumItemsList.size();
                    } else {
                        table = table + 1 + 1 + albumsData.mAlbumItemsList.size();
                    }
                }
                if (tracksData.mTracksItemList != null && tracksData.mTracksItemList.size() > 0) {
                    if (tracksData.total <= previewLimit) {
                        table = table + 1 + tracksData.mTracksItemList.size();
                    } else {
                        table = table + 1 + 1 + tracksData.mTracksItemList.size();
                    }
                }
                selectedIndex = posiotion - (table + 1);
                // A negative result is clamped to the first artist. An index past the list's end
                // returns without acting.
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (artistsData.mArtistsItemList.size() <= selectedIndex)
                    return;
                item = artistsData.mArtistsItemList.get(selectedIndex);
                VeltabexNewReleasesItem releaseItem = item.coverReleaseItem(item);
                // The artist name is copied onto the converted release item before
                // VeltabexPlayHelper opens it.
                releaseItem.artist_name = item.name;

                VeltabexPlayHelper.INSTANCE.openNewRelease(this, releaseItem);
            }
        } else if (base instanceof SearchPlaylistsItem) {
            SearchPlaylistsItem item = (SearchPlaylistsItem) base;
            if (item.local_type == 1) {
                return;
            }
            if (item.local_type == 2) {
                FragSeeAllPlaylists fragment = new FragSeeAllPlaylists();
                fragment.setSearchKeyword(searchKeyword);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                }
            } else if (item.local_type == -1) {
                // Same counting as for artists, extended with the artists section and, when
                // articlesData has rows, an articles section. It gives the zero-based index into
                // mPlaylistsItemsList.
                int table = 1;
                if (albumsData.mAlbumItemsList != null && albumsData.mAlbumItemsList.size() > 0) {
                    if (albumsData.total <= previewLimit) {
                        table = table + 1 + albumsData.mAlbumItemsList.size();
                    } else {
                        table = table + 1 + 1 + albumsData.mAlbumItemsList.size();
                    }
                }
                if (tracksData.mTracksItemList != null && tracksData.mTracksItemList.size() > 0) {
                    if (tracksData.total <= previewLimit) {
                        table = table + 1 + tracksData.mTracksItemList.size();
                    } else {
                        table = table + 1 + 1 + tracksData.mTracksItemList.size();
                    }
                }
                if (artistsData.mArtistsItemList != null && artistsData.mArtistsItemList.size() > 0) {
                    if (artistsData.total <= previewLimit) {
                        table = table + 1 + artistsData.mArtistsItemList.size();
                    } else {
                        table = table + 1 + 1 + artistsData.mArtistsItemList.size();
                    }
                }
                if (articlesData != null && articlesData.mArticlesItemList != null && articlesData.mArticlesItemList.size() > 0) {
                    if (articlesData.total <= previewLimit) {
                        table = table + 1 + articlesData.mArticlesItemList.size();
                    } else {
                        table = table + 1 + 1 + articlesData.mArticlesItemList.size();
                    }
                }
                selectedIndex = posiotion - (table + 1);
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                // An index past the end of the playlist rows is ignored; otherwise the row is
                // converted and opened in the detail page.
                if (playlistsData.mPlaylistsItemsList.size() <= selectedIndex)
                    return;
                item = playlistsData.mPlaylistsItemsList.get(selectedIndex);

                VeltabexPlaylistItem veltabexItem = item.covert(item);

                FragVeltabexDetail fragment = new FragVeltabexDetail();
                fragment.setCurrentItem(veltabexItem);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        } else if (base instanceof SearchBoxItem) {
            // Tapping the search box row opens the history popup over the whole fragment view and
            // reports this fragment to the navigator.
            popupMenu.showAtView(cview);
            com.galsaza.view.pagesmsccontent.FragmentNavigator.onFragmentAttached(getActivity(), this);
        }
    }

    /**
     * Handles the "more" button on a row. It uses the same offset as a track tap, so the position
     * is turned into an index within the track preview; loadTrackFavorite then acts on that index.
     */
    private void onMoreItemClick(int posiotion) {
        // Returns early when isFastDoubleClick(1000L) reports true.
        if (ThreadUtils2.isFastDoubleClick(1000L)) {
            return;
        }
        int tableSize;
        if (albumsData.mAlbumItemsList != null && albumsData.mAlbumItemsList.size() > 0) {
            if (albumsData.total <= previewLimit) {
                tableSize = 1 + 1 + albumsData.mAlbumItemsList.size();
            } else {
                tableSize = 1 + 1 + 1 + albumsData.mAlbumItemsList.size();
            }
        } else {
            // With no albums, only the search box is counted, so position 2 (box, tracks header,
            // first track) gives index 0.
            tableSize = 1;
        }
        selectedIndex = posiotion - (tableSize + 1);
        loadTrackFavorite();
    }

    /**
     * 设置View可见性
     */
    private void showInfoLayout() {
        // Hides both hint texts and shows the info layout, ready for results.
        emptyHintView.setVisibility(View.GONE);
        searchMsgView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    private void onPopupItemSelected(HistoryItem item) {
        // Views are switched on the main handler. search() is then called directly with the
        // history entry's keyword.
        mainHandler.post(() -> showInfoLayout());
        search(item.keyword);
    }

    private void onPopupDismiss() {
        // Tells the navigator that the popup is gone, matching the onFragmentAttached call made
        // when it was shown.
        com.galsaza.view.pagesmsccontent.FragmentNavigator.onBackStackCleared(getActivity());
    }

    /**
     * Shows the no-results hint, with the keyword filled in, when items is null, empty, or holds
     * only the search box. For example, a search for "xyz" that finds nothing leaves [search box],
     * so the hint shows the format filled with "xyz". The adapter is then given items again, which
     * also undoes clearAdapterData.
     */
    private void updateListView() {
        if (items != null) {
            if (items.size() > 0) {
                if (items.size() == 1) {
                    if (items.get(0) instanceof SearchBoxItem) {
                        emptyHintView.setText(String.format(noResultFormat, searchKeyword));
                        emptyHintView.setVisibility(View.VISIBLE);
                    } else {
                        emptyHintView.setVisibility(View.GONE);
                    }
                } else {
                    emptyHintView.setVisibility(View.GONE);
                }
            } else {
                emptyHintView.setText(String.format(noResultFormat, searchKeyword));
                emptyHintView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyHintView.setText(String.format(noResultFormat, searchKeyword));
            emptyHintView.setVisibility(View.VISIBLE);
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Used for blank keywords. The hint appears only when items is null or empty; while the search
     * box row is present, the hint is hidden instead.
     */
    private void updateEmptyHint(String keyword) {
        if (items != null && items.size() > 0) {
            emptyHintView.setVisibility(View.GONE);
        } else {
            emptyHintView.setVisibility(View.VISIBLE);
            emptyHintView.setText(String.format(noResultFormat, keyword));
        }
    }

    private void clearAdapterData() {
        if (adapter == null)
            return;
        // Setting null empties the list while a new search runs; updateListView gives the items
        // back afterwards.
        adapter.setItems(null);
        adapter.notifyDataSetChanged();
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    View.OnClickListener backClickListener = (v -> onBackClick(v));

    private void onBackClick(View v) {
        // Only reacts to the back button itself. It closes the special loading dialog if that mode
        // is on, then pops this screen from the parent's back stack or, without a parent, from the
        // activity.
        if (backButton == v) {
            if (AppConfig.useSpecialLoadingDialog) {
                dismissMusicSourceSpecialDialog();
            }
            if (getParentFragment() != null) {
                FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(this.getActivity());
            }
        }
    }

    /**
     * Receives the API result. Both outcomes hand the work to mainHandler, because list and view
     * changes must happen on the handler's thread.
     */
    VeltabexApi.ApiCallback searchCallback = new VeltabexApi.ApiCallback() {

        // On failure the list goes back to the search box alone, so the no-results hint shows for
        // the keyword. The loading UI is then dismissed in whichever style was used to show it.
        private void showEmptyResults() {
            if (items != null) {
                items.clear();
                items.add(searchBoxItem);
            }
            refreshListAsync();
            if (AppConfig.useSpecialLoadingDialog) {
                dismissMusicSourceSpecialDialog();
            } else {
                dismissLoadingView();
            }
        }

        private void onSearchResults(List list) {
            // isLoading is only cleared here, once the posted result runs, so a new search stays
            // blocked until the list has been rebuilt.
            isLoading = false;
            // A null or empty result skips the rebuild. items then keeps only the search box left
            // in place by search(), or earlier results.
            if (list != null && list.size() > 0) {
                fillSearchResults(list);
            }
            refreshListAsync();
        }

        @Override
        public void onSuccess(List list) {
            // The loading UI is dismissed on the callback's own thread, before the rebuild is
            // posted.
            if (AppConfig.useSpecialLoadingDialog) {
                dismissMusicSourceSpecialDialog();
            } else {
                dismissLoadingView();
            }
            mainHandler.post(() -> onSearchResults(list));
        }

        @Override
        public void onFailure(Throwable t, int errMsgId) {
            // Unlike onSuccess, this clears isLoading at once, before the empty list is posted.
            isLoading = false;
            mainHandler.post(() -> showEmptyResults());
        }
    };

    /**
     * Posts updateListView instead of calling it, so the adapter is refreshed on the handler
     * thread after any update already queued.
     */
    private void refreshListAsync() {
        if (mainHandler == null)
            return;
        if (adapter == null)
            return;
        mainHandler.post(() -> updateListView());
    }

    /**
     * Guards run in order: a request already in progress, no handler, a blank keyword (show the
     * hint only), and a repeat of the current keyword while results exist. Only after all of them
     * does it clear the list, set isLoading and show a loading indicator.
     */
    private void search(final String keyword) {
        if (isLoading) {
            return;
        }
        if (mainHandler == null)
            return;
        if (StringUtils.isBlank(keyword)) {
            mainHandler.post(() -> updateEmptyHint(keyword));
            return;
        }
        // Repeating the current keyword does nothing while it has results, so the same search is
        // not re-run.
        if (keyword.equals(searchKeyword) && items.size() > 1) {
            return; // already done
        }
        mainHandler.post(() -> clearAdapterData());
        isLoading = true;

        // The keyword is stored before the request, so the search box row and getQueueSourceUrl
        // already reflect it when results arrive.
        searchKeyword = keyword;
        ((SearchBoxItem) searchBoxItem).searchText = searchKeyword;
        ResourceUtils.getString("veltabex_Please_wait");
        // Uses one of two loading styles, chosen by AppConfig.useSpecialLoadingDialog; the
        // callbacks dismiss the matching one.
        if (AppConfig.useSpecialLoadingDialog) {
            musicSourceDialogItem.cxt = getActivity();
            musicSourceDialogItem.message = ResourceUtils.getString("veltabex_Please_wait");
            musicSourceDialogItem.visible = true;
            musicSourceDialogItem.bNavigationBackClick = true;
            musicSourceDialogItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
        } else {
            showLoadingView();
        }
        DeviceItem device = null;
        if (bAlarmMode) {
            device = WAApplication.instance.selectedDevice;
        } else {
            device = WAApplication.instance.currentDevice;
        }
        // Asks for results from offset 0 with at most previewLimit (3) per category; the answer
        // arrives in searchCallback.
        VeltabexApi.searchCatalog(0, previewLimit, searchKeyword, searchCallback);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            // When the fragment-hide message arrives, the adapter is refreshed on the handler
            // thread. Nothing happens if the handler or the adapter does not exist yet.
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (mainHandler == null)
                    return;
                if (adapter == null)
                    return;
                mainHandler.post(() -> notifyAdapterChanged());
            }
        }
    }

}
