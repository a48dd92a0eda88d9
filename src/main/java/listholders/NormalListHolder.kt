package listholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.resources.DrawableRes
import base.BaseViewHolder2
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsplex.bean.PlexPlayHeader
import com.zentalia.lpmsplex.bean.PlexPlayItem
import com.zentalia.lpmsplexui.utils.PlexSourceUtil
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import p9.ThreadUtils2
import res.ViewIds
import v4.AppContext

/**
 * A Plex row (track, playlist, folder...): cover, title and artist, and a more button for its
 * options. A tap opens or plays it. While the list picks a playlist or collection to add to, and
 * on the "create" rows, there is no more button.
 */
class NormalListHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {
    private val coverImage: ImageView? = itemView.findViewById(ViewIds.trackCover)
    private val titleView: TextView? = itemView.findViewById(ViewIds.trackTitle)
    private val subtitleView: TextView? = itemView.findViewById(ViewIds.trackSubtitle)
    private val moreView: ImageView? = itemView.findViewById(ViewIds.trackMore)

    override fun bind(list: LPPlayMusicList?, position: Int) {
        val item = list?.list?.getOrNull(position) as? PlexPlayItem ?: return
        titleView?.text = item.trackName
        subtitleView?.text = item.trackArtist
        if (item.imageRes != 0) {
            coverImage?.setImageResource(item.imageRes)
        } else {
            ImageLoader.load(AppContext.context, coverImage, item.trackImage, ThreadUtils2.getPlaceholderRes(item), null)
        }
        val header = list.header as? PlexPlayHeader
        val picking = header != null && (header.addToPlaylistItem != null || header.addToCollectionItem != null)
        if (picking || item.isCreatePlaylistItem || item.isCreateCollectionItem) {
            moreView?.visibility = View.GONE
        } else {
            moreView?.visibility = View.VISIBLE
            moreView?.setImageResource(DrawableRes.moreIcon)
            moreView?.setOnClickListener { PlexSourceUtil.showMoreOptions(fragment, item, null) }
        }
        itemView.setOnClickListener { PlexSourceUtil.handleListItemClick(fragment, list, position) }
    }
}
