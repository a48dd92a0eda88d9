package com.galsaza.service;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.FirmwareUpdateHelper;

import app.device.DeviceHelper;
import config.AppConfig;
import logging.Logger2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton map of online devices keyed by uuid URN. refreshDeviceList splits these into masters,
 * kept here and in UpnpDeviceManager, and slaves, kept in WASlaveListDeviceManager.
 */
public class WAOnlineDeviceListManager {
	/**
	 * 设备列表,依据uuid来区分设备
	 */
	private LinkedHashMap deviceItems = new LinkedHashMap();

    /**
     * Callers can also hold this lock through lock() and unlock(). It is reentrant, so methods
     * here still work while a caller holds it.
     */
    private ReentrantLock lock = new ReentrantLock();

	/**
	 * 只存在一个实例
	 */
	private static WAOnlineDeviceListManager instance = new WAOnlineDeviceListManager();

	/**
	 * 获得只存在的一个实例
	 * 
	 * @return 单实例WAOnlineDeviceListManager
	 */
	public static WAOnlineDeviceListManager getInstance() {
		return instance;
	}
	
	public void addDeviceItemByUuid(String uuid, DeviceItem item) {
		lock();

		try {
			// Keys are normalised with toUuidUrn, and an id that normalises to empty is not
			// stored. Exceptions are swallowed, but the lock is still released.
			String finalUuid = DeviceHelper.getInstance().toUuidUrn(uuid);
			if (TextUtils.isEmpty(finalUuid)) {
				return;
			}
			Logger2.e("UPnP", "WAOnlineDeviceListManager:addDeviceItemByUuid: " + finalUuid);
			deviceItems.put(finalUuid, item);
		}
		catch (Exception e) {}
		finally
		{
			unlock();
		}
	}
	
