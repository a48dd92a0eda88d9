/*
 * Callbacks for a message dialog. The option button dismisses the dialog and opens a fixed web
 * address with an ACTION_VIEW intent started from the fragment; cancel only dismisses the dialog.
 */
package com.galsaza.view.pagesmsccenter

import android.content.Intent
import android.net.Uri

import com.galsaza.view.dlg.MessageDialog

class AirableLinkListener(private val dialog: MessageDialog, private val fragment: AllPlayViewFragment) : MessageDialog.MessageDialogCallback{
    override fun onOptionClick() {
        dialog.dismiss()
        fragment.run {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri = Uri.parse("http://dzr.fm/airable")
            intent.data = uri
            startActivity(intent)
        }
    }

    override fun onCancelClick() {
        dialog.dismiss()
    }

}
