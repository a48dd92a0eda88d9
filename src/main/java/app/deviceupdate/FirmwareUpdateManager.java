/*
 * Runs a firmware upgrade for one networked device and reports it to a single
 * OnUpdateProgressListener as (state, percent) pairs. doUpdate picks the upgrade kind from the
 * device status and hands the device to FirmwareUpgrader. It turns that upgrader's callbacks, and
 * on the onUpdateNoCmd path those of UpgradeCommandHelper, into progress values, with the transfer
 * phases filling 0 to 66 percent. When the upgrade completes, the device is dropped from the
 * device caches. A DeviceWaitThread then polls until it reappears with the expected firmware and
 * reports state 2, while a 120 s UpdateTimeoutTimer moves progress from 66 toward 99 and reports
 * -3 if it runs out; both read the shared device, upgradeType, targetVersion and deviceReady
 * fields. The Context constructor starts an HTTP server on port 5000, and stopUpdate cancels the
 * timers and stops that server.
 */
package app.deviceupdate;

import android.app.Application;
import android.content.Context;
import android.os.CountDownTimer;

import firmware.FirmwareUpgrader;
import firmware.UpgradeCommandHelper;
import firmware.UpgradeListener;
import firmware.UpgradeStatus;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareStorage;
import com.galsaza.utils.FirmwareUpdateWithApp.NanoHTTPD;

import config.AppConfig;
import logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Timer;

public class FirmwareUpdateManager
{
    public static LinkedHashMap devices = new LinkedHashMap();
    private static Application application;

    private static Timer timer = null;

    /**
     * Static, so one server is shared by every instance; the Context constructor only creates it
     * while it is null, and stopUpdate nulls it so a later construction starts a new one.
     */
    static NanoHTTPD httpServer = null;

    /**
     * Set false at the start of each doUpdate and true by the wait thread when the device returns,
     * or by the timer's onFinish; onTick stops advancing progress once it is true.
     */
    boolean deviceReady = false;
    /**
     * 1 means a normal upgrade and 4 an upgrade of a backup build; it stays 0 when neither
     * applies. DeviceWaitThread uses it to decide when the returned device counts as upgraded.
     */
    int upgradeType = 0;
    /**
     * The new version the device advertised, compared against the firmware of the rediscovered
     * device when upgradeType is 1.
     */
    String targetVersion = "";
    String unusedText = "";
    String buildTag = "";

    public FirmwareUpdateManager(Application app)
    {
        application = app;
    }

