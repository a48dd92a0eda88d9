/*
 * Binds one entry of an LPPlayMusicList as a compact row with a cover, a title and a type label.
 * bind casts the item at pos and the list's SpotifyHeader, builds the subtitle from the item type,
 * loads the cover and installs two click listeners that capture the bound item. The companion
 * functions then forward the item to mListener, start playback through AppContext.accountService,
 * or replace mFragment with a detail page.
 */
package app.spotify.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import base.BaseViewHolder2

import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotifyui.page.FragSpotifyDetail
import com.zentalia.lpmsspotifyui.utils.SpotifyListUtil

import spotify.callback.SpotifyItemListener

import res.PlaceholderRes
import res.SpotifyViewIds

import app.playback.PlaybackManager
import v4.AppContext

class SpotifySimpleItemHolder(fragment: Fragment?, itemView: View, listener: SpotifyItemListener?) :
    BaseViewHolder2(itemView) {
    private var mFragment: Fragment? = null
    private var mListener: SpotifyItemListener? = null
    private var ivPic: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvSubTitle: TextView? = null
    private var ivMore: ImageView? = null

    override fun bind(list: LPPlayMusicList?, pos: Int) {
        if (list == null) {
            return
        }
        // list.list must hold a SpotifyPlayItem at pos and the header must be a SpotifyHeader, or
        // these casts throw.
        val item = list.list?.get(pos) as SpotifyPlayItem
        val headSrc = list.header as SpotifyHeader
        tvTitle?.text = item.trackName
        // The cover is a square one seventh of the screen width, e.g. 154 px on a 1080 px screen,
        // set with RelativeLayout params.
        val width: Int = AppContext.resources.getDisplayMetrics().widthPixels / 7
        ivPic?.layoutParams = RelativeLayout.LayoutParams(width, width)
        var glideConfig: ImageLoadConfig? = ImageLoader.defaultConfig
        var rid = PlaceholderRes.defaultCover
        // The label stays "Song" for any type not listed below. A podcast episode replaces its
        // label with whole minutes, and any subtitle is appended, e.g. trackDuration 150 and
        // subTitle "Show" give "Episode · 2min · Show".
        var strSubTitle = "Song"
        when (item.itemType) {
            1 -> {
                rid = PlaceholderRes.playlistCover
                strSubTitle = "Playlist"
            }

            2 -> {
                rid = PlaceholderRes.albumCover
                strSubTitle = "Album"
            }

            3 -> {
                glideConfig = ImageLoader.circleConfig
                rid = PlaceholderRes.artistCover
                strSubTitle = "Artist"
            }

            6 -> {
                rid = PlaceholderRes.podcastCover
                strSubTitle = "Podcast"
                if (item.isPodcastEpisode) {
                    strSubTitle = "Episode \u00B7 " + item.trackDuration / 60 + "min"
                }
            }
        }
        if (!TextUtils.isEmpty(item.subTitle)) {
            strSubTitle += " \u00B7 " + item.subTitle
        }
        // Only type 3 loads with circleConfig; the placeholder chosen above also serves as the
        // error image.
        ImageLoader.loadImage(
            AppContext.context, ivPic, item.trackImage, buildImageConfig(
                rid, glideConfig!!
            ), null
        )
        tvSubTitle?.text = strSubTitle
        // The more button hands the original item, not a clone, to mListener.onItemClick; nothing
        // happens when there is no listener.
        ivMore?.setOnClickListener(View.OnClickListener { v -> onMoreClick(this@SpotifySimpleItemHolder, item, v) })
        itemView.setOnClickListener(View.OnClickListener { v -> onItemClick(item, list, headSrc, this@SpotifySimpleItemHolder, v) })
    }

    /**
     * Copies the base config and uses the placeholder for both the loading and the error image,
     * with source disk caching and memory caching left on.
     */
    private fun buildImageConfig(placeholder: Int, glideConfig: ImageLoadConfig): ImageLoadConfig {
        return ImageLoadConfig.builderOf(glideConfig)
            .skipMemoryCache(false)
            .crossFade(true)
            .placeholder(placeholder)
            .errorImage(placeholder)
            .diskCache(ImageLoadConfig.DiskCache.SOURCE)
            .build()
    }

    init {
        mFragment = fragment
        mListener = listener
        ivPic = itemView.findViewById(SpotifyViewIds.simpleCover)
        tvTitle = itemView.findViewById(SpotifyViewIds.simpleTitle)
        tvSubTitle = itemView.findViewById(SpotifyViewIds.simpleSubTitle)
        ivMore = itemView.findViewById(SpotifyViewIds.simpleMore)
    }

    companion object {
        private fun onMoreClick(
            holder: SpotifySimpleItemHolder,
            item: SpotifyPlayItem,
            v: View?
        ) {
            if (holder.mListener != null) {
                holder.mListener!!.onItemClick(item)
            }
        }

        private fun onItemClick(
            item: SpotifyPlayItem,
            list: LPPlayMusicList,
            headSrc: SpotifyHeader,
            holder: SpotifySimpleItemHolder,
            v: View?
        ) {
            // item type 5 is a playable track, everything else opens its detail page
            if (item.itemType == 5) {
                // Playback sends a one-item list with the index fixed at 1. If cloneHeader returns
                // null it falls back to the source header, so the tap still plays. The prefix,
                // e.g. "A-B" from trackName "A" and headTitle "B", is applied only to a clone.
                val playList = LPPlayMusicList()
                playList.setAccount(list.account)
                val header = headSrc.cloneHeader()
                if (header != null && AppContext.showTitlePrefix && !TextUtils.isEmpty(headSrc.headTitle)) {
                    header.headTitle = item.trackName + "-" + header.headTitle
                }
                playList.header = header ?: headSrc
                playList.index = 1
                val playItems: MutableList<SpotifyPlayItem> =
                    ArrayList<SpotifyPlayItem>()
                // For a child of liked songs, the clone carries playUris that
                // SpotifyListUtil.getUriWindow takes from the list for item.position.
                val realItem = item.cloneItem()
                if (item.fatherItem != null && item.fatherItem.isLikedSongs) {
                    realItem.playUris = SpotifyListUtil.getUriWindow(list, item.position)
                }
                playItems.add(realItem)
                playList.list = playItems
                val accountService: PlaybackManager? =
                    AppContext.accountService
                // Without an account service the tap does nothing; no listener is notified before
                // playing, unlike the track-style row.
                if (accountService != null) {
                    accountService.play(
                        holder.mFragment?.getActivity(),
                        playList,
                        item.trackId
                    )
                }
            } else {
                FragmentNavigator.replaceFragment(
                    holder.mFragment, FragSpotifyDetail(
                        item.cloneItem()
                    ), true
                )
            }
        }
    }
}
