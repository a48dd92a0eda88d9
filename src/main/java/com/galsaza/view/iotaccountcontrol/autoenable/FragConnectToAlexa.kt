/*
 * Drives the Alexa connection step of the account-login flow for the activity's current device.
 * When the view is first built, it shows a loading view and chains three requests: an auth code
 * from the speaker, the project list for the stored app id, and the skill of the project matching
 * the device's project. That skill's JSON is cached in skillInfoJson and its name fills the
 * subtitle. The connect button requests the auth code again, registers the device and, on success,
 * opens FragIOTLinkSkill with the cached skill info; Skip and Prev close the activity.
 */
package com.galsaza.view.iotaccountcontrol.autoenable

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zentalia.setup.RenameActivity
import com.galsaza.AudioPro.R
import com.galsaza.AudioPro.R.id as ViewIds
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference
import com.galsaza.action.iotaccountcontrol.IotAccountService
import com.galsaza.model.DeviceItem
import com.galsaza.utils.ThemeUtils
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam
import com.galsaza.view.iotaccountcontrol.model.callback.GetPidByAppid
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil
import com.galsaza.view.iotaccountcontrol.utils.IotDeviceRegistrar
import com.galsaza.view.pagesmsccontent.amazon.DataInfo
import config.AppConfig
import config.ThemeColors
import logging.Logger2
import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import org.json.JSONException
import org.json.JSONObject
import app.resources3.ResourceUtils

class FragConnectToAlexa : FragIOTAccountLoginBase() {
    private var rootView: View? = null
    private var logoView: ImageView? = null
    private var arrowView: ImageView? = null
    private var alexaView: ImageView? = null
    private var titleLabel: TextView? = null
    private var subtitleLabel: TextView? = null
    private var connectButton: Button? = null

    private val TAG = "FragConnectToAlexa"
    /**
     * Comes from deviceItemLazy, so the first read must happen while the fragment is attached to
     * an AccountLoginActivity; later reads return that same item.
     */
    val deviceItem: DeviceItem
        get() = deviceItemLazy.value
    /**
     * The %s receives the skill name in showSkillName.
     */
    private val skillDescription = "\n    Enhance your smart home experience with\n    Amazon Alexa and control your device with voice.\n    \n    The skill must be enabled in the Alexa webpage to\n    connect using Alexa.\n\n    \n    We will link skill:\n\n    %s\n    "
    /**
     * Bound to the looper of the thread that creates the fragment; used to set the subtitle from
     * network callbacks and to re-enable the connect button.
     */
    private val handler = Handler()

    /**
     * Written by fetchSkillByProject and read by onBindSuccess, so the skill info passed on is
     * whatever the last skill request stored.
     */
    private var skillInfoJson = ""

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // The view is built once and reused; later calls return it without re-binding or
        // re-fetching. initView must run before bindSlots and initUtils, which use the views it
        // looks up, and it also starts the skill fetch.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_connect_to_alexa, null)
            initView()
            bindSlots()
            initUtils()

            rootView?.let {
                bindSlots4StepPrevNext(it)
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        ThemeUtils.applyDarkBackground(rootView)
    }

    fun initUtils() {
        updateTheme()
    }

    /**
     * Evaluated on first access and cached; the cast fails if the host is not an
     * AccountLoginActivity.
     */
    private val deviceItemLazy: Lazy<DeviceItem> = lazy {
        val activity = getActivity() as AccountLoginActivity
        activity.currentDevice
    }

