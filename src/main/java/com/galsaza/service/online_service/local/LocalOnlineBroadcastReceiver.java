package com.galsaza.service.online_service.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.IPCacheItem;
import com.galsaza.utils.device.IPCacheUtil;

import logging.Logger2;

/**
 * "LOCAL_ONLINE_NOTIFY_DEVICE": a device just set up announced its uuid and ip. The address goes
 * into the IP cache (so discovery can match the device to it) and the UPnP search is restarted to
 * find the device now.
 */
public class LocalOnlineBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String uuid = intent.getStringExtra("uuid");
        String ip = intent.getStringExtra("ip");
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(ip)) {
            return;
        }
        Logger2.info("UPnP", "LocalOnlineBroadcastReceiver: uuid=" + uuid + ", ip=" + ip);
        IPCacheItem item = IPCacheUtil.INSTANCE.getItem(uuid);
        if (item != null) {
            item.setIp(ip);
        } else {
            IPCacheUtil.INSTANCE.save(new IPCacheItem(ip, uuid, uuid, "", "", ""));
        }
        if (WAApplication.instance != null) {
            WAApplication.instance.startUpnpSearchTimer();
        }
    }
}
