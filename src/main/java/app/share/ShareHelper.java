/*
 * Hands the link to whichever app handles ACTION_VIEW and reports the outcome to an optional
 * listener. Both listener methods default to doing nothing, so a caller overrides only the one it
 * needs, or passes null.
 */
package app.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens a web link (a banner's shop page) in the phone's browser. */
public final class ShareHelper {

    /** Told whether the link could be opened. */
    public interface ShareListener {
        default void onOpened(String url) {
        }

        default void onFailed(String url, Exception e) {
        }
    }

    private ShareHelper() {
    }

    public static void openLink(Activity activity, String url, ShareListener listener) {
        // A null activity or an empty URL fails at once, before any intent is built.
        if (activity == null || TextUtils.isEmpty(url)) {
            if (listener != null) listener.onFailed(url, new IllegalArgumentException("no activity or url"));
            return;
        }
        // Only ActivityNotFoundException is caught, which is raised when no installed app can open
        // the link. onOpened runs only after startActivity has returned.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (listener != null) listener.onOpened(url);
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onFailed(url, e);
        }
    }
}
