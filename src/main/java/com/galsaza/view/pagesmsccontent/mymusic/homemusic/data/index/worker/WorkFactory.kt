/*
 * Builds an in-memory index of one server's content in three keyed caches: tracks, playlists, and
 * mappers that link playlists to tracks. It then writes that index to the database through
 * IndexManager. addTracks passes the same items to the track and playlist caches.
 * addPlaylistMappers must run after the playlist's tracks are cached, because a mapper is built
 * only when its referenced track is found by refId. Each mapper batch also sets the playlist's
 * cover URL and track count. saveToDb replaces the server's stored tracks, saves all three caches,
 * updates the server's host and port from one cached track, and then empties the caches.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.worker

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.HostPort
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.model.ContentItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MapperEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.PlaylistEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DidlUtils
import utils.AppUtils2
import java.util.concurrent.ConcurrentHashMap

class WorkFactory {
    private val musicTrackFactory = MusicTrackFactory()
    private val playlistFactory = PlaylistFactory()
    private val mapperFactory = MapperFactory()

    fun createCountResult(extraCount: Int): IndexResult {
        // Example: with 120 cached tracks and extraCount 5, the result holds 125.
        return IndexResult(musicTrackFactory.size() + extraCount)
    }

    fun getCountResult2(server: NasServer?, z: Boolean): IndexResult {
        // When z is false, only the cached tracks are counted; otherwise the summary for the
        // server comes from IndexManager.
        return if (!z) IndexResult(musicTrackFactory.size())
        else IndexManager.getInstance().buildSummary(server)
    }

    @Suppress("UNCHECKED_CAST")
    fun getPlaylists(): List<PlaylistEntity> {
        // The cast holds because PlaylistFactory stores only what PlaylistEntity.from returns.
        return playlistFactory.values().toList() as List<PlaylistEntity>
    }

    fun addTracks(server: NasServer?, parent: ContentItem?, list: List<ContentItem>?, autoUpdate: Boolean) {
        if (AppUtils2.isEmpty(list)) return
        // Both caches receive every item, and each keeps only the items its own accepts admits.
        musicTrackFactory.putItems(server, parent, list)
        playlistFactory.putItems(server, parent, list)
    }

    fun addPlaylistMappers(server: NasServer?, parent: ContentItem?, list: List<ContentItem>?, autoUpdate: Boolean) {
        if (parent == null || AppUtils2.isEmpty(list)) return
        // mappers holds only the entries new to the cache in this call, so the playlist's cover
        // and count are computed from those alone.
        val mappers = mapperFactory.putItems(server, parent, list)
        playlistFactory.attachMappers(parent, mappers)
    }

    fun getTrackCount(): Int {
        return musicTrackFactory.size()
    }

    fun saveToDb(server: NasServer?) {
        if (server == null) return
        AppUtils2.log("IndexWorker.WorkFactory.removeOldDB")
        // Stored tracks are removed before saving, so the saved set reflects only the current
        // cache.
        IndexManager.getInstance().clearTracks(server)
        AppUtils2.log("IndexWorker.WorkFactory.save")
        IndexManager.getInstance().saveTracks(server, musicTrackFactory.values().filterIsInstance<MusicTrackEntity>())
        IndexManager.getInstance().savePlaylists(server, playlistFactory.values().filterIsInstance<PlaylistEntity>())
        IndexManager.getInstance().saveMappers(server, mapperFactory.values().filterIsInstance<MapperEntity>())
        // The first value of a hash map depends on hash order, so which track is used here is not
        // fixed.
        val firstTrack = musicTrackFactory.values().firstOrNull().let { it as MusicTrackEntity? }
        updateHostPort(server, firstTrack)
        // MusicTrackFactory.clear also empties its refId and itemId indexes.
        musicTrackFactory.clear()
        mapperFactory.clear()
        playlistFactory.clear()
        mapperFactory.clear()
        Runtime.getRuntime().gc()
    }

    private fun updateHostPort(server: NasServer?, entity: MusicTrackEntity?) {
        if (server == null || entity == null) return
        AppUtils2.log("IndexWorker.WorkFactory.updateHostPort")
        // The host and port come from the chosen track's play URL and are applied to the server.
        val urlInfo = HostPort.fromUrl(entity.playUrl)
        NasServerRepository.getInstance().applyHostPort(server, urlInfo)
    }

    /**
     * 歌单与音频的映射
     */
    inner class MapperFactory : AbsFactory() {
        /**
         * The key joins the playlist id and the track id with no separator.
         */
        public override fun keyOf(item: Any?): String {
            val entity = item as MapperEntity
            return mapperKey(entity)
        }

        override fun accepts(item: ContentItem): Boolean {
            return true
        }

        override fun createEntry(server: NasServer, parent: ContentItem, item: ContentItem): Any? {
            // Items whose referenced track is not cached return null and are skipped by putItems.
            val refId = DidlUtils.getRefId(item)
            val trackEntity = musicTrackFactory.findByRefId(refId)
            return if (trackEntity != null) {
                MapperEntity.create(server.uuid, parent.id, trackEntity.itemId)
            } else null
        }

        protected fun mapperKey(item: MapperEntity): String {
            return item.playlistId + item.musicTrackId
        }
    }

    inner class PlaylistFactory : AbsFactory() {
        /**
         * Playlists are keyed by lastItemId, and findByLastItemId rebuilds that key from a
         * container id with PlaylistEntity.lastItemId, so the two must agree.
         */
        public override fun keyOf(item: Any?): String {
            val entity = item as PlaylistEntity
            return lastItemId(entity)
        }

        override fun accepts(item: ContentItem): Boolean {
            return DidlUtils.isPlaylist(item)
        }

        override fun createEntry(server: NasServer, parent: ContentItem, item: ContentItem): Any? {
            return PlaylistEntity.from(server, item)
        }

        protected fun lastItemId(item: PlaylistEntity): String {
            return item.lastItemId
        }



        /**
         * item is the playlist container; if no cached playlist matches it, nothing changes.
         */
        fun attachMappers(item: ContentItem, mappers: List<Any>) {
            val lastItemId = item.id
            val playlist = findByLastItemId(lastItemId)
            if (playlist != null) {
                playlist.avatarUrl = computeAvatarUrl(mappers)
                playlist.trackNumber = ObjectUtils.sizeOf(mappers)
            }
        }

        private fun findByLastItemId(id: String): PlaylistEntity? {
            if (AppUtils2.isEmpty(id)) return null
            val lastItemId = PlaylistEntity.lastItemId(id)
            return get(lastItemId).let { it as PlaylistEntity? }
        }

        /**
         * The cover is the first non-empty album-art URL among the mapped tracks, in list order,
         * or an empty string when there is none.
         */
        private fun computeAvatarUrl(list: List<Any>): String {
            if (AppUtils2.isEmpty(list)) {
                return ""
            }
            val tracks = list.map { it as MapperEntity }.map {
                musicTrackFactory.findByItemId(it.musicTrackId)
            }.map { it?.albumArtUrl }.firstOrNull { AppUtils2.isNotEmpty(it) }
            return tracks ?: ""
        }

    }

    /**
     * Tracks are keyed by play path, and two side indexes map itemId and refId to that key so that
     * mappers and cover lookups can find tracks by id.
     */
    inner class MusicTrackFactory : AbsFactory() {
        /**
         * refId到缓存键的索引
         */
        private var refIdIndex: ConcurrentHashMap<String, String> = ConcurrentHashMap(20000, 1.0f)

        /**
         * itemId到缓存键的索引
         */
        private var itemIdIndex: ConcurrentHashMap<String, String> = ConcurrentHashMap(20000, 1.0f)
        public override fun keyOf(item: Any?): String {
            val entity = item as MusicTrackEntity
            return playPathOf(entity)
        }

        override fun onItemCached(identity: String, o: Any?) {
            // Called for every newly stored track, so the indexes stay in step with the cache.
            indexTrack(identity, o as MusicTrackEntity)
        }

        override fun resizeCache(newCapacity: Int) {
            // Uses the same copy-then-clear step as the main cache, at the capacity the base class
            // passes in.
            val oldItemIdCache = itemIdIndex
            itemIdIndex = ConcurrentHashMap(newCapacity, 1.0f)
            itemIdIndex.putAll(oldItemIdCache)
            oldItemIdCache.clear()

            val oldRefIdCache = refIdIndex
            refIdIndex = ConcurrentHashMap(newCapacity, 1.0f)
            refIdIndex.putAll(oldRefIdCache)
            oldRefIdCache.clear()
        }

        override fun clear() {
            // The indexes are emptied too, so no lookup points at a removed key.
            super.clear()
            itemIdIndex.clear()
            refIdIndex.clear()
        }

        fun indexTrack(identity: String, item: MusicTrackEntity) {
            // A later track with the same itemId or refId overwrites the index entry, so lookups
            // return the newest key.
            itemIdIndex[item.itemId] = identity
            refIdIndex[item.refId] = identity
        }

        override fun accepts(item: ContentItem): Boolean {
            return DidlUtils.isTypeFive(item)
        }

        override fun createEntry(server: NasServer, parent: ContentItem, item: ContentItem): Any? {
            val entity = MusicTrackEntity.from(server, parent, item)
            // A missing refId falls back to itemId. Example: a track with itemId "x" and no refId
            // is indexed under refId "x", so findByRefId("x") finds it.
            if (AppUtils2.isEmpty(entity.refId)) {
                entity.refId = entity.itemId
            }
            return entity
        }

        fun findByRefId(refId: String): MusicTrackEntity? {
            // The empty-string default stands for "not indexed", and the check below then returns
            // null.
            val idx = refIdIndex.getOrDefault(refId, "")
            if (AppUtils2.isEmpty(idx)) {
                return null
            }
            return get(idx).let { it as MusicTrackEntity? }
        }

        fun findByItemId(itemId: String): MusicTrackEntity? {
            // Used by computeAvatarUrl with the track id that a mapper stores.
            val idx = itemIdIndex.getOrDefault(itemId, "")
            if (AppUtils2.isEmpty(idx)) {
                return null
            }
            return get(idx).let { it as MusicTrackEntity? }
        }

        protected fun playPathOf(item: MusicTrackEntity): String {
            return item.playPath
        }

    }
}
