/*
 * Singleton favourite source that asks LPMSTidalManager for favourites in pages of 50 and passes
 * the list for one type to a PlayMusicListCallback. loadFavoritesByType checks the type against
 * supportType, records it in favoriteType and requests from offset 0. loadFavorites then requests
 * from nextPageOffset using the recorded favoriteType. Both result handlers copy the offset from a
 * TidalPlayHeader back into nextPageOffset, and hasFavorites reads that shared offset.
 */
package com.galsaza.action.lpmusiclibrary.source.tidal

import com.zentalia.lpmstidal.LPMSTidalManager
import com.zentalia.lpmstidal.bean.TidalFavoriteResult
import com.zentalia.lpmstidal.bean.TidalPlayHeader
import com.galsaza.action.lpmusiclibrary.FavoriteSource
import com.galsaza.app.WAApplication
import app.playlist.PlayMusicListCallback
import app.tidal.TidalFavoriteCallback

class TidalFavoriteManager : FavoriteSource() {
    companion object {
        /**
         * The single shared instance means nextPageOffset and favoriteType are shared by every
         * caller.
         */
        private val instance = TidalFavoriteManager()
        fun getInstance() = instance
    }

    /**
     * Changes only when a result's header is a TidalPlayHeader. Any other result leaves the
     * previous value in place.
     */
    var nextPageOffset = 0
    /**
     * Used by loadFavorites. It stays 5 until loadFavoritesByType stores an accepted type.
     */
    var favoriteType = 5
    /**
     * For example, type 4 is rejected with "error type" before any request is made.
     */
    val supportType by lazy { arrayOf(3, 1, 2, 5)   }


    override fun loadFavoritesByType(type: Int, callback: PlayMusicListCallback) {
        if (type !in supportType) {
            callback.onError(Exception("error type"))
            return
        }
        // Stored before the request so that later loadFavorites calls page through the same type.
        // nextPageOffset is not reset here; it changes only when this request's result arrives.
        favoriteType = type
        LPMSTidalManager.getInstance().loadFavoriteTypes(0, 50, WAApplication.instance.appContext, FavoriteListCallback(type, callback,this),type)
    }

    override fun loadFavorites(callback: PlayMusicListCallback) {
        // favoriteType is read when the request is made, so a later loadFavoritesByType call does
        // not alter a request already in flight.
        LPMSTidalManager.getInstance().loadFavoriteTypes(nextPageOffset,50,WAApplication.instance.applicationContext,object :TidalFavoriteCallback{
            override fun onError(e: Exception?) {
                callback.onError(e ?: Exception("error result"))
            }

            override fun onFavoriteResult(result: TidalFavoriteResult?) {
                result?.getResultByType(favoriteType)?.let{
                    it.header?.let {
                        if (it is TidalPlayHeader) {
                            nextPageOffset = it.nextPageOffset
                        }
                    }
                    callback.onSuccess(it)
                } ?: callback.onError(Exception("error result"))
            }
        },favoriteType)
    }

    /**
     * Nonzero only after a header reported a nonzero next offset. It starts as false.
     */
    override fun hasFavorites(): Boolean = nextPageOffset != 0

    /**
     * Holds the manager so the next offset can be written back. The type is fixed when the
     * callback is built.
     */
    class FavoriteListCallback(private val type: Int, private val callback: PlayMusicListCallback,private val manager: TidalFavoriteManager) : TidalFavoriteCallback {
        override fun onError(e: Exception?) {
            callback.onError(e ?: Exception("error result"))
        }

        override fun onFavoriteResult(result: TidalFavoriteResult?) {
            result?.getResultByType(type)?.let {
                it.header?.let {
                    if (it is TidalPlayHeader) {
                        manager.nextPageOffset = it.nextPageOffset
                    }
                }
                callback.onSuccess(it)
            } ?: callback.onError(Exception("error result"))
        }
    }
}
