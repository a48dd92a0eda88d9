package app.analytics;

import com.galsaza.model.DeviceItem;
import com.galsaza.presenter.autotrack.CustomDeviceInfo;
import com.galsaza.presenter.autotrack.HttpCodeItem;
import com.galsaza.presenter.autotrack.SpotifyInfoTrackItem;
import com.galsaza.presenter.autotrack.ToggleWiFiResultAppItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.cloudRequest.model.CloudDeviceStates;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Builds the JSON blocks of TrackReporter's device-discovery, recovery and Spotify reports from
 * the track items; a missing item gives an empty block.
 */
public class BleTracker {
    public static final BleTracker instance = new BleTracker();
    private final Gson gson = new Gson();

    private JsonElement tree(Object item) {
        return item == null ? new JsonObject() : gson.toJsonTree(item);
    }

    /** What the cloud knows of the device: connect status and network data. */
    public JsonElement deviceStates(CloudDeviceStates states) {
        return tree(states == null ? null : states.getResult());
    }

    public JsonElement httpCodeInfo(CustomDeviceInfo info) {
        return tree(info == null ? null : info.getHttpcode());
    }

    /** One side (before or now) of a silent reboot check. */
    public JsonObject silentRebootInfo(int value, HttpCodeItem httpCode, int state, CustomDeviceInfo info) {
        JsonObject json = new JsonObject();
        json.addProperty("value", value);
        json.addProperty("state", state);
        json.add("httpcode", tree(httpCode));
        if (info != null) {
            json.add("tcp8819", tree(info.getTcp8819()));
        }
        return json;
    }

    /** The phone's network at a Wi-Fi toggle. */
    public JsonElement toggleWifiInfo(ToggleWiFiResultAppItem item) {
        return tree(item);
    }

    public JsonObject spotifyInfo(SpotifyInfoTrackItem item) {
        JsonObject json = new JsonObject();
        if (item != null) {
            json.addProperty("uuid", item.getUuid());
            json.addProperty("ip", item.getIp());
            json.addProperty("port", item.getPort());
        }
        return json;
    }

    /** The devices the app currently sees. */
    public JsonArray deviceList() {
        JsonArray list = new JsonArray();
        for (DeviceItem device : UpnpDeviceManager.getInstance().getDeviceItems()) {
            JsonObject json = new JsonObject();
            json.addProperty("uuid", device.uuid);
            json.addProperty("name", device.Name);
            json.addProperty("ip", device.IP);
            list.add(json);
        }
        return list;
    }
}
