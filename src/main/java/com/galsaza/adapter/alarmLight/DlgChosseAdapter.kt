/*
 * Supplies a fixed two-entry chooser list, an alarm entry and a bedtime-routine entry, to a
 * BaseQuickAdapter and binds each entry's title into a themed TextView.
 */
package com.galsaza.adapter.alarmLight

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.alarmlight.DlgChooseitem
import config.ThemeColors
import app.resources3.ResourceUtils

class DlgChosseAdapter : BaseQuickAdapter<DlgChooseitem, BaseViewHolder>(
    R.layout.item_dlg_choose,
    ArrayList()
) {

    /**
     * Entries are built once at construction and handed over through setList, so list order is
     * on-screen order: alarm first, bedtime routine second. Titles come from ResourceUtils
     * lookups, and each entry also carries a fixed key string.
     */
    init {
        val list: MutableList<DlgChooseitem> = ArrayList()
        list.add(
            DlgChooseitem(
                ResourceUtils.getString("Alarm_alarm"),
                "Alarm"
            )
        )
        val device = WAApplication.instance.currentDevice
        list.add(
            DlgChooseitem(
                ResourceUtils.getString("sleep_routine"),
                "BedtimeRoutine"
            )
        )
        setList(list)
    }

    override fun convert(holder: BaseViewHolder, item: DlgChooseitem) {
        val textView = holder.getView<TextView>(R.id.tv_title)
        textView.text = item.title
        // The colour is set again on every bind, so recycled rows take the current ThemeColors
        // value.
        textView.setTextColor(ThemeColors.titleTextColor)
    }
}
