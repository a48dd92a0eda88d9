/*
 * Singleton store of slave devices keyed by uuid, kept in insertion order and guarded by one
 * ReentrantLock. Adding a new key or removing an existing one notifies RightFragObservable. Adding
 * also clears the device from ErrorDeviceManager and posts a DeviceRepairEvent when
 * AppConfig.DEVICE_REPAIR is on. Lookups match keys through DeviceHelper.isSameDeviceName rather
 * than exact equality, so callers may pass a uuid in a different form from the stored key.
 * Related-device queries find slaves whose Router or devStatus.master_uuid names the given master.
 */
package com.galsaza.service;

import android.text.TextUtils;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.errordevice.ErrorDeviceManager;
import com.galsaza.view.pagesmsccontent.devicerepair.DeviceRepairEvent;

import app.device.DeviceHelper;
import config.AppConfig;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class WASlaveListDeviceManager {
	
	/**
	 * 设备列表,依据uuid来区分设备
	 */
	private LinkedHashMap slaveDevices = new LinkedHashMap();

	/**
	 * 只存在一个实例
	 */
	private static WASlaveListDeviceManager instance = new WASlaveListDeviceManager();

	/**
	 * 获得只存在的一个实例
	 * 
	 * @return 单实例DeviceStore
	 */
	public static WASlaveListDeviceManager getInstance() {
		return instance;
	}

    private ReentrantLock lock = new ReentrantLock();

	private WASlaveListDeviceManager() {
	}

	public void unlock() {
		lock.unlock();
	}

	/**
	 * With AppConfig.UUID_AS_URN on, the key is first normalized by toUuidUrn. An empty key
	 * returns before anything is stored, notified or repaired. An existing key is overwritten and
	 * does not trigger the added notification.
	 */
	public void addDeviceItemByUuid(String obtainedUuid, DeviceItem item) {
        lock.lock();
		boolean isFound = false;

		try {

			if (AppConfig.UUID_AS_URN) {
				obtainedUuid = DeviceHelper.getInstance().toUuidUrn(obtainedUuid);
			}
			if (TextUtils.isEmpty(obtainedUuid)) {
				return;
			}

			if (slaveDevices.containsKey(obtainedUuid)) {
				isFound = true;
				Logger2.e("UPnP","WASlaveListDeviceManager:addDeviceItemByuuid: update slave into upnpDevices "+item.ssidName+", uuid-> " + obtainedUuid+", slave "+item.pendSlave);
			} else {
				Logger2.e("UPnP","WASlaveListDeviceManager:addDeviceItemByuuid: add slave into upnpDevices "+item.ssidName+", uuid-> " + obtainedUuid+", slave "+item.pendSlave);
			}

			slaveDevices.put(obtainedUuid, item);
		} finally {
            lock.unlock();
        }

		// The notification and repair steps run after the lock has been released.
		if(!isFound) {
			// 侧面列表有更新
			RightFragObservable.getInstance().notifyDeviceAdded();
		}

		// Runs for updates as well as new entries, and uses the normalized key.
		if (AppConfig.DEVICE_REPAIR) {
			ErrorDeviceManager.getInstance().removeDevice(obtainedUuid);
			DeviceRepairEvent deviceRepairEvent = new DeviceRepairEvent();
			deviceRepairEvent.setUuid(obtainedUuid);
			EventBus.getDefault().post(deviceRepairEvent);
		}

	}
	
	/**
	 * Empties the store without notifying RightFragObservable.
	 */
	public void clear()
	{
		lock.lock();
		try {
			slaveDevices.clear();
		}
		finally {
            lock.unlock();
        }
	}

    /**
     * Returns a new list of slaves whose Router or master_uuid matches masterName. It is sorted by
     * speaker name with String.compareTo, so the order is case-sensitive.
     */
    public List getRelatedDevices(String masterName)
    {
        List devList;
        try {
            devList = new ArrayList();
            lock.lock();
            Iterator devIter = slaveDevices.values().iterator();
            while (devIter.hasNext())
            {
                DeviceItem devItem = (DeviceItem) devIter.next();
                if (DeviceHelper.getInstance().isSameDeviceName(devItem.Router, masterName) || (devItem.devStatus != null && DeviceHelper.getInstance().isSameDeviceName(devItem.devStatus.master_uuid, masterName)))
                {
					devList.add(devItem);
                }
            }

			Collections.sort(devList, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					String name1 = ((DeviceItem) lhs).getSpeakerName();
					String name2 = ((DeviceItem) rhs).getSpeakerName();
					return name1.compareTo(name2);
				}
			});
		} finally {
            lock.unlock();
        }
        return devList;
    }

	public int size()
	{
		lock.lock();
		try
		{
			return slaveDevices.size();
		}
		finally {
            lock.unlock();
        }
	}
	
	/**
	 * Exact IP match via TextUtils.equals; the first match in insertion order wins. With no match
	 * it looks up an empty key, which addDeviceItemByUuid never stores, so it returns null.
	 */
	public DeviceItem getDeviceByIp(String slaveIP){
		try {
			lock.lock();
			String masterUuid = "";
			Collection values = slaveDevices.entrySet();
			Iterator it = values.iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry) it.next();
				if(TextUtils.equals(((DeviceItem)entry.getValue()).IP, slaveIP)){
					masterUuid = (String) entry.getKey();
					break;
				}
			}
			return (DeviceItem) slaveDevices.get(masterUuid);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Ignores case and treats '-' and ':' as the same separator, so "AA-BB-01" matches "aa:bb:01".
	 * An empty or null input returns null without taking the lock.
	 */
	public DeviceItem getDeviceByMac(String slaveMac){
		DeviceItem dev = null;

		if(TextUtils.isEmpty(slaveMac)){
			return dev;
		}

		lock.lock();
		for (Object key : slaveDevices.entrySet()) {
            Map.Entry entry = (Map.Entry) key;
            DeviceItem devInfo = (DeviceItem) entry.getValue();
			if(devInfo.devStatus != null && !TextUtils.isEmpty(devInfo.devStatus.mac) && devInfo.devStatus.mac.replace("-", ":").equalsIgnoreCase(slaveMac.replace("-", ":"))) {
                dev = devInfo;
                break;
            }
		}
		lock.unlock();
		return dev;
	}

	/**
	 * First resolves the caller's uuid to a stored key via isSameDeviceName. If nothing matched,
	 * it falls back to an exact get with the original string.
	 */
	public DeviceItem getDeviceByUuid(String uuid)
	{
		try {
			DeviceItem item;
			lock.lock();
			for (Object key : slaveDevices.entrySet()) 
			{
				Map.Entry entry = (Map.Entry)key;
				String uuid2 = (String)entry.getKey();
				if (DeviceHelper.getInstance().isSameDeviceName(uuid, uuid2))
				{
					uuid = uuid2;
					break;
				}
			}
			item = (DeviceItem)slaveDevices.get(uuid);	
			return item;
		}
		finally {
            lock.unlock();
        }
	}

	/**
	 * Returns a new list of all slaves sorted by speaker name, or an empty list when the store is
	 * empty.
	 */
	public List getSortedDevices() {
		List sort = new ArrayList();
		try {
			lock.lock();
			Collection devices = slaveDevices.values();
			
			if (devices != null && devices.size() != 0)
			{				
				Iterator devItera = devices.iterator();
			    while  (devItera.hasNext()) 
			    {  
			    	DeviceItem devItem = (DeviceItem)(devItera.next());
			    	sort.add(devItem);
			    }
				Collections.sort(sort,new Comparator(){
					@Override
					public int compare(Object lhs, Object rhs) {
						String name1=((DeviceItem) lhs).getSpeakerName();
						String name2=((DeviceItem) rhs).getSpeakerName();
						return name1.compareTo(name2);
					}
				});
			}
		} finally {
            lock.unlock();
        }
		return sort;
    }

    /**
     * Same filter and sort as getRelatedDevices.
     */
    public List getRelatedDevicesSorted(String masterName)
    {
        List devList;
        try {
			devList = new ArrayList();
			lock.lock();
			Iterator devIter = slaveDevices.values().iterator();
			while (devIter.hasNext())
			{
				DeviceItem devItem = (DeviceItem) devIter.next();
				if (DeviceHelper.getInstance().isSameDeviceName(devItem.Router, masterName) || (devItem.devStatus != null && DeviceHelper.getInstance().isSameDeviceName(devItem.devStatus.master_uuid, masterName)))
				{
					devList.add(devItem);
				}
			}
			Collections.sort(devList,new Comparator(){
				@Override
				public int compare(Object lhs, Object rhs) {
					String name1=((DeviceItem) lhs).getSpeakerName();
					String name2=((DeviceItem) rhs).getSpeakerName();
					return name1.compareTo(name2);
				}
			});
        } finally {
            lock.unlock();
        }
        return devList;
    }

	/**
	 * Returns the map's live values view rather than a copy, so it reflects later changes to the
	 * store.
	 */
	public Collection getDeviceValues() {
		lock.lock();
		try
		{
			return slaveDevices.values();
		}
		finally {
            lock.unlock();
        }
	}
	
	/**
	 * True if any stored key matches uuid under isSameDeviceName.
	 */
	public boolean containsDevice(String uuid)
	{
		try {
			lock.lock();
			boolean hasDevice = false;
			for (Object key : slaveDevices.entrySet()) 
			{
				Map.Entry entry = (Map.Entry)key;
				String uuid2 = (String)entry.getKey();
				if (DeviceHelper.getInstance().isSameDeviceName(uuid, uuid2))
				{
					hasDevice = true;
					break;
				}
			}
			return hasDevice;
		}
		finally {
            lock.unlock();
        }
	}

	/**
	 * Same master match as getRelatedDevices, stopping at the first hit.
	 */
	public boolean hasRelatedDevice(String masterName){
		try {
			lock.lock();
			boolean hasDevice = false;

			Iterator devIter = slaveDevices.values().iterator();
			while (devIter.hasNext())
			{
				DeviceItem devItem = (DeviceItem) devIter.next();
				if (DeviceHelper.getInstance().isSameDeviceName(devItem.Router, masterName) || (devItem.devStatus != null && DeviceHelper.getInstance().isSameDeviceName(devItem.devStatus.master_uuid, masterName))){
					hasDevice = true;
					break;
				}
			}

			return hasDevice;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Public lock and unlock pair for callers that need several calls under one hold. The lock is
	 * reentrant, so the methods here can still take it inside that hold.
	 */
	public void lock() {
		lock.lock();
	}
	
	/**
	 * Resolves the key like getDeviceByUuid. It notifies only when an entry was actually removed,
	 * and does so while still holding the lock, unlike addDeviceItemByUuid.
	 */
	public void removeDeviceItemByUuid(String uuid) {
		lock.lock();
		try {
			for (Object key : slaveDevices.entrySet()) {
				Map.Entry entry = (Map.Entry)key;
				String uuid2 = (String)entry.getKey();
				if (DeviceHelper.getInstance().isSameDeviceName(uuid, uuid2))
				{
					uuid = uuid2;
					break;
				}
			}
			boolean isRemove = false;
			if (slaveDevices.containsKey(uuid)) {
				isRemove = true;
				slaveDevices.remove(uuid);
				Logger2.e("UPnP", "WASlaveListDeviceManager:removeDeviceItemByuuid: remove slave into upnpDevices " + " , uuid-> " + uuid);
			}
		    if(isRemove) {
                // 侧面列表有更新
                RightFragObservable.getInstance().notifyDeviceRemoved();
            }
		}
		finally {
            lock.unlock();
        }
	}

	/**
	 * Collects the matches first, then removes each one through removeDeviceItemByUuid. The map is
	 * therefore never modified while it is being iterated, and each removal locks and notifies on
	 * its own.
	 */
	public void removeRelatedDevices(String masterName){
		List devList = getRelatedDevicesSorted(masterName);
		if (devList != null && devList.size() != 0) {
			for (int i=0;i<devList.size();i++){
				DeviceItem devItem = (DeviceItem) devList.get(i);
				removeDeviceItemByUuid(devItem.uuid);
			}
		}
	}
}
