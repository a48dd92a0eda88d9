package app.playlist3

import com.zentalia.lpmsdbkit.bean.ContentBean

/**
 * Whether a saved item (favorite, recently played) may be played with the accounts in use: its
 * service must be logged in, with the same user the item was saved with. Items of services that
 * need no account are always allowed.
 */
object AccessManager {

    fun isAuthorized(source: String?, userId: String?): Boolean {
        val account = PlayMusicListFactory.getAccountBySource(source)
        if (account.source.isNullOrEmpty() && account.userId.isNullOrEmpty()) {
            return true
        }
        return account.isLoggedIn && (userId.isNullOrEmpty() || userId == account.userId)
    }

    /** The user is read from the account stored with the item's music list. */
    fun isAuthorized(bean: ContentBean?): Boolean {
        val list = PlayMusicListFactory.parseMusicList(bean)?.toLPPLayMusicList()
        return isAuthorized(bean?.source, list?.account?.userId)
    }

    fun hasAccess(bean: ContentBean?): Boolean = isAuthorized(bean)
}
