/*
 * Shows the screen reached when a firmware update finished but the device could not be found
 * afterwards, and lets the user either leave the upgrade flow or start a discovery repair. The
 * caller sets the device id, IP and troubleshoot mode through the setters before onCreateView,
 * because initView reads troubleshootMode once to choose the hint text, the first button's label
 * and whether Done is shown. onCreateView inflates the phone or tablet layout, then initView finds
 * the views, bindSlots wires the clicks and initUtils styles them. Repair outcomes come back
 * through messageHandler, which ends the upgrade activity when a message's what equals
 * requestCode.
 */
package com.zentalia.ota.flow2

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.analytics.TrackReporter
import app.device.DeviceHelper
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.zentalia.ota.view.BaseOTAFragment
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.zalsabex.font.LPFontUtils
import com.galsaza.AudioPro.R
import com.galsaza.AudioPro.R.id as ViewIds
import com.galsaza.model.DeviceItem
import com.galsaza.service.errordevice.ErrorDeviceManager
import com.galsaza.view.pagesmsccontent.devicerepair.DeviceRepairDialog
import com.galsaza.view.pagesmsccontent.devicerepair.RepairListener
import config.ThemeColors

class OTA2DeviceNotFoundFragment : BaseOTAFragment(), ViewAdapter {

    private var rootView: View? = null

    private var errorImage: android.widget.ImageView? = null

    private var titleText: TextView? = null

    private var hintText: TextView? = null

    private var doneButton: Button? = null

    private var troubleshootButton: Button? = null

    /**
     * Read by initView and by the first button's click; set it before the view is created, because
     * initView reads it only once and the labels do not change afterwards.
     */
    private var troubleshootMode = false

    /**
     * Looked up in ErrorDeviceManager by showRepairDialog; if no entry exists, it is converted
     * into the group uuid and the uuid urn of a new placeholder item.
     */
    private var deviceId: String? = ""

    /**
     * Copied into the placeholder's IP only when ErrorDeviceManager has no entry for deviceId.
     */
    private var deviceIp: String? = ""

    /**
     * The what value that both repair callbacks send; messageHandler ignores messages with any
     * other what.
     */
    private val requestCode = 1

