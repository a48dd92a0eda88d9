/*
 * Builds an LPPlayMusicList from Rhapsody search results, with the account from RhapsodyService
 * and a header whose title and type come from the search item. searchType chooses which model
 * class is converted, so only elements of that class become play items and a list mixing types
 * keeps just the matching ones.
 */
package converter

import app.rhapsody.RhapsodyService
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayHeader
import com.galsaza.model.rhapsody.Album
import com.galsaza.model.rhapsody.Artist
import com.galsaza.model.rhapsody.Playlists
import com.galsaza.model.rhapsody.Tracks
import search.SearchItem2

/**
 * Rhapsody 搜索结果 → LPPlayMusicList
 */
object RhapsodyMusicListMapper {
    /**
     * The result is never null: a null list still yields the header with an empty item list.
     */
    fun toMusicList(searchItem: SearchItem2, searchType: String, list: List<*>?): LPPlayMusicList? {
        val res = LPPlayMusicList()
        res.account = RhapsodyService.buildAccount()
        // A TorrariaPlayHeader is stored through the LPPlayHeader type, so res.header holds the
        // Torraria subtype.
        val torrariaPlayHeader: LPPlayHeader = TorrariaPlayHeader()
        torrariaPlayHeader.headTitle = searchItem.headTitle
        torrariaPlayHeader.mediaSource = "Rhapsody"
        torrariaPlayHeader.mediaType = "SONGLIST-NETWORK"
        torrariaPlayHeader.headType = searchItem.headType
        res.header = torrariaPlayHeader
        val arrayList = ArrayList<LPPlayItem>()
        if (list != null) {
            for (next in list) {
                if (next != null) {
                    // searchType must equal "artist", "album", "track" or "playlist" exactly. Any
                    // other value, including a different letter case, matches no branch and leaves
                    // the list empty. For example, "album" with [Artist, Album, null] keeps only
                    // the Album.
                    when (searchType) {
                        "artist" -> {
                            if (next is Artist) {
                                val dValue = next.covert2PlayItem()
                                arrayList.add(dValue)
                            }
                        }
                        "album" -> {
                            if (next is Album) {
                                val dValue = next.covert2PlayItem()
                                arrayList.add(dValue)
                            }
                        }
                        "track" -> {
                            if (next is Tracks) {
                                val dValue = next.covert2PlayItem()
                                arrayList.add(dValue)
                            }
                        }
                        "playlist" -> {
                            if (next is Playlists) {
                                val dValue = next.covert2PlayItem()
                                arrayList.add(dValue)
                            }
                        }
                    }
                }
            }
        }
        res.list = arrayList
        return res
    }
}
