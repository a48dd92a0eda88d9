/*
 * Browses a list of container ids one after another on one NasServer, and acts as its own callback
 * so that each finished browse starts the next. It reports to the outer callback only after the
 * list runs out, passing the last container's response or failure.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse

import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import callback.ResultCallback
import org.teleal.cling.support.model.container.Container
import utils.AppUtils2

class BatchRequestOne(
    private val service: NasServer,
    private val containerIds: List<String>,
    private val callback: ResultCallback<in NasResponse?>?
) : ResultCallback<Any?> {
    /**
     * Position of the next id to browse; it moves forward before each browse call.
     */
    private var index = 0

    /**
     * Returns the id just started, or null once past the end. Example: for ids [a, b], start
     * browses a, a's result starts b, and b's success finds no id left and forwards b's response.
     * An empty list never reaches the outer callback.
     */
    private fun requestNext(): String? {
        val containerId = ObjectUtils.getOrNull(containerIds, index)

        containerId?.let {
            index++
            val container = Container()
            container.setId(containerId)
            ContainerBrowser.browseContainerDeep(
                service, container, this
            )

            AppUtils2.log("NasRequest.BatchRequestOne.doNext: nextIndex = ${index}; containerId = ${containerId}")
        }
        return containerId
    }


    fun handleResponse(response: NasResponse?) {
        requestNext().let {
            if (it == null) {
                callback?.onSuccess(response)
            }
        }
    }

    fun start() {
        requestNext()
    }

    override fun onFailure(e: Throwable?) {
        requestNext().let {
            if (it == null) {
                callback?.onFailure(e)
            }
        }
    }

    override fun onSuccess(obj: Any?) {
        handleResponse(obj as NasResponse?)
    }

}
