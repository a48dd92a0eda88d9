/*
 * A bottom dialog tells the user that the room correction feature needs a newer app version and
 * offers to open the app's store listing. createAndShow builds and shows the dialog in one call.
 * The init-view hook fills in the texts and theme colours, and the init-listener hook wires three
 * controls. Close and cancel both just dismiss. Update launches a store intent and leaves the
 * dialog open.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import com.zentalia.wiimu.common.widget.dialog.BottomDialog
import com.galsaza.databinding.DialogAppUpgradeBinding
import config.ThemeColors
import logging.Logger2

class AppUpgradeDialog(context: Context) : BottomDialog<DialogAppUpgradeBinding>(context) {

    companion object {
        /**
         * Returns the dialog that is already showing, so the caller can keep it and dismiss it
         * later.
         */
        fun createAndShow(context: Context): AppUpgradeDialog {
            val dialog = AppUpgradeDialog(context)
            dialog.show()
            return dialog
        }
    }

    override fun onInitView(viewBinding: DialogAppUpgradeBinding) {
        super.onInitView(viewBinding)
        viewBinding.ivClose.setImageResource(ResourceIds.drawableId("devicemanage_roomcorrection_close"))
        viewBinding.tvTitle.text = ResourceUtils.getString("NewDeviceList_App_Upgrade_Needed")
        viewBinding.tvTitle.setTextColor(ThemeColors.titleTextColor)
        viewBinding.tvTip.text = ResourceUtils.getString("NewDeviceList_The_current_version_of_the_Room_Correction_feature_is_outdated_and_may_not_provide_the_best_audio_pe")
        // The tip uses the title colour at 55% alpha, giving a dimmer secondary tone under the
        // title.
        viewBinding.tvTip.setTextColor(ResourceUtils.colorWithAlpha(0.55f, ThemeColors.titleTextColor))
        viewBinding.btnUpdate.text = ResourceUtils.getString("NewDeviceList_Update_Now")
        viewBinding.btnUpdate.setTextColor(ThemeColors.titleTextColor)
        viewBinding.tvCancel.text = ResourceUtils.getString("setting_Cancel")
        viewBinding.tvCancel.setTextColor(ThemeColors.selectedTextColor)
    }

    override fun onInitListener(viewBinding: DialogAppUpgradeBinding) {
        super.onInitListener(viewBinding)
        viewBinding.ivClose.setOnClickListener { onCloseClicked(it) }
        viewBinding.btnUpdate.setOnClickListener { onUpdateClicked(it) }
        viewBinding.tvCancel.setOnClickListener { onCancelClicked(it) }
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    /**
     * Tapping update does not dismiss the dialog, so it is still showing when the user comes back
     * from the store.
     */
    private fun onUpdateClicked(v: View) {
        try {
            val uri: Uri = Uri.parse("market://details?id=com.zentalia.wiimhome")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // setPackage limits the intent to that one store app. If that app is missing,
            // startActivity throws and the catch below handles it.
            goToMarket.setPackage("com.android.vending")
            // FLAG_ACTIVITY_NEW_TASK is required when the dialog's context is not an Activity,
            // because Android refuses to start an activity from such a context without it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(goToMarket)
        }
        catch (e: Exception) {
            // A failure is only logged. The user sees no message and the dialog stays open.
            Logger2.error("Log-Tag", e.toString())
        }
    }

    private fun onCancelClicked(v: View) {
        dismiss()
    }
}
