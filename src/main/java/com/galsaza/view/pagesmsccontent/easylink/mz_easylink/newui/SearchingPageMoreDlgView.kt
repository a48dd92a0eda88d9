/*
 * A popup dialog with an FAQ row, a feedback row and a cancel button. The constructor inflates the
 * layout through show, and onContentReady receives the inflated view, looks up its children, fills
 * in icons and localized text, and wires the clicks. Picking a row reports 1 or 2 to
 * itemClickListener and then dismisses, while cancel only dismisses. The listener is read at click
 * time, so it can be assigned after construction.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.view.dlg.extenddlg.ExtendDialogBase
import config.ThemeColors
import app.resources3.ResourceUtils

class SearchingPageMoreDlgView(
    activity: FragmentActivity
) : ExtendDialogBase(activity) {
    private var faqLayout: RelativeLayout? = null
    private var faqIcon: ImageView? = null
    private var faqTitle: TextView? = null
    private var faqMoreIcon: ImageView? = null
    private var feedbackLayout: RelativeLayout? = null
    private var feedbackIcon: ImageView? = null
    private var feedbackTitle: TextView? = null
    private var feedbackMoreIcon: ImageView? = null
    private var cancelButton: Button? = null
    private var contentLayout: LinearLayout? = null
    private var bottomLayout: LinearLayout? = null
    /**
     * Read only when a row is tapped, so it may be set after the constructor has already shown the
     * dialog; if it is null, the row still dismisses.
     */
    var itemClickListener: ItemClickListener? = null

    /** Told which row was picked: 1 for FAQ, 2 for feedback. */
    fun interface ItemClickListener {
        fun onItemClick(index: Int)
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the null defaults
     * above are set before show runs; moving this block above them would let those defaults
     * overwrite any views assigned while show executes.
     */
    init {
        show(R.layout.searching_page_more_dialog)
    }

    /**
     * Overridden with no body and no super call, so this dialog applies no background here.
     */
    override fun applyBackground(view: View?) {
    }

    override fun onContentReady(view: View) {
        super.onContentReady(view)
        faqLayout = view.findViewById(R.id.rl_faq)
        faqIcon = view.findViewById(R.id.iv_faq_icon)
        faqTitle = view.findViewById(R.id.tv_faq_title)
        faqMoreIcon = view.findViewById(R.id.iv_more_faq)
        feedbackLayout = view.findViewById(R.id.rl_feedback)
        feedbackIcon = view.findViewById(R.id.iv_feedback_icon)
        feedbackTitle = view.findViewById(R.id.tv_feedback_title)
        feedbackMoreIcon = view.findViewById(R.id.iv_more_feedback)
        cancelButton = view.findViewById(R.id.btn_cancel)
        contentLayout = view.findViewById(R.id.vcontent)
        bottomLayout = view.findViewById(R.id.vbottom)
        // Icons and labels are looked up by string key through ResourceUtils rather than by R ids.
        faqIcon?.setImageDrawable(ResourceUtils.getDrawable("setting_faq"))
        faqTitle?.apply {
            text = ResourceUtils.getString("setting_FAQ")
            setTextColor(ThemeColors.cardBackgroundColor)
        }
        feedbackIcon?.setImageDrawable(ResourceUtils.getDrawable("setting_feedback"))
        feedbackTitle?.apply {
            text = ResourceUtils.getString("adddevice_Give_Us_Feedback")
            setTextColor(ThemeColors.cardBackgroundColor)
        }
        cancelButton?.apply {
            text = ResourceUtils.getString("devicelist_Cancel")
            setOnClickListener { onCancelClick(it) }
        }
        faqLayout?.setOnClickListener { onFaqClick(it) }
        feedbackLayout?.setOnClickListener { onFeedbackClick(it) }
    }

    /**
     * The listener is told 1 before dismiss, so it runs while the dialog is still showing.
     */
    private fun onFaqClick(view: View) {
        itemClickListener?.onItemClick(1)
        dismiss()
    }

    private fun onFeedbackClick(view: View) {
        itemClickListener?.onItemClick(2)
        dismiss()
    }

    /**
     * Cancel closes the dialog without calling itemClickListener.
     */
    private fun onCancelClick(view: View) {
        dismiss()
    }

    companion object {
        private const val TAG = "SearchingPageMoreDlgView"
    }
}
