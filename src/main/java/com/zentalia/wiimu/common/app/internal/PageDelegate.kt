/*
 * Supplies the per-page UI helpers for a page contract: a loading dialog, a title bar and a search
 * bar, each built on first access, plus hooks for the title, back press, setup and EventBus. Both
 * bars go to the top of the binding root through ViewBarInserter, so viewBinding must be ready
 * before titleBar or searchBar is first touched. initPage sets up views before listeners.
 * registerEventBus and unregisterEventBus are meant to be called as a pair, and both are gated by
 * useEventBus.
 */
package com.zentalia.wiimu.common.app.internal

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.zentalia.wiimu.common.utils.DialogUtils
import com.zentalia.wiimu.common.utils.ResourceUtils
import com.zentalia.wiimu.common.utils.UiUtils
import com.zentalia.wiimu.common.widget.SearchBar
import com.zentalia.view.loadingview.LoadingView
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2
import com.zentalia.wiimu.common.widget.titlebar.TitleBar
import org.greenrobot.eventbus.EventBus
import utils.AppUtils2
import s9.DimenResources
import action.IconAction
import action.TextAction

internal class PageDelegate<VB : ViewBinding>(private val page: PageContract<VB>) {

    val loadingView: LoadingView2 by lazy {
        LoadingView.asDialog(page.getContext())
    }

    val titleBar: TitleBar by lazy {
        val bar = TitleBar(page.getContext())
        // The root is cast to ViewGroup, so a binding whose root is a plain View throws
        // ClassCastException on first access. The lazy delegate means the bar is inserted only
        // once per delegate.
        ViewBarInserter.insertBar(page.viewBinding.root as ViewGroup, bar)
        bar
    }

    val searchBar: SearchBar by lazy {
        val bar = SearchBar(page.getContext())
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        // Only a right margin is set, so the bar fills the full width minus that inset.
        params.rightMargin = ResourceUtils.getDimensionPixelSize2(DimenResources.searchBarRightMargin)
        bar.layoutParams = params
        ViewBarInserter.insertBar(page.viewBinding.root as ViewGroup, bar)
        bar
    }

    /**
     * Starts as an empty string, but becomes null if setTitle2 receives null.
     */
    var title: String? = ""
        private set

    fun hideSoftInput() {
        page.getActivity().let {
            DialogUtils.hideSoftInput(it)
        }
    }

    /**
     * Stores the raw value, including null, while the bar shows "" for null. Calling this creates
     * and inserts the title bar if it does not exist yet, and the bar is returned so calls can be
     * chained.
     */
    fun setTitle2(e: String?): TitleBar {
        title = e
        titleBar.setTitle(e ?: "")
        return titleBar
    }

    /**
     * Both action methods also force the title bar into the layout on first use.
     */
    fun addIconAction(i: Int, position: TitleBar.APosition?): IconAction {
        return titleBar.newAction(i, position)
    }

    fun addTextAction(s: String?, position: TitleBar.APosition?): TextAction {
        return titleBar.newAction(s, position)
    }

    fun handleBackPressed(activity: FragmentActivity) {
        // The interceptor gets the first chance at the back press. The activity's default back
        // handling runs only when the interceptor returns false.
        if (UiUtils.interceptBackPressed(activity)) return
        activity.onBackPressed()
    }

    fun initPage() {
        page.onInitView(page.viewBinding)
        page.onInitListener(page.viewBinding)
    }

    fun onStartHook() {
    }


    fun registerEventBus() {
        if (page.useEventBus()) {
            EventBus.getDefault().register(page)
        }
        // Logs on every call, even when useEventBus is false and nothing is registered.
        AppUtils2.log("page = ${page.javaClass.simpleName}; title = ${page.pageTitle}")
    }

    fun unregisterEventBus() {
        if (page.useEventBus()) {
            EventBus.getDefault().unregister(page)
        }
    }

    fun logMessage(s: String?) {
        AppUtils2.log(s);
    }
}
