/*
 * Portal version of the advanced index view: the superclass gets one entry from the server list,
 * but the count query and every tab it creates use the whole list. loadCountResult queries
 * IndexManager inside withIO and shows the root view only when the count is not empty.
 * newTabFragment maps a tab type to a portal tab class.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.withIO
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.setVisible
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView

class IndexAdvanceOfPortalFragment @JvmOverloads constructor(serverList: List<NasServer>? = null, item: ContainerItem? = null) :
    IndexAdvanceFragment(ObjectUtils.getOrNull(serverList, 0), item) {

    protected val serverList = serverList

    @SuppressLint("CheckResult")
    override fun loadCountResult() {

        // Returns early when the fragment is not attached, so no query starts and viewBinding is
        // not touched afterwards.
        if (!isAdded)
            return

        launchGlobal {
            // Only the IndexManager call runs in withIO; its result then sets visibility, so an
            // empty count hides the whole root view.
            val count = withIO {
                IndexManager.getInstance().getCountResult(serverList)
            }

            viewBinding.root.setVisible(!count.isEmpty())
        }
    }

    override fun newTabFragment(
        server: NasServer?,
        item: ContainerItem?,
        title: String,
        type: Int
    ): HomeMusicBrowseView {
        // Type 5 gets the track tab and 10 the folder tab; any other value, unknown ones included,
        // gets the container tab, which also receives the type.
        return when (type) {
            5 -> {
                PortalAdvanceTabMusicTrackFragment(serverList, item, title)
            }

            10 -> {
                PortalAdvanceTabFolderFragment(serverList, item, title)
            }

            else -> {
                PortalAdvanceTabContainerFragment(serverList, item, title, type)
            }
        }
    }

}
