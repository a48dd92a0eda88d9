package online;

import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;
import com.galsaza.service.online_service.plex.LPPlexDevice;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bonjour.BonjourServiceInfo;
import logging.Logger2;
import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;

/**
 * The devices found outside SSDP (mDNS/NSD, the ARP cache, the cloud search, USB media servers),
 * kept by uuid. Adding one announces it to the UPnP stack as an SSDP answer from its address, so
 * it is then described and listed like a device that answered the search itself.
 */
public class OnlineDeviceRepository {

    private static final OnlineDeviceRepository instance = new OnlineDeviceRepository();
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    private final Map<String, OnlineResolvedServiceInfoItem> items = new ConcurrentHashMap<>();

    public static OnlineDeviceRepository getInstance() {
        return instance;
    }

    /** An NSD answer as an item: address, port, name, type, and the uuid and security of its TXT record. */
    public OnlineResolvedServiceInfoItem toOnlineItem(NsdServiceInfo info) {
        OnlineResolvedServiceInfoItem item = new OnlineResolvedServiceInfoItem();
        if (info.getHost() != null) {
            item.host = info.getHost().getHostAddress();
        }
        item.port = info.getPort();
        item.ServiceName = info.getServiceName();
        item.source = info.getServiceType();
        Map<String, byte[]> txt = info.getAttributes();
        if (txt != null && txt.get("uuid") != null) {
            item.uuid = new String(txt.get("uuid"), StandardCharsets.UTF_8);
        }
        if (txt != null && txt.get("security") != null) {
            item.security = new String(txt.get("security"), StandardCharsets.UTF_8);
        }
        if (txt != null && txt.get("manufacturer") != null) {
            item.nsdTxtRecordItem.manufacturer = new String(txt.get("manufacturer"), StandardCharsets.UTF_8);
        }
        if (txt != null && txt.get("model") != null) {
            item.nsdTxtRecordItem.model = new String(txt.get("model"), StandardCharsets.UTF_8);
        }
        return item;
    }

    public OnlineResolvedServiceInfoItem toServiceItem(NsdServiceInfo info) {
        return toOnlineItem(info);
    }

    /** A Plex server, keyed by its service name. */
    public LPPlexDevice toPlexDevice(NsdServiceInfo info) {
        LPPlexDevice device = new LPPlexDevice();
        device.hostName = info.getServiceName();
        if (info.getHost() != null) {
            device.ip = info.getHost().getHostAddress();
        }
        return device;
    }

    public LPPlexDevice toPlexDevice(BonjourServiceInfo info) {
        LPPlexDevice device = new LPPlexDevice();
        if (info != null) {
            device.hostName = info.getServiceName();
            device.ip = info.getIp();
        }
        return device;
    }

    /** An item as the cloud search returns it (JSON with the item's field names). */
    public OnlineResolvedServiceInfoItem parseServiceInfoItem(String json) {
        return new Gson().fromJson(json, OnlineResolvedServiceInfoItem.class);
    }

    /** Fills what the UPnP stack needs and the item lacks: the description URL, the search target and the USN. */
    public OnlineResolvedServiceInfoItem resolveItem(OnlineResolvedServiceInfoItem item) {
        if (TextUtils.isEmpty(item.location)) {
            item.location = "http://" + item.host + ":59152/description.xml";
        }
        if (TextUtils.isEmpty(item.st)) {
            item.st = RENDERER;
        }
        if (TextUtils.isEmpty(item.usn)) {
            item.usn = item.uuid + "::" + item.st;
        }
        return item;
    }

    public OnlineResolvedServiceInfoItem resolveServiceInfo(OnlineResolvedServiceInfoItem item) {
        return resolveItem(item);
    }

    /** Keeps the item without announcing it. */
    public void cacheItem(OnlineResolvedServiceInfoItem item) {
        if (item != null && !TextUtils.isEmpty(item.uuid)) {
            items.put(item.uuid, item);
        }
    }

    /** Keeps the item and announces it to the UPnP stack; gives the item back. */
    public OnlineResolvedServiceInfoItem addItem(OnlineResolvedServiceInfoItem item) {
        if (item == null || TextUtils.isEmpty(item.uuid) || TextUtils.isEmpty(item.host)) {
            return item;
        }
        resolveItem(item);
        items.put(item.uuid, item);
        AndroidUpnpService aus = WAApplication.instance == null ? null : WAApplication.instance.upnpService;
        UpnpService us = aus == null ? null : aus.get();
        Router router = us == null ? null : us.getRouter();
        if (router == null) {
            return item;
        }
        String answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: " + item.location
                + "\r\nST: " + item.st + "\r\nUSN: " + item.usn + "\r\nDEVICE-SOURCE: " + item.source + "\r\n\r\n";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        try {
            router.received(new DatagramProcessorImpl().read(InetAddress.getByName(item.host), new DatagramPacket(bytes, bytes.length)));
        } catch (Exception e) {
            Logger2.e("OnlineDevice", "addItem " + item.host + ": " + e);
        }
        return item;
    }

    public OnlineResolvedServiceInfoItem addOnlineDevice(OnlineResolvedServiceInfoItem item) {
        return addItem(item);
    }

    public OnlineResolvedServiceInfoItem addServiceInfoItem(OnlineResolvedServiceInfoItem item) {
        return addItem(item);
    }

    public void removeItem(OnlineResolvedServiceInfoItem item) {
        if (item != null && item.uuid != null) {
            items.remove(item.uuid);
        }
    }
}
