/*
 * Connects a Plex account to a playback device: it sends authenticated HTTP calls to Plex servers
 * and plex.tv, maps the JSON answers to music lists, and forwards login, logout and playback
 * commands through a MusicBridge. The HTTP helpers run each request on the TaskExecutor pool and
 * report through a RetryCallback, so results arrive on a worker thread. Discovery is a chain:
 * discover gathers resources, checkIdentityWorker keeps servers whose identity matches, and
 * fetchLibrarySections collects their artist libraries and stores them. init must run first, and
 * startDeviceLogin must run before completeDeviceLogin because they share loginCallback and
 * authCode.
 */
package com.zentalia.lpmsplex

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.http2.HttpClientSingleton
import app.plex.music.PlexMusicListMapper
import app.plex.music.UrlUtil
import app.request2.Callback2
import app.request2.RetryCallback
import com.google.gson.reflect.TypeToken
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPBaseDevice
import com.zentalia.lpmdpkit.bean.LPDeviceLoginData
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.AuthLauncher
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.TaskExecutor
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsplex.bean.PlexPlayHeader
import com.zentalia.lpmsplex.bean.PlexPlayItem
import com.zentalia.lpmsplex.bean.PlexResult
import com.zentalia.lpmsplex.bean.PlexUserInfo
import lp.callback.DeviceCallback
import lp.callback.StartCallback
import lp.callback.StringCallback
import lp.callback.VoidCallback
import strings.MusicBridge
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.CountDownLatch

/**
 * A singleton, so one bridge and one login flow are shared by all callers; a second
 * startDeviceLogin replaces the callback and code stored by the first.
 */
object LPMSPlexManager {

    /**
     * Set by init; getPreferences and the product header in postRequest read it, and both get
     * nothing from it before init.
     */
    private var context: Context? = null
    /**
     * Set by init; while it is null, every bridge call in this object is skipped and its callback
     * is never invoked.
     */
    private var protocol: MusicBridge? = null
    /**
     * Stored by startDeviceLogin and read later by completeDeviceLogin, which starts it and passes
     * it on to loginDevice.
     */
    private var loginCallback: StartCallback? = null
    /**
     * The pin id from the plex.tv pins answer, kept as text; completeDeviceLogin sends it as the
     * login auth code.
     */
    private var authCode: String? = null

    fun getContext(): Context? = context

    fun getProtocol(): MusicBridge? = protocol

    /**
     * Returns null until init has stored a context; the values live in a private preferences file
     * named "plex_data".
     */
    fun getPreferences(): SharedPreferences? =
        context?.getSharedPreferences("plex_data", Context.MODE_PRIVATE)

    /**
     * Must run before the bridge or preference calls are used; it also hands AuthLauncher a
     * PlexUriHandler built around this object.
     */
    fun init(context: Context, protocol: MusicBridge) {
        LPMSPlexManager.context = context
        LPMSPlexManager.protocol = protocol
        AuthLauncher.setUriHandler(PlexUriHandler(this))
    }

