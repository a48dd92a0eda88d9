/*
 * Builds and shows a two-option menu for the first entry of a sound machine list, as long as that
 * entry is an IxsaVexPlayItem. The chosen option id comes back through OptionListener. The
 * favourite option goes through LPMSIxsaVexManager and flips the item's flag only on success,
 * while enqueue hands the whole list to the account service.
 */
package ixsavex

import androidx.fragment.app.Fragment
import app.res.groupB.StringIds
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager
import com.zentalia.lpmssoundmachine.bean.IxsaVexPlayItem
import com.zentalia.more.bean.LPMSMoreBean
import lpms.more.ui.MorePopupWindow
import lpms.more.ui.OptionListener
import v4.AppContext
import y7.PlayListCallback

/**
 * The "more" menu of one sound machine station (the first item of the list): add it to My
 * Stations, or remove it when it is there, or add it to the speaker's queue.
 */
object IxsaVexMorePopup {
    /**
     * Option ids given to addOption and returned to onOptionSelected; the two must differ so that
     * the when below picks exactly one branch.
     */
    private const val FAVORITE = 1
    private const val ENQUEUE = 13

    @JvmStatic
    fun show(fragment: Fragment?, playList: LPPlayMusicList?) {
        val item = playList?.list?.firstOrNull() as? IxsaVexPlayItem ?: return
        val bean = LPMSMoreBean()
        bean.item = item
        // The label follows the item's state when the menu opens, so it names the action
        // toggleFavorite will take.
        bean.addOption(FAVORITE, AppContext.getString(if (item.isFavorite) StringIds.removeFromFavorites else StringIds.addToFavorites))
        bean.addOption(ENQUEUE, AppContext.getString(StringIds.optionEnqueue))
        bean.listener = object : OptionListener {
            override fun onOptionSelected(type: Int) {
                when (type) {
                    FAVORITE -> toggleFavorite(item)
                    ENQUEUE -> AppContext.accountService.addToQueue(fragment?.activity, playList)
                }
            }

            override fun onPopupAttached(window: MorePopupWindow?) {}
        }
        MorePopupWindow.show(fragment, bean)
    }

    private fun toggleFavorite(item: IxsaVexPlayItem) {
        // Captured before the request, so the new flag and the toast match the action that was
        // asked for even if isFavorite changes while the request runs.
        val remove = item.isFavorite
        val callback = object : PlayListCallback {
            override fun onLoaded(playList: LPPlayMusicList?) {
                item.isFavorite = !remove
                ToastUtils2.show(AppContext.context, AppContext.getString(if (remove) StringIds.removedFromFavorites else StringIds.addedToFavorites))
            }

            override fun onError(e: Exception?) {
                ToastUtils2.show(AppContext.context, AppContext.getString(if (remove) StringIds.removeFavoriteFailed else StringIds.addFavoriteFailed))
            }
        }
        if (remove) {
            LPMSIxsaVexManager.getInstance().unfavorite(item.trackId, callback)
        } else {
            LPMSIxsaVexManager.getInstance().addFavorite(item.trackId, callback)
        }
    }
}
