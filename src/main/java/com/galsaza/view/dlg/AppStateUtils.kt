/*
 * A RecyclerView adapter that keeps its own copy of the rows and the current MQA type. Each row's
 * name goes into the title of the item layout, coloured as selected when its enumMQA equals the
 * current type. setData stores values without notifying, so the list shows them after the next
 * notify, or when the adapter is first attached.
 */
package com.galsaza.view.dlg

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.AudioPro.R
import com.galsaza.model.MQAInfo
import com.galsaza.view.pagesdevcenter.audioOutput.FragMQASetting.EnumMQA
import config.ThemeColors

/**
 * The MQA capability rows of MqaSelectPopup: the entry equal to the current capability is shown
 * selected, and a tap reports the row to the listener.
 */
class AppStateUtils(private val context: Context?) : RecyclerView.Adapter<AppStateUtils.MqaViewHolder>() {
    private val items = ArrayList<MQAInfo>()
    private var current: EnumMQA? = null
    /**
     * While no listener is set, taps do nothing.
     */
    private var listener: ((MQAInfo) -> Unit)? = null

    fun setData(list: List<MQAInfo>, currentType: EnumMQA?) {
        items.clear()
        // Copies into the adapter's own list, so later changes to the caller's list don't reach
        // it.
        items.addAll(list)
        current = currentType
    }

    fun setOnItemSelectedListener(listener: (MQAInfo) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MqaViewHolder =
        MqaViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_sleep_timer, parent, false))

    override fun onBindViewHolder(holder: MqaViewHolder, position: Int) {
        val item = items[position]
        // Safe calls skip rows whose layout has no tv_title.
        holder.titleView?.text = item.name
        // Both branches set a colour, so a recycled row does not keep the selected colour.
        holder.titleView?.setTextColor(if (item.enumMQA == current) ThemeColors.selectedTextColor else ThemeColors.titleTextColor)
        // Set again on every bind, so a recycled row reports its new item, not the old one.
        holder.itemView.setOnClickListener { listener?.invoke(item) }
    }

    override fun getItemCount(): Int = items.size

    class MqaViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView? = view.findViewById(R.id.tv_title)
    }
}
