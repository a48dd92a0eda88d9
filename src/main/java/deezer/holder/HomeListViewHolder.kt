/*
 * Fills a row of the Deezer home page from one entry of the music list: title, description, cover
 * and an arrow icon. Each bind replaces the row's tap listener, so a tap opens the entry bound
 * last, with the list header as context.
 */
package deezer.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.resources.DrawableIds
import base.BaseViewHolder2
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezerui.utils.DeezerUtils
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import p9.ThreadUtils2
import res.ViewIds
import v4.AppContext

/** A row of the Deezer home page: an entry with its picture and description and an arrow; a tap opens it. */
class HomeListViewHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {
    private val coverImage: ImageView? = itemView.findViewById(ViewIds.trackCover)
    private val titleView: TextView? = itemView.findViewById(ViewIds.trackTitle)
    private val subtitleView: TextView? = itemView.findViewById(ViewIds.trackSubtitle)
    private val moreButton: ImageView? = itemView.findViewById(ViewIds.trackMore)

    override fun bind(musicList: LPPlayMusicList?, position: Int) {
        // A position past the list or an entry of another type ends binding early, leaving the
        // previous content and listener in place.
        val item = musicList?.list?.getOrNull(position) as? DeezerPlayItem ?: return
        titleView?.text = item.trackName
        subtitleView?.text = item.description
        // The arrow is set on every bind rather than read from the entry.
        moreButton?.setImageResource(DrawableIds.iconArrow)
        ImageLoader.load(AppContext.context, coverImage, item.trackImage, ThreadUtils2.getPlaceholderRes(item), null)
        // No following entry is passed, unlike the episode rows, so opening an entry queues
        // nothing after it.
        itemView.setOnClickListener {
            DeezerUtils.openPlayItem(item, null, musicList.header as? DeezerPlayHeader, fragment)
        }
    }
}
