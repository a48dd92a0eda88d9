package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.view

import android.content.Context
import android.widget.FrameLayout
import com.zentalia.wiimu.common.widget.SearchBar

/** The filter bar above a container list: each keyword typed goes to the one listener. */
class ContainerSearchBar(context: Context) : FrameLayout(context) {
    private val bar = SearchBar(context).also { addView(it) }

    fun setSearchListener(listener: (String) -> Unit): ContainerSearchBar = apply {
        bar.searchListener = object : SearchBar.SearchListener {
            override fun onSearch(keyword: String) = listener(keyword)
        }
    }

    fun requestFocusOfInput(): ContainerSearchBar = apply { bar.requestFocusOfInput() }
}
