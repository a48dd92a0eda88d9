/*
 * Edits the multiroom group of one device. setCurrentDevice must come before setCurrentGroup,
 * because loadCheckedDevices reads currentDevice to put it first in checkedDevices. onResume
 * rereads the device's current group from LPDeviceNewGroupManager, which rebuilds that list, and
 * redraws the rows of named groups. Confirm may first rename the current group, then sends an
 * ungroup command for the current device. The response callback is chosen by how many devices are
 * checked and receives this fragment and a holder of the device. Completion comes back through
 * onGroupJoined, which refreshes the group and closes the page on the main thread.
 */
package com.galsaza.view.pagesmsccontent.newgroup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.command.DeviceCommands;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;
import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.group.GROUP_TYPE;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WAOnlineDeviceListManager;
import com.galsaza.utils.MrmGroupHelper;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.zentalia.mrm.newgroup.DeviceNewGroup;
import com.zentalia.mrm.newgroup.Group;
import com.zentalia.mrm.newgroup.LPDeviceNewGroupManager;
import com.zentalia.mrm.newgroup.Slave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import config.ThemeColors;
import kotlin.jvm.internal.Ref;

import p9.ThreadUtils2;

/**
 * The multiroom group page: the device it was opened for, its current persistent group and the
 * devices checked into it. Confirming ungroups the current device and joins the checked devices
 * to it; the ungroup and join callbacks come back through onGroupJoined or commitGroupTo.
 */
public class FragMRMGroup extends FragDeviceGroupBase {
    // Read and written by VolumeSeekListener while a volume bar is dragged.
    public boolean volumeDragging = false;
    public long lastVolumeEventTime = 0L;
    public long lastUpdateTime = 0L;
    public int seekState = 0;
    public int selectedIndex = 0;
    public Drawable muteIcon;
    public Drawable volumeIcon;
    /**
     * Bound to the main looper, so work posted from any thread runs where views may be touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passed to the join thread as the group type; null if setGroupType was never called.
     */
    private GROUP_TYPE groupType;
    private int groupRole = -1;
    private DeviceItem currentDevice;
    private Group currentGroup;
    /**
     * Always starts with the current device when one is set. getCheckedDevices returns this list
     * itself, not a copy, so callers see later reloads.
     */
    private final List<DeviceItem> checkedDevices = new ArrayList<>();

    private TextView titleView;
    /** The device's named groups, one row each. */
    private LinearLayout groupList;

    public void setGroupType(GROUP_TYPE groupType) {
        this.groupType = groupType;
    }

    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    public DeviceItem getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Does not rebuild checkedDevices; call before setCurrentGroup, or before onResume does it.
     */
    public void setCurrentDevice(DeviceItem currentDevice) {
        this.currentDevice = currentDevice;
    }

    public void setCurrentGroup(Group currentGroup) {
        this.currentGroup = currentGroup;
        // Every call rebuilds the checked list from scratch.
        loadCheckedDevices();
    }

    /** The current device and the online members of its current group. */
    public List<DeviceItem> getCheckedDevices() {
        return checkedDevices;
    }

    private void loadCheckedDevices() {
        checkedDevices.clear();
        if (currentDevice != null) {
            checkedDevices.add(currentDevice);
        }
        // With no group or no slave list, the list holds just the current device.
        if (currentGroup == null || currentGroup.getSlavelist() == null) {
            return;
        }
        for (Slave slave : currentGroup.getSlavelist()) {
            // A slave that is not in the online device list comes back null and is skipped.
            // Example: slaves E (online) and F (offline) under device D give [D, E].
            DeviceItem item = WAOnlineDeviceListManager.getInstance().getDeviceItem(slave.getUuid());
            // The contains check stops a device already listed, such as the current device named
            // as a slave, from being added twice.
            if (item != null && !checkedDevices.contains(item)) {
                checkedDevices.add(item);
            }
        }
    }

