/*
 * Feeds a RecyclerView with a table of parametric EQ filters. Row 0 is a header inflated from its
 * own layout, and each later row shows one PeqData entry. getItemViewType picks the layout by
 * position, onCreateViewHolder inflates it, and onBindViewHolder fills rows by reading the list at
 * position minus one. setItems swaps the list and redraws every row.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.roomcorrection.model.PeqData

class FilterDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One holder class serves both the header and the data layouts, so the TextViews are nullable:
     * findViewById returns null when a layout lacks that id.
     */
    class FilterDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView: View = itemView
        val numberText: TextView? = itemView.findViewById(R.id.tv_no)
        val typeText: TextView? = itemView.findViewById(R.id.tv_type)
        val freqText: TextView? = itemView.findViewById(R.id.tv_freq)
        val gainText: TextView? = itemView.findViewById(R.id.tv_gain)
        val qText: TextView? = itemView.findViewById(R.id.tv_q)
    }

    /**
     * Starts empty, so the adapter first shows only the header row.
     */
    private var items: List<PeqData>? = ArrayList<PeqData>()
    private val headerViewType: Int = 0
    private val itemViewType: Int = 1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        var viewHolder: FilterDetailViewHolder? = null
        when(viewType) {
            headerViewType -> {
                 viewHolder = FilterDetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_peq_filter_detail_header, parent, false))
            }
            itemViewType -> {
                viewHolder = FilterDetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_peq_filter_detail, parent, false))
            }
        }
        return viewHolder as FilterDetailViewHolder
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        var peqData: PeqData? = null
        if (position == 0) { // header, no data binding needed
            return
        }
        this.items?.also {
            // Data rows are shifted by one for the header, so position 3 reads items[2].
            peqData = it[position-1]
        }
        holder as FilterDetailViewHolder
        // The shown number is the adapter position, so the first filter is numbered 1.
        holder.numberText?.text = position.toString()
        holder.typeText?.text = modeLabel(peqData?.mode!!)
        holder.freqText?.text = "${peqData?.freq}"
        holder.gainText?.text = "${peqData?.gain}"
        holder.qText?.text = "${peqData?.q}"
    }

    /**
     * Any code outside -1..2 gets an empty label rather than an error.
     */
    private fun modeLabel(mode: Int): String {
        return when (mode) {
            -1 -> "OFF"
            0 -> "LS"
            1 -> "PK"
            2 -> "HS"
            else -> ""
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) headerViewType else itemViewType
    }

    override fun getItemCount(): Int {
        // Adds one row for the header, so three filters give a count of 4.
        return (this.items?.size?.plus(1) ?: 0)
    }

    fun setItems(peqData: List<PeqData>) {
        // Keeps the caller's list itself rather than a copy.
        this.items = peqData
        notifyDataSetChanged()
    }
}
