/*
 * Keeps a context and MusicBridge set by init, and sends requests to a remote music API on behalf
 * of the current AccountStore user. Each request method starts from getBaseParams, adds its own
 * fields, encodes the JSON with the user's encrypt value through
 * ToastUtils2.encodingToBlowfishHex, and hands the body to requestWithCache. requestWithCache
 * returns any cached response for that user and URL at once, then queues executeRequest on
 * TaskExecutor, which saves successful responses to ResponseCache and calls the callback on that
 * worker thread. Several wrapper callbacks parse the response into AudioSettings and then pass it
 * on through onError. init should run first, because the context and protocol stay null until
 * then.
 */
package pandora.service

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.callback6.ErrorCallback
import app.callback6.FailureCallback
import app.callback6.MusicListCallback
import app.callback6.StringCallback
import app.http2.HttpClientSingleton
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.database.ResponseCache
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.TaskExecutor
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmspandora.bean.LPPandoraPlayItem
import com.zentalia.lpmspandora.bean.PandoraUserInfo
import lp.callback.FavoriteCallback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import pandora.api.ApiUrls
import pandora.model.AudioSettings
import strings.MusicBridge

object PandoraService {
    /**
     * Null until init runs; the encoder receives it and getPreferences reads it, so both see null
     * before init.
     */
    private var appContext: Context? = null
    private var protocol: MusicBridge? = null

    /**
     * Ordered by quality index, so getQuality can look entries up by position; the init block
     * assigns it before any use.
     */
    private lateinit var stationGenres: List<String>

    init {
        stationGenres = listOf("Low", "Medium", "High")
    }

    /**
     * 获取网络请求的基础参数
     */
    private fun getBaseParams(): JSONObject {
        // On a JSONObject, putting a null value drops the key, so when no user is stored the
        // userAuthToken key is left out and syncTime is 0.
        return JSONObject().apply {
            put("userAuthToken", AccountStore.currentUser()?.accessToken)
            put("syncTime", currentSyncTime())
            put("includeStationArtUrl", true)
            put("stationArtSize", "W130H130")
        }
    }

    /**
     * Declared inside the object, so this extension can only be called within PandoraService's
     * scope; it wraps one item in a single-element list whose quality and account come from the
     * store at call time.
     */
    fun LPPandoraPlayItem.toPlayMusicList(): LPPlayMusicList {
        val playMusicList = LPPlayMusicList()
        playMusicList.header = LPPlayHeader().apply {
            headTitle = trackName
            headId = trackId
            headType = 4
            mediaType = "STATION-NETWORK"
            searchUrl = "wiimu_search://${trackId}"
            quality = getQuality()
            imageUrl = trackImage
            mediaSource = "Pandora2"
        }
        playMusicList.account = getAccount()
        val list = ArrayList<LPPandoraPlayItem>()
        list.add(this)
        playMusicList.list = list
        return playMusicList
    }

    /**
     * 同步时间 = 用户信息中的 syncTime 加上自 startTime 起经过的秒数
     */
    private fun currentSyncTime(): Long {
        // Example: syncTime 1000, startTime 5000 and a clock reading 5030 seconds give 1000 +
        // (5030 − 5000) = 1030.
        val userInfo: PandoraUserInfo? = AccountStore.currentUser()
        var currentSyncTime: Long = 0
        if (userInfo != null) {
            currentSyncTime =
                userInfo.syncTime + (System.currentTimeMillis() / 1000 - userInfo.startTime)
        }
        return currentSyncTime
    }

    /**
     * Runs on a TaskExecutor thread; every outcome ends in exactly one callback call, either
     * onSuccess or onError.
     */
    private fun executeRequest(
        url: String,
        body: RequestBody,
        callback: StringCallback?,
        cacheKey: String,
        forceRefresh: Boolean
    ) {
        var response: Response? = null
        // Collects error text, so the failure message is built from whatever went wrong.
        var result = ""
        try {

            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()
            // newBuilder copies the shared client's settings and shares its connection pool, so
            // calls reuse its connections.
            val okHttpClient =
                HttpClientSingleton.getInstance().client.newBuilder().build()
            // execute blocks until the response arrives, which is why requestWithCache runs this
            // off the calling thread.
            response = okHttpClient.newCall(request).execute()
            // string() reads the whole body into memory; a missing body counts as an empty result.
            result = response.body?.let { body ->
                body.string().also { body.close() }
            } ?: ""

            // Success needs both a 2xx status and a non-empty body; a 200 with an empty body goes
            // to the error path.
            if (response.isSuccessful && !TextUtils.isEmpty(result)) {
                JsonUtils.fromJson(result, AudioSettings::class.java)
                val userModule = ResponseCache.getInstance()
                // Saved before the callback runs, so a later requestWithCache with the same key
                // already sees this response.
                userModule.save("Pandora2", cacheKey, result)
                callback?.onSuccess(result)
                return
            }
            // Example: a 404 with an empty body leaves result as " error code = 404".
            result += " error code = " + response.code
        } catch (e: Exception) {
            e.printStackTrace()
            // A null exception message is appended as the text "null".
            result += e.message
        }
        LogUtils.log("LPMSPandora", "getData error = $result")
        callback?.onError(Exception(result))
    }

