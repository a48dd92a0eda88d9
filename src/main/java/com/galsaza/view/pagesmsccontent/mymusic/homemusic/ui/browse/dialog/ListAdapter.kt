/*
 * Shows the option rows of a dialog, each row built from one OptionItem's title text and icon
 * resource.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R

class ListAdapter : BaseQuickAdapter<OptionItem, BaseViewHolder>(R.layout.item_dialog_music_track) {

    override fun convert(holder: BaseViewHolder, item: OptionItem) {
        holder.setText(com.youth.banner.R.id.title, item.title)
        holder.setImageResource(com.youth.banner.R.id.icon, item.iconRes)
    }
}
