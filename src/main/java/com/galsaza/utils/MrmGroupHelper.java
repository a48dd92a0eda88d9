/*
 * Coordinates multi-room grouping of networked speakers: it shows device-selection dialogs, runs
 * group joins on a background thread, picks a legacy, MRM 4.0 or MRM 4.2 join path from AppConfig
 * flags and member firmware versions, and saves persistent named groups. The methods share static
 * state. appContext is cast to Activity whenever a loading indicator or tip is shown. groupDialog
 * is the last dialog built. selectedList and masterDevice are written by the dispatch methods and
 * then read by the join methods, so an entry point such as showJoinGroupDialog or
 * startJoinGroupThread must run first. Volume helpers build a group's member list according to the
 * same flags and derive a shared volume or a scaled step from it.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import utils.AppUtils2;
import callbacks.GroupListCallback;
import status.GroupStatusCallback;
import com.zentalia.mrm.CompatibleMultiRoomManager;
import com.zentalia.mrm.MrmGroupCallback;
import com.zentalia.mrm.MrmUtils;
import com.zentalia.mrm.newgroup.DeviceNewGroup;
import com.zentalia.mrm.newgroup.Group;
import com.zentalia.mrm.newgroup.LPDeviceNewGroupManager;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.group.LPMultiroomManager;
import com.galsaza.action.group.MultiroomCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.GetNetWorkItems;
import com.galsaza.model.group.GROUP_TYPE;
import com.galsaza.model.group.OperateItemParam;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WAOnlineDeviceListManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.view.dlg.OperateGroupDeviceDialog;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.newgroup.NameGroupManager;
import config.AppConfig;
import app.device.DeviceHelper;
import device.callback.DeviceSelectListener;
import device.callback.DialogResultCallback;
import logging.Logger2;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import p9.ThreadUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stateless apart from the static fields below; every member is static, so concurrent join
 * operations overwrite each other's shared inputs.
 */
public abstract class MrmGroupHelper {

    /**
     * Created with the no-argument constructor, so it is bound to the looper of whichever thread
     * first initializes this class; delayed refreshes and callbacks are posted through it.
     */
    private static Handler mainHandler = new android.os.Handler();
    /**
     * Set by each dialog method to the given context and by the thread entry points to the top
     * activity; later steps cast it to Activity, so it must hold an Activity when a join runs.
     */
    private static Context appContext;
    /**
     * Replaced by every show*Dialog call; ok listeners read their selections back from this field
     * rather than from a local variable.
     */
    private static OperateGroupDeviceDialog groupDialog = null;
    /**
     * Set to true for each device removed and to false when a device add gets the master's network
     * credentials; the polling timer reads it to choose between the single-room and multi-room
     * success messages.
     */
    private static boolean singleRoomMode = false;
    /**
     * Operation codes that showPersistentGroupDialog compares with its groupSize argument;
     * MODE_SYNC_PLAY is also sent as the From_Type extra by openGroupActivity.
     */
    public static int MODE_CREATE_GROUP = 1;
    public static int MODE_CHOOSE_DEVICES = 2;
    public static int MODE_SYNC_PLAY = 3;
    private static boolean readyFlag = true;

    /**
     * Shared join inputs: dispatchJoinGroup and joinGroupDirect assign both fields, the
     * persistent-group dialog assigns selectedList, and the join and version-check methods read
     * them.
     */
    private static List selectedList = null;
    private static DeviceItem masterDevice = null;

    /**
     * Counts the master plus every group member whose volum_control flag is 1 and returns true
     * only when that count covers all of them; a null master gives false.
     */
    public static boolean allVolumeControllable(DeviceItem masterDevice) {
        if (masterDevice == null) return false;

        int controllable = 0;

        if (masterDevice.devStatus != null && masterDevice.devStatus.volum_control == 1) {
            controllable += 1;
        }

        // The member list comes from one of three sources: MrmUtils under new MRM, the sorted
        // related devices keyed by devStatus.uuid when useStatusUuid is set, or the related
        // devices keyed by the item uuid otherwise. The middle branch needs a non-null devStatus.
        List<DeviceItem> slaveList = new ArrayList<>();

        if (AppConfig.useNewMrm){
            slaveList.addAll(MrmUtils.INSTANCE.getGroupMembers(masterDevice));
        }else if (AppConfig.useStatusUuid) {
            slaveList.addAll(WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(masterDevice.devStatus.uuid));
        }else{
            slaveList.addAll(WASlaveListDeviceManager.getInstance().getRelatedDevices(masterDevice.uuid));
        }
        for (DeviceItem slaveDevice : slaveList){
            if (slaveDevice.devStatus != null && slaveDevice.devStatus.volum_control == 1) {
                controllable += 1;
            }
        }

        // Example: a master and two slaves, one of which lacks volume control, give 2 controllable
        // against 3 devices, so the result is false; with no slaves, the result depends only on
        // the master.
        return controllable >= (slaveList.size() + 1);
    }

    /**
     * Same counting scheme as allVolumeControllable, but the test is whether the DLNA desired-mute
     * value equals "1"; a device whose devInfoExt is null counts as unmuted.
     */
    public static boolean allDlnaMuted(DeviceItem masterDevice) {
        if (masterDevice == null) return false;
        int muted = 0;

        if (masterDevice.devInfoExt != null && TextUtils.equals("1", masterDevice.devInfoExt.getDlnaDesireMute())) {
            muted += 1;
        }

        List<DeviceItem> slaveList = new ArrayList<>();

        if (AppConfig.useNewMrm){
            slaveList.addAll(MrmUtils.INSTANCE.getGroupMembers(masterDevice));
        }else if (AppConfig.useStatusUuid) {
            slaveList.addAll(WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(masterDevice.devStatus.uuid));
        }else{
            slaveList.addAll(WASlaveListDeviceManager.getInstance().getRelatedDevices(masterDevice.uuid));
        }
        for (DeviceItem slaveDevice : slaveList){
            if (slaveDevice.devInfoExt != null && TextUtils.equals("1", slaveDevice.devInfoExt.getDlnaDesireMute())) {
                muted += 1;
            }
        }

        // Example: master muted and one of its two slaves muted gives 2 against 3, so the result
        // is false; only when every device is muted does it return true.
        return muted >= (slaveList.size() + 1);
    }

