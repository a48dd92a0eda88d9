/*
 * Base for the repair dialogs. It builds one ExtendDlg on demand and passes the dialog's
 * view-creation, key and dismiss events to hooks that subclasses can override. It also holds the
 * device, two repair listeners and the tracking data that subclasses fill in. createDialog must
 * run before showDialog or isDialogShowing can do anything. cancelAll ends a session: it notifies
 * and drops both listeners and releases the dialog, after which createDialog builds a fresh one.
 * callReport sends the collected http codes, cloud states and the two state codes to
 * TrackReporter.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import app.analytics.TrackReporter
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.presenter.autotrack.CustomDeviceInfo
import com.galsaza.presenter.autotrack.HttpCodeItem
import com.galsaza.presenter.autotrack.ToggleWiFiResultAppItem
import com.galsaza.utils.cloudRequest.model.CloudDeviceStates
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener
import com.galsaza.view.dlg.extenddlg.ExtendDlg

abstract class DeviceRepairBaseDlgView(val activity: FragmentActivity) {
    var deviceItem: DeviceItem? = null
    var routerCallback : RepairListener? = null
    /**
     * Read only when createDialog builds the dialog, where it sets the back-key option, so
     * changing it afterwards leaves an existing dialog unchanged.
     */
    var cancelable : Boolean = false
    var checkedFlag : Boolean = false
    var secondCallback : RepairListener? = null
    var contentView : View? = null
    var wifiResultItem : ToggleWiFiResultAppItem? = null
    var secondWifiResultItem : ToggleWiFiResultAppItem? = null
    /**
     * Both state codes start at 1 and are passed unchanged to reportSilentReboot as the first and
     * second state.
     */
    var firstStateCode = 1
    var secondStateCode = 1
    private var routerHttpCode: HttpCodeItem? = null
    private var deviceHttpCode: HttpCodeItem? = null
    /**
     * cloudStates goes into CustomDeviceInfo and may be null, while pendingCloudStates must be
     * non-null before callReport sends anything.
     */
    var cloudStates : CloudDeviceStates? = null
    var pendingCloudStates : CloudDeviceStates? = null
    /**
     * Null before createDialog and again after cancelAll; that null is what lets createDialog
     * build a new dialog.
     */
    private var dialog : ExtendDlg? = null

    companion object {
        /**
         * Companion members are shared by every instance, so repairFlag and currentState each hold
         * one process-wide value, not one per dialog.
         */
        var repairFlag = false
        val tagName = "DeviceRepairBaseDlgView"
        val wifiSettingTag = "WIFI_SETTING_VIEW_TAG"
        val checkWifiTag = "CHECK_ONOFF_WIFI_TAG"
        val checkOnlineTag = "CHECK_ONLINE_TAG"
        val onOffWifiHintTag = "ONOFFWIFI_TO_ROUTER_HINT_VIEW_TAG"
        val routerHintTag = "ROUTER_HINT_VIEW_TAG"
        val rebootRouterTag = "CHECK_REBOOT_ROUTER"
        val repairTag = "REPAIR_DEVICE"
        val onlineSuccessTag = "ONLINE_SUCCESS_TAG"

        var currentState = 1
        val levelOne = 1
        val levelTwo = 2
        val levelThree = 3

        val stageOne = 1
        val stageTwo = 2
        val stageThree = 3
        val stageFour = 4
    }

    // Reports the repair result only when the device http code and the pending cloud state are known
    fun callReport(code:Int){
        // The mutable properties are copied into locals so the null checks below can smart-cast
        // and cannot be undone by a change between check and use.
        val router = routerHttpCode
        var device = deviceHttpCode
        val cloudState = pendingCloudStates
        if(device != null && cloudState != null){
            val customDeviceInfo = CustomDeviceInfo()
            customDeviceInfo.setCloudInfo(cloudStates)
            // routerHttpCode may still be null here, since only the device code and the pending
            // cloud state are required.
            TrackReporter.getInstance().reportSilentReboot(router, device, customDeviceInfo, cloudState, 1, firstStateCode, secondStateCode, code)
        }
    }

    open fun createDialog(layout: Int){
        // While a dialog exists, repeated calls keep the first layout; a different layout only
        // takes effect after cancelAll has cleared the dialog.
        if (dialog == null) {
            dialog = ExtendDlg(activity).setLayout(layout).setCancelable(true).setCanceledOnTouchOutside(false)
                    .setBackKeyEnabled(this.cancelable).setListener(object : ExtendDialogListener {
                        // Runs for whatever key event the dialog reports, without looking at
                        // keyCode or action, and tells both listeners before cancelAll clears
                        // them.
                        override fun onKey(keyCode: Int, action: Int, event: KeyEvent?) {
                            this@DeviceRepairBaseDlgView.routerCallback?.onCancel()
                            this@DeviceRepairBaseDlgView.secondCallback?.onCancel()
                            cancelAll()
                        }

                        override fun onDismiss() {
                            cancelAll()
                        }

                        // contentView is assigned before onContentCreated so subclasses can read
                        // it, and the container is resized before onContentBound sees it.
                        override fun onViewCreated(view: View?) {
                            contentView = view
                            onContentCreated(contentView)
                            applyDialogBackground(view)
                            onContentBound(view)
                        }
                    })
        }
    }

    open fun isDialogShowing(): Boolean {
        // False when no dialog has been built yet, or after cancelAll has released it.
        return dialog?.isShowing ?: false
    }

    open fun showDialog() {
        dialog?.show()
    }

    /**
     * The openers call this last, once the device and listeners are set: the shown dialog builds its
     * pages again for that device (ExtendDlg.show runs onViewCreated on a shown dialog too).
     */
    open fun dismissDialog() {
        showDialog()
    }

    // Dark background with rounded top corners, 70% of the stored height
    @Suppress("DEPRECATION")
    open fun applyDialogBackground(view: View?) {
        view ?: return
        var container: RelativeLayout? = view.findViewById(R.id.container)
        container ?: return
        var lp = container.getLayoutParams()
        if (lp != null) {
            // Example: a menuMarginBottom of 1000 gives 700, and since toInt truncates, 1001 also
            // gives 700.
            lp.height = (WAApplication.instance.menuMarginBottom * 0.7).toInt()
        }
        container.setLayoutParams(lp)
        var bg = container.background as GradientDrawable?
        bg ?: return
        bg.setColors(intArrayOf(Color.parseColor("#1A1B1D"), Color.parseColor("#1A1B1D"),Color.parseColor("#1A1B1D")))
        val radius = WAApplication.appResources.getDimension(R.dimen.width_15).toFloat()
        // GradientDrawable reads these eight values as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so only the top two corners are rounded.
        bg.cornerRadii = floatArrayOf(
            radius, radius,
            radius, radius,
            0f, 0f, 0f, 0f
        )
        container.background = bg
    }

    /** Runs once the content view is set up and its background applied. */
    open fun onContentBound(view: View?) {
    }

    open fun onContentCreated(view: View?) {

    }

    /**
     * Each listener and the dialog are nulled right after use, so calling this again finds nothing
     * left to cancel or release.
     */
    open fun cancelAll() {
        routerCallback?.let {
            it.onCancel()
            this.routerCallback = null
        }
        secondCallback?.let {
            it.onCancel()
            this.secondCallback = null
        }
        dialog?.let {
            it.release()
            this.dialog = null
        }
    }
}
