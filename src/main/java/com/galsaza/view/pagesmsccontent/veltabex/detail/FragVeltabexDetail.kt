/*
 * Shows the detail page for one Veltabex item: an album or artist (VeltabexNewReleasesItem) or a
 * playlist (VeltabexPlaylistItem). It also lets the user play it, queue it, favorite or subscribe
 * to it, and edit it. Loading starts in onAnimationFinished, which calls refreshDetail and then
 * loadTracks. API results come back through loadCallback and are posted to mainHandler, where
 * applyLoadResult fills the adapter, header and footer and sets the visibility of the play,
 * shuffle and preset menus. The more menu runs loadDetail, which checks favorite or subscription
 * state, then showDlg and initOptionList, and finally handleSongOption on a tap. currentItem and
 * isArtist must be set before initView and loading, because every branch reads their runtime type
 * and value.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.widget.CustomDetailView
import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.wiimu.common.widget.tablet.TabletConfig
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.CusDialogProgItem
import com.galsaza.model.PresetModeItem
import com.galsaza.model.SongOptionItem
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.model.veltabex.VeltabexBaseItem
import com.galsaza.model.veltabex.VeltabexPlaylistItem
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem
import com.galsaza.model.veltabex.observable.MessageItem
import com.galsaza.model.veltabex.observable.MessageType
import com.galsaza.model.veltabex.observable.VeltabexObervableInstaller
import com.galsaza.model.veltabex.playlist.PlaylistDetailItem
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.utils.ByteStringUtils
import com.galsaza.utils.TimeFormatUtils
import com.galsaza.view.dlg.ActionSheetDialog
import com.galsaza.view.dlg.InputDialog3
import com.galsaza.view.dlg.MessageDialog
import com.galsaza.view.pagesmsccontent.FragTabBackBase
import com.galsaza.view.pagesmsccontent.FragmentNavigator as FragTabUtils
import com.galsaza.view.pagesmsccontent.veltabex.BiographyActivity
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexDescription
import com.galsaza.view.pagesmsccontent.veltabex.TabVeltabexMgtActivity
import com.galsaza.view.pagesmsccontent.veltabex.detail.VeltabexDetailAdapter.VeltabexDetailData
import com.galsaza.view.pagesmsccontent.veltabex.detail.view.VeltabexHiResView
import com.galsaza.view.pagesmsccontent.veltabex.detail.view.VeltabexListFooterView
import com.galsaza.view.pagesmsccontent.veltabex.detail.view.VeltabexListTitleView
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper
import config.AppConfig
import config.ThemeColors
import java.util.ArrayList
import java.util.Locale
import java.util.Observable
import java.util.Random
import app.resources3.ResourceUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import app.playback.PlaybackManager
import app.playlist3.PlayMusicListFactory
import app.veltabex.VeltabexApi
import app.veltabex.VeltabexApiUrls
import app.veltabex.VeltabexPlayerConfig
import app.pririlor.VeltabexHelper
import analytics.Analytics
import p9.ThreadUtils2
import v4.AppContext
import k7.HeaderAdapter

/**
 * Also acts as the touch listener of its own root view. onTouch returns true, so touches on empty
 * areas are consumed and never reach views stacked beneath this fragment.
 */
class FragVeltabexDetail : FragVeltabexBase(), View.OnTouchListener {

    /**
     * Shuffle flag for this item, keyed by currentItem's trackId in VeltabexPlayHelper.
     * refreshDetail reads it, onShuffleClick toggles it, and onPlayClick uses it to pick a random
     * start row.
     */
    private var shuffleOn: Boolean = false
    /**
     * Zero-based page of playlist tracks. loadTracks requests offset page*100 with count 100, so
     * page 2 asks for rows 200 to 299. The load-more listener increments it before each further
     * request.
     */
    private var page = 0
    /**
     * Item whose detail is shown. Only VeltabexNewReleasesItem and VeltabexPlaylistItem have
     * loading, header, menu and playback branches. For any other type, loadTracks requests nothing
     * and loadDetail only dismisses the loading UI.
     */
    private var currentItem: VeltabexBaseItem? = null
    /**
     * Footer built from the second element of a new-release result. It is kept so that a tablet
     * column change can also re-grid the footer's own RecyclerView.
     */
    private var footerView: VeltabexListFooterView? = null
    /**
     * Confirmation dialog for deleting or unfollowing a playlist. showDeletePlaylistDialog
     * dismisses a showing instance before creating a new one, so only one is up at a time.
     */
    private var deleteDialog: MessageDialog? = null
    /**
     * Rename dialog. A new instance is created on every showNewPlaylistDialog call and is reached
     * from its listener through getNewPlaylistDialog.
     */
    private var newPlaylistDialog: InputDialog3? = null
    private var detailView: CustomDetailView? = null
    private var recyclerView: LPRecyclerView? = null

    /**
     * Holds the row data (tracks, or albums in gallery mode). Playback, queueing and the empty
     * check all read adapter.data and itemCount, which exclude header and footer views.
     */
    private var adapter: VeltabexDetailAdapter? = null
    /**
     * HeaderAdapter that wraps adapter with header and footer views. The RecyclerView is bound to
     * this wrapper, so refreshes go through wrapperAdapter.notifyDataSetChanged to keep header and
     * footer positions in step.
     */
    private var wrapperAdapter: HeaderAdapter? = null
    /**
     * Set by the load-more listener. While true, applyLoadResult appends the incoming page to the
     * adapter and skips all header, footer and layout setup.
     */
    private var loadingMore: Boolean = false
    /**
     * Chooses the artist view over the album view for a VeltabexNewReleasesItem. It affects the
     * detail API called, whether favorite checks use artist_id or the release id, the header
     * title, and which options the sheet offers.
     */
    private var isArtist: Boolean = false
    /**
     * Ensures the cover of a new-release item is set at most once, even though updateHeader runs
     * both at initView and after each successful load.
     */
    private var coverLoaded: Boolean = false
    /**
     * Gate for the success handlers of deletePlaylist and unfollowPlaylist. Only when it is true
     * (via setDeletePending) does a successful call broadcast the deletion and pop this fragment.
     */
    private var deletePending = false

    /**
     * True once loaded rows are track items (NewReleaseDetailTracks or PlaylistDetailItem). It
     * decides whether the play, shuffle and preset header menus show, and whether the play-last
     * option (type 10) is offered.
     */
    private var showTracks: Boolean = false
    /**
     * Main-looper handler. API callbacks arrive on other threads and post their UI work here, so
     * updates run in the order they were posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Shared by every loadTracks request. A failure is reported as postLoadResult(null), so the
     * loading view is dismissed and the empty state shown, just as for an empty result.
     */
    private val loadCallback: VeltabexApi.ListCallback = object : VeltabexApi.ListCallback {
        override fun onFailure(e: Throwable, code: Int) {
            postLoadResult(null)
        }

        override fun onSuccess(list: List<*>?) {
            postLoadResult(list)
            // Posted after the result post, so the main looper runs updateHeader only once
            // applyLoadResult has finished.
            mainHandler.post { updateHeader() }
        }
    }

    /**
     * Every element must be a VeltabexBaseItem or null, or the cast throws. The playlist counts as
     * favorite when its id appears in the user's playlists.
     */
    private fun containsPlaylist(list: List<*>?): Boolean {
        // A null list yields false, so the playlist is then treated as not subscribed.
        list?.forEach {
            val item1 = it as VeltabexBaseItem?
            if (item1 is VeltabexPlaylistItem && item1.id == currentItem?.id) return true
        }
        return false
    }

