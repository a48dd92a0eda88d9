/*
 * Lets the user rename, change the members of, or delete one saved group belonging to the
 * fragment's device. onCreateView runs initView, bindSlots and initUtils in that order. initView
 * fetches the device's DeviceNewGroup by uuid, picks the entry whose group_id equals groupId, and
 * turns it into adapter rows. Every edit changes deviceGroup in memory and then hands the whole
 * object to NameGroupManager.saveNameGroupList, with a loading view shown until its callback. When
 * a group is removed, notifyDeviceUpdated posts a PersistentGroup event on the default EventBus
 * and closes the fragment.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.mrm.newgroup.DeviceNewGroup
import com.zentalia.mrm.newgroup.Group
import com.zentalia.mrm.newgroup.LPDeviceNewGroupManager
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceUpdateEventMsgItem
import com.galsaza.service.WAOnlineDeviceListManager
import com.galsaza.utils.MrmGroupHelper
import com.galsaza.utils.device.DeviceSettingsHelper
import com.galsaza.view.dlg.MessageDialog
import com.galsaza.view.dlg.MessageDialogManager
import com.galsaza.view.dlg.msgdlg.MessageDlgItem
import com.galsaza.view.pagesmsccontent.menu_settings.ContentSettingItem
import com.galsaza.view.pagesmsccontent.menu_settings.SETTING_ITEM_TYPE
import config.ThemeColors
import callbacks.GroupListCallback
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import app.resources3.ResourceUtils

class FragGroupSetting : FragDeviceGroupBase() {
    private var headerView: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    private var generalLabel: TextView? = null
    private var nameLabel: TextView? = null
    private var nameEdit: EditText? = null
    private var deleteNameIcon: ImageView? = null
    private var nameLayout: RelativeLayout? = null
    private var devicesLabel: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var deleteGroupButton: Button? = null

    /**
     * Created in initView only when the fragment has an activity; bindSlots runs after that, so
     * its click listener attaches to this instance.
     */
    private var adapter: PersistentGroupSettingAdapter? = null

    /**
     * Holds the same object that was found in deviceGroup.grouplist, so setting its name changes
     * the data saved with deviceGroup; chooseDevices may replace it with the group its dialog
     * returns.
     */
    private var currentGroup: Group? = null;
    private var deviceGroup: DeviceNewGroup? = null;

    /**
     * Rows for the list: the host device and the member devices sorted together, then a final
     * Choose Devices row. It is nullable, but initDeviceItems recreates it when null.
     */
    private var items: ArrayList<ContentSettingItem>? = arrayListOf()

    /**
     * Chooses which group this screen edits. It must be set before onCreateView because
     * loadCurrentGroup reads it there; if no group matches, currentGroup stays null and the list
     * shows only the host and Choose Devices rows.
     */
    var groupId: String = ""

    /**
     * Clears focus and hides the soft keyboard for the view's window; the hide call only runs
     * while the input method manager reports itself active.
     */
    private fun hideKeyboard(view: View?) {
        view?.clearFocus()
        view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE).apply {
            this as InputMethodManager
            if (isActive) {
                hideSoftInputFromWindow(view?.windowToken, 0)
            }
        }
    }

    /**
     * Removes the group from deviceGroup and saves the result. If the removed group is the
     * device's current_group_id, that id is blanked first so it does not name a group that no
     * longer exists. Both save callbacks dismiss the loading view and call notifyDeviceUpdated, so
     * the screen closes whether the save worked or not.
     */
    private fun deleteGroup() {
        showLoadingView()
        deviceGroup?.grouplist?.apply {
            this.firstOrNull { TextUtils.equals(it.group_id, groupId) }?.apply {
                if (!StringUtils.isBlank(this.group_id) && !StringUtils.isBlank(deviceGroup?.current_group_id)) {
                    if(TextUtils.equals(this.group_id, deviceGroup?.current_group_id)) {
                        deviceGroup?.current_group_id = ""
                    }
                }
                // Removing by object works because firstOrNull returned the list element itself.
                deviceGroup?.grouplist?.remove(this)
            }
        }
        Logger2.e("ExampleMRM_PersistentGroup", "deleteGroup.")
        getDataFragInfo()?.deviceItem?.let {
            NameGroupManager.saveNameGroupList(it, deviceGroup, object: DeviceSettingAction.StringResultCallback {
                override fun onFailure(e: Throwable?) {
                    Logger2.e("ExampleMRM_PersistentGroup", "deleteGroup.Failed:${e?.localizedMessage}")
                    dismissLoadingView()
                    notifyDeviceUpdated()
                }

                override fun onSuccess(result: String?) {
                    Logger2.e("ExampleMRM_PersistentGroup", "deleteGroup.Success:$result")
                    dismissLoadingView()
                    notifyDeviceUpdated()
                }
            })
        }
    }

    /**
     * Opens the device-choice dialog for currentGroup. On success a non-null returned group
     * replaces currentGroup, a list rebuild is posted, and saveGroup runs, which drops the saved
     * entry for groupId if the group has no members left. On failure only a log line is written
     * and nothing changes.
     */
    private fun chooseDevices(item: ContentSettingItem) {
        MrmGroupHelper.showPersistentGroupDialog(context, getDataFragInfo()?.deviceItem, currentGroup, MrmGroupHelper.MODE_CHOOSE_DEVICES, object : GroupListCallback {

            override fun onFailure(e: Exception?) {
                Logger2.e("ExampleMRM_PersistentGroup", "doChooseDevices.failed:${e?.localizedMessage}")
            }

            override fun onSuccess(newGroup: Group?) {
                Logger2.e("ExampleMRM_PersistentGroup", "doChooseDevices.success:${newGroup?.group_name}")
                newGroup?.apply {
                    currentGroup = newGroup
                }
                // The rebuild is posted to the handler, so it runs after saveGroup has started;
                // initDeviceItems reads currentGroup's slavelist for the member rows.
                scheduleRefresh()
                saveGroup()
            }
        })
    }

    /**
     * Builds a themed yes/no dialog. Both buttons dismiss the dialog first, and only the confirm
     * button goes on to deleteGroup.
     */
    private fun showDeleteConfirm() {
        val dlgItem = MessageDlgItem()
        dlgItem.activity = activity
        dlgItem.btnCancelText = ResourceUtils.getString("playview_No")
        dlgItem.title = ResourceUtils.getString("")
        dlgItem.btnConfimText = ResourceUtils.getString("devicelist_Yes")
        dlgItem.message = ResourceUtils.getString("NewDeviceList_Are_you_sure_you_want_to_delete_this_group_")

        dlgItem.apply {
            this.btnConfimColor = ThemeColors.buttonTextColor
            this.btnCancelColor = btnConfimColor
            message_gravity = Gravity.CENTER
            isDlgBGCustom = true
            dlg_bg = R.drawable.shape_update_bg
            isBtnsCustomBG = true
            btnConfirmBG = R.drawable.shape_update_bg
            btnCancelBG = R.drawable.shape_update_bg
            isTitleCustomColor = true
            titleColor = ThemeColors.titleTextColor
            isMessageCustomColor = true
            messageColor = ThemeColors.titleTextColor
            titleTxtCustomSize = WAApplication.appResources.getDimensionPixelSize(R.dimen.font_15)
            messageTxtCustomSize = WAApplication.appResources.getDimensionPixelSize(R.dimen.font_15)
        }

        MessageDialogManager.showMessageDialog(
            dlgItem,
            object : MessageDialog.MessageDialogCallback {
                override fun onOptionClick() {
                    MessageDialogManager.dismissCurrent()
                    deleteGroup()
                }

                override fun onCancelClick() {
                    MessageDialogManager.dismissCurrent()
                }
            }
        )
    }

    /**
     * Applies the typed name. Empty text or an unchanged name returns without saving.
     */
    private fun editGroupName() {
        val newGroupName = nameEdit?.text.toString()
        if (TextUtils.equals(newGroupName, currentGroup?.group_name) || TextUtils.isEmpty(newGroupName)) {
            return
        }

        // 大于31个字节，31个字节可能只有10几个字
        val bytes = newGroupName.toByteArray(Charsets.UTF_8)
        // The limit counts bytes, not characters. A 31-letter ASCII name is 31 bytes and passes,
        // but 11 characters that take three bytes each in UTF-8 give 33 bytes and are rejected
        // with a tip dialog, leaving the old name in place.
        if (bytes.size > 31) {
            WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("adddevice_The_length_of_name_is_too_long"))
            return
        }
        // The title and the model change before the save and are not rolled back if saving fails.
        titleView?.text = newGroupName
        currentGroup?.group_name = newGroupName
        Logger2.e("ExampleMRM_PersistentGroup", "editNewGroupName.")
        saveGroup()
    }

    /**
     * Rebuilds items from scratch, so it can be called again after the members change.
     */
    private fun initDeviceItems() {
        if (items == null) {
            items = arrayListOf()
        }
        items?.clear()

        // The host device's row; strBGName "-1" marks it apart from member rows ("0") and the
        // trailing action row ("1").
        val item = ContentSettingItem()
        item.title = getDataFragInfo()?.deviceItem?.Name
        item.uuid = getDataFragInfo()?.deviceItem?.uuid
        item.item_type = SETTING_ITEM_TYPE.OPTION_1
        var image: String? = ""
        var newGroupImageInfo = DeviceSettingsHelper.getDeviceImage(
            getDataFragInfo()?.deviceItem?.project,
            getDataFragInfo()?.deviceItem?.devStatus?.ModuleColorNumber
        )
        // Falls back to the built-in switch-device icon when the image info has no multiroom icon.
        image = if (StringUtils.isEmpty(newGroupImageInfo?.multiroom_info?.icon)) "lpms_icon_switch_device" else newGroupImageInfo?.multiroom_info?.icon
        item.icon_name = image
        item.sub_desc = ResourceUtils.getString("NewDeviceList_Unable_to_connect")
        item.strBGName = "-1"
        items?.add(item)


        currentGroup?.apply {
            this.slavelist!!.forEach {
                val childItem = ContentSettingItem()
                childItem.title = it.name
                childItem.uuid = it.uuid
                childItem.item_type = SETTING_ITEM_TYPE.OPTION_1
                // Members are looked up in the online device list by uuid. A member that is not
                // found yields null, so its project and color are null and the row gets the
                // fallback icon.
                val slave: DeviceItem? = WAOnlineDeviceListManager.getInstance().getDeviceItem(it.uuid)
                var slaveImage: String? = ""
                val slaveImageInfo = DeviceSettingsHelper.getDeviceImage(
                    slave?.project,
                    slave?.devStatus?.ModuleColorNumber
                )
                slaveImage = if (slaveImageInfo != null && !StringUtils.isEmpty(
                        slaveImageInfo.multiroom_info?.icon
                    )
                ) {
                    slaveImageInfo.multiroom_info?.icon
                } else "lpms_icon_switch_device"
                childItem.icon_name = slaveImage
                childItem.sub_desc = ResourceUtils.getString("NewDeviceList_Unable_to_connect")
                childItem.strBGName = "0"
                items?.add(childItem)
            }
        }

        // Sorts by title in ascending order with String.compareTo, which is case-sensitive; a pair
        // where either title is null counts as equal. The host row is sorted in among the members.
        items?.sortWith { firstItem, secondItem -> secondItem.title?.let { firstItem?.title?.compareTo(it) ?: 0 } ?: 0 }

        // Added after sorting, so the Choose Devices row always stays last.
        val addItem = ContentSettingItem()
        addItem.title = ResourceUtils.getString("NewDeviceList_Choose_Devices")
        addItem.uuid = ""
        addItem.item_type = SETTING_ITEM_TYPE.OPTION_2
        addItem.icon_name = "icon_persistent_create_group"
        addItem.sub_desc = ""
        addItem.strBGName = "1"
        items?.add(addItem)
    }

    /**
     * Looks up the group by groupId in the device's group data; when nothing matches, currentGroup
     * keeps whatever value it already had.
     */
    private fun loadCurrentGroup() {
        deviceGroup = LPDeviceNewGroupManager.getDeviceGroup(getDataFragInfo()?.deviceItem?.uuid)
        deviceGroup?.grouplist?.let {
            it.firstOrNull { group -> TextUtils.equals(group.group_id, groupId) }?.let { group -> currentGroup = group }
        }
    }

    /**
     * Saves deviceGroup after a rename or a member change. A group left with a null or empty
     * slavelist is removed from grouplist first, current_group_id is cleared if it named that
     * group, and isChanged is set. Only in that case do the callbacks call notifyDeviceUpdated and
     * close the screen; otherwise the user stays on the page once the loading view is dismissed.
     */
    private fun saveGroup() {
        showLoadingView()
        var isChanged = false
        if (currentGroup?.slavelist.isNullOrEmpty()) {
            val group = deviceGroup?.grouplist?.firstOrNull { g -> TextUtils.equals(g.group_id, groupId) }
            group?.apply {
                if (!StringUtils.isBlank(this.group_id) && !StringUtils.isBlank(deviceGroup?.current_group_id)) {
                    if(TextUtils.equals(this.group_id, deviceGroup?.current_group_id)) {
                        deviceGroup?.current_group_id = ""
                    }
                }
                deviceGroup?.grouplist?.remove(this)
                isChanged = true
            }
        }
        getDataFragInfo()?.deviceItem?.let {
            NameGroupManager.saveNameGroupList(it, deviceGroup, object: DeviceSettingAction.StringResultCallback{
                override fun onFailure(e: Throwable?) {
                    Logger2.e("ExampleMRM_PersistentGroup", "saveGroup.Failed:${e?.localizedMessage}")
                    dismissLoadingView()
                    if (isChanged) {
                        notifyDeviceUpdated()
                    }
                }

                override fun onSuccess(result: String?) {
                    Logger2.e("ExampleMRM_PersistentGroup", "saveGroup.Success:$result")
                    dismissLoadingView()
                    if (isChanged) {
                        notifyDeviceUpdated()
                    }
                }
            })
        }
    }

    /**
     * Needs initView to have run, since the listeners go onto the views and adapter it created.
     */
    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener{
            onBackKeyDown()
        }

        adapter?.setOnItemClickListener(object: PersistentGroupSettingAdapter.ItemClickListener{
            override fun onItemClick(item: ContentSettingItem?, pos: Int) {
                item?.apply {
                    // Device rows only display information; just the OPTION_2 row reacts to taps.
                    if (item.item_type == SETTING_ITEM_TYPE.OPTION_1) {
                        return@apply
                    }
                    if (item.item_type == SETTING_ITEM_TYPE.OPTION_2) {
                        chooseDevices(item)
                    }
                }
            }
        })

        // Only clears the field; nothing is saved until Done is pressed.
        deleteNameIcon?.setOnClickListener {
            nameEdit?.setText("")
        }
        nameEdit?.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's Done action saves the name; other actions return false and
                // fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 编辑名字
                    editGroupName()
                    hideKeyboard(nameEdit)
                    return true
                }
                return false
            }
        })
        deleteGroupButton?.setOnClickListener{
            showDeleteConfirm()
        }
    }

    /**
     * Applies header and icon styling after the views are bound; the name field's background is
     * tinted with the title color at 10% alpha.
     */
    override fun initUtils() {
        super.initUtils()
        setHeaderView(headerView)
        deleteNameIcon?.setImageDrawable(ResourceUtils.getDrawable("icon_search_del_f"))
        // 背景颜色
        nameLayout?.run { background.setTint(ResourceUtils.getColorWithAlpha(0.1f, ThemeColors.titleTextColor)) }
    }

    /**
     * Finds the views, then loads the group and builds the rows before the adapter is made. This
     * way the adapter starts with the full list, and the title and name field show the loaded
     * group's name, which is blank when no group matched.
     */
    override fun initView() {
        super.initView()
        cview?.run {
            headerView = findViewById<View>(R.id.vheader)
            backButton = findViewById<Button>(R.id.vback)
            titleView = findViewById<TextView>(R.id.vtitle)
            generalLabel = findViewById<TextView>(R.id.tv_general_label)
            nameLabel = findViewById<TextView>(R.id.tv_name_label)
            nameEdit = findViewById<EditText>(R.id.et_name)
            nameLayout = findViewById<RelativeLayout>(R.id.name_layout)
            deleteNameIcon = findViewById<ImageView>(R.id.iv_del_name)
            devicesLabel = findViewById<TextView>(R.id.tv_devices_label)
            deleteGroupButton = findViewById<Button>(R.id.btn_del_group)
            recyclerView = findViewById<RecyclerView>(R.id.recycle_view)
        }

        loadCurrentGroup()
        initDeviceItems()

        titleView?.text = currentGroup?.group_name
        nameEdit?.setText(currentGroup?.group_name)
        generalLabel?.text = ResourceUtils.getString("NewDeviceList_General")
        generalLabel?.setTextColor(ThemeColors.titleTextColor)

        nameLabel?.text = ResourceUtils.getString("NewDeviceList_Name")
        nameLabel?.setTextColor(ThemeColors.hintTextColor)
        devicesLabel?.text = ResourceUtils.getString("devicelist_DEVICE_LIST")
        // With no attached activity the adapter stays null and the list shows nothing.
        adapter = activity?.let { PersistentGroupSettingAdapter(it) }
        adapter?.setItems(items)
        recyclerView?.setAdapter(adapter)

        onListReady()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Hides the keyboard before closing so it does not stay open after the fragment goes away.
     */
    override fun onBackKeyDown() {
        super.onBackKeyDown()
        hideKeyboard(nameEdit)
        closeFragment()
    }

    /**
     * The three setup calls must stay in this order, because bindSlots and initUtils work on the
     * views and adapter that initView creates.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        cview = inflater.inflate(R.layout.frag_group_item_setting, null)
        initView()
        bindSlots()
        initUtils()
        return cview
    }

    /**
     * Posts a full rebuild of the rows to the uihd handler and refreshes the adapter. The rebuild
     * takes effect after the current callback returns; if uihd is null, nothing happens.
     */
    fun scheduleRefresh() {
        uihd?.post {
            initDeviceItems()
            adapter?.setItems(items)
            adapter?.notifyDataSetChanged()
        }
    }

    fun onListReady(){

    }

    /**
     * Posts a PersistentGroup device update with an empty uuid on the default EventBus, then
     * closes this screen. deleteGroup always calls it, and saveGroup calls it only after removing
     * a group.
     */
    fun notifyDeviceUpdated() {
        val msg = DeviceUpdateEventMsgItem().apply {
            type = DeviceUpdateEventMsgItem.EventType.PersistentGroup
            uuid = ""
        }
        EventBus.getDefault().post(msg)
        closeFragment()
    }
}
