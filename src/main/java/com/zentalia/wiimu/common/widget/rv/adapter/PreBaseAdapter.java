/*
 * Adapter base that gives BaseQuickAdapter views from one ViewRecycler shared by every subclass,
 * so view holders wrap pooled views instead of freshly inflated ones. Construction starts
 * prefilling the pool for the adapter's layout. Each holder creation then takes a pooled view,
 * which tops the pool up by one.
 */
package com.zentalia.wiimu.common.widget.rv.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.wiimu.common.widget.rv.ViewRecycler;

import java.util.List;

public abstract class PreBaseAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private int layoutId;

    /**
     * Holder, so the shared recycler is created on first use by any adapter.
     */
    static abstract class RecyclerHolder{
        static ViewRecycler recycler = new ViewRecycler();
    }

    public PreBaseAdapter(
            final ViewGroup parent, final int layoutResId) {
        this(parent, layoutResId, null);
    }

    private View getView(ViewGroup viewGroup, int resourceId) {
        return RecyclerHolder.recycler.getView(viewGroup, resourceId);
    }

    @Override
    protected VH createBaseViewHolder(ViewGroup parent, int layoutResId) {
        //复用view，减少viewholder创建过程
        return createBaseViewHolder(getView(parent, layoutResId));
    }

    /**
     * Ignores viewType: every default holder uses the layout id passed to the constructor.
     */
    @Override
    protected VH onCreateDefViewHolder(ViewGroup parent, int viewType) {
        //复用view，减少viewholder创建过程
        return createBaseViewHolder(parent, this.layoutId);
    }

    public PreBaseAdapter(
            final ViewGroup parent, final int layoutResId, List<T> data) {
        super(layoutResId, data);
        this.layoutId = layoutResId;
        // Queues async inflations to bring the pool for this layout up to 5 live views.
        RecyclerHolder.recycler.prefillDefault(parent, layoutResId);
    }
}
