/*
 * Runs a multi-page repair dialog for a device the app cannot reach, showing one page at a time
 * inside a single content layout. onContentCreated picks the first page from deviceAdded and the
 * device's otherNetwork value. In the normal flow the missing-device page leads to
 * selectRepairPage, which routes by router type, VPN, subnet, online state and Wi-Fi frequency.
 * Each page reports back through a listener; the dialog then removes that page's view and adds the
 * next, usually with 300 ms slide animations. String tags on page views name the current step, and
 * the close button and the device-status event read the first child's tag to decide what to track.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.get
import androidx.fragment.app.FragmentActivity
import app.analytics.TrackReporter
import app.device.DeviceHelper
import app.resources3.ResourceUtils
import com.blankj.utilcode.util.NetworkUtils
import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.presenter.autotrack.RepairTrackItem
import com.galsaza.presenter.autotrack.ToggleWiFiResultAppItem
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.service.errordevice.ErrorDeviceManager
import com.galsaza.utils.NetworkUtils3
import com.galsaza.utils.VpnChecker
import com.galsaza.utils.TouchUtils
import com.galsaza.utils.WiFiUtils
import com.galsaza.utils.device.IPCacheUtil
import com.galsaza.utils.device.IPUtils
import com.galsaza.utils.device.RouterInfo
import com.galsaza.view.pagesmsccontent.ContainerActivity
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceRepairDialog(activity: FragmentActivity) : DeviceRepairBaseDlgView(activity) {
    /**
     * Sent as recoverid in both the success and the failure track. It defaults to an empty string
     * until setRecoverId is called.
     */
    private var recoverId = ""

    private var repairInProgress = false

    /**
     * The one container for the current page. Transitions either clear it or remove the outgoing
     * view, so its first child's tag identifies the page on screen.
     */
    var contentLayout: RelativeLayout? = null
        private set

    /**
     * When true, the dialog opens on the restart-router pages, and onDeviceStatusEvent takes the
     * device from the event's uuid instead of requiring it to match the current device.
     */
    private var deviceAdded = false

    /**
     * The dialog is created and shown from the constructor, before any setter on this class can
     * run.
     */
    init {
        createDialog(R.layout.layout_device_unable_connect_dlg_view)
        showDialog()
    }

    override fun onContentCreated(view: View?) {
        super.onContentCreated(view)
        contentLayout = view?.findViewById(R.id.content_layout)
        val iv_close = view?.findViewById<ImageView>(R.id.iv_close)
        iv_close?.setImageDrawable(ResourceUtils.getDrawable("close"))
        iv_close?.let { TouchUtils.setPressEffect(it) }
        iv_close?.setOnClickListener(::onCloseClicked)

        Logger2.d("MUZO-UI", "$tagName:enter repair page.")
        // The deviceAdded case returns before the close button's visibility is set and before the
        // Wi-Fi snapshot is taken.
        if (deviceAdded) {
            //修复设备提示换路由器
            restartRouterView()
            return
        }
        // otherNetwork values 1 and 2 both open a warning page whose listener only cancels. The
        // close button is hidden for that page.
        if (deviceItem?.otherNetwork == 1 || deviceItem?.otherNetwork == 2) {
            iv_close?.visibility = View.GONE
            Logger2.d("MUZO-UI", "$tagName:addOtherNetwork.")
            addOtherNetworkView()
            return
        }
        iv_close?.visibility = View.VISIBLE
        // Baseline Wi-Fi snapshot, taken as the missing-device page opens. Both trackers send it
        // beside a second snapshot taken at report time. The SSID is stored in hex form.
        if (wifiResultItem == null)
            wifiResultItem = ToggleWiFiResultAppItem()
        wifiResultItem?.bssid = NetworkUtils3.getWifiInfo()?.bssid ?: ""
        wifiResultItem?.gateway = NetworkUtils.getGatewayByWifi()
        wifiResultItem?.ip = NetworkUtils.getIpAddressByWifi()
        wifiResultItem?.ssid = StringUtils.toHex(NetworkUtils3.getSsid())
        addMissingDeviceView()
    }

    /**
     * First page of the deviceAdded flow. Next opens the router search page, and cancel closes the
     * dialog.
     */
    private fun restartRouterView() {
        Logger2.d("MUZO-UI", "$tagName:restartRouterView.")
        contentLayout?.removeAllViews()
        val page = activity.run {
            RestartRouterPage(this)
        }.apply {
            this?.setDevice(deviceItem)
        }
        val view = page?.createView()?.also { TabletUtils.setViewAdaptive(it) }
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindViews(view)

        page?.setCallback(object : RepairListener {
            override fun onNext(data: Any?) {
                contentLayout?.removeView(view)
                //显示搜索页面
                restartRouterSearchingView()
            }

            override fun onCancel() {
                cancelAll()
            }
        })
    }

    /**
     * Only a timeout moves this page on, to the failed page. A device that comes back reaches the
     * dialog through onDeviceStatusEvent instead.
     */
    private fun restartRouterSearchingView() {
        Logger2.d("MUZO-UI", "$tagName:restartRouterSearchingView.")
        contentLayout?.removeAllViews()
        val page = activity.run {
            RouterSearchRepairView(this)
        }.apply {
            this?.setDeviceItem(deviceItem)
        }
        val view = page?.createView()?.also { TabletUtils.setViewAdaptive(it) }
        contentLayout?.addView(view)
        animateSlideIn(view)
        page?.bindView(view)

        // routerCallback is reassigned to whichever page is searching. The Wi-Fi check and device
        // search pages overwrite it in the same way.
        routerCallback = page?.getListener()
        page?.setRouterSearchingCallback(object : RouterSearchRepairView.RouterSearchingCallback {
            override fun onFound(data: Any?) {

            }

            override fun onTimeout(data: Any?) {
                contentLayout?.removeView(view)
                restartRouterSearchFailedView()
            }

        })
    }

    /**
     * Both buttons close the dialog, so this page ends the deviceAdded flow.
     */
    private fun restartRouterSearchFailedView() {
        Logger2.d("MUZO-UI", "$tagName:restartRouterSearchFailedView.")
        contentLayout?.removeAllViews()
        val page = activity.run {
            WifiFailedRepairView(this)
        }.apply {
            this?.setDeviceItem(deviceItem)
        }
        val view = page?.createView()?.also { TabletUtils.setViewAdaptive(it) }

        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindView(view)

        page?.setListener(object : RepairListener {
            override fun onNext(data: Any?) {
                cancelAll()
            }

            override fun onCancel() {
                cancelAll()
            }
        })
    }

    /**
     * Only tracks sent after this call carry the new id.
     */
    fun setRecoverId(id: String) {
        recoverId = id
    }


    /**
     * Reached only for an online device in selectRepairPage. repairTag lets onDeviceStatusEvent
     * count a device event that arrives while this page is up as a success.
     */
    private fun addRepairDeviceView() {
        Logger2.d("MUZO-UI", "$tagName:addRepairDeviceView.")
        contentLayout?.removeAllViews()
        val page =
            activity.run {
                RepairDeviceView(this)
            }.apply {
                this?.setDevice(deviceItem)
            }
        val view = page?.createView()?.also {
            TabletUtils.setViewAdaptive(it)
            it.tag = repairTag
        }
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindView(view)
        // The callback has no cancel path, so this page is left through Next or the close button.
        page?.callback = object : RepairDeviceView.RepairDeviceCallback {
            override fun onNext() {
                //用户点击查看设置
                contentLayout?.removeView(view)
                addWiFiSettingView()
            }

        }

    }

    /**
     * Takes a fresh Wi-Fi snapshot into wifiResultItem, replacing the one from onContentCreated.
     * Later tracks therefore compare against the network as it was at the settings step.
     */
    private fun addWiFiSettingView() {
        Logger2.d("MUZO-UI", "$tagName:addWiFiSettingView.")
        // The state is set when this step opens, so a success reported from here carries
        // stageThree.
        currentState = stageThree
        //添加设置WiFi页面
        if (wifiResultItem == null)
            wifiResultItem = ToggleWiFiResultAppItem()

        wifiResultItem?.bssid = NetworkUtils3.getWifiInfo()?.bssid ?: ""
        wifiResultItem?.gateway = NetworkUtils.getGatewayByWifi()
        wifiResultItem?.ip = NetworkUtils.getIpAddressByWifi()
        wifiResultItem?.ssid = StringUtils.toHex(NetworkUtils3.getSsid())
        contentLayout?.removeAllViews()
        val page = activity.run {
            WifiSettingsRepairView(this)
        }.apply {
            this?.setDeviceItem(deviceItem)
        }
        val view = page?.createView()?.also {
            TabletUtils.setViewAdaptive(it)
            it.tag = wifiSettingTag
        }

        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindView(view)

        // Continuing leads to the Wi-Fi on/off check with levelTwo, which marks later failures as
        // stageThree.
        page?.setListener(object : RepairListener {
            override fun onNext(data: Any?) {
                //点击下一步
                contentLayout?.removeView(view)
                addCheckingOnOffWiFiView(levelTwo)
            }

            override fun onCancel() {
                cancelAll()
            }

        })
    }

    /**
     * Unlike most page builders it does not clear the layout, because the caller has already
     * removed the settings view. value is passed unchanged to the reboot hint on timeout, where
     * levelTwo selects the on/off Wi-Fi hint.
     */
    private fun addCheckingOnOffWiFiView(value: Int) {
        Logger2.d("MUZO-UI", "$tagName:addCheckingOnOffWiFiView:$value")
        currentState = stageThree
        //添加 WiFi 开关检查页面
        val page = activity.run {
            WifiOnOffCheckPage(this)
        }.apply {
            this?.device = deviceItem
        }

        val view = page?.createView()?.also { TabletUtils.setViewAdaptive(it) }
        // checkWifiTag makes the close button report levelTwo on this page and lets a device event
        // here count as a success.
        if (view != null)
            view.tag = checkWifiTag
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindViews(view)

        routerCallback = page?.callback
        page?.listener = object : WifiOnOffCheckPage.CheckListener {
            override fun onTimeout(data: Any?) {
                removeViewThenShowRebootRouterAlt(view, value)
            }

            // onStep counts as finding the device: the success page is added once the slide-out
            // ends.
            override fun onStep(data: Any?) {
                //显示检测设备在线页面.
                animateSlideOut(view, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        contentLayout?.removeView(view)
                        addCheckingDeviceOnlineView()
                    }
                })
            }

        }
    }

    /**
     * The view is removed only when the slide-out ends, so the outgoing page stays visible for the
     * full 300 ms.
     */
    private fun removeViewThenShowRebootRouterAlt(view: View?, value: Int) {
        animateSlideOut(view, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                contentLayout?.removeView(view)
                addUnCheckedDeviceRebootRouterView(value)
            }
        })
    }

    /**
     * Runs on the main thread while this object is registered with the default EventBus.
     * Registration happens in dismissDialog, and cancelAll ends it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusEvent(event: DeviceRepairEvent) {
        //当修复设备添加成功.

        if (deviceAdded) {
            // The event's device replaces deviceItem. It is looked up among UPnP devices first and
            // then in the slave list. If neither knows the uuid, the old item stays.
            var item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(event.uuid)
            if (item == null)
                item = WASlaveListDeviceManager.getInstance().getDeviceByUuid(event.uuid)
            if (item != null) {
                deviceItem = item
            }
        } else {
            // Without deviceAdded, events for any other device are dropped.
            if (!DeviceHelper.getInstance().isSameDeviceName(deviceItem?.uuid, event.uuid)) {
                return
            }
        }
        // If a page is showing, its view is retagged and slid out before the success page is
        // added. An empty layout gets the success page at once.
        if ((contentLayout?.childCount ?: 0) > 0) {
            val child = contentLayout?.get(0)
            child?.let {
                // The success page is already showing or on its way, so a repeated event must not
                // stack a second one.
                if (TextUtils.equals(it.tag?.toString(), onlineSuccessTag)) {
                    return
                }
                // A success is tracked only from these six pages, and only once repairFlag is set.
                // A device event while, for example, the missing-device page is showing sends no
                // track.
                if (TextUtils.equals(it.tag?.toString(), wifiSettingTag)
                    || TextUtils.equals(it.tag?.toString(), checkWifiTag)
                    || TextUtils.equals(it.tag?.toString(), checkOnlineTag)
                    || TextUtils.equals(it.tag?.toString(), repairTag)
                    || TextUtils.equals(it.tag?.toString(), rebootRouterTag)
                    || TextUtils.equals(it.tag?.toString(), onOffWifiHintTag)
                ) {
                    //设备解决问题成功了. 进行发送.
                    if (repairFlag) {
                        sendSuccessTrack()
                    }
                }
                it.tag = onlineSuccessTag
            }
            // The success page is added only after the slide-out ends, so for 300 ms the layout
            // holds the outgoing page alone.
            animateSlideOut(child, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    contentLayout?.removeView(child)
                    addCheckingDeviceOnlineView()
                }
            })
        } else {
            addCheckingDeviceOnlineView()
        }
    }

    /**
     * Reports result 1 with the current state as type. The second snapshot is refreshed on every
     * call, so it reflects the network when the device came back.
     */
    private fun sendSuccessTrack() {
        Logger2.d("MUZO-UI", "$tagName:onSuccessTrack.")
        if (secondWifiResultItem == null)
            secondWifiResultItem = ToggleWiFiResultAppItem()
        secondWifiResultItem?.bssid = NetworkUtils3.getWifiInfo()?.bssid ?: ""
        secondWifiResultItem?.gateway = NetworkUtils.getGatewayByWifi()
        secondWifiResultItem?.ip = NetworkUtils.getIpAddressByWifi()
        secondWifiResultItem?.ssid = StringUtils.toHex(NetworkUtils3.getSsid())

        // multicastfind is 0 only when multicastFindSource equals IP-Cache. A null source, or a
        // null deviceItem, reports 1.
        val multicastFind = !TextUtils.equals("IP-Cache", deviceItem?.multicastFindSource)

        val repairTrack = RepairTrackItem()
        repairTrack.multicastfind = if (multicastFind) 1 else 0
        repairTrack.result = 1
        repairTrack.type = currentState.toString()
        repairTrack.casecode = deviceItem?.casecode
        repairTrack.recoverid = recoverId
        // Both tracks built in this class send automaticrecovery 0.
        repairTrack.automaticrecovery = 0
        TrackReporter.getInstance().reportRecoverDeviceDiscovery(
            secondWifiResultItem,
            wifiResultItem,
            deviceItem?.cloudDeviceStates,
            repairTrack
        )
    }

    /**
     * A failure is reported only when the user closes on one of these four pages. Settings and
     * Wi-Fi check map to levelTwo; reboot-router and on/off hint map to levelThree. The dialog is
     * cancelled in every case.
     */
    private fun onCloseClicked(view: View) {
        // When the layout is empty no track is sent, but the dialog is still cancelled below.
        contentLayout?.let {
            if (it.childCount == 0)
                return@let
            val child = it[0]
            if (child != null) {
                if (TextUtils.equals(child.tag?.toString(), wifiSettingTag)
                    || TextUtils.equals(child.tag?.toString(), checkWifiTag)
                    || TextUtils.equals(child.tag?.toString(), rebootRouterTag)
                    || TextUtils.equals(child.tag?.toString(), onOffWifiHintTag)
                ) {
                    Logger2.d("MUZO-UI", "$tagName:user close repair page.")
                    // For example, closing on the reboot-router page sends levelThree, which
                    // sendFailedTrack reports as stageFour.
                    val closeValue =
                        if (TextUtils.equals(child.tag?.toString(), wifiSettingTag)) levelTwo
                        else if (TextUtils.equals(child.tag?.toString(), checkWifiTag)) levelTwo
                        else if (TextUtils.equals(
                                child.tag?.toString(),
                                rebootRouterTag
                            )
                        ) levelThree
                        else if (TextUtils.equals(
                                child.tag?.toString(),
                                onOffWifiHintTag
                            )
                        ) levelThree
                        else levelOne
                    sendFailedTrack(closeValue)
                }
            }
        }
        cancelAll()
    }

    /**
     * Both listener callbacks cancel, so this warning ends the flow.
     */
    private fun addOtherNetworkView() {
        Logger2.d("MUZO-UI", "$tagName:addOtherNetwork.")
        contentLayout?.removeAllViews()

        val page = activity.run {
            OtherNetworkWarningView(this)
        }.apply {
            this?.device = deviceItem
        }
        val view = page?.createView()?.also {
            TabletUtils.setViewAdaptive(it)
        }
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.setupViews(view)
        page?.cancelListener = object : RepairListener {
            override fun onNext(data: Any?) {
                cancelAll()
            }

            override fun onCancel() {
                cancelAll()
            }
        }

    }

    /**
     * Entry page of the normal flow. Next leads to selectRepairPage.
     */
    private fun addMissingDeviceView() {
        Logger2.d("MUZO-UI", "$tagName:addMissingDeviceView.")
        contentLayout?.removeAllViews()
        val page = activity.run {
            MissingDevicePage(this)
        }.apply {
            // The explicit receiver picks the dialog's deviceItem over any member of the same name
            // on the page.
            this?.setDeviceItem(this@DeviceRepairDialog.deviceItem)
        }
        val view = page?.createView()?.also {
            TabletUtils.setViewAdaptive(it)
        }
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindView(view)

        page?.setCallback(object : RepairListener {
            override fun onNext(data: Any?) {
                contentLayout?.removeView(view)
                selectRepairPage()
            }

            // Cancelling here forgets the device. It is recorded as removed, its cached IP is
            // dropped and it leaves the error-device list, in that order, before the dialog
            // closes.
            override fun onCancel() {
                ErrorDeviceManager.getInstance().addRemovedDevice(deviceItem?.uuid)
                // The IP cache is touched only when the uuid is not null.
                deviceItem?.uuid?.apply {
                    IPCacheUtil.remove(this)
                }
                ErrorDeviceManager.getInstance().removeDevice(deviceItem?.uuid)
                cancelAll()
            }
        })
    }

    /**
     * Checks run in a fixed order and the first match wins: BT hub router, active VPN, device
     * address off the phone's subnet, online device, then Wi-Fi frequency. For example, an online
     * device whose address is on another subnet goes to the Wi-Fi mismatch page, not the repair
     * page.
     */
    private fun selectRepairPage() {
        if (RouterInfo.isBTHubRouter()) {
            addBTSmartHubView()
        } else if (VpnChecker.isVpnActive()) {
            goVPNNetView()
        } else {
            val currentAddress = getDeviceIpAddress()
            // A null address skips the subnet check and falls through to the online test.
            if (currentAddress != null && !IPUtils.isOnLocalSubnet(currentAddress)) {
                changeWiFi()
            } else if (deviceItem != null && deviceItem?.bOfflineDevice != true) {
                // This is the only place repairFlag is set. Every success and failure track
                // depends on it.
                repairInProgress = true
                repairFlag = true
                addRepairDeviceView()
            } else {
                val wlanFreq = deviceItem?.devStatus?.wlanFreq
                // A known unsupported frequency shows the frequency page first. An unknown
                // frequency goes straight to the 2.4 GHz page.
                if (wlanFreq != null && !WiFiUtils.isSupportedFrequency(wlanFreq)) {
                    changeWlanFrequencyView()
                } else {
                    change24GHzPageView()
                }
            }
        }
    }


    /**
     * Next leads to the 2.4 GHz page, so both pages share the rest of the flow.
     */
    private fun changeWlanFrequencyView() {
        Logger2.d("MUZO-UI", "$tagName:change24GHzPageView.")
        contentLayout?.removeAllViews()
        val page = activity.run {
            WlanFrequencyRepairView(this)
        }.apply {
            this?.setDeviceItem(deviceItem)
        }
        val view = page?.createView()?.also {
            TabletUtils.setViewAdaptive(it)
        }
        contentLayout?.addView(view)
        animateSlideIn(view)
        page?.bindView(view)
        page?.setListener(object : RepairListener {
            override fun onNext(data: Any?) {
                contentLayout?.removeView(view)
                change24GHzPageView()
            }

            override fun onCancel() {
                cancelAll()
            }

        })
    }

    /**
     * Both callbacks close the dialog, ending the flow on this page.
     */
    private fun changeWiFi() {
        Logger2.d("MUZO-UI", "$tagName:changeWiFi.")
        contentLayout?.removeAllViews()
        val page = activity.run {
            WifiMismatchRepairView(this)
        }.apply {
            this?.setDeviceItem(deviceItem)
        }
        val view = page?.createView()?.also {
            TabletUtils.setViewAdaptive(it)
        }
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindView(view)
        page?.setListener(object : RepairListener {
            override fun onNext(data: Any?) {
                cancelAll()
            }

            override fun onCancel() {
                cancelAll()
            }
        })
    }

    private fun getDeviceIpAddress(): String? {
        var address = deviceItem?.cloudDeviceStates?.result?.data?.apcli0
        if (TextUtils.isEmpty(address) || TextUtils.equals(address, "0.0.0.0")) {
            address = deviceItem?.cloudDeviceStates?.result?.data?.eth0
        }
        if (TextUtils.isEmpty(address) || TextUtils.equals(address, "0.0.0.0")) {
            address = deviceItem?.IP
        }
        return address
    }

    /**
     * Both callbacks cancel, so a VPN ends the flow on this warning page.
     */
    private fun goVPNNetView() {
        Logger2.d("MUZO-UI", "$tagName:goVPNNetView.")
        contentLayout?.removeAllViews()

        val page = activity.run {
            VpnWarningView(this)
        }.apply {
            this?.device = deviceItem
        }
        val view = page?.createView()?.also {
            TabletUtils.setViewAdaptive(it)
        }
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.setupViews(view)
        page?.cancelListener = object : RepairListener {
            override fun onNext(data: Any?) {
                cancelAll()
            }

            override fun onCancel() {
                cancelAll()
            }
        }
    }

    /**
     * Shown before any other check whenever the router is a BT hub. Both callbacks close the
     * dialog.
     */
    private fun addBTSmartHubView() {
        Logger2.d("MUZO-UI", "$tagName:addBTSmartHubView.")
        contentLayout?.removeAllViews()
        val page = activity.run {
            BTSmartHubView(this)
        }.apply {
            this?.setDeviceItem(deviceItem)
        }
        val view = page?.createView()?.also {
            TabletUtils.setViewAdaptive(it)
        }
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindView(view)

        page?.setListener(object : RepairListener {
            override fun onNext(data: Any?) {
                cancelAll()
            }

            override fun onCancel() {
                cancelAll()
            }
        })

    }


    /**
     * Next starts a device search with error false and levelOne. A failure of that search shows
     * the router hint, and neither its failure nor its onSuccess sends a track.
     */
    private fun change24GHzPageView() {
        Logger2.d("MUZO-UI", "$tagName:change24GHzPageView.")
        contentLayout?.removeAllViews()
        val page = activity.run {
            Change24GhzRepairView(this)
        }.apply {
            this?.setDeviceItem(deviceItem)
        }
        val view = page?.createView()?.also {
            TabletUtils.setViewAdaptive(it)
        }
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindView(view)

        page?.setListener(object : RepairListener {
            override fun onNext(data: Any?) {
                animateSlideOut(view, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        contentLayout?.removeView(view)
                        addCheckingDeviceView(false, levelOne)
                    }
                })

            }

            override fun onCancel() {
                cancelAll()
            }
        })
    }

    /**
     * @param error 是否出错过来的.
     *
     */
    private fun addCheckingDeviceView(error: Boolean, type: Int) {
        Logger2.d("MUZO-UI", "$tagName:addCheckingDeviceView.")
        val page = activity.run {
            DeviceSearchingPage(this)
        }.apply {
            this?.device = deviceItem
        }

        page?.found = error
        val view = page?.createView()?.also { TabletUtils.setViewAdaptive(it) }

        // levelThree tags the page rebootRouterTag and moves the state to stageFour. Every other
        // type uses checkOnlineTag and leaves the state as it is.
        when (type) {
            levelThree -> {
                currentState = stageFour
                view?.tag = rebootRouterTag
            }
            else -> view?.tag = checkOnlineTag
        }

        // The layout is not cleared here, because every caller has already removed the previous
        // page.
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindViews(view)

        routerCallback = page?.callback
        // onStep goes to the success page. onSuccess sends a failed track for type, then shows the
        // need-help page. onFailure shows the reboot hint, passing type on.
        page?.listener = object : DeviceSearchingPage.SearchListener {
            override fun onStep(data: Any?) {
                animateSlideOut(view, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        contentLayout?.removeView(view)
                        addCheckingDeviceOnlineView()
                    }
                })
            }

            override fun onSuccess(data: Any?) {
                animateSlideOut(view, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        contentLayout?.removeView(view)
                        sendFailedTrack(type)
                        addUnCheckedDeviceNeedHelpView()
                    }
                })
            }

            override fun onFailure(data: Any?) {
                removeViewThenShowRebootRouter(view, type)
            }

        }
    }

    /**
     * 设备已经上线，进入解决问题
     */
    private fun addCheckingDeviceOnlineView() {
        Logger2.d("MUZO-UI", "$tagName:addCheckingDeviceOnlineView.")
        //显示设备检测成功页面, 并调用方法取消修复.
        val page = activity.run {
            DeviceSuccessPage(this)
        }.apply {
            this?.setDevice(deviceItem)
        }
        val view = page?.createView()?.also { TabletUtils.setViewAdaptive(it) }
        view?.tag = onlineSuccessTag
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindViews(view)

        page?.setCallback(object : RepairListener {
            override fun onNext(data: Any?) {
                //完成，取消当前对话框.
                cancelAll()
            }

            override fun onCancel() {
                cancelAll()
            }

        })
    }

    /**
     * Moves the view 1000 px left over 300 ms. The listener is added after start(); every caller
     * here overrides only onAnimationEnd.
     */
    private fun animateSlideOut(view: View?, listener: AnimatorListenerAdapter? = null) {
        val objectAnimator =
            ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -1000f)
        objectAnimator?.apply {
            duration = 300
            start()
            listener?.apply {
                addListener(this)
            }
        }
    }

    /**
     * Starts the view 1000 px to the right and brings it into place over 300 ms. No caller here
     * passes a listener.
     */
    private fun animateSlideIn(view: View?, listener: AnimatorListenerAdapter? = null) {
        val objectAnimator =
            ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 1000f, 0f)
        objectAnimator?.apply {
            duration = 300
            start()
            listener?.apply {
                addListener(this)
            }
        }
    }

    /**
     * Registers for device events when the dialog is dismissed. The isRegistered check keeps a
     * second dismissal from registering twice.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    fun setRepairInProgress(boolean: Boolean) {
        repairInProgress = boolean
    }

    override fun onContentBound(view: View?) {
        super.onContentBound(view)
    }

    /**
     * Every path that ends the flow runs through here, so the EventBus subscription ends with the
     * dialog.
     */
    override fun cancelAll() {
        super.cancelAll()
        Logger2.d("MUZO-UI", "$tagName:dismissDialog.")
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    private fun removeViewThenShowRebootRouter(view: View?, value: Int) {
        animateSlideOut(view, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                contentLayout?.removeView(view)
                addUnCheckedDeviceRebootRouterView(value)
            }
        })
    }

    /**
     * levelTwo marks the on/off Wi-Fi hint (state stageFour). Any other value marks the router hint.
     * The tag decides how closing or a device event on this page is tracked.
     */
    private fun addUnCheckedDeviceRebootRouterView(value: Int) {
        Logger2.d("MUZO-UI", "$tagName:addUnCheckedDeviceRebootRouterView:$value")
        if (value == levelTwo) {
            currentState = stageFour
        }
        //显示打开 WiFi 的提示.
        val page = activity.run {
            UncheckedDevicePage(this)
        }.apply {
            this?.setDeviceItem(deviceItem)
        }
        val view = page?.createView()?.also { TabletUtils.setViewAdaptive(it) }

        if (value == levelTwo) {
            view?.tag = onOffWifiHintTag
        } else {
            view?.tag = routerHintTag
        }
        // The layout is not cleared, because callers remove the previous page only after its
        // slide-out ends.
        contentLayout?.addView(view)
        animateSlideIn(view)

        page?.bindView(view)
        page?.setCallback(object : RepairListener {
            override fun onNext(data: Any?) {
                animateSlideOut(view, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        contentLayout?.removeView(view)
                        // Every retry from this page searches again with error = true and levelThree.
                        // A further failure therefore returns here with the router hint, and the
                        // user can loop until the device appears or they cancel.
                        addCheckingDeviceView(true, levelThree)
                    }
                })
            }

            override fun onCancel() {
                cancelAll()
            }
        })
    }

    /**
     * Next opens the help screen without cancelling this dialog. Only cancel closes it.
     */
    private fun addUnCheckedDeviceNeedHelpView() {
        Logger2.d("MUZO-UI", "$tagName:addUnCheckedDeviceNeedHelpView.")
        //显示 need help 界面.
        val page = activity.run {
            DeviceNotFoundPage(this)
        }.apply {
            this?.setDevice(deviceItem)
        }
        val view = page?.createView()?.also { TabletUtils.setViewAdaptive(it) }
        contentLayout?.addView(view)
        animateSlideIn(view)
        page?.bindViews(view)

        page?.setCallback(object : RepairListener {
            override fun onNext(data: Any?) {
                // The extras select the help fragment by tag, pass the article address and set the
                // header from a string resource.
                val intent = Intent(activity, ContainerActivity::class.java)
                intent.putExtra("FRAGMENT_TAG", "need more help")
                intent.putExtra(
                    "faq_url",
                    "https://help.example/support/solutions/articles/72000531116?from_type=app"
                )
                intent.putExtra("header_title", ResourceUtils.getString("adddevice_Help"))
                activity.startActivity(intent)
            }

            override fun onCancel() {
                cancelAll()
            }
        })
    }

    /**
     * repairFlag is set only on the online-device branch of selectRepairPage, so other paths never
     * report. Only types levelTwo and levelThree produce a track; for example, the levelOne call after
     * the 2.4 GHz check sends nothing.
     */
    private fun sendFailedTrack(type: Int) {
        if (!repairFlag) return
        Logger2.d("MUZO-UI", "$tagName:sendFailedTrack:$type")
        if (type == levelTwo || type == levelThree) {
            // The second snapshot is refreshed here in the same way as in sendSuccessTrack.
            if (secondWifiResultItem == null)
                secondWifiResultItem = ToggleWiFiResultAppItem()
            secondWifiResultItem?.bssid = NetworkUtils3.getWifiInfo()?.bssid ?: ""
            secondWifiResultItem?.gateway = NetworkUtils.getGatewayByWifi()
            secondWifiResultItem?.ip = NetworkUtils.getIpAddressByWifi()
            secondWifiResultItem?.ssid = StringUtils.toHex(NetworkUtils3.getSsid())

            val multicastFind = !TextUtils.equals("IP-Cache", deviceItem?.multicastFindSource)
            // Type decides the reported state: levelTwo maps to stageThree and levelThree maps to
            // stageFour.
            if (type == levelTwo)
                currentState = stageThree
            else if (type == levelThree)
                currentState = stageFour

            val repairTrack = RepairTrackItem()
            repairTrack.multicastfind = if (multicastFind) 1 else 0
            // result 0 marks a failure; sendSuccessTrack sends 1 for the same fields.
            repairTrack.result = 0
            repairTrack.type = currentState.toString()
            repairTrack.casecode = deviceItem?.casecode
            repairTrack.recoverid = recoverId
            repairTrack.automaticrecovery = 0
            TrackReporter.getInstance().reportRecoverDeviceDiscovery(
                secondWifiResultItem,
                wifiResultItem,
                deviceItem?.cloudDeviceStates,
                repairTrack
            )
        }
    }
}