    // The request runs asynchronously, so the returned value is always empty.
    fun getData(url: String?, callback: RetryCallback?): String {
        // A null or empty URL fails at once on the caller's thread, before any task is queued.
        if (url.isNullOrEmpty()) {
            callback?.onFailure(Exception("url is null"))
            return ""
        }

        // This check runs on every call, including each re-request after a 403, so canRetry is
        // what bounds that loop; with a null callback the comparison is false and the request
        // proceeds.
        if (callback?.canRetry() == false) {
            callback?.onFailure(Exception("retry 3 times error"))
            return ""
        }

        LogUtils.log("LPMSPlex", "getData = $url")
        val executor = TaskExecutor.getExecutor()
        executor.execute {
            var result = ""
            var errorMessage = ""
            try {
                // Both identity headers fall back to empty strings when no user is stored, so the
                // request is still sent, just with empty values.
                val currentUser = PlexTokenManager.getCurrentUserInfo()
                val req = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("X-Plex-Client-Identifier", currentUser?.uuid ?: "")
                    .addHeader("X-Plex-Token", currentUser?.accessToken ?: "")
                    .addHeader("Accept", "application/json")
                    .build()
                // A client derived with newBuilder shares the singleton's connection pool and
                // dispatcher in OkHttp, so each call does not open a fresh pool.
                val client = HttpClientSingleton.getInstance().client
                    .newBuilder()
                    .build()
                val call = client.newCall(req)
                // execute blocks this worker thread until the server answers, which is why the
                // whole exchange sits inside the executor task.
                val response = call.execute()
                val body = response.body
                if (body != null) {
                    // The body is read fully into memory and kept in result so that a later error
                    // message can include the server's text.
                    result = body.string()
                    body.close()
                    ToastUtils2.debug("LPMSPlex", "code = ${response.code} \ngetData = $result")
                    // Unlike the post, put and delete helpers, a 2xx answer with an empty body is
                    // a failure here; for example, a 204 with no text ends as " error code = 204".
                    if (response.isSuccessful && !TextUtils.isEmpty(result)) {
                        callback?.onMessage(result)
                        return@execute
                    }

                    // A forbidden response is requested again while the callback still allows retries.
                    if (response.code == 403) {
                        LogUtils.log("LPMSPlex", "getData retry = $result")
                        // The re-request queues a new task, and this task returns without calling
                        // onFailure, so the callback hears only the outcome of the final attempt.
                        getData(url, callback)
                        return@execute
                    }

                }
                // Reached for a non-403 failure or a missing body; for example, body "oops" with
                // code 500 gives "oops error code = 500".
                errorMessage = "$result error code = ${response.code}"
            } catch (e: Exception) {
                e.printStackTrace()
                // result is still empty when the exception is thrown before the body is read, so
                // the message is then just the exception text.
                errorMessage = result + e.message
            }
            LogUtils.log("LPMSPlex", "getData error = $errorMessage")
            callback?.onFailure(Exception(errorMessage))
        }
        return ""
    }

    // A failed request is sent once more with clear set to true.
    fun postRequest(
        url: String?,
        body: RequestBody?,
        clear: Boolean,
        callback: RetryCallback?
    ) {
        LogUtils.log("LPMSPlex", "post url = $url")
        if (url.isNullOrEmpty()) {
            callback?.onFailure(Exception("url is null"))
            return
        }
        val executor = TaskExecutor.getExecutor()
        executor.execute {
            var result = ""
            var errorMessage = ""
            try {
                val currentUser = PlexTokenManager.getCurrentUserInfo()
                val req = Request.Builder()
                    .url(url)
                    .post(body ?: "".toRequestBody(null))
                    .addHeader("X-Plex-Client-Identifier", currentUser?.uuid ?: "")
                    .addHeader("X-Plex-Token", currentUser?.accessToken ?: "")
                    .addHeader("X-Plex-Product", ToastUtils2.getProductName(context) ?: "")
                    .addHeader("Accept", "application/json")
                    .build()
                val client = HttpClientSingleton.getInstance().client
                    .newBuilder()
                    .build()
                val call = client.newCall(req)
                val response = call.execute()
                val responseBody = response.body
                if (responseBody != null) {
                    result = responseBody.string()
                    responseBody.close()
                    ToastUtils2.debug("LPMSPlex", "code = ${response.code} \npost = $result")
                    // Any 2xx counts as success here, even when the body is empty.
                    if (response.isSuccessful) {
                        callback?.onMessage(result)
                        return@execute
                    }
                    // Only a failed answer that has a body is resent; exceptions and missing
                    // bodies go straight to onFailure, and the second attempt's failure is final,
                    // e.g. 401 then 401 reports "… error code = 401".
                    if (!clear) {
                        postRequest(url, body, true, callback)
                        return@execute
                    }
                }
                errorMessage = "$result error code = ${response.code}"
            } catch (e: Exception) {
                e.printStackTrace()
                errorMessage = result + e.message
            }
            LogUtils.log("LPMSPlex", "post error = $errorMessage")
            callback?.onFailure(Exception(errorMessage))
        }
    }

