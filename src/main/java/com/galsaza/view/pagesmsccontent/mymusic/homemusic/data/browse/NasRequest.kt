/*
 * Runs a paged UPnP browse of one container. start sends the first page, each loaded page is
 * appended to a shared NasResponse, and the next page is sent until the response reports no more.
 * Subclasses only build the action for each page. The callback is told of the start, of progress,
 * of success with the accumulated response, or of failure.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse

import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.app.WAApplication
import com.galsaza.model.ContentItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import ha.ProgressResponseCallback
import callback.RequestCallback
import callback.ResultCallback
import org.teleal.cling.controlpoint.ActionCallback
import org.teleal.cling.controlpoint.ControlPoint
import org.teleal.cling.support.model.container.Container

abstract class NasRequest(
    private val server: NasServer,
    private val container: Container,
    requestOne: Boolean,
    private val callback: RequestCallback<in NasResponse>?,
) {
    /**
     * Null when the app has no UPnP service; in that case start neither notifies the callback nor
     * sends anything.
     */
    private val controlPoint: ControlPoint? = WAApplication.instance.upnpService?.controlPoint
    private val response: NasResponse = NasResponse(server, requestOne)

    protected abstract fun createAction(
        server: NasServer,
        container: Container,
        startIndex: Int,
        pageSize: Int,
    ): ActionCallback

    private fun sendRequest(cPoint: ControlPoint) {
        HomeMusicClient.log(
            with(container) {
                "NasRequest.doRequest: title = ${getTitle()}, id = ${getId()}, startIndex = ${response.startIndex}, pageSize = ${response.pageSize}"
            }
        )
        cPoint.execute(
            createAction(server, container, response.startIndex, response.pageSize)
        )
    }

    /**
     * Once any items have arrived, a failure ends the request as a partial success carrying them;
     * only a failure on an empty response reaches the callback as a failure. Example: page 1
     * yields 50 items and page 2 fails, so the callback gets success with 50 items.
     */
    internal fun handleFailure(failure: Throwable): NasRequest {
        HomeMusicClient.log("NasRequest.onFailure.Exception: ${failure.message}")

        if (response.size() != 0) {
            finish()
        } else {
            ResultCallback.notifyFailure(callback, failure)
        }
        return this
    }

    internal fun onLoadMore(data: List<ContentItem>?, totalSize: Int = -1) {
        HomeMusicClient.log("NasRequest.onLoadMore: itemSize = ${ObjectUtils.sizeOf(data)}, totalSize = $totalSize")
        response.add(data, totalSize)

        // add has just updated hasMore and startIndex, so the next request asks for the following
        // page. Progress is reported after that request is sent, and only to callbacks that are a
        // ProgressResponseCallback.
        if (response.hasMore) {
            controlPoint?.let {
                sendRequest(it)
                (callback as? ProgressResponseCallback<NasResponse>)?.onProgress(response)
            }
        } else {
            finish()
        }
    }

    protected fun finish() {
        ResultCallback.notifySuccess(callback, response)
    }

    fun start() {
        controlPoint?.let {
            ResultCallback.notifyStart(callback)
            sendRequest(it)
        }
    }
}
