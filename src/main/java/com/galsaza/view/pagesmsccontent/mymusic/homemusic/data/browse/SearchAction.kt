/*
 * Runs one UPnP search page for a SearchRequest, asking for all properties from startIndex for
 * count items, and hands the results or the failure message back to that request.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse

import com.galsaza.model.ContentItem
import org.teleal.cling.model.action.ActionInvocation
import org.teleal.cling.model.message.UpnpResponse
import org.teleal.cling.model.meta.Service
import upnp.SearchCallback
import java.util.ArrayList

internal class SearchAction(
	startIndex: Int,
	count: Int,
	private val request: SearchRequest, service: Service, containerID: String?, criteria: String
) : SearchCallback(
	service, containerID, criteria, "*",
	startIndex, count, ""
) {
	override fun handleResult(result: ArrayList<Any?>) {
		request.onLoadMore(result as List<ContentItem>)
	}

	override fun failure(
		invocation: ActionInvocation<*>?,
		operation: UpnpResponse?,
		defaultMessage: String?
	) {
		// The failure message is wrapped in a plain Throwable; the invocation and response are
		// dropped.
		request.handleFailure(Throwable(defaultMessage))
	}
}