    /**
     * Both repair outcomes, result and cancel, arrive here as the same message, so either one ends
     * the upgrade activity in the same way.
     */
    private var messageHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == getRequestCode()) {
                finishUpgradeActivity()
            }
        }
    }

    private fun showRepairDialog() {
        val activity = activity
        // Without an activity there is nothing to host the dialog, so the upgrade activity is
        // finished instead.
        if (activity == null) {
            finishUpgradeActivity()
            return
        }
        val manager = ErrorDeviceManager.getInstance()
        var deviceItem = manager.getDevice(deviceId)
        if (deviceItem == null) {
            // Build a placeholder item so the repair flow can still target this device
            deviceItem = DeviceItem().apply {
                devStatus.uuid = DeviceHelper.getInstance().groupUuid(deviceId)
                uuid = DeviceHelper.getInstance().toUuidUrn(deviceId)
                IP = deviceIp
            }
            // The placeholder is stored under its uuid urn, not under the raw deviceId it was
            // built from.
            manager.addDevice(deviceItem.uuid, deviceItem)
        }
        val repairDialog = DeviceRepairDialog(requireActivity())
        repairDialog.deviceItem = deviceItem
        repairDialog.setRepairInProgress(true)
        repairDialog.setRecoverId(TrackReporter.getInstance().otaActionId)
        repairDialog.cancelable = false
        // A result and a cancel both post requestCode, so the dialog's outcome does not change
        // what this screen does next.
        repairDialog.secondCallback = object : RepairListener {
            override fun onResult(data: Any?) {
                messageHandler?.sendEmptyMessage(getRequestCode())
            }

            override fun onCancel() {
                messageHandler?.sendEmptyMessage(getRequestCode())
            }
        }
        repairDialog.dismissDialog()
    }

    fun getRequestCode(): Int {
        return requestCode
    }

    fun applyTheme() {
        val utils = LPFontUtils.getInstance()
        utils.applyTextStyle(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title)
        utils.applyTextStyle(hintText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal)
        utils.applyTextStyle(troubleshootButton, LPFontUtils.LP_Enum_Text_Type.Text_Button)
        utils.applyTextStyle(doneButton, LPFontUtils.LP_Enum_Text_Type.Text_Button)
        titleText?.setTextColor(ThemeColors.titleTextColor)
        hintText?.setTextColor(ThemeColors.hintTextColor)
        ResourceUtils.getDrawable("deviceaddflow_addsuccess_device_not_found", ThemeColors.playerAccentColor)?.let {
            errorImage?.setImageDrawable(it)
        }
        val colorList = ResourceUtils.getColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        var background = ResourceUtils.mutateDrawable(resources.getDrawable(R.drawable.btn_background))
        // The button background is tinted only when a colour state list is available; its bounds
        // are then set from the drawable's minimum size.
        if (colorList != null) {
            background = ResourceUtils.tintDrawable(background, colorList)
        }
        if (background != null) {
            background.setBounds(0, 0, background.minimumWidth, background.minimumHeight)
            troubleshootButton?.setBackground(background)
            troubleshootButton?.setTextColor(ThemeColors.menuTextColor)
        }
        // Done gets no background, so it shows as plain text next to the filled first button.
        doneButton?.setBackground(null)
        doneButton?.setTextColor(ThemeColors.selectedTextColor)
    }

    fun setTroubleshootMode(troubleshoot: Boolean) {
        troubleshootMode = troubleshoot
    }

    fun setDeviceIp(ip: String?) {
        deviceIp = ip
    }

    fun setDeviceId(id: String?) {
        deviceId = id
    }

    /**
     * In troubleshoot mode the first button opens the repair dialog; otherwise it is labelled Done
     * and only finishes, which matches the labels initView chose.
     */
    fun bindSlots() {
        troubleshootButton?.setOnClickListener {
            if (troubleshootMode) {
                showRepairDialog()
            } else {
                finishUpgradeActivity()
            }
        }
        doneButton?.setOnClickListener { finishUpgradeActivity() }
    }

    /**
     * Points ViewAdapter at the content container inside the inflated layout; it returns null
     * until onCreateView has assigned rootView.
     */
    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(ViewIds.contentContainer)
    }

    /**
     * Must run after initView, because applyTheme styles the view fields that initView fills.
     */
    fun initUtils() {
        applyTheme()
        setStatusBarPadding(rootView)
        applyDarkBackground(rootView)
    }

    fun initView() {
        errorImage = rootView?.findViewById(ViewIds.img_error)
        titleText = rootView?.findViewById(ViewIds.tv_error)
        hintText = rootView?.findViewById(ViewIds.tv_error_hint)
        doneButton = rootView?.findViewById(ViewIds.btn_done)
        troubleshootButton = rootView?.findViewById(ViewIds.btn_troubleshoot)
        setHeaderTitle(rootView, ResourceUtils.getString(""))
        titleText?.text = ResourceUtils.getString("newadddevice_Device_Not_Found")
        // The hint tells the user to use the troubleshoot button in troubleshoot mode, and to
        // restart the device and router otherwise.
        hintText?.text = if (troubleshootMode) {
            ResourceUtils.getString("newadddevice_Your_device_has_been_updated_to_the_latest_firmware__but_the_app_is_unable_to_find_it__To_resolve_this_issue__please_tap_the__Troubleshoot_Device_Discovery__button_")
        } else {
            ResourceUtils.getString("newadddevice_Your_device_has_been_updated_to_the_latest_firmware__but_the_app_is_unable_to_find_it__To_resolve_this_issue__kindly_restart_both_your_device_and_the_router_")
        }
        troubleshootButton?.visibility = View.VISIBLE
        troubleshootButton?.text = if (troubleshootMode) {
            ResourceUtils.getString("newadddevice_Troubleshoot_Device_Discovery")
        } else {
            ResourceUtils.getString("devicelist_Done")
        }
        // Done is a separate second button only in troubleshoot mode; otherwise the first button
        // already acts as Done.
        doneButton?.visibility = if (troubleshootMode) View.VISIBLE else View.GONE
        doneButton?.text = ResourceUtils.getString("devicelist_Done")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent; TabletUtils decides between the tablet and phone layouts.
        rootView = inflater.inflate(
            if (TabletUtils.isSupported()) R.layout.fragment_ota_2_device_not_found_tablet
            else R.layout.fragment_ota_2_device_not_found,
            null
        )
        // Order matters: initView assigns the view fields that bindSlots and initUtils then read,
        // and with the order swapped the null-safe calls would silently skip listeners and styles.
        initView()
        bindSlots()
        initUtils()
        return rootView
    }
}
