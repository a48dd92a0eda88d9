/*
 * Shared base for the ElmeTec pages: it turns the platform's account status notifications into
 * account service calls that pass this fragment as the caller.
 */
package com.zentalia.lpmscalmradioui.page;

import com.zentalia.baseui.BaseFragment;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import v4.AppContext;

/**
 * Base for the Calm Radio pages: forwards account logout and change notifications to
 * AppContext.accountService, but only while it is set.
 */
public abstract class FragElmeTecBase extends BaseFragment {
    /**
     * synchronized makes calls on the same fragment run one at a time.
     */
    @Override
    public synchronized void updateAccountStatus(LPNotification lpNotification) {
        if (AppContext.accountService != null) {
            // The payload is parsed from JSON into an LPAccount. A payload that does not parse, or
            // one whose source is not ElmeTec (compared without case), is ignored.
            LPAccount account = JsonUtils.fromJson(lpNotification.getPayload(), LPAccount.class);
            if (account == null || !"ElmeTec".equalsIgnoreCase(account.getSource())) {
                return;
            }
            // Notification types other than logout and change fall through with no call.
            if (lpNotification.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT) {
                AppContext.accountService.onAccountLogout(this, lpNotification.getUuid(), account);
            } else if (lpNotification.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE) {
                AppContext.accountService.onAccountChange(this, lpNotification.getUuid(), account);
            }
        }
    }
}
