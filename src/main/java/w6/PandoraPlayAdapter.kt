/*
 * Shows Pandora entries in a RecyclerView in one of two modes chosen by flatList: either each
 * LPPlayMusicList in data is a row, or the rows are the inner list of the first LPPlayMusicList
 * only. getItemCount and bindItem read data the same way, and onCreateViewHolder picks the row
 * layout from the same flag. Binding resets every view first, then fills in play items, which play
 * on click and may show a menu or delete button, or music lists, which open a
 * FragmentPandoraIndex.
 */
package w6

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmspandora.bean.LPPandoraPlayItem
import com.zentalia.lpmspandoraui.page.FragmentPandoraIndex
import com.zentalia.lpmspandoraui.utils.PandoraLocalSearchHistoryUtil
import com.zentalia.lpmspandoraui.utils.PandoraPlayHelper
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader


import p9.ThreadUtils2

import v4.AppContext

import support.ColorRes
import app.resources.DrawableRes
import v6.IdRes
import v6.LayoutRes
import res.ToggleIconRes

import app.pandora.menu.PandoraModeMenu
import app.pandora.menu.PandoraMoreMenu

class PandoraPlayAdapter(private val fragment: Fragment) : RecyclerView.Adapter<PandoraPlayAdapter.PandoraItemViewHolder>() {

    /**
     * Read differently by mode: in flat mode every element is a row, otherwise only the first
     * element's list is shown and later elements are ignored.
     */
    var data: List<LPPlayMusicList>? = null
    /**
     * Also picks the layout in onCreateViewHolder, so holders inflated before a change keep the
     * layout they were created with.
     */
    var flatList = false
    /**
     * When true, play items get a remove-from-history button instead of the quick mix or station
     * menu button.
     */
    var showDeleteButtons = false

    override fun onBindViewHolder(holder: PandoraItemViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * Finds the item the same way getItemCount counts rows, so the position always falls inside
     * the list that was counted.
     */
    private fun bindItem(holder: PandoraItemViewHolder, position: Int) {
        var item: Any? = null
        if (flatList) {
            item = data?.get(position)
        } else data?.run {
            firstOrNull()?.run {
                item = this.list?.get(position)
            }
        }

        // Holders are reused, so every view is reset before binding; a holder that last showed an
        // artist subtitle or a menu button would otherwise keep it for a row that has none.
        item?.let { item ->
            holder.actionImage?.visibility = View.GONE
            holder.subtitleText?.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the primary image's space in the layout even while
            // the secondary slot is used.
            holder.primaryImage?.visibility = View.INVISIBLE
            holder.secondaryImage?.visibility = View.GONE
            holder.subtitleText?.visibility = View.GONE
            holder.titleText?.setTextColor(AppContext.resources.getColor(ColorRes.listItemPrimaryTextColor))

            if (item is LPPandoraPlayItem) {
                holder.titleText?.text = item.trackName
                if (item.trackId == AppContext.currentTrackId)
                    holder.titleText?.setTextColor(AppContext.resources.getColor(ColorRes.listItemPlayingTextColor))
                if (item.trackArtist?.isNotEmpty() == true) {
                    holder.subtitleText?.visibility = View.VISIBLE
                    holder.subtitleText?.text = item.trackArtist
                }
                // Items of type 3 load their image into the secondary slot; all other types use
                // the primary slot.
                if (item.itemType == 3) {
                    holder.secondaryImage?.visibility = View.VISIBLE
                    ImageLoader.loadImage(
                            AppContext.context,
                            holder.secondaryImage,
                            item.trackImage,
                            ThreadUtils2.getPlaceholderRes(item),
                            null
                    )
                } else {
                    holder.primaryImage?.visibility = View.VISIBLE
                    ImageLoader.loadImage(
                            AppContext.context,
                            holder.primaryImage,
                            item.trackImage,
                            ThreadUtils2.getPlaceholderRes(item),
                            null
                    )
                }
                // The listener is set again on each bind, replacing the one from the row this
                // holder showed before.
                holder.itemView.setOnClickListener {
                    if (item.isSearchItem) PandoraLocalSearchHistoryUtil.addToHistory(item)
                    PandoraPlayHelper.instance.loadAndPlay(item, fragment)
                }
                //设置右侧按钮图标以及点击事件
                if (showDeleteButtons) {
                    holder.actionImage?.visibility = View.VISIBLE
                    holder.actionImage?.setImageResource(ToggleIconRes.button_icon_close)
                    holder.actionImage?.setOnClickListener {
                        PandoraLocalSearchHistoryUtil.removeFromHistory(item)
                    }
                } else {
                    // If an item is neither quick mix nor station, the action button stays GONE
                    // from the reset above.
                    if (item.isQuickMix) {
                        holder.actionImage?.visibility = View.VISIBLE
                        holder.actionImage?.setImageResource(DrawableRes.button_options_options)
                        holder.actionImage?.setOnClickListener {
                            PandoraModeMenu.show(fragment)
                        }
                    } else if (item.isMyStation) {
                        holder.actionImage?.visibility = View.VISIBLE
                        holder.actionImage?.setImageResource(DrawableRes.button_station_more)
                        holder.actionImage?.setOnClickListener {
                            PandoraMoreMenu.show(fragment, item)
                        }
                    }
                }

            } else if (item is LPPlayMusicList) {
                // Rows of this type show only the header title; the subtitle and both images stay
                // hidden from the reset.
                holder.titleText?.text = item.header?.headTitle
                holder.itemView.setOnClickListener {
                    val fra = FragmentPandoraIndex().apply {
                        musicList = item
                    }
                    FragmentNavigator.replaceFragment(fragment, fra, true)
                }
            }
        }

    }

    /**
     * Example: flatList false with data = [A holding 5 items, B] gives 5; null data, an empty list
     * or a null inner list gives 0.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (flatList) {
            data?.run {
                count = this.size
            }
        } else {
            data?.run {
                firstOrNull()?.run {
                    count = this.list?.size ?: 0
                }
            }

        }
        return count
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PandoraItemViewHolder {
        val view = LayoutInflater
                .from(AppContext.context)
                .inflate(if (flatList) LayoutRes.pandora_list_item else LayoutRes.item_list_item, parent, false)
        return PandoraItemViewHolder(view)
    }

   /**
    * Views are looked up once per holder; any may be null if the inflated layout lacks that id,
    * which is why binding uses safe calls.
    */
   class PandoraItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val primaryImage = view.findViewById<ImageView>(IdRes.listItemPrimaryImage)
        val secondaryImage = view.findViewById<ImageView>(IdRes.listItemSecondaryImage)
        val titleText = view.findViewById<TextView>(IdRes.listItemTitleText)
        val subtitleText = view.findViewById<TextView>(IdRes.listItemSubtitle1Text)
        val actionImage = view.findViewById<ImageView>(IdRes.listItemActionImage)
    }
}
