package bralavio

import app.playlist.PlayMusicListCallback
import app.telretia.BralaVioPlayListCallback
import app.telretia.BralaVioService
import com.galsaza.action.lpmusiclibrary.FavoriteSource
import com.zentalia.lpmdpkit.bean.LPPlayMusicList

/**
 * Favorite source for bralaVio: its favorites are stations (type 4), loaded whole, so there is no
 * next page. Shared through the single instance that getInstance returns.
 */
class BralaVioSourceAction : FavoriteSource() {
    companion object {
        private val instance: BralaVioSourceAction = BralaVioSourceAction()
        fun getInstance(): BralaVioSourceAction {
            return instance
        }
    }

    override fun loadFavoritesByType(type: Int, callback: PlayMusicListCallback) {
        if (type != 4) {
            callback.onError(Exception("error type"))
            return
        }
        BralaVioService.getFavorites(object : BralaVioPlayListCallback {
            override fun onSuccess(playList: LPPlayMusicList?) {
                if (playList != null) callback.onSuccess(playList) else callback.onError(Exception("error result"))
            }

            override fun onError(e: Exception?) {
                callback.onError(e)
            }
        })
    }

    override fun hasFavorites(): Boolean = false
}
