/*
 * Base for Deezer pages that react to account notifications. It parses the payload as an account,
 * ignores any whose source is not Deezer2, and forwards logout or change events to the shared
 * account service, passing itself as the fragment.
 */
package com.zentalia.lpmsdeezerui.page;

import com.zentalia.baseui.BaseFragment;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import v4.AppContext;

public abstract class FragDeezerBase extends BaseFragment {

    @Override
    public synchronized void updateAccountStatus(LPNotification message) {
        // With no account service nothing is parsed, and a payload that parses to null is dropped.
        // The source check ignores case, so "deezer2" also passes.
        if (AppContext.accountService != null) {
            LPAccount account = JsonUtils.fromJson(message.getPayload(), LPAccount.class);
            if (account == null || !"Deezer2".equalsIgnoreCase(account.getSource())) {
                return;
            }
            if (message.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT) {
                AppContext.accountService.onAccountLogout(this, message.getUuid(), account);
            } else if (message.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE) {
                AppContext.accountService.onAccountChange(this, message.getUuid(), account);
            }
        }
    }
}
