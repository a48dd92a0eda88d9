/*
 * Wraps an ExtendDlg for subclasses: show(layout) builds and configures the dialog once, and
 * resume() displays it and registers this object on EventBus, but only while the activity window
 * is visible. A back key press or the dialog's own dismissal first reports onCancel to the
 * ExtendDialogListener2, then tears everything down through dismiss(). Subclasses fill in content
 * in onContentReady and receive CustomEventItem events through onCustomEvent.
 */
package com.galsaza.view.dlg.extenddlg

import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.AudioPro.R.id as ViewIds
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.service.UpnpDeviceManager
import config.ThemeColors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class ExtendDialogBase(val activity: FragmentActivity) {
    private var dialog: ExtendDlg? = null
    private var listener: ExtendDialogListener2? = null
    private var deviceName: String= ""
    var deviceItem: DeviceItem? = null
    private var cancelable = false

    init {
        if (deviceItem == null && !TextUtils.isEmpty(deviceName)) {
            deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceName)
        }
    }

    /**
     * Read only when show builds the dialog, so it must be called before show to decide whether
     * the back key closes it.
     */
    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun getListener(): ExtendDialogListener2? {
        return listener
    }

    open fun setListener(listener: ExtendDialogListener2) {
        this.listener = listener
    }

    open fun onContentReady(view: View) {}

    /**
     * Does nothing if a dialog already exists; the dialog is not displayed here but in resume().
     */
    open fun show(layout: Int) {
        if (dialog == null) {
            dialog = ExtendDlg(activity)
                    .setLayout(layout)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setBackKeyEnabled(cancelable)
                    .setListener(object : ExtendDialogListener {
                        // onCancel must run before dismiss(), because dismiss() clears listener;
                        // any later callback then reaches no listener.
                        override fun onKey(keyCode: Int, action: Int, event: KeyEvent) {
                            // Back掉是默认取消
                            listener?.onCancel()
                            dismiss()
                        }

                        override fun onDismiss() {
                            listener?.onCancel()
                            dismiss()
                        }

                        // Subclass setup in onContentReady runs before applyBackground styles the
                        // container.
                        override fun onViewCreated(view: View) {
                            onContentReady(view)

                            applyBackground(view)
                        }
                    })
        }
    }

    open fun resume() {
        if (activity.window?.decorView?.visibility == View.VISIBLE) {
            dialog?.let {
                it.show()
            }

            // EventBus throws if the same subscriber is registered twice, and resume() may run
            // many times, hence the check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    /**
     * Can be called more than once: each step is guarded, so a second call finds no dialog and no
     * registration.
     */
    open fun dismiss() {
        listener = null
        dialog?.let {
            it.release()
            dialog = null
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    open val isShowing: Boolean
        get() = dialog?.isShowing ?: false

    /**
     * Moves the view from 1000 px right of its place back to its place in 300 ms; slideOut moves
     * it from its place to 1000 px left.
     */
    fun slideIn(view: View, listener: AnimatorListenerAdapter?) {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 1000f, 0f)?.apply {
            duration = 300
            start()
            listener?.let {
                addListener(listener)
            }
        }
    }

    fun slideOut(view: View, listener: AnimatorListenerAdapter?) {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -1000f)?.apply {
            duration = 300
            start()
            listener?.let {
                addListener(listener)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onCustomEvent(item: CustomEventItem) {
    }

    /**
     * 统一设置背景颜色
     */
    open fun applyBackground(view: View?) {
        view ?: return

        val container = view.findViewById<View>(ViewIds.container) as? RelativeLayout ?: return

        (container.background as GradientDrawable?)?.let {
            // Paints a three-colour gradient; the returns above skip styling when the layout has
            // no RelativeLayout with id container.
            it.setColors(intArrayOf(ThemeColors.inputBorderColor,
                    ThemeColors.inputFocusColor, ThemeColors.inputErrorColor))
            val radius = WAApplication.appResources.getDimension(R.dimen.width_15)
            // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so with width_15 as r, [r,r,r,r,0,0,0,0] rounds only the two top corners.
            it.cornerRadii = floatArrayOf(
                    radius, radius, radius, radius,
                    0.toFloat(), 0.toFloat(), 0.toFloat(), 0.toFloat())
            container.background = it
        }
    }

}