    /**
     * Follows the same path as postRequest but with the PUT verb and without the product header: a
     * non-2xx answer with a body is sent once more with clear set to true, and the second failure
     * goes to onFailure.
     */
    fun putRequest(
        url: String?,
        body: RequestBody?,
        clear: Boolean,
        callback: RetryCallback?
    ) {
        LogUtils.log("LPMSPlex", "put url = $url")
        if (url.isNullOrEmpty()) {
            callback?.onFailure(Exception("url is null"))
            return
        }
        val executor = TaskExecutor.getExecutor()
        executor.execute {
            var result = ""
            var errorMessage = ""
            try {
                val currentUser = PlexTokenManager.getCurrentUserInfo()
                val req = Request.Builder()
                    .url(url)
                    .put(body ?: "".toRequestBody(null))
                    .addHeader("X-Plex-Client-Identifier", currentUser?.uuid ?: "")
                    .addHeader("X-Plex-Token", currentUser?.accessToken ?: "")
                    .addHeader("Accept", "application/json")
                    .build()
                val client = HttpClientSingleton.getInstance().client
                    .newBuilder()
                    .build()
                val call = client.newCall(req)
                val response = call.execute()
                val responseBody = response.body
                if (responseBody != null) {
                    result = responseBody.string()
                    responseBody.close()
                    ToastUtils2.debug("LPMSPlex", "code = ${response.code} \nput = $result")
                    if (response.isSuccessful) {
                        callback?.onMessage(result)
                        return@execute
                    }
                    if (!clear) {
                        putRequest(url, body, true, callback)
                        return@execute
                    }
                }
                errorMessage = "$result error code = ${response.code}"
            } catch (e: Exception) {
                e.printStackTrace()
                errorMessage = result + e.message
            }
            LogUtils.log("LPMSPlex", "put error = $errorMessage")
            callback?.onFailure(Exception(errorMessage))
        }
    }

    /**
     * Follows the same path with the DELETE verb; when no body is given, an empty one is sent, and
     * a failed answer with a body is tried once more.
     */
    fun deleteRequest(
        url: String?,
        body: RequestBody?,
        clear: Boolean,
        callback: RetryCallback?
    ) {
        LogUtils.log("LPMSPlex", "delete url = $url")
        if (url.isNullOrEmpty()) {
            callback?.onFailure(Exception("url is null"))
            return
        }
        val executor = TaskExecutor.getExecutor()
        executor.execute {
            var result = ""
            var errorMessage = ""
            try {
                val currentUser = PlexTokenManager.getCurrentUserInfo()
                val req = Request.Builder()
                    .url(url)
                    .delete(body ?: "".toRequestBody(null))
                    .addHeader("X-Plex-Client-Identifier", currentUser?.uuid ?: "")
                    .addHeader("X-Plex-Token", currentUser?.accessToken ?: "")
                    .addHeader("Accept", "application/json")
                    .build()
                val client = HttpClientSingleton.getInstance().client
                    .newBuilder()
                    .build()
                val call = client.newCall(req)
                val response = call.execute()
                val responseBody = response.body
                if (responseBody != null) {
                    result = responseBody.string()
                    responseBody.close()
                    ToastUtils2.debug("LPMSPlex", "code = ${response.code} \ndelete = $result")
                    if (response.isSuccessful) {
                        callback?.onMessage(result)
                        return@execute
                    }
                    if (!clear) {
                        deleteRequest(url, body, true, callback)
                        return@execute
                    }
                }
                errorMessage = "$result error code = ${response.code}"
            } catch (e: Exception) {
                e.printStackTrace()
                errorMessage = result + e.message
            }
            LogUtils.log("LPMSPlex", "delete error = $errorMessage")
            callback?.onFailure(Exception(errorMessage))
        }
    }

