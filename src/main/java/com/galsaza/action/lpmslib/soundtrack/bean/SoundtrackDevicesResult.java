/*
 * Collects device pairing results: addTotal raises the expected count, and setResult appends one
 * entry, calling back once the list reaches it.
 */
package com.galsaza.action.lpmslib.soundtrack.bean;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.soundtrack.bean.SoundtrackDeviceItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import callback.DevicesResultCallback;

public class SoundtrackDevicesResult implements Serializable {
    private List<SoundtrackDeviceItem> items = new ArrayList<>();
    private int mTotal;

    public void addTotal() {
        mTotal++;
    }

    public boolean noDevices() {
        return mTotal <= 0;
    }

    public synchronized void setResult(boolean isPaired, DeviceItem deviceItem, DevicesResultCallback callback) {
        SoundtrackDeviceItem item = new SoundtrackDeviceItem();
        item.setDevice(deviceItem);
        item.setPaired(isPaired);
        items.add(item);

        // With a total of 2, the second call fires and every later call fires again; with a total
        // of 0, the first call fires.
        if (items.size() >= mTotal) {
            callback.onSuccess(items);
        }
    }
}
