/*
 * Wraps the SoundCloud web API for the player. It builds request URLs through SoundCloudUrls, adds
 * a bearer token from SoundCloudTokenManager, runs blocking OkHttp calls on TaskExecutor, and
 * turns JSON replies into LPPlayMusicList objects through SoundCloudRequestResult. Reads go
 * through fetchWithCache, which returns the last cached body at once and later calls the callback
 * with fresh data. Because of that, several loaders return a list built from the cache and also
 * report the network list through their callback. Writes go through postRequest, putRequest and
 * deleteRequest, which follow the same token-then-executor path but skip the cache. init must run
 * first, because string lookups, preferences and bridge access use the stored context and
 * protocol.
 */
package com.zentalia.lpmssoundcloud

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.callback5.ListCallback
import app.callback5.MusicListCallback
import app.callback.StringCallback
import app.callback5.TextCallback
import com.google.gson.reflect.TypeToken
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.database.ResponseCache
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.TaskExecutor
import com.zentalia.lpmssoundcloud.auth.SoundCloudTokenManager
import com.zentalia.lpmssoundcloud.bean.SoundCloudDetailData
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader
import com.zentalia.lpmssoundcloud.bean.SoundCloudLibraryPlaylistsData
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem
import com.zentalia.lpmssoundcloud.bean.SoundCloudRequestResult
import strings.MusicBridge
import lp.callback.FavoriteCallback
import app.http2.HttpClientSingleton
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import urls.SoundCloudUrls

/**
 * SoundCLoud 工具类
 */
object LPMSSoundCloudManager {
    /**
     * Application context stored by init. While it is null, getStringResource called without its
     * own context and getPreferences both return null, and the library entries below get null
     * titles.
     */
    private var appContext: Context? = null
        set

    /**
     * Bridge stored by init. getProtocolUrl reads its current uuid and falls back to an empty
     * string while it is null.
     */
    private var protocol: MusicBridge? = null
        set

    /**
     * Flags kept only for callers through the getters and setters below; no request built in this
     * object reads them.
     */
    private var sandboxEnabled: Boolean = false
    private var testEnabled: Boolean = false

    /**
     * Builds the search entry whose path is the search URL, with offset and limit passed straight
     * to SoundCloudUrls.searchUrl. Types 1, 2, 3 and 5 get a fixed label, only type 5 also sets
     * itemType, and any other type leaves the label unset.
     */
    private fun buildSearchItem(url: String?, type: Int, offset: Int, limit: Int): SoundVelteFenItem {
        return SoundVelteFenItem().apply {
            path = SoundCloudUrls.searchUrl(type, url, offset, limit)
            when (type) {
                1 -> {trackName = "Search-Playlists"}
                2 -> {trackName = "Search-Albums"}
                3 -> {trackName = "Search-Users"}
                5 -> {trackName = "Search-Songs"
                    itemType = 5};
            }
        }
    }

    /**
     * Liked-playlists entry labelled as albums. It uses the same URL as playlistsItem and differs
     * only by the isLibraryAlbums flag. The title is looked up by resource name through
     * getStringResource.
     */
    private fun albumsItem(): SoundVelteFenItem {
        return SoundVelteFenItem().apply {
            trackName = getStringResource(appContext, "Sound_Cloud_Albums")
            path = SoundCloudUrls.getMyLikesPlaylistsUrl(0, 200)
            isLibraryAlbums = true
        }
    }

    /**
     * Entry for followed users, built as a new object on each call.
     */
    private fun followingItem(): SoundVelteFenItem {
        return SoundVelteFenItem().apply {
            trackName = getStringResource(appContext,"Sound_Cloud_Following")
            path = SoundCloudUrls.getMyFollowingsUrl(200, 0)
        }
    }

    /**
     * Liked-playlists entry flagged isLibraryPlaylists. loadFavorites builds it again to set as
     * the header's fatherItem.
     */
    private fun playlistsItem(): SoundVelteFenItem {
        return SoundVelteFenItem().apply {
            trackName = getStringResource(appContext,"Sound_Cloud_Playlists")
            path = SoundCloudUrls.getMyLikesPlaylistsUrl(0, 200)
            isLibraryPlaylists = true
        }
    }

    /**
     * Entry for liked tracks. loadFavorites uses it both to parse the cached body and to map the
     * fresh one.
     */
    private fun likedTracksItem(): SoundVelteFenItem {
        return SoundVelteFenItem().apply {
            trackName = getStringResource(appContext,"Sound_Cloud_Liked_tracks")
            path = SoundCloudUrls.getMyLikesTracksUrl(200)
        }
    }

    /**
     * Must be called before any method that needs the context or the bridge; calling it again
     * replaces both.
     */
    fun init(context: Context, protocol: MusicBridge) {
        this.appContext = context
        this.protocol = protocol
    }

