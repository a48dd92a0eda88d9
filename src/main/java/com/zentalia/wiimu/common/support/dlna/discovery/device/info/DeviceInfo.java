package com.zentalia.wiimu.common.support.dlna.discovery.device.info;

import java.util.List;

/** A device as its description tells it: its uuid and services, and when the description was read. */
public class DeviceInfo {

    /** A description this old is fetched again when the device announces itself. */
    private static final long MAX_AGE_MS = 30 * 60 * 1000L;

    private final String uuid;
    private final List<ServiceInfo> services;
    private final long fetchedAt = System.currentTimeMillis();

    public DeviceInfo(String uuid, List<ServiceInfo> services) {
        this.uuid = uuid;
        this.services = services;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - fetchedAt > MAX_AGE_MS;
    }

    public ServiceInfo findService(String serviceType) {
        for (ServiceInfo service : services) {
            if (service.getServiceType().equals(serviceType)) return service;
        }
        return null;
    }
}
