/*
 * Lets the user adjust subwoofer versus main-speaker output latency by hand, using a single signed
 * value, latencyMs. Positive values belong to the subwoofer tab and negative values to the
 * main-speakers tab, and each tab shows only the magnitude of its own sign. Every committed
 * change, whether from the up or down arrows or from releasing the seek bar, goes through
 * applyDelay. applyDelay posts a FragSubwoofer.DelayChangedEvent on EventBus, redraws the views
 * and sends a delay command to the selected device, and the device's reply is only logged. The
 * caller must set latencyMs before the view is created, because initView picks the starting tab
 * from its sign.
 */
package com.galsaza.view.pagesdevcenter.subwoofer

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs

class FragOutputLatency : FragDevCenterBase() {
    /**
     * Signed latency in ms. The arrow enabling in refreshLatencyViews keeps it within 0..200 on
     * the subwoofer tab and within -200..0 on the main-speakers tab.
     */
    var latencyMs: Int = 0

    private var tabGroup: RadioGroup? = null
    private var latencyBox: LinearLayout? = null
    private var subRadio: RadioButton? = null
    private var mainRadio: RadioButton? = null
    private var headerView: View? = null
    private var backButton: Button? = null
    private var titleText: TextView? = null
    private var descText: TextView? = null
    private var downIcon: ImageView? = null
    private var upIcon: ImageView? = null
    private var latencyLabel: TextView? = null
    private var latencySeek: SeekBar? = null
    private var minText: TextView? = null
    private var defaultText: TextView? = null
    private var maxText: TextView? = null
    private var valueText: TextView? = null

    val logTag: String = "FragOutputLatency"

    //true 表示是subwoofer
    private var subwooferSelected = true


    private fun onBackClick(view: View) {
        val act = activity
        FragmentNavigator.popTopFragment(act)
    }

    /**
     * Switching tabs only flips the flag and redraws; latencyMs is neither changed nor sent. A
     * value of the opposite sign therefore shows as "0 ms" until the user adjusts it.
     */
    private fun onTabChecked(group: RadioGroup, checkedId: Int) {
        if (checkedId == R.id.rb_sub) {
            subwooferSelected = true
            refreshLatencyViews()
        } else {
            subwooferSelected = false
            refreshLatencyViews()
        }
    }

    /**
     * Moves the value one step toward zero on the active tab, and first resets a value of the
     * other tab's sign to 0. Example: on the subwoofer tab 5 becomes 4, and on the main tab -5
     * becomes -4, each then sent.
     */
    private fun onDownClick(view: View) {
        if (subwooferSelected) {
            if (this.latencyMs < 0) {
                this.latencyMs = 0
            }
            this.latencyMs -= 1
        } else {
            if (this.latencyMs > 0) {
                this.latencyMs = 0
            }
            this.latencyMs += 1
        }

        applyDelay(FragSubwoofer.LPFSetType.delay.method + this.latencyMs)
    }

    /**
     * Moves the value one step away from zero on the active tab. A value of the opposite sign is
     * dropped first. Example: on the main tab with latencyMs = 30, it goes 30 → 0 → -1, so the
     * subwoofer delay is discarded.
     */
    private fun onUpClick(view: View) {
        if (subwooferSelected) {
            if (this.latencyMs < 0) {
                this.latencyMs = 0
            }
            this.latencyMs += 1
        } else {
            if (this.latencyMs > 0) {
                this.latencyMs = 0
            }
            this.latencyMs -= 1
        }

        applyDelay(FragSubwoofer.LPFSetType.delay.method + this.latencyMs)
    }


    private fun setViewEnabled(v: View?, enable: Boolean) {
        v?.isEnabled = enable
    }

    /**
     * Posts the change to the UI thread and does nothing while the fragment has no activity.
     */
    fun setViewEnabledOnUi(v: View?, enable: Boolean) {
        this.activity?.runOnUiThread {
            setViewEnabled(v, enable)
        }
    }

