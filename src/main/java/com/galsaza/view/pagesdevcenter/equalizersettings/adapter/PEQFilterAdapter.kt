package com.galsaza.view.pagesdevcenter.equalizersettings.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R
import config.ThemeColors

/**
 * The PEQ channel filter choices ("Stereo", "L/R"). The entry equal to currentChecked is
 * highlighted; it is fixed when the adapter is built.
 */
class PEQFilterAdapter(private val currentChecked: String) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_sleep_timer) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val tv = holder.getView<TextView>(R.id.tv_title)
        tv.text = item
        tv.setTextColor(if (currentChecked == item) ThemeColors.selectedTextColor else ThemeColors.titleTextColor)
    }
}
