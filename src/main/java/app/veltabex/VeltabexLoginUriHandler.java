package app.veltabex;

import android.net.Uri;

import java.util.Iterator;

import lp.callback.StringCallback;
import strings.AuthCallback;

public class VeltabexLoginUriHandler implements AuthCallback {
    private StringCallback listener = null;

    @Override
    public void handleUri(Uri uri) {
        // A substring test on the whole URI text, so "service=veltabex" may appear anywhere in the
        // URI.
        if (uri != null && uri.toString().contains("service=veltabex")) {
            Iterator<String> iterator = uri.getQueryParameterNames().iterator();

            // stop at the "code" query parameter, return if there is none
            do {
                if (!iterator.hasNext()) {
                    return;
                }
            } while (!iterator.next().equals("code"));

            if (listener != null) {
                // The first "code" value goes to the listener; with no listener, the code is
                // dropped.
                listener.onSuccess(uri.getQueryParameter("code"));
            }
        }

    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }
}
