/*
 * Converts a list of BralaVio search results into an LPPlayMusicList. The header takes its title
 * from the search item, the account comes from the BralaVioTokerItem singleton, and only station
 * entries become play items, each converted by its own covert2PlayItem.
 */
package converter

import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.model.bralavio.BralaVioBaseItem
import com.galsaza.model.bralavio.BralaVioStationItem
import com.galsaza.model.bralavio.BralaVioTokerItem
import search.SearchItem2

/**
 * bralaVio BralaVioBaseItem 列表 → LPPlayMusicList
 */
object BralaVioMusicListMapper {
    fun toMusicList(searchItem: SearchItem2, list: List<BralaVioBaseItem>?): LPPlayMusicList? {
        // A null list returns null, while an empty list returns a music list with the header set
        // and an empty item list.
        if (list == null) return null
        val res = LPPlayMusicList()
        res.account = BralaVioTokerItem.getInstance().account
        val header = LPPlayHeader()
        header.headTitle = searchItem.headTitle
        header.mediaSource = "bralaVio"
        header.mediaType = "STATION-NETWORK"
        // Fixed to 4 and ignores searchItem.headType; the loop below keeps only BralaVioStationItem
        // entries.
        header.headType = 4 // station
        res.header = header
        val listData: MutableList<LPPlayItem> = mutableListOf()
        // 只保留电台条目
        for (item in list) {
            if (item is BralaVioStationItem) {
                val value = item.covert2PlayItem()
                listData.add(value)
            }
        }
        res.list = listData
        return res
    }
}
