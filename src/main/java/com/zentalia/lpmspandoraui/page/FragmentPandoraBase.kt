/*
 * Forwards account logout and change notifications for the "Pandora2" source to the account
 * service, so every Pandora page that extends this base handles them the same way.
 */
package com.zentalia.lpmspandoraui.page

import com.zentalia.baseui.BaseFragment
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import v4.AppContext
import app.playback.PlaybackManager

abstract class FragmentPandoraBase : BaseFragment() {

    /**
     * This is synchronized on the fragment, so notifications are handled one at a time. It does
     * nothing when there is no account service, when the payload does not parse, for any other
     * source (matched ignoring case) or for any other notification type.
     */
    @Synchronized
    override fun updateAccountStatus(notification: LPNotification) {
        val accountService: PlaybackManager? = AppContext.accountService
        if (accountService != null) {
            val lpAccount: LPAccount? = JsonUtils.fromJson(
                notification.payload, LPAccount::class.java
            )
            if (lpAccount != null && "Pandora2".equals(lpAccount.source, true)) {
                if (notification.type === LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT) {
                    accountService.onAccountLogout(
                        this,
                        notification.uuid,
                        lpAccount
                    )
                } else if (notification.type === LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE) {
                    accountService.onAccountChange(
                        this,
                        notification.uuid,
                        lpAccount
                    )
                }
            }
        }
    }
}
