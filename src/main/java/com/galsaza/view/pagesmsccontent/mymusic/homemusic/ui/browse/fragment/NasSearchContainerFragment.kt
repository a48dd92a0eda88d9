/*
 * One tab of the NAS search results, listing containers of the kind given by itemType that match a
 * keyword. search is the entry point. A keyword that arrives before the fragment is attached is
 * stored and replayed from onInitView. An empty keyword clears the list. Any other keyword goes to
 * ContainerBrowser.searchContainer, whose callback posts either the results sorted by pinyin title
 * or null. loadData does nothing, so the tab shows content only after a search.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import app.ui.EmptyViewFactory
import callback.ResultCallback
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.ContainerBrowser
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabContainerFragment
import utils.AppUtils2

class NasSearchContainerFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    title: String? = null,
    itemType: Int = -1
) : TabContainerFragment(server, item, title, itemType), HomeMusicBrowseView {

    /**
     * Holds a keyword received while the fragment was not yet added, until onInitView passes it
     * back to search.
     */
    private var mKeyword: String? = null

    override fun doItemClick(server: NasServer, item: ContainerItem) {
        // Opens the clicked container through HomeMusicClient.browse with this fragment's
        // nasServer.
        HomeMusicClient.browse(this, nasServer, item, null)
    }

    override fun search(keyword: String?) {
        // setList needs an attached view, so the call is deferred. The latest keyword wins if
        // search is called several times before attachment.
        if (!isAdded) {
            mKeyword = keyword
            return
        }
        // Both null and empty keywords clear the list; this check is what makes the later
        // keyword!! safe.
        if (AppUtils2.isEmpty(keyword)) {
            setList(null)
        } else {
            // With no server, nothing is queried and the current list stays as it is.
            val c = nasServer
            if (c != null) {
                ContainerBrowser.searchContainer(
                    c,
                    itemType,
                    keyword!!,
                    object : ResultCallback<NasResponse> {
                        // The results become children of the server's own container item, after
                        // dataByFilter. They are sorted by TitleComparator, so a title whose
                        // pinyin is "an" comes before one whose pinyin is "bei".
                        private fun handleResponse(data: NasResponse) {
                            AppUtils2.post {
                                val list = ContainerItem.from(c.toContainerItem(), data.dataByFilter())
                                setList(list.sortedWith(TitleComparator()))
                            }
                        }

                        override fun onSuccess(data: NasResponse) {
                            handleResponse(data)
                        }

                        // A failed query is shown the same way as an empty keyword, as a null
                        // list.
                        override fun onFailure(failure: Throwable) {
                            AppUtils2.post {
                                setList(null)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Loads nothing; this tab fills only through search.
     */
    override fun loadData() {
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        setEmptyView(EmptyViewFactory.createNoResultEmptyView(requireContext()))
        // Replays a deferred keyword. When there is none, search(null) starts the tab with a
        // cleared list.
        search(mKeyword)
    }
}
