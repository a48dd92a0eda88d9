package strings;

import android.net.Uri;

/** Handles the redirect URI a service's web login comes back with (registered with AuthLauncher). */
public interface AuthCallback {
    void handleUri(Uri uri);
}
