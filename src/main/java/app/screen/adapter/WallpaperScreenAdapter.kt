/*
 * Lists standby wallpapers with a thumbnail, title and description, and marks the one whose clock
 * view matches the UI config. The marked item's apply button is checked and shows the "applied"
 * string, while the other items show "apply". Only the button, not the whole row, reports a click
 * to the listener. setItems and setUiConfig each redraw every row.
 */
package app.screen.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.screenSettings.model.StandbyScreenWallPaperInfo
import com.galsaza.view.pagesdevcenter.screenSettings.model.UIConfigInfo
import config.ThemeColors
import app.resources3.ResourceUtils
import v4.AppContext

class WallpaperScreenAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<StandbyScreenWallPaperInfo>()

    private var uiConfig: UIConfigInfo? = null

    fun setUiConfig(info: UIConfigInfo?) {
        uiConfig = info
        notifyDataSetChanged()
    }

    /**
     * Null clears the list. Otherwise the elements are copied into the adapter's own list.
     */
    fun setItems(data: List<StandbyScreenWallPaperInfo>?) {
        items.clear()
        data?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    private var listener: WallpaperItemListener? = null

    /**
     * Null is accepted; the apply button then does nothing when pressed.
     */
    fun setListener(listener: WallpaperItemListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as WallpaperViewHolder
        val item = items[position]
        holder.thumbnail?.setImageDrawable(ResourceUtils.getDrawable(item.img))
        // Title and description are string keys that are resolved through ResourceUtils.
        holder.titleView?.text = ResourceUtils.getString(item.title)
        holder?.titleView?.setTextColor(ThemeColors.titleTextColor)
        holder.descView?.text = ResourceUtils.getString(item.desc)
        // The description uses the title color at 0.45 alpha, so it is dimmer than the title.
        holder?.descView?.setTextColor(ResourceUtils.applyAlpha(0.45f, ThemeColors.titleTextColor))

        val clockLayout = uiConfig?.viewType
        // With no config or no viewType, every row takes the else branch. Example: clock_view 2
        // marks only the item whose clockView is 2. Both branches set visibility, checked state
        // and text, because a recycled holder keeps whatever values it was given last.
        if (clockLayout != null && clockLayout.clock_view == item.clockView) {
            holder.checkedLayout?.visibility = View.VISIBLE
            holder.applyButton?.isChecked = true
            holder.applyButton?.text = ResourceUtils.getString("NewDeviceList_Applied")
        } else {
            // GONE removes the mark's space, unlike INVISIBLE.
            holder.checkedLayout?.visibility = View.GONE
            holder.applyButton?.isChecked = false
            holder.applyButton?.text = ResourceUtils.getString("NewDeviceList_Apply")
        }

        // The text color is built from the selected and title theme colors, so the button's color
        // can follow the checked state set above.
        val color = ResourceUtils.colorStateList(
            ThemeColors.selectedTextColor,
            ThemeColors.titleTextColor
        )
        holder?.applyButton?.setTextColor(color)

        // The handler is replaced on every bind, so a recycled button reports the item it shows
        // now.
        holder.applyButton?.setOnClickListener {
            listener?.onItemClick(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(AppContext.context)
            .inflate(R.layout.item_standby_screen_wallpaper, parent, false)
        return WallpaperViewHolder(view)
    }

    interface WallpaperItemListener {
        fun onItemClick(item: StandbyScreenWallPaperInfo)
    }

    /**
     * Every view is nullable and every use goes through ?., so a layout that lacks one of these
     * ids leaves that part blank instead of failing.
     */
    class WallpaperViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView? = itemView.findViewById(R.id.iv_wallpaper)
        val titleView: TextView? = itemView.findViewById(R.id.tv_wallpaper_title)
        val descView: TextView? = itemView.findViewById(R.id.tv_wallpaper_desc)
        val applyButton: CheckedTextView? = itemView.findViewById(R.id.btn_wallpaper_apply)
        val checkedLayout: RelativeLayout? =
            itemView.findViewById(R.id.rl_wallpaper_checked)
    }
}
