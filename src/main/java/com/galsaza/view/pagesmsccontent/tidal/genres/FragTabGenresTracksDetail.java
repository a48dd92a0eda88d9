/*
 * Callers pass the item and its type with setDetailItem before the page is shown. onCreateView
 * builds the root view once and reuses it after that. onActivityCreated starts the first fetch
 * only when no tracks are held yet. Each fetch asks for the page that starts at the number of
 * tracks already loaded, appends the result on the handler's thread and records the server's
 * total; the pull-up handler compares that total with the list size to decide whether another page
 * is due. The same tracks list is the adapter's data and the source of the play queue.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalTracksDetailAdapter;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import tidal.api.TidalApi;
import tidal.api.TidalUrlBuilder;

/**
 * The tracks of one Tidal album ("albums", by album_id) or playlist ("playlists", by uuid), paged
 * by 50 with load-more. A tapped track plays the loaded list from there, or in alarm mode becomes
 * the alarm's music.
 */
public class FragTabGenresTracksDetail extends FragTidalBase {
    /**
     * Network callbacks are posted here, so tracks, total, loading and the adapter are only
     * changed on the thread that created the fragment.
     */
    private final Handler handler = new Handler();
    private Button backButton = null;
    private TextView titleView = null;
    private TidalTracksDetailAdapter adapter = null;
    /**
     * Stays null until setDetailItem is called; with no item, onActivityCreated shows the empty
     * view instead of fetching.
     */
    private TiDalTracksBaseItem detailItem = null;
    /**
     * Only "playlists" makes itemId use the string id; any other value uses album_id.
     */
    private String type = "";
    /**
     * Grows by one page per fetch and is never cleared here, so its size is also the offset of the
     * next page.
     */
    private final List<TiDalTracksBaseItem> tracks = new ArrayList<>();
    /**
     * Set from the last successful fetch. It is 0 before that, which keeps load-more from fetching
     * before the first page arrives.
     */
    private int total = 0;
    /**
     * Set while a fetch is in flight so a second pull cannot start an overlapping one; both
     * callbacks reset it.
     */
    private boolean loading = false;

    public void setDetailItem(TiDalTracksBaseItem item, String type) {
        this.detailItem = item;
        this.type = type;
    }

    /** The my-music form: whether the user made the playlist and whether it is an album do not change this page. */
    public void setDetailItem(TiDalTracksBaseItem item, String type, boolean userCreated, boolean album) {
        setDetailItem(item, type);
    }

    /**
     * Example: type "playlists" gives detailItem.id, and type "albums" with album_id 1234 gives
     * "1234". Needs detailItem to be set first.
     */
    private String itemId() {
        return "playlists".equals(type) ? detailItem.id : String.valueOf(detailItem.album_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view is removed from its old parent before it is returned again, since a view
        // can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_genres_listview_tracks, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        // initView runs on every call and makes a fresh adapter over the same tracks list.
        // bindSlots has to come after it because it uses that adapter and the pull box.
        initView();
        bindSlots();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipping the fetch when tracks are already held keeps a rebuilt view from appending the
        // first page a second time.
        if (detailItem == null) {
            showEmptyView(true);
        } else if (tracks.isEmpty()) {
            loadTracks();
        }
    }

    @Override
    public void initView() {
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        cview.findViewById(R.id.vmore).setVisibility(View.GONE);
        cview.findViewById(R.id.tabhost_layout).setVisibility(View.GONE);
        initPageView(cview);
        initPTRBox(cview);
        // The title is read here, so setDetailItem must be called before the view is created.
        titleView.setText(detailItem == null ? "" : detailItem.title);
        setEmptyText(cview, ResourceUtils.getLocalizedString("tidal_NO_Result"));
        showEmptyView(false);
        adapter = new TidalTracksDetailAdapter(getActivity(), -1);
        adapter.setHideMoreButton(true);
        adapter.setShowCover(true);
        adapter.setTracks(tracks);
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout parent) {
                // The spinner closes at once and the rows update later in the callback. Example:
                // with total 120 and 100 tracks held, the next fetch starts at offset 100; with
                // 120 held, nothing is fetched.
                parent.loadmoreCompleted();
                if (tracks.size() < total) {
                    loadTracks();
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout parent) {
                parent.refreshCompleted();
            }
        });
        adapter.setRowClickListener(this::play);
    }

    private void loadTracks() {
        if (loading) {
            return;
        }
        loading = true;
        // The offset is tracks.size() and the page size is 50, so successive calls start at 0, 50,
        // 100 and so on.
        TidalApi.fetchCachedTrackPage(type, itemId(), "tracks", "320x320", tracks.size(), 50, new TidalApi.ItemListCallback() {
            @Override
            public void onListLoaded(String category, int totalCount, List items) {
                handler.post(() -> {
                    loading = false;
                    total = totalCount;
                    // A null page adds nothing but still updates total and the view.
                    if (items != null) {
                        tracks.addAll(items);
                    }
                    showEmptyView(tracks.isEmpty());
                    adapter.setTracks(tracks);
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onError(Throwable error) {
                // An error keeps whatever was already loaded and only clears the in-flight flag.
                handler.post(() -> {
                    loading = false;
                    showEmptyView(tracks.isEmpty());
                });
            }
        });
    }

    /**
     * Only tracks that covert2AlbumInfo turns into a non-null AlbumInfo go into the queue, and the
     * tapped position is passed with that list.
     */
    private void play(int position) {
        List<AlbumInfo> infos = new ArrayList<>();
        for (TiDalTracksBaseItem track : tracks) {
            AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(track);
            if (info != null) {
                infos.add(info);
            }
        }
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = detailItem.title;
        sourceItem.Source = "Tidal";
        // The queue's source URL always names the first page of 50, however many pages are loaded.
        sourceItem.SearchUrl = TidalUrlBuilder.tracksPageUrl(type, itemId(), "tracks", 0, 50);
        // In alarm mode the chosen list becomes the alarm's source and playback does not start.
        if (bAlarmMode) {
            setAlarm(sourceItem, infos, position);
        } else {
            PlaybackQueueHelper.playSourceList(sourceItem, infos, position);
            withWaiting3sShowing();
        }
    }
}
