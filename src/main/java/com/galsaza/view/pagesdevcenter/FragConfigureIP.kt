/*
 * Shows a screen for choosing automatic or manual addressing for the device found by deviceId, and
 * sends the choice through DeviceSettingAction.setStaticIp. initView fills the fields from the
 * phone's network and from staticIpConfig, picks the starting mode and records the starting
 * values; bindSlots wires the mode rows and the save button. On save, applyConfig validates the
 * input, skips unchanged settings, then shows a loading view and starts a one-second Timer that
 * watches the device's address in UpnpDeviceManager. The Timer reaches the views only through
 * handler messages, which close the page after a delay or show a not-found dialog.
 */
package com.galsaza.view.pagesdevcenter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.resources3.ResourceUtils
import app.setup.ViewAdapter

import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.ConfigureIPParam
import com.galsaza.model.DeviceItem
import com.galsaza.model.StaticIPConfig
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.utils.NetworkUtils2
import com.galsaza.utils.TouchUtils
import com.galsaza.utils.device.IPCacheUtil
import com.galsaza.view.dlg.MessageDialogManager
import com.galsaza.view.dlg.msgdlg.MessageDlgItem
import com.galsaza.view.pagesmsccontent.FragmentNavigator

import config.ThemeColors

import logging.Logger2

import org.greenrobot.eventbus.EventBus

import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

/**
 * 配置局域网ip
 */
class FragConfigureIP : FragDevCenterBase(), ViewAdapter {
    /**
     * Both public fields are read in initView, so the caller has to set them before the view is
     * created; deviceId is also looked up again on every timer tick.
     */
    var staticIpConfig: StaticIPConfig? = null
    var deviceId: String? = ""
    private var backBtn: Button? = null
    private var tv_title: TextView? = null
    private var btn_more: Button? = null
    private var tv_autoLabel: TextView? = null
    private var tv_manualIPLabel: TextView? = null
    private var tv_manualLabel: TextView? = null
    private var tv_ip_addr: TextView? = null
    private var et_ip_addr: EditText? = null
    private var tv_ip_addrLabel: TextView? = null
    private var tv_subnetMask: TextView? = null
    private var tv_router: TextView? = null
    private var tv_infoLabel: TextView? = null
    private var tv_subnetMaskLabel: TextView? = null
    private var tv_routerLabel: TextView? = null
    private var tv_dnsServerLabel: TextView? = null
    private var et_dns_server: EditText? = null
    private var layout_manualInfo: LinearLayout? = null
    private var iv_mautoCheck: ImageView? = null
    private var iv_maualCheck: ImageView? = null
    private var vlayout_manual: RelativeLayout? = null
    private var vlayout_auto: RelativeLayout? = null
    private var vlayout_header: View? = null
    /**
     * Resolved once from deviceId in initView; the save request and the cache update use this
     * item, while the timer looks the device up afresh on each tick.
     */
    private var device: DeviceItem? = null
    private val logTag = "FragConfigureIP"

    //模式设置为自动
    private val MODE_AUTO = 0

    //模式设置为手动
    private val MODE_MANUAL = 1

    // 当前所选mode
    private var mode = MODE_AUTO

    // 已修改过的ip
    private var configuredIp = ""

    // 初始ip
    private var initialDeviceIp: String? = ""

    /**
     * That is 120000 ms; each timer tick compares the time since startTime with this value.
     */
    private val TIMEOUT = 1000 * 60 * 2 // 定时器超时时间 2 min
    /**
     * Reset at the start of every polling run, so a second save restarts the two-minute window.
     */
    private var startTime: Long = 0
    private var checkTimer: Timer? = null

    /**
     * What codes for handler; the Timer thread posts these so that view changes run on the
     * handler's looper rather than on the Timer's own thread.
     */
    private val UPDATE = 0;
    private val MSG_DISMISS_LOADING = 1

    private val MSG_DEVICE_NOT_FOUND = 2

    /**
     * 取消计时器
     */
    private fun cancelTimer() {
        // Called from the UI side and from inside the timer's own task; nulling the field lets
        // startCheckingTimer create a fresh Timer next time, since a cancelled java.util.Timer
        // cannot schedule again.
        checkTimer?.cancel()
        checkTimer = null
    }

