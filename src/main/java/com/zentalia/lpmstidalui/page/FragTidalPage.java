/*
 * Base class for the TIDAL list pages, holding the sections a request returns as one flat row
 * list. Subclasses set playItem and implement loadData. They either pass sectionsCallback to a
 * manager request or call showSections directly, and showSections flattens the sections into rows
 * while recording each row's section header at the same index. A tapped row then passes both the
 * item and its header to TidalPageData.openItem.
 */
package com.zentalia.lpmstidalui.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.zentalia.baseui.BaseFragment;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.utils.TidalPageData;

import java.util.ArrayList;
import java.util.List;

import app.tidal.TidalListCallback;
import p9.ThreadUtils2;

/**
 * The list shared by the TIDAL pages: the items of the loaded sections, one row each (name over
 * artist). A tapped row opens its page, or plays a track, through TidalPageData.openItem.
 */
abstract class FragTidalPage extends BaseFragment {
    /**
     * This is the item whose content the page shows. Subclasses treat null as their top-level
     * page.
     */
    protected TidalPlayItem playItem;
    protected final List<LPPlayItem> rows = new ArrayList<>();
    /**
     * Holds one entry per row at the same index as rows. showSections keeps the two lists the same
     * length, and onRowClick relies on that.
     */
    private final List<TidalPlayHeader> rowHeaders = new ArrayList<>();
    private ArrayAdapter<LPPlayItem> adapter;
    protected TextView titleView;

    public void setPlayItem(TidalPlayItem playItem) {
        this.playItem = playItem;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tidal_page;
    }

    protected String getTitle() {
        return playItem == null ? "" : playItem.getTrackName();
    }

    @Override
    protected void initViews() {
        titleView = getRootView().findViewById(R.id.vtitle);
        titleView.setText(getTitle());
        ListView listView = getRootView().findViewById(R.id.vlist);
        // The adapter is backed directly by the rows list, so any change to rows appears once
        // notifyRowsChanged runs.
        adapter = new ArrayAdapter<LPPlayItem>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                LPPlayItem item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTrackName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.getTrackArtist());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onRowClick(position));
    }

    @Override
    protected void initListeners() {
        getRootView().findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popFragmentBackStack(this));
    }

    protected void onRowClick(int position) {
        // Casts the row to TidalPlayItem. Subclasses that fill rows with plain LPPlayItems or
        // without headers override this method.
        TidalPageData.openItem((TidalPlayItem) rows.get(position), rowHeaders.get(position), this);
    }

    /** Shows the sections (LPPlayMusicList) a TIDAL request answers with. */
    protected TidalListCallback sectionsCallback() {
        return new TidalListCallback() {
            @Override
            public void onSuccess(List result) {
                // showSections changes the rows and the adapter, so the result is posted to the UI
                // thread.
                ThreadUtils2.runOnUiThread(() -> showSections(result));
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                // Passing null clears the rows and dismisses the loading view, so a failed request
                // leaves an empty list instead of a spinner.
                ThreadUtils2.runOnUiThread(() -> showSections(null));
            }
        };
    }

    /**
     * Flattens the sections in order. For example, sections of 3 and 2 items give 5 rows, and
     * rowHeaders holds the first header three times and then the second twice.
     */
    protected void showSections(List result) {
        dismissLoadingView();
        rows.clear();
        rowHeaders.clear();
        if (result != null) {
            for (Object section : result) {
                LPPlayMusicList musicList = (LPPlayMusicList) section;
                // Null sections and sections without a list are skipped and add no rows.
                if (musicList == null || musicList.getList() == null) {
                    continue;
                }
                for (LPPlayItem item : musicList.getList()) {
                    rows.add(item);
                    rowHeaders.add((TidalPlayHeader) musicList.getHeader());
                }
            }
        }
        notifyRowsChanged();
    }

    protected void notifyRowsChanged() {
        // The adapter only exists after initViews, so an earlier call does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
