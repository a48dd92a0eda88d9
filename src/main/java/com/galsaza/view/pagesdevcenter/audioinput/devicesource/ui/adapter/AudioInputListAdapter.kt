/*
 * Shows a device's audio input sources as rows, marks the one the device is using, and reacts to
 * clicks and recommended-name events from EventBus. The constructor picks the device, registers on
 * the bus and loads items through AudioInputHelper, whose callback can later call setList again
 * with a new list. Each setList re-selects the row matching the device's input type code and may
 * refresh the power-control delegate. A click selects the row, hands it to ItemClickHandler, and
 * starts a five-second window in which selectItemByValue and onEventModel return early. The
 * companion's bind chooses the layout and adapter, keeping only one AudioInputListAdapter
 * subscribed at a time.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import device.audioinput.AudioInputHelper
import callback.ResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentalia.wiimu.common.utils.ThreadUtils
import com.galsaza.AudioPro.R
import com.galsaza.adapter.MenuSlideAdapter
import com.galsaza.adapter.MenuSourceAdapter
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.model.MenuSlidePLMItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioSoundCardApi
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.AudioInputClient.Event.EventModel
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItem
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItemList
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui.RecommendNameFragment
import com.galsaza.view.pagesdevcenter.audioinput.powercontrol.PowerControlItemDelegate
import com.galsaza.view.pagesmsccontent.FragMenuContentLT
import com.youth.banner.R as BannerR
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import utils.AppUtils2

/**
 * 输入源 列表数据适配器
 */
