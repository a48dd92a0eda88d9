/*
 * Binds a track row. The title is highlighted when the track is the one now playing, the
 * description and subtitle show only when non-empty, and a release date and duration line and the
 * cover are filled in. Three click targets are wired on each bind. The more button opens a popup
 * for a copy of the item. The play button builds a one-entry play list and hands it to the account
 * service. The row itself notifies the callback and opens the detail page. bind skips null lists,
 * inner lists or entries and any entry that is not a SpotifyPlayItem.
 */
package app.spotify.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import base.BaseViewHolder2
import spotify.callback.SpotifyItemListener
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotifyui.page.FragSpotifyDetail
import com.zentalia.lpmsspotifyui.utils.PaddingDimens
import com.zentalia.lpmsspotifyui.utils.SpotifyListUtil
import com.zentalia.lpmsspotifyui.view.SpotifyMorePopupWindow
import support.ColorRes
import res.PlaceholderRes
import res.SpotifyViewIds
import v4.AppContext
import java.util.ArrayList

/**
 * callback may be null. It gets the item on row clicks and is passed on to the more popup.
 */
class TrackViewHolder(
    private val fragment: Fragment?,
    itemView: View,
    private val callback: SpotifyItemListener?
) : BaseViewHolder2(itemView) {

    private var coverView: ImageView? = null
    private var playButton: ImageView? = null
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var subtitleView: TextView? = null
    private var dateView: TextView? = null
    private var artView: ImageView? = null
    private var moreButton: ImageView? = null

    /**
     * Built once in init and shared by every bind.
     */
    private var imageConfig: ImageLoadConfig? = null

    init {
        coverView = itemView.findViewById(SpotifyViewIds.trackCover)
        playButton = itemView.findViewById(SpotifyViewIds.trackPlay)
        titleView = itemView.findViewById(SpotifyViewIds.trackTitle)
        subtitleView = itemView.findViewById(SpotifyViewIds.trackSubtitle)
        descriptionView = itemView.findViewById(SpotifyViewIds.trackDescription)
        dateView = itemView.findViewById(SpotifyViewIds.trackDate)
        artView = itemView.findViewById(SpotifyViewIds.trackArt)
        moreButton = itemView.findViewById(SpotifyViewIds.trackMore)
        initImageConfig()
    }

    override fun bind(list: LPPlayMusicList?, pos: Int) {
        if (list == null) return
        val value = list.list
        if (value == null) return
        // pos must be a valid index into the inner list.
        val item = value[pos]
        if (item == null) return
        if (item !is SpotifyPlayItem) return

        titleView?.run {
            text = item.trackName
            // Both ids must be non-empty, and they compare ignoring case. For example, "AbC" and
            // "abc" match and get the highlight color. Both branches set a color, so a recycled
            // row never keeps an old highlight.
            if (!TextUtils.isEmpty(item.trackId) && !TextUtils.isEmpty(AppContext.currentTrackId) && item.trackId.equals(AppContext.currentTrackId, ignoreCase = true)) {
                setTextColor(AppContext.resources.getColor(ColorRes.highlightColor))
            } else {
                setTextColor(AppContext.resources.getColor(ColorRes.normalColor))
            }
        }

        // Visibility is set in both branches because a recycled holder may have hidden the view
        // for an earlier item. GONE frees the space instead of leaving a gap.
        if (TextUtils.isEmpty(item.description)) {
            descriptionView?.visibility = View.GONE
        } else {
            descriptionView?.visibility = View.VISIBLE
            descriptionView?.text = item.description
        }
        if (TextUtils.isEmpty(item.subTitle)) {
            subtitleView?.visibility = View.GONE
        } else {
            subtitleView?.visibility = View.VISIBLE
            subtitleView?.text = item.subTitle
        }
        // The line shows whatever formatAlbumInfo builds from the release date, the duration and
        // the true flag.
        dateView?.text = SpotifyListUtil.formatAlbumInfo(item.releaseDate, item.trackDuration, true)

        ImageLoader.load(AppContext.context, coverView, item.trackImage, imageConfig, null)

        // These listeners capture the list and the item of this bind, so each rebind replaces
        // them.
        moreButton?.setOnClickListener {
            onMoreClick(item, list, this, it)
        }
        playButton?.setOnClickListener {
            onPlayClick(list, item, this, it)
        }
        itemView.setOnClickListener {
            onItemClick(this, item, it)
        }
    }

    private fun onMoreClick(item: LPPlayItem, list: LPPlayMusicList, holder: TrackViewHolder, view: View) {
        // Five of the popup's spacing fields are set to zero. paddingTop is not set here.
        val margin = PaddingDimens()
        margin.paddingRight = 0
        margin.marginTop = 0
        margin.paddingLeft = 0
        margin.paddingBottom = 0
        margin.marginBottom = 0

        item as SpotifyPlayItem
        // The popup gets a clone. For an entry whose parent is a library episode, the clone's
        // playUris becomes the window getUriWindow returns around the item's position.
        val showPlayItem = item.cloneItem()
        val fatherItem = item.fatherItem
        if (fatherItem != null && fatherItem.isYourLibraryEpisode) {
            showPlayItem.playUris = SpotifyListUtil.getUriWindow(list, item.position)
        }
        SpotifyMorePopupWindow.show(holder.fragment, showPlayItem, margin, holder.callback)
    }

    // 播放
    private fun onPlayClick(list: LPPlayMusicList, item: LPPlayItem, holder: TrackViewHolder, view: View) {
        // A copy, so the prefix below never changes the list's own header.
        val useHeader = list.header?.cloneHeader()
        // Nothing happens unless the cloned header exists and is a SpotifyHeader.
        if (useHeader != null && useHeader is SpotifyHeader) {
            val musicList = LPPlayMusicList()
            // The new list keeps the source list's account.
            musicList.account = list.account
            // The track name is only prepended when AppContext.prependTrackName is set.
            if (AppContext.prependTrackName) {
                if (!TextUtils.isEmpty(useHeader.headTitle)) {
                    // Writes into the copy. With trackName "Song" and headTitle "Album" it
                    // becomes "Song-Album". An empty title is left as is.
                    useHeader.headTitle = (item as SpotifyPlayItem).trackName + "-" + useHeader.headTitle
                }
            }

            musicList.header = useHeader
            // index keeps the item's position in the source list while the new list holds one
            // entry. An item at position 5 gives index 5 with one entry.
            musicList.index = (item as SpotifyPlayItem).position

            val playItem = ArrayList<LPPlayItem>()
            val playingItem = item.cloneItem()
            val fatherItem = item.fatherItem
            // Episodes under a library-episode parent get the same URI window that onMoreClick
            // builds.
            if (fatherItem != null && fatherItem.isYourLibraryEpisode) {
                playingItem.playUris = SpotifyListUtil.getUriWindow(list, item.position)
            }
            playItem.add(playingItem)
            musicList.list = playItem

            // Without an account service, the click builds the list but plays nothing.
            val accountService = AppContext.accountService
            if (accountService != null) {
                accountService.playList(holder.fragment?.activity, musicList, item.trackId)
                return
            }
        }
    }
    // 列表item
    private fun onItemClick(holder: TrackViewHolder, item: LPPlayItem, view: View) {
        // The callback's onItemLongClick gets one clone, and the detail page is built with a
        // separate clone.
        val callback = holder.callback
        callback?.onItemLongClick((item as SpotifyPlayItem).cloneItem())
        FragmentNavigator.replaceFragment(holder.fragment, FragSpotifyDetail((item as SpotifyPlayItem).cloneItem()), true)
    }

    /**
     * Same settings as the grid config, but with the track placeholder for both loading and error.
     */
    private fun initImageConfig() {
        val defaultResId = PlaceholderRes.trackPlaceholder
        imageConfig = ImageLoadConfig
                .toBuilder(ImageLoader.defaultConfig)
                .skipMemoryCache(false)
                .fadeIn(true)
                .placeholder(defaultResId)
                .errorImage(defaultResId)
                .diskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build()
    }

}
