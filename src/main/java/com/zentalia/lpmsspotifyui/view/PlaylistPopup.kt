/*
 * Shows a full-screen popup listing the user's own Spotify playlists so that the current play item
 * can be added to one of them. Building the popup does everything: it inflates the layout, wires
 * the recycler view's refresh and load-more listeners to loadMyPlaylists, starts a refresh and
 * shows itself at the bottom of the fragment's view. Each response goes through postPlaylistUpdate
 * on the main thread. There the shared loadingMore flag decides whether the data replaces or
 * extends the list, and the next-page URL is stored. Choosing a playlist, or creating one from the
 * header view, calls addTrackToPlaylist, which closes the popup only on success.
 */
package com.zentalia.lpmsspotifyui.view

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult
import com.zentalia.lpmsspotifyui.utils.SpotifyListUtil
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import res.SpotifyAnimStyles
import res.SpotifyLayouts
import res.SpotifyViewIds
import res.SpotifyStrings
import res.ids.SpotifyService
import app.callback.StringResultCallback
import api.SpotifyUrls
import spotify.callback.SpotifyItemListener
import spotify.ui.adapter.SpotifyPlayListAdapter
import k7.HeaderAdapter
import spotify.ui.listener.ClickListenerAdapter
import v4.AppContext

/**
 * fragment supplies the anchor view for showAtLocation and, when it is a LoadingBaseFragment, the
 * loading indicator; playItem supplies the tracks to add and the content of the success
 * notification.
 */
