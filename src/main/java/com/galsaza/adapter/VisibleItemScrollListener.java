/*
 * Tracks the visible item range from scroll callbacks. When scrolling stops, it reports each
 * visible position once through onItemVisible.
 */
package com.galsaza.adapter;

import android.widget.AbsListView;

public abstract class VisibleItemScrollListener implements AbsListView.OnScrollListener {

    /**
     * firstVisible is the next position to report, and endVisible is one past the last visible
     * position.
     */
    private int firstVisible = 0;
    private int endVisible = 0;

    public abstract void onItemVisible(AbsListView view, int position);

    public abstract void onScrolled(AbsListView view, int firstVisible, int visibleCount, int totalCount);

    public abstract void onScrollStateUpdated(AbsListView view, int scrollState);

    /** 加载所有可见项*/
    private void loadVisibleItems(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // firstVisible advances as positions are reported, so a second idle state without a
            // new scroll reports nothing. For example, a first item of 3 with 5 visible gives an
            // end of 8 and reports positions 3 through 7.
            while (firstVisible < endVisible) {
                onItemVisible(view, firstVisible);
                firstVisible++;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        endVisible = firstVisibleItem + visibleItemCount;
        onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Subclasses see the state change before the visible items are reported.
        onScrollStateUpdated(view, scrollState);
        loadVisibleItems(view, scrollState);
    }
}
