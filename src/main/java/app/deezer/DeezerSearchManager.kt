/*
 * Searches Deezer for the signed-in user and pages through the results, with a small per-user
 * cache and step-wise retries. A search runs on an RxJava io thread and passes through four
 * requests: the user's list URL, an entry with id "search", a page for all result types, and the
 * sub-entry for the requested type. Each network step retries through its own counter field. The
 * last successful step stores the query, pagination and type, which loadNextPage later reuses.
 * Because the instance is a shared singleton, these fields and counters are shared by every search
 * in progress.
 */
package app.deezer

import account.AccountManager
import account.DeezerApi
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.EncodeUtils
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.deezer.DeezerPlayItem
import com.galsaza.action.unifiedsearch.UnifiedSearchSource
import com.galsaza.action.unifiedsearch.model.UnifiedSearchResult
import com.galsaza.model.deezer.DeezerEntry
import com.galsaza.model.deezer.DeezerUserInfoItem
import com.galsaza.model.deezer.Pagination
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerAlbumDetail
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerArtistDetail
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerPlaylistDetail
import converter.DeezerMusicListMapper
import callback2.DataCallback
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import search.SearchItem2
import search.SearchResult2
import v4.AppContext

class DeezerSearchManager : UnifiedSearchSource() {

    /**
     * Keyed by user name, then by query; cacheSearchResult keeps at most one query per user.
     */
    private val resultsByUser: MutableMap<String, MutableMap<String, UnifiedSearchResult>> = mutableMapOf()

    /**
     * Set by the last successful type fetch or page load; its next link drives loadNextPage.
     */
    private var pagination: Pagination? = null
    private var query: String? = null
    private var searchType: Int = 0
    /**
     * Retry counters: each failure increments one, and a step is retried while it is still 3 or
     * less, so a step makes at most 4 attempts before the error goes to the emitter.
     */
    private var userRetries: Int = 0

    private var allRetries: Int = 0
    private var entryRetries: Int = 0

    /**
     * Filled in by searchUser before any cache lookup, so cache reads and writes use the current
     * login.
     */
    private var userName: String = ""

    private fun searchWithEntry(item: SearchItem2, entry: DeezerEntry, emitter: ObservableEmitter<SearchResult2>) {
        // Resets here so the all-types page gets its full retry budget on each new search.
        allRetries = 0

        fetchSearchPage(item.query, entry, object : DeezerCallback {
            override fun onEntry(result: DeezerEntry?) {
                val list: List<DeezerEntry>? = result?.content?.entries

                // Picks which sub-entry id to follow from the search type: 5 track, 3 artist, 2
                // album, 1 playlist; any other value ends the search with an error.
                when (item.searchType) {
                    5 -> {
                        val trackEntry: DeezerEntry? = findEntryById(list, "search.track")
                        Logger2.error("Music-Search", "$logTag:Deezer search track: ${trackEntry?.url}")
                        setEntryRetries(0)
                        fetchEntryWithRetry(item, trackEntry, "search.track", emitter)
                    }
                    3 -> {
                        val artistEntry: DeezerEntry? = findEntryById(list, "search.artist")
                        Logger2.error("Music-Search", "$logTag:Deezer search artist: ${artistEntry?.url}")
                        setEntryRetries(0)
                        fetchEntryWithRetry(item, artistEntry, "search.artist", emitter)
                    }
                    2 -> {
                        val albumEntry: DeezerEntry? = findEntryById(list, "search.album")
                        Logger2.error("Music-Search", "$logTag:Deezer search albums: ${albumEntry?.url}")
                        setEntryRetries(0)
                        fetchEntryWithRetry(item, albumEntry, "search.album", emitter)
                    }
                    1 -> {
                        val playlistEntry: DeezerEntry? = findEntryById(list, "search.playlist")
                        Logger2.error("Music-Search", "$logTag:Deezer search playlist: ${playlistEntry?.url}")
                        setEntryRetries(0)
                        fetchEntryWithRetry(item, playlistEntry, "search.playlist", emitter)
                    }
                    else -> {
                        onError(Throwable("Deezer search others"))
                    }
                }
            }

            override fun onError(e: Throwable?) {
                // Wraps the cause in a new Throwable before it reaches the emitter.
                emitter.onError(Throwable(e))
            }
        })
    }

    private fun fetchSearchPage(query: String, entry: DeezerEntry, callback: DeezerCallback) {
        // The placeholder is filled with the URL-encoded query, giving a URL of the form
        // entry.url?t=all&q=<encoded query>.
        val link = entry.url + "?t=all&q=%s"

        val fiHref: String = String.format(link, EncodeUtils.urlEncode(query))
        DeezerApi.fetchEntry(fiHref, object : DeezerApi.ResultCallback<DeezerEntry> {
            override fun onSuccess(result: DeezerEntry?) {
                // A page whose title lacks the query counts as a failure and is retried. A null
                // result or null title makes the comparison false, so such a page is passed on
                // unchanged.
                if (result?.title?.contains(query) == false) {
                    onFailure(Throwable("Deezer search all empty"))
                } else {
                    callback.onEntry(result)
                }
            }

            override fun onFailure(e: Throwable?) {
                // Retries by calling itself again; the counter is not reset between these calls.
                allRetries++
                if (allRetries <= 3) {
                    fetchSearchPage(query, entry, callback)
                } else {
                    callback.onError(e)
                }
            }
        })
    }