    /**
     * Moves the check off the caller's thread, because checkIdentityWorker blocks on a latch until
     * every server has answered.
     */
    private fun checkServerIdentityAsync(
        sections: List<PlexPlayItem>?,
        callback: Callback2?
    ) {
        TaskExecutor.getExecutor().execute {
            checkIdentityWorker(sections, callback)
        }
    }

    // Keeps only the servers whose /identity answer matches their client identifier.
    private fun checkIdentityWorker(
        sections: List<PlexPlayItem>?,
        callback: Callback2?
    ) {
        // Several worker threads add to this list, which is why the add below is synchronized on
        // it.
        val validSections = ArrayList<PlexPlayItem>()
        // One count per server; with null or empty input the count is zero, so await returns at
        // once and an empty list goes on.
        val latch = CountDownLatch(sections?.size ?: 0)
        sections?.forEach { section ->
            getData("${section.baseUrl}/identity", object : RetryCallback() {
                override fun onFailure(e: Exception) {
                    LogUtils.log("LPMSPlex", "checkIdentity./identity error = $e")
                    latch.countDown()
                }

                override fun onMessage(msg: String) {
                    LogUtils.log("LPMSPlex", "checkIdentity./identity success = $msg")
                    val data = JsonUtils.fromJson(msg, PlexResult::class.java)
                    if (data?.mediaContainer != null) {
                        // A server is kept only when its reported machineIdentifier equals the
                        // clientIdentifier from the resource list; for example, three servers with
                        // two matches pass two on.
                        if (TextUtils.equals(data.mediaContainer?.machineIdentifier, section.clientIdentifier)) synchronized(validSections) {
                            validSections.add(section)
                        }
                    }
                    latch.countDown()
                }
            })
        }
        try {
            latch.await()
        } catch (e: Exception) {
            LogUtils.log("LPMSPlex", "checkIdentity error = ${e.message}")
        } finally {
            // finally runs even when await is interrupted, so whatever servers were kept by then
            // still move on to the library fetch.
            fetchSectionsAsync(validSections, callback)
        }
    }

    /**
     * Queues fetchLibrarySections on the pool and passes this object so that it can build the
     * account.
     */
    private fun fetchSectionsAsync(
        sections: List<PlexPlayItem>?,
        callback: Callback2?
    ) {
        TaskExecutor.getExecutor().execute {
            fetchLibrarySections(sections, callback, this)
        }
    }

    private fun fetchLibrarySections(
        sections: List<PlexPlayItem>?,
        callback: Callback2?,
        manager: LPMSPlexManager
    ) {
        // The result is a single list with a Plex header and the current account, holding one
        // entry per artist library across all kept servers.
        val playMusicList = LPPlayMusicList()
        playMusicList.account = manager.buildAccount()
        val header: LPPlayHeader = PlexPlayHeader()
        header.mediaSource = "Plex"
        playMusicList.header = header
        playMusicList.list = ArrayList<LPPlayItem?>()
        // As in the identity check, the count equals the number of servers, and each handler below
        // releases one count.
        val latch = CountDownLatch(sections?.size ?: 0)
        sections?.forEach { section ->
            getData("${section.baseUrl}/library/sections/?type=audio", object : RetryCallback() {
                override fun onFailure(e: Exception) {
                    LogUtils.log("LPMSPlex", "getSections./library/sections/ error = $e")
                    latch.countDown()
                }

                override fun onMessage(msg: String) {
                    LogUtils.log("LPMSPlex", "getSections./library/sections/ success = $msg")
                    val data = JsonUtils.fromJson(msg, PlexResult::class.java)
                    data?.let {
                        it.mediaContainer?.directory?.forEach { directory ->
                            if (directory.type == "artist") synchronized(playMusicList) {
                                playMusicList.list?.add(PlexPlayItem().apply {
                                    this.trackName = directory.title
                                    this.trackArtist = section.trackName
                                    this.trackId = directory.key
                                    this.address = section.address
                                    this.clientIdentifier = section.clientIdentifier
                                })
                            }
                        }
                    }
                    latch.countDown()
                }
            })
        }
        try {
            latch.await()
        } catch (e: Exception) {
            LogUtils.log("LPMSPlex", "getSections error = ${e.message}")
        } finally {
            // The list is saved and delivered even when some servers failed or the wait was
            // interrupted; the callback receives a list with this one element.
            PlexTokenManager.saveLocalSections(playMusicList.list)
            callback?.onSuccess(arrayListOf<LPPlayMusicList?>(playMusicList))
        }
    }

