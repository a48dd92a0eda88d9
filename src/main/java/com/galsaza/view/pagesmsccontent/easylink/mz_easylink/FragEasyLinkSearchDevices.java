/*
 * Shows the device-search screen of the add-device flow, and a background thread watches how many
 * master devices the UPnP manager holds. A Handler redraws the searching hint every 500 ms.
 * SearchThread polls every 750 ms and passes each count to showSearchResult, which posts its UI
 * changes back through that Handler and finishes the activity on the second poll that finds
 * devices. A broadcast receiver is registered in onCreate and removed in onDestroy, and it
 * switches the add and Wi-Fi settings controls as connectivity changes. The thread lives only
 * between onResume and onPause, so each resume starts with fresh counters.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import java.util.concurrent.atomic.AtomicInteger;

import app.resources3.ResourceUtils;

import config.AppConfig;

public class FragEasyLinkSearchDevices extends FragDirectLinkBase {
    private TextView deviceStatusText;
    private Button addDeviceButton;
    private TextView searchResultsText;
    private Button wifiSettingButton;
    private View rootView = null;
    private TextView searchHintText = null;
    private TextView noInternetText;
    private String searchingMessage = null;
    private RelativeLayout container = null;
    private TextView hintView = null;
    private TextView statusView = null;

    private Button backButton;
    private TextView infoText = null;
    private ImageView iconView = null;
    private SearchThread searchThread = null;
    /**
     * Self-rescheduling ticker. Each message sets the hint to the searching text followed by dots,
     * then re-sends itself 500 ms later with what cycling 0 to 5. initView starts it, and it keeps
     * running until onDestroyView clears the queue. showSearchResult also posts onto this handler,
     * so its view changes run on this handler's thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            String text = FragEasyLinkSearchDevices.this.searchingMessage + " \n";
            FragEasyLinkSearchDevices.this.searchHintText.setText(text + " ...");
            long delay = 500L;
            // Example: what 5 becomes 6 and resets to 0. The value never changes the text that is
            // shown.
            if (++what >= 6) {
                what = 0;
            }
            messageHandler.sendEmptyMessageDelayed(what, delay);
        }
    };
    private boolean receiverRegistered = false;
    /**
     * Maps the custom connected and disconnected actions onto updateConnectionState. On
     * disconnect, the Wi-Fi settings button is shown again after updateConnectionState has hidden
     * it.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected")) {
                FragEasyLinkSearchDevices.this.updateConnectionState(true);
            } else if (action.equals("wifi disconnected")) {
                FragEasyLinkSearchDevices.this.updateConnectionState(false);
                if (FragEasyLinkSearchDevices.this.wifiSettingButton != null) {
                    FragEasyLinkSearchDevices.this.wifiSettingButton.setVisibility(View.VISIBLE);
                    FragEasyLinkSearchDevices.this.setHintVisibility(View.VISIBLE);
                }
            }
            if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                intent.getIntExtra("wifi_state", 0);
            }
        }
    };

    private void prepareSearch() {
    }

    /**
     * Guarded by receiverRegistered so repeated calls register only once. The receiver is attached
     * to the host activity, so this needs getActivity() to be non-null, as it is when onCreate
     * runs.
     */
    private void registerWifiReceiver() {
        if (receiverRegistered == false) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // From Android 14 on, the overload that takes an export flag is used. Older releases
            // use the two-argument form.
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                getActivity().registerReceiver(wifiReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(wifiReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    /**
     * Counts the master devices currently known to the UpnpDeviceManager singleton. SearchThread
     * calls it off the UI thread.
     */
    private int getDeviceCount() {
        int count = UpnpDeviceManager.getInstance().getMasterDeviceItems().size();
        return count;
    }

    /**
     * true shows the add button and the status text. false makes them INVISIBLE, which keeps their
     * layout space. Both paths hide the Wi-Fi settings button, so a caller that wants it shown
     * must set it visible afterwards. Nothing happens until initView has found all three views.
     */
    private void updateConnectionState(boolean failByWifiConnection) {
        if ((this.addDeviceButton != null) && (this.deviceStatusText != null) && (this.wifiSettingButton != null)) {
            if (failByWifiConnection) {
                setHintVisibility(View.VISIBLE);

                addDeviceButton.setVisibility(View.VISIBLE);
                deviceStatusText.setVisibility(View.VISIBLE);
            } else {

                setHintVisibility(View.GONE);
                addDeviceButton.setVisibility(View.INVISIBLE);
                deviceStatusText.setVisibility(View.INVISIBLE);

            }

            this.wifiSettingButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The body runs on messageHandler, so views are touched only there. A non-zero count shows the
     * found text and may finish the activity. A zero count hides the text and, after enough empty
     * polls, reveals the add button.
     */
    private void showSearchResult(final int count, final boolean finishOnDone) {
        FragEasyLinkSearchDevices.this.messageHandler.post(new Runnable() {
            @Override
            public void run() {
                int cnt = count;
                // Each counter check below advances only on its own branch: reachedFoundLimit on
                // polls that find devices, reachedEmptyLimit on empty ones.
                if (cnt > 0) {
                    String str = ResourceUtils.getString("adddevice_Found____devices");
                    if (cnt == 1) {
                        str = ResourceUtils.getString("adddevice_Found____device");
                    }
                    FragEasyLinkSearchDevices.this.searchResultsText.setText(String.format(str, new Object[]{Integer.valueOf(cnt)}));
                    FragEasyLinkSearchDevices.this.searchResultsText.setVisibility(View.VISIBLE);
                    // On the first poll that finds devices, reachedFoundLimit returns false and
                    // only the count is shown. The next poll that finds devices returns true and
                    // finishes the activity.
                    if ((FragEasyLinkSearchDevices.this.searchThread != null) && (FragEasyLinkSearchDevices.this.searchThread.reachedFoundLimit()) && (FragEasyLinkSearchDevices.this.getActivity() != null)) {
                        FragEasyLinkSearchDevices.this.getActivity().finish();

                    }

                    if (finishOnDone) {
                        if (FragEasyLinkSearchDevices.this.getActivity() != null) {
                            FragEasyLinkSearchDevices.this.getActivity().finish();
                        }
                    }

                } else {
                    if (FragEasyLinkSearchDevices.this.searchThread != null) {

                        // Example: the first five empty polls leave the UI alone. From the sixth,
                        // about 4.5 s of empty results at 750 ms per poll, the text is cleared and
                        // the add button and status text are shown.
                        if (FragEasyLinkSearchDevices.this.searchThread.reachedEmptyLimit()) {
                            FragEasyLinkSearchDevices.this.searchResultsText.setText("");
                            FragEasyLinkSearchDevices.this.searchResultsText.setVisibility(View.INVISIBLE);

                            FragEasyLinkSearchDevices.this.updateConnectionState(true);
                            if (FragEasyLinkSearchDevices.this.noInternetText != null) {
                                FragEasyLinkSearchDevices.this.noInternetText.setText("");
                                FragEasyLinkSearchDevices.this.noInternetText.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        FragEasyLinkSearchDevices.this.searchResultsText.setText("");
                        FragEasyLinkSearchDevices.this.searchResultsText.setVisibility(View.INVISIBLE);
                    }
                    // A finishing call with no devices always ends with the add controls visible.
                    if (finishOnDone) {
                        FragEasyLinkSearchDevices.this.updateConnectionState(true);
                    }
                }
            }
        });

    }

    private void setHintVisibility(int state) {
    }

    /**
     * Unregisters only when the flag records a registration, because unregisterReceiver throws
     * IllegalArgumentException for a receiver it does not know.
     */
    private void unregisterWifiReceiver() {
        if (this.receiverRegistered) {
            getActivity().unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * Wires the step navigation, the add-device route, the Wi-Fi settings shortcut and the
     * optional back button. initView must run first, because this dereferences addDeviceButton and
     * wifiSettingButton.
     */
    public void bindSlots() {
        bindSlots4StepPrevNext(rootView);
        this.addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes in this order. WPS wins if it is enabled. Otherwise, with direct link
                // enabled, the phone being on the device AP and the selected device's netstat not
                // being 2 leads to network choice; failing that, it goes to the device list or to
                // single-device selection, depending on directDeviceListEnabled. With neither flag
                // set, it goes to the password step.
                if (AppConfig.wpsLinkEnabled) {
                    ((LinkDeviceAddActivity) FragEasyLinkSearchDevices.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);

                } else if (AppConfig.directLinkEnabled) {
                    DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                    boolean connectedToDeviceAp = NetworkUtils3.isConnectedToDeviceAp();
                    if (connectedToDeviceAp && selectedDevice != null && selectedDevice.devStatus.netstat != 2) {
                        ((LinkDeviceAddActivity) FragEasyLinkSearchDevices.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                    } else {
                        if (AppConfig.directDeviceListEnabled) {
                            ((LinkDeviceAddActivity) FragEasyLinkSearchDevices.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                        } else {
                            ((LinkDeviceAddActivity) FragEasyLinkSearchDevices.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                        }
                    }
                } else {
                    ((LinkDeviceAddActivity) FragEasyLinkSearchDevices.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }
            }
        });

        this.wifiSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi settings screen through its public action string.
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                FragEasyLinkSearchDevices.this.startActivity(intent);
            }
        });

        if (this.backButton != null) {
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }

    }

    public void initUtils() {
        updateTheme();
    }

    /**
     * Looks up the views, fills in their texts and starts the hint ticker. It runs on every
     * onCreateView, so a reused rootView gets its texts set again.
     */
    public void initView() {

        this.noInternetText = ((TextView) this.rootView.findViewById(R.id.txt_hint_dev_no_internet));
        this.searchHintText= (TextView) rootView.findViewById(R.id.txt_search_hint);
        deviceStatusText=(TextView)rootView.findViewById(R.id.txt_hint_dev_status);
        deviceStatusText.setVisibility(View.VISIBLE);
        this.addDeviceButton=(Button)rootView.findViewById(R.id.btn_dev_add);
        searchResultsText=(TextView)rootView.findViewById(R.id.txt_search_results);
        wifiSettingButton=(Button)rootView.findViewById(R.id.btn_dev_wifi_setting);
        this.searchingMessage = ResourceUtils.getString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
        addDeviceButton.setText(ResourceUtils.getString("adddevice_Add_Device"));
        wifiSettingButton.setText(ResourceUtils.getString("adddevice_Settings"));
        // getWifiInfo may return null, and its SSID may be null. Both cases leave ssid empty.
        // Otherwise the SSID, after WAApplication.stripQuotes, becomes the format argument of the
        // status text.
        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
        String ssid = "";
        if(wifiInfo!=null){
            ssid = wifiInfo.getSSID();
        }

        ssid = ssid!=null?WAApplication.stripQuotes(ssid):"";
        // The two localized strings are joined with a period before formatting, so the SSID fills
        // the placeholder in the combined text.
        String fmtDeviceStatus= String.format(ResourceUtils.getString("adddevice_Please_make_sure_your_device_is_powered_up")
                 + "."+ ResourceUtils.getString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo"),ssid);
        deviceStatusText.setText(fmtDeviceStatus);
        this.messageHandler.sendEmptyMessage(0);
        prepareSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated once, with no parent, and kept when the view is recreated.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_link_add, null);
        }
        // Order matters: initView sets the fields that bindSlots attaches listeners to, and
        // updateTheme in initUtils needs rootView.
        initView();
        bindSlots();
        initUtils();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending hint ticks and any posted showSearchResult runnables, so none of
        // them touch the destroyed views.
        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The thread sees the stop flag only after its current sleep and poll, so one more
        // showSearchResult may still be posted. Setting the field to null lets onResume start a
        // new thread with zeroed counters.
        if (this.searchThread != null) {
            this.searchThread.requestStop();
            this.searchThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.searchThread == null) {
            this.searchThread = new SearchThread();
            this.searchThread.start();
        }



        // Both branches hide the add controls first. When offline, the settings button is shown
        // afterwards; that has to come after updateConnectionState, because that call hides it.
        if(NetworkUtils3.isNetworkDisconnected()){
            updateConnectionState(false);
            wifiSettingButton.setVisibility(View.VISIBLE);
            setHintVisibility(View.VISIBLE);
        }else{

            updateConnectionState(false);
        }
    }

    /**
     * Uses the themed background drawable when the resource lookup finds one, and white otherwise.
     * Returns early while rootView is null.
     */
    public void updateTheme() {
        if (rootView == null) {
            return;
        }
        Drawable d = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_seachdevices_bg");
        if (d != null) {
            rootView.setBackgroundDrawable(d);
        } else {
            rootView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Background poller owned by the fragment. running is volatile, so the loop sees requestStop
     * when it is called from the UI thread.
     */
    class SearchThread extends Thread {
        private volatile boolean running = true;
        private long lastActiveTime = 0L;
        /**
         * Set to Long.MAX_VALUE, so now minus lastActiveTime cannot reach it in any real run and
         * the finishing branch in searchLoop is not taken. In practice the loop stops through
         * requestStop.
         */
        private long timeoutMillis = 9223372036854775807L;
        private long now = 0L;
        /**
         * Separate counters for reachedFoundLimit and reachedEmptyLimit. They start at zero for
         * each thread and are never reset.
         */
        private AtomicInteger connectCounter = new AtomicInteger(0);
        private AtomicInteger hintCounter = new AtomicInteger(0);

        /**
         * Each 750 ms pass does one of two things. If the network is down, it skips the pass and
         * resets lastActiveTime, so offline time never counts toward the timeout. Otherwise it
         * reports the current device count. An interrupt only cuts the sleep short, and the loop
         * carries on.
         */
        private void searchLoop() {
            this.lastActiveTime = System.currentTimeMillis();
            do {
                try {
                    Thread.sleep(750L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (NetworkUtils3.isNetworkDisconnected()) {
                    this.lastActiveTime = System.currentTimeMillis();
                    // In a do-while loop, continue jumps to the running check, so requestStop
                    // still ends the loop while offline.
                    continue;
                }
                this.now = System.currentTimeMillis();
                if (this.now - this.lastActiveTime >= this.timeoutMillis) {
                    int count = FragEasyLinkSearchDevices.this.getDeviceCount();
                    FragEasyLinkSearchDevices.this.showSearchResult(count, true);
                    this.running = false;
                    break;
                }
                int count = FragEasyLinkSearchDevices.this.getDeviceCount();
                FragEasyLinkSearchDevices.this.showSearchResult(count, false);
            } while (this.running);
        }

        // Counts each call; true from the second call on.
        public boolean reachedFoundLimit() {
            return this.connectCounter.getAndAdd(1) >= 1;
        }

        // Counts each call; true from the sixth call on.
        public boolean reachedEmptyLimit() {
            return this.hintCounter.getAndAdd(1) >= 5;
        }

        public void requestStop() {
            this.running = false;
        }

        @Override
        public void run() {
            // Thread.run with no Runnable target does nothing, so the work is the searchLoop call
            // that follows.
            super.run();
            searchLoop();
        }
    }
}
