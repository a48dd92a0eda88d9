/*
 * Fills a podcast episode row from one entry of the music list and wires its tap to play that
 * episode with the entry after it queued. bind is called per position; it reads the entry at
 * position and the one at position + 1, so the row's tap behaviour depends on the list's order at
 * bind time.
 */
package deezer.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import base.BaseViewHolder2
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezerui.utils.DeezerUtils
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import p9.ThreadUtils2
import res.ViewIds
import v4.AppContext

/**
 * A row of a podcast's episodes: cover, title, description and length. A tap plays the episode,
 * followed by the next one of the list.
 */
class EpisodeViewHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {
    private val coverImage: ImageView? = itemView.findViewById(ViewIds.trackCover)
    private val titleView: TextView? = itemView.findViewById(ViewIds.trackTitle)
    private val subtitleView: TextView? = itemView.findViewById(ViewIds.trackSubtitle)
    private val durationView: TextView? = itemView.findViewById(ViewIds.trackDuration)

    override fun bind(musicList: LPPlayMusicList?, position: Int) {
        // A missing position or an entry that is not a DeezerPlayItem returns before any view or
        // listener is touched, so the row keeps whatever it showed before.
        val item = musicList?.list?.getOrNull(position) as? DeezerPlayItem ?: return
        titleView?.text = item.trackName
        subtitleView?.text = item.description
        durationView?.text = DeezerUtils.formatDuration(item.trackDuration)
        ImageLoader.load(AppContext.context, coverImage, item.trackImage, ThreadUtils2.getPlaceholderRes(item), null)
        // This is null on the last row or when the following entry is not a DeezerPlayItem; for
        // example, position 4 of a five-entry list reads index 5 and gets null.
        val next = musicList.list.getOrNull(position + 1) as? DeezerPlayItem
        itemView.setOnClickListener {
            // The list header is passed only when it is a DeezerPlayHeader, otherwise null.
            DeezerUtils.openPlayItem(item, next, musicList.header as? DeezerPlayHeader, fragment)
        }
    }
}