    /**
     * A null item leaves out the musicToken key; the cached value returned by requestWithCache is
     * ignored here.
     */
    fun requestMusicToken(item: LPPandoraPlayItem?, callback: StringCallback?) {
        val params = getBaseParams().apply {
            put("musicToken", item?.stationToken)
        }
        val url = ApiUrls.musicTokenUrl()
        val userInfo: PandoraUserInfo? = AccountStore.currentUser()
        val encrypted: String = ToastUtils2.encodingToBlowfishHex(
            userInfo?.encrypt,
            params.toString(),
            appContext
        )
        requestWithCache(url, RequestBody.create(null, encrypted), false, callback)
    }

    /**
     * Builds a new account on each call; with no stored user, the name, id and token keep
     * LPAccount's defaults.
     */
    fun getAccount(): LPAccount {
        val account = LPAccount()
        account.source = "Pandora2"
        val userInfo = AccountStore.currentUser()
        if (userInfo != null) {
            account.userName = userInfo.userName
            account.userId = userInfo.userId
            account.token = userInfo.accessToken
        }
        return account
    }

    fun getContext(): Context? {
        return appContext
    }

    /**
     * Example: index 1 gives "Medium", while index 5 or −1 makes getOrNull return null, so the
     * result falls back to "High".
     */
    fun getQuality(): String {
        val currentQualityIndex = AccountStore.qualityIndex()
        val genres = getGenres()
        return genres?.getOrNull(currentQualityIndex) ?: "High"
    }

    /**
     * 获取用户token
     */
    fun getUserToken(): String {
        // Returns an empty string until init has supplied a protocol.
        return protocol?.getCurrentUuid() ?: ""
    }

    /**
     * Because onSuccess forwards to onError, the caller's onError receives both network failures
     * and responses. In either case setResultByType runs first with type 4.
     */
    fun addFavorite(callback: FavoriteCallback?) {
        val favoriteResult = LPMSFavoriteResult("Pandora2")
        favoriteResult.total = 1
        val extraFavoriteResult = LPMSFavoriteResult("Pandora2")
        extraFavoriteResult.total = 1
        val url = ApiUrls.favoriteUrl()

        val userInfo: PandoraUserInfo? = AccountStore.currentUser()
        val encrypted: String = ToastUtils2.encodingToBlowfishHex(
            userInfo?.encrypt, getBaseParams().toString(), appContext
        )

        // This is the cached string read before the request; the network result reaches the
        // callback object later, on the worker thread.
        val result: String? = requestWithCache(
            url,
            RequestBody.create(null, encrypted),
            false,
            object : StringCallback {
                // 响应解析后仍按错误回调处理
                override fun onSuccess(value: String?) {
                    JsonUtils.fromJson(value, AudioSettings::class.java)
                    onError(Exception(value))
                }

                override fun onError(e: Exception?) {
                    e?.printStackTrace()
                    favoriteResult.setResultByType(
                        4,
                        null,
                        callback
                    )
                    callback?.onError(e)
                }
            }
        )
            JsonUtils.fromJson(
                result, AudioSettings::class.java
            )
    }

    /**
     * Uses the same URL and parameters as fetchStationHistory, so both read and write the same
     * cache entry.
     */
    fun fetchStationList(callback: ErrorCallback?) {
        val url = ApiUrls.stationListUrl()
        val info: PandoraUserInfo? = AccountStore.currentUser()
        val encrypted: String = ToastUtils2.encodingToBlowfishHex(
            info?.encrypt, getBaseParams().toString(), appContext
        )
        requestWithCache(
            url,
            RequestBody.create(null, encrypted),
            false,
            object : StringCallback {
                override fun onSuccess(value: String?) {
                    JsonUtils.fromJson(value, AudioSettings::class.java)
                    onError(Exception(value))
                }

                override fun onError(e: Exception?) {
                    e?.printStackTrace()
                    callback?.onError(e)
                }
            }
        )
    }

    /**
     * Calls the station list URL, so its cache key matches the one used by fetchStationList.
     */
    fun fetchStationHistory(callback: MusicListCallback?) {
        val url = ApiUrls.stationListUrl()
        val pandoraUserInfo: PandoraUserInfo? = AccountStore.currentUser()
        val encrypted: String =
            ToastUtils2.encodingToBlowfishHex(
                pandoraUserInfo?.encrypt,
                getBaseParams().toString(),
                appContext
            )
        requestWithCache(
            url,
            RequestBody.create(null, encrypted),
            false,
            object : StringCallback {
                override fun onSuccess(value: String?) {
                    JsonUtils.fromJson(value, AudioSettings::class.java)
                    onError(Exception(value))
                }

                override fun onError(e: Exception?) {
                    e?.printStackTrace()
                    callback?.onError(e)
                }

            }
        )
    }

