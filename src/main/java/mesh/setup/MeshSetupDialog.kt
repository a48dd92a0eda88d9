/*
 * Hosts the mesh access point setup as a series of steps inside one content layout. onContentReady
 * starts with the scan step. Each step's listener slides its view out, removes it in
 * onAnimationEnd and only then builds the next step, so the old view is gone before the next one
 * is added. From the scan, an empty reply leads to the result step and any other reply leads to
 * the password step, whose chosen AP feeds the connecting step. The connecting step's codes lead
 * to dismissal, the AP confirm step (which retries connecting) or the same AP step.
 */
package mesh.setup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.model.ApScanItem
import com.galsaza.utils.TouchUtils
import com.galsaza.view.dlg.extenddlg.ExtendDialogBase
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener2

open class MeshSetupDialog(activity: FragmentActivity) : ExtendDialogBase(activity) {
    private var contentLayout: RelativeLayout? = null
    init {
        this.show(R.layout.layout_device_mesh_wireless_root_dlg_view)
    }

    /**
     * This is used when the scan returns nothing, and any result from this step-2 view goes back
     * to a fresh scan.
     */
    private fun showResultStep() {
        val master = activity?.let {SettingsRepository(it)}
        master?.setDevice(deviceItem)
        master?.setStep(2)

        // If activity is null or createView gives null, nothing replaces the step that was
        // removed.
        val connectingView = master?.createView() ?: return
        contentLayout?.addView(connectingView)
        slideIn(connectingView, null)
        master?.setListener(object : ExtendDialogListener2 {
            override fun onResult(o: Any?) {
                slideOut(connectingView, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        contentLayout?.removeView(connectingView)
                        // Any result, whatever its value, restarts the scan.
                        showScanStep()
                    }
                })
            }

            override fun onCancel() {
                dismiss()
            }
        })
    }

    private fun showScanStep() {
        // Clearing all children first covers the first call from onContentReady as well as returns
        // from the result step.
        contentLayout?.removeAllViews()
        val scanView = activity?.let { MeshScanningView(it) }
        scanView?.setDevice(deviceItem)
        val scanView2 = scanView?.createView() ?: return
        contentLayout?.addView(scanView2)
        slideIn(scanView2, null)
        scanView?.listener = object : ExtendDialogListener2 {
            override fun onResult(o: Any?) {
                slideOut(scanView2, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // A non-String result gives null here, so it also takes the empty branch,
                        // and the cast below is only reached for a non-empty String.
                        val xml = o as? String
                        contentLayout?.removeView(scanView2)
                        if (TextUtils.isEmpty(xml)) {
                            showResultStep()
                        } else {
                            // The scan body is handed to the password step as text.
                            showPasswordStep(o as String)
                        }
                    }
                })
            }

            override fun onCancel() {
                dismiss()
            }
        }
    }

    /**
     * This is reached after the connecting step reports -1. Any result here runs the connecting
     * step again with the same item, so the switch is retried until it reports 0 or 1.
     */
    private fun showApConfirmStep(item: ApScanItem?) {
        val confirmView = activity?.let {SettingsRepository(it)}
        confirmView?.setDevice(deviceItem)
        confirmView?.setApScanItem(item)
        confirmView?.setStep(1)
        val confirmView2 = confirmView?.createView() ?: return
        contentLayout?.addView(confirmView2)
        slideIn(confirmView2, null)

        confirmView?.setListener(object : ExtendDialogListener2 {

            override fun onResult(o: Any?) {
                slideOut(confirmView2, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        contentLayout?.removeView(confirmView2)
                        showConnectingStep(item)
                    }
                })
            }

            override fun onCancel() {
                dismiss()
            }
        })
    }

    private fun showSameApStep(item: ApScanItem?) {
        val confirmView = activity?.let { BleWriteCallback(it) }
        confirmView?.setDevice(deviceItem)
        confirmView?.setApScanItem(item)
        val confirmView2 = confirmView?.createView() ?: return
        contentLayout?.addView(confirmView2)
        slideIn(confirmView2, null)
        confirmView?.setListener(object : ExtendDialogListener2 {
            override fun onResult(o: Any?) {
                // The same-AP step ends the dialog on any result.
                dismiss()
            }

            override fun onCancel() {
                dismiss()
            }
        })
    }

    /**
     * Takes the AP from the password or confirm step and maps MeshConnectingView's codes: 0
     * dismisses at once, while -1 and 1 slide the view out first.
     */
    private fun showConnectingStep(item: ApScanItem?) {
        val connectingView = activity?.let { MeshConnectingView(it) }
        connectingView?.device = deviceItem
        connectingView?.apScanItem = item
        val connectingView2 = connectingView?.createView() ?: return
        contentLayout?.addView(connectingView2)
        slideIn(connectingView2, null)
        connectingView?.listener = object : ExtendDialogListener2 {
            override fun onResult(o: Any?) {
                if (o == 0) {
                    dismiss()
                    return
                }
                slideOut(connectingView2, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (o == -1) {
                            contentLayout?.removeView(connectingView2)
                            showApConfirmStep(item)
                        } else if ( o == 1) {
                            contentLayout?.removeView(connectingView2)
                            showSameApStep(item)
                        }
                    }
                })
            }

            override fun onCancel() {
                dismiss()
            }
        }
    }

    private fun showPasswordStep(s: String?) {
        val passwordView = activity?.let { ServerConfig(it) }
        passwordView?.setDevice(deviceItem)
        passwordView?.setPassword(s)
        val passwordView2 = passwordView?.createView() ?: return
        contentLayout?.addView(passwordView2)
        slideIn(passwordView2, null)
        passwordView?.setListener(object : ExtendDialogListener2 {
            override fun onResult(o: Any?) {
                slideOut(passwordView2, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // A result that is not an ApScanItem becomes null, and MeshConnectingView
                        // then sends no switch request.
                        val item = o as? ApScanItem
                        contentLayout?.removeView(passwordView2)
                        showConnectingStep(item)
                    }
                })
            }

            override fun onCancel() {
                dismiss()
            }

        })
    }

    /**
     * This override and the three below only delegate to ExtendDialogBase.
     */
    override fun dismiss() {
        super.dismiss()
    }

    override val isShowing: Boolean
        get() = super.isShowing

    override fun resume() {
        super.resume()
    }

    override fun applyBackground(view: View?) {
        super.applyBackground(view)
    }

    override fun onContentReady(view: View) {
        super.onContentReady(view)

        // contentLayout must be found before showScanStep, because every step adds its view to it.
        contentLayout = view?.findViewById(R.id.content_layout)
        view?.findViewById<ImageView>(R.id.iv_close)?.apply {
            this.setImageDrawable(ResourceUtils.getDrawable("close"))
            TouchUtils.setPressEffect(this)
            // The icon dismisses directly, without going through the current step's listener.
            this.setOnClickListener {
                dismiss()
            }
        }
        showScanStep()
    }

}
