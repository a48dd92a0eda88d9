/*
 * Builds an LPMSMoreBean for the first entry of the list and shows it with MorePopupWindow. The
 * listener keeps the fragment, list, header and entry until an option is picked. Enqueue hands the
 * whole list to the account service. The artist and album options each build a new AmazonPlayItem
 * of type 3 or 2 that carries the track's id and name, and pass it to AmazonPlayHelper.openItem.
 * That call opens a page for it, because openItem plays only types 5 and 4.
 */
package amazonmenu

import amazonplay.AmazonPlayHelper
import androidx.fragment.app.Fragment
import app.res.groupB.StringIds
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.more.bean.LPMSMoreBean
import lpms.more.ui.MorePopupWindow
import lpms.more.ui.OptionListener
import v4.AppContext

/**
 * The "more" menu of one Amazon Music entry (a one-item list from AmazonItemConverter): add it to
 * the speaker's queue, or, for a track, open its album or artist page.
 */
object AmazonMorePopup {
    /**
     * These ids come back as the type in onOptionSelected, so each one must differ from the
     * others.
     */
    private const val ENQUEUE = 13
    private const val GO_TO_ARTIST = 9
    private const val GO_TO_ALBUM = 10

    @JvmStatic
    fun show(fragment: Fragment?, playList: LPPlayMusicList?) {
        // A null list, an empty list, or a first entry that is not an AmazonPlayItem shows no
        // menu.
        val item = playList?.list?.firstOrNull() as? AmazonPlayItem ?: return
        val header = playList.header as? AmazonPlayHeader
        val bean = LPMSMoreBean()
        bean.item = item
        bean.addOption(ENQUEUE, AppContext.getString(StringIds.optionEnqueue))
        // Only a track (type 5) offers the artist and album options, and each appears only when
        // its id is non-empty.
        if (item.itemType == 5) {
            if (!item.artistId.isNullOrEmpty()) bean.addOption(GO_TO_ARTIST, AppContext.getString(StringIds.optionGoToArtist))
            if (!item.albumId.isNullOrEmpty()) bean.addOption(GO_TO_ALBUM, AppContext.getString(StringIds.optionGoToAlbum))
        }
        bean.listener = object : OptionListener {
            override fun onOptionSelected(type: Int) {
                when (type) {
                    ENQUEUE -> AppContext.accountService.addToQueue(fragment?.activity, playList)
                    // The page is opened with no father item. The header is null when the list's
                    // header is not an AmazonPlayHeader.
                    GO_TO_ARTIST -> AmazonPlayHelper.openItem(AmazonPlayItem().apply {
                        trackId = item.artistId
                        trackName = item.trackArtist
                        itemType = 3
                    }, null, header, fragment)
                    GO_TO_ALBUM -> AmazonPlayHelper.openItem(AmazonPlayItem().apply {
                        trackId = item.albumId
                        trackName = item.albumName
                        itemType = 2
                    }, null, header, fragment)
                }
            }

            override fun onPopupAttached(window: MorePopupWindow?) {}
        }
        MorePopupWindow.show(fragment, bean)
    }
}
