/*
 * Draws each security option as a row that shows the item's value and a check mark that is shown
 * only when item.selected is true. The fragment changes the flags and calls notifyItemChanged,
 * which makes convert redraw the row.
 */
package com.galsaza.view.pagesmsccontent.easylink.hiddenssid.adapter

import android.widget.ImageView
import app.netconfig.SecurityItem
import app.resources3.ResourceUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R
import config.ThemeColors

class SecurityAdapter(date: MutableList<SecurityItem>) : BaseQuickAdapter<SecurityItem, BaseViewHolder>(R.layout.item_security, date) {

    override fun convert(holder: BaseViewHolder, item: SecurityItem) {

        holder.setText(R.id.tv_content, item.value).setTextColor(R.id.tv_content, ThemeColors.cardBackgroundColor).setVisible(R.id.rb_select, item.selected)

        // The tint is set on every bind, with the same color for both states, so rows that are
        // reused take the current theme color.
        holder.getView<ImageView>(R.id.rb_select).imageTintList = ResourceUtils.createColorStateList(ThemeColors.accentTintColor, ThemeColors.accentTintColor)
    }

}
