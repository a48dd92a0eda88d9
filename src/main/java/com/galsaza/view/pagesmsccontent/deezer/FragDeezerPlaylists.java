/*
 * Shows a two-column grid of Deezer entries that loads more pages when pulled up, and opens a
 * detail page for the tapped entry (a play list by default). Callers configure it through setters
 * before initView and bindSlots read them. onResume loads the entry's url while the adapter is
 * empty, applying any value returned at once as a cache and later results through
 * PlaylistEntryCallback into applyEntry. Pulling up requests currentEntry.content.pagination.next
 * and appends its entries. Each loaded entry replaces currentEntry, so the next-page link moves
 * forward one page per load.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import hf.AlbumAdapter;

import java.util.List;

import account.DeezerApi;
import account.LayoutDimens;
import logging.Logger2;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;

public class FragDeezerPlaylists extends FragDeezerBase {
    private Button       backButton;
    private Button       moreButton;
    private TextView     titleView;
    View                 headerView;
    private DeezerEntry currentEntry = null;
    private AlbumAdapter adapter     = null;
    /**
     * Read only in initView and bindSlots, so it must be set before the view is built.
     */
    private boolean      showHeader    = false;
    private boolean      showStatusBar = true;
    private boolean      favoriteMode  = false;
    /**
     * Grid scroll state saved in onPause and restored in onResume.
     */
    private Parcelable   savedListState;
    String      title                  = "";
    /**
     * Shown by applyEntry when a first load has no rows.
     */
    String      emptyMessage           = "";
    private boolean      allowDetailBack = false;

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                // Pops the stack of the fragment findRootFragment returns, else the activity's.
                Fragment parent = FragmentNavigator.findRootFragment(FragDeezerPlaylists.this);
                if (parent != null) {
                    FragmentNavigator.popBackStack(parent);
                } else {
                    FragmentNavigator.popActivityBackStack(getActivity());
                }
            }
        }
    }

    BackClickListener    backListener     = null;

    public void setEmptyMessage(String msg) {
        // Null is ignored, keeping the previous message (empty by default).
        if (msg != null) this.emptyMessage = msg;
    }

    public void setAllowDetailBack(boolean allowDetailBack) {
        this.allowDetailBack = allowDetailBack;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public void setEntry(DeezerEntry curr) {
        if (curr == null) { return; }
        // set same entry ,return don't refresh
        if (this.currentEntry != null && this.currentEntry.url.equals(curr.url)) { return; }

        this.currentEntry = curr;
    }

    public void setFavoriteMode(boolean isFavoriteMode) {
        this.favoriteMode = isFavoriteMode;
    }

    public void removeEntry(DeezerEntry entry) {
        if (entry == null) return;
        List<DeezerEntry> items = this.adapter.getEntries();
        if (items == null || items.size() == 0) return;
        // Walking backward keeps removals from shifting unvisited indices. Example: rows [a, b, a]
        // with entry a: i=2 removed, i=1 kept, i=0 removed, leaving [b]. Every row with a matching
        // id goes.
        for (int i = items.size() - 1; i >= 0; i--) {
            DeezerEntry config = items.get(i);
            if (config.id.equals(entry.id)) {
                items.remove(i);
            }
        }
        this.adapter.setEntries(items);
        // Requests the current url again with a null listener, so no result reaches this page.
        DeezerApi.getEntry(this.currentEntry.url, null);
    }

    PlaylistEntryCallback loadCallback = null;
    /**
     * The last requested url, so a failed request is retried with the same url and append flag.
     */
    String currentUrl = "";

    class PlaylistEntryCallback implements DeezerApi.EntryListener {
        private int retryCount = 0;

        @Override
        public void onSuccess(Object result, boolean append) {
            DeezerEntry entry = (DeezerEntry) result;
            this.onEntryLoaded(entry, append);
        }

        public void onEntryLoaded(DeezerEntry entry, boolean append) {
            if (entry == null) { return; }
            // A null result is ignored with no retry. Otherwise the count resets before the pull
            // indicator is closed and the page applied.
            retryCount = 0;
            completeRefresh();
            applyEntry(entry, append, false);
        }

        @Override
        public void onFailure(Throwable error, boolean append) {
            retryCount++;
            // Up to three retries of currentUrl, keeping the append flag; the fourth failure gives
            // up.
            if (retryCount <= 3) DeezerApi.getPagedEntry(currentUrl, append, this);
            else {
                gridView.onRefreshComplete();
                dismissLoadingView();
                Logger2.e("MUZO-UI", "Deezer FragDeezerPlaylists中获取PlaylistEntry失败超过3次");
                retryCount = 0;
                checkDeezerLogin(null);
            }
        }
    }

    /**
     * Any non-null entry replaces currentEntry, even an empty one, so currentEntry then carries
     * that page's pagination link for the next pull-up.
     */
    private void applyEntry(DeezerEntry entry, boolean append, boolean isCache) {
        if (entry == null) {
            if (!isCache) dismissLoadingView();
            return;
        }
        this.currentEntry = entry;
        boolean hasData = false;
        // contain data ?
        if (this.currentEntry.content == null || this.currentEntry.content.entries == null
                || this.currentEntry.content.entries.size() <= 0) {
            hasData = false;
        } else {
            hasData = true;
        }

        // A first load replaces the rows or shows emptyMessage. An appended page adds rows or
        // shows a no-more tip. Example: a first page of 20 and a next page of 20 leave 40 rows.
        if (!append) {
            if (!hasData) {
                this.adapter.setEntries(null);
                showEmptyView2(cview, true, emptyMessage);
            } else {
                this.adapter.setEntries(entry.content.entries);
                showEmptyView2(cview, false, null);
            }
        } else {
            if (!hasData) { // no more data
                WAApplication.instance.showDialogTip(getActivity(), true,
                        ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_more"));
            } else {
                List<DeezerEntry> entries = this.adapter.getEntries();
                // Appending only extends a list the adapter already has; with none, the page is
                // dropped.
                if (entries != null) {
                    entries.addAll(entry.content.entries);
                    if (adapter != null) adapter.setEntries(entries);
                }
            }
        }
        dismissLoadingView();
    }

    @Override
    public void bindSlots() {
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // No pagination or a blank next link ends the pull indicator at once without a
                // request.
                if (currentEntry == null || currentEntry.content == null
                        || currentEntry.content.pagination == null) {
                    completeRefresh();
                    return;
                }
                String next = currentEntry.content.pagination.next;
                if (StringUtils.isBlank(next)) {
                    completeRefresh();
                    return;
                }
                // request
                if (loadCallback == null) loadCallback = new PlaylistEntryCallback();
                currentUrl = currentEntry.content.pagination.next;
                DeezerApi.getPagedEntry(currentUrl, true, loadCallback);
            }
        });
        // The header buttons are looked up only when showHeader is set, hence the same guard here.
        if (showHeader) {
            if (backListener == null) backListener = new BackClickListener();
            if (backButton != null) backButton.setOnClickListener(backListener);
            if (moreButton != null) moreButton.setOnClickListener(backListener);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                List<DeezerEntry> items = adapter.getEntries();
                // The position indexes the entries directly, with no header offset.
                openEntry(items.get(position));
            }
        });
    }

    /** Opens a tapped entry: here a play list's page, in the albums and artists pages theirs. */
    protected void openEntry(DeezerEntry entry) {
        FragDeezerPlaylistDetail nextFrag = new FragDeezerPlaylistDetail();
        nextFrag.setPlaylistEntry(entry);
        nextFrag.setAllowDetailBack(allowDetailBack, FragDeezerPlaylists.this);
        openPage(nextFrag);
    }

    protected void openPage(Fragment nextFrag) {
        Fragment parent2 = FragmentNavigator.findRootFragment(FragDeezerPlaylists.this);
        if (parent2 != null) {
            FragmentNavigator.addFragment(parent2, nextFrag, true);
        } else FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, nextFrag, true);
    }

    private void completeRefresh() {
        // Closes the pull indicator through the base handler's queue rather than inside the
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                gridView.onRefreshComplete();
            }
        });
    }

    @Override
    public void initUtils() {

    }

    @Override
    public void initView() {
        if (showHeader) {
            headerView = cview.findViewById(R.id.vheader);
            headerView.setVisibility(View.VISIBLE);
            titleView = (TextView) cview.findViewById(R.id.vtitle);
            titleView.setText(title);
            backButton = (Button) cview.findViewById(R.id.vback);
            moreButton = (Button) cview.findViewById(R.id.vmore);
            moreButton.setVisibility(View.INVISIBLE);
        }
        if (showStatusBar) {
            StatusBarUtils.setStatusBarPadding(cview, true);
        }

        // other view
        this.initPageView(cview);

        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        GridView ref = gridView.getRefreshableView();
        ref.setHorizontalSpacing(LayoutDimens.gridSpacing);
        ref.setVerticalSpacing(0);
        // Two columns, with horizontal spacing and side padding from LayoutDimens and no vertical
        // spacing.
        ref.setNumColumns(2);
        gridView.setPadding(LayoutDimens.gridPadding, 0, LayoutDimens.gridPadding, 0);

        // init data
        this.adapter = new AlbumAdapter(this);
        // favoriteMode must be set before initView to take effect.
        if (favoriteMode) {
            adapter.setShowTrackCount(true);
        }
        gridView.setAdapter(adapter);
        // Rows already in currentEntry are shown without a request, and onResume then skips
        // loading because the adapter is not empty.
        if (this.currentEntry == null) return;

        if (this.currentEntry.content != null && this.currentEntry.content.entries != null
                && this.currentEntry.content.entries.size() > 0) {
            this.adapter.setEntries(this.currentEntry.content.entries);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setJustScrolling(false);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved when leaving so returning, for example from a detail page, restores the scroll
        // position.
        savedListState = gridView.getRefreshableView().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.currentEntry == null) return;
        // Loads only while the adapter has no rows; with rows present, only the scroll position is
        // restored.
        if (this.adapter.getEntries() == null || this.adapter.getEntries().size() == 0) {
            if (loadCallback == null) loadCallback = new PlaylistEntryCallback();
            showLoadingView();
            currentUrl = currentEntry.url;
            DeezerEntry entry = DeezerApi.getPagedEntry(currentUrl, false,
                    loadCallback);
            // Applied with isCache true, so an empty immediate value leaves the loading view up
            // for the callback.
            applyEntry(entry, false, true);
        }
        // Restored after any immediate rows were set, so the position applies to the filled grid.
        if (savedListState != null) gridView.getRefreshableView().onRestoreInstanceState(savedListState);
    }

    public void setTitle(String title) {
        // Null is ignored; initView shows this in the header when showHeader is set.
        if (title != null) this.title = title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_rhapsody_gridview;
    }
}