	public void refreshDeviceList()
	{
		lock();
		try {
			// With no online device there is nothing to regroup, and WASlaveListDeviceManager is left
			// untouched.
			if (deviceItems == null || deviceItems.size() == 0)
				return;

			List<DeviceItem> onlineItems = new ArrayList<DeviceItem>();
			onlineItems.addAll(deviceItems.values());

			// slaves reported in the slave list of each online master
			List<DeviceItem> slaveItems = new ArrayList<DeviceItem>();

			for (DeviceItem masterItem : onlineItems) {
				List<DeviceItem> items = DeviceHelper.getInstance().parseSlaveDevices(masterItem.slaveListJson);
				if(items == null)
					continue;

				for (DeviceItem item : items)
				{
					// Each slave reported by a master is tagged with that master's uuid as Router
					// and master_uuid, and with group 1.
					item.Router = masterItem.uuid;
					item.devStatus.master_uuid = item.Router;
					item.devStatus.group = 1;
					slaveItems.add(item);
				}
			}

			List<DeviceItem> sorted = WASlaveListDeviceManager.getInstance().getSortedDevices();

			List<DeviceItem> addOline = new ArrayList<DeviceItem>();
			for (DeviceItem userSelected : slaveItems) {
				String secondItemUuid = userSelected.uuid;

				boolean isFound = false;
				// A slave already in WASlaveListDeviceManager keeps its stored object and only takes the fresh
				// volume, channel and wmrm_version. An unknown slave is added as parsed.
				for (DeviceItem firstItem : sorted) {
					String firstItemUuid = firstItem.uuid;
					if (DeviceHelper.getInstance().isSameDeviceName(secondItemUuid, firstItemUuid)) {
						isFound = true;
						firstItem.devInfoExt.setDlnaCurrentVolume(userSelected.devInfoExt.getDlnaCurrentVolume());
						firstItem.devInfoExt.setDlnaChannel(userSelected.devInfoExt.getDlnaChannel());

						firstItem.devStatus.wmrm_version = userSelected.devStatus.wmrm_version;
						addOline.add(firstItem);
						break;
					}
				}

				if (!isFound) {
					addOline.add(userSelected);
				}
			}

			// WASlaveListDeviceManager is rebuilt from scratch unless KEEP_SLAVE_DEVICES is on and the network
			// check has run.
			if (!AppConfig.KEEP_SLAVE_DEVICES || !WAApplication.isNetworkChecked) {
				WASlaveListDeviceManager.getInstance().clear();
			}
			for (DeviceItem item : addOline)
			{
				WASlaveListDeviceManager.getInstance().addDeviceItemByUuid(item.uuid, item);
			}

			for (DeviceItem item : onlineItems)
			{
				String secondItemUuid = item.uuid;

				boolean isAdded = false;
				// An online device found in some master's slave list becomes a slave. It copies
				// routing, IP, channel and volume from that entry and moves from UpnpDeviceManager
				// to WASlaveListDeviceManager.
				for (DeviceItem item2 : addOline) {
					String firstItemUuid = item2.uuid;
					if (DeviceHelper.getInstance().isSameDeviceName(secondItemUuid, firstItemUuid)) {
						item.Router = item2.Router;
						item.devStatus.master_uuid = item2.devStatus.master_uuid;
						item.IP = item2.IP;
						item.devStatus.apcli0 = item2.IP;
						item.devStatus.group = 1;
						item.devInfoExt.setDlnaChannel(item2.devInfoExt.getDlnaChannel());

						item.devInfoExt.setDlnaCurrentVolume(item2.devInfoExt.getDlnaCurrentVolume());

						item.devStatus.wmrm_version = item2.devStatus.wmrm_version;
						item.pendSlave = "slave";
						this.deviceItems.put(DeviceHelper.getInstance().toUuidUrn(item.uuid), item);
						UpnpDeviceManager.getInstance().removeDeviceItemByUuid(secondItemUuid);
						WASlaveListDeviceManager.getInstance().addDeviceItemByUuid(secondItemUuid, item);
						isAdded = true;
						break;
					}
				}

				// Any other online device is a master: group 0 and an empty Router. It moves out
				// of WASlaveListDeviceManager into UpnpDeviceManager.
				if (!isAdded) {
					item.pendSlave = "master";
					item.Router = "";
					item.devStatus.master_uuid = item.Router;
					item.devStatus.group = 0;
					this.deviceItems.put(DeviceHelper.getInstance().toUuidUrn(item.uuid), item);
					WASlaveListDeviceManager.getInstance().removeDeviceItemByUuid(secondItemUuid);
					Logger2.e("UPnP", "WAOnlineDeviceListManager:WAUpnpDeviceManager.addDeviceItemByUuid"+item.uuid);
					UpnpDeviceManager.getInstance().addDeviceItemByUuid(secondItemUuid,item);
				}
			}
		}
		finally {
			// Runs on every exit, including the early return for an empty map.
			FirmwareUpdateHelper.updateOldDevices();
			unlock();
		}
	}
	
	public int size()
	{
		lock.lock();
		try
		{
			return deviceItems.size();
		}
		finally {
            lock.unlock();
        }
	}
	
	public DeviceItem getDeviceItem(String uuid)
	{
		lock();
		try
		{
			// The first key that isSameDeviceName matches is used, so differently formatted uuids
			// still resolve. Without a match the raw uuid is looked up.
			for (Object key : deviceItems.entrySet()) 
			{
				Map.Entry entry = (Map.Entry)key;
				String uuid2 = (String)entry.getKey();
				if (DeviceHelper.getInstance().isSameDeviceName(uuid, uuid2))
				{
					uuid = uuid2;
					break;
				}
			}
			
			DeviceItem item = (DeviceItem)deviceItems.get(uuid);	
			return item;
		}
		finally {
            unlock();
        }
	}
	
	public void lock() {
		lock.lock();
	}
	
	public void removeDeviceItem(String uuid)
	{
		lock();
		try
		{
			for (Object key : deviceItems.entrySet()) 
			{
				Map.Entry entry = (Map.Entry)key;
				String uuid2 = (String)entry.getKey();
				if (DeviceHelper.getInstance().isSameDeviceName(uuid, uuid2))
				{
					uuid = uuid2;
					break;
				}
			}
			DeviceItem item = (DeviceItem)deviceItems.remove(uuid);	
		}
		finally {
            unlock();
        }
	}

	public void unlock() {
		lock.unlock();
	}

}
