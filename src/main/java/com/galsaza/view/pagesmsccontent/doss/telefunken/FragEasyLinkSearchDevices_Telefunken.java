/*
 * Shows the search screen while the phone is on an ordinary Wi-Fi network and polls
 * UpnpDeviceManager for master devices once a second. onResume starts a SearchPollThread unless
 * the network is down, and the thread hands each count to the UI thread through handler. There,
 * updateSearchResult picks one of three screen states: disconnected, connected with an Add Device
 * button, or devices found with a spinning image. The thread's counters make the activity finish
 * on the third post that reports devices, and switch to the Add Device state from the sixth post
 * that reports none. onPause stops the thread, onDestroyView drops pending posts, and a broadcast
 * receiver registered in onCreate and unregistered in onDestroy also switches between the
 * connected and disconnected states.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.concurrent.atomic.AtomicInteger;

import com.galsaza.utils.wificonfig.WifiConfigUtils;

import app.resources3.ResourceUtils;

import config.AppConfig;

public class FragEasyLinkSearchDevices_Telefunken extends FragEasyLinkBackBase {
    private View rootView = null;
    private TextView searchHintView = null;
    private TextView deviceStatusView = null;
    private Button addDeviceButton = null;
    private TextView searchResultsView = null;
    private Button wifiSettingsButton = null;
    private ImageView searchCacheImage = null;
    private SearchPollThread searchPollThread;

    /**
     * Bound to the Looper of the thread that constructs the fragment, so posts from
     * SearchPollThread touch views on that thread.
     */
    private Handler handler = new Handler();
    private String searchingText = null;
    private String notConnectedText = null;

    /**
     * Guards against registering the receiver twice and against unregistering one that was never
     * registered.
     */
    private boolean receiverRegistered = false;


    public void bindSlots() {
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppConfig.wpsEnabled chooses whether adding a device goes to the WPS step or to
                // the password entry step.
                if (AppConfig.wpsEnabled) {
                    LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                    activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                } else {
                    LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                    activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }
            }
        });

        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
    }

    public void initView() {
        searchingText = ResourceUtils.getString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
        notConnectedText = ResourceUtils.getString("Your device is not connected to any Wi-Fi network. Please check and retry again.");

        searchHintView = (TextView) rootView.findViewById(R.id.txt_search_hint);
        deviceStatusView = (TextView) rootView.findViewById(R.id.txt_hint_dev_status);
        addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);
        searchResultsView = (TextView) rootView.findViewById(R.id.txt_search_results);
        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        searchCacheImage = (ImageView) rootView.findViewById(R.id.dev_search_cache);
        
        addDeviceButton.setText(ResourceUtils.getString("adddevice_Add_Device"));
        wifiSettingsButton.setText(ResourceUtils.getString("adddevice_Wi_Fi_Settings"));

        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
        // A missing WifiInfo or a null SSID becomes an empty string, so the hint shows an empty
        // network name.
        String ssid = (wifiInfo != null) ? wifiInfo.getSSID() : "";
        if (ssid != null) {
            ssid = WAApplication.stripQuotes(ssid);
        } else {
            ssid = "";
        }

        // The two strings are joined with a period, and the SSID fills the placeholder in the
        // second one.
        String fmt =
                ResourceUtils.getString("adddevice_Please_make_sure_your_device_is_powered_up")
                        + "."
                        + ResourceUtils.getString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo");
        String hintText = String.format(fmt, ssid);

        deviceStatusView.setText(hintText);

    }

    private int getDeviceCount() {
        return UpnpDeviceManager.getInstance().getMasterDeviceItems().size();
    }

    /**
     * Runs on the poll thread, so all view work is posted to handler. A disconnected phone
     * switches to the disconnected state once, and the button check avoids redrawing it on every
     * post.
     */
    private void updateSearchResult(final int count, final boolean finishWhenDone) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!WifiConfigUtils.isWifiConnected(WAApplication.instance.getApplicationContext())) {
                    // only switch to the disconnected state if it is not already shown
                    if (wifiSettingsButton != null && wifiSettingsButton.getVisibility() != View.VISIBLE) {
                        showDisconnectedState();
                    }
                }

                if (count > 0) {
                    // use the singular form when exactly one device was found
                    String member = "adddevice_Found____devices";
                    String fmt = ResourceUtils.getString(member);
                    // For example, a format ending in "devices" with count 1 loses its final "s",
                    // so "Found %d devices" becomes "Found 1 device".
                    if (fmt.toLowerCase().endsWith("devices") && count == 1 && fmt.endsWith("s")) {
                        String newFmt = fmt.substring(0, fmt.length()-1);
                        fmt = newFmt;
                    }
                    searchResultsView.setText(String.format(fmt, count));

                    showDevicesFound();
                    // isFoundStable counts each call, so the activity finishes on the third post
                    // with devices, not necessarily three in a row.
                    if (searchPollThread != null && searchPollThread.isFoundStable()) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    if (finishWhenDone) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } else {
                    // isSearchExhausted is counted only on empty posts while a thread exists.
                    // Without a thread, the Add Device state is shown at once.
                    if (searchPollThread != null) {
                        if (searchPollThread.isSearchExhausted()) {
                            showConnectedState();
                        }
                    } else {
                        showConnectedState();
                    }

                    if (finishWhenDone) {
                        showConnectedState();
                    }
                }
            }
        });
    }

    /**
     * Connected-but-nothing-found state: the status hint and Add Device button are shown, and the
     * results text and spinner are cleared.
     */
    private void showConnectedState() {
        wifiSettingsButton.setVisibility(View.INVISIBLE);

        searchHintView.setText(searchingText);
        deviceStatusView.setVisibility(View.VISIBLE);
        addDeviceButton.setVisibility(View.VISIBLE);

        searchResultsView.setText("");
        searchResultsView.setVisibility(View.INVISIBLE);

        searchCacheImage.clearAnimation();
        searchCacheImage.setVisibility(View.INVISIBLE);
    }

    private void showDisconnectedState() {
        wifiSettingsButton.setVisibility(View.VISIBLE);

        searchHintView.setText(notConnectedText);
        deviceStatusView.setVisibility(View.INVISIBLE);
        addDeviceButton.setVisibility(View.INVISIBLE);

        searchResultsView.setText("");
        searchResultsView.setVisibility(View.INVISIBLE);

        searchCacheImage.clearAnimation();
        searchCacheImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The spinner is started only when no animation is attached, so repeated posts don't restart
     * its rotation.
     */
    private void showDevicesFound() {
        wifiSettingsButton.setVisibility(View.INVISIBLE);

        searchHintView.setText(searchingText);
        deviceStatusView.setVisibility(View.INVISIBLE);
        addDeviceButton.setVisibility(View.INVISIBLE);

        searchResultsView.setVisibility(View.VISIBLE);

        if (searchCacheImage.getAnimation() == null) {
            startSearchAnimation();
        }

        searchCacheImage.setVisibility(View.VISIBLE);
    }

    private void startSearchAnimation() {
        // Rotates about the image's centre, one turn every 3 seconds, repeating without end.
        Animation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(3000);
        rotation.setRepeatCount(Animation.INFINITE);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        rotation.setInterpolator(interpolator);
        searchCacheImage.startAnimation(rotation);
    }

    class SearchPollThread extends Thread {

        /**
         * Volatile because stopSearch runs on the UI thread while pollDevices reads the flag on
         * this thread.
         */
        private volatile boolean running = true;
        private long lastDeviceSeenMs = 0;
        /**
         * With this value the elapsed time can't reach the limit, so each post carries
         * finishWhenDone false and polling runs until stopSearch.
         */
        private long timeoutMs = (Long.MAX_VALUE);
        private long nowMs = 0;
        private AtomicInteger foundCounter = new AtomicInteger(0);

        // counts the polls on which no devices were found
        private AtomicInteger timeoutCounter = new AtomicInteger(0);

        /**
         * getAndAdd returns the previous count, 0, 1, 2 …, so this returns false on the first two
         * calls and true from the third.
         */
        public boolean isFoundStable() {
            int val = foundCounter.getAndAdd(1);
            return (val >= 2);
        }

        // true once this has been asked more than five times
        public  boolean isSearchExhausted() {
            int val = timeoutCounter.getAndAdd(1);
            return (val >= 5);
        }

        public void stopSearch() {
            running = false;
        }

        private void pollDevices() {
            lastDeviceSeenMs = System.currentTimeMillis();

            do {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (NetworkUtils3.isNetworkDisconnected()) {
                    // Resetting the start time while offline means only connected time counts
                    // toward timeoutMs.
                    lastDeviceSeenMs = System.currentTimeMillis();
                } else {
                    nowMs = System.currentTimeMillis();
                    if (nowMs - lastDeviceSeenMs >= timeoutMs) {
                        int ndevice = getDeviceCount();

                        updateSearchResult(ndevice, true);
                        running = false;
                        break;
                    } else {
                        int numDevices = getDeviceCount();
                        updateSearchResult(numDevices, false);
                    }
                }

            } while(running);
        }

        @Override
        public void run() {
            super.run();

            pollDevices();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_add_telefunken, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterWifiReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The thread exits after its current one-second sleep. Nulling the field lets the next
        // onResume start a new one.
        if (searchPollThread != null) {
            searchPollThread.stopSearch();
            searchPollThread = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // When offline, only the disconnected state is shown and no thread starts.
        if (NetworkUtils3.isNetworkDisconnected()) {
            showDisconnectedState();
        } else {

            if (searchPollThread == null) {
                searchPollThread = new SearchPollThread();
                searchPollThread.start();
            }

            // Because the animation is already attached, showDevicesFound leaves it running
            // instead of starting a second one.
            startSearchAnimation();
            showDevicesFound();
        }
    }

    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("wifi  connected")) {
                showConnectedState();
            } else if (action.equals("wifi disconnected")) {
                showDisconnectedState();
            }
        }
    };

    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            // On Android 14 and later, receivers registered at runtime for non-system broadcasts
            // need an explicit export flag.
            if (AndroidVersion.instance.isAndroid14OrLater()) {
                getActivity().registerReceiver(wifiStateReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(wifiStateReceiver, filter);
            }
            receiverRegistered = true;
        }
    }
    /**
     * Unregisters only when registerWifiReceiver succeeded earlier.
     */
    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(wifiStateReceiver);
        }
    }


    public void initUtils() {

    }
}
