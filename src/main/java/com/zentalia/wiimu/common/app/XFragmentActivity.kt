/*
 * Page base on a plain FragmentActivity: the binding is inflated from the runtime class on first
 * use and made the content view in onCreate before the delegate's initPage. Titles, title-bar
 * actions, the loading view and toasts all go through one lazily created PageDelegate. Empty
 * onInitView and onInitListener let subclasses override only what they need. Event-bus
 * registration follows onStart and onStop, and back presses are left wholly to the delegate.
 */
package com.zentalia.wiimu.common.app

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.zentalia.wiimu.common.app.internal.PageContract
import com.zentalia.wiimu.common.app.internal.PageDelegate
import com.zentalia.wiimu.common.utils.DialogUtils
import com.zentalia.wiimu.common.utils.ViewBindingUtils
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2
import com.zentalia.wiimu.common.widget.titlebar.TitleBar
import action.IconAction
import action.TextAction
import utils.AppUtils2

/**
 * 基于 FragmentActivity 的页面基类
 * <p>
 * 提供 [viewBinding] 布局绑定、加载对话框、标题栏及标题栏动作，
 * 以及 [onInitListener] 和 [onInitView]
 */
abstract class XFragmentActivity<VB : ViewBinding> : FragmentActivity(), PageContract<VB> {

    /** [ViewBinding] 布局绑定器 */
    override val viewBinding: VB by lazyNone {
        // Inflated on first access from the runtime subclass's javaClass; the result is cast
        // unchecked to VB.
        ViewBindingUtils.inflate(javaClass, layoutInflater) as VB
    }

    /** 页面管理 */
    private val mPageDelegate by lazyNone { PageDelegate(this) }

    /** 全屏显示 */
    open fun fullscreen() {
        // Here the fullscreen flags go on the root first and the soft input is hidden afterwards,
        // the reverse of the order in XActivity.
        DialogUtils.applyFullscreen(viewBinding.root)
        mPageDelegate.hideSoftInput()
    }

    /** 当前 Activity */
    override fun getActivity(): XFragmentActivity<VB> = this

    /** 获取启动页参数 */
    open val arguments: Bundle?
        get() = intent?.extras

    /** 获取上下文 */
    override fun getContext(): XFragmentActivity<VB> = this

    /** 加载对话框 */
    open val loadingView: LoadingView2
        get() = mPageDelegate.loadingView

    /** 获取标题 */
    override val pageTitle: String
        get() = mPageDelegate.title ?: ""

    /** 标题栏布局 */
    open val titleBar: TitleBar?
        get() = mPageDelegate.titleBar

    /**
     * 设置标题
     */
    open fun initTitleBar(title: String): TitleBar {
        return mPageDelegate.setTitle2(title)
    }

    /** 初始化视图 */
    override fun onInitView(viewBinding: VB) {

    }

    /** 初始化监听 */
    override fun onInitListener(viewBinding: VB) {

    }

    /**
     * 隐藏加载对话框
     */
    open fun hideLoading() {
        loadingView.dismiss()
    }

    /**
     * 是否显示进度框
     */
    open val isShowLoading: Boolean
        get() = loadingView.isShowing

    open fun newAction(title: String, position: TitleBar.APosition): TitleBar.ActionMarker {
        // A String title becomes a text action via newTextAction and an Int resource an icon
        // action via newIconAction, so overrides of those two also apply here.
        return newTextAction(title, position)
    }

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
        mPageDelegate.logMessage(message)
        AppUtils2.showToast(message)
    }

    /* ---------------------------------------------------- 生命周期 ---------------------------------------------------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Accessing viewBinding.root performs the first inflation, so the layout is the content
        // view before initPage runs.
        setContentView(viewBinding.root)
        mPageDelegate.initPage()
    }

    override fun onStart() {
        super.onStart()
        mPageDelegate.registerEventBus()
    }

    override fun onStop() {
        super.onStop()
        // Unregistering in onStop mirrors the onStart registration, so the bus is attached only
        // while the activity is started.
        mPageDelegate.unregisterEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPageDelegate.onStartHook()
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so whether the activity finishes depends entirely on
        // handleBackPressed.
        mPageDelegate.handleBackPressed(this)
    }
}
