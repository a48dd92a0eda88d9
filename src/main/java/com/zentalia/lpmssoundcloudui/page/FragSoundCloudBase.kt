/*
 * Routes SoundCloud account logout and change notifications from any subclass fragment to the
 * account service, and does nothing when no service is set.
 */
package com.zentalia.lpmssoundcloudui.page

import com.zentalia.baseui.BaseFragment
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import v4.AppContext

abstract class FragSoundCloudBase : BaseFragment() {
    @Synchronized
    override fun updateAccountStatus(notification: LPNotification) {
        if (AppContext.accountService != null) {
            // A payload that does not parse as LPAccount ends the handling silently.
            val source = JsonUtils.fromJson(notification.payload, LPAccount::class.java) ?: return
            // Accounts of other sources are skipped, compared ignoring case.
            if (!"SoundCloud".equals(source.source, ignoreCase = true)) {
                return
            }
            // Notification types other than logout and change fall through with no action.
            if (notification.type == LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT) {
                AppContext.accountService?.onAccountLogout(this, notification.uuid, source)
            } else if (notification.type == LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE) {
                AppContext.accountService?.onAccountChange(this, notification.uuid, source)
            }
        }
    }
}
