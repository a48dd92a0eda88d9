/*
 * Bottom sheet that shows a nearby BLE device found during setup and lets the user start
 * connecting to it or close the sheet. createContentView inflates a tablet or phone layout, binds
 * the views and ends in applyTheme, which puts the UI in the idle state through
 * setConnecting(false). showDevice fills in the name, MAC and product image from a BleDevice2. The
 * connect click switches to the connecting state and then calls the Listener. showWhenReady
 * registers the dialog with TabletUtils, dismiss unregisters it, and TabletUtils reads the root
 * view through getAdaptRootView.
 */
package com.galsaza.view.pagesdevconfig.devicesForceOTA.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.lp.ble.entity.BleDevice2
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.utils.ByteStringUtils
import com.galsaza.utils.device.DeviceSettingsHelper

import app.setup.ViewAdapter
import config.ThemeColors
import kotlin.jvm.internal.Ref
import app.resources3.ResourceUtils

class BleDeviceDialog(context: Context, private val listener: Listener) : BottomPopupWindow(context), ViewAdapter {

    /**
     * These view fields stay null until createContentView runs, so the ?. calls in other methods
     * do nothing before then.
     */
    private var closeButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var connectButton: Button? = null
    private var container: ConstraintLayout? = null
    private var tipsView: TextView? = null
    private var titleView: TextView? = null
    private var macView: TextView? = null


    override fun createContentView(): View {
        val contentView =
            if (TabletUtils.isSupported()) {
                LayoutInflater.from(context).inflate(
                    R.layout.ble_device_dialog_tablet,
                    null,
                    false
                )
            } else {
                LayoutInflater.from(context).inflate(
                    R.layout.ble_device_dialog,
                    null,
                    false
                )
            }
        closeButton = contentView.findViewById(R.id.iv_close)
        progressBar = contentView.findViewById(R.id.progressbar)
        connectButton = contentView.findViewById(R.id.btn_connect)
        titleView = contentView.findViewById(R.id.ble_title)
        tipsView = contentView.findViewById(R.id.ble_tips)
        container = contentView.findViewById(R.id.container)
        macView = contentView.findViewById(R.id.tv_mac)
        macView?.alpha = 0.55F
        // The tip text depends on the app-wide isNetworkChecked flag at inflation time, so
        // changing the flag later does not update a dialog that is already built.
        if (WAApplication.isNetworkChecked)
            tipsView?.text = ResourceUtils.getString("found_a_outdoor_master_speaker")
        else
            tipsView?.text = ResourceUtils.getString("newadddevice_Found_a_new_device_nearby__please_set_up_it_")


        closeButton?.setOnClickListener { onCloseClick(it) }
        connectButton?.setOnClickListener { onConnectClick(it) }


        applyTheme(contentView)
        return contentView
    }

    override fun dismiss() {
        super.dismiss()
        TabletUtils.removeAdaptive(this)
    }


    private fun onCloseClick(view: View) {
        listener.onClose()
    }

    /**
     * The progress state is shown before the listener is notified. Nothing here returns the dialog
     * to idle, so the button stays hidden until setConnecting(false) is called again.
     */
    private fun onConnectClick(view: View) {
        setConnecting(true)
        listener.onConnect()
    }

    private fun applyTheme(contentView: View?) {
        this.titleView?.setTextColor(ThemeColors.titleTextColor)
        this.tipsView?.setTextColor(ThemeColors.titleTextColor)
        this.macView?.setTextColor(ThemeColors.titleTextColor)
        this.connectButton?.setTextColor(ThemeColors.menuTextColor)
        ResourceUtils.tintDrawable(ResourceUtils.getDrawable("close"), ThemeColors.titleTextColor)?.run { closeButton?.setImageDrawable(this) }
        // The container's background must be a GradientDrawable. Its gradient gets three theme
        // colors in this order: border, focus, error.
        val background = this.container?.background as GradientDrawable
        background.setColors(
            intArrayOf(
                ThemeColors.inputBorderColor,
                ThemeColors.inputFocusColor,
                ThemeColors.inputErrorColor
            )
        )
        this.container?.background = background
        setConnecting(false)
    }

    override fun showWhenReady(activity: Activity) {
        super.showWhenReady(activity)
        TabletUtils.addAdaptive(this)
    }


    override fun getAdaptRootView(): View? {
        return contentView.findViewById(R.id.contentContainer)
    }

    /**
     * A null device returns before any view changes, so the previous contents stay. When the
     * device has no name, the title is an empty string. The image comes from the product id.
     */
    fun showDevice(bleDevice2: BleDevice2?) {
        var deviceName = bleDevice2?.device?.name ?: ""
        if (bleDevice2 == null) {
            return
        }

        val pid = bleDevice2.pid
        titleView?.text = deviceName
        if (macView != null) {
            // The MAC line is hidden here even though its text is filled in below.
            macView?.visibility = View.GONE
            // For example, hex "0a1b2c" is upper-cased and split into pairs, giving "MAC
            // 0A:1B:2C". An empty hex string gives empty text.
            val mac = ByteStringUtils.bytesToHex(bleDevice2.mac).uppercase()
            if (TextUtils.isEmpty(mac)){
                macView?.text = ""
            }else{
                // Shown as colon-separated byte pairs
                macView?.text = "MAC " + mac.chunked(2).joinToString(separator = ":")
            }
        }
        val img: Int = DeviceSettingsHelper.getDeviceImageRes(pid)
        val ivDeviceIcon: ImageView =
            this.contentView.findViewById(R.id.iv_ble_device)
        Glide.with(context).load(img).into(ivDeviceIcon)
    }

    /**
     * While connecting, the close button is unclickable, the connect button is hidden and
     * disabled, and the progress bar is shown; idle reverses each of these. Both states of the
     * button's state drawable use the progress color.
     */
    fun setConnecting(isConnecting: Boolean) {
        var btnBackground = Ref.ObjectRef<Drawable>()
        val progress = ThemeColors.progressColor
        btnBackground.element = ResourceUtils.getStateDrawable("btn_background", progress, "btn_background", progress)
        closeButton?.isClickable = !isConnecting
        // Both updates are posted to the connect button's queue, so they run later on the UI
        // thread in the order they were posted. If connectButton is null, neither update runs and
        // the progress bar keeps its old state.
        connectButton?.run {
            post { updateConnectButton(this, isConnecting, btnBackground) }
        }
        connectButton?.post { updateProgress(isConnecting) }
    }

    private fun updateConnectButton(
        button: Button,
        isConnecting: Boolean,
        btnBackground: Ref.ObjectRef<Drawable>
    ) {
        button.visibility = if (isConnecting) View.INVISIBLE else View.VISIBLE
        button.setBackground(btnBackground.element)
        button.isEnabled = !isConnecting
        button.text = ResourceUtils.getString("adddevice_Connect")
    }

    private fun updateProgress(isConnecting: Boolean) {
        progressBar?.visibility = if (isConnecting) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Callbacks for the two buttons. The dialog does not dismiss itself on either click, so the
     * implementer decides what happens next.
     */
    abstract class Listener {
        abstract fun onConnect()
        abstract fun onClose()
    }
}
