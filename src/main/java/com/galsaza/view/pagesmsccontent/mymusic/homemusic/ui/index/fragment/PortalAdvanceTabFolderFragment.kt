/*
 * Shows one combined folder list built from several servers, not just the first one passed to the
 * base fragment. loadData empties the shared itemList and shows it, then starts one async browse
 * per server whose isAmp is true. Each result tags its items with that server's uuid, sets
 * itemType to 10 on every non-song item, appends them to itemList and redraws the list. itemServer
 * later uses the stored uuid to find an item's server. Results arrive in completion order, so each
 * server's items follow those of servers that answered earlier.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint
import callback.LoadingCallback
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.ContainerBrowser
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer

open class PortalAdvanceTabFolderFragment @JvmOverloads constructor(
    private val serverList: List<NasServer>? = null,
    item: ContainerItem? = null,
    name: String? = ""
) : AdvanceTabFolderFragment(ObjectUtils.getOrNull(serverList, 0), item, name) {

    /**
     * Shared by all server callbacks; 200 is only the starting capacity, not a limit.
     */
    private val itemList: ArrayList<NasPlayItem> by lazy {
        ArrayList(200)
    }

    override fun itemServer(item: NasPlayItem) = NasServerRepository.getInstance().getByUuid(item.deviceUuid)

    @SuppressLint("CheckResult")
    override fun loadData() {
        if (!isAdded) return
        // Clearing and showing the empty list first drops items from any earlier load before new
        // results arrive.
        itemList.clear()
        setList(itemList)
        // A null serverList, or one with no isAmp servers, leaves the list empty.
        serverList?.filter { it.isAmp }?.forEach {
            loadData(it)
        }
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        loadData()
    }

    private fun loadData(nasServer: NasServer) {
        ContainerBrowser.browseContainerItem(nasServer, IndexClient.foldersNoBookmarkItem, object : LoadingCallback<NasResponse>(loadingView) {
            override fun onSuccess(data: NasResponse) {
                NasPlayItem.from(data.dataByFilter()).let { list ->
                    nasServer.let { s ->
                        list.map {
                            it.apply {
                                // Stored per item so that itemServer can send actions back to the
                                // server that listed it.
                                deviceUuid = s.uuid
                                if (!isSong()) {
                                    itemType = 10
                                }
                            }
                        }
                    }
                }.let {
                    itemList.addAll(it)
                    // The whole accumulated list is set again after each server adds its items.
                    runOnUiThread {
                        setList(itemList)
                    }
                }
            }

            override fun onFailure(failure: Throwable) {
                // A failed server contributes an empty result
                onSuccess(NasResponse())
            }
        })
    }
}
