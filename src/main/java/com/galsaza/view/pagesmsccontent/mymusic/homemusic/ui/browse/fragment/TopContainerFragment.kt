/*
 * Loads the top-level children of a container from the NAS server and shows them once the browse
 * request returns. Results arrive through a callback and are posted to the UI thread before the
 * adapter is updated. On failure, onFailure calls onSuccess with an empty response. Bookmarks are
 * turned off here, and the origin fragment is whatever the caller passed in.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment

import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.ContainerBrowser
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import callback.LoadingCallback
import utils.AppUtils2

/**
 * [TopContainerFragment]: 页面容器文件的展示 (最外层的容器列表加载)
 */
class TopContainerFragment : NasContainerFragment {

    /**
     * Null when the caller gave no origin; it is returned unchanged by getFromFragment.
     */
    private val fromFragment: Fragment?

    override fun getSupportBookmark(): Boolean {
        return false
    }

    override fun getFromFragment(): Fragment? {
        return fromFragment
    }

    @JvmOverloads
    constructor(
        nasServer: NasServer? = null,
        parentContainer: ContainerItem? = null,
        fromFragment: Fragment? = null,
    ) : super(nasServer, parentContainer) {
        this.fromFragment = fromFragment
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        loadPageData()
    }

    /**
     * 加载页面数据
     */
    private fun loadPageData() {
        // If either the server or the parent is null, no request is made and the list stays as it
        // was.
        if (nasServer != null && parentContainer != null) {
            ContainerBrowser.browseContainerItem(nasServer, parentContainer,
                callback = object : LoadingCallback<NasResponse>(loadingView) {
                    override fun onSuccess(data: NasResponse) {
                        // The adapter must be changed on the main thread, so the result is posted
                        // there.
                        AppUtils2.runOnUiThread {
                            adapter.run {
                                setList(
                                    ContainerItem.from(parentContainer, data.dataByFilter())
                                )
                            }
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        // A failed browse is handled as a success with an empty response, so the
                        // list is updated the same way as an empty result.
                        onSuccess(NasResponse())
                    }
                })
        }
    }
}
