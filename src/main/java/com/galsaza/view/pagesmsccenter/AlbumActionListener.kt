/*
 * Callbacks for a name-entry dialog used for album actions. Cancel dismisses the dialog and hides
 * the fragment's loading view. Confirm dismisses the dialog and asks the fragment to remove the
 * favorite for the stored name, album and device id.
 */
package com.galsaza.view.pagesmsccenter

import android.app.Dialog

import com.galsaza.model.AlbumInfo
import com.galsaza.view.dlg.EnterNameDialog

class AlbumActionListener(private val dialog: EnterNameDialog, private val fragment: AllPlayViewFragment, private val name: String?, private val albumInfo: AlbumInfo?, private val deviceId: Long) : EnterNameDialog.EnterNameListener{
    override fun onCancel(view: Dialog) {
        dialog.dismiss()
        fragment.dismissLoadingView()
    }

    override fun onConfirm(view: Dialog) {
        dialog.dismiss()
        fragment.removeFavoriteIfSupported(name, albumInfo, deviceId)
    }
}
