/*
 * Converts Plex server responses into play lists and play items. buildHubLists and buildMusicList
 * both walk metadata entries, skip those with an empty title, and hand each one to buildPlayItem
 * together with the checked section from PlexTokenManager and the token from
 * LPMSPlexManager.buildAccount(). buildPlayItem copies the fields, picks an image, assigns a
 * numeric type and builds the play URL. buildHubLists first stores the response identifier into
 * the checked section, so station URLs built from that section carry it. updateItemFromResult
 * separately patches an existing item with a parent title and image.
 */
package app.plex.music

import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.LogUtils
import com.zentalia.lpmsplex.LPMSPlexManager
import com.zentalia.lpmsplex.PlexTokenManager
import com.zentalia.lpmsplex.bean.PlexPlayHeader
import com.zentalia.lpmsplex.bean.PlexPlayItem
import com.zentalia.lpmsplex.bean.PlexResult

/**
 * 将 Plex 服务器返回的 [PlexResult] 映射为 [LPPlayMusicList] / [PlexPlayItem] 数据结构。
 *
 * 本类只负责「数据映射」，不涉及网络请求或 UI 逻辑。
 */
object PlexMusicListMapper {

    /**
     * 连接播放地址的规则：
     * - 歌曲：baseUrl + 第一个 media 的第一个 part 的 key + "?X-Plex-Token=" + token
     * - 专辑 / 艺术家等：baseUrl + key
     * - 电台 station：baseUrl + "/playQueues?type=audio&uri=server://<clientIdentifier>/<identifier><key>"
     */
    private fun buildPlayItem(
        result: PlexResult,
        section: PlexPlayItem?,
        token: String?
    ): PlexPlayItem {
        val item = PlexPlayItem()
        item.trackId = result.key
        item.trackName = result.title
        item.trackImage = result.thumb
        item.trackDuration = result.duration
        item.trackArtist = result.grandparentTitle
        // The parent keys are concatenated as they come, so both ids are a parent key followed by
        // /children.
        item.artistId = result.grandparentKey + "/children"
        item.albumName = result.parentTitle
        item.albumId = result.parentKey + "/children"

        // The image falls back in order: thumb, then grandparentThumb, then composite; the first
        // non-empty value wins.
        if (item.trackImage == null || item.trackImage.isEmpty()) {
            item.trackImage = result.grandparentThumb
        }
        if (item.trackImage == null || item.trackImage.isEmpty()) {
            item.trackImage = result.composite
        }
        // The relative image path is made absolute and given the token. For example, "/thumb?w=1"
        // becomes baseUrl + "/thumb?w=1&X-Plex-Token=tok", while "/thumb" gets
        // "?X-Plex-Token=tok".
        if (item.trackImage != null && item.trackImage.isNotEmpty()) {
            val imagePath = item.trackImage.toString()
            item.trackImage = if (imagePath.contains("?")) {
                "${section?.baseUrl}${item.trackImage}&X-Plex-Token=$token"
            } else {
                "${section?.baseUrl}${item.trackImage}?X-Plex-Token=$token"
            }
        }

        // 类型映射：0 其他/1 歌单/2 专辑/3 艺术家/5 歌曲
        item.itemType = when (result.type) {
            "playlist" -> 1
            "album" -> 2
            "artist" -> 3
            "track" -> 5
            else -> 0
        }
        // Unknown subtypes map to -1, unlike itemType, whose fallback is 0.
        item.subType = when (result.subtype) {
            "album" -> 2
            "artist" -> 3
            "track" -> 5
            else -> -1
        }

        // The folder check runs first and overrides any type with 10. The station check applies
        // only to playlists whose key contains /stations/, which become type 4.
        if (result.key != null && result.key.contains("folder?parent=")) {
            item.itemType = 10
        } else if (item.itemType == 1 && result.key != null && result.key.contains("/stations/")) {
            // 电台
            item.itemType = 4
        }

        // Only tracks get a direct, tokenized stream URL, built from the first part of the first
        // media entry. For example, part key "/library/parts/5/file.mp3" gives baseUrl +
        // "/library/parts/5/file.mp3?X-Plex-Token=tok".
        if (item.itemType == 5) {
            // 歌曲：拼接带 token 的播放地址
            if (result.media != null) {
                val media = result.media.firstOrNull()
                val part = media?.part?.firstOrNull()
                val partKey = part?.key
                if (partKey != null && partKey.isNotEmpty()) {
                    item.trackUrl = "${section?.baseUrl}$partKey?X-Plex-Token=$token"
                }
            }
            // If no part key is found, trackUrl keeps whatever PlexPlayItem starts with, and the
            // whole result is logged as JSON.
            if (item.trackUrl == null || item.trackUrl.isEmpty()) {
                LogUtils.log("LPMSPlex", "track play url error = ${JsonUtils.toJson(result)}")
            }
        } else if (item.itemType == 4) {
            // 电台：通过 playQueues 构造播放地址
            item.trackUrl = "${section?.baseUrl}/playQueues?type=audio&uri=server://${section?.clientIdentifier}/${section?.identifier}${result.key}"
        } else {
            // Albums, artists, playlists and folders get baseUrl plus key, with no token appended.
            item.trackUrl = "${section?.baseUrl}${result.key}"
        }
        return item
    }

