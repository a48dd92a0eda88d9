/*
 * Turns the entries of a Deezer entry's content into an LPPlayMusicList. The header carries the
 * caller's title and type, with the entry URL as searchUrl, and each non-null entry becomes a
 * DeezerPlayItem.
 */
package converter

import account.DeezerApi
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.deezer.DeezerPlayItem
import com.galsaza.model.deezer.DeezerEntry

/**
 * Deezer DeezerEntry → LPPlayMusicList
 */
object DeezerMusicListMapper {
    /**
     * Returns null when the entry, its content or its entries are null or empty, so a non-null
     * result always has source entries behind it.
     */
    fun toMusicList(
            headTitle: String?,
            entry: DeezerEntry?,
            headType: Int
    ): LPPlayMusicList? {
        // map 内：song list → LPPlayMusicList；track → DeezerPlayItem
        if (entry?.content == null || entry.content.entries.isNullOrEmpty()) return null
        val res = LPPlayMusicList().apply {
            account = DeezerApi.getAccount()
            header = LPPlayHeader().apply {
                this.headTitle = headTitle
                mediaSource = "Deezer"
                mediaType = "SONGLIST-LOCAL"
                searchUrl = entry.url
                this.headType = headType
            }
            // The value passed to covert2DeezerPlayItem is 1 when headType is 5 and 2 for any
            // other type; for example, headType 4 gives 2.
            var it = 2
            if (headType == 5){
                it = 1
            }else{
                it = 2
            }
            val playitems = ArrayList<DeezerPlayItem>()
            for (thisentry in entry.content.entries) {
                if (thisentry != null) {
                    val covertValue = thisentry.covert2DeezerPlayItem(
                        it
                    )
                    // Entries whose conversion returns null are dropped, so the result can be
                    // shorter than content.entries.
                    covertValue?.let {
                        playitems.add(it)
                    }
                }
            }
            list = playitems
        }

    return res
    }
}
