/*
 * Shows soundtrack devices with their pairing state, and each row has a button that opens the
 * pairing web page for that device. devices is set from outside; RecyclerView then calls
 * onCreateViewHolder and onBindViewHolder, and bindItem fills the row and wires the button. A
 * click builds a FragSoundtrackWeb from the index fragment and the tapped item, then swaps it in
 * through FragmentNavigator.
 */
package app.soundtrack

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.baseui.FragmentNavigator
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.soundtrack.bean.SoundtrackDeviceItem
import com.galsaza.view.pagesmsccontent.soundtrack.page.FragSoundtrackIndex
import com.galsaza.view.pagesmsccontent.soundtrack.page.FragSoundtrackWeb
import v4.AppContext

class SoundtrackDeviceAdapter(
    private val fragment: FragSoundtrackIndex
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemCount treats null as an empty list, and assigning a new list here does not call any
     * notify method.
     */
    var devices: List<SoundtrackDeviceItem>? = null

    private fun onPairClick(adapter: SoundtrackDeviceAdapter, deviceItem: SoundtrackDeviceItem, view: View) {
        val webFragment = FragSoundtrackWeb()
        webFragment.setParams(adapter.fragment, deviceItem)
        FragmentNavigator.replaceFragment(adapter.fragment, webFragment, true)
    }

    fun bindItem(holder: SoundtrackViewHolder, position: Int) {
        val item = devices?.get(position)
        if (item != null) {
            holder.deviceNameView?.text = item.deviceName
            if (item.isPaired) {
                holder.deviceDesView?.text = "Paired"
                holder.pairStatusView?.setBackgroundResource(R.drawable.shape_soundtrack_btn_red)
                holder.pairStatusView?.text = "Change"
            } else {
                holder.deviceDesView?.text = "Not paired"
                holder.pairStatusView?.setBackgroundResource(R.drawable.shape_soundtrack_btn_black)
                holder.pairStatusView?.text = "Pair"
            }
            // The listener is set again on every bind, so a recycled row opens the item it
            // currently shows.
            holder.pairStatusView?.setOnClickListener({ onPairClick(this, item, it) })
        }
    }

    /**
     * Inflating with attachToRoot false leaves the RecyclerView to add the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundtrackViewHolder {
        val itemView = LayoutInflater.from(AppContext.context)
            .inflate(R.layout.item_soundtrack, parent, false)
        return SoundtrackViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return devices?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates a SoundtrackViewHolder.
        bindItem(holder as SoundtrackViewHolder, position)
    }

    /**
     * Each view is nullable and every use of it goes through ?., so a layout that lacks one of
     * these ids leaves that part blank instead of throwing.
     */
    class SoundtrackViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val deviceNameView: TextView? = item.findViewById(R.id.soundtrack_device_name)
        val deviceDesView: TextView? = itemView.findViewById(R.id.soundtrack_device_des)
        val pairStatusView: TextView? = itemView.findViewById(R.id.soundtrack_pair_status)
    }
}
