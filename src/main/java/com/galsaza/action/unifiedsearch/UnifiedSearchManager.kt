/*
 * Holds a map of named search sources and sends each request to them. search forwards a next-page
 * request to one source by its key, and searchAll sends a new query to every source in the map.
 * The map is built lazily on first use and shared by all callers.
 */
package com.galsaza.action.unifiedsearch

import callback2.DataCallback
import torraria.search.TorrariaSearchManager
import search.SearchItem2
import audio.SourceConstants
import com.galsaza.action.unifiedsearch.source.jalsalin.JalsaLinSearchManager
import com.galsaza.action.unifiedsearch.source.localmusic.LocalMusicSearchManager
import com.galsaza.action.unifiedsearch.source.veltabex.CynoLinManager
import com.galsaza.action.unifiedsearch.source.bralavio.BralaVioSearchManager

object UnifiedSearchManager {

    private val searchMapHolder: HashMap<String, UnifiedSearchSource> by lazy {
        val map = hashMapOf(
            "Veltabex" to CynoLinManager.getInstance(),
            "bralaVio" to BralaVioSearchManager.getInstance(),
            "jalsaLin" to JalsaLinSearchManager.getInstance(),
            "Rhapsody" to TorrariaSearchManager.getInstance(),
            SourceConstants.LOCAL to LocalMusicSearchManager.getInstance()
        )
        // Only the remote sources stay in the map, so neither lookups nor searchAll reach the
        // local-music manager.
        map.remove(SourceConstants.LOCAL)
        map
    }

    fun getSearchMap(): HashMap<String, UnifiedSearchSource> {
        return searchMapHolder
    }

    /**
     * An empty key reports an error. A key not in the map does nothing, and the callback is never
     * called.
     */
    fun search(sourceType: String?, pageType: Int, callback: DataCallback) {
        if (sourceType.isNullOrEmpty()) {
            callback.onError(Throwable("sourceType empty"), "")
            return
        }
        val searchSource = searchMapHolder[sourceType]
        searchSource?.loadNextPage(pageType, callback)
    }

    /**
     * Every source gets the same callback, so it fires once per source, in whatever order the
     * sources finish.
     */
    fun searchAll(searchItem: SearchItem2, callback: DataCallback) {
        for (source in searchMapHolder.values) {
            source.search(searchItem, callback)
        }
    }
}
