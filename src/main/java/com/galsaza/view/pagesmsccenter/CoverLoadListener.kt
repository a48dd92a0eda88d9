/*
 * Receives the result of a cover image load for one track. Either result is applied only if
 * trackKey still equals the fragment's current track key, so a load that finishes after the track
 * changed does not replace the art on screen.
 */
package com.galsaza.view.pagesmsccenter

import android.graphics.Bitmap

import com.utils.glide.BitmapLoadingListener

class CoverLoadListener(private val trackKey: String?, private val fragment: AllPlayViewFragment) : BitmapLoadingListener {
    override fun onError() {
        if (trackKey == AllPlayViewFragment.getTrackKey(fragment)) {
            fragment.showBitmapOnView(null, fragment.albumArtView)
            fragment.setPendingBitmap(null)
        }
        // This runs whether or not the track key matched.
        fragment.lastDeviceUuid = "unkown_image"
    }

    override fun onSuccess(bitmap: Bitmap?) {
        if (trackKey == AllPlayViewFragment.getTrackKey(fragment)) {
            fragment.showBitmapOnView(bitmap, fragment.albumArtView)
            // setCoverBitmap is posted to the fragment's handler and runs after the current message.
            fragment.getUiHandler()?.post {
                fragment.setCoverBitmap(bitmap)
            }
        }
    }
}
