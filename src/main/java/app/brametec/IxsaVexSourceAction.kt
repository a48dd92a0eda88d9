/*
 * Serves favorites of type 4 by asking LPMSIxsaVexManager for its stations and passing the list,
 * or an error, on to the PlayMusicListCallback. It also starts playback of an IxsaVex item through
 * the account service. Callers share the one instance that getInstance returns.
 */
package app.brametec

import androidx.fragment.app.FragmentActivity
import app.playlist.PlayMusicListCallback
import app.ixsavex.IxsaVexUtils
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager
import com.zentalia.lpmssoundmachine.bean.IxsaVexHeader
import com.zentalia.lpmssoundmachine.bean.IxsaVexPlayItem
import com.galsaza.action.lpmusiclibrary.FavoriteSource
import y7.PlayListCallback
import v4.AppContext

class IxsaVexSourceAction : FavoriteSource() {
    companion object {
        private val instance: IxsaVexSourceAction = IxsaVexSourceAction()
        fun getInstance(): IxsaVexSourceAction {
            return instance
        }
    }

    override fun loadFavoritesByType(type: Int, callback: PlayMusicListCallback) {
        // Any other type fails at once with "error type", and no request is made.
        if (type == 4) {
            LPMSIxsaVexManager.getInstance()
                .getMyStations(object : PlayListCallback {
                    override fun onLoaded(list: LPPlayMusicList?) {
                        if (list != null) {
                            callback.onSuccess(list)
                        } else {
                            // A null list goes through this listener's own onError, so the caller
                            // gets an error and never a null success.
                            onError(Exception("error result"))
                        }
                    }

                    override fun onError(e: Exception?) {
                        callback.onError(e)
                    }
                })
        } else {
            callback.onError(Exception("error type"))
        }
    }
    /**
     * Does nothing, so its callback is never called, and hasFavorites always reports false.
     */
    override fun loadFavorites(callback: PlayMusicListCallback) {}
    override fun hasFavorites(): Boolean { return false }

    fun playItem(header: LPPlayHeader?, item: LPPlayItem?, index: Int, activity: FragmentActivity?) {
        // Both arguments must be the IxsaVex subtypes; otherwise the call does nothing and reports
        // nothing.
        if (item is IxsaVexPlayItem && header is IxsaVexHeader) {
            AppContext.accountService.playMusicList(
                activity, IxsaVexUtils.buildPlayMusicList(header, item, index), item.trackId
            )
        }
    }
}
