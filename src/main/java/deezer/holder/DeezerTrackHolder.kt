/*
 * Binds one playable row from the list item at the given position and decides what taps do. bind
 * sets the title, with a highlight for the current track, a subtitle chosen by item type, the
 * duration and the cover. It then wires clicks: songs (5) and mixes (4) play from the list on a
 * row tap, and their more button passes a one-item playlist to PeldaRexPopup. Other types run
 * openTrackAction, which either adds the track to a playlist (optionally creating one through an
 * input dialog) or opens FragDeezerDetail. Adding a track goes through
 * LPMSDeezerManager.getDataOrFetch and posts a notification when it succeeds.
 */
package deezer.holder

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezer.bean.DeezerResult
import com.zentalia.lpmsdeezer.bean.DeezerSearchHistoryData
import com.zentalia.lpmsdeezerui.page.FragDeezerDetail
import com.zentalia.lpmsdeezerui.utils.DeezerLocalSearchHistoryUtil
import com.zentalia.lpmsdeezerui.utils.DeezerUtils
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.zentalia.view.ViewDialogs
import peldarex.PeldaRexPopup
import j6.DeezerResponseListener
import res.ColorIds
import l6.DialogStyleIds
import app.resources.DrawableIds
import l6.ImageIds
import app.res.groupB.StringIds
import res.ViewIds
import base.BaseViewHolder2
import p9.ThreadUtils2
import v4.AppContext

/**
 * fragment is public because the companion helpers reach it through holder.fragment to navigate,
 * play or show loading.
 */
