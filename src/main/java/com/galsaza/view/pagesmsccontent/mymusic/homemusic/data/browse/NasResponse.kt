/*
 * Collects browse results across pages and tracks where the next page starts and whether another
 * is needed, leaving both to a BrowsePolicy chosen for the server. NasRequest calls add for each
 * page and reads startIndex, pageSize and hasMore to plan the next one. ResultFilter drops items
 * whose container search classes name video or image types.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse

import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.model.ContentItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import org.teleal.cling.support.model.DIDLObject
import utils.AppUtils2
import java.util.stream.Collectors
import java.util.stream.Stream

class NasResponse @JvmOverloads constructor(
    val server: NasServer? = null, requestOne: Boolean = false
) {
    private val mData = ArrayList<ContentItem>()
    /**
     * Exposes the same list as mData under a read-only type, so it reflects every add.
     */
    val data: List<ContentItem> = mData
    var startIndex: Int = 0
    /**
     * pageSize is read during construction, which forces this lazy value at once.
     */
    private val pageMode by lazy { BrowsePolicy.forServer(server, requestOne) }
    val pageSize = pageMode.limit
    /**
     * Starts true, so a fresh response always allows the first request.
     */
    var hasMore = true

    @JvmOverloads
    fun add(newData: List<ContentItem>?, totalSize: Int = -1) {
        newData?.let {
            mData.addAll(it)
        }
        // Both values are recomputed from the whole response after each page rather than stepped
        // by the page size; a null page still triggers the recomputation.
        startIndex = pageMode.countItems(this)
        hasMore = pageMode.hasMorePages(this, newData, totalSize)
    }

    /**
     * Builds a new list on each call and keeps the items that ResultFilter does not classify as
     * video or image.
     */
    fun dataByFilter():List<ContentItem>{
        val filters=ArrayList<ContentItem>()
        data.forEach {
            if(ResultFilter.isNotVideoOrImageItem(it)){
                filters.add(it)
            }
        }
        return filters
    }

    /**
     * Containers are skipped: the first track.
     */
    fun firstItem() = data.firstOrNull { !it.isContainer }

    /**
     * True only when at least one item is not a container.
     */
    fun hasItem() = firstItem() != null

    fun size(): Int {
        return ObjectUtils.sizeOf(mData)
    }

    object ResultFilter {
        private val audioClasses = listOf(
            "object.item.audioItem".lowercase(),
            "object.container.genre.musicGenre".lowercase(),
            "object.container.album.videoAlbum".lowercase(),
            "object.container.album.musicAlbum".lowercase()
        )
        private val videoClasses = listOf(
            "object.container.person.movieActor".lowercase(),
            "object.item.videoItem".lowercase(),
            "object.container.album.videoAlbum".lowercase(),
            "object.container.genre.movieGenre".lowercase()
        )
        private val imageClasses = listOf(
            "object.item.imageItem.photo".lowercase(),
            "object.container.album.photoAlbum".lowercase(),
            "object.item.imageItem".lowercase()
        )

        /**
         * Union of the video and image lists; its entries are already lowercased, like the class
         * values compared against it.
         */
        private val videoImageClasses = Stream.of(videoClasses, imageClasses)
            .flatMap {
                it.stream()
            }.collect(Collectors.toList())

        /**
         * 判断媒体类型
         */
        private fun isNotVideoOrImage(didlClass: List<DIDLObject.Class>?): Boolean {
            // An empty class list yields "". Otherwise only entries whose getIncludeDerivedAsInt() is 1
            // are checked, and the first getValue() found in videoImageClasses is kept.
            val className = if (AppUtils2.isEmpty(didlClass)) {
                ""
            } else {
                // Example: a class with value object.item.videoItem and include-derived 1 matches,
                // which makes className non-empty and the result false; the same value with
                // include-derived 0 is ignored.
                didlClass?.filter {
                    it.getIncludeDerivedAsInt() == 1
                }?.map {
                    it.getValue()
                }?.firstOrNull {
                    AppUtils2.log("NasResponse.ResultFilter.isNotVideoOrImage.searchClass = $it")
                    StringUtils.listContains(
                        videoImageClasses, it.lowercase()
                    )
                }
            }
            // Any matched class name makes this false; when nothing matches, className stays null
            // and AppUtils2.isEmpty decides the result.
            return AppUtils2.isEmpty(className)
        }

        /**
         * Reads the search classes of the item's container, so a null item or an item without a
         * container passes null to isNotVideoOrImage.
         */
        fun isNotVideoOrImageItem(item: ContentItem?): Boolean {
            return item?.container?.getSearchClasses().let {
                isNotVideoOrImage(it)
            }
        }
    }

}
