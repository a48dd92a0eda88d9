/*
 * Shows the remote pairing-mode instructions for the chosen player. When its view is built, it
 * either asks for confirmation in a dialog or starts looking for the remote straight away.
 * proceedPairing registers a pairing callback with RemoteDevicePairing and then starts an HTTP
 * search against the player's IP. When that callback reports the success message, the search is
 * stopped and startPairing sends a pair request to the player. The reply moves on to the
 * connecting screen or to the failed screen. Back, skip and the dialog's cancel all end in
 * onBackKeyDown, which may report a cancel event and always stops the search, while the start
 * button hands off to the searching screen instead.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.analytics.TrackReporter
import app.device.DeviceHelper
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.setup.ViewAdapter
import app.thread.MainHandler
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DataFragInfo
import com.galsaza.model.DeviceProperty
import com.galsaza.presenter.autotrack.RemotePairingSituationItem
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.TouchUtils
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener2
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import config.AppConfig
import config.ThemeColors
import firmware.FirmwareNameHelper
import logging.Logger2
import org.json.JSONObject
import app.resources3.ResourceUtils

class FragRemoteCantFind : FragRemoteBase(), ViewAdapter {
    private var backButton: Button? = null
    private var label1: TextView? = null
    private var label2: TextView? = null
    private var label3: TextView? = null
    private var label4: TextView? = null
    private var logoImage: ImageView? = null
    private var startPairButton: Button? = null
    private var skipButton: Button? = null

    /**
     * When true, leaving through onBackKeyDown sends a pairing-canceled tracking event, but only
     * while RemoteDevicePairing reports that no pairing is in progress; it is set from outside
     * through setTrackPairing.
     */
    private var trackPairing = false
    /**
     * Holds the confirm dialog while it is up; both of the dialog's outcomes clear it back to null
     * through setDialog.
     */
    private var dialog: PairRemoteDialog? = null

    /* Allows the confirm dialog to be shown before pairing */
    private var searchEnabled = true

    override fun initUtils() {
        super.initUtils()
    }

    /**
     * The back button calls onSkipClick and the skip button calls onBackClick, but both only call
     * onBackKeyDown, so the two behave the same; only the start button leaves by opening the
     * searching screen.
     */
    override fun bindSlots() {
        super.bindSlots()

        backButton?.setOnClickListener { view -> onSkipClick(view) }

        TouchUtils.setClickEffect(startPairButton) { view1 -> onStartPairClick(view1) }
        TouchUtils.setClickEffect(skipButton) { view1 -> onBackClick(view1) }
    }

    /**
     * Runs on every onCreateView, also when the cached rootView is reused, so the texts are set
     * again and the dialog-or-pair choice at the end is made again each time the view is created.
     */
    override fun initView() {
        super.initView()
        backButton = rootView.findViewById(R.id.vback)
        label1 = rootView?.findViewById(R.id.tv_label1)
        label2 = rootView?.findViewById(R.id.tv_label2)
        label3 = rootView?.findViewById(R.id.tv_label3)
        label4 = rootView?.findViewById(R.id.tv_label4)
        logoImage = rootView?.findViewById(R.id.iv_logo)
        startPairButton = rootView?.findViewById(R.id.btn_start_pair)
        skipButton = rootView?.findViewById(R.id.btn_skip)

        label1?.apply {
            text = ResourceUtils.getString("NewDeviceList_Put_the_remote_into_pairing_mode")
            setTextColor(ThemeColors.cardBackgroundColor)
        }
        label2?.apply {
            // sourceKey is used as a format string that takes two arguments, the Source and Mute
            // labels; the filled-in sentence becomes the span text.
            val sourceKey =
                    ResourceUtils.getString("NewDeviceList_Press_and_hold_the___Source_switch___and___Mute___buttons_at_the_same_time_for_two_seconds_")
            val highlightTex = ResourceUtils.getString("AAA")
            val source = ResourceUtils.getString("NewDeviceList_Source")
            val mute = ResourceUtils.getString("NewDeviceList_Mute")
            val sourceTex: String = String.format(sourceKey, source, mute)
            // The highlight string and both button names are all colored with accentColor, so each
            // one that occurs in the sentence stands out.
            val muteTex = arrayOf(highlightTex, source, mute)
            val span = ClickableSpanHelper()
            span.setText(sourceTex)
            span.setTexts(muteTex, ThemeColors.accentColor)
            // Here the font size is scaled by TabletUtils.scaleValue, while label4 uses the raw
            // dimension.
            span.setTextSize(TabletUtils.scaleValue(WAApplication.instance.resources.getDimension(R.dimen.font_16)))
            span.setHasUnderLine(false)
            span.applyMultiSpans { i ->
                onSourceSpanClick(i)
            }
            text = span.getSpannable()
            // A transparent highlight hides the tap flash on a span, and LinkMovementMethod is
            // what lets the clickable spans receive taps at all.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            setTextColor(ThemeColors.subtextColor)
        }

        label4?.apply {
            val sourceKey = ResourceUtils.getString("NewDeviceList_To_pair_the_remote_with_another_WiiM_streamer__please_put_the_remote_into_pairing_mode_first_by_pressing_and_holding_the________and________buttons_at_the_same_time_for_2_seconds_")
            val source = ResourceUtils.getString("NewDeviceList_Source")
            val mute = ResourceUtils.getString("NewDeviceList_Mute")
            // Unlike label2, only the two button names are colored here; there is no extra
            // highlight string.
            val muteTex = arrayOf(source, mute)
            val sourceTex: String = String.format(sourceKey, source, mute)
            val span = ClickableSpanHelper()
            span.setText(sourceTex)
            span.setTexts(muteTex, ThemeColors.accentColor)
            span.setTextSize(WAApplication.instance.resources.getDimension(R.dimen.font_16))
            span.setHasUnderLine(false)
            span.applyMultiSpans { i ->
                onMuteSpanClick(i)
            }
            text = span.getSpannable()
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            setTextColor(ThemeColors.subtextColor)
        }

        label3?.apply {
            text = ResourceUtils.getString("NewDeviceList_One_WiiM_remote_can_only_connect_to_one_WiiM_device_at_a_time_")
            setTextColor(ThemeColors.subtextColor)
        }

        backButton?.let { button ->
            var drw = ResourceUtils.wrapDrawable(
                    WAApplication.appResources
                            .getDrawable(R.drawable.select_icon_menu_back)
            )
            // Both arguments to the color state list are the same color, so the tinted back icon
            // shows one color whatever state it is in; the background is set only if tinting
            // returns a drawable.
            drw = ResourceUtils.createColorStateList(ThemeColors.selectedTextColor, ThemeColors.selectedTextColor)
                    .let { ResourceUtils.tintDrawable(drw, it) }

            drw?.let {
                button.background = it
            }
        }

        logoImage?.apply {
            setImageDrawable(ResourceUtils.getImageDrawable("icon_remote_pairing_mode"))
        }

        startPairButton?.apply {
            text = ResourceUtils.getString("NewDeviceList_Start_Pairing")
            setTextColor(ThemeColors.menuTextColor)
            background = ResourceUtils.getDrawable("btn_background")
        }

        skipButton?.apply {
            // In the setup flow the button reads Skip; in every other flow it reads as canceling
            // setup, but either way it leads to onBackKeyDown.
            text = if (dataFragInfo?.type == DataFragInfo.setupType())
                ResourceUtils.getString("NewDeviceList_Skip")
            else
                ResourceUtils.getString("adddevice_Cancel_setup")
            setTextColor(ThemeColors.menuTextColor)
        }

        val product = dataFragInfo?.deviceItem?.project
        // The confirm dialog is shown only for these two project kinds, only inside the setup
        // flow, and only while searchEnabled is true; FragRemoteConnectFailed's retry sets it
        // false, so a retried screen goes straight to proceedPairing.
        if (DeviceProperty.isMuzoMiniProject(product) || DeviceProperty.isOnlyMuzoProProject(dataFragInfo?.deviceItem?.project)) {
            if (dataFragInfo?.type == DataFragInfo.setupType() && searchEnabled) {
                showConfirmDialog()
            } else {
                proceedPairing()
            }
        } else {
            proceedPairing()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated once, picking the tablet or phone variant at that moment, and is
        // then reused on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(
                    if (TabletUtils.isTabletLayout()) R.layout.frag_remote_cant_find_tablet else R.layout.frag_remote_cant_find,
                    null
            )
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        MainHandler.log("Remote Search")
    }

    override fun getAdaptRootView() : View? {
        return rootView?.findViewById<View>(R.id.contentContainer)
    }

    /**
     * verifyRemotePairing registers the result callback before connectRemote starts the HTTP
     * search, so the callback is already in place once the search is running.
     */
    private fun proceedPairing() {
        if (AppConfig.linkFlowEnabled) {
            LinkDeviceAddActivity.firstRunEnabled = true
            prepareLinkFlow()
        }

        verifyRemotePairing()
        connectRemote()
    }

    private fun onSourceSpanClick(index: Int) {
    }

    private fun onMuteSpanClick(index: Int) {
    }

    /**
     * The cancel event carries empty mac, rssi and error fields, plus the grouped uuid and the
     * firmware name. Pending handler work is then dropped and the scan is stopped before the base
     * class handles back.
     */
    override fun onBackKeyDown() {
        if (trackPairing && !RemoteDevicePairing.isPairingInProgress()) {
            Logger2.e("UI", "${RemoteConstants.getTag()} send track event.")
            val temp = RemotePairingSituationItem()
            temp.firmware = FirmwareNameHelper.getFwname(dataFragInfo?.deviceItem?.devStatus?.firmware)
            temp.mac = ""
            temp.type = RemoteConstants.pairingCanceledType()
            temp.uuid = DeviceHelper.getInstance().groupUuid(dataFragInfo?.deviceItem?.uuid)
            temp.rssi = ""
            temp.error = ""
            TrackReporter.getInstance().reportRemotePairing(temp)
        }
        handler?.removeCallbacksAndMessages(null)
        stopSearchRemote()
        super.onBackKeyDown()
    }

    private fun stopSearchRemote() {
        Logger2.e("UI", RemoteConstants.getTag() + " stop Search Remote")
        handler?.removeCallbacksAndMessages(null)
        RemoteDevicePairing.stopScan()
    }

    /**
     * After the base release, the pairing state is reset and a new remote search is started at
     * once.
     */
    override fun releaseRemote() {
        super.releaseRemote()
        resetRemoteSearch()
    }

    private fun resetRemoteSearch() {
        RemoteDevicePairing.reset()
        RemoteDevicePairing.startRemoteSearch()
    }

    private fun connectRemote() {
        // Returns silently when there is no player IP or the fragment is not attached. The 8 is
        // passed through unchanged as the search timeout argument.
        val ip = dataFragInfo?.deviceItem?.IP ?: return
        val act = activity ?: return
        RemoteDevicePairing.startHttpSearchTimeout(ip, act, 8)
    }

    /* Stops the search and starts pairing once the device reports the expected result */
    private fun verifyRemotePairing() {
        // Nothing is registered without a player IP or an attached activity.
        val ip = dataFragInfo?.deviceItem?.IP ?: return
        if (activity != null) {
            RemoteDevicePairing.setup(ip, activity!!, object : PairCallback {
                override fun onFailure(playerIp: String) {}
                override fun onSuccess(playerIp: String) {
                    // Only a value equal to pairSuccessMsg leads to pairing; any other reported
                    // value, and every failure callback, leaves the screen as it is.
                    // TextUtils.equals also counts two nulls as equal.
                    if (TextUtils.equals(playerIp, RemoteDevicePairing.pairSuccessMsg)) {
                        stopSearchRemote()
                        startPairing()
                    }
                }
            })
        }
    }

    private fun onBackClick(view: View) {
        onBackKeyDown()
    }

    private fun onSkipClick(view: View) {
        onBackKeyDown()
    }

    /**
     * The scan is stopped before the searching screen takes over with its cannot-find flag set to
     * false; if dataFragInfo is null, the scan still stops but no screen replaces this one.
     */
    private fun onStartPairClick(view: View) {
        stopSearchRemote()
        val frag = FragRemoteSearching()
        frag.setDataInfo(dataFragInfo)
        frag.setCanNotFindFlag(false)
        dataFragInfo?.let { FragmentNavigator.replaceFragmentWithAnim(activity, it.frameId, frag, false, false) }
    }

    /**
     * Builds the pair request from the device that RemoteDevicePairing selected, for example a
     * device named R1 gives {"timeout":30,"name":"R1"}; with no name, only the timeout is sent.
     */
    private fun startPairing() {
        val device = RemoteDevicePairing.selectedDevice
        val param = JSONObject()
        param.put("timeout", 30)
        val name = device?.name
        if (!TextUtils.isEmpty(name)) {
            param.put("name", name)
        }
        if (!TextUtils.isEmpty("")) {
            param.put("addr", "")
        }

        // The IP is checked only after the parameters are built; without one, no request is sent.
        val ip = dataFragInfo?.deviceItem?.IP ?: return
        Logger2.e("UI", RemoteConstants.getTag() + " startPairing param:" + param)
        DeviceSettingAction.pairBleHid(ip,
                param.toString(),
                object : ResponseCallback() {
                    override fun onFailure(e: Exception?) {
                        super.onFailure(e)
                        Logger2.e("UI", "${RemoteConstants.getTag()} bleHIDPair onFailure:${e?.localizedMessage}")

                        // The failed screen is shown for every failure, with or without a message.
                        showConnectFailed(device)
                    }

                    override fun onSuccess(t: Any?) {
                        super.onSuccess(t)
                        // A null response goes through onFailure, so it also ends on the failed
                        // screen.
                        if (t == null) {
                            onFailure(Exception("response is null"))
                            return
                        }

                        val result = (t as ApiResponse).body
                        Logger2.e("UI", RemoteConstants.getTag() + " bleHIDPair success:" + result)
                        // Only a body equal to OK, ignoring case, moves on to the connecting
                        // screen; any other body is logged and the screen stays as it is.
                        if ("OK".equals(result, ignoreCase = true)) {
                            showConnecting(device)
                        }
                    }
                })
    }

    private fun showConnectFailed(device: LPRemoteDevItem?) {
        val frag = FragRemoteConnectFailed()
        frag.setDataInfo(dataFragInfo)
        frag.setDevice(device)
        dataFragInfo?.let { FragmentNavigator.replaceFragmentWithAnim(activity, it.frameId, frag, false, false) }
    }

    private fun showConnecting(device: LPRemoteDevItem?) {
        val frag = FragRemoteConnecting()
        frag.devItem = device
        frag.setDataInfo(dataFragInfo)
        dataFragInfo?.let { FragmentNavigator.replaceFragmentWithAnim(activity, it.frameId, frag, false, false) }
    }

    /**
     * The dialog cannot be canceled by touching outside it or pressing back, so the user must
     * choose. Confirming runs proceedPairing, and canceling backs out through onBackKeyDown.
     */
    private fun showConfirmDialog() {
        if (activity == null) return
        dialog = null
        dialog = activity?.let { PairRemoteDialog(it) }
        dialog?.apply {
            setCancelable(false)

            setListener(object : ExtendDialogListener2 {
                override fun onResult(obj: Any?) {
                    proceedPairing()
                    this@FragRemoteCantFind.setDialog(null)
                }

                override fun onCancel() {
                    this@FragRemoteCantFind.onBackKeyDown()
                    this@FragRemoteCantFind.setDialog(null)
                }
            })

            resume()
        }
    }

    fun setTrackPairing(flag: Boolean) {
        trackPairing = flag
    }

    /**
     * initView reads this flag, so it must be set before the view is created, as the retry path in
     * FragRemoteConnectFailed does.
     */
    fun setSearchEnabled(flag: Boolean) {
        searchEnabled = flag
    }

    fun setDialog(dialog: PairRemoteDialog?) {
        this.dialog = dialog
    }
}
