package com.galsaza.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import org.teleal.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The UPnP devices found on the network, keyed by their UDN ("uuid:" prefix optional): the
 * speakers' renderers and the media servers. The media servers are also kept in an ArrayAdapter
 * (updated on the main thread) for the home-music-share lists.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<Device> serverAdapter;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public static DeviceManager instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (serverAdapter == null) {
            serverAdapter = new ArrayAdapter<>(context.getApplicationContext(), android.R.layout.simple_list_item_1);
        }
    }

    private static String key(String uuid) {
        if (uuid == null) return "";
        return uuid.regionMatches(true, 0, "uuid:", 0, 5) ? uuid.substring(5) : uuid;
    }

    private static String key(Device device) {
        return device.getIdentity().getUdn().getIdentifierString();
    }

    private static boolean isServer(Device device) {
        return device.getType() != null && "MediaServer".equals(device.getType().getType());
    }

    public synchronized void addDevice(Device device) {
        updateDevice(device);
    }

    /** Adds the device, or replaces the one with the same UDN. */
    public synchronized void updateDevice(Device device) {
        if (device == null) return;
        devices.put(key(device), device);
        refreshServers();
    }

    public synchronized void removeDevice(Device device) {
        if (device == null) return;
        removeDevice(key(device));
    }

    public synchronized void removeDevice(String uuid) {
        if (devices.remove(key(uuid)) != null) refreshServers();
    }

    public void removeByUuid(String uuid) {
        removeDevice(uuid);
    }

    public synchronized Device getDevice(String uuid) {
        return devices.get(key(uuid));
    }

    public Device getDeviceByUuid(String uuid) {
        return getDevice(uuid);
    }

    public Device findDevice(String uuid) {
        return getDevice(uuid);
    }

    /** The device with this UDN, if it is a media renderer. */
    public synchronized Device getMediaRenderByuuid(String uuid) {
        Device device = getDevice(uuid);
        if (device == null || device.getType() == null) return null;
        return "MediaRenderer".equals(device.getType().getType()) ? device : null;
    }

    private synchronized List<Device> servers() {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (isServer(d)) list.add(d);
        }
        return list;
    }

    /** The number of media servers. */
    public int getServerCount() {
        return servers().size();
    }

    public int getDeviceCount() {
        return getServerCount();
    }

    public int getDeviceListSize() {
        return getServerCount();
    }

    /** The media servers as an adapter; empty until init. */
    public ArrayAdapter<Device> getDeviceAdapter() {
        return serverAdapter;
    }

    private void refreshServers() {
        final ArrayAdapter<Device> adapter = serverAdapter;
        if (adapter == null) return;
        final List<Device> list = servers();
        mainHandler.post(() -> {
            adapter.clear();
            adapter.addAll(list);
        });
    }

    public synchronized void clear() {
        devices.clear();
        refreshServers();
    }

    /** Forgets every device and the adapter; init makes a new one. */
    public synchronized void reset() {
        devices.clear();
        serverAdapter = null;
    }
}