    /**
     * The URL joins the item's trackUrl and sortPath. On success, the item is first updated from
     * the container and then mapped; a missing container or a null mapping sends the raw body to
     * onError.
     */
    fun fetchTrackList(item: PlexPlayItem?, callback: Callback2?): MutableList<LPPlayMusicList>? {
        val data = getData("${item?.trackUrl}${item?.sortPath}", object : RetryCallback() {
            override fun onFailure(e: Exception) {
                callback?.onError(e)
            }

            override fun onMessage(msg: String) {
                val data = JsonUtils.fromJson(msg, PlexResult::class.java)
                data?.mediaContainer?.let {
                    PlexMusicListMapper.updateItemFromResult(item, it)
                    val musicList = PlexMusicListMapper.buildMusicList("${item?.trackUrl}${item?.sortPath}", item, it)
                    if (musicList != null) {
                        callback?.onSuccess(arrayListOf(musicList))
                        return
                    }
                }
                // Failures found while mapping go through the same onFailure, so the caller
                // receives the raw response text as the error.
                onFailure(Exception(msg))
            }
        })
        if (!data.isNullOrEmpty()) {
            val data2 = JsonUtils.fromJson(data, PlexResult::class.java)
            PlexMusicListMapper.buildMusicList(item?.trackUrl, item, data2?.mediaContainer)?.let {
                return arrayListOf(it)
            }
        }
        return null
    }

    /**
     * Posts to the item's trackUrl with no body, so a failed answer is sent once more; unlike
     * fetchTrackList, the item is not updated before mapping.
     */
    fun fetchTrackInfo(item: PlexPlayItem?, callback: Callback2?) {
        postRequest(item?.trackUrl, null, false, object : RetryCallback() {
            override fun onFailure(e: Exception) {
                callback?.onError(e)
            }

            override fun onMessage(msg: String) {
                val data = JsonUtils.fromJson(msg, PlexResult::class.java)
                data?.mediaContainer?.let {
                    val musicList = PlexMusicListMapper.buildMusicList(item?.trackUrl, item, it)
                    if (musicList != null) {
                        callback?.onSuccess(arrayListOf(musicList))
                        return
                    }
                }
                onFailure(Exception(msg))
            }
        })
    }

    /**
     * Sends a Plex request through the bridge for the given device and parses the answer as
     * PlexUserInfo; the answer goes to the callback as one of three outcomes.
     */
    fun fetchUserInfo(device: LPBaseDevice?, callback: StringCallback?) {
        protocol?.sendToService(device, "Plex", false, null, object : DeviceCallback {
            override fun onDeviceChanged(
                result: String?,
                device: LPBaseDevice?
            ) {
                LogUtils.log("LPMSPlex", "getUserInfo result = $result")
                val rsp = JsonUtils.fromJson("${result}", PlexUserInfo::class.java)
                if (rsp != null) {
                    // The uuid set here is what the HTTP helpers send as X-Plex-Client-Identifier
                    // when this user is returned as the current one.
                    rsp.apply { this.uuid = device?.shortUuid() }
                    // The decrypted copy is stored whether or not a login is still needed.
                    PlexTokenManager.saveUserInfoFromDevice(rsp.decrypt())
                    // A login is needed when msg is exactly "not login" (case-sensitive) or userId
                    // is empty; onProgress signals that state and onSuccess signals a signed-in
                    // user, both with empty text.
                    val needLogin = "not login".equals(rsp.msg, false)
                            || rsp.userId.isNullOrEmpty()
                    if (needLogin) {
                        callback?.onProgress("")
                    } else {
                        callback?.onSuccess("")
                    }
                    return
                }
                // An answer that does not parse is passed to onError, which reports it as a
                // failure.
                onError(result)
            }

            override fun onError(e: String?) {
                LogUtils.log("LPMSPlex", "getUserInfo  onError: $e")
                callback?.onFailure(Exception(e))
            }
        })
    }

