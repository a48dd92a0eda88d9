package com.galsaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.group.GROUP_TYPE;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.MrmGroupHelper;
import com.galsaza.view.dlg.OperateGroupDeviceDialog;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesmsccenter.AllPlayControlActivity;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.devicerepair.DeviceRepairDialog;
import com.zentalia.mrm.MrmUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import config.AppConfig;
import config.ThemeColors;
import app.device.DeviceHelper;
import app.resources3.ResourceUtils;
import device.callback.DialogResultCallback;
import device.callback.DeviceSelectListener;
import seekbar.SeekBarChangeAdapter;
import seekbar.SeekListener;
import logging.Logger2;
import utils.ThreadUtils2;

import java.util.ArrayList;
import java.util.List;

// Adapter for the rows of the device list.
public class DeviceListAdapter extends BaseListAdapter {

    /**
     * Handler() binds to the Looper of the thread that first loads this class. The runnables
     * posted here touch views, so that thread has to be the main thread.
     */
    static Handler mainHandler = new Handler();
    public static long startTime = System.currentTimeMillis();
    private TextView headerText;

    // === Adapter state ===
    private String filterText = "";
    private int selectedIndex = 0;
    private boolean autoRefresh = true;
    private boolean groupVisible = true;
    private boolean busy = false;
    private int lastPosition = 0;
    /**
     * Timestamp of the last accepted group volume change, used for the 50 ms throttle.
     */
    private long lastClickTime = 0;               // debounce

    public List items = new ArrayList();

    public Context context;
    public FragMenuContentRT fragment;
    String[] labels;
    Drawable activeThumb;
    Drawable normalBackground;
    GradientDrawable activeTint = null;
    GradientDrawable bgDrawable = null;
    private Drawable cachedDrawable = null;

