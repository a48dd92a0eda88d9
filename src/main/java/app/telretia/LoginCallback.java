/*
 * After getToken succeeds, requests the login listing with the token as mac on the host chosen by
 * backup, and hands the reply to LoginResponseCallback, which parses it and retries on failure. A
 * token failure goes straight to the caller's list callback, if one is set.
 */
package app.telretia;

import app.net.retry.HttpClient2;

import com.galsaza.model.bralavio.BralaVioTokerItem;

class LoginCallback implements BralaVioCallback {
    final boolean backup;
    final BralaVioListCallback callback;

    LoginCallback(boolean isBackup, BralaVioListCallback callback) {
        super();
        this.backup = isBackup;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        String patternStr = BralaVioUrls.getLoginMacUrl(backup);
        String url = String.format(patternStr, BralaVioTokerItem.getInstance().getEncryptedToken());
        HttpClient2.getInstance().getAsyncWithHeaders(null, url,
                new LoginResponseCallback(this)
        );
    }

    @Override
    public void onError(Throwable e) {
        if (callback != null) {
            callback.onError(e);
        }
    }
}