    /**
     * Ownership is an exact match: true when the account user name equals owner_name or the
     * user id equals owner_id. getOwnPlaylistId only accepts the user-id match.
     */
    private fun isOwnPlaylist(): Boolean {
        // With no account, or when the item is not a playlist, the user owns nothing, so every
        // owner-only option is hidden.
        val account = VeltabexApi.getAccount()
        val item1 = currentItem
        if (account == null || item1 == null || item1 !is VeltabexPlaylistItem) return false
        // The ?.equals(...) == true form turns a null user name or user id into a non-match
        // instead of throwing.
        if (account.getUserName()?.equals(item1.owner_name) == true || account.getUserId()?.equals(item1.owner_id) == true) {
            return true
        }
        return false
    }

    /**
     * Public entry for results that arrive on a worker thread. It only posts to mainHandler, so
     * all adapter and view changes run on the main thread.
     */
    fun postLoadResult(list: List<*>?) {
        mainHandler.post { applyLoadResult(list) }
    }

    /**
     * Expects element 0 to be a VeltabexDetailData with the rows and, for new releases only, an
     * optional element 1 with the footer data. The casts throw if the elements have other types. A
     * null list reaches the dismiss, empty-state and menu steps unchanged.
     */
    private fun applyLoadResult(list: List<*>?) {
        var data: Any? = null
        // A load-more page appends its first VeltabexDetailData to the adapter and skips all header,
        // footer and layout work, which only the first page sets up.
        if (loadingMore) {
            adapter?.addData(list?.firstOrNull() as VeltabexDetailData?)
        } else {
            val requireCurrentItem = currentItem
            // Any other item type changes no data. It still dismisses the loading view and
            // refreshes the menus and empty state below.
            when (requireCurrentItem) {
                is VeltabexNewReleasesItem -> {
                    // Cleared first so that a repeated first-page load does not stack a second
                    // header on top of the old one.
                    wrapperAdapter?.clearHeaderViews()

                    val detailData = list?.firstOrNull() as VeltabexDetailData?
                    if (detailData != null && detailData.data?.isNotEmpty() == true) {
                        data = detailData.data?.firstOrNull()
                        // showTracks is only ever set to true here. If the first row is not a
                        // track, it keeps its previous value and the gallery branch is taken.
                        when (data) {
                            is NewReleaseDetailTracks -> showTracks = true
                        }
                        // Track mode shows a single-column list under a hi-res header with every
                        // row. Gallery mode uses a grid under a title view.
                        if (showTracks) {
                            wrapperAdapter?.addHeaderView(VeltabexHiResView(requireCurrentItem))
                            adapter?.setListMode("Normal List")
                            recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
                            recyclerView?.adapter = wrapperAdapter
                            adapter?.setData2(detailData.data)
                        } else {
                            val columns = TabletUtils.getColumnCount()
                            wrapperAdapter?.addHeaderView(VeltabexListTitleView(detailData, requireCurrentItem, this))
                            adapter?.setListMode("Gallery List")
                            recyclerView?.layoutManager = GridLayoutManager(AppContext.context, columns)
                            recyclerView?.adapter = wrapperAdapter
                            // The gallery shows at most two rows of the grid. With 3 columns, only
                            // the first 6 albums are placed in the adapter.
                            adapter?.setData2(detailData.data?.take(columns * 2)?.toMutableList())
                        }
                    }

                    // The optional second element becomes the footer view. When it is missing or
                    // null, no footer is added.
                    data = list?.getOrNull(1)
                    (data as VeltabexDetailData?)?.let {
                        val footer = VeltabexListFooterView(it, requireCurrentItem, this)
                        footerView = footer
                        wrapperAdapter?.addFooterView(footer)
                    }
                }

                is VeltabexPlaylistItem -> {
                    // The first playlist page replaces the adapter data. showTracks is set from
                    // the type of the first row, so an empty page sets it to false.
                    adapter?.setData2((list?.firstOrNull() as VeltabexDetailData?)?.data)
                    data = (list?.firstOrNull() as VeltabexDetailData?)?.data?.firstOrNull()
                    showTracks = data is PlaylistDetailItem
                }
            }
        }
        dismissLoadingView()
        // Ends the RecyclerView's loading state using the row count, headers excluded.
        recyclerView?.refreshComplete(adapter?.itemCount ?: 0)
        if (currentItem is VeltabexPlaylistItem) {
            // Further pages are allowed only when this page came back full, matching the 100-row
            // page size in loadTracks. A page of 100 keeps load-more on, while a page of 37 turns
            // it off. A load-more page is judged the same way.
            recyclerView?.setLoadMoreEnabled(
                ((list?.firstOrNull() as VeltabexDetailData?)?.data?.size ?: 0) >= 100
            )
        }
        val detailView2 = detailView
        // The preset (play-all) menu shows only when there are tracks and AppConfig.hidePresetMenu
        // is false. Play and shuffle depend on showTracks alone.
        var menuVisible = showTracks
        if (menuVisible) {
            menuVisible = if (AppConfig.hidePresetMenu) false else true
        }
        detailView2?.setMenuOneVisible(menuVisible)
        detailView?.setMenuPlayVisible(showTracks)
        detailView?.setMenuShuffleVisible(showTracks)
        // Notifies through the wrapper so that header and footer positions are recounted together
        // with the rows.
        wrapperAdapter?.notifyDataSetChanged()
        updateEmptyState()
    }

    /**
     * Posts again even when already on the main thread, so the check runs after any work already
     * queued on mainHandler.
     */
    private fun updateEmptyState() {
        mainHandler.post { applyEmptyState() }
    }

    /**
     * Counts only adapter rows, so a page that has a header but no rows still shows the localized
     * "no results" text.
     */
    private fun applyEmptyState() {
        val count = adapter?.itemCount ?: 0
        if (count > 0) {
            detailView?.getEmptyView()?.visibility = View.GONE
            return
        }
        val emptyView = detailView?.getEmptyView()
        emptyView?.text = ResourceUtils.getString("veltabex_No_Results")
        detailView?.getEmptyView()?.visibility = View.VISIBLE
    }

    /**
     * Acts only on playlists; other item types are ignored. The new values travel in
     * RenamePlaylistCallback and are applied locally only after the API reports success. On
     * failure the header and the item stay unchanged.
     */
    private fun updatePlaylistInfo(name: String, isPublic: Boolean, isCollaborative: Boolean) {
        val item = currentItem
        if (item != null && item is VeltabexPlaylistItem) {
            VeltabexApi.updatePlaylist(item.id, name, isPublic, isCollaborative, RenamePlaylistCallback(item, name, this, isCollaborative, isPublic))
        }
    }

    /**
     * param names the API field, "artist_ids" or "album_ids" from handleSongOption. name only
     * feeds the result tip, and msgType is broadcast on success.
     */
    private fun addToFavorites(param: String, id: String, name: String, msgType: MessageType) {
        VeltabexApi.addFavorite(param, id, AddFavoriteCallback(msgType, this, name))
    }

