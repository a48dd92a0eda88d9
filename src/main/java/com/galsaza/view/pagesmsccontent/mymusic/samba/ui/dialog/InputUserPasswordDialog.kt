/*
 * Asks for a user name and password for an SMB host, then uses them to list the host's shares. If
 * the share list is non-empty, FolderListDialog opens to pick one. If it is empty, the host is
 * reported at once. If reading the inputs or listing the shares fails, a toast shows the error and
 * this dialog stays open. Pressing "No" reports the host without changing it. Every path that
 * reports or moves on also closes this dialog.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import callback.ResultCallback
import com.zentalia.wiimu.common.support.smb.SmbHelper
import com.zentalia.wiimu.common.support.smb.model.SMBHostEntity
import com.zentalia.wiimu.common.utils.KeyboardUtils
import com.zentalia.wiimu.common.widget.dialog.CenterDialog
import com.galsaza.databinding.DialogSambaInputUserPasswordBinding
import utils.AppUtils2

class InputUserPasswordDialog(
    context: Context, private val hostEntity: SMBHostEntity,
    private val listener: ResultCallback<SMBHostEntity>
) : CenterDialog<DialogSambaInputUserPasswordBinding>(context) {

    /**
     * The user-name field gets the keyboard as soon as the view is built.
     */
    override fun onInitView(viewBinding: DialogSambaInputUserPasswordBinding) {
        super.onInitView(viewBinding)
        viewBinding.title.text = hostEntity.name
        setCancelable(true)
        KeyboardUtils.showSoftInput(viewBinding.inputUserName)
    }

    override fun dismiss() {
        // If the context is not an Activity, hideKeyboard receives null.
        KeyboardUtils.hideKeyboard(context as? Activity)
        super.dismiss()
    }

    override fun onInitListener(viewBinding: DialogSambaInputUserPasswordBinding) {
        super.onInitListener(viewBinding)

        viewBinding.noBtn.setOnClickListener { onNoClick(this, it) }
        viewBinding.okBtn.setOnClickListener {
            onOkClick(this, viewBinding, it)
        }
    }

    companion object {
        /**
         * Declining still reports the host, with whatever credentials and folders it held before.
         */
        private fun onNoClick(inputUserPasswordDialog: InputUserPasswordDialog, view: View) {
            inputUserPasswordDialog.listener.onSuccess(inputUserPasswordDialog.hostEntity)
            inputUserPasswordDialog.dismiss()
        }

        private fun onOkClick(
            inputUserPasswordDialog: InputUserPasswordDialog,
            viewBinding: DialogSambaInputUserPasswordBinding,
            view: View
        ) {
            // A failure while reading the inputs or listing shares is shown, and the dialog
            // stays open without reporting the host.
            runCatching {
                // The name and password are written before listShares runs, so they stay on the
                // host even when listing fails.
                inputUserPasswordDialog.hostEntity.userName = viewBinding.inputUserName.text.toString()
                inputUserPasswordDialog.hostEntity.password = viewBinding.inputPassword.keyword()
                // listShares runs on the thread that calls this click handler.
                inputUserPasswordDialog.hostEntity.folderList = SmbHelper.listShares(inputUserPasswordDialog.hostEntity)
            }.onFailure {
                AppUtils2.showToast(it.message ?: it.toString())
                // Returns from onOkClick, not only from the lambda, so neither the listener nor
                // dismiss is reached.
                return
            }
            // In the non-empty branch, FolderListDialog reports the host later, once a folder is
            // chosen or confirm is pressed.
            if (AppUtils2.isNotEmpty(inputUserPasswordDialog.hostEntity.folderList)) {
                FolderListDialog(
                    inputUserPasswordDialog.context,
                    inputUserPasswordDialog.hostEntity,
                    inputUserPasswordDialog.listener
                ).show()
            } else {
                AppUtils2.showToast("find no folders")
                inputUserPasswordDialog.listener.onSuccess(inputUserPasswordDialog.hostEntity)
            }
            // Runs after either branch, so this dialog closes whether folders were found or not.
            inputUserPasswordDialog.dismiss()
        }
    }
}
