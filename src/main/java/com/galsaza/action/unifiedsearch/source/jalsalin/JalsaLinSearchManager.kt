/*
 * Searches one streaming service for a keyword and result type and reports each page as a
 * SearchResult2 through a DataCallback. search resolves the device's uuid and calls initSearch,
 * which runs runSearch on an RxJava IO thread. runSearch checks the login and serves a cached
 * first page when it can. Otherwise it sends the request by type to one of four fetch methods, and
 * each of these passes the returned items to emitSearchPage. emitSearchPage caches the page and
 * stores the item with the advanced offset that loadNextPage reuses. All this state lives in a
 * single shared instance, so a new search replaces the previous one.
 */
package com.galsaza.action.unifiedsearch.source.jalsalin

import androidx.fragment.app.FragmentActivity
import app.playlist3.PlayMusicListFactory
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction
import com.galsaza.action.unifiedsearch.UnifiedSearchSource
import com.galsaza.action.unifiedsearch.model.UnifiedSearchResult
import com.galsaza.app.WAApplication
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.model.newiheartradio.JalsaLinUserInfo
import com.galsaza.service.UpnpDeviceManager
import callback2.DataCallback
import converter.JalsaLinMusicListMapper
import settings.ExplicitContentSetting
import iheart.JalsaLinHelper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import search.SearchItem2
import search.SearchResult2
import v4.AppContext

class JalsaLinSearchManager : UnifiedSearchSource() {
    companion object {
        /**
         * Set by search from the chosen device and read by runSearch. Because it is lateinit,
         * reading it before any search has run throws.
         */
        lateinit var uuid: String
        private val instance = JalsaLinSearchManager()
        fun getInstance(): JalsaLinSearchManager {
            return instance
        }
    }

    /**
     * The current subscription. initSearch disposes it first, so only the latest request reaches a
     * callback.
     */
    private var searchDisposable: Disposable? = null
    /**
     * The logged-in user's access token. It keys the cache, so results fetched under another login
     * are never reused.
     */
    private var sessionId = ""
    /**
     * Maps the session id to a keyword, and the keyword to its per-type results.
     */
    private val resultCache = mutableMapOf<String, MutableMap<String, UnifiedSearchResult>>()
    /**
     * The last search item with its offset moved past the items already returned, or null until a
     * page has arrived.
     */
    private var nextSearchItem: SearchItem2? = null

    /**
     * Merges this type's list into any existing entry for the keyword, then replaces the whole
     * session map with one holding just this keyword. For example, caching "a" and then "b" leaves
     * only "b" under that session.
     */
    private fun cacheResult(keyword: String?, result: LPPlayMusicList?) {
        if (keyword.isNullOrEmpty()) return
        val cacheResult = findResult(keyword) ?: UnifiedSearchResult()
        cacheResult.setResultWithType(result)
        val sessionResult = mutableMapOf<String, UnifiedSearchResult>()
        sessionResult[keyword] = cacheResult
        resultCache[sessionId] = sessionResult
    }

    private fun runSearch(searchItem: SearchItem2, emitter: ObservableEmitter<SearchResult2>) {
        val userInfo = ExplicitContentSetting.getUserInfo(uuid)
        val accessToken = userInfo?.sessionId
        // Without a user or a non-empty access token, the stream fails before any request is made.
        if (userInfo == null || accessToken.isNullOrEmpty()) {
            Logger2.e(
                "Music-Search",
                "JalsaLinSearchManager:search:user not login"
            )
            emitter.onError(Throwable("jalsaLin not login"))
            return
        }
        sessionId = accessToken
        // Only a first page (offset 0) can come from the cache. If the cached entry has no list
        // for the requested type, the request goes to the network.
        if (searchItem.getOffset() == 0) {
            val cacheResult = findResult(searchItem.getKeyword())
            if (cacheResult != null) {
                val lpPlayMusicList = cacheResult.getResultWithType(searchItem.getSearchType())
                if (lpPlayMusicList != null) {
                    val searchResult = SearchResult2()
                    searchResult.setMusicList(lpPlayMusicList)
                    searchResult.setSource("jalsaLin")
                    emitter.onNext(searchResult)
                    return
                }
            }
        }
        // search type codes: 3 stations, 4 albums, 5 tracks, 6 podcasts
        when (searchItem.getSearchType()) {
            3 -> {
                searchStations(searchItem, userInfo, emitter)
            }
            4 -> {
                searchAlbums(searchItem, userInfo, emitter)
            }
            5 -> {
                searchTracks(searchItem, userInfo, emitter)
            }
            6 -> {
                searchPodcasts(searchItem, userInfo, emitter)
            }
            else -> {
                // Any other type code fails the stream with the type in the message.
                emitter.onError(Throwable("${searchItem.getSearchType()} not support"))
            }
        }

    }

