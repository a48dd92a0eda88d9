/*
 * Shows the download charts as a list that loads further pages when the user pulls up from its
 * end. Each resume discards what was loaded and requests the first 50 entries from VeltabexApi,
 * and a pull requests the next 50 from the count already held. Both paths report to the shared
 * loadCallback. It posts its work through handler3, merges new entries into chartItems while
 * skipping ids already present, and switches between the list and an empty-state message. Tapping
 * an entry opens its detail fragment.
 */
package com.galsaza.view.pagesmsccontent.veltabex;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.VeltabexDownloadChartsItem;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;

import java.util.ArrayList;
import java.util.List;

import adapter.ChartAdapter;
import config.AppConfig;
import config.ThemeColors;
import app.veltabex.VeltabexApi;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

public class FragDownloadCharts extends FragVeltabexBase {
    /**
     * Created with the fragment, so runnables posted from loadCallback run on the looper of the
     * thread that constructed it, where the views and adapter are touched.
     */
    private Handler handler3 = new Handler();

    private RelativeLayout containerLayout = null;

    // Empty state view
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Raw list of chart entries accumulated across pages; it is null after clearItems until a load
     * succeeds, and it is handed to the adapter after every load.
     */
    private List chartItems = null;

    private ChartAdapter adapter = null;

    /**
     * Start index of the next request: 0 for the first page, or the number of held items when the
     * user pulls for more.
     */
    private int pageOffset = 0;

    /**
     * Empties and drops the held list and resets the offset, so the following loadCharts fetches
     * the first page and its result replaces the old entries rather than merging with them.
     */
    private void clearItems()
    {
        if( this.chartItems != null ) {
            this.chartItems.clear();
            this.chartItems = null;
        }
        pageOffset = 0;
    }

    private Resources resources2;

    /**
     * Hides the empty-state view and shows whichever loading indicator AppConfig selects, then
     * asks for 50 entries starting at pageOffset; the result arrives in loadCallback.
     */
    private void loadCharts()
    {
        this.showEmptyState(false);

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

        // Load the charts page starting at the current offset
        VeltabexApi.getDownloadCharts(
            this.pageOffset,
            50,
            this.loadCallback
        );
    }

