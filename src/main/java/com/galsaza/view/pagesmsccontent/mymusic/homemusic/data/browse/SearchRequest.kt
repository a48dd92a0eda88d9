/*
 * A NasRequest that searches instead of browsing, turning a numeric type and a keyword into a UPnP
 * search-criteria string. createAction builds one SearchAction for each startIndex/count window,
 * and that action reports its results and failures back to this request.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import callback.RequestCallback
import org.teleal.cling.support.model.container.Container
import upnp.SearchCallback

internal class SearchRequest(
	server: NasServer,
	container: Container,
	private var keyword: String,
	private var type: Int,
	callback: RequestCallback<in NasResponse>?,
) : NasRequest(server, container,false, callback) {

	/**
	 * Types 1, 2, 3 and 5 give playlist, album, artist and audio-item searches that match with
	 * contains, and any other type gives an empty string. For example, type 1 with the keyword
	 * rock searches playlist titles containing rock.
	 */
	private fun buildCriteria(type: Int, keyword: String?): String {
		when (type) {
			2 -> {
				return "upnp:class = \"object.container.album.musicAlbum\" and (upnp:album contains \"" + keyword + "\" or dc:title contains \"" + keyword + "\" or upnp:artist contains \"" + keyword + "\")"
			}

			1 -> {
				return "upnp:class = \"object.container.playlistContainer\" and dc:title contains \"" + keyword + "\""
			}

			3 -> {
				return "upnp:class = \"object.container.person.musicArtist\" and (upnp:artist contains \"" + keyword + "\" or dc:title contains \"" + keyword + "\")"
			}

			5 -> {
				return "upnp:class derivedfrom \"object.item.audioItem\" and (dc:title contains \"" + keyword + "\" or upnp:artist contains \"" + keyword + "\" or dc:creator contains \"" + keyword + "\")"
			}

			else -> {
				return ""
			}
		}
	}

	override fun createAction(
		server: NasServer,
		container: Container,
		startIndex: Int,
		count: Int
	): SearchCallback {
		val service = server.service
		val containerId = container.getId()
		// Backslashes and quotes are escaped so the keyword stays inside its string literal
		val criteria = buildCriteria(this.type, this.keyword.replace("\\", "\\\\").replace("\"", "\\\""))
		// The action keeps a reference to this request so it can deliver each page.
		val result = SearchAction(startIndex, count, this, service, containerId, criteria)

		return result
	}
}
