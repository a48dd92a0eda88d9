/*
 * Binds ContentSettingItem rows of a group settings list into RecyclerView rows. onBindViewHolder
 * hands each row to bindItem, which sets title, icon, subtitle, trailing icon and background from
 * the item's type and strBGName. For OPTION_1 rows, bindItem also looks up a device by uuid
 * through findDevice and changes the row's look by whether that device is offline, missing or
 * online. The list and the click listener come from outside through setItems and
 * setOnItemClickListener, and neither call refreshes the view by itself.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import android.content.Context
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
import com.galsaza.model.DeviceItem
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.service.errordevice.ErrorDeviceManager
import com.galsaza.view.pagesmsccontent.menu_settings.ContentSettingItem
import com.galsaza.view.pagesmsccontent.menu_settings.SETTING_ITEM_TYPE
import config.ThemeColors
import app.resources3.ResourceUtils

class PersistentGroupSettingAdapter(private val context: Context) : RecyclerView.Adapter<PersistentGroupSettingAdapter.SettingViewHolder>() {

    /**
     * Null is allowed: getItemCount then reports 0, so no row is bound.
     */
    private var items: ArrayList<ContentSettingItem>? = ArrayList()
    private var listener: ItemClickListener? = null

    /**
     * Square tinted background for middle rows. Each call builds a new drawable, so no two rows
     * share one instance.
     */
    private fun createPlainBackground(): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor))
        drawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        return drawable
    }

    /**
     * GradientDrawable radii come as four x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left, so setting only the last four values rounds the bottom corners.
     */
    private fun createBottomRoundBackground(): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor))
        val radius = WAApplication.appResources.getDimension(R.dimen.width_10)
        drawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
        return drawable
    }

    /**
     * Setting only the first two pairs rounds the top corners instead.
     */
    private fun createTopRoundBackground(): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor))
        val radius = WAApplication.appResources.getDimension(R.dimen.width_10)
        drawable.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        return drawable
    }

    /**
     * Looks in the UPnP list first, then the slave list, then the error list. The first non-null
     * hit wins, and null comes back when no manager knows the uuid.
     */
    fun findDevice(uuid: String?): DeviceItem? {
        return UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid)
                ?: WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid)
                ?: ErrorDeviceManager.getInstance().getDevice(uuid)
    }

    /**
     * The item is null only when the list is null, and every branch reads it through safe calls.
     * For OPTION_1 rows findDevice runs once per view part, so one bind does three lookups.
     */
    fun bindItem(holder: SettingViewHolder, position: Int) {
        val item = items?.get(position)
        holder.getTitle()?.apply {
            text = item?.title
            // OPTION_1 titles use the hint colour when the device is offline or not found, and the
            // title colour only when it is online. Rows of any type other than the two listed keep
            // the colour the recycled view last had.
            if (item?.item_type == SETTING_ITEM_TYPE.OPTION_1) {
                val i = findDevice(item?.uuid)
                if (i != null) {
                    if (i.bOfflineDevice) {
                        setTextColor(ThemeColors.hintTextColor)
                    } else {
                        setTextColor(ThemeColors.titleTextColor)
                    }

                } else {
                    setTextColor(ThemeColors.hintTextColor)
                }
            } else if (item?.item_type == SETTING_ITEM_TYPE.OPTION_2) {
                setTextColor(ThemeColors.selectedTextColor)
            }
        }
        holder.getIcon()?.apply {
            // Tries the main drawable set, then the fallback set. When neither has the name, the
            // recycled image stays in place.
            if (ResourceUtils.hasDrawable(item?.icon_name)) {
                val icon = ResourceUtils.getDrawable(item?.icon_name)
                setImageDrawable(icon)
            } else if (ResourceUtils.hasFallbackDrawable(item?.icon_name)) {
                val icon = ResourceUtils.getFallbackDrawable(item?.icon_name)
                setImageDrawable(icon)
            }
        }

        holder.getSubtitle()?.apply {
            text = item?.sub_desc
            setTextColor(ThemeColors.hintTextColor)
            // The subtitle shows only for OPTION_1 rows whose device is offline or missing. For
            // example, an online device hides it with GONE, as do all other types.
            visibility = if (item?.item_type == SETTING_ITEM_TYPE.OPTION_1) {
                val i = findDevice(item?.uuid)
                if (i != null) {
                    if (i.bOfflineDevice)
                        View.VISIBLE else View.GONE
                } else {
                    View.VISIBLE
                }

            } else {
                View.GONE
            }

        }

        holder.getMoreIcon()?.apply {
            // Offline or unknown devices get the tinted repair icon, online devices show their
            // DLNA channel icon, and OPTION_2 rows clear it.
            if (item?.item_type == SETTING_ITEM_TYPE.OPTION_1) {
                val i = findDevice(item?.uuid)
                if (i != null) {
                    if (i.bOfflineDevice) {
                        setImageDrawable(ResourceUtils.getTintedDrawable("icon_device_repair", ThemeColors.titleTextColor))
                    } else {
                        // Only channels 0 to 2 have an icon. For other values, the icon is
                        // cleared.
                        val path = when (i.devInfoExt.dlnaChannel) {
                            0 -> "ic_sortview_channel0"
                            1 -> "ic_sortview_channel1"
                            2 -> "ic_sortview_channel2"
                            else -> ""
                        }
                        setImageDrawable(if (!TextUtils.isEmpty(path)) ResourceUtils.getDrawable(path) else null)
                    }

                } else {
                    setImageDrawable(ResourceUtils.getTintedDrawable("icon_device_repair", ThemeColors.titleTextColor))
                }

            } else if (item?.item_type == SETTING_ITEM_TYPE.OPTION_2) {
                setImageDrawable(null)
            }
        }

        holder.getBodyLayout()?.apply {
            var background: GradientDrawable? = null
            // strBGName places the row in a card. "-1" gives a rounded top with a divider, "0" a
            // square middle row with a divider, and "1" a rounded bottom with no divider. Any
            // other value gets no background. A run of "-1", "0", "1" therefore draws one card
            // with dividers between the rows.
            if (TextUtils.equals(item?.strBGName, "-1")) {
                holder.getDivider()?.visibility = View.VISIBLE
                background = createTopRoundBackground()
            } else if (TextUtils.equals(item?.strBGName, "0")) {
                holder.getDivider()?.visibility = View.VISIBLE
                background = createPlainBackground()
            } else if (TextUtils.equals(item?.strBGName, "1")) {
                holder.getDivider()?.visibility = View.GONE
                background = createBottomRoundBackground()
            } else {
                holder.getDivider()?.visibility = View.GONE
            }
            // Null here clears any background a recycled row still carries.
            setBackground(background)

            // The listener is read when the click happens, so one set after binding still fires.
            // The position passed is the one captured at bind time.
            setOnClickListener {
                listener?.onItemClick(item, position)
            }
        }
    }

    // 获取项数
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    // 创建项视图
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied.
        val layout = LayoutInflater.from(context).inflate(R.layout.item_persistent_group_setting, null)
        val viewHolder = SettingViewHolder(layout)
        return viewHolder
    }

    // 设置项
    fun setItems(items: ArrayList<ContentSettingItem>?) {
        // Only swaps the reference; the caller must notify the adapter for visible rows to change.
        this.items = items
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    // 绑定视图
    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * Looks up each child view once per holder. findViewById gives null for an absent id, which is
     * why bindItem calls every getter with ?..
     */
    class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bodyLayout = itemView.findViewById<RelativeLayout>(R.id.body_layout)
        private val icon = itemView.findViewById<ImageView>(R.id.iv_icon)
        private val title = itemView.findViewById<TextView>(R.id.tv_title)
        private val subtitle = itemView.findViewById<TextView>(R.id.tv_sub)
        private val  divider =  itemView.findViewById<View>(R.id.vline)
        private val moreIcon = itemView.findViewById<ImageView>(R.id.iv_more)

        fun getBodyLayout() =bodyLayout
        fun getIcon() = icon
        fun getMoreIcon() = moreIcon
        fun getSubtitle() = subtitle
        fun getTitle() = title
        fun getDivider() = divider
    }

    interface ItemClickListener {
        // 点击事件
        fun onItemClick(item: ContentSettingItem?, position: Int)
    }
}
