/*
 * Runs one step-number upgrade per instance through the main-thread handler. start sends the
 * start-check command; pollStep then asks for the step every 2 s, and onStep maps each answer to a
 * listener call. Step 40 switches to pollPercent and onPercentAnswer until the burn ends. Both
 * stages share lastAnswer and lastChange, which stalled uses to end an upgrade whose answer has
 * not changed for three minutes. A failed request counts as the empty answer.
 */
package firmware;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;

import app.device.command.DeviceCommands;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;
import logging.Logger2;

/**
 * The upgrade of devices without the download-status command: the device checks for and fetches its firmware by
 * itself and tells its step as a number (getMvRemoteUpdateStatus: 10 checking, 20 up to date, 22 download failed,
 * 25 downloading, 31 download broken and the device restarts, 32 download finished, 40 image verified), then burns it
 * and tells the burn percent (getMvRomBurnPrecent) until 100.
 */
public class UpgradeCommandHelper {

    public interface NoCmdUpgradeListener {
        void onStart();

        void onStartFailed();

        void on10();

        void on20();

        void on22();

        void on25();

        void on31();

        void on32();

        void on40();

        /** The device stopped answering or answered nothing known for too long. */
        void onAbortUpgrade();

        void onPercentStart();

        void onPercent(int percent);

        void onPercentFailed();
    }

    static final long POLL_INTERVAL = 2000L;
    static final long STEP_TIMEOUT = 3 * 60 * 1000L;

    private final DeviceItem item;
    private final NoCmdUpgradeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastChange;
    /**
     * Starts empty, so the first non-empty answer counts as a change.
     */
    private String lastAnswer = "";

    private UpgradeCommandHelper(DeviceItem item, NoCmdUpgradeListener listener) {
        this.item = item;
        this.listener = listener;
    }

    public static void startNoCmdUpgrade(DeviceItem item, NoCmdUpgradeListener listener) {
        new UpgradeCommandHelper(item, listener).start();
    }

    private void start() {
        HttpApiBase.forItem(item).getAsync(DeviceCommands.getMvRemoteUpdateStartCheck(FirmwareUpgrader.param(item)), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger2.e("FIRMWARE-UPDATE", "UpgradeCommandHelper start: " + FirmwareUpgrader.body(data));
                // The stall clock starts when the device accepts the start.
                lastChange = System.currentTimeMillis();
                handler.post(listener::onStart);
                handler.postDelayed(UpgradeCommandHelper.this::pollStep, POLL_INTERVAL);
            }

            @Override
            public void onFailure(Exception e) {
                handler.post(listener::onStartFailed);
            }
        });
    }

    /** true when the answer is the same as before for longer than the limit (the upgrade was aborted). */
    private boolean stalled(String answer) {
        long now = System.currentTimeMillis();
        // Example: "10" first seen at 0 ms resets the clock, and "10" still seen at 180 001 ms
        // returns true. Any different answer, including "" from a failed request, resets the
        // clock.
        if (!answer.equals(lastAnswer)) {
            lastAnswer = answer;
            lastChange = now;
            return false;
        }
        return now - lastChange > STEP_TIMEOUT;
    }

    private void pollStep() {
        HttpApiBase.forItem(item).getAsync(DeviceCommands.getMvRemoteUpdateStatus(FirmwareUpgrader.param(item)), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String answer = FirmwareUpgrader.body(data).trim();
                handler.post(() -> onStep(answer));
            }

            @Override
            public void onFailure(Exception e) {
                handler.post(() -> onStep(""));
            }
        });
    }

    private void onStep(String answer) {
        // Evaluated before the switch, so lastAnswer is updated even for answers that end the
        // upgrade.
        boolean stalled = stalled(answer);
        switch (answer) {
            case "10":
                listener.on10();
                break;
            case "20":
                listener.on20();
                // 20, 22 and 31 end the upgrade by returning without another poll.
                return;
            case "22":
                listener.on22();
                return;
            case "25":
                // repeated while downloading: each answer moves the caller's bar
                listener.on25();
                // A download may report 25 for longer than the stall limit, so this step never
                // counts as stalled.
                stalled = false;
                break;
            case "31":
                listener.on31();
                return;
            case "32":
                listener.on32();
                break;
            case "40":
                listener.on40();
                // Clearing the stall state gives the burn stage its own three minutes, counted
                // from its first answer.
                lastAnswer = "";
                lastChange = System.currentTimeMillis();
                listener.onPercentStart();
                handler.postDelayed(this::pollPercent, POLL_INTERVAL);
                return;
            // Unknown answers and failures keep polling until the same text has stalled.
            default:
                break;
        }
        if (stalled) {
            listener.onAbortUpgrade();
        } else {
            handler.postDelayed(this::pollStep, POLL_INTERVAL);
        }
    }

    private void pollPercent() {
        HttpApiBase.forItem(item).getAsync(DeviceCommands.getMvRomBurnPercent(FirmwareUpgrader.param(item)), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String answer = FirmwareUpgrader.body(data).trim();
                handler.post(() -> onPercentAnswer(answer));
            }

            @Override
            public void onFailure(Exception e) {
                handler.post(() -> onPercentAnswer(""));
            }
        });
    }

    private void onPercentAnswer(String answer) {
        // This check runs before parsing, so a repeated non-number, such as the empty answer from
        // failing requests, also ends in onPercentFailed after three minutes.
        if (stalled(answer)) {
            listener.onPercentFailed();
            return;
        }
        int percent;
        try {
            percent = Integer.parseInt(answer);
        } catch (NumberFormatException e) {
            // A non-number is not passed on; polling just goes on.
            handler.postDelayed(this::pollPercent, POLL_INTERVAL);
            return;
        }
        listener.onPercent(percent);
        // Example: "57" reports 57 and polls again 2 s later. 100 or -100 is reported and ends
        // polling.
        if (percent == 100 || percent == -100) {
            return;
        }
        handler.postDelayed(this::pollPercent, POLL_INTERVAL);
    }
}
