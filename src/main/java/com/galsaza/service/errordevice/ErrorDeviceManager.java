/*
 * Keeps one process-wide registry of devices that were found but are offline, keyed by the
 * normalized uuid urn and kept in insertion order. addDevice marks the item offline and starts its
 * ErrorDeviceInfo. removeDevice stops that info, drops the device's SSDP entry when no other
 * manager still holds it, and tells the observer. A second map of removed uuids blocks any later
 * add of the same uuid. The query methods return only items whose info has isShowErrorDev set, and
 * getDevicesByNetwork also splits them by local subnet; every public method is synchronized on the
 * singleton, so map access is serialized.
 */
package com.galsaza.service.errordevice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.device.DeviceHelper;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.cloudRequest.model.CloudDeviceStates;
import com.galsaza.utils.device.IPUtils;
import logging.Logger2;
import org.teleal.cling.protocol.SsdpDeviceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ErrorDeviceManager {

    /**
     * Eager singleton built at class load, so getInstance never returns null.
     */
    private static ErrorDeviceManager instance = new ErrorDeviceManager();
    /**
     * Normalized uuid urn to ErrorDeviceInfo; insertion order is the order of every list returned
     * below.
     */
    private LinkedHashMap errorDevices = new LinkedHashMap<>();
    /**
     * Normalized uuid urn to the raw udn given; nothing in this class removes entries, so a uuid
     * recorded here is ignored by addDevice for as long as the singleton lives.
     */
    private LinkedHashMap removedDevices = new LinkedHashMap<>();
    public String name = "";
    private boolean scanDone = false;
    private boolean searchDone = false;
    private boolean paused = false;
    public boolean enabled = true;

    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private ErrorDeviceManager() {

    }

    public static ErrorDeviceManager getInstance() {
        return instance;
    }

    /**
     * Both maps are checked against the normalized key, so two spellings of one udn count as the
     * same device and the first item added wins. The passed DeviceItem is changed in place: it
     * gets a name from SSDP when it has none, is marked offline, and gets a group uuid.
     */
    public synchronized void addDevice(String udnuuid, DeviceItem mDeviceItem) {
        String uuid = DeviceHelper.getInstance().toUuidUrn(udnuuid);
        if(removedDevices == null) {
            removedDevices = new LinkedHashMap<>();
        }
        if (!removedDevices.containsKey(uuid)) {
            if (!errorDevices.containsKey(uuid)) {
                Logger2.e("MUZO-UI", "ErrorDeviceManager.add:" + udnuuid);
                ErrorDeviceInfo info = new ErrorDeviceInfo();
                if (TextUtils.isEmpty(mDeviceItem.Name))
                    mDeviceItem.Name = SsdpDeviceInfo.getInstance().getName(udnuuid);
                mDeviceItem.bOnlineDevice = false;
                mDeviceItem.pendSlave = "unkown";
                info.mDeviceItem = mDeviceItem;
                // The group uuid comes from the item's own uuid field, not from the udnuuid
                // argument.
                mDeviceItem.devStatus.uuid = DeviceHelper.getInstance().groupUuid(mDeviceItem.uuid);

                errorDevices.put(uuid, info);
                // Started only after the put, so the running info can already be found through
                // getDevice.
                info.execute();
            }
        }
    }

    public synchronized void addRemovedDevice(String udnuuid) {
        String uuid = DeviceHelper.getInstance().toUuidUrn(udnuuid);
        if(removedDevices == null) {
            removedDevices = new LinkedHashMap<>();
        }
        if (!removedDevices.containsKey(uuid)) {
            removedDevices.put(uuid, udnuuid);
            Logger2.e("MUZO-UI", "ErrorDeviceManager.addRemoveDevice:" + udnuuid);
        }
    }

    /**
     * Returns null when the uuid was never added or has been removed.
     */
    public synchronized DeviceItem getDevice(String udnuuid) {
        String uuid = DeviceHelper.getInstance().toUuidUrn(udnuuid);
        if (errorDevices.containsKey(uuid)) {
            ErrorDeviceInfo info = (ErrorDeviceInfo) errorDevices.get(uuid);
            Logger2.e("MUZO-UI", "ErrorDeviceManager.get:" + udnuuid);
            return info.mDeviceItem;
        }
        return null;
    }

    public synchronized List getShowingDevices() {
        List dis = new ArrayList<>();
        Collection<ErrorDeviceInfo> coll = errorDevices.values();
        Iterator<ErrorDeviceInfo> it = coll.iterator();
        while (it.hasNext()) {
            ErrorDeviceInfo info = it.next();
            // Only infos that set isShowErrorDev are listed; the others stay tracked but hidden.
            if (info.isShowErrorDev) {
                dis.add(info.mDeviceItem);
            }
        }
        return dis;
    }

    /**
     * 如果isLocal为true，返回apcli0网段与当前IP同一网段后的列表
     * 如果islocal为false,返回apcli0网段与当前IP不在同一网段后的列表
     * @param isLocal
     * @return
     */
    public synchronized List getDevicesByNetwork(boolean isLocal) {
        List dis = new ArrayList<>();
        Collection<ErrorDeviceInfo> coll = errorDevices.values();
        boolean hasOtherBox = false;
        try {
            Iterator<ErrorDeviceInfo> it = coll.iterator();
            ErrorDeviceInfo info;
            while (it.hasNext()) {
                info = it.next();
                // Items without a DeviceItem or without cloud state data are skipped, so they
                // never appear in either list.
                if(info.mDeviceItem == null)
                    continue;
                CloudDeviceStates deviceStates = info.mDeviceItem.cloudDeviceStates;
                if(deviceStates == null || deviceStates.getResult() == null
                        || deviceStates.getResult().getData() == null) {
                    continue;
                }
                // Reset on every call, so an item that is not picked as off-network ends with -1.
                info.mDeviceItem.otherNetwork = -1;
                //连接了ap的盒子，ip为apcli0
                String netIp = info.mDeviceItem.cloudDeviceStates.getResult().getData().getApcli0();
                if((TextUtils.isEmpty(netIp) || TextUtils.equals(netIp, "0.0.0.0"))) {
                    //没连接ap的盒子，ip为eth0
                    netIp = info.mDeviceItem.cloudDeviceStates.getResult().getData().getEth0();
                }
                if(TextUtils.isEmpty(netIp) || TextUtils.equals(netIp, "0.0.0.0")) {
                    netIp = info.mDeviceItem.IP;
                }
                if (info.isShowErrorDev) {
                    if(isLocal) {
                        if(!TextUtils.isEmpty(netIp) && IPUtils.isOnLocalSubnet(netIp)) {
                            dis.add(info.mDeviceItem);
                        }
                    } else {
                        if(!TextUtils.isEmpty(netIp) && !IPUtils.isOnLocalSubnet(netIp)) {
                            // The first off-subnet item in map order gets 1 and every later one
                            // gets 2; for example, three remote boxes give 1, 2, 2.
                            if(!hasOtherBox) {
                                info.mDeviceItem.otherNetwork = 1;
                                hasOtherBox = true;
                            } else {
                                info.mDeviceItem.otherNetwork = 2;
                            }
                            dis.add(info.mDeviceItem);
                        }
                    }
                }
            }
        } catch (Exception e) {}
        return dis;
    }

    public synchronized boolean isScanDone() {
        return scanDone;
    }

    public synchronized boolean isSearchDone() {
        return searchDone;
    }

    /**
     * Uses the same filter as getShowingDevices but stops at the first match.
     */
    public synchronized boolean hasShowingDevices() {
        if (errorDevices == null && errorDevices.size() <= 0)
            return false;
        Collection<ErrorDeviceInfo> coll = errorDevices.values();
        Iterator<ErrorDeviceInfo> it = coll.iterator();
        while (it.hasNext()) {
            ErrorDeviceInfo info = it.next();
            if (info.isShowErrorDev) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for an unknown uuid, so the observer is only told about devices that were
     * tracked here.
     */
    public synchronized void removeDevice(String udnuuid) {
        String uuid = DeviceHelper.getInstance().toUuidUrn(udnuuid);
        if (errorDevices.containsKey(uuid)) {
            ErrorDeviceInfo info = (ErrorDeviceInfo) errorDevices.remove(uuid);
            Logger2.e("MUZO-UI", "ErrorDeviceManager.remove:" + udnuuid);
            info.stop();
            if (UpnpDeviceManager.getInstance().getDeviceItemByUuid(udnuuid) == null
                    && WASlaveListDeviceManager.getInstance().getDeviceByUuid(udnuuid) == null) {
                SsdpDeviceInfo.getInstance().remove(udnuuid);
            }
            RightFragObservable.getInstance().notifyDeviceRemoved(udnuuid);
        }
    }

    /**
     * Scan and search flags only go from false to true; no method here resets them.
     */
    public synchronized void markScanDone() {
        scanDone = true;
    }

    public synchronized void markSearchDone() {
        searchDone = true;
    }

}
