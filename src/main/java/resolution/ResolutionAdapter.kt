/*
 * Lists ResolutionInfo values as centred text cells built in code. Sample-rate items are labelled
 * as a frequency, and every other type as a bit-depth label. The items, the selected value and the
 * listener are kept in fields that onBindViewHolder reads, so new values show only after the
 * caller refreshes the adapter.
 */
package resolution

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import audiooutput2.AudioOutputClient
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.ResolutionInfo
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.ResolutionType

/**
 * The sample-rate or bit-depth choices of the resolution page, one cell each; the cell whose value
 * equals the selected value is shown selected. A click reports the cell's choice.
 */
class ResolutionAdapter : RecyclerView.Adapter<ResolutionAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(resolutionInfo: ResolutionInfo?)
    }

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private val items = ArrayList<ResolutionInfo>()
    /**
     * Starts at 0, so until setSelectedValue runs, only an item whose value is 0 shows as
     * selected. Items with equal values are all selected together.
     */
    private var selectedValue = 0
    private var listener: OnItemClickListener? = null

    /**
     * Copies the items into its own list, so later changes to the caller's list don't reach the
     * adapter.
     */
    fun setItems(list: List<ResolutionInfo>) {
        items.clear()
        items.addAll(list)
    }

    fun setSelectedValue(value: Int) {
        selectedValue = value
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val textView = TextView(parent.context)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.gravity = Gravity.CENTER
        return Holder(textView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = items[position]
        val selected = info.value == selectedValue
        holder.textView.text = if (info.type == ResolutionType.Sample_Rate) {
            AudioOutputClient.formatFrequency(info.value)
        } else {
            AudioOutputClient.bitDepthLabel(info.value)
        }
        // Both the selected flag and the typeface are set on every bind, so a recycled cell loses
        // the bold of its earlier position.
        holder.textView.isSelected = selected
        holder.textView.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        holder.textView.setOnClickListener { listener?.onItemClick(info) }
    }

    override fun getItemCount(): Int = items.size
}
