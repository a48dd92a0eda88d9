/*
 * Runs the screen that searches for a remote for the device held in dataFragInfo and then hands
 * off to the connecting, connect-failed or can't-find screen. onCreateView calls initView, which
 * styles the labels and then starts three things: the pairing callback via
 * RemoteDevicePairing.setup, an HTTP search, and a fallback check 8000 ms later. Failure replies
 * schedule handleSearchResult, which shows the help labels and counts empty searches. A
 * pair-success reply stops searching and starts pairing. Every delayed check and label update goes
 * through the shared handler, so stopSearching's clear drops all of them at once.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import app.analytics.TrackReporter
import app.device.DeviceHelper
import app.resources3.ResourceUtils
import app.setup.ViewAdapter

import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.EventMessageItem
import com.galsaza.presenter.autotrack.RemotePairingSituationItem
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity

import config.AppConfig
import config.ThemeColors

import firmware.FirmwareNameHelper
import logging.Logger2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragRemoteSearching : FragRemoteBase(), ViewAdapter {
    private var vback: Button? = null
    private var anim_load: SimpleProgressBar? = null
    private var tv_label1: TextView? = null
    private var tv_label2: TextView? = null
    private var tv_label3: TextView? = null
    private var tv_label4: TextView? = null
    private var btn_can_not_find: Button? = null
    private var canNotFindFlag = false

    /**
     * Stops searching first so that no queued check fires after this screen is replaced. The
     * can't-find screen gets the same data, with search disabled and pairing tracking on. Nothing
     * is shown if dataFragInfo is null.
     */
    private fun openCantFindPage(v: View) {
        stopSearching()
        val remoteFind = FragRemoteCantFind()
        remoteFind.setDataInfo(getDataFragInfo())
        remoteFind.setSearchEnabled(false)
        remoteFind.setTrackPairing(true)
        getDataFragInfo()?.let { FragmentNavigator.replaceFragmentWithAnim(getActivity(), it.frameId, remoteFind, false, false) }
    }

    /**
     * The back button goes through onBackKeyDown, the same path as the hardware back key, so both
     * report, stop searching and post the status event.
     */
    override fun bindSlots() {
        super.bindSlots()
        vback?.setOnClickListener { onBackClick(it) }
        TouchUtils.setClickEffect(btn_can_not_find, TouchUtils.OnViewClickListener { openCantFindPage(it) })
    }

    /**
     * After the base handling, pairing state is reset and a fresh search is started, in that
     * order.
     */
    override fun stopRemoteSearch() {
        super.stopRemoteSearch()
        releaseSearchResources()
    }

    override fun getAdaptRootView(): View? = rootView?.findViewById(R.id.contentContainer)

    override fun initUtils() {
        super.initUtils()
    }

    /**
     * The views are looked up and styled before any search starts, so callbacks that toggle the
     * labels find them already set. The can't-find button and the two help labels start hidden
     * until a search comes back empty.
     */
    override fun initView() {
        super.initView()
        vback = rootView.findViewById<Button>(R.id.vback)
        anim_load = rootView.findViewById<SimpleProgressBar>(R.id.anim_load)
        tv_label1 = rootView.findViewById(R.id.tv_label1)
        tv_label2 = rootView.findViewById(R.id.tv_label2)
        tv_label3 = rootView.findViewById(R.id.tv_label3)
        tv_label4 = rootView.findViewById(R.id.tv_label4)
        btn_can_not_find = rootView.findViewById(R.id.btn_can_not_find)
        tv_label1?.apply {
            text = ResourceUtils.getResourceString("NewDeviceList_Searching_for_WiiM_Remote")
            setTextColor(ThemeColors.titleTextColor)
        }
        tv_label2?.apply {
            text = ResourceUtils.getResourceString("NewDeviceList_Keep_your_device_and_remote_close")
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.8f
        }
        tv_label3?.apply {
            text = "1. " + ResourceUtils.getResourceString("NewDeviceList_Take_out_the_battery_and_put_it_back_in_to_reset_the_remote_")
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.8f
        }
        tv_label4?.apply {
            val text1 = ResourceUtils.getResourceString("NewDeviceList_Bluetooth_setting")
            val text2 = ResourceUtils.getResourceString("NewDeviceList_2__Toggle_your_mobile_device_s_Bluetooth_setting_off_and_on_again_to_reset_your_Bluetooth_")
            // The "Bluetooth setting" part of the sentence is a link to the system Bluetooth settings
            text = ClickableSpanHelper().apply {
                setText(text2)
                setTargetText(text1, ThemeColors.selectedTextColor)
                // The font_14 dimension passes through TabletUtils.scaleValue, so the link text
                // follows the tablet scaling.
                setTextSize(TabletUtils.scaleValue(WAApplication.instance.resources.getDimension(R.dimen.font_14)))
                setUnderline(false)
                applySingleSpan { openBluetoothSettings() }
            }.spannable
            // LinkMovementMethod is what makes Android pass taps on the ClickableSpan to it. The
            // transparent highlight stops the tapped link from being painted with a selection
            // colour.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.8f
        }
        // The same theme colour is passed for both entries of the colour state list, so the back
        // icon keeps one tint. The background is replaced only when tinting returns a drawable.
        vback?.apply {
            val d = ResourceUtils.wrapDrawable(WAApplication.appResources.getDrawable(R.drawable.select_icon_menu_back))
            val c = ThemeColors.selectedTextColor
            val tinted = ResourceUtils.tintDrawable(d, ResourceUtils.getColorStateList(c, c))
            tinted?.let { background = it }
        }
        btn_can_not_find?.apply {
            text = ResourceUtils.getResourceString("NewDeviceList_Can_t_Find_Remote")
            setTextColor(ThemeColors.menuTextColor)
            background = ResourceUtils.getNamedDrawable("btn_background")
            setLabelsVisible(false)
        }
        // Only when Wi-Fi setup is skipped, the first-run flag is set and the link flow is
        // prepared before searching.
        if (AppConfig.skipWifiSetup) {
            LinkDeviceAddActivity.firstRunEnabled = true
            prepareLinkFlow()
        }
        // The HTTP search gets a timeout argument of 8. The 8000 ms fallback then retries over
        // HTTP if no new device has appeared by then.
        startRemoteConnect()
        requestRemoteInfo()
        scheduleNoResultCheck(8000)
    }

    /**
     * Returns without starting anything if the fragment has no activity or the device has no IP,
     * so no callback will ever arrive. Only the not-supported and not-found errors schedule a
     * result check 1000 ms later; any other error is ignored.
     */
    private fun startRemoteConnect() {
        val fragActivity = activity ?: return
        val ip = dataFragInfo?.deviceItem?.IP ?: return
        RemoteDevicePairing.setup(ip, fragActivity, object : PairCallback {
            override fun onFailure(err: String) {
                if (TextUtils.equals(err, RemoteDevicePairing.notSupportMsg)) {
                    scheduleResultCheck(1000)
                } else if (TextUtils.equals(err, RemoteDevicePairing.notFoundMsg)) {
                    scheduleResultCheck(1000)
                }
            }

            // Any success text other than pairSuccessMsg is ignored. On a match, the scan and
            // pending checks stop before pairing begins.
            override fun onSuccess(result: String) {
                if (TextUtils.equals(result, RemoteDevicePairing.pairSuccessMsg)) {
                    stopSearching()
                    pairWithRemote()
                }
            }
        })
    }

    private fun requestRemoteInfo() {
        val ip = dataFragInfo?.deviceItem?.IP ?: return
        val fragActivity = activity ?: return
        RemoteDevicePairing.startHttpSearchTimeout(ip, fragActivity, 8)
    }

    private fun scheduleNoResultCheck(delayMs: Long) {
        handler.postDelayed({ checkDeviceNotFound() }, delayMs)
    }

    /**
     * Only acts when newDevices is null or empty; then it repeats the HTTP search on the same IP.
     * It does nothing if the IP is missing.
     */
    private fun checkDeviceNotFound() {
        val list = RemoteDevicePairing.newDevices
        if (list == null || list.isEmpty()) {
            val ip = dataFragInfo?.deviceItem?.IP
            if (ip != null) {
                RemoteDevicePairing.searchHttpRemote(ip)
            }
        }
    }

    private fun scheduleResultCheck(delayMs: Long) {
        handler.postDelayed({ handleSearchResult() }, delayMs)
    }

    /**
     * If newDevices is empty, the help labels are shown. If foundDevices is also empty, the stored
     * no-result counter for the device's group uuid goes up by one, for example 2 becomes 3, and
     * is saved. If new devices exist, the stored pairing status is cleared and the labels are
     * hidden again.
     */
    private fun handleSearchResult() {
        val list = RemoteDevicePairing.newDevices
        if (list == null || list.isEmpty()) {
            setLabelsVisible(true)
            val empty = RemoteDevicePairing.foundDevices == null || RemoteDevicePairing.foundDevices.isEmpty()
            if (empty) {
                // Count searches that ended without any remote found
                val spref = RemoteLocalSharedP
                val deviceHelper = DeviceHelper.getInstance()
                var st = spref.getPairingStatus(deviceHelper.groupUuid(dataFragInfo?.deviceItem?.uuid))
                if (st != null) {
                    st.setNo_search_result_times(st.getNo_search_result_times() + 1)
                }
                spref.savePairingStatus(deviceHelper.groupUuid(dataFragInfo?.deviceItem?.uuid), st)
            }
        } else {
            RemoteLocalSharedP.clearPairingStatus(DeviceHelper.getInstance().groupUuid(dataFragInfo?.deviceItem?.uuid))
            setLabelsVisible(false)
        }
    }

    /**
     * The change is posted to the handler rather than applied directly. That means stopSearching's
     * clear can drop a pending visibility update. INVISIBLE keeps the views' space, so the layout
     * does not shift.
     */
    private fun setLabelsVisible(visible: Boolean) {
        handler?.post {
            btn_can_not_find?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            tv_label3?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            tv_label4?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * The selected device is read once and handed to whichever screen follows. A failure callback
     * and any reply other than "OK" both lead to the failed screen; the comparison ignores case,
     * so "ok" counts as success.
     */
    private fun pairWithRemote() {
        var dev = RemoteDevicePairing.selectedDevice
        val ip = dataFragInfo?.deviceItem?.IP ?: return
        RemoteDevicePairing.startPairing(ip, dev, object : PairCallback {
            override fun onFailure(err: String) {
                showConnectFailed(dev)
            }

            override fun onSuccess(result: String) {
                if ("OK".equals(result, true)) showConnecting(dev) else showConnectFailed(dev)
            }
        })
    }

    /**
     * Passing null removes every pending runnable on the handler: the 8000 ms and 1000 ms checks
     * and any queued label change. The scan is stopped afterwards.
     */
    private fun stopSearching() {
        Logger2.e("UI", RemoteConstants.getTag() + " stop Search Remote")
        handler?.removeCallbacksAndMessages(null)
        RemoteDevicePairing.stopScan()
    }

    /**
     * Opens the system Bluetooth settings screen. startActivity throws ActivityNotFoundException
     * if no app handles the action.
     */
    private fun openBluetoothSettings() {
        val intent = Intent("android.settings.BLUETOOTH_SETTINGS")
        startActivity(intent)
    }

    private fun showConnecting(dev: LPRemoteDevItem?) {
        val remoteConnecting = FragRemoteConnecting()
        remoteConnecting.devItem = dev
        remoteConnecting.setDataInfo(getDataFragInfo())
        getDataFragInfo()?.let { FragmentNavigator.replaceFragmentWithAnim(getActivity(), it.frameId, remoteConnecting, false, false) }
    }

    private fun showConnectFailed(dev: LPRemoteDevItem?) {
        val remoteConnectFailed = FragRemoteConnectFailed()
        remoteConnectFailed.setDataInfo(getDataFragInfo())
        remoteConnectFailed.setDevice(dev)
        getDataFragInfo()?.let { FragmentNavigator.replaceFragmentWithAnim(getActivity(), it.frameId, remoteConnectFailed, false, false) }
    }

    /**
     * A tracking report is sent only when no pairing is under way; its mac, rssi and error are
     * empty strings. The event posted after navigating back carries the uuid as text, so a missing
     * uuid becomes the string "null".
     */
    override fun onBackKeyDown() {
        if (!RemoteDevicePairing.isPairingInProgress()) {
            val pairingSituationItem = RemotePairingSituationItem()
            pairingSituationItem.setFirmware(FirmwareNameHelper.getFwname(dataFragInfo?.deviceItem?.devStatus?.firmware))
            pairingSituationItem.setMac("")
            pairingSituationItem.setType(RemoteConstants.getStateConnected())
            pairingSituationItem.setUuid(DeviceHelper.getInstance().groupUuid(dataFragInfo?.deviceItem?.uuid))
            pairingSituationItem.setRssi("")
            pairingSituationItem.setError("")
            TrackReporter.getInstance().reportRemotePairing(pairingSituationItem)
        }
        handler?.removeCallbacksAndMessages(null)
        stopSearching()
        super.onBackKeyDown()
        val evb = RemoteControlEventItem()
        evb.setUuid(dataFragInfo?.deviceItem?.uuid.toString())
        evb.setMsg("update remote connect status")
        EventBus.getDefault().post(evb)
    }

    /**
     * The layout is inflated only once, and the tablet variant is chosen when supported. initView
     * still runs on every view creation, so each recreation restarts the searches.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) rootView = inflater.inflate(if (TabletUtils.isSupported()) R.layout.frag_remote_searching_tablet else R.layout.frag_remote_searching, null)
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    /**
     * Pairing state is reset when the fragment is destroyed, even if a search was still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        RemoteDevicePairing.reset()
    }

    private fun onBackClick(v: View) {
        onBackKeyDown()
    }

    private fun releaseSearchResources() {
        RemoteDevicePairing.reset()
        RemoteDevicePairing.startRemoteSearch()
    }

    /**
     * Delivered on the main thread. Only Bluetooth-type events matter, and only while this page is
     * the active one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBlueToothEvent(event: EventMessageItem) {
        if (event.getType() ==
            EventMessageItem.MessageType.BlueTooth_Type) {
            if (isActivePage()) stopRemoteSearch()
        }
    }

    override fun onResume() {
        super.onResume()
        // The isRegistered check avoids registering twice, which EventBus rejects. Events arrive
        // only between onResume and onPause.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    fun setCanNotFindFlag(canNotFindFlag: Boolean) {
        this.canNotFindFlag = canNotFindFlag
    }
}
