/*
 * One shared observable announces device-list events. Each notify method wraps a RightFragType and
 * a payload in a MessageMenuRightFragObject and passes it through notifyObservers, which marks the
 * state changed so that every call reaches the observers. A MessageDataItem given as data is also
 * posted to the default EventBus after the observers run.
 */
package com.galsaza.model.rightfrag_obervable;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject.RightFragType;

import org.greenrobot.eventbus.EventBus;

import java.util.Observable;

/**
 * Tells the device-list screens that devices were added, removed, updated or regrouped. A
 * MessageDataItem is also posted on the EventBus, where the play views listen for it.
 */
public class RightFragObservable extends Observable {
    private static final RightFragObservable INSTANCE = new RightFragObservable();

    public static RightFragObservable getInstance() {
        return INSTANCE;
    }

    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable skips its observers unless changed is set, and it clears the flag
        // as notifying starts, so the flag is set again on every call.
        setChanged();
        super.notifyObservers(data);
        // Only MessageDataItem payloads go to the EventBus; the event objects built by this class
        // do not.
        if (data instanceof MessageDataItem) {
            EventBus.getDefault().post(data);
        }
    }

    @Override
    public void notifyObservers() {
        // Routes through the override above, so a bare call still notifies the observers with
        // null.
        notifyObservers(null);
    }

    private void notify(RightFragType type, Object message) {
        notifyObservers(new MessageMenuRightFragObject(type, message));
    }

    /**
     * Drops a pending changed flag without notifying anyone.
     */
    public void clearState() {
        clearChanged();
    }

    public void notifyChanged() {
        notify(RightFragType.CHANGED, null);
    }

    public void refresh() {
        notify(RightFragType.REFRESH, null);
    }

    /**
     * Same as refresh: it sends a REFRESH event with no payload.
     */
    public void notifyRefresh() {
        refresh();
    }

    public void notifyTimeout() {
        notify(RightFragType.TIMEOUT, null);
    }

    public void notifyDevice(DeviceItem device) {
        notify(RightFragType.DEVICE, device);
    }

    public void notifyDeviceAdded() {
        notify(RightFragType.DEVICE_ADDED, null);
    }

    public void notifyDeviceRemoved() {
        notify(RightFragType.DEVICE_REMOVED, null);
    }

    /**
     * Same event kind as the no-argument overload, but the removed device's uuid is the payload.
     */
    public void notifyDeviceRemoved(String uuid) {
        notify(RightFragType.DEVICE_REMOVED, uuid);
    }

    public void notifyDeviceUpdated(String uuid) {
        notify(RightFragType.DEVICE_UPDATED, uuid);
    }

    public void notifyGroupChanged() {
        notify(RightFragType.GROUP_CHANGED, null);
    }
}
