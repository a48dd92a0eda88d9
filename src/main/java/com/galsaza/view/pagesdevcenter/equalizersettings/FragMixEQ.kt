/*
 * Hosts a graphic EQ page and a parametric EQ page in one container and shows one of them at a
 * time, driven by the selected device. initUtils reads the device's current input into
 * currentRealName and asks the device which EQ plugin is active. The reply picks PEQ or GEQ
 * through switchEqMode. On version 3 and later, a horizontal list of the device's audio inputs is
 * shown, and tapping an input stores its real name and requests that input's band data for both
 * pages. A "play medium update " broadcast is reposted as an AudioInputEvent on EventBus. The
 * main-thread subscriber then re-marks which input is the one playing. switchEqMode uses the child
 * pages with !!, so it may only run after initView has called setupChildFragments.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentalia.wiimu.common.widget.tablet.TabletConfig
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.databinding.FragMixEqV3Binding
import com.galsaza.model.MenuSlideItem
import com.galsaza.model.MenuSlidePLMItem
import com.galsaza.model.menuslide.MenuSlideModel
import com.galsaza.presenter.autotrack.HttpRequestItem
import com.galsaza.utils.AndroidVersion
import com.galsaza.utils.JsonUtils
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputApi
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQAudioInput
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQType
import com.galsaza.view.pagesdevcenter.equalizersettings.model.NewBandEQInfo

import app.net.retry.HttpApiBase
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback

import app.eq.ui.AudioInputAdapter
import app.analytics.TrackReporter
import app.config.SourceConfig
import app.equalizer.EqUtils
import app.thread.MainHandler
import app.resources3.ResourceUtils
import config.ThemeColors
import device.audioinput.AudioInputHelper
import logging.Logger2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragMixEQ : FragNewEQBase() {

    /**
     * Holds either a FragNewEQ or a FragNewEQV2, chosen in setupChildFragments. Code outside this
     * class can read it but not replace it.
     */
    var geqFragment: Fragment? = null
        private set
    /**
     * The parametric page. It is reused by tag when the fragment manager restores it, and created
     * otherwise.
     */
    var peqFragment: FragPEQ? = null
        private set
    private var titleView: TextView? = null
    private var audioInputReceiver: AudioInputReciver? = null
    /**
     * Set after registerAudioReceiver so that unregisterAudioReceiver only unregisters a receiver
     * that was actually registered.
     */
    private var receiverRegistered = false
    private var descriptionView: TextView? = null
    private var sourceLayout: RelativeLayout? = null
    private var inputRecyclerView: RecyclerView? = null
    private var inputAdapter: AudioInputAdapter? = null

    /*当前的音源*/
    private var currentRealName: String? = null
    /**
     * Inflated once in onCreateView, together with cview. Every access is null-safe, so calls made
     * before inflation do nothing.
     */
    private var binding: FragMixEqV3Binding? = null

    /**
     * These tags let setupChildFragments find pages the child fragment manager has restored, so
     * that no second copy is added to fl_container.
     */
    private val graphicEqTag = "Graphic_EQ_TAG"
    private val parametricEqTag = "Parametric_EQ_TAG"

    /**
     * Filled by loadInputSources, which appends to it. refreshInputList turns the current contents
     * into adapter rows.
     */
    private val inputItems: MutableList<MenuSlidePLMItem> = ArrayList()

    /**
     * Posted by AudioInputReciver and handled on the main thread to refresh the selected-input
     * marks.
     */
    class AudioInputEvent
    /**
     * Handled by onEventModel, which rebuilds the input rows from inputItems on version 3 and
     * later.
     */
    class ModelEvent

    /*获取EQ模式*/
    private fun requestEqBand() {
        // Sends an empty parameter and reads pluginURI from the parsed NewBandEQInfo. _NewPEQ or
        // _PEQ shows the parametric page, and any other value shows the graphic page. A null
        // pluginURI changes nothing. A reply that is not an ApiResponse is only logged through
        // onError.
        DeviceSettingAction.getEqLv2Band(
            WAApplication.instance.selectedDevice,
            "",
            object : ResponseCallback() {
                override fun onSuccess(response: Any) {
                    if (response !is ApiResponse) {
                        onError(Exception("fail"))
                        return
                    }
                    val body = response.body
                    Logger2.e("Device-Setting", "MiX getEQBandV2 body:$body")
                    val peqInfo = JsonUtils.instance.fromJson(body!!, NewBandEQInfo::class.java) as NewBandEQInfo?
                    peqInfo?.pluginURI?.let {
                        val eqName = peqInfo.pluginURI!!
                        // The active plugin name is stored globally in SourceConfig before the
                        // page switch.
                        SourceConfig.sourceName = eqName
                        if (it == EQType._NewPEQ.ename || it == EQType._PEQ.ename) {
                            switchEqMode(true)
                        } else {
                            switchEqMode(false)
                        }
                    }
                }

                override fun onError(e: Exception) {
                    Logger2.e("Device-Setting", "MiX getEQBandV2 e:$e")
                }
            })
    }

    private fun refreshInputList() {
        // Rebuilds rows from the accumulated inputItems and passes no layout list.
        buildInputList(inputItems, null)
    }

    /**
     * Must run while attached, because childFragmentManager needs a host. For fresh pages, the
     * graphic page is added visible and the parametric one hidden. When both pages are restored,
     * graphic is hidden and parametric shown. A successful requestEqBand reply then calls
     * switchEqMode, which sets the final visibility.
     */
    private fun setupChildFragments() {
        if (!isAdded) return
        val geqTagFragment = childFragmentManager.findFragmentByTag(graphicEqTag)
        // A restored fragment under the graphic tag is used only if it is one of the two graphic
        // page types.
        if (geqTagFragment != null && (geqTagFragment is FragNewEQV2 || geqTagFragment is FragNewEQ)) {
            geqFragment = geqTagFragment
        }
        val peqTagFragment = childFragmentManager.findFragmentByTag(parametricEqTag)
        if (peqTagFragment != null && peqTagFragment is FragPEQ) {
            peqFragment = peqTagFragment
        }
        if (geqFragment == null) {
            // From version 3 the bands are kept per input, so the GEQ page is FragNewEQ, which is
            // handed the chosen input's bands; before that it is FragNewEQV2.
            geqFragment = if (EqUtils.isSourceSpecificEq()) FragNewEQ() else FragNewEQV2()
            childFragmentManager?.beginTransaction()
                ?.add(R.id.fl_container, geqFragment!!, graphicEqTag)
                ?.show(geqFragment!!)?.commit()
        } else {
            childFragmentManager?.beginTransaction()?.hide(geqFragment!!)?.commit()
        }

        if (peqFragment == null) {
            peqFragment = FragPEQ()
            childFragmentManager?.beginTransaction()
                ?.add(R.id.fl_container, peqFragment!!, parametricEqTag)
                ?.hide(peqFragment!!)?.commit()
        } else {
            childFragmentManager?.beginTransaction()?.show(peqFragment!!)?.commit()
        }
    }

    /**
     * 应用源选择状态
     */
    private fun applySourceSelection(peqFragment: FragMixEQ, realName: String?) {
        // Marks both pages with whether the stored input equals realName; for example "line-in"
        // against "line-in" gives true. Nothing is marked on version 3.0.101. It reads the fields
        // of the instance passed in, which refreshSelectedSource passes as this.
        if (!EqUtils.isVersion3_0_101()) {
            (peqFragment.geqFragment as? FragNewEQ)?.setCurrentSource(peqFragment.currentRealName == realName)
            peqFragment.peqFragment?.setCurrentSource(peqFragment.currentRealName == realName)
        }
    }

    /**
     * Maps each slide item to an EQAudioInput with the display title and an empty eqname, then
     * replaces the adapter rows.
     */
    fun buildInputList(deviceInputss: List<MenuSlidePLMItem>, layList: List<LinearLayout?>?) {
        val sourceList = ArrayList<EQAudioInput>()
        val deviceManager = WAApplication.instance.selectedDevice
        for (item in deviceInputss) {
            val inputItem = EQAudioInput()
            inputItem.displayname = item.title
            inputItem.eqname = ""
            // Devices with an audio input list carry their own source name. For other devices, the
            // name is looked up by item.type in SourceConfig.inputSourceNames, and a missing key
            // leaves realname at its default.
            if (AudioOutputApi.supportsAudioInputList(deviceManager)) {
                inputItem.realname = item.realSource
            } else {
                val inputName = SourceConfig.inputSourceNames[item.type]
                if (inputName != null) {
                    inputItem.realname = inputName
                }
            }
            sourceList.add(inputItem)
        }
        updateInputList(sourceList)
    }

    /**
     * The adapter listener below is attached only if initView has already created inputAdapter.
     */
    override fun bindSlots() {

        // switchEqMode also sets isChecked, which fires this listener. The isPressed check limits
        // switching to real taps, so a programmatic check does not call switchEqMode a second
        // time.
        binding?.rbGeq?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed && isChecked) {
                switchEqMode(false)
            }
        }

        binding?.rbPeq?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed && isChecked) {
                switchEqMode(true)
            }
        }

        binding?.vheader?.vback?.setOnClickListener {
            activity?.finish()
        }

        // Choosing an input makes it the input every later band request uses. Below version
        // 3.0.101, both pages are told whether it is the one the device is playing; on that
        // version, the PEQ view is reset instead. Both pages then request the chosen input's
        // bands, and only the PEQ request shows the loading view.
        inputAdapter?.setListener(object : AudioInputAdapter.AudioInputListener {
            override fun onInputSelected(input: EQAudioInput?) {
                val deviceManager = WAApplication.instance.selectedDevice ?: return
                input?.let {
                    val inputTypeCode = AudioInputHelper.getInputTypeCode(deviceManager)
                    val currentSource = SourceConfig.sourceIdNames[inputTypeCode]
                    currentRealName = it.realname
                    if (!EqUtils.isVersion3_0_101()) {
                        (geqFragment as? FragNewEQ)?.setCurrentSource(currentSource == it.realname)
                        peqFragment?.setCurrentSource(currentSource == it.realname)
                    } else {
                        peqFragment?.resetView()
                    }
                    fetchPeqBand(it.realname, true)
                    fetchLv2SourceBand(it.realname)
                }
            }
        })

    }

    /**
     * A null or empty name returns before any request. For "line-in", the parameter is
     * {"source_name":"line-in","pluginURI":<_10band name>}, so the graphic bands are always read
     * from the 10-band plugin.
     */
    protected fun fetchLv2SourceBand(realName: String?) {
        if (TextUtils.isEmpty(realName)) return
        val deviceManager = WAApplication.instance.selectedDevice
        val param =
            "{\"source_name\":\"" + realName + "\",\"pluginURI\":\"" + EQType._10band.ename + "\"}"
        DeviceSettingAction.getEqLv2SourceBand(
            deviceManager,
            param,
            object : ResponseCallback() {

                override fun onSuccess(data: Any) {
                    super.onSuccess(data)

                    if (data !is ApiResponse) {
                        onError(Exception("200#errorCode response is error"))
                        return
                    }

                    val body = data.body
                    Logger2.e("UI", "EQGetLV2SourceBand body=$body")
                    // A null body is ignored here. The bands reach the FragNewEQ page (the GEQ
                    // page from version 3); a FragNewEQV2 page gets nothing from this call.
                    body?.let {
                        (geqFragment as? FragNewEQ)?.updateSourceBand(
                            realName, it, true
                        )
                    }
                }

                override fun onError(e: Exception) {
                    super.onError(e)
                    // Failures are reported with the command name, the error code parsed from the
                    // exception, and its message when it has one.
                    val bean = HttpRequestItem()
                    bean.commandName = "EQGetLV2SourceBand"
                    bean.errorCode = HttpApiBase.parseErrorCode(e)
                    e.message?.let { bean.errorDescription = it }
                    TrackReporter.getInstance().reportEqVersion(bean, deviceManager)
                    Logger2.e("UI", "EQGetLV2SourceBand e=$e")
                }
            })
    }

    /**
     * Uses the same request as fetchLv2SourceBand, but the plugin comes from EqUtils.getEqName().
     * openLoading only controls showing the loading view; the view is dismissed on both paths
     * either way.
     */
    protected fun fetchPeqBand(realName: String?, openLoading: Boolean) {
        //读取PEQ参数
        if (TextUtils.isEmpty(realName)) return
        val deviceManager = WAApplication.instance.selectedDevice
        if (openLoading) showLoadingView()
        val param =
            "{\"source_name\":\"" + realName + "\",\"pluginURI\":\"" + EqUtils.getEqName() + "\"}"
        DeviceSettingAction.getEqLv2SourceBand(
            deviceManager,
            param,
            object : ResponseCallback() {

                override fun onSuccess(data: Any) {
                    super.onSuccess(data)

                    if (data !is ApiResponse) {
                        onError(Exception("200#errorCode response is error"))
                        return
                    }

                    val body = data.body
                    Logger2.e("UI", "EQGetLV2SourceBand PEQ body=$body")
                    // A null body is skipped.
                    body?.let { peqFragment?.updateSourceBand(realName, it) }
                    // Dismissal is posted to the main looper 2000 ms after the data is handed
                    // over, so it runs on the UI thread. On error, it is dismissed at once.
                    Handler(Looper.getMainLooper()).postDelayed({ dismissLoadingView() }, 2000)
                }

                override fun onError(e: Exception) {
                    super.onError(e)

                    val bean = HttpRequestItem()
                    bean.commandName = "EQGetLV2SourceBand"
                    bean.errorCode = HttpApiBase.parseErrorCode(e)
                    e.message?.let { bean.errorDescription = it }
                    TrackReporter.getInstance().reportEqVersion(bean, deviceManager)
                    Logger2.e("UI", "EQGetLV2SourceBand PEQ e=$e")
                    dismissLoadingView()
                }
            })
    }

    /*加载音源情况*/
    fun loadInputSources() {
        // Returns with no change when no device is selected. Inputs whose plm type is
        // "plm_index_usb" are skipped on both paths.
        val deviceManager = WAApplication.instance.selectedDevice ?: return
        val deviceSources: List<MenuSlideItem>? = MenuSlideModel.buildPlmMenuItems(deviceManager)
        if (AudioOutputApi.supportsAudioInputList(deviceManager)) {
            AudioInputHelper.getAudioInputListFromInfo(deviceManager)?.let {
                for (item in it) {
                    if (item.plmType != "plm_index_usb") {
                        inputItems.add(MenuSlidePLMItem(item.name, item.plmType, item.inMediaType))
                    }
                }
            }
        } else {
            if (deviceSources != null) {
                for (item in deviceSources) {
                    // Only PLM container groups carry inputs. Their device sources are narrowed to
                    // MenuSlidePLMItem before the USB filter.
                    if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_PLM_CONTAINER) {
                        item.devicesources?.let {
                            val filterList = it.filterIsInstance<MenuSlidePLMItem>().filter { plmItem -> plmItem.type != "plm_index_usb" }
                            inputItems.addAll(filterList)
                        }
                    }
                }
            }
        }

        // Below version 3 the list stays in inputItems but is never shown, matching the hidden
        // source layout in initView.
        if (EqUtils.isVersion3OrLater()) {
            refreshInputList()
        }
    }

    /*刷新选中音源*/
    fun refreshSelectedSource() {
        // Redraws the rows first, then resolves the device's current input code to a name. The
        // pages are updated on the UI thread.
        inputAdapter?.notifyDataSetChanged()
        val deviceManager = WAApplication.instance.selectedDevice
        val inputTypeCode = AudioInputHelper.getInputTypeCode(deviceManager)
        val currentSource = SourceConfig.sourceIdNames[inputTypeCode]
        activity?.runOnUiThread {
            applySourceSelection(this, currentSource)
        }
    }

    /*注册广播*/
    fun registerAudioReceiver() {
        // A new receiver is created on each call. The action text, including its trailing space,
        // must match the one tested in AudioInputReciver exactly.
        audioInputReceiver = AudioInputReciver()
        val filter = IntentFilter()
        filter.addAction("play medium update ")
        // Android 14 requires an explicit export flag for receivers registered at runtime, so the
        // flagged overload is used there.
        if (AndroidVersion.instance.isAndroid14OrLater()) {
            activity?.registerReceiver(audioInputReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            activity?.registerReceiver(audioInputReceiver, filter)
        }
        receiverRegistered = true
    }

    /**
     * Sets currentRealName from the device's current input before requestEqBand. The mode switch
     * its reply triggers then fetches bands for that input. EventBus registration here covers
     * events that arrive before the first onResume.
     */
    override fun initUtils() {
        val deviceManager = WAApplication.instance.selectedDevice
        val inputTypeCode = AudioInputHelper.getInputTypeCode(deviceManager)
        //透明标题栏
        binding?.vheader?.vheader?.background = null
        currentRealName = SourceConfig.sourceIdNames[inputTypeCode]
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (isAdded) {
            //获取当前处于PEQ还是GEQ
            requestEqBand()
        }
        registerAudioReceiver()
    }

    /**
     * setupChildFragments must come before anything calls switchEqMode. The adapter must exist
     * before loadInputSources, because updateInputList silently drops rows while inputAdapter is
     * null.
     */
    override fun initView() {
        // Both tabs get the same colour list, built from the theme title colour at 0.55 alpha and
        // the selected text colour.
        binding?.rbGeq?.apply {
            setTextColor(
                ResourceUtils.createColorStateList(
                    ResourceUtils.applyAlpha(0.55f, ThemeColors.titleTextColor),
                    ThemeColors.selectedTextColor
                )
            )
            text = ResourceUtils.getString("NewDeviceList_Graphic_EQ")
        }

        binding?.rbPeq?.apply {
            setTextColor(
                ResourceUtils.createColorStateList(
                    ResourceUtils.applyAlpha(0.55f, ThemeColors.titleTextColor),
                    ThemeColors.selectedTextColor
                )
            )
            text = ResourceUtils.getString("NewDeviceList_Parametric_EQ")
        }

        setupChildFragments()

        sourceLayout = cview?.findViewById(R.id.source_layout_eq)
        titleView = cview?.findViewById(R.id.vtitle)
        descriptionView = cview?.findViewById(R.id.tv_audio_input_des)
        titleView?.let {
           it.text = ResourceUtils.getString("setting_EQ")
        }
        descriptionView?.let {
            it.text = ResourceUtils.getString("devicelist_Adjust_EQ_for_each_source_individually_")
        }
        if (EqUtils.isVersion3OrLater()) {
            sourceLayout?.visibility = View.VISIBLE
        } else {
            sourceLayout?.visibility = View.GONE
        }

        // requireActivity throws if the fragment is not attached.
        val context = requireActivity()
        inputAdapter = AudioInputAdapter(context)
        inputRecyclerView = cview?.findViewById(R.id.rv_audio_input)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        inputRecyclerView?.layoutManager = layoutManager
        inputRecyclerView?.adapter = inputAdapter
        loadInputSources()

        if (TabletUtils.isSupported()) {
            binding?.contentContainer?.let { container ->
                TabletUtils.setViewAdaptive(container)
            }
        }
    }

    fun updateInputList(data: List<EQAudioInput>) {
        // Copied into a new list whose element type is nullable, as setItems takes.
        inputAdapter?.setItems(ArrayList<EQAudioInput?>(data))
    }

    /**
     * EQ切换
     */
    fun switchEqMode(isPEQ: Boolean) {
        // Returns when detached, since childFragmentManager throws without a host.
        if (!isAdded) return
        if (isPEQ) {
            // 显示PEQ
            binding?.rbPeq?.isChecked = true
            //V3
            if (EqUtils.isVersion3OrLater()) {
                // On version 3 and later, the parametric bands are reloaded for the stored input
                // without the loading view. Older versions refresh the page as a whole.
                fetchPeqBand(currentRealName, false)
            } else {
                peqFragment?.refreshPeq()
            }
            (geqFragment as? FragNewEQV2)?.leaveGeq()
            // Both pages must exist here; the !! throws if setupChildFragments has not run.
            childFragmentManager?.beginTransaction()?.apply {
                hide(geqFragment!!)
                show(peqFragment!!)
            }?.commit()
        } else {
            // 显示GEQ
            binding?.rbGeq?.isChecked = true
            val geqFrag = geqFragment
            // A FragNewEQV2 page is shown in its version 3 or older form. On version 3 it also
            // gets a band request, whose reply reaches only FragNewEQ, so a FragNewEQV2 page
            // receives no bands from it.
            if (geqFrag is FragNewEQV2) {
                if (EqUtils.isVersion3OrLater()) {
                    fetchLv2SourceBand(currentRealName)
                    geqFrag.showGeqV3()
                } else {
                    geqFrag.showGeq()
                }
            } else {
                // FragNewEQ (version 3) is handed the bands of the current input.
                fetchLv2SourceBand(currentRealName)
            }
            // Before the graphic page is shown, the parametric page is left and its view reset.
            peqFragment?.leavePeq()
            peqFragment?.resetView()
            childFragmentManager?.beginTransaction()?.apply {
                hide(peqFragment!!)
                show(geqFragment!!)
            }?.commit()
        }
    }

    fun unregisterAudioReceiver() {
        if (receiverRegistered) {
            // Unregisters only the most recent receiver created by registerAudioReceiver.
            activity?.unregisterReceiver(audioInputReceiver)
        }
    }

    /**
     * back key
     */
    override fun onBackKeyDown() {
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 使用ViewBinding初始化布局
        if (cview == null) {
            // The binding and root view are created only while cview is null, so a recreated view
            // returns the same root and binding.
            binding = FragMixEqV3Binding.inflate(inflater)
            cview = binding?.root
        }
        return cview
    }


    override fun getLayoutId(): Int {
        return R.layout.frag_mix_eq_v3
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is dropped when the fragment is destroyed, not when its view is.
        unregisterAudioReceiver()
    }

    class AudioInputReciver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only forwards the broadcast. All UI work runs in the MAIN-thread subscriber.
            if (intent.action == "play medium update ") {
                EventBus.getDefault().post(AudioInputEvent())
            }
        }
    }

    //监听Event
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventModel(model: ModelEvent) {
        // EventBus picks between the two onEventModel overloads by parameter type.
        if (EqUtils.isVersion3OrLater()) {
            refreshInputList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventModel(audioinput: AudioInputEvent) {
        if (EqUtils.isVersion3OrLater()) {
            refreshSelectedSource()
        }
    }

    override fun onPause() {
        super.onPause()
        // Registration is removed while paused, so input events during that time are not
        // delivered. onResume registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        MainHandler.log("EQ")
    }

    /**
     * 平板适配监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(model: TabletConfig?) {
        // Re-applies the tablet layout to the content container whenever a TabletConfig event
        // arrives, without checking whether tablet support is on.
        binding?.contentContainer?.let { container ->
            TabletUtils.setViewAdaptive(container)
        }
    }
}
