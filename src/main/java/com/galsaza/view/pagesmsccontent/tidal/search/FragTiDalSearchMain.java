/*
 * Pressing the keyboard's search action calls search, which fetches one page of up to PAGE_SIZE
 * tracks and, on the main thread, replaces the shared tracks list that the adapter shows. The
 * words of the last search are kept in query so that playFrom can name the queue it builds from
 * the whole list. There is no paging: each search starts at offset 0, and a new search replaces
 * the previous results.
 */
package com.galsaza.view.pagesmsccontent.tidal.search;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.pulltorefresh.library.view.PTRListView;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalListAdapter;
import tidal.api.TidalApi;
import tidal.api.TidalSession;
import tidal.api.TidalUrlBuilder;

/**
 * The TIDAL search page: the tracks found for the words typed, played (or, in alarm mode, picked)
 * from the one tapped.
 */
public class FragTiDalSearchMain extends FragTidalBase {
    /**
     * Used both for the fetch and for the URL stored with the queue, so both describe the same
     * page.
     */
    private static final int PAGE_SIZE = 50;

    private Button vback;
    private EditText vsearch;
    private TidalListAdapter adapter;
    private final Handler uihd = new Handler();
    /**
     * The adapter holds this same list, so clearing it, refilling it and calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private final List<TiDalTracksBaseItem> tracks = new ArrayList<>();
    /**
     * Empty until the first non-blank search. playFrom uses it as the queue name and in the search
     * URL.
     */
    private String query = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_search_main, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        initView();
        bindSlots();
        // Runs last, after the views exist and the listeners are bound.
        initUtils();
        return cview;
    }

    @Override
    public void initView() {
        vback = (Button) cview.findViewById(R.id.vback);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("search_Search"));
        vsearch = (EditText) cview.findViewById(R.id.vsearch);
        initPageView(cview);
        mPTRListView = (PTRListView) cview.findViewById(R.id.vlist);
        adapter = new TidalListAdapter(getActivity(), "tracks", -1);
        adapter.setItems(tracks);
        mPTRListView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        vback.setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        vsearch.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Other editor actions return false so the EditText handles them as usual.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            // Trimmed first, so "  jazz " is searched as "jazz".
            search(v.getText().toString().trim());
            return true;
        });
        adapter.setOnItemClickListener(this::playFrom);
    }

    private void search(String words) {
        // Blank or all-space input does nothing and leaves the query and the results as they were.
        if (TextUtils.isEmpty(words)) {
            return;
        }
        query = words;
        TidalApi.fetchTrackSearch(words, "tracks", "", PAGE_SIZE, 0, new TidalApi.ItemListCallback() {
            @Override
            public void onListLoaded(String type, int totalNumber, List items) {
                uihd.post(() -> {
                    // Cleared only once the new results arrive, so the old rows stay visible while
                    // a search is running.
                    tracks.clear();
                    if (items != null) {
                        tracks.addAll(items);
                    }
                    adapter.notifyDataSetChanged();
                    showEmptyView(tracks.isEmpty());
                });
            }

            @Override
            public void onError(Throwable error) {
                // On failure the old results stay, and the empty view appears only if there were
                // none.
                uihd.post(() -> showEmptyView(tracks.isEmpty()));
            }
        });
    }

    private void playFrom(int position) {
        List<AlbumInfo> infos = new ArrayList<>();
        for (TiDalTracksBaseItem track : tracks) {
            AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(track);
            if (info != null) {
                infos.add(info);
            }
        }
        // When no track converts, nothing is played or set as the alarm.
        if (infos.isEmpty()) {
            return;
        }
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = query;
        sourceItem.Source = "Tidal";
        sourceItem.SearchUrl = TidalUrlBuilder.trackSearchUrl(query, PAGE_SIZE, 0);
        sourceItem.isRadio = false;
        if (bAlarmMode) {
            setAlarm(sourceItem, infos, position);
            return;
        }
        // Only outside alarm mode: when the session's user info has "Auto_Define" in msg, its
        // userId goes with the queue source; otherwise userID is not set.
        TiDalGetUserInfoItem userInfo = TidalSession.getInstance().getUserInfo();
        if (userInfo != null && "Auto_Define".equals(userInfo.msg)) {
            sourceItem.userID = userInfo.userId;
        }
        PlaybackQueueHelper.playSourceList(sourceItem, infos, position);
        withWaiting3sShowing();
    }
}
