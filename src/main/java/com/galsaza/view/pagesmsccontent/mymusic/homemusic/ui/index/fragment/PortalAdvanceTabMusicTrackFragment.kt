/*
 * Builds one track list from every server in serverList, while the base class gets only the first
 * server or null. loadData fetches the playlists on the IO dispatcher, orders them by
 * trackName2Pinyin, stores them in mOriginList and then applies the saved sort type, with Title as
 * the default.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.withIO
import com.zentalia.wiimu.common.utils.launchGlobal
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.IndexSettings
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.SortType

class PortalAdvanceTabMusicTrackFragment @JvmOverloads constructor(
    private val serverList: List<NasServer>? = null,
    ci: ContainerItem? = null,
    name: String? = ""
) : AdvanceTabMusicTrackFragment(ObjectUtils.getOrNull(serverList, 0), ci, name ?: "") {

    @SuppressLint("CheckResult")
    override fun loadData() {
        if (!isAdded) return
        // Does nothing if the fragment is not added to its activity.
        launchGlobal {
            mOriginList = withIO {
                IndexClient.getPlaylists(serverList).asSequence().sortedBy { it.trackName2Pinyin }.toList()
            }
            // Runs only after withIO returns, so the saved sort is applied to the full list.
            internalSort(IndexSettings.getSortType(nasServer, SortType.Title))
        }
    }
}
