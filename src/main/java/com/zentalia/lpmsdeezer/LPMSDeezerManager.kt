/*
 * Serves a Deezer-backed music source as a process-wide singleton: init stores the context and
 * bridge and registers a login handler, and each loader builds a URL and hands it to
 * getDataOrFetch with a private listener class for that use. getDataOrFetch keys a response cache
 * by user id plus URL, returns the cached body at once and requests a fresh body in an executor
 * task, which it passes to the listener. The listeners parse the JSON into DeezerResult and turn
 * it into play lists, detail results or favorite results for the caller's callback. Some listeners
 * start more fetches: the login button URL, each child of a detail page, and each library section.
 * The home load stores the search descriptor in the session, and search needs it.
 */
package com.zentalia.lpmsdeezer

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.database.ResponseCache
import com.zentalia.lpmdpkit.utils.AuthLauncher
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.TaskExecutor
import com.zentalia.lpmsdeezer.bean.DeezerDetailResults
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezer.bean.DeezerResult
import app.callback6.MusicListCallback
import j6.DeezerResponseListener
import j6.ListCallback
import j6.DeezerDetailCallback
import listener.WebLoginCallback
import k6.DeezerUrls
import okhttp3.Request
import strings.MusicBridge
import lp.callback.FavoriteCallback as FavoriteResultCallback
import app.http2.HttpClientSingleton
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * State here is shared by every caller; call init before login or getPreferences, since both use
 * fields only init sets.
 */
object LPMSDeezerManager {
    private const val TAG = "LPMSDeezer"

    /**
     * Only read here, by SearchListCallback, which copies it into the header's search flag of each
     * search result.
     */
    var isSearchType = false
    var context: Context? = null
        private set
    var protocol: MusicBridge? = null
        private set
    /**
     * Created and registered with AuthLauncher in init; login only hands it the web callback, and
     * skips that step when init has not run.
     */
    private var loginHandler: DeezerAuthCallbackHandler? = null

    fun init(context: Context, protocol: MusicBridge) {
        LPMSDeezerManager.context = context
        LPMSDeezerManager.protocol = protocol
        loginHandler = DeezerAuthCallbackHandler()
        AuthLauncher.register(loginHandler!!)
    }

    fun login(activity: Activity?, service: String?, callback: WebLoginCallback?) {
        loginHandler?.setCallback(callback)
        AuthLauncher.launch(activity, service)
    }

    /**
     * Empty string when the bridge is unset or reports no uuid.
     */
    val accessToken: String
        get() = protocol?.getCurrentUuid() ?: ""

    /**
     * Builds a new account on each call; with no session user only the source is set, and token
     * and userId both take the user id.
     */
    fun getAccount(): LPAccount {
        val account = LPAccount()
        account.source = "Deezer2"
        val userInfo = DeezerSession.currentUser()
        if (userInfo != null) {
            account.userName = userInfo.userName
            account.userPassword = userInfo.password
            account.token = userInfo.userId
            account.userId = userInfo.userId
        }
        return account
    }

    /**
     * Null until init has stored a context.
     */
    fun getPreferences(): SharedPreferences? = context?.getSharedPreferences("deezer_data", Context.MODE_PRIVATE)

