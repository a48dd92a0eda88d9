/*
 * Keeps the app's registry of master speaker devices as a singleton: an insertion-ordered map from
 * UPnP uuid to DeviceItem, guarded by one ReentrantLock, plus static concurrent maps from device
 * uuid to IP and from status uuid to the stored key. Items enter through addDeviceItemByUuid or
 * putDeviceItem and leave through the remove methods, which keep the side maps in step. Adding can
 * also post test and repair events, depending on AppConfig flags, and then notifies the right-hand
 * fragment observable. Lookups by IP, MAC, name or uuid scan the map under the lock. A background
 * thread, started with the singleton, checks every eight seconds whether any device is playing and
 * publishes the result.
 */
package com.galsaza.service;

import android.text.TextUtils;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.errordevice.ErrorDeviceManager;
import com.galsaza.utils.device.DeviceStateCache;
import com.galsaza.utils.device.SetupRecords;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventDevOnlineMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventRebootMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevRebootUnitTest;
import com.galsaza.view.pagesmsccontent.devicerepair.DeviceRepairEvent;
import config.AppConfig;
import app.device.DeviceHelper;
import logging.Logger2;
import playstate.PlayingStateNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

/**
 * Readers use get, find or contains methods. Callers that need several steps to see a consistent
 * map can hold the lock across them with lockDevices and unlockDevices.
 */
public class UpnpDeviceManager {
    /**
     * Created eagerly, so the play-state thread starts as soon as this class is first used.
     */
    private static UpnpDeviceManager instance = new UpnpDeviceManager();
    public static boolean enabled = false;

    public static ConcurrentHashMap pendingDevices = new ConcurrentHashMap();
    public static ConcurrentHashMap offlineDevices = new ConcurrentHashMap();
    /**
     * Maps DeviceItem.uuid, not the possibly converted map key, to the device's IP.
     */
    public static ConcurrentHashMap ipByUuid = new ConcurrentHashMap();
    /**
     * Maps devStatus.uuid to the key used in deviceItems; filled only when
     * AppConfig.mapDevStatusUuid is set.
     */
    public static ConcurrentHashMap uuidByStatusUuid = new ConcurrentHashMap();
    /**
     * All reads and writes go through lock, except hasDevices. Re-putting an existing key keeps
     * its original position in iteration order.
     */
    private LinkedHashMap<String, DeviceItem> deviceItems = new LinkedHashMap<>();
    private ReentrantLock lock = new ReentrantLock();

    PlayStateMonitor playStateMonitor;

    private UpnpDeviceManager() {
        if (playStateMonitor == null) {
            playStateMonitor = new PlayStateMonitor(deviceItems);
            playStateMonitor.start();
        }
    }

    public static UpnpDeviceManager getInstance() {
        return instance;
    }