    fun isSandboxEnabled(): Boolean {
        return sandboxEnabled
    }

    fun isTestEnabled(): Boolean {
        return testEnabled
    }

    /**
     * Sends an empty-bodied write to the item's URL. itemType 3 uses PUT; every other type,
     * including a null item, uses POST. The empty body is built with no media type.
     */
    fun sendItemRequest(item: SoundVelteFenItem?, callback: TextCallback?) {
        if (item?.itemType == 3) {
            putRequest(SoundCloudUrls.itemUrl(item), "".toRequestBody(null), callback)
        } else {
            postRequest(SoundCloudUrls.itemUrl(item), "".toRequestBody(null), callback)
        }
    }

    /**
     * 底层Soundcloud的搜索接口
     */
    fun searchItems(
        url: String?,
        type: Int,
        page: Int,
        limit: Int,
        callback: MusicListCallback?
    ) {
        // page is passed unchanged into the offset slot of buildSearchItem; nothing here
        // multiplies it by limit.
        val item = buildSearchItem(url, type, page, limit)
        // Only the fresh network reply reaches this callback; the cached body that fetchWithCache
        // returns is discarded.
        fetchWithCache(item.path, object : TextCallback {
            override fun onError(e: Exception?) {
                callback?.onError(e)
            }

            override fun onSuccess(s: String?) {
                val requestResult =
                    JsonUtils.fromJson(
                        s,
                        SoundCloudRequestResult::class.java
                    )
                if (requestResult != null) {
                    val list =
                        requestResult.getLPPlayMusicList(
                            item,
                            item.path
                        )
                    // Only the first list is used. It is marked as a search result and every entry
                    // takes the requested type, so a type 1 search gives all entries itemType 1.
                    val item1 = list?.firstOrNull()
                    if (item1 != null) {
                        item1.header?.isSearchType = true
                        item1.list?.forEach {
                            it.itemType = type
                        }
                        callback?.onMusicList(item1)
                        return
                    }
                }
                // A reply that does not parse, or that yields no list, is passed on as an error
                // whose message is the raw body.
                onError(
                    Exception(s)
                )
            }
        })
    }

    /**
     * 按分页获取搜索结果
     */
    fun searchItemsPage(url: String?, type: Int, page: Int, callback: MusicListCallback?) {
        // Fixes the page size at 200 items.
        searchItems(url, type, page, 200, callback)
    }

    fun setSandboxEnabled(sandboxEnabled: Boolean) {
        this.sandboxEnabled = sandboxEnabled
    }

    fun setTestEnabled(testEnabled: Boolean) {
        this.testEnabled = testEnabled
    }

    /**
     * Deletes whatever resource SoundCloudUrls.itemUrl maps the item to, with no request body.
     */
    fun deleteItem(item: SoundVelteFenItem?, callback: TextCallback?) {
        deleteRequest(SoundCloudUrls.itemUrl(item), null, callback)
    }

    fun addTrackToPlaylist(
        playlistId: String?,
        trackUrn: String?,
        callback: TextCallback?
    ) {
        // The body is {"track_urn": urn}. Android's JSONObject.put removes the key when the value
        // is null, so a null urn sends an empty object.
        val body = JSONObject().apply {
            put("track_urn", trackUrn)
        }
        LogUtils.log("LPMSSoundCloud", "addTrackToPlaylist = $body")
        // playlistId is interpolated into the path as is, so a null id becomes the text null in
        // the URL.
        postRequest(
            "https://api-partners.soundcloud.com/playlists/$playlistId/tracks",
            body.toString().toRequestBody("application/json; charset=UTF-8".toMediaTypeOrNull()),
            callback
        )
    }

    fun createPlaylist(title: String?, trackId: String?, callback: TextCallback?) {
        // Builds {"playlist":{title, description, sharing:"private", tracks:[...]}}. A null or
        // empty trackId leaves tracks as an empty array; otherwise the array holds one {"id":
        // trackId} entry.
        val body = JSONObject().apply {
            val playlist = JSONObject()
            playlist.put("title", title)
            playlist.put("description", "Playlist for test purposes")
            playlist.put("sharing", "private")
            val tracks = JSONArray()
            trackId?.let {
                if (trackId.isNotEmpty()) {
                    val track = JSONObject()
                    track.put("id", trackId)
                    tracks.put(track)
                }
            }
            playlist.put("tracks", tracks)
            put("playlist", playlist)
        }
        LogUtils.log("LPMSSoundCloud", "createPlaylist = $body")
        postRequest(
            "https://api.soundcloud.com/playlists",
            body.toString().toRequestBody("application/json; charset=UTF-8".toMediaTypeOrNull()),
            callback
        )
    }

