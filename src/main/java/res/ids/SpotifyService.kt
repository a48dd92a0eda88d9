/*
 * Talks to the Spotify Web API for the app and turns its JSON replies into LPPlayMusicList
 * sections, accounts and plain result strings. Every network call goes through one of four
 * private-or-public verb helpers (getRequest, postRequest, putRequest, deleteRequest). Each helper
 * first asks SpotifyAuth for an access token, then runs a blocking OkHttp call on a TaskExecutor
 * thread and reports to the caller's callback from that thread. The public feature methods only
 * build a URL and, where needed, a JSON body, then hand off to one helper. The object's only
 * mutable state is appContext, which init must set before reset, saveUserId or getPreferences can
 * do anything.
 */
package res.ids

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log

import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmdpkit.utils.TaskExecutor
import com.zentalia.lpmsspotify.bean.AddToPlaylistTracksBean
import com.zentalia.lpmsspotify.bean.SpotifyCreatePlaylistBean
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult
import res.SpotifyStrings

import app.callback.ListCallback
import app.callback.PlayMusicListCallback
import app.callback.StringCallback
import app.callback.StringResultCallback

import app.http2.HttpClientSingleton

import f8.SpotifyAuth

import api.SpotifyUrls

import java.util.concurrent.atomic.AtomicInteger

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object SpotifyService {

    /**
     * Log tag shared by every LogUtils and Log call in this object.
     */
    private const val TAG = "LPMSSpotify"

    // Delivers the collected sections once all four artist requests have finished
    @Synchronized
    private fun collectResults(
        counter: AtomicInteger,
        topTracks: LPPlayMusicList?,
        releases: LPPlayMusicList?,
        featured: LPPlayMusicList?,
        related: LPPlayMusicList?,
        callback: ListCallback?
    ) {
        // Runs once per finished request; only the fourth call, whether it comes from a success or
        // an error path, builds and delivers the list, so the callback fires exactly once. The
        // result order is always top tracks, releases, featured, related, whatever order the
        // replies came in. Sections that failed stay null and are left out. For example, if
        // releases fail and the other three succeed, the callback gets three sections.
        if (counter.addAndGet(1) == 4) {
            val result = mutableListOf<LPPlayMusicList>()
            if (topTracks != null) result.add(topTracks)
            if (releases != null) result.add(releases)
            if (featured != null) result.add(featured)
            if (related != null) result.add(related)
            callback?.onSuccess(result)
        }
    }

    /**
     * Set only by init and read by reset and getPreferences; while it is null those two do nothing
     * or return null.
     */
    private var appContext: Context? = null

    /**
     * Stores the context first so that reset and getPreferences work, then passes three resource
     * strings to SpotifyAuth.init in the order First, Third, Second.
     */
    fun init(context: Context) {
        appContext = context
        context ?: return
        context.resources?.let { res ->
            SpotifyAuth.init(
                res.getString(SpotifyStrings.stringIdFirst),
                res.getString(SpotifyStrings.stringIdThird),
                res.getString(SpotifyStrings.stringIdSecond)
            )
        }
    }

    /** Sets the Spotify client up again from the app's settings, as init did. */
    fun reset() {
        // Does nothing if init was never called, because there is no stored context to reuse.
        appContext?.let { init(it) }
    }

    /**
     * Delegates straight to SpotifyAuth; the callback is called however SpotifyAuth calls it.
     */
    fun refreshToken(callback: StringResultCallback){
        SpotifyAuth.refreshToken(callback)
    }

    /**
     * Builds the account from SpotifyAuth's cached user info without a network call. When no info
     * is cached, every field is null except expiredIn, which falls back to 0.
     */
    fun getAccount(): LPAccount {
        val token = SpotifyAuth.getUserInfo()
        return LPAccount().apply {
            source = "ZentaliaSpotify"
            this.token = token?.access_token
            refreshToken = token?.refresh_token
            expiredIn = token?.expires_in ?: 0L
            userName = token?.user?.display_name
            userId = token?.user?.id
        }
    }

    /** Keeps the Spotify user id the device reports as signed in, in the Spotify preferences. */
    fun saveUserId(userId: String?) {
        // Does nothing before init, because getPreferences returns null and the safe calls stop
        // the chain. apply writes asynchronously.
        getPreferences()?.edit()?.putString("spotify_device_user_id", userId)?.apply()
    }

    /**
     * Falls back to "US" when there is no cached user or the user has no country.
     */
    fun getCountry(): String {
        return SpotifyAuth.getUserInfo()?.user?.country?:"US"
    }

    /**
     * Maps the numeric type to a Spotify search type. For example, 3 becomes "artist" and the
     * header item is named "Search-artist". Codes 4 and 6, and any other unlisted code, fail at
     * once with "error type" and send no request.
     */
    fun search(query: String?, type: Int, offset: Int, limit: Int, callback: PlayMusicListCallback?){
        val dataType = when(type){
            1-> "playlist"
            2-> "album"
            3-> "artist"
            5-> "track"
            7-> "show"
            8-> "episode"
            else->""
        }
        if (TextUtils.isEmpty(dataType)){
            callback?.onError(Exception("error type"))
            return
        }

        val url = SpotifyUrls.getSearchUrl(query, dataType, offset, limit)
        getRequest(url , object : StringResultCallback {
            override fun onSuccess(result: String?) {
                val requestResult = JsonUtils.fromJson(result, SpotifyRequestResult::class.java)
                if (requestResult != null) {
                    val playItem = SpotifyPlayItem().apply {
                        trackName = "Search-$dataType"
                        itemLayoutType = "Normal List"
                    }
                    callback?.onSuccess(requestResult.getLPPlayMusicList(playItem))
                } else {
                    // An unparseable reply is reported through this object's own onError, so the
                    // caller gets an exception whose message is the raw body.
                    onError(Exception(result))
                }
            }

            override fun onError(e: Exception?) {
                callback?.onError(e)
            }
        })
    }

    /**
     * Removes duplicates and writes the result back into list.list, so the caller's object is
     * changed as well as returned. Null input gives null, and lists of zero or one item are
     * returned untouched. Items that are not SpotifyPlayItem are dropped from longer lists.
     */
    fun removeDuplicates(list: LPPlayMusicList?, isRecent: Boolean): LPPlayMusicList? {
        list ?: return null
        if (list.list == null || list.list.size <= 1) {
            return list
        }

        val listNew = mutableListOf<LPPlayItem>()

        //处理最新的数据，保证重复的数据显示最新的一条
        if (!isRecent) {
            // Reversing first means the later of two same-name items is the one kept. The second
            // reverse then restores the original order. For example, [A1, B, A2] becomes [A2, B,
            // A1], which keeps A2 and B, and then becomes [B, A2]. This also reverses the caller's
            // own list in place.
            list.list.reverse()
        }

        // When isRecent is true there is no reversing, so the first item with a given trackId
        // wins.
        list.list.forEach { item ->
            (item as? SpotifyPlayItem)?.let { spoItem ->
                if (!listNew.containsTrack(spoItem, isRecent)) {
                    listNew.add(spoItem)
                }
            }
        }

        if (!isRecent) {
            listNew.reverse()
        }
        list.list = listNew

        return list
    }

    /**
     * Linear scan, so deduplicating n items costs about n²/2 comparisons. The match is on trackId
     * when isRecent is true and on trackName otherwise. TextUtils.equals treats two nulls as
     * equal, so items with no id or name collapse into one.
     */
    private fun MutableList<LPPlayItem>.containsTrack(item: SpotifyPlayItem, isRecent: Boolean): Boolean {
        forEach { old ->
            if (isRecent) {
                if (TextUtils.equals(old.trackId, item.trackId)) {
                    return true
                }
            } else {
                if (TextUtils.equals(old.trackName, item.trackName)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Starts four independent requests at once: top tracks, own albums, albums the artist appears
     * on, and related artists. Their callbacks run on executor threads and write into the captured
     * local vars below. Whichever callback finishes last calls collectResults, which then reads
     * all four current values and hands them to the caller.
     */
    fun loadArtistSections(playItem: SpotifyPlayItem, callback: ListCallback?) {
        // Shared by all four callbacks; it counts finished requests, not successes.
        val counter = AtomicInteger(0)
        var artistTopTracks: LPPlayMusicList? = null
        var artistReleasesList: LPPlayMusicList? = null
        var artistFeaturedList: LPPlayMusicList? = null
        var artistRelatedList: LPPlayMusicList? = null

        //top track
        var requestPath = playItem.path
        // The top-tracks URL is taken as stored on the item rather than built by SpotifyUrls.
        getRequest(requestPath, object : StringResultCallback {
            override fun onSuccess(result: String?) {
                val requestResult = JsonUtils.fromJson(result, SpotifyRequestResult::class.java)
                if (requestResult != null) {
                    artistTopTracks = requestResult.getLPPlayMusicList(playItem)


                    artistTopTracks?.header?.let { header ->
                        if (header is SpotifyHeader) {
                            header.headLessTitle = "Popular"
                        }
                    }

                    artistTopTracks?.list?.let { list ->
                        if (list.size > 4) {
                            val trackList = mutableListOf<LPPlayItem>()
                            // 0..4 is inclusive, so a list of more than four tracks is cut to
                            // five. For example, 10 tracks become the first 5.
                            for (i in 0..4) {
                                trackList.add(list[i] as SpotifyPlayItem)
                            }
                            artistTopTracks?.list = trackList
                        }
                    }

                    synchronized(counter) { collectResults(counter, artistTopTracks, artistReleasesList, artistFeaturedList, artistRelatedList, callback) }
                } else {
                    // A reply that cannot be parsed still has to count toward the four, so it goes
                    // through onError and leaves this section null.
                    onError(null)
                }
            }

            override fun onError(error: Exception?) {
                synchronized(counter) { collectResults(counter, artistTopTracks, artistReleasesList, artistFeaturedList, artistRelatedList, callback) }
            }
        })


        //releases
        requestPath = SpotifyUrls.getArtistAlbumsUrl(playItem.trackId, 0, 50, "")
        getRequest(requestPath, object : StringResultCallback {
            override fun onSuccess(result: String?) {
                val requestResult = JsonUtils.fromJson(result, SpotifyRequestResult::class.java)
                if (requestResult != null) {
                    artistReleasesList = requestResult.getLPPlayMusicList(playItem)


                    artistReleasesList?.header?.let { header ->
                        if (header is SpotifyHeader) {
                            header.headLessTitle = "Popular releases"
                            header.headType = 0
                            // Stores the same album URL on the header so a "see discography" view
                            // can reload the full list.
                            header.searchUrl = SpotifyUrls.getArtistAlbumsUrl(playItem.trackId, 0, 50, "")
                            header.isSeeDiscography = true
                        }
                    }

                    // Collapses releases by name and keeps the later entry of each name, before
                    // trimming.
                    artistReleasesList = removeDuplicates(artistReleasesList, false)

                    artistReleasesList?.list?.let { list ->
                        if (list.size > 3) {
                            val trackList = mutableListOf<LPPlayItem>()
                            // Inclusive range, so more than three releases are cut to four, and
                            // this happens after duplicate removal.
                            for (i in 0..3) {
                                trackList.add(list[i] as SpotifyPlayItem)
                            }
                            artistReleasesList?.list = trackList
                        }
                    }
                    synchronized(counter) { collectResults(counter, artistTopTracks, artistReleasesList, artistFeaturedList, artistRelatedList, callback) }
                } else {
                    onError(null)
                }
            }

            override fun onError(error: Exception?) {
                synchronized(counter) { collectResults(counter, artistTopTracks, artistReleasesList, artistFeaturedList, artistRelatedList, callback) }
            }
        })

        //featured
        requestPath = SpotifyUrls.getArtistAlbumsUrl(playItem.trackId, 0, 50, "appears_on")
        getRequest(requestPath, object : StringResultCallback {
            override fun onSuccess(result: String?) {
                val requestResult = JsonUtils.fromJson(result, SpotifyRequestResult::class.java)
                if (requestResult != null) {
                    artistFeaturedList = requestResult.getLPPlayMusicList(playItem, "Horizontal Gallery")


                    artistFeaturedList?.header?.let { header ->
                        if (header is SpotifyHeader) {
                            // Uses the artist item's trackName as the artist's display name in the
                            // title.
                            header.headLessTitle = "Featuring ${playItem.trackName}"
                            header.headType = 0
                            header.isHorizontal = true
                        }
                    }

                    synchronized(counter) { collectResults(counter, artistTopTracks, artistReleasesList, artistFeaturedList, artistRelatedList, callback) }
                } else {
                    onError(null)
                }
            }

            override fun onError(error: Exception?) {
                synchronized(counter) { collectResults(counter, artistTopTracks, artistReleasesList, artistFeaturedList, artistRelatedList, callback) }
            }
        })

        //related
        requestPath = SpotifyUrls.getRelatedArtistsUrl(playItem.trackId)
        getRequest(requestPath, object : StringResultCallback {
            override fun onSuccess(result: String?) {
                val requestResult = JsonUtils.fromJson(result, SpotifyRequestResult::class.java)
                if (requestResult != null) {
                    artistRelatedList = requestResult.getLPPlayMusicList(playItem, "Horizontal Gallery")

                    artistRelatedList?.header?.let { header ->
                        if (header is SpotifyHeader) {
                            header.headLessTitle = "Fans also like"
                            header.headType = 0
                            header.isHorizontal = true
                        }
                    }

                    synchronized(counter) { collectResults(counter, artistTopTracks, artistReleasesList, artistFeaturedList, artistRelatedList, callback) }
                } else {
                    onError(null)
                }
            }

            override fun onError(error: Exception?) {
                synchronized(counter) { collectResults(counter, artistTopTracks, artistReleasesList, artistFeaturedList, artistRelatedList, callback) }
            }
        })



    }

    /**
     * getItemUrl's result is forced non-null, so a null URL throws on the caller's thread before
     * any token request starts.
     */
    fun fetchItem(playItem: SpotifyPlayItem?, callback: StringResultCallback?){
        val path = SpotifyUrls.getItemUrl(playItem)
        getRequest(path!!, callback)
    }

    /**
     * Same flow as getRequest but sends DELETE, with or without a JSON body. Any non-2xx reply,
     * even one with a body, ends in onError, with the body followed by " error code = N".
     */
    private fun deleteRequest(url: String, postBody: RequestBody?, callback: StringResultCallback?){
        SpotifyAuth.getAccessToken(object : StringCallback{
            override fun onError(error: Exception) {
                LogUtils.error(TAG, "delete error = ${error.message}")
                callback?.onError(error)
            }

            override fun onSuccess(accessToken: String) {
                TaskExecutor.getExecutor().execute {

                    Log.i(TAG, "unLikePlayItem access token received")
                    // The token check runs on the executor thread, so even this error reaches the
                    // callback off the calling thread.
                    if (TextUtils.isEmpty(accessToken)) {
                        callback?.onError(Exception("token is null..."))
                        return@execute
                    }

                    var result = ""

                    try {
                        val request = Request.Builder().apply {
                            url(url)
                            if(postBody != null) {
                                delete(postBody)
                            } else {
                                delete()
                            }

                            addHeader("Authorization", "Bearer $accessToken")
                        }.build()

                        val client = HttpClientSingleton.getInstance().client
                        // newBuilder().build() makes a client with the singleton's settings that,
                        // as OkHttp documents, shares its connection pool and dispatcher.
                        // execute() blocks, which is why this runs on the executor.
                        val response: Response = client.newBuilder().build().newCall(request).execute()
                        if (response.body != null) {
                            // The body can be read only once, so it is saved into result before
                            // closing. Both the success and the error message use it.
                            result = response.body!!.string()
                            response.body!!.close()
                            if (response.isSuccessful) {
                                callback?.onSuccess(result)
                                return@execute
                            }
                        }

                        result = "$result error code = ${response.code}"

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Network and URL errors land here, so the error message is whatever body
                        // text was read plus the exception message.
                        result += e.message
                    }

                    LogUtils.debug(TAG, "delete error = $result")
                    callback?.onError(Exception(result))
                }
            }
        })
    }

    /**
     * Sends a DELETE with no body to the URL that getLibraryUrl builds from the item.
     * updateItemState uses the same URL with PUT.
     */
    fun unlikeItem(playItem: SpotifyPlayItem?, callback: StringResultCallback?) {
        val unLikePath = SpotifyUrls.getLibraryUrl(playItem)
        LogUtils.debug(TAG, "url = $unLikePath")
        deleteRequest(unLikePath!!, null, callback)
    }

    /**
     * Sends a DELETE with a JSON body that names the tracks to take off the given playlist. A null
     * URL from getPlaylistTracksUrl throws before any request.
     */
    fun removeFromPlaylist(playItem: SpotifyPlayItem?, playlistId: String?, callback: StringResultCallback?) {
        val unLikePath = SpotifyUrls.getPlaylistTracksUrl(playlistId)
        LogUtils.debug(TAG, "url = $unLikePath")
        deleteRequest(unLikePath!!, JsonUtils.toJson(playItem?.getRemoveFromPlaylistItems())
            .toRequestBody("application/json".toMediaTypeOrNull()), callback)
    }



    /**
     * Same token-then-executor flow as getRequest, but with a POST. Any 2xx reply counts as
     * success, even with an empty body.
     */
    private fun postRequest(url: String, body: RequestBody, callback: StringResultCallback?) {
        SpotifyAuth.getAccessToken(object : StringCallback{
            override fun onError(error: Exception) {
                LogUtils.error(TAG, "post error = ${error.message}")
                callback?.onError(error)
            }

            override fun onSuccess(accessToken: String) {
                TaskExecutor.getExecutor().execute {


                    Log.i(TAG, "post access token received")
                    if (TextUtils.isEmpty(accessToken)) {
                        callback?.onError(Exception("token is null..."))
                        return@execute
                    }
                    var result = ""

                    try {

                        val request = Request.Builder().apply {
                            url(url)
                            post(body)
                            addHeader("Authorization", "Bearer $accessToken")
                        }.build()

                        val client = HttpClientSingleton.getInstance().client
                        val response: Response = client.newBuilder().build().newCall(request).execute()
                        if (response.body != null) {
                            result = response.body!!.string()
                            response.body!!.close()
                            if (response.isSuccessful) {
                                callback?.onSuccess(result)
                                return@execute
                            }
                        }

                        result = "$result error code = ${response.code}"

                    } catch (e: Exception) {
                        e.printStackTrace()
                        result += e.message
                    }

                    LogUtils.debug(TAG, "post error = $result")
                    callback?.onError(Exception(result))
                }
            }
        })
    }

    /**
     * The bean is used both to build the URL and as the JSON body.
     */
    fun addTracksToPlaylist(item: AddToPlaylistTracksBean?, playlistId: String?, callback: StringResultCallback?) {
        val tracksUrl = SpotifyUrls.getAddTracksUrl(item, playlistId)
        LogUtils.debug(TAG, "url = $tracksUrl")
        postRequest(tracksUrl!!, JsonUtils.toJson(item).toRequestBody("application/json".toMediaTypeOrNull()), callback)
    }

    /**
     * Sends a PUT to the item's own href, so this call sets the details of the playlist that href
     * points to. A null href becomes "", which OkHttp rejects when the URL is set inside the try,
     * so it is reported through onError, not thrown.
     */
    fun createPlaylist(playItem: SpotifyPlayItem?, callback: StringResultCallback?) {
        val url = playItem?.href ?: ""
        LogUtils.debug(TAG, "url = $url")
        val item = SpotifyCreatePlaylistBean(playItem?.trackName)
        playItem?.let { i ->
            if (TextUtils.isEmpty(i.description)) {
                // An empty description falls back to the playlist name, so the body always has one
                // when an item is given.
                item.description = i.trackName
            } else {
                item.description = i.description
            }
            item.publicX = !i.isPublic
        }
        putRequest(url, JsonUtils.toJson(item).toRequestBody("application/json".toMediaTypeOrNull()), callback)
    }

    /**
     * POSTs a body that carries only the name, to the URL from getCreatePlaylistUrl.
     */
    fun createEmptyPlaylist(name: String?, callback: StringResultCallback?){
        val url = SpotifyUrls.getCreatePlaylistUrl()
        LogUtils.debug(TAG, "url = $url")
        val item = SpotifyCreatePlaylistBean(name)
        postRequest(url!!, JsonUtils.toJson(item).toRequestBody("application/json".toMediaTypeOrNull()), callback)
    }

    /**
     * PUTs an empty JSON object to the same getLibraryUrl address that unlikeItem deletes.
     */
    fun updateItemState(playItem: SpotifyPlayItem?, callback: StringResultCallback?) {
        val albumIdUrl = SpotifyUrls.getLibraryUrl(playItem)
        LogUtils.debug(TAG, "url = $albumIdUrl")
        putRequest(albumIdUrl!!, "{}".toRequestBody("application/json".toMediaTypeOrNull()), callback)
    }

    /**
     * Same flow as postRequest with PUT, but it also logs the body of every reply that has one,
     * before checking success.
     */
    private fun putRequest(url: String, body: RequestBody, callback: StringResultCallback?) {
        SpotifyAuth.getAccessToken(object : StringCallback{
            override fun onError(error: Exception) {
                LogUtils.error(TAG, "put error = ${error.message}")
                callback?.onError(error)
            }

            override fun onSuccess(accessToken: String) {
                TaskExecutor.getExecutor().execute {

                    Log.i(TAG, "put access token received")
                    if (TextUtils.isEmpty(accessToken)) {
                        callback?.onError(Exception("token is null..."))
                        return@execute
                    }

                    var result = ""

                    try {
                        val request = Request.Builder().apply {
                            url(url)
                            put(body)
                            addHeader("Authorization", "Bearer $accessToken")
                        }.build()


                        val client = HttpClientSingleton.getInstance().client
                        val response: Response = client.newBuilder().build().newCall(request).execute()
                        if (response.body != null) {
                            result = response.body!!.string()

                            response.body!!.close()
                            LogUtils.debug(TAG, "put = $result")
                            if (response.isSuccessful) {
                                callback?.onSuccess(result)
                                return@execute
                            }
                        }

                        result = "$result error code = ${response.code}"

                    } catch (e: Exception) {
                        e.printStackTrace()
                        result += e.message
                    }

                    LogUtils.debug(TAG, "put error = $result")
                    callback?.onError(Exception(result))
                }
            }
        })
    }

    /**
     * Public GET used by search, fetchItem and every artist section. First it gets a token from
     * SpotifyAuth; a token failure goes straight to callback.onError. Otherwise it runs the
     * blocking call on a TaskExecutor thread, and each result is delivered from that thread.
     */
    fun getRequest(url: String, callback: StringResultCallback?){
        LogUtils.debug(TAG, "url = $url")

        SpotifyAuth.getAccessToken(object : StringCallback{
            override fun onError(error: Exception) {
                LogUtils.debug(TAG, "getData error = ${error.message}")
                callback?.onError(error)
            }

            override fun onSuccess(accessToken: String) {
                TaskExecutor.getExecutor().execute {


                    Log.i(TAG, "getdata access token received")
                    if (TextUtils.isEmpty(accessToken)) {
                        callback?.onError(Exception("token is null..."))
                        return@execute
                    }

                    var result = ""

                    try {
                        val request = Request.Builder().apply {
                            url(url)
                            get()
                            addHeader("Authorization", "Bearer $accessToken")
                        }.build()

                        val client = HttpClientSingleton.getInstance().client
                        val response: Response = client.newBuilder().build().newCall(request).execute()
                        if (response.body != null) {
                            result = response.body!!.string()
                            response.body!!.close()
                            // Unlike the other verbs, GET also needs a non-empty body. For
                            // example, a 204 reply with no content is reported as onError with the
                            // message " error code = 204".
                            if (response.isSuccessful && !TextUtils.isEmpty(result)) {
                                callback?.onSuccess(result)
                                return@execute
                            }
                        }

                        // Reached for any non-2xx reply or an empty body. The message is the body
                        // text followed by the status code, for example "{...} error code = 401".
                        result = "$result error code = ${response.code}"

                    } catch (e: Exception) {
                        e.printStackTrace()
                        result += e.message
                    }

                    LogUtils.debug(TAG, "getData error = $result")
                    callback?.onError(Exception(result))
                }
            }
        })
    }

    /**
     * Returns null until init has stored a context. It opens the private "spotify_data" file that
     * saveUserId writes to.
     */
    fun getPreferences(): SharedPreferences? {
        return appContext?.getSharedPreferences("spotify_data", Context.MODE_PRIVATE)
    }
}