    /**
     * Only starts the shared HTTP server when none is running; an IOException is printed and
     * swallowed, leaving httpServer null.
     */
    public FirmwareUpdateManager(Context cnx)
    {
        try
        {
            if (httpServer == null)
            {
                // Serves files from AppConfig.wmDirectory on port 5000; the log line below prints
                // the storage path with that port.
                httpServer = new NanoHTTPD(5000, new File(AppConfig.wmDirectory));
                Logger2.e("m123", FirmwareStorage.getStoragePath(cnx) + ":5000");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Kept in fields because DeviceWaitThread and UpdateTimeoutTimer run after doUpdate has
     * returned and need the listener and device.
     */
    OnUpdateProgressListener progressListener;
    DeviceItem device;
    
    /**
     * Always starts a non-forced upgrade.
     */
    public void startUpdate(DeviceItem item, OnUpdateProgressListener listener)
    {
        doUpdate(false, item, listener);
    }

    /**
     * Each step checks for null before cancelling or stopping, so a second call does nothing more
     * than clear FirmwareConfig.enabled again.
     */
    public void stopUpdate()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (updateTimeout != null)
        {
            updateTimeout.cancel();
            updateTimeout = null;
        }

        FirmwareConfig.enabled = false;

        if (httpServer != null)
        {
            httpServer.stop();
            httpServer = null;
        }
    }
    
    boolean started = false;
    boolean finished = false;
    boolean cancelled = false;
    
    /**
     * A fresh 120 s timer with 1 s ticks is built on every call, but it is only started from
     * onCompleted. A null listener is accepted everywhere and simply gets no reports.
     */
    private void doUpdate(final boolean forceUpdate, final DeviceItem item, final OnUpdateProgressListener listener)
    {
        updateTimeout = new UpdateTimeoutTimer(120000, 1000);
        progressListener = listener;
        deviceReady = false;

        // With no item, or no new version on it, nothing is started and the listener gets -2 (no
        // update) at once.
        if (item != null && item.devStatus.hasNewVersion())
        {
            device = item;
            if (device.devStatus.hasNewVersion())
            {
                // upgrade normal version
                upgradeType = 1;
                targetVersion = device.devStatus.NewVer;
            }

            // A backup build overrides the choice made above, so a device that has both a new
            // version and a backup build gets type 4, and the wait thread ignores targetVersion.
            if (device.devStatus.build.equals("backup"))
            {
                // upgrade backup version
                upgradeType = 4;
            }

            Logger2.e("FIRMWARE-UPDATE", "upgradeType = " + upgradeType);

            // timeoutMillis (5000) is passed through to the upgrader; the anonymous listener
            // captures item and listener from this call.
            FirmwareUpgrader.startUpgrade(forceUpdate, item, timeoutMillis, new UpgradeListener()
            {

                @Override
                public void onStart()
                {
                    Logger2.e("FIRMWARE-UPDATE", "onStart   ");
                }

                @Override
                public void onUpdateNoCmd()
                {
                    Logger2.e("FIRMWARE-UPDATE", "WiimuUpdate onUpdateNocmd");

                    // On this path progress comes straight from UpgradeCommandHelper: onPercent
                    // passes its value through unscaled, on40 and on32 report 100, and failures
                    // report -1. The wait thread and the timeout timer are never started here.
                    UpgradeCommandHelper.startNoCmdUpgrade(item, new UpgradeCommandHelper.NoCmdUpgradeListener()
                    {

                        @Override
                        public void onStart()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "onStart");
                            // Forwards to on10, which only logs.
                            on10();
                        }

                        @Override
                        public void on10()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "on10");
                        }

                        @Override
                        public void on20()
                        {
                            // Reports -2, the same state used when there is no update.
                            Logger2.e("FIRMWARE-UPDATE", "on20");
                            if (listener != null)
                                listener.onProgress(-2, 0);
                        }

                        @Override
                        public void on22()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "on22");
                            if (listener != null)
                                listener.onProgress(-1, 0);
                        }

                        @Override
                        public void on40()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "on40");
                            if (listener != null)
                                listener.onProgress(0, 100);
                        }

                        @Override
                        public void on32()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "on32");
                            if (listener != null)
                                listener.onProgress(0, 100);
                        }

                        @Override
                        public void on31()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "on31");
                            if (listener != null)
                                listener.onProgress(-1, 0);
                        }

                        @Override
                        public void on25()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "on25");
                        }

                        @Override
                        public void onAbortUpgrade()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "onAbortUpgrade");
                            if (listener != null)
                                listener.onProgress(-1, 0);
                        }

                        @Override
                        public void onStartFailed()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "onStartFailed");
                            // Reuses on22 so a failed start reports -1.
                            on22();
                        }

                        @Override
                        public void onPercentFailed()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "onPercentFailed");
                            if (listener != null)
                                listener.onProgress(-1, 0);
                        }

                        @Override
                        public void onPercentStart()
                        {
                            Logger2.e("FIRMWARE-UPDATE", "onPercentStart");
                            if (listener != null)
                                listener.onProgress(0, 0);
                        }

                        @Override
                        public void onPercent(int percent)
                        {
                            Logger2.e("FIRMWARE-UPDATE", "onPercent");
                            if (listener != null)
                                listener.onProgress(0, percent);
                        }
                    });
                }

                @SuppressWarnings("unused")
                @Override
                public void onCompleted()
                {
                    Logger2.e("FIRMWARE-UPDATE", "onCompleted   ");
                    // The thread starts polling and the 120 s countdown begins before the device
                    // is removed from the caches by resetDevice.
                    new DeviceWaitThread().start();
                    updateTimeout.start();

                    resetDevice();
                    if (listener != null)
                    {
                        // Moves the bar to 66 first, then reports state 1 (firmware handed over)
                        // with the same percent.
                        listener.onProgress(0, 66);
                        listener.onProgress(1, 66);
                    }
                }

                @SuppressWarnings("unused")
                @Override
                public void onUpdate(UpgradeStatus status, String devicename)
                {
                    Logger2.e("FIRMWARE-UPDATE", "onUpdate   " + status.code);

                    // Code 0 is ignored. Codes 1 and 3 fill the 0 to 33 and 33 to 66 bands, 4 pins
                    // 66, and 2 and 5 remove the device and report an error. 6 reports a hand-over
                    // like onCompleted but without starting the wait thread or the timer.
                    switch (status.code)
                    {
                        case 0:
                            break;

                        case 1:
                            // 0% - 33%
                            int percent = (int)(status.percent * 1.0 / 100.0 * 33.0);
                            Logger2.e("FIRMWARE-UPDATE", "percent=" + percent);

                            if (listener != null)
                                listener.onProgress(0, percent);

                            break;

                        case 2:
                            resetDevice();

                            if (listener != null)
                                listener.onProgress(-1, 0);

                            break;

                        case 3:
                            // 33% - 66%
                            int percent3 = (int)(status.writtenBytes * 1.0 / status.totalSize * 33.0);
                            if (listener != null)
                            {
                                percent3 = 33 + percent3;
                                listener.onProgress(0, percent3);
                            }
                            break;

                        case 4:
                            // 66%
                            if (listener != null)
                                listener.onProgress(0, 66);
                            break;

                        case 5:
                            resetDevice();

                            if (listener != null)
                                listener.onProgress(-1, 0);

                            break;

                        case 6:
                            resetDevice();

                            if (listener != null)
                            {
                                listener.onProgress(0, 66);
                                listener.onProgress(1, 66);
                            }
                            break;
                    }
                }

                @SuppressWarnings("unused")
                @Override
                public void onUpdateFailed(UpgradeStatus status, String devicename)
                {
                    Logger2.e("FIRMWARE-UPDATE", "onUpdateFailed   ");

                    if (listener != null)
                        listener.onProgress(-1, 0);
                }

                @Override
                public void onStartFailed()
                {
                    Logger2.e("FIRMWARE-UPDATE", "onStartFailed   ");

                    if (listener != null)
                        listener.onProgress(-1, 0);
                }

                @Override
                public void onTimeout()
                {
                    Logger2.e("FIRMWARE-UPDATE", "onTimout   ");

                    if (listener != null)
                        listener.onProgress(-1, 0);
                }
            });
        }
        else
        {
            if (listener != null)
                listener.onProgress(-2, 0);
        }
    }

    // polls the device cache until the device shows up again with the new firmware
    class DeviceWaitThread extends Thread
    {
        /**
         * Cleared once the device is found; nothing else sets it, so the loop only ends on
         * success.
         */
        boolean running = true;

        @Override
        public void run()
        {
            super.run();
            while (running)
            {
                // Looks the device up by the uuid of the device being upgraded; an entry is only
                // back in the cache after the device is rediscovered.
                DeviceItem found = UpnpDeviceManager.getInstance().getDeviceItemByUuid(device.uuid);
                if (found != null)
                {
                    // For a normal upgrade the device is accepted only once its firmware equals
                    // targetVersion, rechecking every 500 ms.
                    if (upgradeType == 1 && !found.devStatus.firmware.equals(targetVersion))
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e1)
                        {
                            e1.printStackTrace();
                        }
                        continue;
                    }

                    // For a backup upgrade the device is accepted only once its build is no longer
                    // "backup".
                    if (upgradeType == 4 && found.devStatus.build.equals("backup"))
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e1)
                        {
                            e1.printStackTrace();
                        }
                        continue;
                    }

                    Logger2.e("FIRMWARE-UPDATE", "device got");

                    // Makes the rediscovered item the application's selected device before
                    // reporting state 2.
                    WAApplication.instance.selectedDevice = found;
                    deviceReady = true;
                    running = false;

                    if (progressListener != null)
                        progressListener.onProgress(2, 0);

                    try
                    {
                        Thread.sleep(20);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }

                try
                {
                    // Not found yet, so wait 1 s. Interrupts here and above are printed and
                    // polling continues.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the device from both device managers and refreshes RightFragObservable, so the list
     * stops showing it until rediscovered; it does nothing before doUpdate has set device.
     */
    private void resetDevice()
    {
        if (device != null)
        {
            String uuid = device.uuid;
            WAApplication.deviceManager.onDeviceRemovedByUuid(uuid);
            UpnpDeviceManager.getInstance().removeDeviceItemByUuid(uuid);
            RightFragObservable.getInstance().refresh();
        }
    }

    int timeoutMillis = 5000;
    UpdateTimeoutTimer updateTimeout;

    /**
     * Counts down 120 s in 1 s ticks, moving progress while waiting for the device to come back
     * and reporting -3 if time runs out first.
     */
    class UpdateTimeoutTimer extends CountDownTimer
    {
        public UpdateTimeoutTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            int seconds = (int)(millisUntilFinished / 1000);

            if (!deviceReady && progressListener != null)
            {
                // Elapsed fraction mapped onto 66 to 99. The first tick at about 119 s left gives
                // round(66.275) = 66, 60 s left gives round(82.5) = 83, and 1 s left gives
                // round(98.725) = 99.
                float percent = (120 - seconds) / 120.0f;
                int percentInt = Math.round(percent * 33 + 66);
                progressListener.onProgress(0, percentInt);
            }

            if (deviceReady)
            {
                // Cancelling stops further ticks and keeps onFinish from reporting -3 once the
                // device is back.
                updateTimeout.cancel();
            }
        }

        @Override
        public void onFinish()
        {
            deviceReady = true;
            if (progressListener != null)
                progressListener.onProgress(-3, 0);
        }
    }
}
