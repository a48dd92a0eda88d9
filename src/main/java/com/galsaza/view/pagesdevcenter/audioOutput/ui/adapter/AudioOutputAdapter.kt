/*
 * Binds one row per audio output, showing a title, an optional subtitle, a selected tick, a volume
 * entry, a pair button and a top divider, and forwards taps to an AudioOutputListener. Selection
 * is tracked both by each item's isSelected flag and by selectedIndex. setSelectedMode finds
 * selectedIndex by matching the active mode's identity against the identities captured in setList.
 * Until setList has run, identities is null and no row can become selected.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.ui.adapter

import android.view.View
import audiooutput2.AudioOutputClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import veltefen.StringResources
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.setInvisible
import com.zentalia.wiimu.common.utils.setVisible
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioBlueToothMode
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputType
import utils.AppUtils2

open class AudioOutputAdapter : BaseQuickAdapter<AudioOutputItem, BaseViewHolder>(R.layout.item_audio_output_list) {

    /**
     * While this is null, taps are still consumed by the row views but go nowhere.
     */
    private var listener: AudioOutputListener? = null

    /**
     * Holds identities in the same order as the items passed to setList, so an index here is also
     * an index into data.
     */
    private var identities: List<String?>? = null

    /**
     * Only a Bluetooth mode replaces this, so it keeps the last Bluetooth mode while a different
     * mode is active, and the Bluetooth subtitle uses it.
     */
    private var selectedBlueToothMode: AudioBlueToothMode? = null

    /**
     * -1 means no row is selected.
     */
    private var selectedIndex: Int = -1

    interface AudioOutputListener {
        fun onClickItem(item: AudioOutputItem)

        /**
         * The default does nothing, and AudioOutputFragment does not override it, so volume taps
         * have no effect on that screen.
         */
        fun onClickVolume(item: AudioOutputItem, whichCasting: String) {

        }
    }

    /**
     * The item's own non-empty subtitle always wins; otherwise the text comes from the output
     * type, with the selected state passed through.
     */
    private fun resolveSubTitle(item: AudioOutputItem): String? {
        if(AppUtils2.isNotEmpty(item.subTitle)){
            return item.subTitle
        }
         return when(item.outputType){
            AudioOutputType.AIRPLAY -> {
                AudioOutputClient.pairedName(item.isSelected)
            }
            AudioOutputType.DLNA -> {
                AudioOutputClient.pairedDeviceName(item.isSelected)
            }
            AudioOutputType.BLUE_TOOTH -> {
                // Pass selected blue tooth mode and the selected state
                AudioOutputClient.bluetoothName(selectedBlueToothMode, item.isSelected)
            }
            else -> {
                StringResources.defaultSubTitle
            }
        }
    }

    /**
     * Pairable rows show a subtitle even when they have no subtitle of their own, and then
     * resolveSubTitle falls back to the per-type lookup.
     */
    private fun shouldShowSubTitle(item: AudioOutputItem) = item.supportPair || AppUtils2.isNotEmpty(item.subTitle)

    private fun bindClickListeners(
        holder: BaseViewHolder,
        item: AudioOutputItem
    ) {

        // Rows that support pairing react only to the pair button. Other rows react to a tap
        // anywhere on the row.
        // A null listener still leaves the view clickable, which would swallow taps meant for the row.
        for (viewId in intArrayOf(R.id.pairButton, R.id.rootContainer, R.id.centerContainer)) {
            holder.getView<View>(viewId).apply { setOnClickListener(null); isClickable = false }
        }
        // Pairable rows take taps only on the pair button, and all other rows take taps on the
        // whole row.
        val id = if (item.supportPair) {
            R.id.pairButton
        } else {
            R.id.rootContainer
        }
        holder.getView<View>(id)
            .setOnClickListener {
                onItemClick(item, it)
            }

        // Volume rows get a listener, but onVolumeClick still checks visibility, so taps on a
        // hidden volume entry are ignored.
        if (item.supportVolume) {
            holder.getView<View>(R.id.centerContainer)
                .setOnClickListener {
                    onVolumeClick(item, it)
                }
        }
    }

    private fun onItemClick(item: AudioOutputItem, view: View) {
        listener?.onClickItem(item)
    }

    private fun onVolumeClick(item: AudioOutputItem, view: View) {
        // Example: a selected AirPlay row with supportVolume is ignored when AirplayHelper gives
        // an empty speaker name for "Airplay".
        if (isVolumeVisible(item)) {
            listener?.onClickVolume(item , getCastingType(item))
        }
    }

    private fun bindPairButton(
        holder: BaseViewHolder,
        item: AudioOutputItem
    ) {
        holder.getView<View>(R.id.pairButton)
            .setVisible(item.supportPair)
        if (item.supportPair) {
            holder.setText(
                R.id.pairButton,
                if (item.isSelected) {
                    // A selected pairable row offers to disconnect, and an unselected one offers
                    // to connect.
                    StringResources.disconnectLabel
                } else {
                    StringResources.connectLabel
                }
            )
        }
    }

    private fun bindSelectedIcon(
        holder: BaseViewHolder,
        item: AudioOutputItem
    ) {
        val iconInvisible = !item.isSelected
        holder.getView<View>(R.id.selectedIcon).setInvisible(
            iconInvisible
        )
    }

    private fun bindSubTitle(
        holder: BaseViewHolder,
        item: AudioOutputItem
    ) {
        // A recycled row may keep its old subtitle text here, but bindSubTitleContainer hides the
        // container on the same condition.
        if (!shouldShowSubTitle(item)) {
            return
        }
        holder.setText(
            R.id.subTitle,
            resolveSubTitle(item)
        )
    }

    private fun bindSubTitleContainer(
        holder: BaseViewHolder,
        item: AudioOutputItem
    ) {
        val showSubTitle = shouldShowSubTitle(item)
        holder.getView<View>(R.id.subTitleContainer)
            .setVisible(showSubTitle)
    }

    private fun bindTitle(
        holder: BaseViewHolder,
        item: AudioOutputItem
    ) {
        holder.setText(
            com.youth.banner.R.id.title,
            item.title
        )
    }

    private fun bindTopDivider(
        holder: BaseViewHolder,
        item: AudioOutputItem
    ) {
        // Example: the row at position 0 has no divider above it, and rows 1, 2 and so on each get
        // one.
        val position = getItemPosition(item)
        val shouldShowTopDivider = position != 0
        holder.setVisible(R.id.topDivider, shouldShowTopDivider)
    }

    private fun bindVolume(
        holder: BaseViewHolder,
        item: AudioOutputItem
    ) {
        val show = isVolumeVisible(item)
        holder.getView<View>(R.id.volume)
            .setVisible(show)
    }

    private fun isVolumeVisible(item: AudioOutputItem): Boolean {
        // The entry needs all three conditions: volume support, the current selection, and a known
        // speaker name for the casting type.
        return item.supportVolume &&
                item.isSelected &&
                AppUtils2.isNotEmpty(AirplayHelper.getSpeakerName(getCastingType(item)))
    }

    /**
     * Only AirPlay and DLNA map to a casting name; every other type gives "", which is passed both
     * to the speaker-name lookup and to onClickVolume.
     */
    private fun getCastingType(item: AudioOutputItem): String {
        return when (item.outputType) {
            AudioOutputType.AIRPLAY -> "Airplay"
            AudioOutputType.DLNA -> "Upnp"
            else -> ""
        }
    }

    /**
     * Click handlers are bound last, after the pair button's visibility has been set for this
     * item.
     */
    override fun convert(holder: BaseViewHolder, item: AudioOutputItem) {
        bindTopDivider(holder, item)
        bindSelectedIcon(holder, item)
        bindTitle(holder, item)
        bindSubTitleContainer(holder, item)
        bindSubTitle(holder, item)
        bindVolume(holder, item)
        bindPairButton(holder, item)
        bindClickListeners(holder, item)
    }

    /**
     * Get the currently selected item, or null
     */
    fun getSelectedItem(): AudioOutputItem?{
        return ObjectUtils.getOrNull(data, selectedIndex)
    }

    fun setListener(listener: AudioOutputListener?){
        this.listener = listener
    }

    fun setSelectedMode(selectedMode: AudioOutputModeAsActive) {
        if(selectedMode is AudioBlueToothMode){
            selectedBlueToothMode = selectedMode
        }
        // All flags are cleared first so that at most one item stays selected.
        data.forEach {
            it.isSelected = false
        }
        // Example: identities ["a","b","c"] and a mode whose identity is "b" give index 1; an
        // unknown identity gives -1 from indexOf, so nothing is selected.
        selectedIndex = identities?.indexOf(selectedMode.identity()) ?: -1
        getSelectedItem()?.isSelected = true
        // A full refresh is needed because both the previously selected row and the new one
        // change.
        notifyDataSetChanged()
    }

    override fun setList(list: Collection<AudioOutputItem>?) {
        super.setList(list)
        // A null list leaves identities null, so a later setSelectedMode selects nothing.
        identities = list?.map { it.identity() }
        // Only the first item is checked for an existing selection
        selectedIndex = if (data.firstOrNull()?.isSelected == true) {
            0
        } else {
            -1
        }
    }
}