    // Returns the cached response at once; a fresh one is fetched in the background and passed to the listener.
    fun getDataOrFetch(url: String?, listener: DeezerResponseListener?): String? {
        // Prefixing the URL with the user id keeps cached bodies of different accounts apart.
        val accountId = getAccount().userId
        val databaseKey = accountId + url
        val db = ResponseCache.getInstance()
        val lpmsResponseBodyBean = db[databaseKey]
        val result = lpmsResponseBodyBean?.result
        // With no listener or a listener that still allows retries a request starts; otherwise the
        // listener gets an error at once and only the cached body is returned.
        if (listener == null || listener.canRetry()) {
            LogUtils.i(TAG, "getData = $url")
            // The user is read before the task starts, so the auth headers and the session update
            // use the user current at call time.
            val userInfo = DeezerSession.currentUser()
            TaskExecutor.getExecutor().execute(Runnable {
                var responseText = ""
                try {
                    val request: Request = Request.Builder()
                        .url(url ?: "")
                        .get()
                        .addHeader("Authorization", DeezerSession.buildAuthorization("GET $url", userInfo))
                        .addHeader("User-Agent", DeezerSession.buildUserAgent(userInfo))
                        .addHeader("Accept-Language", "en-US")
                        .build()
                    // newBuilder shares the singleton client's connection pool and settings while
                    // giving a separate client instance.
                    val client = HttpClientSingleton.getInstance()
                        .client
                        .newBuilder()
                        .build()
                    val response = client.newCall(request).execute()
                    val body = response.body
                    if (body != null) {
                        responseText = body.string()
                        body.close()
                        // The session is updated from any response that has a body, before the
                        // status is checked, so error responses also reach it.
                        DeezerSession.updateSession(response, userInfo)
                        // Only a successful, non-empty body is cached, under source "Deezer2", and
                        // handed to the listener.
                        if (response.isSuccessful && !TextUtils.isEmpty(responseText)) {
                            ResponseCache.getInstance().put("Deezer2", databaseKey, responseText)
                            listener?.onSuccess(responseText)
                            return@Runnable
                        }
                        // Forbidden: request again, the listener limits the number of retries
                        if (response.code == 403) {
                            LogUtils.i(TAG, "getData retry = $responseText")
                            // The recursive call passes the same listener, so its canRetry check
                            // decides when the loop stops; the cached body it returns is ignored.
                            getDataOrFetch(url, listener)
                            return@Runnable
                        }
                    }
                    // Reached on a null body or a non-403 failure, e.g. an empty body with status
                    // 500 gives " error code = 500".
                    responseText += " error code = " + response.code
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An exception with no message appends the text "null".
                    responseText += e.message
                }
                LogUtils.i(TAG, "getData error = $responseText")
                listener?.onError(Exception(responseText))
            })
        } else {
            listener.onError(Exception("retry 3 times error"))
        }
        // The returned body does not wait for the fetch, so a caller gets the older cached copy,
        // or null, while fresh data arrives later through the listener.
        return result
    }

    /**
     * The item's trackUrl is both the request URL and the URL passed to the list conversion in
     * HomeCallback.
     */
    fun loadHome(callback: ListCallback?) {
        val item = DeezerPlayItem()
        item.trackUrl = DeezerUrls.homeUrl()
        item.trackName = "Deezer"
        item.trackId = "Deezer Home"
        getDataOrFetch(item.trackUrl, HomeCallback(callback, item))
    }

    fun loadLogin(callback: DeezerResponseListener?) {
        getDataOrFetch(DeezerUrls.loginUrl(), LoginCallback(callback))
    }

    fun loadMyLibrary(callback: FavoriteResultCallback) {
        val item = DeezerPlayItem()
        item.contains = listOf("collection")
        item.position = 6
        item.trackUrl = DeezerUrls.libraryUrl()
        item.searchUrl = item.trackUrl
        item.trackName = "My Library"
        // A non-empty cached library body skips the top-level request; the sections are still
        // fetched through getDataOrFetch.
        val favoriteCache = ResponseCache.getInstance()[getAccount().userId + item.trackUrl]
        if (favoriteCache != null && favoriteCache.result != null && favoriteCache.result.isNotEmpty()) {
            fillFavoriteResults(item, favoriteCache.result, callback)
            return
        }
        getDataOrFetch(item.trackUrl, MyLibraryCallback(item, callback))
    }

    fun fetchAddToPlaylist(item: DeezerPlayItem?, callback: MusicListCallback?) {
        getDataOrFetch(item?.trackUrl, AddToPlaylistCallback(callback, item))
    }

    /**
     * The same DeezerDetailResults instance collects the outcome of every child fetch that
     * DetailCallback starts.
     */
    fun loadDetail(item: DeezerPlayItem?, callback: DeezerDetailCallback<MutableList<*>?>?) {
        val trackUrl = item?.trackUrl
        if (!trackUrl.isNullOrEmpty()) {
            val results = DeezerDetailResults()
            getDataOrFetch(trackUrl, DetailCallback(callback, trackUrl, item, results))
            return
        }
        callback?.onError(Exception("null url"))
    }

