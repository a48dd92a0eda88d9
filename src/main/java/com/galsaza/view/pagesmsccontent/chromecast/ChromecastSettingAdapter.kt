/*
 * Renders a settings list in a RecyclerView: items whose type is NONE become dimmed header rows,
 * and all other items become tappable content rows. The adapter reads one list set by setItems.
 * getItemViewType picks between the two row kinds, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it in. For content rows, the item's strBGName string decides
 * the background shape and whether the divider line shows, so consecutive rows can form one
 * rounded card. Taps on a content row go through handleItemClick to the listener registered with
 * setOnItemClickListener, if there is one.
 */
package com.galsaza.view.pagesmsccontent.chromecast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesmsccontent.menu_settings.ContentSettingItem
import com.galsaza.view.pagesmsccontent.menu_settings.SETTING_ITEM_TYPE
import config.ThemeColors
import app.resources3.ResourceUtils

/**
 * The list starts empty, so getItemCount returns 0 until setItems is called.
 */
class ChromecastSettingAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; only groupViewType is
     * tested there, so any other value gets the content layout.
     */
    private val groupViewType: Int = 0
    private val contentViewType: Int = 1

    /**
     * Held as given, not copied; getItemViewType and onBindViewHolder index into it directly, so
     * every position they receive must be within its size.
     */
    private var items: List<ContentSettingItem> = ArrayList()
    /**
     * Null means taps on content rows do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.onItemClickListener = listener
    }

    fun setItems(data: List<ContentSettingItem>) {
        items = data
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Example: an item with item_type NONE yields 0 and gets the group layout; OPTION_2 or any
     * other type yields 1.
     */
    override fun getItemViewType(position: Int): Int {
        val item: ContentSettingItem = items[position]
        if (item.item_type == SETTING_ITEM_TYPE.NONE) return groupViewType
        return contentViewType
    }

    /**
     * Branches on the holder's class, which onCreateViewHolder chose from the same view type, so
     * each item meets the layout meant for it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item: ContentSettingItem = items[position]
        when (holder) {
            is GroupViewHolder -> {
                // Header titles use the title color at 55% opacity, which sets them apart from
                // content titles drawn at full opacity.
                holder.titleView?.apply {
                    setText(item.title)
                    setTextColor(ThemeColors.titleTextColor)
                    setAlpha(0.55f)
                }
            }
            is ContentViewHolder -> {
                holder.bodyLayout?.apply {
                    // strBGName picks the card segment: "-1" rounds only the top corners, "0" is
                    // square, "1" rounds only the bottom corners, "2" rounds all four, and any
                    // other value, null included, clears the background. The divider shows only
                    // for "-1" and "0".
                    val drawable = when {
                        TextUtils.equals(item.strBGName, "-1") -> {
                            holder.lineView?.setVisibility(View.VISIBLE)
                            createBottomRoundedBackground()
                        }
                        TextUtils.equals(item.strBGName, "0") -> {
                            holder.lineView?.setVisibility(View.VISIBLE)
                            createPlainBackground()
                        }
                        TextUtils.equals(item.strBGName, "1") -> {
                            holder.lineView?.setVisibility(View.GONE)
                            createTopRoundedBackground()
                        }
                        TextUtils.equals(item.strBGName, "2") -> {
                            holder.lineView?.setVisibility(View.GONE)
                            createRoundedBackground()
                        }
                        else -> {
                            holder.lineView?.setVisibility(View.GONE)
                            null
                        }
                    }
                    setBackground(drawable)
                }
                // The divider is tinted with the title color at 8% opacity.
                holder.lineView?.apply {
                    setBackgroundColor(ThemeColors.titleTextColor)
                    setAlpha(0.08f)
                    when {
                        TextUtils.equals(item.strBGName, "-1") -> {
                            setVisibility(View.VISIBLE)
                        }
                        TextUtils.equals(item.strBGName, "0") -> {
                            setVisibility(View.VISIBLE)
                        }
                        TextUtils.equals(item.strBGName, "1") -> {
                            setVisibility(View.GONE)
                        }
                        TextUtils.equals(item.strBGName, "2") -> {
                            setVisibility(View.GONE)
                        }
                        else -> {
                            setVisibility(View.GONE)
                        }
                    }
                }
                holder.titleView?.apply {
                    setText(item.title)
                    setTextColor(ThemeColors.titleTextColor)
                    setAlpha(1f)
                }
                holder.statusView?.apply {
                    setText(item.sub_desc)
                    // GONE rather than INVISIBLE, so the status takes no space when bShowSubDesc
                    // is false.
                    setVisibility(if (item.bShowSubDesc) View.VISIBLE else View.GONE)

                    // OPTION_2 rows show the status in the selected color with no arrow; every
                    // other row shows it in the hint color with the next arrow at its end.
                    if (item.item_type == SETTING_ITEM_TYPE.OPTION_2) {
                        setTextColor(ThemeColors.selectedTextColor)
                        setCompoundDrawables(null, null, null, null)
                    } else {
                        setTextColor(ThemeColors.hintTextColor)
                        val icon: Drawable? = ResourceUtils.getDrawable("global_next_highlighted")
                        if (icon != null) {
                            // setCompoundDrawables draws with the drawable's existing bounds, so
                            // they are set to its minimum size here; without bounds the arrow
                            // would have zero size and not show.
                            icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
                        }
                        setCompoundDrawables(null, null, icon, null)
                    }
                }
                holder.moreIcon?.apply {
                    setVisibility(if (item.bvisibleMore) View.VISIBLE else View.GONE)
                    if (item.item_type == SETTING_ITEM_TYPE.OPTION_2) {
                        setImageDrawable(null)
                    } else {
                        // Starts from the default arrow and swaps in the drawable named by
                        // icon_more_name when that name is non-empty; if that lookup gives null,
                        // the image is cleared rather than falling back to the arrow.
                        var icon: Drawable? = ResourceUtils.getDrawable("global_next_highlighted")
                        if (!TextUtils.isEmpty(item.icon_more_name)) {
                            icon = ResourceUtils.getDrawable(item.icon_more_name)
                        }
                        if (icon != null) {
                            icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
                        }
                        setImageDrawable(icon)
                    }
                }
                TouchUtils.setPressEffect(holder.bodyLayout)
                holder.bodyLayout?.apply {
                    // The click captures the position and item of this bind and hands them to
                    // handleItemClick.
                    setOnClickListener { v ->
                        handleItemClick(position, item, v)
                    }
                }
            }
        }
    }

    /**
     * Views are inflated with attachToRoot false because RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        if (viewType == groupViewType) {
            val itemView = inflater.inflate(R.layout.item_chromecast_manager_group, parent, false)
            vh = GroupViewHolder(itemView)
        } else {
            val itemView = inflater.inflate(R.layout.item_chromecast_manager_content, parent, false)
            vh = ContentViewHolder(itemView)
        }
        return vh
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val contentView: View = itemView
        /**
         * Nullable, so a layout without tv_title leaves the header blank instead of failing in
         * onBindViewHolder.
         */
        val titleView: TextView? = itemView.findViewById(R.id.tv_title)
    }

    /**
     * Lookups run once, when the holder is created, so binding does not search the view tree
     * again; each field is null if the layout lacks that id, which is why binding uses safe calls.
     */
    class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val contentView: View = itemView
        val bodyLayout = itemView.findViewById<RelativeLayout>(R.id.body_layout)
        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val statusView = itemView.findViewById<TextView>(R.id.tv_status)
        val lineView = itemView.findViewById<View>(R.id.vline)
        val moreIcon = itemView.findViewById<ImageView>(R.id.iv_more)
    }

    /**
     * Does nothing when no listener is set.
     */
    private fun handleItemClick(position: Int, item: ContentSettingItem, view: View) {
        onItemClickListener?.let {
            it.onItemClick(position, item)
        }
    }

    /**
     * All four corners are rounded by the width_10 dimension. The fill is the title color passed
     * through withAlpha with 0.04, read from ThemeColors on each call, so every bind builds a
     * fresh drawable.
     */
    private fun createRoundedBackground(): GradientDrawable {
        val gd: GradientDrawable = GradientDrawable()
        gd.setShape(GradientDrawable.RECTANGLE)
        gd.setColor(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor))
        val radius: Float = WAApplication.appResources.getDimension(R.dimen.width_10)
        gd.setCornerRadius(radius)
        return gd
    }

    /**
     * setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right, bottom-left;
     * the first four values are zero, so only the bottom corners are rounded.
     */
    private fun createTopRoundedBackground(): GradientDrawable {
        val gd: GradientDrawable = GradientDrawable()
        gd.setShape(GradientDrawable.RECTANGLE)
        gd.setColor(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor))
        val radius: Float = WAApplication.appResources.getDimension(R.dimen.width_10)
        gd.setCornerRadii(
            floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                radius,
                radius,
                radius,
                radius
            )
        )
        return gd
    }

    /**
     * The last four values, for bottom-right and bottom-left, are zero, so only the top corners
     * are rounded.
     */
    private fun createBottomRoundedBackground(): GradientDrawable {
        val gd: GradientDrawable = GradientDrawable()
        gd.setShape(GradientDrawable.RECTANGLE)
        gd.setColor(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor))
        val radius: Float = WAApplication.appResources.getDimension(R.dimen.width_10)
        gd.setCornerRadii(
            floatArrayOf(
                radius,
                radius,
                radius,
                radius,
                0f,
                0f,
                0f,
                0f
            )
        )
        return gd
    }

    /**
     * Same fill with all eight radii zero, giving square corners.
     */
    private fun createPlainBackground(): GradientDrawable {
        val gd: GradientDrawable = GradientDrawable()
        gd.setShape(GradientDrawable.RECTANGLE)
        gd.setColor(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor))
        gd.setCornerRadii(
            floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                0f,
                0f,
                0f,
                0f
            )
        )
        return gd
    }

    /**
     * Only content rows get a click listener, so header rows never reach this.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, item: ContentSettingItem)
    }
}
