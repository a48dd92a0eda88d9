/*
 * Runs Veltabex catalog searches for unified search and opens a tapped result. search checks that
 * the service is enabled, then startSearch cancels any running search and runs performSearch on
 * the io scheduler. performSearch requires a logged-in user, then either serves a cached first
 * page for the same type and keyword or calls the search API for that type. emitSearchResults
 * converts the response into a play list and stores the next offset and total in nextSearchItem,
 * which loadNextPage pages from. It also caches the first page, or appends a later page to the
 * cached result, in a per-user map read through getCachedResult; openSearchItem plays a track or
 * opens a detail page depending on the header type.
 */
package com.galsaza.action.unifiedsearch.source.veltabex

import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import callback2.DataCallback

import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.action.unifiedsearch.UnifiedSearchSource
import com.galsaza.action.unifiedsearch.model.UnifiedSearchResult
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.model.veltabex.search.SearchAlbumsItem
import com.galsaza.model.veltabex.search.SearchArtistsItem
import com.galsaza.model.veltabex.search.SearchMainItem
import com.galsaza.model.veltabex.search.SearchPlaylistsItem
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper

import app.veltabex.AuthUrlBuilder
import app.veltabex.VeltabexApi
import app.veltabex.VeltabexApiUrls

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import logging.Logger2

import search.SearchItem2
import search.SearchResult2

import v4.AppContext

/**
 * Unified search source for Veltabex; fetches pages of 50 per type and caches the first page per user
 * and query.
 */
class CynoLinManager protected constructor() : UnifiedSearchSource() {
    /**
     * Subscription of the search currently running; it is disposed when the next search starts, so
     * the old callback no longer receives its results.
     */
    private var searchDisposable: Disposable? = null
    /**
     * State of the last successful fetch, with the offset moved one page on and the total taken
     * from the response. loadNextPage pages from it, and performSearch compares its type and
     * keyword to decide whether the cache applies. It stays null until a fetch has succeeded.
     */
    private var nextSearchItem: SearchItem2? = null
    // 统一搜索返回的缓存, userId,然后<query, result>
    private val searchResults: MutableMap<String, Map<String, UnifiedSearchResult>> = LinkedHashMap()
    /**
     * User id seen by the last logged-in search; it selects the cache map, so it is empty until
     * performSearch has seen a valid login.
     */
    private var userId = ""

    /**
     * pageIndex is used directly as the item offset sent to the API, not as a page number; it is
     * normally the offset that emitSearchResults stored.
     */
    override fun loadNextPage(pageIndex: Int, callback: DataCallback) {
        if (nextSearchItem == null) {
            callback.onError(Throwable("nextSearchItem is null"), "Veltabex")
            return
        }
        // The offset is written before the total check, so even a "done" answer leaves
        // nextSearchItem at the requested offset.
        nextSearchItem!!.offset = pageIndex
        // Reports "done" without a request once the page would start at or past the total, e.g. with
        // total 120, pageIndex 100 fetches (100 < 120) but pageIndex 150 does not (150 >= 120).
        if (pageIndex >= nextSearchItem!!.total) {
            val searchResult = SearchResult2()
            searchResult.status = "done"
            callback.onSuccess(searchResult)
            return
        }

        // The same nextSearchItem object is searched again; on success emitSearchResults replaces
        // it with one advanced by a further 50.
        startSearch(nextSearchItem!!, callback)
    }


    /**
     * 搜索总入口，根据不同类型分配不同搜索任务
     * @param searchItem
     * @param callback
     */
    override fun search(searchItem: SearchItem2, callback: DataCallback) {
        // The value named enable is true when the service is disabled; the search then fails at
        // once, and any running search is left untouched.
        val enable = LocalMusicHelper.isServiceDisabled("Veltabex", null)
        if (enable) {
            callback.onError(Throwable("Veltabex is disabled"), "Veltabex")
            return
        }
        startSearch(searchItem, callback)
    }

    /**
     * Looks the query up under the current userId; it returns null when that user has no cache, or
     * when a different keyword was cached last, since cacheResult keeps one query per user.
     */
    fun getCachedResult(query: String): UnifiedSearchResult? {
        val cachedResults: Map<String, UnifiedSearchResult>? = searchResults[userId]
        return if (cachedResults != null) {
            cachedResults[query]
        } else {
            null
        }
    }

