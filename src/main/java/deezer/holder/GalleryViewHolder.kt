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
 * A cell of a Deezer grid (play lists, albums, artists, genres): cover, title and, for play lists
 * the creator, else the artist. A tap plays a song or mix, or opens the entry.
 */
open class GalleryViewHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {
    private val coverImage: ImageView? = itemView.findViewById(ViewIds.trackCover)
    private val titleView: TextView? = itemView.findViewById(ViewIds.trackTitle)
    private val subtitleView: TextView? = itemView.findViewById(ViewIds.trackSubtitle)

    override fun bind(musicList: LPPlayMusicList?, position: Int) {
        val item = musicList?.list?.getOrNull(position) as? DeezerPlayItem ?: return
        titleView?.text = item.trackName
        subtitleView?.text = if (item.itemType == 1) item.creator else item.trackArtist
        ImageLoader.load(AppContext.context, coverImage, item.trackImage, ThreadUtils2.getPlaceholderRes(item), null)
        itemView.setOnClickListener {
            DeezerUtils.openPlayItem(item, null, musicList.header as? DeezerPlayHeader, fragment)
        }
    }
}