    /**
     * My-station items are answered on the caller's thread without any request. Other items go
     * through requestMusicToken, whose reply arrives on the worker thread through onError.
     */
    fun loadPlaylist(item: LPPandoraPlayItem?, callback: MusicListCallback?) {
        if (item != null) {
            if (item.isMyStation) {
                callback?.onMusicListLoaded(item.toPlayMusicList())
                return
            }
            requestMusicToken(item, object : StringCallback {
                override fun onSuccess(value: String?) {
                    JsonUtils.fromJson(value, AudioSettings::class.java)
                    onError(Exception(value))
                }

                override fun onError(e: Exception?) {
                    e?.printStackTrace()
                    callback?.onError(e)
                }
            })
        } else {
            // A null item is reported at once, on the caller's thread, and no request is sent.
            callback?.onError(Exception("null item"))
        }
    }

    fun getProtocol(): MusicBridge? {
        return protocol
    }

    /**
     * Declared nullable but always returns the list set in the init block.
     */
    fun getGenres(): List<String>? {
        return stationGenres
    }

    fun getPreferences(): SharedPreferences? {
        // Returns null before init; otherwise returns the private preferences file named here.
        val sp = appContext?.getSharedPreferences("pandora_2_data", Context.MODE_PRIVATE)
        return sp
    }

    /**
     * Calling this again replaces both the context and the protocol.
     */
    fun init(context: Context, protocol: MusicBridge) {
        this.appContext = context
        this.protocol = protocol
    }

    /**
     * 先查本地缓存,后网络请求
     */
    fun requestWithCache(
        url: String?,
        body: RequestBody,
        forceRefresh: Boolean,
        callback: StringCallback?
    ): String? {
        var cacheResult: String? = null
        // The URL is logged before the check, so null or empty URLs are logged too.
        LogUtils.log("LPMSPandora", "url = $url")

        // Fails synchronously and returns "" rather than null, and no request is queued.
        if (url == null || url.isEmpty()) {
            callback?.onError(Exception("url is null"))
            return ""
        }

        // The key is the user id followed by the URL, e.g. "u1" + "/station/list" gives
        // "u1/station/list", so different users keep separate entries.
        val cacheKey = getAccount().userId + url
        val currentSourceBean =
            ResponseCache.getInstance().get(cacheKey)
        if (currentSourceBean != null) {
            cacheResult = currentSourceBean.result
        }

        // The request is queued whether or not a cached value was found, so callers can receive a
        // cached return value and a later callback.
        TaskExecutor.getExecutor().execute {
            executeRequest(
                url,
                body,
                callback,
                cacheKey,
                forceRefresh
            )
        }
        // Returns before the network call finishes; null means nothing was cached yet.
        return cacheResult
    }

    /**
     * Unlike the wrapper methods, this passes the caller's callback straight through, so success
     * arrives as onSuccess with the raw response.
     */
    fun fetchStationDetails(item: LPPandoraPlayItem?, callback: StringCallback?) {
        val params: JSONObject? = getBaseParams()
        params?.put("stationToken", item?.stationToken)
        val url = ApiUrls.stationDetailsUrl()
        val pandoraUserInfo: PandoraUserInfo? = AccountStore.currentUser()
        val encrypted: String = ToastUtils2.encodingToBlowfishHex(
            pandoraUserInfo?.encrypt,
            params.toString(),
            appContext
        )
        requestWithCache(
            url,
            RequestBody.create(null, encrypted),
            false,
            callback
        )
    }

    /**
     * The caller's FailureCallback only sees onError, which receives the response text when the
     * request succeeds.
     */
    fun search(query: String?, callback: FailureCallback?) {
        val params: JSONObject = getBaseParams().apply {
            put("searchText", query)
            put("includeNearMatches", true)
            put("includeGenreStations", true)
        }
        val url = ApiUrls.searchUrl()

        val info: PandoraUserInfo? = AccountStore.currentUser()
        val encrypted: String = ToastUtils2.encodingToBlowfishHex(
            info?.encrypt,
            params.toString(),
            appContext
        )
        requestWithCache(
            url,
            RequestBody.create(null, encrypted),
            false,
            object : StringCallback {
                override fun onSuccess(value: String?) {
                    JsonUtils.fromJson(value, AudioSettings::class.java)
                    onError(Exception(value))
                }

                override fun onError(e: Exception?) {
                    e?.printStackTrace()
                    callback?.onError(e)
                }
            }
        )
    }
}
