/*
 * Lets the user pick a standby screen wallpaper for one device and stores the choice as the clock
 * view in the screen UI config. The caller sets the device id with setSelectedId before the view
 * is built, because initView reads it to resolve the device. onCreateView inflates the layout once
 * and then calls initView, bindSlots and initUtils in that order. The adapter is created in
 * initView, so the click listener set in bindSlots and the items set in initUtils both reach the
 * same adapter.
 */
package com.galsaza.view.pagesdevcenter.screenSettings

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.screen.adapter.WallpaperScreenAdapter
import com.galsaza.AudioPro.R
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.view.pagesdevcenter.screenSettings.model.StandbyScreenWallPaperInfo
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import app.resources3.ResourceUtils

class FragStandbyScreenWallpaper : FragScreenSettingsBase() {

    private var recyclerView: RecyclerView? = null
    private var adapter: WallpaperScreenAdapter ?= null

    /**
     * Device uuid supplied by the caller; an empty value skips the first lookup in initView.
     */
    private var selectedId: String = ""

    /**
     * The two fixed choices shown in the list, handed to the adapter in initUtils.
     */
    private val wallpapers: List<StandbyScreenWallPaperInfo> = mutableListOf(
        StandbyScreenWallPaperInfo("bg_wallpaper_caton", 1, "NewDeviceList_Vivid_Timepiece", "NewDeviceList_A_bright_and_colorful_digital_clock_"),
        StandbyScreenWallPaperInfo("bg_wallpaper_normal", 0, "NewDeviceList_Periodic_Slideshow", "NewDeviceList_Multiple_stunning_images_rotate_in_a_timed_loop_"))

    fun setSelectedId(selectedId: String) {
        this.selectedId = selectedId
    }

    override fun initView() {
        super.initView()
        // The device is looked up in the UPnP manager first, and the slave list manager is
        // consulted only when that lookup gives nothing.
        if (!TextUtils.isEmpty(selectedId)) setDevice(UpnpDeviceManager.getInstance().getDeviceItemByUuid(selectedId))
        if (getDevice() == null) setDevice(WASlaveListDeviceManager.getInstance().getDeviceByUuid(selectedId))
        getTitleView()?.text = ResourceUtils.getString("NewDeviceList_Standby_Screen_Wallpaper")

        recyclerView = rootView?.findViewById(R.id.rv_wallpaper)
        adapter = WallpaperScreenAdapter()
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter
    }

    override fun initUtils() {
        super.initUtils()
        adapter?.setItems(wallpapers)
        adapter?.setUiConfig(uiConfig)
    }

    override fun bindSlots() {
        getBackButton()?.setOnClickListener(::onCloseClick)
        // On a tap, the item's clockView is written into the shared uiConfig, the adapter is
        // refreshed with it so the selection is redrawn, and the config is saved. If uiConfig or
        // its viewType is null, nothing is assigned, but the refresh and save still run.
        adapter?.setListener(object : WallpaperScreenAdapter.WallpaperItemListener {
            override fun onItemClick(data: StandbyScreenWallPaperInfo) {
                data?.run {
                    uiConfig?.viewType?.clock_view = clockView
                }
                adapter?.setUiConfig(uiConfig)
                saveUiConfig()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView is reused when the view is recreated, but the setup calls below run every time,
        // so each recreation builds a new adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_standby_screen_wallpaper, null)
        }
        initView()
        bindSlots()
        initUtils()
        updateTheme()
        return rootView
    }

    private fun onCloseClick(v: View) {
        FragmentNavigator.popTopFragment(activity)
    }

}
