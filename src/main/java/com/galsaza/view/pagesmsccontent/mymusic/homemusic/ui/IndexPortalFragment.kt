/*
 * Portal version of the index home screen: the superclass receives
 * ObjectUtils.getOrNull(serverList, 0), while the whole list feeds the advanced view, which is
 * built lazily, used as the container fragment and reloaded on each mode event. Search, menu and
 * index-result callbacks pass nasServer to SearchFragment and ClickDispatcher.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui

import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment.IndexAdvanceFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment.IndexAdvanceOfPortalFragment
import al.ClickDispatcher

open class IndexPortalFragment(serverList: List<NasServer>? = null) :
    IndexHomeFragment(ObjectUtils.getOrNull(serverList, 0)) {

    /**
     * Kept here because the superclass only gets one server, and the advance fragment needs the
     * full list.
     */
    private val serverList = serverList

    /**
     * Reads parentContainer and nasServer from the superclass; a null container skips only the
     * title and id, while setMode still runs.
     */
    init {
        parentContainer?.let {
            it.title = nasServer?.portalName
            it.id = "id-index:portal"
        }
        IndexClient.setMode(nasServer, 1)
    }


    /**
     * Lazy, so one instance is created on first access and shared by containerFragment and
     * doSetModeEvent.
     */
    override val advanceFragment: IndexAdvanceFragment by lazy {
        IndexAdvanceOfPortalFragment(serverList, parentContainer)
    }

    override fun containerFragment(): Fragment = advanceFragment

    override fun doSetModeEvent() {
        advanceFragment.loadData()
    }

    override fun doTitleSearchClick() {
        SearchFragment.go(this, nasServer, parentContainer, true)
    }

    override fun doIndexMoreClick() {
        ClickDispatcher.showIndexedMenu(context, nasServer, false)
    }

    override fun doIndexGuide() {
        startIndex()
    }

    override fun doAfterCompletedIndex(result: IndexResult) {
        ClickDispatcher.showIndexResult(context, nasServer, result, false)
    }
}
