package session;

import android.net.Uri;

import app.tidal.TidalCancelableCallback;
import strings.AuthCallback;

/**
 * Reads the redirect of the TIDAL web sign-in (the one whose state is "login_state"): its code goes
 * to the waiting callback, a refused sign-in cancels, any other error fails.
 */
public class AudioSettings implements AuthCallback {
    private TidalCancelableCallback callback;

    public void setCallback(TidalCancelableCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleUri(Uri uri) {
        if (uri == null || callback == null || !"login_state".equals(uri.getQueryParameter("state"))) {
            return;
        }
        String code = uri.getQueryParameter("code");
        String error = uri.getQueryParameter("error");
        if (code != null) {
            callback.onSuccess(code);
        } else if ("access_denied".equals(error)) {
            callback.onCancel();
        } else {
            callback.onError(new Exception(error));
        }
    }
}