    /**
     * A failure is ignored without feedback. On success, when deletePending is set, it broadcasts
     * Type_Delete_Playlist and closes the special dialog if that mode is configured. It then pops
     * this page from the parent fragment's back stack when nested, or pops the top tab fragment
     * otherwise.
     */
    private fun deletePlaylist() {
        VeltabexApi.deletePlaylist(currentItem?.id, object : VeltabexApi.ApiCallback {
            override fun onFailure(e: Throwable, code: Int) {}

            override fun onSuccess(list: List<*>?) {
                if (deletePending) ThreadUtils2.runOnUi {
                    VeltabexObervableInstaller.me().notifyVeltabexStatus(MessageItem(MessageType.Type_Delete_Playlist))
                    if (AppConfig.isMusicSourceSpecialDialog) {
                        dismissMusicSourceSpecialDialog()
                    }
                    if (parentFragment != null) {
                        FragmentNavigator.popFragmentBackStack(parentFragment)
                    } else {
                        FragTabUtils.popTopFragment(activity)
                    }
                }
            }
        })
    }

    /**
     * Unlike addToFavorites, it shows no tip for either outcome. Success only broadcasts msgType
     * so that other views can update.
     */
    private fun removeFromFavorites(param: String, id: String, msgType: MessageType) {
        VeltabexApi.deleteFavorite(param, id, DeleteFavoriteCallback(msgType))
    }

    /**
     * Holds the fragment so the tip can be shown on its activity. Both outcomes switch to the UI
     * thread before touching views.
     */
    class AddFavoriteCallback(
        private val msgType: MessageType,
        private val detail: FragVeltabexDetail,
        private val name: String
    ) : VeltabexApi.ApiCallback {
        override fun onFailure(e: Throwable, code: Int) {
            ThreadUtils2.runOnUi { showAddFailedToast(detail, name) }
        }

        override fun onSuccess(list: List<*>?) {
            ThreadUtils2.runOnUi { showAddedToast(msgType, detail, name) }
        }

        private fun showAddedToast(type: MessageType, owner: FragVeltabexDetail, songName: String) {
            // Broadcasts before showing the tip, so observers update their favorite lists whether
            // or not the tip can be shown.
            VeltabexObervableInstaller.me().notifyVeltabexStatus(MessageItem(type))
            WAApplication.instance.showDialogTip(
                owner.activity,
                true,
                "$songName ${ResourceUtils.getString("veltabex_added_to_favorites").lowercase(Locale.ROOT)}"
            )
        }

        private fun showAddFailedToast(owner: FragVeltabexDetail, songName: String) {
            WAApplication.instance.showDialogTip(
                owner.activity,
                true,
                "$songName ${ResourceUtils.getString("veltabex_Added_failed").lowercase(Locale.ROOT)}"
            )
        }
    }

    /**
     * Opens the options sheet for the more menu. bShowDlg is set first, and the async handlers
     * open the sheet only if it is still true when their result arrives. Meanwhile a loading view
     * or the special music-source dialog is shown, depending on AppConfig.
     */
    private fun loadDetail() {
        val progressItem: CusDialogProgItem
        bShowDlg = true
        if (AppConfig.isMusicSourceSpecialDialog) {
            progressItem = musicSourceDialogItem
            progressItem.cxt = activity
            progressItem.message = ResourceUtils.getString("")
            progressItem.visible = true
            progressItem.bNavigationBackClick = true
            progressItem.bAutoDefineDialog = true
            showMusicSourceSpecialLoadingDialog(progressItem)
        } else {
            showLoadingView()
        }
        // Only playlists and new releases need a favorite or subscription lookup. For other types
        // the loading UI is closed and no sheet appears.
        currentItem?.let {
            when (it) {
                is VeltabexPlaylistItem -> loadPlaylist()
                is VeltabexNewReleasesItem -> {
                    // Artist mode checks the favorite by artist_id, and album mode by the
                    // release's own id.
                    if (isArtist) loadArtistOrAlbum("artist", it.artist_id)
                    else loadArtistOrAlbum("album", it.id)
                }
                else -> {
                    if (AppConfig.isMusicSourceSpecialDialog) {
                        dismissMusicSourceSpecialDialog()
                    } else {
                        dismissLoadingView()
                    }
                }
            }
        }
    }

    /**
     * Sets isFavorite from checkFavorite before opening the sheet, and a failure counts as not
     * favorite. A null or empty id skips the request and opens the sheet at once with isFavorite
     * false.
     */
    private fun loadArtistOrAlbum(type: String, id: String?) {
        if (!id.isNullOrEmpty()) {
            VeltabexApi.checkFavorite(type, id, object : VeltabexApi.BooleanCallback {
                override fun onFailure(e: Exception) {
                    ThreadUtils2.runOnUi {
                        // The loading UI is closed before the bShowDlg check, so it is dismissed
                        // even when the sheet is no longer wanted.
                        if (AppConfig.isMusicSourceSpecialDialog) dismissMusicSourceSpecialDialog() else dismissLoadingView()
                        if (!bShowDlg) return@runOnUi
                        isFavorite = false
                        showDlg(cview)
                    }
                }

                override fun onResult(flag: Boolean) {
                    ThreadUtils2.runOnUi {
                        if (AppConfig.isMusicSourceSpecialDialog) dismissMusicSourceSpecialDialog() else dismissLoadingView()
                        if (!bShowDlg) return@runOnUi
                        isFavorite = flag
                        showDlg(cview)
                    }
                }
            })
        } else {
            if (AppConfig.isMusicSourceSpecialDialog) dismissMusicSourceSpecialDialog() else dismissLoadingView()
            if (!bShowDlg) return
            isFavorite = false
            showDlg(cview)
        }
    }

    /**
     * For playlists, isFavorite means the playlist appears among the user's playlists, as decided
     * by containsPlaylist. If the list fails to load, the playlist is treated as not subscribed.
     */
    private fun loadPlaylist() {
        VeltabexApi.getUserPlaylists(false, object : VeltabexApi.ApiCallback {
            override fun onFailure(e: Throwable, code: Int) {
                ThreadUtils2.runOnUi {
                    if (AppConfig.isMusicSourceSpecialDialog) dismissMusicSourceSpecialDialog() else dismissLoadingView()
                    if (!bShowDlg) return@runOnUi
                    isFavorite = false
                    showDlg(cview)
                }
            }

            override fun onSuccess(list: List<*>?) {
                ThreadUtils2.runOnUi {
                    if (AppConfig.isMusicSourceSpecialDialog) dismissMusicSourceSpecialDialog() else dismissLoadingView()
                    if (!bShowDlg) return@runOnUi
                    isFavorite = containsPlaylist(list)
                    showDlg(cview)
                }
            }
        })
    }

