package com.zentalia.lpmsrecyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import adapter.BaseMusicListAdapter;

/**
 * A music list shown as a list nested in another list. Subclasses build its adapter and layout
 * manager, and keep them in mAdapter and mLayoutManager.
 */
public abstract class NestedBaseMusicList extends LPPlayMusicList {
    protected BaseMusicListAdapter mAdapter;
    protected LinearLayoutManager mLayoutManager;

    public abstract BaseMusicListAdapter getNestedAdapter();

    public abstract LinearLayoutManager getLinearLayoutManager();
}
