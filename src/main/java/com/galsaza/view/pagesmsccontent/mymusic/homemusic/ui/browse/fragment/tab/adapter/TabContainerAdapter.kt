/*
 * A BaseQuickAdapter that binds ContainerItem rows. Title and subtitle are hidden when empty, the
 * arrow icon is fixed, and the cover is loaded with Glide. Its placeholder is either the
 * constructor value or, when that is -1, a per-item cover from HomeMusicClient. Subclasses swap
 * the layout and extend convert.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.utils.setVisible
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import utils.AppUtils2

/**
 * 通用, 格式Item Container Item
 */
open class TabContainerAdapter(
    private val placeholderRes: Int,
    layoutResId: Int = R.layout.common_item_normal
) : BaseQuickAdapter<ContainerItem, BaseViewHolder>(layoutResId) {

    /**
     * -1 acts as the marker for per-item placeholders; any other value is used for every row.
     */
    private fun placeholderResFor(item: ContainerItem): Int {
        return if (placeholderRes == -1) {
            HomeMusicClient.coverFor(item)
        } else {
            placeholderRes
        }
    }

    override fun convert(holder: BaseViewHolder, item: ContainerItem) {
        bindText(holder.getView(com.youth.banner.R.id.title), item.title)
        bindText(holder.getView(R.id.subTitle), item.subTitle)
        holder.setImageResource(R.id.nextArrow, R.drawable.lpms_icon_next_arrow)
        Glide.with(context)
            .load(item.avatarUrl)
            .placeholder(placeholderResFor(item))
            .into(holder.getView<ImageView>(com.youth.banner.R.id.icon))
    }

    /**
     * Empty or null text hides the view without clearing it, so a recycled row keeps its old text
     * out of sight.
     */
    protected fun bindText(tv: TextView, s: String?) {
        if (AppUtils2.isNotEmpty(s)) {
            tv.text = s
        }
        tv.setVisible(AppUtils2.isNotEmpty(s))
    }
}