    /**
     * Reacts to a tapped sheet option. Type 10 (play last) is handled first for any item. Albums
     * and owned playlists then dispatch on option_Type, artist mode dispatches on the row
     * position, and a playlist the user does not own treats any other option as a subscribe
     * toggle.
     */
    private fun handleSongOption(position: Int, songOptionItem: SongOptionItem) {
        var quality: String?
        val currentItem1 = currentItem
        if (currentItem1 != null) {
            val optionType = songOptionItem.option_Type.toInt()

            // Play last: wraps every loaded row in an LPPlayMusicList whose header carries the
            // source, title and quality, then hands it to PlaybackManager.playLast.
            if (optionType == 10) {
                val list = LPPlayMusicList()
                list.setAccount(VeltabexApi.getAccount())
                val header = LPPlayHeader()
                header.setMediaSource("Veltabex")
                header.setHeadType(5)
                header.setHeadTitle(
                    if (currentItem1 is VeltabexNewReleasesItem) currentItem1.title
                    else if (currentItem1 is VeltabexPlaylistItem) currentItem1.name
                    else ""
                )
                quality = VeltabexHelper.getRequestQuality()
                // Falls back to the player's configured quality when VeltabexHelper gives no
                // request quality.
                if (TextUtils.isEmpty(quality)) quality = "${VeltabexPlayerConfig.getInstance().getQuality()}"
                header.setQuality(quality)
                list.setHeader(header)
                val playItems = ArrayList<LPPlayItem>()
                var artistName: String? = ""
                var artistID: String? = ""
                var albumID = ""
                // Only a release supplies album and artist ids for its tracks. Playlist rows build
                // their own play items, and rows of any other type are skipped.
                if (currentItem1 is VeltabexNewReleasesItem) {
                    albumID = currentItem1.id
                    artistName = currentItem1.artist_name
                    artistID = currentItem1.artist_id
                }
                adapter?.data?.forEach {
                    if (it is NewReleaseDetailTracks) {
                        playItems.add(it.covert2PlayItem(currentItem1.getImageUrl(), artistName, artistID, currentItem1.title, albumID))
                    } else if (it is PlaylistDetailItem) {
                        playItems.add(it.covert2PlayItem())
                    }
                }
                list.setList(playItems)
                PlaybackManager.getInstance().playLast(activity, list)
            } else if (currentItem1 is VeltabexNewReleasesItem) {
                // Positions 0 and 1 match the order in which initOptionList adds the artist
                // favorite and biography options. The play-last option that may follow has type 10
                // and was already handled above.
                if (isArtist) {
                    // In artist mode the menu is addressed by position: 0 toggles the favorite, 1 opens the biography
                    val targetIntent: Intent
                    if (1 == position) {
                        targetIntent = Intent(activity, BiographyActivity::class.java)
                        targetIntent.putExtra("BiographyActivity", currentItem1.biography_content)
                        startActivity(targetIntent)
                    } else if (0 == position) {
                        if (isFavorite) removeFromFavorites("artist_ids", currentItem1.artist_id, MessageType.Type_Delete_Artist)
                        else addToFavorites("artist_ids", currentItem1.artist_id, currentItem1.artist_name, MessageType.Type_Add_Artist)
                    }
                } else if (optionType == 3) {
                    if (isFavorite) removeFromFavorites("album_ids", currentItem1.id, MessageType.Type_Delete_Albums)
                    else addToFavorites("album_ids", currentItem1.id, currentItem1.title, MessageType.Type_Add_Albums)
                } else if (optionType == 4) {
                    // Opens the playlist management activity with the item and a copy of all
                    // loaded rows. The copy is an ArrayList so it can be passed as a Serializable
                    // extra.
                    val intent = Intent(activity, TabVeltabexMgtActivity::class.java)
                    intent.putExtra("TabVeltabexMgtActivity_data_item", currentItem1)
                    adapter?.data?.let {
                        val arrayList = ArrayList<VeltabexBaseItem>()
                        arrayList.addAll(it)
                        intent.putExtra("TabVeltabexMgtActivity_tracks", arrayList)
                    }
                    startActivity(intent)
                } else if (optionType == 6) {
                    // A JSON round trip makes an independent copy, so clearing image_large before
                    // opening the artist leaves currentItem untouched.
                    val newItem = JsonUtils.fromJson(JsonUtils.toJson(currentItem1), VeltabexNewReleasesItem::class.java)
                    if (newItem != null) {
                        newItem.image_large = ""
                        VeltabexPlayHelper.openNewRelease(this, newItem)
                    }
                } else if (optionType == 7) {
                    // Pushes the description page through the parent fragment's navigator when
                    // nested, or replaces the R.id.vfrag container otherwise.
                    val descFragment = FragVeltabexDescription()
                    descFragment.setAlbumItem(currentItem1)
                    if (parentFragment != null) {
                        FragmentNavigator.replaceFragment(parentFragment, descFragment, true)
                    } else {
                        FragTabBackBase.replaceFrag(activity, R.id.vfrag, descFragment, true)
                    }
                }
            } else if (currentItem1 is VeltabexPlaylistItem) {
                // For owned playlists the types 3, 4 and 5 come from initOptionList: rename,
                // visibility and delete. For a subscribed playlist, the confirm dialog leads to
                // unfollowPlaylist, since isOwnPlaylist is false there.
                if (isOwnPlaylist()) {
                    when (songOptionItem.option_Type.toInt()) {
                        3 -> showNewPlaylistDialog()
                        4 -> showVisibilityDialog()
                        5 -> showDeletePlaylistDialog()
                    }
                } else if (isFavorite) {
                    showDeletePlaylistDialog()
                } else {
                    subscribeToAlbum()
                }
            }
        }
    }

    /**
     * Subscribes to the current playlist. A failure is silent; a success shows a tip with the
     * playlist name followed by the localized subscription message.
     */
    private fun subscribeToAlbum() {
        VeltabexApi.subscribePlaylist(currentItem?.id, object : VeltabexApi.ApiCallback {
            override fun onFailure(e: Throwable, code: Int) {
                // Do nothing
            }

            override fun onSuccess(list: List<*>?) {
                ThreadUtils2.runOnUi {
                    val application = WAApplication.instance
                    val activity = activity
                    application.showDialogTip(activity, true, "${currentItem?.name} ${ResourceUtils.getString("veltabex_has_been_subscription")}")
                }
            }
        })
    }

    /**
     * Counterpart of deletePlaylist for playlists the user does not own. It follows the same
     * deletePending gate, broadcast and back navigation on success.
     */
    private fun unfollowPlaylist() {
        VeltabexApi.unsubscribePlaylist(currentItem?.id, object : VeltabexApi.ApiCallback {
            override fun onFailure(e: Throwable, code: Int) {
                // Do nothing
            }

            override fun onSuccess(list: List<*>?) {
                if (deletePending) ThreadUtils2.runOnUi {
                    VeltabexObervableInstaller.me().notifyVeltabexStatus(MessageItem(MessageType.Type_Delete_Playlist))
                    if (AppConfig.isMusicSourceSpecialDialog) {
                        dismissMusicSourceSpecialDialog()
                    }
                    if (parentFragment != null) {
                        FragmentNavigator.popFragmentBackStack(parentFragment)
                    } else {
                        FragTabUtils.popTopFragment(activity)
                    }
                }
            }
        })
    }

