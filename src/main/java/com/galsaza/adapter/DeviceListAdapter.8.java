package com.galsaza.adapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.TouchUtils;
import com.galsaza.view.dlg.MultiroomTipsDialog;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceListAdapter extends BaseImageAdapter {
    public static long startTime = System.currentTimeMillis();
    /**
     * Every element is cast to DeviceItem in getView. The list also serves as the lock for the
     * solo check.
     */
    public List items = new ArrayList();
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class. That
     * thread must have a Looper.
     */
    static Handler mainHandler = new Handler();
    private String filterText = "";
    private int selectedIndex = 0;
    private boolean autoRefresh = true;
    private boolean groupVisible = true;
    private boolean busy = false;
    boolean checkedState = false;

    Drawable normalBackground;

    Drawable activeThumb;

    String[] labels;

    public FragMenuContentRT fragment;

    GradientDrawable bgDrawable = null;

    private TextView titleView;
    private int lastPosition = 0;

    private long lastClickTime = 0;

    GradientDrawable activeTint = null;
    private Drawable fallbackIcon = null;

    MessageDlgItem messageItem;

    public Context context;

    /**
     * Which fields are filled depends on the view type and AppConfig flags. Any field not looked
     * up for a type stays null, so binding code must check before use.
     */
    public final class ViewHolder {

        public ImageView arrowIcon;
        public ImageView statusIcon;

        public TextView statusText;
        public TextView statusView;

        public TextView volumeText;

        public RelativeLayout itemLayout;

        public RelativeLayout contentLayout;

        public RelativeLayout topLayout;

        public ImageView albumArtView;

        public RelativeLayout actionLayout;

        public RelativeLayout actionLayout2;

        public RelativeLayout volumeLayout;

        public SwipeLayout swipeLayout;

        public ImageView leftIcon;

        public ImageView rightIcon;

        public ImageView arrowIcon2;

        public ImageView volumeIcon;

        public ImageView batteryIcon;

        public ImageView checkIcon;

        public ImageView dotIcon;

        public ImageView deviceIcon;

        public ImageView groupIcon;
        public ImageView albumArt;

        public ImageView closeIcon;

        public Button actionButton;

        public TextView badgeText;
        public TextView nameView;
        public TextView detailText;

        public TextView tipsSubtitleText;

        public TextView artistName;

        public TextView albumTitle;

        public TextView channelLabel;

        public TextView subtitleText;

        public TextView bitrateText;
        public TextView batteryPercent;
        public SeekBar volumeSeekBar;

        public LinearLayout bottomLayout;
        public LinearLayout groupLayout;
        public View divider;
        public View topDivider;

        public View bottomDivider;

        /**
         * Records which device the row was last bound to. It is set only for types 0 and 6, and
         * for type 1 outside the new device list.
         */
        public String uuid;
    }

    /**
     * Types 0 and 6 share the master layout, with 6 used for group rows. Type 1 is a slave, 2 an
     * unreachable device, and 3 and 4 are list footers. Types 5 and 7 share the tip layout, 5 for
     * Wi-Fi strength and 7 for roaming. Views are built once per convertView and rebound on every
     * call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;

        DeviceItem item = (DeviceItem) this.items.get(position);
        // Null for the last position. A null nextItem is treated the same as "no slave follows
        // this master".
        DeviceItem nextItem = position + 1 < getCount() ? (DeviceItem) this.items.get(position + 1) : null;

        View view;
        if (convertView == null) {
            switch (type) {
            case 0:
            case 6:
                holder = new ViewHolder();
                LayoutInflater.from(this.context).inflate(R.layout.item_sortview_master_scroller, null);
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
                holder.arrowIcon2 = (ImageView) view.findViewById(R.id.vmenu_setting_bgbox);
                holder.topDivider = view.findViewById(R.id.vmenu_setting_fgbox);
                holder.bottomDivider = view.findViewById(R.id.vmenu_setting_fgchanged);
                holder.badgeText = (TextView) view.findViewById(R.id.txt_drag);
                holder.arrowIcon = (ImageView) view.findViewById(R.id.vtips);
                holder.dotIcon = (ImageView) view.findViewById(R.id.iv_lightingsettings);
                holder.albumArtView = (ImageView) view.findViewById(R.id.img_mid_night);
                Drawable nn = ResourceUtils.getDrawable("ic_mid_night");
                Drawable cc = ResourceUtils.getTintedDrawable("ic_mid_night", ThemeColors.hintTextColor);
                // The midnight icon is full-colour when mValue is 1 and hint-tinted otherwise. The
                // icon is only toggleable on projects that support it. Group rows (type 6) and
                // single master rows get different click handlers.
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
                        // setCompoundDrawables draws using the bounds already on the drawable.
                        // Without setBounds the icon would have zero size and not appear.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        if (type == 6 || holder.detailText != null) {
                            holder.detailText.setCompoundDrawables(drawable, null, null, null);
                        }
                    }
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
                        // Half alpha applies in dark theme only. The light theme keeps the full
                        // title colour.
                        if (!AppConfig.lightTheme) {
                            holder.volumeText.setAlpha(0.5f);
                        }
                        // 8 is View.GONE, so the group volume label starts hidden.
                        holder.volumeText.setVisibility(8);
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

                TouchUtils.setupSeekBar(holder.volumeSeekBar);

                // The recycled branch reads the holder back from this tag. Every type that builds
                // a holder must tag it.
                view.setTag(holder);

                // Refresh broadcasts go out only when a group row is first inflated, not when a
                // recycled row is rebound.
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
            case 2:
                holder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_unknown_scroller, null);
                // The repair layout replaces the plain one only when both flags are set. Only then
                // are albumArt, albumTitle, statusText, artistName and bitrateText looked up, so
                // case 2 must null-check them.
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
                // Rows for unknown devices never expose swipe actions.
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
                // Even though this holder stays empty, the tag gives the recycled branch a
                // non-null holder for this type.
                view.setTag(holder);
                view.setOnClickListener(new View.OnClickListener() {
                    // Ignores repeated clicks within 500 ms
                    private long lastClickTime = SystemClock.elapsedRealtime();

                    @Override
                    public void onClick(View v) {
                        // elapsedRealtime is monotonic, so changing the wall clock cannot defeat
                        // the 500 ms gap.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500)
                            return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        // The total covers both master and slave managers. The dialog needs at
                        // least two devices, for example one master plus one slave gives 2. It is
                        // also suppressed when solo-only mode is on without the multiroom hint,
                        // which matches the condition at 547.
                        int count = 0;
                        count += UpnpDeviceManager.getInstance().getDeviceCount();
                        count += WASlaveListDeviceManager.getInstance().getDeviceCount();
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
            // ListView only passes back a convertView created for the same view type. The tag
            // therefore holds the holder built for this type's layout.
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
        // This runs for every type, before the type-specific binding below.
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
            bindPlayInfo(holder, item, position);
            bindViewHolder(holder, item, nextItem, position);
            updateSelectionBackground(holder, item, nextItem);

            if (AppConfig.subtitleEnabled) {
                bindSubtitle(holder, item, nextItem);
            }

            if (AppConfig.newDeviceList) {
                bindDeviceInfo(this.context, holder, item, nextItem, position);
            }
            if (AppConfig.volumeControlLock) {
                // volum_control == 1 disables the seek bar. When devStatus is null or the value
                // differs, it is re-enabled explicitly, because a recycled row may have been
                // disabled by a previous item.
                if (item.devStatus != null && item.devStatus.volum_control == 1) {
                    if (holder.volumeSeekBar != null) {
                        holder.volumeSeekBar.setEnabled(false);
                    }
                } else if (holder.volumeSeekBar != null) {
                    holder.volumeSeekBar.setEnabled(true);
                }
            }
            // The row's drag handle is whichever view currently has the id R.id.drag_handle. A
            // master with no slave after it gets that id. A master followed by a slave renames it
            // to drag_handle_none. Recycled rows can move between these two cases, so the id has
            // to be swapped in both directions on every bind.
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
                        // The first child's params must be RelativeLayout.LayoutParams, which
                        // holds because the row root is the RelativeLayout stored in itemLayout.
                        // addRule keeps earlier rules, so these alignments stay on the view after
                        // it is recycled.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.drag_handle_none);
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.drag_handle_none);
                        childView.setLayoutParams(lp);
                    }
                }
            }
            break;
        case 1:
            // Under the new device list this slave row is only collapsed. None of the binding
            // below runs, and holder.uuid is left as it was.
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

                bindPlayInfo(holder, item, position);
                bindItemActions(holder, item, position);
                bindItemView(holder, item, nextItem, position);
                updateSelectionBackground(holder, item, nextItem);
                break;
            }
            break;
        case 2:
            bindItemActions(holder, item, position);
            // The repair card branch breaks out before bindViewHolder at 510. Only the plain
            // unknown-device row reaches that call.
            if (AppConfig.deviceRepairCard) {
                Drawable cornerDrawable = new GradientDrawable();
                ((GradientDrawable) cornerDrawable).setShape(GradientDrawable.RECTANGLE);
                ((GradientDrawable) cornerDrawable).setCornerRadius(
                        (float) ((int) WAApplication.appResources.getDimension(R.dimen.width_10)));
                ((GradientDrawable) cornerDrawable).setColor(ThemeColors.popupTextColor);
                // The card background is put on the first child, so the repair layout needs at
                // least one child under the row root.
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
                    // A null item or an online one shows green "Online". Only bOfflineDevice
                    // switches it to orange "Offline".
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
                    TouchUtils.setupLinkText(holder.statusText);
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
            // This keeps a reference to the most recently bound "Add device" hint view.
            titleView = vHinter;
            View sep = view.findViewById(R.id.vendrelease_first_sperator_a);

            // Solo mode: exactly one device and no slave in the list
            int deviceCount = UpnpDeviceManager.getInstance().getDeviceCount();
            boolean isSolo = false;
            if (deviceCount == 1) {
                // This holds the list's monitor while iterating. It only prevents
                // ConcurrentModificationException if every writer to items synchronizes on the
                // same list object. Every element's pendSlave must be non-null here.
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
                // INVISIBLE keeps the separator's space when the hint is empty. The dark style
                // instead uses GONE and removes it.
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
                // Solo-only mode without the multiroom hint blanks the hint even in multi mode.
                // This is the same condition that suppresses the dialog at 321.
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
            // Tip rows of type 5 require item.devStatus to be non-null, because rssi is read from
            // it directly.
            NetworkUtils3.showWifiStrength(item.devStatus.rssi, s, holder.statusView, holder.tipsSubtitleText);
            if (holder.closeIcon != null) {
                holder.closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is re-created on every bind. It therefore always removes
                        // the tip for the item currently shown, even in a recycled row.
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
            bindPlayInfo(holder, item, position);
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
            // This matches case 0. The break inside the first branch skips the realignment that
            // applies only when a slave follows.
            if (item.pendSlave.equals("master")) {
                View dragView;
                if (nextItem == null || !nextItem.pendSlave.equals("slave")) {
                    dragView = view.findViewById(R.id.drag_handle_none);
                    if (dragView != null) {
                        Logger2.log("MUZO-UI", "vDragHandle.setId(R.id.drag_handle) " + item.Name);
                        dragView.setId(R.id.drag_handle);
                    }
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
                            fragment.openRoamingPage(item.uuid);
                        }
                    });
                }
                String str2 = item.Name + " "
                        + ResourceUtils.getString("disconnects frequently from your router.");
                holder.statusView.setText(str2);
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
}
