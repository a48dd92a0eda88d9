/*
 * Introduction screen for room correction, built for a selected device. When the fragment is
 * created it clears the shared calibration selections in RoomCorrectionState and asks
 * DataController for subwoofer settings, which it saves to preferences. Each onCreateView finds
 * the views first, then wires the clicks and requests the microphone permission, then sets texts,
 * icons and the animation; that order matters because the later steps touch the views found first.
 * Pressing Next either fetches the minimum supported version, which may show an upgrade dialog or
 * push FragRCStepStayQuiet, or pushes that step at once if a value of 1.3 or less is already
 * stored in the companion.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zentalia.lpmdpkit.utils.SortPrefs
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.JsonUtils
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioInputDeviceManager
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordManager
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordStatus
import com.galsaza.view.pagesdevcenter.roomcorrection.model.Subwoofer
import com.galsaza.view.pagesdevcenter.roomcorrection.model.SubwooferData
import com.galsaza.view.pagesdevcenter.roomcorrection.service.DataController
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.AudioDeviceType
import com.galsaza.view.pagesdevcenter.roomcorrection.view.AppUpgradeDialog
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import logging.Logger2
import v4.AppContext

/**
 * Implements ViewAdapter by giving the content container as the root view to adapt.
 */
class FragRCIntroduction : FragDevCenterBase(), ViewAdapter {

    private var headerView: View? = null
    private var productImage: ImageView? = null
    private var nextButton: Button? = null
    private var settingsIcon: ImageView? = null
    private var backButton: Button? = null

    private var welcomeText: TextView? = null
    private var elevateText: TextView? = null
    private var tipText: TextView? = null
    private var deviceText: TextView? = null

    /**
     * Spread into the XXPermissions request; microphone access is the only permission asked for.
     */
    private val permissions = arrayOf("android.permission.RECORD_AUDIO")

    /**
     * Read from the application's selected device each time the fragment is created.
     */
    private var deviceItem: DeviceItem? = null

    /**
     * Runs on every onCreateView, so the permission request and the listeners are set again
     * whenever the view is rebuilt. A view that was not found stays null and is skipped.
     */
    override fun bindSlots() {
        super.bindSlots()
        requestAudioPermission()
        backButton?.let { button ->
            button.setOnClickListener { onBackClick(this, it) }
        }

        settingsIcon?.let { icon ->
            icon.setOnClickListener { onSettingsClick(this, it) }
        }

        nextButton?.setOnClickListener { onNextClick(this, it) }
    }

    /**
     * Returns null until rootView has been inflated.
     */
    override fun getAdaptRootView(): View? {
        return rootView?.findViewById<View>(R.id.contentContainer)
    }

    override fun initUtils() {
        super.initUtils()

        welcomeText?.text = ResourceUtils.getString("NewDeviceList_Welcome_to_Room_Correction")
        elevateText?.text = ResourceUtils.getString("NewDeviceList_Elevate_Your_Listening_Experience_")
        tipText?.text = ResourceUtils.getString("NewDeviceList_The_Room_Correction_fine_tunes_your_speakers_to_match_your_space_perfectly__It_analyzes_sound_in_you")

        nextButton?.text = ResourceUtils.getString("newadddevice_Next")
        // Passes the same drawable name twice, once with progressColor and once with seekBarColor.
        val nextDrawable = ResourceUtils.getDrawable(
            "devicemanage_roomcorrection_next",
            ThemeColors.progressColor,
            "devicemanage_roomcorrection_next",
            ThemeColors.seekBarColor
        )
        nextButton?.background = nextDrawable

        settingsIcon?.visibility = View.VISIBLE
        settingsIcon?.setImageResource(
            ResourceIds.getResourceId("devicemanage_roomcorrection_setting")
        )

        // The layout params are assigned back so the view picks up the new 24-dimension width and
        // height.
        val params = settingsIcon?.layoutParams
        val size = AppContext.resources.getDimensionPixelSize(R.dimen.width_24)
        params?.width = size
        params?.height = size
        settingsIcon?.layoutParams = params

        // The non-null cast needs productImage to exist and this resource to be an animation
        // drawable; otherwise it throws before the animation starts.
        val animationResId = ResourceIds.getResourceId("devicemanage_roomcorrection_amp")
        productImage?.setBackgroundResource(animationResId)
        val animation = productImage?.background as AnimationDrawable
        animation.start()

        updateTheme()
    }

