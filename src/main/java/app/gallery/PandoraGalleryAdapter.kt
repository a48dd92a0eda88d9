/*
 * Shows a grid of music lists, one cell per list, built from the first track of each list.
 * bindItem sets that track's name as the title and highlights it when it contains
 * AppContext.searchKeyword. It also sizes the cell and a square icon to
 * TabletUtils.getColumnWidth() and sets margins by column. Clicks are routed to
 * AppContext.accountService: a cell click opens or plays the list, depending on
 * AppContext.firmwareRelease, and the preset button plays the whole list. Items are held as a
 * reference set through setItems.
 */
package app.gallery

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import v4.AppContext

class PandoraGalleryAdapter internal constructor(private val fragment: Fragment?) :
    RecyclerView.Adapter<PandoraGalleryAdapter.GalleryViewHolder>() {

    /**
     * Null and empty both mean no cells; entries may be null, and a null entry binds nothing.
     */
    private var items: List<LPPlayMusicList?>? = null
    /**
     * The fragment argument is not read; the result is used both as the cell width and as the side
     * of the square icon.
     */
    fun getSpanCount(fragment: Fragment?): Int {
        val column = TabletUtils.getColumnWidth()
        return column
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val inflater = LayoutInflater.from(AppContext.context)
        val itemView =
            inflater.inflate(R.layout.item_new_pandora_gallery, parent, false)
        return GalleryViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null list gives 0 rather than throwing.
        return if (!items.isNullOrEmpty()) items!!.size else 0
    }

    /**
     * Only the reference is stored; no notify call is made here, so a redraw needs a separate
     * notify on the adapter.
     */
    fun setItems(list: List<LPPlayMusicList?>?) {
        items = list
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun bindItem(holder: GalleryViewHolder, position: Int) {
        // A list entry that is null, or whose track list is null or empty, returns early without
        // touching the holder.
        val musicList = if (items == null) null else items!![position]
        musicList ?: return
        val listItem = if (musicList.list.isNullOrEmpty()) null else musicList.list.first()
        listItem ?: return
        if (holder.title != null) {
            holder.title?.text = listItem.trackName
            // Case-insensitive match: trackName "Jazz Mix" with keyword "jazz" gets
            // color_lpms_checked; an empty keyword or an empty name falls through to
            // color_lpms_main_title.
            if (!TextUtils.isEmpty(listItem.trackName) && !TextUtils.isEmpty(AppContext.searchKeyword)) {
                if ((listItem.trackName.contains(AppContext.searchKeyword, true))) {
                    holder.title!!.setTextColor(
                        AppContext.resources.getColor(R.color.color_lpms_checked)
                    )
                } else {
                    holder.title!!.setTextColor(
                        AppContext.resources.getColor(R.color.color_lpms_main_title)
                    )
                }
            } else {
                holder.title!!.setTextColor(AppContext.resources.getColor(R.color.color_lpms_main_title))
            }
        }
        val lp = holder.itemView.layoutParams
        // Size and margins change only when the cell sits in a GridLayoutManager; otherwise the
        // layout params are left as they are.
        if (lp is GridLayoutManager.LayoutParams) {
            val columnWidth = getSpanCount(fragment)
            lp.width = columnWidth
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            var mRlLayout: RelativeLayout.LayoutParams? =
                RelativeLayout.LayoutParams(columnWidth, columnWidth)
            if (holder.icon != null) {
                holder.icon!!.layoutParams = mRlLayout
            }
            // Cells that start a row get the wider left margin. With a column count of 3,
            // positions 0, 3 and 6 get width_16 and the others get width_8; every cell gets a
            // width_16 bottom margin.
            if (position % TabletUtils.getColumnCount() == 0) {
                lp.setMargins(
                    AppContext.resources.getDimensionPixelSize(R.dimen.width_16),
                    0,
                    0,
                    AppContext.resources.getDimensionPixelSize(R.dimen.width_16)
                )
            } else {
                lp.setMargins(
                    AppContext.resources.getDimensionPixelSize(R.dimen.width_8),
                    0,
                    0,
                    AppContext.resources.getDimensionPixelSize(R.dimen.width_16)
                )
            }
        }
        // The image comes from the first track's trackImage, with play_cover as the placeholder.
        ImageLoader.loadImage(
            AppContext.context,
            holder.icon,
            listItem.trackImage,
            R.mipmap.play_cover,
            null
        )
        // When AppContext.backButton is set, the preset button is hidden and no play listener is
        // attached in this bind.
        if (AppContext.backButton) {
            if (holder.preset != null) {
                holder.preset!!.visibility = View.GONE
            }
        } else {
            if (holder.preset != null) {
                holder.preset!!.visibility = View.VISIBLE
            }
            if (holder.preset != null) holder.preset!!.setOnClickListener { v ->
                onPlayClick(
                    musicList,
                    v
                )
            }
        }
        // The listeners capture this position's musicList and first track, so they are reset on
        // every bind.
        holder.itemView.setOnClickListener { v -> onItemClick(musicList, listItem, v) }
    }

    /**
     * listItem is non-null here, because bindItem returns before attaching this listener when
     * there is no first track. Without firmwareRelease, playback starts at that track's trackId.
     */
    private fun onItemClick(musicList: LPPlayMusicList, item: LPPlayItem?, v: View) {
        if (AppContext.firmwareRelease) {
            AppContext.accountService!!.openMusicList(fragment, musicList)
        } else {
            AppContext.accountService!!.playMusicList(
                fragment?.activity,
                musicList,
                item!!.trackId
            )
        }
    }

    /**
     * Plays the whole list through the overload that takes the fragment; no track id is given.
     */
    private fun onPlayClick(musicList: LPPlayMusicList, v: View) {
        AppContext.accountService!!.playMusicList(fragment, musicList)
    }

    /**
     * item must be non-null, or the constructor throws. Each view is looked up by id once and may
     * be null if the layout lacks that id.
     */
    class GalleryViewHolder(item: View?) : RecyclerView.ViewHolder(
        item!!
    ) {
        val icon: ImageView?
        val title: TextView?
        val preset: ImageView?

        init {
            icon =
                itemView.findViewById<View>(R.id.item_pandora_gallery_icon) as ImageView?
            title =
                itemView.findViewById<View>(R.id.item_pandora_gallery_title) as TextView?
            preset =
                itemView.findViewById<View>(R.id.item_pandora_gallery_preset) as ImageView?
        }
    }
}
