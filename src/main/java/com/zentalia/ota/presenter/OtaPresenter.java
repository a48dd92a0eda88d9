/*
 * start sends the update command and, once the device accepts it, chains delayed steps on the
 * main-thread handler. pollStatus runs until the device reports rebooting, then pollReboot runs
 * until the device's property refreshes. Every step shares one OtaStatus object that each report
 * updates. They also share one finished flag, set by fail, by completion or by cancel, so at most
 * one end is reported and no further step is queued. Listener calls are posted to the main thread.
 */
package com.zentalia.ota.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

import app.device.command.DeviceCommands;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;
import logging.Logger2;
import ota.OtaConfig;
import ota.OtaStatus;

/**
 * Runs a device's firmware upgrade: asks the device to start its remote update, then polls the download/burn status
 * ({"status","progress"}: 1 downloading, 3 burning, 6 rebooting; 2 and 5 failed) and, once the device reboots, its
 * property until it answers again. Time limits come from OtaConfig; running out of time fails with status 9.
 */
public class OtaPresenter {

    static final int DOWNLOADING = 1;
    static final int DOWNLOAD_FAILED = 2;
    static final int BURNING = 3;
    static final int BURN_FAILED = 5;
    static final int REBOOTING = 6;
    static final int TIMEOUT = 9;

    private final DeviceItem device;
    private final OtaConfig config;
    private final OtaStatusListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every report; the listener receives this same object each time, not a copy.
     */
    private final OtaStatus status = new OtaStatus(0, 0);
    /**
     * Bounds the status phase and feeds the remaining-time estimate.
     */
    private long startTime;
    private long rebootTime;
    /**
     * Set once by fail, by completion or by cancel; every later step and report checks it.
     */
    private boolean finished;

    public OtaPresenter(DeviceItem device, OtaConfig config, OtaStatusListener listener) {
        this.device = device;
        // A null config falls back to the default limits.
        this.config = config == null ? new OtaConfig() : config;
        this.listener = listener;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        status.setTimestamp(startTime);
        // The reply to the command is only logged. A success starts polling after one interval; a
        // failure ends the upgrade as a download failure.
        HttpApiBase.forItem(device).getAsync(DeviceCommands.getMvRemoteUpdateStart(param()), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger2.e("FIRMWARE-UPDATE", "OtaPresenter start: " + (data instanceof ApiResponse ? ((ApiResponse) data).body : data));
                schedule(OtaPresenter.this::pollStatus);
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.e("FIRMWARE-UPDATE", "OtaPresenter start failed: " + e);
                fail(DOWNLOAD_FAILED);
            }
        });
    }

    /** Stops polling; nothing more is reported. */
    public void cancel() {
        finished = true;
        // Drops queued steps. Requests already under way still return, but schedule and the end
        // checks see finished and stop there.
        handler.removeCallbacksAndMessages(null);
    }

    private DeviceInfoParam param() {
        DeviceInfoParam info = new DeviceInfoParam();
        info.IP = device.IP;
        // Without a device status, the security field is sent empty.
        info.security = device.devStatus == null ? "" : device.devStatus.security;
        return info;
    }

    private void schedule(Runnable step) {
        if (!finished) {
            handler.postDelayed(step, config.pollInterval);
        }
    }

    private void pollStatus() {
        // Counts from start, so baseWaitTime covers download and burn together.
        if (System.currentTimeMillis() - startTime > config.baseWaitTime) {
            fail(TIMEOUT);
            return;
        }
        HttpApiBase.forItem(device).getAsync(DeviceCommands.getMvRomDownloadStatus(param()), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                OtaStatus reply = data instanceof ApiResponse ? OtaStatus.fromJson(((ApiResponse) data).body) : null;
                // An unreadable reply is retried on the next interval rather than treated as a
                // failure.
                if (reply == null) {
                    schedule(OtaPresenter.this::pollStatus);
                    return;
                }
                onStatus(reply.getStatus(), reply.getProgress());
            }

            @Override
            public void onFailure(Exception e) {
                // the device may already be rebooting
                schedule(OtaPresenter.this::pollStatus);
            }
        });
    }

    /**
     * Any other code, e.g. 0, is stored as the status without changing any percent, and polling
     * goes on.
     */
    private void onStatus(int code, int progress) {
        status.setStatus(code);
        if (code == DOWNLOADING) {
            status.setDownloadPercent(progress);
        } else if (code == BURNING) {
            status.setDownloadPercent(100);
            status.setUpdatePercent(progress);
        } else if (code == REBOOTING) {
            status.setDownloadPercent(100);
            status.setUpdatePercent(100);
        } else if (code == DOWNLOAD_FAILED || code == BURN_FAILED) {
            fail(code);
            return;
        }
        status.setRemainingTimeMs(estimateRemaining());
        notifyProgress();
        if (code == REBOOTING) {
            // The reboot wait is timed from this report, not from start.
            rebootTime = System.currentTimeMillis();
            schedule(this::pollReboot);
        } else {
            schedule(this::pollStatus);
        }
    }

    /** From the share done so far (download, burn and reboot count alike) and the time it took. */
    private long estimateRemaining() {
        int done = status.getDownloadPercent() + status.getUpdatePercent() + status.getRebootPercent();
        long elapsed = System.currentTimeMillis() - startTime;
        // Three phases of 100 make 300 in all. For example, a finished download plus half the burn
        // (done 150) after 60 s estimates another 60 s. When nothing is done yet, it returns 0
        // instead of dividing by zero.
        return done <= 0 ? 0 : elapsed * (300 - done) / done;
    }

    private void pollReboot() {
        long waited = System.currentTimeMillis() - rebootTime;
        if (waited > config.extraWaitTime) {
            fail(TIMEOUT);
            return;
        }
        // Grows with the share of extraWaitTime used, e.g. 30 s of 120 s gives 25, and stops at 99
        // until the device answers.
        status.setRebootPercent((int) Math.min(99, waited * 100 / config.extraWaitTime));
        notifyProgress();
        DeviceSettingAction.refreshDeviceProperty(device, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onSuccess(String response, DeviceProperty property) {
                // An answer that arrives after a timeout or cancel is ignored.
                if (finished) {
                    return;
                }
                finished = true;
                status.setRebootPercent(100);
                status.setRemainingTimeMs(0);
                handler.post(() -> listener.onComplete(status, device));
            }

            @Override
            public void onFailure(Throwable throwable) {
                schedule(OtaPresenter.this::pollReboot);
            }
        });
    }

    private void notifyProgress() {
        // finished is checked when the post runs, so a progress report queued before an end is
        // dropped.
        handler.post(() -> {
            if (!finished) {
                listener.onProgress(status);
            }
        });
    }

    private void fail(int code) {
        if (finished) {
            return;
        }
        finished = true;
        status.setStatus(code);
        handler.post(() -> listener.onFailed(status));
    }
}
