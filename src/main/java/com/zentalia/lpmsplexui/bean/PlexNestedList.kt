/*
 * A nested music list row for Plex that supplies its own layout manager and a lazily built adapter
 * whose only list is this object. layoutType sets the scroll direction and the adapter's layout.
 */
package com.zentalia.lpmsplexui.bean

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.plex.list.PlexMusicListAdapter
import com.zentalia.lpmsrecyclerview.NestedBaseMusicList
import app.listview.ViewHolderFactory
import adapter.BaseMusicListAdapter
import v4.AppContext

class PlexNestedList : NestedBaseMusicList() {
    var layoutType: kotlin.String = "Gallery List"
    var fragment: Fragment? = null
    var columns: Int = 1

    override fun getLinearLayoutManager(): LinearLayoutManager {
        // Each call makes a new manager and replaces the stored one.
        mLayoutManager = LinearLayoutManager(AppContext.context)
        // The gallery layout scrolls horizontally.
        if (layoutType == "Gallery List")
            mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        return mLayoutManager
    }

    override fun getNestedAdapter(): BaseMusicListAdapter {
        // The adapter is built once, so changing layoutType or fragment later does not reach an
        // existing adapter.
        if (mAdapter == null) {
            val adapter =
                PlexMusicListAdapter(ViewHolderFactory(fragment))
            adapter.setLayoutType(layoutType)
            adapter.setMusicLists(listOf(this@PlexNestedList))
            mAdapter = adapter
        }
        return mAdapter
    }

}
