package com.galsaza.adapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zentalia.mrm.MrmUtils;
import com.zentalia.ota.view.DeviceUpgradeActivity;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDeviceHelper;
import com.galsaza.utils.MrmGroupHelper;
import com.galsaza.utils.device.FirmwareChecker;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import config.AppConfig;
import config.ThemeColors;
import firmware.FirmwareCheckCallback;
import firmware.FirmwareCheckUtils;
import logging.LogUtils;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页，设备adapter
 */
public class DeviceListAdapter extends BaseImageAdapter {
    /**
     * This is set once, when the class is first loaded, not per adapter instance.
     */
    public static long startTime = System.currentTimeMillis();
    public FragMenuContentRT fragment;

    public Context context;
    public List items = new ArrayList();

    private String filterText = "";
    private int selectedIndex = 0;
    MessageDlgItem messageItem;
    private boolean autoRefresh = true;

    public final class ViewHolder {
        public ImageView albumArtView;
        public TextView nameView;
        public TextView detailText;
        public TextView statusText;
        public LinearLayout bottomLayout;
        public TextView albumTitle;
        public TextView artistName;
        public TextView bitrateText;
        public TextView channelLabel;
        public TextView extraText;
        public ImageView arrowIcon2;
        public ImageView deviceIcon;
        public ImageView checkIcon;
        public ImageView rightIcon;
        public ImageView dotIcon;
        public ImageView volumeIcon;
        public ImageView groupIcon;
        public ImageView leftIcon;
        public TextView subtitleText;
        public TextView statusView;
        public TextView volumeText;
        public TextView badgeText;
        public ImageView arrowIcon;
        public ImageView statusIcon;
        public LinearLayout groupLayout;
        public RelativeLayout volumeLayout;
        public SeekBar volumeSeekBar;
        public RelativeLayout topLayout;
        public RelativeLayout contentLayout;
        public RelativeLayout actionLayout;
        public RelativeLayout actionLayout2;
        public ImageView arrowIcon3;
        public Button actionButton;
        public RelativeLayout itemLayout;

        public String uuid;

        public ImageView batteryIcon;
        public TextView batteryPercent;

        public View topDivider;
        public View bottomDivider;

        public SwipeLayout swipeLayout;
        public ImageView albumArt;
        public View divider;
    }

    Drawable activeThumb;
    Drawable normalBackground;
    private boolean busy = false;

    public void clearItemView(ViewHolder holder, DeviceItem item, int position) {
    }

    public void resetItemView(ViewHolder holder, DeviceItem item, int position) {
    }

    GradientDrawable bgDrawable = null;
    private long lastClickTime = 0;
    GradientDrawable altBgDrawable = null;