    fun searchByType(keyword: String?, type: Int, callback: MusicListCallback?) {
        var typeString = ""
        // Numeric types map to the type strings in the search URLs, e.g. 2 gives "album"; 6 and 7
        // both give "podcast", and other values end in "error type".
        when (type) {
            4 -> typeString = "mix"
            1 -> typeString = "playlist"
            2 -> typeString = "album"
            3 -> typeString = "artist"
            5 -> typeString = "track"
            6, 7 -> typeString = "podcast"
        }
        if (typeString.isEmpty()) {
            callback?.onError(Exception("error type"))
            return
        }
        // Null when there is no session user or no search descriptor, which makes the item null
        // and ends in "null type".
        val searchList = buildSearchMusicList()
        var item: LPPlayItem? = null
        // A substring test on the URL; when several entries match, the last one wins.
        searchList?.list?.let { list ->
            for (temp in list) {
                if (temp is DeezerPlayItem && temp.trackUrl.contains(typeString)) {
                    item = temp
                }
            }
        }
        if (item == null) {
            callback?.onError(Exception("null type"))
            return
        }
        // The template's "%s" takes the keyword; the unencoded form stays only if encoding throws,
        // otherwise e.g. "daft punk" becomes "daft+punk".
        var url = String.format((item as DeezerPlayItem).trackUrl ?: "", keyword)
        try {
            url = String.format((item as DeezerPlayItem).trackUrl ?: "", URLEncoder.encode(keyword, "utf-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        getDataOrFetch(url, SearchListCallback(item as DeezerPlayItem?, url, callback))
    }

    /**
     * Builds a one-entry play list whose header comes from the grandparent of playHeader or from
     * the item itself, depending on item types.
     */
    fun buildPlayList(playHeader: DeezerPlayHeader?, item: DeezerPlayItem?, itemList: DeezerPlayItem?): LPPlayMusicList {
        // Shadowed so the list entry can be swapped for the grandparent below.
        var item = item
        val result = LPPlayMusicList()
        result.index = 1
        val tempItem = playHeader?.fatherItem?.fatherItem
        // Setters apply to a clone, so the caller's header is left unchanged.
        val header = playHeader?.cloneHeader()
        // Runs when there is no item, the item is not type 4, or the grandparent is type 3; a
        // type-4 item under any other grandparent takes the else branch and heads the list itself.
        if (item == null || item.itemType != 4 || tempItem != null && tempItem.itemType == 3) {
            header?.setHeadTitle(tempItem?.trackName)
            header?.setHeadType(tempItem?.itemType ?: 0)
            header?.setHeadId(tempItem?.trackId)
            // Reached with a type-4 item only when the grandparent is type 3; then the item's own
            // URL becomes the search URL.
            if (item != null && item.itemType == 4) {
                header?.setSearchUrl(item.trackUrl)
            } else {
                // Other items become the fast-play items, with the extra itemList appended, and
                // the list index takes the item's position.
                val temList: MutableList<DeezerPlayItem> = ArrayList()
                if (item != null) {
                    temList.add(item)
                    result.index = item.position
                    header?.setSearchUrl(item.searchUrl)
                }
                if (itemList != null) {
                    temList.add(itemList)
                }
                header?.setFastPlayItems(temList)
            }
            // Under a search-type grandparent the header becomes type 5 and the item stays the
            // entry; otherwise the grandparent replaces it, and a null grandparent leaves the list
            // unset.
            if (tempItem != null && tempItem.isSearchType) {
                header?.setHeadType(5)
            } else {
                item = tempItem
            }
        } else {
            header?.setHeadTitle(item.trackName)
            header?.setSearchUrl(item.trackUrl)
            header?.setHeadType(4)
            header?.setSearchType(false)
            header?.setHeadId(item.trackId)
        }
        header?.setQuality("LOSSLESS")
        result.header = header
        result.account = getAccount()
        if (item != null) {
            val list: MutableList<LPPlayItem> = ArrayList()
            list.add(item)
            result.list = list
        }
        return result
    }

    /**
     * Builds the search type entries from the session's search descriptor, set by HomeCallback.
     */
    fun buildSearchMusicList(): LPPlayMusicList? {
        var mapTypes: Any? = null
        val userInfo = DeezerSession.currentUser() ?: return null
        val search = userInfo.search ?: return null
        val result = LPPlayMusicList()
        val header = DeezerPlayHeader()
        header.setHeadTitle(search.title)
        header.setSearchUrl(search.url)
        var typeName = ""
        var nameName = ""
        if (search.fields != null) {
            // The "text" field gives the keyword parameter name and the "select" field gives the
            // type parameter name and options; for repeated types the last field wins.
            for (item in search.fields) {
                if ("text" == item.type) {
                    nameName = item.name
                } else if ("select" == item.type) {
                    typeName = item.name
                    mapTypes = item.options
                }
            }
        }
        // The options are re-serialized and parsed as a map so that each value's title can be read
        // as a DeezerResult.
        val jsonTypes = JsonUtils.toJson(mapTypes)
        if (!TextUtils.isEmpty(jsonTypes)) {
            val maps = JsonUtils.fromJsonType(
                jsonTypes,
                object : TypeToken<Map<String, DeezerResult>>() {}
            ) as Map<String, DeezerResult?>?
            if (maps != null) {
                val list: MutableList<LPPlayItem> = ArrayList()
                for ((key, value1) in maps) {
                    if ("any" != key) {
                        val item = DeezerPlayItem()
                        // E.g. url ".../search", select name "type", text name "q" and key "album"
                        // give ".../search?type=album&q=%s", which searchByType fills.
                        item.trackUrl = search.url + "?" + typeName + "=" + key + "&" + nameName + "=%s"
                        if (value1 != null) {
                            item.trackName = value1.title
                        }
                        item.isSearchType = true
                        list.add(item)
                    }
                }
                result.list = list
            }
        }
        result.header = header
        return result
    }

    /**
     * favoriteResult is filled by FavoriteCallback as each section's fetch ends, while
     * lpTypeResult is filled at once from each section's cached body, null when nothing is cached.
     */
    private fun fillFavoriteResults(item: DeezerPlayItem, responseBody: String?, callback: FavoriteResultCallback) {
        val favoriteResult = LPMSFavoriteResult("Deezer2")
        val lpTypeResult = LPMSFavoriteResult("Deezer2")
        val library = parsePlayMusicList(responseBody, item)
        if (library?.list != null) {
            // Both totals are the number of section entries in the library list.
            favoriteResult.total = library.list.size
            lpTypeResult.total = library.list.size
            for (temp in library.list) {
                if (temp !is DeezerPlayItem) continue
                // The returned value is the section's cached body, not the fresh one the fetch
                // delivers later.
                val tempBody = getDataOrFetch(temp.trackUrl, FavoriteCallback(favoriteResult, temp, callback))
                lpTypeResult.setResultByType(resolveFavoriteType(temp), parsePlayMusicList(tempBody, temp), callback)
            }
        }
    }

    /**
     * Null when the body does not parse into a DeezerResult or the conversion gives no list.
     */
    private fun parsePlayMusicList(responseBody: String?, item: DeezerPlayItem): LPPlayMusicList? {
        val tempResult = JsonUtils.fromJson(responseBody, DeezerResult::class.java)
        return tempResult?.getLPPlayMusicList(item, item.trackUrl)
    }

    /**
     * The first flag that matches wins, in the order shown; the codes match searchByType's
     * numbers, e.g. 2 for albums, and 0 means no known section.
     */
    private fun resolveFavoriteType(item: DeezerPlayItem): Int {
        if (item.isContentTracks) return 5
        if (item.isCollectionAlbums) return 2
        if (item.isCollectionArtists) return 3
        if (item.isCollectionPlaylists) return 1
        if (item.isCollectionPodcasts) return 6
        return 0
    }

    /**
     * Besides loading the home list, stores the search descriptor on the session user, which
     * buildSearchMusicList and searchByType need later.
     */
    private class HomeCallback(private val callback: ListCallback?, private val item: DeezerPlayItem) : DeezerResponseListener() {
        override fun onError(e: Exception?) {
            callback?.onError(e)
        }

        override fun onSuccess(info: String?) {
            val result = JsonUtils.fromJson(info, DeezerResult::class.java)
            if (result != null) {
                if (result.search != null) {
                    val userInfo = DeezerSession.currentUser()
                    userInfo?.search = result.search
                }
                callback?.onMusicListLoaded(result.getLPPlayMusicList(item, item.trackUrl))
                if (result.message != null) {
                    // A message in the response is also forwarded, after the list.
                    callback?.onResult(result.message)
                }
            }
        }
    }

    /**
     * Takes the first OAuth button, puts the app's callback URI into its "%return%" placeholder
     * and fetches that URL; any missing part ends in onError with the raw body.
     */
    private class LoginCallback(private val callback: DeezerResponseListener?) : DeezerResponseListener() {
        override fun onError(e: Exception?) {
            e?.printStackTrace()
            callback?.onError(e)
        }

        override fun onSuccess(info: String?) {
            val result = JsonUtils.fromJson(info, DeezerResult::class.java)
            if (result != null && result.oauth != null && result.oauth.buttons != null) {
                val buttonItem = result.oauth.buttons.firstOrNull()
                if (buttonItem?.url != null && !buttonItem.url.isNullOrEmpty()) {
                    val url = buttonItem.url.replace(
                        "%return%",
                        "com.example.musicapp://callback?category=oauth&service=deezer"
                    )
                    getDataOrFetch(url, LoginUrlCallback(callback))
                    return
                }
            }
            onError(Exception("error $info"))
        }

        /**
         * Expects a JSON object with a url, which is passed to the caller's onSuccess as a plain
         * string.
         */
        private class LoginUrlCallback(private val callback: DeezerResponseListener?) : DeezerResponseListener() {
            override fun onError(e: Exception?) {
                e?.printStackTrace()
                callback?.onError(e)
            }

            override fun onSuccess(info: String?) {
                val result = JsonUtils.fromJson(info, DeezerResult::class.java)
                if (result?.url == null || result.url.isNullOrEmpty()) {
                    onError(Exception("error $info"))
                    return
                }
                LogUtils.i(TAG, "Login url = ${result.url}")
                callback?.onSuccess(result.url)
            }
        }
    }

    /**
     * Only used on a library cache miss; the fresh body is split into sections the same way as a
     * cached one.
     */
    private class MyLibraryCallback(
        private val item: DeezerPlayItem,
        private val callback: FavoriteResultCallback,
    ) : DeezerResponseListener() {
        override fun onError(e: Exception?) {
            callback.onError(e)
        }

        override fun onSuccess(info: String?) {
            fillFavoriteResults(item, info, callback)
        }
    }

    private class AddToPlaylistCallback(
        private val callback: MusicListCallback?,
        private val item: DeezerPlayItem?,
    ) : DeezerResponseListener() {
        override fun onError(e: Exception?) {
            callback?.onError(e)
        }

        /**
         * The parsed result may be null, and it is still passed to onMusicListLoaded.
         */
        override fun onSuccess(info: String?) {
            callback?.onMusicListLoaded(JsonUtils.fromJson(info, DeezerResult::class.java)?.getAddToPlaylistData(item?.trackUrl))
        }
    }

    private class SearchListCallback(
        private val item: DeezerPlayItem?,
        private val url: String?,
        private val callback: MusicListCallback?,
    ) : DeezerResponseListener() {
        override fun onError(e: Exception?) {
            callback?.onError(e)
        }

        override fun onSuccess(info: String?) {
            val result = JsonUtils.fromJson(info, DeezerResult::class.java)
            val list = result?.getLPPlayMusicList(item, url)
            if (list != null) {
                list.header?.setSearchType(isSearchType)
                callback?.onMusicListLoaded(list)
            } else {
                onError(Exception(info))
            }
        }
    }

    private class DetailCallback(
        private val callback: DeezerDetailCallback<MutableList<*>?>?,
        private val url: String?,
        private val item: DeezerPlayItem?,
        private val results: DeezerDetailResults,
    ) : DeezerResponseListener() {

        override fun onError(e: Exception?) {
            callback?.onError(e)
        }

        /**
         * Reports the first item, then starts one fetch for each child with a URL; when no fetch
         * starts, the raw body goes to onError, even after onItemLoaded has been called.
         */
        override fun onSuccess(info: String?) {
            val errorStr: String? = info
            var queryResponse = true
            val queryResult = JsonUtils.fromJson(info, DeezerResult::class.java)
            if (queryResult != null) {
                callback?.onItemLoaded(queryResult.getDeezerPlayItem(0, url, queryResult))
                val queryList = queryResult.getLPPlayMusicList(item, url)
                if (queryList != null && queryList.list != null) {
                    for (temp in queryList.list) {
                        if (temp !is DeezerPlayItem) continue
                        val tempTrack = temp
                        val tempUrl = tempTrack.trackUrl
                        if (!tempUrl.isNullOrEmpty()) {
                            tempTrack.fatherItem = item
                            tempTrack.setTrackImage(item?.trackImage)
                            // Each child is registered by name before its fetch starts.
                            results.addItem(tempTrack.trackName)
                            getDataOrFetch(
                                tempTrack.trackUrl,
                                MixDetailCallback(temp, queryList, item, results, callback))
                            queryResponse = false
                        }
                    }
                }
            }
            if (queryResponse) {
                onError(Exception(errorStr))
            }
        }

        /**
         * Every outcome of a child fetch reaches results.handlerResult: the child's list, or null
         * on error or for a mix.
         */
        private class MixDetailCallback(
            private val track: DeezerPlayItem,
            private val parentList: LPPlayMusicList,
            private val parentItem: DeezerPlayItem?,
            private val results: DeezerDetailResults,
            private val callback: DeezerDetailCallback<MutableList<*>?>?,
        ) : DeezerResponseListener() {
            override fun onError(e: Exception?) {
                results.handlerResult(null, callback)
            }

            override fun onSuccess(info: String?) {
                val list = JsonUtils.fromJson(info, DeezerResult::class.java)
                val result = list?.getLPPlayMusicList(track, track.trackUrl)
                // An unparseable or empty child list falls through to onError, which reports null.
                if (result != null && (result.list ?: emptyList()).isNotEmpty()) {
                    val mix = track

                    // Children other than type 4 report their list directly.
                    if (mix.itemType != 4) {
                        results.handlerResult(result, callback)
                        return
                    }

                    val mixList = LPPlayMusicList().also {
                        // The cast returns the parent list's own header object, so setting the
                        // title and artist mix also changes parentList's header.
                        it.header = (parentList.header as? DeezerPlayHeader)?.apply {
                            setHeadTitle("Mix")
                            setArtistMix(true)
                        }
                    }
                    val mixItems = mutableListOf<LPPlayItem>(mix)
                    // E.g. parent "Queen" gives "Queen Mix"; a null parent gives "null Mix".
                    mix.trackName = "${parentItem?.trackName} Mix"
                    mix.setTrackImage(parentItem?.trackImage)
                    mixList.list = mixItems
                    mixList.account = parentList.account
                    results.setMixMusicList(mixList)
                    results.handlerResult(null, callback)
                    return
                }
                onError(Exception(info))
            }
        }
    }

    /**
     * Records one library section's result in the shared favorite result as its fetch ends.
     */
    private class FavoriteCallback(
        private val result: LPMSFavoriteResult,
        private val item: DeezerPlayItem,
        private val callback: FavoriteResultCallback,
    ) : DeezerResponseListener() {

        override fun onError(e: Exception?) {
            // The section is still recorded, with a null list, before the error is passed on.
            result.setResultByType(resolveFavoriteType(item), null, callback)
            callback.onError(e)
        }

        override fun onSuccess(info: String?) {
            result.setResultByType(resolveFavoriteType(item), parsePlayMusicList(info, item), callback)
        }
    }
}
