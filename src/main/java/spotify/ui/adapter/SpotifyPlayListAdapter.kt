/*
 * Feeds a RecyclerView from LPPlayMusicList data in one of two modes, fixed at construction. In
 * grouped mode, the rows are the items of the first list and every row binds that first list.
 * Otherwise each row binds one whole list. ItemViewProvider maps layout names to view types and
 * also builds the holders. setData and appendItems change data without notifying the adapter, so
 * callers must trigger the refresh themselves.
 */
package spotify.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback4.ItemViewProvider
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotifyui.utils.SpotifyListUtil
import base.BaseViewHolder2

class SpotifyPlayListAdapter(
    private val typeFactory: ItemViewProvider,
    private val grouped: Boolean,
) : RecyclerView.Adapter<BaseViewHolder2>() {

    var data: List<LPPlayMusicList>? = null
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2 {
        // viewType is passed to inflate as a layout resource, so getIndexByName must return layout
        // ids.
        return typeFactory.createState(
            LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false), viewType
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolder2, position: Int) {
        // In grouped mode the holder always receives the first list, together with the row
        // position.
        holder.bind(data?.get(if (grouped) 0 else position), position)
    }

    override fun getItemViewType(position: Int): Int {
        // Stays empty, and is looked up as such, in non-grouped mode or when the item at position
        // is null or not a SpotifyPlayItem.
        var viewType = ""
        if (grouped) {
            data?.firstOrNull()?.let { header ->
                header.getHeader()?.let {
                    // Search-history and search-result headers force one layout for every row,
                    // ahead of any per-item layout.
                    if (it is SpotifyHeader){
                        if (it.isSearchHistory) {
                            return typeFactory.getIndexByName("Search History")
                        }
                        if (it.isSearchResult) {
                            return typeFactory.getIndexByName("Normal List")
                        }
                    }
                }
                header.list?.let {
                    val lpPlayItem = it[position]?:return typeFactory.getIndexByName(viewType)
                    if (lpPlayItem is SpotifyPlayItem) {
                        viewType = lpPlayItem.itemLayoutType
                    }
                }
            }
        }
        return typeFactory.getIndexByName(viewType)
    }

    override fun getItemCount(): Int {
        if (data != null) {
            if (grouped) {
                return if (data!!.isNotEmpty()) {
                    // Grouped count is the number of items in the first list, and 0 when data is
                    // empty or that list is null.
                    data?.get(0)?.list?.size ?: 0
                } else {
                    0
                }

            } else {
                return data!!.size
            }
        }
        return 0
    }

    fun setData(newData: List<LPPlayMusicList>?) {
        data = newData
    }

    fun appendItems(mbaseBean: LPPlayMusicList?) {
        if (mbaseBean == null) return
        data?.firstOrNull()?.list?.let {
            // New items are added in place to the first list's own list. When data is null or
            // empty, or the first list has no list, the new items are dropped.
            it.addAll(mbaseBean.list)
        }
    }

    fun getHeader(): LPPlayHeader? {
        return data?.firstOrNull()?.getHeader()
    }

    fun getSpotifyItem(): SpotifyPlayItem? {
        var spotifyPlayItem: SpotifyPlayItem? = null
        // Only the first item of the first list is checked. The result is null when there is no
        // such item or it is not a SpotifyPlayItem.
        data?.firstOrNull()?.list.let {
            val lpPlayItem = it?.firstOrNull()?:return null
            if (lpPlayItem is SpotifyPlayItem){
                spotifyPlayItem = lpPlayItem
                if (spotifyPlayItem.fatherItem?.isYourLibraryEpisode == true) {
                    // For library episodes, the item's playUris is overwritten from the first
                    // list, so this call changes the item held in data.
                    spotifyPlayItem.playUris = SpotifyListUtil.getUriWindow(data?.firstOrNull(),1)
                }
            }
        }
        return spotifyPlayItem
    }
}
