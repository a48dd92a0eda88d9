/*
 * Shows the volume overlay for hardware volume keys and turns each key step into volume commands
 * for the selected device or its multiroom group. handleKeyEvent records the device and its group
 * volume, then passes the key to a VolumeProgressView built once at construction. The view's key
 * listener calls applyVolumeChange, which either sets a lone master directly or hands off to
 * changeVolume. changeVolume applies one step to a master and its related slaves, or an absolute
 * value to a slave, and updates the cached volume of each device it sets. The listener callbacks
 * read currentDevice and lastVolume, which the key handler sets.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.multidev.MultiDeviceEventItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.views.view.progress.VolumeProgressView;

import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VolumeController {
    private static VolumeController instance;
    private Context context;
    /**
     * Null when the constructing Context was null; key events then return false.
     */
    protected VolumeProgressView progressView;
    private DeviceItem currentDevice;
    /**
     * Group volume read at the last key event; changeVolume subtracts it from the view's value to
     * get the step.
     */
    int lastVolume = 0;

    private VolumeController(Context context) {
        this.context = context;
        initProgressView(context);
    }

    /**
     * A master with no related devices is a lone speaker. It is set to the given volume directly,
     * unless volum_control is 1, in which case nothing changes. A master with related devices, or
     * any device that is not a master, goes to changeVolume.
     */
    private void applyVolumeChange(int volume, boolean up) {
        DeviceItem dev = currentDevice;
        if (dev == null)
            return;
        if (dev.pendSlave.equals("master")) {
            List<DeviceItem> items;
            items = WASlaveListDeviceManager.getInstance().getRelatedDevices(dev.uuid);
            if (items != null && !items.isEmpty()) {
            } else {
                if (dev.devStatus.volum_control == 1) {
                    return;//如果静音 直接返回
                }
                //只有一个设备
                DeviceService dlnahelper = WAApplication.instance.getOrCreateServiceProvider(dev);
                if (dlnahelper != null) {
                    dlnahelper.setVolume(volume);
                    dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    dev.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                }
                return;
            }
        }
        changeVolume(volume, up);
    }

    /**
     * Double-checked creation; only the Context from the first call is kept, and later arguments
     * are ignored.
     */
    public static VolumeController getInstance(Context context) {
        if (instance == null) {
            synchronized (VolumeController.class) {
                if (instance == null) {
                    instance = new VolumeController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Applies one step to a whole group. With lastVolume 40 and volume 45, sv is 5 and goes to
     * adjustGroupVolume. With fixedVolumeStep, up yields +scaleFactor and down -scaleFactor.
     */
    private void changeVolume(int volume, boolean up) {
        DeviceItem dev = currentDevice;
        if (dev == null)
            return;
        String masterUuid = dev.uuid;
        int sv = volume - lastVolume;
        int v = 0;
        if (AppConfig.fixedVolumeStep){
            if(up){
                v = (int) AppConfig.scaleFactor;
            }else {
                v = (int) -AppConfig.scaleFactor;
            }
        }else {
            v = MrmGroupHelper.adjustGroupVolume(dev, sv);
        }
        // The new master volume is its cached current volume plus the step, clamped to 0..100: 98
        // + 5 gives 103, stored as 100.
        int volumeLast = dev.devInfoExt.getDlnaCurrentVolume() + v;
        volumeLast = volumeLast <= 0 ? 0 : volumeLast;
        volumeLast = volumeLast >= 100 ? 100 : volumeLast;
        if (dev.pendSlave.equals("master")) {
            DeviceService dlnahelper = WAApplication.instance.getOrCreateServiceProvider(dev);
            if (dlnahelper != null) {
                // When volum_control is 1 the mute is reset instead of a volume being set, but the
                // slaves are still adjusted below.
                if (dev.devStatus.volum_control == 1) {
                    MrmGroupHelper.resetDlnaMute(dev);
                } else {
                    dlnahelper.setVolume(volumeLast);
                    dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    dev.devInfoExt.setDlnaCurrentVolumeByLocal(volumeLast);
                }

                // Each slave gets its own cached volume plus the same step v, so the gaps between
                // speakers hold until one reaches 0 or 100. Slaves whose uuid contains the marker
                // string are skipped.
                List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getRelatedDevices(masterUuid);
                for (int i = 0; i < slaves.size(); i++) {
                    DeviceItem devItem = slaves.get(i);
                    if (devItem != null) {
                        if (devItem.uuid != null && devItem.uuid.contains("FF28F010")) {
                            continue;
                        }
                        if (devItem.devStatus != null && devItem.devStatus.volum_control == 1) {
                            MrmGroupHelper.resetDlnaMute(devItem);
                        } else {
                            int slaveVolume = devItem.devInfoExt.getDlnaCurrentVolume() + v;
                            slaveVolume = slaveVolume <= 0 ? 0 : slaveVolume;
                            slaveVolume = slaveVolume >= 100 ? 100 : slaveVolume;
                            // useGroupAction picks the route: a group action sent through the
                            // master, or a DLNA helper looked up by the slave's uuid, with the
                            // slave skipped when no helper exists. On both routes the cached
                            // volume is also updated.
                            if (WAApplication.instance.useGroupAction) {
                                devItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                DeviceGroupActions.setSlaveVolume(dev, devItem, slaveVolume);
                                devItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                devItem.devInfoExt.setDlnaCurrentVolumeByLocal(slaveVolume);
                            } else {
                                DeviceService hp = DlnaServiceProviderPool.getInstance().getDlnaHelper(devItem.uuid);
                                if (hp != null) {
                                    devItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                    hp.setVolume(slaveVolume);
                                    devItem.devInfoExt.setDlnaCurrentVolumeByLocal(slaveVolume);
                                    devItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                }
                            }
                        }
                    }
                }
                // Posted once, after the master and its slaves are updated, and only when the
                // master had a service provider.
                MultiDeviceEventItem item = new MultiDeviceEventItem();
                item.setType("volume type");
                EventBus.getDefault().post(item);
            }
        } else if (dev.pendSlave.equals("slave")) {
            if (WAApplication.instance.useGroupAction) {
                DeviceItem masterDev = UpnpDeviceManager.getInstance().getDeviceItemByUuid(dev.Router);
                Logger2.i("MUZO-UI", "masterDev=" + masterDev);
                if (masterDev != null) {
                    DeviceGroupActions.setSlaveVolume(masterDev, dev, volume);
                }
            } else {
                DeviceService dlnahelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(masterUuid);
                if (dlnahelper != null) {
                    dlnahelper.setVolume(volume);
                    dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    dev.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                    dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
            }
            // Also updates the entry the slave list manager holds for this uuid, when there is
            // one.
            DeviceItem slave = WASlaveListDeviceManager.getInstance().getDeviceByUuid(dev.uuid);
            if (slave != null) {
                slave.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                slave.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            }
        }
    }

    /**
     * Runs from the constructor before any key event, so currentDevice is null here and
     * handleKeyEvent sets the device name first. muzo2Style selects the layout, colors and icon.
     */
    private void initProgressView(Context context) {
        if (context == null)
            return;
        progressView = new VolumeProgressView(context);
        if (AppConfig.muzo2Style) {
            progressView.setContentLayout(R.layout.volume_controller_muzo2, R.id.volumeView);
            progressView.getVolumeView().setVolumeStyle(1);
            progressView.getVolumeView().setBGColor(Color.parseColor("#BC000000"));
        } else {
            progressView.setContentLayout(R.layout.volume_controller, R.id.volumeView);
        }
        if (AppConfig.muzo2Style) {
            progressView.getVolumeView().setHintTextColor(ThemeColors.hintTextColor);
            progressView.getVolumeView().setProgressBGColor(ThemeColors.hintTextColor);
            progressView.getVolumeView().setProgressColor(ThemeColors.progressColor);
            if (currentDevice != null) {
                String deviceName = currentDevice.Name;
                if (TextUtils.isEmpty(deviceName))
                    deviceName = currentDevice.devStatus.ssid;
                progressView.getVolumeView().setTextLing(deviceName);
            }
        } else {
            progressView.getVolumeView().setProgressColor(WAApplication.instance.getResources().getColor(R.color.white));
        }
        progressView.getVolumeView().setStartAngel(270);
        if (AppConfig.muzo2Style) {
            progressView.getVolumeView().setImageResource(R.drawable.icon_ling_muzo2);
        } else {
            progressView.getVolumeView().setImageResource(R.drawable.icon_ling);
        }
        // Both callbacks pass the view's lastProgress value and the key direction; currentProgress
        // is unused. Returning true reports the key as handled.
        progressView.setKeyListener(new VolumeProgressView.ProgressKeyListener() {
            @Override
            public boolean onVolumeUp(int lastProgress, int currentProgress) {
                applyVolumeChange(lastProgress, true);
                return true;
            }

            @Override
            public boolean onVolumeDown(int lastProgress, int currentProgress) {
                applyVolumeChange(lastProgress, false);
                return true;
            }
        });
    }

    /**
     * Uses the application's selected device, which may be null.
     */
    public boolean onKeyEvent(int type, float x, KeyEvent kEvent) {
        return handleKeyEvent(WAApplication.instance.selectedDevice, type, x, kEvent);
    }

    public boolean handleKeyEvent(DeviceItem dev, int type, float x, KeyEvent kEvent) {
        // Stored before the null check, so a null device also clears the target the listener
        // callbacks act on.
        currentDevice = dev;
        if (dev == null)
            return false;
        // With interception on and every group volume controllable, the up, down and mute keys are
        // consumed with no overlay and no volume change.
        if (AppConfig.interceptVolumeKeys) {
            if (MrmGroupHelper.allVolumeControllable(dev)) {
                if (type == KeyEvent.KEYCODE_VOLUME_UP || type == KeyEvent.KEYCODE_VOLUME_DOWN || type == KeyEvent.KEYCODE_VOLUME_MUTE) {
                    return true;
                }
            }
        }
        // The group volume becomes both the overlay's starting progress and the baseline for the
        // step computed in changeVolume.
        int n = MrmGroupHelper.getGroupVolume(dev);
        lastVolume = n;
        if (progressView != null) {
            progressView.setProgress(n);
            if (AppConfig.muzo2Style) {
                String deviceName = dev.Name;
                if (TextUtils.isEmpty(deviceName))
                    deviceName = dev.devStatus.ssid;
                progressView.getVolumeView().setTextLing(deviceName);
            }
            return progressView.onKey(type, x, kEvent);
        }
        return false;
    }
}
