/*
 * Shows the error page of the firmware update flow for a faulty device: a tinted error image, a
 * message whose "contact us" part is a tappable link, and a Done button. onCreateView inflates a
 * tablet or phone layout into rootView and then runs initView, bindSlots and initUtils in that
 * order. initView looks up the view fields that the later steps use, so those steps would find
 * nulls if they ran first. The link opens FeedbackActivity with the device uuid taken from the
 * hosting DeviceUpgradeActivity, and Done calls finishUpgradeActivity.
 */
package com.zentalia.ota.flow2

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.zentalia.ota.view.BaseOTAFragment
import com.zentalia.ota.view.DeviceUpgradeActivity
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.zalsabex.font.LPFontUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.view.pagesmsccontent.FeedbackActivity
import config.ThemeColors

class OTA2FlashNotEnoughFragment : BaseOTAFragment(), ViewAdapter {
    private var rootView: View? = null
    private var img_error: ImageView? = null
    private var tv_error: TextView? = null
    private var tv_hint: TextView? = null
    private var btn_done: Button? = null

    private var deviceUuid: String = ""

    fun initView() {
        img_error = rootView?.findViewById(R.id.img_error)
        tv_error = rootView?.findViewById(R.id.tv_error)
        tv_hint = rootView?.findViewById(R.id.tv_error_hint)
        btn_done = rootView?.findViewById(R.id.btn_done)
        // If the host is not a DeviceUpgradeActivity or it has no device, the uuid falls back to
        // an empty string, and that empty string is what the feedback intent carries.
        deviceUuid = (activity as? DeviceUpgradeActivity)?.getDevice()?.uuid ?: ""
        setHeaderTitle(rootView, ResourceUtils.getString(""))

        tv_error?.text = ResourceUtils.getString("newadddevice_Device_is_faulty")
        this.tv_hint?.apply {
            val strs = arrayOf(ResourceUtils.getString("NewDeviceList_contact_us"))
            val content = ResourceUtils.getString("newadddevice_Your_device_is_faulty_and_won_t_update_to_the_latest_firmware__Please_contact_us_for_a_replacement_")
            val helper = ClickableSpanHelper().apply {
                setText(content)
                setUnderline(false)
                // Each string in strs is marked as a link inside content in the selected text
                // colour, and the lambda passed to applyMultiSpans receives the index that
                // onFeedbackLinkClick compares with 0.
                setTexts(strs, ThemeColors.selectedTextColor)
            }
            helper.applyMultiSpans {
                onFeedbackLinkClick(this, this@OTA2FlashNotEnoughFragment, it)
            }
            text = helper.spannable
            // A transparent highlight colour means tapping the link does not leave a coloured
            // block behind it.
            highlightColor = Color.TRANSPARENT
            // applyStyles later sets the hint colour again, because initUtils runs after initView,
            // so the hint ends up in hintTextColor.
            setTextColor(ThemeColors.cardBackgroundColor)
            // getDimension already returns pixels, so the size is not scaled a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension(R.dimen.font_16))
            // Clickable spans only receive taps with LinkMovementMethod; without it the link is
            // drawn but does nothing.
            movementMethod = LinkMovementMethod.getInstance()
        }
        btn_done?.text = ResourceUtils.getString("devicelist_Done")
    }
    fun bindSlots() {
        btn_done?.setOnClickListener { onDoneClick(this, it) }
    }

    private fun onFeedbackLinkClick(tv: TextView, fragment: OTA2FlashNotEnoughFragment, index: Int) {
        // Index 0 is the "contact us" link, which opens the feedback screen
        if (index == 0) {
            val intent = Intent(tv.context, FeedbackActivity::class.java)
            intent.putExtra("HW_Error_Device_UUID", fragment.deviceUuid)
            tv.context.startActivity(intent)
        }
    }

    private fun onDoneClick(fragment: OTA2FlashNotEnoughFragment, view: View) {
        fragment.finishUpgradeActivity()
    }

    fun initUtils() {
        applyStyles()
        setStatusBarPadding(rootView)
        applyDarkBackground(rootView)
    }

    fun applyStyles() {
        LPFontUtils.getInstance().applyTextStyle(tv_error, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title)
        LPFontUtils.getInstance().applyTextStyle(tv_hint, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        LPFontUtils.getInstance().applyTextStyle(btn_done, LPFontUtils.LP_Enum_Text_Type.Text_Button)

        this.tv_error?.setTextColor(ThemeColors.titleTextColor)
        this.tv_hint?.setTextColor(ThemeColors.hintTextColor)
        
        // The layout's own image stays in place when no tinted drawable comes back.
        ResourceUtils.getTintedDrawable("deviceaddflow_addfail_001_an_2", ThemeColors.playerAccentColor)?.also {
            img_error?.setImageDrawable(it)
        }

        val colorStateList = ResourceUtils.createColorStateList(
            ThemeColors.progressColor, ThemeColors.seekBarColor
        )
        // When createColorStateList returns null, the button keeps the wrapped drawable without
        // any tint.
        var d = ResourceUtils.wrapDrawable(resources.getDrawable(R.drawable.btn_background))
            if (colorStateList != null) {
                d = ResourceUtils.tintDrawable(d, colorStateList)
            }
            d?.apply {
                // The bounds are set to the drawable's minimum size before it becomes the button
                // background.
                setBounds(0, 0, minimumWidth, minimumHeight)
                btn_done?.background = d
                btn_done?.setTextColor(ThemeColors.menuTextColor)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with no parent, so its root is not attached here and is returned
        // to the fragment as is.
        rootView = inflater.inflate(
            if (TabletUtils.isSupported()) R.layout.fragment_ota_2_flash_not_enough_tablet
            else R.layout.fragment_ota_2_flash_not_enough, null
        )

        initView()
        bindSlots()
        initUtils()

        return rootView
    }

    override fun getAdaptRootView(): View? {
        // Before onCreateView has run, rootView is null, so this returns null.
        return rootView?.findViewById(R.id.contentContainer)
    }
}
