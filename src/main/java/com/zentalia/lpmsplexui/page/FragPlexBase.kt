/*
 * Base for Plex fragments that turns account notifications into account-service calls for Plex
 * accounts only. Logout and change events go to the matching handler along with this fragment and
 * the notification uuid.
 */
package com.zentalia.lpmsplexui.page

import com.zentalia.baseui.BaseFragment
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import v4.AppContext

abstract class FragPlexBase : BaseFragment() {

    /**
     * Synchronized, so notifications on one instance are handled one at a time.
     */
    @Synchronized
    override fun updateAccountStatus(notification: LPNotification) {
        if (AppContext.accountService != null) {
            val account = JsonUtils.fromJson(notification.payload, LPAccount::class.java)
            // Payloads that do not parse, or whose source is not Plex in any letter case, are
            // ignored, as is any other notification type.
            if (account == null || !"Plex".equals(account.source, ignoreCase = true)) {
                return
            }
            if (notification.type == LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT) {
                AppContext.accountService.onAccountLogout(this, notification.uuid, account)
            } else if (notification.type == LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE) {
                AppContext.accountService.onAccountChange(this, notification.uuid, account)
            }
        }
    }
}
