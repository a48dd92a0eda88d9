/*
 * Wraps another RecyclerView adapter and, when the browse-preset setting is on, adds a header row
 * at the top that holds a horizontal list of preset slots. Item count, view type, creation and
 * binding all shift positions by headerCount and pass every other row to the wrapped adapter.
 * Preset data comes in through loadPresetKeyMapping, goes through updatePresets and lands in one
 * shared PresetAdapter2 on the UI thread. loadCurrentQueue marks the currently playing source and
 * title on that adapter. Tapping a slot either shows a toast or starts that preset on the current
 * device.
 */
package com.galsaza.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.utils.ResponseParser
import com.galsaza.view.dlg.PresetKeyDialog
import com.galsaza.view.pagesmsccontent.SourceTypeChecker
import config.AppConfig
import config.ThemeColors
import drawables.DrawableFactory
import app.playlist3.PlayMusicListFactory
import app.resources3.ResourceUtils
import presets.PresetItem
import logging.Logger2
import v4.AppContext

/**
 * Rows from wrappedAdapter appear one position lower whenever the header is enabled.
 */
class BrowsePresetAdapter(
    private val activity: FragmentActivity,
    private val wrappedAdapter: MenuSlideAdapter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * onCreateViewHolder checks for this value to build the header, so a wrapped view type equal
     * to 5 would also be built as a header.
     */
    private val presetViewType = 5
    /**
     * Always 0 or 1, and reset from AppConfig in every updatePresets call; each position passed to
     * wrappedAdapter subtracts it.
     */
    private var headerCount: Int = 1
    /**
     * A single instance is reused across header binds, so preset data and the current source/title
     * survive rebinding.
     */
    private val presetListAdapter = PresetAdapter2(AppContext.context)
    /**
     * -1 means no preset has been started from this list; otherwise it holds
     * PresetAdapter2.selectedPosition as copied on the last successful tap.
     */
    private var selectedIndex = -1
    private val currentQueueName = "CurrentQueue"
    /**
     * Holds the part of the queue's ListName before the first underscore, used as the current
     * title.
     */
    private var queueId: String? = null
    private var presets: List<PresetItem>? = null
    private var seeAllListener: SeeAllClickListener? = null

    // The preset header row sits at position 0 when it is enabled
    private fun isHeaderPosition(position: Int): Boolean {
        return position == 0 && headerCount == 1
    }

    /**
     * Runs updatePresets(null) so headerCount and a placeholder preset list exist before any
     * network result arrives.
     */
    init {
        updatePresets(null)
    }

    /**
     * The slot count is the device's preset_key capped by AppConfig.maxPresetCount, with 11 used
     * when there is no device or status; for example preset_key 6 with a max of 10 gives 6, and 11
     * with a max of 10 gives 10. Because callers may run off the main thread, the inner adapter is
     * only changed inside runOnUiThread.
     */
    private fun updatePresets(newPresets: List<PresetItem>?) {
        headerCount = if (AppConfig.isBrowsePresetEnabled) 1 else 0
        val device = WAApplication.instance.currentDevice
        val statusPresetKey = device?.devStatus?.preset_key ?: 11
        val maxPresetCount = AppConfig.maxPresetCount
        val presetCount =
            if (statusPresetKey > maxPresetCount) maxPresetCount else statusPresetKey
        presets = PresetKeyDialog.fillPresetList(newPresets, presetCount)
        Logger2.e("ZentaliaPRESET", "Browse preset load")
        activity.runOnUiThread(Runnable {
            presetListAdapter.setPresets(presets)
            presetListAdapter.notifyDataSetChanged()
        })
    }

    /**
     * With 8 wrapped rows and the header enabled, the count is 9.
     */
    override fun getItemCount(): Int {
        return wrappedAdapter.itemCount + headerCount
    }

    /**
     * With the header enabled, position 3 maps to wrapped position 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isHeaderPosition(position)) presetViewType
        else wrappedAdapter.getItemViewType(position - headerCount)
    }

    /**
     * Does nothing when there is no current device. For Spotify playback it sets the title from
     * the album subid and refreshes the previously selected row and PresetAdapter2.lastPosition.
     * It then returns without a queue query and without calling callback.
     */
    fun loadCurrentQueue(callback: QueueLoadedCallback?) {
        val device = WAApplication.instance.currentDevice ?: return
        val devInfoExt = device.devInfoExt
        if (devInfoExt != null && ("SPOTIFY".equals(
                devInfoExt.getDlnaPlayMedium(),
                ignoreCase = true
            ) || "SPOTIFY".equals(devInfoExt.getDlnaTrackSource(), ignoreCase = true))
        ) {
            val albumInfo = device.devInfoExt.getAlbumInfo()
            presetListAdapter.setCurrentTitle(albumInfo.subid)
            presetListAdapter.setCurrentSource("SPOTIFY")
            if (selectedIndex != -1) {
                presetListAdapter.refreshPreset(selectedIndex)
            }
            presetListAdapter.refreshPreset(PresetAdapter2.lastPosition)
            return
        }
        PlaybackQueueHelper.queryQueueContext(
            device,
            currentQueueName,
            object : PlaybackQueueHelper.QueueContextCallback {
                override fun onSuccess(xml: String) {
                    // A blank response leaves the adapter unchanged and the callback uncalled.
                    if (StringUtils.isBlank(xml)) {
                        return
                    }
                    val queueList = ResponseParser.parseToMap(xml, "ListName")["ListName"]
                    // Splits on "_" and keeps the first piece, so "abc_123" gives "abc" and a name
                    // with no underscore is used whole.
                    queueId = (queueList!! as CharSequence).split("_".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[0]
                    val source = ResponseParser.parseToMap(xml, "Source")["Source"]
                    presetListAdapter.setCurrentSource(source)
                    presetListAdapter.setCurrentTitle(queueId)
                    // The callback gets the shared adapter only after both source and title are
                    // set.
                    callback?.onQueueLoaded(presetListAdapter)
                }

                // On failure the error is only logged, and the callback is never called.
                override fun onFailure(e: Throwable) {
                    e.printStackTrace()
                    Logger2.e(
                        "MUZO-UI",
                        "queueName browseQueue onFailed  $currentQueueName, e: ${e.message}"
                    )
                }
            })
    }

    /**
     * On success the list is cast to PresetItem without a per-item check. On failure
     * updatePresets(null) still rebuilds the placeholder slots and refreshes headerCount.
     */
    fun loadPresetKeyMapping() {
        Logger2.e("ZentaliaPRESET", "Browse preset loading")
        PlaybackQueueHelper.queryQueueListDefault(object : PlaybackQueueHelper.QueueListCallback {
            override fun onSuccess(presetList: List<*>?) {
                Logger2.e("ZentaliaPRESET", "Browse preset getKeyMapping success")
                updatePresets(presetList as List<PresetItem>?)
            }

            override fun onFailure(e: Throwable?) {
                Logger2.e("ZentaliaPRESET", "Browse preset getKeyMapping fail e:$e")
                updatePresets(null)
            }
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A header position bound with some other holder type falls through to the wrapped
        // adapter.
        if (isHeaderPosition(position) && holder is PresetHeaderViewHolder) {
            holder.presetLayout?.background = ResourceUtils.getDrawable(
                "browse_device_source_bg", ResourceUtils.getColorWithAlpha(
                    0.04f, ThemeColors.titleTextColor
                )
            )
            holder.titleView?.apply {
                setTextColor(ThemeColors.titleTextColor)
                val str = ResourceUtils.getString("content_Preset")
                val newStr = if (ResourceUtils.hasString("NewPreset_Presets")) {
                    ResourceUtils.getString("NewPreset_Presets")
                } else {
                    str
                }
                text = newStr
            }
            holder.seeAllView?.apply {
                val bg: GradientDrawable = DrawableFactory().createRoundedRectDrawable(
                    WAApplication.appResources.getDimension(R.dimen.width_1).toInt(),
                    ResourceUtils.getColorWithAlpha(0.3f, ThemeColors.titleTextColor),
                    WAApplication.appResources.getDimension(R.dimen.width_12).toInt(),
                    false,
                    Color.WHITE,
                    255
                )
                setTextColor(ThemeColors.titleTextColor)
                text = ResourceUtils.getString("search_See_All")
                background = bg
                visibility = View.VISIBLE
                setOnClickListener { seeAllListener?.onClick() }
            }
            // Group mode is set before the shared adapter is attached to the nested list.
            presetListAdapter.setGroupMode(true)
            holder.presetRecycler?.setAdapter(presetListAdapter)
            // Each header bind installs this listener again, replacing the previous one.
            presetListAdapter.setPresetClickListener { position, preset ->
                if (preset.name.trim().isEmpty() && preset.imageUrl?.trim()
                        .isNullOrEmpty()) {
                    return@setPresetClickListener
                }
                val device = WAApplication.instance.currentDevice ?: return@setPresetClickListener
                // Preset keys are 1-based, so the slot at position 0 plays key 1.
                val key: Int = position + 1
                // The expired message takes the display source name twice, while the logged-out
                // message takes it once; neither branch starts playback or changes the selection.
                if (SourceTypeChecker.isPandoraSupported(device, preset.source)) {
                    var msg: String = ResourceUtils.getString("NewPreset_Your____preset_is_expired_after_the____upgrade__Please_preset_it_again__")
                    val sourceNameKey = PlayMusicListFactory.getDisplaySourceName(preset.source)
                    msg = String.format(msg, sourceNameKey, sourceNameKey)
                    ToastUtils2.show(msg)
                } else if (!SourceTypeChecker.isSupportedSource(preset.source)) {
                    var msg: String = ResourceUtils.getString("NewPreset_Your____account_has_been_logged_out_on_your_device_")
                    val sourceNameKey = PlayMusicListFactory.getDisplaySourceName(preset.source)
                    msg = String.format(msg, sourceNameKey)
                    ToastUtils2.show(msg)
                } else {
                    DeviceSettingAction.startPlayPreset(device, key, preset.source)
                    // selectedIndex is copied before lastPosition moves to the tapped slot, so
                    // loadCurrentQueue can refresh both the old and the new row.
                    selectedIndex = PresetAdapter2.selectedPosition
                    PresetAdapter2.lastPosition = position
                }
            }
        } else {
            // Any row that is not the header must use MenuSlideAdapter's item holder, and it is
            // bound at its unshifted position.
            wrappedAdapter.onBindViewHolder(
                holder as MenuSlideAdapter.MenuItemViewHolder,
                position - headerCount
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == presetViewType) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.item_browse_preset_list, parent, false)
            PresetHeaderViewHolder(view)
        } else {
            wrappedAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Each view lookup may be null if the layout lacks that id, which is why binding uses safe
     * calls.
     */
    class PresetHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val presetRecycler: RecyclerView? = itemView.findViewById(R.id.rv_preset)
        val presetLayout: LinearLayout? = itemView.findViewById(R.id.rl_preset)
        val titleView: TextView? = itemView.findViewById(R.id.vtitle)
        val seeAllView: TextView? = itemView.findViewById(R.id.tv_seeall)

        /**
         * Sets a horizontal layout manager once per holder, so presets scroll sideways inside the
         * header row.
         */
        init {
            val layoutManager = LinearLayoutManager(AppContext.context)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            presetRecycler?.setLayoutManager(layoutManager)
        }
    }

    fun setSeeAllListener(listener: SeeAllClickListener?) {
        this.seeAllListener = listener
    }

    /**
     * Invoked with no arguments when the header's "See All" label is tapped.
     */
    interface SeeAllClickListener {
        fun onClick()
    }

    /**
     * Receives the shared preset adapter after a non-Spotify queue query succeeds.
     */
    interface QueueLoadedCallback {
        fun onQueueLoaded(presetAdapter: PresetAdapter2?)
    }
}
