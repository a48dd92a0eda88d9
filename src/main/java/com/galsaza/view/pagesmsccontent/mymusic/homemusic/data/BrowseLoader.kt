/*
 * Fetches the children of a container on a NAS server and opens the matching page: a track list
 * when the response has items, otherwise a container page. load() starts a plain or id-filtered
 * browse and passes itself as the callback. Both outcomes end in handleResponse, so a page opens
 * even after a failure. The optional callback hears the result only after navigation has been
 * started.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data

import androidx.fragment.app.Fragment
import com.zentalia.view.loadingview.LoadingView
import com.zentalia.wiimu.common.app.fromFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.ContainerBrowser
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.BookmarkListener
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasContainerFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasMusicTrackFragment
import callback.RequestCallback
import callback.LoadingCallback
import utils.AppUtils2

/**
 * startBrowse passes its containerId here as mode.
 */
internal class BrowseLoader(
    private val fragment: Fragment,
    private val server: NasServer,
    private val parent: ContainerItem,
    private val items: List<ContainerItem>?,
    private val adapter: BookmarkListener?,
    private val mode: Int, private val callback: RequestCallback<in NasResponse>?
) : LoadingCallback<Any>(LoadingView.fromFragment(fragment)) {
    /**
     * When AppUtils2.isEmpty reports items as null or empty, every child of parent is requested;
     * otherwise the request is limited to the ids that ContainerItem.toIds takes from items.
     */
    fun load() {
        if (AppUtils2.isEmpty(items)) {
            ContainerBrowser.browseContainerItem(server, parent, this)
        } else {
            ContainerBrowser.browseContainerItemFiltered(server, parent, ContainerItem.toIds(items), this)
        }
    }

    fun handleResponse(nasResponse: NasResponse) {
        // hasItem picks the page: tracks go to NasMusicTrackFragment with the bookmark listener,
        // and anything else goes to NasContainerFragment as containers under parent.
        if (nasResponse.hasItem()) {
            NasMusicTrackFragment.go(
                fragment, server, parent,
                NasPlayItem.from(nasResponse.dataByFilter()), adapter, mode
            )
        } else {
            NasContainerFragment.goPageContainer(
                fragment, server, parent, ContainerItem.from(parent, nasResponse.dataByFilter()), mode
            )
        }
        // This also runs on the failure path, so the callback gets onSuccess with the empty
        // response before it gets onFailure.
        callback?.onSuccess(nasResponse)
    }

    override fun onFailure(t: Throwable) {
        // An empty response still opens whichever page hasItem chooses for it, so the user is not
        // left on the previous screen.
        handleResponse(NasResponse())
        callback?.onFailure(t)
    }

    override fun onSuccess(result: Any?) {
        // The cast requires a NasResponse; a null or any other type throws here before any
        // navigation.
        handleResponse(result as NasResponse)
    }
}
