/*
 * Section adapter that adds a pinned-header item decoration to each RecyclerView it is attached
 * to. It also passes the list and each attached holder to PinnedSectionHelper, using the same -99
 * argument in all three calls. Decorations are tracked per list, so detaching removes exactly the
 * one that was added.
 */
package com.zentalia.wiimu.common.widget.rv.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import jb.SectionDecoration
import lb.PinnedSectionHelper

/**
 * @desc 带分组吸顶的adapter
 **/
abstract class BasePinnedSectionAdapter<T : SectionEntity,VH : BaseViewHolder>(layoutResId: Int, sectionHeadResId: Int, data: MutableList<T>? = null)
    : BaseSectionQuickAdapter<T,VH>(layoutResId,sectionHeadResId,data){
    /**
     * Keyed by RecyclerView, so an adapter attached to several lists keeps a separate decoration
     * for each.
     */
    private val sectionDecorations = HashMap<RecyclerView, RecyclerView.ItemDecoration>()
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val decoration = SectionDecoration.Builder(-99).build()
        // put returns any decoration already recorded for this list, and removing it stops a
        // repeated attach from stacking two decorations.
        sectionDecorations.put(recyclerView, decoration)?.let { recyclerView.removeItemDecoration(it) }
        recyclerView.addItemDecoration(decoration)
        // The decoration added on attach is removed again when the adapter is detached.
        PinnedSectionHelper.onAttachedToRecyclerView(recyclerView, this, -99)
    }
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Nothing is removed when no decoration was recorded for this list.
        sectionDecorations.remove(recyclerView)?.let { recyclerView.removeItemDecoration(it) }
    }
    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // The helper runs after the base adapter has finished its own attach handling.
        PinnedSectionHelper.onViewAttachedToWindow(holder, this, -99)
    }

}
