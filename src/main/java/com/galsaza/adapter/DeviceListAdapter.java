/*
 * Backs the device list: getView picks one of eight row layouts from each DeviceItem's pendSlave
 * and pendMask strings, fills a ViewHolder, then binds playback text, volume bars, group children,
 * battery and update icons and attaches click handlers. The rows come from buildDisplayList and
 * the sort methods, which put each master before the devices whose Router names it and append
 * placeholder rows; setDeviceList swaps them in and redraws. Taps go out through DeviceService,
 * DeviceGroupActions, dialogs and activity intents, and other screens hear about changes through
 * broadcasts and RightFragObservable. Shared state sits in WAApplication.instance (currentDevice,
 * currentName, selectedDevice), in static flags on FragMenuContentRT and in adapter fields such as
 * lastPosition, activeThumb and normalBackground, so a row reflects whatever these hold when it is
 * bound.
 */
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
import p9.ThreadUtils2;

import java.util.ArrayList;
import java.util.List;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import com.blankj.utilcode.util.ToastUtils;
import com.zentalia.ota.view.DeviceUpgradeActivity;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceProperty.ProjectChecker;
import com.galsaza.model.changelog.RootResultItem;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.presenter.mcu.DevMCUSharedPreferenceUtil;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDeviceHelper;
import com.galsaza.utils.ProjectConfigReader;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import firmware.FirmwareNameHelper;
import pin.AccessPinMessages;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.galsaza.view.dlg.DeviceListOptionDialog;
import selection.DeviceCheckItem;
import alarm.AlarmContextManager;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Activity;
import android.os.Process;
import com.zentalia.lpmdpkit.utils.TextConvertUtils;
import com.galsaza.action.ApConnectAction;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.GetNetWorkItems;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.utils.SpotifyUtils;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.dlg.AlexaGroupSpeakersDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import audio.SourceTypeUtils;
import java.util.Timer;
import java.util.TimerTask;
import android.widget.Toast;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import settings.ExplicitContentSetting;
import android.view.MotionEvent;
import com.galsaza.utils.BatteryIconUtils;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.MessageDialogManager;
import java.util.LinkedHashMap;
import java.util.Vector;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import app.net.retry.HttpApiBase;
import localdevice.LocalDeviceRegistry;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.utils.device.FirmwareChecker;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import firmware.FirmwareCheckCallback;
import firmware.FirmwareCheckUtils;
import com.zentalia.lpmdpkit.utils.LogUtils;
import android.graphics.Typeface;
import android.os.SystemClock;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.TouchUtils;
import com.galsaza.view.dlg.MultiroomTipsDialog;
import com.galsaza.action.LocalSharedPreferenceUtil;
import com.galsaza.service.errordevice.ErrorDeviceManager;
import com.galsaza.utils.CurrentQueueUtils;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import feature.DeviceFeatureChecker;
import app.tunein.TuneInActions;
import app.playback.StreamServiceManager;
import v4.AppContext;
import java.util.Collections;
import java.util.Comparator;

// Adapter for the rows of the device list.
public class DeviceListAdapter extends BaseListAdapter {

    /**
     * Created with the looper of the thread that initializes this class. Everything posted to it
     * touches views (re-enabling buttons, volume bar updates, list swaps), so that thread has to
     * be the UI thread. Timer, network and background-thread callbacks use it to get back onto the
     * UI thread.
     */
    static Handler mainHandler = new Handler();

    /**
     * Static, so all adapters share one clock. reloadIfStale compares the current time against it
     * and resets it whenever it sends the reload broadcast, so the broadcast goes out at most once
     * per 8 seconds across the app.
     */
    public static long startTime = System.currentTimeMillis();
    private TextView headerText;

    // === Adapter state ===
    private String filterText = "";
    private int selectedIndex = 0;
    private boolean autoRefresh = true;
    private boolean groupVisible = true;
    private boolean busy = false;
    /**
     * The progress of the group volume bar when the last group change was applied. onTouchDown
     * records it, changeVolume uses progress minus this value as the raw step and then stores the
     * new progress. A wrong baseline makes the first move of a drag jump the whole group.
     */
    private int lastPosition = 0;
    /**
     * Millisecond timestamp of the last group volume event that was passed on. onProgressChanged
     * drops any event less than 50 ms after it.
     */
    private long lastClickTime = 0;               // debounce
    /**
     * The rows in display order. getCount, getItemViewType and getView all index into this list.
     * setDeviceList refills the same object rather than replacing it, so any reference obtained
     * from getItems stays valid.
     */
    public List items = new ArrayList();

    /**
     * Cast to MusicContentPagersActivity by the row click handler and showUpgradeDialog, and to
     * Activity by the group timer's dialogs. It therefore has to be that activity, not an
     * application context.
     */
    public Context context;
    /**
     * Supplies thumb color lists and the loading view, and is told which row was tapped through
     * selectedPosition and positionChanged. Several handlers call it without a null check.
     */
    public FragMenuContentRT fragment;
    /**
     * Master uuids in the order the last sort met them, stored by setMasterOrder.
     */
    String[] labels;
    /**
     * Volume icon for a non-zero volume, created once by initDefaultDrawables. The same Drawable
     * object is set on every row's icon, and bindVolumeIcon changes its tint in place, so a tint
     * change shows on all rows that hold it.
     */
    Drawable activeThumb;
    /**
     * Volume icon for volume 0, also shared by all rows. bindVolumeIcon tints it with
     * volumeTrackColor for fixed-volume devices, which changes it everywhere it is shown.
     */
    Drawable normalBackground;

    // =================================================================
    // =                           themed styling                      =
    // =================================================================

    GradientDrawable activeTint = null;
    /**
     * Rounded background for the selected master row in gradient style. It is built on first need
     * and reused; the popupBackgroundColor and corner radius in place at that moment stay fixed
     * for the adapter's life.
     */
    GradientDrawable bgDrawable = null;
    private Drawable cachedDrawable = null;