    fun initView() {
        val root = rootView!!

        logoView = root.findViewById(ViewIds.iv_logo)
        arrowView = root.findViewById(ViewIds.iv_arrow)
        alexaView = root.findViewById(ViewIds.iv_alexa)
        titleLabel = root.findViewById(ViewIds.tv_label1)
        subtitleLabel = root.findViewById(ViewIds.tv_label2)
        connectButton = root.findViewById(ViewIds.btn_connect)

        showPrevViewInVisible(root, true)
        showNextViewInVisible(root, true)

        setHeaderTitle(root, ResourceUtils.getString("Connect to Alexa"))
        setNextTitle(root, ResourceUtils.getString("Skip"))

        val dividerColor: ColorStateList = ResourceUtils.getColorStateList(ThemeColors.iconColor, ThemeColors.dividerColor)
        setNextButtonTextColor(root, dividerColor)
        setNextButtonBackground(root, null)

        titleLabel!!.text = ResourceUtils.getString("Please connect your device to Alexa")
        // Starting the lookup here means it runs once, on the first onCreateView.
        fetchSkillInfo()
    }

    /**
     * Needs the view references set by initView; each image is replaced only when ResourceUtils
     * finds the named drawable, otherwise the layout's image stays.
     */
    private fun updateTheme() {
        applyHeaderStyle(rootView)
        applyTextTheme()

        logoView?.let {
            val imgLogo: Drawable? = ResourceUtils.getDrawable("icon_iot_logo")
            if (imgLogo != null) {
                logoView!!.setImageDrawable(imgLogo)
            }
        }
        arrowView?.let {
            val imgArrow: Drawable? = ResourceUtils.getDrawable("icon_iot_arrow")
            if (imgArrow != null) {
                arrowView!!.setImageDrawable(imgArrow)
            }
        }
        alexaView?.let {
            val imgAlexa: Drawable? = ResourceUtils.getDrawable("icon_iot_alexa")
            if (imgAlexa != null) {
                alexaView!!.setImageDrawable(imgAlexa)
            }
        }
    }

    private fun applyTextTheme() {
        titleLabel?.let {
            titleLabel!!.setTextColor(ThemeColors.shadowColor)
        }

        subtitleLabel?.let {
            subtitleLabel!!.setTextColor(ThemeColors.shadowColor)
        }

        val btBg: Drawable? = ResourceUtils.getDrawable("btn_background")
        val colorStateList: ColorStateList = ResourceUtils.getColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        val drawable: Drawable? = ResourceUtils.tintDrawable(btBg, colorStateList)
        // The button gets the tinted background and menu text colour only when both the button and
        // the tinted drawable exist.
        if (connectButton != null && drawable != null) {
            connectButton!!.setTextColor(ThemeColors.menuTextColor)
            connectButton!!.background = drawable
        }
    }

    fun bindSlots() {
        // Each tap disables the button for 2000 ms so repeated taps cannot start several
        // registrations at once; it is re-enabled after that time whatever the result.
        connectButton!!.setOnClickListener { _ ->
            connectButton!!.isEnabled = false

            startRegistrationAndLinking()

            handler.postDelayed({ connectButton!!.isEnabled = true }, 2000)
        }
    }

    /**
     * First step of the skill lookup: on auth-code success it continues to requestCloudToken, and
     * on failure it hides the loading view; 30000 is passed to the loading view.
     */
    fun fetchSkillInfo() {
        val deviceItem = deviceItem ?: return
        showSkillInfoLoading(30000)
        IotCloudTokenHelper.fetchAuthCode(deviceItem) { isSuccess: Boolean ->
            if (isSuccess) {
                requestCloudToken()
            } else {
                dismissLoading()
            }
        }
    }

    val logTag: String
        get() = TAG

    /**
     * Fetches the project list for the stored app id; the response goes to handlePidResponse, and
     * an error hides the loading view.
     */
    fun requestCloudToken() {
        val appId = IOTLocalPreference.appId
        IotAccountService.getInstance().getPidByAppId(appId, object : HttpApiBase.ResultCallback() {
            override fun onSuccess(data: Any?) {
                val responsePid = data as ApiResponse?
                responsePid?.let {
                    handlePidResponse(it)
                }
            }

            override fun onError(error: Exception) {
                Logger2.error("IOT_SERVICE", "$logTag getCloudToken faile: $error")
                dismissLoading()
            }
        })
    }