    /**
     * Deletes the whole playlist; the id is interpolated into the URL the same way as in
     * addTrackToPlaylist.
     */
    fun deletePlaylist(playlistId: String?, callback: TextCallback?) {
        deleteRequest("https://api.soundcloud.com/playlists/$playlistId", null, callback)
    }

    fun deleteTrackFromPlaylist(
        playlistId: String?,
        trackUrn: String?,
        callback: TextCallback?
    ) {
        // Removes one track from a playlist; SoundCloudUrls builds the URL from both ids, and no
        // body is sent.
        deleteRequest(
            SoundCloudUrls.playlistTrackUrl(playlistId, trackUrn),
            null,
            callback
        )
    }

    /**
     * 获取当前登录的账号信息
     */
    fun getAccount(): LPAccount {
        // A new account is built on each call, so changing it does not affect the stored user.
        // With no logged-in user, only source is filled and the other fields keep their LPAccount
        // defaults.
        val account = LPAccount()
        account.source = "SoundCloud"
        val user = SoundCloudTokenManager.getCurrentUserInfo()

        if (user != null) {
            account.expiredIn = user.expires
            account.token = user.accessToken
            account.userName = user.showName
            account.userId = user.userId
        }

        return account
    }

    fun getAppContext(): Context? {
        return appContext
    }

    fun getProtocolUrl(): String {
        // Falls back to an empty string when init has not supplied a bridge.
        return protocol?.getCurrentUuid() ?: ""
    }

    /**
     * 返回缓存中的结果，同时异步请求最新数据
     */
    fun fetchWithCache(
        url: String,
        callback: TextCallback?
    ): String? {
        LogUtils.log("LPMSSoundCloud", "url = $url")
        // The cache key joins the current user id and the URL, so two accounts requesting the same
        // URL keep separate entries.
        val id = getAccount().userId + url
        // The cache is read synchronously, before any network work starts.
        val cache = ResponseCache.getInstance().getCache(id)
        val result = cache?.result
        // The token is fetched first. If that fails, the error goes straight to callback.onError
        // and the cache is left untouched.
        SoundCloudTokenManager.getAccessToken(object : StringCallback {
            override fun onError(e: Exception?) {
                LogUtils.log("LPMSSoundCloud", "getData error = " + e?.message);
                callback?.onError(e);
            }

            override fun onSuccess(accessToken: String?) {
                // The blocking HTTP call runs on the shared executor, so the callback fires on
                // that worker thread after this method has already returned.
                TaskExecutor.getExecutor().execute {
                    runCachedGet(accessToken, callback, url, id)
                }
            }
        })

        // Returns the cached body, or null when nothing is cached. Callers parse this for an
        // immediate result and rely on the callback for the fresh one.
        return result
    }

