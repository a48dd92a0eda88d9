/*
 * Entry points that start browse and search requests against a NAS server and send their results
 * to a RequestCallback. Item-based calls first convert a ContainerItem into a Container. Filtered
 * browsing may run a BatchRequestOne before the normal browse, while deep browsing and searching
 * use their own request objects. Each request is started as soon as it is built.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.NasModelUtils
import callback.DeviceJsonCallback
import callback.RequestCallback
import callback.ResultCallback
import org.teleal.cling.support.model.container.Container
import utils.AppUtils2

object ContainerBrowser {
    @JvmStatic
    fun browseContainerItem(
        service: NasServer,
        container: ContainerItem,
        callback: RequestCallback<in NasResponse>?
    ) {
        val c = container.toContainer()
        // The caller's callback is wrapped in a DeviceJsonCallback whose onFailure override only
        // defers to the base class.
        browseContainer(service, c, object : DeviceJsonCallback<NasResponse>(callback) {
            override fun onFailure(e: Throwable?) {
                super.onFailure(e)
            }
        })
    }

    @JvmStatic
    fun browseContainerItemFiltered(
        service: NasServer,
        container: ContainerItem,
        filterItems: List<String>?,
        callback: RequestCallback<in NasResponse>?
    ) {
        val c = container.toContainer()
        browseContainerWithItems(service, c, filterItems, object : DeviceJsonCallback<NasResponse>(callback) {
            override fun onFailure(e: Throwable?) {
                super.onFailure(e)
            }
        })
    }

    @JvmStatic
    fun browseContainer(service: NasServer, container: Container, callback: RequestCallback<in NasResponse>?) {
        // Passing false gives a plain browse; browseContainerDeep builds the same request with
        // true.
        val request = NasBrowseRequest(service, container, false, callback)
        request.start()
    }

    @JvmStatic
    fun browseContainerWithItems(
        service: NasServer,
        container: Container,
        containerIds: List<String>?,
        callback: RequestCallback<in NasResponse>?
    ) {
        var filteredList: List<String>
        // Null or empty ids leave the list empty, which falls through to a plain browse below.
        if (containerIds.isNullOrEmpty()) {
            filteredList = emptyList()
        } else {
            val modelName = service.modelName
            // Only Windows player sharing models get the batch pre-request, and other models
            // browse directly. For example, ids [a, b, c, d, e] become [a, c, e].
            filteredList = if (!NasModelUtils.isWindowsPlayerSharing(modelName)) {
                emptyList()
            } else {
                // Only the entries at even positions are requested
                containerIds.filterIndexed { index, _ -> index % 2 == 0 }
            }
        }

        if (AppUtils2.isEmpty(filteredList)) {
            browseContainer(service, container, callback)
        } else {
            // The batch runs first. The browse starts only after the batch succeeds; if the batch
            // fails, its error goes to callback and no browse happens.
            BatchRequestOne(
                service,
                filteredList,
                object : ResultCallback<NasResponse?> {
                    override fun onFailure(error: Throwable?) {
                        if (callback != null) callback.onFailure(error)
                    }

                    override fun onSuccess(response: NasResponse?) {
                        // The batch response is ignored; its success only triggers the ordinary
                        // browse.
                        browseContainer(service, container, callback)
                    }
                },
            ).start()
        }
    }

    @JvmStatic
    fun browseContainerDeep(service: NasServer, container: Container, callback: RequestCallback<in NasResponse>?) {
        val request = NasBrowseRequest(service, container, true, callback)
        request.start()
    }

    @JvmStatic
    fun searchContainer(service: NasServer, type: Int, keyword: String, callback: RequestCallback<in NasResponse>?) {
        // A search always starts from the server's own container from toContentItem, not one given
        // by the caller.
        val container = service.toContentItem().container
        val request = SearchRequest(service, container, keyword, type, callback)
        request.start()
    }
}
