/*
 * Shows a centered popup that asks the user to confirm or cancel an app update. Either button
 * first notifies the listener and then dismisses the popup. showUpdateInfo fills the title and
 * body with the response's release notes subject and notes; when the result is null, both are set
 * to null.
 */
package com.galsaza.view.pagesdevconfig.devicesForceOTA.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galsaza.AudioPro.R
import com.galsaza.utils.cloudRequest.model.AppUpdateResponse
import config.ThemeColors

class UpdateTipsDialog(context: Context, private val listener: UpdateTipsListener) : CenterPopupWindow(context) {
    private var okButton: TextView? = null
    private var cancelButton: TextView? = null

    override fun createContentView(): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.app_update_tips, null, false)
        cancelButton = contentView.findViewById(R.id.btn_cancel)
        cancelButton?.setOnClickListener {
            listener.onCancel()
            dismiss()
        }

        okButton = contentView.findViewById(R.id.btn_ok)
        okButton?.setOnClickListener {
            listener.onConfirm()
            dismiss()
        }

        applyTextColors(contentView)
        return contentView
    }

    private fun applyTextColors(contentView: View) {
        contentView.findViewById<TextView>(R.id.update_tips_title).setTextColor(ThemeColors.titleTextColor)
        contentView.findViewById<TextView>(R.id.update_tips_content).setTextColor(ThemeColors.titleTextColor)
        // Both buttons use the highlight color, while the title and body use the title color.
        cancelButton?.setTextColor(ThemeColors.highlightColor)
        okButton?.setTextColor(ThemeColors.highlightColor)
    }

    fun showUpdateInfo(appUpdateResponse: AppUpdateResponse) {
        val result = appUpdateResponse.result
        contentView.findViewById<TextView>(R.id.update_tips_title).text = result?.releaseNotesSubject
        contentView.findViewById<TextView>(R.id.update_tips_content).text = result?.releaseNotes
    }

    /**
     * Both callbacks have empty defaults, so a caller overrides only the ones it needs.
     */
    abstract class UpdateTipsListener {
        open fun onCancel() {}
        open fun onConfirm() {}
    }

}