    /**
     * Only a master item whose devStatus.upnp_uuid equals strUuid is stored; anything else returns
     * silently with no notification.
     */
    public void addDeviceItemByUuid(String strUuid, DeviceItem deviceItem) {
        if (deviceItem == null)
            return;
        if (!deviceItem.pendSlave.contains("master"))
            return;
        if (!TextUtils.equals(deviceItem.devStatus.upnp_uuid, strUuid))
            return;

        String ip;
        lock.lock();
        boolean isContain = false;
        try {
            ip = deviceItem.IP;
            DeviceStateCache.isConnected(strUuid);
            // After conversion, the map key may differ from deviceItem.uuid, so later lookups by
            // the raw uuid depend on isSameDeviceName or containsDeviceItem's second check.
            if (AppConfig.convertUuid) {
                strUuid = DeviceHelper.getInstance().toUuidUrn(strUuid);

            }
            // This return happens inside the try, so the finally still unlocks, but neither device
            // notification after the block is sent.
            if (TextUtils.isEmpty(strUuid))
                return;
            if (AppConfig.clearOfflineFlag)
                deviceItem.bOfflineDevice = false;

            //设置设备的初始化配置状态
            SetupRecords.INSTANCE.saveInitialConfigState(deviceItem.uuid, deviceItem.devStatus.initialConfiguration);

            if (deviceItems.containsKey(strUuid)) {
                isContain = true;
                Logger2.e("UPnP", "WAUpnpDeviceManager:addDeviceItemByUuid:deviceName=" + deviceItem.ssidName + ":device exist");
            } else {
                Logger2.e("UPnP", "WAUpnpDeviceManager:addDeviceItemByUuid:deviceName=" + deviceItem.ssidName + ":device add");
            }
            // An existing entry is replaced, so a rediscovered device gets its fresh DeviceItem
            // while keeping its place in the list.
            deviceItems.put(strUuid, deviceItem);
            ipByUuid.put(deviceItem.uuid, deviceItem.IP);

            if (AppConfig.mapDevStatusUuid) {
                if (deviceItem.devStatus != null && !TextUtils.isEmpty(deviceItem.devStatus.uuid)) {
                    uuidByStatusUuid.put(deviceItem.devStatus.uuid, strUuid);
                }
            }

            if (AppConfig.rebootTestEnabled) {
                if (FragDevRebootUnitTest.isRebooting) {
                    Logger2.e("UPnP", "WAUpnpDeviceManager:addDeviceItemByUuid: RebootUnitTest Device Added");
                    EventRebootMessage message = new EventRebootMessage(ip, 4);
                    message.setUpnp_uuid(deviceItem.uuid);
                    EventBus.getDefault().post(message);
                    FragDevRebootUnitTest.isRebooting = false;
                }
            }

            if (AppConfig.onOffTestEnabled) {
                Logger2.e("UPnP", "WAUpnpDeviceManager:addDeviceItemByUuid: OnOffLineUnitTest Device Added");
                EventDevOnlineMessage message = new EventDevOnlineMessage();
                message.setDevIP(deviceItem.IP);
                message.setStatus(4);
                message.setUuid(deviceItem.uuid);
                EventBus.getDefault().post(message);
            }

            if (AppConfig.deviceRepairEnabled) {
                ErrorDeviceManager.getInstance().removeDevice(strUuid);
                DeviceRepairEvent event = new DeviceRepairEvent();
                event.setUuid(strUuid);
                EventBus.getDefault().post(event);
            }
        } finally {
            lock.unlock();
        }
        // The notifications are sent after the lock is released, so observers that query this
        // manager don't run while it is held. An added event is sent only for a new key, while an
        // updated event is sent every time.
        if (!isContain)
            RightFragObservable.getInstance().notifyDeviceAdded();

        RightFragObservable.getInstance().notifyDeviceUpdated(deviceItem.uuid);

    }

    public void clearDeviceItems() {
        lock.lock();
        try {
            deviceItems.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a snapshot copy, so callers can iterate it without holding the lock while devices
     * are added or removed.
     */
    public List<DeviceItem> getDeviceItems() {
        List<DeviceItem> list;
        lock.lock();
        try {
            list = new ArrayList<>();
            list.addAll(deviceItems.values());
        } finally {
            lock.unlock();
        }
        return list;
    }

    public int getDeviceCount() {
        lock.lock();
        try {
            int count = deviceItems.size();
            return count;
        } finally {
            lock.unlock();
        }
    }

    /**
     * When nothing matches, deviceItem is reset to null on every pass, so null is returned.
     */
    public DeviceItem findDeviceItemByIp(String strIp) {
        DeviceItem deviceItem = null;
        if (TextUtils.isEmpty(strIp))
            return null;
        lockDevices();

        Iterator<Map.Entry<String, DeviceItem>> iter = deviceItems.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DeviceItem> entry = iter.next();
            deviceItem = entry.getValue();
            if (TextUtils.equals(deviceItem.IP, strIp))
                break;
            deviceItem = null;
        }
        unlockDevices();
        return deviceItem;
    }

    /** The first device, in insertion order, shown under this name; null when none is. */
    public DeviceItem getDeviceItemByName(String name) {
        if (TextUtils.isEmpty(name))
            return null;
        lockDevices();
        try {
            for (DeviceItem deviceItem : deviceItems.values()) {
                if (TextUtils.equals(deviceItem.Name, name))
                    return deviceItem;
            }
            return null;
        } finally {
            unlockDevices();
        }
    }

    /**
     * Dashes are turned into colons on both sides and case is ignored, so "AA-BB-CC-DD-EE-FF"
     * matches "aa:bb:cc:dd:ee:ff". Items without a status or MAC are skipped.
     */
    public DeviceItem findDeviceItemByMac(String mac) {
        DeviceItem deviceItem = null;
        if (TextUtils.isEmpty(mac))
            return null;
        lockDevices();
        Iterator<Map.Entry<String, DeviceItem>> iter = deviceItems.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DeviceItem> entry = iter.next();
            deviceItem = entry.getValue();
            if (null != deviceItem.devStatus
                    && !TextUtils.isEmpty(deviceItem.devStatus.mac)
                    && deviceItem.devStatus.mac.replace("-", ":")
                    .equalsIgnoreCase(mac.replace("-", ":")))
                break;
            deviceItem = null;
        }
        unlockDevices();
        return deviceItem;
    }

