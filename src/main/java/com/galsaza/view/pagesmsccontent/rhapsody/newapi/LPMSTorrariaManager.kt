/*
 * Wraps authenticated GET, POST, PUT and DELETE calls to the Torraria API and turns the JSON
 * replies into the app's Playlists, Tracks, Artist and Album models. Reads go through fetchData,
 * which may answer first from CacheManager. Then, for any non-empty URL, it issues a network GET
 * whose GetDataCallback parses the body, stores it in the cache under the request URL and hands a
 * TorrariaRequestResult to a mapping callback. The mapping callbacks take a list from the matching
 * top-level field or from favorites.data, convert each item and pass the result to a ListCallback
 * or BooleanCallback. Paged track loading chains one request per next link into a caller-owned
 * list, while collectTracks walks the same chain using only cached pages.
 */
package com.galsaza.view.pagesmsccontent.rhapsody.newapi

import app.callback7.BooleanCallback
import callback.ResultCallback
import com.google.gson.reflect.TypeToken
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.galsaza.model.CacheEntry
import com.galsaza.model.rhapsody.Album
import com.galsaza.model.rhapsody.Artist
import com.galsaza.model.rhapsody.Playlists
import com.galsaza.model.rhapsody.Tags
import com.galsaza.model.rhapsody.Tracks
import com.galsaza.view.pagesmsccontent.rhapsody.newapi.bean.TorrariaRequestResult
import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import app.net.retry.HttpClient2
import app.net.retry.HttpHeaders
import app.net.retry.ResponseCallback
import logging.Logger2
import app.rhapsody.CacheManager
import app.rhapsody.ListCallback
import app.rhapsody.RhapsodyService
import app.rhapsody.TorrariaUrls

/**
 * Stateless helpers for the Torraria API. Every request sends a bearer token read from
 * RhapsodyService.buildAccount() when the call is made. Replies reach the caller through the
 * callback classes below.
 */
object LPMSTorrariaManager {
    /**
     * Sits between HttpClient2 and the ResultCallback for every read made by fetchData. The HTTP
     * status code is not consulted: whether a reply is cached and delivered depends only on the
     * body parsing. The cache entry is keyed by the URL given at construction, so later cache
     * reads with that URL find it.
     */
    class GetDataCallback(private val url: String?, private val callback: ResultCallback<TorrariaRequestResult>?) :
        ResponseCallback() {
        override fun onError(e: Exception?) {
            Logger2.log("LPMSRhapsody", "Torraria getData error = ${e?.message}")
            // Failures from the client and the failure path at the end of onSuccess both pass
            // through here, so each is logged before it reaches the caller.
            callback?.onError(e)
        }

        override fun onSuccess(result: Any?) {
            var errorCode = -1
            var errorMsg = ""
            if (result is ApiResponse) {
                errorCode = result.code
                errorMsg = result.body
                // Only a body that parses into TorrariaRequestResult is cached and delivered.
                // Anything else, including a result that is not an ApiResponse, ends in onError.
                // In that case the code stays -1 and the message stays empty.
                val res = JsonUtils.fromJson(result.body, TorrariaRequestResult::class.java)
                if (res != null) {
                    val entry = CacheEntry()
                    entry.url = url
                    // The raw body text is stored, not the parsed object; fetchData and
                    // collectTracks parse it again when they read it.
                    entry.data = result.body.toByteArray()
                    entry.extra = ""
                    CacheManager.getInstance().put(entry)
                    callback?.onSuccess(res)
                    return
                }
            }
            onError(Exception("errorCode = $errorCode result = $errorMsg"))
        }
    }

    /**
     * Counts a reply as success when the code is 2xx or the body is non-empty. So code 204 with an
     * empty body succeeds, and code 500 with a JSON error body also reaches callback.onSuccess.
     * Only a non-2xx code with an empty body, or a result that is not an ApiResponse, goes to
     * onError. The whole ApiResponse is passed on unparsed.
     */
    class PostCallback(private val callback: ResponseCallback?) : ResponseCallback() {
        override fun onError(e: Exception?) {
            Logger2.log("LPMSRhapsody", "Torraria post error = ${e?.message}")
            callback?.onError(e)
        }

