/*
 * Receives the account login result for FragSpotifyLogin and acts on it through that fragment's
 * main-thread handler. An error shows a failure toast and loads the login URL again in the same
 * WebView, while success replaces the login page with the home page.
 */
package com.zentalia.lpmsspotifyui.page

import login.LoginListener
import v4.AppContext
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.utils.ToastUtils2
import res.SpotifyStrings

/**
 * 接收账户授权登录事件结果回调
 */
class LoginAuthCallback(private val loginFragment: FragSpotifyLogin) : LoginListener {
    override fun onError(e: Exception) {
        e.printStackTrace()
        // 提示失败并重新加载登录页
        loginFragment.mainHandler.post { retryLoad(loginFragment) }
    }

    override fun onSuccess() {
        loginFragment.mainHandler.post { openHome(loginFragment) }
    }

    private fun retryLoad(loginFragment : FragSpotifyLogin) {
        ToastUtils2.show(loginFragment.context, AppContext.getString(SpotifyStrings.loginFailed))
        // Needs the fragment's webView and loginUrl as initViews set them.
        loginFragment.webView!!.loadUrl(loginFragment.loginUrl!!)
    }

    private fun openHome(loginFragment : FragSpotifyLogin) {
        val fragment = FragSpotifyHome(null)
        FragmentNavigator.popAndReplaceFragment(loginFragment,
            fragment,true,1)
    }
}
