package com.galsaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zentalia.mrm.MrmUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.view.dlg.DeviceListOptionDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import app.device.DeviceHelper;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import selection.DeviceCheckItem;
import alarm.AlarmContextManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Adapter of the device list: binds each device row and handles the group dialog.
public class DeviceListAdapter extends BaseImageAdapter {
    public List items = new ArrayList();
    public Context context;
    public FragMenuContentRT fragment;
    private String filterText = "";
    private int selectedIndex = 0;
    private boolean autoRefresh = true;
    private boolean busy = false;
    Drawable activeThumb;
    String[] labels;
    GradientDrawable bgDrawable = null;
    GradientDrawable activeTint = null;
    private TextView titleView;

    /**
     * This is the row view cache. Any view field may be null when the inflated layout lacks that
     * view, so binders check before use.
     */
    public final class ViewHolder {
        public View topDivider;
        public View bottomDivider;
        public LinearLayout bottomLayout;
        public LinearLayout groupLayout;
        public TextView nameView;
        public TextView statusView;
        public ImageView arrowIcon;
        public RelativeLayout volumeLayout;
        public RelativeLayout topRow;
        public ImageView dragHandle;
        public ImageView statusIcon;
        public ImageView leftIcon;
        public ImageView volumeIcon;
        public SeekBar seekBar;
        public TextView volumeValue;
        public ImageView groupIcon;
        public ImageView batteryIcon;
        public TextView batteryText;
        public ImageView albumArtView;
        public TextView albumTitle;
        public TextView artistName;
        public TextView playerText;
        public View groupRow;
        public Button groupBtn;
        public TextView statusText;
        public TextView subtitleText;
        public ImageView arrowIcon2;
        public RelativeLayout titleRow;
        public TextView titleText;
        public TextView rightText;
        public ImageView rightIcon;
        public RelativeLayout contentLayout;
        public SwipeLayout swipeLayout;
        public RelativeLayout topLayout;
        public ImageView deviceIcon;
        /**
         * This is set to the bound item's uuid on every bind.
         */
        public String uuid;
        public RelativeLayout itemLayout;
        public ImageView dotIcon;
        public TextView badgeText;
        public ImageView gaugeIcon;
        public ImageView arrowIcon3;
        public TextView detailText;
    }

