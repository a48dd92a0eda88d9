/*
 * Builds the screen that reports the result of an audio latency measurement. The caller sets the
 * outcome and latency through the two setters before the view exists. onCreateView then runs
 * initView, which fills text, image and button labels for either the success or the failure state,
 * then bindSlots, which wires the buttons, and finally initUtils, which tints the main button. On
 * success the main button ends the step. On failure it stacks FragCalibrationTips so the
 * measurement can be retried, and a second button ends the step instead.
 */
package com.galsaza.view.pagesmsccontent.calibration

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

/*
 *  Completion screen for OOBE calibration flow
 *  Shows success/failure state for calibration measurement
 */

class FragCalibrationComplete : FragBaseCalibration(), ViewAdapter {

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance,
     * while the child view fields below are looked up again on each initView.
     */
    private var rootView: View? = null
    private var imgStatus: ImageView? = null
    private var tvLatencyResult: TextView? = null
    private var tvInstructions: TextView? = null
    private var tvTitle: TextView? = null
    private var btnNext: TextView? = null
    private var btnSkip: TextView? = null

    /**
     * Both values are read only in initView, so the setters change the screen only when called
     * before the view is created; left untouched, the screen shows success with 100 ms.
     */
    private var isSuccess: Boolean = true
    private var latencyMs: Int = 100

    fun setLatencyMs(latency: Int) {
        latencyMs = latency
    }

    fun setSuccess(success: Boolean) {
        isSuccess = success
    }

    /**
     * Tints the button background with a colour state list built from the theme's progress and
     * seek bar colours and sets the menu text colour; it works through btnNext, so it has no
     * effect before initView has found that view.
     */
    fun styleNextButton() {
        val themeColor = ThemeColors.progressColor
        val buttonDrawable = WAApplication.instance.resources.getDrawable(R.drawable.alexa_button1)
        val wrappedDrawable = ResourceUtils.mutate(buttonDrawable)
        val colorStateList = ResourceUtils.colorStateList(themeColor, ThemeColors.seekBarColor)
        val tintedDrawable = ResourceUtils.tint(wrappedDrawable, colorStateList)
        btnNext?.background = tintedDrawable
        btnNext?.setTextColor(ThemeColors.menuTextColor)
    }

    override fun bindSlots() {
        // One button covers both outcomes: after success it ends the step, and after failure it
        // adds a new FragCalibrationTips into activity_container for another attempt.
        btnNext?.setOnClickListener {
            if (isSuccess) {
                finishStep()
            } else {
                // Return to tips for retry
                val tipsFag = FragCalibrationTips()
                FragmentNavigator.addFragment(
                    activity,
                    R.id.activity_container,
                    tipsFag,
                    false
                )
            }
        }

        // This button is hidden on success, so the listener only matters in the failure state,
        // where it is labelled Later.
        btnSkip?.setOnClickListener {
            finishStep()
        }
    }

    override fun initUtils() {

        styleNextButton()
    }

    override fun initView() {
        imgStatus = rootView?.findViewById(R.id.iv1)
        tvLatencyResult = rootView?.findViewById(R.id.tv2)
        tvInstructions = rootView?.findViewById(R.id.tv3)
        tvTitle = rootView?.findViewById(R.id.tv1)
        btnSkip = rootView?.findViewById(R.id.btn_skip)
        btnNext = rootView?.findViewById(R.id.btn_next)

        if (isSuccess) {
            // Success state
            imgStatus?.setImageResource(R.drawable.deviceaddflow_alternateaddsucess_001_2)
            // The integer is substituted into the localized format string as plain text, so
            // setLatencyMs(250) shows 250 at the string's placeholder; no HTML parsing is applied
            // to this text.
            tvLatencyResult?.text = String.format(
                ResourceUtils.getString("devicelist_Audio_path_latency____ms"),
                latencyMs
            )
            tvTitle?.text = ResourceUtils.getString("devicelist_Measurement_is_completed_successfully_")

            val instructions = String.format(
                    ResourceUtils.getString("devicelist_If_you_want_to_adjust_the_latency_manually__please_go_to_____to_adjust_the_audio_latency_manually_")
                ,
                "<b>"+ResourceUtils.getString("devicelist_Device__Settings__Sync_Audio__Manual_Sync")+"</b>"

            )
            // fromHtml turns the <b> tags wrapped around the settings path into bold styling;
            // assigning the raw string would show the tags literally.
            val instructionsSpanned = Html.fromHtml(instructions)
            tvInstructions?.text = instructionsSpanned
            btnNext?.text = ResourceUtils.getString("devicelist_Done")
            // INVISIBLE keeps the button's space in the layout, so the layout does not shift the
            // way it would with GONE.
            btnSkip?.visibility = View.INVISIBLE
        } else {
            // Failure state
            tvTitle?.text = ResourceUtils.getString("devicelist_Measurement_Failed")

            val desc = String.format(
                    ResourceUtils.getString("devicelist_1__Ensure_WiiM_Mini_is_connected_with_your_audio_system_through_AUX_OUT__not_AUX_IN__or_SPDIF__n_n2__Ensure_your_speaker_is_loud__n_n3__Or_you_could_press_Later_button_below__go_to____to_adjust_the_audio_latency_manually_"),
                "<b>"+ResourceUtils.getString("devicelist_Device__Settings__Sync_Audio__Manual_Sync")+"</b>"
            )
            val descSpanned = Html.fromHtml(desc)
            // In the failure state the latency field is reused for the troubleshooting steps, and
            // the instructions view is removed from the layout.
            tvLatencyResult?.text = descSpanned
            tvInstructions?.visibility = View.GONE
            imgStatus?.setImageResource(R.drawable.deviceaddflow_addfail_001_an_2)
            btnNext?.text = ResourceUtils.getString("adddevice_Retry")
            btnSkip?.visibility = View.VISIBLE
            btnSkip?.text = ResourceUtils.getString("devicelist_Later")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent container, and only when no view is cached yet.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_oobe_calibration_complete, null)

        // The order matters because bindSlots and initUtils act on the nullable view fields, which
        // stay null until initView has looked them up.
        initView()
        bindSlots()
        initUtils()
        return rootView
    }
}
