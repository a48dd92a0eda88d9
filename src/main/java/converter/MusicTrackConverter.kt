/*
 * Copies the DIDL fields of one browsed item into a new MusicTrackEntity, tagged with the server's
 * uuid. When a folder is given, the entity also gets that folder's id, item type and title; with
 * none, those stay null.
 */
package converter

import com.galsaza.model.ContentItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DidlUtils
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil
import org.teleal.cling.support.model.item.MusicTrack
import java.net.URI

/** A track of a media server's browse result as the index stores it. */
object MusicTrackConverter {

    @JvmStatic
    fun toEntity(server: NasServer, folderItem: ContentItem?, item: ContentItem): MusicTrackEntity {
        val entity = MusicTrackEntity()
        entity.deviceUuid = server.uuid
        entity.itemId = DidlUtils.getId(item)
        entity.refId = item.item?.refID
        entity.title = DidlUtils.getTitle(item)
        entity.artist = DidlUtils.getArtist(item)
        // The artist name also serves as the artist id.
        entity.artistId = entity.artist
        entity.album = DidlUtils.getAlbum(item)
        entity.albumId = entity.albumIdentity()
        entity.createDate = DidlUtils.getDate(item)
        entity.albumArtUrl = DidlUtils.getAlbumArt(item)
        entity.icon = entity.albumArtUrl
        entity.genreList = DidlUtils.getGenres(item)?.filterIsInstance<String>()
        entity.duration = DidlUtils.getDuration(item)
        // Items that are not a MusicTrack get track number 0.
        entity.originalTrackNumber = (item.item as? MusicTrack)?.originalTrackNumber ?: 0
        entity.playUrl = item.item?.resources?.firstOrNull()?.value
        // The URL without host and port, so a track stays the same when the server moves.
        entity.playPath = entity.playUrl?.let { runCatching { URI(it).rawPath + (URI(it).rawQuery?.let { q -> "?$q" } ?: "") }.getOrNull() ?: it }
        entity.parentId = folderItem?.id
        entity.parentType = NasSourceUtil.getItemType(folderItem)
        entity.path = folderItem?.title
        return entity
    }
}