    /**
     * Starts a plex.tv PIN login: it posts with strong set to 1, keeps the pin id in authCode, and
     * opens the URL that UrlUtil.buildErrorMessage builds from the pin code.
     */
    fun startDeviceLogin(activity: Activity?, callback: StartCallback?) {
        // Stored before the request is sent, so that completeDeviceLogin can report to this same
        // caller.
        this.loginCallback = callback
        postRequest("https://plex.tv/api/v2/pins",
            FormBody.Builder().add("strong", "1").build(),
            false,
            object : RetryCallback() {
                override fun onFailure(e: Exception) {
                    callback?.onError(e)
                }

                override fun onMessage(msg: String) {
                    val data = JsonUtils.fromJson(msg, PlexResult::class.java)
                    data?.let {
                        authCode = "${it.id}"
                        // onMessage runs on a worker thread, so opening the URL is posted to the
                        // main looper.
                        Handler(Looper.getMainLooper()).post {
                            AuthLauncher.openUrl(activity, UrlUtil.buildErrorMessage(it.code))
                        }
                    }
                }
            }
        )
    }

    /**
     * Depends on startDeviceLogin having set both fields; onStart fires before the bridge is
     * called.
     */
    fun completeDeviceLogin() {
        loginCallback?.onStart()
        val data = LPDeviceLoginData().apply {
            this.source = "Plex"
            this.authCode = this@LPMSPlexManager.authCode
        }
        loginDevice(data, loginCallback)
    }

    /**
     * Sends the login data through the bridge; for an answer that parses, the device's short uuid
     * is attached, the decrypted user is saved and onSuccess is called, and otherwise the raw
     * answer goes to onError.
     */
    fun loginDevice(data: LPDeviceLoginData, callback: StartCallback?) {
        protocol?.loginDevice(data, object : DeviceCallback {
            override fun onDeviceChanged(
                result: String?,
                device: LPBaseDevice?
            ) {
                LogUtils.log("LPMSPlex", "deviceLogin result = $result")
                val rsp = JsonUtils.fromJson("${result}", PlexUserInfo::class.java)
                if (rsp != null) {
                    rsp.apply { this.uuid = device?.shortUuid() }
                    PlexTokenManager.saveUserInfoFromDevice(rsp.decrypt())
                    callback?.onSuccess()
                    return
                }
                onError(result)
            }

            override fun onError(e: String?) {
                LogUtils.log("LPMSPlex", "deviceLogin  onError: $e")
                callback?.onError(Exception(e))
            }
        })
    }

    /**
     * Stored data is cleared for the answering device's short uuid before success is reported; the
     * result text is only logged, so any answer counts as success.
     */
    fun logoutDevice(callback: VoidCallback?) {
        protocol?.sendCommand("Plex", object : DeviceCallback {
            override fun onDeviceChanged(
                result: String?,
                device: LPBaseDevice?
            ) {
                LogUtils.log("LPMSPlex", "deviceLogout result = $result")
                PlexTokenManager.clearUserData(device?.shortUuid())
                callback?.onSuccess()
            }

            override fun onError(e: String?) {
                LogUtils.log("LPMSPlex", "deviceLogout  onError: $e")
                callback?.onError(Exception(e))
            }
        })
    }

