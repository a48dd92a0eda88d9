/*
 * Static helpers classify a UPnP device-type string by comparing it with the header strings of
 * UpnpDeviceType and NotificationSubtype constants, and look up a header value by a key that
 * ignores case. Each classifier returns false for a null or empty input instead of throwing.
 */
package org.teleal.cling.model;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.teleal.cling.model.message.UpnpHeaders;
import org.teleal.cling.model.types.NotificationSubtype;
import org.teleal.cling.model.types.UpnpDeviceType;

public class UpnpDeviceUtils
{
    /**
     * Matches case-sensitively, unlike isMediaServer; either the MediaRenderer type or the DMALL
     * subtype counts.
     */
    public static boolean isMediaRenderer(String devType) {
        if (TextUtils.isEmpty(devType)) {
            return false;
        }

        if (devType.equals(UpnpDeviceType.MediaRenderer.getHeaderString())) {
            return true;
        } else if (devType.equals(NotificationSubtype.DMALL.getHeaderString())) {
            return true;
        }

        return false;
    }

    public static boolean isGatewayDevice(String devType) {
        if (TextUtils.isEmpty(devType)) {
            return false;
        }

        if (devType.equals(NotificationSubtype.GATEWAYDEVICE.getHeaderString())) {
            return true;
        }

        return false;
    }

    public static boolean isWfaDevice(String devType) {
        if (TextUtils.isEmpty(devType)) {
            return false;
        }

        if (devType.equals(NotificationSubtype.WFADEVICE.getHeaderString())) {
            return true;
        }

        return false;
    }

    /**
     * The comparison ignores case, so a value that differs from any of the four accepted header
     * strings only in letter case still matches.
     */
    public static boolean isMediaServer(String devType) {
        if (TextUtils.isEmpty(devType)) {
            return false;
        }

        if (devType.equalsIgnoreCase(UpnpDeviceType.MediaServer.getHeaderString())) {
            return true;
        } else if (devType.equalsIgnoreCase(UpnpDeviceType.ContentDirectory.getHeaderString())) {
            return true;
        } else if (devType.equalsIgnoreCase(NotificationSubtype.DMSALL.getHeaderString())) {
            return true;
        } else if (devType.equalsIgnoreCase(NotificationSubtype.ContentDirectory.getHeaderString())) {
            return true;
        }

        return false;
    }

    /**
     * Scans every entry in turn so that the key matches regardless of case, and returns only the
     * first value of the first matching entry.
     */
    public static String getHeaderValue(UpnpHeaders headers, String key) {
        if (headers != null && !TextUtils.isEmpty(key)) {
            Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
            Map.Entry<String, List<String>> entry = null;
            Iterator<Map.Entry<String, List<String>>> iterator = entrySet.iterator();
            while(iterator.hasNext()){
                entry = iterator.next();
                if (key.equalsIgnoreCase(entry.getKey())) {
                    // A matching entry must hold at least one value, because get(0) on an empty
                    // list throws IndexOutOfBoundsException.
                    return entry.getValue().get(0);
                }
            }
        }

        // Returned for null headers, a null or empty key, or no matching key, so callers cannot
        // tell these cases apart.
        return "";
    }
}
