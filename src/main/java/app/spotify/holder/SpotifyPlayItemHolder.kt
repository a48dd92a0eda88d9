/*
 * Binds one entry of an LPPlayMusicList as a track-style row and sends its taps to playback, a
 * popup menu or a detail page. The constructor caches the row's views. bind takes the item at pos
 * and the list's SpotifyHeader and resets the visibilities. The header type, the item type and
 * flags such as isLikedSongs then decide which of the cover, position number, duration and more
 * button show. Row and more-button listeners capture the bound item and list. showMoreMenu and the
 * companion functions playItem and openItemDetail act on them through the holder's mFragment and
 * mListener, both fixed at construction.
 */
package app.spotify.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.zentalia.lpmsspotifyui.page.FragSpotifyLibrarySearch
import com.zentalia.lpmsspotifyui.utils.PaddingDimens
import com.zentalia.lpmsspotifyui.utils.SpotifyListUtil
import com.zentalia.lpmsspotifyui.view.SpotifyMorePopupWindow

import spotify.callback.SpotifyItemListener

import support.ColorRes
import app.resources.DrawableRes
import res.PlaceholderRes
import res.SpotifyViewIds

import p9.ThreadUtils2

import app.playback.PlaybackManager
import v4.AppContext

class SpotifyPlayItemHolder(fragment: Fragment?, itemView: View, listener: SpotifyItemListener?) :
    BaseViewHolder2(itemView) {
    private var mFragment: Fragment? = null
    private var mListener: SpotifyItemListener? = null
    private var ivPic: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvPosition: TextView? = null
    private var tvSubTitle: TextView? = null
    private var tvTime: TextView? = null
    private var ivMore: ImageView? = null

    override fun bind(list: LPPlayMusicList?, pos: Int) {
        if (list == null) {
            return
        }
        // Precondition: list.list must hold a SpotifyPlayItem at pos, and the header must be a
        // SpotifyHeader. A null list.list or any other type makes these casts throw.
        val item = list.list?.get(pos) as SpotifyPlayItem
        val header = list.header as SpotifyHeader
        // Defaults are reset on every bind because a recycled holder keeps the visibilities of the
        // row it showed last; the branches below switch on only what they need.
        ivPic?.visibility = View.VISIBLE
        tvSubTitle?.visibility = View.VISIBLE
        tvPosition?.visibility = View.GONE
        tvTime?.visibility = View.GONE
        ivMore?.visibility = View.VISIBLE
        if (tvTitle != null) {
            tvTitle!!.text = item.trackName
            // A row is highlighted only when both its trackId and AppContext.currentTrackId are
            // non-empty and match ignoring case, e.g. "abc" and "ABC".
            if (!TextUtils.isEmpty(item.trackId) && !TextUtils.isEmpty(AppContext.currentTrackId) && item.trackId.equals(
                    AppContext.currentTrackId, ignoreCase = true
                )
            ) {
                tvTitle!!.setTextColor(AppContext.resources.getColor(ColorRes.playingText))
            } else {
                tvTitle!!.setTextColor(AppContext.resources.getColor(ColorRes.normalText))
            }
        }
        // With no subtitle, a podcast episode shows whole minutes from integer division, e.g.
        // trackDuration 150 gives "2 min"; any other item hides the subtitle. With a subtitle, a
        // podcast show has it formatted together with addedAt.
        if (TextUtils.isEmpty(item.subTitle)) {
            if (item.isPodcastEpisode) {
                val min = item.trackDuration / 60
                tvSubTitle?.text = min.toString() + " min"
            } else {
                tvSubTitle?.visibility = View.GONE
            }
        } else {
            if (item.isPodcastShow) {
                tvSubTitle?.text = SpotifyListUtil.formatAddedAt(item.addedAt, item.subTitle)
            } else {
                tvSubTitle?.text = item.subTitle
            }
        }
        // header type 2 shows the position and duration instead of a cover
        if (header.headType == 2) {
            ivPic?.visibility = View.GONE
            tvPosition?.visibility = View.VISIBLE
            tvPosition?.text = (pos + 1).toString()
            tvTime?.visibility = View.VISIBLE
            tvTime?.text = SpotifyListUtil.formatDuration(item.trackDuration)
        } else {
            // The cover is a square one seventh of the screen width, e.g. a 1080 px wide screen
            // gives 154 x 154.
            val width: Int = AppContext.resources.getDisplayMetrics().widthPixels / 7
            ivPic?.layoutParams = LinearLayout.LayoutParams(width, width)
            // Liked-songs rows show the item's own drawable resource and skip both the network
            // load and the position number.
            if (item.isLikedSongs) {
                ivPic?.setImageResource(item.icon)
            } else {
                // Header type 3 keeps the cover and adds a 1-based position, so pos 0 shows "1".
                if (3 == header.headType) {
                    tvPosition?.visibility = View.VISIBLE
                    tvPosition?.text = (pos + 1).toString()
                }
                var glideConfig: ImageLoadConfig? = ImageLoader.defaultConfig
                var rid = PlaceholderRes.defaultCover
                // Item types 1, 2, 3 and 6 each get their own placeholder, and only type 3 is
                // loaded with circleConfig; any other type keeps the default cover and config.
                when (item.itemType) {
                    1 -> {
                        rid = PlaceholderRes.playlistCover
                    }

                    2 -> {
                        rid = PlaceholderRes.albumCover
                    }

                    3 -> {
                        glideConfig = ImageLoader.circleConfig
                        rid = PlaceholderRes.artistCover
                    }

                    6 -> {
                        rid = PlaceholderRes.podcastCover
                    }
                }
                ImageLoader.loadImage(
                    AppContext.context, ivPic, item.trackImage, buildImageConfig(
                        rid, glideConfig!!
                    ), null
                )
            }
        }
        // item type 5 rows are playable tracks with a more menu
        if (item.itemType == 5) {
            ivMore?.setImageResource(DrawableRes.moreIcon)
            ivMore?.setOnClickListener(
                View.OnClickListener { v ->
                    showMoreMenu(item, list, this@SpotifyPlayItemHolder, v)
                })
            itemView.setOnClickListener(View.OnClickListener { v ->
                playItem(
                    this@SpotifyPlayItemHolder, item, header, list, v
                )
            })
        } else {
            // In add-tracks mode the more button is hidden, since a row tap then only reports the
            // track through onQuery in openItemDetail.
            if (header.isAddTracksToPlaylist) {
                ivMore?.visibility = View.GONE
            } else {
                ivMore?.setImageResource(DrawableRes.detailIcon)
            }
            itemView.setOnClickListener(View.OnClickListener { v ->
                openItemDetail(
                    this@SpotifyPlayItemHolder, header, item, v
                )
            })
        }
    }

    /**
     * Copies the given base config and uses the placeholder for both the loading and the error
     * image, with source disk caching and memory caching left on.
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

    private fun showMoreMenu(
        item: SpotifyPlayItem,
        list: LPPlayMusicList,
        holder: SpotifyPlayItemHolder,
        view: View
    ) {
        val dimens = PaddingDimens()
        dimens.paddingRight = 0
        dimens.marginTop = 0
        dimens.marginBottom = 0
        dimens.itemSpacing = 0
        dimens.cornerRadius = 0
        // The popup gets a clone. For a child of liked songs, the clone also carries playUris,
        // which SpotifyListUtil.getUriWindow takes from the list for item.position.
        val morePopItem = item.cloneItem()
        if (item.fatherItem != null && item.fatherItem.isLikedSongs) {
            morePopItem.playUris = SpotifyListUtil.getUriWindow(list, item.position)
        }
        SpotifyMorePopupWindow.show(holder.mFragment, morePopItem, dimens, holder.mListener)
    }

    companion object {
        /**
         * Notifies mListener through onItemLongClick before anything else, so the callback fires
         * even when cloneHeader returns null and nothing is played.
         */
        private fun playItem(
            holder: SpotifyPlayItemHolder,
            item: SpotifyPlayItem,
            headerSrc: SpotifyHeader,
            list: LPPlayMusicList,
            v: View?
        ) {
            if (holder.mListener != null) {
                holder.mListener!!.onItemLongClick(item.cloneItem())
            }
            val header = headerSrc.cloneHeader()
            if (header != null) {
                val playList = LPPlayMusicList()
                playList.setAccount(list.account)
                // The prefix is checked against the source header but written to the clone, e.g.
                // trackName "A" and headTitle "B" give "A-B".
                if (AppContext.showTitlePrefix && !TextUtils.isEmpty(headerSrc.headTitle)) {
                    header.headTitle = item.trackName + "-" + header.headTitle
                }
                playList.header = header
                // The start index is -1 for children of recently played, 1 for search results, and
                // otherwise the item's own position; the first matching case wins.
                if (item.fatherItem != null && item.fatherItem.isRecentlyPlayed) {
                    playList.index = -1
                } else if (headerSrc.isSearchResult) {
                    playList.index = 1
                } else {
                    playList.index = item.position
                }

                // Only the tapped item is sent, as a clone; for a liked-songs child, its playUris
                // carry the URIs that getUriWindow takes from the list.
                val playItems: MutableList<SpotifyPlayItem> =
                    ArrayList<SpotifyPlayItem>()
                val realItem = item.cloneItem()
                if (item.fatherItem != null && item.fatherItem.isLikedSongs) {
                    realItem.playUris = SpotifyListUtil.getUriWindow(list, item.position)
                }
                playItems.add(realItem)
                playList.list = playItems
                val accountService: PlaybackManager? =
                    AppContext.accountService
                // Without an account service the tap does nothing beyond the listener call; a null
                // mFragment passes a null activity to play.
                if (accountService != null) {
                    accountService.play(
                        holder.mFragment?.getActivity(),
                        playList,
                        item.trackId
                    )
                }
            }
        }

        private fun openItemDetail(
            holder: SpotifyPlayItemHolder,
            header: SpotifyHeader,
            item: SpotifyPlayItem,
            v: View?
        ) {
            // The keyboard is hidden first so it does not stay open over the page being swapped in
            // or during the query.
            ThreadUtils2.hideSoftInput(holder.mFragment?.getActivity())
            // The three outcomes are exclusive. Add-tracks mode only reports trackId to onQuery.
            // Liked songs open the library search page. Everything else notifies onItemLongClick
            // and then opens the detail page.
            if (header.isAddTracksToPlaylist) {
                if (holder.mListener != null) {
                    holder.mListener!!.onQuery(item.trackId)
                }
            } else {
                if (item.isLikedSongs) {
                    FragmentNavigator.replaceFragment(
                        holder.mFragment, FragSpotifyLibrarySearch(
                            item.cloneItem()
                        ), true
                    )
                } else {
                    if (holder.mListener != null) {
                        holder.mListener!!.onItemLongClick(item.cloneItem())
                    }
                    FragmentNavigator.replaceFragment(
                        holder.mFragment, FragSpotifyDetail(
                            item.cloneItem()
                        ), true
                    )
                }
            }
        }
    }

    init {
        mFragment = fragment
        mListener = listener
        ivPic = itemView.findViewById(SpotifyViewIds.itemCover)
        tvTitle = itemView.findViewById(SpotifyViewIds.itemTitle)
        tvPosition = itemView.findViewById(SpotifyViewIds.itemPosition)
        tvSubTitle = itemView.findViewById(SpotifyViewIds.itemSubTitle)
        tvTime = itemView.findViewById(SpotifyViewIds.itemTime)
        ivMore = itemView.findViewById(SpotifyViewIds.itemMore)
    }
}