    fun getDetailData(
        item: SoundVelteFenItem?,
        context: Context?,
        callback: ListCallback?
    ) {
        // A null item ends with an error. Otherwise two independent requests report into one
        // SoundCloudDetailData: the item's own path under the true flag, and a user's playlists
        // under the false flag.
        if (item == null) {
            callback?.onError(Exception("null father"))
            return
        }
        // Collects both halves of the result; every setResultByType call below receives the
        // callback.
        val result = SoundCloudDetailData(item.itemType, item.trackArtist, item.trackId)
        val url = item.path
        fetchWithCache(url, object : TextCallback {
            override fun onError(e: Exception?) {
                // A failed main request is stored as a null entry under the true flag; it is not
                // passed to callback.onError.
                result.setResultByType(true, context, null, callback)
            }

            override fun onSuccess(s: String?) {
                val requestResult =
                    JsonUtils.fromJson(
                        s,
                        SoundCloudRequestResult::class.java
                    )
                if (requestResult != null) {
                    val list =
                        requestResult.getLPPlayMusicList(
                            item,
                            item.path
                        )
                    val item1 = list?.firstOrNull()
                    if (item1 != null) {
                        val header = item1.header
                        if (header != null) {
                            // Only a SoundCloudHeader gets the localized tracks subtitle; headers
                            // of other types keep theirs.
                            if (header is SoundCloudHeader) {
                                header.headLessTitle = getStringResource(context, "Sound_Cloud_Tracks")
                            }
                        }
                        result.setResultByType(true, context, item1, callback)
                        return
                    }
                }
                // Fallback for when the body is not a single result object that yields a list. The
                // body is parsed as a JSON array of results, and a header is built by hand from
                // the parent item.
                val list =
                    JsonUtils.fromJsonType(s, object :
                        TypeToken<List<SoundCloudRequestResult?>?>() {})
                if (list != null) {
                    var item1 =
                        LPPlayMusicList()
                    var header = SoundCloudHeader().apply {
                        mediaSource = "SoundCloud"
                        mediaType = "SONGLIST-NETWORK"
                        headId = item.trackId
                        headTitle = item.trackName
                        searchUrl = item.path
                        headType = item.itemType
                        fatherItem = item
                    }
                    item1.header = header
                    item1.account = getAccount()
                    val lpPlayItems =
                        ArrayList<LPPlayItem>()
                    // Null elements are skipped, but the index passed on is still the array
                    // position. For [a, null, b], the items get indices 0 and 2.
                    for (i in list.indices) {
                        val requestResult: SoundCloudRequestResult? = list[i]
                        if (requestResult != null) {
                            val playItem =
                                requestResult.getSoundVelteFenItem(
                                    i,
                                    item.path,
                                    requestResult
                                )
                            lpPlayItems.add(playItem)
                        }
                    }
                    item1.list = lpPlayItems
                    result.setResultByType(true, context, item1, callback)
                } else {
                    // Neither form parsed, so the anonymous onError above records a null entry
                    // under the true flag.
                    onError(Exception(s))
                }
            }
        })
        // For itemType 3 the item's own trackId is used as the user id; for every other type,
        // artistId is used.
        val itemId = item.artistId
        val url2 =
            SoundCloudUrls.getUserPlaylistsUrl(if (item.itemType == 3) item.trackId else itemId, 0, 200)
        fetchWithCache(url2, object : TextCallback {
            override fun onError(e: Exception?) {
                // A failed playlists request is recorded as a null entry under the false flag.
                result.setResultByType(false, context, null, callback)
            }

            override fun onSuccess(s: String?) {
                val requestResult =
                    JsonUtils.fromJson(
                        s,
                        SoundCloudRequestResult::class.java
                    )
                if (requestResult != null) {
                    val list =
                        requestResult.getLPPlayMusicList(
                            item,
                            ""
                        )
                    val item1 = list?.firstOrNull()
                    if (item1 != null) {
                        result.setResultByType(false, context, item1, callback)
                        return
                    }
                }
                // Routes an unparsable playlists reply to the onError above, with the raw body as
                // the message.
                onError(Exception(s))
            }
        })
    }

    fun loadFavorites(callback: FavoriteCallback) {
        val result = LPMSFavoriteResult("SoundCloud")
        // Both results expect four categories. Each gets exactly one setResultByType call per key:
        // 5 for liked tracks, 1 for playlists, 2 for albums and 3 for followings.
        result.total = 4
        // result is filled from fresh network replies; result2 is filled from whatever is cached
        // when this method runs.
        val result2 = LPMSFavoriteResult("SoundCloud")
        result2.total = 4

        var url = SoundCloudUrls.getMyLikesTracksUrl(200)
        // The cached body is parsed at once with the same item and URL as the fresh path. The
        // outcome is null when nothing is cached or the body does not parse.
        val likedTracks = JsonUtils.fromJson(
            fetchWithCache(url, object : TextCallback {
                override fun onError(e: Exception?) {
                    // Each error path stores a null entry for its key and then also calls
                    // callback.onError, so the callback can see both.
                    result.setResultByType(5, null, callback)
                    callback.onError(e)
                }

                override fun onSuccess(s: String?) {
                    val requestResult =
                        JsonUtils.fromJson(
                            s,
                            SoundCloudRequestResult::class.java
                        )
                    if (requestResult != null) {
                        val list = requestResult.getLPPlayMusicList(
                            likedTracksItem(), SoundCloudUrls.getMyLikesTracksUrl(200))
                        result.setResultByType(5, list.firstOrNull(), callback)
                    } else {
                        onError(Exception(s))
                    }
                }
            }),
            SoundCloudRequestResult::class.java
        )?.getLPPlayMusicList(likedTracksItem(), SoundCloudUrls.getMyLikesTracksUrl(200))?.firstOrNull()
        // result2 gets the cached liked-tracks entry with the callback passed. The playlists and
        // albums entries below pass null instead.
        result2.setResultByType(5, likedTracks, callback)

        // loadLibraryPlaylists returns its own cache-built list and reports the fresh one through
        // this callback.
        val playlists = loadLibraryPlaylists(playlistsItem(), object : ListCallback {
                override fun onError(e: Exception?) {
                    result.setResultByType(1, null, callback)
                    callback.onError(e)
                }

                override fun onSuccess(list: List<*>?) {
                    val item = list?.firstOrNull() as LPPlayMusicList?
                    if (item != null) {
                        val header = item.header
                        if (header != null && header is SoundCloudHeader) {
                            // Replaces the header's fatherItem with a newly built playlists
                            // library entry.
                            header.fatherItem = playlistsItem()
                        }
                    }
                    result.setResultByType(1, item, callback)
                }
            })
        // Applies the same header adjustment to the cached copy.
        if (playlists != null) {
            val header = playlists.header
            if (header != null && header is SoundCloudHeader) {
                header.fatherItem = playlistsItem()
            }
        }
        result2.setResultByType(1, playlists, null)
        // The cached albums list goes into result2 right away; the fresh one reaches result
        // through the callback.
        result2.setResultByType(2, loadAlbums(
            albumsItem(), object : ListCallback {
                override fun onError(e: Exception?) {
                    result.setResultByType(2, null, callback)
                    callback.onError(e)
                }

                override fun onSuccess(list: List<*>?) {
                    result.setResultByType(2, list?.firstOrNull() as LPPlayMusicList?, callback)
                }
            }), null)

        // url is reused for the followings request.
        url = SoundCloudUrls.getMyFollowingsUrl(200, 0)
        val followings = JsonUtils.fromJson(
            fetchWithCache(url, object : TextCallback {
                override fun onError(e: Exception?) {
                    result.setResultByType(3, null, callback)
                    callback.onError(e)
                }

                override fun onSuccess(s: String?) {
                    val requestResult =
                        JsonUtils.fromJson(
                            s,
                            SoundCloudRequestResult::class.java
                        )
                    if (requestResult != null) {
                        val list = requestResult.getLPPlayMusicList(followingItem(),
                            SoundCloudUrls.getMyFollowingsUrl(200, 0))
                        result.setResultByType(3, list.firstOrNull(), callback)
                    } else {
                        onError(Exception(s))
                    }
                }
            }),
            SoundCloudRequestResult::class.java
        )?.getLPPlayMusicList(followingItem(), SoundCloudUrls.getMyFollowingsUrl(200, 0))?.firstOrNull()
        // Sets the cached followings entry with the callback passed, completing result2's fourth
        // key.
        result2.setResultByType(3, followings, callback)
    }