    /**
     * Builds and caches one page. The page counts as load-more when the request's offset is above
     * 0. The next offset is the old offset plus the item count: offset 0 with 20 items gives 20. A
     * null list counts as 0 items, so the offset stays where it was.
     */
    private fun emitSearchPage(
        searchItem: SearchItem2,
        items: List<*>?,
        emitter: ObservableEmitter<SearchResult2>
    ) {
        val size = items?.size ?: 0
        val isLoadMore = searchItem.getOffset() > 0
        val nextItem = searchItem.copy()
        nextItem.setOffset(nextItem.getOffset() + size)
        nextSearchItem = nextItem
        val keyword = searchItem.getKeyword()
        val lpPlayMusicList =
            JalsaLinMusicListMapper.toMusicList(keyword, items)
        val searchResult = SearchResult2()
        searchResult.setMusicList(lpPlayMusicList)
        if (isLoadMore) {
            // Appends to the cached entry only if one exists for this keyword in the current
            // session. Otherwise the page is emitted but not cached.
            findResult(keyword)?.loadMore(searchResult.getMusicList())
        } else {
            // A first page goes through cacheResult, which drops any other keywords cached for
            // this session.
            cacheResult(keyword, searchResult.getMusicList())
        }
        searchResult.setSource("jalsaLin")
        emitter.onNext(searchResult)
    }

    /**
     * Nothing here switches threads for delivery, so the callback runs on whichever thread the
     * emitter is called from.
     */
    private fun initSearch(searchItem: SearchItem2, callback: DataCallback) {
        searchDisposable?.dispose()
        searchDisposable = Observable.create<SearchResult2> {
            runSearch(searchItem, it)
        }.subscribeOn(Schedulers.io())
            .subscribe({
                callback.onSuccess(it)
            }, { e ->
                callback.onError(e, "jalsaLin")
            })
    }

    /**
     * The stations fetch for type 3. The four fetch methods differ only in the endpoint, and each
     * forwards success to emitSearchPage and failure to the stream.
     */
    private fun searchStations(
        searchItem: SearchItem2,
        userInfo: JalsaLinUserInfo,
        emitter: ObservableEmitter<SearchResult2>
    ) {
        JalsaLinRequestAction.fetchStations(
            userInfo,
            searchItem.getKeyword(),
            searchItem.getOffset(),
            searchItem.getLimit(),
            false,
            object : JalsaLinRequestAction.ResultCallback<String> {
                override fun onSuccess(tag: String?, items: List<*>?, isEnd: Boolean) {
                    emitSearchPage(searchItem, items, emitter)
                }

                override fun onError(tag: String?, error: Throwable) {
                    emitter.onError(error)
                }
            })
    }

    /**
     * The podcasts fetch for type 6.
     */
    private fun searchPodcasts(
        searchItem: SearchItem2,
        userInfo: JalsaLinUserInfo,
        emitter: ObservableEmitter<SearchResult2>
    ) {
        JalsaLinRequestAction.fetchPodcasts(
            userInfo,
            searchItem.getKeyword(),
            searchItem.getOffset(),
            searchItem.getLimit(),
            false,
            object : JalsaLinRequestAction.ResultCallback<String> {
                override fun onSuccess(tag: String?, items: List<*>?, isEnd: Boolean) {
                    emitSearchPage(searchItem, items, emitter)
                }

                override fun onError(tag: String?, error: Throwable) {
                    emitter.onError(error)
                }
            })
    }