    /**
     * Does nothing when no rows are loaded. Otherwise it converts every row into an AlbumInfo
     * tagged with the parent's metadata, describes the source in a PresetModeItem, and passes it
     * to doPresetAlbums.
     */
    private fun playAllTracks() {
        if (adapter?.data.isNullOrEmpty()) {
            return
        }
        val list = ArrayList<AlbumInfo>()
        var albumID = ""
        var artistName = ""
        var artistID = ""
        adapter?.data?.forEach {
            if (it is NewReleaseDetailTracks) {
                // Release fields are copied per track, so every track carries the release id and
                // the artist name and id.
                if (currentItem is VeltabexNewReleasesItem) {
                    (currentItem as VeltabexNewReleasesItem).also { release ->
                        albumID = release.id
                        artistName = release.artist_name
                        artistID = release.artist_id
                    }
                }
                list.add(it.convertAlbums(it, currentItem?.getImageUrl(), currentItem?.title, albumID, artistName, artistID))
            } else if (it is PlaylistDetailItem) {
                // A row whose conversion returns null is left out of the list.
                it.convertAlbums(it)?.let { it2 ->
                    if (currentItem is VeltabexPlaylistItem) {
                        (currentItem as VeltabexPlaylistItem).also { playlist ->
                            it2.album = playlist.name
                            // The playlist id becomes AlbumId only when it is numeric: "12345" is
                            // used, "abc123" is not.
                            if (ByteStringUtils.isNumeric(playlist.id)) {
                                it2.AlbumId = playlist.id
                            }
                        }
                    }
                    list.add(it2)
                }
            }
        }
        val presetModeItem = PresetModeItem()
        presetModeItem.activity = activity
        presetModeItem.parent = cview
        presetModeItem.search_id = 0L
        presetModeItem.Url = ""
        presetModeItem.search_page = 0
        presetModeItem.page_count = 0
        presetModeItem.albumlist = list
        presetModeItem.sourceType = "Veltabex"
        presetModeItem.Metadata = null
        presetModeItem.isRadio = false
        currentItem?.also {
            if (it is VeltabexNewReleasesItem) {
                presetModeItem.title = it.title
                presetModeItem.queueName = presetModeItem.title
                // The stored search URL always points at the first 50 tracks, at offset 0.
                presetModeItem.searchUrl = VeltabexHelper.adjustUrlScheme(WAApplication.instance.currentDevice,
                    VeltabexApiUrls.albumUrl(it.id, 0, 50)
                )
            } else if (it is VeltabexPlaylistItem) {
                presetModeItem.title = it.name
                presetModeItem.queueName = presetModeItem.title
                presetModeItem.searchUrl = VeltabexHelper.adjustUrlScheme(WAApplication.instance.currentDevice,
                    VeltabexApiUrls.playlistUrl(0, 50, it.id, "tracks")
                )
            }
        }
        presetModeItem.strImgUrl = currentItem?.getImageUrl()
        doPresetAlbums(presetModeItem)
    }

    /**
     * position indexes adapter.data, not counting the header, and a position past the end returns
     * quietly. The source URL targets the 50-track page that holds the position. For position 73
     * the page offset is 50 and the index in page is 23, so LastPlayIndex is "24".
     */
    fun playTrackAt(position: Int) {
        val data = adapter?.data
        if (data == null || data.size <= position) {
            return
        }
        val item = data[position]
        val sourceItem = SourceItemBase()
        val parentItem = currentItem
        val title: String?
        if (parentItem is VeltabexNewReleasesItem) {
            title = parentItem.title
            sourceItem.SearchUrl = VeltabexApiUrls.albumUrl(parentItem.id, getPageOffset(position), 50)
        } else if (parentItem is VeltabexPlaylistItem) {
            title = parentItem.name
            sourceItem.SearchUrl = VeltabexApiUrls.playlistUrl(getPageOffset(position), 50, parentItem.id, "tracks")
        } else {
            title = ""
        }
        sourceItem.PicUrl = item.getImageUrl()
        val alarmName = "$title-${item.title}"
        // A track that is not displayable is not played; a tip naming it is shown instead.
        if (!item.displayable()) {
            val message = String.format(
                ResourceUtils.getString("veltabex_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ"),
                item.title
            )
            WAApplication.instance.showDialogTip(activity, true, message)
            return
        }
        sourceItem.Source = "Veltabex"
        sourceItem.Name = title
        sourceItem.Quality = "${VeltabexPlayerConfig.getInstance().getQuality()}"
        sourceItem.requestQuality = VeltabexHelper.getRequestQuality()
        sourceItem.LastPlayIndex = (getIndexInPage(position) + 1).toString()
        // In alarm mode the track is picked as the alarm source, named "parentTitle-trackTitle",
        // instead of being played.
        if (bAlarmMode) {
            sourceItem.Name = alarmName
            selectAlarmTrack(sourceItem)
            return
        }
        // The queue only needs one placeholder entry per track
        val albumList = ArrayList<AlbumInfo>()
        // One placeholder is added for every loaded row, not only for those in the current
        // 50-track page.
        for (i in 0 until data.size) {
            albumList.add(AlbumInfo())
        }
        // Records the item under "Recently played" before the queue is started.
        Analytics.getInstance().addRecord("Recently played", "favorite", PlayMusicListFactory.createVeltabexList(currentItem, sourceItem.SearchUrl))
        PlaybackQueueHelper.playSourceList(sourceItem, albumList, getIndexInPage(position))
        withWaiting3sShowing()
    }

    /**
     * Reports whether the page is in artist mode.
     */
    fun isArtist(): Boolean {
        return this.isArtist
    }

    /**
     * setArtistMode and setArtist both write isArtist. Either must be called before loading, since
     * loadTracks, updateHeader and the option list read it.
     */
    fun setArtistMode(artist: Boolean) {
        this.isArtist = artist
    }

    fun setArtist(artist: Boolean) {
        this.isArtist = artist
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_veltabex_detail
    }

    /**
     * Must be called before initView, which passes the item to the adapter and decides from its
     * type whether load-more starts enabled.
     */
    fun setCurrentItem(item: VeltabexBaseItem?) {
        this.currentItem = item
    }

    /**
     * Must be true for a successful delete or unfollow to close this page (see deletePlaylist).
     */
    fun setDeletePending(pending: Boolean) {
        this.deletePending = pending
    }

    /**
     * Removes a row at once on the caller's thread. updateAdapterItem is the posted form, which
     * also refreshes the wrapper and the empty view.
     */
    fun removeTrack(position: Int) {
        adapter?.removeItem(position)
    }

    /**
     * Lets the rename dialog's listener reach the current instance.
     */
    fun getNewPlaylistDialog(): InputDialog3? {
        return this.newPlaylistDialog
    }

    /**
     * Lets the confirm dialog's callbacks reach the current instance.
     */
    fun getDeleteDialog(): MessageDialog? {
        return this.deleteDialog
    }

    /** The queue takes the tracks 50 at a time: the offset of the page holding position. */
    private fun getPageOffset(position: Int): Int = position / 50 * 50

    /** position within its page of 50 (see getPageOffset). */
    private fun getIndexInPage(position: Int): Int = position % 50

    /** A track deleted from the playlist leaves the list (position in the adapter's items). */
    fun updateAdapterItem(position: Int) {
        // Posted so that a call from a worker thread still changes the adapter on the main thread.
        mainHandler.post {
            adapter?.removeItem(position)
            wrapperAdapter?.notifyDataSetChanged()
            updateEmptyState()
        }
    }

    /**
     * An empty string means the item is not a playlist owned by the account's user id.
     */
    fun getOwnPlaylistId(): String {
        val item = currentItem
        if (item != null && item is VeltabexPlaylistItem && VeltabexApi.getAccount().getUserId() == item.owner_id) {
            return item.id
        }
        return ""
    }