    fun loadLibraryPlaylists(
        fatherItem: SoundVelteFenItem,
        callback: ListCallback?
    ): LPPlayMusicList? {
        // result is filled from network replies and drives the callback. result2 is filled from
        // the cache, and its realList is what this method returns.
        val result = SoundCloudLibraryPlaylistsData()
        val result2 = SoundCloudLibraryPlaylistsData()
        val url = SoundCloudUrls.getMyLikesPlaylistsUrl(0, 200)
        val playlists = JsonUtils.fromJson(
            fetchWithCache(url, object : TextCallback {
                override fun onError(e: Exception?) {
                    // On failure, the callback first gets onError with no exception. The null
                    // liked-playlists entry is then still stored, with the same callback passed.
                    callback?.onError(null)
                    result.setResultByType(true, null, callback)
                }

                override fun onSuccess(s: String?) {
                    val requestResult =
                        JsonUtils.fromJson(
                            s,
                            SoundCloudRequestResult::class.java
                        )
                    if (requestResult != null) {
                        val list =
                            requestResult.getLPPlayMusicList(
                                fatherItem,
                                ""
                            )
                        val item = list?.firstOrNull()
                        if (item != null) {
                            // Keeps only entries of itemType 1; for entries typed [1, 2, 1], two
                            // remain.
                            val items:MutableList<LPPlayItem> = ArrayList()
                            item.list?.forEach{
                                if (it != null) {
                                    if (it.itemType == 1) {
                                        items.add(it)
                                    }
                                }
                            }
                            item.list = items
                            result.setResultByType(true, item, callback)
                            return
                        }
                    }
                    onError(Exception(s))
                }
            }),
            SoundCloudRequestResult::class.java
        )?.getLPPlayMusicList(
            fatherItem,
            ""
        )?.firstOrNull()?.also { playlist ->
            val items:MutableList<LPPlayItem> = ArrayList()
            // Applies the same itemType 1 filter to the cached copy.
            playlist.list?.forEach{
                if (it != null) {
                    if (it.itemType == 1) {
                        items.add(it)
                    }
                }
            }
            playlist.list = items
        }
        // The cached liked playlists go into result2 without a callback.
        result2.setResultByType(true, playlists, null)

        // loadUserPlaylists is called with an empty url, so its parent is not marked as an
        // add-to-playlist item. Its cached list feeds result2, and its fresh list feeds result,
        // both under the false flag.
        result2.setResultByType(false, loadUserPlaylists("", object : ListCallback {
            override fun onError(e: Exception?) {
                result.setResultByType(false, null, callback)
            }

            override fun onSuccess(list: List<*>?) {
                result.setResultByType(false, list?.firstOrNull() as LPPlayMusicList?, callback)
            }
        }), null)

        // Returns whatever result2 exposes after both cached parts are set.
        return result2.realList
    }