    /**
     * Parses the project list and hides the loading view when it is null or empty; otherwise the
     * loading view stays up until fetchSkillByProject answers or no project matches.
     */
    fun handlePidResponse(responsePid: ApiResponse) {
        val getPidByAppid = GsonUtil.parseJsonToBean2(responsePid.body, GetPidByAppid::class.java)
        Logger2.error("IOT_SERVICE", "$TAG get GetPid Success: ${responsePid.body}")
        if (getPidByAppid == null) {
            Logger2.error("IOT_SERVICE", "$TAG get GetPid Success: appid == null")
            dismissLoading()
            return
        }
        if (getPidByAppid.getResult() == null || getPidByAppid.getResult().size == 0) {
            Logger2.error("IOT_SERVICE", "$TAG get GetPid Success: appid.result == null")
            dismissLoading()
            return
        }
        // Look up the project whose MCU name or project name matches the device's project
        var isFoundPre = false
        // Takes the first entry that matches: an entry with an MCU list matches when any MCU name
        // equals the device's project, and one without a list matches when its projectName does.
        // Example: project P with entries A (MCUs Q, R) and B (no list, name P) fetches B's
        // projectId. The labelled break leaves both loops, while the plain break below is already
        // in the outer loop.
        outer@ for (bean in getPidByAppid.getResult()) {
            if (bean.getMcuNameList() != null) {
                for (mcu in bean.getMcuNameList()) {
                    if (TextUtils.equals(mcu.getMcuName(), deviceItem.devStatus.project)) {
                        isFoundPre = true
                        fetchSkillByProject(bean.projectId)
                        break@outer
                    }
                }
            } else {
                if (TextUtils.equals(bean.projectName, deviceItem.devStatus.project)) {
                    isFoundPre = true
                    fetchSkillByProject(bean.projectId)
                    break
                }
            }
        }
        // No match means no further request, so the loading view is hidden here.
        if (!isFoundPre) {
            dismissLoading()
        }
    }

