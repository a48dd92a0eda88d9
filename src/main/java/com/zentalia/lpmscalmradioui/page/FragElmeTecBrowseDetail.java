/*
 * Shows one ElmeTecPlayItem's categories as a grid under a collapsing toolbar that carries the
 * item's name and image. setPlayItem must be called before the view is built, because initViews
 * and loadData read the item and skip their item-dependent work when it is null. loadData wraps
 * the categories in a one-element list and posts it to the main thread. There refreshCategories
 * hands it to the PlayListAdapter and redraws the HeaderAdapter that wraps it. While the fragment
 * is started, it listens on the default EventBus for TabletConfig events and recomputes the grid's
 * columns.
 */
package com.zentalia.lpmscalmradioui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable;
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem;
import com.zentalia.lpmscalmradioui.view.ElmeTecCategoriesTitleView;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.wiimu.common.widget.tablet.TabletConfig;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;

import app.res.groupB.Drawables;
import app.res.groupB.Ids;
import d6.Layouts;
import calmres.Images;

import amazon.adapter.PlayListAdapter;

import k7.HeaderAdapter;

import p9.ThreadUtils2;

import v4.AppContext;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragElmeTecBrowseDetail extends FragElmeTecBase implements LPDeviceMediaInfoObservable {
    private ElmeTecPlayItem playItem;
    private PlayListAdapter browseController;
    private LPRecyclerView recyclerView;
    private HeaderAdapter categoryAdapter;
    /**
     * Routes every list update through the main looper, so refreshCategories runs on the main
     * thread whichever thread calls postCategories.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void refreshCategories(List items) {
        ThreadUtils2.hideLoading(getActivity());
        browseController.setItems(items);
        // The RecyclerView observes the HeaderAdapter, not the PlayListAdapter inside it, so the
        // change must be announced on the wrapper.
        categoryAdapter.notifyDataSetChanged();
    }

    private void postCategories(final List items) {
        mainHandler.post(() -> FragElmeTecBrowseDetail.this.refreshCategories(items));
    }

    @Override
    protected void loadData() {
        if (playItem == null) {
            return;
        }
        // Whatever getCategories() returns becomes the single element of the list, so the adapter
        // always receives exactly one item.
        postCategories(Collections.singletonList(playItem.getCategories()));
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
        recyclerView = contentView.findViewById(Ids.browseList);
        browseController = new PlayListAdapter(new factory.CalmRadioHolderFactory(this), "Browse");

        categoryAdapter = new HeaderAdapter(browseController);
        // The column count is read once here; later changes arrive through onSubscribeEvent.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), TabletUtils.getColumnCount()));
        recyclerView.setAdapter(categoryAdapter);
        recyclerView.setPullRefreshEnabled(false);
        ElmeTecCategoriesTitleView titleView = new ElmeTecCategoriesTitleView(getActivity());
        // The title view is added as a header, so it sits above the category grid.
        categoryAdapter.addHeaderView(titleView);

        if (playItem != null) {
            Toolbar toolbar = contentView.findViewById(Ids.toolbar);
            CollapsingToolbarLayout collapsingToolbarLayout = contentView.findViewById(Ids.collapsingToolbar);
            ImageView imageView = contentView.findViewById(Ids.headerImage);

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                activity.setSupportActionBar(toolbar);
                this.setHasOptionsMenu(true);
                ActionBar actionBar = activity.getSupportActionBar();

                // In non-phone mode the toolbar's top margin becomes the status bar height. This
                // applies only when its layout params support margins; other param types are left
                // as they are.
                if (!AppContext.phoneMode) {
                    //增加设置toolbar距离顶部距离
                    ViewGroup.LayoutParams params = toolbar.getLayoutParams();
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams) params;
                        mParam.setMargins(0, ThreadUtils2.getStatusBarHeight(), 0, 0);
                        toolbar.requestLayout();
                    }
                }
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(Drawables.toolbarIcon);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }

            collapsingToolbarLayout.setTitle(playItem.getTrackName());
            com.zentalia.lpmsrecyclerview.util.glide.ImageLoader.load(AppContext.context, imageView, playItem.getTrackImage(), Images.headerPlaceholder, null);
        }
    }

    public void setPlayItem(ElmeTecPlayItem playItem) {
        this.playItem = playItem;
    }

    @Override
    protected int getLayoutId() {
        return Layouts.browseDetail;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item pops this fragment off the back stack, but every menu item is
        // reported as handled because the method returns true.
        if (item.getItemId() == android.R.id.home) {
            FragmentNavigator.popFragmentBackStack(this);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so TabletConfig events reach this fragment
        // only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(TabletConfig tabletConfig) {
        // Recomputes the columns of the existing grid without reloading the items.
        TabletUtils.setGridLayoutColumns(recyclerView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Non-phone mode clears all padding of the fragment's root view.
        if (!AppContext.phoneMode) {
            view.setPadding(0, 0, 0, 0);
        }
    }
}
