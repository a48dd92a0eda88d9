/*
 * Shows a settings page: the logout button carries the current user's display name, and the list
 * shows a single entry built from the local playlist. Logout is a chain: a confirm dialog, then
 * logoutDevice, then fetchUserInfo, whose progress or failure clears the back stack and opens a
 * fresh login page, while its success only hides the loading view. refreshUI reacts to type 6
 * notifications from its source. It compares LPMSPlexManager.getCurrentTrackId with the value
 * captured in loadData to decide whether the parent index needs refreshing, then pops this page.
 */
package com.zentalia.lpmsplexui.page

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import v4.AppContext
import app.listview.ViewHolderFactory
import app.dialog.ConfirmCallback
import app.plex.list.PlexMusicListAdapter
import com.zentalia.lpmsrecyclerview.LayoutIds
import res.ViewIds
import app.setup.ViewAdapter
import p9.ThreadUtils2
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmsplex.LPMSPlexManager
import com.zentalia.lpmsplex.PlexTokenManager
import com.zentalia.observer.LPMSNotification
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import lp.callback.StringCallback
import lp.callback.VoidCallback
import com.zentalia.lpmdpkit.utils.ToastUtils2
import app.res.groupB.StringIds

/**
 * Plex 设置页面：显示当前账号并支持退出登录
 */
class FragPlexSettings : BaseFragment(), ViewAdapter {

    private var backButton: View? = null
    private var logoutButton: TextView? = null
    private var settingsList: RecyclerView? = null

    private var settingsAdapter: PlexMusicListAdapter? = null
    /**
     * Supplied through setParentIndex; while it is null, an account change triggers no index
     * refresh.
     */
    private var parentIndex: FragPlexIndex? = null

    /**
     * Snapshot taken in loadData and compared in refreshUI to detect an account change.
     */
    private var currentAccount: String? = null

    override fun getLayoutId(): Int =
        if (TabletUtils.isSupported()) LayoutIds.lpms_frag_plex_settings else LayoutIds.lpms_frag_plex_settings

    override fun getAdaptRootView(): View? =
        rootView.findViewById(ViewIds.root_view)

    override fun initViews() {
        backButton = rootView.findViewById(ViewIds.title_button_back)
        rootView.findViewById<TextView?>(ViewIds.title)?.text = "Settings"

        logoutButton = rootView.findViewById(ViewIds.logout_account)

        settingsList = rootView.findViewById(ViewIds.music_list)

        // 初始化 settings 列表适配器
        val adapter = PlexMusicListAdapter(ViewHolderFactory(this))
        // The adapter gets the "Setting List" layout type and a one-element list holding the local
        // playlist.
        adapter.setLayoutType("Setting List")
        adapter.setMusicLists(mutableListOf(LPMSPlexManager.getLocalPlaylist()))
        settingsAdapter = adapter

        settingsList?.layoutManager = LinearLayoutManager(AppContext.context)
        settingsList?.adapter = settingsAdapter
    }

    override fun initListeners() {
        backButton?.setOnClickListener { onBackClicked(it) }
        logoutButton?.setOnClickListener { onLogoutClicked(it) }
    }

    override fun loadData() {
        // 1. 显示当前用户名
        logoutButton?.let { it.text = PlexTokenManager.getCurrentUserInfo()?.showName }

        // 2. 记录当前值，用于判断返回后是否需要刷新首页
        currentAccount = LPMSPlexManager.getCurrentTrackId()
    }

    /**
     * Same back handling as the login page, without the caller-callback branch: a null
     * accountService falls through to the pop.
     */
    private fun onBackClicked(view: View?) {
        if (AppContext.isRunning) {
            AppContext.accountService?.let {
                it.handleBack(this)
                return
            }
        }
        FragmentNavigator.popFragmentBackStack(this)
    }

    /**
     * Nothing changes until the dialog is confirmed; cancelling leaves the page untouched.
     */
    private fun onLogoutClicked(view: View?) {
        // 弹出确认框 → 确认后调用 LPMSPlexManager.logoutDevice → 跳转登录页
        ThreadUtils2.showConfirm(activity, LogoutConfirmListener(this))
    }

    // 设置所属首页，账号变化时用于刷新
    fun setParentIndex(frag: FragPlexIndex?) {
        this.parentIndex = frag
    }

    override fun refreshUI(notification: LPMSNotification?) {
        // A null notification or one from a different source fails this comparison and is ignored.
        if ("Plex" == notification?.getSource()) {
            when (notification.getType()) {
                // Only type 6 is handled. For example, if "a" was captured and the current value
                // is now "b", the index is refreshed and then the page pops; if the values match,
                // the page only pops.
                6 -> {
                    if (LPMSPlexManager.getCurrentTrackId() != currentAccount) {
                        // account changed → refresh index page
                        parentIndex?.refreshList()
                    }
                    FragmentNavigator.popFragmentBackStack(this)
                }
            }
        }
    }

    // ========== 退出登录确认回调 ==========

    /** 确认退出登录 */
    class LogoutConfirmListener(
        private val settings: FragPlexSettings
    ) : ConfirmCallback {
        override fun onConfirm() {
            // The loading view is later dismissed by LogoutStepCallback.onError or
            // LogoutFinishCallback.onSuccess; the navigate paths replace the page without
            // dismissing it explicitly.
            settings.showLoadingView()
            LPMSPlexManager.logoutDevice(LogoutStepCallback(settings))
        }

        override fun onCancel() {
            // do nothing
        }

        /** 退出步骤回调 */
        class LogoutStepCallback(
            private val settings: FragPlexSettings
        ) : VoidCallback {
            override fun onError(e: Exception?) {
                settings.dismissLoadingView()
                ToastUtils2.show(AppContext.context, AppContext.getString(StringIds.requestFailed))
            }

            override fun onSuccess() {
                // A successful logout is followed by a user-info fetch with a null first argument,
                // and the outcome of that fetch decides whether the login page opens.
                LPMSPlexManager.fetchUserInfo(null, LogoutFinishCallback(settings))
            }

            /** 退出完成回调 */
            class LogoutFinishCallback(
                private val settings: FragPlexSettings
            ) : StringCallback {
                override fun onProgress(progress: String?) {
                    // onProgress and onFailure navigate. onSuccess (still signed in) leaves the
                    // page as it is.
                    ThreadUtils2.runOnUiThread {
                        navigateToLogin()
                    }
                }

                override fun onFailure(e: Exception?) {
                    ThreadUtils2.runOnUiThread {
                        navigateToLogin()
                    }
                }

                override fun onSuccess(result: String?) {
                    settings.dismissLoadingView()
                }

                /** 跳转到登录页 */
                private fun navigateToLogin() {
                    // The back stack is cleared and replaced with a new FragPlexLogin, whose
                    // pendingCallback is null, so a later successful login opens the discover
                    // page.
                    FragmentNavigator.clearAndReplaceFragment(
                        settings,
                        FragPlexLogin(),
                        true
                    )
                }
            }
        }
    }
}