    fun getProtocol(): MusicBridge? {
        return protocol
    }

    fun getStringResource(context: Context?, stringId: String): String? {
        try {
            // The passed context takes priority and appContext is the fallback; with both null,
            // the method returns null.
            val c = context ?: appContext
            // A name that is not found makes getIdentifier return 0, and missing Resources gives
            // -1. getString then throws, and the catch returns the name itself, so
            // "Sound_Cloud_Albums" comes back unchanged.
            return c?.getString(
                c.resources?.getIdentifier(
                    stringId,
                    "string",
                    c.packageName
                ) ?: -1
            );
        } catch (e: Exception) {
            return stringId
        }
    }

    fun getPreferences(): SharedPreferences? {
        // Private preferences file named sound_cloud_data; returns null before init.
        return appContext?.getSharedPreferences("sound_cloud_data", Context.MODE_PRIVATE)
    }

    fun loadTracks(item: SoundVelteFenItem?, callback: TextCallback) {
        if (item != null) {
            // The URL depends on itemType: 3 reads a track by trackId, 5 uses the alternate urn
            // URL, and every other type uses the urn URL. A null item returns without calling the
            // callback.
            val url: String? =
                when (item.itemType) {
                    3 -> SoundCloudUrls.trackUrl(item.trackId)
                    5 -> SoundCloudUrls.altUrnUrl(item.urn)
                    else -> SoundCloudUrls.urnUrl(item.urn)
                }

            // The cached body that fetchWithCache returns is ignored here; only the fresh reply
            // reaches the callback.
            fetchWithCache(url!!, callback)
        }
    }

    fun loadAlbums(
        fatherItem: SoundVelteFenItem,
        callback: ListCallback?
    ): LPPlayMusicList? {
        // Without an artistId, the current user's liked playlists are read; with one, that user's
        // playlists are read.
        val url = if (fatherItem.artistId == null || fatherItem.artistId.isEmpty())
            SoundCloudUrls.getMyLikesPlaylistsUrl(0, 200)
        else
            SoundCloudUrls.getUserPlaylistsUrl(fatherItem.artistId, 0, 200)

        // The cached body is parsed for the return value and the fresh one is delivered to the
        // callback. Both keep only entries of itemType 2.
        JsonUtils.fromJson(
            fetchWithCache(url, object : TextCallback {
                override fun onError(e: Exception?) {
                    // Errors reach the callback without the underlying exception.
                    callback?.onError(null)
                }

                override fun onSuccess(s: String?) {
                    val requestResult =
                        JsonUtils.fromJson(
                            s,
                            SoundCloudRequestResult::class.java
                        )
                    if (requestResult != null) {
                        val list =
                            requestResult.getLPPlayMusicList(
                                fatherItem,
                                ""
                            )
                        val item = list?.firstOrNull()
                        if (item != null) {
                            val items:MutableList<LPPlayItem> = ArrayList()
                            item.list?.forEach{
                                if (it != null) {
                                    if (it.itemType == 2) {
                                        items.add(it)
                                    }
                                }
                            }
                            item.list = items
                            // The fresh list is wrapped in a one-element list to fit ListCallback.
                            callback?.onSuccess(listOf(item))
                            return
                        }
                    }
                    onError(Exception(s))
                }
            }),
            SoundCloudRequestResult::class.java
        )?.getLPPlayMusicList(
            fatherItem,
            ""
        )?.firstOrNull()?.let {
            val items:MutableList<LPPlayItem> = ArrayList()
            it.list?.forEach{
                if (it != null) {
                    if (it.itemType == 2) {
                        items.add(it)
                    }
                }
            }
            it.list = items
            // Returns from loadAlbums itself with the filtered cached list.
            return it
        }

        return null
    }

