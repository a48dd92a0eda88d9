/*
 * Decides whether a saved content item may be played by comparing the item's source and stored
 * user with the account PlayMusicListFactory reports for that source, and starts logins for the
 * music services. The credential logins build an LPAccount from the service's source name and hand
 * it to the account service, or to the service's own helper for ElmeTec, Rhapsody and Deezer. The
 * page openers put the service's login page in place of the given fragment through
 * FragmentNavigator, and pass the listener on to the pages that accept one.
 */
package app.playlist3

import account.DeezerAuth
import androidx.fragment.app.Fragment
import app.elmetec.ElmeTecService
import app.rhapsody2.RhapsodyController
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage
import com.galsaza.view.pagesmsccontent.newpandora.FragPandoraLogin
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexLoginWeb
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsamazonmusicui.page.FragAMLogin
import com.zentalia.lpmsdbkit.bean.ContentBean
import com.zentalia.lpmsdeezerui.page.FragDeezerLogin
import com.zentalia.lpmspandoraui.page.FragmentPandoraLogin
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudLogin
import com.zentalia.lpmssoundmachineui.page.FragIxsaVexLogin
import com.zentalia.lpmsspotifyui.page.FragSpotifyLogin
import com.zentalia.lpmstidalui.page.FragTidalLogin
import deezer.DeezerHelper
import login.LoginListener
import v4.AppContext

/**
 * Whether a saved item (favorite, recently played) may be played with the accounts in use: its
 * service must be logged in, with the same user the item was saved with. Items of services that
 * need no account are always allowed.
 *
 * Also logs a service in again with a saved item's stored credentials, or opens the service's
 * login page for the user (the playlist and position are those of the item to play).
 */
object AccessManager {

    /**
     * An account with neither a source nor a user id stands for a service without accounts, so the
     * item passes. Otherwise the account must be logged in and, when the item names a user, be
     * that user: an item saved by "u1" passes against a logged-in "u1", fails against "u2", and an
     * item with no user passes on any logged-in account.
     */
    fun isAuthorized(source: String?, userId: String?): Boolean {
        val account = PlayMusicListFactory.getAccountBySource(source)
        if (account.source.isNullOrEmpty() && account.userId.isNullOrEmpty()) {
            return true
        }
        return account.isLoggedIn && (userId.isNullOrEmpty() || userId == account.userId)
    }

    /** The user is read from the account stored with the item's music list. */
    fun isAuthorized(bean: ContentBean?): Boolean {
        // When the bean or its music list can't be parsed, the user id is null, so only the login
        // state of the source decides.
        val list = PlayMusicListFactory.parseMusicList(bean)?.toLPPLayMusicList()
        return isAuthorized(bean?.source, list?.account?.userId)
    }

    fun hasAccess(bean: ContentBean?): Boolean = isAuthorized(bean)

    /**
     * A new account carrying just the source name and the credentials; the service logins below
     * differ only in this source name.
     */
    private fun account(source: String, userName: String?, password: String?): LPAccount {
        val account = LPAccount()
        account.source = source
        account.userName = userName
        account.userPassword = password
        return account
    }

    // Services the device logs in itself, through the account service as their login pages do.
    private fun loginAccount(account: LPAccount, listener: LoginListener?) {
        // With no account service the login isn't sent and the listener hears nothing.
        AppContext.accountService?.login(account, "", listener)
    }

    fun loginIxsaVex(userName: String?, password: String?, listener: LoginListener?) =
        loginAccount(account("IxsaVex", userName, password), listener)

    fun loginJalsaLin(userName: String?, password: String?, listener: LoginListener?) =
        loginAccount(account("jalsaLin", userName, password), listener)

    fun loginVeltabex(userName: String?, password: String?, listener: LoginListener?) =
        loginAccount(account("Veltabex", userName, password), listener)

    /**
     * Pandora takes an account built by the caller, passed on unchanged.
     */
    fun loginPandora(account: LPAccount, listener: LoginListener?) = loginAccount(account, listener)

    fun loginPandora2(userName: String?, password: String?, listener: LoginListener?) =
        loginAccount(account("Pandora2", userName, password), listener)

    /**
     * ElmeTec and Rhapsody log in through their own services instead of the account service;
     * Rhapsody gets the credentials without an LPAccount.
     */
    fun loginElmeTec(userName: String?, password: String?, listener: LoginListener?) =
        ElmeTecService.loginElmeTec(account("ElmeTec", userName, password), listener)

    fun loginRhapsody(userName: String?, password: String?, listener: LoginListener?) =
        RhapsodyController.loginToService(userName, password, "", listener)

    /** After the login the user info is read, which is what the callback receives. */
    fun loginDeezer(userName: String?, password: String?, callback: DeezerAuth.DeezerAuthCallback) {
        // Two steps: the helper login runs first, and only on its success the auth login for
        // "Deezer", whose result goes to the callback; a failed first step sends its exception
        // straight to onFailure.
        DeezerHelper.login(account("Deezer", userName, password), object : LoginListener {
            override fun onSuccess() {
                DeezerAuth.getInstance().login("Deezer", callback)
            }

            override fun onError(e: Exception?) {
                callback.onFailure(e)
            }
        })
    }

    private fun open(fragment: Fragment?, page: Fragment) {
        FragmentNavigator.clearAndReplaceFragment(fragment, page, true)
    }

    /**
     * The pages for IxsaVex, JalsaLin, Prime, Tidal, Spotify and Rhapsody get no listener, so the
     * callback is not called from here for them.
     */
    fun openIxsaVexLogin(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, FragIxsaVexLogin())

    fun openDeezer2Login(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, FragDeezerLogin().apply { setCallback(callback) })

    fun openJalsaLinLogin(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, NFragTabIndexPage())

    fun openPrimeLogin(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, FragAMLogin())

    /**
     * Veltabex is the only page whose callback is set just when non-null; the other pages that
     * take one receive null as given.
     */
    fun openVeltabexLogin(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, FragVeltabexLoginWeb().apply { callback?.let { setCallback(it) } })

    fun openTidalLogin(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, FragTidalLogin())

    fun openPandoraLogin(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, FragPandoraLogin().apply { setLoginCallback(callback) })

    /**
     * ElmeTec's login is scheduled by its service for the fragment rather than opened as a page
     * here.
     */
    fun openElmeTecLogin(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        ElmeTecService.scheduleLogin(fragment)

    fun openPandora2Login(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, FragmentPandoraLogin().apply { setCallback(callback) })

    fun openSoundCloudLogin(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, FragSoundCloudLogin().apply { setLoginListener(callback) })

    fun openZentaliaSpotifyLogin(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, FragSpotifyLogin())

    fun openRhapsodyLogin(fragment: Fragment?, playList: LPPlayMusicList?, position: Int, callback: LoginListener?) =
        open(fragment, FragRhapsodyLogin())
}
