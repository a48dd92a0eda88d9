/*
 * Supplies NasRequest with UPnP browse actions, one per page, and routes each action's outcome
 * back into the request that owns it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse

import com.galsaza.model.ContentItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import callback.RequestCallback
import org.teleal.cling.model.action.ActionInvocation
import org.teleal.cling.model.message.UpnpResponse
import org.teleal.cling.model.meta.Service
import org.teleal.cling.support.model.container.Container
import upnp.BrowseAction

class NasBrowseRequest(
    service: NasServer,
    container: Container,
    requestOne: Boolean,
    callback: RequestCallback<in NasResponse>?
) : NasRequest(service, container, requestOne, callback) {
    /**
     * NasRequest calls this for every page with the current start index and page size, so a new
     * action is built for each page.
     */
    override fun createAction(
        server: NasServer,
        container: Container,
        startIndex: Int,
        pageSize: Int
    ): BrowseAction {
        return BrowseCallback(
            startIndex,
            pageSize,
            container,
            this,
            server.service
        )
    }

    /**
     * Connects BrowseAction results to the request: a failure becomes a Throwable carrying the
     * default message, and loaded items are passed on together with the action's totalCount.
     */
    private class BrowseCallback(
        startIndex: Int,
        pageSize: Int,
        container: Container,
        val request: NasBrowseRequest,
        service: Service
    ) : BrowseAction(
        service,
        startIndex,
        pageSize, container
    ) {
        override fun failure(
            invocation: ActionInvocation<*>?,
            operation: UpnpResponse?,
            defaultMsg: String?
        ) {
            request.handleFailure(Throwable(defaultMsg))
        }

        /**
         * Returns true, which opts this browse into BrowseAction's retry handling.
         */
        override fun supportRetry(): Boolean {
            return true
        }

        override fun onItemsLoaded(items: ArrayList<*>?) {
            // totalCount goes along with the page so that NasResponse can judge whether more pages
            // remain.
            request.onLoadMore(items as List<ContentItem>?, totalCount)
        }
    }
}
