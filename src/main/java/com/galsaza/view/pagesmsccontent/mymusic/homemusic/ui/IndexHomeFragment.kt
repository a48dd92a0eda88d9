/*
 * Extends the NAS home screen with media indexing. During view init it starts indexing for a
 * server that is not yet indexed and shows a guide, then navigates to either the index-based
 * advance fragment or the plain top fragment. The title-bar search and more actions, plus the
 * SetMode and StartIndex EventBus events handled on the main thread, re-pick that child fragment
 * or start indexing. Indexing runs through IndexStarter with a lazily built callback tied to the
 * progress view. showIndexLoading and hideIndexLoading toggle that progress view and do nothing
 * while the fragment is not added.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui

import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.utils.hide
import com.zentalia.wiimu.common.utils.setVisible
import com.zentalia.wiimu.common.utils.show
import com.zentalia.wiimu.common.utils.lazyNone
import com.galsaza.databinding.FragmentNasHomeBinding
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexStarter
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.SearchFragment
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment.IndexAdvanceFragment
import al.ClickDispatcher
import index.callback.NasIndexCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 支持建立索引
 */

open class IndexHomeFragment @JvmOverloads constructor(
    server: NasServer? = null,
    private val onlyIndex: Boolean = false,
) : NasHomeFragment(server) {

    /**
     * Created on first access, which must come after viewBinding is available, because the
     * progress view is read when the callback is constructed.
     */
    private val indexCallback: NasIndexCallback by lazyNone {
        NasIndexCallback(
            this,
            viewBinding.progressView,
            server
        )
    }

    /**
     * Created once and then reused, so containerFragment, loadData and onLowMemory all reach the
     * same instance; subclasses may override it.
     */
    protected open val advanceFragment: IndexAdvanceFragment by lazy {
        IndexAdvanceFragment(nasServer, parentContainer)
    }

    init {
        // When parentContainer is null, the safe call skips setting the id.
        parentContainer?.id = "id-index:nas"
    }

    override fun onInitView(viewBinding: FragmentNasHomeBinding) {
        super.onInitView(viewBinding)

        // initIndex may start indexing and show the guide before updateFragment picks the child
        // fragment.
        initIndex()
        updateFragment()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initTitleAction(viewBinding: FragmentNasHomeBinding) {
        // Search is shown when the server supports search or can be indexed; a null nasServer
        // makes the supportSearch part false.
        titleBar.setSearchListener { doTitleSearchClick() }

        // 搜索模式
        titleBar.searchAction.getView().setVisible(
            nasServer?.supportSearch() == true || IndexClient.canIndex(nasServer)
        )
    }

    private fun initIndex() {
        titleBar.setMoreListener { doIndexMoreClick() }

        // 指引
        if (!IndexClient.isIndexed(nasServer)) {
            // Only a server that is not yet indexed gets IndexClient.startIndex and the guide; the
            // guide's action calls this fragment's startIndex, which runs IndexStarter.
            IndexClient.startIndex(nasServer)
            doIndexGuide()
        }
    }

    private fun updateFragment() {
        // 搜索模式
        titleBar.searchAction.getView().setVisible(
            nasServer?.supportSearch() == true || IndexClient.canIndex(nasServer)
        )

        // The child is chosen again on every call, so after a SetMode event the screen can switch
        // between the advance and top fragments.
        navigate(containerFragment())
    }

    override fun containerFragment(): Fragment {
        // onlyIndex forces the advance fragment even when canIndex returns false.
        return if (onlyIndex || IndexClient.canIndex(nasServer)) advanceFragment
        else nasTopFragment
    }

    /*************************************************************************
     * * Action
     *************************************************************************/

    /** 已完成索引，并更新 UI */
    open fun doAfterCompletedIndex(result: IndexResult) {
        // Data is reloaded before the result is shown; the last argument is true unless the server
        // is an amp, and it is true when nasServer is null.
        advanceFragment.loadData()
        ClickDispatcher.showIndexResult(
            context,
            nasServer,
            result,
            nasServer?.isAmp != true
        )
    }

    /** 显示索引指引 */
    open protected fun doIndexGuide() {
        ClickDispatcher.showIndexGuide(context, nasServer) { startIndex() }
    }

    /** 处理更多点击事件时 */
    protected open fun doIndexMoreClick() {
        val isIndexed = IndexClient.canIndex(nasServer)
        // canIndex chooses between the indexed menu, which receives !onlyIndex, and the index
        // dialog.
        if (isIndexed) {
            ClickDispatcher.showIndexedMenu(context, nasServer, !onlyIndex)
        } else if (!isIndexed) {
            ClickDispatcher.showIndexDialog(context, nasServer)
        }
    }

    /** 处理设置事件时 */
    protected open fun doSetModeEvent() {
        updateFragment()
        // Both event handlers act first and then pop navigation back to an entry of this
        // fragment's class.
        FragmentNavigator.popBackToSameClass(this)
    }

    /** 处理开始索引事件时 */
    protected open fun doStartIndexEvent() {
        startIndex()
        FragmentNavigator.popBackToSameClass(this)
    }

    /** 处理搜索图标点击事件时 */
    protected open fun doTitleSearchClick() {
        SearchFragment.go(this, nasServer, parentContainer, IndexClient.canIndex(nasServer))
    }

    /** 隐藏索引界面 */
    fun hideIndexLoading() {
        // Calls that arrive while the fragment is not added return early and leave the progress
        // view untouched.
        if (!isAdded) return

        viewBinding.progressView.hide()
        viewBinding.progressView.hideLoading()
    }

    open override fun onLowMemory() {
        super.onLowMemory()
        // Accessing advanceFragment here creates it if it has not been built yet.
        advanceFragment.onLowMemory()
    }

    /*************************************************************************
     * * Event
     *************************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: IndexClient.Event) {
        // Event types other than SetMode and StartIndex are ignored.
        when (event.type) {
            IndexClient.Event.Type.SetMode -> doSetModeEvent()
            IndexClient.Event.Type.StartIndex -> doStartIndexEvent()
            else -> {}
        }
    }

    /** 显示索引界面 */
    open fun showIndexLoading() {
        if (!isAdded) return

        // 显示索引中
        viewBinding.progressView.show()
        viewBinding.progressView.showLoading()
    }

    /**
     * 开始索引
     */
    protected open fun startIndex() {
        // The first call here triggers creation of indexCallback, which needs the view binding to
        // exist.
        IndexStarter.start(nasServer, indexCallback)
    }
}