    fun loadUserPlaylists(url: String?, callback: ListCallback?): LPPlayMusicList? {
        // The request always targets getUserPlaylistsUrl with an empty user id; the url argument
        // only tags the parent item.
        val url2 = SoundCloudUrls.getUserPlaylistsUrl("", 0, 200)
        JsonUtils.fromJson(
            fetchWithCache(url2, object : TextCallback {
                override fun onError(e: Exception?) {
                    callback?.onError(null)
                }

                override fun onSuccess(s: String?) {
                    val requestResult =
                        JsonUtils.fromJson(
                            s,
                            SoundCloudRequestResult::class.java
                        )
                    if (requestResult != null) {
                        val item = SoundVelteFenItem()
                        item.isLibraryPlaylists = true
                        // isAddToPlaylistItem is true only for a non-empty url; null and an empty
                        // string both give false.
                        item.isAddToPlaylistItem = !TextUtils.isEmpty(url) && url!!.isNotEmpty()
                        // The url is stored as the parent item's urn.
                        item.urn = url
                        val list =
                            requestResult.getLPPlayMusicList(
                                item,
                                ""
                            )
                        val item2 = list?.firstOrNull()
                        if (item2 != null) {
                            val items:MutableList<LPPlayItem> = ArrayList()
                            item2.list?.forEach{
                                if (it != null) {
                                    if (it.itemType == 1) {
                                        items.add(it)
                                    }
                                }
                            }
                            item2.list = items
                            // The fresh playlists, filtered to itemType 1, are wrapped in a
                            // one-element list for the callback.
                            callback?.onSuccess(listOf(item2))
                            return
                        }
                    }
                    onError(Exception(s))
                }
            }),
            SoundCloudRequestResult::class.java
        )?.let {
            // The cached path builds an identical parent item, so the cached and fresh lists carry
            // the same flags.
            val item = SoundVelteFenItem()
            item.isLibraryPlaylists = true
            item.isAddToPlaylistItem = !TextUtils.isEmpty(url) && url!!.isNotEmpty()
            item.urn = url
            val item2 = it.getLPPlayMusicList(
                item,
                ""
            )?.firstOrNull()
            if (item2 != null) {
                val items:MutableList<LPPlayItem> = ArrayList()
                item2.list?.forEach{
                    if (it != null) {
                        if (it.itemType == 1) {
                            items.add(it)
                        }
                    }
                }
                item2.list = items
            }

            // Returns the filtered cached list, or null when the cached result yields no list.
            return item2
        }

        return null
    }


    private fun putRequest(
        url: String?,
        body: RequestBody,
        callback: TextCallback?
    ) {
        LogUtils.log("LPMSSoundCloud", "url = $url")
        // Null or empty URLs fail at once on the calling thread, before any token lookup.
        if (url == null || url.isEmpty()) {
            if (callback != null) {
                callback.onError(Exception("url is null"))
            }
            return
        }
        // The token is fetched first, then the blocking PUT runs on the executor. Token failures
        // are logged and forwarded to the callback.
        SoundCloudTokenManager.getAccessToken(object : StringCallback {
            override fun onError(e: Exception?) {
                LogUtils.log("LPMSSoundCloud", "getData error = " + e?.message)
                callback?.onError(e)
            }

            override fun onSuccess(s: String?) {
                TaskExecutor.getExecutor().execute {
                    runPut(s, callback, url, body)
                }
            }
        })
    }

    fun postRequest(
        url: String?,
        body: RequestBody,
        callback: TextCallback?
    ) {
        LogUtils.log("LPMSSoundCloud", "url = $url")
        // Follows the same checks and flow as putRequest, ending in runPost.
        if (url == null || url.isEmpty()) {
            if (callback != null) {
                callback.onError(Exception("url is null"))
            }
            return
        }
        SoundCloudTokenManager.getAccessToken(object : StringCallback {
            override fun onError(e: Exception?) {
                LogUtils.log("LPMSSoundCloud", "getData error = " + e?.message)
                callback?.onError(e)
            }

            override fun onSuccess(s: String?) {
                TaskExecutor.getExecutor().execute {
                    runPost(s, callback, url, body)
                }
            }
        })
    }

    fun deleteRequest(
        url: String?,
        body: RequestBody?,
        callback: TextCallback?
    ) {
        LogUtils.log("LPMSSoundCloud", "url = $url")
        // Follows the same flow; body may be null, in which case runDelete sends a DELETE with no
        // body.
        if (url == null || url.isEmpty()) {
            if (callback != null) {
                callback.onError(Exception("url is null"))
            }
            return
        }
        SoundCloudTokenManager.getAccessToken(object : StringCallback {
            override fun onError(e: Exception?) {
                LogUtils.log("LPMSSoundCloud", "getData error = " + e?.message)
                callback?.onError(e)
            }

            override fun onSuccess(s: String?) {
                TaskExecutor.getExecutor().execute {
                    runDelete(s, callback, url, body)
                }
            }
        })
    }