    override fun initView() {
        super.initView()

        headerView = rootView?.findViewById(R.id.vheader)
        productImage = rootView?.findViewById(R.id.iv_product)
        nextButton = rootView?.findViewById(R.id.btn_next)
        settingsIcon = rootView?.findViewById(R.id.ivmore)
        backButton = rootView?.findViewById(R.id.vback)
        welcomeText = rootView?.findViewById(R.id.tv_welcome)
        elevateText = rootView?.findViewById(R.id.tv_elevate)
        tipText = rootView?.findViewById(R.id.tv_tip)
        deviceText = rootView?.findViewById(R.id.tv_device)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured before the reset and the subwoofer load below.
        deviceItem = WAApplication.instance.selectedDevice

        // Cleared each time the screen is created, so selections from an earlier run do not carry
        // into this one.
        resetCorrectionData()
        loadSubwooferData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // An already inflated rootView is reused. It is inflated with no parent, so the layout's
        // root layout parameters are ignored.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_room_correction_introduce, null)
        }

        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    /**
     * Called only after the microphone permission is fully granted. Only the first input device is
     * checked, and an empty list makes get(0) throw.
     */
    private fun updateMicStatus() {
        val inputDevices = AudioInputDeviceManager.getInstance().getInputDevices()
        val device = inputDevices?.get(0)
        // A null list gives -1. That never equals the built-in ordinal, so the label is still
        // shown.
        val type = device?.type ?: -1
        val label: String

        // Show the detected microphone only when it is not the built-in one
        if (type != AudioDeviceType.BUILTIN_MIC.ordinal) {
            deviceText?.visibility = View.VISIBLE

            // For example, if the product name contains the phone's Build.MODEL, the text reads
            // "External Microphone Detected". Otherwise the device's own product name is used.
            val micLabel = if (device?.productName?.toString()?.contains(Build.MODEL) == true) {
                "External Microphone"
            } else {
                device?.productName?.toString()
            }

            label = "$micLabel Detected"

            // Only the microphone name takes selectedTextColor. The rest of the label uses the
            // title color at 75% alpha, and the highlight is transparent.
            deviceText?.let { textView ->
                val helper = ClickableSpanHelper()
                helper.setText(label)
                helper.setTargetText(micLabel, ThemeColors.selectedTextColor)
                helper.setTextSize(
                    WAApplication.instance.resources.getDimension(R.dimen.font_14)
                )
                helper.setUnderline(false)
                helper.applySingleSpan(null)
                textView.text = helper.getSpannable()
                textView.highlightColor = Color.TRANSPARENT
                textView.setTextColor(
                    ResourceUtils.getColorWithAlpha(0.75f, ThemeColors.titleTextColor)
                )
            }
        } else {
            deviceText?.visibility = View.GONE
        }
    }

    /**
     * Does nothing unless a device is selected. Otherwise it disables Next and shows loading until
     * the callback answers, which stops repeated fetches.
     */
    private fun checkVersion() {
        if (WAApplication.instance.selectedDevice == null) {
            Logger2.info("RoomCorrection", "checkVersion: deviceItem is null")
            return
        }

        nextButton?.isEnabled = false
        showLoadingView()

        DataController.getInstance().fetchRoomCorrectionConfig(
            WAApplication.instance.selectedDevice?.devStatus?.uuid,
            object : DataController.ResultCallback {
                override fun onSuccess(version: String?) {
                    dismissLoadingView()

                    // With no version, the button is re-enabled, nothing else changes, and
                    // minimalVersion stays as it was.
                    if (version == null) {
                        nextButton?.isEnabled = true
                    } else {
                        // Needs a numeric string. For example, "1.2" becomes 1.2f and leads on to
                        // the next step, while "1.5" shows the upgrade dialog. The value is stored
                        // for all later clicks.
                        minimalVersion = version.toFloat()
                        Logger2.info("RoomCorrection", "minimalVersion:$minimalVersion")

                        // The device requires a newer app version than this one supports
                        if (minimalVersion > 1.3f) {
                            // The result can arrive after the fragment is detached. requireContext
                            // would throw then, hence the isAdded checks.
                            if (isAdded) AppUpgradeDialog.createAndShow(requireContext())
                        } else if (isAdded && activity != null) {
                            val nextFragment = FragRCStepStayQuiet()
                            activity?.let {
                                FragmentNavigator.addFragmentWithAnim(
                                    it,
                                    R.id.activity_container,
                                    nextFragment,
                                    true,
                                    false
                                )
                            }
                        }

                        nextButton?.isEnabled = true
                    }
                }

                // On failure the button is re-enabled, and minimalVersion keeps its earlier value.
                override fun onError(message: String?) {
                    dismissLoadingView()
                    nextButton?.isEnabled = true
                }
            })
    }