        override fun onSuccess(result: Any?) {
            var errorCode = -1
            var errorMsg = ""
            if (result is ApiResponse) {
                errorCode = result.code
                errorMsg = result.body
                Logger2.log(
                    "LPMSRhapsody",
                    "Torraria post code = $errorCode result = ${result.body}"
                )
                if (result.code in 200..<300 || result.body.isNotEmpty()) {
                    callback?.onSuccess(result)
                    return
                }
            }
            // Calling this class's own onError logs the failure before forwarding it.
            onError(Exception("errorCode = $errorCode result = $errorMsg"))
        }
    }

    /**
     * Reads the favorite flag of the first entry in the status list. That list comes from the
     * top-level status field or, when that is null, from favorites.data.status. A null or empty
     * list produces onError with an empty message rather than a false result.
     */
    class FavoriteCallback(private val callback: BooleanCallback?) : ResultCallback<TorrariaRequestResult> {
        override fun onSuccess(result: TorrariaRequestResult) {
            result.getResultList(
                result.status ?: result.favorites?.data?.status
            )?.firstOrNull()?.also { info ->
                callback?.onResult(info.isFavorite)
                // Because also is inline, this return leaves onSuccess itself, so the error call
                // below runs only when there is no first entry.
                return
            }
            onError(Exception(""))
        }

        override fun onError(e: Throwable?) {
            // BooleanCallback takes an Exception, so any other Throwable is wrapped as the cause
            // of a new one.
            callback?.onError(e as? Exception ?: Exception(e))
        }
    }

    /**
     * Applies the same success test as PostCallback (2xx code or non-empty body) to DELETE replies
     * and passes the unparsed ApiResponse on; only the log label differs.
     */
    class DeleteCallback(private val callback: ResponseCallback?) : ResponseCallback() {
        override fun onError(e: Exception?) {
            Logger2.log("LPMSRhapsody", "Torraria delete error = ${e?.message}")
            callback?.onError(e)
        }

        override fun onSuccess(result: Any?) {
            var errorCode = -1
            var errorMsg = ""
            if (result is ApiResponse) {
                errorCode = result.code
                errorMsg = result.body
                Logger2.log(
                    "LPMSRhapsody",
                    "Torraria delete code = $errorCode result = ${result.body}"
                )
                if (result.code in 200..<300 || result.body.isNotEmpty()) {
                    callback?.onSuccess(result)
                    return
                }
            }
            onError(Exception("errorCode = $errorCode result = $errorMsg"))
        }
    }

    /**
     * Same success rule and forwarding as PostCallback and DeleteCallback, used for PUT replies.
     */
    class PutCallback(private val callback: ResponseCallback?) : ResponseCallback() {
        override fun onError(e: Exception?) {
            Logger2.log("LPMSRhapsody", "Torraria put error = ${e?.message}")
            callback?.onError(e)
        }

        override fun onSuccess(result: Any?) {
            var errorCode = -1
            var errorMsg = ""
            if (result is ApiResponse) {
                errorCode = result.code
                errorMsg = result.body
                Logger2.log(
                    "LPMSRhapsody",
                    "Torraria put code = $errorCode result = ${result.body}"
                )
                if (result.code in 200..<300 || result.body.isNotEmpty()) {
                    callback?.onSuccess(result)
                    return
                }
            }
            onError(Exception("errorCode = $errorCode result = $errorMsg"))
        }
    }

    /**
     * Maps each playlist item to Playlists, turning the follower and track counts into strings. An
     * empty or missing list still reaches onSuccess as an empty list, not onFailure. When
     * fetchData is called with cache set, this can run twice: once for the cached copy and again
     * for the network reply.
     */
    class PlaylistsCallback(private val listener: ListCallback<Playlists>?) : ResultCallback<TorrariaRequestResult> {
        override fun onSuccess(result: TorrariaRequestResult) {
            val responsePlaylists = ArrayList<Playlists>()
            result.getResultList(
                result.playlists ?: result.favorites?.data?.playlists
            )?.forEach {
                val p = Playlists()
                p.id = it.id
                p.name = it.name
                p.description = it.description
                p.numberOfFollowers = it.favoriteCount.toString()
                p.numberOfTracks = it.trackCount.toString()
                responsePlaylists.add(p)
            }
            listener?.onSuccess(responsePlaylists)
        }

