/*
 * Turns Bluetooth answer bodies into BTDeviceItem, BTDiscoveryResultItem, BTPairStatus and
 * BTStatus. Every public parser first goes through json(), which never throws, and reads each key
 * with org.json's opt getters, so a missing key gives 0 or an empty string. The two list parsers
 * share devices().
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the JSON a speaker answers its Bluetooth commands with. A body that is not JSON reads as
 * empty: no devices, status 0.
 */
public class BTResponseParser {

    /** {"num":n,"list":[{"name","ad","ct","role"},..]} */
    public static List<BTDeviceItem> parseHistory(String body) {
        // The "num" count is not read; the size comes from the list itself.
        return devices(json(body).optJSONArray("list"));
    }

    /** {"scan_status":n,"list":[..]} */
    public static BTDiscoveryResultItem parseDiscoveryResult(String body) {
        JSONObject json = json(body);
        BTDiscoveryResultItem result = new BTDiscoveryResultItem();
        result.scanStatus = json.optInt("scan_status");
        result.list = devices(json.optJSONArray("list"));
        return result;
    }

    /** {"result":n,"ad":".."} */
    public static BTPairStatus parsePairStatus(String body) {
        JSONObject json = json(body);
        BTPairStatus status = new BTPairStatus();
        status.mResult = json.optInt("result");
        status.ad = json.optString("ad");
        return status;
    }

    /** {"status":n,"server":n} */
    public static BTStatus parseStatus(String body) {
        JSONObject json = json(body);
        BTStatus status = new BTStatus();
        status.mStatus = json.optInt("status");
        status.mServer = json.optInt("server");
        return status;
    }

    private static JSONObject json(String body) {
        try {
            // A null body becomes "", which org.json rejects, so null lands in the catch like any
            // other non-JSON text.
            return new JSONObject(body == null ? "" : body.trim());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static List<BTDeviceItem> devices(JSONArray array) {
        List<BTDeviceItem> list = new ArrayList<>();
        // A null array, from a missing or non-array "list", simply yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Entries that are not objects are skipped: [{"name":"A","ct":1},5] gives one item
            // with name "A", ct 1 and empty ad and role.
            if (o == null) continue;
            BTDeviceItem item = new BTDeviceItem();
            item.name = o.optString("name");
            item.ad = o.optString("ad");
            item.ct = o.optInt("ct");
            item.role = o.optString("role");
            list.add(item);
        }
        return list;
    }
}