    /**
     * If no stored key passes isSameDeviceName, the lookup falls back to an exact get on the given
     * string.
     */
    public DeviceItem getDeviceItemByUuid(String strUuid) {
        lock.lock();
        try {
            // use the stored key that refers to the same device, if any
            Set<Map.Entry<String, DeviceItem>> set = deviceItems.entrySet();

            for (Map.Entry<String, DeviceItem> entry : set) {
                String uuid = entry.getKey();
                if (DeviceHelper.getInstance().isSameDeviceName(strUuid, uuid)) {
                    strUuid = uuid;
                    break;
                }
            }

            return deviceItems.get(strUuid);
        } finally {
            lock.unlock();
        }
    }


    /**
     * Requires pendSlave to be exactly "master". Adding only checks that the string contains
     * "master", so items stored with other such values are left out here.
     */
    public List<DeviceItem> getMasterDeviceItems() {
        List<DeviceItem> list = new ArrayList<>();
        lock.lock();
        try {
            Iterator<DeviceItem> iter = deviceItems.values().iterator();
            while (iter.hasNext()) {
                DeviceItem deviceItem = iter.next();
                if (deviceItem.pendSlave.equals("master"))
                    list.add(deviceItem);
            }
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
            Collections.sort(list, new Comparator<DeviceItem>() {
                @Override
                public int compare(DeviceItem o1, DeviceItem o2) {
                    return o1.getSpeakerName().compareTo(o2.getSpeakerName());
                }
            });

        } finally {
            lock.unlock();
        }
        return list;
    }