    /**
     * The tracks fetch for type 5.
     */
    private fun searchTracks(
        searchItem: SearchItem2,
        userInfo: JalsaLinUserInfo,
        emitter: ObservableEmitter<SearchResult2>
    ) {
        JalsaLinRequestAction.fetchTracks(
            userInfo,
            searchItem.getKeyword(),
            searchItem.getOffset(),
            searchItem.getLimit(),
            false,
            object : JalsaLinRequestAction.ResultCallback<String> {
                override fun onSuccess(tag: String?, items: List<*>?, isEnd: Boolean) {
                    emitSearchPage(searchItem, items, emitter)
                }

                override fun onError(tag: String?, error: Throwable) {
                    emitter.onError(error)
                }
            })
    }

    /**
     * The albums fetch for type 4.
     */
    private fun searchAlbums(
        searchItem: SearchItem2,
        userInfo: JalsaLinUserInfo,
        emitter: ObservableEmitter<SearchResult2>
    ) {
        JalsaLinRequestAction.fetchAlbums(
            userInfo,
            searchItem.getKeyword(),
            searchItem.getOffset(),
            searchItem.getLimit(),
            false,
            object : JalsaLinRequestAction.ResultCallback<String> {
                override fun onSuccess(tag: String, items: List<*>?, isEnd: Boolean) {
                    emitSearchPage(searchItem, items, emitter)
                }

                override fun onError(tag: String, error: Throwable) {
                    emitter.onError(error)
                }
            })
    }

    /**
     * Returns null when nothing is cached for the current session or for this keyword.
     */
    fun findResult(keyword: String?): UnifiedSearchResult? {
        return resultCache[sessionId]?.get(keyword)
    }

    /**
     * pageType becomes the request offset and replaces the advanced offset stored by
     * emitSearchPage. For example, pageType 40 requests from offset 40. A pageType of 0 takes the
     * first-page path, including the cache check.
     */
    override fun loadNextPage(pageType: Int, callback: DataCallback) {
        val searchItem = nextSearchItem
        if (searchItem == null) {
            callback.onError(Throwable("nextSearchItem is null"), "jalsaLin")
            return
        }
        // This changes the stored item itself, so the next emitted page starts counting from this
        // offset.
        searchItem.setOffset(pageType)
        initSearch(searchItem, callback)
    }

    override fun search(searchItem: SearchItem2, callback: DataCallback) {
        // A disabled service or an unknown device reports an error and starts no request.
        if (LocalMusicHelper.isServiceDisabled("jalsaLin", null)) {
            callback.onError(Throwable("jalsaLin is disabled"), "jalsaLin")
            return
        }
        val deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(searchItem.getDeviceId())
        if (deviceItem == null) {
            callback.onError(Throwable("not exist device"), "jalsaLin")
            return
        }
        // Written to the shared companion field, so this device is used for every later request,
        // including load-more.
        uuid = deviceItem.devStatus.uuid
        initSearch(searchItem, callback)
    }

    /**
     * Only LPiHeartPlayItem instances are converted and played; any other item is ignored.
     */
    fun openPlayItem(activity: FragmentActivity, item: LPPlayItem?) {
        if (item is LPiHeartPlayItem) {
            val list = item.convertToRealItem()
            val musicList = PlayMusicListFactory.createJalsaLinList(list)
            AppContext.accountService.playMusicList(activity, musicList, "")
        }
    }

    /**
     * Requests fresh user info for the app's current device, which runSearch later reads through
     * ExplicitContentSetting.
     */
    fun refreshAccount() {
        JalsaLinHelper
            .fetchUserInfo(WAApplication.instance.currentDevice, null, false)
    }

}
