package com.galsaza.view.pagesmsccontent.veltabex.options.search;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import app.veltabex.VeltabexApi;

/**
 * The "see all" pages of a catalogue search (albums, artists, playlists): every result of one
 * type for the keyword, 50 a page, the next page on a pull-up. A tap opens the item.
 */
abstract class FragSeeAllBase extends FragVeltabexBase {
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected final List items = new ArrayList();
    private String keyword = "";
    private int total = 0;
    private TextView emptyHint;
    private View emptyLayout;
    private BaseAdapter adapter;

    /** Call before the page is shown: the search keyword, which also titles the page. */
    public void setSearchKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
    }

    /** The adapter over items, with its tap reporting to open(position). */
    protected abstract BaseAdapter createAdapter();

    /** Asks for the page at offset of this type's results. */
    protected abstract void request(String keyword, int offset, VeltabexApi.ApiCallback callback);

    /** The items and total of the one search data object of a response. */
    protected abstract List itemsOf(Object data);

    protected abstract int totalOf(Object data);

    protected abstract void open(int position);

    @Override
    protected int getLayoutId() {
        return R.layout.frag_veltabex_see_all_tracks;
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(keyword);
        cview.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        emptyLayout = cview.findViewById(R.id.vinfolayout);
        emptyHint = cview.findViewById(R.id.vemptyHint);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        initPageView(cview);
    }

    @Override
    public void bindSlots() {
        ((Button) cview.findViewById(R.id.vback)).setOnClickListener(v -> {
            if (getParentFragment() != null) {
                com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                FragmentNavigator.popTopFragment(getActivity());
            }
        });
        listView.setOnRefreshListener(refreshView -> {
            if (items.size() < total) {
                load();
            } else {
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onAnimationFinished() {
        showLoadingView();
        load();
    }

    private void load() {
        request(keyword, items.size(), new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List list) {
                Object data = list == null || list.isEmpty() ? null : list.get(0);
                handler.post(() -> {
                    if (data != null) {
                        items.addAll(itemsOf(data));
                        total = totalOf(data);
                    }
                    showItems();
                });
            }

            @Override
            public void onError(Throwable e, int code) {
                handler.post(() -> showItems());
            }
        });
    }

    private void showItems() {
        dismissLoadingView();
        listView.onRefreshComplete();
        emptyLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        emptyHint.setText(ResourceUtils.getString("veltabex_No_Results"));
        adapter.notifyDataSetChanged();
    }
}
