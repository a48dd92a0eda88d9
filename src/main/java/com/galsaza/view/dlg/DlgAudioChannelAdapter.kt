/*
 * Supplies the rows for picking an audio channel mode. The four EnumAudioChannel entries are fixed
 * in constructor order (Mono, Off, LeftChannel, RightChannel), and each row reuses the
 * item_sleep_timer layout.
 */
package com.galsaza.view.dlg

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.audioOutput.FragAudioSetting
import config.ThemeColors

class DlgAudioChannelAdapter(private val currentChecked: FragAudioSetting.EnumAudioChannel) :
        BaseQuickAdapter<FragAudioSetting.EnumAudioChannel, BaseViewHolder>(
                R.layout.item_sleep_timer,
                mutableListOf(
                        FragAudioSetting.EnumAudioChannel.Mono,
                        FragAudioSetting.EnumAudioChannel.Off,
                        FragAudioSetting.EnumAudioChannel.LeftChannel,
                        FragAudioSetting.EnumAudioChannel.RightChannel
                )
        ) {

    override fun convert(holder: BaseViewHolder, item: FragAudioSetting.EnumAudioChannel) {
        val tv = holder.getView<TextView>(R.id.tv_title)
        tv.text = item.channelName
        // Only the row equal to the channel passed in at construction gets the selected color, and
        // every other row gets the title color. The highlight therefore does not move when a row
        // is tapped.
        tv.setTextColor(if (currentChecked == item) ThemeColors.selectedTextColor else ThemeColors.titleTextColor)
    }

}
