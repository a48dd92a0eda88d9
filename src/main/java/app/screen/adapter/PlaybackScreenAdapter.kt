/*
 * Shows playback screen choices as thumbnails and marks the one that matches the current UI
 * config. Tapping a row reports its item to the listener. setItems and setUiConfig each replace
 * their state and redraw every row, so the final display does not depend on the order of the two
 * calls.
 */
package app.screen.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.screenSettings.model.PlaybackScreenInfo
import com.galsaza.view.pagesdevcenter.screenSettings.model.UIConfigInfo
import app.resources3.ResourceUtils
import v4.AppContext

class PlaybackScreenAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<PlaybackScreenInfo>()

    private var uiConfig: UIConfigInfo? = null

    fun setUiConfig(info: UIConfigInfo?) {
        uiConfig = info
        notifyDataSetChanged()
    }

    /**
     * Null clears the list. Otherwise the elements are copied into the adapter's own list, so
     * later changes to the caller's list are not shown until this is called again.
     */
    fun setItems(data: List<PlaybackScreenInfo>?) {
        items.clear()
        data?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    private var listener: PlaybackItemListener? = null

    fun setListener(listener: PlaybackItemListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as PlaybackViewHolder
        val item = items[position]
        holder.thumbnail?.setImageDrawable(ResourceUtils.getDrawable(item.getImg()))
        val behavior = uiConfig?.behavior
        val playing_default_page = behavior?.playing_default_page
        val viewType = uiConfig?.viewType
        // Example: with playing_default_page 1, the item whose defaultPage is 1 is marked,
        // whatever its subView. With page 2 and sub_music_view 3, only an item with defaultPage 2
        // and subView 3 is marked. INVISIBLE keeps the mark's space, so every row keeps the same
        // size.
        val sub_music_view = viewType?.sub_music_view

        // The item is marked when it matches the configured default page (and sub view)
        ((item.defaultPage == 1 && playing_default_page == 1)
                || (playing_default_page == item.defaultPage && sub_music_view == item.subView)).let { checked ->
            holder.checkedLayout?.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        }
        // The click handler is replaced on every bind, so a recycled view reports the item it
        // shows now. With no listener set, a click does nothing.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(AppContext.context)
            .inflate(R.layout.item_playback_screen, parent, false)
        return PlaybackViewHolder(view)
    }

    interface PlaybackItemListener {
        fun onItemClick(item: PlaybackScreenInfo)
    }

    class PlaybackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView? = itemView.findViewById(R.id.iv_playback)
        val checkedLayout: RelativeLayout? = itemView.findViewById(R.id.rl_playback_checked)
    }
}
