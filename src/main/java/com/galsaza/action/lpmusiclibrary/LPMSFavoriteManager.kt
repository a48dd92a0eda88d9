/*
 * Sends favorites requests to per-source FavoriteSource singletons keyed by source name.
 * loadFavorites starts a request on every enabled source in one pass and does not wait for each to
 * finish. A disabled source, or a failed request, is reported to a counter sized to the number of
 * sources. A success is passed straight to the caller. The paged calls go to only the one source
 * whose key is given.
 */
package com.galsaza.action.lpmusiclibrary

import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmusiclibrary.source.amazonmusic.AmazonMusicFavoriteManager
import com.galsaza.action.lpmusiclibrary.source.deezer.DeezerFavoriteManager
import com.galsaza.action.lpmusiclibrary.source.torraria.TorrariaFavoriteManager
import com.galsaza.action.lpmusiclibrary.source.veltabex.VeltabexFavoriteManager
import com.galsaza.action.lpmusiclibrary.source.tidal.TidalFavoriteManager
import com.galsaza.action.lpmusiclibrary.source.tunein.TuneInFavoriteManager
import com.galsaza.model.local_music.LocalMusicHelper
import app.musicsource.JalsaLinSourceAction
import app.playlist.PlayMusicListCallback
import app.brametec.IxsaVexSourceAction
import v4.AppContext
import bralavio.BralaVioSourceAction

object LPMSFavoriteManager {

    /**
     * Built on first use. The keys are the names checked against the service list and looked up by
     * the paged calls, so a source with another name is never reached.
     */
    private val favoriteMap: HashMap<String, FavoriteSource> by lazy {
        hashMapOf(
            "Prime" to AmazonMusicFavoriteManager.getInstance(),
            "Deezer" to DeezerFavoriteManager.getInstance(),
            "jalsaLin" to JalsaLinSourceAction.getInstance(),
            "Rhapsody" to TorrariaFavoriteManager.getInstance(),
            "Veltabex" to VeltabexFavoriteManager.getInstance(),
            "IxsaVex" to IxsaVexSourceAction.getInstance(),
            "Tidal" to TidalFavoriteManager.getInstance(),
            "newTuneIn" to TuneInFavoriteManager.getInstance(),
            "bralaVio" to BralaVioSourceAction.getInstance()
        )
    }

    /**
     * 加载指定类型的收藏，依次加载各个Source，当其中一个Source加载成功时，即返回数据
     */
    fun loadFavorites(type: Int, callback: PlayMusicListCallback) {
        // Every source ends up counted once, either at once when disabled or when its request
        // fails.
        val failureCounter = FavoriteFailureCounter(favoriteMap.size, callback)
        // The service list is read once per call and shared by every source check below.
        val openSources = LocalMusicHelper.loadMainItems(AppContext.context)

        for ((source, favoriteSource) in favoriteMap) {
            // Sources switched off in the service list are not queried and count as a failure at
            // once.
            if (!LocalMusicHelper.isServiceDisabled(source, openSources)) {
                favoriteSource.loadFavoritesByType(type, object : PlayMusicListCallback {
                    override fun onError(e: Exception?) {
                        failureCounter.countFailure()
                    }

                    override fun onSuccess(list: LPPlayMusicList?) {
                        // A success is not counted, so the caller can get onSuccess once for each
                        // source that succeeds.
                        callback.onSuccess(list)
                    }
                })
            } else {
                failureCounter.countFailure()
            }
        }
    }

    fun loadFavoritesBySourceType(sourceType: String?, callback: PlayMusicListCallback) {
        if (sourceType.isNullOrEmpty()) {
            callback.onError(Exception("sourceType empty"))
            return
        }
        // For a key not in the map, the callback is never called.
        favoriteMap[sourceType]?.loadFavorites(callback)
    }

    fun hasFavorites(sourceType: String?): Boolean {
        if (sourceType.isNullOrEmpty()) {
            return false
        }
        // An unknown key gives false.
        val r = favoriteMap[sourceType]?.hasFavorites() ?: false
        return r
    }
}