    /**
     * The second check covers items stored under the urn form produced in addDeviceItemByUuid when
     * convertUuid is on.
     */
    public boolean containsDeviceItem(DeviceItem deviceItem) {
        lock.lock();
        try {
            if (deviceItems.containsKey(deviceItem.uuid))
                return true;
            return AppConfig.convertUuid && deviceItems.containsKey(DeviceHelper.getInstance().toUuidUrn(deviceItem.uuid));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the size without taking the lock.
     */
    public boolean hasDevices() {
        return deviceItems.size() > 0;
    }

    /**
     * The lock is reentrant, so a thread holding it can still call the other methods here. Every
     * call must be matched by unlockDevices on the same thread.
     */
    public void lockDevices() {
        lock.lock();
    }

    /**
     * This does nothing unless rebootTestEnabled is set. The cling device is fetched before
     * DeviceManager.removeDevice so it can still be unregistered afterwards.
     */
    public void removeAndUnregisterDevice(String uuid){
        if(AppConfig.rebootTestEnabled == false){
            return;
        }

        if(!StringUtils.isBlank(uuid)){
            lock.lock();
            try {
                // Removes only this exact key, without the isSameDeviceName matching that
                // removeDeviceItemByUuid uses.
                deviceItems.remove(uuid);
            } finally {
                lock.unlock();
            }
            DlnaServiceProviderPool.getInstance().removeDlnaHelper(uuid);
            org.teleal.cling.model.meta.Device device = DeviceManager.getInstance().getDevice(uuid);
            DeviceManager.getInstance().removeDevice(uuid);
            unregisterDevice(device);
        }
    }

    /**
     * Resolves the stored key the same way getDeviceItemByUuid does. If no key matches, the given
     * string is still tried as an exact key, but no removal notice is sent.
     */
    public void removeDeviceItemByUuid(String strUuid) {
        lock.lock();
        try {
            boolean isfind = false;
            DeviceItem deletedDevice = null;
            Iterator<Map.Entry<String, DeviceItem>> iter = deviceItems.entrySet().iterator();
            while (iter.hasNext()) {
                String uuid = (String) ((Map.Entry) iter.next()).getKey();
                if (DeviceHelper.getInstance().isSameDeviceName(strUuid, uuid)) {
                    Logger2.log("UPnP", "find removeDeviceItemByuuid:" + uuid);
                    strUuid = uuid;
                    isfind = true;
                    break;
                }
            }
            deletedDevice = deviceItems.remove(strUuid);
            // Both the resolved key and the item's own uuid are removed, because ipByUuid is
            // filled with DeviceItem.uuid, which can differ from the converted map key.
            ipByUuid.remove(strUuid);
            if (deletedDevice != null && deletedDevice.uuid != null)
                ipByUuid.remove(deletedDevice.uuid);

            if (AppConfig.mapDevStatusUuid) {
                if (deletedDevice != null && deletedDevice.devStatus != null && !TextUtils.isEmpty(deletedDevice.devStatus.uuid)) {
                    uuidByStatusUuid.remove(deletedDevice.devStatus.uuid);
                }
            }

            // Unlike the add notices, this one is sent while the lock is still held.
            if (isfind)
                RightFragObservable.getInstance().notifyDeviceRemoved();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes by exact key only and sends no notification.
     */
    public void removeDeviceItemExact(String strUuid) {
        lock.lock();
        try {
            DeviceItem deletedDevice = deviceItems.remove(strUuid);
            ipByUuid.remove(strUuid);

            if (AppConfig.mapDevStatusUuid) {
                if (deletedDevice != null && deletedDevice.devStatus != null && !TextUtils.isEmpty(deletedDevice.devStatus.uuid)) {
                    uuidByStatusUuid.remove(deletedDevice.devStatus.uuid);
                }
            }

        } finally {
            lock.unlock();
        }
    }

    public void stopPlayStateMonitor() {
        if (playStateMonitor != null) {
            playStateMonitor.requestStop();
        }
    }

    public void unlockDevices() {
        lock.unlock();
    }

    /**
     * Stores under deviceItem.uuid as given, with no upnp_uuid check, no urn conversion, no setup
     * record, no events and no notifications.
     */
    public void putDeviceItem(DeviceItem deviceItem) {
        if (deviceItem == null)
            return;
        if (!deviceItem.pendSlave.contains("master"))
            return;
        lock.lock();
        try {
            if (AppConfig.clearOfflineFlag)
                deviceItem.bOfflineDevice = false;
            deviceItems.put(deviceItem.uuid, deviceItem);
            ipByUuid.put(deviceItem.uuid, deviceItem.IP);

            if (AppConfig.mapDevStatusUuid) {
                if (deviceItem.devStatus != null && !TextUtils.isEmpty(deviceItem.devStatus.uuid)) {
                    uuidByStatusUuid.put(deviceItem.devStatus.uuid, deviceItem.uuid);
                }
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * The registry has separate overloads for local and remote devices, so the device is cast
     * before removal. A null or other device type leaves the registry untouched, and any exception
     * is printed and ignored.
     */
    private void unregisterDevice(Device device){
        Registry registry = WAApplication.instance.upnpManager.getRegistry();
        if(registry != null){
            try {
                if (device instanceof LocalDevice) {
                    registry.removeDevice((LocalDevice) device);
                } else if (device instanceof RemoteDevice) {
                    registry.removeDevice((RemoteDevice) device);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs for the life of the singleton unless requestStop is called.
     */
    private static class PlayStateMonitor extends Thread {
        private volatile boolean running = true;
        private LinkedHashMap deviceItems;

        public PlayStateMonitor(LinkedHashMap deviceItems) {
            this.deviceItems = deviceItems;
        }

        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    // Sleeps before each check, so the first state is published about eight
                    // seconds after start. An interrupt only cuts the current wait short.
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                updatePlayingState();
            }
        }

        /**
         * Works on a locked snapshot from getDeviceItems. Any single device reporting "PLAYING"
         * makes the whole app count as playing. The menu bar and notifier are updated on every
         * tick, even when nothing has changed.
         */
        private void updatePlayingState() {
            boolean isPlaying = false;
            Collection collection = UpnpDeviceManager.getInstance().getDeviceItems();
            DeviceItem[] wa_items = (DeviceItem[]) collection.toArray(new DeviceItem[]{});
            for (DeviceItem item : wa_items) {
                if (item == null) {
                    continue;
                }
                if (item.devInfoExt.getDlnaPlayStatus() != null && item.devInfoExt.getDlnaPlayStatus().equals("PLAYING")) {
                    isPlaying = true;
                    break;
                }
            }
            MenuSlideModel.getInstance().getMenuBar().setPlaying(isPlaying);
            if(isPlaying){
                PlayingStateNotifier.getInstance().onPlaying();
            }else{
                PlayingStateNotifier.getInstance().onNotPlaying();
            }
        }

        /**
         * The volatile flag is read after each sleep, so the thread can take up to eight more
         * seconds to finish.
         */
        public void requestStop() {
            running = false;
        }
    }

}