class AudioInputListAdapter(
    fromFragment: Fragment,
    list: List<AudioInputItem>?,
    private val powerControlDelegate: PowerControlItemDelegate? = null,
    private var itemListener: OnItemSelectedListener? = null,
) : BaseQuickAdapter<AudioInputItem, BaseViewHolder>(R.layout.item_device_source_menu, null) {

    private val fragment: Fragment = fromFragment
    /**
     * True when hosted by FragMenuContentLT; this flag chooses the device, whether icons or rename
     * buttons show, which check mark is used and the mode ItemClickHandler sends.
     */
    private val isFromMenuContent = fromFragment is FragMenuContentLT
    private val deviceItem: DeviceItem?

    private var selectedItem: AudioInputItem? = null
    /**
     * Kept as a single instance so removeCallbacks can cancel a reset that is still pending before
     * a new one is posted.
     */
    private val resetRunnable: Runnable = Runnable { clearRefreshSuppression() }
    /**
     * Built on the first click only, and it captures itemListener as it is at that moment.
     */
    private val actionHandler = lazy { ItemClickHandler(fragment, isFromMenuContent, deviceItem, itemListener) }
    /**
     * While true, both onEventModel and selectItemByValue do nothing.
     */
    private var suppressRefresh = false

    // --------------------------------------------------------------------------

    init {
        // Menu content works on the current device, every other host on the selected device.
        deviceItem = if (isFromMenuContent) {
            WAApplication.instance.currentDevice
        } else {
            WAApplication.instance.selectedDevice
        }
        // Must be paired with unregisterFromBus; the companion does this when it replaces the
        // adapter or its fragment is destroyed.
        EventBus.getDefault().register(this)
        // Runs after deviceItem is assigned, because fetchItems and setList both read it.
        loadItems(list)
        if (isFromMenuContent) AudioInputHelper.getRenameModelOrFetch(deviceItem, true)
    }

    // --------------------------------------------------------------------------

    private fun fetchItems(list: List<AudioInputItem>?): AudioInputItemList {
        // Returns a list at once, and onSuccess may call setList again later; a failure leaves the
        // current rows as they are.
        return AudioInputHelper.getAudioInputListForSource(deviceItem, isFromMenuContent, list, object : ResultCallback<AudioInputItemList> {
            override fun onSuccess(menuList: AudioInputItemList) {
                setList(menuList)
            }

            override fun onFailure(failure: Throwable) {
            }
        })
    }

    /**
     * The selection is set before the handler runs, and the refresh window starts last, so the row
     * that was just clicked stays marked while device state catches up.
     */
    private fun onLeftContainerClick(item: AudioInputItem, v: View?) {
        this.setSelectedItem(item)
        getActionHandler().handleItemClick(item)
        this.notifyDataSetChanged()
        this.suppressRefreshTemporarily()
    }

    private fun onRenameClick(item: AudioInputItem, v: View?) {
        RecommendNameFragment.go(fragment.activity, item, this.deviceItem)
    }

    /**
     * Writes the event's recommendName into the first item the event matches and returns that
     * item's index; a null event, a null or empty list, or no match gives -1. For example, a match
     * on the third row returns 2, and onEventModel then redraws only position 2.
     */
    private fun applyRecommendName(items: List<AudioInputItem>?, event: EventModel?): Int {
        event ?: return -1
        items ?: return -1
        if (AppUtils2.isEmpty(items)) return -1

        val size = items.size
        for (i in 0 until size) {
            val item = items[i]
            if (event.isTheRecommendName(deviceItem, item.plmType)) {
                item.recommendName = event.recommendName
                return i
            }
        }
        return -1
    }

    private fun getActionHandler(): ItemClickHandler {
        return actionHandler.value
    }

    private fun clearRefreshSuppression() {
        this.suppressRefresh = false
    }

    private fun bindClickListeners(holder: BaseViewHolder, item: AudioInputItem) {
        holder.getView<View>(R.id.leftContainer).setOnClickListener { v: View? -> onLeftContainerClick(item, v) }
        // A rename click is wired only outside menu content and only for renamable items.
        if (!isFromMenuContent && item.renamable()) {
            holder.getView<View>(R.id.rename).setOnClickListener { v: View? -> onRenameClick(item, v) }
        }
    }

    /**
     * A row with a recommended name shows that name as its title and the original name as its
     * subtitle; otherwise the subtitle is hidden. A selected row gets checkColor and a bold title.
     */
    private fun bindItemViews(helper: BaseViewHolder, item: AudioInputItem) {
        val hasRecommendName = AppUtils2.isNotEmpty(item.recommendName)
        val isSelected = isSelected(item)
        val textColor = if (isSelected) item.checkColor else item.unCheckColor
        val hideLeftChoose = shouldHideLeftChoose(item, isSelected)
        val hideRightChoose = shouldHideRightChoose(item, isSelected)

        // Icons are shown only in menu content.
        helper.setGone(BannerR.id.icon, !isFromMenuContent)
        if (isFromMenuContent) helper.setImageResource(BannerR.id.icon, item.icon)
        helper.setText(R.id.menuTitle, if (hasRecommendName) item.recommendName else item.name)
        helper.setTextColor(R.id.menuTitle, textColor)
        helper.getView<TextView>(R.id.menuTitle).setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        helper.setText(R.id.menuSubTitle, if (hasRecommendName) item.name else "")
        helper.setGone(R.id.menuSubTitle, !hasRecommendName)

        // The rename button is hidden in menu content and whenever isShowInfo is false.
        helper.setGone(R.id.rename, isFromMenuContent || !item.isShowInfo)
        helper.setGone(R.id.leftChoose, hideLeftChoose)
        helper.setGone(R.id.rightChoose, hideRightChoose)

        // At most one check mark is shown and tinted: the left one outside menu content, the right
        // one inside it. A plm_index_usb row or an unselected row shows neither.
        if (!hideLeftChoose) {
            helper.getView<ImageView>(R.id.leftChoose).setColorFilter(textColor)
        } else if (!hideRightChoose) {
            helper.getView<ImageView>(R.id.rightChoose).setColorFilter(textColor)
        }
    }

    private fun isSelected(item: AudioInputItem): Boolean {
        // Compares plmValue rather than identity, so a row from a newly loaded list still matches;
        // with no selection, nothing matches.
        return this.selectedItem != null && item.plmValue == this.selectedItem?.plmValue
    }

    private fun shouldHideLeftChoose(item: AudioInputItem, isSelected: Boolean): Boolean {
        return isFromMenuContent || !isSelected || "plm_index_usb" == item.plmType
    }

    private fun shouldHideRightChoose(item: AudioInputItem, isSelected: Boolean): Boolean {
        return !isFromMenuContent || !isSelected || "plm_index_usb" == item.plmType
    }

    /**
     * A second click within the window cancels the pending reset, so the five seconds count from
     * the latest click.
     */
    private fun suppressRefreshTemporarily() {
        this.suppressRefresh = true
        ThreadUtils.getMainHandler().removeCallbacks(resetRunnable)
        ThreadUtils.getMainHandler().postDelayed(resetRunnable, 5000)
    }

    private fun setSelectedItem(item: AudioInputItem?) {
        // Identity check: selecting the same object again neither notifies the listener nor
        // redraws, while a failed lookup passes null to the listener.
        if (this.selectedItem !== item) {
            this.selectedItem = item
            this.itemListener?.onItemSelected(item)
            this.notifyDataSetChanged()
        }
    }

    /**
     * Sound-card devices need power control only if they list a PLM_HDMI row; other devices need
     * it unless their project passes isWiiMCIMODS. For example, a sound-card device with no
     * PLM_HDMI row returns false.
     */
    private fun needsPowerControl(): Boolean {
        if (AudioSoundCardApi.isSupported(this.deviceItem)) {
            this.data.find { it.plmType == "PLM_HDMI" } ?: return false
        } else {
            if (DeviceProperty.isWiiMCIMODS(this.deviceItem?.project ?: "")) {
                return false
            }
        }
        return true
    }

    // --------------------------------------------------------------------------

    override fun convert(helper: BaseViewHolder, item: AudioInputItem) {
        bindItemViews(helper, item)
        bindClickListeners(helper, item)
    }

    fun unregisterFromBus() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventModel(event: EventModel) {
        // Events are dropped while a click's refresh window is open and when they belong to
        // another device.
        if (this.suppressRefresh) return
        if (!event.isTheDevice(deviceItem)) return

        val index = applyRecommendName(this.data, event)
        if (index != -1) this.notifyItemChanged(index)
    }

    override fun setList(collection: Collection<AudioInputItem>?) {
        // The base class stores the new list first, because selectItemByValue and
        // needsPowerControl both read data.
        super.setList(collection)
        this.selectItemByValue()

        val isNeedAssistInput = needsPowerControl()
        if (isNeedAssistInput) {
            this.powerControlDelegate?.refresh()
        }
    }

    fun selectItemByValue() {
        if (this.suppressRefresh) return
        // Reads the device's current input type code and selects the first row whose plmValue
        // equals it, or clears the selection when no row matches.
        val value = AudioInputHelper.getInputTypeCode(this.deviceItem)
        val found = this.data.firstOrNull { it.plmValue == value }
        this.setSelectedItem(found)
    }

    fun loadItems(list: List<AudioInputItem>?) {
        val menuList = fetchItems(list)
        this.setList(menuList)
    }

    // --------------------------------------------------------------------------

    interface OnItemSelectedListener {
        fun onItemSelected(item: AudioInputItem?)
    }

    // --------------------------------------------------------------------------

    companion object {

        /**
         * Process-wide: only the adapter most recently made by createAdapter is tracked here.
         */
        private var currentAdapter: RecyclerView.Adapter<*>? = null
        /**
         * Holds the lifecycle and observer together so that the next binding can remove the
         * observer.
         */
        private var destroyObserver: Pair<Lifecycle, LifecycleEventObserver>? = null

        private fun createLayoutManager(context: Context, item: DeviceItem?): RecyclerView.LayoutManager {
            // Devices that support renaming get a vertical list; all others get a four-column
            // grid.
            val layout =
                if (AudioInputHelper.isRenameSupported(item)) {
                    LinearLayoutManager(context)
                } else {
                    GridLayoutManager(context, 4)
                }
            return layout
        }

        private fun createAdapter(fragment: Fragment, deviceItem: DeviceItem?, sources: List<AudioInputItem>?, listener: MenuSlideAdapter.SourceClickListener?): RecyclerView.Adapter<*> {
            val adapter =
                if (AudioInputHelper.isRenameSupported(deviceItem)) {
                    if (listener == null) {
                        AudioInputListAdapter(fragment, sources)
                    } else {
                        AudioInputListAdapter(fragment, sources)
                    }
                } else {
                    // Clicks pass the source string on to listener. A null listener ignores them.
                    // Its rows are MenuSlidePLMItems: each input's name and PLM type.
                    MenuSourceAdapter(fragment.requireContext()).apply {
                        setItems(sources?.map { MenuSlidePLMItem(it.name, it.plmType) })
                        setListener { item -> dispatchSelection(listener, item) }
                    }
                }
            (currentAdapter as? AudioInputListAdapter)?.unregisterFromBus()
            // With the old adapter already unsubscribed, the new one becomes the only tracked
            // adapter.
            currentAdapter = adapter
            // One observer at a time: the previous one is removed, so rebinding adds none.
            destroyObserver?.let { (lifecycle, observer) -> lifecycle.removeObserver(observer) }
            // The identity check means a late ON_DESTROY can clear only the adapter this observer
            // was created for, never a newer one.
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && currentAdapter === adapter) {
                    (adapter as? AudioInputListAdapter)?.unregisterFromBus()
                    currentAdapter = null
                    destroyObserver = null
                }
            }
            fragment.lifecycle.addObserver(observer)
            destroyObserver = fragment.lifecycle to observer
            return adapter
        }

        private fun dispatchSelection(listener: MenuSlideAdapter.SourceClickListener?, item: String) {
            listener?.onSourceClick(item)
        }

        /**
         * 为 source adapter 绑定 RecyclerView
         */
        fun bind(fromFragment: Fragment, deviceItem: DeviceItem?, rec: RecyclerView?, menuItem: List<AudioInputItem>?, listener: MenuSlideAdapter.SourceClickListener?) {
            // A null RecyclerView makes this a no-op; the layout manager is set before the
            // adapter.
            rec?.apply {
                val layout = createLayoutManager(rec.context, deviceItem)
                layoutManager = layout
                adapter = createAdapter(fromFragment, deviceItem, menuItem, listener)
            }
        }
    }
}
