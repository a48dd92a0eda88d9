/*
 * Runs the setup step that sends Wi-Fi credentials to a new speaker and then waits for it to
 * appear on the network. After the activity is created, a background thread starts
 * SmartLinkManager with the activity's current SSID and begins EASYLINK SSDP searches once a
 * second. Devices found are reported to UpnpManager, which calls update() on this fragment because
 * onCreate registered it as an observer. The first DEVICE_ON_LINE notification stops the sending
 * and posts checkDeviceOnline. That method polls every 2 seconds until the device is listed under
 * the same uuid and IP, then moves to the success step. Timeouts move to the retry step, and the
 * cancelled flag set by the back button suppresses these step changes.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidwiimusdk.library.smartlinkver2.NotifyType;
import com.androidwiimusdk.library.smartlinkver2.SmartLinkListener;
import com.androidwiimusdk.library.smartlinkver2.SmartLinkManager;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.UpnpManager;
import org.teleal.cling.model.message.header.EASYLINKHeader;

import logging.Logger2;

import nc.SpeakerConfigurator;

import ezlink.EzLinkTimeouts;

import app.resources3.ResourceUtils;

import storage.PasswordStore;

@SuppressWarnings(value = {"all"})
public class FragEasyNewLinkConfig extends FragEasyNewLinkBackBase implements Observer {
    // Root view cached across onCreateView calls, so the same view is reused rather than inflated
    // again.
    private View v = null;
    private AnimationDrawable waitingAnimator = null;
    // Set by onClickPrev and cleared in initView; while true, onLinkSuccess, notifyRetry,
    // notifyRetryIfAttached and checkDeviceOnline return early.
    private boolean cancelled = false;
    private String wifiName = null;

    private TextView failText;
    private Context activity;

    private PasswordStore helper = null;

    private IntentFilter wifiStateChangeFilter;
    private ImageView statusImage;

    Handler handler = new Handler();

    private TextView txtOne = null;
    private TextView txtTwo = null;
    private ImageView imageOne = null;

    private Resources res = null;
    // Static, so one manager is shared by all instances; initView stops any earlier one before
    // creating a new one.
    public static SmartLinkManager smartLink;

    private Timer checkDeviceTimer = null;

    // Reacts only to WIFI_STATE_ENABLED, refreshing wifiName from the current connection; a
    // missing extra yields 0, which falls to the default branch.
    private BroadcastReceiver wifiStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }

            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiInfo wInfo = NetworkUtils3.getWifiInfo();
                    if (wInfo == null) {
                        return;
                    }
                    wifiName = wInfo.getSSID();
                    break;
                default:
                    break;
            }

        }
    };

    // Makes sure only the first DEVICE_ON_LINE notification is acted on; it is reset to false each
    // time sending starts.
    private AtomicBoolean deviceOnLine = new AtomicBoolean(false);

    Timer sendEasyLinkTimer = null;
    // Start time of the current sending round; checkEasyLinkTimeout measures MAX_DURATION from it.
    long startedEasyLinkTime = 0;
    long lastEasyLinkTime = 0;



    // Runs on the plain thread started by startEasyLinkThread; cancelling any earlier timer first
    // keeps only one search timer running.
    final Runnable wifiSmartLinkThread = new Runnable() {
        @Override
        public void run() {
            if (sendEasyLinkTimer != null) {
                sendEasyLinkTimer.cancel();
            }

            Logger2.debug("EZLINK", "开始发 ssdp:easylink");
            sendEasyLinkHeader();
            startedEasyLinkTime = System.currentTimeMillis();
            sendEasyLinkTimer = new Timer();
            // The first tick runs at once and then once every 1000 ms; each tick either sends the
            // header again or ends the sending on timeout.
            sendEasyLinkTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    checkEasyLinkTimeout();
                }
            }, 0, 1000);
            deviceOnLine.set(false);
            // The host activity must be a LinkDeviceAddActivity, which supplies the SSID passed to
            // start.
            String ssid = ((LinkDeviceAddActivity)getActivity()).getCurrentSsid();
            smartLink.setProductType(ProductType.MAINMUZO);
            // Found devices go to UpnpManager, which notifies its observers, including this
            // fragment through update().
            smartLink.setListener(new SmartLinkListener() {
                @Override
                public void onDeviceFound(final Map map) {
                    UpnpManager.getInstance().reportDeviceOnline(map);
                }
            });
            Logger2.debug("EZLINK", "开始发密码");
            smartLink.start(ssid);
        }
    };

    // A message with what 0 shows the failure image and text. A message with what 1 shows the
    // success image and, 1 second later, finishes the other activities and opens
    // MusicContentPagersActivity in this one's place.
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (waitingAnimator != null) {
                    waitingAnimator.stop();
                }
                statusImage.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
                failText.setVisibility(View.VISIBLE);
            } else if (msg.what == 1) {
                statusImage.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityStack.getInstance().finishAllExcept(getActivity());
                        Intent intent = new Intent(getActivity(), MusicContentPagersActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }, 1000);
            }
        }
    };

    // The device uuid with the "uuid:" prefix ensured; it is read later by the property callback.
    String deviceUuid = "";

    // Called by each 1-second tick. Once the time since startedEasyLinkTime passes
    // EzLinkTimeouts.MAX_DURATION, it restores the normal UPnP search, stops sending, shows the
    // connect-fail tip and goes to retry; before that, it sends the EASYLINK header again.
    private void checkEasyLinkTimeout() {
        if (System.currentTimeMillis() - startedEasyLinkTime > EzLinkTimeouts.MAX_DURATION) {
            Logger2.debug("EZLINK", "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            WAApplication.instance.upnpManager.executeUpnpSearch();
            stopSmartLink();
            if (getActivity() != null) {
                String msg = ResourceUtils.getString("adddevice__connect_fail");
                WAApplication.instance.showDialogTip(getActivity(), true, msg);
            }

            notifyRetryIfAttached();
        } else {
            sendEasyLinkHeader();
        }
    }

    // Does nothing while the application has no UPnP service.
    private void sendEasyLinkHeader() {
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        if (upnpService != null) {
            EASYLINKHeader header = new EASYLINKHeader();
            upnpService.getControlPoint().search(header);
        }
    }

    // Removes the observer first, so later notifications no longer reach update(), then cancels
    // the search timer and stops and releases smartLink. The static reference itself is left set.
    private void stopSmartLink() {
        UpnpManager.getInstance().deleteObserver(this);
        if (sendEasyLinkTimer != null) {
            sendEasyLinkTimer.cancel();
        }
        if (smartLink != null) {
            smartLink.stop();
            smartLink.stopSending();
            smartLink.clearCallbacks();
            smartLink.release();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so the cached root is detached from its old container
        // before being returned again.
        if (v == null) {
            v = inflater.inflate(R.layout.frag_new_link_config, null);
        } else {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }

        // initView must run first because it assigns the fields and labels the later steps use.
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(v);
        return v;
    }

    // Hands the found device to the activity and shows the success step, unless the user has gone
    // back.
    private void onLinkSuccess(DeviceItem device) {
        if (cancelled)
            return;
        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_SUCCESS);
    }

    // Posts the check to the handler created with this fragment. If it throws, the code shows the
    // success tip and opens the music content instead of reporting failure.
    private void startDeviceCheck(final String ip, final String uuid, String securityMode) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    checkDeviceOnline(uuid, ip, securityMode);
                } catch (Exception e) {
                    e.printStackTrace();

                    if (getActivity() != null) {
                        String msg = ResourceUtils.getString("adddevice_Success");
                        WAApplication.instance.showDialogTip(getActivity(), true, msg);

                        ((LinkDeviceAddActivity) getActivity()).openMusicContent();
                    }
                }
            }
        };

        handler.post(r);
    }

    private void notifyRetry() {
        if (cancelled)
            return;
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_RETRY);
    }

    // Also checks that the fragment is attached to a LinkDeviceAddActivity, because this is called
    // from the timer thread.
    private void notifyRetryIfAttached() {
        if (cancelled)
            return;
        if (getActivity() == null)
            return;
        if (getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_RETRY);
        }
    }

    // Normalizes the uuid: "abc" becomes "uuid:abc", while "uuid:abc" is kept as is.
    private void checkDeviceOnline(final String uuid, final String ip, String securityMode) {
        if (cancelled)
            return;
        Logger2.debug("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   " + uuid);
        WAApplication.instance.upnpManager.executeUpnpSearch();

        if (!uuid.contains("uuid:"))
            deviceUuid = "uuid:" + uuid;
        else
            deviceUuid = uuid;

        // On success, builds a master DeviceItem from the fetched properties and adds it to the
        // device manager, so the device can be listed before the normal UPnP search finds it;
        // failure is ignored.
        DeviceSettingAction.fetchDevicePropertyByScheme(ip, securityMode, new DeviceSettingAction.PropertyCallback() {

            @Override
            public void onFailure(Throwable error) {

            }

            @Override
            public void onSuccess(String arg0, DeviceProperty devStatus) {
                DeviceItem mDeviceItem = new DeviceItem();
                mDeviceItem.uuid = deviceUuid;
                mDeviceItem.IP = ip;
                mDeviceItem.pendSlave = "master";
                mDeviceItem.devStatus = devStatus;
                mDeviceItem.ssidName = devStatus.ssid;
                mDeviceItem.Name = devStatus.DeviceName;
                mDeviceItem.devInfoExt.upnp_version = Integer.parseInt(devStatus.upnp_version);

                Logger2.debug("EZLINK", "设备直接上线, create deviceitem 添加到列表 ");
                WAApplication.deviceManager.updateDevice(mDeviceItem);

            }

        });


        // Polls from time 0 every 2000 ms. Elapsed time must exceed 40000 ms, so the tick at 40 s
        // still checks and the tick at about 42 s goes to retry.
        final long startedTime = System.currentTimeMillis();
        checkDeviceTimer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startedTime > 40000L) {
                    Logger2.debug("EZLINK", "MAX_CHECKING_DURATION  超时");
                    if (checkDeviceTimer != null)
                        checkDeviceTimer.cancel();
                    notifyRetry();
                    return;
                }

                String uuidnew = uuid;
                if (!uuid.contains("uuid:"))
                    uuidnew = "uuid:" + uuid;

                DeviceItem currentItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuidnew);

                // Both uuid and IP must match, so an entry still listed under an earlier IP does
                // not count as online.
                if (currentItem != null && currentItem.IP.equals(ip)) {
                    Logger2.debug("EZLINK", "设备上线了 connected  " + currentItem.ssidName);
                    if (checkDeviceTimer != null)
                        checkDeviceTimer.cancel();

                    onLinkSuccess(currentItem);
                }
                // Every tick that does not time out triggers a fresh UPnP search, so the device
                // list can pick up the speaker.
                WAApplication.instance.upnpManager.executeUpnpSearch();
            }
        };

        checkDeviceTimer.scheduleAtFixedRate(timerTask, 0, 2000);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts sending here, because the runnable needs getActivity to be non-null to read the
        // SSID.
        startEasyLinkThread();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On Android 14 and later, the export flag is passed explicitly when registering.
        if (AndroidVersion.instance.isAndroid14OrLater()) {
            getActivity().registerReceiver(wifiStateChangeReceiver, wifiStateChangeFilter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(wifiStateChangeReceiver, wifiStateChangeFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so each register is paired with one
        // unregister.
        getActivity().unregisterReceiver(wifiStateChangeReceiver);
    }

    @Override
    public void onDestroy() {
        // Tears down everything that can outlive the fragment: the observer link, the static
        // smartLink (stopped and cleared) and both timers.
        UpnpManager.getInstance().deleteObserver(this);

        if (smartLink != null) {
            smartLink.stop();
            smartLink = null;
        }

        if (sendEasyLinkTimer != null) {
            sendEasyLinkTimer.cancel();
        }

        if (checkDeviceTimer != null) {
            checkDeviceTimer.cancel();
        }

        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (waitingAnimator != null) {
            waitingAnimator.stop();
            waitingAnimator = null;
            System.gc();
        }
    }

    public void initUtils() {
        initExtra();
        updateTheme();
    }

    private void initExtra() {

    }

    public void updateTheme() {

    }

    public void initView() {
        // Cleared here so a fragment that was recreated after going back can change steps again.
        cancelled = false;
        res = WAApplication.instance.getResources();
        txtOne = (TextView) v.findViewById(R.id.vtxt11);
        txtTwo = (TextView) v.findViewById(R.id.vtxt12);
        imageOne = (ImageView) v.findViewById(R.id.vimg21);

        setPrevTitle(v, ResourceUtils.formatText(ResourceUtils.getString("adddevice_BACK")));
        setNextTitle(v, ResourceUtils.getString("adddevice_Next"));
        setHeaderTitle(v, ResourceUtils.formatText(ResourceUtils.getString("adddevice_Please_wait")));
        // Hides next but keeps its space, because this step waits rather than advancing on a tap.
        showNextViewInVisible(v, false);
        showHeaderTitleView(v, true);

        WifiInfo info = NetworkUtils3.getWifiInfo();
        if (info != null) {
            wifiName = info.getSSID();
        }
        if (smartLink != null) {
            smartLink.stop();
            smartLink = null;
        }
        smartLink = new SmartLinkManager(getActivity());

    }

    public void bindSlots() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        wifiStateChangeFilter = new IntentFilter();
        wifiStateChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        UpnpManager.getInstance().addObserver(this);
        helper = new PasswordStore(getActivity());
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // Set before stopping, so timer callbacks that are still pending do not change the step
        // after the user has gone back.
        cancelled = true;
        if (sendEasyLinkTimer != null)
            sendEasyLinkTimer.cancel();
        if (smartLink != null) {
            smartLink.stop();
            smartLink = null;
        }
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_WPS);
    }

    // Runs the sending runnable off the main thread.
    private void startEasyLinkThread() {
        new Thread(wifiSmartLinkThread).start();
    }

    // Synchronized together with the deviceOnLine check, so overlapping notifications act only
    // once. The device map supplies UUID, IP and SECURITY_MODE, and the security mode is saved per
    // IP before the online check starts.
    @Override
    public synchronized void update(Observable observable, Object data) {
        if (data instanceof UpnpManager.DeviceNotification) {

            UpnpManager.DeviceNotification event = (UpnpManager.DeviceNotification) data;
            com.androidwiimusdk.library.smartlinkver2.NotifyType state = event.getType();
            boolean connected = deviceOnLine.get();
            if (state == com.androidwiimusdk.library.smartlinkver2.NotifyType.DEVICE_ON_LINE && !connected) {
                Logger2.info("EZLINK", "Device on line success");
                deviceOnLine.set(true);
                stopSmartLink();

                Map<?, ?> deviceInfo = event.getDeviceInfo();
                final String uuid = (String) deviceInfo.get("UUID");
                final String ip = (String) deviceInfo.get("IP");
                final String securityMode = deviceInfo.get("SECURITY_MODE").toString();
                SpeakerConfigurator.saveSecurityMode(ip,securityMode);
                startDeviceCheck(ip, uuid, securityMode);
            }
        }
    }

}