    override
    /**
     * Rebuilds moptionList from scratch on every call, using the current isArtist, isFavorite,
     * ownership and showTracks. handleSongOption reads the same option_Type codes, and in artist
     * mode relies on the order in which options are added here.
     */
    fun initOptionList() {
        // Without a more dialog, the list is left exactly as it was.
        if (!hasMoreDialog()) {
            return
        }
        if (moptionList == null) {
            moptionList = ArrayList()
        }
        moptionList.clear()

        // Artist mode offers two options in a fixed order: favorite toggle, then biography.
        if (this.isArtist) {
            val subscribe = SongOptionItem()
            subscribe.bVisible = true
            subscribe.bEnable = true
            subscribe.option_Type = 3 //type collection
            if (isFavorite) {
                subscribe.icon_ID = R.drawable.icon_option0// unfavorite
                subscribe.strTitle = ResourceUtils.getString("veltabex_Delete_from_Favorites")
            } else {
                subscribe.icon_ID = R.drawable.icon_option1//favorite
                subscribe.strTitle = ResourceUtils.getString("veltabex_Add_to_Favorites")
            }
            moptionList.add(subscribe)
            val biogragh = SongOptionItem()
            biogragh.bVisible = true
            biogragh.bEnable = true
            biogragh.option_Type = 4//type biography
            biogragh.icon_ID = R.drawable.icon_option10
            biogragh.strTitle = ResourceUtils.getString("veltabex_Biography")
            moptionList.add(biogragh)
        } else {
            // Album mode offers four options: favorite toggle (3), add to playlist (4), see artist
            // (6) and description (7).
            if (currentItem is VeltabexNewReleasesItem) {
                val favorite = SongOptionItem()
                favorite.bVisible = true
                favorite.bEnable = true
                favorite.option_Type = 3 //type collection
                if (this.isFavorite) {
                    favorite.icon_ID = R.drawable.icon_option0// unfavorite
                    favorite.strTitle = ResourceUtils.getString("veltabex_Delete_from_Favorites")
                } else {
                    favorite.icon_ID = R.drawable.icon_option1//favorite
                    favorite.strTitle = ResourceUtils.getString("veltabex_Add_to_Favorites")
                }
                moptionList.add(favorite)
                val addToPlaylist = SongOptionItem()
                addToPlaylist.bVisible = true
                addToPlaylist.bEnable = true
                addToPlaylist.option_Type = 4//type playlist
                addToPlaylist.icon_ID = R.drawable.icon_option2
                addToPlaylist.strTitle = ResourceUtils.getString("veltabex_Add_to_Playlists")
                moptionList.add(addToPlaylist)
                val play = SongOptionItem()
                play.bVisible = true
                play.bEnable = true
                play.option_Type = 6//type artist
                play.icon_ID = R.drawable.icon_option4_an
                play.strTitle = ResourceUtils.getString("veltabex_See_Artist")
                moptionList.add(play)
                val description = SongOptionItem()
                description.bVisible = true
                description.bEnable = true
                description.option_Type = 7//type description
                description.icon_ID = R.drawable.intercome_intercomhome_006
                description.strTitle = ResourceUtils.getString("veltabex_Description")
                moptionList.add(description)
            } else if (currentItem is VeltabexPlaylistItem) {
                // An owned playlist can be renamed (3), have its visibility changed (4) or be
                // deleted (5).
                if (isOwnPlaylist()) {
                    val editTitle = SongOptionItem()
                    editTitle.bVisible = true
                    editTitle.bEnable = true
                    editTitle.option_Type = 3//type edit title
                    editTitle.icon_ID = R.drawable.sourcemanage_qobue_031_selected
                    editTitle.strTitle = ResourceUtils.getString("veltabex_Edit_name_of_playlist")
                    moptionList.add(editTitle)
                    val confidentiality = SongOptionItem()
                    confidentiality.bVisible = true
                    confidentiality.bEnable = true
                    confidentiality.option_Type = 4//type confidentiality
                    confidentiality.icon_ID = R.drawable.sourcemanage_qobue_032_selected
                    confidentiality.strTitle = ResourceUtils.getString("veltabex_Edit_confidentiality")
                    moptionList.add(confidentiality)
                    val delete = SongOptionItem()
                    delete.bVisible = true
                    delete.bEnable = true
                    delete.option_Type = 5//type delete
                    delete.icon_ID = R.drawable.sourcemanage_qobue_033_selected
                    delete.strTitle = ResourceUtils.getString("veltabex_Delete")
                    moptionList.add(delete)
                } else {
                    // A playlist the user does not own gets a single subscribe or unsubscribe
                    // entry, labelled from isFavorite.
                    val subscribe = SongOptionItem()
                    subscribe.bVisible = true
                    subscribe.bEnable = true
                    subscribe.option_Type = 3
                    if (this.isFavorite) {
                        subscribe.icon_ID = R.drawable.intercome_intercomhome_007a
                        subscribe.strTitle = ResourceUtils.getString("veltabex_Unsubscribe")
                    } else {
                        subscribe.icon_ID = R.drawable.intercome_intercomhome_008a
                        subscribe.strTitle = ResourceUtils.getString("veltabex_Subscribe")
                    }
                    moptionList.add(subscribe)
                }
            }
        }

        // Play last is appended only outside alarm mode, when VeltabexHelper reports version 16
        // support, the rows are tracks, and the Veltabex service is enabled in PlaybackManager.
        if (!bAlarmMode && VeltabexHelper.isVersion16Supported() && this.showTracks && PlaybackManager.getInstance().isServiceEnabled("Veltabex")) {
            val lastPlay = SongOptionItem()
            lastPlay.bVisible = true
            lastPlay.bEnable = true
            lastPlay.option_Type = 10
            lastPlay.icon_ID = R.drawable.icon_option9
            lastPlay.strTitle = AppContext.getString(R.string.lpms_play_last)
            moptionList.add(lastPlay)
        }
    }

    /**
     * Each entry keeps the playlist's current name and sends a fixed flag pair. Private sends
     * public false and collaborative false, Public sends true and false, and Collaborative sends
     * false and true.
     */
    private fun showVisibilityDialog() {
        val sheetDialog = ActionSheetDialog(activity).builder().setCancelable(true)
            .setCancelTextColor(AppContext.resources.getColor(R.color.color_44a1dc)).setCanceledOnTouchOutside(true)
        sheetDialog.setTitle("")
        sheetDialog.setCancelText(ResourceUtils.getString("veltabex_Cancel"))
        sheetDialog.addSheetItem(
            ResourceUtils.getString("veltabex_Private"), AppContext.resources.getColor(R.color.color_44a1dc),
            { position -> setPlaylistPrivate(this, position) })
        sheetDialog.addSheetItem(
            ResourceUtils.getString("veltabex_Public"), AppContext.resources.getColor(R.color.color_44a1dc),
            { position -> setPlaylistPublic(this, position) })
        sheetDialog.addSheetItem(
            ResourceUtils.getString("veltabex_Collaborative"), AppContext.resources.getColor(R.color.color_44a1dc),
            { position -> setPlaylistCollaborative(this, position) })
        sheetDialog.show()
    }

    /**
     * Used both to delete an owned playlist and to unfollow one the user does not own. Ownership
     * is checked again when Delete is tapped.
     */
    private fun showDeletePlaylistDialog() {
        val dialog = deleteDialog
        if (dialog != null && dialog.isShowing) {
            deleteDialog?.dismiss()
            deleteDialog = null
        }
        val themeColors = ThemeColors.buttonTextColor
        deleteDialog = MessageDialog(activity, R.style.CustomDialog).also {
            it.show()
            it.setTitleText(ResourceUtils.getString("veltabex_Please_note"))
            it.setMessageText(ResourceUtils.getString("veltabex_Are_you_sure_want_to_delete_this_playlist_"))
            it.setCancelButtonTextWithColor(ResourceUtils.getString("veltabex_Cancel"), themeColors)
            it.setOptionTextWithColor(ResourceUtils.getString("veltabex_Delete"), themeColors)
            it.setTwoButtonMode(true)
            // The dialog can only be closed with one of its two buttons.
            it.setCanceledOnTouchOutside(false)
            it.setCallback(object : MessageDialog.MessageDialogCallback {
                override fun onOptionClick() {
                    getDeleteDialog()?.dismiss()
                    if (isOwnPlaylist()) {
                        deletePlaylist()
                    } else {
                        unfollowPlaylist()
                    }
                }

                override fun onCancelClick() {
                    getDeleteDialog()?.dismiss()
                }
            })
        }
    }

