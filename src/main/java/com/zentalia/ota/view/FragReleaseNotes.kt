/*
 * Shows firmware release notes in one of two modes and handles the buttons for each mode. If a
 * CheckFWResp result was set, it shows the latest release and Next opens the upgrade activity;
 * otherwise it shows beta notes, and Next or Cancel join or leave the beta group through
 * ApiRequest. setReleaseResult, setOldReleaseNotes and setHeaderVisible must be called before
 * onCreateView, because initView and the mode choice read them there. Each beta call shows a
 * loading view; its response is checked 3 seconds later on the main thread, opens a
 * CheckForUpdateFragment when the server code is 0, and then dismisses the loader.
 */
package com.zentalia.ota.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.resources3.ResourceUtils
import app.statusbar.StatusBarUtils
import com.zentalia.ota.model.OldReleaseNotes
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.DateFormatUtils
import com.galsaza.utils.FontTagHandler
import com.galsaza.utils.cloudRequest.model.CheckFWResp
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import firmware.FirmwareNameHelper
import logging.Logger2
import java.util.Date
import org.json.JSONObject

class FragReleaseNotes : BaseOTAFragment() {
    private var rootView: View? = null
    private var headerView: View? = null
    private var backButton: Button? = null
    private var headerTitleText: TextView? = null
    private var releaseNotesText: TextView? = null
    private var versionText: TextView? = null
    private var dateText: TextView? = null

    private var nextButton: Button? = null
    private var cancelButton: TextView? = null
    private var titleText: TextView? = null

    private var device: DeviceItem? = null

    /**
     * When non-null, this selects the latest-release mode in onCreateView and takes priority over
     * oldReleaseNotes.
     */
    private var releaseResult: CheckFWResp.Result? = null

    /**
     * Beta notes; whether isJoined() is true decides both the button labels and what Cancel and
     * Next do.
     */
    private var oldReleaseNotes: OldReleaseNotes? = null

    private var headerVisible: Boolean = false

    fun setHeaderVisible(headerVisible: Boolean) {
        this.headerVisible = headerVisible
    }

    private fun onHeaderBackClick(view: View?) {
        FragmentNavigator.popTopFragment(activity)
    }

    fun setOldReleaseNotes(notes: OldReleaseNotes?) {
        oldReleaseNotes = notes
    }

    /**
     * Three cases: a joined beta user leaves the beta group; notes that are present but not joined
     * only pop this fragment; no notes (latest-release mode) finishes the whole activity.
     */
    private fun onCancelClick(view: View?) {
        if (oldReleaseNotes?.isJoined() == true) {
            removeBeta()
        } else if (oldReleaseNotes != null) {
            //已经处于非beta，直接关闭界面
            FragmentNavigator.popTopFragment(activity)
        } else {
            activity?.finish()
        }
    }

    /**
     * Mirrors onCancelClick: a joined user stays and pops the fragment, an unjoined user joins the
     * beta group, and latest-release mode hands over to DeviceUpgradeActivity.
     */
    private fun onNextClick(view: View) {
        if (oldReleaseNotes != null) {
            if (oldReleaseNotes?.isJoined() == true) {
                //已经是beta用户，直接关闭界面
                FragmentNavigator.popTopFragment(activity)
            } else {
                joinBeta()
            }
        } else {
            openDeviceUpgrade()
        }
    }

    fun setReleaseResult(result: CheckFWResp.Result?) {
        releaseResult = result
    }

