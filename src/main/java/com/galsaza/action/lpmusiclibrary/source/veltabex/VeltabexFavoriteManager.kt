/*
 * Singleton favourite source for VeltabexApi. It also opens a chosen favourite item.
 * loadFavoritesByType checks the type against supportType and fetches up to 100 favourites from
 * offset 0. The callback passes on only the list for that type. openPlayItem converts a
 * VeltabexPlayItem to a VeltabexBaseItem and branches on the header's headType. It either starts
 * playback through AppContext.accountService or opens a detail page. For artists it goes through
 * VeltabexPlayHelper instead.
 */
package com.galsaza.action.lpmusiclibrary.source.veltabex

import androidx.fragment.app.Fragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayHeader
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.action.lpmusiclibrary.FavoriteSource
import com.galsaza.model.veltabex.VeltabexBaseItem
import com.galsaza.model.veltabex.VeltabexFavoriteResult
import com.galsaza.model.veltabex.VeltabexPlaylistItem
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem
import com.galsaza.model.veltabex.search.SearchAlbumsItem
import com.galsaza.model.veltabex.search.SearchArtistsItem
import com.galsaza.model.veltabex.search.SearchPlaylistsItem
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper
import app.playlist.PlayMusicListCallback
import app.veltabex.VeltabexApi
import v4.AppContext

class VeltabexFavoriteManager : FavoriteSource() {
    companion object {
        private val instance = VeltabexFavoriteManager()
        fun getInstance() = instance
    }

    /**
     * Types outside this set, such as 1, fail with "error type" without a request.
     */
    private val supportType by lazy { arrayOf(3, 2, 5) }

    override fun loadFavoritesByType(type: Int, callback: PlayMusicListCallback) {
        if (type !in supportType) {
            callback.onError(Exception("error type"))
            return
        }
        // Only the first 100 favourites are requested, and no paging offset is kept.
        VeltabexApi.fetchFavorites(0, 100, FavoriteListCallback(type, callback))
    }

    override fun loadFavorites(callback: PlayMusicListCallback) {

    }

    /**
     * A null exception is replaced with "request error". A null result, or no entry for the type,
     * gives "error result".
     */
    class FavoriteListCallback(private val type: Int, private val callback: PlayMusicListCallback) : VeltabexApi.FavoriteResultCallback {
        override fun onError(e: Exception?) {
            callback.onError(e ?: Exception("request error"))
        }

        override fun onFavoriteResult(result: VeltabexFavoriteResult?) {
            result?.getResultByType(type)?.let {
                callback.onSuccess(it)
            } ?: callback.onError(Exception("error result"))
        }
    }

    override fun hasFavorites(): Boolean = false

    /**
     * The header and fragment may be null. A null header, or a headType other than 5, 2, 3 or 1,
     * leads to no action.
     */
    fun openPlayItem(header: LPPlayHeader?, account: LPAccount?, item: LPPlayItem?, index: Int, fragment: Fragment?) {
        // Items that are not VeltabexPlayItem are ignored.
        if (item is VeltabexPlayItem){
            // The conversion is done before the branch, and each navigation branch checks its
            // concrete subtype.
            val baseItem: VeltabexBaseItem = (item).convertToAlbum()

            when(header?.headType){
                // tracks: play the header's parent item starting at this track
                5 ->{
                    val lpPlayMusicList = LPPlayMusicList()
                    if (header is VeltabexPlayHeader){
                        // A JSON round trip makes a separate header object. Setting headType to 0
                        // below then does not change the caller's header.
                        val fromJson = JsonUtils.fromJson(JsonUtils.toJson(header), VeltabexPlayHeader::class.java)
                        lpPlayMusicList.header = fromJson
                        // The list holds the header's parent item, not the chosen track. The track
                        // is selected by item.trackId when playList is called.
                        lpPlayMusicList.list = listOf(header.fatherPlayItem)
                        lpPlayMusicList.header.headType = 0
                    }

                    // Also reached when the header is not a VeltabexPlayHeader. The list then carries
                    // no header or items, only account and index.
                    lpPlayMusicList.account = account
                    lpPlayMusicList.index = index
                    // With a null fragment, the activity passed is null.
                    AppContext.accountService.playList(fragment?.activity, lpPlayMusicList, item.trackId)
                }

                // albums: open the album detail page
                2 ->{
                    // If the converted item is not a SearchAlbumsItem, nothing happens. The other
                    // branches follow the same pattern.
                    if (baseItem is SearchAlbumsItem) {
                        val releaseItem: VeltabexNewReleasesItem = baseItem.coverReleaseItem(baseItem)
                        val detail = FragVeltabexDetail()
                        detail.setCurrentItem(releaseItem)
                        FragmentNavigator.replaceFragment(fragment, detail, true)
                    }
                }
                // artists
                3 ->{
                    if (baseItem is SearchArtistsItem) {
                        val releaseItem: VeltabexNewReleasesItem = baseItem.coverReleaseItem(baseItem)
                        // Artists open through VeltabexPlayHelper rather than a FragVeltabexDetail page.
                        VeltabexPlayHelper.openNewRelease(fragment, releaseItem)
                    }
                }
                // playlists: open the playlist detail page
                1 ->{
                    if (baseItem is SearchPlaylistsItem) {
                        // covert turns the playlist search item into the VeltabexPlaylistItem that
                        // the detail page takes.
                        val playlistItem: VeltabexPlaylistItem = baseItem.covert(baseItem)
                        val detail = FragVeltabexDetail()
                        detail.setCurrentItem(playlistItem)
                        FragmentNavigator.replaceFragment(fragment, detail, true)
                    }
                }
            }
        }
    }
}
