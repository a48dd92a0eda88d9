/*
 * Drives one upgrade per instance. startUpgrade builds the instance and sends the start or
 * start-check command; after the device accepts it, the download status is polled about once a
 * second through the main-thread handler. Each parsed status reaches the listener on the main
 * thread through onStatus, which decides whether to go on. Failed requests and unparsable answers
 * go to retry, which compares the time since the last good answer with the timeout. lastAnswer and
 * answered carry this state from one poll to the next.
 */
package firmware;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;

import app.device.command.DeviceCommands;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;
import logging.Logger2;

/**
 * Runs a firmware upgrade over the device's HTTP API: asks it to start its remote update (a forced one starts at
 * once, otherwise the device checks for a newer version first), then polls its download/burn status and reports each
 * answer. A device that does not know the command is handed back through onUpdateNoCmd; a device that stays silent
 * for longer than the timeout ends in onTimeout.
 */
public class FirmwareUpgrader {

    /** Set by the upgrade pages while an upgrade runs. */
    public static volatile boolean running;

    static final long POLL_INTERVAL = 1000L;
    /**
     * With the short overload, 30 s without a parsable answer ends the upgrade.
     */
    static final long DEFAULT_TIMEOUT = 30 * 1000L;

    private final DeviceItem item;
    private final long timeoutMillis;
    private final UpgradeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The time of the accepted start or of the last parsed status; retry measures the silence from
     * here.
     */
    private long lastAnswer;
    /**
     * Set by the first parsed status. After that, an "unknown" reply is taken as a passing failure
     * rather than a missing command.
     */
    private boolean answered;

    private FirmwareUpgrader(DeviceItem item, long timeoutMillis, UpgradeListener listener) {
        this.item = item;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
    }

    public static void startUpgrade(DeviceItem item, UpgradeListener listener) {
        startUpgrade(false, item, DEFAULT_TIMEOUT, listener);
    }

    public static void startUpgrade(boolean force, DeviceItem item, long timeoutMillis, UpgradeListener listener) {
        new FirmwareUpgrader(item, timeoutMillis, listener).start(force);
    }

    /** Sets the hours (e.g. "2:0" to "5:0") in which the device may upgrade itself unasked. */
    public static void startSilentUpgrade(DeviceItem item, String start, String end, HttpApiBase.ResultCallback callback) {
        if (item == null || item.devStatus == null) {
            callback.onError(new Exception("device item null"));
            return;
        }
        HttpApiBase.forItem(item).getAsync(DeviceCommands.setMvRemoteSilenceUpdateTimeRange(param(item), start, end), callback);
    }

    /**
     * Only the IP and the security setting go into the command; a missing devStatus gives an empty
     * security value.
     */
    static DeviceInfoParam param(DeviceItem item) {
        DeviceInfoParam info = new DeviceInfoParam();
        info.IP = item.IP;
        info.security = item.devStatus == null ? "" : item.devStatus.security;
        return info;
    }

    static String body(Object data) {
        // Takes a wrapped response or any other object, whose text form is used; null becomes
        // "null".
        return data instanceof ApiResponse ? ((ApiResponse) data).body : String.valueOf(data);
    }

    static boolean unknownCommand(String body) {
        // The match ignores case, so "Unknown command" counts too.
        return body != null && body.toLowerCase().contains("unknown");
    }

    private String deviceName() {
        return item.Name;
    }

    private void start(boolean force) {
        handler.post(listener::onStart);
        String url = force ? DeviceCommands.getMvRemoteUpdateStart(param(item))
                : DeviceCommands.getMvRemoteUpdateStartCheck(param(item));
        HttpApiBase.forItem(item).getAsync(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String reply = body(data);
                Logger2.e("FIRMWARE-UPDATE", "FirmwareUpgrader start: " + reply);
                if (unknownCommand(reply)) {
                    handler.post(listener::onUpdateNoCmd);
                    return;
                }
                lastAnswer = System.currentTimeMillis();
                // Polling begins only once the device has taken the start command, with the first
                // poll a second later.
                handler.postDelayed(FirmwareUpgrader.this::poll, POLL_INTERVAL);
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.e("FIRMWARE-UPDATE", "FirmwareUpgrader start failed: " + e);
                handler.post(listener::onStartFailed);
            }
        });
    }

    private void poll() {
        HttpApiBase.forItem(item).getAsync(DeviceCommands.getMvRomDownloadStatus(param(item)), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String reply = body(data);
                UpgradeStatus status = UpgradeStatus.fromJson(reply);
                if (status == null) {
                    // Example: the first status reply is "unknown command" and nothing has been
                    // parsed yet, so the device lacks the command. The same text after a parsed
                    // status only leads to retry.
                    if (!answered && unknownCommand(reply)) {
                        handler.post(listener::onUpdateNoCmd);
                    } else {
                        retry();
                    }
                    return;
                }
                answered = true;
                lastAnswer = System.currentTimeMillis();
                handler.post(() -> onStatus(status));
            }

            @Override
            public void onFailure(Exception e) {
                // the device may be rebooting into its new firmware
                retry();
            }
        });
    }

    private void retry() {
        // Example with the default: the last good answer came at 0 ms and requests keep failing.
        // Retries go on about once a second until more than 30 000 ms have passed, then onTimeout
        // fires and polling stops.
        if (System.currentTimeMillis() - lastAnswer > timeoutMillis) {
            handler.post(listener::onTimeout);
        } else {
            handler.postDelayed(this::poll, POLL_INTERVAL);
        }
    }

    private void onStatus(UpgradeStatus status) {
        // Codes 2 and 5 end polling without onUpdate. Code 6 is reported and then completes. Every
        // other code, 8 included, keeps polling.
        if (status.code == 2 || status.code == 5) {
            listener.onUpdateFailed(status, deviceName());
            return;
        }
        listener.onUpdate(status, deviceName());
        if (status.code == 6) {
            listener.onCompleted();
        } else {
            handler.postDelayed(this::poll, POLL_INTERVAL);
        }
    }
}
