/*
 * Binds one search result row from the first item of its LPPlayMusicList. It works only when that
 * item is a DeezerPlayItem and the header is a DeezerPlayHeader. The row shows a title, a "type ·
 * artist" subtitle and a cover, and artist results use a separate cover view. Tapping the row adds
 * the header and item pair to the local search history, then plays songs and mixes straight away
 * or opens FragDeezerDetail for other types. The more button removes the pair from that history.
 */
package deezer.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezer.bean.DeezerSearchHistoryData
import com.zentalia.lpmsdeezerui.page.FragDeezerDetail
import com.zentalia.lpmsdeezerui.utils.DeezerLocalSearchHistoryUtil
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import res.ViewIds
import base.BaseViewHolder2
import p9.ThreadUtils2
import v4.AppContext

/**
 * fragment may be null and is only used by onSearchItemClick, as the activity source for playback
 * or the host for navigation.
 */
class DeezerSearchItemHolder(private val fragment: Fragment?, itemView: View) :
    BaseViewHolder2(itemView) {
    private val coverImage: ImageView? = itemView.findViewById(ViewIds.searchCover)
    private val artistCover: ImageView? = itemView.findViewById(ViewIds.searchArtistCover)
    private val titleView: TextView? = itemView.findViewById(ViewIds.searchTitle)
    private val subtitleView: TextView? = itemView.findViewById(ViewIds.searchSubtitle)
    private val moreButton: ImageView? = itemView.findViewById(ViewIds.searchMore)

    override fun bind(musicList: LPPlayMusicList?, position: Int) {
        // Only the first list entry is bound, whatever position is; a null musicList, a null list
        // or an empty list all return early.
        val item = musicList?.list?.firstOrNull() ?: return
        val header = musicList.header
        if (item !is DeezerPlayItem || header !is DeezerPlayHeader) {
            return
        }

        titleView?.text = item.trackName
        // The type codes here are the ones onSearchItemClick tests: 5 (Song) and 4 (Mix) play
        // directly. Unknown codes give an empty label.
        val type = when (item.itemType) {
            1 -> "Playlist"
            2 -> "Album"
            3 -> "Artist"
            4 -> "Mix"
            5 -> "Song"
            6 -> "Podcast"
            else -> ""
        }
        var subtitle = type
        // Example: itemType 2 with artist "Nora" gives "Album · Nora"; with an empty artist only
        // "Album" is shown.
        if (!TextUtils.isEmpty(item.trackArtist)) {
            subtitle = "$type \u00b7 ${item.trackArtist}"
        }
        subtitleView?.text = subtitle

        val coverView: ImageView?
        if (item.itemType == 3) {
            // For artists the regular cover turns INVISIBLE and still takes its space, while for
            // other types the artist cover turns GONE; the image below goes to whichever view is
            // visible.
            coverImage?.visibility = View.INVISIBLE
            artistCover?.visibility = View.VISIBLE
            coverView = artistCover
        } else {
            coverImage?.visibility = View.VISIBLE
            artistCover?.visibility = View.GONE
            coverView = coverImage
        }
        // The placeholder comes from ThreadUtils2.getPlaceholderRes(item) and is chosen per item.
        ImageLoader.load(
            AppContext.context,
            coverView,
            item.trackImage,
            ThreadUtils2.getPlaceholderRes(item),
            null
        )

        // Both listeners capture this bind's header and item, so a recycled row acts on its
        // current result.
        moreButton?.setOnClickListener { v -> recordSearchHistory(header, item, v) }
        itemView.setOnClickListener { v -> onSearchItemClick(header, item, this@DeezerSearchItemHolder, v) }
    }

    companion object {
        /**
         * Despite its name, this removes the header and item pair from the local search history.
         */
        private fun recordSearchHistory(header: LPPlayHeader, item: LPPlayItem, v: View) {
            DeezerLocalSearchHistoryUtil.removeFromHistory(DeezerSearchHistoryData(header as DeezerPlayHeader, item as DeezerPlayItem))
        }

        /**
         * The casts match bind's type check. History is updated before the branch, so both playing
         * and opening details record the result.
         */
        private fun onSearchItemClick(header: LPPlayHeader, item: LPPlayItem, holder: DeezerSearchItemHolder, v: View) {
            DeezerLocalSearchHistoryUtil.addToHistory(DeezerSearchHistoryData(header as DeezerPlayHeader, item as DeezerPlayItem))
            // For songs (5) and mixes (4), a playlist built from the header and item is started at
            // this item's trackId; if accountService is null, nothing plays.
            if (item.itemType == 5 || item.itemType == 4) {
                AppContext.accountService?.playList(
                    holder.fragment?.activity, LPMSDeezerManager.buildPlayList(header, item, null), item.trackId
                )
            } else {
                // Every other type opens a detail page, which gets a clone of the item.
                val fragment = FragDeezerDetail()
                fragment.setItem(item.cloneItem())
                FragmentNavigator.replaceFragment(holder.fragment, fragment, true)
            }
        }
    }
}
