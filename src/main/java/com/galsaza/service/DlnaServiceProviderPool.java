/*
 * Process-wide registry of DeviceService helpers, keyed by device name and kept in insertion
 * order. Every method is synchronized on the single instance, so adding, looking up, starting,
 * stopping and removing never interleave. A helper is started when first added, and stopped when
 * it is removed or the pool is cleared. startServiceProvider and stopServiceProvider toggle an
 * existing entry without changing membership.
 */
package com.galsaza.service;

import java.util.Collection;
import java.util.LinkedHashMap;

import logging.Logger2;

public class DlnaServiceProviderPool {
	


	private static DlnaServiceProviderPool instance = new DlnaServiceProviderPool();

	public static DlnaServiceProviderPool getInstance()
	{
		return instance;
	}

	LinkedHashMap dlnaHelpers = new LinkedHashMap();
		
	private DlnaServiceProviderPool()
	{
		
	}


	public synchronized void addDlnaHelper(String devName, DeviceService helper)
	{
		// A duplicate name is ignored: the new helper is neither stored nor started, and the
		// existing one stays.
		if(dlnaHelpers.containsKey(devName))
			return;
		
		Logger2.i("MUZO-UI", "DlnaServiceProviderPool.addDlnaHelper:"+devName);
		dlnaHelpers.put(devName, helper);
		helper.start();
	}

	public synchronized void clearPool()
	{
		// Every stored helper is stopped before the map is emptied.
		for(Object obj : dlnaHelpers.values())
		{
			DeviceService helper =  (DeviceService)obj;
			helper.stop();
		}
		
		Logger2.i("MUZO-UI", "DlnaServiceProviderPool.clearPool");
		dlnaHelpers.clear();
	}
		
	public synchronized DeviceService getDlnaHelper(String devName)
	{
		if(dlnaHelpers.containsKey(devName))
		{
			return (DeviceService)dlnaHelpers.get(devName);
		}
		
		// Null for an unknown name.
		return null;
	}

	public synchronized void removeDlnaHelper(String devName)
	{
		if(!dlnaHelpers.containsKey(devName))
			return;
		
		DeviceService helper = (DeviceService)dlnaHelpers.remove(devName);
		if(helper != null)
		{
			Logger2.i("MUZO-UI", "DlnaServiceProviderPool.removeDlnaHelper:"+devName);
			helper.stop();
		}
	}

	public synchronized void startServiceProvider(String devName)
	{
		if(!dlnaHelpers.containsKey(devName))
			return;
		
		DeviceService helper = (DeviceService)dlnaHelpers.get(devName);
		if(helper != null)
		{
			Logger2.i("MUZO-UI", "DlnaServiceProviderPool.startServiceProvider:"+devName);
			helper.start();
		}
	}

	public synchronized void stopServiceProvider(String devName)
	{
		if(!dlnaHelpers.containsKey(devName))
			return;
		
		DeviceService helper = (DeviceService)dlnaHelpers.get(devName);
		if(helper != null)
		{
			Logger2.i("MUZO-UI", "DlnaServiceProviderPool.stopServiceProvider:"+devName);
			helper.stop();
		}
	}
	
}