    public DeviceListAdapter(Context context, FragMenuContentRT fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    // === Convenience: click listeners on item views ===
    private void bindItemClicks(ViewHolder h, final DeviceItem item) {
        // The divider and the detail text both open the join group dialog, and only when group
        // controls are shown.
        if (h.divider != null) {
            h.divider.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (AppConfig.showGroupControls) {
                        MrmGroupHelper.showJoinGroupDialog(context, item, null);
                    }
                }
            });
        }
        if (h.detailText != null) {
            h.detailText.setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            if (AppConfig.showGroupControls) {
                                MrmGroupHelper.showJoinGroupDialog(context, item, null);
                            }
                        }
                    }
            );
        }
    }

    MessageDlgItem messageItem;
    boolean timeover = false;

    // === Convenience: device icon setter ===
    private void updateDeviceIcon(ViewHolder h, DeviceItem item) {
        if (h.deviceIcon == null) return;
        // Devices with volume_control 1 always get the volume-colored icon, regardless of the
        // highlight settings.
        if (AppConfig.useVolumeControlIcon && item.devStatus.volum_control == 1) {
            Drawable dr2 = ResourceUtils.getTintedDrawable("devicemanage_devicelist_008_default_an_muzo2", ThemeColors.volumeIconColor);
            if (dr2 != null) h.deviceIcon.setImageDrawable(dr2);
        } else {
            if (!AppConfig.highlightSelected) {
                if (AppConfig.tintWithTitleColor) {
                    Drawable dr2 = ResourceUtils.getTintedDrawable("devicemanage_devicelist_008_default_an", getTitleColor(item));
                    if (dr2 != null) h.deviceIcon.setImageDrawable(dr2);
                } else {
                    Drawable dr2 = ResourceUtils.getTintedDrawable("devicemanage_devicelist_008_default_an_muzo2", ThemeColors.textColor);
                    if (dr2 != null) h.deviceIcon.setImageDrawable(dr2);
                }
            } else {
                String group = "devicemanage_devicelist_008_default_an";
                if (AppConfig.muzoStyle) {
                    group = "devicemanage_devicelist_008_default_an_muzo2";
                }
                // A row counts as joined when the app's currentName matches the row's uuid. A null
                // currentName means no row is joined.
                boolean isJoined = WAApplication.instance.currentName != null
                        && DeviceHelper.getInstance().isSameDeviceName(
                        WAApplication.instance.currentName, item.uuid);
                // Non-joined rows are tinted with the fixed color_E5000000.
                int color = getColorValue(R.color.color_E5000000);
                Drawable dr2 = ResourceUtils.getTintedDrawable(group, color);
                if (isJoined && AppConfig.highlightSelected) {
                    color = ThemeColors.highlightColor;
                    dr2 = ResourceUtils.getTintedDrawable(group, color);
                }
                if (dr2 != null) {
                    h.deviceIcon.setImageDrawable(dr2);
                }
            }
        }
    }

    // === Convenience: click listener for playback channel toggle ===
    private void bindChannelClick(final ViewHolder h, final View v, final DeviceItem item) {
        ImageView ivChannel = v.findViewById(R.id.iv_channel);
        if (ivChannel == null) return;
        ivChannel.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                DeviceListAdapter.this.toggleChannel(item, h, false);
                updateChannelIcon(v, item);
            }
        });
    }

    // === Convenience: volume seek bar listener ===
    private void bindVolumeSeekBar(final ViewHolder h, final View v, final DeviceItem item) {
        SeekBar seekBar = v.findViewById(R.id.seekbar_volume);
        if (seekBar == null) return;

        SeekListener l = new SeekListener() {
            public void onSeekActive() {
                if (item != null) {
                    // setRefreshTime(true) while the finger is on the bar and false on release;
                    // each call also restarts the timer's start time.
                    item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                    item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
            }

            public void onProgress(int progress) {
                DeviceListAdapter.this.setDeviceVolume(item, progress);
                // A master refreshes its own bar. A slave refreshes the bar with its master,
                // looked up by its Router uuid.
                if (item.pendSlave.equals("master")) {
                    updateVolumeSeekBar(h, item, -1);
                } else if (item.pendSlave.equals("slave")) {
                    DeviceItem masterDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.Router);
                    DeviceListAdapter.this.updateVolumeSeekBar(h, masterDevice, -1);
                }
            }

            public void onStopTracking() {
                // volumeTouchState is 1 while the bar is dragged and 2 after release.
                FragMenuContentRT.volumeTouchState = 2;
                if (item != null) {
                    item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                    item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
                // Receivers match these action strings exactly, so the trailing space in the first
                // one is part of the action.
                WAApplication.instance.sendBroadcast(new Intent("volume update "));
                WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
            }

            public void onStartTracking() {
                FragMenuContentRT.volumeTouchState = 1;
                if (item != null) {
                    item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                    item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(l));
    }

    private void setVolumeIcon(ViewHolder h, DeviceItem item, int drawableId) {
        // A non-positive id means no icon, and the current image is left as it is.
        if (drawableId <= 0) return;
        Drawable dr = WAApplication.appResources.getDrawable(drawableId);
        if (!AppConfig.highlightSelected) {
            if (AppConfig.tintWithTitleColor) {
                dr = ResourceUtils.applyTintList(ResourceUtils.wrapDrawable(dr), ResourceUtils.createColorStateList(getColorValue(R.color.normal_title),
                        context.getResources().getColor(R.color.normal_hint)));
            }
        } else {
            boolean isJoined = WAApplication.instance.currentName != null
                    && DeviceHelper.getInstance().isSameDeviceName(
                    WAApplication.instance.currentName, item.uuid);
            dr = ResourceUtils.wrapDrawable(dr);
            // Joined rows use the highlight color for both states of the list. Other rows use two
            // different colors for the two states.
            if (isJoined) {
                int color = ThemeColors.highlightColor;
                dr = ResourceUtils.applyTintList(dr, ResourceUtils.createColorStateList(color, color));
            } else {
                int colorOn = context.getResources().getColor(R.color.color_E5000000);
                int colorOff = context.getResources().getColor(R.color.color_55000000);
                dr = ResourceUtils.applyTintList(dr, ResourceUtils.createColorStateList(colorOn, colorOff));
            }
        }
        // The image is set only when the holder has a volume icon and a drawable was produced.
        if (h.volumeIcon != null && dr != null) {
            h.volumeIcon.setImageDrawable(dr);
        }
    }

    // === Convenience: setting click listener ===
    private void bindSettingMenu(final ViewHolder h, View rootView, final DeviceItem device) {
        TextView menuSetting = rootView.findViewById(R.id.vmenu_setting);
        if (menuSetting == null) return;
        if (device == null) return;

        menuSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped device becomes the app-wide selectedDevice before the options are
                // shown for it.
                WAApplication.instance.selectedDevice = device;
                showSettingsOptions(h, WAApplication.instance.selectedDevice);
            }
        });
    }

    private void updatePlayIcon(final ViewHolder h) {
        if (h.leftIcon == null) return;
    }

    // === Convenience: row Action ===
    private void bindItemActions(final ViewHolder h, final DeviceItem device, final int position) {
        if (h.albumArt != null) {
            h.albumArt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The position and positionChanged flag are written to the fragment before the
                    // click is handled.
                    fragment.selectedPosition = position;
                    fragment.positionChanged = true;
                    onDeviceClick(device);
                }
            });
        }

        if (h.volumeSeekBar != null) {
            SeekListener seekBarListener = new SeekListener() {
                @Override
                public void onStartTracking() {
                    FragMenuContentRT.isTrackingVolume = true;
                    FragMenuContentRT.volumeTouchState = 1;
                    if (AppConfig.groupVolumeEnabled) {
                        List<DeviceItem> deviceList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.devStatus.uuid);
                        if (deviceList != null && deviceList.size() > 0) {
                            // The progress at touch start is kept in lastPosition only when the
                            // device has related devices.
                            lastPosition = h.volumeSeekBar.getProgress();
                        }
                    }
                    if (device != null) {
                        device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                }

                @Override
                public void onSeekActive() {
                    if (device != null) {
                        device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                }

                @Override
                public void onProgress(int changedProgress) {
                    if (AppConfig.groupVolumeEnabled) {
                        List<DeviceItem> deviceList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.devStatus.uuid);
                        // A device with no related devices is set directly and is not throttled.
                        if (deviceList == null || deviceList.size() == 0) {
                            setDeviceVolume(device, changedProgress);
                            return;
                        }
                        long currentTime = System.currentTimeMillis();
                        // Group volume changes are throttled: progress arriving less than 50 ms
                        // after the last accepted one is ignored. lastClickTime is an adapter
                        // field, so the window is shared by every row.
                        if (currentTime - lastClickTime < 50) {
                            return;
                        }
                        lastClickTime = currentTime;
                        setGroupVolume(h, changedProgress, device);
                    } else {
                        setDeviceVolume(device, changedProgress);
                    }
                }

                @Override
                public void onStopTracking() {
                    FragMenuContentRT.isTrackingVolume = false;
                    if (device != null) {
                        device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                    WAApplication.instance.sendBroadcast(new Intent("volume update "));
                    WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                    FragMenuContentRT.volumeTouchState = 2;
                }
            };
            // The per-device listener is attached only for the master, slave and outdoor roles.
            if (device != null
                    && (device.pendSlave.equals("master") || device.pendSlave.equals("slave") || device.pendSlave.equals("outdoor"))) {
                h.volumeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(seekBarListener));
            }
            // The group volume binding runs after the per-device listener and only when the device
            // has related devices.
            if (AppConfig.groupVolumeEnabled) {
                List<DeviceItem> deviceList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.devStatus.uuid);
                if (deviceList != null && deviceList.size() > 0) {
                    bindGroupVolume(h, device);
                }
            }
        }

        if (h.volumeIcon != null) {
            h.volumeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    toggleChannel(device, h, true);
                }
            });
        }

        if (h.leftIcon != null) {
            h.leftIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Returns when the row has no device. The selection is set first either way.
                    WAApplication.instance.selectedDevice = device;
                    if (WAApplication.instance.selectedDevice == null) return;
                    Intent intent = new Intent(context, DeviceContentActivity.class);
                    intent.putExtra("uuid", device.uuid);
                    context.startActivity(intent);
                }
            });
        }

        if (h.statusIcon != null) {
            h.statusIcon.setOnClickListener(view -> syncGroupMembers(device, h, view));
        }

        if (h.bitrateText != null) {
            h.bitrateText.setOnClickListener(new OnClickListener() {
                DeviceRepairDialog dialog = null;

                @Override
                public void onClick(View arg0) {
                    WAApplication.instance.selectedDevice = device;
                    if (WAApplication.instance.selectedDevice == null) return;
                    DeviceListAdapter.getItemListener(DeviceListAdapter.this);
                    // Taps less than 1000 ms apart are dropped. selectedDevice has already been
                    // set, so a dropped tap still changes the selection.
                    if (ThreadUtils2.isFastClick(1000L)) return;
                    boolean debug = AppConfig.isDebug;
                    if (fragment != null) {
                        fragment.selectedPosition = position;
                        fragment.positionChanged = true;
                    }
                    showSettingsOptions(h, WAApplication.instance.selectedDevice);
                }
            });
        }

        if (h.rightIcon != null) {
            h.rightIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (device == null) return;
                    // The device is looked up again by uuid, so a row whose device is no longer
                    // known does nothing.
                    DeviceItem selectedDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(device.uuid);
                    if (selectedDevice == null) return;
                    // A backup error is handled first and skips the firmware check.
                    if (handleBackupError(selectedDevice)) return;
                    checkFirmwareUpdate(selectedDevice);
                }
            });
        }

        if (AppConfig.rowClickEnabled && h.itemLayout != null) {
            h.itemLayout.setOnClickListener(new OnClickListener() {
                DeviceRepairDialog dialog = null;

                @Override
                public void onClick(View arg0) {
                    if (AppConfig.checkCurrentDevice && device != null) {
                        DeviceItem selected = WAApplication.instance.currentDevice;
                    }
                    DeviceItem selectedDevice = WAApplication.instance.currentDevice;
                    if (selectedDevice != null) {
                        if (AppConfig.muzoStyle && AppConfig.openAllPlayControl) {
                            // The full play control opens only when the tapped row is the current
                            // device. This cast requires the context to be a
                            // MusicContentPagersActivity. onDeviceClick still runs afterwards in
                            // every case.
                            if (DeviceHelper.getInstance().isSameDeviceName(device.uuid, selectedDevice.uuid)) {
                                MusicContentPagersActivity parentActivity = (MusicContentPagersActivity) context;
                                Intent intent = new Intent(parentActivity, AllPlayControlActivity.class);
                                parentActivity.startActivity(intent);
                                parentActivity.overridePendingTransition(R.anim.dlg_bottom_in, 0);
                            }
                        }
                    }
                    if (fragment != null) {
                        fragment.selectedPosition = position;
                        fragment.positionChanged = true;
                    }
                    DeviceListAdapter.getItemListener(DeviceListAdapter.this);
                    onDeviceClick(device);
                }
            });
        }

        if (h.actionButton != null) {
            h.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled for 500 ms so a repeated tap cannot open a second
                    // group dialog.
                    h.actionButton.setEnabled(false);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            h.actionButton.setEnabled(true);
                        }
                    }, 500);
                    fragment.selectedPosition = position;
                    fragment.positionChanged = true;
                    showGroupDialog(h.actionButton, device, position);
                }
            });
        }

        if (h.arrowIcon3 != null) {
            h.arrowIcon3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    WAApplication.instance.selectedDevice = device;
                    DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                    DeviceInfoExt devInfoExt = selectedDevice.devInfoExt;
                    // togglePlayback's result becomes the stored play status, and the play icon is
                    // then redrawn from that same DeviceInfoExt.
                    selectedDevice.devInfoExt.setDlnaPlayStatus(DeviceListAdapter.this.togglePlayback(selectedDevice));
                    updatePlayState(h, devInfoExt);
                }
            });
        }

        // The light settings entry is bound only when IoT light support is enabled.
        if (AppConfig.iotLightEnabled && h.dotIcon != null) {
            h.dotIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    WAApplication.instance.selectedDevice = device;
                    Intent intent = new Intent(context, ContainerActivity.class);
                    intent.putExtra("FRAGMENT_TAG", "iot_light_settings");
                    context.startActivity(intent);
                }
            });
        }

        if (h.deviceIcon != null) {
            h.deviceIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // With the dialog disabled, or without group volume or related devices,
                    // tapping the icon does nothing.
                    if (AppConfig.volumeDialogDisabled) return;
                    if (AppConfig.groupVolumeEnabled) {
                        Logger2.e("MUZO-UI", "Click device Change volume");
                        List<DeviceItem> deviceList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.devStatus.uuid);
                        if (deviceList != null && deviceList.size() > 0) {
                            Logger2.e("MUZO-UI", "Click device Change volume has slave devices");
                            OperateGroupDeviceDialog muzoDialog = new OperateGroupDeviceDialog(context);
                            // The select and OK callbacks are empty, so the dialog acts only
                            // through its own controls.
                            muzoDialog.build2().setCancelable(true)
                                    .setCanceledOnTouchOutside(true)
                                    .setTitle(ResourceUtils.getString(""))
                                    .setSubTitle(ResourceUtils.getString("content_Volume"))
                                    .setCancelText(ResourceUtils.getString("setting_Done"))
                                    .setDevice(device)
                                    .setGroupType(GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP)
                                    .setItemClickListener(new DeviceSelectListener() {
                                        @Override
                                        public void onDeviceSelected(DeviceItem item) {

                                        }
                                    })
                                    .setOkListener(new DialogResultCallback() {
                                        @Override
                                        public void onResult(String resultStr) {
                                        }
                                    }).show();
                        }
                    }
                }
            });
        }
    }

    private void updateOutdoorState(DeviceItem item, ViewHolder h) {
        if (item == null) return;

        // A uuid containing this fixed string always hides the group views, before any config
        // check.
        if (item.devStatus.uuid.contains("FF28F010")) {
            setGroupViewVisible(h, false);
        } else if (AppConfig.showGroupControls) {
            // Outdoor devices hide the group views only when outdoor support is on and the network
            // check has run. Otherwise the group views are shown.
            if (AppConfig.outdoorSupported && WAApplication.isNetworkChecked) {
                if (item.isOutdoorDevice) {
                    setGroupViewVisible(h, false);
                } else {
                    setGroupViewVisible(h, true);
                }
            } else {
                setGroupViewVisible(h, true);
            }
        } else {
            setGroupViewVisible(h, false);
        }
    }

    // Scales a volume step by the group size over the number of members that can still move
    // in that direction, so the group changes evenly when some members are at a limit.
    private int computeGroupVolume(DeviceItem master, int delta) {
        int currentVolume = master.devInfoExt.getDlnaCurrentVolume();
        // The master counts as movable (1) unless it is already at a limit in the step's
        // direction: at 0 or below with a step of 0 or less, or at 100 or above with a step of 0
        // or more.
        int slaveCount = (currentVolume <= 0 ? delta <= 0 : currentVolume >= 100 && delta >= 0) ? 0 : 1;
        int unitMax = 1;
        List<DeviceItem> relatedList = new ArrayList<>();
        // The member list comes from the MRM helper, the sorted related list or the unsorted
        // related list, picked by config in that order of precedence.
        if (AppConfig.useMrmGroups)
            relatedList = MrmUtils.INSTANCE.getGroupMembers(master);
        else if (AppConfig.sortSlaveList)
            relatedList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(master.devStatus.uuid);
        else
            relatedList = WASlaveListDeviceManager.getInstance().getRelatedDevices(master.uuid);

        for (int i = 0; i < relatedList.size(); i++) {
            DeviceItem slave = relatedList.get(i);
            // Only entries marked "slave" whose Router matches this master count; every such slave
            // adds to unitMax even when it is pinned at a limit.
            if (slave.pendSlave.equals("slave")
                    && DeviceHelper.getInstance().isSameDeviceName(slave.Router, master.uuid)) {
                int slaveVolume = slave.devInfoExt.getDlnaCurrentVolume();

                // A slave at 0 or below can move only on a positive step; any other slave can move
                // on a negative step, or on a non-negative step while it is below 100.
                if (slaveVolume <= 0 ? delta > 0 : slaveVolume < 100 || delta < 0) slaveCount++;

                unitMax++;
            } else if (slave.pendSlave.equals("master")) {
                // The scan stops at the first entry marked "master", so only the slaves listed
                // before it count.
                break;
            }
        }

        // When no member can move, the step is returned unchanged rather than dividing by zero.
        if (slaveCount != 0) {
            double changeVolume = (double) unitMax * delta / (double) slaveCount;
            // Adding or subtracting 0.5 before the int cast rounds half away from zero, because
            // the cast truncates toward zero. Example: unitMax 3, delta -1, two movable members
            // gives -1.5 - 0.5 = -2.0, so -2. A step of 0 gives -0.5, which truncates to 0.
            if (delta > 0) changeVolume += 0.5;
            else changeVolume -= 0.5;
            return (int) changeVolume;
        }
        return delta;
    }

    // === Convenience: channel icon for the current channel ===
    private void updateChannelIcon(View v, DeviceItem item) {
        ImageView ivChannel = v.findViewById(R.id.iv_channel);
        if (ivChannel == null) return;
        ivChannel.setVisibility(View.VISIBLE);

        int channelResId = 0;
        int dlnaChannel = item.devInfoExt.getDlnaChannel();
        if (dlnaChannel == 0) {
            channelResId = R.drawable.ic_sortview_channel0;
        } else if (dlnaChannel == 1) {
            channelResId = R.drawable.ic_sortview_channel1;
        } else if (dlnaChannel == 2) {
            channelResId = R.drawable.ic_sortview_channel2;
        }
        Drawable dr = WAApplication.appResources.getDrawable(channelResId);
        if (dr != null) {
            int color = ThemeColors.textColor;
            if (AppConfig.highlightSelected) {
                if (isDeviceJoined(item)) {
                    color = ThemeColors.highlightColor;
                }
            }
            ivChannel.setImageDrawable(ResourceUtils.applyTint(dr, color));
        }
    }

    // Cycles the audio channel 0 -> 1 -> 2 -> 0.
    private void toggleChannel(DeviceItem item, ViewHolder h, boolean updateInfoAppearance) {
        String master_uid = item.uuid;
        int currentChannel = item.devInfoExt.getDlnaChannel();
        // A channel outside 0..2 is passed through unchanged.
        int newChannel = currentChannel;
        if (currentChannel == 0) {
            newChannel = 1;
        } else if (currentChannel == 1) {
            newChannel = 2;
        } else if (currentChannel == 2) {
            newChannel = 0;
        }
        // A master's channel is sent through its own DLNA service. Other roles besides master and
        // slave get only the local model update below.
        if (item.pendSlave.equals("master")) {
            DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(master_uid);
            if (service != null) {
                service.setChannel(newChannel);
            }
        } else if (item.pendSlave.equals("slave")) {
            // With a network, a slave is addressed through its own service. Without one, the
            // change goes through its master, found by Router.
            if (!WAApplication.instance.isNoNetwork) {
                DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(master_uid);
                if (service != null) {
                    service.setChannel(newChannel);
                }
            } else {
                DeviceItem masterDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.Router);
                if (masterDevice != null) {
                    DeviceGroupActions.setSlaveChannel(masterDevice, item, newChannel);
                }
            }
            // The slave list manager keeps its own DeviceItem for the slave, so its channel is
            // updated too and both stay in step.
            DeviceItem copy = WASlaveListDeviceManager.getInstance().getDeviceByUuid(item.uuid);
            if (copy != null) {
                copy.devInfoExt.setDlnaChannel(newChannel);
            }
        }
        // The local channel is set right away, without waiting for the device to confirm it.
        item.devInfoExt.setDlnaChannel(newChannel);
        // Only taps on the volume icon pass true and refresh the channel info and broadcast. The
        // iv_channel tap redraws its icon itself.
        if (updateInfoAppearance) {
            updateChannelInfo(h, item, item.devInfoExt);
            WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
        }
    }

    // === Convenience: name setter ===
    private void updateTitle(View v, DeviceItem item) {
        TextView tvName = v.findViewById(R.id.tv_title);
        if (tvName == null) return;
        if (item == null) return;
        String name = item.Name;
        // Falls back to the SSID name, and then to an empty string when that is blank.
        if (TextUtils.isEmpty(name)) {
            name = item.ssidName;
            if (StringUtils.isBlank(name)) {
                name = "";
            }
        }
        tvName.setText(name);
        boolean isJoined = isDeviceJoined(item);
        if (isJoined && AppConfig.highlightSelected) {
            tvName.setTextColor(ThemeColors.highlightColor);
        } else tvName.setTextColor(ThemeColors.textColor);

        // The title is drawn at half alpha whenever highlighting is off. This is applied after the
        // text color.
        if (!AppConfig.highlightSelected) {
            tvName.setAlpha(0.5f);
        }
    }

    /**
     * Holds one row's views. Any field may be null when the row layout lacks that view, which is
     * why every binder checks for null before use.
     */
    public final class ViewHolder {
        public TextView topTitleView;
        public ImageView albumArtView;
        public RelativeLayout topLayout;
        public LinearLayout bottomLayout;
        public TextView detailText;
        public View divider;
        public TextView statusView;
        public ImageView statusIcon;
        public LinearLayout groupLayout;
        public TextView artistName;
        public TextView albumTitle;
        public ImageView arrowIcon;
        public RelativeLayout volumeLayout;
        public ImageView checkIcon;
        public RelativeLayout actionLayout2;
        public ImageView arrowIcon2;

        public String uuid;
        public RelativeLayout itemLayout;
        public RelativeLayout contentLayout;
        public ImageView albumArt;
        public TextView nameView;
        public Button actionButton;
        public TextView subtitleText;
        public TextView statusText;
        public TextView albumView;
        public RelativeLayout actionLayout;
        public ImageView volumeIcon;
        public ImageView deviceIcon;
        public SeekBar volumeSeekBar;
        public SwipeLayout swipeLayout;
        public TextView channelLabel;
        public TextView bitrateText;
        public ImageView leftIcon;
        public ImageView rightIcon;
        public ImageView groupIcon;
        public View topDivider;
        public View bottomDivider;
        public ImageView batteryIcon;
        public TextView volumeText;
        public ImageView arrowIcon3;
        public TextView batteryPercent;
        public ImageView dotIcon;
    }
}