    /**
     * Confirming renames the current playlist and keeps its is_public and is_collaborative flags.
     * Blank input only closes the dialog and sends no request.
     */
    private fun showNewPlaylistDialog() {
        newPlaylistDialog = InputDialog3(activity, R.style.CustomDialog)
        newPlaylistDialog?.setTitleText(ResourceUtils.getString("veltabex_New_playlist"))
        newPlaylistDialog?.setMessageText(ResourceUtils.getString("veltabex_Enter_a_name_for_this_playlist"))
        newPlaylistDialog?.setInitialText("")
        newPlaylistDialog?.setCancelStyle(ResourceUtils.getString("veltabex_Cancel"), ThemeColors.buttonTextColor)
        newPlaylistDialog?.setConfirmStyle(ResourceUtils.getString("veltabex_Save"), ThemeColors.buttonTextColor)
        newPlaylistDialog?.setConfirmEnabled(true)
        newPlaylistDialog?.setListener(object : InputDialog3.InputListener {
            override fun onConfirm(name: String) {
                getNewPlaylistDialog()?.dismiss()
                if (!StringUtils.isBlank(name)) {
                    currentItem?.also {
                        if (it is VeltabexPlaylistItem) {
                            updatePlaylistInfo(name, it.is_public, it.is_collaborative)
                        }
                    }
                }
            }

            override fun onCancel() {
                getNewPlaylistDialog()?.dismiss()
            }
        })
        newPlaylistDialog?.show()
    }

