/*
 * Shows the audio output list for the current device in a cancelable bottom sheet. createAndShow
 * builds the dialog and shows it in one call. The list is initialised in onInitView and destroyed
 * on every dismiss.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.ui.dialog

import android.content.Context
import com.zentalia.wiimu.common.widget.dialog.BottomDialog
import com.galsaza.databinding.DialogAudioOutputBinding
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils

class AudioOutputDialog(context: Context): BottomDialog<DialogAudioOutputBinding>(context) {

    companion object {

        @JvmStatic
        fun createAndShow(context: Context): AudioOutputDialog {
            return AudioOutputDialog(
                context
            ).apply {
                show()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The list is destroyed after the dialog has closed, each time dismiss runs.
        viewBinding.listView.destroy()
    }

    override fun show() {
        // Any exception from showing is caught and dropped, so createAndShow still returns the
        // instance, which may not be on screen.
        runCatching {
            super.show()
        }
    }

    override fun onInitView(viewBinding: DialogAudioOutputBinding) {
        super.onInitView(viewBinding)
        setCancelable(true)

        // Unlike the settings fragment, this uses currentDevice rather than standbyDevice, passes
        // true and registers no item listener.
        viewBinding.listView.init(
            this,
            DlnaDeviceUtils.currentDevice,
            true,
        )
    }

    override fun onInitListener(viewBinding: DialogAudioOutputBinding) {
        super.onInitListener(viewBinding)

    }
}