    /**
     * The event and the command both carry the already-updated latencyMs. Callers build params by
     * concatenating the delay method text with the signed number, so a negative latency sends a
     * minus sign.
     */
    fun applyDelay(params: String) {
        EventBus.getDefault().post(FragSubwoofer.DelayChangedEvent(this.latencyMs))
        refreshLatencyViews()
        sendSubLpfParams(params)

    }

    /**
     * The command counts as successful only when the response is an ApiResponse whose body is not
     * "unknown command". A null response, another response type or that body all go to onError.
     * Both outcomes are only logged, and latencyMs and the UI are not rolled back on failure.
     */
    fun sendSubLpfParams(params: String) {
        DeviceSettingAction.setSubLpf(
            WAApplication.instance.selectedDevice,
            params,
            object : ResponseCallback() {
                override fun onSuccess(response: Any?) {
                    if (response == null) {
                        onError(Exception("response is null"))
                        return
                    }
                    if (response is ApiResponse) {
                        val body = response.body
                        if (body != "unknown command") {
                            Logger2.error(
                                "Device-Setting",
                                "${logTag} setSubLPF success ${params}"
                            )
                        } else {
                            onError(Exception("body:${body}"))
                        }
                    } else {
                        onError(Exception("response is error"))
                    }
                }

                override fun onError(exception: Exception?) {
                    Logger2.error(
                        "Device-Setting",
                        "${logTag} setSubLPF params:${params} error: ${exception}"
                    )
                }
            })

    }

    /**
     * Redraws the active tab from latencyMs. Example: with latencyMs = -12, the subwoofer tab
     * shows "0 ms" with progress 0 and its down arrow disabled, while the main tab shows "12 ms"
     * with progress 12 and both arrows enabled.
     */
    fun refreshLatencyViews() {
        if (subwooferSelected) {
            latencyLabel?.text = ResourceUtils.getString("devicelist_Subwoofer_Output_Latency")
            subRadio?.setTextColor(ThemeColors.selectedTextColor)
            mainRadio?.setTextColor(ThemeColors.titleTextColor)
            latencyBox?.setBackground(ResourceUtils.getDrawable("bg_left_subwoofer_output_box"))
            subRadio?.isChecked = true
            // Down is allowed only above 0 and up only below 200, which bounds the arrow steps to
            // 0..200 on this tab.
            setViewEnabledOnUi(downIcon, this.latencyMs > 0)
            setViewEnabledOnUi(upIcon, this.latencyMs < 200)

            if (latencyMs <= 0) {
                valueText?.text = "0 ms"
                latencySeek?.progress = 0
            } else {
                valueText?.text = "${abs(latencyMs)} ms"
                latencySeek?.progress = abs(latencyMs)
            }
        } else {
            latencyLabel?.text = ResourceUtils.getString("devicelist_Main_Speakers_Output_Latency")

            mainRadio?.isChecked = true

            // Mirror image of the subwoofer tab: down is allowed only below 0 and up only above
            // -200.
            setViewEnabledOnUi(downIcon, this.latencyMs < 0)
            setViewEnabledOnUi(upIcon, this.latencyMs > -200)
            subRadio?.setTextColor(ThemeColors.titleTextColor)
            mainRadio?.setTextColor(ThemeColors.selectedTextColor)

            latencyBox?.setBackground(ResourceUtils.getDrawable("bg_right_subwoofer_output_box"))

            valueText?.text = "${abs(this.latencyMs)} ms"
            latencySeek?.progress = abs(this.latencyMs)

            // This branch overwrites the two assignments just above. A positive value, which
            // belongs to the subwoofer tab, is shown as 0 here.
            if (this.latencyMs > 0) {
                valueText?.text = "0 ms"
                latencySeek?.progress = 0
            } else {
                valueText?.text = "${abs(this.latencyMs)} ms"
                latencySeek?.progress = abs(this.latencyMs)
            }
        }
    }