    public void bindGroupViews(LinearLayout layout, DeviceItem item) {
        if (layout != null && layout.getChildCount() != 0) {
            List members = new ArrayList();
            // Member source precedence is the MRM list first, then the sorted slave list, then the
            // plain list. The sorted lookup keys on devStatus.uuid, while the plain lookup keys on
            // item.uuid.
            if (AppConfig.useMrmGroupList) {
                members = MrmUtils.instance.getGroupMembers(item);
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
                    // Returning stops binding at the first child with no matching member, so later
                    // children keep whatever they showed before. For example, with 4 children and
                    // 2 members, children 1 and 2 are bound and the loop returns at i = 3.
                    if (i >= members.size() + 1) {
                        return;
                    }
                    // Child i shows member i - 1 because child 0 is taken by the item itself. Null
                    // members are skipped and their view is left as it was.
                    DeviceItem member = (DeviceItem) members.get(i - 1);
                    if (member != null) {
                        bindMemberView(childView, member);
                    }
                }
            }
        }
    }

    public void refreshDeviceInfo(ViewHolder holder, final DeviceItem item, int position) {
        if (holder.deviceIcon != null) {
            updateDeviceExtInfo(holder, item, item.devInfoExt);
        }
    }

    public void updateBatteryView(DeviceListAdapter.ViewHolder holder, final DeviceItem item, int position) {
        if (item == null || item.devInfoExt == null) return;
        if (holder == null || holder.batteryIcon == null || holder.batteryPercent == null) return;

        // A percent of 0 or less hides both views. With flag 1 the text is blanked while the icon
        // still shows.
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
            // The icon is measured before the bitmap is built so its size is known when the bitmap
            // is created.
            holder.batteryIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            holder.batteryIcon.setScaleType(ImageView.ScaleType.CENTER);
            Bitmap bitmap = createBatteryBitmap(item);
            holder.batteryIcon.setImageBitmap(bitmap);
        }
    }

    public List getItems() {
        return items;
    }

    public String getDisplayName(DeviceItem item) {
        String groupName = item.getGroupName();
        // Empty strings count as missing. Fallback order is group name, then the cached name for
        // this uuid, then the device name.
        if (groupName == null || groupName.length() == 0) {
            groupName = (String) FragMenuContentRT.groupNameCache.get(item.uuid);
            if (groupName == null || groupName.length() <= 0) {
                groupName = getDeviceName(item);
            }
        }
        return groupName;
    }

    public void bindDeviceView(ViewHolder holder, DeviceItem deviceItem, final int position, final boolean isReset) {

        // With no network, album art is reloaded only when the title differs from the one cached
        // for this uuid. Rows without a uuid, extended info or title reload every time. This
        // branch always passes reset as true.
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
                // A slave row that is not masked binds the speaker info of the device found by its
                // uuid and loads no album art. If the lookup returns null, nothing is bound here.
                DeviceItem master = WASlaveListDeviceManager.getInstance().getDeviceByUuid(deviceItem.uuid);
                if (master != null) {
                    bindSpeakerInfo(holder, master);
                }
            }
        }

        if (holder.rightIcon != null) {
            // The backup-error icon takes precedence over the update badge. The update badge shows
            // only when the update flag is 1.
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
            // A battery percent of 0 or less hides both battery views. This mirrors
            // updateBatteryView.
            if (deviceItem.devInfoExt.getBatteryPercent() <= 0) {
                holder.batteryIcon.setVisibility(View.GONE);
                holder.batteryPercent.setVisibility(View.GONE);
            } else {
                holder.batteryIcon.setVisibility(View.VISIBLE);
                holder.batteryPercent.setVisibility(View.VISIBLE);
                LogUtils.e("LLKKASDSA", "devItem.devInfoExt.getBatteryPercent()=" + deviceItem.devInfoExt.getBatteryPercent());
                holder.batteryPercent.setText(deviceItem.devInfoExt.getBatteryPercent() + "%");
                // Flag 1 clears the percent text but leaves the icon visible.
                if (deviceItem.devInfoExt.getBatteryFlag() == 1) {
                    holder.batteryPercent.setText("");
                }
                holder.batteryIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                holder.batteryIcon.setScaleType(ImageView.ScaleType.CENTER);
                Bitmap bitmap = createBatteryBitmap(deviceItem);
                holder.batteryIcon.setImageBitmap(bitmap);
            }
        }

        if (AppConfig.showLbcIcon && holder.dotIcon != null) {
            // The dot needs both config flags and lbc_support > 0. If the tinted drawable is null,
            // the previous image is kept but still made visible.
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

        if (AppConfig.showInputSourceIcon) {
            List slaves = WASlaveListDeviceManager.getInstance().getRelatedDevices(deviceItem.uuid);
            // Any related device hides the arrow. A lone device shows it only with a HiFiSRC
            // version, SPDIF resolution support, bit-perfect off, capability 21 and a non-Muzo-AMP
            // project.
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

    static Handler mainHandler = new Handler();

    public void updateVolumeSeekBar(ViewHolder holder, final DeviceItem deviceItem, int position){
        // The update is posted to the static handler, so it runs later on that handler's looper
        // thread rather than inline. The holder fields and item values are read at that later
        // time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (holder.volumeSeekBar == null || deviceItem == null || deviceItem.devInfoExt == null)
                    return;
                int vol = deviceItem.devInfoExt.getDlnaCurrentVolume();
                boolean isJoin = isDeviceJoined(deviceItem);
                // 组均音量
                if (AppConfig.useGroupVolume) {
                    // The group volume replaces the device's own DLNA volume only when related
                    // devices exist. A lone device keeps its own value.
                    List slaves = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceItem.devStatus.uuid);
                    if (slaves != null && slaves.size() > 0) {
                        vol = MrmGroupHelper.getGroupVolume(deviceItem);
                    }
                }

                if (null != holder.volumeIcon) {
                    // A volume above 0 gets the active thumb and icon. A volume of 0 gets the
                    // muted tint and the normal background icon.
                    if (vol > 0) {
                        if (AppConfig.useThumbDrawable) {
                            int color = (AppConfig.highlightVolumeControl && deviceItem.devStatus.volum_control == 1) ? ThemeColors.activeColor : ThemeColors.thumbColor;
                            Drawable d1 = ResourceUtils.getTintedDrawable("devlist_seek_thum_new", color);
                            if (null != d1) {
                                holder.volumeSeekBar.setThumb(d1);
                            }
                        } else {
                            ColorStateList colorList = fragment.createThumbColorList(false, isJoin);

                            // When volume-control highlighting is on and volum_control is 1, the
                            // active tint overrides the list from the fragment.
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


                // Progress is not pushed while the user is pressing the bar, so an incoming volume
                // does not jump the thumb mid-drag.
                if (null != holder.volumeSeekBar && !holder.volumeSeekBar.isPressed()) {


                    holder.volumeSeekBar.setProgress(vol);
                    holder.volumeSeekBar.invalidate();
                }
            }
        });
    }

    public ColorStateList createActiveTintList() {
        int color = ThemeColors.activeColor;
        int[] colors = new int[]{
                color,
                color
        };
        int[][] states = new int[2][];
        // ColorStateList picks the first state set that matches. The empty set matches every
        // state, so it must stay last. Both entries use the same color, so pressed and idle look
        // alike.
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{};

        ColorStateList thumbColorList = new ColorStateList(states, colors);
        return thumbColorList;
    }



    /**
     * This returns true when the device is in backup-error state and the dialog was shown, so the
     * caller can stop its normal handling. Otherwise it returns false and does nothing.
     */
    public boolean handleBackupError(final DeviceItem item) {
        if (item != null && item.devStatus.isBuildBackup()) {
            selectedIndex = 0;
            EnterNameDialog addDlg = new EnterNameDialog(context);
            context.getResources();
            addDlg.setMessage(ResourceUtils.getString("devicelist_Firmware_occurs_error__please_upgrade"));
            addDlg.setShowCancel(true);
            addDlg.setShowConfirm(true);
            addDlg.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    // Legacy firmware with backup OTA enabled goes straight to the upgrade screen
                    // with target "backup_ota". The firmware check is skipped on this path.
                    if (AppConfig.backupOtaEnabled && FirmwareChecker.isLegacyFirmware(item)){
                        WAApplication.instance.selectedDevice = item;
                        Intent intent = new Intent(context, DeviceUpgradeActivity.class);
                        intent.putExtra("target", "backup_ota");
                        context.startActivity(intent);
                    } else {
                        dialog.dismiss();
                        FirmwareCheckUtils.check(context, item, new FirmwareCheckCallback() {
                            @Override
                            public void onResult(boolean isValid) {
                                if (item != null) {
                                    if (isValid) {
                                        // selectedDevice is set before every launch so the started
                                        // screen refers to this item.
                                        WAApplication.instance.selectedDevice = item;
                                        // A valid result enables the firmware config and blocks
                                        // multicast before the upgrade screen opens.
                                        FirmwareConfig.enabled = true;
                                        FirmwareDeviceHelper.handleDevice(item);
                                        WAApplication.isMulticastBlocked = true;
                                        context.startActivity(new Intent(context, com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity.class));

                                    } else {
                                        WAApplication.instance.selectedDevice = item;
                                        Intent intent = new Intent(context, DeviceConnectAPActivity.class);
                                        // An invalid result opens the AP connect screen with
                                        // CLEAR_TOP, which removes activities above an existing
                                        // instance of it.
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

    @Override
    public int getItemViewType(int position) {
        List<DeviceItem> list = items;
        // An empty or null list reports type 3, the same type as the first "end release" row.
        if (list == null || list.size() <= 0) {
            return 3;
        }
        DeviceItem deviceItem = (DeviceItem) items.get(position);
        if (deviceItem.pendSlave.equals("master")) {
            return 0;
        } else if (deviceItem.pendSlave.equals("slave")) {
            // With no network every slave row uses type 1. Otherwise a masked slave is drawn like
            // a master (type 0).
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

        // Unrecognised pendSlave values fall back to type 4, the same as a non-first "end release"
        // row.
        return 4;
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position boxed as an Integer, not the DeviceItem. Callers must index
        // items themselves.
        return position;
    }
}
