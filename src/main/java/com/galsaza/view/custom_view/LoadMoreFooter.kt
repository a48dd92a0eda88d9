/*
 * Inflates the load-more layout from the adapter library's own resources. For each of the four
 * states it returns the child view that has that state's id.
 */
package com.galsaza.view.custom_view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The footer of paged result lists: loading, complete, failed (tap to retry) and end rows. */
class LoadMoreFooter : BaseLoadMoreView() {

    /**
     * Inflated with the parent for its layout params but not attached, as the holder's view must
     * be before the RecyclerView adds it.
     */
    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.brvah_quick_view_load_more, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_loading_view)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_complete_view)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_end_view)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_fail_view)
}
