/*
 * Shows the pairing-failed screen after a remote pair request fails, and records the failure while
 * its view is being built. reportPairingFailure increases the stored failure counters for the
 * player group and sends a tracking event filled from any HID status set through setHidStatus.
 * Retry reopens FragRemoteCantFind with search disabled, which skips its confirm dialog and starts
 * pairing again straight away. Cancel goes through the base back handling. setHidStatus must be
 * called before the view is created for its values to reach the report.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.analytics.TrackReporter
import app.device.DeviceHelper
import com.galsaza.AudioPro.R
import com.galsaza.presenter.autotrack.RemotePairingSituationItem
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import firmware.FirmwareNameHelper
import app.resources3.ResourceUtils

class FragRemoteConnectFailed : FragRemoteBase() {
    private var logoImage: ImageView? = null
    private var label1: TextView? = null
    private var label2: TextView? = null
    private var retryButton: Button? = null
    private var cancelButton: Button? = null

    private var device: LPRemoteDevItem? = null
    /**
     * Supplies the mac, rssi and error fields of the failure report; each becomes an empty string
     * when this is null.
     */
    private var hidStatus: RemoteBleHIDStatus? = null

    override fun initUtils() {
        super.initUtils()
    }

    override fun bindSlots() {
        super.bindSlots()

        TouchUtils.setClickEffect(retryButton) { view -> onRetryClick(view) }
        TouchUtils.setClickEffect(cancelButton) { view -> onCancelClick(view) }
    }

    /**
     * Runs on every onCreateView, so the failure report and the counter increase happen each time
     * the view is created, not once for each failed attempt.
     */
    override fun initView() {
        super.initView()
        logoImage = rootView.findViewById(R.id.iv_logo)
        label1 = rootView.findViewById(R.id.tv_label1)
        label2 = rootView.findViewById(R.id.tv_label2)
        retryButton = rootView.findViewById(R.id.btn_retry)
        cancelButton = rootView.findViewById(R.id.btn_cancel)

        logoImage?.apply {
            setImageDrawable(ResourceUtils.getDrawable("deviceaddflow_addfail_001_an_2"))
        }

        label1?.apply {
            text = ResourceUtils.getString("NewDeviceList_Pairing_failed")
            setTextColor(ThemeColors.cardBackgroundColor)
        }

        label2?.apply {
            text = ResourceUtils.getString("NewDeviceList_Restart__Power_off_then_on__the_WiiM_device_and_repair_it_with_the_remote_")
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(ThemeColors.subtextColor)
        }

        retryButton?.apply {
            text = ResourceUtils.getString("setting_Retry")
            setTextColor(ThemeColors.menuTextColor)
            background = ResourceUtils.getDrawable("btn_background")
        }

        cancelButton?.apply {
            text = ResourceUtils.getString("adddevice_Cancel_setup")
            setTextColor(ThemeColors.accentTintColor)
        }

        reportPairingFailure()
    }

    private fun reportPairingFailure() {
        val avs = RemotePairingSituationItem()
        avs.firmware = FirmwareNameHelper.getFwname(dataFragInfo?.deviceItem?.devStatus?.firmware)
        avs.mac = hidStatus?.mac ?: ""

        val uuid = DeviceHelper.getInstance().groupUuid(dataFragInfo?.deviceItem?.uuid)
        // The counters are increased only when a stored status exists for this grouped uuid. Both
        // the failed count and the always-failed count go up by one before the status is saved
        // back under the same uuid.
        val temp = RemoteLocalSharedP.getPairingStatus(uuid)
        if (temp != null) {
            temp.failed_pairing_times += 1
            temp.failed_always_pairing_times += 1
        }
        RemoteLocalSharedP.savePairingStatus(DeviceHelper.getInstance().groupUuid(dataFragInfo?.deviceItem?.uuid), temp)

        avs.type = if ((temp?.failed_always_pairing_times ?: 0) > 1) RemoteConstants.pairingFailedType() else RemoteConstants.pairingFailedType()
        avs.uuid = DeviceHelper.getInstance().groupUuid(dataFragInfo?.deviceItem?.uuid)
        avs.rssi = hidStatus?.rssi ?: ""
        avs.error = hidStatus?.error?.toString() ?: ""
        TrackReporter.getInstance().reportRemotePairing(avs)
    }

    /**
     * Search is disabled so that the new screen goes straight to proceedPairing and does not ask
     * for confirmation again; without dataFragInfo nothing happens.
     */
    private fun onRetryClick(view: View) {
        val frag = FragRemoteCantFind()
        frag.setDataInfo(dataFragInfo)
        frag.setSearchEnabled(false)
        dataFragInfo?.let { FragmentNavigator.replaceFragmentWithAnim(activity, it.frameId, frag, false, false) }
    }

    private fun onCancelClick(view: View) {
        onBackKeyDown()
    }

    override fun onBackKeyDown() {
        super.onBackKeyDown()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated only once and reused, but initView and bindSlots still run on
        // every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_remote_connect_failed, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    fun setHidStatus(hidStatus: RemoteBleHIDStatus?) {
        this.hidStatus = hidStatus
    }

    fun setDevice(device: LPRemoteDevItem?) {
        this.device = device
    }
}
