/*
 * Pulls display and network details from Cling UPnP device objects: the content directory service,
 * icon URL, descriptor URL, host and port, friendly name, model name and UDN. Each step of a
 * lookup checks for null, so the string getters return an empty string instead of failing. Icon,
 * descriptor and UDN lookups work only on RemoteDevice instances. The static methods reach the
 * private helpers through the single INSTANCE.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.HostPort;

import java.net.URI;
import java.net.URL;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.model.types.UpnpDeviceType;

public final class UpnpDeviceUtils2 {

    public static final UpnpDeviceUtils2 INSTANCE = new UpnpDeviceUtils2();

    private UpnpDeviceUtils2() {}

    /**
     * Looks the service up by the ContentDirectory type header; a null device gives null.
     */
    public static final Service getContentDirectoryService(Device device2) {
        return device2 == null
                ? null
                : device2.findService(new UDAServiceType(UpnpDeviceType.ContentDirectory.getHeaderString()));
    }

    /**
     * Any device that is not a RemoteDevice maps to null, which makes the remote-only getters
     * return empty results.
     */
    private final RemoteDevice asRemoteDevice(Device device2) {
        return (RemoteDevice)(device2 instanceof RemoteDevice ? device2 : null);
    }

    /**
     * Text of the first icon's URI, or an empty string when the device is not remote or has no
     * icon or URI.
     */
    public static final String getIconUrl(Device device2) {
        Device remote = INSTANCE.asRemoteDevice(device2);
        Icon[] icons = remote != null ? remote.getIcons() : null;
        if (icons != null) {
            Icon firstIcon = kotlin.collections.ArraysKt.firstOrNull(icons);
            if (firstIcon != null) {
                URI uri = firstIcon.getUri();
                if (uri != null) {
                    String uriText = uri.toString();
                    if (uriText != null) {
                        return uriText;
                    }
                }
            }
        }
        return "";
    }

    /**
     * The identity is cast to RemoteDeviceIdentity to reach the descriptor URL.
     */
    private final URL getDescriptorUrl(Device device2) {
        Device remote = asRemoteDevice(device2);
        RemoteDeviceIdentity identity = remote != null ? (RemoteDeviceIdentity) remote.getIdentity() : null;
        return identity != null ? identity.getDescriptorURL() : null;
    }

    /**
     * Descriptor URL as text, or an empty string for non-remote devices or a missing URL.
     */
    public static final String getDescriptorUrlText(Device device2) {
        URL url = INSTANCE.getDescriptorUrl(device2);
        if (url != null) {
            String urlText = url.toString();
            if (urlText != null) {
                return urlText;
            }
        }
        return "";
    }

    /**
     * Parses host and port from the descriptor URL text; null when no URL is known.
     */
    public static final HostPort getDeviceInfo(Device device2) {
        URL url = INSTANCE.getDescriptorUrl(device2);
        return url != null ? HostPort.fromUrl(url.toString()) : null;
    }

    /**
     * Returns the friendly name from the device details, or an empty string.
     */
    public static final String getManufacturer(Device device2) {
        String manufacturer = null;
        DeviceDetails details = device2 != null ? device2.getDetails() : null;
        if (details != null) {
            manufacturer = details.getFriendlyName();
        }
        return (manufacturer == null) ? "" : manufacturer;
    }

    /**
     * Model name from the model details, or an empty string when any link is missing.
     */
    public static final String getModelName(Device device2) {
        ModelDetails modelDetails = null;
        DeviceDetails details = device2 != null ? device2.getDetails() : null;
        if (details != null) {
            modelDetails = details.getModelDetails();
        }
        String modelName = null;
        if (modelDetails != null) {
            modelName = modelDetails.getModelName();
        }
        return (modelName == null) ? "" : modelName;
    }

    /**
     * Only remote devices give a UDN; others return an empty string.
     */
    public static final String getUdn(Device device2) {
        Device remote = INSTANCE.asRemoteDevice(device2);
        UDN udn = null;
        DeviceIdentity identity = remote != null ? remote.getIdentity() : null;
        if (identity != null) {
            udn = identity.getUdn();
        }
        if (udn != null) {
            String udnText = udn.toString();
            if (udnText != null) {
                return udnText;
            }
        }
        return "";
    }
}