    /** The group change is done: hide the progress, take the device's group anew and leave. */
    public void onGroupJoined() {
        // Posted so it can be called from any thread: hideProgress and closeFragment both touch
        // the UI.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ThreadUtils2.hideProgress(getActivity());
                if (currentDevice != null) {
                    currentGroup = LPDeviceNewGroupManager.INSTANCE.getCurrentGroup(currentDevice.uuid);
                }
                // Skips closing once the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    closeFragment();
                }
            }
        });
    }

    /** Joins the checked devices to master, then refreshes through onGroupJoined. */
    public void commitGroupTo(DeviceItem master) {
        // The list handed over is the live checkedDevices, including the current device at its
        // head. RefreshAfterResultCallback receives this fragment to report back to.
        MrmGroupHelper.startJoinGroupThread(master, groupType, master, getCheckedDevices(),
                new RefreshAfterResultCallback(this));
    }

    /** Sends one device's volume through its DLNA helper, caching it locally first. */
    public void applyDeviceVolume(DeviceItem item, int volume) {
        DeviceService helper = DlnaServiceProviderPool.getInstance().getDlnaHelper(item.uuid);
        // Without a DLNA helper for the uuid, nothing is sent and the cached volume stays as it
        // was.
        if (helper != null) {
            item.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            helper.setDlnaVolume(volume);
        }
    }

    /**
     * Takes the current device out of its old group first; with other devices checked the group
     * is then committed to it, else the page just refreshes.
     */
    private void ungroupAndJoin() {
        // A Kotlin Ref.ObjectRef wraps the device, so both callback classes receive a holder whose
        // element they can read or replace.
        Ref.ObjectRef<DeviceItem> ref = new Ref.ObjectRef<>();
        ref.element = currentDevice;
        // The current device always sits first, so size > 1 means at least one other device is
        // checked. [D] picks the single-device callback; [D, E] picks the multi-device one.
        ResponseCallback callback = checkedDevices.size() > 1
                ? new MultiDeviceUngroupCallback(this, ref)
                : new SingleDeviceUngroupCallback(ref, this);
        DeviceInfoParam info = new DeviceInfoParam();
        info.IP = currentDevice.IP;
        // An empty security value is sent when the device has no status yet.
        info.security = currentDevice.devStatus == null ? "" : currentDevice.devStatus.security;
        // Requires currentDevice to be non-null; the confirm click checks this before calling.
        HttpApiBase.forItem(currentDevice).getAsync(DeviceCommands.ungroupMultiroom(info), callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated anew on every onCreateView, unlike pages that cache their view.
        cview = inflater.inflate(R.layout.frag_mrm_group, null);
        setHeaderView(cview.findViewById(R.id.vheader));
        titleView = cview.findViewById(R.id.vtitle);
        if (titleView != null) {
            // Title falls back from the group name, to the device name, to "".
            titleView.setText(currentGroup != null ? currentGroup.getGroup_name()
                    : currentDevice != null ? currentDevice.Name : "");
        }
        groupList = new LinearLayout(getActivity());
        groupList.setOrientation(LinearLayout.VERTICAL);
        ((ViewGroup) cview).addView(groupList, 4);
        Button back = cview.findViewById(R.id.vback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        Button confirm = cview.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDevice == null) {
                    return;
                }
                if (currentGroup != null) {
                    // The rename is started and ungroupAndJoin follows at once; neither request
                    // waits for the other.
                    MrmGroupHelper.applyGroupName(currentGroup, true, new ActiveOperateCallback(FragMRMGroup.this, null));
                }
                ungroupAndJoin();
            }
        });
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentDevice != null) {
            // Rereads the group each time the page comes back, for example after returning from a
            // group's settings page. This also rebuilds checkedDevices.
            setCurrentGroup(LPDeviceNewGroupManager.INSTANCE.getCurrentGroup(currentDevice.uuid));
            titleView.setText(currentGroup != null ? currentGroup.getGroup_name() : currentDevice.Name);
        }
        showNamedGroups();
    }

    /** The named groups the device keeps, by name; a tap on one opens its settings (Group_Item_Setting). */
    private void showNamedGroups() {
        // Cleared so that repeated onResume calls do not stack duplicate rows.
        groupList.removeAllViews();
        DeviceNewGroup saved = currentDevice == null ? null : LPDeviceNewGroupManager.INSTANCE.getDeviceGroup(currentDevice.uuid);
        if (saved == null || saved.getGrouplist() == null) {
            return;
        }
        // Sorted on a copy, so the order of the manager's own list is untouched.
        List<Group> groups = new ArrayList<>(saved.getGrouplist());
        // The Kotlin object GroupNameOrder is called as the comparator.
        Collections.sort(groups, (a, b) -> GroupNameOrder.INSTANCE.invoke(a, b));
        // The dimension is converted to pixels and truncated to an int.
        int padding = (int) getResources().getDimension(R.dimen.width_10);
        for (final Group group : groups) {
            TextView row = new TextView(getActivity());
            row.setText(group.getGroup_name());
            row.setTextColor(ThemeColors.titleTextColor);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras name the page to open, the device uuid and the group id, for
                    // ContainerActivity to read.
                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                    intent.putExtra("FRAGMENT_TAG", "Group_Item_Setting");
                    intent.putExtra("Device_UUID", currentDevice.uuid);
                    intent.putExtra("Group_ID", group.getGroup_id());
                    startActivity(intent);
                }
            });
            groupList.addView(row);
        }
    }
}
