/*
 * Container activity base that shows fragments by replacing whatever sits in the subclass-supplied
 * container, optionally recording the change on the back stack. After the parent's onCreate sets
 * the content view and initialises the page, it switches to fullscreen and a transparent window
 * background.
 */
package com.zentalia.wiimu.common.app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.zentalia.wiimu.common.utils.UiUtils

/**
 * 容器页面基类
 * <p>
 * 通过 [navigate] 在容器布局中切换 Fragment
 */
abstract class XContainerActivity<VB : ViewBinding> : XFragmentActivity<VB>() {

    /** 当前容器 Activity */
    open val containerActivity: XContainerActivity<VB>
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullscreen()
        // 窗口背景设为透明
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    open fun navigate(fragment: Fragment, addToBackStack: Boolean) {
        // The container ID is read on every call and must name a view in this activity's layout.
        UiUtils.replaceFragment(supportFragmentManager, fragment, getContainerId(), addToBackStack,)
    }

    /** Fragment 容器布局 ID */
    @IdRes
    abstract fun getContainerId(): Int

    override fun onInitView(viewBinding: VB) {

    }

    override fun onInitListener(viewBinding: VB) {

    }
}