    override fun onDestroy() {
        // Cancelling first stops ticks that would post new messages; removing all callbacks also
        // drops a pending scheduleRecheck, so goBack and the refresh event do not fire after
        // destruction.
        cancelTimer()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Handler() without a looper argument binds to the looper of the thread that constructs the
     * fragment; each message code maps to exactly one view action.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == UPDATE) {
                updateViewState()
            } else if (msg.what == MSG_DISMISS_LOADING) {
                hideLoading()
            } else if (msg.what == MSG_DEVICE_NOT_FOUND) {
                showDeviceNotFoundDialog()
            }
        }
    }


    // 初始模式
    private var mode_init = mode
    private fun setManualLayoutVisible(visiblity: Boolean) {
        layout_manualInfo?.visibility = if (visiblity) View.VISIBLE else View.GONE
    }

    // 计算子网掩码的位数
    private fun countSubnetBits(): Int {
        var count = 0
        val segs = tv_subnetMask?.text?.split('.')
        try {
            if (segs?.isNotEmpty() == true) {
                for (i in segs.indices) {
                    val seg = segs[i].toInt()
                    var b = seg
                    while (b != 0) {
                        // Clearing the lowest set bit each pass makes the loop run once per 1 bit:
                        // 255 takes eight passes, 0 takes none.
                        b = b and (b - 1)
                        count++
                    }
                }
            }
        } catch (_: Throwable) {
        }
        return count
    }

    private fun hideLoading() {
        dismissLoadingView()
    }


    // 输入的ip与路由器地址的第一段是否相同
    private fun isSameNetwork(): Boolean {
        val s0 = tv_ip_addr?.text.toString()
        val s2 = et_ip_addr?.text.toString().toInt()
        val s = s0 + s2
        val ipParts = s.substring(0, s.indexOf("."))
        val s00 = tv_router?.text.toString()
        val routerParts = s00.substring(0, s00.indexOf("."))
        return TextUtils.equals(ipParts, routerParts)
    }

    // 当前输入的ip是否有效
    private fun isValidAddress(): Boolean {
        val ipFirstThreeParts = tv_ip_addr?.text.toString()
        val wr = et_ip_addr?.text.toString()
        val isInt = StringUtils.isInteger(wr)
        if (!isInt) return false
        val wr2 = wr.toInt()
        if (wr2 <= 0 || wr2 >= 255) return false
        val gatewayIp = NetworkUtils2.getGatewayIp(activity)

        // 不能与路由器ip相同
        if (TextUtils.equals(gatewayIp, ipFirstThreeParts + wr)) return false

        val ip = ipFirstThreeParts + wr

        // 判断是否为正确的ip
        var ipPattern = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})")
        // Exactly four groups of one to three digits are required, so a prefix that does not end
        // in a dot fails here.
        if (!ipPattern.matcher(ip).matches()) return false

        // 判断ip是否在 0-255范围内
        val ips = ip.split('.')
        if (ips.size != 4) return false
        try {
            for (i in ips.indices) {
                if (ips[i].toInt() >= 0 && ips[i].toInt() <= 255) continue else return false
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    // 判断当前DNS是否有效
    private fun isValidDns(): Boolean {
        val dns = et_dns_server?.text.toString()
        if (TextUtils.isEmpty(dns)) {
            return false
        }

        // 判断是否为正确的ip
        val ipPattern = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})")
        if (!ipPattern.matcher(dns).matches()) return false
        return true
    }

    private fun goBack() {
        FragmentNavigator.popTopFragment(activity)
    }

    //应用配置
    private var saved_ip = ""
    /**
     * saved_ip and saved_dsn hold the values shown when initView ran; applyConfig compares them
     * with the current input to skip a request that would change nothing.
     */
    private var saved_dsn = ""
    private fun applyConfig() {
        val param = ConfigureIPParam();
        if (mode == MODE_AUTO) {
            param.addr = "0.0.0.0"
            param.port = countSubnetBits().toString()
            param.gateWay = "0.0.0.0"
            param.dnsServer = "0.0.0.0"
            // Staying in automatic mode needs no request, so the page closes at once.
            if (mode_init == mode) {
                goBack()
                return
            }
        } else if (!isValidAddress()) {
            WAApplication.instance.showDialogTip(activity, true, "Please input valid Address.")
            return
        } else if (!isSameNetwork()) {
            WAApplication.instance.showDialogTip(
                activity,
                true,
                "Please input the same network with Router Address."
            )
            return
        } else if (!isValidDns()) {
            WAApplication.instance.showDialogTip(activity, true, "Please input valid DNS.")
            return
        } else {
            configuredIp = tv_ip_addr?.text.toString() + "" + et_ip_addr?.text.toString().toInt()
            if (TextUtils.equals(saved_ip, configuredIp) && TextUtils.equals(
                    saved_dsn,
                    et_dns_server?.text.toString()
                )
            ) {
                goBack()
                return
            }
            param.addr = configuredIp
            param.port = countSubnetBits().toString()
            // The gateway is read from the phone's current network at save time, not from the
            // router text shown on screen.
            param.gateWay = NetworkUtils2.getGatewayIp(activity)
            param.dnsServer = et_dns_server?.text.toString()
        }
        // The loading view and the timer start before the request returns; the timer, not the
        // response, decides when the page closes.
        showLoading()
        startCheckingTimer()
        DeviceSettingAction.setStaticIp(device, param, object : ResponseCallback() {
            // Only hides the loading view; the polling timer started above keeps running until it
            // sees the change or reaches the timeout.
            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                hideLoading()
                Logger2.e("Device-Setting", "$logTag:setWlanStaticIP:Failure:${e?.localizedMessage}")
            }

            override fun onSuccess(o: Any?) {
                super.onSuccess(o)
                // 更新缓存
                device?.uuid?.let { uuid ->
                    val cacheItem = IPCacheUtil.getItem(uuid)
                    cacheItem?.apply {
                        if (mode == MODE_AUTO) {
                            this.bDeviceStaticIP = false
                        } else {
                            this.bDeviceStaticIP = true
                            this.ip = param.addr
                        }
                        IPCacheUtil.save(this)
                    }
                }
                // A non-null response is only logged; a null one is routed to onFailure, which
                // hides the loading view. The cache update above happens in both cases.
                if (o != null) {
                    val skr = (o as ApiResponse)
                    Logger2.e("Device-Setting", "$logTag:setWlanStaticIP:Success:${skr.body}");
                    return
                }
                onFailure(Exception("response null"))
            }
        })
    }

    // 5s 后刷新ip并返回
    private fun scheduleRecheck() {
        // Runs 5000 ms later on the handler's looper: posts the string event "refresh IP" to the
        // default EventBus, hides the loading view through a message and leaves the page. Being
        // posted to handler, it is dropped by onDestroy if the fragment goes first.
        handler.postDelayed({
            EventBus.getDefault().post("refresh IP")
            handler.sendEmptyMessage(MSG_DISMISS_LOADING)
            goBack()
        }, 5_000)
    }

    private fun showLoading() {
        showLoadingView()
    }

    // 显示新IP的device not found
    private fun showDeviceNotFoundDialog() {
        // Reached only from the timer's timeout path when no device is found for deviceId; the
        // confirm button just dismisses the current dialog and the page stays open.
        val item =
            MessageDlgItem()
        item.activity = activity
        item.title = ResourceUtils.getString("NewDeviceList_Device_not_found")
        item.message =
            ResourceUtils.getString("NewDeviceList_Your_device_has_already_been_assigned_a_static_IP_address__but_the_app_couldn_t_find_it__n_nPlease_p")
        item.btnConfimText = ResourceUtils.getString("devicelist_OK")
        item.btnConfimColor = ThemeColors.selectedTextColor
        item.message_gravity = Gravity.CENTER
        item.isDlgBGCustom = true
        item.dlg_bg = R.drawable.shape_update_bg
        item.isBtnsCustomBG = true
        item.btnConfirmBG = R.drawable.shape_update_bg
        item.isTitleCustomColor = true
        item.titleColor = ThemeColors.titleTextColor
        item.isMessageCustomColor = true
        // The message reuses the title colour set just above, so this line must follow that
        // assignment.
        item.messageColor = item.titleColor
        item.titleTxtCustomSize = WAApplication.appResources.getDimensionPixelSize(
            R.dimen.font_16
        )
        item.messageTxtCustomSize = WAApplication.appResources.getDimensionPixelSize(
            R.dimen.font_13
        )
        MessageDialogManager.showDialogWithClick(item, View.OnClickListener {
            MessageDialogManager.dismissCurrent()
        })

    }

    //开始检测设备
    private fun startCheckingTimer() {
        // A live Timer is reused; each call adds a task that runs at once and then every 1000 ms
        // on the Timer's thread.
        startTime = System.currentTimeMillis()
        if (checkTimer == null) checkTimer = Timer()
        checkTimer?.schedule(object : TimerTask() {
            override fun run() {
                // After two minutes the loading view is hidden; the not-found dialog appears only
                // if UpnpDeviceManager has no item for deviceId at that moment, and polling stops
                // either way.
                if (System.currentTimeMillis() - startTime >= TIMEOUT) {
                    handler.sendEmptyMessage(MSG_DISMISS_LOADING)
                    val deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId)
                    if (deviceItem == null) {
                        handler.sendEmptyMessage(MSG_DEVICE_NOT_FOUND)
                    }
                    cancelTimer()
                } else {
                    val deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId)
                    // A device missing from the manager on a tick is skipped until a later tick or
                    // the timeout. Automatic mode has no known target address, so any change from
                    // the address seen in initView counts as done; manual mode waits for the exact
                    // configuredIp.
                    deviceItem?.apply {
                        if (mode == MODE_AUTO) {
                            if (!TextUtils.equals(this.IP, initialDeviceIp)) {
                                Logger2.e(
                                    "Device-Setting",
                                    "$logTag:startCheckingTimer:$mode:$IP, $initialDeviceIp"
                                );
                                // cancelTimer inside the task stops later ticks, while the delayed
                                // recheck itself runs on the handler.
                                scheduleRecheck()
                                cancelTimer()
                            }
                        } else if (mode == MODE_MANUAL) {
                            if (TextUtils.equals(this.IP, configuredIp)) {
                                Logger2.e(
                                    "Device-Setting",
                                    "$logTag:startCheckingTimer:$mode:$IP, $configuredIp"
                                );
                                scheduleRecheck()
                                cancelTimer()
                            }
                        }
                    }

                }

            }
        }, 0, 1_000)
    }

    private fun updateViewState() {
        // Shows the check mark of the selected row and the manual fields only in manual mode; runs
        // from the UPDATE message after each mode change and after initView.
        when (mode) {
            MODE_AUTO -> {
                iv_maualCheck?.visibility = View.GONE
                iv_mautoCheck?.visibility = View.VISIBLE
                setManualLayoutVisible(false)
            }
            MODE_MANUAL -> {
                iv_maualCheck?.visibility = View.VISIBLE
                iv_mautoCheck?.visibility = View.GONE
                setManualLayoutVisible(true)
            }
        }
    }

    /**
     * Relies on initView having found the views; the mode rows only change mode and redraw, and
     * nothing is sent until the save button calls applyConfig.
     */
    override fun bindSlots() {
        super.bindSlots()
        backBtn?.setOnClickListener { goBack() }
        TouchUtils.setClickEffect(btn_more) { applyConfig() }
        vlayout_auto?.setOnClickListener {
            mode = MODE_AUTO
            handler.sendEmptyMessage(UPDATE)
        }
        vlayout_manual?.setOnClickListener {
            mode = MODE_MANUAL
            handler.sendEmptyMessage(UPDATE)
        }
    }

    /**
     * Null until onCreateView has inflated rootView.
     */
    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(R.id.contentContainer)
    }

    override fun initUtils() {
        super.initUtils()
        // vlayout_header is found in initView, which onCreateView runs before this method.
        vlayout_header?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        // The device and its starting address are captured here; initialDeviceIp is what
        // automatic-mode polling compares against.
        device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId)
        initialDeviceIp = device?.IP
        vlayout_header = rootView?.findViewById(R.id.vheader)
        tv_title = vlayout_header?.findViewById(R.id.vtitle)
        backBtn = vlayout_header?.findViewById(R.id.vback)
        btn_more = vlayout_header?.findViewById(R.id.vmore)
        tv_autoLabel = rootView?.findViewById(R.id.vtv_auto_label)
        iv_mautoCheck = rootView?.findViewById(R.id.iv_auto_check)
        tv_manualLabel = rootView?.findViewById(R.id.vtv_manual_label)
        iv_maualCheck = rootView?.findViewById(R.id.iv_manual_check)
        tv_manualIPLabel = rootView?.findViewById(R.id.vtv_manual_ip_label)
        tv_ip_addrLabel = rootView?.findViewById(R.id.vtv_ip_addr_label)
        tv_ip_addr = rootView?.findViewById(R.id.vtv_ip_addr)
        et_ip_addr = rootView?.findViewById(R.id.vet_ip_addr)
        tv_subnetMaskLabel = rootView?.findViewById(R.id.vtv_subnet_mask_label)
        tv_subnetMask = rootView?.findViewById(R.id.vtv_subnet_mask)
        tv_routerLabel = rootView?.findViewById(R.id.vtv_router_label)
        tv_router = rootView?.findViewById(R.id.vtv_router)
        tv_infoLabel = rootView?.findViewById(R.id.vtv_info_label)
        layout_manualInfo = rootView?.findViewById(R.id.vlayout_manual_info)
        vlayout_auto = rootView?.findViewById(R.id.vlayout_auto)
        vlayout_manual = rootView?.findViewById(R.id.vlayout_manual)
        tv_dnsServerLabel = rootView?.findViewById(R.id.vtv_dns_server_label)
        et_dns_server = rootView?.findViewById(R.id.vet_dns_server)

        tv_title?.apply {
            text = ResourceUtils.getString("NewDeviceList_Configure_IP")
            setTextColor(ThemeColors.surfaceColor)
            typeface = Typeface.DEFAULT_BOLD
        }

        btn_more?.apply {
            text = ResourceUtils.getString("devicelist_Save")
            setTextColor(ThemeColors.accentColor)
            visibility = View.VISIBLE
            background = null
        }

        tv_autoLabel?.apply {
            text = ResourceUtils.getString("NewDeviceList_Automatic")
            setTextColor(ThemeColors.titleTextColor)
        }

        tv_manualLabel?.apply {
            text = ResourceUtils.getString("NewDeviceList_Manual")
            setTextColor(ThemeColors.titleTextColor)
        }

        tv_manualIPLabel?.apply {
            text = ResourceUtils.getString("NewDeviceList_Manual_IP")
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.55f
        }

        tv_ip_addrLabel?.apply {
            text = ResourceUtils.getString("NewDeviceList_IP_Address")
            setTextColor(ThemeColors.titleTextColor)
        }

        tv_subnetMaskLabel?.apply {
            text = ResourceUtils.getString("NewDeviceList_Subnet_Mask")
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.4f
        }

        tv_routerLabel?.apply {
            text = ResourceUtils.getString("NewDeviceList_Router")
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.4f
        }

        tv_infoLabel?.apply {
            text =
                ResourceUtils.getString("NewDeviceList_To_ensure_that_your_device_is_connected_to_the_same_network_as_your_phone__make_sure_that_the_router")
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.4f
        }

        tv_dnsServerLabel?.apply {
            text = ResourceUtils.getString("NewDeviceList_DNS_Server")
            setTextColor(ThemeColors.titleTextColor)
        }

        et_dns_server?.apply {
            hint = ""
            val dns = if (TextUtils.equals(
                    device?.devStatus?.apcli0,
                    "0.0.0.0"
                ) || TextUtils.isEmpty(
                    device?.devStatus?.apcli0
                )
            )
                if (staticIpConfig?.ethStaticIpEnable == 1 && !TextUtils.isEmpty(
                        staticIpConfig?.ethDnsServer
                    )
                )
                    "${staticIpConfig?.ethDnsServer}"
                else "8.8.8.8"
            else if (staticIpConfig?.wlanStaticIpEnable == 1 && !TextUtils.isEmpty(
                    staticIpConfig?.wlanDnsServer
                )
            )
                "${staticIpConfig?.wlanDnsServer}"
            else "8.8.8.8"
            // 保存已有的DNS
            saved_dsn = dns
            setText(dns)
            setTextColor(ThemeColors.titleTextColor)
        }

        tv_subnetMask?.apply {
            // Mask and router come from the phone's own network, not from the device.
            text = NetworkUtils2.getLocalSubnetMask()
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.4f
        }

        tv_router?.apply {
            text = NetworkUtils2.getGatewayIp(activity)
            setTextColor(ThemeColors.titleTextColor)
            alpha = 0.4f
        }

        tv_ip_addr?.apply {
            val ip = NetworkUtils2.getDeviceIpAddress(WAApplication.instance).let {
                val pos = it?.lastIndexOf('.')
                "${it?.substring(0, pos ?: 0)}."
            }
            text = ip
            // 保存已有的ip
            saved_ip = ip
            setTextColor(ThemeColors.titleTextColor)
        }

        et_ip_addr?.apply {
            val ip = if (TextUtils.equals(
                    device?.devStatus?.apcli0,
                    "0.0.0.0"
                ) || TextUtils.isEmpty(
                    device?.devStatus?.apcli0
                )
            ) {
                // The field shows the last part of the stored static address ("40" of
                // "192.168.1.40/24"), after the prefix shown beside it, and "XX" otherwise. "XX"
                // is not an integer, so isValidAddress rejects it until it is replaced.
                if (staticIpConfig?.ethStaticIpEnable == 1) {
                    val index1 = staticIpConfig?.ethStaticIp?.lastIndexOf(".")
                    val index2 = staticIpConfig?.ethStaticIp?.indexOf("/")
                    if (index1 != null && index2 != null &&
                        index1 >= 0 && index2 >= 0 && index2 >= index1 + 1
                    ) {
                        staticIpConfig?.ethStaticIp?.substring(index1 + 1, index2)
                    } else "XX"
                } else "XX"
            } else {
                if (staticIpConfig?.wlanStaticIpEnable == 1) {
                    val index1 = staticIpConfig?.wlanStaticIp?.lastIndexOf(".")
                    val index2 = staticIpConfig?.wlanStaticIp?.indexOf("/")
                    if (index1 != null && index2 != null &&
                        index1 >= 0 && index2 >= 0 && index2 >= index1 + 1
                    ) {
                        staticIpConfig?.wlanStaticIp?.substring(index1 + 1, index2)
                    } else "XX"
                } else "XX"
            }
            setText(ip)
            // 保存已有的ip
            saved_ip += ip
            setTextColor(ThemeColors.titleTextColor)
        }
        // Manual mode is chosen when the static setting of the interface picked by the apcli0 test
        // is 1; mode_init keeps this starting value so applyConfig can tell whether automatic mode
        // was newly selected.
        mode =
            if (TextUtils.equals(
                    device?.devStatus?.apcli0,
                    "0.0.0.0"
                ) || TextUtils.isEmpty(
                    device?.devStatus?.apcli0
                )
            ) {
                if (staticIpConfig?.ethStaticIpEnable == 1) {
                    MODE_MANUAL
                } else MODE_AUTO
            } else {
                if (staticIpConfig?.wlanStaticIpEnable == 1) {
                    MODE_MANUAL
                } else MODE_AUTO
            }
        // 保存初始mode
        mode_init = mode
        // Applied through the handler rather than directly, so the check marks update on a later
        // pass of the looper, after all views are set up.
        handler.sendEmptyMessage(UPDATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is inflated once and reused when the view is recreated, but initView, bindSlots
        // and initUtils run on every call, in this order because the latter two use views found by
        // initView.
        if (rootView == null) {
            rootView = inflater.inflate(
                if (TabletUtils.isSupported()) {
                    R.layout.frag_configure_ip_tablet
                } else R.layout.frag_configure_ip, null
            )
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }
}
