package com.galsaza.view.pagesmsccontent.search.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.search.model.SearchItem

/**
 * The search result rows: each source's header (its name and logo, the arrow opens all its
 * results) followed by that source's results (title, artist and cover, the arrow opens the item's
 * menu).
 */
class SearchResultAdapter(data: MutableList<SearchItem>) :
    BaseQuickAdapter<SearchItem, BaseViewHolder>(R.layout.common_item_normal, data), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.nextArrow)
    }

    override fun convert(holder: BaseViewHolder, item: SearchItem) {
        val icon = holder.getView<ImageView>(R.id.icon)
        if (item.isHeader) {
            holder.setText(R.id.title, item.presetName)
            holder.setGone(R.id.subTitle, true)
            Glide.clear(icon)
            item.presetIcon?.let { icon.setImageResource(it) } ?: icon.setImageDrawable(null)
            return
        }
        val playItem = item.playItem
        holder.setText(R.id.title, playItem?.trackName)
        holder.setGone(R.id.subTitle, playItem?.trackArtist.isNullOrEmpty())
        holder.setText(R.id.subTitle, playItem?.trackArtist)
        Glide.with(context).load(playItem?.trackImage).placeholder(R.mipmap.lpms_playlist_default).into(icon)
    }
}