    override
    /**
     * Wires the adapter into the wrapper and the RecyclerView. Load-more starts enabled only for
     * playlists, and pull-to-refresh is off. The toolbar becomes the support action bar.
     * updateHeader shows the item's known metadata before any tracks arrive.
     */
    fun initView() {
        detailView = cview.findViewById(R.id.veltabex_detail)
        recyclerView = detailView?.getRecyclerView()

        adapter = VeltabexDetailAdapter(this)
        adapter?.setSourceItem(currentItem)
        adapter?.setListMode("Normal List")

        wrapperAdapter = HeaderAdapter(adapter)
        recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
        recyclerView?.adapter = wrapperAdapter
        recyclerView?.setLoadMoreEnabled(currentItem is VeltabexPlaylistItem)
        recyclerView?.setPullRefreshEnabled(false)

        detailView?.setMenuOneVisible(!AppConfig.hidePresetMenu)
        detailView?.setMenuOneImage(R.drawable.select_lpms_detail_header_preset)
        detailView?.setMenuTwoVisible(true)
        detailView?.setMenuTwoImage(R.drawable.select_lpms_detail_header_more)
        activity?.let {
            if (it is AppCompatActivity) {
                it.setSupportActionBar(detailView?.getToolbar())
                setHasOptionsMenu(true)
                // When the window does not fit system windows, the toolbar is pushed down by the
                // status-bar height so that it is not drawn under the status bar.
                if (!AppContext.fitsSystemWindows) {
                    (detailView?.getToolbar()?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                        lp.setMargins(0, ThreadUtils2.getStatusBarHeight(), 0, 0)
                        detailView?.getToolbar()?.requestLayout()
                    }
                }
                it.supportActionBar?.setHomeAsUpIndicator(R.drawable.select_lpms_header_back)
                it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
        initPageView(cview)
        updateHeader()
    }

    /**
     * Home pops this fragment. The method returns true for every item, so no menu item reaches
     * other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            FragmentNavigator.popFragmentBackStack(this)
        }
        return true
    }

    /**
     * Registration lasts from onStart to onStop, so TabletConfig events arrive only while the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onSubscribeEvent(config: TabletConfig) {
        TabletUtils.setGridLayoutColumns(recyclerView)
        TabletUtils.setGridLayoutColumns(footerView?.recyclerView())
    }

    /**
     * Padding is cleared when the window does not fit system windows, and the root takes touches
     * through onTouch.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!AppContext.fitsSystemWindows) {
            view.setPadding(0, 0, 0, 0)
        }
        view.requestLayout()
        view.setOnTouchListener(this)
    }

    /**
     * Always consumes the event.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

    /**
     * Loading starts 100 ms after the page transition animation ends.
     */
    override fun onAnimationFinished() {
        mainHandler.postDelayed({ refreshDetail() }, 100L)
    }

    /**
     * Loading entry point. It restores the shuffle state for this item, shows the loading view,
     * and requests the tracks.
     */
    fun refreshDetail() {
        shuffleOn = VeltabexPlayHelper.isShuffleEnabled(currentItem?.covert2PlayItem()?.trackId)
        detailView?.setMenuShuffleState(shuffleOn)
        showLoadingView()
        loadTracks()
    }

    /**
     * Picks the request from the item type and isArtist. Playlists are paged 100 at a time from
     * page*100: page 0 covers rows 0 to 99, and page 1 starts at offset 100.
     */
    private fun loadTracks() {
        currentItem?.also {
            when (it) {
                is VeltabexNewReleasesItem -> {
                    if (isArtist) {
                        VeltabexApi.getArtistDetail(it, loadCallback)
                    } else {
                        VeltabexApi.getAlbumDetail(it, loadCallback)
                    }
                }

                is VeltabexPlaylistItem -> {
                    VeltabexApi.getPlaylistTracks(it, page * 100, 100, loadCallback)
                }
            }
        }
    }

    /**
     * Builds a one-entry header for the options sheet from the item. An artist gets its name and
     * image, an album gets its title, artist and image, and a playlist gets its name, "By owner"
     * and the first of its large images. The handler then refreshes the options and shows the
     * sheet at the bottom.
     */
    override fun showDlg(view: View?) {
        currentItem?.also {
            val albumInfos = ArrayList<AlbumInfo>()
            val albumInfo = AlbumInfo()
            if (it is VeltabexNewReleasesItem) {
                if (isArtist) {
                    albumInfo.title = it.artist_name
                    albumInfo.albumArtURI = it.image_large
                } else {
                    albumInfo.title = it.title
                    albumInfo.artist = it.artist_name
                    albumInfo.albumArtURI = it.image_large
                }
            } else if (it is VeltabexPlaylistItem) {
                albumInfo.title = it.name
                albumInfo.artist = "By ${it.owner_name}"
                albumInfo.albumArtURI = it.image_large?.firstOrNull()
            }
            albumInfos.add(albumInfo)
            setAlbumInfos(albumInfos, 0)
            setWiiMFavorite(false)
            initOptionList()
            dlgSongOptions.setVisibleOptions(moptionList)
            dlgSongOptions.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            // Cancelling clears bShowDlg, so a later async result does not reopen the sheet.
            dlgSongOptions.setCancelListener {
                bShowDlg = false
                dlgSongOptions.dismiss()
            }
            // Bounds-checks the tapped position against the shown list before dispatching, then
            // closes the sheet.
            dlgSongOptions.setItemListener { position, list ->
                bShowDlg = false
                if (list != null && list.size > position) {
                    val item = list[position] as SongOptionItem
                    handleSongOption(position, item)
                }
                dlgSongOptions.dismiss()
            }
        }
    }

    /**
     * Observer callback. When a fragment-hide message arrives, the rows are redrawn on the main
     * thread.
     */
    override fun update(observable: Observable?, data: Any?) {
        super.update(observable, data)
        if (data is MessageMenuObject) {
            if (data.type === MessageMenuType.TYPE_FRAGMENT_HIDE) {
                mainHandler.post { refreshAdapter() }
            }
        }
    }

    private fun refreshAdapter() {
        wrapperAdapter?.notifyDataSetChanged()
    }

    /**
     * A failure is ignored. A success only broadcasts msgType, without a tip.
     */
    class DeleteFavoriteCallback(private val msgType: MessageType) : VeltabexApi.ApiCallback {
        override fun onFailure(e: Throwable, code: Int) {
        }

        override fun onSuccess(list: List<*>?) {
            VeltabexObervableInstaller.me().notifyVeltabexStatus(MessageItem(msgType))
        }
    }

    /**
     * Called from initView and after each successful load. A playlist shows its track count,
     * duration and privacy; a release shows genre, year, disc and track counts, and duration, or
     * only the artist name in artist mode.
     */
    fun updateHeader() {
        detailView?.setSubTitleVisible(true)
        currentItem?.also {
            if (it is VeltabexPlaylistItem) {
                detailView?.setTitle(it.name ?: "")
                detailView?.setCover(it.imageUrl)
                // A track count that is not numeric shows as 0: "25" gives 25 and "abc" gives 0.
                val track = if (ToastUtils2.isNumber(it.tracks_count)) it.tracks_count?.toInt() ?: 0 else 0
                detailView?.setSubTitle("$track ${ResourceUtils.getString("veltabex_Tracks")}", R.drawable.sourcemanage_veltabex_015_default)
                detailView?.setSubTitle1(TimeFormatUtils.formatDuration(it.duration), R.drawable.sourcemanage_veltabex_016_default)
                // Collaborative wins over public, so a collaborative and public playlist shows as
                // Collaborative.
                val privacy = when {
                    it.is_collaborative -> ResourceUtils.getString("veltabex_Collaborative")
                    it.is_public -> ResourceUtils.getString("veltabex_Public")
                    else -> ResourceUtils.getString("veltabex_Private")
                }
                detailView?.setSubTitle2(privacy, R.drawable.sourcemanage_qobue_017_default)
            } else if (it is VeltabexNewReleasesItem) {
                // The cover is set once, and only after image_large is non-empty.
                if (it.image_large?.isNotEmpty() == true && !coverLoaded) {
                    detailView?.setCover(it.imageUrl)
                    coverLoaded = true
                }
                if (isArtist) {
                    detailView?.setTitle(it.artist_name ?: "")
                } else {
                    val sb = StringBuilder(it.genre_name ?: "")
                    // The year is the part of release_date_original before the first "-". With
                    // genre "Jazz" and date "1959-08-17" the info reads "Jazz · 1959"; with no
                    // genre it reads "1959"; an empty year is skipped.
                    it.release_date_original?.split("-")?.get(0)?.let { year ->
                        if (year.isNotEmpty()) {
                            if (sb.isEmpty()) sb.append(year) else sb.append(" · $year")
                        }
                    }
                    detailView?.setDetailInfoVisible(true)
                    detailView?.setDetailInfo(sb.toString())
                    detailView?.setTitle(it.title ?: "")
                    detailView?.setSubTitle("${it.media_count} ${ResourceUtils.getString("veltabex_Disc")}", R.drawable.sourcemanage_veltabex_026_default)
                    detailView?.setSubTitle1("${it.tracks_count} ${ResourceUtils.getString("veltabex_Tracks")}", R.drawable.sourcemanage_veltabex_015_default)
                    detailView?.setSubTitle2(TimeFormatUtils.formatDuration(it.duration), R.drawable.sourcemanage_veltabex_016_default)
                }
            }
        }
    }

    override fun bindSlots() {
        // Each load-more marks the request as an append and moves to the next 100-row page before
        // loadTracks runs.
        recyclerView?.setOnLoadMoreListener({
            loadingMore = true
            page++
            loadTracks()
        })
        detailView?.setOnMenuItemClickListener(object : CustomDetailView.OnMenuItemClickListener {
            override fun onShuffleClick() {
                shuffleOn = !shuffleOn
                // The new shuffle state is stored under the item's trackId, so refreshDetail
                // restores it on the next visit.
                VeltabexPlayHelper.setShuffleEnabled(currentItem?.covert2PlayItem()?.trackId, shuffleOn)
                detailView?.setMenuShuffleState(shuffleOn)
            }

            override fun onTitleClick() {}

            override fun onMenuOneClick() {
                playAllTracks()
            }

            override fun onCoverClick() {}

            override fun onMenuTwoClick() {
                // Taps within 1000 ms of the previous one are ignored, so repeated taps do not
                // start overlapping lookups.
                if (ThreadUtils2.isFastClick(1000L)) return
                loadDetail()
            }

            // With shuffle on, play starts at a random row: for 40 rows the index is 0 to 39. With
            // shuffle off, or no rows, it starts at 0, and playTrackAt returns at once on an empty
            // list.
            override fun onPlayClick() {
                switchDlnaPlayMode(shuffleOn)
                var startIndex = 0
                if (shuffleOn) {
                    adapter?.data?.also { list ->
                        if (list.size > 0) startIndex = Random().nextInt(list.size)
                    }
                }
                playTrackAt(startIndex)
            }
        })
    }

    /**
     * Also serves visibility changes, since updatePlaylistInfo sends every name and flag change
     * through it. It carries the requested values and applies them only on success.
     */
    class RenamePlaylistCallback(
        private val fatherItem: VeltabexBaseItem,
        private val name: String,
        private val detail: FragVeltabexDetail,
        private val collaborative: Boolean,
        private val isPublic: Boolean
    ) : VeltabexApi.ApiCallback {

        override fun onFailure(e: Throwable, code: Int) {}

        /**
         * Switches to the UI thread before changing the item and the header views.
         */
        override fun onSuccess(list: List<*>?) {
            ThreadUtils2.runOnUi { renamePlaylist(this.fatherItem, this.name, this.detail, this.collaborative, this.isPublic) }
        }

        private fun renamePlaylist(
            fatherItem: VeltabexBaseItem,
            name: String,
            owner: FragVeltabexDetail,
            collaborative: Boolean,
            isPublic: Boolean
        ) {
            // The name and flags are written into the shared item, so holders of the same object
            // see the change.
            fatherItem.name = name
            if (fatherItem is VeltabexPlaylistItem) {
                fatherItem.is_public = isPublic
                fatherItem.is_collaborative = collaborative
            }
            owner.detailView?.setTitle(name)
            // Broadcasts the edit so that other lists can show the new name.
            VeltabexObervableInstaller.me().notifyVeltabexStatus(MessageItem(MessageType.Type_Edit_Playlist_Name))
            // Uses the same privacy order as updateHeader: collaborative before public, otherwise
            // private.
            owner.detailView?.setSubTitle2(
                when {
                    collaborative -> ResourceUtils.getString("veltabex_Collaborative")
                    isPublic -> ResourceUtils.getString("veltabex_Public")
                    else -> ResourceUtils.getString("veltabex_Private")
                }, R.drawable.sourcemanage_qobue_017_default
            )
        }
    }

    /**
     * Actions for the visibility sheet. Each keeps the playlist's current name, or an empty string
     * when currentItem is null, and sends one public and collaborative pair.
     */
    private companion object {
        private fun setPlaylistPrivate(detail: FragVeltabexDetail, position: Int) {
            detail.updatePlaylistInfo(detail.currentItem?.name ?: "", false, false)
        }

        private fun setPlaylistPublic(detail: FragVeltabexDetail, position: Int) {
            detail.updatePlaylistInfo(detail.currentItem?.name ?: "", true, false)
        }

        private fun setPlaylistCollaborative(detail: FragVeltabexDetail, position: Int) {
            detail.updatePlaylistInfo(detail.currentItem?.name ?: "", false, true)
        }

    }
}