    /**
     * The adapter keeps both references for its lifetime and holds no list until setDeviceList is
     * called, so getCount is 0 until then.
     */
    public DeviceListAdapter(Context context, FragMenuContentRT fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    // === Convenience: click listeners on item views ===
    private void bindItemClicks(ViewHolder h, final DeviceItem item) {
        // The divider and the detail text both open the join-group dialog for this row's device.
        // AppConfig.showGroupControls is read at click time, so changing the flag later takes
        // effect without rebinding.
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

    /**
     * The upgrade dialog currently on screen. showUpgradeDialog will not open a second one while
     * this is non-null and MessageDialogManager reports a dialog showing; both dialog buttons
     * clear it.
     */
    MessageDlgItem messageItem;
    boolean timeover = false;

    // === Convenience: device icon setter ===
    private void updateDeviceIcon(ViewHolder h, DeviceItem item) {
        if (h.deviceIcon == null) return;
        // Icon choice. A fixed-volume device (volum_control 1) under useVolumeControlIcon gets the
        // alternate icon in iconColor. Without highlightSelected, the icon follows the title color
        // or the primary text color. With it, the icon is dark unless the row is the current
        // device, which gets highlightColor.
        if (AppConfig.useVolumeControlIcon && item.devStatus.volum_control == 1) {
            Drawable dr2 = ResourceUtils.getTintedDrawable("devicemanage_devicelist_008_default_an_muzo2", ThemeColors.iconColor);
            if (dr2 != null) h.deviceIcon.setImageDrawable(dr2);
        } else {
            if (!AppConfig.highlightSelected) {
                if (AppConfig.tintWithTitleColor) {
                    Drawable dr2 = ResourceUtils.getTintedDrawable("devicemanage_devicelist_008_default_an", getTitleColor(item));
                    if (dr2 != null) h.deviceIcon.setImageDrawable(dr2);
                } else {
                    Drawable dr2 = ResourceUtils.getTintedDrawable("devicemanage_devicelist_008_default_an_muzo2", ThemeColors.primaryTextColor);
                    if (dr2 != null) h.deviceIcon.setImageDrawable(dr2);
                }
            } else {
                String group = "devicemanage_devicelist_008_default_an";
                if (AppConfig.muzoStyle) {
                    group = "devicemanage_devicelist_008_default_an_muzo2";
                }
                // Compares only the row's own uuid with currentName, unlike isDeviceJoined, which
                // also matches the Router; so a slave of the current device is not highlighted
                // here.
                boolean isJoined = WAApplication.instance.currentName != null
                        && DeviceHelper.getInstance().isSameDeviceName(
                        WAApplication.instance.currentName, item.uuid);
                // The dark version is built first and replaced when the row is the current device.
                // If the lookup returns null, the image from the last bind stays.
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
        // Used on the group child views that addOperateView inflates. toggleChannel is called with
        // false, so it does not touch the holder's own volumeIcon; that is why the child's
        // iv_channel is redrawn right after.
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
        // Volume bar of one group child. Each move sets that member's volume alone. It then
        // refreshes the row's group bar: for a master, the master's own record; for a slave, its
        // master found by Router. updateVolumeSeekBar does nothing when that lookup returns null.
        SeekBar seekBar = v.findViewById(R.id.seekbar_volume);
        if (seekBar == null) return;

        SeekListener l = new SeekListener() {
            public void onTrackStart() {
                if (item != null) {
                    // The same two calls run on touch down; onTrackStop repeats them with false.
                    // The timer's refresh flag is therefore on for exactly the span of the touch.
                    item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                    item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
            }

            public void onProgressChanged(int progress) {
                DeviceListAdapter.this.setDeviceVolume(item, progress);
                if (item.pendSlave.equals("master")) {
                    updateVolumeSeekBar(h, item, -1);
                } else if (item.pendSlave.equals("slave")) {
                    DeviceItem masterDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.Router);
                    DeviceListAdapter.this.updateVolumeSeekBar(h, masterDevice, -1);
                }
            }

            public void onTrackStop() {
                // On release the touch state becomes 2, the timer flag is turned off and two
                // broadcasts go out, so listeners read the volume again only after the drag has
                // ended.
                FragMenuContentRT.volumeTouchState = 2;
                if (item != null) {
                    item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                    item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
                // Intent actions are compared as exact strings, so the trailing space in "volume
                // update " has to match the receivers' filters character for character.
                WAApplication.instance.sendBroadcast(new Intent("volume update "));
                WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
            }

            public void onTouchDown() {
                FragMenuContentRT.volumeTouchState = 1;
                if (item != null) {
                    item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                    item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(l));
    }

    /**
     * Sets a channel drawable on volumeIcon with a tint that depends on highlightSelected and on
     * whether the row is the current device. An id of 0 means updateChannelIcon found no drawable
     * for the channel value, and the icon is left as it was.
     */
    private void setVolumeIcon(ViewHolder h, DeviceItem item, int drawableId) {
        if (drawableId <= 0) return;
        Drawable dr = WAApplication.appResources.getDrawable(drawableId);
        // Without highlightSelected the drawable keeps its own colors unless tintWithTitleColor
        // wraps it with a title/hint pair. With highlightSelected it is always wrapped: the
        // current device uses highlightColor for both entries, other rows use a darker and a
        // lighter pair.
        if (!AppConfig.highlightSelected) {
            if (AppConfig.tintWithTitleColor) {
                dr = ResourceUtils.applyTintList(ResourceUtils.wrapDrawable(dr), ResourceUtils.createColorStateList(getColorValue(R.color.normal_title),
                        context.getResources().getColor(R.color.normal_hint)));
            }
        } else {
            // Uses the uuid-only check, so only the current device itself, not its slaves, gets
            // highlightColor here.
            boolean isJoined = WAApplication.instance.currentName != null
                    && DeviceHelper.getInstance().isSameDeviceName(
                    WAApplication.instance.currentName, item.uuid);
            dr = ResourceUtils.wrapDrawable(dr);
            if (isJoined) {
                int color = ThemeColors.highlightColor;
                dr = ResourceUtils.applyTintList(dr, ResourceUtils.createColorStateList(color, color));
            } else {
                int colorOn = context.getResources().getColor(R.color.color_E5000000);
                int colorOff = context.getResources().getColor(R.color.color_55000000);
                dr = ResourceUtils.applyTintList(dr, ResourceUtils.createColorStateList(colorOn, colorOff));
            }
        }
        if (h.volumeIcon != null && dr != null) {
            h.volumeIcon.setImageDrawable(dr);
        }
    }

    // === Convenience: setting click listener ===
    private void bindSettingMenu(final ViewHolder h, View rootView, final DeviceItem device) {
        // selectedDevice is assigned before the options open, because showSettingsOptions reads
        // the capability fields from WAApplication.instance.selectedDevice rather than from its
        // argument.
        TextView menuSetting = rootView.findViewById(R.id.vmenu_setting);
        if (menuSetting == null) return;
        if (device == null) return;

        menuSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Listeners are set again on every bind. On a recycled view this replaces the previous
        // row's listeners, and each new listener closes over the device and position of this bind.
        if (h.albumArt != null) {
            h.albumArt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the tapped row on the fragment before selection runs, so the
                    // fragment sees the new position when selection causes it to refresh.
                    fragment.selectedPosition = position;
                    fragment.positionChanged = true;
                    onDeviceClick(device);
                }
            });
        }

        if (h.volumeSeekBar != null) {
            // Master bar in group mode. Touch down stores the baseline. Moves on a device without
            // members set its volume directly; moves on a master with members go through the 50 ms
            // filter into changeVolume. Release clears tracking state and broadcasts.
            SeekListener seekBarListener = new SeekListener() {
                @Override
                public void onTouchDown() {
                    FragMenuContentRT.isTrackingVolume = true;
                    FragMenuContentRT.volumeTouchState = 1;
                    if (AppConfig.groupVolumeEnabled) {
                        List<DeviceItem> deviceList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.devStatus.uuid);
                        if (deviceList != null && deviceList.size() > 0) {
                            // lastPosition is recorded only at touch down and only when the master
                            // has members. The first delta of a drag is therefore measured from
                            // where the finger landed.
                            lastPosition = h.volumeSeekBar.getProgress();
                        }
                    }
                    if (device != null) {
                        device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                }

                @Override
                public void onTrackStart() {
                    if (device != null) {
                        device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                }

                @Override
                public void onProgressChanged(int changedProgress) {
                    // Example: events at 0, 30 and 60 ms. The 30 ms event is dropped. The 60 ms
                    // event uses progress minus lastPosition, so the movement of the dropped event
                    // is still included. Members are read again on every event, so a group that
                    // empties mid-drag falls back to setting the volume directly.
                    if (AppConfig.groupVolumeEnabled) {
                        List<DeviceItem> deviceList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.devStatus.uuid);
                        if (deviceList == null || deviceList.size() == 0) {
                            setDeviceVolume(device, changedProgress);
                            return;
                        }
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastClickTime < 50) {
                            return;
                        }
                        lastClickTime = currentTime;
                        postVolumeChange(h, changedProgress, device);
                    } else {
                        setDeviceVolume(device, changedProgress);
                    }
                }

                @Override
                public void onTrackStop() {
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
            // Only rows whose pendSlave is master, slave or outdoor get the seek listener in this
            // bind.
            if (device != null
                    && (device.pendSlave.equals("master") || device.pendSlave.equals("slave") || device.pendSlave.equals("outdoor"))) {
                h.volumeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(seekBarListener));
            }
            // A master with members shows the group volume instead of its own.
            if (AppConfig.groupVolumeEnabled) {
                List<DeviceItem> deviceList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.devStatus.uuid);
                if (deviceList != null && deviceList.size() > 0) {
                    bindGroupVolume(h, device);
                }
            }
        }

        // Cycles the channel and redraws this icon at once (true), then broadcasts so other views
        // can update.
        if (h.volumeIcon != null) {
            h.volumeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleChannel(device, h, true);
                }
            });
        }

        // Opens the device content page with the uuid as extra. selectedDevice is assigned first
        // because that page is opened for the selected device.
        if (h.leftIcon != null) {
            h.leftIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WAApplication.instance.selectedDevice = device;
                    if (WAApplication.instance.selectedDevice == null) return;
                    Intent intent = new Intent(context, DeviceContentActivity.class);
                    intent.putExtra("uuid", device.uuid);
                    context.startActivity(intent);
                }
            });
        }

        if (h.statusIcon != null) {
            // Expands or collapses the member list. syncGroupMembers does nothing unless multiroom
            // is on and the device has members.
            h.statusIcon.setOnClickListener(view -> syncGroupMembers(device, h, view));
        }

        if (h.bitrateText != null) {
            h.bitrateText.setOnClickListener(new OnClickListener() {
                DeviceRepairDialog dialog = null;

                @Override
                public void onClick(View view) {
                    WAApplication.instance.selectedDevice = device;
                    if (WAApplication.instance.selectedDevice == null) return;
                    // isFastClick(1000) drops a tap that comes within one second of the previous
                    // one, so the settings dialog cannot be stacked.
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

        // Looks the device up again by uuid so the action uses the manager's current record. The
        // backup-error dialog takes precedence over the upgrade check.
        if (h.rightIcon != null) {
            h.rightIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (device == null) return;
                    DeviceItem selectedDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(device.uuid);
                    if (selectedDevice == null) return;
                    if (handleBackupError(selectedDevice)) return;
                    checkFirmwareUpdate(selectedDevice);
                }
            });
        }

        // If the tapped row is the current device and both muzoStyle and openAllPlayControl are
        // set, the full player slides up from the bottom. onDeviceClick still runs afterwards; for
        // the current device it only resends the refresh broadcasts.
        if (AppConfig.rowClickEnabled && h.itemLayout != null) {
            h.itemLayout.setOnClickListener(new OnClickListener() {
                DeviceRepairDialog dialog = null;

                @Override
                public void onClick(View view) {
                    if (AppConfig.checkCurrentDevice && device != null) {
                        DeviceItem selected = WAApplication.instance.currentDevice;
                    }
                    DeviceItem selectedDevice = WAApplication.instance.currentDevice;
                    if (selectedDevice != null) {
                        if (AppConfig.muzoStyle && AppConfig.openAllPlayControl) {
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
                    onDeviceClick(device);
                }
            });
        }

        // The button is disabled for 500 ms so a double tap cannot open two group dialogs. The
        // handler re-enables it whether or not the dialog is still open.
        if (h.actionButton != null) {
            h.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

        // togglePlayback sends the command and returns the status expected next. That status is
        // stored locally so the icon flips before the device reports back.
        if (h.arrowIcon3 != null) {
            h.arrowIcon3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WAApplication.instance.selectedDevice = device;
                    DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                    DeviceInfoExt devInfoExt = selectedDevice.devInfoExt;
                    selectedDevice.devInfoExt.setDlnaPlayStatus(DeviceListAdapter.this.togglePlayback(selectedDevice));
                    updatePlayStatusIcon(h, devInfoExt);
                }
            });
        }

        // Opens the light settings screen through ContainerActivity, chosen by the FRAGMENT_TAG
        // extra.
        if (AppConfig.iotLightEnabled && h.dotIcon != null) {
            h.dotIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WAApplication.instance.selectedDevice = device;
                    Intent intent = new Intent(context, ContainerActivity.class);
                    intent.putExtra("FRAGMENT_TAG", "iot_light_settings");
                    context.startActivity(intent);
                }
            });
        }

        // Opens the group volume dialog only when group volume is enabled and the device has
        // members. A standalone device ignores the tap.
        if (h.deviceIcon != null) {
            h.deviceIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppConfig.volumeDialogDisabled) return;
                    if (AppConfig.groupVolumeEnabled) {
                        Logger2.e("MUZO-UI", "Click device Change volume");
                        List<DeviceItem> deviceList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.devStatus.uuid);
                        if (deviceList != null && deviceList.size() > 0) {
                            Logger2.e("MUZO-UI", "Click device Change volume has slave devices");
                            OperateGroupDeviceDialog muzoDialog = new OperateGroupDeviceDialog(context);
                            muzoDialog.build().setCancelable(true)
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

    /**
     * Shows or hides the group controls (detail text and divider) for a row. A uuid that contains
     * the literal marker string hides them always. Otherwise showGroupControls decides, except
     * that outdoor devices are hidden once the network check has run with outdoorSupported on.
     */
    private void updateOutdoorState(DeviceItem item, ViewHolder h) {
        if (item == null) return;

        if (item.devStatus.uuid.contains("FF28F010")) {
            setDetailVisible(h, false);
        } else if (AppConfig.showGroupControls) {
            if (AppConfig.outdoorSupported && WAApplication.isNetworkChecked) {
                if (item.isOutdoorDevice) {
                    setDetailVisible(h, false);
                } else {
                    setDetailVisible(h, true);
                }
            } else {
                setDetailVisible(h, true);
            }
        } else {
            setDetailVisible(h, false);
        }
    }

    // Scales a volume step by the group size over the number of members that can still move
    // in that direction, so the group changes evenly when some members are at a limit.
    private int computeGroupVolume(DeviceItem master, int delta) {
        // Example: master at 50 with delta +10 and two slaves at 100 and 40. The master counts (1)
        // and unitMax is 1. The slave at 100 cannot rise, so it is not counted, but unitMax
        // becomes 2. The slave at 40 counts (2) and unitMax becomes 3. Result: 3*10/2 = 15, plus
        // 0.5 gives 15.5, truncated to 15.
        int currentVolume = master.devInfoExt.getDlnaCurrentVolume();
        // The master counts unless it is at 0 and delta is 0 or below, or at 100 and delta is 0 or
        // above. A delta of 0 at either end therefore leaves it uncounted.
        int slaveCount = (currentVolume <= 0 ? delta <= 0 : currentVolume >= 100 && delta >= 0) ? 0 : 1;
        int unitMax = 1;
        List<DeviceItem> relatedList = new ArrayList<>();
        if (AppConfig.useMrmGroups)
            relatedList = MrmUtils.INSTANCE.getGroupMembers(master);
        else if (AppConfig.sortSlaveList)
            relatedList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(master.devStatus.uuid);
        else
            relatedList = WASlaveListDeviceManager.getInstance().getRelatedDevices(master.uuid);

        for (int i = 0; i < relatedList.size(); i++) {
            DeviceItem slave = relatedList.get(i);
            if (slave.pendSlave.equals("slave")
                    && DeviceHelper.getInstance().isSameDeviceName(slave.Router, master.uuid)) {
                int slaveVolume = slave.devInfoExt.getDlnaCurrentVolume();

                // A slave at 0 counts only for a positive delta. A slave above 0 counts if it is
                // under 100 or the delta is negative.
                if (slaveVolume <= 0 ? delta > 0 : slaveVolume < 100 || delta < 0) slaveCount++;

                unitMax++;
            } else if (slave.pendSlave.equals("master")) {
                // Scanning stops at the first master in the list, so members listed after another
                // master are not counted.
                break;
            }
        }

        // When no device can move, the raw delta is returned unchanged. The ±0.5 before truncating
        // toward zero rounds half away from zero: −7.5 becomes −8.
        if (slaveCount != 0) {
            double changeVolume = (double) unitMax * delta / (double) slaveCount;
            if (delta > 0) changeVolume += 0.5;
            else changeVolume -= 0.5;
            return (int) changeVolume;
        }
        return delta;
    }

    // === Convenience: channel icon for the current channel ===
    private void updateChannelIcon(View v, DeviceItem item) {
        // Used on group child views. The icon is made visible first, so a channel outside 0–2
        // leaves it visible with its previous image.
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
        if (channelResId == 0) return;
        Drawable dr = WAApplication.appResources.getDrawable(channelResId);
        if (dr != null) {
            int color = ThemeColors.primaryTextColor;
            // Uses isDeviceJoined, so the current device and its slaves both get highlightColor
            // here.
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
        // A channel outside 0–2 stays as it is, but it is still sent to the device and written
        // back.
        String master_uid = item.uuid;
        int currentChannel = item.devInfoExt.getDlnaChannel();
        int newChannel = currentChannel;
        if (currentChannel == 0) {
            newChannel = 1;
        } else if (currentChannel == 1) {
            newChannel = 2;
        } else if (currentChannel == 2) {
            newChannel = 0;
        }
        // A master is set through its own service. A slave uses its own service while isNoNetwork
        // is false; otherwise the command goes through its master, found by Router, using
        // DeviceGroupActions.setSlaveChannel.
        if (item.pendSlave.equals("master")) {
            DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(master_uid);
            if (service != null) {
                service.setChannel(newChannel);
            }
        } else if (item.pendSlave.equals("slave")) {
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
            // Updates the copy kept by WASlaveListDeviceManager as well, so both records report
            // the new channel.
            DeviceItem copy = WASlaveListDeviceManager.getInstance().getDeviceByUuid(item.uuid);
            if (copy != null) {
                copy.devInfoExt.setDlnaChannel(newChannel);
            }
        }
        // The local value is written even when no service or master was found, so the row shows
        // the new channel whether or not a command was sent.
        item.devInfoExt.setDlnaChannel(newChannel);
        if (updateInfoAppearance) {
            updateChannelIcon(h, item, item.devInfoExt);
            WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
        }
    }

    // === Convenience: name setter ===
    private void updateTitle(View v, DeviceItem item) {
        // Fills a group child's name with Name, then ssidName, then an empty string. The color
        // follows isDeviceJoined only under highlightSelected.
        TextView tvName = v.findViewById(R.id.tv_title);
        if (tvName == null) return;
        if (item == null) return;
        String name = item.Name;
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
        } else tvName.setTextColor(ThemeColors.primaryTextColor);

        // Without highlightSelected, every name is drawn at half opacity. Nothing here resets the
        // alpha, so it stays that way after a later bind with highlightSelected set.
        if (!AppConfig.highlightSelected) {
            tvName.setAlpha(0.5f);
        }
    }

    /**
     * The views one row layout provides. getView fills only the fields its layout type has, so any
     * field may be null, and code that reads a field has to allow for that.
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

        /**
         * The uuid of the device this row was last bound to, written on each bind.
         */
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
        public ImageView volumeIcon2;
        public TextView badgeText;
        public ImageView checkIcon2;
        public RelativeLayout topRow;
        public ImageView dragHandle;
        public SeekBar seekBar;
        public TextView volumeValue;
        public TextView batteryText;
        public TextView playerText;
        public View groupRow;
        public Button groupBtn;
        public RelativeLayout titleRow;
        public TextView titleText;
        public TextView rightText;
        public ImageView gaugeIcon;

        public TextView titleView;
        public ImageView iconView;
        public TextView detailLink;

		public String itemTag;
		public ImageView albumArtImage;
		public TextView deviceNameText;
		public TextView artistText;
		public TextView albumText;
		public TextView trackTitleText;
		public TextView groupActionText;
		public ImageView playButton;
		public ImageView nextButton;
		public ImageView selectedIcon;
		public View selectionMark;
		public View selectionLine;
		public ImageView sourceIcon;
		public TextView sourceText;
		public ImageView settingIcon;
		public TextView settingText;
		public ImageView prevButton;
		public TextView infoText;
		public ImageView infoIcon;
		public RelativeLayout headerLayout;
		public LinearLayout controlLayout;
		public TextView hintText;
		public View dividerView;
		public TextView groupNameText;
		public ImageView expandGroupIcon;
		public LinearLayout groupChildrenLayout;
		public TextView extraText;
		public ImageView moreIcon;
		public ImageView badgeIcon;
		
		public RelativeLayout footerLayout;
		public ImageView footerIcon;

        public ImageView closeIcon;

        public TextView tipsSubtitleText;
    }
    GradientDrawable gradientDrawable = null;

    /**
     * Builds the device settings menu. A slave opens AboutDeviceActivity instead. Each option is
     * switched on from capability menu ids, config flags, the project check and the stored MCU
     * key. The capability is read from WAApplication.instance.selectedDevice, which both callers
     * assign before calling.
     */
    private void showSettingsOptions(final ViewHolder holder, DeviceItem item) {
        DlgDevSettingOptions dlg = new DlgDevSettingOptions(context, item);
        if (item == null) {
            return;
        }

        if (item.pendSlave.equals("slave")) {
            context.startActivity(new Intent(context, AboutDeviceActivity.class));
            return;
        }

        // Menu items are tested by numeric id against the combined capability, plm_support and
        // streams values.
        MenuBarCapability mCapability = new MenuBarCapability(WAApplication.instance.selectedDevice.devStatus.capability, WAApplication.instance.selectedDevice.devStatus.plm_support, WAApplication.instance.selectedDevice.devStatus.streams);
        // The alarm option is on when alarmOptionEnabled is set and either the device reports menu
        // item 21 or alarmOptionAlways forces it.
        if (AppConfig.alarmOptionEnabled)
        {
            if (MenuBarUtils.hasMenuItem(mCapability, 21)) {
                dlg.setAlarmClockStatus(true, true);
            } else {
                if (AppConfig.alarmOptionAlways) {
                    dlg.setAlarmClockStatus(true, true);
                } else {
                    dlg.setAlarmClockStatus(false, false);
                }
            }
        } else {
            dlg.setAlarmClockStatus(false, false);
        }

        // The sleep timer needs menu item 22 and a project that isLimitedProject rejects.
        if (MenuBarUtils.hasMenuItem(mCapability, 22)) {
            Logger2.e("MUZO-UI", "Support Shutdown option: " + item.IP + item.ssidName);
            if (ProjectChecker.isLimitedProject(item.devStatus.project)) {
                dlg.setSleepTimerStatus(false, false);
            } else {
                dlg.setSleepTimerStatus(true, true);
            }
        } else {
            dlg.setSleepTimerStatus(false, false);
        }

        if (ProjectChecker.isLimitedProject(item.devStatus.project)) {
            dlg.setBassTrebleStatus(false, false);
        } else {
            dlg.setBassTrebleStatus(true, false);
        }

        // Standby mode is offered only when the stored MCU key equals that exact string; any other
        // key, including an empty one, hides it.
        String mcuSystem = DevMCUSharedPreferenceUtil.loadMCUInfo(item.uuid).getMcuKey();
        if (TextUtils.equals(mcuSystem, "MCU+PAS+W")) {
            dlg.setStandbyModeStatus(true, true);
        } else {
            dlg.setStandbyModeStatus(false, false);
        }

        if (item.devStatus.isSupportAmazonAlexa()) {
            dlg.setAlexaSettingsStatus(true, true);
        } else {
            dlg.setAlexaSettingsStatus(false, false);
        }

        // With eqOptionEnabled and changeLogUpgrade both set, no call is made, and the dialog
        // keeps its own default for the EQ entry.
        if (AppConfig.eqOptionEnabled) {
            if (!AppConfig.changeLogUpgrade) {
                dlg.setEqSettingStatus(true, true);
            }
        } else {
            dlg.setEqSettingStatus(false, false);
        }
        // The dialog is anchored to the row's itemLayout.
        dlg.show(holder.itemLayout);
    }

    /**
     * Binds the device and its group members to the child views of the layout.
     */
    private void bindChildViews(LinearLayout groupLayout, DeviceItem item) {
        // Child 0 shows the device itself and child i ≥ 1 shows member i−1. Example: 4 children
        // and 2 members bind children 0, 1 and 2, and the loop breaks at i = 3. The member list
        // source depends on the same config flags as in computeGroupVolume.
        if (groupLayout == null || groupLayout.getChildCount() == 0) {
            return;
        }

        List<DeviceItem> list = new ArrayList<>();
        if (AppConfig.mrmGroupEnabled) {
            list = MrmUtils.INSTANCE.getGroupMembers(item);
        } else if (AppConfig.sortedSlaveList) {
            list = (WASlaveListDeviceManager.getInstance()).getRelatedDevicesSorted(item.devStatus.uuid);
        } else {
            list = (WASlaveListDeviceManager.getInstance()).getRelatedDevices(item.uuid);
        }

        int childCount = groupLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i == 0) {
                updateChannelIcon(groupLayout.getChildAt(0), item);
            } else {
                View v = groupLayout.getChildAt(i);
                if (i >= (list.size() + 1)) {
                    break;
                }
                DeviceItem slaveItem = list.get(i - 1);
                if (slaveItem != null) {
                    updateChannelIcon(v, slaveItem);
                }
            }
        }
    }

    /**
     * Returns true when it took over the tap: PIN toast, change log request or upgrade dialog.
     * Returns false when no update is flagged, so the caller can go on.
     */
    private boolean checkFirmwareUpdate(final DeviceItem item) {
        if (item.devInfoExt.getVerUpdateFlag() == 1) {
            if (AppConfig.accessPinRequired) {
                if(!item.checkAccessPin){
                    ToastUtils.showLong(AccessPinMessages.pinRequiredMessage);
                    return true;
                }
            }

            WAApplication.instance.selectedDevice = item;
            // In change log mode the notes are fetched first, and requestChangeLog opens
            // showUpgradeDialog when the request finishes, whether it succeeds or fails.
            if (AppConfig.changeLogUpgrade){
                requestChangeLog(item,new ProjectConfigReader().getString("check_ota_url"));
                return true;
            }

            EnterNameDialog nameDialog = new EnterNameDialog(context);
            nameDialog.setButtonTexts(ResourceUtils.getString("devicelist_Not_now"), ResourceUtils.getString("devicelist_Upgrade"));

            // The dialog shows the formatted NewVer, followed by "." and mcu_ver_new when that is
            // present and not "0". Example: formatted text "X" with mcu "12" gives "X.12".
            String str_version = item.devStatus.mcu_ver_new;
            if (TextUtils.isEmpty(str_version) || str_version.equals("0")) {
                str_version = "";
            }
            nameDialog.setConfirmText(ResourceUtils.getString("devicelist_Find_new_version") + "  " + FirmwareNameHelper.formatVersion(item.devStatus.NewVer) + (StringUtils.isBlank(str_version) ? "" : "." + str_version));
            if (AppConfig.showNameOnUpgrade) {
                String strName = item.Name;
                if (StringUtils.isBlank(strName)) {
                    strName = item.ssidName;
                }

                nameDialog.setAliasText(strName);
            }

            selectedIndex = 0;
            nameDialog.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    nameDialog.dismiss();
                    // Both buttons mark the device's cancel flag, so the same prompt is not raised
                    // again for it.
                    item.devStatus.setCancelClick(true);
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    nameDialog.dismiss();
                    item.devStatus.setCancelClick(true);
                    FirmwareDeviceHelper.handleDevice(item);
                    // The multicast flag is raised before the upgrade screen starts.
                    WAApplication.isMulticastBlocked = true;
                    Intent upgradeActivity = new Intent(context, DeviceUpgradeActivity.class);
                    context.startActivity(upgradeActivity);
                }
            });
            nameDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Draws a battery icon: the base image matches the level (≤10 red, 11–29 orange, 30 and above
     * green), a bar is filled in the same color in proportion to the percentage, and the charge
     * symbol is drawn over it when the charging flag is 1.
     */
    private Bitmap createBatteryBitmap(DeviceItem item) {
        int batteryPercent = item.devInfoExt.getBatteryPercent();

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Paint mPaint = new Paint(paint);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        int iconId = R.drawable.icon_red;
        if (batteryPercent <= 10) {
            mPaint.setColor(Color.RED);
            iconId = R.drawable.icon_red;
        } else if (batteryPercent > 10 && batteryPercent < 30) {
            mPaint.setColor(Color.rgb(255, 162, 0));
            iconId = R.drawable.icon_orange;
        } else {
            mPaint.setColor(Color.GREEN);
            iconId = R.drawable.icon_green;
        }

        Bitmap bitmapBattery = BitmapFactory.decodeResource(context.getResources(), iconId);
        Bitmap bitmapCharge = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_charge);

        // The result bitmap is capped at 500 px each way, while the battery is drawn at its own
        // size from the origin.
        int targetWidth = (bitmapBattery.getWidth() <= 500) ? bitmapBattery.getWidth() : 500;
        int targetHeight = (bitmapBattery.getHeight() <= 500) ? bitmapBattery.getHeight() : 500;

        Bitmap bitmapResult = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapResult);

        Rect rect = new Rect(0, 0, bitmapBattery.getWidth(), bitmapBattery.getHeight());
        canvas.drawBitmap(bitmapBattery, null, rect, mPaint);

        // A percentage of 0 draws the outline only.
        if (batteryPercent != 0) {
            //draw battery percent color
            RectF rectFProgress = new RectF();

            //width rectified
            int rectifiedWidth = rect.width() / 7 - 1;
            //height rectified
            int rectifiedHeight = 1;

            // Example with a 70 px wide battery: rectifiedWidth = 70/7 − 1 = 9, so the fill runs
            // from x = 1 to 1 + (70 − 1 − 9) × p/100. At 50% that is 31. The fill is inset by 1 px
            // top and bottom.
            rectFProgress.left = rect.left + 1.0f;
            rectFProgress.top = rect.top + rectifiedHeight;
            rectFProgress.right = rectFProgress.left + (rect.width() - 1.0f - rectifiedWidth) * (batteryPercent * 1.0f / 100);
            rectFProgress.bottom = rectFProgress.top + (rect.height() - rectifiedHeight - rectifiedHeight);

            canvas.drawRect(rectFProgress, mPaint);
        }

        // The charge symbol is centered horizontally and stretched to the battery's height.
        if (item.devInfoExt.getBatteryFlag() == 1) {
            Rect mRect = new Rect((rect.width() - bitmapCharge.getWidth()) / 2, 0,
                    (rect.width() - bitmapCharge.getWidth()) / 2 + bitmapCharge.getWidth(), bitmapBattery.getHeight());
            canvas.drawBitmap(bitmapCharge, null, mRect, mPaint);
        }
        return bitmapResult;
    }

    /**
     * Settings icon of a group child. The small dot is shown only for a master with a HiFiSRC
     * version, SPDIF resolution support, bit-perfect off and menu item 21 enabled; every other
     * case hides it.
     */
    private void bindSettingIcon(final View view, final DeviceItem item) {
        final TextView settingsButton = (TextView) view.findViewById(R.id.vmenu_setting);

        ImageView ivSlaveTips = (ImageView) view.findViewById(R.id.vtips_slave);
        if (ivSlaveTips != null) {
            boolean showDot = false;
            if (item.pendSlave.equals("master") && !TextUtils.isEmpty(item.devStatus.HiFiSRC_version) && item.devStatus.isSupportSPDIFResolution() && !AppFirstTimeSessions.getBitPerfect()) {
                MenuBarCapability mCapability = new MenuBarCapability(item.devStatus.capability, item.devStatus.plm_support, item.devStatus.streams);
                if (MenuBarUtils.isMenuItemEnabled(mCapability, 21)) {
                    showDot = true;
                }
                if (showDot) {
                    ivSlaveTips.setVisibility(View.VISIBLE);
                } else {
                    ivSlaveTips.setVisibility(View.GONE);
                }
            } else {
                ivSlaveTips.setVisibility(View.GONE);
            }
        }
        if (settingsButton == null) {
            return;
        }

        settingsButton.setVisibility(View.VISIBLE);

        // Normal and pressed colors for the state drawable. Under joinedHighlight, the current
        // device and its slaves use statusTextColor for the normal state.
        int resNormal = ThemeColors.titleTextColor;
        int resPressed = ThemeColors.hintTextColor;

        if (AppConfig.joinedHighlight && isDeviceJoined(item)) {
            resNormal = ThemeColors.statusTextColor;
        }

        Drawable drawable = ResourceUtils.getStateDrawable(WAApplication.instance, "icon_dev_setting", resNormal, "icon_dev_setting_pressed", resPressed);

        // With transparentVolumeBar the icon is given fixed dimension sizes; otherwise it keeps
        // its own minimum size.
        if (AppConfig.transparentVolumeBar) {
            if (drawable != null) {
                drawable.setBounds(0, 0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_26), WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_24));
                settingsButton.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                settingsButton.setCompoundDrawables(drawable, null, null, null);
            }
        }

        // With newIconStyle the new icon replaces the one just set, at a fixed square size.
        if (AppConfig.newIconStyle) {
            Drawable drawable_tmp = ResourceUtils.getStateDrawable(WAApplication.instance, "icon_dev_setting_new", resNormal, "icon_dev_setting_pressed_new", resPressed);

            if (drawable_tmp != null) {
                drawable_tmp.setBounds(0, 0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_24), WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_24));
                settingsButton.setCompoundDrawables(drawable_tmp, null, null, null);
            }
        }
    }

    /**
     * A filler row with no real device. pendSlave "end release" makes getItemViewType return 3 for
     * the uuid "end release first uuid" and 4 for any other uuid, and loadAlbumArt skips both of
     * these uuids.
     */
    private DeviceItem createPlaceholderItem(String uuid) {
        DeviceItem separatorItem = new DeviceItem();
        separatorItem.pendSlave = "end release";
        separatorItem.Name = "split_region";
        separatorItem.ssidName = "exit_gp";
        separatorItem.uuid = uuid;
        separatorItem.clear();
        return separatorItem;
    }

    /**
     * Picks the group child's volume icon: normalBackground at volume 0, activeThumb above 0. A
     * fixed-volume device shows normalBackground tinted with volumeTrackColor. When activeThumb is
     * still null, a non-zero volume leaves the icon as it was.
     */
    private void bindVolumeIcon(View view, DeviceItem item) {
        ImageView volumeIcon = (ImageView) view.findViewById(R.id.iv_volume_icon);
        if (volumeIcon == null) {
            return;
        }
        if (item == null) {
            return;
        }

        if (item.devInfoExt.getDlnaCurrentVolume() > 0) {
            if (activeThumb != null) {
                if (AppConfig.joinedHighlight) {
                    if (isDeviceJoined(item)) {
                        activeThumb.setTint(ThemeColors.statusTextColor);
                    } else {
                        activeThumb.setTint(ThemeColors.titleTextColor);
                    }
                }

                if (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) {
                    normalBackground.setTint(ThemeColors.volumeTrackColor);
                    volumeIcon.setImageDrawable(normalBackground);
                } else {
                    volumeIcon.setImageDrawable(activeThumb);
                }
            }
        } else {
            if (normalBackground != null) {
                volumeIcon.setImageDrawable(normalBackground);
            }
        }
    }

    /**
     * Context.getColor(int) exists from API level 23, so this needs that level or higher.
     */
    private int getColorValue(int id) {
        return context.getColor(id);
    }

    /**
     * Styles a group child's volume bar: thumb tint by volume and joined state, then a new
     * three-layer progress drawable, then the progress, unless the bar is being pressed.
     */
    private void bindVolumeBar(View view, final DeviceItem item) {
        SeekBar volumeBar = (SeekBar) view.findViewById(R.id.seekbar_volume);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.vdevice_select_volbox);

        if (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) {
            volumeBar.setEnabled(false);
        }

        int value = item.devInfoExt.getDlnaCurrentVolume();

        if (volumeBar == null) {
            return;
        }

        if (value > 0) {
            ColorStateList colorStateList = fragment.createThumbColorList(false, isDeviceJoined(item));
            if (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) {
                colorStateList = createActiveTintList();
            }
            if (colorStateList != null) {
                volumeBar.setThumbTintList(colorStateList);
            }
        } else {
            ColorStateList colorStateList = fragment.createThumbColorList(true, isDeviceJoined(item));
            if (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) {
                colorStateList = createActiveTintList();
            }

            if (colorStateList != null) {
                volumeBar.setThumbTintList(colorStateList);
            }
        }

        // Layer ids tie the three drawables to SeekBar's background, secondary progress and
        // progress slots. The ScaleDrawable (width scale 1, height −1 = unscaled) grows with the
        // level the bar sets from its progress.
        Drawable background = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        Drawable secondaryProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        // The progress color is decided in order, and the last match wins: selectedTextColor;
        // black under joinedHighlight; volumeTrackColor for fixed volume; statusTextColor for
        // joined rows under joinedHighlight.
        int progressColorResId = ThemeColors.selectedTextColor;

        if (AppConfig.joinedHighlight) {
            progressColorResId = getColorValue(R.color.black);
        }

        if (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) {
            progressColorResId = ThemeColors.volumeTrackColor;
        }

        if (AppConfig.joinedHighlight && isDeviceJoined(item)) {
            progressColorResId = ThemeColors.statusTextColor;
        }

        Drawable progress = new ColorDrawable(progressColorResId);

        ScaleDrawable scaleProgress = new ScaleDrawable(progress, Gravity.LEFT, 1, -1);

        if (AppConfig.transparentVolumeBar && !AppConfig.joinedHighlight) {
            background = new ColorDrawable(WAApplication.appResources.getColor(R.color.color_transwhite));
            secondaryProgress = new ColorDrawable(WAApplication.appResources.getColor(R.color.color_transwhite));
        }

        Drawable[] drawableLayer = new Drawable[]{background, secondaryProgress, scaleProgress};
        LayerDrawable layerDrawable = new LayerDrawable(drawableLayer);

        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        // keep the current progressDrawable min Margin and min Height
        Rect bounds = volumeBar.getProgressDrawable().getBounds();
        // The bounds are copied from the old drawable onto the new one.
        volumeBar.setProgressDrawable(layerDrawable);
        volumeBar.getProgressDrawable().setBounds(bounds);

        volumeBar.invalidate();

        // While the bar is pressed, its progress is not overwritten, so a refresh during a drag
        // does not move the thumb away from the finger.
        if (volumeBar.isPressed()) {
            return;
        }

        volumeBar.setProgress(value);

        if (AppConfig.newIconStyle) {
            Drawable drawable_tmp = (AppConfig.fixedVolumeSupport && item.devStatus.volum_control == 1) ? ResourceUtils.getTintedDrawable("devlist_seek_thum_new", ThemeColors.volumeTrackColor) : ResourceUtils.getTintedDrawable("devlist_seek_thum_new", ThemeColors.titleTextColor);

            if (drawable_tmp != null) {
                volumeBar.setThumb(drawable_tmp);
            }
        }
    }

    /**
     * White for the current device, important_title for every other row.
     */
    private int getTitleColor(DeviceItem PlayerItem) {
        return DeviceHelper.getInstance().isSameDeviceName(WAApplication.instance.currentName, PlayerItem.uuid) ? getColorValue(R.color.white) : getColorValue(R.color.important_title);
    }

    /** What a master's subtitle tells besides its group name: the speaker it is. */
    private String getDeviceDetailText(DeviceItem item) {
        return getSpeakerDisplayName(item);
    }

    /**
     * Subtitle for masters only. Without members it shows the speaker name. With members it shows
     * "group - speaker", with the group part in accent color at font_18 size and no underline. If
     * either part is blank, the text from the previous bind stays.
     */
    private void bindSubtitle(ViewHolder viewHolder, final DeviceItem item, final DeviceItem parent_item) {

        if (item.pendSlave.equals("master")) {
            if (viewHolder.subtitleText == null) {
                return;
            }

            List<DeviceItem> list = (WASlaveListDeviceManager.getInstance()).getRelatedDevices(item.uuid);
            if (list == null || list.size() <= 0) {
                String deviceDetail = getDeviceDetailText(item);
                viewHolder.subtitleText.setText(deviceDetail);
                return;
            }

            String groupName = getDisplayName(item);
            String deviceDetail = getDeviceDetailText(item);

            if (StringUtils.isBlank(groupName) || StringUtils.isBlank(deviceDetail)) {
                return;
            }

            SpannableString spannableString = new SpannableString(groupName + " - " + deviceDetail);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setTextSize(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }
            };

            spannableString.setSpan(clickableSpan, 0, groupName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.subtitleText.setText(spannableString);
            viewHolder.subtitleText.setHighlightColor(Color.TRANSPARENT);
            // A ClickableSpan receives touches only when the TextView has LinkMovementMethod set;
            // the transparent highlight hides the tap tint.
            viewHolder.subtitleText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Fetches release notes before offering an upgrade. url is a format string taking the version
     * and the MCU version in that order. Every failure path still opens the dialog with empty
     * notes, so the user can upgrade either way.
     */
    private void requestChangeLog(DeviceItem item, String url) {
        String version = FirmwareNameHelper.formatVersion(item.devStatus.NewVer);
        // When NewVer is empty or "0", the current firmware version is used in the URL instead.
        if (TextUtils.isEmpty(version) || version.equals("0")) {
            version = FirmwareNameHelper.formatVersion(item.devStatus.firmware);
        }
        String str_version = item.devStatus.mcu_ver_new;
        if (TextUtils.isEmpty(str_version) || str_version.equals("0")) {
            str_version = "";
        }

        // Example: pattern "a/%s/%s" with version "X" and no MCU version gives "a/X/".
        String finalUrl = String.format(url, version, str_version);
        Logger2.e("MUZO-UI", "getFWUpdateChangeLog url: " + finalUrl);

        final String finalVersion = version + (StringUtils.isBlank(str_version) ? "" : "." + str_version);
        final DeviceItem finalItem = item;
        DeviceSettingAction.sendUrl(item, finalUrl, new ResponseCallback() {
            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                Logger2.e("MUZO-UI", "getFWUpdateChangeLog request failed: " + exception.getLocalizedMessage());
                showUpgradeDialog(finalItem, finalVersion, "");
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (null != o && o instanceof ApiResponse) {
                    String result = ((ApiResponse) o).body;
                    Logger2.e("MUZO-UI", "getFWUpdateChangeLog success: " + result);
                    RootResultItem resultItem = (RootResultItem) GsonUtil.parseJsonToBean2(result, RootResultItem.class);
                    if (resultItem == null) {
                        Logger2.e("MUZO-UI", "getFWUpdateChangeLog failed: resultItem== null");
                        showUpgradeDialog(finalItem, finalVersion, "");
                        return;
                    }

                    String country = Locale.getDefault().getCountry();
                    String language = Locale.getDefault().getLanguage();
                    Logger2.e("MUZO-UI", "current Country:" + country + ", language: " + language);
                    String local = language + "-" + country;
                    String changeLog = "";
                    List<Map<String, String>> list = resultItem.getChangelog();
                    // Only the first map of each list is read. The first key, in the map's
                    // iteration order, that contains the language code wins; the country and the
                    // language-country pair are tried only when the language is empty. Example:
                    // locale de-AT with keys "en-US" and "de-DE" picks "de-DE".
                    if (list != null && list.size() > 0) {
                        Map<String, String> map = list.get(0);
                        Set<String> set = map.keySet();
                        for (String key : set) {
                            if (!TextUtils.isEmpty(language)) {
                                if (key.toLowerCase().contains(language.toLowerCase())) {
                                    changeLog = map.get(key);
                                    break;
                                }
                            } else if (!TextUtils.isEmpty(country)) {
                                if (key.toLowerCase().contains(country.toLowerCase())) {
                                    changeLog = map.get(key);
                                    break;
                                }
                            } else if (!TextUtils.isEmpty(local)) {
                                if (key.toLowerCase().contains(local.toLowerCase())) {
                                    changeLog = map.get(key);
                                    break;
                                }
                            }
                        }
                    }

                    String changeNote = "";
                    List<Map<String, String>> listTips = resultItem.getNote();
                    if (listTips != null && listTips.size() > 0) {
                        Map<String, String> map = listTips.get(0);
                        Set<String> set = map.keySet();
                        for (String key : set) {
                            if (!TextUtils.isEmpty(language)) {
                                if (key.toLowerCase().contains(language.toLowerCase())) {
                                    changeNote = map.get(key);
                                    break;
                                }
                            } else if (!TextUtils.isEmpty(country)) {
                                if (key.toLowerCase().contains(country.toLowerCase())) {
                                    changeNote = map.get(key);
                                    break;
                                }
                            } else if (!TextUtils.isEmpty(local)) {
                                if (key.toLowerCase().contains(local.toLowerCase())) {
                                    changeNote = map.get(key);
                                    break;
                                }
                            }
                        }
                    }

                    // The dialog text is the change log, a blank line, then the note.
                    showUpgradeDialog(finalItem, finalVersion, changeLog + "\r\n\r\n" + changeNote);
                } else {
                    Logger2.e("MUZO-UI", "getFWUpdateChangeLog result other failed");
                    showUpgradeDialog(finalItem, finalVersion, "");
                }
            }
        });
    }
    /**
     * The hint view of the type-3 placeholder row bound most recently; setDropHintText rewrites
     * it.
     */
    private TextView titleView;

    /**
     * Sets the row background from pendSlave and neighbor (the next row), manages the loading
     * spinner of masters, fills the subtitle and then hands over to bindDeviceView with isReset
     * true, so art is loaded on every bind of a master.
     */
    private void bindViewHolder(ViewHolder holder, DeviceItem item, DeviceItem neighbor, int position) {
        if (holder == null) {
            return;
        }
        if (item == null) {
            return;
        }
        holder.uuid = item.uuid;
        if (holder.itemLayout != null) {
            if (item.pendSlave.equals("master")) {
                if (AppConfig.useDarkTheme) {
                    Drawable drawable;
                    drawable = ResourceUtils.getTintedDrawable("ic_sortview_master_bg", Color.parseColor("#a2a2a2"));
                    if (drawable != null) {
                        holder.itemLayout.getChildAt(0).setBackground(drawable);
                    }

                } else if (!AppConfig.useGradientBackground) {
                    holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
                } else {
                    // In gradient style the current device gets the cached bgDrawable; other
                    // masters get a new popupTextColor rectangle on every bind.
                    if (null == bgDrawable) {
                        bgDrawable = new GradientDrawable();
                        bgDrawable.setShape(GradientDrawable.RECTANGLE);
                        bgDrawable.setColor(ThemeColors.popupBackgroundColor);
                        bgDrawable.setCornerRadius((int) (WAApplication.appResources.getDimension(R.dimen.width_10)));
                    }
                    String selectedName = WAApplication.instance.currentName;
                    if (selectedName != null && DeviceHelper.getInstance().isSameDeviceName(selectedName, item.uuid)) {
                        if (null != bgDrawable) {
                            holder.itemLayout.getChildAt(0).setBackground(null);
                            holder.itemLayout.getChildAt(0).setBackground(bgDrawable);
                        }
                    } else {
                        GradientDrawable bgDrawable2 = new GradientDrawable();
                        bgDrawable2.setShape(GradientDrawable.RECTANGLE);
                        bgDrawable2.setCornerRadius((int) (WAApplication.appResources.getDimension(R.dimen.width_10)));
                        bgDrawable2.setColor(ThemeColors.popupTextColor);
                        holder.itemLayout.getChildAt(0).setBackground(bgDrawable2);
                    }
                }
                ViewGroup rlloading = holder.itemLayout.findViewById(R.id.rl_loading);
                if (rlloading != null) {
                    rlloading.setBackgroundResource(0);
                    // The cast expects iv_loading's background to be an AnimationDrawable. The
                    // animation is started or stopped only when its running state differs, so
                    // repeated binds do not restart it.
                    AnimationDrawable animationDrawable = ((AnimationDrawable) ((ImageView) rlloading.findViewById(R.id.iv_loading)).getBackground());
                    if (item.needLoading) {
                        rlloading.setVisibility(View.VISIBLE);
                        if (animationDrawable != null && !animationDrawable.isRunning())
                            animationDrawable.start();
                    } else {
                        rlloading.setVisibility(View.GONE);
                        if (animationDrawable != null && animationDrawable.isRunning())
                            animationDrawable.stop();
                    }
                }

            } else if (item.pendSlave.equals("slave")) {
                // In isNoNetwork mode a slave takes the start shape when the next row is also a
                // slave, and the end shape when the next row is anything else or there is none, so
                // a group's last row closes the block.
                if (WAApplication.instance.isNoNetwork) {
                    if (null != neighbor) {
                        if (neighbor.pendSlave.equals("slave")) {
                            holder.itemLayout.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
                        } else if (neighbor.pendSlave.equals("master")) {
                            holder.itemLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                        } else {
                            holder.itemLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                        }
                    } else {
                        holder.itemLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                    }
                    holder.contentLayout.setBackgroundResource(R.drawable.ic_sortview_slave_bg);
                } else {
                    // A masked slave is drawn with the master background.
                    if (item.pendMask.equals("mask")) {
                        if (AppConfig.useDarkTheme) {
                            Drawable drawable;
                            drawable = ResourceUtils.getTintedDrawable("ic_sortview_master_bg", Color.parseColor("#a2a2a2"));
                            if (drawable != null) {
                                holder.itemLayout.getChildAt(0).setBackground(drawable);
                            }

                        } else {
                            holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
                        }
                    } else {
                        // An unmasked slave takes the end shape before a "mask" row and the start
                        // shape before an "unmask" row. Any other pendMask value on the next row
                        // leaves the background unchanged.
                        if (null != neighbor) {
                            if (neighbor.pendMask.equals(
                                    "mask"
                            )) {
                                holder.itemLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                            } else if (neighbor.pendMask.equals("unmask")) {
                                holder.itemLayout.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
                            }
                        } else {
                            holder.itemLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                        }
                    }
                }

            } else if (item.pendSlave.equals("unkown")) {
                if (!AppConfig.useUnknownStateStyle) {
                    holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
                } else {
                    if (AppConfig.useGradientBackground) {
                        GradientDrawable bgDrawable2 = new GradientDrawable();
                        bgDrawable2.setShape(GradientDrawable.RECTANGLE);
                        bgDrawable2.setCornerRadius((int) (WAApplication.appResources.getDimension(R.dimen.width_10)));
                        bgDrawable2.setColor(ThemeColors.popupTextColor);
                        holder.itemLayout.getChildAt(0).setBackground(bgDrawable2);
                    } else {
                        holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
                    }
                }
            } else if (item.pendSlave.equals("end release")) {
                holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
            }
        }

        // A blank Name shows ssidName. Slaves show Name. Other rows prefer the
        // FragMenuContentRT.masterNames entry for the uuid and fall back to Name.
        if (holder.subtitleText != null) {
            String speakerName = item.Name;
            if (StringUtils.isBlank(speakerName)) {
                String ssid = item.ssidName;
                holder.subtitleText.setText(ssid);
            } else {
                if (item.pendSlave.equals("slave")) {
                    holder.subtitleText.setText(speakerName);
                } else {
                    String savedName = (String) FragMenuContentRT.masterNames.get(item.uuid);
                    if (TextUtils.isEmpty(savedName))
                        holder.subtitleText.setText(item.Name);
                    else holder.subtitleText.setText(savedName);
                }
            }
        }
        bindDeviceView(holder, item, position, true);
    }

    /**
     * Slave background for rows after the first, in isNoNetwork mode. The "_01an" images mark
     * slaves whose master is the current device, "_02an" the others. Nothing changes when the
     * master named by Router is unknown. neighbor has to be non-null; the caller checks it.
     */
    private void setSlaveBackground(DeviceItem item, DeviceItem neighbor, ViewHolder holder) {
        String selectedName = WAApplication.instance.currentName;
        DeviceItem routerDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.Router);
        if (routerDevice == null)
            return;
        boolean isSelected = selectedName != null && DeviceHelper.getInstance().isSameDeviceName(selectedName, routerDevice.uuid);
        if (neighbor.pendSlave.equals("slave")) {
            holder.itemLayout.getChildAt(0).setBackgroundDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, isSelected ? "ic_sortview_slave_startbg_01an" : "ic_sortview_slave_startbg_02an"));
        } else if (neighbor.pendSlave.equals("master")) {
            holder.itemLayout.getChildAt(0).setBackgroundDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, isSelected ? "ic_sortview_slave_endbg_01an" : "ic_sortview_slave_endbg_02an"));
        } else {
            holder.itemLayout.getChildAt(0).setBackgroundDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, isSelected ? "ic_sortview_slave_endbg_01an" : "ic_sortview_slave_endbg_02an"));
        }
    }

    /**
     * One GradientDrawable is shared by every row that asks for it. The theme at the first call
     * fixes its color, and alpha 25 of 255 makes it about 10% opaque.
     */
    private GradientDrawable getItemBackground(DeviceItem item) {
        if (null != activeTint)
            return activeTint;
        activeTint = new GradientDrawable();
        activeTint.setShape(GradientDrawable.RECTANGLE);

        if (!AppConfig.useDarkTheme) {
            activeTint.setColor(WAApplication.appResources.getColor(R.color.white));
        } else {
            activeTint.setColor(ThemeColors.titleTextColor);
        }
        activeTint.setCornerRadius((int) (WAApplication.appResources.getDimension(R.dimen.width_15)));
        activeTint.setAlpha(25);
        return activeTint;
    }

    /**
     * Reads the "slaves" count from the device's slave-list JSON. A missing key or malformed JSON
     * gives 0. Example: {"slaves":2} → 2.
     */
    private int getSlaveCount(String jsonData) {
        try {
            JSONObject obj = new JSONObject(jsonData);
            return obj.has("slaves") ? obj.getInt("slaves") : 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A blank speaker name falls back to ssidName. A non-blank one can be overridden by the
     * masterNames cache for the uuid.
     */
    private String getSpeakerDisplayName(DeviceItem item) {
        String name = item.getSpeakerName();
        if (StringUtils.isBlank(name)) {
            name = item.ssidName;
        } else {
            String cachedName = (String) FragMenuContentRT.masterNames.get(item.uuid);
            if (!StringUtils.isBlank(cachedName)) {
                name = cachedName;
            }
        }
        return name;
    }

    /**
     * Binds a master or masked slave's main content: service logo, player name, track text,
     * volume, group children, channel icon, play icon, night-mode icon and the playing animation,
     * in that order.
     */
    private void bindSpeakerInfo(ViewHolder holder, DeviceItem item) {
        if (item == null)
            return;
        if (holder.albumTitle != null && holder.artistName != null) {
            DeviceInfoExt infoExt = item.devInfoExt;
            boolean playsSpotify = infoExt != null && infoExt.isSpotifyPlay();

            Drawable[] titleDrawable = holder.albumTitle.getCompoundDrawables();
            // The logo sits in the right compound slot. Checking that slot first stops it from
            // being rebuilt on every bind; the slot is cleared when the device is not playing from
            // that service.
            boolean hasDrawable = titleDrawable != null && titleDrawable.length >= 3 && titleDrawable[2] != null;
            if (playsSpotify && !hasDrawable) {
                int tintColor = ThemeColors.titleTextColor;          // light default
                if (AppConfig.useDarkTheme) {
                    tintColor = isDeviceJoined(item)
                            ? ThemeColors.statusTextColor
                            : ThemeColors.titleTextColor;
                }

                Drawable spotifyDrawable = ResourceUtils.getTintedDrawable("sourcemanage_devicelist_spotify_logo", tintColor);
                if (spotifyDrawable != null) {
                    spotifyDrawable.setBounds(0, 0,
                            context.getResources().getDimensionPixelSize(R.dimen.width_17),
                            context.getResources().getDimensionPixelSize(R.dimen.width_17));
                    holder.albumTitle.setCompoundDrawablePadding(
                            context.getResources().getDimensionPixelSize(R.dimen.width_5));
                    holder.albumTitle.setCompoundDrawables(null, null, spotifyDrawable, null);
                }
            } else if (!playsSpotify) {
                holder.albumTitle.setCompoundDrawables(null, null, null, null);
            }
        }
        if (holder.playerText != null) {
            // The name shown is the one of the device reported by devInfoExt.getDeviceUUID, which
            // may differ from this row's device.
            DeviceItem target = UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.devInfoExt.getDeviceUUID());
            if (target != null) {
                String nname = target.Name;
                if (!StringUtils.isBlank(nname))
                    holder.playerText.setText(nname);
            }
        }
        if (holder.albumTitle != null)
            bindPlayInfo(holder, item);
        bindVolume(holder, item);
        // volumeMode 1 skips binding the group children here.
        if (AppConfig.showGroupChildren) {
            if (FragMenuContentRT.volumeMode == 1)
                ;
            else bindGroupViews(holder.groupLayout, item);
        }
        if (holder.volumeIcon != null)
            updateChannelIcon(holder, item, item.devInfoExt);
        if (AppConfig.showGroupChildren)
            bindChildViews(holder.groupLayout, item);
        if (holder.arrowIcon3 != null)
            updatePlayStatusIcon(holder, item.devInfoExt);
        // albumArtView is used as the night-mode indicator. It is hidden when the reporting device
        // is unknown. For projects that are neither legacy nor soundbar, it shows only with
        // midnight support: full icon when mValue is 1, dimmed otherwise. For legacy or soundbar
        // projects, it shows only while playing HDMI with mValue 1.
        if (holder.albumArtView != null) {
            DeviceItem devItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.devInfoExt.getDeviceUUID());
            if (devItem == null) {
                holder.albumArtView.setVisibility(View.GONE);
            } else if (!DeviceProperty.ProjectChecker.isLegacyProject(devItem.devStatus.project) && !DeviceProperty.ProjectChecker.isSoundbarProject(devItem.devStatus.project)) {
                if (DeviceProperty.ProjectChecker.supportsMidnightMode(devItem.devStatus.project)) {
                    Drawable drawable = ResourceUtils.getDrawableByName("ic_mid_night");
                    Drawable dimmed = ResourceUtils.getTintedDrawable("ic_mid_night", ThemeColors.hintTextColor);
                    holder.albumArtView.setVisibility(View.VISIBLE);
                    if (devItem.mValue == 1)
                        holder.albumArtView.setImageDrawable(drawable);
                    else holder.albumArtView.setImageDrawable(dimmed);
                } else {
                    holder.albumArtView.setVisibility(View.GONE);
                }
            } else {
                String mediumType = item.devInfoExt.getDlnaPlayMedium();
                if (mediumType.equalsIgnoreCase("HDMI") && devItem.mValue == 1)
                    holder.albumArtView.setVisibility(View.VISIBLE);
                else holder.albumArtView.setVisibility(View.GONE);
            }
        }
        updatePlayingIcon(holder, item);
    }

    /**
     * Sum of the character codes after the last dash, or of the whole string when there is no dash
     * (lastIndexOf gives −1 and substring(0)). Example "ab-12": 49 + 50 = 99. "12" and "21" give
     * the same sum, so this is only an ordering key.
     */
    private long getUuidSuffixHash(String uuid) {
        int dash = uuid.lastIndexOf("-");
        String suffix = uuid.substring(dash + 1);
        char[] chars = suffix.toCharArray();
        long sum = 0;
        for (int i = 0; i < chars.length; i++)
            sum += chars[i];
        return sum;
    }

    /**
     * Group editor for one master. Row 0 is the master itself, then its current members (in
     * group), then every other device that is not this one and has no members (not in group). The
     * dialog gets copies, so listSelectItem keeps the state from before the edit for comparison.
     * Nothing opens when the list has fewer than two rows.
     */
    private void showGroupDialog(Button button, DeviceItem item, int position) {
        List liAll = UpnpDeviceManager.getInstance().getDeviceItems();
        if (null == items || items.size() == 0 || items.size() == 1)
            return;
        List listSelectItem = new ArrayList();
        DeviceCheckItem itemmaster = new DeviceCheckItem();
        itemmaster.setInGroup(true);
        itemmaster.setChecked(false);
        itemmaster.setDevice(item);
        itemmaster.setUuid(item.uuid);
        listSelectItem.add(itemmaster);
        List<DeviceItem> mList = WASlaveListDeviceManager.getInstance().getRelatedDevices(item.uuid);
        for (int i = 0; i < mList.size(); i++) {
            DeviceItem op = mList.get(i);
            DeviceCheckItem comparedDevice = new DeviceCheckItem();
            comparedDevice.setUuid(op.uuid);
            comparedDevice.setInGroup(true);
            comparedDevice.setDevice(op);
            listSelectItem.add(comparedDevice);
        }
        for (int i = 0; i < liAll.size(); i++) {
            DeviceItem op = (DeviceItem) liAll.get(i);
            if (DeviceHelper.getInstance().isSameDeviceName(op.uuid, item.uuid))
                continue;
            List<DeviceItem> groupList = WASlaveListDeviceManager.getInstance().getRelatedDevices(op.uuid);
            if (groupList != null && !groupList.isEmpty())
                continue;
            DeviceCheckItem comparedDevice2 = new DeviceCheckItem();
            comparedDevice2.setUuid(op.uuid);
            comparedDevice2.setInGroup(false);
            comparedDevice2.setDevice(op);
            listSelectItem.add(comparedDevice2);
        }
        // copyFrom makes separate objects, so the dialog's check changes do not touch
        // listSelectItem.
        List liSelectItem_tmp = new ArrayList();
        int i = 0;
        while (i < listSelectItem.size()) {
            DeviceCheckItem op = new DeviceCheckItem();
            DeviceCheckItem.copyFrom(op, (DeviceCheckItem) listSelectItem.get(i));
            liSelectItem_tmp.add(op);
            i++;
        }
        DeviceListOptionDialog dialog = new DeviceListOptionDialog(context, liSelectItem_tmp);
        dialog.setListener(new DeviceListOptionDialog.GroupNameListener() {
            @Override
            public void onConfirm(List listCheckStatus, String inputName) {
                dialog.dismiss();
                FragMenuContentRT.groupOperationInProgress = true;
                int i = 1;
                List masterList = new ArrayList();
                List slaveItems = new ArrayList();
                // Starting at 1 skips the master. A row that turned checked goes to slaveItems
                // (join); one that turned unchecked goes to masterList (leave).
                while (i < listSelectItem.size()) {
                    if (((DeviceCheckItem) listSelectItem.get(i)).isChecked()
                            != ((DeviceCheckItem) listCheckStatus.get(i)).isChecked()) {
                        DeviceCheckItem tmpItem = (DeviceCheckItem) listCheckStatus.get(i);
                        DeviceItem device = tmpItem.getDevice();
                        if (tmpItem.isChecked()) {
                            slaveItems.add(device);
                        } else {
                            masterList.add(device);
                        }
                    }
                    i++;
                }
                // With no membership change, only the name is saved. The loading view covers the
                // request, and on success the list is redrawn on the main thread.
                if (masterList.isEmpty() && slaveItems.isEmpty()) {
                    if (fragment != null)
                        fragment.showLoadingView();
                    DeviceSettingAction.setEqSourceName(item, inputName, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object succObject) {
                            super.onSuccess(succObject);
                            if (fragment != null)
                                fragment.dismissLoadingView();
                            item.groupName = inputName;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                    AlarmContextManager.getInstance().refresh();
                                    Intent detail = new Intent("album info update ");
                                    WAApplication.instance.sendBroadcast(detail);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            super.onFailure(exception);
                            if (fragment != null)
                                fragment.dismissLoadingView();
                        }
                    });
                } else {
                    // With membership changes, the rename runs in the background while the list is
                    // rearranged locally at once, then syncMultiRoomGroup sends the commands and
                    // waits for the devices to confirm.
                    DeviceSettingAction.setEqSourceName(item, inputName, new ResponseCallback() {
                        @Override
                        public void onFailure(Exception exception) {
                            super.onFailure(exception);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            item.groupName = inputName;
                            AlarmContextManager.getInstance().refresh();
                            Intent intent = new Intent("album info update ");
                            WAApplication.instance.sendBroadcast(intent);
                        }
                    });
                    List tmp_items = new ArrayList();
                    List items = getItems();
                    i = 0;
                    while (i < items.size()) {
                        // The items are cloned, so the new roles are shown without changing the
                        // records the managers hold.
                        DeviceItem liitem_tmp = ((DeviceItem) items.get(i)).cloneVal();
                        tmp_items.add(liitem_tmp);
                        i++;
                    }
                    i = 0;
                    while (i < tmp_items.size()) {
                        DeviceItem liitem = (DeviceItem) tmp_items.get(i);
                        if (masterList.size() > 0) {
                            for (int j = 0; j < masterList.size(); j++) {
                                if (DeviceHelper.getInstance().isSameDeviceName(liitem.uuid, ((DeviceItem) masterList.get(j)).uuid)) {
                                    liitem.pendSlave = "master";
                                    // A leaver is given a Router built from the clock and the
                                    // position, so it names no real device.
                                    liitem.Router = System.currentTimeMillis() + "pos" + position;
                                    liitem.RouterAlias = "RouterAlias" + position;
                                    liitem.ssidName = ((DeviceItem) masterList.get(j)).ssidName;
                                }
                            }
                        }
                        if (slaveItems.size() > 0) {
                            for (int j = 0; j < slaveItems.size(); j++) {
                                if (DeviceHelper.getInstance().isSameDeviceName(liitem.uuid, ((DeviceItem) slaveItems.get(j)).uuid)) {
                                    liitem.pendSlave = "slave";
                                    liitem.Router = item.uuid;
                                    liitem.RouterAlias = item.Name;
                                    liitem.ssidName = ((DeviceItem) slaveItems.get(j)).ssidName;
                                }
                            }
                        }
                        i++;
                    }
                    final List liAll = sortDevices(tmp_items);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setDeviceList(liAll);
                        }
                    });
                    // masterList is passed as the leave list and slaveItems as the join list. The
                    // timer empties both.
                    syncMultiRoomGroup(item, masterList, slaveItems);
                }
            }
        });
        dialog.show();
    }

    /**
     * New-style device info. bottomLayout is rebuilt on every bind with one inflated row per
     * device (master first, then members), each with title, battery and update icon. With
     * showOperateViews, group child rows follow; volumeMode 1 returns early, before click binding
     * and padding.
     */
    private void bindDeviceInfo(Context context, ViewHolder holder, DeviceItem device, DeviceItem otherNd, int position) {
        if (holder.bottomLayout == null)
            return;
        if (device == null)
            return;
        ViewGroup parentLayout = holder.bottomLayout;
        parentLayout.removeAllViews();
        List<DeviceItem> viewList = new ArrayList();
        viewList.add(device);
        List linkDevices = new ArrayList();
        if (AppConfig.useMrmGroups)
            linkDevices = MrmUtils.INSTANCE.getGroupMembers(device);
        else if (AppConfig.useUpnpGroups)
            linkDevices = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.devStatus.uuid);
        else
            linkDevices = WASlaveListDeviceManager.getInstance().getRelatedDevices(device.uuid);
        if (linkDevices != null && linkDevices.size() > 0) {
            Iterator iterator = linkDevices.iterator();
            while (iterator.hasNext()) {
                DeviceItem subItem = (DeviceItem) iterator.next();
                viewList.add(subItem);
            }
        }
        for (int idx = 0; idx < viewList.size(); idx++) {
            DeviceItem subItem = (DeviceItem) viewList.get(idx);
            View subView = LayoutInflater.from(context).inflate(
                    R.layout.item_devicelist_deviceinfo, null);
            bindTitle(subView, subItem);
            bindBatteryView(subView, subItem);
            bindUpdateIcon(subView, subItem);
            if (holder.bottomLayout != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
                if (lp != null && idx > 0) {
                    // The params are copied so the holder's own layout params are not changed.
                    // Rows after the first get an extra top margin.
                    lp = new LinearLayout.LayoutParams(lp);
                    lp.topMargin = (int) (WAApplication.appResources.getDimension(R.dimen.width_8));
                    subView.setLayoutParams(lp);
                }
                holder.bottomLayout.addView(subView);
            }
        }
        if (AppConfig.showOperateViews) {
            initDefaultDrawables();
            if (linkDevices != null && linkDevices.size() > 0) {
                if (FragMenuContentRT.volumeMode == 1)
                    return;
                else if (holder.groupLayout != null)
                    holder.groupLayout.removeAllViews();
                for (DeviceItem subItem : viewList) {
                    addOperateView(holder, subItem);
                }
            }
        }
        bindItemClicks(holder, device);

        // With members, the top area wraps its content and the row gets padding of 10 top and 30
        // bottom. Without members it matches the parent, is aligned to drag_handle with a left
        // margin, and gets padding of 10 and 15.
        if (linkDevices != null && linkDevices.size() > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.topLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemLayout.getChildAt(0).setLayoutParams(layoutParams);
            }
            float topMargin = WAApplication.appResources.getDimension(R.dimen.width_10);
            WAApplication.appResources.getDimension(R.dimen.width_20);
            float bottomMargin = WAApplication.appResources.getDimension(R.dimen.width_30);
            if (holder.itemLayout != null) {
                holder.itemLayout.setPadding(0, (int) topMargin, 0, (int) bottomMargin);
            }
        } else {
            if (holder.itemLayout != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.topLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.drag_handle);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.drag_handle);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.leftMargin = (int) (WAApplication.appResources.getDimension(R.dimen.width_10));
                    holder.itemLayout.getChildAt(0).setLayoutParams(layoutParams);
                }

                float topMargin = WAApplication.appResources.getDimension(R.dimen.width_10);
                float bottomMargin = WAApplication.appResources.getDimension(R.dimen.width_15);
                holder.itemLayout.setPadding(0, (int) topMargin, 0, (int) bottomMargin);
            }
        }
    }
    private String currentLabel = "";
    Drawable iconDrawable;
    Drawable backgroundDrawable;
    /**
     * Set true when the leave list is not empty and false when any join's password callback
     * arrives. The group timer uses it to choose between the single-room and the multi-room
     * success message.
     */
    boolean checkedState = false;

    /**
     * Selection background, created by loadVaroBackground on first use and then reused.
     */
    private Drawable fallbackIcon = null;

    /**
     * Carries out a group edit. Each leaver gets exitGroup by IP. Each joiner first has the
     * master's password and secure mode fetched, then joins directly, or through its current
     * master when it is a slave elsewhere. A timer then checks every 3 s and removes devices from
     * both lists as they confirm.
     */
    private void syncMultiRoomGroup(final DeviceItem itemMaster, final List slaveList, final List connectList) {
        // Both flags are taken before the timer starts emptying the lists, so they describe the
        // original request.
        final boolean showDialog1 = connectList != null && connectList.size() > 0;
        final List<DeviceItem> mSlaveList = WASlaveListDeviceManager.getInstance().getRelatedDevices(itemMaster.uuid);
        // deviceConfig is true when nobody joins and every current member leaves, that is, the
        // group dissolves; the device config is then fetched after success.
        final boolean deviceConfig = (connectList == null || connectList.size() == 0)
                && slaveList != null && mSlaveList != null && slaveList.size() == mSlaveList.size();
        if (!slaveList.isEmpty()) {
            for (int i = 0; i < slaveList.size(); i++) {
                checkedState = true;
                DeviceItem mDeviceItem = (DeviceItem) slaveList.get(i);
                DeviceGroupActions.exitGroup(itemMaster, mDeviceItem.IP, null);
            }
        }

        if (!connectList.isEmpty()) {
            for (int i = 0; i < connectList.size(); i++) {
                final DeviceItem mDeviceItem = (DeviceItem) connectList.get(i);
                DeviceGroupActions.getDevicePwdAndSecuremode(itemMaster, new DeviceGroupActions.PasswordCallback() {
                    @Override
                    public void onNetworkItems(GetNetWorkItems response) {
                        // The password and secure mode are stored on the master when either of
                        // them came back non-empty.
                        if (!TextUtils.isEmpty(response.secureMode) || !TextUtils.isEmpty(response.pwd)) {
                            itemMaster.devStatus.psk = response.pwd;
                            itemMaster.devStatus.securemode = response.secureMode;
                        }
                        checkedState = false;
                        // A joiner that is a slave of another master joins through that master,
                        // found by its Router.
                        if (mDeviceItem.pendSlave.equals("slave")) {
                            DeviceItem secondDeviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(mDeviceItem.Router);
                            if (secondDeviceItem != null) {
                                ApConnectAction.joinGroupViaRouter(mDeviceItem, secondDeviceItem, itemMaster);
                            }
                        } else {
                            ApConnectAction.joinGroup(mDeviceItem, itemMaster);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                });
            }
        }
        final long start = System.currentTimeMillis();
        final Timer timer = new Timer();
        if (fragment != null) {
            fragment.showLoadingView();
        }

        // The first check is at 3 s, then every 3 s. The first tick past 45000 ms is at about 48
        // s, which shows the timeout message. Dialogs here run on the Timer thread and cast
        // context to Activity.
        timer.schedule(new TimerTask() {
            public void run() {
                long end = System.currentTimeMillis();
                if (end - start > 45000) {
                    //超時操作
                    FragMenuContentRT.isSwitchingGroup = false;
                    if (fragment != null) {
                        fragment.dismissLoadingView();
                    }
                    WAApplication.instance.showDialogTip((Activity) context, true,
                            ResourceUtils.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));

                    timer.cancel();

                    RightFragObservable.getInstance().notifyGroupChanged();
                } else {
                    // Both lists are empty, so every device has confirmed. The success message,
                    // the observer notice and the optional follow-ups run once, and the timer is
                    // cancelled.
                    if (slaveList.isEmpty() && connectList.isEmpty()) {
                        FragMenuContentRT.isSwitchingGroup = false;
                        if (fragment != null) {
                            fragment.dismissLoadingView();
                        }
                        //切换成功

                        if (checkedState) {
                            WAApplication.instance.showDialogTip((Activity) context, true,
                                    ResourceUtils.getString("devicelist_Single_room_mode_successful"));
                        } else {
                            WAApplication.instance.showDialogTip((Activity) context, true,
                                    ResourceUtils.getString("devicelist_Multi_room_mode_successful"));
                        }

                        timer.cancel();
                        RightFragObservable.getInstance().notifyGroupChanged();


                        // Posted to the main thread because this runs on the Timer thread.
                        if (showDialog1) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlexaGroupSpeakersDialog(context).show();
                                }
                            });
                        }
                        if (deviceConfig) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceSettingAction.getDeviceConfig(itemMaster, null);
                                }
                            });
                        }
                    } else {
                        //切换完成一部分

                        if (!slaveList.isEmpty()) {
                            // Both loops run backwards so removing an entry does not shift the
                            // entries not yet checked.
                            for (int i = slaveList.size() - 1; i >= 0; i--) {
                                DeviceItem mDeviceItem = (DeviceItem) slaveList.get(i);
                                // A leaver counts as done once UpnpDeviceManager has a record for
                                // it.
                                if (UpnpDeviceManager.getInstance().getDeviceItemByUuid(mDeviceItem.uuid) != null) {
                                    slaveList.remove(i);
                                }
                            }
                        }
                        if (!connectList.isEmpty()) {
                            for (int i = connectList.size() - 1; i >= 0; i--) {
                                DeviceItem mDeviceItem = (DeviceItem) connectList.get(i);
                                DeviceItem deviceItemByUuid = WASlaveListDeviceManager.getInstance().getDeviceByUuid(mDeviceItem.uuid);
                                // A joiner counts as done once the slave manager lists it with
                                // this master as Router.
                                if (deviceItemByUuid != null && DeviceHelper.getInstance().isSameDeviceName(deviceItemByUuid.Router, itemMaster.uuid)) {
                                    connectList.remove(i);
                                }
                            }
                        }

                    }
                }
            }
        }, 3000, 3000);
    }

    /**
     * Slave row counterpart of bindViewHolder for layout type 1. It uses the "_an" backgrounds,
     * draws masked slaves with the master background on child 0's first child, and takes the
     * subtitle alias from deviceAliases rather than masterNames.
     */
    private void bindItemView(ViewHolder holder, final DeviceItem item, DeviceItem groupItem, int p) {
        holder.uuid = item.uuid;


        //If the device is slave mode then change bg.
        if (holder.itemLayout != null && item.pendSlave.equals("slave")) {
            if (WAApplication.instance.isNoNetwork) {
                if (groupItem != null) {
                    setSlaveBackground(item, groupItem, holder);
                } else {
                    holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                }
            } else{
                if(item.pendMask.equals("mask")){
                    if (AppConfig.tintMasterBackground) {
                        Drawable drawable = ResourceUtils.getTintedDrawable("ic_sortview_master_bg", Color.parseColor("#a2a2a2"));
                        if (drawable != null) {
                            (((ViewGroup) holder.itemLayout.getChildAt(0)).getChildAt(0)).setBackground(drawable);
                        }
                    } else {
                        (((ViewGroup) holder.itemLayout.getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.ic_sortview_master_bg);
                    }
                }else{
                    if (groupItem != null) {
                        if ((groupItem.pendMask).equals("mask")) {
                            holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                        } else if ((groupItem.pendMask).equals("unmask")) {
                            holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_startbg_an);
                        }
                    } else {
                        holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                    }
                }
            }
        }
        if (holder.subtitleText != null) {
            String tmp = item.Name;
            if (StringUtils.isBlank(tmp)) {
                tmp = item.ssidName;
                holder.subtitleText.setText(tmp);
            } else {
                if (item.pendSlave.equals("slave")) {
                    holder.subtitleText.setText(tmp);
                } else {
                    String nameEx = (String) FragMenuContentRT.deviceAliases.get(item.uuid);
                    if (TextUtils.isEmpty(nameEx)) {
                        holder.subtitleText.setText(item.Name);
                    } else {
                        tmp = nameEx;
                        holder.subtitleText.setText(tmp);
                    }
                }
            }
        }
        bindDeviceView(holder, item, p, true);
    }

    /**
     * The tint is applied once, at first use; later theme changes do not reach this drawable.
     */
    private void loadVaroBackground() {
        if (fallbackIcon != null) {
            return;
        }
        fallbackIcon = ResourceUtils.getTintedDrawable("global_012_varo", ThemeColors.accentColor);
    }

    /**
     * Sent through the main shell, also when the list shows on the global page. The work runs off
     * the UI thread so the sleeps and waits below do not block the UI.
     */
    private void sendRefreshBroadcasts(final DeviceItem targetItem, final boolean sendRefreshObserver) {
        // The activity is read once, when the call is made, and used from the worker thread.
        final MusicContentPagersActivity activity = MusicContentPagersActivity.sInstance;
        new Thread(new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                int delaySendIbDirect = 10;
                // Old list with a collapsed panel: wait 220 ms, ask for the slide to expand, wait
                // 220 ms more, so the broadcasts arrive after the panel has started opening.
                if (FragMenuContentCT.panelCollapsed && !AppConfig.isNewDeviceList) {
                    try {
                        Thread.sleep(220);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }

                    activity.sendBroadcast(new Intent("expand slide"));

                    try {
                        Thread.sleep(220);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if (!AppConfig.isNewDeviceList) {
                    // Polls every 100 ms until FragMenuContentCT.panelOpenPending clears.
                    while (FragMenuContentCT.panelOpenPending) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                // The broadcasts go out 1 ms later in the new list and 10 ms later otherwise, on
                // the main handler.
                int delaySend = AppConfig.isNewDeviceList ? 1 : delaySendIbDirect;

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.sendBroadcast(new Intent("ct header alias"));
                        activity.sendBroadcast(new Intent("play status update"));

                        activity.sendBroadcast(new Intent("album info update "));
                        activity.sendBroadcast(new Intent("album cover update "));

                        if (AppConfig.isNewDeviceList) {
                            activity.sendBroadcast(new Intent("tick time update "));
                        }
                    }
                }, delaySend);

                // The observer is notified from this worker thread, not from the main thread.
                if (sendRefreshObserver) {
                    RightFragObservable.getInstance().notifyRefresh();
                }

                if (!AppConfig.isNewDeviceList && MenuSlideModel.getInstance().isOpened()) {
                    MenuSlideModel.getInstance().close();
                }
            }
        }).start();
    }

    /**
     * 添加OperateDeviceView
     *
     * @param holder
     */
    private void addOperateView(final ViewHolder holder, final DeviceItem item) {
        // Appends one group child row per call, so when bindDeviceInfo calls it with the master
        // first, child 0 is the master. bindGroupViews and bindChildViews rely on this order.
        if (holder.groupLayout == null) return;

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_operate_group_device_info, null);

        //刷新底部title
        updateTitle(itemView, item);

        //音量加减
        bindVolumeIcon(itemView, item);
        bindVolumeBar(itemView, item);
        //绑定seekbar监听
        bindVolumeSeekBar(holder, itemView, item);


        //左右声道
        updateChannelIcon(itemView, item);
        bindChannelClick(holder, itemView, item);


        //设备设定
        bindSettingIcon(itemView, item);
        bindSettingMenu(holder, itemView, item);


        //添加子视图
        if (holder.groupLayout != null)
            holder.groupLayout.addView(itemView);
    }


    /**
     * Fills title and artist from the row's album info. Text is set only when it changed, because
     * setSelected(true) lets a marquee TextView scroll and rewriting the same text would restart
     * it.
     */
    private void bindPlayInfo(ViewHolder holder, DeviceItem item) {
        String title = holder.albumTitle.getText().toString();
        holder.albumTitle.setSelected(true);
        if (title == null || !title.equals(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
            holder.albumTitle.setText(((AlbumInfo) item.devInfoExt.albumInfo).title);
        }
        // Subtitle source: artist by default; on isTuneInSource, the content_TuneIn string in
        // Chinese locale; on isTuneInRadio, the album subtitle or that string; on isSpotifyPlay,
        // "artist - album".
        String trackSource = item.devInfoExt.getDlnaTrackSource();
        String subtitle = item.devInfoExt.albumInfo.artist;
        if (SourceTypeUtils.isTuneInSource(trackSource)) {
            if (UserPhoneInfo.isLanguageZH()) {
                subtitle = ResourceUtils.getString("content_TuneIn");
            }
        } else if (SourceTypeUtils.isTuneInRadio(trackSource)) {
            subtitle = item.devInfoExt.albumInfo.subtitle;
            if (TextUtils.isEmpty(subtitle)) {
                subtitle = ResourceUtils.getString("content_TuneIn");
            }
        } else if (item.devInfoExt.isSpotifyPlay()) {
            subtitle = item.devInfoExt.albumInfo.artist + " - " + SpotifyUtils.getAlbumName(item.devInfoExt);
            // Example: empty artist and album give " - ", which trims to "-", so the subtitle is
            // blanked.
            if (subtitle.trim().equals("-")) {
                subtitle = "";

            }
        }

        title = holder.artistName.getText().toString();
        holder.artistName.setSelected(true);
        if (title == null || !title.equals(subtitle)) {
            if (AppConfig.convertArtistText) {
                subtitle = TextConvertUtils.convert(subtitle);
            }
            holder.artistName.setText(subtitle);
        }

        // With neither title nor subtitle, a placeholder is shown (the new list also hides
        // volumeLayout) and the art is reset to the default image.
        if (TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)
                && TextUtils.isEmpty(subtitle)) {
            if (AppConfig.isNewDeviceList) {
                holder.albumTitle.setText(ResourceUtils.getString("NewDeviceList_No_Music_Select"));
                if (holder.volumeLayout != null) {
                    holder.volumeLayout.setVisibility(View.GONE);
                }
            } else {
                holder.albumTitle.setText("");
            }
            holder.artistName.setText("");
            String deviceId = item.devInfoExt.getDeviceUUID();
            UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId);
            holder.albumArt.setImageResource(R.drawable.global_images);

        } else {
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }
        //AUX
        String playingMedium = item.devInfoExt.getDlnaPlayMedium();
        // For each input medium, an empty album title is replaced by a source label, an empty
        // artist is cleared, and volumeLayout is shown. The two optical cases leave volumeLayout
        // as it is. LINE-IN and BLUETOOTH also call reloadIfStale.
        if (playingMedium.equalsIgnoreCase("LINE-IN")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("AUX"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }


            reloadIfStale();
        }

        //AUX2
        else if (playingMedium.equalsIgnoreCase("SECORD_LINEIN")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("devicelist_Line_In") + "2");
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }
        //OPTICAL
        else if (playingMedium.equalsIgnoreCase("OPTICAL")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("devicelist_Optical"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
        }
        //OPTICAL2
        else if (playingMedium.equalsIgnoreCase("SECOND_OPTICAL")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("devicelist_Optical") + "2");
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
        }


        //BT
        else if (playingMedium.equalsIgnoreCase("BLUETOOTH")) {
            // Only the Bluetooth case trims the title first, so a title of spaces counts as empty
            // there.
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title.trim())) {
                holder.albumTitle.setText(ResourceUtils.getString("devicelist_Bluetooth"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }

            reloadIfStale();
        }


        //EXTERNAL_USB
        else if (playingMedium.equalsIgnoreCase("EXTERNAL_USB")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                if (!AppConfig.shortSourceNames) {
                    holder.albumTitle.setText(ResourceUtils.getString("devicelist_USB_Devices"));
                } else {
                    holder.albumTitle.setText("USB");
                }
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }

        //EXTERNAL_TF
        else if (playingMedium.equalsIgnoreCase("EXTERNAL_TFCARD")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("mymusic_TF_Card"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }

        //FM
        else if (playingMedium.equalsIgnoreCase("FM")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("FM"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }

        else if (playingMedium.equalsIgnoreCase("CD")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("CD"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }

        else if (playingMedium.equalsIgnoreCase("PHONO")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("PHONO"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }

        else if (playingMedium.equalsIgnoreCase("HDMI")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                // The HDMI label is the HDMI string by default, "TV" for TV projects, and "I2S"
                // with shortSourceNames.
                String hdmi = ResourceUtils.getString("HDMI");
                if (!AppConfig.shortSourceNames) {
                    if (DeviceProperty.DevicePropertyChecks.isTvProject(item.project)) {
                        hdmi = "TV";
                    }
                } else {
                    hdmi = "I2S";
                }
                holder.albumTitle.setText(hdmi);
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }

        else if (playingMedium.equalsIgnoreCase("RCA")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("devicelist_Line_In"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }

        else if (playingMedium.equalsIgnoreCase("CO_AXIAL")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("CO-AXIAL"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }

        else if (playingMedium.equalsIgnoreCase("SECOND_CO_AXIAL")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("CO-AXIAL") + "2");
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }

        else if (playingMedium.equalsIgnoreCase("ARC")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("ARC"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }

        else if (playingMedium.equalsIgnoreCase("DAB")) {
            if (holder.albumTitle != null && TextUtils.isEmpty(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
                holder.albumTitle.setText(ResourceUtils.getString("DAB"));
            }
            if (holder.artistName != null && TextUtils.isEmpty(item.devInfoExt.albumInfo.artist)) {
                holder.artistName.setText("");
            }
            if (holder.volumeLayout != null) {
                holder.volumeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * The two ternaries choose opposite images, so the zero-volume and non-zero icons always
	 * differ. They are tinted with iconColor and titleTextColor, and each is created only once.
	 */
	private void initDefaultDrawables() {
		if (normalBackground == null) {
			normalBackground = ResourceUtils.getTintedDrawable(
					AppConfig.altVolumeIcons ? "devicemanage_devicelist_008_default_an_muzo2"
							: "devicemanage_devicelist_008_default_an",
					ThemeColors.iconColor);
		}
		if (activeThumb == null) {
			activeThumb = ResourceUtils.getTintedDrawable(
					!AppConfig.altVolumeIcons ? "devicemanage_devicelist_008_default_an"
							: "devicemanage_devicelist_008_default_an_muzo2",
					ThemeColors.titleTextColor);
		}
	}
	
	/**
	 * Example: startTime at 0 s; a call at 5 s does nothing, a call at 9 s broadcasts and moves
	 * startTime to 9 s, so the next broadcast can come after 17 s.
	 */
	private void reloadIfStale() {
		if (System.currentTimeMillis() - startTime > 8000) {
			Intent i_reload = new Intent("right reload data");
			WAApplication.instance.sendBroadcast(i_reload);
			startTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * currentName holds the current device's uuid (selectDevice sets it). Matching on Router as
	 * well makes the slaves of the current device count as joined.
	 */
	private boolean isDeviceJoined(DeviceItem item) {
		return WAApplication.instance.currentName != null
				&& (DeviceHelper.getInstance().isSameDeviceName(WAApplication.instance.currentName, item.uuid)
				|| DeviceHelper.getInstance().isSameDeviceName(WAApplication.instance.currentName, item.Router));
	}
	
	/**
	 * Binds a row's main volume bar. It is skipped with altVolumeIcons in displayMode 1. A master
	 * with members shows the group volume. The bar colors are rebuilt, then the thumb tint and the
	 * icon follow whether the volume is 0 or above.
	 */
	private void bindVolume(ViewHolder viewholder, DeviceItem item) {
		if (item == null) return;
		if (viewholder == null) return;
		if (viewholder.volumeSeekBar == null) return;
		
		if (AppConfig.altVolumeIcons) {
			if (FragMenuContentRT.displayMode == 1) {
				return;
			}
		}

		int currentVolume = item.devInfoExt.getDlnaCurrentVolume();
		if (AppConfig.multiroomEnabled) {
			List<DeviceItem> relatedDevices = WASlaveListDeviceManager.getInstance().getRelatedDevices(item.uuid);
			if ((relatedDevices != null) && (relatedDevices.size()>0)) {
				currentVolume = MrmGroupHelper.getGroupVolume(item);
			}
		}
		viewholder.volumeSeekBar.setProgress(currentVolume);
		styleVolumeBar(viewholder, item);

		if (currentVolume > 0) {
			if (AppConfig.newListStyle) {
				Drawable thumbDrawable = ResourceUtils.getTintedDrawable("devlist_seek_thum_new",
						AppConfig.volumeControlAware && item.devStatus.volum_control == 1
								? ThemeColors.volumeTrackColor
								: ThemeColors.titleTextColor);
				if (thumbDrawable != null) {
					viewholder.volumeSeekBar.setThumb(thumbDrawable);
				}
			} else {
				// Thumb tint in order, last match wins: the pressed list; the joined list under
				// joinedThumbTint; the single highlight list for fixed-volume devices.
				ColorStateList colorList = this.fragment.createPressedColorList(false);
				if (AppConfig.joinedThumbTint) {
					colorList = this.fragment.createThumbColorList(false, isDeviceJoined(item));
				}
				if (AppConfig.volumeControlAware && item.devStatus.volum_control == 1) {
					colorList = createActiveTintList();
				}
				if (colorList != null) {
					viewholder.volumeSeekBar.setThumbTintList(colorList);
				}
			}
			Drawable activeSeek = this.activeThumb;
			if(activeSeek !=null) {
				if(viewholder.volumeIcon !=null) {
					viewholder.volumeIcon.setImageDrawable(activeSeek);
				}
			}	
		}else {
			ColorStateList colorList = this.fragment.createPressedColorList(true);
			if (AppConfig.joinedThumbTint) {
				colorList = this.fragment.createThumbColorList(false, isDeviceJoined(item));
			}
			if (AppConfig.volumeControlAware && item.devStatus.volum_control == 1) {
				colorList = createActiveTintList();
			}
			if (colorList != null) {
				viewholder.volumeSeekBar.setThumbTintList(colorList);
			}
			Drawable defSeek = this.normalBackground;
			if(defSeek !=null) {
				if(viewholder.volumeIcon !=null) {
					viewholder.volumeIcon.setImageDrawable(defSeek);
				}
			}
		}
	}

	/**
	 * Expands or collapses the member list only when multiroom is on, the device has members and
	 * groupExpandEnabled is set.
	 */
	private void syncGroupMembers(DeviceItem item, ViewHolder holder, View convertView) {
		if (!AppConfig.multiroomEnabled) {
			return;
		}
		List<DeviceItem> relatedDevices;
		if (AppConfig.useMrmGroups) {
			relatedDevices = MrmUtils.INSTANCE.getGroupMembers(item);
		} else if (AppConfig.useSortedSlaves) {
			relatedDevices = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(item.devStatus.uuid);
		} else {
			relatedDevices = WASlaveListDeviceManager.getInstance().getRelatedDevices(item.uuid);
		}
		if ((relatedDevices != null) && (relatedDevices.size() > 0) && AppConfig.groupExpandEnabled) {
			toggleGroupExpand(item, holder);
		}
	}

	/**
	 * Works only on layouts that have selectionMark. When the new selection background view
	 * exists, the current device gets the selected image at full opacity and every other row is
	 * cleared, or gets the single or group image, at 70% opacity with its marks hidden. Layouts
	 * without that view fall back to updateItemBackground.
	 */
	final void updateSelectionBackground(ViewHolder holder, DeviceItem item, DeviceItem selectedItem) {
		if (item == null) return;
		if(holder.selectionMark==null) return;
		
		View sortview_selectbackground = null;
		sortview_selectbackground = (RelativeLayout) holder.itemLayout.findViewById(R.id.sortview_selectbackground_new);
		if(sortview_selectbackground != null) {
			String currentName = WAApplication.instance.currentName;
			if(currentName != null && DeviceHelper.getInstance().isSameDeviceName(currentName, item.uuid)) {
				if (AppConfig.multiroomEnabled) {
					loadVaroBackground();
					if(fallbackIcon !=null) {
						sortview_selectbackground.setBackground(fallbackIcon);
					}
				} else {
					sortview_selectbackground.setBackgroundDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0,"devicemanage_devicelist_014_pro"));
				}
				holder.selectionMark.setVisibility(View.GONE);
				if(AppConfig.newListStyle) {
					holder.itemLayout.setAlpha(1.0f);
				}
			}else {
				if (AppConfig.multiroomEnabled) {
					sortview_selectbackground.setBackgroundResource(0);
				}else {
					// Single versus group is decided from the "slaves" count in the slave-list
					// JSON, not from the manager.
					if(getSlaveCount(item.devInfoExt.getDlnaSlaveList()) == 0) {
						sortview_selectbackground.setBackgroundDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0,"devicemanage_devicelist_021_pro"));
					}else {
						sortview_selectbackground.setBackgroundDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0,"devicemanage_devicelist_015_pro"));
					}
				}
				
				holder.selectionMark.setVisibility(View.GONE);
				if(holder.selectionLine != null) {
					holder.selectionLine.setVisibility(View.GONE);
				}
				if(holder.selectedIcon !=null) {
					holder.selectedIcon.setVisibility(View.GONE);
				}
				if(AppConfig.whiteIconTint){
					applyItemStyles(holder,item);
				}
				if(AppConfig.newListStyle) {
					holder.itemLayout.setAlpha(0.7f);
				}
			}
		}else {
			updateItemBackground(holder, item, selectedItem);
		}
	}
	
	/**
	 * Sends a play, pause or stop command and returns the status the row should show until the
	 * device reports. "PAUSED_PLAYBACK" is returned, with no command, when the item, its status or
	 * its service is missing.
	 */
	private String togglePlayback(DeviceItem item) {
		if(item == null) return "PAUSED_PLAYBACK";
		
		String playStatus = null;
		
		DeviceInfoExt playInfoExt  = item.devInfoExt;
		playStatus = playInfoExt.getDlnaPlayStatus();
		
		if (StringUtils.isBlank(playStatus))
			return "PAUSED_PLAYBACK";

		DeviceService dlnaHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(item.uuid);
		if (dlnaHelper == null)
			return "PAUSED_PLAYBACK";

		// jalsaLin live stations are stopped, not paused, and restarted by replaying the
		// current queue from index 0. Until the device reports again, the row shows
		// "TRANSITIONING".
		if (playInfoExt.getDlnaTrackSource().equals("jalsaLin") && (playInfoExt.albumInfo instanceof JalsaLinAlbumInfo)) {
			if(((JalsaLinAlbumInfo) playInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")){

				if (playStatus.equals("PLAYING")) {
					dlnaHelper.stopPlayback();
					playStatus = "STOPPED";
				} else {
					dlnaHelper.playQueue("CurrentQueue", 0);
					playStatus = "TRANSITIONING";
				}
				
			}else{

				// For other stations, STOPPED replays the queue from 0 and PLAYING pauses.
				// PAUSED_PLAYBACK resumes. A start or resume happens only when the explicit
				// setting is 1; 0 shows a toast and keeps the old status, and other values change
				// nothing.
				if (playStatus.equals("STOPPED")) {
					if(((JalsaLinAlbumInfo) playInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")){
					}else{
						int explStatus = ExplicitContentSetting.getExplicitStatus();
						if(explStatus==0){
							Toast.makeText(context, "Explicit Content Restricted", Toast.LENGTH_SHORT).show();
						}else if(explStatus==1){
							dlnaHelper.playQueue("CurrentQueue", 0);
							playStatus = "PLAYING";
						}
					}
					
				}else if (playStatus.equals("PLAYING")) {
					dlnaHelper.pause();
					playStatus = "PAUSED_PLAYBACK";
				}else if (playStatus.equals("PAUSED_PLAYBACK")) {
					if(((JalsaLinAlbumInfo) playInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")){
					}else{
						int explStatus = ExplicitContentSetting.getExplicitStatus();
						if(explStatus==0){
							Toast.makeText(context, "Explicit Content Restricted", Toast.LENGTH_SHORT).show();
						}else if(explStatus==1){
							dlnaHelper.play();
							playStatus = "PLAYING";
						}
						
					}
				}	
			}
		}else {
			// Other sources use a plain toggle. Any other status, such as TRANSITIONING, is
			// returned unchanged and no command is sent.
			if (playStatus.equals("STOPPED")) {
				dlnaHelper.play();
				playStatus = "PLAYING";
			} else if (playStatus.equals("PLAYING")) {
				dlnaHelper.pause();
				playStatus = "PAUSED_PLAYBACK";
			} else if (playStatus.equals("PAUSED_PLAYBACK")) {
				dlnaHelper.play();
				playStatus = "PLAYING";
			}
		}
		return playStatus;
	}
	
	private void changeVolume(int progress, DeviceItem item, ViewHolder holder) {
		// The volume change is computed once from the master and applied to every member
		int delta = computeGroupVolume( item, progress - lastPosition);
		// Example: lastPosition 40, progress 50, so the raw step is 10; if computeGroupVolume
		// scales it to 15, a master at 50 becomes 65. Members get their own volume plus 15,
		// clamped to 0–100.
		int volume = delta + item.devInfoExt.getDlnaCurrentVolume();

		if(volume<=0){
			volume = 0;
		}else if(volume >=100){
			volume = 100;
		}

		// At the ends of the bar every device is set to exactly 0 or 100, not to its own value
		// plus the step.
		if (progress <= 0) {
			setDeviceVolume(item, 0);
		} else if (progress >= 100) {
			setDeviceVolume(item, 100);
		} else {
			setDeviceVolume(item, volume);
		}

		List<DeviceItem> salveList = WASlaveListDeviceManager.getInstance()
				.getRelatedDevices(item.uuid);
		
		if ((salveList != null) && (salveList.size() > 0)) {

			int salveSize = salveList.size();

			for (int i = 0; i < salveSize; ++i) {

				DeviceItem salveDeviceItem = salveList.get(i);
				if (salveDeviceItem == null) {
					continue;
				}

				// Members whose uuid contains the marker string are skipped.
				if ((salveDeviceItem.uuid != null)
						&& (salveDeviceItem.uuid.contains("FF28F010"))) {
					continue;
				}

				volume = salveDeviceItem.devInfoExt.getDlnaCurrentVolume() + delta;

				if(volume<=0){
					volume = 0;
				}else if(volume >=100){
					volume = 100;
				}

				if (progress <= 0) {
					setDeviceVolume(salveDeviceItem, 0);
				} else if (progress >= 100) {
					setDeviceVolume(salveDeviceItem, 100);
				} else {
					setDeviceVolume(salveDeviceItem, volume);
				}

			}

			// The baseline moves only after a group change, so the next step is measured from
			// here.
			lastPosition = progress;
			if (holder.volumeIcon != null) {
				if (progress <= 0) {
					if (normalBackground != null) {
						holder.volumeIcon.setImageDrawable(normalBackground);
					}
				} else {
					if (activeThumb != null) {
						holder.volumeIcon.setImageDrawable(activeThumb);
					}
				}
			}
			bindGroupViews(holder.groupChildrenLayout, item);
		}
	}
	
	/**
	 * Shows an animated note at the right end of the track title while PLAYING, and removes it
	 * otherwise. It is added only when that slot is empty, so a bind does not restart an animation
	 * already running.
	 */
	private void updatePlayingIcon(ViewHolder holder, DeviceItem item) {
		if (holder.trackTitleText == null) {
			return;
		}

		String playStatus = item.devInfoExt.getDlnaPlayStatus();
		item.devInfoExt.getDlnaPlayMedium();
		
		boolean enabled = false;
		if(playStatus.equals("PLAYING")) {
			enabled = true;
		}

		Drawable[] panelCps = holder.trackTitleText.getCompoundDrawables();
		if (enabled) {
			if ((panelCps == null) || (panelCps.length < 4) || (panelCps[2] == null)) {
				Drawable cps;
				if(!AppConfig.whiteIconTint){
					cps = WAApplication.appResources.getDrawable(R.drawable.anim_play_beat_note_switch);
				}else{
					cps = WAApplication.appResources.getDrawable(R.drawable.anim_play_beat_note_switch);
					cps = ResourceUtils.tintAnimation((AnimationDrawable)cps,ThemeColors.titleTextColor);
				}
				cps.setBounds(0, 0,
						cps.getMinimumWidth(), cps.getMinimumHeight());

				holder.trackTitleText
						.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.width_3));

				holder.trackTitleText.setCompoundDrawables(null, null, cps, null);

				// The drawable is read back from the view so the animation started is the one
				// actually attached.
				panelCps = holder.trackTitleText.getCompoundDrawables();
				if ((panelCps != null) && (panelCps.length >= 4)
						&& (panelCps[2] != null)) {
					AnimationDrawable frameAnim = (AnimationDrawable) panelCps[2];
					frameAnim.start();
				}
			} else {
				return;
			}
		} else {
			if ((panelCps != null) && (panelCps.length >= 4) && (panelCps[2] == null)) {
				return;
			}

			holder.trackTitleText.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Synchronized on the adapter, so only one row starts a load at a time. It returns without
	 * loading when bLoad is false, for placeholder rows and for layouts without albumArtImage.
	 * Images are requested at 60dp from the source disk cache, with rounded corners in the new
	 * list style.
	 */
	private synchronized void loadAlbumArt(ViewHolder holder, DeviceItem item, DeviceInfoExt deviceInfoExt, int position, boolean bLoad) {
		if(!bLoad) return;
		if (item == null)
			return;
		
		if(item.uuid !=null) {
			if(item.uuid.equals("end release remain uuid") || item.uuid.equals("end release first uuid")) {
				return;
			}
		}
		
		if(holder.albumArtImage == null ) {
			return;
		}
		
		boolean running = AppConfig.running;
		
		int thumbSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
		ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(thumbSize, thumbSize);
		ImageLoadConfig iamgeLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false).setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_images)
				.setErrorResId(R.drawable.global_images).setSize(overrideSize).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.build();

		if(AppConfig.newListStyle) {
			iamgeLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false).setAsBitmap(true)
					.setPlaceHolderResId(R.drawable.global_images)
					.setErrorResId(R.drawable.global_images).setSize(overrideSize).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.setRoundedCorners(true)
					.setRadius(context.getResources().getDimensionPixelOffset(R.dimen.width_4))
					.build();
		}

		String url = deviceInfoExt.albumInfo.albumArtURI;
		// An unknown or missing URL shows the default image at once; the load request below is
		// still made with that value.
		if (url == null || url.length() <= 0 || deviceInfoExt.albumInfo.albumArtURI.equals("un_known") || deviceInfoExt.albumInfo.albumArtURI.equals("unknown")) {
			holder.albumArtImage.setImageResource(R.drawable.global_images);
		}

		url = deviceInfoExt.albumInfo.albumArtURI;
		// AirPlay covers are fetched from the device itself through loadCoverArt, not through the
		// image library.
		if(deviceInfoExt.getDlnaPlayMedium().equals("AIRPLAY")) {
			loadCoverArt(context, item, deviceInfoExt.albumInfo.albumArtURI, holder.albumArtImage, R.drawable.global_images);
			return;
		}
		
		// Rhapsody and Torraria "direct" hosts are rewritten to api.torraria.com before loading.
		if(url != null && (url.contains("direct.rhapsody.com") || url.contains("direct.torraria.com") || url.contains("direct-ns.rhapsody.com"))) {
			url = url.replace("direct.rhapsody.com", "api.torraria.com").replace("direct.torraria.com", "api.torraria.com").replace("direct-ns.rhapsody.com", "api.torraria.com");
		}
		GlideMgtUtil.loadBitmap(context.getApplicationContext(), url,iamgeLoadConfig, new BitmapLoadCallback(this, item, holder, R.drawable.global_images));
	}
	 
	/**
	 * Runs first for every row in getView. With multiroom, a device that has members counts as a
	 * master: its add-group icon is hidden and the expand control and group name are shown.
	 * mBtnOpenGroupStatus is 0 for expanded and 1 for collapsed, and −1 starts as collapsed.
	 */
	private void updateGroupViews(ViewHolder holder, DeviceItem item) {
		if (holder == null) return;
		if(item == null) return;
		
		if (AppConfig.multiroomEnabled) {
			boolean isMaster = false;
			List<DeviceItem> salveList = WASlaveListDeviceManager.getInstance().getRelatedDevices(item.uuid);
			if ((salveList != null) && (salveList.size()>0)) {
				isMaster = true;
			}

			if (holder.groupIcon != null) {
				if (isMaster) {
					holder.groupIcon.setVisibility(View.GONE);
				} else {
					holder.groupIcon.setVisibility(View.VISIBLE);
				}
			}
			if(AppConfig.groupExpandEnabled){
				if (isMaster) {
					if (holder.expandGroupIcon != null) {
						holder.expandGroupIcon.setVisibility(View.VISIBLE);
					}
					if (holder.groupActionText != null) {
						holder.groupActionText.setVisibility(View.GONE);
					}
					if(item.mBtnOpenGroupStatus == -1){
						item.mBtnOpenGroupStatus = 1;
					}
					int color = ThemeColors.titleTextColor;
					if(AppConfig.whiteIconTint){
						color = WAApplication.appResources.getColor(R.color.white);
					}

					Drawable drawable = null;
					if(item.mBtnOpenGroupStatus == 0){
						if(holder.groupChildrenLayout != null){
							holder.groupChildrenLayout.setVisibility(View.VISIBLE);
						}
						drawable = ResourceUtils.getTintedDrawable("devicemanage_devicehome_close",color);
					}else if(item.mBtnOpenGroupStatus == 1){
						if(holder.groupChildrenLayout != null){
							holder.groupChildrenLayout.setVisibility(View.GONE);
						}
						drawable = ResourceUtils.getTintedDrawable("devicemanage_devicehome_open",color);
					}
					if(drawable !=null){
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
						if(holder.expandGroupIcon!=null){
							holder.expandGroupIcon.setImageDrawable(drawable);
						}
					}
				}else{
					if (holder.expandGroupIcon != null) {
						holder.expandGroupIcon.setVisibility(View.GONE);
					}
					if(holder.groupActionText != null){
						holder.groupActionText.setVisibility(View.VISIBLE);
					}
				}

				if(holder.groupNameText != null){
					if(isMaster){
						holder.groupNameText.setVisibility(View.VISIBLE);
					}else{
						holder.groupNameText.setVisibility(View.GONE);
					}
				}
				
				if(holder.groupChildrenLayout != null){
					if(isMaster){
						if(item.mBtnOpenGroupStatus == 0){
							holder.groupChildrenLayout.setVisibility(View.VISIBLE);
						}else if(item.mBtnOpenGroupStatus == 1){
							holder.groupChildrenLayout.setVisibility(View.GONE);
						}
					}else{
						holder.groupChildrenLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		updatePlayIcon(holder);
	}

	/**
	 * Art is loaded for every row in isNoNetwork mode; otherwise only for masters and masked
	 * slaves.
	 */
	private void loadArtIfVisible(ViewHolder holder, DeviceItem item, int position) {
		if (WAApplication.instance.isNoNetwork) {
			loadAlbumArt(holder, item, item.devInfoExt, position, true);
		} else if (item.pendSlave.equals("master")) {
			loadAlbumArt(holder, item, item.devInfoExt, position, true);
		} else if (item.pendSlave.equals("slave") && item.pendMask.equals("mask")) {
			loadAlbumArt(holder, item, item.devInfoExt, position, true);
		}
	}

	/**
	 * Fallback selection styling on itemLayout child 1. The current device gets the selected
	 * background and selectedIcon. Other rows are cleared under multiroom or get the single or
	 * group image; selectionMark stays visible only with keepSelectionMark.
	 */
	private void updateItemBackground(ViewHolder holder, DeviceItem item, DeviceItem selectedItem) {
		if (item == null) return;
		if(holder.selectionMark==null) return;
		
		
		String currentName = WAApplication.instance.currentName;
		if(currentName != null && DeviceHelper.getInstance().isSameDeviceName(currentName, item.uuid)) {
			if (AppConfig.multiroomEnabled) {
				loadVaroBackground();
				if(fallbackIcon !=null) {
					holder.itemLayout.getChildAt(1).setBackground(fallbackIcon);
				}
			} else {
				holder.itemLayout.getChildAt(1).setBackgroundDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0,"devicemanage_devicelist_014_pro"));
				holder.selectionMark.setVisibility(View.GONE);
			}
			if(holder.selectedIcon !=null) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			}	
		}else {
			if (AppConfig.multiroomEnabled) {
				holder.itemLayout.getChildAt(1).setBackgroundResource(0);
			}else {
				if(getSlaveCount(item.devInfoExt.getDlnaSlaveList()) == 0) {
					Drawable bgd = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicelist_021_pro");
					if (bgd != null) {
						holder.itemLayout.getChildAt(1).setBackgroundDrawable(bgd);
					}
				} else {
					Drawable bgd = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicelist_015_pro");
					if (bgd != null) {
						holder.itemLayout.getChildAt(1).setBackgroundDrawable(bgd);
					}
				}
			}
			
			if(!AppConfig.keepSelectionMark) {
				holder.selectionMark.setVisibility(View.GONE);
			}
			if(holder.selectedIcon !=null) {
				holder.selectedIcon.setVisibility(View.GONE);
			}	
		}	
	}

    /**
     * White-icon styling for non-selected rows: titles and the setting, group and settings icons
     * go to titleTextColor, statusIcon gets the shared light background, and the thumb gets the
     * normal or the fixed-volume tint.
     */
    private void applyItemStyles(final ViewHolder holder, DeviceItem item) {
        if (holder.subtitleText != null) {
            holder.subtitleText.setTextColor(ThemeColors.titleTextColor);
        }
        if (holder.albumTitle != null) {
            holder.albumTitle.setTextColor(ThemeColors.titleTextColor);
        }
        if (holder.channelLabel != null) {
            Drawable drawable = ResourceUtils.getStateDrawable(WAApplication.instance, "icon_dev_setting", ThemeColors.titleTextColor,
                    "icon_dev_setting_pressed", ThemeColors.titleTextColor);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.channelLabel.setCompoundDrawables(drawable, null, null, null);
            }
        }

        if (holder.bitrateText != null) {
            Drawable drawable = ResourceUtils.getStateDrawable(WAApplication.instance, "icon_dev_setting", ThemeColors.titleTextColor, "icon_dev_setting_pressed", ThemeColors.titleTextColor);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.bitrateText.setCompoundDrawables(drawable, null, null, null);
            }
        }

        if (holder.detailText != null) {
            Drawable drawable = ResourceUtils.getTintedDrawable("icon_group", ThemeColors.titleTextColor);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.detailText.setCompoundDrawables(drawable, null, null, null);
            }
        }


        if (holder.statusIcon != null) {
            final GradientDrawable background = getItemBackground(item);
            if (background != null) {
                holder.statusIcon.setBackground(background);
            }
        }

        ColorStateList thumbColorList = fragment.createThumbColorList(false, false);
        if (AppConfig.hasVolumeControl && item.devStatus.volum_control == 1) {
            thumbColorList = createActiveTintList();
        }
        if (null != thumbColorList) {
            holder.volumeSeekBar.setThumbTintList(thumbColorList);
        }
    }

    /**
     * Replaces normal dragging. Touch down opens the group volume dialog, and returning true
     * consumes every event, so the bar itself never moves by touch. isVolumeLocked leaves the
     * bar's existing touch handling.
     */
    private void setVolumeTouchListener(final ViewHolder holder, DeviceItem item) {
        if (AppConfig.isVolumeLocked) {
            return;
        }
        holder.volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // 处理手指按下的动作
                    new OperateGroupDeviceDialog(context)
                            .build()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .setTitle(ResourceUtils.getString(""))
                            .setSubTitle(ResourceUtils.getString("content_Volume"))
                            .setCancelText(ResourceUtils.getString("setting_Done"))
                            .setDevice(item)
                            .setGroupType(GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP)
                            .setItemClickListener(new DeviceSelectListener() {
                                @Override
                                public void onDeviceSelected(DeviceItem selectItem) {

                                }
                            })
                            .setOkListener(new DialogResultCallback() {

                                @Override
                                public void onResult(String macID) {
                                }
                            })
                            .show();

                }

                return true;
            }
        });
    }

    /**
     * Maps channel 0–2 to its drawable and lets setVolumeIcon tint it. Any other value maps to 0,
     * which keeps the old image, but the icon is enabled either way.
     */
    private void updateChannelIcon(ViewHolder holder, DeviceItem item, DeviceInfoExt devExt) {
        if (null == holder || null == holder.volumeIcon) {
            return;
        }
        int value = devExt.getDlnaChannel();
        int redourceId = 0;
        if (value == 0) {
            redourceId = R.drawable.ic_sortview_channel0;
        } else if (value == 1) {
            redourceId = R.drawable.ic_sortview_channel1;
        } else if (value == 2) {
            redourceId = R.drawable.ic_sortview_channel2;
        }
        int resId = redourceId;
        setVolumeIcon(holder, item, resId);
        holder.volumeIcon.setEnabled(true);
    }

    /**
     * Flips the member list: 0 (expanded) hides groupLayout and shows the open icon, 1 does the
     * reverse. The new state is stored on the item, so a later updateGroupViews bind keeps it.
     */
    private void toggleGroupExpand(DeviceItem item, final ViewHolder holder) {
        int iconColor = ThemeColors.titleTextColor;
        int btnStatus = item.mBtnOpenGroupStatus;

        if (AppConfig.isDarkMode && isDeviceJoined(item)) {
            iconColor = ThemeColors.statusTextColor;
        }

        Drawable drawable = null;
        Logger2.debug("Device", "Operate Group expend status = " + btnStatus);
        if (btnStatus == 0) {
            holder.groupLayout.setVisibility(View.GONE);
            btnStatus = 1;
            drawable = ResourceUtils.getTintedDrawable("devicemanage_devicehome_open", iconColor);
        } else if (btnStatus == 1) {
            holder.groupLayout.setVisibility(View.VISIBLE);
            btnStatus = 0;
            drawable = ResourceUtils.getTintedDrawable("devicemanage_devicehome_close", iconColor);
        }
        item.mBtnOpenGroupStatus = btnStatus;
        if (holder.statusIcon != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.statusIcon.setImageDrawable(drawable);
        }
    }

    /**
     * The play icon is shown only while PLAYING; every other status, and a null info, shows the
     * pause icon.
     */
    private void updatePlayStatusIcon(final ViewHolder holder, DeviceInfoExt devExt) {
        View playstateView = holder.arrowIcon3;
        if (playstateView == null)
            return;

        if (devExt == null) {
            holder.arrowIcon3.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            return;
        }

        String status = devExt.getDlnaPlayStatus();
        if (status.equals("STOPPED")) {
            holder.arrowIcon3.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            String dlnaTrackSource = devExt.getDlnaTrackSource();

            if (dlnaTrackSource.equals("jalsaLin") && devExt.albumInfo instanceof JalsaLinAlbumInfo) {
                String stationType = ((JalsaLinAlbumInfo) devExt.albumInfo).stationType;
                // Live jalsaLin stations get their own icon. The station type match ignores
                // case.
                if (stationType.toUpperCase().equals("LIVE")) {
                    holder.arrowIcon3.setBackgroundResource(R.drawable.select_icon_mymusic_niheartradio_play);
                } else {
                    holder.arrowIcon3.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                }
            } else {
                holder.arrowIcon3.setBackgroundResource(R.drawable.select_icon_mymusic_play);
            }
        } else if (status.equals("PAUSED_PLAYBACK")) {
            holder.arrowIcon3.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else {
            holder.arrowIcon3.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Posts to the main thread because it is called from the HTTP callback. A null bitmap, for
     * example from a failed decode, shows the fallback image instead.
     */
    private void setCoverImage(final Context context, final Bitmap bitmap, final ImageView view, final int loadingResId) {
        if (view == null || context == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    ImageLoader.display(view, context, loadingResId);
                } else {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Rebuilds the main bar's three layers. Colors in order, last match wins: selectedTextColor on
     * gray; with useAltBarColors, titleTextColor under useHighlightBar on a translucent track, and
     * in dark mode black on gray, or statusTextColor for the current device. A fixed-volume device
     * gets volumeTrackColor for both track and progress.
     */
    private void styleVolumeBar(ViewHolder holder, DeviceItem item) {
        if (holder == null || holder.volumeSeekBar == null) {
            return;
        }

        int progressColor = ThemeColors.selectedTextColor;
        int backgroundTrackColor = getColorValue(R.color.gray);

        if (AppConfig.useAltBarColors) {

            if (AppConfig.useHighlightBar) {
                progressColor = ThemeColors.titleTextColor;
            }

            backgroundTrackColor = getColorValue(R.color.color_transwhite);

            if (AppConfig.isDarkMode) {
                backgroundTrackColor = getColorValue(R.color.gray);
                progressColor = getColorValue(R.color.black);

                String con = WAApplication.instance.currentName;
                if (DeviceHelper.getInstance().isSameDeviceName(con, item.uuid)) {
                    progressColor = ThemeColors.statusTextColor;
                }
            }
        }
        if (AppConfig.hasVolumeControl && item.devStatus.volum_control == 1) {
            progressColor = ThemeColors.volumeTrackColor;
            backgroundTrackColor = progressColor;
        }
        ColorDrawable backgroundDrawable = new ColorDrawable(backgroundTrackColor);
        ColorDrawable secondaryDrawable = new ColorDrawable(backgroundTrackColor);
        ScaleDrawable progressDrawable = new ScaleDrawable(new ColorDrawable(progressColor), Gravity.START, 1.0f, -1);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, secondaryDrawable, progressDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        Rect originBounds = holder.volumeSeekBar.getProgressDrawable().getBounds();
        holder.volumeSeekBar.setProgressDrawable(layerDrawable);
        holder.volumeSeekBar.getProgressDrawable().setBounds(originBounds);
    }

    /**
     * Only http and https URLs are fetched, through the device's own HTTP helper. A response
     * without bytes is routed to onError, so every failure ends with the fallback image.
     */
    private void loadCoverArt(final Context context, final DeviceItem item, String coverUrl, final ImageView imageView, final int loadingResId) {
        if (!TextUtils.isEmpty(coverUrl) && coverUrl.startsWith("http")) {
            HttpApiBase.forItem(item).getAsync(coverUrl, new HttpApiBase.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof ApiResponse) {
                        byte[] raw = ((ApiResponse) result).bytes;
                        if (raw != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length);
                            setCoverImage(context, bitmap, imageView, loadingResId);
                            return;
                        }
                    }
                    onError(new Exception("null result"));
                }

                @Override
                public void onError(Exception e) {
                    ImageLoader.display(imageView, context, loadingResId);
                }
            });
        } else {
            ImageLoader.display(imageView, context, loadingResId);
        }
    }

    /** A master with members shows the volume of its whole group on its bar. */
    private void bindGroupVolume(ViewHolder holder, DeviceItem master) {
        if (holder.volumeSeekBar != null && !holder.volumeSeekBar.isPressed()) {
            holder.volumeSeekBar.setProgress(MrmGroupHelper.getGroupVolume(master));
        }
    }

    /**
     * Defers changeVolume to a later turn of the main loop instead of running it inside the seek
     * callback.
     */
    private void postVolumeChange(final ViewHolder holder, final int volume, final DeviceItem item) {

            mainHandler.post(() -> changeVolume(volume, item, holder));

    }

    /**
     * Outdoor devices after the network check only show the number as a toast. Masters, and slaves
     * while isNoNetwork is false, store the value locally and then send it through their own
     * service. Otherwise a slave's volume goes through its master on the main thread. The slave
     * manager's copy is updated too, and the broadcast goes out for every case except outdoor.
     */
    private void setDeviceVolume(final DeviceItem item, final int volume) {
        if (AppConfig.isOutdoorEnabled && WAApplication.isNetworkChecked && item.isOutdoorDevice) {
            LocalDeviceRegistry.getInstance().showToast("" + volume);
            return;
        } else {
            String uuid = item.uuid;
            if (item.pendSlave.equals("master")) {
                DeviceService helper = DlnaServiceProviderPool.getInstance().getDlnaHelper(uuid);
                if (helper != null) {
                    item.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                    helper.setDlnaVolume(volume);
                }
            } else if (item.pendSlave.equals("slave")) {
                if (!WAApplication.instance.isNoNetwork) {
                    DeviceService helper = DlnaServiceProviderPool.getInstance().getDlnaHelper(uuid);
                    if (helper != null) {
                        item.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                        helper.setDlnaVolume(volume);
                    }
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            DeviceItem masterDev = UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.Router);
                            Logger2.info("MUZO-UI", "masterDev=" + masterDev);
                            if (masterDev != null) {
                                item.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                                DeviceGroupActions.setSlaveVolume(masterDev, item, volume);
                            }
                        }
                    });
                }
                DeviceItem device = WASlaveListDeviceManager.getInstance().getDeviceByUuid(item.uuid);
                if (device != null) {
                    device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                }
            }
        }
        Intent intent = new Intent("volume update ");
        WAApplication.instance.sendBroadcast(intent);
    }

    /**
     * Rewrites the hint in the most recently bound first-placeholder row.
     */
    public void setDropHintText() {
        if (titleView != null) {
            titleView.setText(ResourceUtils.getString("devicelist_Drop_device_below_this_line_to_cancel_operation"));
        }
    }

    private void setMasterOrder(String[] hierarchy) {
        labels = hierarchy;
    }

    /**
     * Shows or hides the detail text and divider together, so the two always share one state.
     */
    private void setDetailVisible(ViewHolder holder, boolean visible) {
        if (holder.detailText != null) {
            if (visible) {
                holder.detailText.setVisibility(View.VISIBLE);
            } else {
                holder.detailText.setVisibility(View.GONE);
            }
        }
        if (holder.divider != null) {
            if (visible) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Battery for an info row. At 0% or below both views are hidden; otherwise the icon comes from
     * BatteryIconUtils and the percentage text stays hidden. measure(0, 0) passes UNSPECIFIED for
     * both sides, since that mode is 0.
     */
    private void bindBatteryView(View itemView, DeviceItem item) {
        ImageView batteryIcon = (ImageView) itemView.findViewById(R.id.vbattery);
        TextView batteryText = (TextView) itemView.findViewById(R.id.vpercent);

        if (batteryIcon == null || batteryText == null) {
            return;
        }

        if (item.devInfoExt.getBatteryPercent() <= 0) {
            batteryIcon.setVisibility(View.GONE);
            batteryText.setVisibility(View.GONE);
        } else {
            batteryIcon.setVisibility(View.VISIBLE);
            batteryIcon.measure(0, 0);
            batteryIcon.setScaleType(ImageView.ScaleType.CENTER);
            Bitmap iconBitmap = BatteryIconUtils.createBatteryIcon(context, item);
            batteryIcon.setImageBitmap(iconBitmap);
            batteryText.setVisibility(View.GONE);
        }
    }

    /**
     * A blank Name shows ssidName; otherwise a customNames entry overrides Name. Joined rows in
     * dark mode get statusTextColor.
     */
    private void bindTitle(View itemView, DeviceItem item) {
        TextView nameText = (TextView) itemView.findViewById(R.id.drag_handle_title);
        if (nameText == null) {
            return;
        }

        if (StringUtils.isBlank(item.Name)) {
            nameText.setText(item.ssidName);
        } else {
            String customName = (String) FragMenuContentRT.customNames.get(item.uuid);
            if (TextUtils.isEmpty(customName)) {
                nameText.setText(item.Name);
            } else {
                nameText.setText(customName);
            }
        }
        nameText.setTextColor(ThemeColors.titleTextColor);
        if (isDeviceJoined(item) && AppConfig.isDarkMode) {
            nameText.setTextColor(ThemeColors.statusTextColor);
        }
    }

    /**
     * The update icon on an info row. A tap shows the backup-error dialog first, and the upgrade
     * check only when there is no backup error. The icon is visible for a backup build or a
     * flagged update. In dark mode it is white for joined devices and titleTextColor for the
     * others; in light mode it uses the accent color.
     */
    private void bindUpdateIcon(View itemView, final DeviceItem item) {
        ImageView updateIcon = (ImageView) itemView.findViewById(R.id.vdev_update_new);
        if (updateIcon == null) {
            return;
        }
        updateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (handleBackupError(item)) {
                    return;
                }

                checkFirmwareUpdate(item);
            }
        });

        int iconColor = ThemeColors.accentColor;
        if (AppConfig.isDarkMode) {
            if (isDeviceJoined(item)) {
                iconColor = getColorValue(R.color.white);
            } else if (!AppConfig.isDarkMode) {
                iconColor = getColorValue(R.color.important_highlight);
            } else {
                iconColor = ThemeColors.titleTextColor;
            }
        }

        Drawable drawable = null;

        if (AppConfig.useSystemUpdateIcon) {
            drawable = ResourceUtils.getDrawable("device_update");
        } else {
            drawable = ResourceUtils.getTintedDrawable("device_update", iconColor);
        }

        if (drawable != null) {
            updateIcon.setImageDrawable(drawable);
        }
        if (item.devStatus.isBuildBackup()) {
            updateIcon.setVisibility(View.VISIBLE);
        } else if (item.devInfoExt.getVerUpdateFlag() == 1) {
            updateIcon.setVisibility(View.VISIBLE);
        } else {
            updateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * climaxName is the version text shown under the title. Confirming starts the upgrade flow;
     * either button turns off the automatic upgrade prompt and clears messageItem so the next
     * dialog can open.
     */
    private void showUpgradeDialog(final DeviceItem item, String climaxName, String desc) {
        if (messageItem != null && MessageDialogManager.isDialogShowing()) {
            return;
        } else if (messageItem != null && !MessageDialogManager.isDialogShowing()) {
            messageItem = null;
        }
        messageItem = new MessageDlgItem();
        messageItem.activity = (MusicContentPagersActivity) context;
        messageItem.title = ResourceUtils.getString("devicelist_Find_new_version") + "\n" + climaxName;
        messageItem.message = desc;
        messageItem.btnConfimText = ResourceUtils.getString("devicelist_Upgrade");
        messageItem.btnConfimColor = ThemeColors.selectedTextColor;
        messageItem.message_gravity = Gravity.LEFT;
        messageItem.btnCancelColor = ThemeColors.selectedTextColor;
        messageItem.btnCancelText = ResourceUtils.getString("devicelist_Not_now");
        MessageDialogManager.showMessageDialog(messageItem, new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                Logger2.error("MUZO-UI", "showUpgradeCustomDlg confirm");
                item.devStatus.setCancelClick(true);
                FirmwareDeviceHelper.handleDevice(item);
                WAApplication.isMulticastBlocked = true;
                context.startActivity(new Intent(context, com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity.class));
                MessageDialogManager.dismissCurrent();
                AppFirstTimeSessions.saveAutoShowUpgradeDlg(false);
                messageItem = null;
            }

            @Override
            public void onCancelClick() {
                Logger2.error("MUZO-UI", "showUpgradeCustomDlg cancel");
                MessageDialogManager.dismissCurrent();
                AppFirstTimeSessions.saveAutoShowUpgradeDlg(false);
                messageItem = null;
            }
        });
    }

    /**
     * Order used in isNoNetwork mode. Masters come by member count, largest first, and equal
     * counts by larger suffix hash first. Each master is followed by every row whose Router is
     * that master, and the "end release" rows go last. Example: A and C with 2 members each
     * (hashes 300 and 310) and B with 0 give C, A, B.
     */
    private List sortByGroupSize(List items) {
        List master = new ArrayList();
        List slave = new ArrayList();
        List panelRelease = new ArrayList();
        List result = new ArrayList();
        StringBuffer masterSB = new StringBuffer();
        Vector masterString = new Vector();
        for (int j = 0; j < items.size(); j++) {
            DeviceItem deviceItem = (DeviceItem) items.get(j);
            if (deviceItem.pendSlave.equals("master")) {
                master.add(deviceItem);
            } else if (deviceItem.pendSlave.equals("slave")) {
                slave.add(deviceItem);
            } else if (deviceItem.pendSlave.equals("unkown")) {

            } else if (deviceItem.pendSlave.equals("end release")) {
                panelRelease.add(deviceItem);
            }
        }

        LinkedHashMap<String, List> hash = new LinkedHashMap<String, List>();
        LinkedHashMap<String, Integer> tmp = new LinkedHashMap<String, Integer>();
        LinkedHashMap<String, DeviceItem> masters = new LinkedHashMap<>();
        // for getSize
        for (int i = 0; i < master.size(); i++) {
            DeviceItem tmpDItem = (DeviceItem) master.get(i);
            List tmpArray = new ArrayList();
            if (tmpDItem == null) {
                continue;
            }
            addUniqueMaster(tmpDItem.uuid, masterSB, masterString);
            for (int j = 0; j < items.size(); j++) {
                DeviceItem item2 = (DeviceItem) items.get(j);
                // Members are matched only by Router, whatever their pendSlave; slaves whose
                // master is not in the list are left out.
                if (DeviceHelper.getInstance().isSameDeviceName(item2.Router, tmpDItem.uuid)) {
                    tmpArray.add(item2);
                }
            }
            masters.put(tmpDItem.uuid, tmpDItem);
            hash.put(tmpDItem.uuid, tmpArray);
            tmp.put(tmpDItem.uuid, tmpArray.size());
        }
        String[] keys = tmp.keySet().toArray(new String[0]);
        Integer[] values = (Integer[]) tmp.values().toArray(new Integer[0]);
        // larger groups first; equal sizes are ordered by the uuid value
        for (int i = 0; i < values.length; i++) {
            // Swap sort over the parallel key and count arrays; keys and counts are always swapped
            // together so they stay paired.
            for (int j = i + 1; j < values.length; j++) {
                String uuidKey1 = keys[i];
                String uuidKey2 = keys[j];

                if (values[i] < values[j]) {
                    keys[i] = keys[j];
                    keys[j] = uuidKey1;
                    Integer count = values[i];
                    values[i] = values[j];
                    values[j] = count;

                } else if (values[i] == values[j] && getUuidSuffixHash(uuidKey1) < getUuidSuffixHash(uuidKey2)) {
                    keys[i] = keys[j];
                    keys[j] = uuidKey1;
                    Integer count = values[i];
                    values[i] = values[j];
                    values[j] = count;
                }
            }
        }
        for (int j = 0; j < keys.length; j++) {
            result.add(masters.get(keys[j]));
            result.addAll((List) hash.get(keys[j]));
        }
        result.addAll(panelRelease);

        // Keeps the master order for later use in labels.
        setMasterOrder((String[]) masterString.toArray(new String[0]));
        return result;
    }

    private List arrangeByMaster(List items) {
        List master = new ArrayList();
        List slave = new ArrayList();
        List masterMasks = new ArrayList();
        List masterUnkown = new ArrayList();
        List panelRelease = new ArrayList();
        List result = new ArrayList();
        StringBuffer masterSB = new StringBuffer();
        Vector masterString = new Vector();
        for (int j = 0; j < items.size(); j++) {
            DeviceItem deviceItem = (DeviceItem) items.get(j);
            if (deviceItem.pendSlave.equals("master")) {
                master.add(deviceItem);
            } else if (deviceItem.pendSlave.equals("slave")) {
                if (deviceItem.pendMask.equals("mask")) {
                    masterMasks.add(deviceItem);
                } else {
                    slave.add(deviceItem);
                }
            } else if (deviceItem.pendSlave.equals("unkown")) {
                masterUnkown.add(deviceItem);
            } else if (deviceItem.pendSlave.equals("end release")) {
                panelRelease.add(deviceItem);
            }
        }

        // Each master is followed by the slaves and masked slaves whose Router matches it. With one master, this gives
        // the master, plain slaves, masked slaves, then "end release" items. "unkown" items are
        // collected but never added.
        for (DeviceItem mItem : (List<DeviceItem>) master) {
            // The master order is recorded as each master is placed.
            addUniqueMaster(mItem.uuid, masterSB, masterString);
            result.add(mItem);
            for (DeviceItem s : (List<DeviceItem>) slave) {
                if (DeviceHelper.getInstance().isSameDeviceName(s.Router, mItem.uuid)) result.add(s);
            }
            for (DeviceItem s : (List<DeviceItem>) masterMasks) {
                if (DeviceHelper.getInstance().isSameDeviceName(s.Router, mItem.uuid)) result.add(s);
            }
        }
        result.addAll(panelRelease);

        setMasterOrder((String[]) masterString.toArray(new String[0]));
        return result;
    }

    /**
     * Adds the uuid to the list only when absent, checked by a linear scan; the buffer gets the
     * uuid and a "==>" separator.
     */
    private void addUniqueMaster(String masterUUID, StringBuffer sb, List masterString) {
        for (int i = 0; i < masterString.size(); i++) {
            String masterComp = (String) masterString.get(i);
            if (masterComp != null && masterComp.equals(masterUUID)) {
                return;
            }
        }
        sb.append(masterUUID);
        sb.append("==>");
        masterString.add(masterUUID);
    }

    // =================================================================
    // =                            interface                          =
    // =================================================================

    public interface ItemCallback {
    }

    public void clearItemView(ViewHolder holder, DeviceItem item, int position) {
    }

    public void resetItemView(ViewHolder holder, DeviceItem item, int position) {
    }
    GradientDrawable altBgDrawable = null;

    /**
     * Same indexing as bindChildViews: child 0 is the group's own device and child i is member
     * i−1. It stops once the children outnumber the members plus one, and it also refreshes each
     * name.
     */
    public void bindGroupViews(LinearLayout layout, DeviceItem item) {
        if (layout != null && layout.getChildCount() != 0) {
            List members = new ArrayList();
            if (AppConfig.useMrmGroupList) {
                members = MrmUtils.INSTANCE.getGroupMembers(item);
            } else if (AppConfig.useSortedSlaveList) {
                members = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(item.devStatus.uuid);
            } else {
                members = WASlaveListDeviceManager.getInstance().getRelatedDevices(item.uuid);
            }
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (i == 0) {
                    // the first child shows the group's own device
                    bindMemberView(layout.getChildAt(0), item);
                } else {
                    View childView = layout.getChildAt(i);
                    if (i >= members.size() + 1) {
                        return;
                    }
                    DeviceItem member = (DeviceItem) members.get(i - 1);
                    if (member != null) {
                        bindMemberView(childView, member);
                    }
                }
            }
        }
    }

    /** One child row of a group: the member's name and its channel icon. */
    private void bindMemberView(View memberView, DeviceItem member) {
        updateTitle(memberView, member);
        updateChannelIcon(memberView, member);
    }

    public void refreshDeviceInfo(ViewHolder holder, final DeviceItem item, int position) {
        if (holder.deviceIcon != null) {
            updateDeviceIcon(holder, item);
        }
    }

    /**
     * Shows "57%"-style text next to the drawn icon. While the charging flag is 1 the text is
     * blank and the icon carries the charge symbol.
     */
    public void updateBatteryView(DeviceListAdapter.ViewHolder holder, final DeviceItem item, int position) {
        if (item == null || item.devInfoExt == null) return;
        if (holder == null || holder.batteryIcon == null || holder.batteryPercent == null) return;

        if (item.devInfoExt.getBatteryPercent() <= 0) {
            holder.batteryIcon.setVisibility(View.GONE);
            holder.batteryPercent.setVisibility(View.GONE);
        } else {
            holder.batteryIcon.setVisibility(View.VISIBLE);
            holder.batteryPercent.setVisibility(View.VISIBLE);
            holder.batteryPercent.setText(item.devInfoExt.getBatteryPercent() + "%");
            if (item.devInfoExt.getBatteryFlag() == 1) {
                holder.batteryPercent.setText("");
            }
            holder.batteryIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            holder.batteryIcon.setScaleType(ImageView.ScaleType.CENTER);
            Bitmap bitmap = createBatteryBitmap(item);
            holder.batteryIcon.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns the live list, not a copy; showGroupDialog clones the entries before changing roles.
     */
    public List getItems() {
        return items;
    }

    /**
     * Fallback chain: the item's groupName, then the FragMenuContentRT.groupNameCache entry, then
     * the speaker display name.
     */
    public String getDisplayName(DeviceItem item) {
        String groupName = item.groupName;
        if (groupName == null || groupName.length() == 0) {
            groupName = (String) FragMenuContentRT.groupNameCache.get(item.uuid);
            if (groupName == null || groupName.length() <= 0) {
                groupName = getSpeakerDisplayName(item);
            }
        }
        return groupName;
    }

    /**
     * Loads info and art by row state. In isNoNetwork mode, art reloads only when the album title
     * differs from the one remembered in AppConfig.cache for the uuid, and always when there is no
     * title. Masters and masked slaves load when isReset is true. Unmasked slaves show the slave
     * manager's record and load no art.
     */
    public void bindDeviceView(ViewHolder holder, DeviceItem deviceItem, final int position, final boolean isReset) {

        if (WAApplication.instance.isNoNetwork) {
            bindSpeakerInfo(holder, deviceItem);
            if (!TextUtils.isEmpty(deviceItem.uuid) && deviceItem.devInfoExt != null) {
                if (deviceItem.devInfoExt.albumInfo != null && !TextUtils.isEmpty(deviceItem.devInfoExt.albumInfo.title)) {
                    if (AppConfig.cache.containsKey(deviceItem.uuid)) {
                        if (!AppConfig.cache.get(deviceItem.uuid).equals(deviceItem.devInfoExt.albumInfo.title)) {
                            AppConfig.cache.put(deviceItem.uuid, deviceItem.devInfoExt.albumInfo.title);
                            loadAlbumArt(holder, deviceItem, deviceItem.devInfoExt, position, true);
                        }
                    } else {
                        AppConfig.cache.put(deviceItem.uuid, deviceItem.devInfoExt.albumInfo.title);
                        loadAlbumArt(holder, deviceItem, deviceItem.devInfoExt, position, true);
                    }
                } else {
                    loadAlbumArt(holder, deviceItem, deviceItem.devInfoExt, position, true);
                }
            } else {
                loadAlbumArt(holder, deviceItem, deviceItem.devInfoExt, position, true);
        }
        } else if (deviceItem.pendSlave.equals("master")) {
            bindSpeakerInfo(holder, deviceItem);
            loadAlbumArt(holder, deviceItem, deviceItem.devInfoExt, position, isReset);

        } else if (deviceItem.pendSlave.equals("slave")) {
            if (deviceItem.pendMask.equals("mask")) {
                bindSpeakerInfo(holder, deviceItem);
                loadAlbumArt(holder, deviceItem, deviceItem.devInfoExt, position, isReset);
            } else {
                DeviceItem master = WASlaveListDeviceManager.getInstance().getDeviceByUuid(deviceItem.uuid);
                if (master != null) {
                    bindSpeakerInfo(holder, master);
                }
            }
        }

        // A backup build shows the error icon; otherwise the update icon is shown only when an
        // update is flagged.
        if (holder.rightIcon != null) {
            if (deviceItem.devStatus.isBuildBackup()) {
                holder.rightIcon.setImageResource(R.drawable.icon_build_backup_error);
                holder.rightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightIcon.setImageResource(R.drawable.icon_dev_update_new);
                if (deviceItem.devInfoExt.getVerUpdateFlag() == 1) {
                    holder.rightIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.rightIcon.setVisibility(View.GONE);
                }
            }
        }

        if (holder.batteryIcon != null && holder.batteryPercent != null) {
            if (deviceItem.devInfoExt.getBatteryPercent() <= 0) {
                holder.batteryIcon.setVisibility(View.GONE);
                holder.batteryPercent.setVisibility(View.GONE);
            } else {
                holder.batteryIcon.setVisibility(View.VISIBLE);
                holder.batteryPercent.setVisibility(View.VISIBLE);
                LogUtils.e("LLKKASDSA", "devItem.devInfoExt.getBatteryPercent()=" + deviceItem.devInfoExt.getBatteryPercent());
                holder.batteryPercent.setText(deviceItem.devInfoExt.getBatteryPercent() + "%");
                if (deviceItem.devInfoExt.getBatteryFlag() == 1) {
                    holder.batteryPercent.setText("");
                }
                holder.batteryIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                holder.batteryIcon.setScaleType(ImageView.ScaleType.CENTER);
                Bitmap bitmap = createBatteryBitmap(deviceItem);
                holder.batteryIcon.setImageBitmap(bitmap);
            }
        }

        // The extra icon needs both config flags and lbc_support above 0.
        if (AppConfig.showLbcIcon && holder.dotIcon != null) {
            if (AppConfig.lbcSupported && deviceItem != null && deviceItem.devStatus.lbc_support > 0) {
                Drawable dotIcon = ResourceUtils.getTintedDrawable("devicemanage_devicehome_012", ThemeColors.iconColor);
                if (dotIcon != null) {
                    holder.dotIcon.setImageDrawable(dotIcon);
                }
                holder.dotIcon.setVisibility(View.VISIBLE);
            } else {
                holder.dotIcon.setVisibility(View.GONE);
            }
        }

        // The tip icon is hidden for masters with members. Standalone devices show it under the
        // same HiFiSRC, SPDIF and bit-perfect conditions as the settings dot, plus capability 21
        // and a project that isMuzoAMPProject rejects.
        if (AppConfig.showInputSourceIcon) {
            List slaves = WASlaveListDeviceManager.getInstance().getRelatedDevices(deviceItem.uuid);
            if (slaves != null && slaves.size() > 0) {
                if (holder.arrowIcon != null) {
                    holder.arrowIcon.setVisibility(View.GONE);
                }
            } else {
                if (deviceItem.devStatus != null && holder.arrowIcon != null) {
                    if (!TextUtils.isEmpty(deviceItem.devStatus.HiFiSRC_version) && deviceItem.devStatus.isSupportSPDIFResolution() && !AppFirstTimeSessions.getBitPerfect()) {
                        int streams = deviceItem.devStatus.streams;
                        int plm_support = deviceItem.devStatus.plm_support;
                        int capability = deviceItem.devStatus.capability;
                        MenuBarCapability menuBarCapability = new MenuBarCapability(capability, plm_support, streams);
                        if (MenuBarUtils.hasCapability(menuBarCapability, 21) && !DeviceProperty.isMuzoAMPProject(deviceItem.project))
                            holder.arrowIcon.setVisibility(View.VISIBLE);
                        else
                            holder.arrowIcon.setVisibility(View.GONE);
                    } else {
                        holder.arrowIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        updateDeviceIcon(holder, deviceItem);
    }


    public
    void updateUpdateIcon(ViewHolder holder, final DeviceItem deviceItem, int position) {
        if (holder != null && deviceItem != null && holder.rightIcon != null) {
            if (deviceItem.devStatus.isBuildBackup()) {
                holder.rightIcon.setImageResource(R.drawable.icon_build_backup_error);
                holder.rightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightIcon.setImageResource(R.drawable.icon_dev_update_new);
                if (deviceItem.devInfoExt.getVerUpdateFlag() == 1) {
                    holder.rightIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.rightIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posted so it can be called from any thread. It shows the group volume for a master with
     * members, sets the thumb and icon for zero or non-zero volume, and leaves the progress alone
     * while the bar is pressed.
     */
    public void updateVolumeSeekBar(ViewHolder holder, final DeviceItem deviceItem, int position){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (holder.volumeSeekBar == null || deviceItem == null || deviceItem.devInfoExt == null)
                    return;
                int vol = deviceItem.devInfoExt.getDlnaCurrentVolume();
                boolean isJoin = isDeviceJoined(deviceItem);
                // 组均音量
                if (AppConfig.useGroupVolume) {
                    List slaves = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceItem.devStatus.uuid);
                    if (slaves != null && slaves.size() > 0) {
                        vol = MrmGroupHelper.getGroupVolume(deviceItem);
                    }
                }

                if (null != holder.volumeIcon) {
                    if (vol > 0) {
                        if (AppConfig.useThumbDrawable) {
                            int color = (AppConfig.highlightVolumeControl && deviceItem.devStatus.volum_control == 1) ? ThemeColors.highlightColor : ThemeColors.sliderColor;
                            Drawable thumb = ResourceUtils.getTintedDrawable("devlist_seek_thum_new", color);
                            if (null != thumb) {
                                holder.volumeSeekBar.setThumb(thumb);
                            }
                        } else {
                            ColorStateList colorList = fragment.createThumbColorList(false, isJoin);

                            if (AppConfig.highlightVolumeControl && deviceItem.devStatus.volum_control == 1){
                                colorList = createActiveTintList();
                            }

                            if (null != colorList) {
                                holder.volumeSeekBar.setThumbTintList(colorList);
                            }
                        }
                        if (null != activeThumb) {
                            holder.volumeIcon.setImageDrawable(activeThumb);
                        }
                    } else {
                        ColorStateList colorList = fragment.createThumbColorList(true, isJoin);

                        if (AppConfig.highlightVolumeControl && deviceItem.devStatus.volum_control == 1){
                            colorList = createActiveTintList();
                        }

                        if (null != colorList) {
                            holder.volumeSeekBar.setThumbTintList(colorList);
                        }
                        holder.volumeSeekBar.invalidate();
                        if (null != normalBackground) {
                            holder.volumeIcon.setImageDrawable(normalBackground);
                        }
                    }
                }


                if (null != holder.volumeSeekBar && !holder.volumeSeekBar.isPressed()) {


                    holder.volumeSeekBar.setProgress(vol);
                    holder.volumeSeekBar.invalidate();
                }
            }
        });
    }

    /**
     * Both entries hold highlightColor, so the tint is the same pressed or not. The empty state
     * set matches any state, so it has to come last.
     */
    public ColorStateList createActiveTintList() {
        int color = ThemeColors.highlightColor;
        int[] colors = new int[]{
                color,
                color
        };
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{};

        ColorStateList thumbColorList = new ColorStateList(states, colors);
        return thumbColorList;
    }



    /**
     * Returns true and shows the error dialog when the device runs a backup build. Confirm on a
     * legacy firmware with backupOtaEnabled opens the ota package's upgrade screen with target
     * "backup_ota". Otherwise the device port is checked: valid starts the pagesdevconfig upgrade
     * flow, invalid opens the AP connect page with CLEAR_TOP.
     */
    public boolean handleBackupError(final DeviceItem item) {
        if (item != null && item.devStatus.isBuildBackup()) {
            selectedIndex = 0;
            EnterNameDialog addDlg = new EnterNameDialog(context);
            context.getResources();
            addDlg.setAliasText(ResourceUtils.getString("devicelist_Firmware_occurs_error__please_upgrade"));
            addDlg.setCancelVisible(true);
            addDlg.setConfirmVisible(true);
            addDlg.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    if (AppConfig.backupOtaEnabled && FirmwareChecker.isLegacyFirmware(item)){
                        WAApplication.instance.selectedDevice = item;
                        Intent intent = new Intent(context, DeviceUpgradeActivity.class);
                        intent.putExtra("target", "backup_ota");
                        context.startActivity(intent);
                    } else {
                        dialog.dismiss();
                        FirmwareCheckUtils.checkDevicePort(context, item, new FirmwareCheckCallback() {
                            @Override
                            public void onResult(boolean isValid) {
                                if (item != null) {
                                    if (isValid) {
                                        WAApplication.instance.selectedDevice = item;
                                        FirmwareConfig.enabled = true;
                                        FirmwareDeviceHelper.handleDevice(item);
                                        WAApplication.isMulticastBlocked = true;
                                        context.startActivity(new Intent(context, com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity.class));

                                    } else {
                                        WAApplication.instance.selectedDevice = item;
                                        Intent intent = new Intent(context, DeviceConnectAPActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                }
            });
            addDlg.show();
            return true;
        }
        return false;
    }

    /**
     * Type map: 0 master or masked slave (unmasked slaves in isNoNetwork mode are 1), 1 slave, 2
     * "unkown", 3 first placeholder, 4 other placeholders and unknown states, 5 top tip, 6
     * outdoor, 7 wifi health. An empty list reports 3. Every value has to stay below
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        List<DeviceItem> list = items;
        if (list == null || list.size() <= 0) {
            return 3;
        }
        DeviceItem deviceItem = (DeviceItem) items.get(position);
        if (deviceItem.pendSlave.equals("master")) {
            return 0;
        } else if (deviceItem.pendSlave.equals("slave")) {
            if (WAApplication.instance.isNoNetwork) {
                return 1;
            } else {
                if (deviceItem.pendMask.equals("mask")) {
                    return 0;
                } else {
                    return 1;
                }
            }
        } else if (deviceItem.pendSlave.equals("unkown")) {
            return 2;
        } else if (deviceItem.pendSlave.equals("end release")) {
            if (deviceItem.uuid.equals("end release first uuid")) {
                return 3;//end release
            } else {
                return 4;//end release
            }
        } else if (deviceItem.pendSlave.equals("top tips")){
            return 5;
        }
        else if (deviceItem.pendSlave.equals("outdoor")){
            return 6;
        }
        else if (deviceItem.pendSlave.equals("wifihealth")){
            return 7;
        }

        return 4;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Creates or reuses the row view for the type, refreshes the group controls, then runs the
     * binders for that type. The order matters: bindViewHolder ends in bindDeviceView, and the
     * selection background is applied after it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;

        DeviceItem item = (DeviceItem) this.items.get(position);
        // The next row, used by the background and drag handle choices; null on the last row.
        DeviceItem nextItem = position + 1 < getCount() ? (DeviceItem) this.items.get(position + 1) : null;

        View view;
        if (convertView == null) {
            switch (type) {
            case 0:
            case 6:
                holder = new ViewHolder();
                LayoutInflater.from(this.context).inflate(R.layout.item_sortview_master_scroller, null);
                // Masters and outdoor rows share one layout, replaced by the info layout in the
                // new device list.
                view = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_master_scroller_audiopro,
                        null);
                if (AppConfig.newDeviceList) {
                    view = LayoutInflater.from(this.context)
                            .inflate(R.layout.item_sortview_master_scroller_new_devicelist_info, null);
                }
                holder.itemLayout = (RelativeLayout) view;
                holder.contentLayout = (RelativeLayout) view.findViewById(R.id.vsong_info_rbox);
                holder.subtitleText = (TextView) view.findViewById(R.id.drag_handle_title);
                holder.volumeIcon = (ImageView) view.findViewById(R.id.vdevice_select_channel_bar);
                holder.deviceIcon = (ImageView) view.findViewById(R.id.vdevice_select_volimg);
                holder.volumeSeekBar = (SeekBar) view.findViewById(R.id.vdevice_select_volseeker);
                holder.albumArt = (ImageView) view.findViewById(R.id.vsong_album);
                holder.artistName = (TextView) view.findViewById(R.id.vsong_singer);
                holder.volumeLayout = (RelativeLayout) view.findViewById(R.id.rl_song_singer);
                holder.albumTitle = (TextView) view.findViewById(R.id.vsong_title);
                holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
                holder.channelLabel = (TextView) view.findViewById(R.id.vmenu_setting);
                holder.bitrateText = (TextView) view.findViewById(R.id.vmenu_setting_device);
                holder.leftIcon = (ImageView) view.findViewById(R.id.vdev_fav_list);
                holder.rightIcon = (ImageView) view.findViewById(R.id.vdev_update_new);
                holder.arrowIcon3 = (ImageView) view.findViewById(R.id.vmenu_setting_bgbox);
                holder.topDivider = view.findViewById(R.id.vmenu_setting_fgbox);
                holder.bottomDivider = view.findViewById(R.id.vmenu_setting_fgchanged);
                holder.badgeText = (TextView) view.findViewById(R.id.txt_drag);
                holder.arrowIcon = (ImageView) view.findViewById(R.id.vtips);
                holder.dotIcon = (ImageView) view.findViewById(R.id.iv_lightingsettings);
                holder.albumArtView = (ImageView) view.findViewById(R.id.img_mid_night);
                Drawable nn = ResourceUtils.getDrawable("ic_mid_night");
                Drawable cc = ResourceUtils.getTintedDrawable("ic_mid_night", ThemeColors.hintTextColor);
                // The night-mode icon and its click listener are set when the view is created,
                // with the item of that first bind; type 6 uses the group listener.
                if (!(holder.albumArtView == null || nn == null)) {
                    if (DeviceProperty.ProjectChecker.isMidNightSupported(item.project)) {
                        if (item.mValue == 1) {
                            holder.albumArtView.setImageDrawable(nn);
                        } else {
                            holder.albumArtView.setImageDrawable(cc);
                        }
                        if (type == 6) {
                            holder.albumArtView.setOnClickListener(new GroupModeClickListener(this, item, holder, nn, cc));
                        } else {
                            holder.albumArtView.setOnClickListener(new ModeClickListener(this, item, holder, nn, cc));
                        }
                    } else {
                        holder.albumArtView.setImageDrawable(nn);
                    }
                }
                if (AppConfig.newDeviceList) {
                    holder.bottomLayout = (LinearLayout) view.findViewById(R.id.device_info_layout);
                    holder.detailText = (TextView) view.findViewById(R.id.vmenu_group_device);
                    holder.divider = view.findViewById(R.id.vmenu_group_device_c);
                    holder.topLayout = (RelativeLayout) view.findViewById(R.id.sortview_selectbackground_new);
                    holder.actionLayout2 = (RelativeLayout) view.findViewById(R.id.vdevice_select_volbox);
                    Drawable drawable = ResourceUtils.getTintedDrawable("icon_group", ThemeColors.titleTextColor);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        if (type == 6 || holder.detailText != null) {
                            holder.detailText.setCompoundDrawables(drawable, null, null, null);
                        }
                    }
                    // Outdoor visibility is applied only when the view is created, not when it is
                    // reused.
                    updateOutdoorState(item, holder);
                    if (AppConfig.groupVolumeExpand) {
                        holder.volumeText = (TextView) view.findViewById(R.id.tv_group_volume_label);
                        holder.groupLayout = (LinearLayout) view.findViewById(R.id.group_layer_layout);
                        holder.statusIcon = (ImageView) view.findViewById(R.id.btn_expend_group);
                    }
                    if (holder.volumeText != null) {
                        int titleTextColor = ThemeColors.titleTextColor;
                        holder.volumeText.setText(ResourceUtils.getString("NewDeviceList_Group_volume"));
                        holder.volumeText.setTextColor(titleTextColor);
                        if (!AppConfig.lightTheme) {
                            holder.volumeText.setAlpha(0.5f);
                        }
                        holder.volumeText.setVisibility(View.GONE);
                    }
                    if (holder.statusIcon != null) {
                        GradientDrawable itemBackground = getItemBackground(item);
                        if (itemBackground != null) {
                            holder.statusIcon.setBackground(itemBackground);
                        }
                    }
                }
                if (AppConfig.masterBatteryShown) {
                    holder.batteryIcon = (ImageView) view.findViewById(R.id.vbattery);
                    holder.batteryPercent = (TextView) view.findViewById(R.id.vpercent);
                }

                // Widens the touch area of the thin volume bar.
                TouchUtils.expandSeekBarTouchArea(holder.volumeSeekBar);

                view.setTag(holder);

                // A new outdoor row triggers the refresh broadcasts with the observer notice.
                if (type == 6) {
                    sendRefreshBroadcasts(item, true);
                }
                break;

            case 1:
                holder = new ViewHolder();
                LayoutInflater.from(this.context).inflate(R.layout.item_sortview_new_slave_scroller, null);
                view = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_slave_scroller_audiopro, null);
                holder.itemLayout = (RelativeLayout) view;
                holder.contentLayout = (RelativeLayout) view.findViewById(R.id.vsong_info_rbox);
                holder.subtitleText = (TextView) view.findViewById(R.id.drag_handle_title);
                holder.volumeIcon = (ImageView) view.findViewById(R.id.vdevice_select_channel_bar);
                holder.deviceIcon = (ImageView) view.findViewById(R.id.vdevice_select_volimg);
                holder.volumeSeekBar = (SeekBar) view.findViewById(R.id.vdevice_select_volseeker);
                holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
                holder.channelLabel = (TextView) view.findViewById(R.id.vmenu_setting);
                holder.bitrateText = (TextView) view.findViewById(R.id.vmenu_setting_device);
                if (AppConfig.slaveBatteryShown) {
                    holder.batteryIcon = (ImageView) view.findViewById(R.id.vbattery);
                    holder.batteryPercent = (TextView) view.findViewById(R.id.vpercent);
                }
                view.setTag(holder);
                break;
            // Unknown devices use the repair card layout in the dark style with deviceRepairCard;
            // the swipe area is hidden in either layout.
            case 2:
                holder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_unknown_scroller, null);
                if (AppConfig.darkBackgroundStyle && AppConfig.deviceRepairCard) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_unknown_scroller_muzo2,
                            null);
                    holder.albumArt = (ImageView) view.findViewById(R.id.vsong_album);
                    holder.albumTitle = (TextView) view.findViewById(R.id.vsong_title);
                    holder.statusText = (TextView) view.findViewById(R.id.tv_fix_it);
                    holder.artistName = (TextView) view.findViewById(R.id.vsong_singer);
                    holder.bitrateText = (TextView) view.findViewById(R.id.vmenu_setting_device);
                }
                holder.itemLayout = (RelativeLayout) view;
                holder.subtitleText = (TextView) view.findViewById(R.id.vdev_alias);
                holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
                holder.channelLabel = (TextView) view.findViewById(R.id.vmenu_setting);
                if (holder.swipeLayout != null) {
                    holder.swipeLayout.setVisibility(View.GONE);
                }
                view.setTag(holder);
                break;
            case 3:
                holder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_endrelease_first_scroller,
                        null);
                TextView vHinter = (TextView) view.findViewById(R.id.vendrelease_first_hinter);
                if (vHinter != null) {
                    vHinter.setText(ResourceUtils.getString("adddevice_Add_Device"));
                }
                view.setTag(holder);
                // Opens the multiroom tips when the two managers hold more than one device in
                // total and solo-only mode is not forcing the hint off.
                view.setOnClickListener(new View.OnClickListener() {
                    // Ignores repeated clicks within 500 ms
                    private long lastClickTime = SystemClock.elapsedRealtime();

                    @Override
                    public void onClick(View v) {
                        // The click time starts at view creation, so a tap within 500 ms of
                        // creating the row is also ignored.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                            return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        int count = 0;
                        count += UpnpDeviceManager.getInstance().getDeviceCount();
                        count += WASlaveListDeviceManager.getInstance().size();
                        if (!AppConfig.soloModeOnly || AppConfig.multiroomHintEnabled)
                            if (count > 1)
                                new MultiroomTipsDialog(context).show();
                    }
                });
                break;
            case 4:
                holder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_endrelease_remain_scroller,
                        null);
                view.setTag(holder);
                break;
            case 5:
            case 7:
                holder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.item_riss_tips, null);
                holder.statusView = (TextView) view.findViewById(R.id.vtipsTitle);
                holder.statusText = (TextView) view.findViewById(R.id.tv_fix_it);
                holder.tipsSubtitleText = (TextView) view.findViewById(R.id.vtipsSubTitle);
                holder.closeIcon = (ImageView) view.findViewById(R.id.vtipsClose);
                holder.actionLayout = (RelativeLayout) view.findViewById(R.id.riss_tips_rl);
                view.setTag(holder);
                break;
            default:
                view = convertView;
                break;
            }
        } else {
            view = convertView;
            switch (type) {
            case 0:
                holder = (ViewHolder) view.getTag();
                break;
            case 1:
                holder = (ViewHolder) view.getTag();
                break;
            case 2:
                holder = (ViewHolder) view.getTag();
                break;
            case 3:
                holder = (ViewHolder) view.getTag();
                break;
            case 4:
                holder = (ViewHolder) view.getTag();
                break;
            case 5:
                holder = (ViewHolder) view.getTag();
                break;
            case 6:
                holder = (ViewHolder) view.getTag();
                break;
            case 7:
                holder = (ViewHolder) view.getTag();
                break;
            }
        }
        // Runs for every type, before the per-type binding.
        updateGroupViews(holder, item);
        switch (type) {
        case 0:
            if (holder.channelLabel != null) {
                holder.channelLabel.setText(ResourceUtils.getString("adddevice_Settings"));
            }
            if (AppConfig.darkBackgroundStyle && holder.artistName != null) {
                holder.artistName.setTextColor(this.context.getResources().getColor(R.color.color_50_FFFFFF));
            } else if (holder.artistName != null) {
                holder.artistName.setTextColor(this.context.getResources().getColor(R.color.percent_40_white));
            }
            holder.uuid = item.uuid;

            if (holder.checkIcon != null) {
                holder.checkIcon.setImageDrawable(ResourceUtils.getDrawable("icon_lightdevice_checked"));
            }
            if (holder.topDivider != null) {
                holder.topDivider.setVisibility(View.GONE);
            }
            bindItemActions(holder, item, position);
            bindPlayInfo(holder, item);
            bindViewHolder(holder, item, nextItem, position);
            updateSelectionBackground(holder, item, nextItem);

            if (AppConfig.subtitleEnabled) {
                bindSubtitle(holder, item, nextItem);
            }

            if (AppConfig.newDeviceList) {
                bindDeviceInfo(this.context, holder, item, nextItem, position);
            }
            if (AppConfig.volumeControlLock) {
                if (item.devStatus != null && item.devStatus.volum_control == 1) {
                    if (holder.volumeSeekBar != null) {
                        holder.volumeSeekBar.setEnabled(false);
                    }
                } else if (holder.volumeSeekBar != null) {
                    holder.volumeSeekBar.setEnabled(true);
                }
            }
            // Swaps the id of the handle view: a master with no slave after it exposes
            // R.id.drag_handle, while a master followed by a slave renames it to drag_handle_none
            // and aligns child 0 to it.
            if (item.pendSlave.equals("master")) {
                View dragView;
                if (nextItem == null || !nextItem.pendSlave.equals("slave")) {
                    dragView = view.findViewById(R.id.drag_handle_none);
                    if (dragView != null) {
                        Logger2.log("MUZO-UI", "vDragHandle.setId(R.id.drag_handle) " + item.Name);
                        dragView.setId(R.id.drag_handle);
                    }
                } else {
                    dragView = view.findViewById(R.id.drag_handle);
                    if (dragView != null) {
                        dragView.setId(R.id.drag_handle_none);
                        ViewGroup vG = (ViewGroup) view;
                        View childView = vG.getChildAt(0);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.drag_handle_none);
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.drag_handle_none);
                        childView.setLayoutParams(lp);
                    }
                }
            }
            break;
        // In the new device list a slave row only hides its second layout; the older list binds it
        // fully.
        case 1:
            if (AppConfig.newDeviceList) {
                if (view.findViewById(R.id.second_layout) != null) {
                    view.findViewById(R.id.second_layout).setVisibility(View.GONE);
                }
            } else {
                if (holder.channelLabel != null) {
                    holder.channelLabel.setText(ResourceUtils.getString("adddevice_Settings"));
                }
                if (AppConfig.lightTheme) {
                    holder.subtitleText.setTextColor(this.context.getResources().getColor(R.color.color_E5000000));
                    if (holder.bitrateText != null) {
                        Drawable navigationIcon = ResourceUtils.getSelectorDrawable(WAApplication.instance, "icon_dev_setting",
                                this.context.getResources().getColor(R.color.color_E5000000), "icon_dev_setting_pressed",
                                this.context.getResources().getColor(R.color.color_55000000));
                        if (navigationIcon != null) {
                            navigationIcon.setBounds(0, 0, navigationIcon.getMinimumWidth(),
                                    navigationIcon.getMinimumHeight());
                            holder.bitrateText.setCompoundDrawables(navigationIcon, null, null, null);
                        }
                    }
                } else if (holder.subtitleText != null) {
                    holder.subtitleText.setTextColor(this.context.getResources().getColor(R.color.white));
                }
                holder.uuid = item.uuid;

                bindPlayInfo(holder, item);
                bindItemActions(holder, item, position);
                bindItemView(holder, item, nextItem, position);
                updateSelectionBackground(holder, item, nextItem);
                break;
            }
            break;
        case 2:
            bindItemActions(holder, item, position);
            if (AppConfig.deviceRepairCard) {
                Drawable cornerDrawable = new GradientDrawable();
                ((GradientDrawable) cornerDrawable).setShape(GradientDrawable.RECTANGLE);
                ((GradientDrawable) cornerDrawable).setCornerRadius(
                        (float) ((int) WAApplication.appResources.getDimension(R.dimen.width_10)));
                ((GradientDrawable) cornerDrawable).setColor(ThemeColors.popupTextColor);
                holder.itemLayout.getChildAt(0).setBackground(cornerDrawable);
                if (holder.albumArt != null) {
                    holder.albumArt.setImageDrawable(ResourceUtils.getDrawable("icon_dev_repair"));
                }
                if (holder.subtitleText != null) {
                    holder.subtitleText.setText(item.Name);
                    holder.subtitleText.setTextColor(ThemeColors.titleTextColor);
                }
                if (holder.albumTitle != null) {
                    holder.albumTitle.setText(ResourceUtils.getString("NewDeviceList_Unable_to_connect"));
                    holder.albumTitle.setTextColor(ThemeColors.titleTextColor);
                }
                if (holder.artistName != null) {
                    // Green for online and amber for offline; a null item counts as online.
                    if (item == null || !item.bOfflineDevice) {
                        holder.artistName.setText(ResourceUtils.getString("NewDeviceList_Online"));
                        holder.artistName.setTextColor(Color.parseColor("#5CFF89"));
                    } else {
                        holder.artistName.setText(ResourceUtils.getString("NewDeviceList_Offline"));
                        holder.artistName.setTextColor(Color.parseColor("#F3A021"));
                    }
                }
                if (holder.statusText != null) {
                    holder.statusText.setText(ResourceUtils.getString("NewDeviceList_Let_s_fix_it__"));
                    holder.statusText.setTextColor(ThemeColors.selectedTextColor);
                    holder.statusText.setTypeface(Typeface.DEFAULT_BOLD);
                    TouchUtils.setPressEffect(holder.statusText);
                    holder.statusText.setOnClickListener(new RepairClickListener(this, item));
                }
                break;
            }
            bindViewHolder(holder, item, nextItem, position);
            break;
        case 3:
            TextView vHinter = (TextView) view.findViewById(R.id.vendrelease_first_hinter);
            if (vHinter != null) {
                vHinter.setText(ResourceUtils.getString("adddevice_Add_Device"));
            }
            titleView = vHinter;
            View sep = view.findViewById(R.id.vendrelease_first_sperator_a);

            // Solo mode: exactly one device and no slave in the list
            int deviceCount = UpnpDeviceManager.getInstance().getDeviceCount();
            // Solo means exactly one device and no slave row; the list is locked while it is
            // scanned.
            boolean isSolo = false;
            if (deviceCount == 1) {
                synchronized (this.items) {
                    isSolo = true;
                    Iterator iterator = this.items.iterator();
                    while (iterator.hasNext()) {
                        if (((DeviceItem) iterator.next()).pendSlave.equals("slave")) {
                            isSolo = false;
                            break;
                        }
                    }
                }
            }
            if (isSolo) {
                vHinter.setText("");
                sep.setVisibility(View.INVISIBLE);
            } else {
                vHinter.setTextColor(ThemeColors.titleTextColor);
                vHinter.setText(ResourceUtils.getString("devicelist_How_to_switch_between_solo_and_multi_mode_"));
                if (AppConfig.darkBackgroundStyle) {
                    sep.setVisibility(View.GONE);
                    vHinter.setTextColor(WAApplication.appResources.getColor(R.color.color_70_FFFFFF));
                } else {
                    sep.setVisibility(View.VISIBLE);
                }
                // Solo-only mode without the multiroom hint also blanks the hint.
                if (AppConfig.soloModeOnly && !AppConfig.multiroomHintEnabled) {
                    vHinter.setText("");
                    sep.setVisibility(View.INVISIBLE);
                }
            }
            bindItemActions(holder, item, position);
            bindViewHolder(holder, item, nextItem, position);
            break;
        case 4:
            bindItemActions(holder, item, position);
            bindViewHolder(holder, item, nextItem, position);
            break;
        case 5:
            if (holder.statusView != null) {
                holder.statusView.setTextColor(ThemeColors.titleTextColor);
            }
            if (holder.tipsSubtitleText != null) {
                holder.tipsSubtitleText.setTextColor(ThemeColors.hintTextColor);
            }
            String s = item.Name + " "
                    + ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___");
            // The signal text is built from the device's rssi.
            NetworkUtils3.setSignalTextWithHint(item.devStatus.rssi, s, holder.statusView, holder.tipsSubtitleText);
            if (holder.closeIcon != null) {
                holder.closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.removeTopTip(item.uuid);
                    }
                });
            }
            break;
        case 6:
            if (holder.channelLabel != null) {
                holder.channelLabel.setText(ResourceUtils.getString("adddevice_Settings"));
            }
            if (AppConfig.darkBackgroundStyle && holder.artistName != null) {
                holder.artistName.setTextColor(this.context.getResources().getColor(R.color.color_50_FFFFFF));
            } else if (holder.artistName != null) {
                holder.artistName.setTextColor(this.context.getResources().getColor(R.color.percent_40_white));
            }
            holder.uuid = item.uuid;
            if (holder.topDivider != null) {
                holder.topDivider.setVisibility(View.GONE);
            }
            bindItemActions(holder, item, position);
            bindPlayInfo(holder, item);
            bindViewHolder(holder, item, nextItem, position);
            updateSelectionBackground(holder, item, nextItem);

            if (AppConfig.subtitleEnabled) {
                bindSubtitle(holder, item, nextItem);
            }

            if (AppConfig.newDeviceList) {
                bindDeviceInfo(this.context, holder, item, nextItem, position);
            }
            if (AppConfig.volumeControlLock) {
                if (item.devStatus != null && item.devStatus.volum_control == 1) {
                    if (holder.volumeSeekBar != null) {
                        holder.volumeSeekBar.setEnabled(false);
                    }
                } else if (holder.volumeSeekBar != null) {
                    holder.volumeSeekBar.setEnabled(true);
                }
            }
            if (item.pendSlave.equals("master")) {
                View dragView;
                if (nextItem == null || !nextItem.pendSlave.equals("slave")) {
                    dragView = view.findViewById(R.id.drag_handle_none);
                    if (dragView != null) {
                        Logger2.log("MUZO-UI", "vDragHandle.setId(R.id.drag_handle) " + item.Name);
                        dragView.setId(R.id.drag_handle);
                    }
                    // Unlike type 0, this breaks right after exposing the handle.
                    break;
                }
                dragView = view.findViewById(R.id.drag_handle);
                if (dragView != null) {
                    dragView.setId(R.id.drag_handle_none);
                    ViewGroup vG = (ViewGroup) view;
                    View childView = vG.getChildAt(0);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_TOP, R.id.drag_handle_none);
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.drag_handle_none);
                    childView.setLayoutParams(lp);

                }
            }
            break;
        case 7:
            if (holder != null) {
                if (holder.statusView != null) {
                    holder.statusView.setTextColor(ThemeColors.titleTextColor);
                }
                if (holder.tipsSubtitleText != null) {
                    holder.tipsSubtitleText.setTextColor(ThemeColors.hintTextColor);
                    holder.tipsSubtitleText.setVisibility(View.GONE);
                }
                if (holder.statusText != null) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setTextColor(ThemeColors.selectedTextColor);
                    holder.statusText.setText("Let's fix it >");
                    holder.statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the roaming page for this device; the close icon removes the
                            // health tip.
                            fragment.openRoamingPage(item.uuid);
                        }
                    });
                }
                String warningText = item.Name + " "
                        + ResourceUtils.getString("disconnects frequently from your router.");
                holder.statusView.setText(warningText);
                if (holder.closeIcon != null) {
                    holder.closeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.removeHealthTip(item.uuid);
                        }
                    });
                }
            }
            break;
        }
        return view;
    }

    public void selectDevice(final DeviceItem gi, boolean b1, boolean b2)
    {
        // the main shell, also when the list shows on the global page
        final MusicContentPagersActivity activity = MusicContentPagersActivity.sInstance;
        // The first call after construction always counts as a device change, so the queue reset
        // and stream setup run even for the same device.
        boolean sameDevice = WAApplication.instance.currentDevice != null
                && DeviceHelper.getInstance().isSameDeviceName(gi.uuid, WAApplication.instance.currentDevice.uuid);

        // The first selection is always handled as a change of device
        if (this.autoRefresh) {
            this.autoRefresh = false;
            sameDevice = false;
        }

        // Paging is off when disabled or on first run, on when enabled, and off otherwise.
        if (AppConfig.disablePageScroll) {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        } else if (AppFirstTimeSessions.getAppRunFirstStatus()) {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        } else if (AppConfig.enablePageScroll) {
            RUDY_ViewPagerCompat.bScrollLeftRight = true;
        } else {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        }

        com.galsaza.service.DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(gi.uuid);
        if (service != null) {
            WAApplication.instance.setServiceProvider(service);
        }

        // currentName takes the uuid, which every highlight check compares against.
        WAApplication.instance.currentDevice = gi;
        WAApplication.instance.currentName = gi.uuid;
        MenuSlideModel.getInstance().setUuid(gi.uuid);
        activity.openContentTab();

        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice != null) {
            LocalSharedPreferenceUtil.setSelectedDevice(currentDevice.uuid);
        }

        DeviceItem deviceItem2 = WAApplication.instance.currentDevice;
        if (deviceItem2 != null) {
            DeviceInfoExt ext = deviceItem2.devInfoExt;
            if (ext != null) {
                ext.onMetadataChange();

                // b1 opens the play page when the device is playing or paused; b2 opens the left
                // page otherwise and refreshes it after 80 ms.
                if (deviceItem2.devInfoExt.isStatusPlayingOrPaused()) {
                    if (b1 && RUDY_ViewPagerCompat.bScrollLeftRight) {
                        activity.showCtPage();
                    }
                } else if (b2 && RUDY_ViewPagerCompat.bScrollLeftRight) {
                    activity.showLeftPage(true);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null)
                                activity.refreshLeftPage(true);
                        }
                    }, 80L);
                }

                // The refresh observer is notified only when b2 is set.
                sendRefreshBroadcasts(gi, b2);
                // Custom station URLs are allowed when presets are ignored or the device lacks the
                // feature.
                TuneInActions.customUrlEnabled =
                        AppConfig.ignorePresets || !DeviceFeatureChecker.INSTANCE.isSupported(WAApplication.instance.currentDevice);

                DeviceItem currentDevice2 = WAApplication.instance.currentDevice;
                if (currentDevice2 != null) {
                    DeviceProperty ds = currentDevice2.devStatus;
                    if (ds != null) {
                        // Presets are hidden when preset_key is 0 or below, or presets are
                        // ignored.
                        AppContext.hidePresets = ds.preset_key <= 0 || AppConfig.ignorePresets;
                    }
                }

                // Stream setup and the queue reset run only when a different device was chosen.
                if (AppConfig.streamServiceEnabled && !sameDevice) {
                    DeviceItem wg = WAApplication.instance.currentDevice;
                    if (wg != null) {
                        StreamServiceManager.INSTANCE.onDeviceReady(wg);
                    }
                }

                if (!sameDevice) {
                    DeviceItem wg = WAApplication.instance.currentDevice;
                    if (wg != null) {
                        CurrentQueueUtils.Companion.getInstance().reset();
                    }
                }

                if (!sameDevice) {
                    DeviceItem wg = WAApplication.instance.currentDevice;
                }
            }
        }
    }

    /**
     * Guards in order: null, unknown to the manager, still loading, backup error, already current.
     * The current device only gets the refresh broadcasts; any other device is selected with both
     * page moves.
     */
    public void onDeviceClick(DeviceItem device) {
        if (device == null) {
            return;
        }

        DeviceItem gi = UpnpDeviceManager.getInstance().getDeviceItemByUuid(device.uuid);
        if (gi == null) {
            return;
        }

        if (gi.needLoading) {
            return;
        }

        if (this.handleBackupError(gi)) {
            return;
        }

        if (WAApplication.instance.currentDevice != null
                && DeviceHelper.getInstance().isSameDeviceName(
                        gi.uuid, WAApplication.instance.currentDevice.uuid)) {
            sendRefreshBroadcasts(gi, true);
            return;
        }

        if (AppConfig.disablePageScroll) {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        } else if (AppFirstTimeSessions.getAppRunFirstStatus()) {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        } else if (AppConfig.enablePageScroll) {
            RUDY_ViewPagerCompat.bScrollLeftRight = true;
        } else {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        }

        this.selectDevice(gi, true, true);
    }

    /**
     * Clears and refills the same list, then redraws; a null argument leaves the list empty.
     */
    public void setDeviceList(List<DeviceItem> groups) {
        this.items.clear();
        if (groups != null) {
            this.items.addAll(groups);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Builds the full row list while the device manager is locked; finally guarantees the unlock
     * even on an exception. Example: three devices give six rows, the three devices plus one first
     * and two remaining placeholders.
     */
    public List<DeviceItem> buildDisplayList() {
        List<DeviceItem> groupedDevices = new ArrayList<>();
        UpnpDeviceManager.getInstance().lockDevices();

        try {
            if (WAApplication.instance.isNoNetwork) {
                groupedDevices = this.groupByMaster(
                        UpnpDeviceManager.getInstance().getMasterDeviceItems(),
                        new ArrayList<>(WASlaveListDeviceManager.getInstance().getDeviceValues()));
            } else {
                groupedDevices = this.sortByMasterSlave(
                        UpnpDeviceManager.getInstance().getDeviceItems());
            }

            // A non-empty local registry replaces the whole list once the network check has run.
            if (AppConfig.useLocalDeviceRegistry) {
                if (WAApplication.isNetworkChecked) {
                    if (LocalDeviceRegistry.getInstance().hasDevices()) {
                        groupedDevices.clear();
                        groupedDevices.addAll(LocalDeviceRegistry.getInstance().getDevices());
                    }
                }
            }

            if (AppConfig.showErrorDevices) {
                groupedDevices.addAll(ErrorDeviceManager.getInstance().getShowingDevices());
            }

            // Placeholder rows at the end of the list
            groupedDevices.add(this.createPlaceholderItem("end release first uuid"));
            for (int i = 0; i < 2; i++) {
                groupedDevices.add(this.createPlaceholderItem("end release remain uuid"));
            }
        } finally {
            UpnpDeviceManager.getInstance().unlockDevices();
        }

        return groupedDevices;
    }

    /**
     * isNoNetwork mode groups by size; otherwise each master is followed by its own slaves.
     */
    public List<DeviceItem> sortDevices(List<DeviceItem> list) {
        if (WAApplication.instance.isNoNetwork) {
            return sortByGroupSize(list);
        } else {
            return arrangeByMaster(list);
        }
    }

    /**
     * Sorts both arguments in place, so the caller's lists change. Masters come by member count,
     * most first, then by speaker name. Each master is followed by the matching devices under the
     * configured rule; a device that matches two masters appears under both.
     */
    public synchronized List<DeviceItem> groupByMaster(List<DeviceItem> masterList, List<DeviceItem> allDevices) {
        // Masters with more slaves first, then by speaker name
        Collections.sort(masterList, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem a, DeviceItem b) {
                List<DeviceItem> sa = WASlaveListDeviceManager.getInstance().getRelatedDevices(a.uuid);
                List<DeviceItem> sb = WASlaveListDeviceManager.getInstance().getRelatedDevices(b.uuid);
                if ((sa != null && sa.size() > 0) || (sb != null && sb.size() > 0)) {
                    if (sb.size() != sa.size()) {
                        return sb.size() - sa.size();
                    }
                }
                // String.compareTo is case-sensitive, so "Zed" sorts before "alpha".
                return a.getSpeakerName().compareTo(b.getSpeakerName());
            }
        });

        Collections.sort(allDevices, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem o1, DeviceItem o2) {
                return o1.getSpeakerName().compareTo(o2.getSpeakerName());
            }
        });

        List<DeviceItem> result = new ArrayList<>();

        for (int i = 0; i < masterList.size(); i++) {
            DeviceItem master = masterList.get(i);
            List<DeviceItem> group = new ArrayList<>();
            group.add(master);

            for (int j = 0; j < allDevices.size(); j++) {
                DeviceItem game = allDevices.get(j);
                boolean match;
                if (AppConfig.useMrmGrouping) {
                    match = MrmUtils.INSTANCE.isInSameGroup(game, master);
                } else if (AppConfig.groupByStatusUuid) {
                    match = DeviceHelper.getInstance().isSameDeviceName(
                            game.Router, master.devStatus.uuid);
                } else {
                    match = DeviceHelper.getInstance().isSameDeviceName(
                            game.Router, master.uuid);
                }
                if (match) {
                    group.add(game);
                }
            }

            result.addAll(group);
        }

        return result;
    }

    /**
     * Masters by ascending suffix hash, then unmasked slaves by Name, then masked slaves by Name.
     * Members are not placed under their masters here, and rows in other states are left out.
     */
    public synchronized List<DeviceItem> sortByMasterSlave(List<DeviceItem> list)
    {
        List<DeviceItem> masters = new ArrayList<>();
        List<DeviceItem> slaves = new ArrayList<>();
        List<DeviceItem> noSlaves = new ArrayList<>();
        List<DeviceItem> result = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            DeviceItem r = list.get(i);
            if (r.pendSlave.equals("master")) {
                masters.add(r);
            } else if (r.pendSlave.equals("slave")) {
                if (r.pendMask.equals("mask")) {
                    noSlaves.add(r);
                } else {
                    slaves.add(r);
                }
            }
        }

        Collections.sort(masters, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem a, DeviceItem b) {
                return (int)(getUuidSuffixHash(a.uuid) - getUuidSuffixHash(b.uuid));
            }
        });
        Collections.sort(noSlaves, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem a, DeviceItem b) {
                return a.Name.compareTo(b.Name);
            }
        });
        Collections.sort(slaves, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem a, DeviceItem b) {
                return a.Name.compareTo(b.Name);
            }
        });

        result.addAll(masters);
        result.addAll(slaves);
        result.addAll(noSlaves);

        return result;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Types run from 0 to 7, and ListView requires every type to be below this count.
     */
    @Override
    public int getViewTypeCount()
    {
        return 8;
    }
}
