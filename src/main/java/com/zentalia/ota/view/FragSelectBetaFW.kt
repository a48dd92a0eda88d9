/*
 * Shows the beta firmware builds offered for the selected device and opens release notes for the
 * build the user taps. onCreateView inflates the layout only once, then calls initView, bindSlots
 * and initUtils in that order: initView finds the views and creates the adapter, bindSlots wires
 * the back button and the list taps to them, and initUtils starts loadBetaList. loadBetaList fills
 * the adapter from the parsed BetaFWInfo, or switches to the "no beta" panel when the reply is
 * empty, unparsable, has no items or fails. A tap runs checkFirmwareVersion, which builds an
 * OldReleaseNotes from the item and the device's current firmware, fetches the notes text and
 * pushes FragReleaseNotes whether or not that fetch succeeds.
 */
package com.zentalia.ota.view

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.ota.model.BetaFWInfo
import com.zentalia.ota.model.OldReleaseNotes
import com.zentalia.wiimu.common.utils.DateUtils
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.rxjava.rxlife.RxLife
import com.galsaza.AudioPro.R
import com.galsaza.adapter.SelectBetaFWAdapter
import com.galsaza.app.WAApplication
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import firmware.FirmwareNameHelper
import io.reactivex.functions.Consumer
import logging.Logger2
import org.json.JSONObject
import app.resources3.ResourceUtils
import app.statusbar.StatusBarUtils
import p9.ThreadUtils2

class FragSelectBetaFW : BaseOTAFragment() {
    /**
     * Kept across onCreateView calls, so a second call reuses the same inflated tree and initView
     * only looks its views up again.
     */
    private var rootView: View? = null

    private var header: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Null until initView runs, so the safe calls in bindSlots and in the list callback do nothing
     * before then.
     */
    private var adapter: SelectBetaFWAdapter? = null
    private var noBetaLayout: LinearLayout? = null
    private var noBetaTitle: TextView? = null
    private var noBetaDesc: TextView? = null


    /**
     * There are three outcomes: an empty reply, a reply that parses to null, or one with an empty
     * betalist shows the "no beta" panel; any other reply fills the adapter; a request error also
     * shows the panel.
     */
    fun loadBetaList() {
        showLoadingView()
        val device = WAApplication.instance.selectedDevice

        ApiRequest.checkBetaList(device!!)
            .subscribe(
                {
                    Logger2.log("Device-Setting", "SelectBetaList checkDeviceinBeta success")
                    dismissLoadingView()
                    // TextUtils.isEmpty treats both null and "" as empty, so either case ends
                    // here, and return@subscribe leaves only this lambda.
                    if (TextUtils.isEmpty(it)) {
                        showNoBetaView()
                        return@subscribe
                    }

                    it?.also {
                        val betaFwInfo =
                            JsonUtils.fromJson<BetaFWInfo>(it, BetaFWInfo::class.java)
                        // A reply that parses but has betalist of size 0 is handled the same way
                        // as one that fails to parse.
                        if (betaFwInfo == null || betaFwInfo.betalist.isEmpty()) {
                            activity?.runOnUiThread {
                                showNoBetaView()
                            }
                        } else {
                            activity?.runOnUiThread {
                                adapter?.setList(betaFwInfo.betalist)
                            }
                        }
                    }
                },
                {
                    Logger2.log("Device-Setting", "SelectBetaList error:${it}")
                    // The error path hides the spinner inside the UI-thread block, after the panel
                    // is shown.
                    activity?.runOnUiThread {
                        showNoBetaView()
                        dismissLoadingView()
                    }
                })
    }

    fun bindSlots() {
        backButton?.setOnClickListener {
            activity?.finish()
        }

        // A tap that isFastClick(1000) flags is dropped, so a quick double tap cannot push two
        // release-notes pages.
        adapter?.setOnItemClickListener { adapter, _, position ->
            if (ThreadUtils2.isFastClick(1000)) {
                return@setOnItemClickListener
            }
            // The rows come from the betalist passed to setList, which is why the cast to
            // BetaFWInfo.item holds.
            val itemData = adapter.data[position] as BetaFWInfo.item
            checkFirmwareVersion(itemData)
        }
    }

