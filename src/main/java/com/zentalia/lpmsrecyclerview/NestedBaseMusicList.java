package com.zentalia.lpmsrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import adapter.BaseMusicListAdapter;

/**
 * A music list shown as a list nested in another list. Subclasses build its adapter and layout
 * manager, and keep them in mAdapter and mLayoutManager. The list also keeps the nested list's scroll position, so a
 * recycled row shows it where the user left it.
 */
public abstract class NestedBaseMusicList extends LPPlayMusicList {
    protected BaseMusicListAdapter mAdapter;
    protected LinearLayoutManager mLayoutManager;
    protected int scrollPosition;
    private RecyclerView.OnScrollListener scrollListener;

    public abstract BaseMusicListAdapter getNestedAdapter();

    public abstract LinearLayoutManager getLinearLayoutManager();

    /** Records the adapter position of the first attached child once scrolling stops. */
    public RecyclerView.OnScrollListener getScrollListener() {
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof LinearLayoutManager) {
                        View child = layoutManager.getChildAt(0);
                        if (child != null) {
                            scrollPosition = layoutManager.getPosition(child);
                        }
                    }
                }
            };
        }
        return scrollListener;
    }

    /** Moves the layout manager built last back to the recorded scroll position. */
    public void resetState() {
        if (mLayoutManager != null && scrollPosition >= 0) {
            mLayoutManager.scrollToPosition(scrollPosition);
        }
    }
}
