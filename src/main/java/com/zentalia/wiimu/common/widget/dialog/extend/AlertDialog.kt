/*
 * Keeps the message, button labels and confirm callback in fields, and builds a new platform
 * dialog from them on each show, so setters called after show only affect the next show.
 */
package com.zentalia.wiimu.common.widget.dialog.extend

import android.content.Context

/** A message with a confirm and a cancel button; only confirm runs the listener. */
class AlertDialog private constructor(private val context: Context) {
    private var message: CharSequence? = null
    private var confirmText: CharSequence? = null
    private var cancelText: CharSequence? = null
    private var onConfirm: (() -> Unit)? = null

    fun setMessage(message: CharSequence?) = apply { this.message = message }

    fun setConfirmText(text: CharSequence?) = apply { confirmText = text }

    fun setCancelText(text: CharSequence?) = apply { cancelText = text }

    fun setOnConfirmListener(listener: () -> Unit) = apply { onConfirm = listener }

    fun show() {
        // Fully qualified because this class shadows the platform AlertDialog name; the null
        // negative listener makes that button just dismiss.
        android.app.AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(confirmText) { _, _ -> onConfirm?.invoke() }
            .setNegativeButton(cancelText, null)
            .show()
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = AlertDialog(context)
    }
}
