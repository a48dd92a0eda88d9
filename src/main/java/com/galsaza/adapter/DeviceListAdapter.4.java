package com.galsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Process;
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
import com.zentalia.lpmdpkit.utils.TextConvertUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.GetNetWorkItems;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.SpotifyUtils;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.dlg.AlexaGroupSpeakersDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import app.device.DeviceHelper;
import app.resources3.ResourceUtils;
import audio.SourceTypeUtils;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceListAdapter extends BaseListAdapter {
    /**
     * Created during class initialisation, so it posts to the looper of the thread that first
     * loads this class.
     */
    static Handler mainHandler = new Handler();
    public Context context;
    public List items = new ArrayList();
    private String currentLabel = "";
    private int selectedIndex = 0;
    private boolean autoRefresh = true;
    public FragMenuContentRT fragment;
    private TextView titleView;
    Drawable iconDrawable;
    Drawable backgroundDrawable;
    private boolean busy = false;
    boolean checkedState = false;
    private int lastPosition = 0;
    GradientDrawable activeTint = null;

    private Drawable fallbackIcon = null;

    public final class ViewHolder {
        public TextView titleView;
        public ImageView deviceIcon;
        public RelativeLayout topLayout;
        public LinearLayout bottomLayout;
        public TextView statusText;
        public View divider;
        public TextView channelLabel;
        public ImageView statusIcon;
        public LinearLayout groupLayout;
        public TextView badgeText;
        public TextView bitrateText;
        public ImageView groupIcon;
        public RelativeLayout actionLayout;
        public ImageView rightIcon;
        public RelativeLayout actionLayout2;
        public ImageView arrowIcon3;
        public String uuid;
        public RelativeLayout itemLayout;
        public RelativeLayout contentLayout;
        public ImageView albumArt;
        public TextView nameView;
        public Button actionButton;
        public TextView subtitleText;
        public TextView albumTitle;
        public TextView artistName;
        public RelativeLayout volumeLayout;
        public ImageView iconView;
        public ImageView checkIcon;
        public SeekBar volumeSeekBar;
        public SwipeLayout swipeLayout;
        public TextView volumeText;
        public TextView detailText;
        public ImageView volumeIcon;
        public ImageView leftIcon;
        public ImageView dotIcon;
        public View topDivider;
        public View bottomDivider;
        public ImageView arrowIcon;
        public TextView batteryPercent;
        public ImageView batteryIcon;
        public TextView detailLink;
        public ImageView arrowIcon2;
    }

    /**
     * Splits the given slaves off the master and joins the given devices to it, then polls every 3
     * s until both lists drain or 45 s pass. Both lists must be non-null even though the flags
     * above tolerate null. The task removes entries from the caller's own lists.
     */
    private void syncMultiRoomGroup(final DeviceItem itemMaster, final List slaveList, final List connectList) {
        // Captured up front for the same reason. A non-empty join list means the group speakers
        // dialog is shown once the switch succeeds.
        final boolean showDialog1 = connectList != null && connectList.size() > 0;
        final List<DeviceItem> mSlaveList = WASlaveListDeviceManager.getInstance().getRelatedDevices(itemMaster.uuid);
        // Computed before any list is changed, because the polling task removes entries as each
        // device settles. True only when nothing is to join and every current slave of the master
        // is being removed.
        final boolean deviceConfig = (connectList == null || connectList.size() == 0)
                && slaveList != null && mSlaveList != null && slaveList.size() == mSlaveList.size();
        if (!slaveList.isEmpty()) {
            for (int i = 0; i < slaveList.size(); i++) {
                // Set on each exit and cleared by any successful password callback. It stays true
                // at the end only if no join was started, which selects the single-room success
                // message.
                checkedState = true;
                DeviceItem mDeviceItem = (DeviceItem) slaveList.get(i);
                // No callback is passed; completion is found by the polling task below, not
                // reported here.
                DeviceGroupActions.exitGroup(itemMaster, mDeviceItem.IP, null);
            }
        }

        if (!connectList.isEmpty()) {
            for (int i = 0; i < connectList.size(); i++) {
                final DeviceItem mDeviceItem = (DeviceItem) connectList.get(i);
                // Fetches the master's network credentials before each join. A failure is ignored,
                // so that device stays in the join list until the timeout.
                DeviceGroupActions.getDevicePwdAndSecuremode(itemMaster, new DeviceGroupActions.PasswordCallback() {
                    @Override
                    public void onNetworkItems(GetNetWorkItems response) {
                        // Credentials are copied to the master only when at least one of them is
                        // present, so an empty reply keeps the previous values.
                        if (!TextUtils.isEmpty(response.secureMode) || !TextUtils.isEmpty(response.pwd)) {
                            itemMaster.devStatus.psk = response.pwd;
                            itemMaster.devStatus.securemode = response.secureMode;
                        }
                        checkedState = false;
                        if (mDeviceItem.pendSlave.equals("slave")) {
                            // A device marked "slave" joins through the device named by its Router
                            // uuid. If that device is not known, nothing is sent and the entry
                            // waits for the timeout.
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

        // Runs on the timer's own thread: first check after 3 s, then every 3 s. With a 45000 ms
        // limit that is about 15 checks before giving up.
        timer.schedule(new TimerTask() {
            public void run() {
                long end = System.currentTimeMillis();
                // Timeout path. It clears the switching flag, hides the loading view, shows the
                // timeout tip and stops the timer, so it runs at most once.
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
                    // Both lists empty means every device settled. Both end paths reset
                    // isSwitchingGroup and cancel the timer.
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


                        if (showDialog1) {
                            // The dialog is built on mainHandler's thread, not on the timer
                            // thread.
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
                            // Walks backwards so remove(i) does not shift entries not yet visited.
                            for (int i = slaveList.size() - 1; i >= 0; i--) {
                                DeviceItem mDeviceItem = (DeviceItem) slaveList.get(i);
                                // An exited device counts as done once it is listed again by uuid
                                // in UpnpDeviceManager.
                                if (UpnpDeviceManager.getInstance().getDeviceItemByUuid(mDeviceItem.uuid) != null) {
                                    slaveList.remove(i);
                                }
                            }
                        }
                        if (!connectList.isEmpty()) {
                            for (int i = connectList.size() - 1; i >= 0; i--) {
                                DeviceItem mDeviceItem = (DeviceItem) connectList.get(i);
                                DeviceItem deviceItemByUuid = WASlaveListDeviceManager.getInstance().getDeviceByUuid(mDeviceItem.uuid);
                                // A joined device counts as done once the slave manager reports it
                                // with a Router matching the master uuid.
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
     * Binds one row. Slave rows get a background chosen from network state and mask flags, then
     * the label, then the shared device binding.
     */
    private void bindItemView(ViewHolder holder, final DeviceItem item, DeviceItem groupItem, int p) {
        holder.uuid = item.uuid;


        //If the device is slave mode then change bg.
        if (holder.itemLayout != null && item.pendSlave.equals("slave")) {
            // Without network, the look depends only on whether a group item was passed; the mask
            // flags are not consulted.
            if (WAApplication.instance.isNoNetwork) {
                if (groupItem != null) {
                    setSlaveBackground(item, groupItem, holder);
                } else {
                    holder.itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                }
            } else{
                // A masked slave paints the inner child of the row's first child, not the first
                // child itself.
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
                        // A pendMask other than "mask" or "unmask" leaves the background
                        // unchanged.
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
            // A blank name falls back to the SSID. Slaves show their raw name; other devices
            // prefer an alias keyed by uuid, if set.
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
     * Loads the tinted drawable once. If the lookup returns null, the next call tries again.
     */
    private void loadVaroBackground() {
        if (fallbackIcon != null) {
            return;
        }
        fallbackIcon = ResourceUtils.getTintedDrawable("global_012_varo", ThemeColors.themeColor);
    }

    /**
     * The context must be a MusicContentPagersActivity. The work runs off the UI thread so the
     * sleeps and waits below do not block the UI.
     */
    private void sendRefreshBroadcasts(final DeviceItem targetItem, final boolean sendRefreshObserver) {
        final MusicContentPagersActivity activity = (MusicContentPagersActivity) this.context;
        new Thread(new Runnable() {
            public void run() {
                // 10 is Android's background thread priority.
                Process.setThreadPriority(10);

                int delaySendIbDirect = 10;
                // In the old list, a collapsed panel is expanded first. The 220 ms pauses either
                // side give the expand broadcast time to take effect.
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
                    // Polls every 100 ms with no upper limit. The broadcasts below wait until the
                    // panel has finished opening.
                    while (FragMenuContentCT.panelOpenPending) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                // Delay in ms before the UI broadcasts: 1 for the new list, 10 for the old one.
                int delaySend = AppConfig.isNewDeviceList ? 1 : delaySendIbDirect;

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The action strings must match the receivers exactly, including the
                        // trailing spaces on the last three.
                        activity.sendBroadcast(new Intent("ct header alias"));
                        activity.sendBroadcast(new Intent("play status update"));

                        activity.sendBroadcast(new Intent("album info update "));
                        activity.sendBroadcast(new Intent("album cover update "));

                        if (AppConfig.isNewDeviceList) {
                            activity.sendBroadcast(new Intent("tick time update "));
                        }
                    }
                }, delaySend);

                // Fires from this background thread and may run before the delayed broadcasts are
                // delivered.
                if (sendRefreshObserver) {
                    RightFragObservable.getInstance().notifyRefresh();
                }

                // The old list closes the slide menu after refreshing.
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
        // Rows whose layout has no group container get no operate view.
        if (holder.groupLayout == null) return;

        // Inflated without a parent, so layout_* attributes on the layout's root are ignored. Each
        // call appends another view; nothing here removes earlier ones.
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
     * Fills title, subtitle and artwork for the current track. For external inputs with no title,
     * it substitutes a source label.
     */
    private void bindPlayInfo(ViewHolder holder, DeviceItem item) {
        String title = holder.albumTitle.getText().toString();
        // Selected so a long title can scroll. Text is only reset when it changed, so an unchanged
        // title does not restart the scrolling.
        holder.albumTitle.setSelected(true);
        if (title == null || !title.equals(((AlbumInfo) item.devInfoExt.albumInfo).title)) {
            holder.albumTitle.setText(((AlbumInfo) item.devInfoExt.albumInfo).title);
        }
        String trackSource = item.devInfoExt.getDlnaTrackSource();
        String subtitle = item.devInfoExt.albumInfo.artist;
        if (SourceTypeUtils.isTuneInSource(trackSource)) {
            // For the TuneIn source, the artist is replaced by the TuneIn label only when the
            // phone language is Chinese.
            if (UserPhoneInfo.isLanguageZH()) {
                subtitle = ResourceUtils.getString("content_TuneIn");
            }
        } else if (SourceTypeUtils.isTuneInRadio(trackSource)) {
            subtitle = item.devInfoExt.albumInfo.subtitle;
            if (TextUtils.isEmpty(subtitle)) {
                subtitle = ResourceUtils.getString("content_TuneIn");
            }
        } else if (item.devInfoExt.isSpotifyPlay()) {
            // Shows "artist - album". With both empty this gives " - ", which trims to "-" and is
            // cleared to "".
            subtitle = item.devInfoExt.albumInfo.artist + " - " + SpotifyUtils.getAlbumName(item.devInfoExt);
            if (subtitle.trim().equals("-")) {
                subtitle = "";

            }
        }

        title = holder.artistName.getText().toString();
        holder.artistName.setSelected(true);
        if (title == null || !title.equals(subtitle)) {
            // Conversion is applied only when the text differs from what is shown, so an unchanged
            // subtitle is never re-converted.
            if (AppConfig.convertArtistText) {
                subtitle = TextConvertUtils.convert(subtitle);
            }
            holder.artistName.setText(subtitle);
        }

        // Nothing to show. The new list shows a placeholder and hides the volume row; the old list
        // shows blank text. Either way the artwork resets to the default image.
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


            // Line-in and Bluetooth also call reloadIfStale.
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
            // Optical inputs leave the volume row's visibility as set earlier in this method.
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
            // Here a title of only whitespace also counts as empty.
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
                // Short names shows "USB" instead of the full label.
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
                String hdmi = ResourceUtils.getString("HDMI");
                // With short names the label is "I2S"; otherwise TV projects show "TV" and others
                // the HDMI string.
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

        else if (playingMedium.equalsIgnoreCase("CO_AXIAL")) {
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

}
