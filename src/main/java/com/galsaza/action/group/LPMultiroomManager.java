package com.galsaza.action.group;

import com.galsaza.action.ApConnectAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;

import java.util.List;

/** Groups speakers into one multiroom group: the first of the list is the master, the others join it. */
public class LPMultiroomManager {

    private static final LPMultiroomManager instance = new LPMultiroomManager();

    public static LPMultiroomManager getInstance() {
        return instance;
    }

    /** With no list, every speaker found on the network is grouped. */
    public void deviceMultiroomWithDeviceList(List rooms, MultiroomCallback callback) {
        List devices = rooms != null ? rooms : UpnpDeviceManager.getInstance().getDeviceItems();
        if (devices.isEmpty()) {
            callback.onFailure(new IllegalStateException("no speaker to group"));
            return;
        }
        DeviceItem master = (DeviceItem) devices.get(0);
        for (int i = 1; i < devices.size(); i++) {
            ApConnectAction.joinGroup((DeviceItem) devices.get(i), master);
        }
        callback.onSuccess(master.uuid);
    }
}
