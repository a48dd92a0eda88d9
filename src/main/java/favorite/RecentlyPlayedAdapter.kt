/*
 * Binds recently played ContentBean entries into one row layout, where an entry is shown either as
 * a bare date header or as a full track row. A full row gets a remove button, a title colored by
 * whether PlayMusicListFactory reports it as currently playing, a regular or circular icon, a
 * subtitle and source logo looked up in SearchSourceConfig, and a more icon whose behavior follows
 * the entry's first step type. Clicks go out through the listener, which the readOnly flag mutes.
 * Because holders are recycled, each branch sets the views' visibility, alpha, enabled state and
 * listeners again.
 */
package favorite

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.playlist3.AccessManager
import app.playlist3.PlayMusicListFactory
import app.resources3.ResourceUtils
import com.zentalia.lpmsdbkit.bean.ContentBean
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig
import analytics.Analytics
import v4.AppContext

/**
 * 最近播放条目（item_recently_played_normal）的 Adapter
 */
class RecentlyPlayedAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When true, the remove button is shown, and row taps and more-icon taps are not forwarded to
     * the listener.
     */
    var readOnly = false
    /**
     * Backing data read at bind time; null yields zero rows.
     */
    var items: List<ContentBean>? = null

    /**
     * Receives row taps, and taps on the more icon when the entry's play type is 1.
     */
    interface OnItemActionListener {
        fun onItemClick(item: ContentBean)
        fun onMoreClick(item: ContentBean)
    }

    var listener: OnItemActionListener? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Looks up every child view once when the holder is created; each use goes through ?. so a
     * view the layout lacks is simply skipped.
     */
    class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val dateText = itemView.findViewById<TextView>(R.id.item_recently_played_mix_date)
        val removeIcon = itemView.findViewById<ImageView>(R.id.item_recently_played_remove_icon)

        // 基础布局
        val container = itemView.findViewById<View>(R.id.item_recently_played_container)
        val icon = itemView.findViewById<ImageView>(R.id.item_recently_played_icon)
        val iconCircle = itemView.findViewById<ImageView>(R.id.item_recently_played_icon_circle)
        val titleText = itemView.findViewById<TextView>(R.id.item_recently_played_title)
        val sourceIcon = itemView.findViewById<ImageView>(R.id.item_recently_played_source_icon)
        val subtitleText = itemView.findViewById<TextView>(R.id.item_recently_played_subtitle)
        val moreIcon = itemView.findViewById<ImageView>(R.id.item_recently_played_more)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val layout = R.layout.item_recently_played_normal
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(AppContext.context).inflate(layout, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ItemViewHolder, position)
    }

    fun bindItem(holder: ItemViewHolder, position: Int) {
        val itemPos = items ?: return
        val item = itemPos[position] ?: return
        // ---- Date ----
        val source = item.source
        val createTime = item.createTime
        // An entry is a date header only when its source is empty and createTime is non-empty; an
        // entry with any source, or with no createTime, becomes a full track row.
        if (!TextUtils.isEmpty(source) || createTime == null || createTime.isEmpty()) {
            holder.dateText?.visibility = View.GONE
        } else {
            // 日期条目只显示日期
            holder.dateText?.visibility = View.VISIBLE
            holder.dateText?.text = item.createTime
            // Track views kept from an earlier bind of this holder are cleared here.
            holder.titleText?.text = null
            holder.subtitleText?.text = null
            holder.icon?.setImageDrawable(null)
            holder.iconCircle?.setImageDrawable(null)
            holder.sourceIcon?.visibility = View.GONE
            holder.removeIcon?.visibility = View.GONE
            holder.moreIcon?.visibility = View.INVISIBLE
            holder.container?.setOnClickListener(null)
            // Returning here skips all track row setup, so header rows get no click listener and
            // no image load.
            return
        }

        // ---- Remove button ----
        if (readOnly) {
            holder.removeIcon?.visibility = View.VISIBLE
            holder.removeIcon?.setOnClickListener {
                // The entry is converted to a music list and reported to analytics with fixed
                // labels; if the conversion gives null, nothing is reported.
                val list = PlayMusicListFactory.parseMusicList(item)
                list?.let {
                    val analytics = Analytics.getInstance()
                    analytics.removeMusicList(it.toLPPLayMusicList(), "Recently played", "favorite")
                }
            }
        } else {
            holder.removeIcon?.visibility = View.GONE
        }

        // ---- title ----
        holder.titleText?.setText(item.trackName)
        // Answers whether this entry is what is playing now; both branches below set a color so a
        // recycled title never keeps a stale one.
        val isCurrentlyPlaying = PlayMusicListFactory.isCurrentlyPlaying(
            item.source, item.trackId, item.trackName,
            PlayMusicListFactory.getUpnpTrackUrl(item), item.headerType
        )
        if (isCurrentlyPlaying) {
            holder.titleText?.setTextColor(
                AppContext.resources
                    .getColor(R.color.color_lpms_checked, AppContext.context.theme)
            )
        } else {
            holder.titleText?.setTextColor(
                AppContext.resources
                    .getColor(R.color.color_lpms_main_title, AppContext.context.theme)
            )
        }

        // ---- Icon（headerType 为 3 时用圆形图标）----
        var targetIcon = holder.icon
        // For header type 3 the image goes to the circular view and the square one stays
        // INVISIBLE, keeping its space; any other type hides the circle with GONE.
        if (item.headerType == 3) {
            holder.icon?.visibility = View.INVISIBLE
            holder.iconCircle?.visibility = View.VISIBLE
            targetIcon = holder.iconCircle
        } else {
            holder.icon?.visibility = View.VISIBLE
            holder.iconCircle?.visibility = View.GONE
        }

        // ---- Subtitle: use getContentNames() ----
        val headerName = SearchSourceConfig.getContentNames()[item.headerType]
        holder.subtitleText?.text = headerName ?: ResourceUtils.getString("content_Collection")

        // ---- 是否有权限，无权限就加载不可用图 ----
        if (!AccessManager.isAuthorized(item)) {
            // 设置不可用图
            targetIcon?.setImageResource(R.mipmap.pic_unauthorized)
            // Dims the whole row; the authorized branch restores alpha 1.0 and re-enables the more
            // icon, which recycled holders need.
            holder.container?.alpha = 0.4f
            // 不可用状态下禁用 more icon
            holder.moreIcon?.isEnabled = false
        } else {
            // ---- Icon with image load ----
            if (targetIcon != null) {
                // The header type's default icon serves as both placeholder and error image, and
                // the playlist default is used if the type has none.
                val defaultIconRes =
                    SearchSourceConfig.getContentIcons().get(item.headerType) ?: R.mipmap.lpms_playlist_default
                ImageLoader.load(
                    AppContext.context,
                    targetIcon,
                    item.trackImage,
                    ImageLoadConfig.builder(ImageLoader.defaultConfig)
                        .setAsBitmap(true)
                        .setSkipMemoryCache(false)
                        .setCrossFade(true)
                        .setPlaceHolderResId(defaultIconRes)
                        .setErrorResId(defaultIconRes)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build(),
                    null
                )
            }

            holder.container?.alpha = 1.0f
            holder.moreIcon?.isEnabled = true
        }

        // ---- Source icon ----
        val sourceIconRes =
            SearchSourceConfig.getFallbackLogos().get(item.source) ?: -1
        // -1 stands for a source with no logo in the fallback map, which hides the logo view.
        if (sourceIconRes != -1) {
            holder.sourceIcon?.visibility = View.VISIBLE
            holder.sourceIcon?.setImageResource(sourceIconRes)
        } else {
            holder.sourceIcon?.visibility = View.GONE
        }

        // ---- Container click ----
        holder.container?.setOnClickListener {
            // readOnly is checked at click time, so changing it later also affects holders already
            // bound.
            if (!readOnly) listener?.onItemClick(item)
        }

        // ---- More icon ----
        var playType = PlayMusicListFactory.getFirstStepType(item)
        // One source name, compared ignoring case, is forced to play type 0, so its rows take the
        // else branch below and show no more icon.
        if ("newTuneIn".equals(item.source, ignoreCase = true)) {
            // TuneIn 条目不显示 more icon
            playType = 0
        }
        // Cleared first so only type 1 turns clickability back on; type 2 shows an arrow without
        // making it clickable.
        holder.moreIcon?.isClickable = false
        when (playType) {
            1 -> {
                holder.moreIcon?.visibility = View.VISIBLE
                holder.moreIcon?.isClickable = true
                holder.moreIcon?.setImageResource(R.drawable.select_lpms_item_more)
                holder.moreIcon?.setOnClickListener {
                    if (!readOnly) {
                        listener?.onMoreClick(item)
                    }
                }
            }

            2 -> {
                holder.moreIcon?.visibility = View.VISIBLE
                holder.moreIcon?.setImageResource(R.drawable.lpms_icon_next_arrow)
            }

            else -> {
                // INVISIBLE rather than GONE keeps the icon's space, so titles line up with rows
                // that show it.
                holder.moreIcon?.visibility = View.INVISIBLE
            }
        }
    }
}