    fun openUpdateCheck() {
        // Reached only from the beta responses when the server code is 0; it goes into
        // activity_container in device-info mode.
        val checkForUpdateFragment = CheckForUpdateFragment()
        checkForUpdateFragment.setDeviceInfoMode(true)
        FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, checkForUpdateFragment, false, false)
    }

    fun removeBeta() {
        showLoadingView()
        // The device comes from onCreate and the group id from the beta notes; both are passed to
        // the request as they are, even if null.
        val call = ApiRequest.removeBetaByDevice(device, oldReleaseNotes?.projectGroupId)
        call.subscribe({
            onRemoveBetaResponse(it)
        }, {
            onRemoveBetaError(it)
        })
    }

    fun openDeviceUpgrade() {
        val intent = Intent(activity, DeviceUpgradeActivity::class.java)
        activity?.startActivity(intent)
        // Finishes right after starting the upgrade screen, so Back does not return to these
        // notes.
        activity?.finish()
    }

    fun joinBeta() {
        showLoadingView()
        val call = ApiRequest.joinBeta(device, oldReleaseNotes?.projectGroupId)
        call.subscribe({
            onJoinBetaResponse(it)
        }, {
            onJoinBetaError(it)
        })
    }

    /**
     * Bound to the main looper so that the UI work in the response handlers runs on the UI thread,
     * whatever thread subscribe delivers on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun onJoinBetaResponse(s: String) {
        Logger2.debug("FIRMWARE-UPDATE", "ReleaseNotes joinBeta:respJson=$s")
        // The body is parsed at once and checked after 3000 ms. For example, {"code":0} opens the
        // update check and then hides the loader, while {"code":1} or a body without "code" only
        // hides the loader.
        val jsonO = JSONObject(s)
        mainHandler.postDelayed({
            if (jsonO.has("code") && 0 == jsonO.getInt("code")) {
                openUpdateCheck()
            }
            dismissLoadingView()
        }, 3000)
    }

    private fun onJoinBetaError(error: Throwable) {
        Logger2.error("FIRMWARE-UPDATE", "ReleaseNotes  joinBeta:error=" + error)
        // Errors skip the delay and only hide the loader, so the current screen stays as it is.
        mainHandler.post { dismissLoadingView() }
    }

    private fun onRemoveBetaResponse(s: String?) {
        Logger2.debug("Device-Setting", "ReleaseNotes removebeta success")
        if (s != null) {
            val jsonO = JSONObject(s)
            // Uses the same 3-second rule as the join response: code 0 opens the update check, and
            // any other code only dismisses the loader.
            mainHandler.postDelayed({
                if (jsonO.has("code") && 0 == jsonO.getInt("code")) {
                    openUpdateCheck()
                }
                dismissLoadingView()
            }, 3000)
        }
    }

    private fun onRemoveBetaError(error: Throwable) {
        Logger2.debug("Device-Setting", "ReleaseNotes removebeta error:$error")
        mainHandler.post { dismissLoadingView() }
    }

    private fun bindReleaseResult(result: CheckFWResp.Result?) {
        if (result != null) {
            val releaseNote = result.releaseNotes
            val releaseDate = result.releaseDate
            // The headings are wrapped in bold markup with the custom myfont tag, which
            // Html.fromHtml hands to the FontTagHandler created for that tag name.
            val what = String.format("<b><myfont  size=\"16px \">%s</myfont></b>", "What's New:")
            val bug = String.format("<b><myfont  size=\"16px \">%s</myfont></b>", "Bug Fixes:")
            releaseNote?.apply {
                var releaseNote2 = replace("What's New:", what)
                releaseNote2 = releaseNote2.replace("Bug Fixes:", bug)
                // Plain newlines collapse in HTML, so each one becomes <br/>. For example, "What's
                // New:\nFix A" renders as the bold heading, a line break, then "Fix A".
                releaseNote2 = releaseNote2.replace("\n", "<br/>")
                releaseNotesText?.setText(Html.fromHtml(releaseNote2, null, FontTagHandler("myfont")))
            }

            val version = FirmwareNameHelper.formatVersion(result.version)
            // The "(Latest)" suffix marks the latest release, as opposed to "(beta)" for old
            // notes.
            versionText?.setText(version + "(Latest)")
            releaseDate?.let {
                // Only positive values are shown, and Date reads them as milliseconds since the
                // epoch; 0 or a negative value leaves the date field unchanged.
                if (it > 0) {
                    dateText?.setText(DateFormatUtils.formatDay(Date(it)))
                }
            }
        }
    }

    private fun bindOldReleaseNotes(notes: OldReleaseNotes?) {
        if (notes != null) {
            val releaseNote = notes.content
            val dateStr = notes.date
            val what = String.format("<b><myfont  size=\"16px \">%s</myfont></b>", "What's New:")
            val bug = String.format("<b><myfont  size=\"16px \">%s</myfont></b>", "Bug Fixes:")
            releaseNote?.apply {
                var releaseNote2 = replace("What's New:", what)
                releaseNote2 = releaseNote2.replace("Bug Fixes:", bug)
                releaseNote2 = releaseNote2.replace("\n", "<br/>")
                releaseNotesText?.setText(Html.fromHtml(releaseNote2, null, FontTagHandler("myfont")))
            }

            val version = FirmwareNameHelper.formatVersion(notes.versionName)
            versionText?.setText(version + "(beta)")
            // The date is shown exactly as the string given, unlike the release date, which is
            // formatted from a timestamp.
            dateText?.setText(dateStr)
        }
    }

    fun bindSlots() {
        backButton?.setOnClickListener { onHeaderBackClick(it) }
        cancelButton?.setOnClickListener { onCancelClick(it) }
        nextButton?.setOnClickListener { onNextClick(it) }
    }

    fun initUtils() {
        StatusBarUtils.setStatusBarPadding(rootView, true)
        headerView?.setBackgroundColor(Color.TRANSPARENT)
    }

    fun initView() {
        headerView = rootView?.findViewById(R.id.vheader)
        backButton = rootView?.findViewById(R.id.vback)
        headerTitleText = rootView?.findViewById(R.id.vtitle)
        releaseNotesText = rootView?.findViewById(R.id.tv_releasenotes)
        versionText = rootView?.findViewById(R.id.tv_version)
        dateText = rootView?.findViewById(R.id.tv_date)
        nextButton = rootView?.findViewById(R.id.btn_next)
        cancelButton = rootView?.findViewById(R.id.tv_cancel)
        titleText = rootView?.findViewById(R.id.tv_title)

        titleText?.setText(ResourceUtils.getString("devicesetting_new_firmware_version_found"))

        // The labels follow the beta state: a joined user is offered to stay or to go back to
        // production firmware, and everyone else is offered Upgrade or Not Now.
        if (oldReleaseNotes?.isJoined() == true) {
            nextButton?.setText(ResourceUtils.getString("devicelist_Stay_In_Beta_Program"))
            cancelButton?.setText(ResourceUtils.getString("devicelist_Back_to_Production_Firmware"))
        } else {
            nextButton?.setText(ResourceUtils.getString("devicelist_Upgrade"))
            cancelButton?.setText(ResourceUtils.getString("devicelist_Not_Now"))
        }

        if (headerVisible) {
            headerView?.setVisibility(View.VISIBLE)
            titleText?.setVisibility(View.GONE)
        } else {
            // INVISIBLE rather than GONE keeps the header's space in the layout while the in-page
            // title is shown instead.
            headerView?.setVisibility(View.INVISIBLE)
            titleText?.setVisibility(View.VISIBLE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The selected device is read once here and reused by both beta requests.
        device = WAApplication.instance.selectedDevice
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ota_release_notes, null)
        }
        initView()
        bindSlots()
        initUtils()
        // Copied to a local so the null check holds for the call; a set result wins, and old notes
        // are shown only when there is none.
        val result = releaseResult
        if (result != null) {
            showReleaseResult(result)
        } else {
            showOldReleaseNotes(oldReleaseNotes)
        }
        return rootView
    }

    fun showReleaseResult(result: CheckFWResp.Result?) {
        // Binding goes through the activity's UI thread; with no attached activity, nothing is
        // shown.
        activity?.runOnUiThread {
            bindReleaseResult(result)
        }
    }

    fun showOldReleaseNotes(notes: OldReleaseNotes?) {
        activity?.runOnUiThread {
            bindOldReleaseNotes(notes)
        }
    }
}
