/*
 * Draws one section row of the nested artist page: a header title, an optional More link that
 * opens FragVeltabexArtistSeeAll for the section, and a horizontal child RecyclerView. The section
 * object owns its own layout manager, child adapter and scroll listener, and bind attaches those
 * to this row's child list. A recycled row therefore takes over whichever section it is bound to.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.artist

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.AudioPro.R
import base.BaseViewHolder2
import v4.AppContext
import app.resources3.ResourceUtils

class VeltabexArtistNestedHolder(private val fragment: Fragment?, itemView: View) :
    BaseViewHolder2(itemView) {
    private val headerTitle =
        itemView.findViewById<TextView>(R.id.item_veltabex_nested_header_less_title)
    private val seeAllView = itemView.findViewById<TextView>(R.id.item_veltabex_nested_see_all)
    private val childrenRecycler = itemView.findViewById<RecyclerView>(R.id.item_veltabex_nested_children_rv)
    /**
     * Remembers whose scroll listener is attached to childrenRecycler so the next bind can remove
     * it first; without this a recycled row would keep sending scroll events to every section it
     * showed before.
     */
    private var boundScrollListener: RecyclerView.OnScrollListener? = null

    override fun bind(playMusicList: LPPlayMusicList?, position: Int) {
        // Only NestedVeltabexMusicList sections are drawn; any other list leaves the row unchanged.
        if (playMusicList != null && playMusicList is NestedVeltabexMusicList) {

            itemView.layoutParams?.let {
                if(it is RecyclerView.LayoutParams) {
                    // The first section gets a width_16 top margin; every section gets width_24
                    // below it.
                    if (position == 0) {
                        it.setMargins(
                            0,
                            AppContext.resources.getDimensionPixelSize(R.dimen.width_16),
                            0,
                            AppContext.resources.getDimensionPixelSize(R.dimen.width_24)
                        )
                    } else {
                        it.setMargins(
                            0,
                            0,
                            0,
                            AppContext.resources.getDimensionPixelSize(R.dimen.width_24)
                        )
                    }
                }
            }

            headerTitle?.text = playMusicList.header?.headTitle

            // When showMore is false the link is hidden, but its old click listener is left in
            // place.
            if (playMusicList.showMore()) {
                seeAllView?.visibility = View.VISIBLE
                seeAllView?.text = ResourceUtils.getString("veltabex_More")
                seeAllView?.setOnClickListener { view ->
                    onSeeAllClick(
                        this@VeltabexArtistNestedHolder,
                        playMusicList,
                        view
                    )
                }
            } else {
                seeAllView?.visibility = View.GONE
            }
            childrenRecycler?.layoutManager = playMusicList.linearLayoutManager

            childrenRecycler?.adapter = playMusicList.nestedAdapter
            // resetState runs after the section's adapter is attached and before its scroll
            // listener is added.
            playMusicList.resetState()
            boundScrollListener?.let { childrenRecycler?.removeOnScrollListener(it) }
            childrenRecycler?.addOnScrollListener(playMusicList.mOnScrollListener)
            boundScrollListener = playMusicList.mOnScrollListener
        }
    }

    companion object {
        private fun onSeeAllClick(
            holder: VeltabexArtistNestedHolder,
            musicList: LPPlayMusicList?,
            view: View
        ) {
            // The cast holds because this link is only wired inside the NestedVeltabexMusicList
            // branch of bind.
            FragmentNavigator.replaceFragment(holder.fragment, FragVeltabexArtistSeeAll().apply {
                this.setMusicList(musicList as NestedVeltabexMusicList)
            }, true)
        }
    }
}
