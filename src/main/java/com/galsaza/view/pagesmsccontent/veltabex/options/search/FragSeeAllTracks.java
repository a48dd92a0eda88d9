/*
 * Shows Veltabex track search results for one keyword, 500 at a time, and plays the row the user
 * picks. After the entry animation, loadTracks asks the API for a page starting at offset. The
 * callback posts appendTracks to handler, which adds the page to the inherited searchTracks list
 * and refreshes the adapter. A pull at the bottom of the list sets offset to the number of tracks
 * already held and loads the next page. setSearchKeyword has to run before initView, because the
 * title, the search and the queue URL all read keyword.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.search;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.playback.PlaybackManager;
import app.playback.StreamServiceManager;
import app.veltabex.VeltabexApi;
import app.veltabex.VeltabexApiUrls;
import app.veltabex.VeltabexPlayerConfig;
import app.veltabex.adapter.TrackListAdapter;
import app.pririlor.VeltabexHelper;
import app.resources3.ResourceUtils;
import p9.ThreadUtils2;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.veltabex.search.SearchTracksData;
import com.galsaza.model.veltabex.search.SearchTracksItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Lists Veltabex track search results for the keyword. Pages of 500 are fetched and appended to
 * searchTracks, and a pull-up on the list loads the next page.
 */
public class FragSeeAllTracks extends FragVeltabexBase {
    /**
     * Built with no looper argument, so it runs posts on the looper of the thread that constructs
     * the fragment; API callbacks and hide messages post their list work through it.
     */
    private Handler handler = new Handler();
    //Search Tracks
    private TextView vtitle = null;
    private Button vback = null;
    private Button vmore = null;
    private RelativeLayout vinfolayout = null;
    private TextView vemptyHint = null;

    private TrackListAdapter adapter = null;
    /**
     * Index of the first result the next loadTracks asks for. It is 0 for the first page, and
     * onRefresh moves it to the count already held, so after one full page of 500 the next request
     * starts at 500.
     */
    private int offset = 0;
    /**
     * Set by setSearchKeyword and read for the title, the search query, the queue URL and the
     * queue name.
     */
    private String keyword = "";

