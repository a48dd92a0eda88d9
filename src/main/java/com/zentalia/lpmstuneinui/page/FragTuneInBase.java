/*
 * Base fragment for TuneIn pages that passes account logout and account change notifications on to
 * the shared account service. It does so only when that service exists and the payload parses to
 * an account whose source is "newTuneIn". Unparsable payloads, other sources and other
 * notification types are ignored. The method is synchronized, so one fragment handles these events
 * one at a time.
 */
package com.zentalia.lpmstuneinui.page;

import com.zentalia.baseui.BaseFragment;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import v4.AppContext;

public abstract class FragTuneInBase extends BaseFragment {

    /**
     * 处理 TuneIn 账号登出和变更通知
     */
    @Override
    public synchronized void updateAccountStatus(LPNotification event) {
        if (AppContext.accountService != null) {
            LPAccount lpAccount = JsonUtils.fromJson(event.getPayload(), LPAccount.class);
            if (lpAccount == null) {
                return;
            }
            // Calling equalsIgnoreCase on the literal means a null source returns here instead of
            // throwing.
            if (!"newTuneIn".equalsIgnoreCase(lpAccount.getSource())) {
                return;
            }
            if (event.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT) {
                AppContext.accountService.onAccountLogout(this, event.getUuid(), lpAccount);
            } else if (event.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE) {
                AppContext.accountService.onAccountChange(this, event.getUuid(), lpAccount);
            }
        }
    }
}
