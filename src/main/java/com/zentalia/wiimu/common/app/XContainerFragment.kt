package com.zentalia.wiimu.common.app

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Fragment 容器基类
 * <p>
 * 通过 [navigate] 在子 Fragment 之间切换显示
 */
abstract class XContainerFragment<VB : ViewBinding>(
    bindingClass: Class<VB>? = null
) : XFragment<VB>(bindingClass) {

    /** 当前容器内页面 */
    var currentFragment: Fragment? = null
        private set

    /** Fragment 容器布局 ID */
    @get:IdRes
    abstract val containerId: Int

    /** Fragment 跳转 */
    protected fun navigate(to: Fragment) {
        // Navigating to the fragment already shown does nothing and commits no transaction.
        if (currentFragment == to) {
            return
        }
        childFragmentManager.beginTransaction().apply {
            // 如果当前有页面先隐藏
            currentFragment?.let { hide(it) }
            // A fragment already added is only shown. Adding it again would make FragmentManager
            // throw IllegalStateException.
            if (to.isAdded) {
                // 如果到目标页面已经 add 过， 只需要显示即可
                show(to)
            } else {
                // 没有 add 过则添加显示
                add(containerId, to)
            }
            // commit() is asynchronous. currentFragment is updated straight away, before the
            // transaction has run.
            commit()
        }
        // 赋值当前要显示的 Fragment
        currentFragment = to
    }
}
