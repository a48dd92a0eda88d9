/*
 * Shows a grid of "perfect for" categories and opens JalsaLinActivityDetail for the one tapped.
 * onCreateView inflates the layout once and runs initView, bindSlots and initUtils.
 * onActivityCreated then loads the list only when none is held yet. PerfectForLoadCallback gives
 * the same list to the adapter and to perfectForItems, and a tap indexes perfectForItems by grid
 * position.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.jalsalin.ui.CategoryAdapter;
import app.playitem.ListResult;
import app.resources3.ResourceUtils;
import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;

import java.util.List;

/**
 * IHeartRadio类别
 */
public class JalsaLinPerfectFor extends JalsaLinBase {
    private CategoryAdapter perfectForAdapter = null;
    /**
     * Holds the same list the adapter shows, or null after an empty or failed load;
     * openActivityDetail indexes it by grid position.
     */
    private List perfectForItems = null;
    PerfectForLoadCallback loadCallback = null;

    private void loadPerfectFor() {
        showLoadingView();
        if (loadCallback == null)
            loadCallback = new PerfectForLoadCallback();
        // The callback is created on first use and reused for later loads; it dismisses the
        // loading view on every outcome.
        JalsaLinRequestAction.requestPerfectFor(loadCallback);
    }

    private void showLoadError() {
        // The tip dialog appears only when NFragPrivateMainContent.currentTab is 2; the empty view
        // is shown either way.
        if (NFragPrivateMainContent.currentTab == 2) {
            String message = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Fail");
            WAApplication.instance.showDialogTip(getActivity(), true, message);
        }
    }

    private void openActivityDetail(int position) {
        JalsaLinActivityDetail detail = new JalsaLinActivityDetail();
        // The position comes straight from the grid, so it indexes perfectForItems, which matches
        // the adapter after each load.
        detail.setDetailInfo((ListResult) perfectForItems.get(position));
        FragmentNavigator.replaceFragment(this, detail, true);
    }

    @Override
    public void bindSlots() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                openActivityDetail(position);
            }
        });
    }

    @Override
    public void initUtils() {
        gridView.setPadding((int) resources.getDimension(R.dimen.width_20), 0, (int) resources.getDimension(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing((int) resources.getDimension(R.dimen.width_20));
        gridView.getRefreshableView().setHorizontalSpacing((int) resources.getDimension(R.dimen.width_20));
    }

    @Override
    public void initView() {
        // resources is assigned here because initUtils, which runs after initView, reads
        // dimensions from it.
        resources = WAApplication.instance.getResources();
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);

        perfectForAdapter = new CategoryAdapter(this);
        gridView.setAdapter(perfectForAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (cview == null) {
            cview = layoutInflater.inflate(R.layout.frag_niheartradio_listview, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }

        return cview;
    }

    class PerfectForLoadCallback implements JalsaLinRequestAction.ListCallback {

        @Override
        public void onSuccess(List items, boolean done) {
            if (items == null || items.size() == 0) {
                perfectForAdapter.setItems(null);
                perfectForItems = null;
                showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
                dismissLoadingView();
                return;
            }

            perfectForAdapter.setItems(items);
            perfectForItems = items;
            showEmptyView(cview, false, null);
            dismissLoadingView();
        }

        /**
         * A failure clears the items like an empty result, then also may show the failure tip.
         */
        @Override
        public void onFailure(Throwable e) {
            perfectForAdapter.setItems(null);
            perfectForItems = null;
            dismissLoadingView();
            showEmptyView(cview, true, ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_No_results"));
            showLoadError();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the request when items are already held, so a fragment whose view was kept keeps
        // its list instead of reloading.
        if (perfectForItems == null || perfectForItems.size() == 0)
            loadPerfectFor();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }
}
