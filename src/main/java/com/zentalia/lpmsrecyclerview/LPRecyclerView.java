/*
 * Adds on/off switches for refresh and for load-more to the list widget and passes scroll events
 * on to an optional listener. refresh scrolls to the top and then calls the refresh listener. When
 * the scroll state turns idle with the last adapter position visible, loadingData is set and the
 * load-more listener is called. That flag blocks every later load-more call until refreshComplete
 * or setLoadMoreEnabled(false) clears it. So after each load, whether it worked or not, the caller
 * has to call refreshComplete, or the list never asks for more again.
 */
package com.zentalia.lpmsrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.loadmore.LoadMoreListener;

/**
 * RecyclerView with refresh and load-more switches. When the list comes to rest with its last
 * item shown, the load-more listener is called once; refreshComplete allows the next call.
 */
public class LPRecyclerView extends RecyclerView {

    /**
     * Declares no methods of its own; setOnLoadMoreListener accepts any LoadMoreListener, this one
     * included.
     */
    public interface OnLoadMoreListener extends LoadMoreListener {
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Fed from onScrolled and onScrollStateChanged below; onScrollUp runs for a positive dy, when
     * the content moves up toward the end, and onScrollDown for a negative dy.
     */
    public interface LScrollListener {
        void onScrollUp();

        void onScrollDown();

        void onScrolled(int dx, int dy);

        void onScrollStateChanged(int scrollState);
    }

    /**
     * Only refresh() reads this; with it off, refresh does nothing at all, not even the scroll to
     * the top.
     */
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    /**
     * Set just before onLoadMore is called; while it stays true, reaching the end again calls
     * nothing.
     */
    private boolean loadingData = false;
    private LoadMoreListener loadMoreListener;
    private OnRefreshListener refreshListener;
    private LScrollListener scrollListener;

    public LPRecyclerView(Context context) {
        this(context, null);
    }

    public LPRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LPRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // Clearing the lock here means a load still running when load-more is turned off no longer
        // blocks the next end-of-list call once it is turned back on.
        if (!enabled) {
            loadingData = false;
        }
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setLScrollListener(LScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Starts a refresh from the top, when refresh is enabled and a listener is set.
     */
    public void refresh() {
        if (pullRefreshEnabled && refreshListener != null) {
            // The scroll comes before the listener call, so the listener already finds the list at
            // position 0.
            scrollToPosition(0);
            refreshListener.onRefresh();
        }
    }

    public void refreshComplete() {
        // Clears only the load-more lock; no refresh state is kept, so this same call also ends a
        // refresh.
        loadingData = false;
    }

    // The count of loaded items is not needed to end the refresh or load.
    public void refreshComplete(int count) {
        refreshComplete();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (scrollListener != null) {
            scrollListener.onScrolled(dx, dy);
            // A dy of 0 still reaches onScrolled but calls neither direction method.
            if (dy > 0) {
                scrollListener.onScrollUp();
            } else if (dy < 0) {
                scrollListener.onScrollDown();
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(state);
        }
        // Only a change to idle is checked, so a fling that passes the end triggers nothing until
        // it stops; any failed guard returns with no call.
        if (state != SCROLL_STATE_IDLE || loadMoreListener == null || !loadMoreEnabled || loadingData) {
            return;
        }
        Adapter<?> adapter = getAdapter();
        // Example: with 20 items the bound is 19, so a last visible position of 19 fires the call.
        // The count check matters: with 0 items the bound is -1, which NO_POSITION (-1) would
        // otherwise meet.
        if (adapter != null && adapter.getItemCount() > 0 && lastVisiblePosition() >= adapter.getItemCount() - 1) {
            loadingData = true;
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Largest adapter position with a visible view, or NO_POSITION when none is visible or the
     * layout manager is neither linear nor staggered.
     */
    private int lastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = NO_POSITION;
            // A staggered grid reports one last position per span and the largest is kept, e.g.
            // spans ending at 17 and 19 give 19; passing null lets the manager allocate the array.
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return NO_POSITION;
    }
}
