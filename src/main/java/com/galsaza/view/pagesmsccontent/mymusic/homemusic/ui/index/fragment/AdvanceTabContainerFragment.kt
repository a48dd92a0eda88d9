/*
 * Builds a sorted list of containers for the fragment's server and passes it to setList, picking
 * the source from itemType. loadData runs the IndexClient fetch and sort inside the block given to
 * runWithContext, then hands the result to setList. onInitView calls loadData only after the base
 * setup. search goes through the shared HomeMusicBrowseView defaults.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.runWithContext
import utils.AppUtils2
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabContainerFragment

open class AdvanceTabContainerFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    query: String? = "",
    index: Int = -1
) : TabContainerFragment(server, item, query, index, true) , HomeMusicBrowseView {

    @SuppressLint("CheckResult")
    override fun loadData() {
        // Stops here while the fragment is not attached, so nothing is loaded or set.
        if (!isAdded) return
        launchGlobal {
            val value = runWithContext {
                // Type 1 wraps folders through ContainerItem.from, 3 turns a null artist result
                // into an empty list, and any other type besides 1, 2, 3 or 9 gives an empty list.
                val list: Collection<ContainerItem> = when (itemType) {
                    1 -> ContainerItem.from(IndexClient.getFolders(nasServer))
                    2 -> IndexClient.getAlbumList2(nasServer)
                    3 -> IndexClient.getArtists(nasServer) ?: emptyList()
                    9 -> IndexClient.getGenreList2(nasServer)
                    else -> emptyList()
                }
                // Items are ordered by AppUtils2.sortKey of their titles, not the raw titles, and
                // items with equal keys keep their fetched order.
                list.asSequence()
                    .sortedWith { o1, o2 ->
                        compareValues(AppUtils2.sortKey(o1.title), AppUtils2.sortKey(o2.title))
                    }.toList()
            }
            setList(value)
        }
    }

    override fun search(query: String) {
        HomeMusicBrowseView.BrowseViewDefaults.applySearch(this, query)
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        // This runs after super.onInitView, so the base view setup is done before any list is set.
        loadData()
    }
}
