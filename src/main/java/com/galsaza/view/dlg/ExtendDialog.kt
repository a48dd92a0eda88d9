package com.galsaza.view.dlg

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.view.dlg.extenddlg.ExtendDialogBase
import config.ThemeColors

/**
 * Tells that the device can't play the audio format of the current input (the play views open it
 * when the track's coding_f is not among the device's supported audio types). Built here, shown
 * by resume(); confirming reports onResult and closes it.
 */
class ExtendDialog(activity: FragmentActivity) : ExtendDialogBase(activity) {

    init {
        show(R.layout.dlg_audio_format_unsupported)
    }

    override fun onContentReady(view: View) {
        super.onContentReady(view)
        view.findViewById<TextView>(R.id.vtitle)?.apply {
            text = ResourceUtils.getString("playview_Audio_format_not_supported")
            setTextColor(ThemeColors.groupTextColor)
        }
        view.findViewById<TextView>(R.id.content)?.apply {
            text = ResourceUtils.getString("playview_This_audio_format_is_not_supported_by_the_device")
            setTextColor(ThemeColors.groupTextColor)
        }
        view.findViewById<TextView>(R.id.vconfirm)?.apply {
            text = ResourceUtils.getString("devicelist_OK")
            setTextColor(ThemeColors.menuTextColor)
            setOnClickListener {
                getListener()?.onResult(null)
                dismiss()
            }
        }
    }
}
