/*
 * Adds a tappable row that opens a text-input dialog and creates a Spotify playlist from the
 * entered name. For a confirmed, non-empty name it first shows the fragment's loading view, but
 * only when the fragment is a LoadingBaseFragment. It then calls
 * SpotifyService.createEmptyPlaylist. On success it parses the answer into an ItemBean and turns
 * that into a SpotifyPlayItem. It posts a type 4 notification carrying the item as JSON, then
 * passes the item to the callback. On failure it only hides the loading view and forwards the
 * exception. The row is built on AppContext.context, while the dialog is built on the fragment's
 * activity.
 */
package com.zentalia.lpmsspotifyui.view

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.callback.StringResultCallback
import app.res.groupB.StringIds
import app.res.groupB.StyleIds
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsrecyclerview.LayoutIds
import com.zentalia.lpmsspotify.bean.ItemBean
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.zentalia.view.ViewDialogs
import res.ids.SpotifyService
import v4.AppContext

/**
 * The "create playlist" row above a list of the user's Spotify playlists: a tap asks for a name
 * and creates an empty playlist, which the callback (if any) and the library pages are told of.
 */
@SuppressLint("ViewConstructor")
class SpotifyCreatePlaylistView(val callback: Callback?, val fragment: Fragment?) :
    RelativeLayout(AppContext.context) {

    /**
     * Either method may receive null. onCreated gets null when the answer cannot be turned into an
     * item, and onError gets whatever the service passed.
     */
    interface Callback {
        fun onCreated(item: SpotifyPlayItem?)

        fun onError(e: Exception?)
    }

    init {
        // With a parent given, inflate returns that parent, which is this layout. The listener
        // therefore covers the whole row.
        View.inflate(AppContext.context, LayoutIds.playlistCreate, this).setOnClickListener {
            showCreateDialog()
        }
    }

    private fun showCreateDialog() {
        val dialog = ViewDialogs(
            fragment?.activity, StyleIds.dialogTheme,
            AppContext.getString(StringIds.createPlaylistTitle),
            AppContext.getString(StringIds.playlistNameHint),
            AppContext.getString(StringIds.confirmButton))
        dialog.setCancelEnabled(false)
        dialog.setInputListener(object : ViewDialogs.InputListener {
            override fun onConfirm(content: String?) {
                // The dialog closes before the name is checked. An empty name just closes it:
                // nothing is created and the callback is not called.
                dialog.dismiss()
                if (TextUtils.isEmpty(content)) {
                    return
                }
                (fragment as? LoadingBaseFragment)?.showLoadingView()
                SpotifyService.createEmptyPlaylist(content, object : StringResultCallback {
                    override fun onSuccess(result: String?) {
                        (fragment as? LoadingBaseFragment)?.dismissLoadingView()
                        // The item is built with no parent, position 0 and the "Normal List"
                        // label. A null result is still posted and still handed to onCreated.
                        val item = JsonUtils.fromJson(result, ItemBean::class.java)
                            ?.createPlayItem(null, 0, null, "Normal List")
                        // Type 4 (added) makes the library playlists page load its list again.
                        NotificationCenter.getInstance().post(
                            LPMSNotification.builder().setSource("ZentaliaSpotify").setType(4)
                                .setContent(JsonUtils.toJson(item)).build()
                        )
                        callback?.onCreated(item)
                    }

                    override fun onError(ex: Exception?) {
                        (fragment as? LoadingBaseFragment)?.dismissLoadingView()
                        callback?.onError(ex)
                    }
                })
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }
}
