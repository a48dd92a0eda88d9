/*
 * Formats durations and dates for Deezer screens and sends a tapped Deezer item either to playback
 * or to a detail or index page. openPlayItem is the only member that reaches other components: it
 * hands a play list built by LPMSDeezerManager to the account service, or opens a fragment through
 * FragmentNavigator. The formatters are plain string helpers and share no state.
 */
package com.zentalia.lpmsdeezerui.utils

import androidx.fragment.app.Fragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezerui.page.FragDeezerDetail
import com.zentalia.lpmsdeezerui.page.FragDeezerIndex
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import v4.AppContext
import java.text.SimpleDateFormat
import java.util.Locale

object DeezerUtils {

    /**
     * Each field is padded to two digits, and hours are left out when there are none, so 125 gives
     * "02:05" and 3725 gives "01:02:05".
     */
    fun formatDuration(seconds: Long): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val remainSeconds = seconds % 60
        return if (hours <= 0)
        {
            "${if (minutes < 10) "0" else ""}${minutes}:${if (remainSeconds < 10) "0" else ""}${remainSeconds}"
        }
        else
        {
            "${if (hours < 10) "0" else ""}${hours}:${if (minutes < 10) "0" else ""}${minutes}:${if (remainSeconds < 10) "0" else ""}${remainSeconds}"
        }
    }

    fun formatDateDuration(inputDate: String?, duration: Long, isUpper: Boolean): String {
        var tmpDate = ""
        try {
            // Only the minutes within the hour count: 3900 seconds is 65 minutes, and 65 % 60
            // gives 5. A result of zero is raised to 1.
            var minutes = duration / 60L % 60L
            if (minutes <= 0L) {
                minutes = 1L
            }
            tmpDate = "$minutes min"
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // A null input, or one not in yyyy-MM-dd form, throws here, and the catch then leaves
            // only the "N min" text with no date.
            val date = simpleDateFormat.parse(inputDate)
            tmpDate = "${String.format("%td", date)} ${String.format("%tb", date)} ${String.format("%tY",date)}  \u00B7  $tmpDate"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (isUpper) tmpDate.uppercase(Locale.getDefault()) else tmpDate
    }

    fun openPlayItem(
        deezerPlayItem: DeezerPlayItem?,
        deezerPlayItemFromVO: DeezerPlayItem?,
        deezerPlayHeader: DeezerPlayHeader?,
        fragment: Fragment?
    ) {
        deezerPlayItem?.let {item ->
            // Item types 5, 4 and 8 are played directly; the others open a page
            if (item.itemType == 5
                || item.itemType == 4
                || item.itemType == 8) {
                AppContext.accountService.play(
                    fragment?.activity,
                    LPMSDeezerManager.buildPlayList(deezerPlayHeader, item, deezerPlayItemFromVO),
                    item.trackId
                )
            } else if (item.itemType != 0 && !item.isCollectionTracks || item.isGenre) {
                val deezerDetailFragment = FragDeezerDetail()
                deezerDetailFragment.setItem(item)
                FragmentNavigator.replaceFragment(fragment, deezerDetailFragment, true)
            } else {
                val deezerIndexFragment = FragDeezerIndex()
                deezerIndexFragment.setStartItem(item)
                FragmentNavigator.replaceFragment(fragment, deezerIndexFragment, true)
            }
        }
    }

    fun getTabletWidth(): Int {
        return TabletUtils.getColumnCount()
    }

    fun getTabletHeight(): Int {
        return TabletUtils.getColumnWidth()
    }
}
