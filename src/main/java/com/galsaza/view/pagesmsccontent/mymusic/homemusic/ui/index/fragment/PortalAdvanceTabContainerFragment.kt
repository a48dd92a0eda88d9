/*
 * Portal tab that lists index containers across every server in the list: loadData picks an
 * IndexClient query by itemType, runs it in withIO, sorts the result by title with
 * ContainerTitleComparator and passes it to setList. Because items can come from different
 * servers, itemServer looks up each item's server by its device UUID instead of using the single
 * server given to the superclass.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.withIO
import com.zentalia.wiimu.common.utils.launchGlobal
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer

class PortalAdvanceTabContainerFragment @JvmOverloads constructor(
    serverList: List<NasServer>? = null, item: ContainerItem? = null,
    title: String = "", itemType: Int = -1
) :
    AdvanceTabContainerFragment(ObjectUtils.getOrNull(serverList, 0), item, title, itemType) {

    internal val serverList = serverList

    @SuppressLint("CheckResult")
    override fun loadData() {

        // Stops early if detached, so no query is started for a fragment that cannot show the
        // results.
        if (!isAdded)
            return

        launchGlobal {
            val itemList = withIO {
                (when (itemType) {
                    1 -> {
                        ContainerItem.from(IndexClient.getFolders(serverList))
                    }
                    2 -> {
                        IndexClient.getAlbumList2(serverList)
                    }
                    3 -> {
                        IndexClient.getArtists(serverList)
                    }
                    9 -> {
                        IndexClient.getGenreList2(serverList)
                    }
                    else -> {
                        listOf<ContainerItem>()
                    }
                })!!.sortedWith(ContainerTitleComparator())
            }

            setList(itemList)
        }
    }

    override fun itemServer(item: ContainerItem): NasServer?
            = NasServerRepository.getInstance().getByUuid(item.deviceUuid)
}