        override fun onError(e: Throwable?) {
            listener?.onFailure(e)
        }
    }

    /**
     * Builds each Tracks with an Artist and an Album that carry only an id and a name, taken from
     * the item's flat artist and album fields. Like the other non-paged list callbacks, it reports
     * an empty list as success.
     */
    class TracksCallback(private val listener: ListCallback<Tracks>?) : ResultCallback<TorrariaRequestResult> {
        override fun onSuccess(result: TorrariaRequestResult) {
            val responseTracks = ArrayList<Tracks>()
            result.getResultList(
                result.tracks ?: result.favorites?.data?.tracks
            )?.forEach {
                val t = Tracks()
                t.id = it.id
                t.name = it.name
                t.disc = it.disc.toString()
                t.duration = it.playbackSeconds.toInt()
                val artist = Artist()
                artist.id = it.artistId
                artist.name = it.artistName
                t.artist = artist
                val album = Album()
                album.id = it.albumId
                album.name = it.albumName
                t.album = album
                responseTracks.add(t)
            }
            listener?.onSuccess(responseTracks)
        }

        override fun onError(e: Throwable?) {
            listener?.onFailure(e)
        }
    }

    /**
     * Gathers tracks across pages into resultTracks, which the caller owns and which every
     * callback in the chain shares; the listener hears nothing until the last page. An error on
     * any page goes straight to onFailure, and the tracks gathered so far remain only in the
     * caller's list.
     */
    class TracksPagedCallback(
        private val resultTracks: ArrayList<Tracks>,
        private val listener: ListCallback<Tracks>?
    ) : ResultCallback<TorrariaRequestResult> {
        override fun onSuccess(result: TorrariaRequestResult) {
            result.getResultList(
                result.tracks ?: result.favorites?.data?.tracks
            )?.forEach {
                val t = Tracks()
                t.id = it.id
                t.name = it.name
                t.disc = it.disc.toString()
                t.duration = it.playbackSeconds.toInt()
                val artist = Artist()
                artist.id = it.artistId
                artist.name = it.artistName
                t.artist = artist
                val album = Album()
                album.id = it.albumId
                album.name = it.albumName
                t.album = album
                resultTracks.add(t)
            }
            val nextUrl = result.meta?.query?.next
            // A non-empty next link gets TorrariaUrls.base() prepended, and the follow-up request
            // reuses the same list and listener. For example, a first page with 3 tracks and a
            // next link, then a second page with 2 and no link, delivers one list of 5.
            if (nextUrl != null && nextUrl.isNotEmpty()) {
                LPMSTorrariaManager.getTracksPaged(
                    TorrariaUrls.base() + nextUrl,
                    resultTracks,
                    listener)
                return
            }
            // Only the last page decides the outcome. If no page in the chain yielded a track, the
            // empty list is reported through onError, unlike the non-paged callbacks.
            if (resultTracks.isNotEmpty()) {
                listener?.onSuccess(resultTracks)
            } else {
                onError(Exception("null result"))
            }
        }

        override fun onError(e: Throwable?) {
            listener?.onFailure(e)
        }
    }

    /**
     * Maps only the id and name of each artist item; an empty result is delivered as an empty
     * list.
     */
    class ArtistsCallback(private val listener: ListCallback<Artist>?) : ResultCallback<TorrariaRequestResult> {
        override fun onSuccess(result: TorrariaRequestResult) {
            val responseArtists = ArrayList<Artist>()
            result.getResultList(
                result.artists ?: result.favorites?.data?.artists
            )?.forEach {
                val a = Artist()
                a.id = it.id
                a.name = it.name
                responseArtists.add(a)
            }
            listener?.onSuccess(responseArtists)
        }