    /**
     * Runs inside Observable.create on an io thread and reports either directly to the emitter or
     * later from the API callbacks.
     */
    private fun performSearch(searchItem: SearchItem2, emitter: ObservableEmitter<SearchResult2>) {
        val veltabexUserInfo = AuthUrlBuilder.getUserInfo()
        // Both an access token and a user id are required; otherwise the search fails with "veltabex
        // not login".
        if (veltabexUserInfo != null && !TextUtils.isEmpty(veltabexUserInfo.accessToken) && !TextUtils.isEmpty(veltabexUserInfo.getUserId())) {
            // userId is updated before the cache lookup, so both reading and writing the cache use
            // the logged-in user's map.
            userId = veltabexUserInfo.getUserId()
            // The cache is used only for a first page whose type and keyword match the last
            // successful fetch, e.g. a search for type 2 "abc" after paging through type 2 "abc";
            // any other case makes a request.
            if (searchItem.offset == 0 && nextSearchItem?.type == searchItem.type && nextSearchItem?.keyword == searchItem.keyword) {
                val cachedResult: UnifiedSearchResult? = getCachedResult(searchItem.keyword)
                if (cachedResult != null) {
                    val resultWithType: LPPlayMusicList? = cachedResult.getResultWithType(searchItem.type)
                    if (resultWithType != null) {
                        val searchResult = SearchResult2()
                        searchResult.musicList = resultWithType
                        searchResult.source = "Veltabex"
                        // The cached list is emitted without a request and without touching
                        // nextSearchItem, so paging continues from the offsets stored by the last
                        // real fetch.
                        emitter.onNext(searchResult)
                        return
                    }
                }
            }
            // Type codes 1, 2, 3 and 5 go to the playlist, album, artist and track searches; any
            // other code fails with "<type> not support".
            when (searchItem.type) {
                1 -> searchPlaylists(searchItem, emitter)
                2 -> searchAlbums(searchItem, emitter)
                3 -> searchArtists(searchItem, emitter)
                5 -> searchTracks(searchItem, emitter)
                else -> emitter.onError(Throwable(searchItem.type.toString() + " not support"))
            }
            return
        }
        // Reached when the user info, the access token or the user id is missing.
        Logger2.e("Music-Search", "${TAG}:search:user not login")
        emitter.onError(Throwable("veltabex not login"))
    }

    /**
     * Without observeOn, the callback runs on the thread that calls the emitter: the io thread, or
     * whichever thread the API callback arrives on.
     */
    private fun startSearch(searchItem: SearchItem2, callback: DataCallback) {
        if (searchDisposable != null) {
            searchDisposable!!.dispose()
        }
        searchDisposable = Observable.create(ObservableOnSubscribe<SearchResult2> { emitter -> performSearch(searchItem, emitter) }).subscribeOn(
            Schedulers.io()
        ).subscribe({ searchResult -> callback.onSuccess(searchResult) }) { throwable ->
            callback.onError(throwable, "Veltabex")
        }
    }

    /**
     * Requests 50 items from the item's offset. The first SearchMainItem must be present and
     * report playlists; otherwise the callback's own onError is called with -100, and only the
     * Throwable reaches the emitter.
     */
    private fun searchPlaylists(searchItem: SearchItem2, emitter: ObservableEmitter<SearchResult2>) {
        VeltabexApi.search(
            searchItem.offset,
            50,
            searchItem.keyword,
            object : VeltabexApi.ApiCallback {
                override fun onSuccess(list: List<*>?) {
                    // The API hands back an untyped list, which is treated as SearchMainItem
                    // entries; only the first entry is read.
                    @Suppress("UNCHECKED_CAST") val mainItems = list as List<SearchMainItem?>?
                    if (mainItems == null || mainItems.isEmpty()) {
                        onError(Throwable("playlist list empty"), -100)
                        return
                    }
                    val mainItem = mainItems[0]
                    if (mainItem == null) {
                        onError(Throwable("playlist mainItem null"), -100)
                        return
                    }
                    if (!mainItem.bExistPlaylists) {
                        onError(Throwable("not exist playlist"), -100)
                        return
                    }
                    emitSearchResults(searchItem, mainItem, emitter)
                }

                override fun onError(t: Throwable, errorCode: Int) {
                    emitter.onError(t)
                }
            })
    }

