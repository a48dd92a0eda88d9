package com.galsaza.service;

import java.net.MalformedURLException;
import java.net.URL;

import org.teleal.cling.model.meta.Device;

public abstract class DeviceHostUtils {

    /**
     * Returns "" for a null device, a null getIdentity() or a string that does not parse as a URL.
     */
    public static String getHostFromDevice(Device device) {
    	String ret = "";
    	
    	if(device==null)
    		return ret;
    	
    	if(device.getIdentity()==null)
    		return ret;
    	
    	String descripUrlString = device.getIdentity().toString();
    	if(descripUrlString.contains("Descriptor"))
    	{
    		// "Descriptor" is 10 characters long, so adding 11 also drops the one character after
    		// it. The remainder must parse as a URL.
    		int index = descripUrlString.indexOf("Descriptor");
    		index += 11;
    		
    		descripUrlString = descripUrlString.substring(index);
    	}

    	try {
			URL decripUrl = new URL(descripUrlString);
			ret = decripUrl.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			
		}
    	
    	return ret;
    }
}
