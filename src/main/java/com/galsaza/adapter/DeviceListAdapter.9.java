package com.galsaza.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.LocalSharedPreferenceUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.errordevice.ErrorDeviceManager;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.utils.CurrentQueueUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import com.zentalia.mrm.MrmUtils;
import app.device.DeviceHelper;
import feature.DeviceFeatureChecker;
import app.tunein.TuneInActions;
import app.playback.StreamServiceManager;
import localdevice.LocalDeviceRegistry;
import v4.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import config.AppConfig;

public class DeviceListAdapter extends BaseImageAdapter
{
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that first
     * loads this class.
     */
    static Handler mainHandler = new Handler();
    public Context context;
    public List<DeviceItem> items = new ArrayList<>();
    private boolean autoRefresh = true;

    public void selectDevice(final DeviceItem gi, boolean b1, boolean b2)
    {
        final MusicContentPagersActivity activity = (MusicContentPagersActivity) this.context;
        // Must be read before currentDevice is reassigned below. Read afterwards, the two names
        // would always match.
        boolean sameDevice = WAApplication.instance.currentDevice != null
                && DeviceHelper.getInstance().isSameDeviceName(gi.uuid, WAApplication.instance.currentDevice.uuid);

        // The first selection is always handled as a change of device
        if (this.autoRefresh) {
            this.autoRefresh = false;
            sameDevice = false;
        }

        // Precedence: disablePageScroll wins, then a first app run, then enablePageScroll. Any
        // other case leaves left and right scrolling off.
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

        WAApplication.instance.currentDevice = gi;
        WAApplication.instance.currentName = gi.uuid;
        MenuSlideModel.getInstance().setUuid(gi.uuid);
        ((MusicContentPagersActivity) this.context).onDeviceSelected();

        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice != null) {
            LocalSharedPreferenceUtil.setSelectedDevice(currentDevice.uuid);
        }

