/*
 * Feeds a RecyclerView from a list of NestedVeltabexMusicList sections, with the row layout chosen
 * from the list type string through the ItemViewProvider. In nested mode each section becomes one
 * row. In any other mode the rows are the entries of the first section, and every holder is bound
 * with that first section plus its row position. setItems and setListType only store values, so
 * the caller has to notify this adapter afterwards.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail.artist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.BaseViewHolder2
import app.callback4.ItemViewProvider
import p9.ThreadUtils2
import v4.AppContext

class VeltabexArtistAdapter(private val typeFactory: ItemViewProvider) :
    RecyclerView.Adapter<BaseViewHolder2>() {
    private var items: List<NestedVeltabexMusicList>? = null

    private var listType: String? = "Nested List"

    // Any type other than the nested one shows the items of the first list directly
    private val isFlatList: Boolean
        get() = "Nested List" != listType

    val firstList: NestedVeltabexMusicList?
        get() = if (null != items) {
            items!!.firstOrNull()
        } else null

    /**
     * True only when the first entry of the first section has itemType 5; false for null items, an
     * empty list or an empty first section.
     */
    val firstItemIsMore: Boolean
        get() {
            var isMore = false
            if (null != items) {
                items!!.firstOrNull()?.let {
                    val firstItem = it.list?.firstOrNull()
                    if (firstItem != null) {
                        isMore = firstItem.itemType == 5
                    }
                }
            }
            return isMore
        }

    fun setItems(items: List<NestedVeltabexMusicList>?) {
        this.items = items
    }

    fun setListType(listType: String?) {
        this.listType = listType
    }

    /**
     * Only the child adapters held by each section are told to redraw, not this adapter itself.
     */
    private fun notifyNestedAdapters(adapter: VeltabexArtistAdapter) {
        if (null != adapter.items) {
            for (bean in adapter.items!!) {
                bean.nestedAdapter?.notifyDataSetChanged()
            }
        }
    }

    fun refreshNestedAdapters() {
        ThreadUtils2.post { notifyNestedAdapters(this) }
    }

    /**
     * Every position gets the same view type, the layout resource id for the current listType, so
     * onCreateViewHolder can inflate viewType directly.
     */
    override fun getItemViewType(position: Int): Int {
        return typeFactory.getIndexByName(listType)
    }

    /**
     * Flat mode with a first section of 12 entries gives 12 rows; nested mode with 4 sections
     * gives 4 rows; null items gives 0.
     */
    override fun getItemCount(): Int {
        if (items != null) {
            if (isFlatList) {
                val playMusicList = items!!.firstOrNull()
                return playMusicList?.let {
                    it.list?.size ?: 0
                } ?: 0
            } else {
                return items!!.size
            }
        }
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2 {
        val inflater = LayoutInflater.from(AppContext.context)
        val itemView: View = inflater.inflate(viewType, parent, false)
        return typeFactory.createState(itemView, viewType)
    }

    fun bindHolder(holder: BaseViewHolder2, position: Int) {
        // In flat mode section 0 is passed for every position, and the holder then uses position
        // to pick its entry from that section's list.
        holder.bind(if (null != items) items!![if (isFlatList) 0 else position] else null, position)
    }

    override fun onBindViewHolder(holder: BaseViewHolder2, position: Int) {
        bindHolder(holder, position)
    }
}