    fun checkFirmwareVersion(itemData: BetaFWInfo.item) {
        // If no device is selected, this returns before the spinner is shown, so there is nothing
        // to dismiss.
        val device = WAApplication.instance.selectedDevice ?: return

        showLoadingView()

        // A null version or build time becomes "", so the notes and the later calls always get a
        // string.
        val versionNumber = itemData.versionNumber ?: ""
        val buildTime = itemData.buildTime ?: ""
        val releaseNotes = OldReleaseNotes()
        // Keeps only the year-month-day part of a build time written in the given timestamp
        // pattern.
        releaseNotes.date =
            DateUtils.convertDateFormat(buildTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
        releaseNotes.versionName = versionNumber

        // Joined when the device already runs this beta version and is included in it
        val newNameRemoved = FirmwareNameHelper.removeName(versionNumber)
        val oldNameRemoved = FirmwareNameHelper.removeName(device.devStatus?.firmware)
        // Both conditions are needed: matching stripped names with include 0, or include 1 with
        // different names, both give false.
        releaseNotes.joined =
            newNameRemoved == oldNameRemoved && itemData.include == 1
        releaseNotes.projectGroupId = itemData.projectGroupId.toString()

        // RxLife ties the subscription to this fragment's lifecycle, so the callbacks stop once
        // the fragment is gone.
        ApiRequest.checkFwVersion(device, versionNumber)
            .`as`(RxLife.`as`(this))
            .subscribe(
                Consumer {
                    Logger2.log("FIRMWARE-UPDATE", "SelectBetaList checkFwVersion:respJson=${it}")
                    val jsonObject = JSONObject(it)
                    // content is set only when the reply has both result and result.content;
                    // otherwise the notes are shown without it.
                    if (jsonObject.has("result")) {
                        val resultObject = jsonObject.getJSONObject("result")
                        if (resultObject.has("content")) {
                            releaseNotes.content =
                                resultObject.getString("content")
                        }
                    }

                    showReleaseNotes(releaseNotes)
                    activity?.runOnUiThread {
                        dismissLoadingView()
                    }
                },
                Consumer {
                    Logger2.error("FIRMWARE-UPDATE", "SelectBetaList  checkFwVersion:error=$it")
                    // On error, the notes are still shown, carrying only the version, date, joined
                    // flag and group id.
                    showReleaseNotes(releaseNotes)
                    activity?.runOnUiThread {
                        dismissLoadingView()
                    }
                })
    }

    private fun showReleaseNotes(releaseNotes: OldReleaseNotes) {
        // Each tap builds a new FragReleaseNotes and adds it into R.id.activity_container of the
        // hosting activity.
        val frag = FragReleaseNotes()
        frag.setOldReleaseNotes(releaseNotes)
        frag.setHeaderVisible(true)
        FragmentNavigator.addFragment(
            activity,
            R.id.activity_container, frag, true
        )
    }

    fun initUtils() {
        // loadBetaList comes last, so the adapter and the "no beta" views already exist when its
        // callbacks use them.
        StatusBarUtils.setStatusBarPadding(rootView, true)
        updateTheme()
        loadBetaList()
    }

    fun initView() {
        header = rootView?.findViewById(R.id.vheader)
        backButton = rootView?.findViewById(R.id.vback)
        titleView = rootView?.findViewById(R.id.vtitle)
        // Title and empty-state texts are looked up by key through ResourceUtils, not through
        // Android string ids.
        titleView?.text = ResourceUtils.getString("devicelist_Select_Beta_Firmware")
        recyclerView = rootView?.findViewById(R.id.rv)
        adapter = SelectBetaFWAdapter(WAApplication.instance.selectedDevice)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter
        noBetaLayout = rootView?.findViewById(R.id.ll_no_beta)
        noBetaTitle = rootView?.findViewById(R.id.tv_no_beta_title)
        noBetaDesc = rootView?.findViewById(R.id.tv_no_beta_desc)
        noBetaTitle?.let {
            it.text = ResourceUtils.getString("devicelist_No_Beta_Firmware_Available")
            it.setTextColor(ThemeColors.primaryTextColor)
        }
        noBetaDesc?.let {
            // The description uses the primary text colour at 0.75 alpha, so it reads as secondary
            // to the title.
            it.text =
                ResourceUtils.getString("devicelist_There_are_currently_no_beta_firmware_versions_available_for_testing__Please_check_back_later_")
            it.setTextColor(
                ResourceUtils.applyAlpha(
                    0.75f,
                    ThemeColors.primaryTextColor
                )
            )
        }
    }

    fun showNoBetaView() {
        // Nothing shown here makes the list visible again, so once this runs it stays hidden for
        // this view.
        noBetaLayout?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            // Inflated with a null parent, so the layout params of the root are not resolved
            // against the container.
            rootView = inflater.inflate(R.layout.frag_select_beta_fw, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    fun updateTheme() {
        header?.setBackgroundColor(Color.TRANSPARENT)
    }
}