    private void bindViewHolder(ViewHolder holder, DeviceItem item, DeviceItem neighbor, int position) {
        // A null holder or item leaves the row as it was.
        if (holder == null) {
            return;
        }
        if (item == null) {
            return;
        }
        holder.uuid = item.uuid;
        if (holder.itemLayout != null) {
            // pendSlave must be non-null. Only "master", "slave", "unkown" and "end release" are
            // handled; any other value leaves the row's previous background as it was.
            if (item.pendSlave.equals("master")) {
                if (AppConfig.useDarkTheme) {
                    Drawable drawable;
                    drawable = ResourceUtils.getTintedDrawable("ic_sortview_master_bg", Color.parseColor("#a2a2a2"));
                    // A null tinted drawable leaves the previous background in place on a recycled
                    // row.
                    if (drawable != null) {
                        holder.itemLayout.getChildAt(0).setBackground(drawable);
                    }

                } else if (!AppConfig.useGradientBackground) {
                    holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
                } else {
                    // This is built once and shared by every selected master row. Its colour is
                    // taken from ThemeColors on the first bind only.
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
                        // Non-selected master rows get a fresh drawable on each bind.
                        GradientDrawable bgDrawable2 = new GradientDrawable();
                        bgDrawable2.setShape(GradientDrawable.RECTANGLE);
                        bgDrawable2.setCornerRadius((int) (WAApplication.appResources.getDimension(R.dimen.width_10)));
                        bgDrawable2.setColor(ThemeColors.popupTextColor);
                        holder.itemLayout.getChildAt(0).setBackground(bgDrawable2);
                    }
                }
                // The loading overlay is only handled for master rows.
                ViewGroup rlloading = holder.itemLayout.findViewById(R.ViewIds.rl_loading);
                if (rlloading != null) {
                    rlloading.setBackgroundResource(0);
                    // The cast assumes iv_loading exists with an AnimationDrawable background;
                    // anything else throws.
                    AnimationDrawable animationDrawable = ((AnimationDrawable) ((ImageView) rlloading.findViewById(R.ViewIds.iv_loading)).getBackground());
                    if (item.needLoading) {
                        rlloading.setVisibility(View.VISIBLE);
                        // The running check keeps a rebind from restarting the animation from its
                        // first frame.
                        if (animationDrawable != null && !animationDrawable.isRunning())
                            animationDrawable.start();
                    } else {
                        rlloading.setVisibility(View.GONE);
                        if (animationDrawable != null && animationDrawable.isRunning())
                            animationDrawable.stop();
                    }
                }

            } else if (item.pendSlave.equals("slave")) {
                // Offline, a slave whose neighbour is also a slave gets the start background.
                // Every other case, including no neighbour, gets the end background.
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
                    if (item.pendMask.equals("mask")) {
                        if (AppConfig.useDarkTheme) {
                            Drawable drawable;
                            drawable = ResourceUtils.getTintedDrawable("ic_sortview_master_bg", Color.parseColor("#a2a2a2"));
                            if (drawable != null) {
                                holder.itemLayout.getChildAt(0).setBackground(drawable);
                            }

                        }
                        holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
                    } else {
                        // A neighbour pendMask other than "mask" or "unmask" leaves the background
                        // unchanged.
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

        // A blank Name falls back to ssidName. Slaves always show their own name. Other rows
        // prefer a non-empty cached name from masterNames.
        if (holder.nameView != null) {
            String speakerName = item.Name;
            if (StringUtils.isBlank(speakerName)) {
                String ssid = item.ssidName;
                holder.nameView.setText(ssid);
            } else {
                if (item.pendSlave.equals("slave")) {
                    holder.nameView.setText(speakerName);
                } else {
                    String savedName = (String) FragMenuContentRT.masterNames.get(item.uuid);
                    if (TextUtils.isEmpty(savedName))
                        holder.nameView.setText(item.Name);
                    else holder.nameView.setText(savedName);
                }
            }
        }
        // This runs last, so it can override anything set above.
        bindDeviceView(holder, item, position, true);
    }

    /**
     * neighbor must be non-null. If the router device is unknown, nothing changes. The "_01an"
     * variants mark a slave whose router is the current device.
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
     * This is built once and returned for every item; the item argument is not read. Alpha 25 of
     * 255 is about 10% opacity.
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
     * Handler() with no Looper binds to the Looper of the thread that loads this class. Posts from
     * network callbacks rely on that being the main thread.
     */
    static Handler mainHandler = new Handler();

    /**
     * A missing "slaves" key or malformed JSON gives 0. For example, {"slaves":2} gives 2.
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
     * Unlike the row name logic, this applies the cached masterNames entry to slaves too.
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

    private void bindSpeakerInfo(ViewHolder holder, DeviceItem item) {
        if (item == null)
            return;
        if (holder.albumTitle != null && holder.artistName != null) {
            DeviceInfoExt infoExt = item.devInfoExt;
            boolean playsSpotify = infoExt != null && infoExt.isSpotifyPlay();

            Drawable[] titleDrawable = holder.albumTitle.getCompoundDrawables();
            // Index 2 of getCompoundDrawables is the right-hand drawable. The logo is only added
            // when that slot is empty, so its tint is not updated on later binds.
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
                    // The logo is 17dp square with 5dp padding from the text.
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
            // devInfoExt is dereferenced without a check from here on, so rows with these views
            // need it non-null.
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
        if (AppConfig.showGroupChildren) {
            // In volume mode 1 the group children are not bound.
            if (FragMenuContentRT.volumeMode == 1)
                ;
            else bindGroupChildren(holder.groupLayout, item);
        }
        if (holder.volumeIcon != null)
            bindVolumeIcon(holder, item, item.devInfoExt);
        if (AppConfig.showGroupChildren)
            bindChildViews(holder.groupLayout, item);
        if (holder.arrowIcon3 != null)
            bindArrowIcon(holder, item.devInfoExt);
        // This view acts as the midnight indicator. Non-legacy, non-soundbar projects that support
        // midnight mode show it, full colour when mValue is 1 and hint-tinted otherwise.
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
                // For legacy and soundbar projects it shows only while playing from HDMI with
                // mValue 1. getDlnaPlayMedium must be non-null here.
                String mediumType = item.devInfoExt.getDlnaPlayMedium();
                if (mediumType.equalsIgnoreCase("HDMI") && devItem.mValue == 1)
                    holder.albumArtView.setVisibility(View.VISIBLE);
                else holder.albumArtView.setVisibility(View.GONE);
            }
        }
        updatePlayingIcon(holder, item);
    }

    /**
     * This sums the char codes after the last '-'. With no dash, the whole string is summed; an
     * empty suffix gives 0. For example, "ab-12" gives 49 + 50 = 99. Order is ignored, so "ab-21"
     * gives the same value.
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
     * Nothing is shown with fewer than two rows. The dialog lists the tapped device first, then
     * its related devices as in-group, then every other device that has no related devices of its
     * own as not in-group.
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
        // The dialog gets copies, so listSelectItem keeps the check states from before the dialog
        // opened. onConfirm compares against them to find what the user changed.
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
                // This is set before any request goes out.
                FragMenuContentRT.groupOperationInProgress = true;
                // Row 0 is the tapped device, so the scan starts at 1. A row whose check state
                // changed is sorted by its new state: newly checked devices join as slaves, and
                // newly unchecked devices are split off as their own masters. This relies on the
                // dialog returning its list in the same order and length as listSelectItem.
                int i = 1;
                List masterList = new ArrayList();
                List slaveItems = new ArrayList();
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
                // If no membership changed, only the group name is sent. The loading view covers
                // the request, and the UI refresh is posted to the handler thread.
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
                        public void onFailure(Exception paramException) {
                            super.onFailure(paramException);
                            if (fragment != null)
                                fragment.dismissLoadingView();
                        }
                    });
                } else {
                    // If membership changed, the rename goes out without a loading view and the
                    // list is updated locally before the group sync.
                    DeviceSettingAction.setEqSourceName(item, inputName, new ResponseCallback() {
                        @Override
                        public void onFailure(Exception arg0) {
                            super.onFailure(arg0);
                        }

                        @Override
                        public void onSuccess(Object arg1) {
                            super.onSuccess(arg1);
                            item.groupName = inputName;
                            AlarmContextManager.getInstance().refresh();
                            Intent intent = new Intent("album info update ");
                            WAApplication.instance.sendBroadcast(intent);
                        }
                    });
                    // The changes are applied to clones, so the live list is not touched until
                    // setDeviceList runs on the handler thread.
                    List tmp_items = new ArrayList();
                    List items = getItems();
                    i = 0;
                    while (i < items.size()) {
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
                                    // Each split-off device gets a unique placeholder router made
                                    // of the current millis, "pos" and the row position. With
                                    // position 3 that gives "<millis>pos3" and alias
                                    // "RouterAlias3".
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
                                    // New slaves point their Router at the tapped device's uuid
                                    // and take its name as the alias.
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
                    // This runs right after the post, so it may start before setDeviceList has
                    // applied the local list.
                    syncMultiRoomGroup(item, masterList, slaveItems);
                }
            }
        });
        dialog.show();
    }

    private void bindDeviceInfo(Context context, ViewHolder holder, DeviceItem device, DeviceItem otherNd, int position) {
        if (holder.bottomLayout == null)
            return;
        if (device == null)
            return;
        ViewGroup parentLayout = holder.bottomLayout;
        // The row is rebuilt on every bind, so a recycled row does not stack old sub views.
        parentLayout.removeAllViews();
        // The device comes first, followed by its members. Members come from MRM, from the sorted
        // UPnP list keyed by devStatus.uuid, or from the related list keyed by uuid, depending on
        // config.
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
                // Sub views after the first get an 8dp top margin; the first keeps the default
                // layout.
                if (lp != null && idx > 0) {
                    lp.topMargin = (int) (WAApplication.appResources.getDimension(R.dimen.width_8));
                    subView.setLayoutParams(lp);
                }
                holder.bottomLayout.addView(subView);
            }
        }
        if (AppConfig.showOperateViews) {
            initDefaultDrawables();
            if (linkDevices != null && linkDevices.size() > 0) {
                // In volume mode 1 the method returns here. That skips bindItemClicks and the
                // height and padding setup below, not just the operate views.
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

        // Grouped rows wrap their content with 10dp top and 30dp bottom padding.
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
            // Single rows fill their parent, are aligned to the drag handle and use 10dp top and
            // 15dp bottom padding.
            if (holder.itemLayout != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.topLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.ViewIds.drag_handle);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.ViewIds.drag_handle);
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
}