    @Override
    public void initView() {
        vinfolayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        vemptyHint = (TextView) cview.findViewById(R.id.vemptyHint);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Only a pull at the bottom of the list triggers a refresh, and onRefresh treats that as a
        // request for the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleTextColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        initPageView(cview);

        vmore.setVisibility(View.INVISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_more);
        // The title is read once here, so a keyword set after initView leaves it unchanged.
        vtitle.setText(null != keyword ? keyword : "");
        vtitle.setEllipsize(TextUtils.TruncateAt.END);

        setEmptyVisible(false);
        adapter = new TrackListAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onAnimationFinished() {
        // The first page is requested only once the entry animation is done, posted 100 ms later
        // on handler.
        handler.postDelayed(this::loadTracks, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableListRefresh = false;
    }

    @Override
    protected String getQueueSourceUrl() {
        // Uses the same page size (500) as loadTracks and always starts at 0, so the queue URL
        // names the first page and matches the play index counted from the first track.
        return VeltabexApiUrls.catalogSearchUrl(500, 0, keyword);
    }

    @Override
    public void bindSlots() {
        vback.setOnClickListener(this::onBackClicked);
        listView.setOnRefreshListener(this::onRefresh);
        adapter.setOnPlayListener(this::playTrack);
        adapter.setOnOptionListener(this::onItemTapped);
    }

    public void setSearchKeyword(String k) {
        keyword = k;
    }

    /**
     * index is the adapter row, which is also the position in searchTracks because updates pass
     * that same list to the adapter. Nothing plays while no results are held.
     */
    private void playTrack(int index) {
        if (null == searchTracks || searchTracks.size() <= 0)
            return;

        SourceItemBase sb = new SourceItemBase();
        LPPlayItem item = null;
        SearchTracksItem track = (SearchTracksItem) searchTracks.get(index);
        // altered becomes "keyword-title" and replaces the queue name only in alarm mode.
        String altered = keyword;
        if (null != track) {
            item = track.covert2PlayItem();
            sb.PicUrl = track.album_image_large;
            altered += "-" + track.title;
            // A track that is not displayable shows a tip with its title and stops before any
            // queue or alarm is set up.
            if (!track.displayable) {
                String tip = ResourceUtils.getString("veltabex_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ");
                tip = String.format(tip, track.title);
                WAApplication.instance.showDialogTip(getActivity(), true, tip);
                return;
            }
        }

        sb.Source = "Veltabex";
        sb.Name = keyword;
        sb.Quality = "" + VeltabexPlayerConfig.getInstance().getQuality();
        sb.requestQuality = VeltabexHelper.INSTANCE.getRequestQuality();
        sb.SearchUrl = getQueueSourceUrl();
        // The stored play index is 1-based: tapping row 4 stores "5".
        sb.LastPlayIndex = String.valueOf(index + 1);
        if (bAlarmMode) {
            sb.Name = altered;
            selectAlarmTrack(sb);
        } else {
            // With stream service version "1.2" or later and a converted item, the player gets a
            // list built from that item, starting at its track id, and the queue path below is
            // skipped.
            if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2") && null != item) {
                LPPlayMusicList all = VeltabexHelper.INSTANCE.buildSearchList(item);
                PlaybackManager.getInstance().playList(getActivity(), all, item.getTrackId());
                return;
            }

            // One blank AlbumInfo is added per held result, so the list is as long as searchTracks
            // and index falls inside it.
            List<AlbumInfo> trackList = new ArrayList<>();
            for (int i = 0; i < searchTracks.size(); i++) {
                trackList.add(new AlbumInfo());
            }

            PlaybackQueueHelper.playSourceList(sb, trackList, index);
            withWaiting3sShowing();
        }
    }

    private void onBackClicked(View v) {
        if (AppConfig.useMusicSourceSpecialDialog) {
            dismissMusicSourceSpecialDialog();
        }
        // When nested in a parent fragment, the parent's back stack is popped; otherwise the top
        // fragment of the activity is removed.
        if (null != getParentFragment()) {
            FragmentNavigator.popBackStack(getParentFragment());
        } else {
            com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
        }
    }

    private void onRefresh(PullToRefreshBase refreshView) {
        if (null != searchTracks && searchTracks.size() > 0) {
            // With no tracks held, offset keeps its current value, so an empty first result is
            // asked for again from the same offset.
            offset = searchTracks.size();
        }
        loadTracks();
    }

    private void onItemTapped(int index) {
        // ignore repeated taps within one second
        if (ThreadUtils2.isFastClick(1000))
            return;

        // The base class reads selectedIndex when it loads the favourite state for the tapped row.
        selectedIndex = index;
        loadTrackFavorite();
    }

    private void refreshAdapter() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * onSuccess hides the loading view at once and posts appendTracks. onFailure posts updateView,
     * which redraws from the tracks already held and then hides the loading view.
     */
    private VeltabexApi.ApiCallback trackCallback = new VeltabexApi.ApiCallback() {
        private void updateView() {
            // A failed page keeps earlier results on screen; the empty hint appears only when
            // nothing has loaded at all.
            if (null == searchTracks || searchTracks.size() == 0) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
                adapter.setTracks(searchTracks);
                adapter.notifyDataSetChanged();
            }
            // Ending the pull indicator here lets a later pull start another page load.
            listView.onRefreshComplete();
            if (AppConfig.useMusicSourceSpecialDialog) {
                dismissMusicSourceSpecialDialog();
            } else {
                dismissLoadingView();
            }
        }

        private void appendTracks(List list) {
            listView.onRefreshComplete();
            if (null != list && list.size() > 0) {
                // Only the first element of the result is read, as a SearchTracksData, and its
                // track list is the page that gets appended.
                SearchTracksData data = (SearchTracksData) list.get(0);
                List<SearchTracksItem> tracks = data.mTracksItemList;
                if (null == searchTracks) {
                    // The list is created on the first successful reply, so later pages append to
                    // the same list.
                    searchTracks = new ArrayList<>();
                }
                if (null != tracks && tracks.size() > 0) {
                    searchTracks.addAll(tracks);
                }
            }
            // A later page that comes back empty leaves the earlier results showing; the hint
            // shows only when the whole list is empty.
            if (null == searchTracks || searchTracks.size() == 0) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
                adapter.setTracks(searchTracks);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSuccess(final List list) {
            if (AppConfig.useMusicSourceSpecialDialog) {
                dismissMusicSourceSpecialDialog();
            } else {
                dismissLoadingView();
            }
            // These checks skip the append when the handler or adapter is gone.
            if (null == handler) return;
            if (null == adapter) return;

            handler.post(() -> appendTracks(list));
        }

        @Override
        public void onFailure(Throwable error, int statusCode) {
            handler.post(this::updateView);
        }
    };

    private void loadTracks() {
        if (AppConfig.useMusicSourceSpecialDialog) {
            musicSourceDialogItem.cxt = getActivity();
            musicSourceDialogItem.message = ResourceUtils.getString("");
            musicSourceDialogItem.visible = true;
            musicSourceDialogItem.bNavigationBackClick = true;
            musicSourceDialogItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
        } else {
            showLoadingView();
        }

        // The page size of 500 must match the size in getQueueSourceUrl, or the queue URL and the
        // stored play index would count from different pages.
        VeltabexApi.searchTracks(keyword, offset, 500, trackCallback);
    }

    /**
     * true shows the info layout with the no-results text; false removes it from the layout with
     * GONE.
     */
    private void setEmptyVisible(boolean b) {
        if (b) {
            vinfolayout.setVisibility(View.VISIBLE);
            String hint = ResourceUtils.getString("veltabex_No_Results");
            vemptyHint.setText(hint);
        } else {
            vinfolayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            MessageMenuType mt = obj.getType();
            // When a fragment is hidden, the rows are redrawn from current data, posted on
            // handler.
            if (mt == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (null == handler) return;

                handler.post(this::refreshAdapter);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_veltabex_see_all_tracks;
    }
}