    /**
     * 用 [result] 的父级标题和封面更新 [item] 的名称和图片（文件夹类型除外）。
     */
    fun updateItemFromResult(item: PlexPlayItem?, result: PlexResult?) {
        // Folder items keep their own name and image.
        if (item?.itemType == 10) return
        if (result != null && result.getParentTitle() != null && result.getParentTitle().isNotEmpty()) {
            item?.trackName = result.getParentTitle()
        }
        if (result?.thumb != null && result.thumb.isNotEmpty()) {
            // The base URL here comes from LPMSPlexManager, not from a passed-in section.
            val section = LPMSPlexManager.getCurrentBaseUrl()
            val token = LPMSPlexManager.buildAccount().token
            // As in buildPlayItem, the token is joined with "&" if thumb already has a query.
            val separator = if (result.thumb.contains("?")) "&" else "?"
            item?.trackImage = "${section}${result.thumb}${separator}X-Plex-Token=${token}"
        }
    }

    /**
     * 将服务器 Hub 响应（多个分区：专辑/艺术家/歌曲…）转换为多个 LPPlayMusicList。
     */
    fun buildHubLists(result: PlexResult?): List<LPPlayMusicList> {
        val lists = ArrayList<LPPlayMusicList>()
        // The response identifier is saved into the checked section before any item is built, so
        // station URLs in these lists use it. A null result stores a null identifier.
        val checkedSection = PlexTokenManager.getCheckedSection()
        checkedSection?.identifier = result?.identifier
        PlexTokenManager.saveCheckedSection(checkedSection)
        val token = LPMSPlexManager.buildAccount().token
        if (result?.getHub() != null) {
            for (hubResult in result.getHub()) {
                // Hubs with no metadata produce no list. A hub whose entries all lack titles still
                // produces a list with no items.
                if (hubResult.metadata == null || hubResult.metadata.isEmpty()) continue
                val musicList = LPPlayMusicList()
                // Each list gets its own buildAccount() result, separate from the one used for the
                // token above.
                musicList.account = LPMSPlexManager.buildAccount()
                val playHeader: LPPlayHeader = PlexPlayHeader()
                playHeader.mediaSource = "Plex"
                playHeader.headTitle = hubResult.title
                playHeader.searchUrl = UrlUtil.searchUrl()
                musicList.header = playHeader

                val list = ArrayList<PlexPlayItem>()
                if (hubResult.metadata != null) {
                    for (meta in hubResult.metadata) {
                        if (meta.title != null && meta.title.isNotEmpty()) {
                            list.add(buildPlayItem(meta, checkedSection, token))
                        }
                    }
                }
                musicList.list = list
                lists.add(musicList)
            }
        }
        return lists
    }

    /**
     * 构造父级（歌单/专辑/艺术家等）下的子项列表，父级信息写入 Header。
     */
    fun buildMusicList(
        searchUrl: String?,
        section: PlexPlayItem?,
        result: PlexResult?
    ): LPPlayMusicList? {
        // A null result returns null, while a result with no metadata returns a list with an empty
        // item list.
        if (result == null) return null
        val checkedSection = PlexTokenManager.getCheckedSection()
        val token = LPMSPlexManager.buildAccount().token
        val musicList = LPPlayMusicList()
        musicList.account = LPMSPlexManager.buildAccount()

        val playHeader = PlexPlayHeader()
        playHeader.headTitle = section?.trackName
        playHeader.headId = section?.trackId
        playHeader.headType = section?.itemType ?: 0
        // Station parents get an empty mediaType; every other parent type is marked
        // SONGLIST-NETWORK.
        playHeader.mediaType = if (section?.itemType == 4) "" else "SONGLIST-NETWORK"
        playHeader.mediaSource = "Plex"
        playHeader.searchUrl = searchUrl
        // The parent item itself is kept on the header, alongside its copied title, id and type.
        playHeader.fatherItem = section
        musicList.header = playHeader

        val list = ArrayList<PlexPlayItem>()
        if (result.metadata != null) {
            for (meta in result.metadata) {
                if (meta.title == null || meta.title.isEmpty()) continue
                list.add(buildPlayItem(meta, checkedSection, token))
            }
        }
        musicList.list = list
        return musicList
    }
}
