/*
 * Wraps one favorites section as a nested music list. setData copies the header, tracks, account
 * and index from an LPPlayMusicList, and the nested adapter shows only that list on a horizontal
 * grid.
 */
package com.galsaza.view.pagesmsccontent.menu_favorites.bean

import adapter.BaseMusicListAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.favorites.FavoritesAdapter
import app.menu.favorites.FavoritesViewHolderFactory
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.NestedBaseMusicList
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites
import v4.AppContext

class LPFavoriteList: NestedBaseMusicList() {
    var mFragment: FragMenuContentFavorites? = null
    var mLayoutType = "Gallery List"
    var mColumns = 1

    /**
     * The adapter is built once and cached in mAdapter. mFragment must be set before the first
     * call, or the !! throws. mLayoutType is read only at creation, so later changes don't reach
     * an existing adapter.
     */
    override fun getNestedAdapter(): BaseMusicListAdapter {
        if (mAdapter == null) {
            mAdapter = FavoritesAdapter(FavoritesViewHolderFactory(mFragment!!)).apply {
                setLayoutType(this@LPFavoriteList.mLayoutType)
                setFavoriteLists(listOf(this@LPFavoriteList))
            }
        }
        return mAdapter
    }

    //设置layoutManager
    override fun getLinearLayoutManager(): LinearLayoutManager {
        // A new grid is made on each call. With horizontal orientation, mColumns sets the rows: 2
        // lays items in two rows that scroll sideways.
        mLayoutManager = GridLayoutManager(AppContext.context, mColumns)
        (mLayoutManager as GridLayoutManager).orientation = GridLayoutManager.HORIZONTAL
        return mLayoutManager
    }

    fun isRecently() = "Recently List" == mLayoutType

    /** Shows the given list: its header, items and account. */
    fun setData(data: LPPlayMusicList?) {
        // Null data clears the section: an empty list, index 0, and null header and account.
        header = data?.header
        list = data?.list ?: ArrayList()
        account = data?.account
        index = data?.index ?: 0
    }
}