    /**
     * Fetches the type-specific result page, maps it to a music list and emits it. The id argument
     * is only handed on to retries.
     */
    private fun fetchEntryWithRetry(item: SearchItem2, resultEntry: DeezerEntry?, id: String, emitter: ObservableEmitter<SearchResult2>) {
        DeezerApi.fetchEntry(resultEntry?.url, object : DeezerApi.ResultCallback<DeezerEntry> {
            override fun onSuccess(result: DeezerEntry?) {
                // These fields are written only on success, so loadNextPage keeps the last
                // successful search even when a later search fails.
                this@DeezerSearchManager.query = item.query
                this@DeezerSearchManager.pagination = result?.content?.pagination
                this@DeezerSearchManager.searchType = item.searchType

                val searchResult = SearchResult2()
                searchResult.list = DeezerMusicListMapper.toMusicList(query, result, searchType)
                // Sets headType from the requested search type so the list header reflects the
                // type that was searched.
                searchResult.list?.header?.headType = item.searchType
                cacheSearchResult(query, searchResult.list)
                searchResult.source = "Deezer" // Deezer search result
                emitter.onNext(searchResult)
            }

            override fun onFailure(e: Throwable) {
                entryRetries++
                if (entryRetries <= 3) {
                    fetchEntryWithRetry(item, resultEntry, id, emitter)
                } else {
                    emitter.onError(e)
                }
            }
        })
    }

    /**
     * Null or empty queries are not cached. An existing result for the same query is updated in
     * place through setResultWithType.
     */
    private fun cacheSearchResult(query: String?, list: LPPlayMusicList?) {
        if (query.isNullOrEmpty()) {
            return
        }

        var result: UnifiedSearchResult? = getResultForQuery(query)
        if (result == null) {
            result = UnifiedSearchResult()
        }
        result.setResultWithType(list)
        // Replaces the user's whole map with a single-entry map. For example, after caching "a"
        // and then "b", getResultForQuery("a") returns null.
        resultsByUser[userName] = mutableMapOf(query to result)
    }

    /**
     * Entry point of the request chain. It checks the login, then the cache, and only then goes to
     * the network.
     */
    private fun searchUser(item: SearchItem2, emitter: ObservableEmitter<SearchResult2>) {
        val userInfo: DeezerUserInfoItem? = AccountManager.getInstance().getDeezerUserInfo()
        // Ends the search without any network call when no user name is present.
        if (userInfo?.user_name.isNullOrEmpty()) {
            Logger2.error("Music-Search", "$logTag:search:user not login")
            emitter.onError(Throwable("Deezer user not login"))
            return
        }

        userName = userInfo?.user_name ?: ""

        // A cached hit needs both the query and a list for this search type; a hit is emitted at
        // once and skips all requests.
        val result = getResultForQuery(item.query)

        if (result != null && result.getResultWithType(item.searchType) != null) {
            val searchResult = SearchResult2()
            searchResult.list = result.getResultWithType(item.searchType)
            searchResult.source = "Deezer" // Deezer search result
            emitter.onNext(searchResult)
            return
        }

        // Loads the user's entry list, which must contain an entry whose id is "search".
        DeezerApi.fetchEntry(userInfo?.list_url, object : DeezerApi.ResultCallback<DeezerEntry> {
            override fun onSuccess(result: DeezerEntry?) {
                val entries: List<DeezerEntry>? = result?.content?.entries
                if (entries.isNullOrEmpty()) {
                    onFailure(Throwable("Deezer search entry empty"))
                    return
                }

                // Both an empty entry list and a missing "search" entry go through onFailure, so
                // they use the same retry path.
                val resultEntry: DeezerEntry? = findEntryById(entries, "search")
                if (resultEntry == null) {
                    onFailure(Throwable("Deezer search single entry empty"))
                    return
                }

                searchWithEntry(item, resultEntry, emitter)
            }

            override fun onFailure(e: Throwable?) {
                userRetries++
                if (userRetries <= 3) {
                    // A retry runs the whole of searchUser again, including the login and cache
                    // checks.
                    searchUser(item, emitter)
                } else {
                    // Only the message text of the last failure is kept in the new Throwable.
                    emitter.onError(Throwable(e?.localizedMessage.toString()))
                }
            }
        })
    }

    /**
     * Returns the first entry whose id matches, ignoring case; for example "Search.Track" matches
     * "search.track". Returns null for a null or empty list.
     */
    private fun findEntryById(entries: List<DeezerEntry>?, id: String): DeezerEntry? {
        if (entries.isNullOrEmpty()) {
            return null
        }
        for (entry in entries) {
            val currentId: String = entry.id
            if (currentId.equals(id, ignoreCase = true)) {
                return entry
            }
        }
        return null
    }

