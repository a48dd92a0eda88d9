/*
 * Turns an "IPSCAN_NOTIFY_DEVICE" broadcast into a UPnP device announcement. onReceive reads ip,
 * uuid, statUUID and mac from the intent and hands them to one of two probes. Each probe fetches
 * the device's properties over the network. A device goes on only if its project does not pass
 * IpScanHelper.isSupportedModel and its UPnP uuid is not already known to UpnpDeviceManager.
 * makeDeviceOnline then caches the entity and feeds the Cling router a synthesized SSDP search
 * response that appears to come from the device's own address.
 */
package com.galsaza.service.ipscan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.ipscan.entity.IPScanEntity;
import com.galsaza.service.UpnpDeviceManager;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

import net.melnonor.IpScanHelper;

import logging.Logger2;

public class IPScanReceiver extends BroadcastReceiver {
    private String buildResponse(IPScanEntity e) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("HTTP/1.1 200 OK\r\n");
        buffer.append("CACHE-CONTROL: max-age=1800\r\n");
        buffer.append("LOCATION: http://" + e.getIp() + ":59152/description.xml\r\n");
        buffer.append("SERVER: Linux/2.6.21 HTTPS 1.0\r\n");
        buffer.append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
        // The MAC header is written upper-cased and only when a MAC is known; otherwise the line
        // is left out entirely.
        if (!TextUtils.isEmpty(e.getMac())) {
            buffer.append("MAC: " + e.getMac().toUpperCase() + "\r\n");
        }
        // USN joins the UPnP uuid and the device type with '::', so the uuid set on the entity is
        // what identifies the device once the message is parsed.
        buffer.append("USN: " + e.getUuid() + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
        buffer.append("DEVICE-SOURCE: SSDP\r\n");
        // The empty line ends the header block; without it the message is not a complete
        // HTTP-style response.
        buffer.append("\r\n");
        return buffer.toString();
    }

    /**
     * Used when the intent carried both ip and uuid. The uuid, stat uuid and MAC from the intent
     * are overwritten with the values the device itself reports before it is announced.
     */
    private void probeEntity(IPScanEntity e) {
        if (TextUtils.isEmpty(e.getIp())) return;
        DeviceSettingAction.fetchDeviceProperty(e.getIp(), true, new DeviceSettingAction.PropertyCallback() {
                @Override
                public void onSuccess(String jsonRsp, DeviceProperty ext) {
                    // Devices whose project passes isSupportedModel are left alone here. So is any
                    // uuid the UPnP device manager already holds, which keeps a known device from
                    // being announced twice.
                    if (IpScanHelper.isSupportedModel(ext.project)) return;
                    if (!TextUtils.isEmpty(ext.upnp_uuid) && UpnpDeviceManager.getInstance().getDeviceItemByUuid(ext.upnp_uuid) == null) {
                        e.setUuid(ext.upnp_uuid);
                        e.setStatUUID(ext.uuid);
                        e.setMac(ext.mac);
                        makeDeviceOnline(e);
                    }
                }

                // A failed property fetch is dropped, so the device simply stays unannounced.
                @Override
                public void onFailure(Throwable error) {
                }
            });
    }

    /**
     * Unlike probeEntity, this also requires the reported upnp_uuid to contain the text "uuid",
     * and it builds a fresh entity from the reply alone.
     */
    private void probeAddress(String ip) {
        // An empty ip reaches here whenever the broadcast had none, and it ends the probe without
        // a request.
        if (TextUtils.isEmpty(ip)) return;
        DeviceSettingAction.fetchDeviceProperty(ip, true, new DeviceSettingAction.PropertyCallback() {
                @Override
                public void onSuccess(String jsonRsp, DeviceProperty ext) {
                    if (IpScanHelper.isSupportedModel(ext.project)) return;
                    if (!TextUtils.isEmpty(ext.upnp_uuid) 
                        && ext.upnp_uuid.contains("uuid")
                        && UpnpDeviceManager.getInstance().getDeviceItemByUuid(ext.upnp_uuid) == null) {
                        IPScanEntity e = new IPScanEntity(ip, ext.upnp_uuid, ext.uuid, ext.mac);
                        makeDeviceOnline(e);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
    }

    private void makeDeviceOnline(IPScanEntity e) {
        if (TextUtils.isEmpty(e.getUuid())) return;
        // The entity is cached by uuid before the UPnP service checks, so it is recorded even when
        // no service or router is available to take the announcement.
        IpScanHelper.cache.put(e.getUuid(), e);
        AndroidUpnpService aus = WAApplication.instance.upnpService;
        if (aus == null) return;
        UpnpService us = aus.get();
        if (us == null) return;
        Router router = us.getRouter();
        if (router == null) return;
        //构造一个SSDP协议回报包，模拟其上线
        String aliveMsg = buildResponse(e);
        DatagramPacket pack = new DatagramPacket(aliveMsg.getBytes(), aliveMsg.getBytes().length); 
        DatagramProcessor processor = new DatagramProcessorImpl(); 
        try {
            Logger2.e("IPSCAN", "makeDeviceOnline: " + e.getIp() + " " + e.getUuid());
            // The parsed packet is given the device's address as its sender, so the router handles
            // it like a search response received from that device.
            router.received(processor.read(InetAddress.getByName(e.getIp()), pack));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } catch (java.lang.AssertionError ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        if (action.equals("IPSCAN_NOTIFY_DEVICE")) {
            String ip = intent.getStringExtra("ip");
            String uuid = intent.getStringExtra("uuid");
            String statUUID = intent.getStringExtra("statUUID");
            String mac = intent.getStringExtra("mac");
            // A missing ip or uuid sends the address to probeAddress; only with both present is
            // the intent's data kept in an entity.
            if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(uuid)) {
                probeAddress(ip);
            } else {
                IPScanEntity e = new IPScanEntity(ip, uuid, statUUID, mac);
                probeEntity(e);
            }
        }
    }
}
