/*
 * A final RelativeLayout meant to present detail items for a FragVeltabexDetail, with fields for a
 * RecyclerView and its VeltabexDetailAdapter. No constructor takes a Context, so each one builds
 * the layout from the application-wide AppContext.context. Each constructor then passes the
 * fragment and the item list on to init.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.view;

import android.annotation.SuppressLint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;
import com.galsaza.view.pagesmsccontent.veltabex.detail.VeltabexDetailAdapter;

import java.util.List;

import v4.AppContext;

/**
 * 音乐详情展示模板
 */
@SuppressLint("ViewConstructor")
public final class VeltabexGalleryView extends RelativeLayout {
    private RecyclerView mRecyclerView;
    private VeltabexDetailAdapter mAdapter;

    public VeltabexGalleryView(FragVeltabexDetail mFrag, List<VeltabexBaseItem> mDetailData) {
        super(AppContext.context);
        init(mFrag, mDetailData);
    }

    public VeltabexGalleryView(FragVeltabexDetail mFrag, List<VeltabexBaseItem> mDetailData, AttributeSet attrs) {
        super(AppContext.context, attrs);
        init(mFrag, mDetailData);
    }

    public VeltabexGalleryView(FragVeltabexDetail mFrag, List<VeltabexBaseItem> mDetailData, AttributeSet attrs, int defStyle) {
        super(AppContext.context, attrs, defStyle);

        init(mFrag, mDetailData);
    }

    public final void init(FragVeltabexDetail mFrag, List<VeltabexBaseItem> mDetailData) {
    }
}
