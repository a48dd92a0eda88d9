/*
 * Binds each MyMusicItem to a common_item_normal row. The row shows the icon and title, and hides
 * the subtitle view when the subtitle is empty. A bottom divider is then drawn according to
 * dividerType.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.utils.ResourceUtils
import com.zentalia.wiimu.common.utils.setVisible
import com.galsaza.AudioPro.R
import utils.AppUtils2

class MyMusicItemAdapter : BaseQuickAdapter<MyMusicItem, BaseViewHolder>(R.layout.common_item_normal) {

    private fun updateBottomLine(holder: BaseViewHolder, item: MyMusicItem) {
        val v = holder.getView<View>(R.id.bottomLine)
        // dividerType 1 indents the divider by the width_64 dimension in pixels. Any other visible
        // value, such as the default 2, uses a left margin of 0 and spans the full width.
        val startLine = if (item.dividerType == 1) {
            ResourceUtils.getDimensionPixelSize2(R.dimen.width_64)
        } else {
            0
        }
        // Only dividerType 0 hides the line; any other value keeps it visible.
        v.setVisible(item.dividerType != 0)
        v.layoutParams.run {
            // The indent is applied only when the view's layout params support margins; otherwise
            // the margin stays unchanged.
            if (this is ViewGroup.MarginLayoutParams) {
                this.leftMargin = startLine
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: MyMusicItem) {
        this.bindItem(holder, item)
    }

    private fun bindItem(holder: BaseViewHolder, item: MyMusicItem) {
        holder.setImageResource(R.id.icon, item.imageRes)
        holder.setText(R.id.title, item.title)
        holder.setGone(R.id.subTitle, AppUtils2.isEmpty(item.subTitle))
        holder.setText(R.id.subTitle, item.subTitle)
        holder.setImageResource(R.id.icon, item.imageRes)
        updateBottomLine(holder, item)
    }
}
