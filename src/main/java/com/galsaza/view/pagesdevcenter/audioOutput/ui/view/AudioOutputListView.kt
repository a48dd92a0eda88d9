/*
 * Lists a device's audio outputs in a RecyclerView and reacts to taps and EventBus events. init
 * registers for events, wires an AudioOutputAdapter back to this view and loads the modes; destroy
 * must follow to unregister. Tapping Bluetooth, AirPlay or DLNA navigates to their screens. Any
 * other output starts a guarded switch through OutputSwitchTimer. Bus events either update the
 * selected mode, end a pending switch or trigger a reload.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import audiooutput2.AudioOutputClient
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.zentalia.wiimu.common.utils.setVisible
import com.zentalia.wiimu.common.widget.XCustomView
import com.zentalia.view.loadingview.LoadingView
import com.zentalia.wiimu.common.app.fromFragment
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2
import com.galsaza.app.WAApplication
import com.galsaza.databinding.LayoutAudioOutputListBinding
import com.galsaza.model.CommonDlnaEvent
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.airplay.AirplayFragment
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper
import com.galsaza.view.pagesdevcenter.airplay.view.AirplayVolumeDialogs
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputApi2
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItemList
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputType
import com.galsaza.view.pagesdevcenter.audioOutput.ui.adapter.AudioOutputAdapter
import com.galsaza.view.pagesmsccontent.ContainerActivity
import callback.ResultCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import utils.AppUtils2

class AudioOutputListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1, defStyleRes: Int = -1
) : XCustomView<LayoutAudioOutputListBinding>(context, attrs, defStyleAttr, defStyleRes),
    AudioOutputAdapter.AudioOutputListener {

    private var deviceItem: DeviceItem? = null

    private var outItemClickListener: AudioOutputAdapter.AudioOutputListener? = null

    /**
     * The host the list lives in, a Fragment or a Dialog. It decides which loading view and
     * activity are used and whether a tap closes a dialog.
     */
    private var from: Any? = null

    private var fromPlayView = false

    private var setOutputEmitter: OutputSwitchTimer? = null

    private var adapter: AudioOutputAdapter? = null

    private var loadingView: LoadingView2? = null

    private var fromActivity: Activity? = null

    override fun onInitListener(viewBinding: LayoutAudioOutputListBinding) {

    }

    override fun onInitView(viewBinding: LayoutAudioOutputListBinding) {
    }

    private fun goBlueTooth() {
        if (from is Fragment) {

        } else if (from is Dialog) {
            // For a Dialog host, the current device becomes the selected one, ContainerActivity
            // opens on the BTSpeakerSetting fragment, and the dialog is dismissed.
            WAApplication.instance.selectedDevice =
                WAApplication.instance.currentDevice;
            var intent =
                Intent((from as Dialog).context, ContainerActivity::class.java);
            intent.putExtra("FRAGMENT_TAG", "BTSpeakerSetting");
            (from as Dialog).context.startActivity(intent);
            (from as Dialog).dismiss();
        }
    }

    private fun loadData() {
        // Nothing loads until init has supplied a non-null device.
        deviceItem ?: return
        loadingView?.show()
        AudioOutputClient.loadOutputModes(deviceItem, object : ResultCallback<AudioOutputItemList> {
            override fun onSuccess(data: AudioOutputItemList) {
                adapter?.setList(data)
                AudioOutputClient.fetchActiveMode(deviceItem, true)
                AudioOutputApi2.loadBtHistory(deviceItem)
                // The loading view is dismissed on both success and failure. With a Dialog host it
                // is null, so these calls do nothing.
                loadingView?.dismiss()
            }

            override fun onFailure(e: Throwable?) {
                AppUtils2.log("Failure")
                loadingView?.dismiss()
            }
        })
    }

    @JvmOverloads
    fun init(
        from: Any,
        deviceItem: DeviceItem?,
        fromPlayView: Boolean,
        outItemClickListener: AudioOutputAdapter.AudioOutputListener? = null
    ) {
        // Registers this view with EventBus, so destroy must be called to unregister. EventBus
        // throws if the same object is registered twice, so init should run once per destroy.
        EventBus.getDefault().register(this)
        this.from = from
        this.deviceItem = deviceItem
        this.fromPlayView = fromPlayView
        this.outItemClickListener = outItemClickListener
        // Only a Fragment host gets a loading view. With a Dialog host, the switch timer and
        // loadData run without one.
        this.loadingView = if (from is Fragment) LoadingView.fromFragment(from) else null
        this.setOutputEmitter = OutputSwitchTimer(loadingView)
        val adapter = AudioOutputAdapter()
        adapter.setListener(this)
        val rv = viewBinding.rv
        RecyclerViewHelper.bindAdapter(rv, adapter)
        this.adapter = adapter
        viewBinding.headerDivider.setVisible(fromPlayView)
        viewBinding.footer.setVisible(fromPlayView)
        // This activity is used for AirPlay and DLNA navigation. It is the fragment's activity, or
        // the dialog's context when that is an Activity, otherwise null.
        fromActivity = if (from is Fragment) {
            from.activity
        } else if (from is Dialog) {
            if (from.context is Activity) (from.context as Activity) else null
        } else null
        loadData()
    }

    fun setRvBackground(res: Int, colorRes: Int) {
        viewBinding.rv.setBackgroundResource(res)
        // The tint is applied to whatever drawable res set, so res must produce a non-null
        // background.
        viewBinding.rv.background.setTint(ContextCompat.getColor(context, colorRes))
    }

    fun destroy() {
        EventBus.getDefault().unregister(this)
        // Also stops any DLNA scan when the view is torn down.
        AirplayHelper.stopDlnaScan()
    }

    override fun onClickItem(item: AudioOutputItem) {
        when (item.outputType) {
            AudioOutputType.BLUE_TOOTH -> {
                goBlueTooth()
            }

            AudioOutputType.AIRPLAY -> {
                AirplayFragment.go(fromActivity, "Airplay", fromPlayView)
            }

            AudioOutputType.DLNA -> {
                AirplayFragment.go(fromActivity, "Upnp", fromPlayView)
            }

            else -> {
                // Other outputs switch through the timer. It ignores the tap while a switch is
                // pending or when the item is already selected.
                setOutputEmitter?.select(deviceItem, item, fromPlayView)
            }
        }
        // Every tap, whatever its type, is forwarded to the outer listener. A Dialog host is then
        // closed.
        outItemClickListener?.onClickItem(item)
        if (from is Dialog) {
            (from as Dialog).dismiss()
        }
    }

    override fun onClickVolume(item: AudioOutputItem, whichCasting: String) {
        AirplayVolumeDialogs.showSpeakerVolumes(this.context, deviceItem, whichCasting)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(mode: AudioOutputModeAsActive) {
        // Runs on the main thread. It marks the active mode in the adapter and reports the
        // resulting selected item to the outer listener, so that listener also hears of changes
        // not made by a tap.
        adapter?.setSelectedMode(mode)
        adapter?.getSelectedItem()?.let { outItemClickListener?.onClickItem(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: CommonDlnaEvent) {
        // Ignored until init has created the timer.
        setOutputEmitter ?: return
        // A DLNA event while a switch is pending ends the wait and clears the loading view.
        // Otherwise the list is reloaded from the device.
        if (setOutputEmitter!!.isActive()) {
            setOutputEmitter!!.stop()
        } else {
            loadData()
        }
    }
}
