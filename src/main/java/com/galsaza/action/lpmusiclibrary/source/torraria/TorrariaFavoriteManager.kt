/*
 * Loads Torraria library favorites through one shared instance. loadFavoritesByType checks the
 * type, then starts the matching RhapsodyService library request with a LibraryListCallback. That
 * callback turns the returned objects into one LPPlayMusicList for the caller, and the header's
 * headType is set to the requested type, so the receiver can tell which kind of list arrived.
 */
package com.galsaza.action.lpmusiclibrary.source.torraria

import app.playlist.PlayMusicListCallback
import app.rhapsody.ListCallback
import app.rhapsody.RhapsodyService
import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayHeader
import com.galsaza.action.lpmusiclibrary.FavoriteSource
import com.galsaza.model.rhapsody.Album
import com.galsaza.model.rhapsody.Artist
import com.galsaza.model.rhapsody.Playlists
import com.galsaza.model.rhapsody.Tracks
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList

/**
 * Favorites of the Torraria ("Rhapsody") member, from the member's library: 1 playlists,
 * 2 albums, 3 artists, 5 favorite tracks. One page of each, so there is no next page.
 */
class TorrariaFavoriteManager : FavoriteSource() {
    companion object {
        private val instance = TorrariaFavoriteManager()
        fun getInstance() = instance
    }

    /**
     * The check uses the in operator, so the order of the codes does not matter; 4 and 0 are
     * rejected with "error type".
     */
    private val supportType by lazy { arrayOf(3, 1, 2, 5) }

    override fun loadFavoritesByType(type: Int, callback: PlayMusicListCallback) {
        if (type !in supportType) {
            callback.onError(Exception("error type"))
            return
        }
        val listCallback = LibraryListCallback(type, callback)
        // The service ignores the uuid; the member comes from the saved login.
        when (type) {
            1 -> RhapsodyService.getAllPlaylistsInLibrary("", listCallback, false)
            2 -> RhapsodyService.getAllAlbumsInLibrary("", listCallback, false)
            3 -> RhapsodyService.getAllArtistsInLibrary("", listCallback, false)
            else -> RhapsodyService.getFavoriteTracks("", 200, 0, listCallback, false)
        }
    }

    override fun hasFavorites(): Boolean = false

    /**
     * Carries the requested type over to the asynchronous answer, where it becomes the header's
     * headType.
     */
    class LibraryListCallback(private val type: Int, private val callback: PlayMusicListCallback) : ListCallback<Any?> {
        override fun onSuccess(list: List<Any?>?) {
            // Only a null list is an error; an empty list goes on to succeed with no items.
            if (list == null) {
                callback.onError(Exception("error result"))
                return
            }
            val musicList = LPPlayMusicList()
            musicList.account = RhapsodyService.buildAccount()
            val header: LPPlayHeader = TorrariaPlayHeader()
            header.mediaSource = "Rhapsody"
            header.mediaType = "SONGLIST-NETWORK"
            header.headType = type
            musicList.header = header
            val items = ArrayList<LPPlayItem>()
            // Objects of any other class are skipped, so a list where none of them match still
            // succeeds, with an empty item list.
            for (next in list) {
                when (next) {
                    is Playlists -> items.add(next.covert2PlayItem())
                    is Album -> items.add(next.covert2PlayItem())
                    is Artist -> items.add(next.covert2PlayItem())
                    is Tracks -> items.add(next.covert2PlayItem())
                }
            }
            musicList.list = items
            callback.onSuccess(musicList)
        }

        override fun onFailure(e: Throwable?) {
            // PlayMusicListCallback.onError takes an Exception, so the Throwable is wrapped as its
            // cause, and a null e still yields a new Exception.
            callback.onError(Exception(e))
        }
    }
}