class DeezerTrackHolder(val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {

    private val coverImage: ImageView? = itemView.findViewById(ViewIds.trackCover)
    private val artistCover: ImageView? = itemView.findViewById(ViewIds.trackArtistCover)
    private val titleView: TextView? = itemView.findViewById(ViewIds.trackTitle)
    private val subtitleView: TextView? = itemView.findViewById(ViewIds.trackSubtitle)
    private val artistView: TextView? = itemView.findViewById(ViewIds.trackArtist)
    private val durationView: TextView? = itemView.findViewById(ViewIds.trackDuration)
    private val moreButton: ImageView? = itemView.findViewById(ViewIds.trackMore)
    /**
     * Holds the most recent create-playlist dialog; each showCreatePlaylistDialog call replaces
     * it.
     */
    private var dialog: ViewDialogs? = null

    override fun bind(musicList: LPPlayMusicList?, position: Int) {
        // Unlike the search holder, position indexes into musicList.list, so the same musicList
        // serves every row of the list.
        val playItem = musicList?.list?.get(position)
            ?: return
        if (playItem !is DeezerPlayItem) {
            return
        }
        // Both views are hidden up front so a recycled row does not keep old visibility;
        // artistView is shown again below only for a non-empty subtitle, and subtitleView stays
        // hidden.
        artistView?.visibility = View.GONE
        subtitleView?.visibility = View.GONE
        // A duration of exactly 0 hides the duration view; any other value is formatted by
        // DeezerUtils.formatDuration.
        if (playItem.trackDuration == 0L) {
            durationView?.visibility = View.GONE
        } else {
            durationView?.visibility = View.VISIBLE
            durationView?.text = DeezerUtils.formatDuration(playItem.trackDuration)
        }
        titleView?.text = playItem.trackName
        // The title is highlighted only when both ids are non-empty and match ignoring case;
        // otherwise the normal color is set, which resets recycled rows.
        if (!TextUtils.isEmpty(playItem.trackId)
            && !TextUtils.isEmpty(AppContext.currentTrackId)
            && playItem.trackId.equals(AppContext.currentTrackId, ignoreCase = true)
        ) {
            titleView?.setTextColor(AppContext.resources.getColor(ColorIds.textHighlight))
        } else {
            titleView?.setTextColor(AppContext.resources.getColor(ColorIds.textNormal))
        }
        // Playlists show their creator, podcasts their description, everything else the artist
        val subtitle = when (playItem.itemType) {
            1 -> playItem.creator
            6 -> playItem.description
            else -> playItem.trackArtist
        }
        if (subtitle != null && subtitle.isNotEmpty()) {
            artistView?.visibility = View.VISIBLE
            artistView?.text = subtitle
        }
        val coverView: ImageView?
        if (playItem.itemType == 3) {
            coverImage?.visibility = View.GONE
            artistCover?.visibility = View.VISIBLE
            coverView = artistCover
        } else {
            coverImage?.visibility = View.VISIBLE
            artistCover?.visibility = View.GONE
            coverView = coverImage
        }

        // Create-playlist entries ignore the item's own image and use ImageIds.createPlaylistCover
        // as the placeholder.
        if (playItem.isCreatePlaylist) {
            ImageLoader.load(
                AppContext.context,
                coverView,
                "",
                ImageIds.createPlaylistCover,
                null
            )
        } else {
            ImageLoader.load(
                AppContext.context,
                coverView,
                playItem.trackImage,
                ThreadUtils2.getPlaceholderRes(playItem),
                null
            )
        }

        // Alpha is reset to full on every bind because the 0.3 dimming further down would
        // otherwise stay on a recycled row.
        titleView?.alpha = 1f
        artistView?.alpha = 1f
        durationView?.alpha = 1f
        if (moreButton != null) {
            moreButton.visibility = View.VISIBLE
            // Types other than song (5) and mix (4) show an arrow instead of a menu, and only a
            // row tap does anything.
            if (playItem.itemType != 5 && playItem.itemType != 4) {
                moreButton.setImageResource(DrawableIds.iconArrow)
                moreButton.setOnClickListener(null)
                // On Android, setOnClickListener makes a view clickable even when given null, so
                // isClickable = false must come after it.
                moreButton.isClickable = false
                itemView.setOnClickListener { view ->
                    openTrackAction(musicList, playItem, this, view)
                }
            } else {
                // Mixes lose the more button when isLegacyUi or firmwareRelease is set; its
                // listener is still attached but cannot be tapped while GONE.
                if (playItem.itemType == 4 && (AppContext.isLegacyUi || AppContext.firmwareRelease)) {
                    moreButton.visibility = View.GONE
                } else {
                    moreButton.setImageResource(DrawableIds.iconMore)
                }
                moreButton.setOnClickListener(
                    View.OnClickListener { v ->
                        playSingleTrack(
                            musicList,
                            this@DeezerTrackHolder,
                            playItem,
                            v
                        )
                    }
                )
                // Unplayable songs are only dimmed here and stay tappable; playTrackFromList shows
                // the unavailable toast for them.
                if (!playItem.isCanPly && playItem.itemType == 5) {
                    titleView?.alpha = 0.3f
                    artistView?.alpha = 0.3f
                    durationView?.alpha = 0.3f
                }
                // The row listener captures position so playTrackFromList can look up the item
                // after this one.
                itemView.setOnClickListener(
                    View.OnClickListener { v ->
                        playTrackFromList(
                            playItem,
                            musicList,
                            this@DeezerTrackHolder,
                            position,
                            v
                        )
                    }
                )
            }
        }
    }

    /**
     * Receives the name typed in the create-playlist dialog. The dialog is dismissed on confirm
     * and on cancel, and a request is sent only when both the name and requestUrl are non-empty.
     */
    private class PlaylistNameCallback(
        private val dialog: ViewDialogs,
        private val requestUrl: String?,
        private val holder: DeezerTrackHolder,
    ) : ViewDialogs.InputListener {
        override fun onConfirm(name: String?) {
            dialog.dismiss()
            if (name != null && name.isNotEmpty() && !requestUrl.isNullOrEmpty()) {
                // The name is appended URL-encoded, so requestUrl must already end where the
                // name belongs.
                holder.addTrackToPlaylist(requestUrl + Uri.encode(name), true)
            }
        }

        override fun onCancel() {
            dialog.dismiss()
        }
    }

    private fun showCreatePlaylistDialog(requestUrl: String?) {
        // The dialog is shown over the fragment's activity; with a null fragment, the activity
        // passed is null too.
        dialog = ViewDialogs(
            fragment?.activity,
            DialogStyleIds.inputDialog,
            AppContext.getString(StringIds.newPlaylistTitle),
            AppContext.getString(StringIds.dialogCancel),
            AppContext.getString(StringIds.dialogConfirm)
        )
        dialog!!.setDismissible(false)
        // The callback needs the dialog so it can dismiss it, so the dialog must be created and
        // stored before the listener is attached.
        dialog!!.setInputListener(PlaylistNameCallback(dialog!!, requestUrl, this))
        dialog!!.show()
    }

    /**
     * An empty or null URL returns before the loading view is shown. Past that check, both onError
     * and onSuccess dismiss the loading view, but only when the fragment is a LoadingBaseFragment.
     */
    private fun addTrackToPlaylist(requestUrl: String?, isCreatePlaylist: Boolean) {
        if (requestUrl.isNullOrEmpty()) {
            return
        }
        if (fragment is LoadingBaseFragment) {
            fragment.showLoadingView()
        }
        // The URL is used as-is; for new playlists it already carries the encoded name from
        // PlaylistNameCallback.
        LPMSDeezerManager.getDataOrFetch(requestUrl, object : DeezerResponseListener() {
            override fun onError(error: Exception?) {
                error?.printStackTrace()
                ToastUtils2.showToast(
                    AppContext.context,
                    AppContext.getString(StringIds.requestFailed)
                )
                if (fragment is LoadingBaseFragment) {
                    fragment.dismissLoadingView()
                }
            }

            override fun onSuccess(jsonString: String?) {
                if (fragment is LoadingBaseFragment) {
                    fragment.dismissLoadingView()
                }
                // If parsing fails or no item comes back at index 0, no toast is shown but the
                // notification below is still posted.
                val result = JsonUtils.fromJson(jsonString, DeezerResult::class.java)
                if (result != null) {
                    val item = result.getDeezerPlayItem(0, requestUrl, result)
                    if (item != null) {
                        // The first result item's description serves as the server's message and
                        // is toasted only when non-empty.
                        val toastMsg = item.description
                        if (toastMsg != null && toastMsg.isNotEmpty()) {
                            ToastUtils2.showToast(AppContext.context, toastMsg)
                        }
                    }
                }
                // Posted on every successful response with source "Deezer2": type 3 after creating
                // a playlist, 0 after adding to an existing one.
                NotificationCenter.getInstance().post(
                    LPMSNotification.builder().source("Deezer2")
                        .type(
                            if (isCreatePlaylist) {
                                3
                            } else {
                                0
                            }
                        )
                        .build()
                )
            }
        })
    }

    /**
     * Gives the item that follows the tapped row, or null at the end of the list. Example: with 3
     * items and position 2, index 3 is not below the size, so the result is null. Entries are cast
     * to DeezerPlayItem.
     */
    private fun getDeezerItemAt(musicList: LPPlayMusicList?, index: Int): DeezerPlayItem? {
        if (musicList == null) {
            return null
        }
        val list = musicList.list
        if (list != null && index < list.size) {
            return list[index] as DeezerPlayItem
        }
        return null
    }

    companion object {
        /**
         * Builds a new one-item LPPlayMusicList for PeldaRexPopup, using a cloned header so the
         * row's own header is left unchanged. If the row's header is not a DeezerPlayHeader, the
         * popup gets a list holding only the account.
         */
        private fun playSingleTrack(
            musicList: LPPlayMusicList,
            holder: DeezerTrackHolder,
            playItem: LPPlayItem,
            v: View,
        ) {
            val playList = LPPlayMusicList()
            playList.account = musicList.account
            val headerCopy = musicList.header
            if (headerCopy != null && headerCopy is DeezerPlayHeader) {
                val header = headerCopy.cloneHeader()
                // The search URL and image come from the tapped item, and the quality is fixed to
                // "LOSSLESS".
                header.searchUrl = (playItem as DeezerPlayItem).searchUrl
                header.imageUrl = playItem.trackImage
                header.quality = "LOSSLESS"
                // Mixes also take their title and searchUrl from the item, so trackUrl overrides
                // the searchUrl set above.
                if (playItem.itemType == 4) {
                    header.headTitle = playItem.trackName
                    header.searchUrl = playItem.trackUrl
                }
                playList.header = header
                ArrayList<LPPlayItem?>().apply {
                    add(playItem)
                    playList.list = this
                }
                // The index comes from the item's position field, not from the row's adapter
                // position.
                playList.index = playItem.position
            }
            PeldaRexPopup.show(holder.fragment, playList)
        }


        /**
         * Plays the tapped row inside a list built by LPMSDeezerManager.buildPlayList from the
         * header, this item and the next row's item. The row tap reaches here only for songs and
         * mixes.
         */
        private fun playTrackFromList(
            playItem: LPPlayItem,
            musicList: LPPlayMusicList,
            holder: DeezerTrackHolder,
            position: Int,
            view: View,
        ) {
            playItem as DeezerPlayItem
            // Only songs are checked for playability; unplayable ones get a toast and nothing
            // plays.
            if (!playItem.isCanPly && playItem.itemType == 5) {
                ToastUtils2.showToast(
                    AppContext.context,
                    AppContext.getString(StringIds.trackUnavailable)
                )
                return
            }
            val header = musicList.header
            if (header == null || header !is DeezerPlayHeader) {
                return
            }
            var shouldRecord = false
            // The result is recorded in search history only when the header's grandparent item is
            // a search type, that is, when the list was opened from a search result.
            if (header.fatherItem != null) {
                if (header.fatherItem.fatherItem != null
                    && header.fatherItem.fatherItem.isSearchType
                ) {
                    shouldRecord = true
                }
            }
            if (shouldRecord) {
                DeezerLocalSearchHistoryUtil.addToHistory(
                    DeezerSearchHistoryData(
                        header,
                        playItem
                    )
                )
            }
            val playMusicList = LPMSDeezerManager.buildPlayList(
                header,
                playItem,
                holder.getDeezerItemAt(musicList, position + 1)
            )
            val playListHeader = playMusicList.header
            // Example: on firmwareRelease with headTitle "Top" and track "Song A", the title
            // becomes "Top-Song A"; headers of type 4 keep their title.
            if (playListHeader != null && playListHeader.headType != 4
                && AppContext.firmwareRelease
            ) {
                playListHeader.headTitle = playListHeader.headTitle + "-" + playItem.trackName
            }
            // firmwareRelease passes the fragment; the other path passes its activity and starts
            // at this item's trackId.
            if (AppContext.firmwareRelease) {
                AppContext.accountService.playList(holder.fragment, playMusicList)
            } else {
                AppContext.accountService.playList(
                    holder.fragment?.activity,
                    playMusicList,
                    playItem.trackId
                )
            }
        }

        /**
         * Runs on row taps for types other than song and mix. Headers flagged isAddToPlaylist turn
         * the tap into adding the track to a playlist, or creating one for the create-playlist
         * entry; other headers open the detail page.
         */
        private fun openTrackAction(
            musicList: LPPlayMusicList,
            playItem: LPPlayItem,
            holder: DeezerTrackHolder,
            v: View,
        ) {
            val header = musicList.header
            if (header == null || header !is DeezerPlayHeader) {
                return
            }
            if (header.isAddToPlaylist) {
                if ((playItem as DeezerPlayItem?)!!.isCreatePlaylist) {
                    // The item's trackUrl is the request URL; for a new playlist the typed name is
                    // appended to it later.
                    holder.showCreatePlaylistDialog(playItem.trackUrl)
                } else {
                    holder.addTrackToPlaylist(playItem.trackUrl, false)
                }
            } else {
                // The same grandparent search-type test as in playTrackFromList decides whether
                // this tap is recorded in search history.
                var shouldRecord = false
                if (header.fatherItem != null) {
                    if (header.fatherItem.fatherItem != null
                        && header.fatherItem.fatherItem.isSearchType
                    ) {
                        shouldRecord = true
                    }
                }
                if (shouldRecord) {
                    DeezerLocalSearchHistoryUtil.addToHistory(
                        DeezerSearchHistoryData(
                            header,
                            playItem as DeezerPlayItem
                        )
                    )
                }
                // The detail page gets a clone of the item and replaces the current page through
                // holder.fragment.
                val fragment = FragDeezerDetail()
                fragment.setItem((playItem as DeezerPlayItem?)!!.cloneItem())
                FragmentNavigator.replaceFragment(holder.fragment, fragment, true)
            }
        }
    }
}