    /**
     * A successful response is parsed as SubwooferData JSON and saved. A null response saves
     * nothing, and an error saves a record with status -1.
     */
    private fun loadSubwooferData() {
        DataController.getInstance().sendCommand(object : DataController.ResultCallback {
            override fun onSuccess(response: String?) {
                if (response != null) {
                    val wrapper = JsonUtils.instance.fromJson(response, SubwooferData::class.java) as SubwooferData?
                    saveSubwoofer(wrapper)
                }
            }

            override fun onError(message: String?) {
                saveSubwoofer(null)
            }
        })
    }

    /**
     * Clears the calibration name, file path and profile id kept in RoomCorrectionState.
     */
    private fun resetCorrectionData() {
        RoomCorrectionState.calibrationName = null
        RoomCorrectionState.selectedFilePath = null
        RoomCorrectionState.activeProfileId = null
    }

    /**
     * A denial hides the microphone label. A grant only counts when all permissions are given: the
     * recorder is moved to the prepare state, then the label is refreshed.
     */
    private fun requestAudioPermission() {
        XXPermissions.with(this).permission(*permissions).request(object : OnPermissionCallback {
            override fun onDenied(permission: List<String?>, never: Boolean) {
                super.onDenied(permission, never)
                deviceText?.visibility = View.GONE
            }

            override fun onGranted(result: List<String?>, all: Boolean) {
                if (all) {
                    AudioRecordManager.getInstance().changeRecordState(
                        AudioRecordStatus.AUDIO_RECORD_PREPARE
                    )
                    updateMicStatus()
                }
            }
        })
    }

    /**
     * A null input gives status -1 with no other fields set. Otherwise the crossover value is
     * copied into freq, along with status, level and phase.
     */
    private fun saveSubwoofer(data: SubwooferData?) {
        val subwoofer = Subwoofer()
        if (data == null) {
            subwoofer.status = -1
        } else {
            subwoofer.status = data.status
            subwoofer.freq = data.cross
            subwoofer.level = data.level
            subwoofer.phase = data.phase
        }

        // The record is stored under the key "SUBWOOFER" in the preferences that
        // RoomCorrectionState gives for that same name.
        SortPrefs.save(
            RoomCorrectionState.getPreferences("SUBWOOFER"),
            "SUBWOOFER",
            subwoofer
        )
    }

    private fun updateTheme() {
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
    }

    companion object Companion {
        /**
         * 0f means no version has been fetched yet. Values above 1.3 make every Next click fetch
         * again.
         */
        var minimalVersion: Float = 0f

        /**
         * Finishes the whole activity rather than popping just this fragment.
         */
        private fun onBackClick(fragment: FragRCIntroduction, view: View) {
            fragment.activity?.finish()
        }

        /**
         * Pushes FragRCSettings onto activity_container with animation, but only while the
         * fragment is attached.
         */
        private fun onSettingsClick(fragment: FragRCIntroduction, view: View) {
            if (fragment.isAdded && fragment.activity != null) {
                val settingsFragment = FragRCSettings()
                fragment.activity?.let {
                    FragmentNavigator.addFragmentWithAnim(
                        it,
                        R.id.activity_container,
                        settingsFragment,
                        true,
                        false
                    )
                }
            }
        }

        /**
         * minimalVersion lives in the companion, so a value fetched once is shared by every later
         * instance of this screen. Until it is set (0f), or while it is above the supported
         * threshold, each click fetches it, and the fetch itself navigates on success.
         */
        private fun onNextClick(fragment: FragRCIntroduction, view: View) {
            // The version has not been fetched yet, or it requires an app upgrade
            if (minimalVersion == 0f || minimalVersion > 1.3f) {
                // checkVersion does its own navigation when the fetch succeeds, so this branch
                // adds no fragment.
                fragment.checkVersion()
            } else if (fragment.isAdded && fragment.activity != null) {
                // The version is already known to be supported, so the quiet step opens without a
                // network call.
                val nextFragment = FragRCStepStayQuiet()
                fragment.activity?.let {
                    FragmentNavigator.addFragmentWithAnim(
                        it,
                        R.id.activity_container,
                        nextFragment,
                        true,
                        false
                    )
                }
            }
        }
    }
}
