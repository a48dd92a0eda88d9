/*
 * Shows the radio stations as a grid. initViews sets up the grid and the adapter chain. loadData
 * fetches the station list, splits it into lists of one station each and posts them to the main
 * thread, where the adapter is refilled and the empty tip is shown or hidden. A failed fetch ends
 * in the same empty state as an empty list. Back goes to the external account service when
 * external navigation is on; otherwise it pops the fragment back stack.
 */
package com.zentalia.linkplayradioui.page;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zentalia.baseui.BaseFragment;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.musiclist.MusicListAdapter;
import d6.Layouts;
import k7.HeaderAdapter;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import radio.core.ZentaliaRadioManager;
import res.Strings;
import res.ViewIds;
import v4.AppContext;
import y7.PlayListCallback;

/**
 * The Zentalia Radio stations (ZentaliaRadioManager.fetchPlayList) in the grid of the Radio
 * Paradise page: each station a one-station list, so a tap plays it (or, choosing an alarm, adds
 * it as the alarm's source).
 */
public class FragZentaliaRadioIndex extends BaseFragment {

    /**
     * The fetch callbacks may run off the main thread, so the views are only updated through this
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MusicListAdapter listAdapter;
    /**
     * HeaderAdapter wraps listAdapter; the recycler view holds the wrapper, so changes are
     * announced on it.
     */
    private HeaderAdapter recyclerAdapter;

    @Override
    protected int getLayoutId() {
        return Layouts.fragRadioParadiseIndex;
    }

    @Override
    protected void initViews() {
        TextView titleView = getRootView().findViewById(ViewIds.titleId);
        // The title is the source name of the radio account.
        titleView.setText(ZentaliaRadioManager.getInstance().createAccount().getSource());
        setTipView(getRootView().findViewById(ViewIds.tipId));
        LPRecyclerView recyclerView = getRootView().findViewById(ViewIds.recyclerId);
        listAdapter = new MusicListAdapter(this);
        recyclerAdapter = new HeaderAdapter(listAdapter);
        // The column count comes from TabletUtils.
        recyclerView.setLayoutManager(new GridLayoutManager(AppContext.context, TabletUtils.getColumnCount()));
        recyclerView.setAdapter(recyclerAdapter);
        // The whole list arrives in one fetch, so paging and pull to refresh are both off.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
    }

    @Override
    protected void initListeners() {
        getRootView().findViewById(ViewIds.backButtonId).setOnClickListener(v -> {
            // External navigation is used only when the service is also present; with a null
            // service, Back pops the stack as usual.
            if (AppContext.useExternalNavigation && AppContext.accountService != null) {
                AppContext.accountService.handleBack(this);
                return;
            }
            FragmentNavigator.popFragmentBackStack(this);
        });
    }

    @Override
    protected void loadData() {
        ZentaliaRadioManager.getInstance().fetchPlayList(new PlayListCallback() {
            @Override
            public void onLoaded(LPPlayMusicList playList) {
                postStations(splitStations(playList));
            }

            @Override
            public void onError(Exception e) {
                // The exception is dropped; the empty list shows the empty tip.
                postStations(Collections.<LPPlayMusicList>emptyList());
            }
        });
    }

    /** One list per station, with the station's name as its title. */
    private static List<LPPlayMusicList> splitStations(LPPlayMusicList playList) {
        List<LPPlayMusicList> stations = new ArrayList<>();
        // Three stations give three lists, each with one station, the whole list's account and
        // media source, and the station's track name as its title; getList and getHeader must not
        // be null here.
        for (LPPlayItem item : playList.getList()) {
            LPPlayMusicList station = new LPPlayMusicList();
            station.setAccount(playList.getAccount());
            LPPlayHeader header = new LPPlayHeader();
            header.setHeadTitle(item.getTrackName());
            header.setMediaSource(playList.getHeader().getMediaSource());
            station.setHeader(header);
            // The singleton list cannot be changed, so it is copied into an ArrayList that can.
            station.setList(new ArrayList<>(Collections.singletonList(item)));
            stations.add(station);
        }
        return stations;
    }

    private void postStations(List<LPPlayMusicList> stations) {
        mainHandler.post(() -> {
            listAdapter.setItems(stations);
            recyclerAdapter.notifyDataSetChanged();
            // The tip shows only when there are no stations and is hidden otherwise, for example
            // after a reload that finds some.
            showTip(listAdapter.getItemCount() == 0, AppContext.getString(Strings.emptyListTip));
        });
    }
}