    /**
     * Starts discovery: the resources answer is a JSON array, the resources list of each element
     * is merged into one list, and that list goes to the identity check; the callback hears back
     * only after fetchLibrarySections.
     */
    fun discover(callback: Callback2?) {
        getData("https://plex.tv/api/v2/resources?includeHttps=1&includeRelay=1", object : RetryCallback() {
            override fun onFailure(e: Exception) {
                LogUtils.log("LPMSPlex", "checkIdentity.https://plex.tv/api/v2/resources?includeHttps=1&includeRelay=1 error = $e")
                callback?.onError(e)
            }

            override fun onMessage(msg: String) {
                LogUtils.log("LPMSPlex", "checkIdentity.https://plex.tv/api/v2/resources?includeHttps=1&includeRelay=1 success = $msg")
                val items = ArrayList<PlexPlayItem>()
                // The TypeToken gives Gson the element type of the list, which a plain class
                // literal would lose to erasure.
                val results = JsonUtils.fromJsonWithType(msg, object : TypeToken<List<PlexResult>>() {}) as List<PlexResult?>?
                results?.forEach {
                    it?.resources?.let {
                        items.addAll(it)
                    }
                }
                checkServerIdentityAsync(items, callback)
            }
        })
    }

    /**
     * The whole container goes to buildHubLists; a body that does not parse passes null to it.
     */
    fun fetchPlaylists(callback: Callback2?) {
        getData(UrlUtil.buildPlaylistsUrl(), object : RetryCallback() {
            override fun onFailure(e: Exception) {
                callback?.onError(e)
            }

            override fun onMessage(msg: String) {
                callback?.onSuccess(
                    PlexMusicListMapper.buildHubLists(
                        JsonUtils.fromJson(msg, PlexResult::class.java)?.mediaContainer
                    )
                )
            }
        })
    }

    /**
     * Loads the list from UrlUtil.getUrl(4), records item as addToPlaylistItem on the header, and
     * puts an entry flagged isCreatePlaylistItem first, so the list shown is one longer than the
     * server's.
     */
    fun fetchPlaylistItems(item: PlexPlayItem?, callback: Callback2?) {
        getData(UrlUtil.getUrl(4), object : RetryCallback() {
            override fun onFailure(e: Exception) {
                callback?.onError(e)
            }

            override fun onMessage(msg: String) {
                val data = JsonUtils.fromJson(msg, PlexResult::class.java)
                data?.mediaContainer?.let {
                    val musicList = PlexMusicListMapper.buildMusicList(UrlUtil.getUrl(4), null, it)
                    if (musicList != null) {
                        (musicList.header as? PlexPlayHeader)?.apply {
                            this.addToPlaylistItem = item
                        }
                        musicList.list?.add(0, PlexPlayItem().apply {
                            this.isCreatePlaylistItem = true
                        })
                        callback?.onSuccess(arrayListOf(musicList))
                        return
                    }
                }
                onFailure(Exception(msg))
            }
        })
    }

    /**
     * Loads the list from UrlUtil.getUrl(5), records item as addToCollectionItem, filters it, and
     * then puts an entry flagged isCreateCollectionItem first.
     */
    fun fetchCollections(item: PlexPlayItem?, callback: Callback2?) {
        getData(UrlUtil.getUrl(5), object : RetryCallback() {
            override fun onFailure(e: Exception) {
                callback?.onError(e)
            }

            override fun onMessage(msg: String) {
                val data = JsonUtils.fromJson(msg, PlexResult::class.java)
                data?.mediaContainer?.let {
                    val musicList = PlexMusicListMapper.buildMusicList(UrlUtil.getUrl(5), null, it)
                    if (musicList != null) {
                        (musicList.header as? PlexPlayHeader)?.apply {
                            this.addToCollectionItem = item
                        }
                        // Only collections of the item's own type are offered.
                        val matchingItems = ArrayList<LPPlayItem?>()
                        musicList.list?.forEach { listItem ->
                            if (listItem is PlexPlayItem && item?.itemType == listItem.subType) {
                                matchingItems.add(listItem)
                            }
                        }
                        musicList.list = matchingItems
                        musicList.list?.add(0, PlexPlayItem().apply {
                            this.isCreateCollectionItem = true
                        })
                        callback?.onSuccess(arrayListOf(musicList))
                        return
                    }
                }
                onFailure(Exception(msg))
            }
        })
    }

