/*
 * Lists the contents of the fixed IndexClient.foldersNoBookmarkItem container on the server found
 * in NasServerRepository by the fragment's server uuid. loadData browses that container through
 * ContainerBrowser, with a LoadingCallback tied to loadingView. Success and failure both go to
 * handleResponse; a failure is passed in as an empty NasResponse. handleResponse turns the
 * filtered data into NasPlayItems, sets non-songs to item type 10, keeps them in mOriginList and
 * then calls setList through runOnUiThread. itemParent and itemServer give each item that same
 * container and server.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint
import callback.LoadingCallback
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.ContainerBrowser
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabMusicTrackFragment

open class AdvanceTabFolderFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    query: String? = ""
) : TabMusicTrackFragment(server, item, query) , HomeMusicBrowseView {

    /**
     * This is looked up again on every read, and it is null when nasServer is null or the
     * repository has no server with that uuid.
     */
    private val realServer: NasServer?
        get() = NasServerRepository.getInstance().getByUuid(nasServer?.uuid)

    override fun itemParent(item: NasPlayItem): ContainerItem? {
        return IndexClient.foldersNoBookmarkItem
            .also {
                // Each call prepends parentContainer's title and ":" to the shared container
                // object's title, then returns that same object whatever item is passed.
                it.title = parentContainer?.title + ":" + it.title
            }
    }

    override fun itemServer(item: NasPlayItem): NasServer? {
        return realServer
    }

    /**
     * Holds the last list built by handleResponse and stays null until the first response arrives.
     */
    protected var mOriginList: List<NasPlayItem>? = null

    @SuppressLint("CheckResult")
    override fun loadData() {
        if (!isAdded) return
        val nasServer: NasServer? = nasServer
        if (nasServer == null) return
        // Returns without loading when the repository cannot resolve the server by uuid.
        val realServer = realServer ?: return
        val item = IndexClient.foldersNoBookmarkItem
        ContainerBrowser.browseContainerItem(realServer, item,
            object : LoadingCallback<NasResponse>(loadingView) {

                override fun onSuccess(data: NasResponse) {
                    handleResponse(data)
                }

                override fun onFailure(failure: Throwable) {
                    // On failure an empty NasResponse goes through the same path, so the list is
                    // replaced rather than left with old entries.
                    handleResponse(NasResponse())
                }

                private fun handleResponse(data: NasResponse) {
                    mOriginList = NasPlayItem.from(data.dataByFilter()).map {
                        it.also {
                            if (!it.isSong) {
                                // entries that are not songs get item type 10
                                it.itemType = 10
                            }
                        }
                    }
                    // setList is called through runOnUiThread, after mOriginList has already been
                    // assigned.
                    runOnUiThread {
                        setList(mOriginList)
                    }
                }
            })
    }

    override fun search(query: String) {
        HomeMusicBrowseView.BrowseViewDefaults.applySearch(this, query)
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        loadData()
    }

}
