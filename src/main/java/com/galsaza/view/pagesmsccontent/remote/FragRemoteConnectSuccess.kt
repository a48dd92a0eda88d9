/*
 * Shows the screen confirming that a remote has paired with a device, and sends a pairing report
 * for analytics. onCreateView inflates the layout, then runs initView, bindSlots and initUtils in
 * that order. initView fills the logo, label and button from the fragment's data, then builds and
 * sends the pairing report. The remote status must be set before the view is created for the
 * report to carry its fields. Both the done button and the back key go through onBackKeyDown,
 * which posts a RemoteControlEventItem on EventBus.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.analytics.TrackReporter
import app.device.DeviceHelper
import app.resources3.ResourceUtils
import firmware.FirmwareNameHelper
import com.galsaza.AudioPro.R
import com.galsaza.model.DataFragInfo
import com.galsaza.presenter.autotrack.RemotePairingSituationItem
import com.galsaza.utils.TouchUtils
import com.galsaza.utils.device.DeviceSettingsHelper
import config.ThemeColors
import org.greenrobot.eventbus.EventBus

class FragRemoteConnectSuccess: FragRemoteBase() {
    private var logoView : ImageView? = null
    private var labelView : TextView? = null
    private var doneButton : Button? = null
    private var remoteStatus: RemoteBleHIDStatus? = null
    private var remoteDevItem: LPRemoteDevItem? = null

    /**
     * Sends the done button through the back path, so both ways out post the same status-update
     * event.
     */
    private fun onDoneClick(v : View) {
        onBackKeyDown()
    }

    /**
     * Fills a RemotePairingSituationItem from the device firmware, the group uuid and the remote
     * status, then hands it to TrackReporter. The stored pairing record for this group is cleared
     * along the way, so each report drains it. A missing mac, rssi or error becomes an empty
     * string.
     */
    private fun reportPairingStatus() {
        val item = RemotePairingSituationItem()
        val firmware = FirmwareNameHelper.getFirmwareName(getDataFragInfo()?.deviceItem?.devStatus?.firmware)
        item.firmware = firmware
        val mac = remoteStatus?.mac ?: ""
        item.mac = mac
        val local = RemoteLocalSharedP
        val uuid = DeviceHelper.getInstance().groupUuid(getDataFragInfo()?.deviceItem?.uuid)
        // Read the stored failed-pairing count before the stored pairing record is cleared
        val isStatus = local.getPairingStatus(uuid)
        val failTimes = isStatus?.failed_pairing_times
        local.setPairingUuid(DeviceHelper.getInstance().groupUuid(getDataFragInfo()?.deviceItem?.uuid))
        local.clearPairing()
        item.type = if ((failTimes ?: 0) > 0) RemoteConstants.successType() else RemoteConstants.successType()
        val uuid2 = DeviceHelper.getInstance().groupUuid(getDataFragInfo()?.deviceItem?.uuid)
        item.uuid = uuid2
        val rssiValue = remoteStatus?.rssi ?: ""
        item.rssi = rssiValue
        val errValue = remoteStatus?.error?.toString() ?: ""
        item.error = errValue
        TrackReporter.getInstance().reportRemotePairing(item)
    }

    override fun bindSlots() {
        super.bindSlots()
        // Runs after initView in onCreateView, so doneButton has already been looked up when the
        // click effect is attached.
        TouchUtils.setClickEffect(doneButton) { onDoneClick(it) }
    }

    override fun initUtils() {
        super.initUtils()
    }

    /**
     * Dereferences rootView with !!, so it must run only after inflation. It ends by calling
     * reportPairingStatus, so every view creation sends one report.
     */
    override fun initView() {
        super.initView()
        logoView = rootView!!.findViewById<ImageView>(R.id.iv_logo)
        labelView = rootView!!.findViewById<TextView>(R.id.tv_label1)
        doneButton = rootView!!.findViewById<Button>(R.id.btn_done)

        logoView?.apply {
            val colorNumber = getDataFragInfo()?.deviceItem?.devStatus?.ModuleColorNumber
            // A device image is looked up only when a module color number exists. With no number,
            // or no image found, the generic success icon is used.
            val imageInfo = if (colorNumber != null) {
                DeviceSettingsHelper.getDeviceImage(getDataFragInfo()?.deviceItem?.project, colorNumber)
            } else {
                null
            }
            if (imageInfo != null) {
                val drawable = ResourceUtils.getDrawable(imageInfo.remote_info?.connect_success)
                setImageDrawable(drawable)
            } else {
                val drawable = ResourceUtils.getDrawable("icon_mini_remote_connect_success")
                setImageDrawable(drawable)
            }
        }
        labelView?.apply {
            text = ResourceUtils.getString("NewDeviceList_Your_device_is_connected_to_remote_successfully")
            setTextColor(ThemeColors.cardBackgroundColor)
        }
        doneButton?.apply {
            // The setup flow shows the done text and the add flow shows the next text; any other
            // type keeps the layout's own text.
            if (getDataFragInfo()?.type == DataFragInfo.typeSetup()) {
                text = ResourceUtils.getString("setting_Done")
            } else if (getDataFragInfo()?.type == DataFragInfo.typeAdd()) {
                text = ResourceUtils.getString("newadddevice_Next")
            }
            setTextColor(ThemeColors.menuTextColor)
            background = ResourceUtils.getBackgroundDrawable("btn_background")
        }
        reportPairingStatus()
    }

    /**
     * Base back handling runs first, then the event is posted. Because toString is called on a
     * nullable uuid, a missing uuid is sent as the text "null".
     */
    override fun onBackKeyDown() {
        super.onBackKeyDown()
        val item = RemoteControlEventItem()
        item.uuid = getDataFragInfo()?.deviceItem?.uuid.toString()
        item.msg = "update remote connect status"
        EventBus.getDefault().post(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated only once per instance. A recreated view reuses rootView but
        // still reruns initView, so another report is sent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_remote_connect_success, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    /**
     * Must be called before onCreateView, or the report built in initView goes out with empty mac,
     * rssi and error.
     */
    fun setRemoteStatus(remoteStatus: RemoteBleHIDStatus?) {
        this.remoteStatus = remoteStatus
    }

    fun setRemoteDevItem(lpRemoteDevItem: LPRemoteDevItem?) {
        remoteDevItem = lpRemoteDevItem
    }
}