    /**
     * Fetches the skill list for a project and hides the loading view as soon as any reply
     * arrives.
     */
    fun fetchSkillByProject(projectId: String) {
        val iotAccountService = IotAccountService.getInstance()
        iotAccountService.getSkillByProjectId(projectId, object : HttpApiBase.ResultCallback() {
            override fun onSuccess(data: Any?) {
                val response = data as ApiResponse?
                dismissLoading()
                Logger2.error("IOT_SERVICE", logTag + " get Skill by project Success: " + response!!.body)
                try {
                    val jsonObject = JSONObject(response.body)
                    if (jsonObject.has("result")) {
                        val jsonArray = jsonObject.getJSONArray("result")
                        if (jsonArray != null && jsonArray.length() >= 0) {
                            val length = jsonArray.length()
                            // Each element's JSON is cached before the skillName check, so the
                            // scan stops at the first element with a skillName and leaves it
                            // cached. If none has one, the last element stays cached and the
                            // subtitle is unchanged. Example: [{a}, {skillName: S}] caches the
                            // second element and shows S.
                            for (i in 0 until length) {
                                val resultObj: JSONObject = jsonArray[i] as JSONObject
                                Logger2.error("IOT_SERVICE", logTag + "  resultObj: " + resultObj)
                                setSkillInfoJson(resultObj.toString())
                                if (resultObj.has("skillName")) {
                                    val skillName = resultObj.getString("skillName")
                                    showSkillName(skillName)
                                    return
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    Logger2.error("IOT_SERVICE", logTag + " get Skill by project success jsonException: " + e)
                    dismissLoading()
                }
            }

            override fun onError(error: Exception) {
                Logger2.error("IOT_SERVICE", logTag + " get Skill by project faile: " + error)
                dismissLoading()
            }
        })
    }

    private fun showSkillName(skillName: String) {
        // Posted through handler so the label is changed on the thread that created the fragment.
        handler.post {
            subtitleLabel!!.text = String.format(skillDescription, skillName)
        }
    }

    private fun dismissLoading() {
        dismissLoadingView()
    }

    /**
     * Runs on each connect tap: it repeats the auth-code request, then onCloudTokenReceived
     * registers the device; a failed auth code only hides the loading view.
     */
    fun startRegistrationAndLinking() {
        val deviceItem = deviceItem ?: return
        showRegisterLoading(30000)
        val currentDevice = deviceItem
        IotCloudTokenHelper.fetchAuthCode(currentDevice) { isSuccess: Boolean ->
            if (isSuccess) {
                onCloudTokenReceived()
            } else {
                dismissLoading()
            }
        }
    }

    private fun showRegisterLoading(loadingInterval: Int) {
        showLoadingView(loadingInterval.toLong())
    }

    private fun showSkillInfoLoading(loadingInterval: Int) {
        showLoadingView(loadingInterval.toLong())
    }

    /**
     * Registers the current device without a dialog, passing its present Name as oldDeviceName;
     * only a successful registration moves on to the skill-linking screen.
     */
    private fun onCloudTokenReceived() {
        val iotRegistDeviceParam = IOTRegistDeviceParam()
        iotRegistDeviceParam.deviceItem = deviceItem
        iotRegistDeviceParam.bShowDlg = false
        iotRegistDeviceParam.cxt = getActivity()
        iotRegistDeviceParam.oldDeviceName = deviceItem.Name
        IotDeviceRegistrar.registerDevice(iotRegistDeviceParam, object : IotDeviceRegistrar.RegisterCallback {
            override fun onSuccess() {
            Logger2.info("IOT_SERVICE", "onIOTRegisterDevice bind success")
                dismissLoading()
                onBindSuccess()
            }

            override fun onFailure() {
                Logger2.warning("IOT_SERVICE", "onIOTRegisterDevice bind failed")
                dismissLoading()
            }
        })
    }

    /**
     * Hands FragIOTLinkSkill the skill info parsed from skillInfoJson, the device and the content
     * frame to draw into, then shows it through the AccountLoginActivity.
     */
    private fun onBindSuccess() {
        val skillFragment = FragIOTLinkSkill()
        try {
            val result = GsonUtil.parseJsonToBean2(skillInfoJson, LPIoTSkillInfo::class.java)
            skillFragment.setSkillInfo(result)
        } catch (e: JSONException) {
            Logger2.warning("IOT_SERVICE", "parse skill info exception:" + e.message)
        }
        Logger2.info("IOT_SERVICE", "FragConnectToAlexa:toNext")
        val dataInfo = DataInfo()
        dataInfo.frameId = ViewIds.activity_content
        dataInfo.deviceItem = deviceItem
        dataInfo.type = 2
        skillFragment.setDataInfo(dataInfo)

        val activity = getActivity() as AccountLoginActivity
        activity.showFragmentOnUi(skillFragment, true)

    }

    fun setSkillInfoJson(skillInfoJson: String){
        this.skillInfoJson = skillInfoJson
    }

    override fun onClickNext() {
        super.onClickNext()
        // The null check keeps requireActivity from throwing when the fragment is no longer
        // attached.
        getActivity()?.let {
            requireActivity().finish()
        }
    }

    override fun onClickPrev() {
        super.onClickPrev()
        // When the config flag is on and the flow came from easylink, the rename screen is started
        // before this activity closes, so Prev leads there.
        if (AppConfig.showRenameOnIotPrev) {
            val activity = getActivity() as AccountLoginActivity
            if (activity.isFromEasylink) {
                val intent = Intent(activity, RenameActivity::class.java)
                startActivity(intent)
            }
        }
        getActivity()?.let {
            requireActivity().finish()
        }
    }
}
