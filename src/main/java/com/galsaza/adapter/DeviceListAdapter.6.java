package com.galsaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.group.GROUP_TYPE;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.BatteryIconUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDeviceHelper;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.MessageDialogManager;
import com.galsaza.view.dlg.OperateGroupDeviceDialog;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import blur.ImageLoader;
import device.callback.DeviceSelectListener;
import device.callback.DialogResultCallback;
import config.AppConfig;
import config.ThemeColors;
import app.device.DeviceHelper;
import logging.Logger2;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import outdoor.LocalDeviceRegistry;
import app.resources3.ResourceUtils;

public class DeviceListAdapter extends BaseListAdapter {
    /**
     * Handler() binds to the looper of the thread that first initializes this class. Every post
     * below runs on that thread.
     */
    static Handler mainHandler = new Handler();

    public static  long  startTime = System.currentTimeMillis();
    public List items = new ArrayList();
    public Context context;
    public FragMenuContentRT fragment;
    String[] labels;
    MessageDlgItem messageItem;
    private TextView titleView;
    private boolean busy = false;
    GradientDrawable bgDrawable = null;
    private long lastClickTime = 0;

    // =================================================================
    // =                           themed styling                      =
    // =================================================================

    GradientDrawable activeTint = null;

    /**
     * Re-applies theme colors and icons on every bind, since recycled rows may carry another
     * device's styling.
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

        // The fragment's thumb colors are the default. Devices with volume control active use the
        // active tint instead. Requires fragment and holder.volumeSeekBar to be non-null.
        ColorStateList thumbColorList = fragment.createThumbColorList(false, false);
        if (AppConfig.hasVolumeControl && item.devStatus.volum_control == 1) {
            thumbColorList = createActiveTintList();
        }
        if (null != thumbColorList) {
            holder.volumeSeekBar.setThumbTintList(thumbColorList);
        }
    }

    private void setVolumeTouchListener(final ViewHolder holder, DeviceItem item) {
        // When volume is locked, no listener is installed here.
        if (AppConfig.isVolumeLocked) {
            return;
        }
        // Returning true consumes every touch, so the bar never drags. A press only opens the
        // volume dialog for this device.
        holder.volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

                    // 处理手指按下的动作
                    new OperateGroupDeviceDialog(context)
                            .build2()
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

    private void updateChannelIcon(ViewHolder holder, DeviceItem item, DeviceInfoExt devExt) {
        if (null == holder || null == holder.volumeIcon) {
            return;
        }
        // Channels 0, 1 and 2 map to their icons. Any other value passes resource id 0 to
        // setVolumeIcon.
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

    private void toggleGroupExpand(DeviceItem item, final ViewHolder holder) {
        int iconColor = ThemeColors.titleTextColor;
        int btnStatus = item.mBtnOpenGroupStatus;

        if (AppConfig.isDarkMode && isDeviceJoined(item)) {
            iconColor = ThemeColors.statusTextColor;
        }

        Drawable drawable = null;
        Logger2.debug("Device", "Operate Group expend status = " + btnStatus);
        // The state is stored on the item so it survives view recycling. A value of 0 collapses
        // the group and stores 1 with the "open" icon. A value of 1 expands it and stores 0 with
        // the "close" icon.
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

    private void updatePlayStatusIcon(final ViewHolder holder, DeviceInfoExt devExt) {
        View playstateView = holder.arrowIcon3;
        if (playstateView == null)
            return;

        // With no device info, the pause icon is shown.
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
     * Posting lets callers on any thread use this, since view updates must run on the UI thread. A
     * null bitmap, which is also what a failed decode returns, falls back to the loading image.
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
        // With volume control active, track and fill share one color, so the bar shows as a single
        // uniform strip.
        if (AppConfig.hasVolumeControl && item.devStatus.volum_control == 1) {
            progressColor = ThemeColors.volumeTrackColor;
            backgroundTrackColor = progressColor;
        }
        ColorDrawable backgroundDrawable = new ColorDrawable(backgroundTrackColor);
        ColorDrawable secondaryDrawable = new ColorDrawable(backgroundTrackColor);
        // ProgressBar drives the progress layer through its level (0 to 10000). With a horizontal
        // scale of 1.0, width follows level, so 40% volume gives level 4000 and 40% of the track
        // width. The -1 leaves height unscaled, and START anchors the fill to the leading edge.
        ScaleDrawable progressDrawable = new ScaleDrawable(new ColorDrawable(progressColor), Gravity.START, 1.0f, -1);
        // Order and ids must match: SeekBar finds its layers by android.R.id.background,
        // secondaryProgress and progress, not by index.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, secondaryDrawable, progressDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        // The bounds must be read before the swap. A freshly built LayerDrawable has empty bounds
        // until the next layout, and without the copy back the bar would draw nothing until then.
        Rect originBounds = holder.volumeSeekBar.getProgressDrawable().getBounds();
        holder.volumeSeekBar.setProgressDrawable(layerDrawable);
        holder.volumeSeekBar.getProgressDrawable().setBounds(originBounds);
    }

    private void loadCoverArt(final Context context, final DeviceItem item, String coverUrl, final ImageView imageView, final int loadingResId) {
        // Only URLs starting with "http" are fetched, which covers https too. A null, empty or
        // other URL shows the loading image straight away.
        if (!TextUtils.isEmpty(coverUrl) && coverUrl.startsWith("http")) {
            HttpApiBase.forItem(item).getAsync(coverUrl, new HttpApiBase.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof ApiResponse) {
                        byte[] raw = ((ApiResponse) result).body;
                        if (raw != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length);
                            setCoverImage(context, bitmap, imageView, loadingResId);
                            return;
                        }
                    }
                    // A non-ApiResponse result or a null body is treated as a failure, so the
                    // loading image is shown.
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

    private void postVolumeChange(final ViewHolder holder, final int volume, final DeviceItem item) {

            // changeVolume always runs on the handler's thread, whichever thread calls this.
            mainHandler.post(() -> changeVolume(volume, item, holder));

    }

    private void setDeviceVolume(final DeviceItem item, final int volume) {
        // Outdoor devices only get a toast and return early, so no volume broadcast is sent for
        // them.
        if (AppConfig.isOutdoorEnabled && WAApplication.isNetworkChecked && item.isOutdoorDevice) {
            LocalDeviceRegistry.getInstance().showToast("" + volume);
            return;
        } else {
            String uuid = item.uuid;
            if (item.pendSlave.equals("master")) {
                DeviceService helper = DlnaServiceProviderPool.getInstance().getDlnaHelper(uuid);
                if (helper != null) {
                    // The local volume is cached before the command is sent, so the list reflects
                    // it at once. Both steps are skipped when no DLNA helper exists for the uuid.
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
                    // Without network, a slave's volume is routed through its master (looked up by
                    // item.Router). Nothing changes if that master is not known.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            DeviceItem masterDev = UpnpDeviceManager.getManager().getDeviceItemByUuid(item.Router);
                            Logger2.info("MUZO-UI", "masterDev=" + masterDev);
                            if (masterDev != null) {
                                item.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                                DeviceGroupActions.setSlaveVolume(masterDev, item, volume);
                            }
                        }
                    });
                }
                // The copy held by the slave list manager gets the new value in both slave paths,
                // even when no command could be sent.
                DeviceItem device = WASlaveListDeviceManager.getInstance().getDeviceByUuid(item.uuid);
                if (device != null) {
                    device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                }
            }
        }
        // The broadcast goes out for every non-outdoor call, including values of pendSlave other
        // than master and slave.
        Intent intent = new Intent("volume update ");
        WAApplication.instance.sendBroadcast(intent);
    }

    public void setDropHintText() {
        if (titleView != null) {
            titleView.setText(ResourceUtils.getString("devicelist_Drop_device_below_this_line_to_cancel_operation"));
        }
    }

    private void setMasterOrder(String[] hierarchy) {
        labels = hierarchy;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden detail and divider take no space in the row.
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

    private void bindBatteryView(View itemView, DeviceItem item) {
        ImageView batteryIcon = (ImageView) itemView.findViewById(R.id.vbattery);
        TextView batteryText = (TextView) itemView.findViewById(R.id.vpercent);

        if (batteryIcon == null || batteryText == null) {
            return;
        }

        // A percentage of zero or below hides the battery entirely. The percent text stays hidden
        // in both branches.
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

    private void bindTitle(View itemView, DeviceItem item) {
        TextView nameText = (TextView) itemView.findViewById(R.id.drag_handle_title);
        if (nameText == null) {
            return;
        }

        // A blank device name falls back to the SSID. Otherwise a non-empty custom name takes
        // precedence over the device name.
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

    private void bindUpdateIcon(View itemView, final DeviceItem item) {
        ImageView updateIcon = (ImageView) itemView.findViewById(R.id.vdev_update_new);
        if (updateIcon == null) {
            return;
        }
        updateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A backup error is handled first and stops the firmware check.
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

        // With the system icon option the drawable is used untinted.
        if (AppConfig.useSystemUpdateIcon) {
            drawable = ResourceUtils.getDrawable("device_update");
        } else {
            drawable = ResourceUtils.getTintedDrawable("device_update", iconColor);
        }

        if (drawable != null) {
            updateIcon.setImageDrawable(drawable);
        }
        // The icon shows for a backup build or when the update flag is 1, and is hidden otherwise.
        if (item.devStatus.isBuildBackup()) {
            updateIcon.setVisibility(View.VISIBLE);
        } else if (item.devInfoExt.getVerUpdateFlag() == 1) {
            updateIcon.setVisibility(View.VISIBLE);
        } else {
            updateIcon.setVisibility(View.GONE);
        }
    }

    private void showUpgradeDialog(final DeviceItem item, String climaxName, String desc) {
        // Only one upgrade dialog at a time. A leftover item whose dialog is no longer showing is
        // discarded and rebuilt.
        if (messageItem != null && MessageDialogManager.isDialogShowing()) {
            return;
        } else if (messageItem != null && !MessageDialogManager.isDialogShowing()) {
            messageItem = null;
        }
        messageItem = new MessageDlgItem();
        // Precondition: context must be a MusicContentPagersActivity, or this cast throws
        // ClassCastException.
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
                // Confirming marks the device and hands it to the firmware helper, sets
                // isMulticastBlocked, and opens the upgrade screen. Both buttons turn off the
                // automatic upgrade prompt and clear messageItem.
                item.devStatus.setCancelClick(true);
                FirmwareDeviceHelper.handleDevice(item);
                WAApplication.isMulticastBlocked = true;
                context.startActivity(new Intent(context, DeviceUpgradeActivity.class));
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
            // Each master is emitted ahead of its group, and "end release" items always come last.
            result.add(masters.get(keys[j]));
            result.addAll((List) hash.get(keys[j]));
        }
        result.addAll(panelRelease);

        // The labels follow the order in which masters were first seen, not the sorted order
        // above.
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

        // Every slave and masked slave is appended after each master. With one master, this gives
        // the master, plain slaves, masked slaves, then "end release" items. "unkown" items are
        // collected but never added.
        for (DeviceItem mItem : (List<DeviceItem>) master) {
            addUniqueMaster(mItem.uuid, masterSB, masterString);
            result.add(mItem);
            result.addAll(slave);
            result.addAll(masterMasks);
        }
        result.addAll(panelRelease);

        setMasterOrder((String[]) masterString.toArray(new String[0]));
        return result;
    }

    /**
     * Linear scan keeps first-seen order, and a uuid already present is ignored. Each accepted
     * uuid is also appended to sb followed by "==>".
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

    public final class ViewHolder {

        public ImageView deviceIcon;
        public ImageView albumArt;
        public TextView nameView;
        public TextView statusView;
        public TextView artistName;
        public TextView albumView;
        public LinearLayout bottomLayout;
        public RelativeLayout actionLayout;
        public RelativeLayout actionLayout2;
        public RelativeLayout itemLayout;
        public ImageView leftIcon;
        public ImageView rightIcon;
        public LinearLayout groupLayout;
        public ImageView volumeIcon;
        public ImageView batteryIcon;
        public TextView batteryPercent;
        public ImageView arrowIcon;
        public ImageView arrowIcon2;
        public ImageView arrowIcon3;
        public ImageView groupIcon;
        public TextView badgeText;
        public ImageView dotIcon;
        public RelativeLayout topLayout;
        public TextView statusText;
        public SeekBar volumeSeekBar;
        public RelativeLayout volumeLayout;
        public ImageView albumArtView;
        public String uuid;
        public ImageView statusIcon;
        public TextView volumeText;
        public TextView bitrateText;
        public TextView channelLabel;
        public View divider;
        public TextView detailText;
        public SwipeLayout swipeLayout;
        public View topDivider;
        public View bottomDivider;
        public TextView albumTitle;
        public TextView subtitleText;
        public ImageView checkIcon;
        public Button actionButton;
        public RelativeLayout contentLayout;
    }

}