    /**
     * Same flow as searchPlaylists, but the request is accepted only when bExistAlbums is set.
     */
    private fun searchAlbums(searchItem: SearchItem2, emitter: ObservableEmitter<SearchResult2>) {
        VeltabexApi.search(
            searchItem.offset,
            50,
            searchItem.keyword,
            object : VeltabexApi.ApiCallback {
                override fun onSuccess(list: List<*>?) {
                    @Suppress("UNCHECKED_CAST") val mainItems = list as List<SearchMainItem?>?
                    if (mainItems == null || mainItems.isEmpty()) {
                        onError(Throwable("album list empty"), -100)
                        return
                    }
                    val mainItem = mainItems[0]
                    if (mainItem == null) {
                        onError(Throwable("album mainItem null"), -100)
                        return
                    }
                    if (!mainItem.bExistAlbums) {
                        onError(Throwable("not exist playlist"), -100)
                        return
                    }
                    emitSearchResults(searchItem, mainItem, emitter)
                }

                override fun onError(t: Throwable, errorCode: Int) {
                    emitter.onError(t)
                }
            })
    }

    /**
     * Same flow as searchPlaylists, but the request is accepted only when bExistArtists is set.
     */
    private fun searchArtists(searchItem: SearchItem2, emitter: ObservableEmitter<SearchResult2>) {
        VeltabexApi.search(
            searchItem.offset,
            50,
            searchItem.keyword,
            object : VeltabexApi.ApiCallback {
                override fun onSuccess(list: List<*>?) {
                    @Suppress("UNCHECKED_CAST") val mainItems = list as List<SearchMainItem?>?
                    if (mainItems == null || mainItems.isEmpty()) {
                        onError(Throwable("artist list empty"), -100)
                        return
                    }
                    val mainItem = mainItems[0]
                    if (mainItem == null) {
                        onError(Throwable("artist mainItem null"), -100)
                        return
                    }
                    if (!mainItem.bExistArtists) {
                        onError(Throwable("not exist artists"), -100)
                        return
                    }
                    emitSearchResults(searchItem, mainItem, emitter)
                }

                override fun onError(t: Throwable, errorCode: Int) {
                    emitter.onError(t)
                }
            })
    }

    /**
     * Same flow as searchPlaylists, but the request is accepted only when bExistTracks is set.
     */
    private fun searchTracks(searchItem: SearchItem2, emitter: ObservableEmitter<SearchResult2>) {
        VeltabexApi.search(
            searchItem.offset,
            50,
            searchItem.keyword,
            object : VeltabexApi.ApiCallback {
                override fun onSuccess(list: List<*>?) {
                    @Suppress("UNCHECKED_CAST") val mainItems = list as List<SearchMainItem?>?
                    if (mainItems == null || mainItems.isEmpty()) {
                        onError(Throwable("tracks list empty"), -100)
                        return
                    }
                    val mainItem = mainItems[0]
                    if (mainItem == null) {
                        onError(Throwable("mainItem empty"), -100)
                        return
                    }
                    if (!mainItem.bExistTracks) {
                        onError(Throwable("not exist tracks"), -100)
                        return
                    }
                    emitSearchResults(searchItem, mainItem, emitter)
                }

                override fun onError(t: Throwable, errorCode: Int) {
                    emitter.onError(t)
                }
            })
    }

    private fun emitSearchResults(searchItem: SearchItem2, item: SearchMainItem, emitter: ObservableEmitter<SearchResult2>) {
        // If the subscriber was disposed meanwhile, for instance because a newer search started,
        // this response changes neither nextSearchItem nor the cache.
        if (emitter.isDisposed) {
            return
        }
        val query = searchItem.keyword
        val offset = searchItem.offset
        // The converters receive the catalog URL built with the same page size of 50 and the same
        // offset as the request, together with the query.
        val apiUrl = VeltabexApiUrls.catalogSearchUrl(50, offset, query)
        var lpResults: LPPlayMusicList? = null
        // nextSearchItem is rebuilt from this search with its offset moved one page on, e.g. 0
        // becomes 50 and 50 becomes 100; the total is filled in below, and loadNextPage stops once
        // a requested offset reaches it.
        nextSearchItem = searchItem.copy()
        nextSearchItem!!.offset = nextSearchItem!!.offset + 50

        // 区分类型
        when (searchItem.type) {
            1 -> {
                val playlistsData = item.playlistsData
                nextSearchItem!!.total = playlistsData.total
                lpResults = playlistsData.covert2PlayMusicList(apiUrl, query)
            }
            2 -> {
                val albumsData = item.albumsData
                // When a type's data is absent, the total is not set from the response and
                // lpResults stays null, so a null list is emitted and passed on to the cache.
                if (albumsData != null) {
                    nextSearchItem!!.total = albumsData.total
                    lpResults = albumsData.covert2PlayMusicList(apiUrl, query)
                }
            }
            3 -> {
                val artistsData = item.artistsData
                if (artistsData != null) {
                    nextSearchItem!!.total = artistsData.total
                    lpResults = artistsData.covert2PlayMusicList(apiUrl, query)
                }
            }
            5 -> {
                val tracksData = item.tracksData
                if (tracksData != null) {
                    nextSearchItem!!.total = tracksData.total
                    lpResults = tracksData.covert2PlayMusicList(apiUrl, query)
                }
            }
        }

        // The account is attached only when a list was produced.
        lpResults?.account = VeltabexApi.getAccount()
        // offset>0代表弹出更多，进行加载下一页，整合
        if (offset > 0) {
            // For later pages the list is appended to the cached result for the query; when none
            // exists, for instance after the user changed, the page is only emitted.
            val cachedResult = getCachedResult(query)
            cachedResult?.loadMore(lpResults)
        } else {
            // offset==0证明是第一页,或者搜索新的词条，重新搜索第一页
            cacheResult(query, lpResults)
        }

        // The page itself, not the merged cache, is sent to the subscriber.
        val searchResult = SearchResult2()
        searchResult.musicList = lpResults
        searchResult.source = "Veltabex"
        emitter.onNext(searchResult)
    }

