/*
 * Runs one step of a device-setup flow that asks three yes/no questions, shows a support-hours
 * hint whose phone number opens a call dialog, and collects name, email and phone. onCreateView
 * inflates the layout once and calls initView, bindSlots and initUtils in that order; the later
 * two dereference nextButton and phoneHintView with !!, so the lookups must come first. Every
 * radio-group change runs updateTipsVisibility, which shows either the tips text or the contact
 * form. Next either opens a help article picked from the answers, opens the confirm fragment when
 * all three answers are yes, or validates the contact fields and uploads logs, finishing the
 * activity once the upload reports back.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.galsaza.AudioPro.R
import com.galsaza.action.log.LogInfoItem
import com.galsaza.app.WAApplication
import com.galsaza.view.custom_view.GifView
import com.galsaza.view.dlg.CallDialog
import com.galsaza.view.dlg.MessageDialog
import com.galsaza.view.pagesdevcenter.local.FragFreshdeskFragment
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity

import app.logging.FeedbackLogStore
import app.logging.FeedbackManager
import app.logging.LogHelper
import app.net.retry.ApiResponse
import app.resources3.ResourceUtils
import config.AppConfig
import config.ThemeColors

class FraghomewerksFeedback : FragPridaLix3Base() {

    private var phoneHintView: TextView? = null
    private var busyHintView: TextView? = null
    private var firstQuestionView: TextView? = null
    private var secondQuestionView: TextView? = null
    private var thirdQuestionView: TextView? = null
    private var skipButton: TextView? = null
    /**
     * View references stay null until initView fills them from rootView; nextButton has no null
     * check in bindSlots or updateTheme.
     */
    private var nextButton: Button? = null
    private var gifView: GifView? = null
    private var messageDialog: MessageDialog? = null
    private var phoneEdit: EditText? = null
    private var nameEdit: EditText? = null
    private var emailEdit: EditText? = null
    private var firstYesRadio: RadioButton? = null
    private var firstNoRadio: RadioButton? = null
    private var secondYesRadio: RadioButton? = null
    private var secondNoRadio: RadioButton? = null
    private var thirdYesRadio: RadioButton? = null
    private var thirdNoRadio: RadioButton? = null
    private var backLayout: RelativeLayout? = null
    private var callIcon: ImageView? = null
    private var userTipsView: TextView? = null
    private var userMsgLayout: LinearLayout? = null
    private var thirdGroup: RadioGroup? = null
    private var secondGroup: RadioGroup? = null
    private var firstGroup: RadioGroup? = null
    private var versionTag: String? = "version1"
    /**
     * Stops call dialogs from stacking: showCallDialog sets it to true after showing, and the
     * dismiss listener sets it back to false.
     */
    private var callDialogShowing = false

    /**
     * Used for the tel: URI and to find the clickable range in the hint text; the call dialog text
     * in showCallDialog is a separate literal and does not follow changes here.
     */
    private val supportPhone: String = "1-800-555-0199"
    /**
     * Each question string is shown in its own view and also copied into the uploaded feedback
     * description, so editing one changes both.
     */
    private val firstQuestion: String = "1.Is there a click sound after pressing POWER button for 3 seconds?"
    private val secondQuestion: String =
        "2.Have you paired the grill and switch by long pressing the LIGHT button for 8 seconds until main light flashing?"
    private val thirdQuestion: String =
        "3.Have you long press MICROPHONE button until orange light flashing and hear \"now in set up mode\"?"

    /**
     * Both parameters are ignored; the dialog is closed but the field keeps it, and the next
     * showMessageDialog call clears it.
     */
    private fun dismissMessageDialog(feedback: FraghomewerksFeedback, v: View) {
        messageDialog?.dismiss()
    }

    /**
     * Replaces any dialog already showing. With a null context it returns after closing the old
     * one, so nothing is shown. The dialog cannot be cancelled by back or by touching outside, so
     * only its button closes it.
     */
    private fun showMessageDialog(context: Context?, message: String, buttonText: String) {
        if (messageDialog != null && messageDialog?.isShowing == true) {
            messageDialog?.dismiss()
            messageDialog = null
        }
        if (context == null) {
            return
        }
        messageDialog = MessageDialog(context, R.style.CustomDialog)
        messageDialog?.show()
        messageDialog?.setTitleText("")
        messageDialog?.setMessageText(message)
        messageDialog?.setSingleButtonTextWithColor(buttonText, ThemeColors.accentColor)
        messageDialog?.setTwoButtonMode(false)
        messageDialog?.setCanceledOnTouchOutside(false)
        messageDialog?.setCancelable(false)
        messageDialog?.setMessageClickListener { v -> dismissMessageDialog(this, v) }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; any
     * exception, such as no activity to handle the intent, is printed and swallowed.
     */
    private fun dialSupportPhone(feedback: FraghomewerksFeedback) {
        try {
            val intent = Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:${feedback.supportPhone}")
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            feedback.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCallDialogDismissed(feedback: FraghomewerksFeedback, dialog: DialogInterface) {
        feedback.callDialogShowing = false
    }

    /**
     * Returns without effect if a dialog is already up or the fragment has no activity.
     */
    private fun showCallDialog() {
        if (callDialogShowing) return
        if (activity == null) return
        val dialog = CallDialog(requireActivity())
        dialog.setTexts(
            "180 0555 0199",
            "Cancel",
            "Call"
        )
        dialog.setOnConfirmListener { dialSupportPhone(this) }
        dialog.show()
        // The dismiss listener is attached after show(), and the flag is set last; closing the
        // dialog by either button or by cancelling resets it.
        dialog.setOnDismissListener { onCallDialogDismissed(this, it) }
        callDialogShowing = true
    }

    private fun onCallIconClicked(feedback: FraghomewerksFeedback, v: View) {
        feedback.showCallDialog()
    }

    /**
     * The three group handlers ignore their arguments; any change re-evaluates all three answers
     * together.
     */
    private fun onFirstGroupChanged(feedback: FraghomewerksFeedback, group: RadioGroup, checkedId: Int) {
        feedback.updateTipsVisibility()
    }

    private fun onSecondGroupChanged(feedback: FraghomewerksFeedback, group: RadioGroup, checkedId: Int) {
        feedback.updateTipsVisibility()
    }

    private fun onThirdGroupChanged(feedback: FraghomewerksFeedback, group: RadioGroup, checkedId: Int) {
        feedback.updateTipsVisibility()
    }

    private fun onBackLayoutClicked(feedback: FraghomewerksFeedback, v: View) {
        FragmentNavigator.popTopFragment(feedback.activity)
    }

    /**
     * Skip finishes the whole host activity, while back only pops the top fragment.
     */
    private fun onSkipClicked(feedback: FraghomewerksFeedback, v: View) {
        feedback.activity?.finish()
    }

    private fun onNextClicked(feedback: FraghomewerksFeedback, v: View) {
        if (AppConfig.useFreshdeskSolutions) {
            // Pick the troubleshooting article matching the answers
            val articleId: String
            if (feedback.firstYesRadio?.isChecked == true) {
                if (feedback.secondYesRadio?.isChecked == true) {
                    articleId = if (feedback.thirdYesRadio?.isChecked == true) "72000558431" else "72000558419"
                } else {
                    articleId = if (feedback.thirdYesRadio?.isChecked == true) "72000558430" else "72000558428"
                }
            } else {
                articleId = "72000558429"
            }
            val articleUrl = String.format("https://helpdesk.example/support/solutions/articles/%s?from_type=app", articleId)
            val feedbackFragment = FragFreshdeskFragment()
            feedbackFragment.setTitle("solutions")
            feedbackFragment.setUrl(articleUrl)
            feedbackFragment.setBackEnabled(true)
            feedbackFragment.setSkipButton(true, ResourceUtils.getString("alexa_Skip"))
            feedbackFragment.setShareEnabled(false)
            feedbackFragment.setFeedbackEnabled(false)
            (feedback.activity as LinkDeviceAddActivity).replaceFragment(feedbackFragment, true)
            return
        }
        // When all three answers are yes, the flow moves on without reading or checking the
        // contact fields.
        if (feedback.firstYesRadio?.isChecked == true &&
            feedback.secondYesRadio?.isChecked == true &&
            feedback.thirdYesRadio?.isChecked == true
        ) {
            val confirmFragment = FraghomewerksFeedbackConfirm()
            (feedback.activity as LinkDeviceAddActivity).replaceFragment(confirmFragment, true)
            return
        }
        val phone = feedback.phoneEdit?.text.toString()
        val name = feedback.nameEdit?.text.toString()
        val email = feedback.emailEdit?.text.toString()
        // Fields are checked in the order name, email, phone, and only the first failure is
        // reported. Trimming removes every character up to a space, so "   " becomes "" and is
        // rejected. Email is only checked for being non-blank.
        if (name.isNullOrEmpty() || TextUtils.isEmpty(name.trim { it <= ' ' })) {
            feedback.showMessageDialog(
                feedback.activity,
                ResourceUtils.getString("Please enter a valid name."),
                ResourceUtils.getString("setting_Confirm")
            )
            return
        }
        if (email.isNullOrEmpty() || TextUtils.isEmpty(email.trim { it <= ' ' })) {
            feedback.showMessageDialog(
                feedback.activity,
                ResourceUtils.getString("Please enter a valid email address."),
                ResourceUtils.getString("setting_Confirm")
            )
            return
        }
        if (phone.isNullOrEmpty() || TextUtils.isEmpty(phone.trim { it <= ' ' })) {
            feedback.showMessageDialog(
                feedback.activity,
                ResourceUtils.getString("Please enter a valid Telephone."),
                ResourceUtils.getString("setting_Confirm")
            )
            return
        }
        feedback.submitFeedback()
    }

    /**
     * The lock is this fragment instance.
     */
    @Synchronized
    private fun submitFeedback() {
        // Both upload callbacks dismiss the loading view, so it is shown only while a result is
        // pending.
        showLoadingView()
        val item = LogInfoItem()
        item.feedback_type = "FeedbackDebug"
        item.issueType = "custom_feedback"
        item.actionType = "feedback"
        item.custom = true
        item.filePath = LogHelper.logsDirectory

        // Questions and answers are joined with HTML <br> and bold tags, while contact lines use
        // plain newlines. A question with neither radio checked gets no answer line. For example,
        // yes/no/unanswered appends "<br><b>Yes</b>" after the first question, "<br><b>No</b>"
        // after the second, and nothing after the third.
        if (AppConfig.includeFeedbackDetails) {
            val name = nameEdit?.text.toString()
            val email = emailEdit?.text.toString()
            val phone = phoneEdit?.text.toString()
            val desc = StringBuffer()
            desc.append("<br>$firstQuestion")
            if (firstYesRadio?.isChecked == true) {
                desc.append("<br><b>Yes</b>")
            } else if (firstNoRadio?.isChecked == true) {
                desc.append("<br><b>No</b>")
            }
            desc.append("<br>$secondQuestion")
            if (secondYesRadio?.isChecked == true) {
                desc.append("<br><b>Yes</b>")
            } else if (secondNoRadio?.isChecked == true) {
                desc.append("<br><b>No</b>")
            }
            desc.append("<br>$thirdQuestion")
            if (thirdYesRadio?.isChecked == true) {
                desc.append("<br><b>Yes</b>")
            } else if (thirdNoRadio?.isChecked == true) {
                desc.append("<br><b>No</b>")
            }
            // Contact lines are added only when non-empty; a field with only whitespace still
            // passes this check.
            if (!TextUtils.isEmpty(name)) {
                desc.append("\nName: $name")
            }
            if (!TextUtils.isEmpty(email)) {
                desc.append("\nEmail: $email")
            }
            if (!TextUtils.isEmpty(phone)) {
                desc.append("\nPhone: $phone")
            }
            item.desc = desc.toString()
        }

        // On both outcomes the activity is finished; on failure the item is first handed to
        // FeedbackLogStore.saveLog.
        FeedbackManager.getInstance().uploadLogs(item, object : FeedbackManager.UploadCallback {
            override fun onFailure(e: Exception) {
                Log.i("AALLL", "e=$e")
                e.printStackTrace()
                FeedbackLogStore.getInstance().saveLog(item)
                dismissLoadingView()
                activity?.finish()
            }

            override fun onSuccess(resultBean: ApiResponse) {
                Log.i("AALLL", "body=" + resultBean.body)
                dismissLoadingView()
                activity?.finish()
            }
        })
    }

    /**
     * Does nothing in article mode. Otherwise the contact form shows unless all three yes radios
     * are checked. For example, yes/yes/no shows the form and hides the tips, and yes/yes/yes
     * shows the tips and hides the form.
     */
    fun updateTipsVisibility() {
        if (AppConfig.useFreshdeskSolutions) {
            return
        }
        if (firstYesRadio?.isChecked != true
            || secondYesRadio?.isChecked != true
            || thirdYesRadio?.isChecked != true
        ) {
            userTipsView?.visibility = View.GONE
            userMsgLayout?.visibility = View.VISIBLE
        } else {
            userTipsView?.visibility = View.VISIBLE
            userMsgLayout?.visibility = View.GONE
        }
    }

    /**
     * Needs initView to have run: nextButton and phoneHintView are dereferenced with !!. The Next
     * background is a wrapped copy of alexa_button1, tinted with a state list built from
     * progressColor and seekBarColor.
     */
    private fun updateTheme() {
        skipButton?.let { it.setTextColor(ThemeColors.accentColor) }
        skipButton?.let { it.text = ResourceUtils.getString("alexa_Skip") }
        nextButton!!.text = ResourceUtils.getString("Next")
        phoneHintView!!.setTextColor(ThemeColors.titleTextColor)
        nextButton!!.background = ResourceUtils.tintDrawable(
            ResourceUtils.wrapDrawable(
                WAApplication.instance!!.resources.getDrawable(
                    R.drawable.alexa_button1
                )
            ), ResourceUtils.createColorStateList(
                ThemeColors.progressColor, ThemeColors.seekBarColor
            )
        )
        nextButton!!.setTextColor(ThemeColors.menuTextColor)
        val callIconView = callIcon
        if (callIconView != null) {
            callIconView.setImageDrawable(ResourceUtils.getDrawable("icon_call_phone"))
        }
    }

    /**
     * Each listener passes this fragment to its handler. Optional views are guarded with let, but
     * nextButton must be present in the layout.
     */
    override fun bindSlots() {
        backLayout?.let { it.setOnClickListener { v -> onBackLayoutClicked(this, v) } }
        skipButton?.let { it.setOnClickListener { v -> onSkipClicked(this, v) } }
        nextButton!!.setOnClickListener { v -> onNextClicked(this, v) }
        callIcon?.let { it.setOnClickListener { v -> onCallIconClicked(this, v) } }
        firstGroup?.let {
            it.setOnCheckedChangeListener { group, checkedId -> onFirstGroupChanged(this, group, checkedId) }
        }
        secondGroup?.let {
            it.setOnCheckedChangeListener { group, checkedId -> onSecondGroupChanged(this, group, checkedId) }
        }
        thirdGroup?.let {
            it.setOnCheckedChangeListener { group, checkedId -> onThirdGroupChanged(this, group, checkedId) }
        }
    }

    /**
     * The base setup runs before the theme colours and texts are applied.
     */
    override fun initUtils() {
        super.initUtils()
        updateTheme()
    }

    override fun initView() {
        phoneHintView = rootView.findViewById(R.id.vtv1)
        busyHintView = rootView.findViewById(R.id.vtv2)
        firstQuestionView = rootView.findViewById(R.id.vtv3)
        secondQuestionView = rootView.findViewById(R.id.vtv4)
        thirdQuestionView = rootView.findViewById(R.id.vtv5)
        skipButton = rootView.findViewById(R.id.btn_skip)
        nextButton = rootView.findViewById(R.id.vbtn1)
        gifView = rootView.findViewById(R.id.gif)
        phoneEdit = rootView.findViewById(R.id.ed_phone)
        nameEdit = rootView.findViewById(R.id.ed_name)
        emailEdit = rootView.findViewById(R.id.ed_email)
        firstYesRadio = rootView.findViewById(R.id.rb1)
        firstNoRadio = rootView.findViewById(R.id.rb2)
        secondYesRadio = rootView.findViewById(R.id.rb3)
        secondNoRadio = rootView.findViewById(R.id.rb4)
        thirdYesRadio = rootView.findViewById(R.id.rb5)
        thirdNoRadio = rootView.findViewById(R.id.rb6)
        backLayout = rootView.findViewById(R.id.vback_rl)
        callIcon = rootView.findViewById(R.id.iv_call)
        userTipsView = rootView.findViewById(R.id.user_tips)
        userMsgLayout = rootView.findViewById(R.id.usermsg_ll)
        thirdGroup = rootView.findViewById(R.id.rg_group_thr)
        secondGroup = rootView.findViewById(R.id.rg_group_two)
        firstGroup = rootView.findViewById(R.id.rg_group_one)

        // The span colours the number in the accent colour with no underline, and a tap on it
        // opens the same call dialog as the call icon.
        val callSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                this@FraghomewerksFeedback.showCallDialog()
            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.color = ThemeColors.accentColor
                textPaint.isUnderlineText = false
            }
        }
        val hintText = String.format("Please call our customer service department at %s, 7:30am - 4:30pm, CST, Monday – Friday", supportPhone)
        val spannable = SpannableString(hintText)
        // The range comes from searching the formatted text, so supportPhone must still appear
        // through the %s. Here the prefix "Please call our customer service department at " is 47
        // characters, so the span covers 47 to 61 for the 14-character number.
        spannable.setSpan(
            callSpan,
            hintText.indexOf(supportPhone),
            hintText.indexOf(supportPhone) + supportPhone.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the ClickableSpan gets no taps; the transparent highlight
        // hides the press highlight.
        phoneHintView?.setMovementMethod(LinkMovementMethod.getInstance())
        phoneHintView?.setHighlightColor(Color.TRANSPARENT)
        phoneHintView?.text = spannable
        busyHintView?.text =
            "if not at above working time, or the line is busy,please drop us your below information and we'll call or email back when receiving your message:"
        firstQuestionView?.text = firstQuestion
        secondQuestionView?.text = secondQuestion
        thirdQuestionView?.text = thirdQuestion
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Pan mode moves the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        // rootView is kept across onCreateView calls, so the view is inflated and wired only once
        // and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_home_werks_step7, null)
            initView()
            bindSlots()
            initUtils()
        }
        return rootView
    }
}