    /**
     * Returns an empty string before init or when the bridge reports no uuid.
     */
    fun getDeviceId(): String = protocol?.getCurrentUuid() ?: ""

    /**
     * Each of the three queue methods builds the same wrapper: a header from cloneHeader with
     * searchUrl cleared, the same account and item list references, and an index that defaults to
     * 0. They differ only in the bridge call.
     */
    fun enqueueList(list: LPPlayMusicList?) {
        protocol?.let {
            val musicList = LPPlayMusicList()
            musicList.header = list?.header?.cloneHeader()?.apply { searchUrl = null }
            musicList.account = list?.account
            musicList.list = list?.list
            musicList.index = list?.index ?: 0
            it.addToQueue(musicList)
        }
    }

    /**
     * Passes the wrapper to playNext on the bridge.
     */
    fun savePlaylist(list: LPPlayMusicList?) {
        protocol?.let {
            val musicList = LPPlayMusicList()
            musicList.header = list?.header?.cloneHeader()?.apply { searchUrl = null }
            musicList.account = list?.account
            musicList.list = list?.list
            musicList.index = list?.index ?: 0
            it.playNext(musicList)
        }
    }

    /**
     * Passes the wrapper to pushToDevice on the bridge.
     */
    fun playPlaylist(list: LPPlayMusicList?) {
        protocol?.let {
            val musicList = LPPlayMusicList()
            musicList.header = list?.header?.cloneHeader()?.apply { searchUrl = null }
            musicList.account = list?.account
            musicList.list = list?.list
            musicList.index = list?.index ?: 0
            it.pushToDevice(musicList)
        }
    }

    /**
     * With no current user, only source is set and the credential fields stay at their defaults.
     */
    fun buildAccount(): LPAccount = LPAccount().apply {
        this.source = "Plex"
        PlexTokenManager.getCurrentUserInfo()?.let {
            this.userName = it.showName
            this.userPassword = it.password
            this.userId = it.userId
            this.token = it.accessToken
        }
    }

    /**
     * Built from the sections that fetchLibrarySections saved, with no network call.
     */
    fun getLocalPlaylist(): LPPlayMusicList = LPPlayMusicList().apply {
        this.account = buildAccount()
        this.header = PlexPlayHeader().apply {
            this.mediaSource = "Plex"
        }
        this.list = ArrayList<LPPlayItem?>().apply {
            addAll(PlexTokenManager.getLocalSections())
        }
    }

    /**
     * Both getters read the checked section and return empty strings when there is none.
     */
    fun getCurrentBaseUrl(): String = PlexTokenManager.getCheckedSection()?.baseUrl ?: ""

    fun getCurrentTrackId(): String = PlexTokenManager.getCheckedSection()?.trackId ?: ""

    /**
     * Each of the three item actions calls an HTTP helper with clear set to false, so a failed
     * answer with a body is sent once more before callback.onFailure.
     */
    fun updateItem(item: PlexPlayItem?, value: String?, callback: RetryCallback?) {
        putRequest(UrlUtil.buildUpdateUrl(item, value), null, false, callback)
    }

    fun fetchMetadata(id: String?, item: PlexPlayItem?, flag: Boolean, callback: RetryCallback?) {
        postRequest(UrlUtil.buildMetadataUrl(id, item, flag), null, false, callback)
    }

    fun deleteItem(item: PlexPlayItem?, callback: RetryCallback?) {
        deleteRequest(UrlUtil.buildDeleteUrl(item), null, false, callback)
    }
}