        override fun onError(e: Throwable?) {
            listener?.onFailure(e)
        }
    }

    class AlbumsCallback(private val listener: ListCallback<Album>?) : ResultCallback<TorrariaRequestResult> {
        override fun onSuccess(result: TorrariaRequestResult) {
            val responseAlbums = ArrayList<Album>()
            result.getResultList(
                result.albums ?: result.favorites?.data?.albums
            )?.forEach {
                val a = Album()
                a.id = it.id
                a.name = it.name
                a.label = it.label
                a.discCount = it.discCount.toString()
                val artist = Artist()
                artist.id = it.artistId
                artist.name = it.artistName
                // The artist id falls back in order: artistId, then
                // contributingArtists.mainartist, then primaryArtist. A null or empty value at
                // each step moves to the next one, while the name stays artistName in every case.
                if (artist.id.isNullOrEmpty()) {
                    artist.id = it.contributingArtists?.mainartist
                }
                if (artist.id.isNullOrEmpty()) {
                    artist.id = it.contributingArtists?.primaryArtist
                }
                a.artist = artist
                val tags = Tags()
                // The tags are serialized to JSON and read back as ArrayList<String>, which turns
                // whatever getTags() returns into the list type Tags holds.
                tags.tags = JsonUtils.fromJsonType(
                    JsonUtils.toJson(it.getTags()),
                    object : TypeToken<ArrayList<String>>() {}
                )
                a.tags = tags
                responseAlbums.add(a)
            }
            listener?.onSuccess(responseAlbums)
        }

        override fun onError(e: Throwable?) {
            listener?.onFailure(e)
        }
    }

    /**
     * Passes cache as false, so no cached answer is delivered ahead of the network one; an empty
     * URL means the callback never fires.
     */
    fun checkFavorite(url: String?, callback: BooleanCallback?) {
        fetchData(url, false, FavoriteCallback(callback))
    }

    fun deleteUrl(url: String?, callback: ResponseCallback?) {
        Logger2.log("LPMSRhapsody", "Torraria delete url = $url")
        // A null or empty URL returns without calling callback, so a caller waiting on it gets no
        // reply.
        if (url.isNullOrEmpty()) {
            return
        }
        val headers = HttpHeaders.create()
        headers.add(
            HttpApiBase.HttpHeader(
                "Authorization",
                "Bearer ${RhapsodyService.buildAccount().token}"
            )
        )
        HttpClient2.getInstance().deleteWithHeadersAsync(
            headers,
            url,
            DeleteCallback(callback)
        )
    }

    fun putData(url: String?, requestData: String?, callback: ResponseCallback?) {
        Logger2.log("LPMSRhapsody", "Torraria put url = $url")
        // The request body is logged in full before the URL is checked.
        Logger2.log("LPMSRhapsody", "Torraria put data = $requestData")
        // Returns silently on a missing URL, the same as deleteUrl.
        if (url.isNullOrEmpty()) {
            return
        }
        val headers = HttpHeaders.create()
        headers.add(
            HttpApiBase.HttpHeader(
                "Authorization",
                "Bearer ${RhapsodyService.buildAccount().token}"
            )
        )
        // putJsonWithHeaders takes the URL first and the headers after the callback, while
        // deleteWithHeadersAsync and getAsyncWithHeaders take the headers first.
        HttpClient2.getInstance().putJsonWithHeaders(url, PutCallback(callback), headers, requestData)
    }

    fun postData(url: String?, requestData: String?, callback: ResponseCallback?) {
        Logger2.log("LPMSRhapsody", "Torraria post url = $url")
        Logger2.log("LPMSRhapsody", "Torraria post data = $requestData")
        if (url.isNullOrEmpty()) {
            return
        }
        val headers = HttpHeaders.create()
        headers.add(
            HttpApiBase.HttpHeader(
                "Authorization",
                "Bearer ${RhapsodyService.buildAccount().token}"
            )
        )
        HttpClient2.getInstance().postJsonWithHeaders(url, PostCallback(callback), headers, requestData)
    }

