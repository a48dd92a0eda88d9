/*
 * Narrows account notifications to Pandora accounts and hands logout or change events, with the
 * notification's UUID, to the shared account service on behalf of subclasses.
 */
package com.galsaza.view.pagesmsccontent.newpandora;

import com.zentalia.baseui.BaseFragment;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import v4.AppContext;

public abstract class FragPandoraBase extends BaseFragment {

    @Override
    public synchronized void updateAccountStatus(LPNotification lpNotification) {  // 主动回调，更新数据
        // Without an account service nothing can handle the event, so it returns before the
        // payload is parsed.
        if (AppContext.accountService == null) {
            return;
        }
        LPAccount lpAccount = JsonUtils.fromJson(lpNotification.getPayload(), LPAccount.class);
        // The source check ignores case; a null parse result is ignored too.
        if (lpAccount == null || !"Pandora".equalsIgnoreCase(lpAccount.getSource())) {
            return;
        }
        // Other notification types reach neither branch and do nothing.
        if (lpNotification.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT) {  // 注销登陆
            AppContext.accountService.onAccountLogout(FragPandoraBase.this, lpNotification.getUuid(), lpAccount);
        } else if (lpNotification.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE) {
            AppContext.accountService.onAccountChange(FragPandoraBase.this, lpNotification.getUuid(), lpAccount);
        }
    }

}
