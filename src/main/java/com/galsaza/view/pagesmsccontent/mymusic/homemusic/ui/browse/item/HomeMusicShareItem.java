package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * A row of the home music share list: its data, its view type (one of those HomeMusicShareAdapter
 * registers) and how it binds its data to the row.
 */
public abstract class HomeMusicShareItem<T> implements MultiItemEntity {
    private final T data;

    protected HomeMusicShareItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public abstract void convert(BaseViewHolder helper, T data);
}
