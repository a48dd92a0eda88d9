/*
 * Completes the Plex device login when a callback URI's text contains service=plex, and ignores
 * any other URI.
 */
package com.zentalia.lpmsplex

import android.net.Uri
import strings.AuthCallback

class PlexUriHandler(private val manager: LPMSPlexManager) : AuthCallback {
    override fun handleUri(uri: Uri?) {
        if (uri != null && uri.toString().contains("service=plex")) {
            manager.completeDeviceLogin()
        }
    }
}
