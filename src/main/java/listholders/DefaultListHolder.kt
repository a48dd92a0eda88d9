/*
 * Binds one Plex home section row: the title line, an optional see-all link and a horizontal
 * nested list. The inner RecyclerView takes the section's own layout manager, adapter and scroll
 * listener. As a result, the list object, not the row, holds the scroll state while rows are
 * recycled.
 */
package listholders

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.res.groupB.StringIds
import base.BaseViewHolder2
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsplexui.bean.PlexNestedList
import com.zentalia.lpmsplexui.page.FragPlexIndex
import com.zentalia.lpmsrecyclerview.NestedBaseMusicList
import res.ViewIds
import v4.AppContext

/**
 * A section of the Plex home page: its title and its items in a nested list that keeps its scroll
 * position. A gallery section has a see-all link that opens the whole list on its own page.
 */
class DefaultListHolder(private val fragment: Fragment?, itemView: View) : BaseViewHolder2(itemView) {
    private val titleView: TextView? = itemView.findViewById(ViewIds.headerTitle)
    private val seeAllView: TextView? = itemView.findViewById(ViewIds.headerSeeAll)
    private val recyclerView: RecyclerView? = itemView.findViewById(ViewIds.headerList)

    override fun bind(list: LPPlayMusicList?, position: Int) {
        if (list == null) return
        val title = list.header?.headTitle
        titleView?.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        titleView?.text = title
        // See-all shows only for a PlexNestedList of layout type "Gallery List" with at least one
        // item; every other section hides it.
        if (list is PlexNestedList && list.layoutType == "Gallery List" && !list.list.isNullOrEmpty()) {
            seeAllView?.visibility = View.VISIBLE
            seeAllView?.text = AppContext.getString(StringIds.seeAll)
            seeAllView?.setOnClickListener {
                val page = FragPlexIndex()
                page.setMusicList(list)
                FragmentNavigator.replaceFragment(fragment, page, true)
            }
        } else {
            seeAllView?.visibility = View.GONE
        }
        if (list is NestedBaseMusicList) {
            recyclerView?.layoutManager = list.linearLayoutManager
            recyclerView?.adapter = list.nestedAdapter
            list.resetState()
            // A recycled row may still carry the scroll listener of the section it showed before;
            // clearing first leaves only this section's listener.
            recyclerView?.clearOnScrollListeners()
            recyclerView?.addOnScrollListener(list.scrollListener)
        }
    }
}
