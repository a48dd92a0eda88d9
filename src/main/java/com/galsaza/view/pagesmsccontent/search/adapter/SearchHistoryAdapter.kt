/*
 * Binds the stored search-history rows returned by SearchHistoryManager.getHistory into
 * item_search_history views, showing title, artist and cover.
 */
package com.galsaza.view.pagesmsccontent.search.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.lpmsdbkit.bean.ContentBean
import com.galsaza.AudioPro.R

/** The recent searches: title, artist and cover of each stored item, with a delete button (iv_delete). */
class SearchHistoryAdapter(data: MutableList<ContentBean>) :
    BaseQuickAdapter<ContentBean, BaseViewHolder>(R.layout.item_search_history, data) {

    override fun convert(holder: BaseViewHolder, item: ContentBean) {
        holder.setText(R.id.title, item.trackName)
        // The subtitle is hidden when the artist is null or empty, so title-only entries leave no
        // blank line.
        holder.setGone(R.id.subTitle, item.trackArtist.isNullOrEmpty())
        holder.setText(R.id.subTitle, item.trackArtist)
        // The default playlist art shows while the cover loads, and stays when trackImage is null.
        Glide.with(context).load(item.trackImage).placeholder(R.mipmap.lpms_playlist_default)
            .into(holder.getView<ImageView>(R.id.icon))
    }
}
