/*
 * Shows the tracks of one playlist, loaded from the server 50 entries at a time. setPlaylistItem
 * supplies the path, title and category and must come before the view is built. loadTracks allows
 * one request at a time, records its offset and either fetches the page at loadedCount or, once
 * loadedCount equals a non-zero totalCount, only clears the loading state through cancelLoading.
 * tracksCallback appends entries that are not already present, advances loadedCount and rebinds
 * the adapter through the handler. Pull-to-load-more requests the next page, pull-to-refresh only
 * ends the indicator, and a track click opens FragTabGenresTracksDetail.
 */
package com.galsaza.view.pagesmsccontent.tidal.playlists;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalPlaylistsAdapter;
import config.AppConfig;
import tidal.api.TidalApi;

public class FragTabPlaylistsListViewTracks extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler;
    private TidalPlaylistsAdapter tracksAdapter = null;
    private String title = "";
    private String category = "";
    private TiDalMainBaseItem playlistItem = null;
    private Resources resources = null;
    private List tracks = null;
    private boolean loading = false;
    private int totalCount = 0;
    private int loadedCount = 0;
    // Offset of the request in flight.
    private int requestOffset = 0;
    /**
     * These four fields are not read or written in this class.
     */
    private int limitCount = 0;
    private int pageSize = 0;
    private int pageCount = 0;
    private int totalPages = 0;

    public FragTabPlaylistsListViewTracks() {
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_playlists_listview_tracks, null);
        } else {
            if (cview.getParent() != null)
                ((ViewGroup) cview.getParent()).removeView(cview);
        }

        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts at loadedCount: 0 on first show, and when the view is built again it
        // asks for the page after what tracks already holds. Without a playlist item no request is
        // made.
        if (playlistItem != null) {
            loadTracks(playlistItem.path, category, loadedCount);
        } else {
            showEmptyView(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh reloads nothing; it only ends the pull indicator.
                if (pullToRefreshLayout != null)
                    pullToRefreshLayout.refreshCompleted();
                if (tracksAdapter == null) {
                    return;
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Nothing is loaded until setPlaylistItem has been called with a non-null item,
                // since playlistItem.path is read here.
                pullToRefreshLayout.loadmoreCompleted();
                if (playlistItem == null) {
                    return;
                }
                // The next page starts where loading left off; for example, after a first page of
                // 50 entries the offset is 50.
                loadTracks(playlistItem.path, category, loadedCount);
            }
        });
        tracksAdapter.setOnPlaylistClickListener(new TidalPlaylistsAdapter.OnPlaylistClickListener() {
            @Override
            public void onPlaylistClick(int position) {
                // position indexes the adapter's current items, and the category from
                // setPlaylistItem travels along to the detail page.
                TiDalTracksBaseItem item = tracksAdapter.getItems().get(position);
                if (tracksAdapter == null) {
                    return;
                }
                FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
                frag.setDetailItem(item, category);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabPlaylistsListViewTracks.this);
            }
        });
    }

    @Override
    public void initUtils() {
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
        initPTRBox(cview);

        titleView.setText(title);
        setEmptyText(cview, ResourceUtils.getString("tidal_NO_Result"));
        showEmptyView(false);

        tracksAdapter = new TidalPlaylistsAdapter(getActivity());
        // tracks outlives the view, so a rebuilt view shows the entries loaded earlier straight
        // away.
        if (tracks != null) {
            tracksAdapter.setItems(tracks);
        }
        vptrList.setAdapter(tracksAdapter);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only a MessageMenuObject of type TYPE_FRAGMENT_HIDE is acted on: the adapter's current
        // non-empty items are set again and redrawn through the handler.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (tracksAdapter == null) {
                    return;
                }
                List tracks = tracksAdapter.getItems();
                if (tracks != null && tracks.size() > 0) {
                    refreshAdapter(tracks);
                }
            }
        }
    }

    private void updateTheme() {

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (AppConfig.useMusicSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain searchfrag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, searchfrag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabPlaylistsListViewTracks.this);
            }
        }

    };

    private void refreshAdapter(final List items) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                tracksAdapter.setItems(items);
                tracksAdapter.notifyDataSetChanged();
            }
        });
    }

    // Everything is already loaded: only finish the pending loading state
    private void cancelLoading() {
        if (handler == null) {
            if (AppConfig.useMusicSourceDialog) {
                dismissMusicSourceSpecialDialog();
            }
            loadmoreCompleted();
            return;
        }
        // Passing null drops every pending runnable on this handler, including the 20-second
        // dialog timeout that loadTracks has just posted and any queued refreshAdapter work.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useMusicSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                // loading is cleared only inside the posted runnable, so until it runs every
                // further loadTracks call returns early.
                loading = false;
                loadmoreCompleted();
            }
        });
    }

    TidalApi.ItemListCallback tracksCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onListLoaded(String category, int totalCount, List items) {
            if (AppConfig.useMusicSourceDialog) {
                dismissMusicSourceSpecialDialog();
            }
            // loading is cleared before any other check, so every outcome, including an empty
            // page, allows the next request.
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                return;
            }
            // An empty page changes neither tracks nor loadedCount, so the next load-more asks for
            // the same offset; the empty view appears only when nothing has been loaded at all.
            if (items == null || items.size() <= 0) {
                if (tracks == null || tracks.size() <= 0) {
                    showEmptyView(true);
                }
                return;
            }
            showEmptyView(false);
            // totalCount is taken only from non-empty pages and is what loadTracks compares
            // loadedCount against to stop fetching.
            FragTabPlaylistsListViewTracks.this.totalCount = totalCount;
            if (tracks == null) {
                // The first page becomes tracks itself, the list object the server returned,
                // rather than a copy.
                tracks = items;
                loadedCount += items.size();
            } else {
                // For example, requestOffset 50 and 50 returned entries with 3 already present:
                // loadedCount becomes 100 and tracks grows by 47.
                List filterItems = removeDuplicates(category, items);
                if (filterItems != null) {
                    // loadedCount counts every entry the server returned up to the end of this
                    // page, so it is also the next request's offset. A cached page answered again
                    // by the server leaves it where it was.
                    loadedCount = requestOffset + items.size();
                    tracks.addAll(filterItems);
                }
            }
            // The adapter is given the same tracks list each time, not a snapshot of it.
            refreshAdapter(tracks);
        }

        @Override
        public void onError(Throwable error) {
            // As in onListLoaded, the loading flag is cleared first so that a failed page can be
            // asked for again.
            loading = false;
            loadmoreCompleted();

            if (handler == null) {
                if (AppConfig.useMusicSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useMusicSourceDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    if (tracksAdapter == null) {
                        return;
                    }
                    if (tracksAdapter.getItems() != null && tracksAdapter.getItems().size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }
    };

    // Playlist entries are matched by uuid, all others by song id
    private List removeDuplicates(String category, List newItems) {
        // With nothing loaded yet, the new page is returned unchanged.
        if (tracks == null || tracks.size() == 0) {
            return newItems;
        }
        List result = new ArrayList();
        // Each new entry is compared with every stored track, so the cost is the product of both
        // sizes; duplicates inside newItems itself are kept. In the "playlists" category only
        // stored TiDalPlaylistsTracksItem entries are compared. For example, stored song_ids {1,
        // 2} and new {2, 3} in another category give {3}.
        for (int i = 0, l = newItems.size(); i < l; i++) {
            TiDalTracksBaseItem subItem = (TiDalTracksBaseItem) newItems.get(i);
            boolean same = false;
            for (int j = 0, n = tracks.size(); j < n; j++) {
                TiDalTracksBaseItem item = (TiDalTracksBaseItem) tracks.get(j);
                String playlistType = "playlists";
                if (category.equals(playlistType)) {
                    if ((item instanceof TiDalPlaylistsTracksItem)) {
                        TiDalPlaylistsTracksItem tItem = (TiDalPlaylistsTracksItem) item;
                        TiDalPlaylistsTracksItem tSubItem = (TiDalPlaylistsTracksItem) subItem;
                        if (tItem.uuid.equals(tSubItem.uuid)) {
                            same = true;
                            break;
                        }
                    }
                } else if (item.song_id == subItem.song_id) {
                    same = true;
                    break;
                }
            }
            if (!same) {
                result.add(subItem);
            }
        }
        return result;
    }

    private void loadTracks(String filter, String category, int offset) {
        // Only one request may be in flight; calls made while one is pending are ignored, not
        // queued.
        if (loading) {
            return;
        }
        loading = true;
        // requestOffset is read back by tracksCallback to work out the next loadedCount.
        requestOffset = offset;

        if (AppConfig.useMusicSourceDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }
        // Whatever happens, this closes the dialog after 20 seconds unless cancelLoading has
        // removed it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useMusicSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 20000);
        showEmptyView(false);
        // A totalCount of 0 means no non-empty page has arrived yet, so fetching continues; with
        // totalCount 120 and loadedCount 120 no request is made.
        if (totalCount == loadedCount && totalCount != 0) {
            cancelLoading();
        } else {
            // filter is the playlist path and category the name from setPlaylistItem; 50 is the
            // page size that the loadedCount arithmetic assumes for each step.
            TidalApi.fetchCachedTrackPage(
                    "moods",
                    filter,
                    category,
                    "320x214",
                    offset,
                    50,
                    tracksCallback
            );
        }
    }

    /**
     * A null item is ignored and keeps the previous playlist. The title is read only in initView,
     * so this must come before the view is created; category then drives both the requests and the
     * duplicate matching.
     */
    public void setPlaylistItem(TiDalMainBaseItem item, String name) {
        if (item == null) {
            return;
        }
        playlistItem = item;
        title = item.name;
        category = name;
    }
}