    override fun bindSlots() {
        this.backButton?.setOnClickListener { onBackClick(it) }

        this.tabGroup?.setOnCheckedChangeListener { group, checkedId ->
            onTabChecked(
                group,
                checkedId
            )
        }

        // onProgressChanged also fires when refreshLatencyViews sets progress, and it only updates
        // the label. latencyMs changes and a command is sent only when the finger is released.
        this.latencySeek?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                this@FragOutputLatency.valueText?.text = "$progress ms"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // The sign comes from the active tab. Example: releasing at 40 on the main-speakers
            // tab sets latencyMs to -40 and sends it.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val progress = seekBar?.progress ?: 0
                if (subwooferSelected) {
                    latencyMs = progress
                } else {
                    latencyMs = -progress
                }

                applyDelay(FragSubwoofer.LPFSetType.delay.method + latencyMs)
            }
        })

        this.downIcon?.setOnClickListener { onDownClick(it) }
        this.upIcon?.setOnClickListener { onUpClick(it) }

    }

    override fun initUtils() {
        super.initUtils()
        // Colors the radios by checked state. refreshLatencyViews already did this during
        // initView, so this repeats it with the same colors.
        if (subRadio?.isChecked == true) {
            subRadio?.setTextColor(ThemeColors.selectedTextColor)
        } else {
            subRadio?.setTextColor(ThemeColors.titleTextColor)
        }

        if (mainRadio?.isChecked == true) {
            mainRadio?.setTextColor(ThemeColors.selectedTextColor)
        } else {
            mainRadio?.setTextColor(ThemeColors.titleTextColor)
        }
        this.headerView?.setBackgroundColor(Color.TRANSPARENT)
        this.descText?.setTextColor(ResourceUtils.withAlpha(0.55f, ThemeColors.titleTextColor))
        this.latencyLabel?.setTextColor(ThemeColors.titleTextColor)
        this.maxText?.setTextColor(ResourceUtils.withAlpha(0.75f, ThemeColors.titleTextColor))
        this.defaultText?.setTextColor(ResourceUtils.withAlpha(0.75f, ThemeColors.titleTextColor))
        this.minText?.setTextColor(ResourceUtils.withAlpha(0.75f, ThemeColors.titleTextColor))
    }

    override fun initView() {
        this.tabGroup = this.rootView?.findViewById(R.id.rg_tab)
        this.mainRadio = this.rootView?.findViewById(R.id.rb_main)
        this.subRadio = this.rootView?.findViewById(R.id.rb_sub)

        this.headerView = this.rootView?.findViewById(R.id.vheader)
        this.backButton = this.rootView?.findViewById(R.id.vback)
        this.titleText = this.rootView?.findViewById(R.id.vtitle)
        this.descText = this.rootView?.findViewById(R.id.tv_desc)

        this.titleText?.text = ResourceUtils.getString("devicelist_Syncing_Subwoofer___Speakers")
        this.titleText?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            WAApplication.appResources.getDimension(R.dimen.width_14)
        )

        this.latencyBox = this.rootView?.findViewById(R.id.ll_output_latency)

        this.mainRadio?.text = ResourceUtils.getString("devicelist_Main_Speakers")
        this.subRadio?.text = ResourceUtils.getString("devicelist_Subwoofer")

        this.descText?.text =
            ResourceUtils.getString("devicelist_To_synchronize_the_subwoofer_with_the_main_speakers__adjust_the_output_latency_settings__If_the_subw")
        this.downIcon = this.rootView?.findViewById(R.id.iv_down_output_latency)
        this.upIcon = this.rootView?.findViewById(R.id.iv_up_output_latency)

        this.latencySeek = this.rootView?.findViewById(R.id.vseek_output_latency)
        this.latencyLabel = this.rootView?.findViewById(R.id.tv_output_latency)
        this.defaultText = this.rootView?.findViewById(R.id.tv_ouytput_late_default)
        this.minText = this.rootView?.findViewById(R.id.tv_output_late_min)
        this.maxText = this.rootView?.findViewById(R.id.tv_output_late_max)
        this.valueText = this.rootView?.findViewById(R.id.tv_output_latency_value)

        // A latency of 0 opens on the subwoofer tab. This has to run after all the lookups above,
        // because refreshLatencyViews writes into those views.
        subwooferSelected = this.latencyMs >= 0
        refreshLatencyViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is reused across view recreation, and each time initView re-derives the
        // tab from latencyMs.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_subwoofer_output_latency, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }
}