class PlaylistPopup(

    val fragment: Fragment?,

    val playItem: SpotifyPlayItem?

) : PopupWindow(AppContext.context) {

    private var contentView: View? = null

    private var overlayView: View? = null

    private var recyclerView: LPRecyclerView? = null

    private var adapter: SpotifyPlayListAdapter? = null

    private var headerAdapter: HeaderAdapter? = null

    private var messageView: TextView? = null

    /**
     * Network callbacks may arrive off the main thread, so list updates, refreshes and dismissals
     * are all posted through this main-looper handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    // True while the next page is requested, false on a full refresh
    private var loadingMore: Boolean = false

    // URL of the next page from the last response
    private var nextPage: String? = null

    init {
        contentView = LayoutInflater.from(AppContext.context)
            .inflate(SpotifyLayouts.addToPlaylistPopup, null)
        setContentView(contentView)

        // The popup is full-screen, focusable and not outside-touchable, so taps beside the list
        // land on the overlay view inside the layout, and that view dismisses the popup.
        setBackgroundDrawable(null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isOutsideTouchable = false
        isFocusable = true
        animationStyle = SpotifyAnimStyles.popupAnimation

        // Order matters: views and adapters must exist before listeners are bound, and the refresh
        // listener is set before refreshList so the first refresh already leads to
        // loadMyPlaylists.
        initViews()
        bindListeners()
        refreshList()
        // The constructor shows the popup itself, so creating an instance is the whole launch, as
        // PlaylistPopupLauncher.show relies on.
        showAtLocation(fragment?.view, Gravity.BOTTOM, 0, 0)
    }

    private fun initViews() {
        contentView?.findViewById<View>(SpotifyViewIds.outsideArea)?.let {
            overlayView = it
        }
        contentView?.findViewById<LPRecyclerView>(SpotifyViewIds.playlistRecycler)?.let {
            recyclerView = it
        }
        contentView?.findViewById<TextView>(SpotifyViewIds.messageText)?.let {
            bindMessageView(it)
        }

        // Of the item callbacks only onQuery and onRefresh act; plain clicks and long clicks on a
        // row are ignored.
        adapter = SpotifyPlayListAdapter(

            ClickListenerAdapter(fragment,

                object : SpotifyItemListener {
                    override fun onItemClick(item: SpotifyPlayItem?) {
                    }

                    override fun onItemLongClick(item: SpotifyPlayItem?) {
                    }

                    override fun onQuery(playlistId: String) {
                        addTrackToPlaylist(playlistId)
                    }

                    override fun onRefresh() {
                        // Posted so the recycler view is refreshed on the main thread whatever
                        // thread calls onRefresh.
                        handler.post {
                            recyclerView?.refresh()
                        }
                    }
                }

            ), true

        )

        // The header adapter wraps the playlist adapter so the create-playlist view added in
        // setupCreatePlaylist sits above the rows; the recycler view gets the wrapper, not the
        // inner adapter.
        headerAdapter = HeaderAdapter(adapter)
        recyclerView?.apply {
            layoutManager =
                LinearLayoutManager(AppContext.context)
            this.adapter = headerAdapter
        }
        setupCreatePlaylist()
    }

    private fun loadMyPlaylists() {

        // A full refresh always starts from the first page of me/playlists; load-more uses the
        // next URL stored by postPlaylistUpdate, or an empty string when none was stored.
        val url = if (loadingMore) {
            nextPage ?: ""
        } else {
            SpotifyUrls.buildUrl("me/playlists?")
        }

        SpotifyService
            .getRequest(url, object : StringResultCallback {
                override fun onSuccess(response: String?) {
                    // A parse failure or a missing list falls through to onError with the raw
                    // response as the exception message, so it is logged and the list is updated
                    // with null.
                    val result = JsonUtils.fromJson(response, SpotifyRequestResult::class.java)
                    if (result != null) {
                        val data = result.lpPlayMusicList
                        if (data != null) {
                            (data.header as SpotifyHeader).setAddTracksToPlaylist(true)
                            postPlaylistUpdate(SpotifyListUtil.filterMyPlaylists(data))
                            return
                        }
                    }
                    onError(Exception(response))
                }

                override fun onError(e: Exception?) {
                    LogUtils.log(
                        "LPMSSpotifyUI",
                        "get my playlist error = " + e?.message
                    )
                    postPlaylistUpdate(null)
                }
            })
    }

    private fun setupCreatePlaylist() {
        headerAdapter?.addHeaderView(
            SpotifyCreatePlaylistView(object : SpotifyCreatePlaylistView.Callback {
                override fun onError(e: Exception?) {}
                override fun onCreated(item: SpotifyPlayItem?) {
                    // A newly created playlist goes down the same add path, with the trackId of
                    // the returned item passed as the id.
                    addTrackToPlaylist(item?.trackId)
                }
            }, fragment)
        )
    }

    private fun bindListeners() {
        overlayView?.setOnClickListener { postDismiss() }

        recyclerView?.apply {
            setOnRefreshListener(object : LPRecyclerView.OnRefreshListener {
                override fun onRefresh() {
                    // Each listener sets loadingMore before loading, and postPlaylistUpdate reads
                    // it later to choose between replacing and appending.
                    loadingMore = false
                    loadMyPlaylists()
                }

            })
            setOnLoadMoreListener {
                loadingMore = true
                loadMyPlaylists()
            }
        }
    }

    private fun postPlaylistUpdate(lpPlayMusicList: LPPlayMusicList?) {
        handler.post {
            // On load-more a null list is handed to appendItems; on refresh it becomes an empty
            // list, so a failed refresh clears the rows.
            if (loadingMore) {
                adapter?.appendItems(lpPlayMusicList)
            } else {
                adapter?.setData(listOfNotNull(lpPlayMusicList))
            }
            recyclerView?.refreshComplete(adapter?.itemCount ?: 0)
            // nextPage changes only when a SpotifyHeader arrives, so a failed request keeps the
            // previous URL. Load-more stays enabled only while that URL is non-empty: a last page
            // whose next is null turns it off.
            lpPlayMusicList?.header?.let {
                if (it is SpotifyHeader) {
                    nextPage = it.next
                }
            }
            recyclerView?.setLoadMoreEnabled(!TextUtils.isEmpty(nextPage))

            headerAdapter?.notifyDataSetChanged()

            // The empty message is shown only when no rows remain, and nothing here hides it again
            // except a tap on the message.
            if (adapter?.itemCount == 0) {
                showMessage(true, AppContext.getString(SpotifyStrings.emptyPlaylistMessage))
            }
        }
    }

    private fun postDismiss() {
        handler.post { dismiss() }
    }

    /**
     * Public, so callers can add the play item to a known playlist id directly; the loading view
     * is shown only when the fragment is a LoadingBaseFragment.
     */
    fun addTrackToPlaylist(playlistId: String?) {
        (fragment as? LoadingBaseFragment)?.showLoadingView()
        SpotifyService
            .addTracksToPlaylist(
                playItem?.addToPlaylistItems,
                playlistId,
                object : StringResultCallback {
                    override fun onSuccess(response: String?) {
                        // On success, observers of the notification centre receive the play item
                        // as JSON before the toast and the dismissal.
                        NotificationCenter.getInstance().post(
                            LPMSNotification.builder()
                                .source("ZentaliaSpotify")
                                .type(0)
                                .content(JsonUtils.toJson(playItem))
                                .build()
                        )
                        ToastUtils2.showToast(AppContext.context, AppContext.getString(SpotifyStrings.addToPlaylistSuccess));
                        (fragment as? LoadingBaseFragment)?.dismissLoadingView()
                        postDismiss()
                    }
                    // On failure the popup stays open, so another playlist can be picked.
                    override fun onError(ex: Exception?) {
                        ex?.printStackTrace()
                        ToastUtils2.showToast(AppContext.context, AppContext.getString(SpotifyStrings.addToPlaylistFailed));
                        (fragment as? LoadingBaseFragment)?.dismissLoadingView()
                    }
                })
    }

    fun refreshList() {
        recyclerView?.refresh()
    }

    private fun bindMessageView(messageView: TextView?) {
        this.messageView = messageView
        messageView?.setOnClickListener {
            showMessage(false, "")
        }
    }

    /**
     * Hiding always works, but showing needs a non-empty message; with an empty one the view keeps
     * its current state.
     */
    private fun showMessage(visibility: Boolean, message: String?) {
        messageView?.let {
            if (visibility) {
                if (!TextUtils.isEmpty(message)) {
                    it.visibility = View.VISIBLE
                    it.text = message
                }
            } else {
                it.visibility = View.GONE
            }
        }
    }

    companion object PlaylistPopupLauncher {

        fun show(fragment: Fragment?, playItem: SpotifyPlayItem?) {
            PlaylistPopup(fragment, playItem)
        }
    }

}
