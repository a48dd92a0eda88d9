/*
 * Singleton favourite source that checks the requested type against supportType, then loads TuneIn
 * favourites without passing any type. The callback keeps only the result for that type. Nothing
 * is paged, and hasFavorites is always false.
 */
package com.galsaza.action.lpmusiclibrary.source.tunein

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager
import com.zentalia.linkplaytuneinsdk.bean.TuneInFavoriteResult
import com.galsaza.action.lpmusiclibrary.FavoriteSource
import app.playlist.PlayMusicListCallback
import p5.TuneInFavoriteListener

class TuneInFavoriteManager : FavoriteSource(){
    companion object{
        private val instance = TuneInFavoriteManager()
        fun getInstance() = instance
    }

    val supportType by lazy { arrayOf(3, 7, 4, 8) }

    override fun loadFavoritesByType(type: Int, callback: PlayMusicListCallback) {
        if (type !in supportType) {
            callback.onError(Exception("error type"))
            return
        }
        // The type is not sent to the SDK. Filtering happens in FavoriteListCallback.onResult.
        LPMSTuneInManager.getInstance().loadFavorites(FavoriteListCallback(type, callback))
    }

    class FavoriteListCallback(private val type: Int, private val callback: PlayMusicListCallback) : TuneInFavoriteListener {
        override fun onError(e: Exception?) {
            // The exception is passed on as received and may be null.
            callback.onError(e)
        }

        override fun onResult(result: TuneInFavoriteResult?) {
            result?.getResultByType(type)?.let {
                callback.onSuccess(it)
            } ?: onError(Exception("error result"))
        }
    }

    override fun hasFavorites(): Boolean = false
}
