/*
 * Serves the local music pages from one lazily loaded song list, which is cached together with a
 * folder browser and album, artist and genre groupings built from that same list. Each grouping is
 * created on first use and reused until clearCache drops every cache at once, so the next lookup
 * reloads everything. Type codes 2, 3 and 9 select the album, artist and genre grouping. It also
 * fetches the current play queue and formats counts.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data

import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.localmusic.LocalMusicAlbumInfo
import com.galsaza.service.DeviceService
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import callback.ResultCallback
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem
import utils.AppUtils2
import veltefen.StringResources

object LocalMusicRepository {
    /**
     * If a load returns null, null is stored here and getAllItems hands back an empty list, so the
     * load is tried again on the next call.
     */
    private var allItems: List<LocalMusicAlbumInfo>? = null
    private var albumGrouping: AlbumGrouping? = null
    private var folderGrouping: LocalMusicBrowser? = null
    private var artistGrouping: ArtistGrouping? = null
    private var genreGrouping: GenreGrouping? = null

    /**
     * Check whether it is supported.
     */
    @JvmStatic
    fun isSupported(): Boolean {
        return false
    }

    @JvmStatic
    fun getItemsByPath(
        path: String?,
        level: Int,
        forceRefresh: Boolean = false
    ): List<NasPlayItem> {
        // Clearing first makes getFolderGrouping rebuild the browser from a fresh load.
        if (forceRefresh) {
            clearCache()
        }
        return getFolderGrouping().listItems(path, level) as List<NasPlayItem>
    }

    private fun getAlbumGrouping(): AlbumGrouping = albumGrouping ?: AlbumGrouping(getAllItems()).apply {
        albumGrouping = this
    }

    @JvmStatic
    fun getGroupedItems(type: Int): List<ContainerItem> {
        // Unknown type codes yield an empty list, and toList gives callers a new list rather than
        // the grouping's own.
        return when (type) {
            2 -> getAlbumGrouping().allItems
            3 -> getArtistGrouping().allItems
            9 -> getGenreGrouping().allItems
            else -> listOf()
        }.toList()
    }

    @JvmStatic
    fun getGroupedItemsByTitle(type: Int, title: String?): List<NasPlayItem> {
        // Each item under the key is cast to LocalMusicAlbumInfo and converted with
        // NasPlayItem.from; unknown types give an empty list.
        return when (type) {
            2 -> getAlbumGrouping().getItemsByKey(title)
            3 -> getArtistGrouping().getItemsByKey(title)
            9 -> getGenreGrouping().getItemsByKey(title)
            else -> listOf()
        }.map { NasPlayItem.from(it as LocalMusicAlbumInfo) }
    }

    @JvmStatic
    fun toHomeMusicType(type: Int) = HomeMusicClient.coverForType(type)

    /**
     * Clear all cache.
     */
    private fun clearCache() {
        // All five caches are dropped together, so no grouping keeps songs from an older load.
        allItems = null
        folderGrouping = null
        albumGrouping = null
        artistGrouping = null
        genreGrouping = null
    }

    private fun getArtistGrouping(): ArtistGrouping = artistGrouping ?: ArtistGrouping(getAllItems()).apply {
        artistGrouping = this
    }

    private fun getGenreGrouping(): GenreGrouping = genreGrouping ?: GenreGrouping(getAllItems()).apply {
        genreGrouping = this
    }

    private fun getFolderGrouping(): LocalMusicBrowser =
            folderGrouping ?: LocalMusicBrowser(getAllItems()).apply {
                folderGrouping = this
            }

    /**
     * Load all songs, from cache if already loaded.
     */
    @JvmStatic
    fun getAllItems(): List<LocalMusicAlbumInfo> {
        return allItems ?: loadAlbums().also { allItems = it } ?: listOf()
    }

    private fun loadAlbums(): List<LocalMusicAlbumInfo>? {
        // Songs are kept only if their directory array passes isValidDir, then distinctBy keeps
        // the first record for each playUri, so of two records sharing a URI only the earlier
        // survives. A null build result passes through as null.
        return LocalMusicBuilder().build()?.filter {
            AppUtils2.isValidDir(it.currDirArr)
        }?.distinctBy {
            it.playUri
        }?.sortedWith(TitleComparator())
    }

    /**
     * Get the root items of the folder browser.
     */
    @JvmStatic
    fun getAlbumItems(forceRefresh: Boolean = false): List<NasPlayItem> {
        if (forceRefresh) {
            clearCache()
        }
        return getFolderGrouping().getRootItems() as List<NasPlayItem>
    }

    /**
     * Reload and get the count of all songs.
     */
    @JvmStatic
    fun getAlbumCount(): Int {
        // Every call drops the caches, so each count forces a full reload.
        clearCache()
        return ObjectUtils.sizeOf(getAllItems())
    }

    class TitleComparator : Comparator<LocalMusicAlbumInfo> {
        override fun compare(o1: LocalMusicAlbumInfo, o2: LocalMusicAlbumInfo): Int {
            // compareValues puts a null title before any non-null one and otherwise uses natural
            // order.
            return compareValues(o1.title, o2.title)
        }
    }

    fun loadCurrentQueue(callback: ResultCallback<List<AlbumInfo>?>) {
        // With no server provider the request is not sent and the callback is never called.
        WAApplication.instance.getServerProvider()?.getCurrentQueue(PlayQueueCallback(callback))
    }

    fun formatAlbumCount(count: Int): String {
        // Only a count of exactly 1 takes the singular word: 1 gives "1 " plus albumSingular,
        // while 0 gives "0 " plus albumPlural.
        return "$count ${
            if (count == 1) {
                StringResources.albumSingular
            } else {
                StringResources.albumPlural
            }
        }"
    }

    fun formatTrackCount(count: Int): String {
        return "$count ${
            if (count == 1) {
                StringResources.trackSingular
            } else {
                StringResources.trackPlural
            }
        }"
    }

    private class PlayQueueCallback(private val callback: ResultCallback<List<AlbumInfo>?>) :
            DeviceService.PlayQueueCallback {
        override fun onSuccess(currentQueueItem: SourceCurrentQueueItem) {
            // Each track's sourceType is overwritten in place before the list is passed on; a null
            // track list reaches the callback as null.
            val trackList = currentQueueItem.tracksList
            callback.onSuccess(
                    trackList?.map {
                        it.sourceType = "USBDiskQueue"
                        it
                    },
            )
        }

        override fun onFailure(failure: Throwable) {
            callback.onFailure(failure)
        }
    }
}