    /**
     * The shared read path for every getter here and for checkFavorite; the callback receives
     * parsed results, never the raw body.
     */
    fun fetchData(url: String?, cache: Boolean, callback: ResultCallback<TorrariaRequestResult>?) {
        Logger2.log("LPMSRhapsody", "Torraria getData url = $url")
        if (url.isNullOrEmpty()) {
            return
        }
        // Deliver the cached response first, then refresh from the network.
        if (cache) {
            // The lookup uses the url plus the same extra value that GetDataCallback writes, so it
            // matches entries stored by earlier reads.
            val data = CacheManager.getInstance().get(url, "")?.data
            if (data != null && data.isNotEmpty()) {
                // A cache hit does not stop the network call below, so the callback can get
                // onSuccess twice, first the cached result and then the fresh one. A cached body
                // that fails to parse is skipped without any callback.
                JsonUtils.fromJson(String(data), TorrariaRequestResult::class.java)
                    ?.also {
                        callback?.onSuccess(it)
                    }
            }
        }
        val headers = HttpHeaders.create()
        headers.add(
            HttpApiBase.HttpHeader(
                "Authorization",
                "Bearer ${RhapsodyService.buildAccount().token}"
            )
        )
        // GetDataCallback receives the url so that the fresh body is stored under the same key
        // read above.
        HttpClient2.getInstance().getAsyncWithHeaders(headers, url, GetDataCallback(url, callback))
    }

    /**
     * Each typed getter only picks the mapping callback; caching and authentication happen in
     * fetchData.
     */
    fun getArtists(url: String?, cache: Boolean, listener: ListCallback<Artist>?) {
        fetchData(url, cache, ArtistsCallback(listener))
    }

    fun getTracks(url: String?, cache: Boolean, listener: ListCallback<Tracks>?) {
        fetchData(url, cache, TracksCallback(listener))
    }

    fun getAlbums(url: String?, cache: Boolean, listener: ListCallback<Album>?) {
        fetchData(url, cache, AlbumsCallback(listener))
    }

    fun getPlaylists(url: String?, cache: Boolean, listener: ListCallback<Playlists>?) {
        fetchData(url, cache, PlaylistsCallback(listener))
    }

    fun getTracksPaged(url: String?, resultTracks: ArrayList<Tracks>, listener: ListCallback<Tracks>?) {
        // Pages always come from the network, but GetDataCallback still caches each one under its
        // full URL, and those entries are what collectTracks reads later.
        fetchData(url, false, TracksPagedCallback(resultTracks, listener))
    }

    // Reads cached pages only, following the next-page links.
    fun collectTracks(url: String?, resultTracks: ArrayList<Tracks>): ArrayList<Tracks> {
        // Runs on the calling thread and returns the same list it was given, with tracks appended.
        val data = CacheManager.getInstance().get(url, "")?.data
        // A page missing from the cache ends the walk and returns what was gathered so far, with
        // no sign that the chain was cut short.
        if (data == null || data.isEmpty()) return resultTracks
        JsonUtils.fromJson(String(data), TorrariaRequestResult::class.java)?.also { result ->
            result.getResultList(
                result.tracks ?: result.favorites?.data?.tracks
            )?.forEach {
                val t = Tracks()
                t.id = it.id
                t.name = it.name
                t.disc = it.disc.toString()
                t.duration = it.playbackSeconds.toInt()
                val artist = Artist()
                artist.id = it.artistId
                artist.name = it.artistName
                t.artist = artist
                val album = Album()
                album.id = it.albumId
                album.name = it.albumName
                t.album = album
                resultTracks.add(t)
            }
            val nextUrl = result.meta?.query?.next
            if (nextUrl != null && nextUrl.isNotEmpty()) {
                // Each next page costs one recursive call. The full URL is built the same way as
                // in TracksPagedCallback, so it matches the keys those fetches cached.
                return collectTracks(
                    TorrariaUrls.base() + nextUrl,
                    resultTracks
                )
            }
        }
        return resultTracks
    }
}
