/*
 * Shows a set of music lists in a RecyclerView in two modes chosen by listAlias. When listAlias is
 * "Nested List", each row binds one music list by its position. Otherwise the row count is the
 * first list's item count, and every row binds that first list together with its own position. Row
 * views come from typeFactory, which turns listAlias into a view type that is inflated as a
 * layout.
 */
package app.plex.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.callback4.ItemViewProvider
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsplexui.utils.PlexSourceUtil
import base.BaseViewHolder2
import adapter.BaseMusicListAdapter
import v4.AppContext

class PlexMusicListAdapter(private val typeFactory: ItemViewProvider) : BaseMusicListAdapter() {

    private var musicLists: List<LPPlayMusicList>? = null

    // True when the list mode is anything other than "Nested List"
    private fun isNestedList(): Boolean {
        return !"Nested List".equals(listAlias)
    }

    /**
     * Only stores the reference and does not call a notify method, so the caller must refresh the
     * adapter after setting data.
     */
    fun setMusicLists(data: List<LPPlayMusicList>?) {
        this.musicLists = data
    }

    /**
     * Returns the first list's items only when that list's first item has type 5. A null or empty
     * first list, or any other type, gives null.
     */
    fun getMusicItems(): List<LPPlayItem>? {
        val first = musicLists?.firstOrNull()
        val items = first?.list
        return items?.firstOrNull()?.let {
            if (it.getItemType() == 5) {
                items
            } else null
        }
    }

    fun playMusicList(from: Fragment) {
        // With no data set this is null, and it is passed on as is, together with index 0.
        val musicList = musicLists?.firstOrNull()
        PlexSourceUtil.handleListItemClick(from, musicList, 0)
    }

    /**
     * 在这个方法中把真实数据给到各自的holdar中去显示
     */
    fun bindItem(holder: BaseViewHolder2, position: Int) {
        val musicListItem = if (musicLists != null) {
            // Outside "Nested List" mode every row gets list 0 and its own position. In "Nested
            // List" mode the position picks the list, which getItemCount keeps within
            // musicLists.size.
            val itemIndex = if (isNestedList()) 0 else position
            musicLists?.get(itemIndex)
        } else {
            null
        }
        holder.bind(musicListItem, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2 {
        val v: View =
            LayoutInflater.from(AppContext.context).inflate(viewType, parent, false)
        return typeFactory.createState(v, viewType)

    }

    override fun getItemCount(): Int {
        return when {
            musicLists != null -> {
                if (!isNestedList()) {
                    musicLists?.size ?: 0
                } else {
                    // Example: if the first list holds 8 items, there are 8 rows, even when
                    // musicLists holds 3 lists.
                    musicLists?.firstOrNull()?.list?.size ?: 0
                }
            }

            else -> {
                musicLists?.firstOrNull()?.list?.size ?: 0
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return typeFactory.getIndexByName(listAlias)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseViewHolder2, position)
    }

}
