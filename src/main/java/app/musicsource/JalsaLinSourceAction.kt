/*
 * Loads type 4 favorites for the current device from JalsaLinRequestAction. Any item whose
 * sourceType contains "LR" and that lacks a name or artist is sent to getLibraryItemDetail. Each
 * reply fills in those fields and passes the whole list, with the number of queued items, to a
 * shared HandlerResultBean, which reports to the PlayMusicListCallback. playItem plays a single
 * item under a copied header that is marked as type 4.
 */
package app.musicsource

import androidx.fragment.app.FragmentActivity
import app.playlist.PlayMusicListCallback
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.action.lpmusiclibrary.FavoriteSource
import com.galsaza.action.lpmusiclibrary.source.jalsalin.bean.HandlerResultBean
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction
import com.galsaza.app.WAApplication
import app.playitem.FavoriteItem
import v4.AppContext

/**
 * Favorite source for jalsaLin, shared through the single instance that getInstance returns.
 */
class JalsaLinSourceAction: FavoriteSource() {

    companion object {
        private val instance: JalsaLinSourceAction = JalsaLinSourceAction()
        fun getInstance(): JalsaLinSourceAction {
            return instance
        }
    }

    override fun loadFavoritesByType(type: Int, callback: PlayMusicListCallback) {
        if (type == 4) {
            // This is null when there is no current device, and it is passed on unchanged.
            val deviceUUID = WAApplication.instance.currentDevice?.uuid
            JalsaLinRequestAction.getFavoriteList(
                deviceUUID,
                999,
                0,
                false,
                object : JalsaLinRequestAction.ListCallback {
                    override fun onSuccess(items: List<*>?, isConnected: Boolean) {
                        val list = items as List<FavoriteItem>?
                        // "LR" items missing a name or description are fetched again below
                        val nullItems: MutableList<FavoriteItem> = ArrayList()
                        if (list != null) {
                            for (item in list) {
                                val st = item.sourceType
                                // This is a substring test, so any sourceType that contains "LR"
                                // anywhere qualifies.
                                if (st.contains("LR")) {
                                    // A blank name or a blank artist is enough to queue the item,
                                    // and each item is queued at most once.
                                    if (StringUtils.isBlank(item.trackName)
                                        || StringUtils.isBlank(
                                            item.trackArtist
                                        )
                                    ) {
                                        nullItems.add(item)
                                    }

                                }
                            }
                        }
                        // One bean serves every detail reply. Each reply, whether success or
                        // error, calls handler with the full list and the same total. For example,
                        // three queued items give three calls, each with a total of 3.
                        val handlerResultBean = HandlerResultBean()
                        // When no item needs details, no request is made and the handler is called
                        // once below with a total of 0.
                        for (item in nullItems) {
                            // One request is sent for each queued item, keyed by its libraryId.
                            JalsaLinRequestAction.getLibraryItemDetail(
                                item.libraryId,
                                false,
                                object : JalsaLinRequestAction.MapCallback {
                                    override fun onSuccess(
                                        playMode: String?,
                                        result: Any?,
                                        isConnected: Boolean
                                    ) {
                                        // On success, applyDetails reads the "name" and
                                        // "description" keys.
                                        applyDetails(playMode, result as Map<String, String>?, isConnected)
                                    }

                                    override fun onError(e: Throwable?, url: String?) {
                                        // A failed lookup sets the literal text "null", which is
                                        // not blank. Handler is still called, so every queued item
                                        // produces one call.
                                        item.trackName = "null"
                                        item.trackArtist = "null"
                                        handlerResultBean.handler(
                                            list, nullItems.size, callback
                                        )
                                    }

                                    fun applyDetails(
                                        playMode: String?,
                                        payload: Map<String, String>?,
                                        isConnected: Boolean
                                    ) {
                                        // A missing payload or a missing key also gives the text
                                        // "null", matching the error path.
                                        val name = payload?.get("name") ?: "null"
                                        item.trackName = name
                                        val artist = payload?.get("description") ?: "null"
                                        item.trackArtist = artist
                                        handlerResultBean.handler(
                                            list, nullItems.size, callback
                                        )
                                    }
                                })
                        }

                        // A null or empty list queues nothing, so no detail request has been made.
                        // This listener's onFailure then reports the error.
                        if (list == null || list.isEmpty()) {
                            this.onFailure(Exception("error result"))
                        } else if (nullItems.isEmpty()) {
                            // When nothing needs details, the list goes straight to handler with a
                            // total of 0. Otherwise, the detail replies are left to call handler.
                            handlerResultBean.handler(list, 0, callback)
                        }
                    }

                    override fun onFailure(error: Throwable?) {
                        // The received throwable becomes the cause of a new Exception.
                        callback.onError(Exception(error))
                    }

                })
        } else {
            // Any other type fails at once with "error type".
            callback.onError(Exception("error type"))
        }
    }
    override fun hasFavorites(): Boolean {
        return false
    }

    /**
     * Builds a one-item play list that carries the copied header, the given account and the item's
     * name as the title, then starts playback at the item's trackId.
     */
    fun playItem(activity: FragmentActivity?, header: LPPlayHeader?, account: LPAccount?, item: LPPlayItem?) {
        // Copies the header through JSON so the original stays unchanged
        val etHeader = JsonUtils.fromJson(
            JsonUtils.toJson(header),
            LPPlayHeader::class.java
        )
        // If the copy is null, no head type or title is set and the list carries a null header.
        if (etHeader != null) {
            etHeader.headType = 4
        }

        etHeader?.headTitle = item?.trackName
        val list = LPPlayMusicList()
        // The list always holds exactly one element, even when item is null.
        list.list = listOf(item)
        list.header = etHeader
        list.account = account
        AppContext.accountService.playMusicList(
            activity, list, item?.trackId
        )
    }
}
