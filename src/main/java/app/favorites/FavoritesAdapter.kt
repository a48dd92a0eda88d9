/*
 * Lists favorites in one of two modes chosen by listAlias. In "Reveal List" mode each row is one
 * favorite list. In any other mode the rows are the play items of the first list, which is read as
 * an LPPlayMusicList. Every row gets the view type the provider returns for listAlias. That value
 * is inflated as a layout id, and the provider turns the view into a holder that is given a list
 * and a position to bind.
 */
package app.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback4.ItemViewProvider
import v4.AppContext
import adapter.BaseMusicListAdapter
import base.BaseViewHolder2
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.LPFavoriteList

class FavoritesAdapter(typeFactory: ItemViewProvider) : BaseMusicListAdapter() {
    private var favoriteLists: List<LPFavoriteList?>? = null
    private val browViewFactory: ItemViewProvider = typeFactory
    private fun isRegularList(): Boolean {
        return listAlias != "Reveal List"
    }

    fun bindFavoriteList(holder: BaseViewHolder2, position: Int) {
        if (favoriteLists != null) {
            // In regular mode every row receives the first list and must use position to pick its
            // item. In reveal mode position indexes the lists directly.
            val favoriteList: LPFavoriteList? = if (isRegularList()) favoriteLists!![0] else favoriteLists!![position]
            holder.bind(favoriteList, position)
        } else {
            holder.bind(null, position)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2 {
        // viewType is passed straight to inflate as a layout resource, so getIndexByName must
        // return a layout id.
        val view: View = LayoutInflater.from(AppContext.context).inflate(viewType, parent, false)
        val holder = browViewFactory.createState(view, viewType)
        return holder
    }

    /**
     * Refreshes the nestedAdapter kept on each favorite list. Null lists and lists without an
     * adapter are skipped.
     */
    fun notifyNestedAdapters() {
        if (favoriteLists != null) {
            for (list in favoriteLists!!) {
                if (list != null) {
                    val adapter: RecyclerView.Adapter<*>? = list.nestedAdapter
                    if (adapter != null) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Only stores the reference; the caller must still notify this adapter for the rows to change.
     */
    fun setFavoriteLists(favoriteLists: List<LPFavoriteList?>?) {
        this.favoriteLists = favoriteLists
    }

    override fun getItemCount(): Int {
        if (favoriteLists != null) {
            if (!isRegularList()) {
                return favoriteLists!!.size
            }
            if (favoriteLists!!.isNotEmpty()) {
                // If the first entry is non-null but not an LPPlayMusicList, this cast throws
                // ClassCastException. A null list or item list gives a count of 0.
                val musicList: LPPlayMusicList? = favoriteLists!![0] as LPPlayMusicList?
                val l: MutableList<LPPlayItem?>? = musicList?.list
                return l?.size ?: 0
            }
        }
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type, so all rows share one layout and holder kind.
        return browViewFactory.getIndexByName(listAlias)
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindFavoriteList(holder as BaseViewHolder2, position)
    }
}
