/*
 * ObjectBox entity for one search-history entry, identified by device uuid, item id and item type.
 * Both factories fill only these keys and leave id at 0, so ObjectBox assigns an id when the entry
 * is first stored. The display fields are set separately after creation.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class SearchHistoryItem(
    @Id var id: Long = 0,
    val deviceUuid: String = "",
    val itemId: String? = null,
    val itemType: Int) {

    var playItem: NasPlayItem? = null
    var title: String? = ""
    var subTitle: String? = ""
    var avatarUrl: String? = ""

    companion object {

        /**
         * Play items always get type 5; containers keep their own itemType.
         */
        fun fromPlayItem(server: NasServer, item: NasPlayItem): SearchHistoryItem {
            return SearchHistoryItem(
                deviceUuid = server.uuid,
                itemId = item.trackId,
                itemType = 5)
        }

        @JvmStatic
        fun fromContainer(server: NasServer, item: ContainerItem): SearchHistoryItem {
            return SearchHistoryItem(
                deviceUuid = server.uuid,
                itemId = item.id ,
                itemType = item.itemType)
        }
    }
}