    /**
     * Returns false for a null or empty list. Otherwise each device needs wmrm_version at or above
     * "4.2" by case-insensitive string comparison, plus a non-empty wmrm_sub_version; for example
     * "4.3" passes and "4.0" fails. Every item must have a non-null devStatus.
     */
    public static boolean allSupportNewMrm(List<DeviceItem> list) {
        if (list == null || list.size() <= 0) return false;
        for (DeviceItem item : list) {
            if (item.devStatus.wmrm_version.compareToIgnoreCase("4.2") < 0
                    || StringUtils.isEmpty(item.devStatus.wmrm_sub_version)) {
                return false;
            }
        }
        return true;
    }


    /**
     * The inverse style of check: true for a null or empty list, or as soon as any element, cast
     * to DeviceItem, lacks a WMRM version according to MrmUtils.
     */
    public static boolean hasNoMrmDevices(List list) {
        if (list == null || list.size() <= 0) return true;
        for (Object obj : list) {
            DeviceItem deviceItem = (DeviceItem) obj;
            if (!MrmUtils.INSTANCE.hasWmrmVersion(deviceItem))
                return true;
        }
        return false;
    }

    /**
     * Only the DEVICE_JOIN_GROUP_UI2 type reports the dialog's visibility; every other type, and a
     * null dialog, yields false.
     */
    public static boolean isJoinGroupDialogShown(GROUP_TYPE groupType) {
        if (groupType == GROUP_TYPE.DEVICE_JOIN_GROUP_UI2) {
            if(groupDialog != null){
                return groupDialog.isShowing();
            }else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Hands the whole selection to LPMultiroomManager in a single request instead of issuing
     * per-device exit and add commands.
     */
    private static void startMultiroomAddGroup(final List rooms, final MrmGroupCallback callback) {
        LPMultiroomManager.getInstance().deviceMultiroomWithDeviceList(rooms, new MultiroomCallback() {
            @Override
            public void onSuccess(String s) {
                ThreadUtils2.hideLoading((Activity) appContext);

                // The 200 ms delayed refresh clears the current device so that observers of
                // RightFragObservable rebuild their view from the new grouping.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.currentDevice = null;
                        RightFragObservable.getInstance().notifyRefresh();
                    }
                }, 200);
                if (callback != null) {
                    callback.onResult(s);
                }
                Logger2.error("MUZO-UI", "开始加组 addGroup Success: " + s);
            }

            @Override
            public void onFailure(Exception e) {
                ThreadUtils2.hideLoading((Activity) appContext);
                Logger2.error("MUZO-UI", "开始加组 addGroup Failed: " + e.getLocalizedMessage());
                if (callback != null) {
                    // A failure is reported to the caller as the string "-1"; on success the
                    // manager's own result string is forwarded unchanged.
                    callback.onResult("-1");
                }
            }
        });
    }

    /**
     * Sends exit commands for exitList and connection commands for addList, then polls every 3 s
     * to confirm each change until both lists are empty or 45 s have passed. Both lists must be
     * non-null because isEmpty is called on them directly. The polling task removes confirmed
     * entries from the caller's lists in place.
     */
    private static void startGroupingDevices(DeviceItem masterDevice, List<DeviceItem> exitList, List<DeviceItem> addList, MrmGroupCallback callback) {
        boolean hadAddList = addList != null && addList.size() > 0;
        // 可能对已有组群进行了清空. 如果这样. 直接回调退组成功
        List<DeviceItem> slaveList = WASlaveListDeviceManager.getInstance().getRelatedDevices(masterDevice.uuid);
        boolean removeAllSlaves = false;
        // Detects that the group is being emptied: there are no adds, and the number of exits
        // equals the current slave count. For example, 3 slaves with 3 exits and 0 adds sets this
        // flag, which later makes the timer report "0" to the callback.
        if ((addList == null || addList.size() == 0) && (exitList != null && slaveList != null && exitList.size() == slaveList.size())) {
            removeAllSlaves = true;
        }
        if (!exitList.isEmpty()) {
            for (int i = 0; i < exitList.size(); i++) {
                DeviceItem delDevic = exitList.get(i);
                // Marked on every removal; a later add callback can reset it, so a mixed operation
                // normally ends in multi-room mode.
                singleRoomMode = true;
                DeviceGroupActions.exitGroup(masterDevice, delDevic.IP, null);
            }
        }
        if (!addList.isEmpty()) {
            for (int i = 0; i < addList.size(); i++) {
                DeviceItem addDevice = addList.get(i);
                final DeviceItem addItem = addDevice;
                // The master's password and security mode are fetched once per added device; each
                // response drives the connection of that one device.
                DeviceGroupActions.getDevicePwdAndSecuremode(masterDevice, new DeviceGroupActions.PasswordCallback() {
                    @Override
                    public void onNetworkItems(GetNetWorkItems network) {
                        // 记录主设备的密码和加密方式
                        if (!TextUtils.isEmpty(network.secureMode) || !TextUtils.isEmpty(network.pwd)) {
                            masterDevice.devStatus.psk = network.pwd;
                            masterDevice.devStatus.securemode = network.secureMode;
                        }
                        singleRoomMode = false;
                        // A device that is currently a slave is connected through its present
                        // master, whose uuid is found in Router. If that master cannot be found,
                        // no command is sent, and the device stays in addList until the timeout.
                        if (addItem.pendSlave.equals("slave")) {
                            DeviceItem lastDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(addItem.Router);
                            if (lastDevice != null) {
                                ApConnectAction.connectSlaveToMaster(addItem, lastDevice, masterDevice);
                            }
                        } else {
                            ApConnectAction.connectDirect(addItem, masterDevice);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });

            }
        }

        // The start time is captured once here; the timer compares against it on every tick to
        // enforce the 45 s limit.
        long currentTimeMillis = System.currentTimeMillis();
        boolean hasAdd = hadAddList;
        boolean hasRemoveAll = removeAllSlaves;
        final Timer timer = new Timer();
        final List<DeviceItem> finalExitList = exitList;
        final List<DeviceItem> finalAddList = addList;
        ThreadUtils2.showLoading((Activity) appContext, 15 * 1000);
        timer.schedule(new TimerTask() {
            public void run() {
                // Ticks run at 3 s, 6 s and so on, so the timeout branch fires on roughly the
                // sixteenth tick, once more than 45 000 ms have elapsed. The timer is cancelled,
                // and observers are told about the timeout instead of a refresh.
                if (System.currentTimeMillis() - currentTimeMillis > 45000) {
                    FragMenuContentRT.groupOperationInProgress = false;
                    ThreadUtils2.hideLoading((Activity) appContext);
                    WAApplication.instance.showDialogTip((Activity) appContext, true,
                            ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
                    timer.cancel();
                    WAApplication.instance.currentDevice = null;
                    RightFragObservable.getInstance().notifyTimeout();
                    return;
                }
                // Both lists drained means every requested exit and add was confirmed; success is
                // shown and the timer stops.
                if (finalExitList.isEmpty() && finalAddList.isEmpty()) {
                    FragMenuContentRT.groupOperationInProgress = false;
                    ThreadUtils2.hideLoading((Activity) appContext);
                    if (singleRoomMode) {
                        WAApplication.instance.showDialogTip((Activity) appContext, true, ResourceUtils.getString("devicelist_Single_room_mode_successful"));
                    } else {
                        WAApplication.instance.showDialogTip((Activity) appContext, true, ResourceUtils.getString("devicelist_Multi_room_mode_successful"));
                    }
                    timer.cancel();
                    // The view refresh runs only when devices were added; a pure removal relies on
                    // the master config reload below when it emptied the group.
                    if (hasAdd) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.currentDevice = null;
                                RightFragObservable.getInstance().notifyRefresh();
                            }
                        }, 200);
                    }
                    // The caller's callback is invoked only when the group was fully emptied;
                    // other successful operations end without a callback from this method.
                    if (hasRemoveAll) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult("0");
                                }
                                DeviceSettingAction.getDeviceConfig(masterDevice, null);
                            }
                        });
                    }
                    return;
                }

                // Both loops walk backwards so that remove(i) does not shift the entries still to
                // be visited. An exit is confirmed once UpnpDeviceManager knows the device by uuid
                // again.
                if (!finalExitList.isEmpty()) {
                    for (int i = finalExitList.size() - 1; i >= 0; i--) {
                        DeviceItem exitItem = finalExitList.get(i);
                        DeviceItem delDevic = UpnpDeviceManager.getInstance().getDeviceItemByUuid(exitItem.uuid);
                        if (delDevic == null) {
                            continue;
                        }
                        finalExitList.remove(i);
                    }
                }
                // An add is confirmed once the slave-list manager reports the device and its
                // Router names this master's uuid.
                if (!finalAddList.isEmpty()) {
                    for (int i = finalAddList.size() - 1; i >= 0; i--) {
                        DeviceItem addDevice = finalAddList.get(i);
                        DeviceItem currDevic = WASlaveListDeviceManager.getInstance().getDeviceByUuid(addDevice.uuid);
                        //若组群成功
                        if (currDevic != null &&
                                DeviceHelper.getInstance().isSameDeviceName(currDevic.Router, masterDevice.uuid)
                        ) {
                            finalAddList.remove(i);
                        }
                    }
                }
            }
        }, 3000, 3000);
    }

    /**
     * 加组
     */
    private static void joinGroupLegacy(final GROUP_TYPE groupType, final MrmGroupCallback callback) {
        // Version-independent join: it either delegates the whole selection to the direct-group
        // path or computes which devices to remove and add and hands them to startGroupingDevices.
        Logger2.error("MUZO-UI", "开始加组++");
        if (groupType == GROUP_TYPE.DEVICE_JOIN_GROUP_UI2) {
            throw new NullPointerException();
        }
        groupDialog.getCheckedDevices();

        // The loading timeout is 35 s by default and 20 s when status uuids are in use.
        int timeout = 35 * 1000;
        if (AppConfig.useStatusUuid) {
            timeout = 20 * 1000;
        }

        ThreadUtils2.showLoading((Activity) appContext, timeout);

        // A separate delayed hide dismisses the indicator after the same timeout, even if a later
        // step never hides it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadUtils2.hideLoading((Activity) appContext);
            }
        }, timeout);

        if (AppConfig.useMrmDirectGroup){
            startMultiroomAddGroup(selectedList, callback);
            return;
        }

        singleRoomMode = false;
        List<DeviceItem> exitList = new ArrayList<>();
        List<DeviceItem> addList = new ArrayList<>();

        // exitList holds current slaves missing from the selection, and addList holds selected
        // devices that are neither slaves nor the master.
        exitList = getRemainingSlaves(masterDevice, selectedList);
        addList = getDevicesToAdd(masterDevice, selectedList);
        // Nothing to change: the loading indicator is hidden and the callback receives "2" instead
        // of starting the polling timer.
        if ((exitList == null || exitList.size() == 0) && (addList == null || addList.size() == 0)) {
            ThreadUtils2.hideLoading((Activity) appContext);
            if (callback != null) {
                callback.onResult("2");
            }
            return;
        }


        startGroupingDevices(masterDevice, exitList, addList, callback);

    }

    /**
     * Reads the static masterDevice and selectedList set by the dispatcher; completion always
     * reports "0", because this listener carries no result value.
     */
    private static void joinGroupMrm40(GROUP_TYPE groupType, final MrmGroupCallback callback) {
        ThreadUtils2.showLoading((Activity) appContext, 30 * 1000);
        CompatibleMultiRoomManager.INSTANCE.manageMultiRoom(masterDevice, selectedList, new CompatibleMultiRoomManager.CompletionListener() {
            @Override
            public void onCompleted() {
                ThreadUtils2.hideLoading((Activity) appContext);
                if (callback != null) {
                    callback.onResult("0");
                }
            }
        });
    }

    /**
     * Uses the MRM 4 protocol and forwards its result string unchanged. It also sets the global
     * setup flag and, when enabled in config, shows a firmware-version tip if the result equals
     * MrmUtils' different-version status.
     */
    private static void joinGroupMrm42(GROUP_TYPE groupType, final MrmGroupCallback callback) {
        ThreadUtils2.showLoading((Activity) appContext, 30 * 1000);
        CompatibleMultiRoomManager.INSTANCE.multiRoomMRM4Protocol(masterDevice, selectedList, new MrmGroupCallback() {
            @Override
            public void onResult(String result) {
                Logger2.error("ZentaliaMRM", "组网完成 result: " + result);
                WAApplication.isSetupFlag = true;
                ThreadUtils2.hideLoading((Activity) appContext);
                if (TextUtils.equals(result, MrmUtils.INSTANCE.getDiffVersionStatus()) && AppConfig.showDiffVersionError){
                    WAApplication.instance.showDialogTipWithCode((Activity) appContext, true, ResourceUtils.getString("NewDeviceList_An_exception_occurred__please_check_the_firmware_ver__of_the_device_to_ensure_that_it_is_the_latest_"), 17);
                }
                if (callback != null)
                    callback.onResult(result);
            }
        });
    }

    /**
     * Looks up the group's device by uuid in three places in turn, UPnP devices, then the slave
     * list, then the online list, and uses the first hit. It then asks NameGroupManager to mark
     * the group current or not according to selected.
     */
    public static void applyGroupName(Group group, boolean selected, GroupStatusCallback callback) {
        if (group == null) {
            if (callback != null) {
                callback.onError(new Exception("setNewGroupStatus.group is null"));
            }
            return;
        }

        DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(group.getUuid());
        if (deviceItem == null) {
            deviceItem = WASlaveListDeviceManager.getInstance().getDeviceByUuid(group.getUuid());
        }
        if (deviceItem == null) {
            deviceItem = WAOnlineDeviceListManager.getInstance().getDeviceItem(group.getUuid());
        }

        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("setNewGroupStatus.deviceItem is null"));
            }
            return;
        }

        Logger2.error("ZentaliaMRM_PersistentGroup", deviceItem.IP + " setCurrentNameGroup");
        final DeviceItem device = deviceItem;

        NameGroupManager.INSTANCE.setCurrentNameGroup(deviceItem, group, selected, new DeviceSettingAction.StringResultCallback() {

            @Override
            public void onSuccess(String response) {
                // An empty reply or the text "unknown command" is rerouted through onFailure, so
                // the caller gets onError instead of success.
                if (TextUtils.isEmpty(response)) {
                    onFailure(new Throwable("content is empty."));
                    return;
                }
                if (TextUtils.equals(response, "unknown command")) {
                    onFailure(new Throwable("unknown command"));
                    return;
                }

                Logger2.error("ZentaliaMRM_PersistentGroup", device.IP + " setCurrentNameGroup:success:" + response);
                if (callback != null) {
                    callback.onSuccess("success");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Logger2.error("ZentaliaMRM_PersistentGroup", " setCurrentNameGroup.failed:" + (error != null ? error.getLocalizedMessage() : ""));
                if (callback != null) {
                    callback.onError(new Exception(error));
                }
            }
        });
    }

    /**
     * Clears a pending DLNA mute only on a volume-controllable master whose desired-mute value is
     * "1". It unmutes through the master's DLNA service when one exists and then records the
     * desired value as "0".
     */
    public static void resetDlnaMute(DeviceItem masterItem) {
        if (masterItem == null) return;
        if (masterItem.devStatus == null) return;
        if (masterItem.devInfoExt == null) return;

        String dlnaDesireMute = masterItem.devInfoExt.getDlnaDesireMute();
        if (masterItem.devStatus.volum_control != 1) return;
        if (!dlnaDesireMute.equals("1")) return;

        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(masterItem.uuid);
        if (null != service)
            service.setDlnaMute(false);

        masterItem.devInfoExt.setDlnaDesireMute("0");
    }

    /**
     * Stores the inputs in the shared statics before choosing a join path, since every join method
     * reads them from there. Under new MRM with version checking, the mode from getMrmVersionMode
     * decides the path: -1 returns without invoking the callback, 2 shows an out-of-date firmware
     * tip, 0 uses MRM 4.2 when supported, and anything else uses MRM 4.0.
     */
    private static void dispatchJoinGroup(GROUP_TYPE groupType, DeviceItem masterItem, List selectedItems, MrmGroupCallback callback) {
        selectedList = selectedItems;
        masterDevice = masterItem;
        if (AppConfig.useNewMrm) {
            if (AppConfig.useMrmVersionCheck) {
                int mode = getMrmVersionMode(groupType, selectedList);
                if (mode == -1) return;
                if (mode == 2) {
                    WAApplication.instance.showDialogTipWithCode((Activity) appContext, true, ResourceUtils.getString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_"), 17);
                    return;
                }
                // Example: if every selected device not yet attached to the master reports "4.2"
                // or higher, the mode is 0 and, with supportsMrm42 set, the 4.2 path runs; a mix
                // with "4.0" yields 2 and stops above.
                if (AppConfig.supportsMrm42 && mode == 0) {
                    Logger2.error("ZentaliaMRM", "4.2 4.0 2.0 MRM Version");
                    joinGroupMrm42(groupType, callback);
                } else {
                    Logger2.error("ZentaliaMRM", "4.0 2.0 MRM Version");
                    joinGroupMrm40(groupType, callback);
                }
            } else {
                if (AppConfig.supportsMrm42) {
                    Logger2.error("ZentaliaMRM", "4.2 MRM Version");
                    joinGroupMrm42(groupType, callback);
                } else {
                    Logger2.error("ZentaliaMRM", "4.0 MRM Version");
                    joinGroupMrm40(groupType, callback);
                }
            }
        } else if (AppConfig.supportsMrm42) {
            joinGroupMrm42(groupType, callback);
        } else {
            joinGroupLegacy(groupType, callback);
        }
    }

    /**
     * Skips every flag and version check and always uses the MRM 4.2 path.
     */
    private static void joinGroupDirect(GROUP_TYPE groupType, DeviceItem masterItem, List selectedItems, MrmGroupCallback callback) {
        selectedList = selectedItems;
        masterDevice = masterItem;
        joinGroupMrm42(groupType, callback);
    }

    /**
     * Scales a volume step so that when some group devices already sit at a limit, the rest move
     * further and the total change stays about the same. count covers the master plus each slave
     * attached to it, and adjustableCount covers those still able to move in the step's direction.
     */
    public static int adjustGroupVolume(DeviceItem deviceItem, int value) {
        int maxVolume = deviceItem.devInfoExt.getDlnaCurrentVolume();
        int volume = 0;
        int count = 1;
        // 仍可按调节方向改变音量的设备数
        int adjustableCount = 1;
        List<DeviceItem> devices = new ArrayList<>();

        if (AppConfig.useNewMrm) {
            devices.addAll(MrmUtils.INSTANCE.getGroupMembers(deviceItem));
        }else if (AppConfig.useStatusUuid) {
            devices.addAll(WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceItem.devStatus.uuid));
        } else {
            devices.addAll(WASlaveListDeviceManager.getInstance().getRelatedDevices(deviceItem.uuid));
        }

        // The master counts as adjustable unless it is at 0 or below with a non-positive step, or
        // at 100 or above with a non-negative step.
        if (maxVolume <= 0 && value <= 0) {
            adjustableCount = 0;
        } else if (maxVolume >= 100 && value >= 0) {
            adjustableCount = 0;
        }

        for (int pos = 0; pos < devices.size(); pos++) {
            DeviceItem item = devices.get(pos);
            if (item.pendSlave.equals("slave") && DeviceHelper.getInstance().isSameDeviceName(item.Router, deviceItem.uuid)) {
                volume = item.devInfoExt.getDlnaCurrentVolume();
                // Reads as volume <= 0 ? value > 0 : (volume < 100 || value < 0): a slave at 0 can
                // only go up, a slave at 100 or above can only go down, and any other slave can
                // move either way.
                if (volume <= 0 ? value > 0 : volume < 100 || value < 0) {
                    adjustableCount++;
                }
                count++;
            } else if (item.pendSlave.equals("master")) {
                break;
            }
        }
        // When no device can move, the unscaled step is returned, which also avoids dividing by
        // zero.
        if (adjustableCount == 0) {
            return value;
        }
        // Rounds half away from zero. Example: a step of 5 with the master at 100 and two slaves
        // at 50 gives count 3 and adjustableCount 2, so 5*3/2 = 7.5, plus 0.5 gives 8.0, and the
        // result is 8. A step of -5 in the same case gives -8.
        return (int) (value * count / (double) adjustableCount + (value > 0 ? 0.5 : -0.5));
    }

    /**
     * Ignores taps within 1 s of the previous one. It then opens ContainerActivity in sync-play
     * mode for the device's uuid and applies the upward slide animation, using the per-activity
     * transition API on Android 14 and the older pending-transition call otherwise.
     */
    public static void openGroupActivity(Context context, DeviceItem device, MrmGroupCallback callback) {
        if (ThreadUtils2.isRapidClick(1000)) return;
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("Device_UUID", device.uuid);
        intent.putExtra("From_Type", MODE_SYNC_PLAY);
        intent.putExtra("FRAGMENT_TAG", "mrm group v2");
        context.startActivity(intent);
        if (context instanceof Activity) {
            if (AndroidVersion.instance.isAndroid14()) {
                ((Activity) context).overrideActivityTransition(
                        Activity.OVERRIDE_TRANSITION_OPEN,
                        R.anim.act_up_in,
                        0);
            } else {
                ((Activity) context).overridePendingTransition(R.anim.act_up_in, 0);
            }
        }
    }

    /**
     * A null device is answered with "-1" at once, so the callback must not be null in that case.
     * Otherwise appContext is set to the top activity and the dispatch runs on a new plain thread,
     * so the shared statics and the join calls are touched off the main thread.
     */
    public static void startJoinGroupThread(DeviceItem device, final GROUP_TYPE groupType, DeviceItem masterItem, List selectedItems, MrmGroupCallback catdcallback){
        if (device == null) {
            catdcallback.onResult("-1");
            return;
        }
        appContext = AppUtils2.getTopActivity();

        final DeviceItem masterDevice = masterItem;
        final List selectedList = selectedItems;
        final MrmGroupCallback callback = catdcallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                dispatchJoinGroup(groupType, masterDevice, selectedList, callback);
            }
        }).start();
    }

    /**
     * Builds a fresh join dialog for the device list and stores it in groupDialog. Its ok handler
     * uses the dialog's selected device as the master and its checked items as the selection.
     */
    public static void showJoinGroupDialog(
            Context context, final DeviceItem device, final MrmGroupCallback callback) {
        if (ThreadUtils2.isRapidClick(1000)) {
            return;
        }
        appContext = context;
        groupDialog = null;
        groupDialog = new OperateGroupDeviceDialog(context);
        String title = ResourceUtils.getString("NewDeviceList_No_Music_Select");
        String secondSubTitle = ResourceUtils.getString("NewDeviceList_To_play_synchronized");
        String cancelString = ResourceUtils.getString("devicelist_Done");
        groupDialog.build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(title)
                .setSubTitle(secondSubTitle)
                .setCancelText(cancelString)
                .setDevice(device)
                .setGroupType(GROUP_TYPE.DEVICE_LIST_DEVICE_JOIN_GROUP)
                .setOkListener(new DialogResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // 发到子线程去执行
                        startJoinGroupThread(device, GROUP_TYPE.DEVICE_LIST_DEVICE_JOIN_GROUP, groupDialog.getSelectedDevice(),
                                groupDialog.getCheckedItems(),
                                callback);
                    }
                })
                .show();
    }

    /**
     * Builds a dialog of the caller's group type with empty selection and ok handlers, so it only
     * displays devices and returns nothing to the caller.
     */
    public static void showVolumeDialog(Context context, DeviceItem device, OperateItemParam param) {
        appContext = context;
        groupDialog = null;
        groupDialog = new OperateGroupDeviceDialog(context);
        String title = ResourceUtils.getString("");
        String subTitle = ResourceUtils.getString("content_Volume");
        String cancelString = ResourceUtils.getString("setting_Done");
        groupDialog.build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(title)
                .setSubTitle(subTitle)
                .setCancelText(cancelString)
                .setDevice(device)
                .setGroupType(param.type)
                .setItemClickListener(new DeviceSelectListener() {
                    @Override
                    public void onDeviceSelected(DeviceItem item) {

                    }
                })
                .setOkListener(new DialogResultCallback() {
                    @Override
                    public void onResult(String result) {

                    }
                })
                .show();
    }


    /**
     * The groupSize argument is matched against the MODE constants to choose texts: create shows a
     * header with a Next button, choose-devices puts the group name in the subtitle, and sync-play
     * shows Done when the device already has related devices and Next otherwise.
     */
    public static void showPersistentGroupDialog(
            Context context, DeviceItem device, Group group,
            int groupSize, final GroupListCallback callback) {
        if (ThreadUtils2.isRapidClick(1000)) {
            return;
        }
        appContext = context;
        groupDialog = null;
        groupDialog = new OperateGroupDeviceDialog(context);
        String groupStr = group != null ? group.getGroup_name() : "";
        String title = "";
        String subTitle = "";
        String secondSubTitle = "";
        String cancelString = "";
        boolean showHeader = false;

        if (groupSize == MODE_CREATE_GROUP) {
            title = ResourceUtils.getString("NewDeviceList_Create_Group");
            showHeader = true;
            cancelString = ResourceUtils.getString("adddevice_Next");
            subTitle = ResourceUtils.getString("NewDeviceList_Play_the_same_music_across_multiple_devices");
        } else if (groupSize == MODE_CHOOSE_DEVICES) {
            cancelString = ResourceUtils.getString("devicelist_Done");
            subTitle = String.format(ResourceUtils.getString("NewDeviceList_Choose_Devices_In_"), groupStr);
        } else if (groupSize == MODE_SYNC_PLAY) {
            title = ResourceUtils.getString("NewDeviceList_No_Music_Select");
            secondSubTitle = ResourceUtils.getString("NewDeviceList_To_play_synchronized");
            if (device != null) {
                List<DeviceItem> sameGroupDevices = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.uuid);
                if (sameGroupDevices != null && sameGroupDevices.size() != 0) {
                    cancelString = ResourceUtils.getString("devicelist_Done");
                } else {
                    cancelString = ResourceUtils.getString("adddevice_Next");
                }
            }
            subTitle = "";
        }
        groupDialog.build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(title)
                .setSubTitle(secondSubTitle)
                .setSubtitle(subTitle)
                .setCancelText(cancelString)
                .setDevice(device)
                .setShowHeader(showHeader)
                .setOperateType(groupSize)
                .setGroup(group)
                .setGroupType(GROUP_TYPE.PERSISTENT_GROUP)
                .setOkListener(new DialogResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // The checked items are stored in the shared selectedList before the group
                        // is built, so later join calls can read the same selection.
                        selectedList = groupDialog.getCheckedItems();

                        createGroupFromList(group, groupSize, selectedList, callback);
                    }
                })
                .show();
    }

    /**
     * Same guard and threading as startJoinGroupThread, but the background thread runs
     * joinGroupDirect and so always uses the MRM 4.2 path.
     */
    public static void startJoinGroupThreadDirect(DeviceItem device, final GROUP_TYPE groupType, DeviceItem masterItem, List selectedItems, MrmGroupCallback callback){
        if (device == null) {
            callback.onResult("-1");
            return;
        }
        appContext = AppUtils2.getTopActivity();

        final DeviceItem masterDevice = masterItem;
        final List selectedList = selectedItems;
        final MrmGroupCallback catdcallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                joinGroupDirect(groupType, masterDevice, selectedList, catdcallback);
            }
        }).start();
    }

    /**
     * Ignores rapid repeat taps and reports an error when the group or device is null. A group
     * with no slaves is treated as an ungroup: the device config is reloaded, its related devices
     * are cleared, and success is reported 3 s later. Otherwise the group is merged into the
     * device's saved group list and saved.
     */
    public static void editPersistentGroup(FragmentActivity activity, Group addGroup, DeviceItem deviceItem, GroupStatusCallback callback) {
        if (ThreadUtils2.isRapidClick(1000)) {
            return;
        }
        if (addGroup == null || deviceItem == null) {
            if (callback != null) {
                callback.onError(new Exception("editTempNewGroup group or device item is null."));
            }
            return;
        }


        addGroup.setGroup_type(1); // 设置为永久组

        if (addGroup.getSlavelist() == null
                || addGroup.getSlavelist().size() == 0) {
            final DeviceItem currDeviceItem = deviceItem;
            final GroupStatusCallback currCallback = callback;
            // 如果是空组. 则需要先取ungroup
            DeviceSettingAction.getDeviceConfig(currDeviceItem, new ResponseCallback() {
                @Override
                public void onSuccess(Object _info) {
                    super.onSuccess(_info);
                    //清除关系设备
                    WASlaveListDeviceManager.getInstance().removeRelatedDevices(currDeviceItem.uuid);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currCallback != null) {
                                currCallback.onSuccess("ungroup success");
                            }
                        }
                    }, 3000);
                }

                @Override
                public void onFailure(Exception error) {
                    super.onFailure(error);
                    if (currCallback != null) {
                        currCallback.onError(error);
                    }
                }
            });
            return;
        }

        DeviceNewGroup tempGroup = LPDeviceNewGroupManager.INSTANCE.getDeviceGroup(addGroup.getUuid());
        boolean isSetNewestGroup = true; // 是否需要重新设置最新的组群组
        // With no saved container, or an empty list, the new group is appended and made current on
        // both the group and the container.
        if (tempGroup == null) {
            tempGroup = new DeviceNewGroup();
            // 加组
            addGroup.setCurrent_group_id(addGroup.getGroup_id()); // 设置为当前组
            tempGroup.setCurrent_group_id(addGroup.getGroup_id());
            tempGroup.setUuid(addGroup.getUuid());
            tempGroup.getGrouplist().add(addGroup);
        } else {
            // 修改组
            List<Group> list = tempGroup.getGrouplist();
            if (list == null || list.size() <= 0) {
                //加组
                addGroup.setCurrent_group_id(addGroup.getGroup_id()); // 设置为当前组
                tempGroup.setCurrent_group_id(addGroup.getGroup_id());
                tempGroup.setUuid(addGroup.getUuid());
                tempGroup.getGrouplist().add(addGroup);
            } else {
                boolean hasThisGroup = false;
                // Each visited group has its current id cleared until the first permanent group
                // (type 1) is found. That group takes the new name, update time, slaves and uuid,
                // and lends its id to addGroup; groups after it keep their current ids.
                for (Group tempGs : list) {
                    tempGs.setCurrent_group_id("");
                    if (tempGs.getGroup_type() != 1) continue;
                    tempGs.setUpdate_time(addGroup.getUpdate_time());
                    tempGs.setGroup_name(addGroup.getGroup_name());
                    addGroup.setGroup_id(tempGs.getGroup_id());
                    // 设置为当前组群
                    tempGs.setCurrent_group_id(tempGs.getGroup_id());
                    tempGs.setSlavelist(addGroup.getSlavelist());
                    tempGs.setUuid(addGroup.getUuid());
                    hasThisGroup = true;
                    isSetNewestGroup = false;

                    // The current group is applied again only when the updated group's id differs
                    // from the container's current id; otherwise the save alone is reported as
                    // success.
                    if (!StringUtils.equalsChar(tempGs.getGroup_id(), tempGroup.getCurrent_group_id())) {
                        // 需要使用最新的组群
                        tempGroup.setCurrent_group_id(tempGs.getGroup_id());
                        // 记录为最新设置的
                        addGroup.setCurrent_group_id(tempGs.getGroup_id());
                        isSetNewestGroup = true;
                    }
                    break;
                }

                // 需要修改这个组
                if (!hasThisGroup) {
                    addGroup.setCurrent_group_id(addGroup.getGroup_id());
                    tempGroup.setCurrent_group_id(addGroup.getGroup_id());
                    tempGroup.setUuid(addGroup.getUuid());
                    tempGroup.getGrouplist().add(addGroup);
                }
            }
        }

        final boolean finalIsSetNewestGroup = isSetNewestGroup;
        final Group finalAddGroup = addGroup;
        final GroupStatusCallback finalCallback = callback;
        NameGroupManager.INSTANCE.saveNameGroupList(deviceItem, tempGroup, new DeviceSettingAction.StringResultCallback() {
            @Override
            public void onSuccess(String content) {
                Logger2.error("ZentaliaMRM_PersistentGroup", "加组成功:" + content);
                // When a new current group was chosen, success is reported only after
                // applyGroupName marks it selected on the device, so a failure there reaches the
                // callback as onError.
                if (finalIsSetNewestGroup) {
                    // 如果有更新到最新组. 则需要添加这个新的组群
                    applyGroupName(finalAddGroup, true, finalCallback);
                } else {
                    if (finalCallback != null) {
                        finalCallback.onSuccess("success");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Logger2.error("ZentaliaMRM_PersistentGroup", "加组成失败:" + (t != null ? t.getLocalizedMessage() : ""));
                if (finalCallback != null) {
                    finalCallback.onError(new Exception(t));
                }
            }
        });
    }

    /**
     * The complement of isJoinGroupDialogShown: every type except DEVICE_JOIN_GROUP_UI2 dismisses
     * the stored dialog.
     */
    public static void dismissGroupDialog(GROUP_TYPE groupType) {
        if (groupType != GROUP_TYPE.DEVICE_JOIN_GROUP_UI2) {
            if (groupDialog != null) {
                groupDialog.dismissDialog();
            }
        }
    }

    /**
     * An empty or null selection fails with "check empty."; otherwise LPDeviceNewGroupManager
     * builds the group from the original group, the mode and the selection, and the result is
     * passed to onSuccess.
     */
    public static void createGroupFromList(Group group, int groupSize, List selectList, GroupListCallback callback) {
        if (selectList == null || selectList.size() == 0) {
            if (callback != null) {
                callback.onFailure(new Exception("check empty."));
            }
            return;
        }

        Group newGroup = LPDeviceNewGroupManager.INSTANCE.createGroup(group, groupSize, selectList);
        if (callback != null) {
            callback.onSuccess(newGroup);
        }
    }

    /**
     * Returns -1 for an empty selection, 2 when versions at or above "4.2" are mixed with lower
     * ones, 0 when all are at or above "4.2", and 1 otherwise. Devices already attached to the
     * static masterDevice are skipped, so it must be set first. Example: unattached devices at
     * "4.2" and "3.1" return 2 on the second one; a selection whose devices are all attached
     * returns 1.
     */
    private static int getMrmVersionMode(GROUP_TYPE groupType, List<DeviceItem> selectList) {
        if (selectList == null || selectList.size() <= 0) return -1;
        boolean hasMrm42 = false;
        boolean hasMrm40 = false;
        for (DeviceItem item : selectList) {
            if (DeviceHelper.getInstance().isSameDeviceName(item.Router, masterDevice.uuid))
                continue;
            if (item.devStatus.wmrm_version.compareToIgnoreCase("4.2") >= 0) {
                if (hasMrm40) return 2;
                hasMrm42 = true;
            } else if (item.devStatus.wmrm_version.compareToIgnoreCase("4.2") < 0) {
                if (hasMrm42) return 2;
                hasMrm40 = true;
            }
        }

        if (hasMrm42) {
            if (hasMrm40)
                return 2;
            else
                return 0;
        }
        return 1;
    }

    /**
     * Finds current slaves absent from the selection, which are the devices to remove. A null
     * slave list gives an empty result, and an empty selection returns every slave. Example:
     * slaves A and B with a selection of master and A gives [B].
     */
    private static List<DeviceItem> getRemainingSlaves(DeviceItem masterDevice, List<DeviceItem> list) {
        List<DeviceItem> result = new ArrayList<>();
        List<DeviceItem> slaveList = WASlaveListDeviceManager.getInstance().getRelatedDevices(masterDevice.uuid);
        if (slaveList == null) return result;
        if (list == null || list.size() == 0) {
            return slaveList;
        }
        for (DeviceItem item : slaveList) {
            boolean isDeleted = true;
            for (DeviceItem listItem : list) {
                if (DeviceHelper.getInstance().isSameDeviceName(item.uuid, listItem.uuid)) {
                    isDeleted = false;
                    break;
                }
            }
            if (isDeleted) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Public entry point for the group's volume; the value comes from getGroupMaxVolume.
     */
    public static int getGroupVolume(DeviceItem masterDevice) {
        return getGroupMaxVolume(masterDevice);
    }

    /**
     * Returns the highest current volume among devices without volume control: the master if it
     * lacks control, plus slaves attached to it. When every device has volume control, the
     * master's own volume is used instead.
     */
    private static int getGroupMaxVolume(DeviceItem deviceItem) {
        if (deviceItem == null) return 0;

        List<DeviceItem> slaveList = new ArrayList<>();

        if (AppConfig.useNewMrm) {
            slaveList.addAll(MrmUtils.INSTANCE.getGroupMembers(deviceItem));
        }else if (AppConfig.useStatusUuid) {
            slaveList.addAll(WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceItem.devStatus.uuid));
        } else {
            slaveList.addAll(WASlaveListDeviceManager.getInstance().getRelatedDevices(deviceItem.uuid));
        }

        int maxVolume = 0;
        int volume = 0;
        if (deviceItem.devStatus.volum_control != 1) {
            maxVolume = deviceItem.devInfoExt.getDlnaCurrentVolume();
        }

        for (int pos = 0; pos < slaveList.size(); pos++) {
            DeviceItem item = slaveList.get(pos);
            String targetUuid = deviceItem.uuid;
            // Slaves with volume control are skipped entirely, so neither their volume nor a
            // master marker among them ends the scan.
            if (item.devStatus.volum_control != 1){
                // Under new MRM with status uuids, a slave with a WMRM version is matched against
                // the master's devStatus.uuid instead of its item uuid.
                if (AppConfig.useStatusUuid && AppConfig.useNewMrm){
                    if (MrmUtils.INSTANCE.hasWmrmVersion(item)){
                        targetUuid = deviceItem.devStatus.uuid;
                    }
                }
                if (item.pendSlave.equals("slave") && DeviceHelper.getInstance().isSameDeviceName(item.Router, targetUuid)) {
                    volume = item.devInfoExt.getDlnaCurrentVolume();
                    if (volume > maxVolume) {
                        maxVolume = volume;
                    }
                } else if (item.pendSlave.equals("master")) {
                    break;
                }
            }
        }

        // Example: a controllable master at 30 with two uncontrollable slaves at 40 and 60 gives
        // 60. If all three had volume control, the result would be the master's 30.
        if (allVolumeControllable(deviceItem)) { // 如果所有设备都支持, 则设置成当前组的音量
            maxVolume = deviceItem.devInfoExt.getDlnaCurrentVolume();
        }
        return maxVolume;
    }

    /**
     * Finds selected devices that are neither current slaves nor the master, which are the devices
     * to add. An empty or null selection gives an empty list. Example: slave A with a selection of
     * master, A and C gives [C].
     */
    private static List<DeviceItem> getDevicesToAdd(DeviceItem masterDevice, List<DeviceItem> list) {
        List<DeviceItem> result = new ArrayList<>();
        List<DeviceItem> slaveList = WASlaveListDeviceManager.getInstance().getRelatedDevices(masterDevice.uuid);
        if (list == null || list.size() == 0) {
            return result;
        }
        for (DeviceItem pressItem : list) {
            boolean isAdded = false;
            if (slaveList != null) {
                for (DeviceItem item : slaveList) {
                    if (DeviceHelper.getInstance().isSameDeviceName(item.uuid, pressItem.uuid)) {
                        isAdded = true;
                        break;
                    } else {
                        isAdded = false;
                    }
                }
            }
            // The master is dropped even if it appears in the selection, so it is never asked to
            // join its own group.
            if (DeviceHelper.getInstance().isSameDeviceName(pressItem.uuid, masterDevice.uuid))
                continue;
            if (!isAdded) {
                result.add(pressItem);
            }
        }
        return result;
    }
}
