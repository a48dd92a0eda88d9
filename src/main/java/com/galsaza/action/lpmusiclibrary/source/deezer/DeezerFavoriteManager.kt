/*
 * Serves Deezer favorites through one shared instance. loadFavoritesByType rejects an unsupported
 * type at once; otherwise it asks LPMSDeezerManager for the whole library and picks one list out
 * of the result by type. hasFavorites always answers false.
 */
package com.galsaza.action.lpmusiclibrary.source.deezer

import app.playlist.PlayMusicListCallback
import com.galsaza.action.lpmusiclibrary.FavoriteSource
import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import lp.callback.FavoriteCallback

/**
 * Favorites of the Deezer account, taken from its library: 1 playlists, 2 albums, 3 artists,
 * 5 tracks. The library comes whole, so there is no next page.
 */
class DeezerFavoriteManager : FavoriteSource() {
    companion object {
        private val instance = DeezerFavoriteManager()
        fun getInstance() = instance
    }

    private val supportType by lazy { arrayOf(3, 1, 2, 5) }

    override fun loadFavoritesByType(type: Int, callback: PlayMusicListCallback) {
        if (type !in supportType) {
            callback.onError(Exception("error type"))
            return
        }
        LPMSDeezerManager.loadMyLibrary(object : FavoriteCallback {
            override fun onResult(result: LPMSFavoriteResult?) {
                val data = result?.realResult
                // Type 5 takes the else branch, and types outside supportType never get this far.
                val list = when (type) {
                    1 -> data?.playlists
                    2 -> data?.albums
                    3 -> data?.artists
                    else -> data?.tracks
                }
                // A missing result, a missing realResult or a missing chosen list all end as an
                // "error result" error, not as an empty success.
                if (list != null) callback.onSuccess(list) else callback.onError(Exception("error result"))
            }

            override fun onError(e: Exception?) {
                callback.onError(e)
            }
        })
    }

    override fun hasFavorites(): Boolean = false
}
