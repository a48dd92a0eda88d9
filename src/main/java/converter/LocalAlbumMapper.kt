/*
 * Converts between local AlbumInfo records and LPPlayMusicList in both directions. toMusicList
 * builds a list with a local header from a search item, while toAlbumInfoList and toAlbumInfo turn
 * play items back into AlbumInfo marked with the local source type. Numeric ids are stored as
 * strings in play items and parsed back to Long on the return path.
 */
package converter

import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.model.AlbumInfo
import audio.SourceConstants
import search.SearchItem2

object LocalAlbumMapper {

    fun toMusicList(searchItem: SearchItem2, list: List<AlbumInfo>?): LPPlayMusicList {
        val lpPlayMusicList = LPPlayMusicList()
        // A null list returns an LPPlayMusicList with no header and no items rather than null.
        if (list == null) return lpPlayMusicList
        lpPlayMusicList.header = LPPlayHeader().apply {
            headTitle = SourceConstants.LOCAL
            mediaSource = SourceConstants.LOCAL
            headType = searchItem.headType
            mediaType = "SONGLIST-LOCAL"
        }
        lpPlayMusicList.list = list.map {
            LPPlayItem()
                .also { item ->
                    item.albumName = it.album
                    item.trackImage = it.albumArtURI
                    item.trackArtist = it.artist
                    item.trackUrl = it.playUri
                    item.artistId = it.Singer_ID.toString()
                    item.trackDuration = it.duration
                    item.albumId = it.album_id.toString()
                    item.trackName = it.title
                    // Falls back to local_id when id is null.
                    item.trackId = it.id ?: it.local_id
                    // track is parsed with toInt, so a non-numeric track string throws
                    // NumberFormatException.
                    item.trackSize = it.track.toInt()
                    item.createTime = it.publish_time
                }
        }
        return lpPlayMusicList
    }

    fun toAlbumInfoList(lpPlayMusicList: LPPlayMusicList): List<AlbumInfo> {
        val list: ArrayList<AlbumInfo> = arrayListOf()
        // A null item list gives an empty result, and each element, even a null one, produces one
        // AlbumInfo.
        lpPlayMusicList.list?.forEach {
            list.add(toAlbumInfo(it))
        }

        return list
    }


    fun toAlbumInfo(item: LPPlayItem?): AlbumInfo {
        return AlbumInfo().also {
            it.album = item?.albumName
            it.albumArtURI = item?.trackImage
            it.artist = item?.trackArtist
            it.playUri = item?.trackUrl
            // A null item or a null artistId gives 0, while a non-numeric id makes toLong throw
            // NumberFormatException; the duration and albumId lines below follow the same pattern.
            it.Singer_ID = item?.artistId.let { id -> id?.toLong() } ?: 0
            // ArtistId is copied from the parsed Singer_ID, so a missing id becomes "0".
            it.ArtistId = it.Singer_ID.toString()
            it.duration = item?.trackDuration.let { duration -> duration?.toLong() } ?: 0
            it.album_id = item?.albumId.let { id -> id?.toLong() } ?: 0
            it.title = item?.trackName
            it.id = item?.trackId
            it.track = item?.trackSize.toString()
            it.publish_time = item?.createTime
            it.sourceType = SourceConstants.LOCAL_SOURCE_TYPE
        }
    }
}
