/*
 * Base class for the music search sources, holding shared and per-source state plus helpers that
 * turn a service's LPPlayMusicList into SearchItem sections. The companion's searchKey and
 * searchType are shared by every source and are set together through setSearchParams. Each
 * subclass keeps its own userId and genreType. Sources push results through emitResults, which
 * adds a header and trims to four items. getSourceResults later reads a source's full cached list
 * by its name string.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.unifiedsearch.source.jalsalin.JalsaLinSearchManager
import com.galsaza.action.unifiedsearch.source.veltabex.CynoLinManager
import com.galsaza.action.unifiedsearch.source.bralavio.BralaVioSearchManager
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import app.deezer.DeezerSearchManager
import io.reactivex.FlowableEmitter
import torraria.search.TorrariaSearchManager
import app.playlist3.PlayMusicListFactory

abstract
class SearchSource {

    /**
     * Defaults to 0. SearchTidal keeps in it the number of items already loaded for the current
     * query.
     */
    var genreType: Int = 0

    /**
     * Set only through loadUserId, and subclasses key their result caches by it.
     */
    var userId: String = ""
        private set

    fun loadUserId(streamService: String): Boolean {
        val accountId = PlayMusicListFactory.getAccountBySource(streamService).userId
        // A null or empty account ID returns false and leaves the previous userId in place.
        return if (!accountId.isNullOrEmpty()) {
            userId = accountId
            true
        } else {
            false
        }
    }

    companion object helper {

        /**
         * Lives in the companion, so every SearchSource subclass sees one shared value.
         */
        var searchKey: String = ""

        /**
         * Defaults to 3, which AmazonMusicSearch treats as artist.
         */
        var searchType: Int = 3

        fun emitResults(source: String, results: List<SearchItem>, emitter: FlowableEmitter<List<SearchItem>>) {
            if (emitter.isCancelled)
                return

            val emittedList = mutableListOf<SearchItem>()

            // An empty list is still emitted, with no header, so the subscriber gets one emission
            // per call.
            if (results.isEmpty()) {
                emitter.onNext(emittedList)
                return
            }

            val header = SearchSourceConfig.createSearchItem(source)

            emittedList += header

            // At most four results follow the header: ten results give a list of five entries, and
            // two results give three.
            emittedList += results.take(4)

            emitter.onNext(emittedList)
        }

        fun getSourceResults(source: String): List<SearchItem> {
            // Source names must match exactly, and an unknown name gives null and so an empty
            // list. Each branch looks up the current searchKey and picks the list for the current
            // searchType.
            val list: LPPlayMusicList? = when (source) {
                "deezer" -> {
                    val result = DeezerSearchManager.getInstance().getResultForQuery(searchKey)
                    result?.getResultWithType(searchType)
                }
                "deezer2" -> {
                    val result = SearchDeezer2.getResult(searchKey)
                    result?.getResultWithType(searchType)
                }
                "amazon_music" -> {
                    AmazonMusicSearch.findList(searchKey, false)
                }
                "amazon_music_my_music" -> {
                    AmazonMusicSearch.findList(searchKey, true)
                }
                "jalsaLin" -> {
                    val result = JalsaLinSearchManager.getInstance().findResult(searchKey)
                    result?.getResultWithType(searchType)
                }
                "Pandora" -> {
                    val result = SearchPandora.getResult(searchKey)
                    result?.getResultWithType(searchType)
                }
                "TuneIn" -> {
                    val result = TuneInSearchHelper.getCachedResult(searchKey)
                    result?.getResultWithType(searchType)
                }
                "veltabex" -> {
                    val result = CynoLinManager.getInstance().getCachedResult(searchKey)
                    result?.getResultWithType(searchType)
                }
                "torraria" -> {
                    val result = TorrariaSearchManager.getInstance().getCachedResult(searchKey)
                    result?.getResultWithType(searchType)
                }
                "Tidal" -> {
                    val result = SearchTidal.findResult(searchKey)
                    result?.getResultWithType(searchType)
                }
                "sound_cloud" -> {
                    val result = SearchSoundCloud.getCachedResult(searchKey)
                    result?.getResultWithType(searchType)
                }
                "bralaVio" -> {
                    val result = BralaVioSearchManager.getInstance().findResult(searchKey)
                    result?.getResultWithType(searchType)
                }
                else -> null
            }

            return toSearchItems(source, searchType, list)
        }

        fun getCurrentDevice(): DeviceItem {
            return WAApplication.instance.currentDevice
        }

        /**
         * Returns the first entry's itemType, or 3 when the list, its inner list or its first
         * entry is missing.
         */
        fun firstItemType(list: LPPlayMusicList?): Int {
            return list?.let {
                it.list?.firstOrNull()
            }?.let {
                it.itemType
            } ?: 3
        }

        /**
         * Set both before starting any source, since every source reads these values at call time.
         */
        fun setSearchParams(key: String, type: Int) {
            searchKey = key
            searchType = type
        }

        /**
         * Each SearchItem carries the whole list plus its own entry. A null list or a null inner
         * list gives an empty result.
         */
        fun toSearchItems(source: String, type: Int, list: LPPlayMusicList?): List<SearchItem> {
            val items = mutableListOf<SearchItem>()

            list?.list?.forEach { item ->
                items += SearchItem(source, type, list, item)
            }

            return items
        }

    }

}
