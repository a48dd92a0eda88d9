/*
 * Binds one Plex library entry: its name, its bundled icon when it has one, and a tap that
 * PlexSourceUtil handles with the list and position.
 */
package listholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import base.BaseViewHolder2
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsplex.bean.PlexPlayItem
import com.zentalia.lpmsplexui.utils.PlexSourceUtil
import res.ViewIds

/** An entry of the Plex library (artists, albums, tracks, playlists...): its icon and name; a tap opens it. */
class LibraryListHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {
    private val iconView: ImageView? = itemView.findViewById(ViewIds.trackCover)
    private val titleView: TextView? = itemView.findViewById(ViewIds.trackTitle)

    override fun bind(list: LPPlayMusicList?, position: Int) {
        val item = list?.list?.getOrNull(position) as? PlexPlayItem ?: return
        titleView?.text = item.trackName
        // Only a non-zero imageRes is a drawable to set; with 0 the icon view is not touched.
        if (item.imageRes != 0) iconView?.setImageResource(item.imageRes)
        itemView.setOnClickListener { PlexSourceUtil.handleListItemClick(fragment, list, position) }
    }
}