        DeviceItem deviceItem2 = WAApplication.instance.currentDevice;
        if (deviceItem2 != null) {
            DeviceInfoExt ext = deviceItem2.devInfoExt;
            if (ext != null) {
                ext.onMetadataChange();

                // A playing or paused device opens the playing page only when b1 is set. Otherwise
                // the empty page opens when b2 is set. Both pages also need page scrolling
                // enabled.
                if (deviceItem2.devInfoExt.isStatusPlayingOrPaused()) {
                    if (b1 && RUDY_ViewPagerCompat.bScrollLeftRight) {
                        activity.showPlayingPage(true);
                    }
                } else if (b2 && RUDY_ViewPagerCompat.bScrollLeftRight) {
                    activity.showEmptyPage(true);
                    // The empty page is refreshed again 80 ms after it is shown, through the
                    // shared main handler.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null)
                                activity.refreshEmptyPage(true);
                        }
                    }, 80L);
                }

                sendRefreshBroadcasts(gi, b2);
                // Custom URLs are allowed whenever presets are ignored or the device fails the
                // feature check.
                TuneInActions.customUrlEnabled =
                        AppConfig.ignorePresets || !DeviceFeatureChecker.INSTANCE.isSupported(WAApplication.instance.currentDevice);

                DeviceItem currentDevice2 = WAApplication.instance.currentDevice;
                if (currentDevice2 != null) {
                    DeviceProperty ds = currentDevice2.devStatus;
                    if (ds != null) {
                        // Presets are hidden when preset_key is zero or negative, or when presets
                        // are ignored. With no devStatus the previous value stays.
                        AppContext.hidePresets = ds.preset_key <= 0 || AppConfig.ignorePresets;
                    }
                }

                // The stream service start and the queue reset below run only on a change of
                // device, which includes the very first selection.
                if (AppConfig.streamServiceEnabled && !sameDevice) {
                    DeviceItem wg = WAApplication.instance.currentDevice;
                    if (wg != null) {
                        StreamServiceManager.INSTANCE.onDeviceReady(wg);
                    }
                }

                if (!sameDevice) {
                    DeviceItem wg = WAApplication.instance.currentDevice;
                    if (wg != null) {
                        CurrentQueueUtils.CurrentQueueHolder.getInstance().reset();
                    }
                }

                if (!sameDevice) {
                    DeviceItem wg = WAApplication.instance.currentDevice;
                }
            }
        }
    }

    public void onDeviceClick(DeviceItem device) {
        if (device == null) {
            return;
        }

        DeviceItem gi = UpnpDeviceManager.getInstance().getDevice(device.uuid);
        if (gi == null) {
            return;
        }

        // These guards run in order: device missing from the manager, device still loading, then a
        // backup error handled by handleBackupError. Any of them drops the click.
        if (gi.needLoading) {
            return;
        }

        if (this.handleBackupError(gi)) {
            return;
        }

        // Clicking the device that is already selected only resends the refresh broadcasts.
        // Selection state and the scroll flag stay as they are.
        if (WAApplication.instance.currentDevice != null
                && DeviceHelper.getInstance().isSameDeviceName(
                        gi.uuid, WAApplication.instance.currentDevice.uuid)) {
            sendRefreshBroadcasts(gi, true);
            return;
        }

        // Same precedence as in selectDevice, which recomputes the flag itself before using it.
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

    public void setDeviceList(List<DeviceItem> groups) {
        // A null list leaves the adapter empty.
        this.items.clear();
        if (groups != null) {
            this.items.addAll(groups);
        }
        this.notifyDataSetChanged();
    }

    public List<DeviceItem> buildDisplayList() {
        List<DeviceItem> groupedDevices = new ArrayList<>();
        // The finally block releases this lock even if grouping or sorting throws.
        UpnpDeviceManager.getInstance().lock();

        try {
            if (WAApplication.instance.isNoNetwork) {
                groupedDevices = this.groupByMaster(
                        UpnpDeviceManager.getInstance().getMasterDevices(),
                        new ArrayList<>(WASlaveListDeviceManager.getInstance().getSlaveDevices()));
            } else {
                groupedDevices = this.sortByMasterSlave(
                        UpnpDeviceManager.getInstance().getDevices());
            }

            // The local registry replaces the discovered list only after the network check and
            // only when it holds devices. Error devices are then appended to whichever list
            // remains.
            if (AppConfig.useLocalDeviceRegistry) {
                if (WAApplication.isNetworkChecked) {
                    if (LocalDeviceRegistry.getInstance().hasDevices()) {
                        groupedDevices.clear();
                        groupedDevices.addAll(LocalDeviceRegistry.getInstance().getDevices());
                    }
                }
            }

            if (AppConfig.showErrorDevices) {
                groupedDevices.addAll(ErrorDeviceManager.getInstance().getDevices());
            }

            // Placeholder rows at the end of the list
            groupedDevices.add(this.createPlaceholderItem("end release first uuid"));
            // Three placeholder rows in total, one first and two remaining, so even an empty
            // discovery yields a list of size 3.
            for (int i1 = 0; i1 < 2; i1++) {
                groupedDevices.add(this.createPlaceholderItem("end release remain uuid"));
            }
        } finally {
            UpnpDeviceManager.getInstance().unlock();
        }

        return groupedDevices;
    }

    public List<DeviceItem> sortDevices(List<DeviceItem> list) {
        if (WAApplication.instance.isNoNetwork) {
            return sortByGroupSize(list);
        } else {
            return arrangeByMaster(list);
        }
    }

    /**
     * Sorts both argument lists in place. Each master is followed by the devices matched to it.
     * Devices matching no master are left out, and a device matching several masters appears once
     * per master.
     */
    public synchronized List<DeviceItem> groupByMaster(List<DeviceItem> masterList, List<DeviceItem> allDevices) {
        // Masters with more slaves first, then by speaker name
        Collections.sort(masterList, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem a, DeviceItem b) {
                List<DeviceItem> sa = WASlaveListDeviceManager.getInstance().getSlaves(a.uuid);
                List<DeviceItem> sb = WASlaveListDeviceManager.getInstance().getSlaves(b.uuid);
                // Example: masters with 2, 0 and 1 slaves come out in the order 2, 1, 0.
                if ((sa != null && sa.size() > 0) || (sb != null && sb.size() > 0)) {
                    if (sb.size() != sa.size()) {
                        return sb.size() - sa.size();
                    }
                }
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
     * Output order is masters, then slaves, then slaves whose pendMask is "mask". Devices with any
     * other pendSlave value are dropped.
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
                // Masters are ordered by getUuidSuffixHash of their uuid, smallest first.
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


    public final class ViewHolder
    {
        public TextView badgeText;
        public TextView subtitleText;
        public TextView statusText;
        public TextView statusView;
        public TextView volumeText;
        public TextView bitrateText;
        public TextView channelLabel;
        public TextView nameView;
        public TextView detailText;
        public TextView albumTitle;
        public TextView artistName;
        public TextView albumView;
        public TextView batteryPercent;

        public ImageView batteryIcon;
        public ImageView dotIcon;
        public ImageView checkIcon;
        public ImageView volumeIcon;
        public ImageView statusIcon;
        public ImageView groupIcon;
        public ImageView arrowIcon;
        public ImageView albumArtView;
        public ImageView leftIcon;
        public ImageView rightIcon;
        public ImageView albumArt;
        public ImageView arrowIcon2;
        public ImageView arrowIcon3;
        public ImageView deviceIcon;

        public LinearLayout groupLayout;
        public LinearLayout bottomLayout;

        public RelativeLayout contentLayout;
        public SwipeLayout swipeLayout;
        public RelativeLayout topLayout;
        public RelativeLayout actionLayout;
        public RelativeLayout actionLayout2;
        public RelativeLayout volumeLayout;
        public RelativeLayout itemLayout;

        public Button actionButton;
        public SeekBar volumeSeekBar;

        public String uuid;

        public View topDivider;
        public View bottomDivider;
        public View divider;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so an id does not follow its device when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // getItemViewType must return values from 0 to 7 to stay within this count.
        return 8;
    }

    public interface ItemCallback
    {

    }
}
