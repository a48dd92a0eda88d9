/*
 * Base fragment whose ViewBinding comes from the constructor argument or, when that is null, from
 * the fragment class's type argument. The binding is inflated once per instance with the host
 * activity's inflater and returned as the view from every onCreateView. Titles, actions, search
 * bar and loading view are reached through one lazily created PageDelegate, and the event bus
 * follows onStart and onStop. The root view consumes the touches it receives.
 */
package com.zentalia.wiimu.common.app

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.zentalia.wiimu.common.app.internal.PageContract
import com.zentalia.wiimu.common.app.internal.PageDelegate
import com.zentalia.wiimu.common.utils.DialogUtils
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.ViewBindingUtils
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.widget.SearchBar
import com.zentalia.view.loadingview.LoadingView
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2
import com.zentalia.wiimu.common.widget.titlebar.TitleBar
import app.reflect.TypeUtils
import utils.AppUtils2
import action.IconAction
import action.TextAction

/**
 * Fragment 基类
 * <p>
 * 功能：
 *
 * <li>全屏</li>
 * <li>ViewBinding 布局绑定，未指定绑定类时由页面类推断</li>
 * <li>加载对话框</li>
 * <li>标题栏及搜索栏</li>
 * <li>生命周期</li>
 */
abstract class XFragment<VB : ViewBinding>(
    private val bindingClass: Class<VB>? = null
) :
    Fragment(), PageContract<VB>, View.OnTouchListener {

    /** [ViewBinding] 布局绑定器 */
    override val viewBinding: VB by lazy {
        // Needs the fragment attached, since requireActivity throws otherwise; with bindingClass
        // null the class is resolved from the runtime class by TypeUtils.getTypeArgumentClass.
        ViewBindingUtils.inflateBindingFor(bindingClass ?: TypeUtils.getTypeArgumentClass(javaClass), requireActivity().layoutInflater)
    }

    /** 页面管理 */
    private val mPageDelegate by lazy { PageDelegate(this) }

    /** 搜索栏 */
    val searchBar: SearchBar? by lazyNone { mPageDelegate.searchBar }

    /** 全屏显示 */
    open fun fullscreen() {
        DialogUtils.applyFullscreen(viewBinding.root)
    }

    /** 获取上下文 */
    override fun getContext(): Context =
        ObjectUtils.requireNonNull(
            if (isAdded) {
                // A fragment that is not added has no host context, so the application from
                // AppUtils2.getApp is used instead; either result goes through
                // ObjectUtils.requireNonNull with the message below.
                super.getContext()
            } else AppUtils2.getApp(),
            "context can't be null"
        )

    /** 加载对话框 */
    open val loadingView: LoadingView2
        get() = mPageDelegate.loadingView

    /** 获取标题 */
    override val pageTitle: String
        get() = mPageDelegate.title ?: ""

    /** 标题栏布局 */
    open val titleBar: TitleBar
        get() = mPageDelegate.titleBar

    /**
     * 隐藏加载对话框
     */
    open fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * 设置标题
     */
    open fun initTitleBar(title: String?): TitleBar {
        // Unlike the activity bases this accepts a null title and passes it straight to setTitle2.
        return mPageDelegate.setTitle2(title)
    }

    /**
     * 是否显示进度框
     */
    open val isShowLoading: Boolean
        get() = loadingView.isShowing

    /**
     * 添加标题栏文本动作
     */
    open fun newAction(title: String, position: TitleBar.APosition): TitleBar.ActionMarker {
        return newTextAction(title, position)
    }

    /**
     * 添加标题栏图标动作
     *
     * @param actionRes  动作图标
     * @param position   动作位置
     */
    open fun newAction(actionRes: Int, position: TitleBar.APosition): TitleBar.ActionMarker {
        return newIconAction(actionRes, position)
    }

    /**
     * 添加文本动作栏
     *
     * @param actionTitle 动作文本
     * @param position   动作位置
     */
    open fun newTextAction(actionTitle: String, position: TitleBar.APosition): TextAction {
        return mPageDelegate.addTextAction(actionTitle, position)
    }

    /**
     * 添加图标动作栏
     *
     * @param actionRes  动作图标
     * @param position   动作位置
     */
    open fun newIconAction(actionRes: Int, position: TitleBar.APosition): IconAction {
        return mPageDelegate.addIconAction(actionRes, position)
    }

    /**
     * 在主线程中运行
     *
     * @param runnable 要执行的任务
     */
    open fun runOnUiThread(runnable: Runnable) {
        AppUtils2.runOnUiThread(runnable)
    }

    /**
     * 模拟按下返回键
     */
    protected fun onKeyBack(): Boolean {
        // Only a synthetic ACTION_DOWN back event is delivered to the host's onKeyDown, the
        // returned flag is whatever that method reports, and requireActivity throws if the
        // fragment is detached.
        return requireActivity().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    }

    /**
     * 设置背景资源
     */
    fun setBackgroundResource(resId: Int) {
        // Reading viewBinding.root inflates the binding if needed, so this also requires the
        // fragment to be attached.
        viewBinding.root.setBackgroundResource(resId)
    }

    /**
     * 激活事件总线
     * @return `true` 开启
     */
    override fun useEventBus(): Boolean {
        return false
    }

    /** 显示进度框 */
    open fun showLoading() {
        loadingView.show()
    }

    /**
     * 显示一条提示
     * @param message 提示内容
     */
    open fun showToast(message: String) {
        // The message is only handed to the delegate's logMessage; nothing here calls
        // AppUtils2.showToast as the activity bases do.
        mPageDelegate.logMessage(message)
    }

    /* ---------------------------------------------------- 生命周期 ---------------------------------------------------- */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        viewBinding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With this fragment as the root's touch listener and onTouch returning true, the root
        // consumes touches its children leave unhandled, so they do not reach views beneath it.
        view.setOnTouchListener(this)
        mPageDelegate.initPage()
    }

    override fun onStart() {
        super.onStart()
        mPageDelegate.registerEventBus()
    }

    override fun onStop() {
        super.onStop()
        mPageDelegate.unregisterEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPageDelegate.onStartHook()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

    override fun <VM : ViewModel> of(clazz: Class<VM>): VM {
        // Scoped to this fragment's own ViewModelStore rather than the activity's, so ViewModels
        // obtained here are not shared with sibling fragments.
        return ViewModelProvider(this)[clazz]
    }
}

/**
 * 获取 [fragment] 的 LoadingView
 */
fun LoadingView.Companion.fromFragment(fragment: Fragment): LoadingView2 {
    // An XFragment supplies its delegate-backed loading view; any other fragment gets
    // LoadingView.asDialog on its context, and requireContext throws if it is detached.
    return when (fragment) {
        is XFragment<*> -> fragment.loadingView
        else -> LoadingView.asDialog(fragment.requireContext())
    }
}