    /**
     * Empty queries are never cached.
     */
    private fun cacheResult(query: String, lpResults: LPPlayMusicList?) {
        if (query == null || query.isEmpty()) {
            return
        }
        var result: UnifiedSearchResult? = getCachedResult(query)
        if (result == null) {
            result = UnifiedSearchResult()
        }
        result.setResultWithType(lpResults)
        // A new map holding only this query replaces the user's map, so caching a new keyword
        // drops that user's earlier queries. An existing result for the same query is reused, so
        // setResultWithType stores this list on it.
        val cached: MutableMap<String, UnifiedSearchResult> = LinkedHashMap()
        cached[query] = result
        searchResults[userId] = cached
    }

    /**
     * Acts only when playItem is a VeltabexPlayItem, and the header type picks the action. Type 5
     * plays the item as a one-entry list; types 2 and 1 open FragVeltabexDetail; type 3 goes
     * through VeltabexPlayHelper.openNewRelease. Any other header type, or a null header, does
     * nothing.
     */
    fun openSearchItem(headerInfo: LPPlayHeader?, account: LPAccount?, playItem: LPPlayItem?,
                       trackPos: Int, fragment: Fragment?) {
        if (playItem is VeltabexPlayItem) {
            val veltabexPlayItem = playItem as VeltabexPlayItem?
            val searchItem = veltabexPlayItem!!.convertToAlbum()
            var activity: FragmentActivity? = null
            when (headerInfo?.headType) {
                5 -> {
                    val musicList = LPPlayMusicList()
                    musicList.list = listOf(veltabexPlayItem)
                    musicList.header = headerInfo
                    musicList.account = account
                    musicList.index = trackPos
                    if (fragment != null) {
                        activity = fragment.activity
                    }
                    // The activity stays null when no fragment is given; playback is asked to
                    // start at the item's trackId.
                    AppContext.accountService.playMusicList(activity, musicList, veltabexPlayItem.trackId)
                }
                // Each navigation branch also requires convertToAlbum to have produced the
                // matching search item class; otherwise nothing happens.
                2 -> if (searchItem is SearchAlbumsItem) {
                    val releaseItem = searchItem.coverReleaseItem(searchItem)
                    val fragVeltabexDetail = FragVeltabexDetail()
                    fragVeltabexDetail.setCurrentItem(releaseItem)
                    FragmentNavigator.replaceFragment(fragment, fragVeltabexDetail, true)
                }
                1 -> if (searchItem is SearchPlaylistsItem) {
                    val playlistItem = searchItem.covert(searchItem)
                    val detail = FragVeltabexDetail()
                    detail.setCurrentItem(playlistItem)
                    FragmentNavigator.replaceFragment(fragment, detail, true)
                }
                3 -> if (searchItem is SearchArtistsItem) {
                    val releaseItem = searchItem.coverReleaseItem(searchItem)
                    VeltabexPlayHelper.openNewRelease(fragment, releaseItem)
                }
            }
        }
    }

    companion object {
        /**
         * Created eagerly and returned by getInstance, so every caller shares one cache, one
         * nextSearchItem and one running search.
         */
        private var instance = CynoLinManager()
        fun getInstance(): CynoLinManager {
            return instance
        }

        /**
         * Log tag used in the not-logged-in error message.
         */
        private const val TAG = "CynoLinManager"
    }
}
