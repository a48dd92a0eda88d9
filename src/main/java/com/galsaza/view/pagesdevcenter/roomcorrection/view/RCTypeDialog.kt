/*
 * A bottom list dialog offers room correction types, keeps exactly one selected, and reports the
 * chosen index when Next is pressed. The caller's items list is shared with the adapter: row
 * clicks rewrite its selected flags in place and then redraw. selectedIndex carries the choice to
 * onConfirmClicked. show() must run before dismissDialog has any effect.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.widget.dialog.XDialog
import com.zentalia.wiimu.common.widget.dialog.extend.BottomListDialog
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesdevcenter.roomcorrection.model.RCTypeItem
import config.ThemeColors

/**
 * items is mutated: every row click rewrites each item's selected flag, so the caller's list
 * reflects the last choice. Despite its name, cancelListener receives the confirmed index.
 */
class RCTypeDialog(
    private val context: Context,
    private val items: MutableList<RCTypeItem>,
    private val cancelListener: OnTypeSelectedListener
) {
    /**
     *  选中项, 默认选中第一项
     */
    private var selectedIndex = 0

    /**
     * Stays null until show() runs, so dismissDialog called earlier does nothing.
     */
    private var bottomDialog: XDialog<*>? = null

    fun show() {
        val adapter = RCTypeAdapter()
        adapter.setList(items)
        // Example: with three items and a tap on position 2, the loop sets rows 0 and 1 to
        // unselected and row 2 to selected, and sets selectedIndex to 2.
        adapter.setOnItemClickListener { _, _, position ->
            // 首先重置所有选项状态
            if (items.isNotEmpty()) {
                for (i in 0 until items.size) {
                    items[i].selected = (i == position)
                    if (i == position) {
                        selectedIndex = position
                    }
                }
            }
            // A full refresh redraws both the row that lost its check and the row that gained it.
            adapter.notifyDataSetChanged()
        }
        // The bottom button, labelled Next, is the only path that reports a selection; cancelling
        // the dialog reports nothing.
        bottomDialog = BottomListDialog.builder(context)
            .setTitle(ResourceUtils.getString("NewDeviceList_Select_Room_Correction_Type_"))
            .setBackground(R.drawable.bg_bottom_list_dialog)
            .setTitleColor(WAApplication.appResources.getColor(R.color.color_75ffffff, null))
            .setCornerRadius(12)
            .setMaxVisibleItems(3)
            .setCancelable(true)
            .setShowBottomButton(true)
            .setBottomButtonClickListener { onConfirmClicked(it) }
            .setDividerColor(WAApplication.appResources.getColor(R.color.color_9B9B9B_divider, null))
            .setDividerHeight(0.2f)
            .setDividerMargin(0)
            .setButtonDividerHeight(0.2f)
            .setButtonDividerColor(WAApplication.appResources.getColor(R.color.color_9B9B9B_divider, null))
            .setBottomButtonText(ResourceUtils.getString("newadddevice_Next"))
            .setBottomButtonTextColor(ThemeColors.selectedTextColor)
            .setAdapter(adapter)
            .setCloseIcon(ResourceIds.drawableId("rc_close"))
            .build()
        bottomDialog?.show()
    }

    /**
     * If no row was tapped, index 0 is reported. Row 0 shows a check only if the caller already
     * set its flag.
     */
    private fun onConfirmClicked(v: View) {
        dismissDialog()
        cancelListener.onTypeSelected(selectedIndex)
    }

    fun dismissDialog() {
        bottomDialog?.dismiss()
    }

    inner class RCTypeAdapter : BaseQuickAdapter<RCTypeItem, BaseViewHolder>(R.layout.item_select_rc_type, items) {
        /**
         * Called for each visible row, so appearance follows the item's current selected flag
         * after every notifyDataSetChanged.
         */
        override fun convert(helper: BaseViewHolder, item: RCTypeItem) {
            val tvTitle = helper.getView<TextView>(R.id.tv_title)
            tvTitle.text = item.title

            val ivSelected = helper.getView<ImageView>(R.id.iv_check_icon)
            // Any value other than true, including null, renders the row as unselected.
            if (item.selected == true) {
                tvTitle.setTextColor(ThemeColors.selectedTextColor)
                ivSelected.setImageResource(ResourceIds.drawableId("rc_check"))
                ivSelected.visibility = View.VISIBLE
            }
            else {
                tvTitle.setTextColor(ThemeColors.titleTextColor)
                // INVISIBLE keeps the icon's space in the layout, so the row does not shift when
                // its selection changes.
                ivSelected.visibility = View.INVISIBLE
            }
            val tvSubTitle = helper.getView<TextView>(R.id.tv_subtitle)
            tvSubTitle.text = item.subTitle
            tvSubTitle.setTextColor(ResourceUtils.colorWithAlpha(0.55f, ThemeColors.titleTextColor))
        }
    }

    interface OnTypeSelectedListener {
        fun onTypeSelected(position: Int)
    }
}
