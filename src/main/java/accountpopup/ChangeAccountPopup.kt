/*
 * Shows a full-screen popup that asks the user to sign in to the account a playlist belongs to.
 * The constructor inflates the layout, binds the views and click handlers, queues a refresh on the
 * UI thread and shows the popup. The refresh builds the message text, and building it may start an
 * automatic login with the stored user name and password. Login results come back through the
 * shared listener or a Deezer-specific callback. With a caller callback they dismiss the popup and
 * forward the result; without one, a failure sets loginFailed and refreshes so the manual-login
 * text appears.
 */
package accountpopup

import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import login.LoginListener

import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.deezer.DeezerUserInfoItem
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper.SambaStrings

import account.DeezerAuth

import app.playlist3.AccessManager
import app.playlist3.PlayMusicListFactory
import app.resources3.ResourceUtils

import veltefen.StringResources

import config.ThemeColors

import p9.ThreadUtils2

import v4.AppContext

/**
 * position and fragment are only passed on to the AccessManager open-login calls in onClick;
 * callback may be null, and that changes how a failed login is handled.
 */
class ChangeAccountPopup(
    private val anchorView: View,
    private val playList: LPPlayMusicList?,
    private val fragment: Fragment?,
    private val position: Int,
    private val autoPlay: Boolean,
    val callback: LoginListener?
) :
    PopupWindow(AppContext.context), View.OnClickListener {

    /**
     * Inflated with no parent, so the root's own layout params are not applied; the first access
     * happens in init through contentView.
     */
    private val popupView by lazy {
        LayoutInflater.from(AppContext.context).inflate(R.layout.pop_change_account, null)
    }

    /**
     * These stay null until findViews runs in init; every use goes through ?. so an id missing
     * from the layout leaves that control untouched instead of throwing.
     */
    private var containerView: View? = null
    private var closeButton: ImageView? = null
    private var descriptionView: TextView? = null
    private var loadingBar: ProgressBar? = null
    private var loginButton: Button? = null
    private var doneView: TextView? = null

    /**
     * Set only when an automatic login fails and no callback was given. Once true,
     * loginWithAccount returns false, so the next refresh shows manual-login text instead of
     * retrying and failing again in a loop.
     */
    private var loginFailed = false

    /**
     * Shared by every automatic login in loginWithAccount except Deezer, which uses its own
     * callback with the same logic.
     */
    private val listener = object : LoginListener {

        override fun onError(e: Exception?) {
            // With a caller the popup closes and the error is handed over; without one the popup
            // stays and is redrawn in its failed state.
            if (callback != null) {
                scheduleDismiss()
                callback.onError(Exception(""))
            } else {
                loginFailed = true
                scheduleRefresh()
            }
        }

        override fun onSuccess() {
            scheduleDismiss()
            callback?.onSuccess()
        }
    }

    init {
        // Order matters: the content view and window settings come first, then the views are found
        // and wired, and the popup is shown last. scheduleRefresh only posts work, so the text may
        // be filled in after the popup appears.
        contentView = popupView
        setBackgroundDrawable(null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isOutsideTouchable = false
        // Focusable so the popup takes input focus; outside touches are not treated as a
        // dismissal.
        isFocusable = true
        animationStyle = R.style.dlg_favorite_anim_style

        findViews()
        bindClickListeners()
        scheduleRefresh()
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0)
    }

    private fun bindClickListeners() {
        closeButton?.setOnClickListener(this)
        loginButton?.setOnClickListener(this)
        doneView?.setOnClickListener(this)
    }

    // Starts a login with the stored credentials; returns whether one was started.
    private fun loginWithAccount(account: LPAccount): Boolean {
        // After one failed attempt in this popup, no further automatic login is tried.
        if (loginFailed) {
            return false
        }
        // Without both a stored user name and password there is nothing to log in with, so the
        // caller falls back to the manual-login message.
        if (TextUtils.isEmpty(account.userName) || TextUtils.isEmpty(account.userPassword)) {
            return false
        }
        // The account source string picks the login call. The Pandora branch passes the whole
        // account rather than the name and password. Any source not listed returns false, so no
        // login starts.
        when (account.source) {
            "IxsaVex" -> {
                val userName = account.userName
                val password = account.userPassword
                AccessManager.loginIxsaVex(userName, password, listener)
                return true
            }
            "jalsaLin" -> {
                AccessManager.loginJalsaLin(account.userName, account.userPassword, listener)
                return true
            }
            "Veltabex" -> {
                AccessManager.loginVeltabex(account.userName, account.userPassword, listener)
                return true
            }
            "Pandora" -> {
                AccessManager.loginPandora(account, listener)
                return true
            }
            "ElmeTec" -> {
                AccessManager.loginElmeTec(account.userName, account.userPassword, listener)
                return true
            }
            "Pandora2" -> {
                AccessManager.loginPandora2(account.userName, account.userPassword, listener)
                return true
            }
            "Rhapsody" -> {
                AccessManager.loginRhapsody(account.userName, account.userPassword, listener)
                return true
            }
            "Deezer" -> {
                // Mirrors the shared listener: success dismisses and notifies; failure either
                // forwards to the caller or marks loginFailed and refreshes.
                AccessManager.loginDeezer(account.userName, account.userPassword, object : DeezerAuth.DeezerAuthCallback {
                    override fun onSuccess(item: DeezerUserInfoItem?) {
                        scheduleDismiss()
                        callback?.onSuccess()
                    }

                    override fun onFailure(tr: Throwable?) {
                        if (callback != null) {
                            scheduleDismiss()
                            callback.onError(Exception(""))
                        } else {
                            loginFailed = true
                            scheduleRefresh()
                        }
                    }
                })
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * The firmwareRelease flag decides whether the selected or the current device supplies the
     * name; with no device the message gets an empty string.
     */
    private fun getDeviceName(): String {
        val firmwareRelease = AppContext.firmwareRelease
        val deviceName = if (firmwareRelease) {
            WAApplication.instance.selectedDevice?.Name
        } else {
            WAApplication.instance.currentDevice?.Name
        }
        return deviceName ?: ""
    }

    /**
     * Has a side effect: when loginWithAccount starts a login, the popup switches to its loading
     * state, overriding the idle state scheduleRefresh set just before.
     */
    private fun buildMessage(): String {
        var message = ""
        // No playlist or no account gives empty text and starts no login.
        val account = playList?.account ?: return ""
        // The color is inserted into each font tag as its raw int value.
        val color = AppContext.resources.getColor(R.color.color_lpms_checked)
        if (loginWithAccount(account)) {
            // Spinner shown and both buttons hidden until the listener reports a result.
            loadingBar?.visibility = View.VISIBLE
            loginButton?.visibility = View.INVISIBLE
            closeButton?.visibility = View.INVISIBLE
            // This template takes five values, in order: source, device, source, user name,
            // device.
            message = String.format(
                ResourceUtils.getString("NewFavorite_You_don_t_have_logged_in____account_on_____we_will_sync_your____account____to______"),
                "<font color='$color'>${getSourceName()}</font>",
                "<font color='$color'>${getDeviceName()}</font>",
                "<font color='$color'>${getSourceName()}</font>",
                "<font color='$color'>${account.userName}</font>",
                "<font color='$color'>${getDeviceName()}</font>"
            )
        } else {
            // UPnPServer and Samba sources never auto-login, so they get an unavailable message
            // that names only the account user.
            if (account.source == "UPnPServer") {
                message = String.format(
                    ResourceUtils.getString("NewFavorite___holders___media_server_is_not_available__Please_make_sure_this_server_is_connected_to_the_same_network_as_y"),
                    "<font color='$color'>${account.userName}</font>"
                )
            } else if (account.source == "Samba") {
                message = String.format(
                    SambaStrings.unavailableMessage,
                    "<font color='$color'>${account.userName}</font>"
                )
            } else {
                // Any other source gets instructions with four values: device, source, device,
                // user name.
                message = String.format(
                    ResourceUtils.getString("NewFavorite_In_order_to_play_entire_content_on_____please_login____on____and_ensure_the_account_is____"),
                    "<font color='$color'>${getDeviceName()}</font>",
                    "<font color='$color'>${getSourceName()}</font>",
                    "<font color='$color'>${getDeviceName()}</font>",
                    "<font color='$color'>${account.userName}</font>"
                )
            }
        }
        return message
    }

    private fun getSourceName(): String {
        // A null playlist or account passes a null source to the factory.
        return PlayMusicListFactory.getDisplaySourceName(playList?.account?.source)
    }

    private fun scheduleRefresh() {
        // Always posted to the UI thread so the listener and the constructor can trigger it from
        // any thread. It resets to the idle state first, then buildMessage may switch back to
        // loading.
        ThreadUtils2.runOnUiThread {
            loadingBar?.visibility = View.GONE
            loginButton?.visibility = View.VISIBLE
            closeButton?.visibility = View.VISIBLE
            descriptionView?.text = Html.fromHtml(buildMessage())

            // 更新颜色
            val background = containerView?.background
            background?.let {
                // Only a GradientDrawable background is recolored, using a three-color gradient
                // from the theme; any other background is left as it is.
                if (it is GradientDrawable) {
                    val colors = intArrayOf(
                        ThemeColors.inputBackgroundColor,
                        ThemeColors.inputTextColor,
                        ThemeColors.inputHintColor
                    )
                    it.colors = colors
                    containerView?.background = it
                }
            }
            val loginTitle =
                getSourceName() + " " + ResourceUtils.getString("veltabex_Login")
            // Button label: UPnPServer gets the confirm string, Samba the settings string, and
            // every other source gets the display source name, a space and the login string.
            var title = when (playList?.account?.source ?: "") {
                "UPnPServer" -> {
                    ResourceUtils.getString("content_Confirm")
                }
                "Samba" -> {
                    StringResources.settings
                }
                else -> loginTitle
            }
            loginButton?.text = title
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The login screen opens after a 200 ms delay while the popup is dismissed at once. A
            // source without a branch here opens nothing, but the popup still closes.
            R.id.pop_change_account_login -> {
                ThreadUtils2.runOnUiThreadDelayed({
                    when (playList?.account?.source) {
                        "IxsaVex" -> {
                            AccessManager.openIxsaVexLogin(fragment, playList, position, callback)
                        }
                        "Deezer", "Deezer2" -> {
                            AccessManager.openDeezer2Login(fragment, playList, position, callback)
                        }
                        "jalsaLin" -> {
                            AccessManager.openJalsaLinLogin(fragment, playList, position, callback)
                        }
                        "Prime" -> {
                            AccessManager.openPrimeLogin(fragment, playList, position, callback)
                        }
                        "Veltabex" -> {
                            AccessManager.openVeltabexLogin(fragment, playList, position, callback)
                        }
                        "Tidal" -> {
                            AccessManager.openTidalLogin(fragment, playList, position, callback)
                        }
                        "Pandora" -> {
                            AccessManager.openPandoraLogin(fragment, playList, position, callback)
                        }
                        "ElmeTec" -> {
                            AccessManager.openElmeTecLogin(fragment, playList, position, callback)
                        }
                        "Pandora2" -> {
                            AccessManager.openPandora2Login(fragment, playList, position, callback)
                        }
                        "SoundCloud" -> {
                            AccessManager.openSoundCloudLogin(fragment, playList, position, callback)
                        }
                        "ZentaliaSpotify" -> {
                            AccessManager.openZentaliaSpotifyLogin(fragment, playList, position, callback)
                        }
                        "Rhapsody" -> {
                            AccessManager.openRhapsodyLogin(fragment, playList, position, callback)
                        }
                    }
                }, 200)
                scheduleDismiss()
            }
            else -> {
                // Both the close icon and the done view land here, so the caller sees a cancel
                // error either way.
                callback?.onError(Exception("cancel"))
                scheduleDismiss()
            }
        }
    }

    private fun scheduleDismiss() {
        // Dismissal is posted to the UI thread because it is called from login callbacks as well
        // as from clicks.
        ThreadUtils2.runOnUiThread {
            dismiss()
        }
    }

    companion object PopupLauncher {
        @JvmStatic
        fun show(
            anchor: View, playList: LPPlayMusicList?, fragment: Fragment?,
            position: Int, autoPlay: Boolean, callback: LoginListener?
        ) {
            // The constructor shows the popup itself, so building it on the UI thread is enough
            // and no reference is kept.
            ThreadUtils2.runOnUiThread {
                ChangeAccountPopup(anchor, playList, fragment, position, autoPlay, callback)
            }
        }
    }

    private fun findViews() {
        // Every lookup searches only the inflated popup layout.
        containerView = popupView.findViewById(R.id.pop_change_account_container)
        closeButton = popupView.findViewById(R.id.pop_change_account_close)
        descriptionView = popupView.findViewById(R.id.pop_change_account_des)
        loadingBar = popupView.findViewById(R.id.pop_change_account_loading)
        loginButton = popupView.findViewById(R.id.pop_change_account_login)
        doneView = popupView.findViewById(R.id.pop_change_account_done)
    }

}
