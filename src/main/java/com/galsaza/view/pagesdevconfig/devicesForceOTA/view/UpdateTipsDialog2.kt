/*
 * Centered popup that tells the user a new version is available and offers a single confirm
 * button. Text colors are applied when the view is created. setNewVersion fills in the content, so
 * it works only after the view exists. Confirm notifies the listener first and then dismisses the
 * popup.
 */
package com.galsaza.view.pagesdevconfig.devicesForceOTA.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevconfig.devicesForceOTA.model.OTAUtil

import config.ThemeColors

class UpdateTipsDialog2(context: Context, private val listener: Listener) : CenterPopupWindow(context) {

    override fun createContentView(): View? {
        val view: View = LayoutInflater.from(context).inflate(R.layout.update_tips, null, false)
        view.findViewById<View>(R.id.update_tips_confirm).setOnClickListener { view2: View? ->
            onConfirmClick(
                view2
            )
        }
        applyTextColors(view)
        return view
    }

    private fun onConfirmClick(view: View?) {
        listener.onConfirm()
        dismiss()
    }

    fun setNewVersion(newVersion: String) {
        // The content view is looked up on each call, so a repeated call replaces the text with
        // OTAUtil's formatted message for the new version.
        val textView: TextView = contentView.findViewById(R.id.update_tips_content)
        textView.text = OTAUtil.formatNewVersionTips(newVersion)
    }

    private fun applyTextColors(contentView2: View?) {
        if (contentView2 == null) {
            return
        }
        contentView2.findViewById<TextView>(R.id.update_tips_title)
            .setTextColor(ThemeColors.titleTextColor)
        contentView2.findViewById<TextView>(R.id.update_tips_content)
            .setTextColor(ThemeColors.titleTextColor)
        contentView2.findViewById<TextView>(R.id.update_tips_confirm)
            .setTextColor(ThemeColors.accentColor)
    }

    abstract class Listener {
        abstract fun onConfirm()
    }
}
