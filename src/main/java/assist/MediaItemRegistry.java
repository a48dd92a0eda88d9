package assist;

import android.os.Handler;
import android.os.Looper;

import com.androidwiimusdk.library.smartlinkver2.SmartLinkManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;

import java.util.Map;

import logging.Logger2;
import storage.PasswordStore;

/**
 * Assisted setup: while a direct (soft-AP) setup waits for the device to join the router, the
 * router's name and password are also sent by smart link; the first device that reports itself
 * ends it. The password is the one the setup saved for the router (PasswordStore).
 */
public class MediaItemRegistry {
    private static final long ASSIST_TIMEOUT_MS = 30 * 1000;
    private static final MediaItemRegistry instance = new MediaItemRegistry();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceItem device;
    private ApScanItem apItem;
    private SmartLinkManager smartLink;

    public static MediaItemRegistry getInstance() {
        return instance;
    }

    /** The device being set up and the router it is to join. */
    public void prepareAssistLink(DeviceItem device, ApScanItem item) {
        this.device = device;
        this.apItem = item;
    }

    public synchronized void startAssistLink(final AssistCallback callback) {
        if (apItem == null) {
            callback.onFailure(new Exception("no network prepared"));
            return;
        }
        stopAssistLink();
        final String ssid = ByteStringUtils.decodeHexString(apItem.SSID);
        String password = new PasswordStore(WAApplication.instance).getPassword(apItem.SSID);
        Logger2.e("DIRECT-LINK", "assist link to " + ssid);
        final SmartLinkManager link = new SmartLinkManager(WAApplication.instance);
        smartLink = link;
        link.setDeviceFoundCallback(map -> handler.post(() -> {
            if (smartLink != link) return;
            stopAssistLink();
            callback.onSuccess(toDevice(map));
        }));
        handler.postDelayed(() -> {
            if (smartLink != link) return;
            stopAssistLink();
            callback.onFailure(new Exception("assist link timeout"));
        }, ASSIST_TIMEOUT_MS);
        // startLink keeps the password; start then sends it with the router's name.
        link.startLink(password);
        link.start(ssid);
    }

    public synchronized void stopAssistLink() {
        if (smartLink != null) {
            smartLink.release();
            smartLink = null;
        }
    }

    /** The reporting device: the one being set up, at the address it reported from. */
    private DeviceItem toDevice(Map map) {
        DeviceItem item = device != null ? device : new DeviceItem();
        Object ip = map.get("IP");
        if (ip != null) item.IP = ip.toString();
        Object uuid = map.get("uuid");
        if (uuid != null) item.uuid = uuid.toString();
        return item;
    }
}
