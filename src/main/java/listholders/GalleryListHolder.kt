/*
 * Binds one Plex cell: it sizes the cell, fills in title and artist, and shows either a bundled
 * image or a loaded cover. Tap and long press both go to PlexSourceUtil, the tap with the list and
 * position.
 */
package listholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseViewHolder2
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsplex.bean.PlexPlayItem
import com.zentalia.lpmsplexui.utils.PlexSourceUtil
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import p9.ThreadUtils2
import res.ViewIds
import v4.AppContext

/**
 * A Plex cell (album, artist, playlist): cover, title and artist. A tap opens or plays it, a long
 * press shows its options. Outside a grid (a horizontal row) a cell is one column wide.
 */
class GalleryListHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {
    private val coverImage: ImageView? = itemView.findViewById(ViewIds.trackCover)
    private val titleView: TextView? = itemView.findViewById(ViewIds.trackTitle)
    private val subtitleView: TextView? = itemView.findViewById(ViewIds.trackSubtitle)

    override fun bind(list: LPPlayMusicList?, position: Int) {
        val item = list?.list?.getOrNull(position) as? PlexPlayItem ?: return
        val layoutParams = itemView.layoutParams
        // In a grid the layout manager sets the width per span; any other parent, such as a
        // horizontal row, gets the column width from TabletUtils.
        if (layoutParams != null && layoutParams !is GridLayoutManager.LayoutParams) {
            layoutParams.width = TabletUtils.getColumnWidth()
        }
        titleView?.text = item.trackName
        subtitleView?.text = item.trackArtist
        // A non-zero imageRes is a local drawable and is used instead of the item's image address,
        // which is otherwise loaded with a placeholder chosen for the item.
        if (item.imageRes != 0) {
            coverImage?.setImageResource(item.imageRes)
        } else {
            ImageLoader.load(AppContext.context, coverImage, item.trackImage, ThreadUtils2.getPlaceholderRes(item), null)
        }
        itemView.setOnClickListener { PlexSourceUtil.handleListItemClick(fragment, list, position) }
        itemView.setOnLongClickListener {
            PlexSourceUtil.showMoreOptions(fragment, item, null)
            // Returning true consumes the long press, so the tap listener does not fire as well.
            true
        }
    }
}