    private fun searchAsync(searchItem: SearchItem2, callback: DataCallback) {
        Observable.create<SearchResult2> { emitter ->
            userRetries = 0
            searchUser(searchItem, emitter)
        }
            .subscribeOn(Schedulers.io()) // Run on a background thread
            .subscribe(object : Observer<SearchResult2> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(result: SearchResult2) {
                    Logger2.error("Music-Search", "$logTag:search deezer success")
                    callback.onSuccess(result)
                }

                override fun onError(e: Throwable) {
                    callback.onError(e, "Deezer")
                    Logger2.error("Music-Search", "$logTag:search deezer error: ${e.localizedMessage}")
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Only DeezerPlayItem values are handled. The converted entry's id, compared ignoring case,
     * selects a detail screen or direct playback; any other id does nothing.
     */
    fun openResultDetail(header: LPPlayHeader?, account: LPAccount?, item: LPPlayItem?, position: Int, sourceFragment: Fragment?) {
        if (item is DeezerPlayItem) {
            val entry: DeezerEntry = item.covert2DeezerEntry()
            val id = entry.id ?: ""

            // Artist, album and playlist ids open their detail fragment through replaceFragment
            // with true as the third argument.
            if (id.equals("artist", ignoreCase = true)) {
                val fragment = FragDeezerArtistDetail()
                fragment.setArtistEntry(entry)
                FragmentNavigator.replaceFragment(sourceFragment, fragment, true)
            } else if (id.equals("album", ignoreCase = true)) {
                val fragment = FragDeezerAlbumDetail()
                fragment.setAlbumEntry(entry)
                FragmentNavigator.replaceFragment(sourceFragment, fragment, true)
            } else if (id.equals("playlist", ignoreCase = true)) {
                val fragment = FragDeezerPlaylistDetail()
                fragment.setPlaylistEntry(entry)
                FragmentNavigator.replaceFragment(sourceFragment, fragment, true)
            } else if (id.equals("track", ignoreCase = true)) {
                val list = LPPlayMusicList()
                // Only the tapped track is queued, so the index points at that single item.
                list.list = listOf<LPPlayItem>(item)
                list.header = header
                list.account = account
                list.index = 0
                // Starts playback from the activity of the source fragment, passing the list with
                // its header and account and the tapped item's track id.
                AppContext.accountService.playTrack(sourceFragment?.activity, list, item.trackId)
            }
        }
    }

    fun setAllRetries(retries: Int) {
        this.allRetries = retries
    }

    fun setEntryRetries(retries: Int) {
        this.entryRetries = retries
    }

    /**
     * The nextPage argument is not used; the next page comes from the stored pagination link,
     * together with the stored query and search type.
     */
    override fun loadNextPage(nextPage: Int, callback: DataCallback) {
        // Returns without calling the callback when no search has succeeded yet.
        if (this@DeezerSearchManager.query == null) {
            return
        }

        DeezerApi.fetchEntries(pagination?.next, true, object : DeezerApi.EntryListener<DeezerEntry> {
            override fun onSuccess(result: DeezerEntry?, endPath: Boolean) {
                // Replacing the pagination here moves the next call on to the following page.
                this@DeezerSearchManager.pagination = result?.content?.pagination
                val searchResult = SearchResult2()
                searchResult.list = DeezerMusicListMapper.toMusicList(this@DeezerSearchManager.query, result, searchType)
                val cached = getResultForQuery(this@DeezerSearchManager.query)
                // Adds the new page to the cached result for the stored query, if one is still
                // cached.
                cached?.loadMore(searchResult.list)
                searchResult.source = "Deezer" // Deezer search result
                callback.onSuccess(searchResult)
            }

            override fun onFailure(e: Throwable, endPath: Boolean) {
                callback.onError(e, "Deezer")
            }
        })
    }

    override fun search(searchItem: SearchItem2, callback: DataCallback) {
        // When Deezer is disabled, the callback gets an error and no thread or request is started.
        if (LocalMusicHelper.isServiceDisabled("Deezer", null)) {
            callback.onError(Throwable("Deezer is disabled"), "Deezer")
            return
        }
        searchAsync(searchItem, callback)
    }

    /**
     * Looks up the cache only under the current userName, so results from another login are not
     * returned.
     */
    fun getResultForQuery(query: String?): UnifiedSearchResult? {
        return resultsByUser[userName]?.get(query)
    }

    fun getAllRetries(): Int {
        return allRetries
    }

    fun getEntryRetries(): Int {
        return entryRetries
    }

    companion object {
        val logTag = "DeezerSearchManager"
        /**
         * Created once when the companion is initialised; getInstance always returns this same
         * object, so every caller shares its state.
         */
        private val INSTANCE = DeezerSearchManager()

        fun getInstance(): DeezerSearchManager {
            return INSTANCE
        }
    }
}
