/*
 * Shows a dialog anchored to the bottom of the screen that lists the devices around one selected
 * device. Depending on the group type, the rows are either checkable entries for joining, creating
 * or choosing a group or a settings target, or volume rows with a final group-volume row. The
 * caller constructs the dialog, calls build() to inflate the views and create the Dialog, sets the
 * device, type and mode, and then calls show(). show() fills itemInfos and inflates one row per
 * entry, so row view i always pairs with itemInfos entry i. Slider and icon changes go out through
 * VolumeSeekCallback, setVolume and GroupVolumeApplier. EventBus events refresh bars and icons,
 * and re-run show() when group membership changes. dismissDialog() unregisters from EventBus and
 * drops the context and the dialog.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zentalia.mrm.MrmUtils;
import com.zentalia.mrm.newgroup.Group;
import com.zentalia.mrm.newgroup.Slave;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.ImageInfo;
import com.galsaza.model.group.GROUP_TYPE;
import com.galsaza.model.group.ItemInfo;
import com.galsaza.model.multidev.GroupVolumeEventItem;
import com.galsaza.model.multidev.MultiDeviceEventItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WAOnlineDeviceListManager;
import com.galsaza.utils.device.DeviceSettingsHelper;
import com.galsaza.view.custom_view.MaxHeightScrollView;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.setup.ViewAdapter;
import device.callback.DialogResultCallback;
import device.callback.DeviceSelectListener;
import config.AppConfig;
import config.ThemeColors;
import app.device.DeviceHelper;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.resources3.ResourceUtils;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import seekbar.SeekBarChangeAdapter;
import seekbar.SeekListener;
import com.galsaza.utils.MrmGroupHelper;
import com.galsaza.utils.VolumeController;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.action.DeviceGroupActions;

public class OperateGroupDeviceDialog implements ViewAdapter {

    private LinearLayout rootLayout;
    private View headerLine;
    private LinearLayout endLayout;
    private LinearLayout itemContainer;
    private ImageView iconView;
    private LinearLayout titleLayout;

    private Context context = null;
    private Dialog dialog = null;
    private MaxHeightScrollView scrollView = null;
    private TextView titleView = null;
    private TextView secondTitleView = null;
    private TextView cancelView = null;
    private TextView subTitleView = null;
    private Display display = null;
    private android.view.View dialogView;

    /**
     * Row model for the dialog: entry i is bound to child view i of itemContainer, and the refresh
     * methods rely on that index pairing after rebuilding this list.
     */
    List itemInfos;
    private boolean showHeader = false;
    private int operateType = 0;
    DeviceItem selectedDevice;
    Drawable muteIcon;
    Drawable volumeIcon;
    Drawable fixedVolumeIcon;
    private GROUP_TYPE groupType;
    private Group group = null;
    /**
     * Starts true and is cleared when any volume row is inflated; show() registers the dialog with
     * TabletUtils only while it is still true.
     */
    private boolean needsAdapt = true;
    /**
     * Created on the thread that constructs the dialog; UI updates and group-volume steps are
     * posted here, and dismissDialog() removes everything pending.
     */
    Handler handler = new Handler();
    /**
     * Group slider position that the last applied step was measured from; GroupVolumeApplier sends
     * only the difference between the new value and this baseline.
     */
    int lastVolume = 0;
    /**
     * Time of the last group-volume step, used to throttle slider changes to one applied step per
     * 50 ms.
     */
    long lastVolumeTime = 0;
    boolean volumeDragging = false;
    /**
     * Set at drag start and drag end; volume refresh events are ignored for 5 seconds after
     * either.
     */
    long lastDragTime = 0;
    /**
     * Snapshot of the status uuids of the selected device's related devices; onGroupVolumeEvent
     * compares it with the current list to detect membership changes.
     */
    List volumeUuids = new ArrayList();

    /**
     * Only invoked by a row click in SETTING_GROUP mode, with that row's device, just before the
     * dialog is dismissed.
     */
    public DeviceSelectListener itemClickListener = null;
    /**
     * Receives "ok" when the bottom cancel view is tapped, so that view acts as the confirm
     * button.
     */
    private DialogResultCallback okListener = null;

    /**
     * Resetting sessionCount clears any drag state left from an earlier slider so that volume
     * events are not blocked. Registering here means every instance must later reach
     * dismissDialog() to be unregistered.
     */
    public OperateGroupDeviceDialog(Context context) {
        this.context = context;

        itemInfos = new ArrayList();
        WAApplication.instance.sessionCount = 0;
        if (!AppConfig.customPlayViewStyle) {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        }
        // Read once here; build() uses its width as the minimum width of the dialog content.
        this.display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    /**
     * The first entry matches the pressed state and the empty array matches any state, because
     * ColorStateList uses the first match. With pressed true both entries use the subtext colour,
     * which refreshVolumeBar applies at zero volume. With pressed false, the thumb is
     * primary-coloured at rest and turns subtext while pressed.
     */
    private ColorStateList createThumbTint(boolean pressed) {
        final int activeColor;
        final int inactiveColor;
        if (pressed) {
            inactiveColor = activeColor = ThemeColors.subtextColor;
        } else {
            activeColor = ThemeColors.subtextColor;
            inactiveColor = ThemeColors.primaryTextColor;
        }
        final int[] colors = {
                activeColor,
                inactiveColor,
        };
        final int[][] states = {
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Rebuilds the snapshot from scratch: it ends empty when no device is selected or it has no
     * related devices, and otherwise holds one status uuid per related device in sorted order.
     */
    private void loadVolumeUuids() {
        if (this.volumeUuids == null) {
            this.volumeUuids = new ArrayList();
        }
        if (this.volumeUuids != null) {
            this.volumeUuids.clear();
        }
        if (this.selectedDevice == null) {
            return;
        }
        List localList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(this.selectedDevice.devStatus.uuid);
        if ((localList == null) || (localList.size() == 0)) {
            return;
        }
        if (this.volumeUuids.size() == 0) {
            Iterator localIterator = localList.iterator();
            while (localIterator.hasNext()) {
                DeviceItem deviceItem = (DeviceItem) localIterator.next();
                this.volumeUuids.add(deviceItem.devStatus.uuid);
            }
        }
    }

    /**
     * Each drawable is created once per instance and reused by every row. Without
     * customPlayViewStyle the mute and volume icons come from the same resource and differ only in
     * tint. The fixed-volume icon is shown for devices whose volum_control is 1.
     */
    private void loadIcons() {
        if (this.muteIcon == null) {
            this.muteIcon = ResourceUtils.getTintedDrawable(
                    AppConfig.customPlayViewStyle ? "icon_playview_mute" : "devicemanage_devicelist_008_default_an",
                    ThemeColors.subtextColor);
        }
        if (this.volumeIcon == null) {
            this.volumeIcon = ResourceUtils.getTintedDrawable(
                    AppConfig.customPlayViewStyle ? "icon_playtrl_volume_normal" : "devicemanage_devicelist_008_default_an",
                    ThemeColors.primaryTextColor);
        }
        if (this.fixedVolumeIcon == null) {
            this.fixedVolumeIcon = ResourceUtils.getTintedDrawable(
                    "icon_playview_fixvolume",
                    ThemeColors.iconColor);
        }
    }

    /**
     * Does nothing unless supportMuteToggle is on. For the group row, the new state is the inverse
     * of "every device muted", so a single unmuted member makes the tap mute everyone. For
     * example, a muted master with one unmuted slave gives muted = true, and "1" is stored for
     * all. Related devices without a DLNA service are neither sent the command nor updated
     * locally. The posted "volume icon type" event makes every subscribed dialog redraw its mute
     * icons.
     */
    private void toggleMute(ItemInfo info, ImageView icon, View view) {
        if (AppConfig.supportMuteToggle) {
            boolean muted;
            // The group row's uuid is the selected device's uuid, so the live master item is
            // looked up again here rather than using the synthetic row item.
            if (info.deviceItem.pendSlave.equals("group volume")) {
                DeviceItem localDeviceItem = null;
                if (info.deviceItem.uuid != null) {
                    localDeviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(info.deviceItem.uuid);
                }
                if (localDeviceItem == null) {
                    return;
                }
                boolean isMuted = MrmGroupHelper.allDlnaMuted(localDeviceItem);
                muted = !isMuted;
                DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(localDeviceItem.uuid);
                if (service != null) {
                    service.setDlnaMute(muted);
                }
                localDeviceItem.devInfoExt.setDlnaDesireMute(!isMuted ? "1" : "0");
                List<DeviceItem> list = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(localDeviceItem.devStatus.uuid);
                if (list != null && list.size() > 0) {
                    Iterator iterator = list.iterator();

                    while (iterator.hasNext()) {
                        DeviceItem item = (DeviceItem) iterator.next();
                        DeviceService uuidService = DlnaServiceProviderPool.getInstance().getDlnaHelper(item.uuid);
                        if (uuidService != null) {
                            uuidService.setDlnaMute(muted);
                            item.devInfoExt.setDlnaDesireMute(!isMuted ? "1" : "0");
                        }
                    }
                }
            } else {
                DeviceItem localDeviceItem = info.deviceItem;
                // Only a stored "1" counts as muted; any other stored value is treated as unmuted,
                // so the tap mutes the device.
                muted = !localDeviceItem.devInfoExt.getDlnaDesireMute().equals("1");
                DeviceService locadService = DlnaServiceProviderPool.getInstance().getDlnaHelper(info.deviceItem.uuid);
                if (locadService != null) {
                    locadService.setDlnaMute(muted);
                }
                localDeviceItem = info.deviceItem;
                String muteValue = "0";
                if (muted) {
                    muteValue = "1";
                }
                localDeviceItem.devInfoExt.setDlnaDesireMute(muteValue);
            }

            if (muted) {
                if (this.muteIcon != null) {
                    icon.setImageDrawable(this.muteIcon);
                }
            } else if (this.volumeIcon != null) {
                icon.setImageDrawable(this.volumeIcon);
            }
            MultiDeviceEventItem evt = new MultiDeviceEventItem();
            evt.setType("volume icon type");
            EventBus.getDefault().post(evt);
        }
    }

    /**
     * The ImageView is touched only inside the posted runnable, which runs on the handler's
     * thread. A null bitmap, such as one that failed to decode, falls back to the placeholder.
     */
    private void postBitmap(final Context context, final Bitmap result, final ImageView imageView, final int placeholderResId) {
        if ((imageView == null) || (context == null)) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    ImageLoader.loadPlaceholder(imageView, context, placeholderResId);
                    return;
                }
                imageView.setImageBitmap(result);
            }
        });
    }

    /**
     * Anything that is not an http(s) URL gets the placeholder without a request. Otherwise the
     * bytes are fetched through the device's HTTP helper. A response without bytes, or of another
     * type, is routed to onError, so both failure paths end with the placeholder.
     */
    private void loadAlbumArt(final Context context, final DeviceItem deviceItem, String aUrl, final ImageView imageView, final int placeholderResId) {
        if ((TextUtils.isEmpty(aUrl)) || (!aUrl.startsWith("http"))) {
            ImageLoader.loadPlaceholder(imageView, context, placeholderResId);
            return;
        }
        HttpApiBase.forItem(deviceItem).getAsync(aUrl, new HttpApiBase.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if ((result instanceof ApiResponse)) {
                    byte[] bytes = ((ApiResponse) result).bytes;
                    if (bytes != null) {
                        postBitmap(context, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), imageView, placeholderResId);
                        return;
                    }
                }
                this.onError(new Exception("null result"));
            }

            @Override
            public void onError(Exception e) {
                ImageLoader.loadPlaceholder(imageView, context, placeholderResId);
            }
        });
    }

    /**
     * Masters, and slaves while the network is available, get the volume through their own DLNA
     * service after the local cache is updated. Under isNoNetwork a slave is set through its
     * master (its Router uuid) on the handler. For slaves, the copy held by the slave-list manager
     * is also updated, so both objects report the new value. Items of any other kind, such as the
     * group-volume placeholder, send nothing but still trigger the broadcast and the bar refresh.
     */
    final void setVolume(final DeviceItem item, final int value) {
        String uuid = item.uuid;
        if (item.pendSlave.equals("master")) {
            DeviceService dlnaService = DlnaServiceProviderPool.getInstance().getDlnaHelper(uuid);
            if (dlnaService != null) {
                item.devInfoExt.setDlnaCurrentVolumeByLocal(value);
                dlnaService.setDlnaVolume(value);
            }
        } else if (item.pendSlave.equals("slave")) {
            if (!WAApplication.instance.isNoNetwork) {
                DeviceService dlnaService = DlnaServiceProviderPool.getInstance().getDlnaHelper(uuid);
                if (dlnaService != null) {
                    item.devInfoExt.setDlnaCurrentVolumeByLocal(value);
                    dlnaService.setDlnaVolume(value);
                }
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(item.Router);
                        if (deviceItem != null) {
                            item.devInfoExt.setDlnaCurrentVolumeByLocal(value);
                            DeviceGroupActions.setSlaveVolume(deviceItem, item, value);
                        }
                    }
                };
                this.handler.post(r);
            }
            DeviceItem deviceItem = WASlaveListDeviceManager.getInstance().getDeviceByUuid(item.uuid);
            if (deviceItem != null) {
                deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(value);
            }
        }
        // The action string includes the trailing space; receivers must register the exact same
        // string.
        WAApplication.instance.sendBroadcast(new Intent("volume update "));
        // Posted rather than called directly; refreshVolumeBars rebuilds itemInfos, and
        // refreshVolumeBar skips bars the user is still pressing.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                OperateGroupDeviceDialog.this.refreshVolumeBars(item);
            }
        });
    }

    /**
     * Does nothing without a selected device. Otherwise the selected device always comes first as
     * checked and not checkable. In join mode every eligible online device follows, then the
     * slave-list devices. In the volume and settings modes the group members follow. In the two
     * volume modes a synthetic group-volume row is appended last. If neither MRM groups nor
     * wmrmSlaveMode is on in a volume mode, the list is just the selected device plus the
     * group-volume row.
     */
    private void buildItemList() {
        if (this.selectedDevice == null) {
            return;
        }
        if (this.itemInfos == null) {
            this.itemInfos = new ArrayList();
        } else {
            this.itemInfos.clear();
        }
        ItemInfo itemInfo = new ItemInfo();
        if (this.selectedDevice != null) {
            itemInfo.deviceItem = this.selectedDevice;
            itemInfo.bChecked = true;
            itemInfo.canChecked = false;
            this.itemInfos.add(itemInfo);
        }

        List localList = null;
        if (this.groupType == GROUP_TYPE.DEVICE_LIST_DEVICE_JOIN_GROUP) {
            localList = UpnpDeviceManager.getInstance().getDeviceItems();
            if (localList != null) {
                for (Object deviceObject : localList) {
                    DeviceItem deviceItem = (DeviceItem) deviceObject;
                    if (this.selectedDevice != null && DeviceHelper.getInstance().isSameDeviceName(deviceItem.uuid, this.selectedDevice.uuid)) {
                        continue;
                    }

                    // Eligibility to join: under MRM groups, a device must have no members of its
                    // own; in wmrmSlaveMode every device qualifies; otherwise a device must have
                    // no related slaves. allowGroupedDevicesJoin lifts the restriction in the
                    // first and last cases. For example, a device with two slaves and the flag off
                    // is skipped.
                    boolean match = false;
                    if (AppConfig.useMrmGroups) {
                        List slaves = MrmUtils.INSTANCE.getGroupMembers(deviceItem);
                        match = slaves == null || slaves.size() <= 0 || AppConfig.allowGroupedDevicesJoin;
                    } else if (AppConfig.wmrmSlaveMode) {
                        match = true;
                    } else {
                        List slaves = WASlaveListDeviceManager.getInstance().getRelatedDevices(deviceItem.uuid);
                        if (slaves != null && slaves.size() != 0 && !AppConfig.allowGroupedDevicesJoin) {
                            match = false;
                        } else {
                            match = true;
                        }
                    }

                    // When the selected device reports wmrm_version "4.0", devices whose status
                    // uuid contains this marker are never offered; bindDeviceItem applies the same
                    // rule to the rows.
                    if (this.selectedDevice != null) {
                        if (this.selectedDevice.devStatus.wmrm_version.compareToIgnoreCase("4.0") == 0 && deviceItem.devStatus.uuid.contains("FF28F010")) {
                            match = false;
                        }
                    }
                    if (match) {
                        itemInfo = new ItemInfo();
                        itemInfo.deviceItem = deviceItem;
                        itemInfo.bChecked = false;
                        itemInfo.canChecked = true;
                        this.itemInfos.add(itemInfo);
                    }
                }
            }
        }

        if (this.groupType == GROUP_TYPE.DEVICE_LIST_DEVICE_JOIN_GROUP) {
            localList = WASlaveListDeviceManager.getInstance().getSortedDevices();
        } else {
            // PERSISTENT_GROUP is not handled here because show() uses buildGroupItemList for it;
            // for any other type localList stays null and no members are added.
            if ((this.groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP) || (this.groupType == GROUP_TYPE.SETTING_GROUP) || (this.groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP)) {
                if (AppConfig.useMrmGroups) {
                    localList = this.selectedDevice != null ? MrmUtils.INSTANCE.getGroupMembers(this.selectedDevice) : null;
                } else if (AppConfig.wmrmSlaveMode) {
                    if (this.selectedDevice != null) {
                        localList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(this.selectedDevice.devStatus.uuid);
                    } else {
                        localList = this.selectedDevice != null ? WASlaveListDeviceManager.getInstance().getRelatedDevices(this.selectedDevice.uuid) : null;
                    }
                }
            }
        }

        if (localList != null) {
            Iterator iterator = localList.iterator();
            while (iterator.hasNext()) {
                DeviceItem deviceItem = (DeviceItem) iterator.next();
                itemInfo = new ItemInfo();
                itemInfo.deviceItem = deviceItem;
                // Members already grouped with the selected device come out checked. Others are
                // unchecked, and checkable only when allowGroupedDevicesJoin is on.
                if (AppConfig.useMrmGroups) {
                    if (this.selectedDevice != null && MrmUtils.INSTANCE.isInSameGroup(deviceItem, this.selectedDevice)) {
                        itemInfo.bChecked = true;
                        itemInfo.canChecked = true;
                    } else {
                        if (AppConfig.allowGroupedDevicesJoin) {
                            itemInfo.bChecked = false;
                            itemInfo.canChecked = true;
                        } else {
                            itemInfo.bChecked = false;
                            itemInfo.canChecked = false;
                        }
                    }
                } else if (AppConfig.wmrmSlaveMode) {
                    if (((this.selectedDevice != null) && DeviceHelper.getInstance().isSameDeviceName(deviceItem.devStatus.master_uuid, this.selectedDevice.devStatus.uuid))
                            || DeviceHelper.getInstance().isSameDeviceName(deviceItem.Router, this.selectedDevice.devStatus.uuid)) {
                        itemInfo.bChecked = true;
                    } else {
                        itemInfo.bChecked = false;
                    }
                } else if ((this.selectedDevice != null) && DeviceHelper.getInstance().isSameDeviceName(deviceItem.Router, this.selectedDevice.uuid)) {
                    itemInfo.bChecked = true;
                    itemInfo.canChecked = true;
                } else {
                    if (AppConfig.allowGroupedDevicesJoin) {
                        itemInfo.bChecked = false;
                        itemInfo.canChecked = true;
                    } else {
                        itemInfo.bChecked = false;
                        itemInfo.canChecked = false;
                    }
                }
                // Entries that cannot be checked are left out of the list entirely rather than
                // shown disabled.
                if (itemInfo.canChecked) {
                    this.itemInfos.add(itemInfo);
                }
            }
        }
        // The synthetic row is recognised everywhere by pendSlave "group volume". Its uuid is the
        // selected device's uuid, so mute, icon and volume code can find the real master from it.
        if ((this.groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP) || (this.groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP)) {
            itemInfo = new ItemInfo();
            DeviceItem localDeviceItem = new DeviceItem();
            localDeviceItem.pendSlave = "group volume";
            localDeviceItem.Name = ResourceUtils.getString("NewDeviceList_Group_volume");
            localDeviceItem.uuid = this.selectedDevice != null ? this.selectedDevice.uuid : "";
            itemInfo.deviceItem = localDeviceItem;
            itemInfo.bChecked = false;
            itemInfo.canChecked = false;
            this.itemInfos.add(itemInfo);
        }
    }

    /**
     * Expects the root layout's background to be a GradientDrawable and gives it a three-stop
     * gradient from the theme colours.
     */
    private void applyRootBackground() {
        GradientDrawable drawable = (GradientDrawable) rootLayout.getBackground();
        if (drawable == null) {
            return;
        }
        drawable.setColors(new int[]{
                ThemeColors.sidebarColor,
                ThemeColors.sidebarDarkColor,
                ThemeColors.sidebarDeepColor,
        });
        rootLayout.setBackground(drawable);
    }

    /**
     * PLAY_CONTROL_VOLUME_GROUP gets a transparent fill on the same background shape; every other
     * type gets the themed gradient.
     */
    private void resetRootBackground() {
        if (this.rootLayout == null) {
            return;
        }
        if (this.groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP) {
            GradientDrawable bgShape = (GradientDrawable) this.rootLayout.getBackground();
            if (bgShape != null) {
                bgShape.setColor(Color.TRANSPARENT);
            }
        } else {
            applyRootBackground();
        }
    }

    /**
     * Binds one checkable or selectable row. The title falls back from Name to ssidName and then
     * to an empty string. Because the cancel state is recomputed on each bind in create mode, it
     * is correct once the last row is bound.
     */
    private void bindDeviceItem(View itemView, final ItemInfo itemInfo) {
        TextView titleText = (TextView) itemView.findViewById(R.id.tv_title);
        final ToggleButton checkButton = (ToggleButton) itemView.findViewById(R.id.btn_check);
        RelativeLayout itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setTextColor(ThemeColors.primaryTextColor);
            String titleValue = itemInfo.deviceItem.Name;
            if (TextUtils.isEmpty(titleValue)) {
                titleValue = itemInfo.deviceItem.ssidName;
                if (StringUtils.isBlank(titleValue)) {
                    titleValue = "";
                }
            }
            titleText.setText(titleValue);
            // Besides showing the notice, this clears canChecked and bChecked on the shared
            // ItemInfo, so getCheckedItems will not return the device even if it was checked
            // earlier.
            if (this.selectedDevice != null && this.selectedDevice.devStatus.wmrm_version.compareToIgnoreCase("4.0") == 0) {
                TextView descText = (TextView) itemView.findViewById(R.id.tv_desc);
                if (descText != null) {
                    if (itemInfo.deviceItem.devStatus.uuid.contains("FF28F010")) {
                        descText.setText("Not support multiroom");
                        descText.setTextColor(ThemeColors.primaryTextColor);
                        descText.setVisibility(View.VISIBLE);
                        itemInfo.canChecked = false;
                        itemInfo.bChecked = false;
                    } else {
                        descText.setVisibility(View.GONE);
                    }
                }
            }
        }

        bindDeviceIcon(itemView, itemInfo);

        if (this.operateType == MrmGroupHelper.MODE_CREATE_GROUP) {
            updateCancelState();
        }
        if (checkButton != null) {
            final Drawable selector = ResourceUtils.wrapDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, "select_icon_operate_device_checked"));
            final int activeColor = ThemeColors.accentColor;
            int uncheckColor;
            int checkColor;
            // Uncheckable rows use the subtext colour for both states; checkable rows use the
            // primary colour when checked and the accent colour when not.
            if (!itemInfo.canChecked) {
                checkColor = uncheckColor = ThemeColors.subtextColor;
            } else if (itemInfo.bChecked) {
                checkColor = ThemeColors.primaryTextColor;
                uncheckColor = ThemeColors.accentColor;
            } else {
                checkColor = ThemeColors.primaryTextColor;
                uncheckColor = ThemeColors.accentColor;
            }
            Drawable selectJoinBackground = ResourceUtils.applyTintList(selector, ResourceUtils.createStateTint(checkColor, uncheckColor));
            if (selectJoinBackground != null) {
                checkButton.setBackground(selectJoinBackground);
            }
            if ((this.groupType == GROUP_TYPE.DEVICE_LIST_DEVICE_JOIN_GROUP) || (this.groupType == GROUP_TYPE.PERSISTENT_GROUP)) {
                checkButton.setChecked(itemInfo.bChecked);
                if (!itemInfo.canChecked) {
                    checkButton.setAlpha(0.5F);
                    checkButton.setEnabled(false);
                } else {
                    checkButton.setEnabled(true);
                }
                // Only join and persistent rows behave as checkboxes; in SETTING_GROUP the button
                // is replaced by a static "more" icon and the row click selects the device
                // instead.
                checkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only real touches count. setChecked calls from binding or from the row
                        // click handler also fire this listener, and would otherwise run the
                        // update twice.
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        if (!itemInfo.canChecked) {
                            checkButton.setAlpha(0.5F);
                            return;
                        }
                        itemInfo.bChecked = isChecked;
                        if (OperateGroupDeviceDialog.this.operateType == MrmGroupHelper.MODE_CREATE_GROUP) {
                            OperateGroupDeviceDialog.this.updateCancelState();
                        }
                    }
                });
            } else if (this.groupType == GROUP_TYPE.SETTING_GROUP) {
                Drawable d = ResourceUtils.getTintedDrawable("devicelist_settings_more_default", ThemeColors.primaryTextColor);
                if (d != null) {
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    checkButton.setBackgroundDrawable(d);
                }
            }
        }

        if (itemLayout != null) {
            // A tap anywhere on the row toggles the same state as the checkbox, keeps the button
            // in step, and refreshes the cancel state in create mode.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((OperateGroupDeviceDialog.this.groupType == GROUP_TYPE.DEVICE_LIST_DEVICE_JOIN_GROUP) || (OperateGroupDeviceDialog.this.groupType == GROUP_TYPE.PERSISTENT_GROUP)) {
                        if (!itemInfo.canChecked) {
                            checkButton.setAlpha(0.5F);
                            return;
                        }
                        itemInfo.bChecked = (!itemInfo.bChecked);
                        checkButton.setChecked(itemInfo.bChecked);
                        if (OperateGroupDeviceDialog.this.operateType == MrmGroupHelper.MODE_CREATE_GROUP) {
                            OperateGroupDeviceDialog.this.updateCancelState();
                        }
                    } else if (OperateGroupDeviceDialog.this.groupType == GROUP_TYPE.SETTING_GROUP) {
                        if (OperateGroupDeviceDialog.this.itemClickListener != null) {
                            OperateGroupDeviceDialog.this.itemClickListener.onDeviceSelected(itemInfo.deviceItem);
                        }
                        // Calling dismiss() runs the OnDismissListener set in show(), which then
                        // runs dismissDialog().
                        OperateGroupDeviceDialog.this.dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Binds one volume row. Each row gets its own VolumeSeekCallback holding its views and
     * ItemInfo, so slider events only touch that row's device, or the whole group for the
     * group-volume row.
     */
    private void bindVolumeItem(View itemView, final ItemInfo itemInfo) {
        if ((itemInfo == null) || (itemInfo.deviceItem == null)) {
            return;
        }
        TextView nameText = (TextView) itemView.findViewById(R.id.tv_title);
        final ImageView volumeIcon = (ImageView) itemView.findViewById(R.id.vvolume_bar);
        final SeekBar volumeBar = (SeekBar) itemView.findViewById(R.id.vseek_vol);
        final ImageView channelIcon = (ImageView) itemView.findViewById(R.id.vsong_list);
        final TextView volumeText = (TextView) itemView.findViewById(R.id.tv_volume_value);
        if (nameText != null) {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(itemInfo.deviceItem.Name);
            nameText.setTextColor(ThemeColors.primaryTextColor);
        }
        SeekListener listener = new VolumeSeekCallback(this, volumeText, itemInfo, volumeIcon, volumeBar);
        volumeBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(listener));

        volumeIcon.setOnClickListener(v -> toggleMute(itemInfo, volumeIcon, v));

        refreshVolumeBar(volumeBar, volumeText, itemInfo.deviceItem);

        tintVolumeBar(volumeBar, volumeText, itemInfo.deviceItem);

        setVolumeIcon(volumeIcon, itemInfo.deviceItem);
        // Channel icons appear only in DEVICE_LIST_VOLUME_GROUP and not on the group-volume row. A
        // click moves the channel one step and redraws only this row's icon.
        if (this.groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP) {
            if (itemInfo.deviceItem.pendSlave.equals("group volume")) {
                channelIcon.setVisibility(View.INVISIBLE);
            } else {
                channelIcon.setVisibility(View.VISIBLE);
                setChannelIcon(channelIcon, itemInfo.deviceItem);
            }

            channelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OperateGroupDeviceDialog.this.cycleChannel(itemInfo);
                    OperateGroupDeviceDialog.this.setChannelIcon(channelIcon, itemInfo.deviceItem);
                }
            });
        } else if (this.groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP) {
            channelIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the PERSISTENT_GROUP list with two sections. Checked: the selected device, then each
     * slave of the group, resolved to its online item or rebuilt from the slave's uuid and name
     * with the selected device as master. Unchecked: online devices that have a wmrm_sub_version,
     * are not the selected device and are not already slaves of the group. Slave-list devices are
     * sorted into either section by whether their Router is the selected device.
     */
    private void buildGroupItemList() {
        List slaveCheckedList;
        List slaveUncheckedList;
        if (this.itemInfos == null) {
            this.itemInfos = new ArrayList();
        } else {
            this.itemInfos.clear();
        }
        slaveCheckedList = new ArrayList();
        slaveUncheckedList = new ArrayList();
        ItemInfo itemInfo = new ItemInfo();
        if (this.selectedDevice != null) {
            itemInfo.deviceItem = this.selectedDevice;
            itemInfo.bChecked = true;
            itemInfo.canChecked = false;
            slaveCheckedList.add(itemInfo);
        }
        if (this.group != null) {
            List localSlaveList = this.group.getSlavelist();
            if (localSlaveList != null) {
                Iterator iterator = localSlaveList.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Slave localSlave = (Slave) iterator.next();
                    itemInfo = new ItemInfo();
                    itemInfo.bChecked = true;
                    itemInfo.canChecked = true;
                    DeviceItem deviceItem = WAOnlineDeviceListManager.getInstance().getDeviceItem(localSlave.getUuid());
                    if (deviceItem != null) {
                        itemInfo.deviceItem = deviceItem;
                    } else {
                        deviceItem = new DeviceItem();
                        deviceItem.uuid = DeviceHelper.getInstance().toUuidUrn(localSlave.getUuid());
                        deviceItem.devStatus.uuid = localSlave.getUuid();
                        deviceItem.Name = localSlave.getName();
                        deviceItem.devStatus.DeviceName = localSlave.getName();
                        deviceItem.devStatus.upnp_uuid = deviceItem.uuid;
                        deviceItem.pendSlave = "slave";
                        deviceItem.devStatus.master_uuid = deviceItem.Router = this.selectedDevice.uuid;
                        itemInfo.deviceItem = deviceItem;
                    }
                    slaveCheckedList.add(itemInfo);
                }
            }
        }

        // Devices with an empty wmrm_sub_version are treated as unable to join and are never
        // listed, in this loop or the next.
        List localList = UpnpDeviceManager.getInstance().getDeviceItems();
        if (localList != null) {
            nextDevice:
            for (Object aLocalList : localList) {
                DeviceItem localDeviceItem = (DeviceItem) aLocalList;
                if ((this.selectedDevice != null && DeviceHelper.getInstance().isSameDeviceName(localDeviceItem.uuid, this.selectedDevice.uuid)) || StringUtils.isEmpty(localDeviceItem.devStatus.wmrm_sub_version)) {
                    continue;
                }
                if (this.group != null) {
                    List localSlaveList = this.group.getSlavelist();
                    if (localSlaveList != null) {
                        for (Object slaveObject : localSlaveList) {
                            Slave slave = (Slave) slaveObject;
                            if (DeviceHelper.getInstance().isSameDeviceName(localDeviceItem.uuid, slave.getUuid())) {
                                continue nextDevice;
                            }
                        }
                    }
                }

                itemInfo = new ItemInfo();
                itemInfo.deviceItem = localDeviceItem;
                itemInfo.bChecked = false;
                itemInfo.canChecked = true;
                slaveUncheckedList.add(itemInfo);
            }
        }

        List dataList = WASlaveListDeviceManager.getInstance().getSortedDevices();
        if (dataList != null) {
            nextSlaveDevice:
            for (Object aDataList : dataList) {
                DeviceItem localDeviceItem = (DeviceItem) aDataList;
                if ((this.selectedDevice != null && DeviceHelper.getInstance().isSameDeviceName(localDeviceItem.uuid, this.selectedDevice.uuid)) || StringUtils.isEmpty(localDeviceItem.devStatus.wmrm_sub_version)) {
                    continue;
                }
                // With a group present, a slave of the selected device goes in the checked
                // section. In MODE_CHOOSE_DEVICES it is left unchecked there, so the user must
                // pick it again.
                if (this.group != null) {
                    List localSlaveList = this.group.getSlavelist();
                    if (localSlaveList != null) {
                        for (Object slaveObject : localSlaveList) {
                            Slave slave = (Slave) slaveObject;
                            if (DeviceHelper.getInstance().isSameDeviceName(localDeviceItem.uuid, slave.getUuid())) {
                                continue nextSlaveDevice;
                            }
                        }
                    }

                    itemInfo = new ItemInfo();
                    itemInfo.deviceItem = localDeviceItem;
                    if (this.selectedDevice != null && DeviceHelper.getInstance().isSameDeviceName(localDeviceItem.Router, this.selectedDevice.uuid)) {
                        if (this.operateType == MrmGroupHelper.MODE_CHOOSE_DEVICES) {
                            itemInfo.bChecked = false;
                        } else {
                            itemInfo.bChecked = true;
                        }
                        itemInfo.canChecked = true;
                        slaveCheckedList.add(itemInfo);
                    } else {
                        itemInfo.bChecked = false;
                        itemInfo.canChecked = true;
                        slaveUncheckedList.add(itemInfo);
                    }
                    continue;
                }
                // Without a group, slave-list devices are listed only in sync-play and create
                // modes; in any other mode they are skipped.
                if ((this.operateType != MrmGroupHelper.MODE_SYNC_PLAY) && (this.operateType != MrmGroupHelper.MODE_CREATE_GROUP)) {
                    continue;
                }
                itemInfo = new ItemInfo();
                itemInfo.deviceItem = localDeviceItem;
                if (this.selectedDevice != null && DeviceHelper.getInstance().isSameDeviceName(localDeviceItem.Router, this.selectedDevice.uuid)) {
                    itemInfo.bChecked = true;
                    itemInfo.canChecked = true;
                    slaveCheckedList.add(itemInfo);
                } else {
                    itemInfo.bChecked = false;
                    itemInfo.canChecked = true;
                    slaveUncheckedList.add(itemInfo);
                }
            }
        }

        this.itemInfos.addAll(slaveCheckedList);
        this.itemInfos.addAll(slaveUncheckedList);
        // In create mode the whole list is sorted by speaker name, so the checked-first order
        // built above no longer holds and the selected device can move down.
        if (this.operateType == MrmGroupHelper.MODE_CREATE_GROUP) {
            Collections.sort(this.itemInfos, new Comparator() {
                public int compareItems(final ItemInfo info1, final ItemInfo info2) {
                    return info1.deviceItem.getSpeakerName().compareTo(info2.deviceItem.getSpeakerName());
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareItems((ItemInfo) o1, (ItemInfo) o2);
                }
            });
        }
    }

    /**
     * Maps channel 0, 1 and 2 to three icons tinted with the primary text colour; any other value
     * leaves the current icon unchanged.
     */
    private void setChannelIcon(ImageView iconView, DeviceItem deviceItem) {
        int channel = deviceItem.devInfoExt.getDlnaChannel();
        int id = 0;
        if (channel == 0) {
            id = R.drawable.ic_sortview_channel0;
        } else if (channel == 1) {
            id = R.drawable.ic_sortview_channel1;
        } else if (channel == 2) {
            id = R.drawable.ic_sortview_channel2;
        }
        if (id == 0) {
            return;
        }
        Drawable iconDrawable = WAApplication.appResources.getDrawable(id);
        if (iconDrawable != null) {
            iconDrawable = ResourceUtils.tintDrawable(iconDrawable, ThemeColors.primaryTextColor);
            iconView.setImageDrawable(iconDrawable);
        }
    }

    /**
     * Rebuilds itemInfos and walks the row views in order, stopping at whichever of the two is
     * shorter, so each row redraws from its fresh entry.
     */
    private void refreshChannelIcons() {
        buildItemList();
        for (int index = 0; index < itemContainer.getChildCount(); index++) {
            View itemView = itemContainer.getChildAt(index);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.vsong_list);
            if (index >= this.itemInfos.size()) {
                break;
            }
            DeviceItem deviceItem = ((ItemInfo) this.itemInfos.get(index)).deviceItem;
            if (iconView != null) {
                setChannelIcon(iconView, deviceItem);
            }
        }
    }

    /**
     * Device images appear only in PERSISTENT_GROUP rows and are hidden otherwise. Project and
     * colour number come from the online copy of the device when there is one. The built-in
     * default name is used when there is no image or its multiroom icon is empty. If the name is
     * neither a drawable nor a raw resource, the inflated image stays.
     */
    private void bindDeviceIcon(View itemView, ItemInfo itemInfo) {
        if ((itemInfo == null) || (itemInfo.deviceItem == null)) {
            return;
        }
        ImageView deviceIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
        if (deviceIcon == null) {
            return;
        }

        if (this.groupType == GROUP_TYPE.PERSISTENT_GROUP) {
            deviceIcon.setVisibility(View.VISIBLE);
        } else {
            deviceIcon.setVisibility(View.GONE);
            return;
        }

        DeviceItem selectedItem = WAOnlineDeviceListManager.getInstance().getDeviceItem(itemInfo.deviceItem.uuid);
        String projectName;
        int colorNumber;
        if (selectedItem != null) {
            projectName = selectedItem.project;
            colorNumber = selectedItem.devStatus.ModuleColorNumber;
        } else {
            projectName = itemInfo.deviceItem.project;
            colorNumber = itemInfo.deviceItem.devStatus.ModuleColorNumber;
        }

        ImageInfo image = DeviceSettingsHelper.INSTANCE.getDeviceImage(projectName, colorNumber);
        boolean defaultIcon = image == null ? true : StringUtils.isEmpty(image.getMultiroom_info().getIcon());
        String picName = defaultIcon ? "lpms_icon_switch_device" : image.getMultiroom_info().getIcon();
        if (ResourceUtils.isDrawableResource(picName)) {
            deviceIcon.setImageDrawable(ResourceUtils.loadDrawable(picName));
        } else if (ResourceUtils.isRawResource(picName)) {
            deviceIcon.setImageDrawable(ResourceUtils.loadRawDrawable(picName));
        }
    }

    /**
     * The group-volume row shows the aggregate group volume of the selected device instead of its
     * own cached value. At zero or below the thumb gets the all-subtext tint. While the user is
     * pressing the bar, its progress is left alone so a refresh cannot pull the thumb away from
     * the finger.
     */
    private void refreshVolumeBar(SeekBar seekBar, TextView volumeText, DeviceItem deviceItem) {
        int volume;
        volume = deviceItem.devInfoExt.getDlnaCurrentVolume();
        if (seekBar == null) {
            return;
        }
        if (deviceItem.pendSlave.equals("group volume")) {
            if (this.selectedDevice != null) {
                volume = MrmGroupHelper.getGroupVolume(this.selectedDevice);
            }
        }
        if (volume > 0) {
            ColorStateList thumbTint = createThumbTint(false);
            if (thumbTint != null) {
                seekBar.setThumbTintList(thumbTint);
            }
        } else {
            ColorStateList thumbTint = createThumbTint(true);
            if (thumbTint != null) {
                seekBar.setThumbTintList(thumbTint);
            }
            seekBar.invalidate();
        }
        if (seekBar.isPressed()) {
            return;
        }
        seekBar.setProgress(volume);
    }

    /**
     * Same index pairing as refreshChannelIcons, redrawing each row's mute, fixed or volume icon
     * from the rebuilt entries.
     */
    private void refreshVolumeIcons() {
        buildItemList();
        for (int index = 0; index < itemContainer.getChildCount(); index++) {
            View itemView = itemContainer.getChildAt(index);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.vvolume_bar);
            if (index >= this.itemInfos.size()) {
                break;
            }
            DeviceItem deviceItem = ((ItemInfo) this.itemInfos.get(index)).deviceItem;
            if (iconView != null) {
                setVolumeIcon(iconView, deviceItem);
            }
        }
    }

    /**
     * With a null device every row is refreshed. Otherwise only the row of the matching device and
     * the group-volume row are refreshed, because the group aggregate changes whenever any member
     * changes.
     */
    private void refreshVolumeBars(DeviceItem deviceItem) {
        buildItemList();
        for (int index = 0; index < itemContainer.getChildCount(); index++) {
            View itemView = itemContainer.getChildAt(index);
            SeekBar volumeBar = (SeekBar) itemView.findViewById(R.id.vseek_vol);
            TextView volumeText = (TextView) itemView.findViewById(R.id.tv_volume_value);
            if (index >= this.itemInfos.size()) {
                break;
            }
            DeviceItem itemInfo = ((ItemInfo) this.itemInfos.get(index)).deviceItem;
            if (volumeBar != null) {
                if (deviceItem != null) {
                    if (itemInfo.pendSlave.equals("group volume")) {
                        refreshVolumeBar(volumeBar, volumeText, itemInfo);
                    } else if (DeviceHelper.getInstance().isSameDeviceName(deviceItem.uuid, itemInfo.uuid)) {
                        refreshVolumeBar(volumeBar, volumeText, itemInfo);
                    }
                } else {
                    refreshVolumeBar(volumeBar, volumeText, itemInfo);
                }
            }
        }
    }

    /**
     * The button is enabled only when more than one device is checked. The selected device always
     * counts as one, so at least one other must be checked: selected alone gives 0.7 alpha and
     * disabled, selected plus one gives enabled.
     */
    private void updateCancelState() {
        if (this.cancelView == null) {
            return;
        }
        List checkedItems = getCheckedItems();
        if ((checkedItems != null) && (checkedItems.size() > 1)) {
            this.cancelView.setEnabled(true);
            this.cancelView.setAlpha(1.0F);
        } else {
            this.cancelView.setEnabled(false);
            this.cancelView.setAlpha(0.7F);
        }
    }

    /**
     * Title and artist come from the selected device's album info. An empty title leaves the title
     * view as it was, while an empty artist hides the second title.
     */
    private void bindAlbumInfo() {
        if (this.selectedDevice == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = this.selectedDevice.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }
        AlbumInfo albumInfo = deviceInfoExt.albumInfo;
        if (albumInfo == null) {
            return;
        }
        if ((this.titleView != null) && (!TextUtils.isEmpty(albumInfo.title))) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(albumInfo.title);
        }
        if (this.secondTitleView != null) {
            String artistValue = albumInfo.artist;
            if (!TextUtils.isEmpty(artistValue)) {
                this.secondTitleView.setVisibility(View.VISIBLE);
                this.secondTitleView.setText(artistValue);
            } else {
                this.secondTitleView.setVisibility(View.GONE);
            }
        }
        loadAlbumArtUri(albumInfo.albumArtURI);
    }

    /**
     * An empty URI shows the default artwork. For the two play mediums checked below, the art is
     * fetched through the device's HTTP helper instead of the image library. Everything else is
     * loaded as a square bitmap sized by the width_60 dimension, with the default artwork as
     * placeholder and error image.
     */
    private void loadAlbumArtUri(String pathUri) {
        boolean isDebug = AppConfig.debug;
        if (TextUtils.isEmpty(pathUri)) {
            this.iconView.setImageResource(R.drawable.global_images);
            return;
        }
        if (this.selectedDevice == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = this.selectedDevice.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }
        // getDlnaPlayMedium() is compared without a null check, so it is expected to return a
        // non-null string.
        if ((deviceInfoExt.getDlnaPlayMedium().equalsIgnoreCase("AIRPLAY")) || (deviceInfoExt.getDlnaPlayMedium().equalsIgnoreCase("ROON"))) {
            loadAlbumArt(this.context, this.selectedDevice, deviceInfoExt.albumInfo.albumArtURI, this.iconView, R.drawable.global_images);
            return;
        }
        int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);

        ImageLoadConfig mConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(overrideSize).build();
        // Artwork on these hosts is requested from api.torraria.com instead; all three hosts map to
        // the same target.
        if ((pathUri != null) && ((pathUri.contains("direct.rhapsody.com"))
                || (pathUri.contains("direct.torraria.com"))
                || (pathUri.contains("direct-ns.rhapsody.com")))) {
            pathUri = pathUri.replace("direct.rhapsody.com", "api.torraria.com").replace("direct.torraria.com", "api.torraria.com").replace("direct-ns.rhapsody.com", "api.torraria.com");
        }
        // Both callbacks post the result to the UI thread through the context, which therefore
        // must be an Activity. After dismissDialog() has cleared the context, the error path
        // returns without touching the view.
        GlideMgtUtil.loadBitmap(context.getApplicationContext(), pathUri, mConfig, new BitmapLoadingListener() {
            @Override
            public void onError() {
                DeviceItem currentItem = WAApplication.instance.currentDevice;
                if (currentItem == null) {
                    return;
                }
                if (TextUtils.isEmpty(currentItem.uuid)) {
                    return;
                }
                if (OperateGroupDeviceDialog.this.selectedDevice == null) {
                    return;
                }
                if (TextUtils.isEmpty(OperateGroupDeviceDialog.this.selectedDevice.uuid)) {
                    return;
                }
                if (OperateGroupDeviceDialog.this.context == null) {
                    return;
                }
                Activity act = (Activity) OperateGroupDeviceDialog.this.context;
                if (act == null) {
                    return;
                }
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OperateGroupDeviceDialog.this.iconView.setImageResource(R.drawable.global_images);
                    }
                });
            }

            @Override
            public void onSuccess(final Bitmap bitmap) {
                DeviceItem currentItem = WAApplication.instance.currentDevice;
                if ((OperateGroupDeviceDialog.this.selectedDevice == null) || (currentItem == null)) {
                    return;
                }
                Activity act = (Activity) OperateGroupDeviceDialog.this.context;
                if (act == null) {
                    return;
                }
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OperateGroupDeviceDialog.this.iconView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * The title area is shown only for join and persistent groups. The play-control variant also
     * hides the footer, the cancel button, the subtitle and the header line, leaving just the
     * volume rows.
     */
    private void updateTitleVisibility() {
        if ((this.groupType == GROUP_TYPE.DEVICE_LIST_DEVICE_JOIN_GROUP) || (this.groupType == GROUP_TYPE.PERSISTENT_GROUP)) {
            if (this.titleLayout != null) {
                this.titleLayout.setVisibility(View.VISIBLE);
            }
        } else if (this.groupType == GROUP_TYPE.SETTING_GROUP) {
            if (this.titleLayout != null) {
                this.titleLayout.setVisibility(View.GONE);
            }
        } else if (this.groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP) {
            if (this.titleLayout != null) {
                this.titleLayout.setVisibility(View.GONE);
            }
        } else if (this.groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP) {
            if (this.titleLayout != null) {
                this.titleLayout.setVisibility(View.GONE);
            }
            if (this.endLayout != null) {
                this.endLayout.setVisibility(View.GONE);
            }
            if (this.cancelView != null) {
                this.cancelView.setVisibility(View.GONE);
            }
            if (this.subTitleView != null) {
                this.subTitleView.setVisibility(View.GONE);
            }
            if (this.headerLine != null) {
                this.headerLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The background and secondary layers are gray, or the translucent white colour under
     * customPlayViewStyle. The progress layer is opaque white by default, or the white colour
     * resource when whiteVolumeProgress is on. This expects the bar's progress drawable to be a
     * LayerDrawable.
     */
    private void tintVolumeBar(SeekBar progress, TextView volumeText, DeviceItem deviceItem) {
        if (progress == null) {
            return;
        }
        int testColor = WAApplication.appResources.getColor(R.color.gray);
        int testColor2 = WAApplication.appResources.getColor(R.color.gray);
        if (AppConfig.customPlayViewStyle) {
            testColor = WAApplication.appResources.getColor(R.color.color_transwhite);
            testColor2 = WAApplication.appResources.getColor(R.color.color_transwhite);
        }
        int lastColor = 0xffffffff;
        if (AppConfig.whiteVolumeProgress) {
            lastColor = WAApplication.appResources.getColor(R.color.white);
        }

        LayerDrawable layerDrawable = (LayerDrawable) progress.getProgressDrawable();
        if (layerDrawable != null) {
            Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (background != null) {
                background.setTint(testColor);
            }
            Drawable secondary = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
            if (secondary != null) {
                secondary.setTint(testColor2);
            }
            Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (progressDrawable != null) {
                progressDrawable.setTint(lastColor);
            }
        }
        volumeText.setTextColor(ThemeColors.primaryTextColor);
    }

    /**
     * Applies theme colours to the header texts and the cancel button, then resets the root
     * background for the current group type, so it needs build() to have set the views.
     */
    private void applyTheme() {
        if (this.subTitleView != null) {
            this.subTitleView.setTextColor(ThemeColors.accentColor);
        }
        if (this.titleView != null) {
            this.titleView.setTextColor(ThemeColors.primaryTextColor);
        }
        if (this.secondTitleView != null) {
            this.secondTitleView.setTextColor(ThemeColors.subtextColor);
        }
        if (this.cancelView != null) {
            Drawable btnDefaultDrawable = ResourceUtils.wrapDrawable(ResourceUtils.loadDrawable("btn_background"));
            Drawable selectJoinBackground = ResourceUtils.applyTintList(btnDefaultDrawable,
                    ResourceUtils.createProgressTint(ThemeColors.buttonTextColor, ThemeColors.highlightColor));
            if (selectJoinBackground != null) {
                this.cancelView.setBackground(selectJoinBackground);
            }
            this.cancelView.setTextColor(ThemeColors.buttonTextColor);
        }
        resetRootBackground();
    }

    /**
     * The fixed-volume flag comes from volum_control == 1 for a device, or from
     * MrmGroupHelper.allVolumeControllable on the master for the group row. Mute comes from the
     * stored desired mute when supportMuteToggle is on, otherwise from a volume of zero or below.
     * The mute icon takes priority over the fixed icon. For example, volume 0 without mute support
     * shows the mute icon even on a fixed-volume device.
     */
    private void setVolumeIcon(ImageView iconView, DeviceItem deviceItem) {
        if (iconView == null) {
            return;
        }
        int volume = deviceItem.devInfoExt.getDlnaCurrentVolume();
        boolean volumeFixed = false;
        if (deviceItem.pendSlave.equals("group volume")) {
            DeviceItem groupDevice = null;
            if (deviceItem.uuid != null) {
                groupDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceItem.uuid);
                volumeFixed = MrmGroupHelper.allVolumeControllable(groupDevice);
            }
        } else {
            volumeFixed = deviceItem.devStatus.volum_control == 1;
        }
        boolean isMuted = false;
        if (AppConfig.supportMuteToggle) {
            if (deviceItem.pendSlave.equals("group volume")) {
                DeviceItem groupDevice = null;
                if (deviceItem.uuid != null) {
                    groupDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceItem.uuid);
                    isMuted = MrmGroupHelper.allDlnaMuted(groupDevice);
                }
            } else {
                isMuted = TextUtils.equals("1", deviceItem.devInfoExt.getDlnaDesireMute());
            }
        } else {
            isMuted = volume <= 0;
        }
        if (!isMuted) {
            if (volumeFixed) {
                if (this.fixedVolumeIcon != null) {
                    iconView.setImageDrawable(this.fixedVolumeIcon);
                }
            } else if (this.volumeIcon != null) {
                iconView.setImageDrawable(this.volumeIcon);
            }
        } else if (this.muteIcon != null) {
            iconView.setImageDrawable(this.muteIcon);
        }
    }

    /**
     * Clears all rows and inflates one per entry, picking the layout from the group type; types
     * that fall in neither group add no rows. On tablets a dialog with volume rows caps its scroll
     * area at the width_300 dimension.
     */
    private void rebuildItemViews() {
        this.needsAdapt = true;
        if (this.itemContainer != null) {
            this.itemContainer.removeAllViews();
        }
        boolean isVolumeLayout = false;
        int count = this.itemInfos.size();
        for (int index = 0; index < count; index++) {
            ItemInfo info = (ItemInfo) this.itemInfos.get(index);
            if ((this.groupType == GROUP_TYPE.SETTING_GROUP) ||
                    (this.groupType == GROUP_TYPE.DEVICE_LIST_DEVICE_JOIN_GROUP) ||
                    (this.groupType == GROUP_TYPE.PERSISTENT_GROUP)) {
                View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_operate_device, null);
                bindDeviceItem(itemView, info);
                this.itemContainer.addView(itemView);
            } else if ((this.groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP) ||
                    (this.groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP)) {
                View vitemView = LayoutInflater.from(this.context).inflate(R.layout.item_operate_device_volume, null);
                bindVolumeItem(vitemView, info);
                this.itemContainer.addView(vitemView);
                this.needsAdapt = false;
                isVolumeLayout = true;
            }
        }

        if (TabletUtils.isSupported() && isVolumeLayout) {
            scrollView.setMaxHeight(com.zentalia.wiimu.common.utils.ResourceUtils.getDimensionPixelSize2(R.dimen.width_300));
        }
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0; any other value is sent and stored unchanged. Routing
     * follows setVolume, except that the slave-through-master path under isNoNetwork runs at once
     * rather than being posted. The row's own item is updated last, so setChannelIcon then shows
     * the new value.
     */
    private void cycleChannel(ItemInfo itemInfo) {
        int channel = itemInfo.deviceItem.devInfoExt.getDlnaChannel();
        if (channel == 0) {
            channel = 1;
        } else if (channel == 1) {
            channel = 2;
        } else if (channel == 2) {
            channel = 0;
        }
        if (itemInfo.deviceItem.pendSlave.equals("master")) {
            DeviceService dlnaService = DlnaServiceProviderPool.getInstance().getDlnaHelper(itemInfo.deviceItem.uuid);
            if (dlnaService != null) {
                dlnaService.setDlnaChannel(channel);
            }
        } else if (itemInfo.deviceItem.pendSlave.equals("slave")) {
            if (!WAApplication.instance.isNoNetwork) {
                DeviceService dlnaService = DlnaServiceProviderPool.getInstance().getDlnaHelper(itemInfo.deviceItem.uuid);
                if (dlnaService != null) {
                    dlnaService.setDlnaChannel(channel);
                }
            } else {
                DeviceItem masterItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(itemInfo.deviceItem.Router);
                if (masterItem != null) {
                    DeviceGroupActions.setSlaveChannel(masterItem, itemInfo.deviceItem, channel);
                }
            }
            DeviceItem slaveDevice = WASlaveListDeviceManager.getInstance().getDeviceByUuid(itemInfo.deviceItem.uuid);
            if (slaveDevice != null) {
                slaveDevice.devInfoExt.setDlnaChannel(channel);
            }
        }
        itemInfo.deviceItem.devInfoExt.setDlnaChannel(channel);
    }

    public DeviceItem getSelectedDevice() {
        return this.selectedDevice;
    }

    /**
     * Unlike getCheckedItems, this returns every listed device. It copies each row's checked state
     * into devStatus.bChecked so the caller can read it from the devices. It returns null, not an
     * empty list, when nothing was built.
     */
    public List getCheckedDevices() {
        if ((this.itemInfos == null) || (this.itemInfos.size() == 0)) {
            return null;
        }
        List checkedDevices = new ArrayList();
        Iterator iterator = this.itemInfos.iterator();

        while (iterator.hasNext()) {
            ItemInfo info = (ItemInfo) iterator.next();
            info.deviceItem.devStatus.bChecked = info.bChecked;
            checkedDevices.add(info.deviceItem);
        }

        return checkedDevices;
    }

    public boolean isShowing() {
        return (this.dialog != null) && (this.dialog.isShowing());
    }

    /**
     * Needs build() to have created the dialog first; the same holds for
     * setCanceledOnTouchOutside.
     */
    public OperateGroupDeviceDialog setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
        return this;
    }

    public OperateGroupDeviceDialog setCanceledOnTouchOutside(boolean cancelable) {
        this.dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public OperateGroupDeviceDialog setGroup(Group group) {
        this.group = group;
        return this;
    }

    /**
     * Writes the second title view, while setSubTitle below writes the separate subtitle view. A
     * blank value collapses the view by hiding it and zeroing its minimum height and padding. In
     * join or sync-play mode, show() may overwrite it with the artist.
     */
    public OperateGroupDeviceDialog setSubtitle(String title) {
        if (StringUtils.isBlank(title)) {
            this.secondTitleView.setVisibility(View.GONE);
            this.secondTitleView.setMinHeight(0);
            this.secondTitleView.setPadding(0, 0, 0, 0);
            return this;
        }
        this.secondTitleView.setVisibility(View.VISIBLE);
        this.secondTitleView.setText(title);
        return this;
    }

    public OperateGroupDeviceDialog setCancelText(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.cancelView.setText(title);
        }
        return this;
    }

    public OperateGroupDeviceDialog setOperateType(int type) {
        this.operateType = type;
        return this;
    }

    public OperateGroupDeviceDialog setOkListener(DialogResultCallback itemClick) {
        okListener = itemClick;
        return this;
    }

    public OperateGroupDeviceDialog setItemClickListener(DeviceSelectListener itemClick) {
        itemClickListener = itemClick;
        return this;
    }

    /**
     * Most of show() depends on this device. Without it the lists stay empty and no volume
     * snapshot or album info is loaded.
     */
    public OperateGroupDeviceDialog setDevice(DeviceItem deviceItem) {
        this.selectedDevice = deviceItem;
        return this;
    }

    public OperateGroupDeviceDialog setSubTitle(String title) {
        if (StringUtils.isBlank(title)) {
            this.subTitleView.setVisibility(View.GONE);
            this.subTitleView.setMinHeight(0);
            this.subTitleView.setPadding(0, 0, 0, 0);
            return this;
        }
        if (this.subTitleView != null) {
            this.subTitleView.setText(title);
        }
        return this;
    }

    public OperateGroupDeviceDialog setTitle(String title) {
        if (StringUtils.isBlank(title)) {
            this.titleView.setVisibility(View.GONE);
            this.titleView.setMinHeight(0);
            this.titleView.setPadding(0, 0, 0, 0);
            return this;
        }
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(title);
        return this;
    }

    public OperateGroupDeviceDialog setGroupType(GROUP_TYPE groupType) {
        this.groupType = groupType;
        return this;
    }

    public OperateGroupDeviceDialog setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        return this;
    }

    /**
     * Expects build() to have run and the device, type and mode to be set. It is also re-entered
     * from onGroupVolumeEvent, and each call rebuilds the list and every row view from scratch.
     */
    public void show() {
        // Persistent groups show the header artwork only in sync-play. Otherwise the artwork is
        // hidden and the title moves to a small left margin. Other types load the volume snapshot
        // and the shared icons, which must exist before the rows bind because row binding reads
        // them.
        if (this.groupType == GROUP_TYPE.PERSISTENT_GROUP) {
            if (this.iconView != null) {
                if (operateType == MrmGroupHelper.MODE_SYNC_PLAY) {
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                    float margin = WAApplication.appResources.getDimension(R.dimen.width_5);
                    lp.leftMargin = (int) margin;
                    titleLayout.setLayoutParams(lp);
                }
            }
        } else {
            loadVolumeUuids();
            loadIcons();
        }

        if ((this.groupType == GROUP_TYPE.DEVICE_LIST_DEVICE_JOIN_GROUP)
                || (this.operateType == MrmGroupHelper.MODE_SYNC_PLAY)) {
            bindAlbumInfo();
        }
        if (this.groupType == GROUP_TYPE.PERSISTENT_GROUP) {
            buildGroupItemList();
        } else {
            buildItemList();
        }
        rebuildItemViews();
        updateTitleVisibility();
        applyTheme();
        this.dialog.show();

        // Any dismissal, including back or an outside touch when allowed, goes through
        // dismissDialog() so EventBus and the handler are always released.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OperateGroupDeviceDialog.this.dismissDialog();
            }
        });

        // The group-volume row is the last row, so the scroll area is moved to the bottom after
        // layout; posting lets the rows be measured first.
        if (this.groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }
            });

            this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                    // Back closes the dialog, and other keys go to VolumeController so hardware
                    // volume keys work while it is open.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            OperateGroupDeviceDialog.this.dismissDialog();
                            return true;
                        }
                        final boolean result = VolumeController.getInstance(OperateGroupDeviceDialog.this.context).onKeyEvent(keyCode, AppConfig.scaleFactor, event);
                        if (result) {
                            return result;
                        }
                        return false;
                    }
                    // Key-up and other non-down events are reported as handled, so they do not
                    // reach the activity while the dialog is open.
                    return true;
                }
            });
        }

        // Volume dialogs skip tablet adaptation because rebuildItemViews cleared needsAdapt when
        // it added volume rows.
        if (this.needsAdapt) {
            TabletUtils.addAdaptive(this);
        }
    }

    @Override
    public android.view.View getAdaptRootView() {
        return this.dialogView.findViewById(R.id.root_layout);
    }

    /**
     * Delivered on the main thread and ignored unless this is a volume dialog. A "volume type"
     * refresh is skipped while any slider holds sessionCount at 1, while this dialog is dragging,
     * and for 5 seconds after the last drag start or end. For example, if a drag ends at time t,
     * an event at t + 3 s is dropped and one at t + 6 s refreshes every bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDeviceEvent(MultiDeviceEventItem eventItem) {
        if ((this.groupType != GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP)
                && (this.groupType != GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP)) {
            return;
        }
        if (eventItem.getType().equals("volume type")) {
            if (WAApplication.instance.sessionCount == 1) {
                return;
            }
            if (!this.volumeDragging) {
                if (System.currentTimeMillis() - this.lastDragTime < 5000L) {
                    return;
                }
                refreshVolumeBars(null);
            }
        } else if (eventItem.getType().equals("channel type")) {
            refreshChannelIcons();
        } else if (eventItem.getType().equals("volume icon type")) {
            refreshVolumeIcons();
        }
    }

    /**
     * Tracks changes in group membership for volume dialogs. With no related devices left, the
     * helper closes the group dialog for this type. If the count differs from the snapshot, or any
     * snapshot uuid is missing from the current list, the snapshot is replaced and show() rebuilds
     * the rows. For example, a snapshot of [A, B] against a current list of [A, C] triggers a
     * rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupVolumeEvent(GroupVolumeEventItem ge) {
        if (this.selectedDevice == null) {
            return;
        }
        if ((this.groupType != GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP)
                && (this.groupType != GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP)) {
            return;
        }
        List localList = null;
        if (this.selectedDevice != null) {
            localList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(this.selectedDevice.devStatus.uuid);
        }

        if (this.volumeUuids == null) {
            this.volumeUuids = new ArrayList();
        }
        // An empty snapshot is filled from the current list first, so the first event then
        // compares equal and no rebuild happens.
        if ((this.volumeUuids.size() == 0) && (localList != null)) {
            Iterator iterator = localList.iterator();

            while (iterator.hasNext()) {
                DeviceItem deviceItem = (DeviceItem) iterator.next();
                this.volumeUuids.add(deviceItem.devStatus.uuid);
            }
        }

        if ((localList == null) || (localList.size() == 0)) {
            MrmGroupHelper.dismissGroupDialog(this.groupType);
            return;
        }

        // The slave set changed: remember the new uuids and rebuild the dialog.
        if (this.volumeUuids.size() != localList.size()) {
            this.volumeUuids.clear();
            Iterator iterator = localList.iterator();
            while (iterator.hasNext()) {
                DeviceItem item = (DeviceItem) iterator.next();
                this.volumeUuids.add(item.devStatus.uuid);
            }
            show();
            return;
        }

        // For each stored uuid, the labelled continue moves on as soon as a match is found;
        // reaching the code below means that uuid was missing, so a single rebuild is done and the
        // loop stops.
        nextUuid:
        for (Object uuidObject : this.volumeUuids) {
            String str = (String) uuidObject;
            for (Object deviceObject : localList) {
                DeviceItem deviceItem = (DeviceItem) deviceObject;
                if (DeviceHelper.getInstance().isSameDeviceName(str, deviceItem.devStatus.uuid)) {
                    continue nextUuid;
                }
            }
            this.volumeUuids.clear();
            for (Object deviceObject : localList) {
                DeviceItem item = (DeviceItem) deviceObject;
                this.volumeUuids.add(item.devStatus.uuid);
            }
            show();
            break;
        }
    }

    /**
     * Must run before any setter that touches views and before show(). It chooses the tablet or
     * phone layout, stretches the content to the display width and caches every view. The dialog
     * window sits at the bottom centre with no padding, and a width of -1 is MATCH_PARENT.
     */
    public OperateGroupDeviceDialog build() {
        if (TabletUtils.isSupported()) {
            this.dialogView = LayoutInflater.from(this.context)
                    .inflate(R.layout.dlg_operate_group_device_tablet, null);
        } else {
            this.dialogView = LayoutInflater.from(this.context)
                    .inflate(R.layout.dlg_operate_group_device, null);
        }

        View mDialog = this.dialogView;

        mDialog.setMinimumWidth(this.display.getWidth());

        this.rootLayout = ((LinearLayout) mDialog.findViewById(R.id.root_layout));

        this.endLayout = ((LinearLayout) mDialog.findViewById(R.id.end_layout));
        this.headerLine = mDialog.findViewById(R.id.v_header_line);

        this.titleLayout = ((LinearLayout) mDialog.findViewById(R.id.title_layout));
        this.scrollView = ((MaxHeightScrollView) mDialog.findViewById(R.id.vscrollview1));
        this.itemContainer = ((LinearLayout) mDialog.findViewById(R.id.vlinearlayout1));
        this.titleView = ((TextView) mDialog.findViewById(R.id.vtitle));
        this.secondTitleView = ((TextView) mDialog.findViewById(R.id.vtitle2));
        this.cancelView = ((TextView) mDialog.findViewById(R.id.vcancel));
        this.iconView = ((ImageView) mDialog.findViewById(R.id.iv_icon));
        this.subTitleView = ((TextView) mDialog.findViewById(R.id.tv_sub_title));

        this.dialog = new Dialog(this.context, R.style.ActionOperateGroupDialogStyle);
        // Despite its name, this view confirms: it reports "ok" to the listener and then closes
        // the dialog.
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OperateGroupDeviceDialog.this.okListener != null) {
                    OperateGroupDeviceDialog.this.okListener.onResult("ok");
                }
                OperateGroupDeviceDialog.this.dismissDialog();
            }
        });

        this.dialog.setContentView(mDialog);
        Window dialogWindow = this.dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ((int) -1);
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * Restores pager swiping (left off under customPlayViewStyle) and undoes the constructor's
     * EventBus registration. It clears the context so late image callbacks return early, and drops
     * pending handler work before closing the dialog. The dismiss listener calls this again; on
     * that call the dialog is no longer showing, so only the resets repeat.
     */
    public void dismissDialog() {
        if (AppConfig.customPlayViewStyle) {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        } else {
            RUDY_ViewPagerCompat.bScrollLeftRight = true;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        this.context = null;
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
        this.dialog = null;
        TabletUtils.removeAdaptive(this);
    }

    /**
     * Returns only the devices whose rows are checked. It returns null rather than an empty list
     * when nothing was built, and an empty list when entries exist but none is checked.
     */
    public List getCheckedItems() {
        if ((this.itemInfos == null) || (this.itemInfos.size() == 0)) {
            return null;
        }
        List list = new ArrayList();
        Iterator iterator = this.itemInfos.iterator();
        while (iterator.hasNext()) {
            ItemInfo info = (ItemInfo) iterator.next();
            if (info.bChecked) {
                list.add(info.deviceItem);
            }
        }
        return list;
    }

    /**
     * One instance per volume row. The drag state that onTrackStart sets on the dialog and in
     * sessionCount is cleared by onTrackStop. Group-volume rows route every change through a
     * posted GroupVolumeApplier; other rows call setVolume directly.
     */
    class VolumeSeekCallback implements SeekListener {
        final OperateGroupDeviceDialog outer;
        final TextView volumeText;
        final ItemInfo itemInfo;
        final ImageView volumeIcon;
        final SeekBar bar;

        VolumeSeekCallback(OperateGroupDeviceDialog dialog, TextView text, ItemInfo info, ImageView icon, SeekBar seekBar) {
            this.outer = dialog;
            this.volumeText = text;
            this.itemInfo = info;
            this.volumeIcon = icon;
            this.bar = seekBar;
        }

        @Override
        public void onTouchDown() {
            DeviceItem deviceItem = this.itemInfo.deviceItem;
            if (deviceItem != null) {
                // Flags the device's delay timer and restarts its clock at the first touch, before
                // any drag is reported.
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
        }

        @Override
        public void onTrackStop() {
            // Ending the drag restarts the 5-second window in which volume events are ignored, so
            // the slider keeps the user's value until the devices catch up.
            this.outer.volumeDragging = false;
            this.outer.lastDragTime = System.currentTimeMillis();
            DeviceItem deviceItem = this.itemInfo.deviceItem;
            if (deviceItem != null) {
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
            WAApplication.instance.sendBroadcast(new Intent("volume update "));
            WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
            // sessionCount 2 ends the drag state set in onTrackStart. The value 1 is the one that
            // blocks refreshes.
            WAApplication.instance.sessionCount = 2;
            // Applies the bar's final position, since throttled changes during the drag may have
            // skipped the last step.
            if (this.itemInfo.deviceItem.pendSlave.equals("group volume")) {
                this.outer.lastVolumeTime = System.currentTimeMillis();
                this.outer.handler.post(new GroupVolumeApplier(this, this.bar.getProgress()));
            }
        }

        /**
         * Only updates the number beside the bar; sending the volume is left to onProgressChanged.
         */
        @Override
        public void onProgressShow(int value) {
            this.volumeText.setText("" + value);
        }

        @Override
        public void onProgressChanged(int value) {
            // Group changes are throttled to one applied step per 50 ms. For example, changes at
            // 0, 20 and 60 ms apply only the first and the last, and onTrackStop applies the final
            // position. Device rows send every change.
            if (this.itemInfo.deviceItem.pendSlave.equals("group volume")) {
                if (System.currentTimeMillis() - this.outer.lastVolumeTime < 50L) {
                    return;
                }
                this.outer.lastVolumeTime = System.currentTimeMillis();
                this.outer.handler.post(new GroupVolumeApplier(this, value));
            } else {
                this.outer.setVolume(this.itemInfo.deviceItem, value);
            }
        }

        @Override
        public void onTrackStart() {
            // sessionCount 1 makes every dialog ignore "volume type" refreshes until onTrackStop
            // sets it to 2.
            WAApplication.instance.sessionCount = 1;
            this.outer.volumeDragging = true;
            this.outer.lastDragTime = System.currentTimeMillis();
            DeviceItem deviceItem = this.itemInfo.deviceItem;
            if (deviceItem != null) {
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
            // The group slider's position at drag start becomes the baseline, so the first step
            // moves each device by the distance dragged, not by the absolute slider value.
            if (deviceItem.pendSlave.equals("group volume")) {
                this.outer.lastVolume = this.bar.getProgress();
            }
        }

        // Applies the change of the group slider to the master and to every slave.
        class GroupVolumeApplier implements Runnable {
            final VolumeSeekCallback callback;
            final int value;

            GroupVolumeApplier(VolumeSeekCallback cb, int v) {
                this.callback = cb;
                this.value = v;
            }

            @Override
            public void run() {
                // The step is the distance from the last applied slider value, passed through the
                // helper's adjustment. The master target is the master's cached volume plus that
                // step, clamped to 0..100. For example, with a baseline of 40, a value of 50 and
                // the master at 30, an unadjusted step of 10 gives a target of 40.
                int diff = this.value - this.callback.outer.lastVolume;
                if (this.callback.outer.selectedDevice != null) {
                    diff = MrmGroupHelper.adjustGroupVolume(this.callback.outer.selectedDevice, diff);
                }
                int targetMaster = 0;
                if (this.callback.outer.selectedDevice != null) {
                    targetMaster = this.callback.outer.selectedDevice.devInfoExt.getDlnaCurrentVolume() + diff;
                }
                if (targetMaster <= 0) {
                    targetMaster = 0;
                } else if (targetMaster >= 100) {
                    targetMaster = 100;
                }
                // A master whose volum_control is 1 gets its mute reset instead of a volume.
                // Without relativeGroupVolume, a slider at 0 or 100 forces that exact value on the
                // master, so dragging to an end sets every device to that end; in between, the
                // relative target is used.
                if ((this.callback.outer.selectedDevice != null)
                        && (this.callback.outer.selectedDevice.devStatus != null)
                        && (this.callback.outer.selectedDevice.devStatus.volum_control == 1)) {
                    MrmGroupHelper.resetDlnaMute(this.callback.outer.selectedDevice);
                } else {
                    int value_ = this.value;
                    if (!AppConfig.relativeGroupVolume) {
                        if (value_ <= 0) {
                            if (this.callback.outer.selectedDevice != null) {
                                this.callback.outer.setVolume(this.callback.outer.selectedDevice, 0);
                            }
                        } else if (value_ >= 100) {
                            if (this.callback.outer.selectedDevice != null) {
                                this.callback.outer.setVolume(this.callback.outer.selectedDevice, 100);
                            }
                        } else if (this.callback.outer.selectedDevice != null) {
                            this.callback.outer.setVolume(this.callback.outer.selectedDevice, targetMaster);
                        }
                    } else if (this.callback.outer.selectedDevice != null) {
                        this.callback.outer.setVolume(this.callback.outer.selectedDevice, targetMaster);
                    }
                }

                // lastVolume moves on every applied step, whether or not there are related devices.
                this.callback.outer.lastVolume = this.value;
                List relatedDevices = null;
                if (this.callback.outer.selectedDevice != null) {
                    relatedDevices = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(this.callback.outer.selectedDevice.devStatus.uuid);
                }
                // Each related slave gets the same step from its own cached volume, clamped to
                // 0..100, with the same 0/100 rule. Slaves with volum_control 1 get a mute reset,
                // and slaves whose uuid contains the marker string are skipped. For example, a
                // slave at 70 with a step of +40 is set to 100.
                if ((relatedDevices != null) && (relatedDevices.size() > 0)) {
                    int size = relatedDevices.size();
                    for (int i = 0; i < size; i++) {
                        DeviceItem selectedItem = (DeviceItem) relatedDevices.get(i);
                        if (selectedItem == null) {
                            continue;
                        }
                        if ((selectedItem.devStatus != null) && (selectedItem.devStatus.volum_control == 1)) {
                            MrmGroupHelper.resetDlnaMute(selectedItem);
                        } else {
                            if ((selectedItem.uuid != null) && (selectedItem.uuid.contains("FF28F010"))) {
                                continue;
                            }
                            int deltaSlave = selectedItem.devInfoExt.getDlnaCurrentVolume() + diff;
                            if (deltaSlave <= 0) {
                                deltaSlave = 0;
                            } else if (deltaSlave >= 100) {
                                deltaSlave = 100;
                            }
                            int vValue = this.value;
                            if (!AppConfig.relativeGroupVolume) {
                                if (vValue <= 0) {
                                    this.callback.outer.setVolume(selectedItem, 0);
                                } else if (vValue >= 100) {
                                    this.callback.outer.setVolume(selectedItem, 100);
                                } else {
                                    this.callback.outer.setVolume(selectedItem, deltaSlave);
                                }
                            } else {
                                this.callback.outer.setVolume(selectedItem, deltaSlave);
                            }
                        }
                    }
                    // The group row's icon follows the slider value, but it is only updated when
                    // there are related devices; with none, the icon keeps its previous state.
                    if (this.value <= 0) {
                        if (this.callback.outer.muteIcon != null) {
                            this.callback.volumeIcon.setImageDrawable(this.callback.outer.muteIcon);
                        }
                    } else if (this.callback.outer.volumeIcon != null) {
                        this.callback.volumeIcon.setImageDrawable(this.callback.outer.volumeIcon);
                    }
                }
            }
        }
    }
}
