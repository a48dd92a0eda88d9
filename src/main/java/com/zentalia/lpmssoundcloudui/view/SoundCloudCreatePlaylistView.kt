/*
 * Shows a tappable row that opens a text-input dialog for a new SoundCloud playlist name, then
 * asks LPMSSoundCloudManager to create that playlist with the given track URN. A click builds the
 * dialog, PlaylistDialogListener handles confirm or cancel, and PlaylistCreateCallback receives
 * the result. When the host fragment is a LoadingBaseFragment, a loading view is shown before the
 * request and hidden in either callback, and success posts a notification.
 */
package com.zentalia.lpmssoundcloudui.view

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.callback5.TextCallback
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import app.res.groupB.StyleIds
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.zentalia.view.ViewDialogs
import v4.AppContext

/**
 * A Self-Created View Class
 * Add a playlist for SoundCloud
 *
 */
@SuppressLint("ViewConstructor")
class SoundCloudCreatePlaylistView(val fragment: Fragment?, val trackUrn: String) :
    RelativeLayout(AppContext.context) {

    /**
     * Holds the most recent dialog; each click builds a fresh one and replaces the reference here.
     */
    var dlg : ViewDialogs? = null

    init {
        // With this view passed as root, inflate attaches the layout and returns this view, so the
        // listener covers the whole row.
        View.inflate(AppContext.context, LayoutIds.playlistCreate, this).setOnClickListener{
            addPlaylistDlg()
        }
    }

    private fun addPlaylistDlg() {
        val dialog = ViewDialogs(
            fragment?.activity, StyleIds.dialogTheme,
            AppContext.getString(StringIds.createPlaylistTitle),
            AppContext.getString(StringIds.playlistNameHint),
            AppContext.getString(StringIds.confirmButton))
        dlg = dialog
        dialog.setCancelEnabled(false)
        dialog.setInputListener(PlaylistDialogListener(dialog, this))
        dialog.show()
    }

    class PlaylistDialogListener(
        private val dialog: ViewDialogs,
        private val view: SoundCloudCreatePlaylistView
    ): ViewDialogs.InputListener{
        override fun onConfirm(content: String?) {
            dialog.dismiss()
            // TextUtils.isEmpty treats both null and "" as empty, so no request is made then; a
            // name made only of spaces still passes.
            if (TextUtils.isEmpty(content)){
                return
            }
            val fragment = view.fragment
            // Only a LoadingBaseFragment host gets the loading view; both callbacks repeat this
            // check to hide it again.
            if (fragment is LoadingBaseFragment){
                fragment.showLoadingView()
            }
            LPMSSoundCloudManager.createPlaylist(content, view.trackUrn, PlaylistCreateCallback(view))
        }

        override fun onCancel() {
            dialog.dismiss()
        }

        class PlaylistCreateCallback(val view: SoundCloudCreatePlaylistView): TextCallback {
            override fun onError(exception: Exception?) {
                exception?.printStackTrace()
                val fragment = view.fragment
                if (fragment is LoadingBaseFragment){
                    fragment.dismissLoadingView()
                }
            }

            /**
             * The response text is not read; success is reported only through the notification
             * posted below.
             */
            override fun onSuccess(content: String?) {
                val fragment = view.fragment
                if (fragment is LoadingBaseFragment){
                    fragment.dismissLoadingView()
                }
                NotificationCenter.getInstance().post(
                    LPMSNotification.builder()
                        .setSource("SoundCloud")
                        .setType(3)
                        .build()
                )
            }

        }
    }
}
