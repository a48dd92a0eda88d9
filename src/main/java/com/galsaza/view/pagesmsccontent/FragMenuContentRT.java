package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.views.view.dslv.back.DragSortListView;
import com.galsaza.AudioPro.R;
import com.blankj.utilcode.util.GsonUtils;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.action.LocalSharedPreferenceUtil;
import com.galsaza.adapter.DeviceListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.cloudRequest.model.CheckFWResp;
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest;
import com.galsaza.view.pagesdevconfig.devicesForceOTA.model.OTAUtil;
import com.galsaza.view.pagesdevconfig.devicesForceOTA.view.UpdateTipsDialog2;
import com.galsaza.view.dlg.InputDialog2;
import com.galsaza.view.dlg.UpgradeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;

import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import config.ThemeColors;
import logging.Logger2;

/**
 * Devices tab (tab 83, the start tab of MusicContentPagersActivity): the speakers of the device managers as rows of
 * DeviceListAdapter, with their volume and groups. Dropping a speaker on another joins it to that group; dropping a
 * slave below the release line takes it out. The poll tasks beside this class wait for the speakers to report the
 * change. Any notice of RightFragObservable rebuilds the list.
 */
public class FragMenuContentRT extends RUDY_BaseFragment implements Observer {
    public static final String TAG = "FragMenuContentRT";

    /** Weak-signal tip below this strength (NetworkUtils3.rssiToPercent: under -80 dBm). */
    private static final int WEAK_SIGNAL_PERCENT = 24;
    /** A dismissed Wi-Fi health tip stays away this long. */
    private static final long HEALTH_TIP_PAUSE_MS = 7L * 24 * 60 * 60 * 1000;

    /** 1 while a volume bar is held, 2 once let go (DeviceListAdapter); the list is not rebuilt while it is 1. */
    public static int volumeTouchState = 0;
    public static boolean isTrackingVolume = false;
    /** Read by DeviceListAdapter: 1 leaves the group children out of the rows. */
    public static int volumeMode = 0;
    /** Read by DeviceListAdapter: 1 leaves the volume bar of the rows as it is. */
    public static int displayMode = 0;
    /** An ungroup is under way; DeviceRegistryListener sets groupSearchInProgress when the slave shows up alone. */
    public static boolean groupOperationInProgress = false;
    public static boolean groupSearchInProgress = false;
    /** The master was asked to let the slave go, so its entry leaves the slave list. */
    public static boolean removeFromSlaveList = false;
    public static boolean isSwitchingGroup = false;
    public static String slaveGroupUUID = "";
    /** Names set in this app, by uuid, shown before the speakers report them. */
    public static Map masterNames = new HashMap();
    public static Map deviceAliases = new HashMap();
    public static Map customNames = new HashMap();
    public static Map groupNameCache = new HashMap();

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /** A slave-list request of a poll task is unanswered. */
    public boolean pollInProgress = false;
    /** A join, mask or ungroup runs; a second one waits for it. */
    public boolean operationPending = false;
    public boolean delayedCheckScheduled = false;
    /** Row the user touched last; the list shows it again after a rebuild. */
    public int selectedPosition = 0;
    public boolean positionChanged = false;
    /** The forced-update tip is up or its flow runs; DeviceUpgradeCheckCallback clears it. */
    public boolean otaDialogShown = false;

