/*
 * Watches the URIs passed to the auth callback and reports false to the registered BooleanCallback
 * when one contains 'service=soundtrack'; null URIs and all other URIs are ignored.
 */
package app.soundtrack2;

import android.net.Uri;

import app.callback7.BooleanCallback;
import strings.AuthCallback;

public class SoundtrackUrlHandler implements AuthCallback {

    private BooleanCallback listener = null;

    @Override
    public void handleUri(Uri uri) {
        String value = (uri != null) ? uri.toString() : null;
        if (value != null && value.contains("service=soundtrack")) {
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

    public void setListener(BooleanCallback listener) {
        this.listener = listener;
    }
}
