/*
 * Binds the application to the cling AndroidUpnpServiceImpl and exposes its control point and
 * registry once connected. bindUpnpService starts the bind. The ServiceConnection below stores the
 * service, publishes it on WAApplication.instance, registers the listener and runs a first search.
 * Until onServiceConnected runs, the getters return null and executeUpnpSearch only logs.
 * setRegistryListener has to be called before the connection completes for the listener to be
 * registered.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galsaza.app.WAApplication;

import logging.Logger2;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class UpnpServiceConnector {
	Application	application;
    public UpnpServiceConnector(Application app)
	{
    	this.application = app;
	}
    
    public void executeUpnpSearch()
    {
        if (null == upnpService)
        {
        	Logger2.error("UPnP", "UpnpSearchTemplate:executeUpnpSearch upnpService == null");
            return;
        }
        upnpService.getControlPoint().search();
    }

    public ControlPoint getControlPoint()
    {
    	if (upnpService != null)
    	{
    		return upnpService.getControlPoint();
    	}
        return null;
    }

    public org.teleal.cling.registry.Registry getRegistry() 
    {
    	if (upnpService != null)
    	{
    		return upnpService.getRegistry();
    	}
        return null;
    }    
    
    public AndroidUpnpService getUpnpService() {
		return upnpService;
	}

	/**
	 * Set only in onServiceConnected; unbindUpnpService does nothing while it is false.
	 */
	private boolean bound = false;
    
    public boolean bindUpnpService()
    {
    	// Sets the device timeout before binding so the service picks up the application's search
    	// timeout. The cast requires the Application to be a WAApplication.
    	AndroidUpnpServiceImpl.setDeviceTimeout(((WAApplication)application).getSearchTimeout());
        Intent intent = new Intent(application, AndroidUpnpServiceImpl.class);
        // Only reports whether the bind request was accepted; the service object arrives later
        // through serviceConnection.
        boolean bResult = application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        return bResult;
    }
    
    private RegistryListener registryListener;  
    public void setRegistryListener(RegistryListener  registryListener)
    {
		this.registryListener = registryListener;
    }
    
    public void unbindUpnpService()
    {
 		if (bound)
		{
			if (serviceConnection != null)
			{
				 if (upnpService != null && registryListener != null)
				 {
					 upnpService.getRegistry().removeListener(registryListener);
				 }
				 // Cleared before unbinding, so the getters return null right after this call.
				 upnpService = null;
				 application.unbindService(serviceConnection);
		         bound = false;
			}
		}
		Logger2.info("UPnP", "UpnpSearchTemplate:onServiceConnected 停止发送UpnpSearch搜索请求.");      
    }
    
    private AndroidUpnpService upnpService;

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // A binder that is not an AndroidUpnpService is ignored, and bound stays false.
            if (service == null || !(service instanceof AndroidUpnpService))
                return;
            
            upnpService = (AndroidUpnpService) service;

            WAApplication.instance.upnpService = upnpService;

            // 注册
            upnpService.getRegistry().addListener(registryListener);
            upnpService.getControlPoint().search();

            bound = true;

			Logger2.info("UPnP", "UpnpSearchTemplate:onServiceConnected: UPnP Service Connected ----");
        }

        public void onServiceDisconnected(ComponentName className)
        {
        	if (upnpService != null && registryListener != null)
        	{
        		upnpService.getRegistry().removeListener(registryListener);
        	}

            // bound is left unchanged here, so a later unbindUpnpService still unbinds.
            upnpService = null;

            Logger2.info("UPnP", "UpnpSearchTemplate:onServiceDisconnected UPNPSearch服务断开连接");
        }
    };
}
