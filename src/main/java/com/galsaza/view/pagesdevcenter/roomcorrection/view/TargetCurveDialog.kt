/*
 * A bottom list dialog shows target curve names and highlights the current one. Tapping any other
 * curve stores it in the companion's selectedCurve, notifies the listener and dismisses the
 * dialog. Because selectedCurve lives in the companion object, every instance shares it and it
 * lasts for the process, starting at "B&K". The bottom button is labelled Cancel, and no click
 * handler is attached to it here.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.view

import android.content.Context
import android.widget.TextView
import app.resources3.ResourceUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.widget.dialog.XDialog
import com.zentalia.wiimu.common.widget.dialog.extend.BottomListDialog
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import config.ThemeColors

class TargetCurveDialog(
    private val context: Context,
    private val curveListener: OnCurveSelectedListener,
    private val curves: List<String>
) {
    private var bottomDialog: XDialog<*>? = null
    /**
     * Refers to the same listener object as curveListener.
     */
    private val dialogListener = curveListener

    companion object {
        /**
         * Shared by all instances, so a new dialog highlights the curve last picked in any of
         * them. If curves lacks this value, no row is highlighted.
         */
        var selectedCurve = "B&K"

        fun isSelected(item: String): Boolean {
            return item == selectedCurve
        }
    }

    fun show() {
        val adapter = SettingAdapter()
        adapter.setList(curves)
        // show() here both builds and displays the dialog. The result is kept so that a row click
        // can dismiss it.
        bottomDialog = BottomListDialog.builder(context)
            .setTitle(ResourceUtils.getString("NewDeviceList_Select_Target_Curve"))
            .setBackground(R.drawable.bg_bottom_list_dialog)
            .setTitleColor(WAApplication.appResources.getColor(R.color.color_75ffffff, null))
            .setCornerRadius(12)
            .setMaxVisibleItems(3)
            .setCancelable(true)
            .setShowBottomButton(true)
            .setDividerColor(WAApplication.appResources.getColor(R.color.color_9B9B9B_divider, null))
            .setDividerHeight(0.2f)
            .setDividerMargin(0)
            .setButtonDividerHeight(0.2f)
            .setButtonDividerColor(WAApplication.appResources.getColor(R.color.color_9B9B9B_divider, null))
            .setBottomButtonText(ResourceUtils.getString("setting_Cancel"))
            .setBottomButtonTextColor(ThemeColors.selectedTextColor)
            .setAdapter(adapter)
            .show()
    }

    /**
     * The constructor gets a copy of curves, and show() then replaces the adapter's data with
     * setList(curves).
     */
    inner class SettingAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_set_target_curve, curves.toMutableList()) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv_curve, item )
            if (isSelected(item)) {
                helper.setTextColor(R.id.tv_curve, ThemeColors.selectedTextColor)
            } else {
                helper.setTextColor(R.id.tv_curve, ThemeColors.titleTextColor)
            }
            // Example: with curves "B&K" and "X" and selectedCurve "B&K", tapping "X" sets
            // selectedCurve to "X", calls onCurveSelected("X") and dismisses the dialog. Tapping
            // "B&K" does nothing.
            if (!isSelected(item)) {
                helper.getView<TextView>(R.id.tv_curve).setOnClickListener {
                    selectedCurve = item
                    dialogListener.onCurveSelected(item)
                    bottomDialog?.dismiss()
                }
            } else {
                // Rows are recycled, so the listener from an earlier binding must be cleared;
                // otherwise tapping the current curve would fire again.
                helper.getView<TextView>(R.id.tv_curve).setOnClickListener(null)
            }
        }
    }

    /**
     * Declared as a fun interface so that callers can pass a lambda.
     */
    fun interface OnCurveSelectedListener {
        fun onCurveSelected(item: String)
    }
}