    VeltabexApi.ApiCallback loadCallback = new VeltabexApi.ApiCallback() {
        @Override
        public void onError(Throwable e2, int errCode)
        {
            handler3.post(new Runnable() {
                @Override
                public void run()
                {
                    // On failure with entries already loaded, for example 50 from the first page
                    // and a failed second page, those 50 stay on screen; the failure message
                    // appears only when nothing is held.
                    if (chartItems != null && chartItems.size() != 0) {
                        // Keep showing the items loaded so far
                        showEmptyState(false);

                        // Reset the items
                        adapter.setItems(chartItems);
                        adapter.notifyDataSetChanged();
                    } else {
                        showEmptyState(true);
                    }

                    // Both outcomes end the pull gesture and hide the loading indicator, so a
                    // failed request leaves the list ready for another pull.
                    listView.onRefreshComplete();

                    if (AppConfig.useMusicSourceSpecialDialog) {
                        dismissMusicSourceSpecialDialog();
                    } else {
                        dismissLoadingView();
                    }
                }
            });
        }

        @Override
        public void onSuccess(final List items)
        {
            // The indicator is dismissed before the checks and the post below, so it goes away
            // even when the method returns early.
            if (AppConfig.useMusicSourceSpecialDialog) {
                dismissMusicSourceSpecialDialog();
            } else {
                dismissLoadingView();
            }

            if( handler3 == null ) return;
            if( adapter == null ) return;

            handler3.post(new Runnable() {
                @Override
                public void run()
                {
                    listView.onRefreshComplete();

                    // An empty page counts as the end of the list only after the first page. With
                    // pageOffset 50 and no new entries, the held list stays visible, while an
                    // empty first page shows the failure message.
                    if ((items != null && items.size() != 0) || pageOffset != 0) {
                        // Not show empty state if it has items or is not the first page
                        showEmptyState(false);

                        // The first non-empty page becomes chartItems directly; later pages go
                        // through filterList so entries already shown are not repeated.
                        if (chartItems == null || chartItems.size() <= 0) {
                            chartItems = items;
                        } else {
                            // Filter items exists before and add the rest to List
                            filterList(items);
                        }
                    } else {
                        showEmptyState(true);
                    }

                    // Reset the items
                    adapter.setItems(chartItems);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    private void showEmptyState(boolean visible)
    {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);

            String str = ResourceUtils.getString("content_Fail");
            emptyTextView.setText(str);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends only VeltabexDownloadChartsItem entries whose id is not already in chartItems. Other
     * item types in the page are dropped. Cost grows with the product of the two list sizes.
     */
    private void filterList(List items)
    {
        List toAddItems = new ArrayList();

        for (int i=0, count=items.size(); i<count; i++) {
            VeltabexBaseItem item = (VeltabexBaseItem) items.get(i);

            if (item instanceof VeltabexDownloadChartsItem) {
                VeltabexDownloadChartsItem newItem = (VeltabexDownloadChartsItem) item;

                // Example: with held ids A and B, a page bringing B and C collects and appends
                // only C.
                boolean isNew = true;

                for (int index=0, listSize=chartItems.size(); index<listSize; index++) {
                    VeltabexBaseItem baseItem = (VeltabexBaseItem) chartItems.get(index);

                    if (baseItem instanceof VeltabexDownloadChartsItem) {
                        VeltabexDownloadChartsItem chartsItem = (VeltabexDownloadChartsItem) baseItem;

                        if (chartsItem.id.equals(newItem.id)) {
                            isNew = false;
                            break;
                        }
                    }
                }

                if (isNew) {
                    toAddItems.add(newItem);
                }
            }
        }

        // Add the rest
        chartItems.addAll(toAddItems);
    }

    @Override
    public void bindSlots()
    {
        // Pull to refresh page
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView)
            {
                // With 50 entries held, the offset becomes 50, so the next request continues after
                // them. When nothing is held, the offset keeps its value (0 after clearItems) and
                // the first page is fetched again.
                if (chartItems != null) {
                    // Load next page
                    pageOffset = chartItems.size();
                }

                // Load page
                loadCharts();
            }
        });

        // Set item click listener
        adapter.setOnItemClickListener(new ChartAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos)
            {
                VeltabexDownloadChartsItem item = null;

                // A position outside the list, or an entry of another type, fails here and leaves
                // item null, so the click is ignored.
                try {
                    item = (VeltabexDownloadChartsItem) chartItems.get(pos);
                } catch (Exception e2) {
                    item = null;
                }

                if (item == null) return;

                // The detail fragment takes a VeltabexNewReleasesItem, so the chart entry is
                // passed through coverReleaseItem before being handed over.
                VeltabexNewReleasesItem info = item.coverReleaseItem(item);

                FragVeltabexDetail frag = new FragVeltabexDetail();
                frag.setCurrentItem(info);

                // Use its parent fragment to replace
                Fragment current = FragmentNavigator.findRootFragment(FragDownloadCharts.this);
                if (current != null) {
                    FragmentNavigator.replaceFragment(current, frag, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });
    }

    @Override
    public void initUtils()
    {
        super.initUtils();

        // Status bar padding
        StatusBarUtils.setStatusBarPadding(cview, false);
    }

    @Override
    public void initView()
    {
        // Get resources
        this.resources2 = WAApplication.instance.getResources();

        // Main container
        this.containerLayout = cview.findViewById(R.id.container);

        // Empty state view
        this.emptyLayout = cview.findViewById(R.id.emtpy_layout);
        this.emptyTextView = cview.findViewById(R.id.emtpy_textview);

        this.listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Only the pull from the end of the list is enabled, and that is the gesture that loads
        // the next page.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // Set theme color
        this.listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleTextColor));

        this.listView.getRefreshableView().setScrollingCacheEnabled(false);

        this.showEmptyState(false);

        initPageView(cview);

        // The adapter is created last, and onSuccess drops any results that arrive while it is
        // still null.
        this.adapter = new ChartAdapter(getActivity(), this);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.enableListRefresh = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Clear items
        clearItems();
        loadCharts();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.frag_veltabex_downloadcharts;
    }
}
