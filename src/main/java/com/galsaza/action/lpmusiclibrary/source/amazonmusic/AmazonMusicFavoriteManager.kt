/*
 * Loads Amazon Music library favorites of one type, then pages through them. A typed load sets
 * typePath from the type and fetches the first page. The header of each result then sets nextUrl,
 * which loadFavorites fetches and hasFavorites checks. One shared instance holds this state, so a
 * typed load must come before paging, and a new typed load changes the path used for later pages.
 */
package com.galsaza.action.lpmusiclibrary.source.amazonmusic

import android.text.TextUtils
import api.AmazonApi
import amazon.callback.FavoriteCallback
import amazon.callback.MusicListCallback
import app.playlist.PlayMusicListCallback
import app.resources2.AppDatabase
import com.zentalia.linkplayamazonmusicsdk.model.AmazonMusicFavoriteResult
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmusiclibrary.FavoriteSource

/**
 * 收藏管理
 *
 *  TYPE_TRACKS = 5
 *  TYPE_ALBUMS = 2
 *  TYPE_PLAYLISTS = 1
 *  TYPE_ARTISTS = 3
 *
 */
class AmazonMusicFavoriteManager : FavoriteSource() {
    companion object {
        /**
         * Every caller shares this one object, and with it nextUrl and typePath.
         */
        private val instance = AmazonMusicFavoriteManager()

        fun getInstance() = instance
    }

    val supportType: Array<Int> by lazy {
        // Per the class doc, 3 is artists, 1 playlists, 2 albums and 5 tracks.
        arrayOf(3, 1, 2, 5)
    }

    /**
     * Starts empty, so hasFavorites is false until a result header gives a next page.
     */
    private var nextUrl: String? = ""

    private var typePath = ""

    override fun loadFavoritesByType(type: Int, callback: PlayMusicListCallback) {
        if (!supportType.contains(type)) {
            callback.onError(java.lang.Exception("error type"))
            return
        }
        // Set before the request so that next-page links from this result are joined to the right
        // path; the else case cannot be reached after the check above.
        typePath = AmazonApi.BASE_URL + when (type) {
            3 -> "library/artists/"
            1 -> "library/playlists/"
            2 -> "library/albums/"
            5 -> "library/tracks/"
            else -> ""
        }

        AppDatabase.getRequest().fetchByType(object : FavoriteCallback {
            // On failure the error is passed to the callback.
            override fun onFailure(e: Exception?) {
                callback.onError(e)
            }

            override fun onResult(result: AmazonMusicFavoriteResult?) {
                // A result with no list for this type is reported as an error.
                val list = result?.getResultByType(type)

                if (list != null) {
                    // Updated before onSuccess, so a callback that asks hasFavorites sees the new
                    // page state.
                    updateNextUrl(list.header)
                    callback.onSuccess(list)
                } else {
                    callback.onError(Exception("error result"))
                }

            }
        }, type)

    }

    override fun loadFavorites(callback: PlayMusicListCallback) {
        AppDatabase.getRequest().fetchNextPage(nextUrl, "", object : MusicListCallback {
            override fun onFailure(e: Exception?) {
                callback.onError(e)
            }

            override fun onMusicList(list: LPPlayMusicList?) {
                // A null list has no header, which clears nextUrl and ends paging.
                updateNextUrl(list?.header)
                callback.onSuccess(list)
            }

            // A token or an index reply is not a list, so both are reported as errors, with the
            // token as the message.
            override fun onToken(token: String?) {
                callback.onError(Exception(token))
            }

            override fun onIndex(index: Int) {
                callback.onError(Exception())
            }

        })
    }

    override fun hasFavorites(): Boolean = !TextUtils.isEmpty(nextUrl)

    fun updateNextUrl(header: LPPlayHeader?) {
        // For example, with the album path and nextPage "p2", nextUrl becomes BASE_URL +
        // "library/albums/p2"; a header of another type, or an empty nextPage, clears it.
        nextUrl = if (header is AmazonPlayHeader && !TextUtils.isEmpty(header.nextPage)) {
            typePath + header.nextPage
        } else {
            ""
        }
    }
}