    private final Set<String> dismissedTips = new HashSet<>();
    /** The firmware dialogs UpgradeDialogTask and FirmwareNoticeTask show, and the checks already noticed. */
    UpgradeDialog firmwareDialog;
    UpgradeDialog progressDialog;
    final Set<String> isNetworkChecked = new HashSet<>();
    private View rootView;
    private DragSortListView listView;
    private DeviceListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_menu_content_right, null);
            rootView.setBackgroundColor(ThemeColors.backgroundColor);
            listView = rootView.findViewById(R.id.vdevice_list);
            adapter = new DeviceListAdapter(getActivity(), this);
            listView.setAdapter(adapter);
            listView.setDropListener(new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    onDeviceDropped(from, to);
                }
            });
            RightFragObservable.getInstance().addObserver(this);
            // a speaker's new play state shows in its row's play button
            getActivity().registerReceiver(playStatusReceiver, new IntentFilter("play status update"),
                    Context.RECEIVER_NOT_EXPORTED);
        }
        refreshUi();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RightFragObservable.getInstance().deleteObserver(this);
        if (rootView != null) {
            getActivity().unregisterReceiver(playStatusReceiver);
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    private final BroadcastReceiver playStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUi();
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        refreshUi();
    }

    /** Rebuilds the rows from the device managers, on the main thread; skipped while a volume bar is held. */
    public void refreshUi() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null || !isAdded() || volumeTouchState == 1 || isTrackingVolume) {
                    return;
                }
                List<DeviceItem> rows = adapter.buildDisplayList();
                rows.addAll(0, buildTipRows(rows));
                adapter.setDeviceList(rows);
                showForcedUpdateTip();
                checkFirmwareUpdates(rows);
                if (positionChanged) {
                    positionChanged = false;
                    if (selectedPosition < rows.size()) {
                        listView.setSelection(selectedPosition);
                    }
                }
            }
        });
    }

    /** Speakers whose backup firmware has a newer version must be updated: the tip leads there (DeviceUpgradeCheckCallback). */
    private void showForcedUpdateTip() {
        if (otaDialogShown || getActivity() == null || OTAUtil.INSTANCE.getBuildBackupDevices().isEmpty()) {
            return;
        }
        otaDialogShown = true;
        UpdateTipsDialog2 dialog = new UpdateTipsDialog2(getActivity(), new DeviceUpgradeCheckCallback(this, getActivity()));
        dialog.setNewVersion(OTAUtil.INSTANCE.getNewVersionText());
        dialog.showAtCenter(getActivity());
    }

    /**
     * Asks the update cloud about each listed speaker's firmware, once a speaker and version; a newer one is offered
     * in the upgrade dialog (UpgradeDialogTask) until the user answers it.
     */
    private void checkFirmwareUpdates(List<DeviceItem> rows) {
        if (getActivity() == null || !AppFirstTimeSessions.getAutoShowUpgradeDlg()) {
            return;
        }
        if (firmwareDialog == null) {
            firmwareDialog = new UpgradeDialog(getActivity());
        }
        for (DeviceItem device : rows) {
            if (!"master".equals(device.pendSlave) || device.devStatus == null || TextUtils.isEmpty(device.devStatus.firmware)
                    || !isNetworkChecked.add(device.uuid + " " + device.devStatus.firmware)) {
                continue;
            }
            ApiRequest.INSTANCE.checkDeviceFwVersion(device).subscribe(answer -> {
                CheckFWResp resp = GsonUtils.fromJson(answer, CheckFWResp.class);
                if (resp == null || resp.getCode() != 0 || resp.getResult() == null || resp.getResult().isEmpty()) {
                    return;
                }
                CheckFWResp.Result result = resp.getResult().get(0);
                if (result != null && result.getCode() == 0 && "yes".equals(result.getNewOta())) {
                    mainHandler.post(new UpgradeDialogTask(this, result.getVersion(), device, getActivity(), result.getReleaseNotes()));
                }
            }, error -> Logger2.log("FIRMWARE-UPDATE", TAG + " checkFwVersion error: " + error));
        }
    }

    /** A weak Wi-Fi row ("top tips") or a Wi-Fi health row ("wifihealth") above the list, per master. */
    private List<DeviceItem> buildTipRows(List<DeviceItem> rows) {
        List<DeviceItem> tips = new ArrayList<>();
        for (DeviceItem item : rows) {
            if (!"master".equals(item.pendSlave) || item.devStatus == null) {
                continue;
            }
            if (!dismissedTips.contains(item.uuid) && !TextUtils.isEmpty(item.devStatus.rssi)
                    && NetworkUtils3.rssiToPercent(item.devStatus.rssi) < WEAK_SIGNAL_PERCENT) {
                tips.add(tipRow(item, "top tips"));
            }
            if (item.devStatus.disconnectedCount > 0 && System.currentTimeMillis()
                    - LocalSharedPreferenceUtil.getRoamingTime(item.uuid) > HEALTH_TIP_PAUSE_MS) {
                tips.add(tipRow(item, "wifihealth"));
            }
        }
        return tips;
    }

    private DeviceItem tipRow(DeviceItem device, String kind) {
        DeviceItem tip = new DeviceItem();
        tip.pendSlave = kind;
        tip.uuid = device.uuid;
        tip.Name = device.Name;
        tip.devStatus = device.devStatus;
        return tip;
    }

    public void removeTopTip(String uuid) {
        dismissedTips.add(uuid);
        refreshUi();
    }

    public void removeHealthTip(String uuid) {
        LocalSharedPreferenceUtil.recordRoamingTime(uuid);
        refreshUi();
    }

    public void openRoamingPage(String uuid) {
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "wifi roaming");
        intent.putExtra("DeviceUUID", uuid);
        startActivity(intent);
    }

    /** Thumb of a row's volume bar: grey when muted, the highlight when pressed or when the row is the joined device. */
    public ColorStateList createThumbColorList(boolean muted, boolean joined) {
        int idle = muted ? ThemeColors.volumeTrackColor : joined ? ThemeColors.highlightColor : ThemeColors.sliderColor;
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{ThemeColors.highlightColor, idle});
    }

    /** Thumb that shows the highlight only while pressed. */
    public ColorStateList createPressedColorList(boolean muted) {
        int idle = muted ? ThemeColors.volumeTrackColor : ThemeColors.titleTextColor;
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{ThemeColors.highlightColor, idle});
    }

    /** A speaker dropped on another joins that speaker's group; a slave dropped on a release row leaves its group. */
    private void onDeviceDropped(int from, int to) {
        List items = adapter.getItems();
        if (from == to || from >= items.size() || to >= items.size() || operationPending) {
            refreshUi();
            return;
        }
        DeviceItem dragged = (DeviceItem) items.get(from);
        DeviceItem target = (DeviceItem) items.get(to);
        if ("slave".equals(dragged.pendSlave) && "end release".equals(target.pendSlave)) {
            leaveGroup(dragged);
            return;
        }
        DeviceItem master = "slave".equals(target.pendSlave)
                ? UpnpDeviceManager.getInstance().getDeviceItemByUuid(target.Router) : target;
        if ("master".equals(dragged.pendSlave) && master != null && "master".equals(master.pendSlave)
                && !master.uuid.equals(dragged.uuid) && !WASlaveListDeviceManager.getInstance().hasRelatedDevice(dragged.uuid)) {
            joinGroup(master, dragged);
            return;
        }
        refreshUi();
    }

    /** Gives the slave the master's network, connects it (WlanConnectCallback), then polls until the master lists it. */
    private void joinGroup(DeviceItem master, DeviceItem slave) {
        Logger2.log("Device-Setting", TAG + " joinGroup " + slave.Name + " -> " + master.Name);
        operationPending = true;
        WAApplication.instance.isSetupDone = false;
        showLoadingView();
        DeviceGroupActions.getDevicePwdAndSecuremode(master, new WlanConnectCallback(this, slave, master));
    }

    public void linkSlaveToGroup(DeviceItem master, DeviceItem slave) {
        Timer timer = new Timer();
        pollInProgress = false;
        timer.schedule(new MultiRoomPollTask(this, System.currentTimeMillis(), timer, master, slave), 3000, 3000);
    }

    /** Asks the master to let the slave go, then waits (SingleRoomPollTask) for the slave to stand alone. */
    private void leaveGroup(DeviceItem slave) {
        DeviceItem master = UpnpDeviceManager.getInstance().getDeviceItemByUuid(slave.Router);
        if (master == null) {
            refreshUi();
            return;
        }
        Logger2.log("Device-Setting", TAG + " leaveGroup " + slave.Name + " from " + master.Name);
        operationPending = true;
        delayedCheckScheduled = false;
        WAApplication.instance.isSetupDone = false;
        groupOperationInProgress = true;
        groupSearchInProgress = false;
        slaveGroupUUID = slave.uuid;
        showLoadingView();
        DeviceGroupActions.exitGroup(master, slave.IP, null);
        removeFromSlaveList = true;
        List devices = new ArrayList();
        devices.add(slave);
        Timer timer = new Timer();
        timer.schedule(new SingleRoomPollTask(this, System.currentTimeMillis(), timer, false, devices, master), 2000, 2000);
    }

    /** A new slave takes the volume of the group it joined. */
    public void adjustmentMultiroomVolume(DeviceItem master, DeviceItem slave) {
        DeviceGroupActions.setSlaveVolume(master, slave, master.devInfoExt.getDlnaCurrentVolume());
    }

    /** Lets the user name the group the master leads; the name is shown at once and sent to the master. */
    public void showRenameGroupDialog(final DeviceItem master) {
        if (getActivity() == null) {
            return;
        }
        InputDialog2 dialog = new InputDialog2(getActivity(), R.style.CustomDialog);
        dialog.setTitle(ResourceUtils.getString("devicelist_Rename"));
        dialog.setListener(new InputDialog2.InputListener() {
            @Override
            public void onConfirm(String name) {
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                groupNameCache.put(master.uuid, name);
                refreshUi();
                DeviceGroupActions.setDeviceName(master, name, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        master.groupName = name;
                        refreshUi();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
}
