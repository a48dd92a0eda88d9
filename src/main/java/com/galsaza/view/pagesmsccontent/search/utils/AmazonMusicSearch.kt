/*
 * Searches the Amazon Music service for the shared search key and type, then emits two sections:
 * catalogue results under amazon_music and the user's own library under amazon_music_my_music.
 * search first checks that the service is enabled and the type is 1 to 5. When the stored account
 * has no token it fetches user info first, then loadAndEmit resolves the user ID. loadAndEmit
 * serves from resultCache when it can, or else queries searchGenre and caches the reply. findList
 * lets SearchSource read that same cache later.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import amazon.callback.GenreSearchCallback
import amazonmusic.AmazonMusicHelper
import app.resources2.AppDatabase
import lp.callback.StringCallback
import com.zentalia.linkplayamazonmusicsdk.model.AmazonMusicGenreSearchResult
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.app.WAApplication
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import io.reactivex.FlowableEmitter

object
AmazonMusicSearch : SearchSource() {

    // Keyed first by userId and then by search key, so one account's results are not returned for
    // another.
    private val resultCache = mutableMapOf<String, Map<String, AmazonMusicGenreSearchResult>>()

    fun findResult(key: String?): AmazonMusicGenreSearchResult? {
        // Returns null when there is no entry for userId yet or when the key differs from the
        // stored one.
        return resultCache[userId]?.get(key)
    }

    private fun storeResult(key: String?, result: AmazonMusicGenreSearchResult?) {
        // Null or empty keys and null results are ignored, and the cache stays unchanged.
        if (null == key || key.isEmpty() || null == result) return

        // The user's whole map is replaced, so only the latest key is kept per user, and searching
        // an earlier key again misses the cache and queries again.
        val map = mutableMapOf<String, AmazonMusicGenreSearchResult>()
        map[key] = result
        resultCache[userId] = map
    }

    fun pickList(result: AmazonMusicGenreSearchResult,
                 forMyMusic: Boolean): LPPlayMusicList? {

        // Type codes map as 1 playlist, 2 album, 3 artist, 4 station and 5 song. Any other value
        // gives null, which is emitted as an empty list.
        return when (searchType) {
            1 -> if (forMyMusic) {
                result.myMusicPlaylist
            } else {
                result.playlist
            }
            2 -> if (forMyMusic) {
                result.myMusicAlbum
            } else {
                result.album
            }
            4 -> if (forMyMusic) {
                result.myMusicStation
            } else {
                result.station
            }
            5 -> if (forMyMusic) {
                result.myMusicSong
            } else {
                result.song
            }
            3 -> if (forMyMusic) {
                result.myMusicArtist
            } else {
                result.artist
            }
            else -> null
        }
    }

    fun findList(key: String?, forMyMusic: Boolean): LPPlayMusicList? {
        return findResult(key)?.let {
            pickList(it, forMyMusic)
        }
    }

    fun emitList(source: String, list: LPPlayMusicList?, emitter: FlowableEmitter<List<SearchItem>>) {
        // Checked here as well, so no items are built once the subscriber has cancelled.
        if (emitter.isCancelled) return

        emitResults(source, toSearchItems(source, searchType, list), emitter)
    }

    private fun loadAndEmit(emitter: FlowableEmitter<List<SearchItem>>) {
        // Stops without emitting when there is no Prime account ID. On success it sets userId,
        // which every cache lookup below depends on.
        if (!loadUserId("Prime")) return

        // Captured once, so the asynchronous reply is stored under the key that was searched even
        // if searchKey changes in the meantime.
        val key = searchKey
        val result = findResult(key)

        // A cache hit emits both sections at once, with no network call.
        if (result != null) {
            emitList("amazon_music", pickList(result, false), emitter)
            emitList("amazon_music_my_music", pickList(result, true), emitter)

            return
        }

        AppDatabase.getInstance().searchGenre(key, object : GenreSearchCallback {
            // On failure both sections are still emitted, each as an empty list.
            override fun onFailure(e: Exception) {
                emitList("amazon_music", null, emitter)
                emitList("amazon_music_my_music", null, emitter)
            }

            override fun onResult(result: AmazonMusicGenreSearchResult) {
                // Stored before emitting, so later findList calls made through getSourceResults
                // see the same data.
                storeResult(key, result)

                emitList("amazon_music", pickList(result, false), emitter)
                emitList("amazon_music_my_music", pickList(result, true), emitter)
            }
        })
    }

    fun search(emitter: FlowableEmitter<List<SearchItem>>) {
        // Types 1 to 5 cover every case pickList handles. Any other type, or a disabled Prime
        // service, emits nothing at all.
        val requireAmazonList = !LocalMusicHelper.isServiceDisabled("Prime", null)
            && searchType.let { it in intArrayOf(3, 1, 2, 4, 5) }

        if (!requireAmazonList) return

        val mAccount = AppDatabase.getInstance().account

        val device = WAApplication.instance.currentDevice

        // With no stored token the user info is fetched first. Only success goes on to the search,
        // while a failure or any progress message emits an empty list.
        if (mAccount?.token.isNullOrEmpty()) {
            AmazonMusicHelper.fetchUserInfo(device, object : StringCallback {
                override fun onFailure(e: Exception) {
                    emitter.onNext(mutableListOf<SearchItem>())
                }

                override fun onProgress(message: String?) {
                    emitter.onNext(mutableListOf<SearchItem>())
                }

                override fun onSuccess(result: String?) {
                    loadAndEmit(emitter)
                }
            })
        } else {
            loadAndEmit(emitter)
        }
    }

}