    private fun runCachedGet(
        accessToken: String?,
        callback: TextCallback?,
        url: String,
        id: String
    ) {
        // A null or empty token fails without any network call.
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onError(Exception("token is null..."))
            }
            return
        }
        // msg collects the error text: the response body followed by the status code, or the
        // exception message.
        var result = ""
        var msg = result
        try {
            val request = Request.Builder()
                .url(url)
                .get()
                .addHeader("Authorization", "Bearer $accessToken")
                .build()
            // A client is built from the shared singleton's builder on each call. OkHttp clients
            // derived this way share the original's connection pool and dispatcher.
            val response = HttpClientSingleton.getInstance().getClient().newBuilder().build()
                .newCall(request).execute()
            val body = response.body
            if (body != null) {
                // The body is read once into a string and closed before the success check, so the
                // same text can serve as the error message.
                result = body.string()
                msg = result
                body.close()
                // Only a 2xx status with a non-empty body counts as success and is cached. A 2xx
                // with an empty body, such as 204, goes to onError.
                if (response.isSuccessful && !TextUtils.isEmpty(result)) {
                    // Stored under the SoundCloud group with the user-plus-URL key that
                    // fetchWithCache reads.
                    ResponseCache.getInstance().putCache("SoundCloud", id, result)
                    callback?.onSuccess(result)
                    return
                }
            }
            // For a 404 with body {}, the message becomes "{} error code = 404".
            msg += " error code = " + response.code
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions from putCache or callback.onSuccess are also caught here. In that case
            // the callback can get onError after onSuccess, with the body text in front of the
            // exception message.
            msg += e.message
        }
        LogUtils.log("LPMSSoundCloud", "getData error = $msg")
        if (callback != null) {
            callback.onError(Exception(msg))
        }
    }

    private fun runPut(
        accessToken: String?,
        callback: TextCallback?,
        url: String?,
        body: RequestBody
    ) {
        // Same structure as runCachedGet, except that nothing is cached and the response body is
        // logged.
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onError(Exception("token is null..."))
            }
            return
        }
        var result = ""
        var msg = result
        try {
            val request = Request.Builder()
                .url(url!!)
                .put(body)
                .addHeader("Authorization", "Bearer $accessToken")
                .build()
            val client = HttpClientSingleton.getInstance().getClient().newBuilder().build()
            val call = client.newCall(request)
            val response = call.execute()

            // This local body shadows the request-body parameter from here on.
            val body = response.body
            if (body != null) {
                result = body.string()
                msg = result
                body.close()
                LogUtils.log("LPMSSoundCloud", "put = $result")
                // As with reads, a successful status with an empty reply is reported as an error.
                if (response.isSuccessful && !TextUtils.isEmpty(result)) {
                    callback?.onSuccess(result)
                    return
                }
            }
            msg += " error code = " + response.code
        } catch (e: Exception) {
            e.printStackTrace()
            msg += e.message
        }
        LogUtils.log("LPMSSoundCloud", "getData error = $msg")
        if (callback != null) {
            callback.onError(Exception(msg))
        }
    }

    private fun runPost(
        accessToken: String?,
        callback: TextCallback?,
        url: String?,
        body: RequestBody
    ) {
        // Mirrors runPut, but sends a POST request.
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onError(Exception("token is null..."))
            }
            return
        }
        var result = ""
        var msg = result
        try {
            val request = Request.Builder()
                .url(url!!)
                .post(body)
                .addHeader("Authorization", "Bearer $accessToken")
                .build()
            val response = HttpClientSingleton.getInstance().getClient().newBuilder().build()
                .newCall(request).execute()
            val body = response.body
            if (body != null) {
                result = body.string()
                msg = result
                body.close()
                LogUtils.log("LPMSSoundCloud", "post = $result")
                if (response.isSuccessful && !TextUtils.isEmpty(result)) {
                    callback?.onSuccess(result)
                    return
                }
            }
            msg += " error code = " + response.code
        } catch (e: Exception) {
            e.printStackTrace()
            msg += e.message
        }
        LogUtils.log("LPMSSoundCloud", "getData error = $msg")
        if (callback != null) {
            callback.onError(Exception(msg))
        }
    }

    private fun runDelete(
        accessToken: String?,
        callback: TextCallback?,
        url: String?,
        body: RequestBody?
    ) {
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onError(Exception("token is null..."))
            }
            return
        }
        var result = ""
        var msg = result
        try {
            val request = Request.Builder()
                .url(url!!)
                .apply {
                    // A null body sends a plain DELETE; a non-null body is attached to the DELETE
                    // request.
                    if (body == null) {
                        delete()
                    } else {
                        delete(body)
                    }
                }
                .addHeader("Authorization", "Bearer $accessToken")
                .build()
            val response = HttpClientSingleton.getInstance().getClient().newBuilder().build()
                .newCall(request).execute()
            val body = response.body
            if (body != null) {
                result = body.string()
                msg = result
                body.close()
                LogUtils.log("LPMSSoundCloud", "delete = $result")
                // A delete that returns 204 with no body reaches onError with the message " error
                // code = 204", because msg starts out empty.
                if (response.isSuccessful && !TextUtils.isEmpty(result)) {
                    callback?.onSuccess(result)
                    return
                }
            }
            msg += " error code = " + response.code
        } catch (e: Exception) {
            e.printStackTrace()
            msg += e.message
        }
        LogUtils.log("LPMSSoundCloud", "getData error = $msg")
        if (callback != null) {
            callback.onError(Exception(msg))
        }
    }
}
