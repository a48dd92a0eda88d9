/*
 * Maps a mixed list of jalsaLin search results into an LPPlayMusicList titled with the search
 * keywords. Each recognised element is converted by its own toPlayItem, and elements of any other
 * type are skipped.
 */
package converter

import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction
import app.playitem.SearchArtistItem
import app.playitem.SearchPodcastItem
import app.playitem.SearchSongItem
import app.playitem.SearchStationItem

/**
 * jalsaLin 搜索结果 list → LPPlayMusicList
 * 注意：每个元素可能是 Song/Artist/Station/Podcast 中的任意一个，转换依赖各自类型。
 */
object JalsaLinMusicListMapper {
    fun toMusicList(keywords: String, list: List<*>?): LPPlayMusicList? {
        // A null list returns null, while an empty list returns a list with the header and no
        // items.
        if (list == null) return null
        return LPPlayMusicList().apply {
            account = JalsaLinRequestAction.getAccount()
            // headType is not set here, so if no element matches a known type it keeps
            // LPPlayHeader's default.
            header = LPPlayHeader().apply {
                headTitle = keywords
                mediaSource = "jalsaLin"
                mediaType = "SONGLIST-NETWORK"
            }
            val convertvalue = ArrayList<LPPlayItem>()

            //根据类型构建不同items
            for(value in list){
                // headType is overwritten for each recognised element, so the last one decides:
                // songs followed by a station end with 4, and a station followed by a song ends
                // with 5.
                if(value is SearchStationItem){
                    header.headType = 4
                    val item = value.toPlayItem()
                    convertvalue.add(item)
                } else if(value is SearchArtistItem){
                    header.headType = 3
                    val item = value.toPlayItem()
                    convertvalue.add(item)

                } else if(value is SearchPodcastItem){
                    header.headType = 6
                    val item = value.toPlayItem()
                    convertvalue.add(item)
                } else if(value is SearchSongItem){
                    header.headType = 5
                    val item = value.toPlayItem()
                    convertvalue.add(item)
                }
            }

            this.list = convertvalue
        }
    }
}
