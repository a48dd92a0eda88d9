/*
 * A fragment that resolves its device from deviceId, first among UPnP devices and then in the
 * slave list, and lists two playback screens. Tapping one writes its default page and sub view
 * into the inherited uiConfig, refreshes the adapter's checked state and saves the config.
 * onCreateView runs initView, bindSlots and initUtils in that order, because the click listener
 * and the items go onto the adapter that initView creates.
 */
package com.galsaza.view.pagesdevcenter.screenSettings

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.screen.adapter.PlaybackScreenAdapter
import com.galsaza.AudioPro.R
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.view.pagesdevcenter.screenSettings.model.PlaybackScreenInfo
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import app.resources3.ResourceUtils

/**
 * Lets the user pick the screen shown while playing; a pick is written into uiConfig and saved
 * straight away.
 */
class FragPlaybackScreen : FragScreenSettingsBase() {

    private var recyclerView: RecyclerView? = null
    private var adapter: PlaybackScreenAdapter? = null
    private var deviceId: String = ""

    /**
     * Default page 1 is one screen whatever the sub view; default page 0 is the music page in the
     * sub view given.
     */
    private val screens: List<PlaybackScreenInfo> = mutableListOf(
        PlaybackScreenInfo("bg_playback_music", 0, 0),
        PlaybackScreenInfo("bg_playback_default", 1, 0))

    /**
     * This must be called before the view is created, because initView reads deviceId.
     */
    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    override fun initView() {
        super.initView()
        // An empty id skips the UPnP lookup. The slave-list lookup still runs whenever no device
        // was found, empty id included.
        if (!TextUtils.isEmpty(deviceId)) setDevice(UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId))
        if (getDevice() == null) setDevice(WASlaveListDeviceManager.getInstance().getDeviceByUuid(deviceId))
        getTitleView()?.text = ResourceUtils.getString("NewDeviceList_Playback_Screen")

        recyclerView = rootView?.findViewById(R.id.rv_playback)
        adapter = PlaybackScreenAdapter()
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter
    }

    override fun initUtils() {
        super.initUtils()
        // The adapter receives the current uiConfig so it can mark the screen already chosen.
        // uiConfig may still be null at this point.
        adapter?.setItems(screens)
        adapter?.setUiConfig(uiConfig)
    }

    override fun bindSlots() {
        getBackButton()?.setOnClickListener { FragmentNavigator.popTopFragment(activity) }
        adapter?.setListener(object : PlaybackScreenAdapter.PlaybackItemListener {
            override fun onItemClick(item: PlaybackScreenInfo) {
                // If uiConfig or one of its parts is null, nothing is written, but saveUiConfig
                // still runs.
                uiConfig?.behavior?.playing_default_page = item.defaultPage
                uiConfig?.viewType?.sub_music_view = item.subView
                adapter?.setUiConfig(uiConfig)
                saveUiConfig()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated rootView is reused when the view is created again. A new adapter is still
        // built each time by initView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_playback_screen, null)
        }
        initView()
        bindSlots()
        initUtils()
        updateTheme()
        return rootView
    }
}
