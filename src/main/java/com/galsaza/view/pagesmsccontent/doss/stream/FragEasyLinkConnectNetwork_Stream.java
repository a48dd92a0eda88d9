/*
 * Lists the Wi-Fi networks the selected speaker can see, sends the chosen network's credentials to
 * the speaker, moves the phone's Wi-Fi along, then waits for the speaker to come back. onResume
 * calls loadApList, which first refreshes the speaker's properties to learn its current network
 * and then scans, filters and sorts the access points into the list. A tap runs
 * promptPasswordAndConnect, then configureRouter, which after two seconds hands the shared
 * wifiConnector to speakerConnectListener; any outcome there calls switchWifiToDevice, whose
 * selfConnectListener reloads the list once connected. The Next button starts ConfigCheckTimer,
 * which polls the UPnP master devices for the speaker. handler, wifiConnector (whose callback is
 * swapped at each stage) and WAApplication.instance.selectedDevice are shared by all of these
 * paths.
 */
package com.galsaza.view.pagesmsccontent.doss.stream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.WifiScanAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.ActivityVolumeHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.dlg.PasswordDialog;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;

import storage.PasswordStore;

import app.resources3.ResourceUtils;

public class FragEasyLinkConnectNetwork_Stream extends FragEasyLinkBackBase {

    private View rootView = null;
    private ListView listView;
    private ImageView wifiMidbox = null;
    private PasswordStore passwordStore;
    private WifiScanAdapter adapter;
    private WifiConnector wifiConnector;

    public FragEasyLinkConnectNetwork_Stream() {}

    TextView headLabel;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then reused, but initView, bindSlots and initUtils
        // still run on every call, so the listeners and helpers are rebuilt each time.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_link_connect_network, null);
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();

        // Drops anything still queued on handler, such as the delayed check posted by
        // configureRouter, before the list is reloaded.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(dismissLoadingRunnable);

        loadApList();
    }

    public void updateTheme() {
        if (rootView == null) {
            return;
        }

        ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_wifi_link_bg");
    }

    public void initView() {
        headLabel = (TextView) rootView
                .findViewById(R.id.txt_network_label_head);
        if (headLabel != null) {
            headLabel.setText(ResourceUtils.getString("Please select network to connect"));
        }
        listView = (ListView) rootView.findViewById(R.id.vlist);
        wifiMidbox = (ImageView) rootView.findViewById(R.id.wifi_midbox);

        setPrevTitle(rootView, ResourceUtils.formatTitle(ResourceUtils.getString("adddevice_BACK")));
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Finish"));
    }

    Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoadingView();
        }
    };

    WifiConnector.SetupListener setupListener = new WifiConnector.SetupListener() {
    };

    WifiConnector.SetupListener secondSetupListener = new WifiConnector.SetupListener() {
    };

    /**
     * Disconnect, connect and rejection all lead to switchWifiToDevice, so the flow moves on
     * whatever happens to the phone's switch to the router network.
     */
    private WifiConnector.ConnectCallback speakerConnectListener = new WifiConnector.ConnectCallback() {

        @Override
        public void onDisconnected(DeviceItem device) {
            Logger2.e("DIRECT-LINK", "connectSpeakerHandler  disconnected");
            switchWifiToDevice();
        }

        @Override
        public void onConnected(DeviceItem device) {
            Logger2.e("DIRECT-LINK", "connectSpeakerHandler  connected: " +  device.ssidName);
            switchWifiToDevice();
        }

        @Override
        public void onConnectRejected(DeviceItem device) {
            Logger2.e("DIRECT-LINK", "connectSpeakerHandler  connectRejected");
            switchWifiToDevice();
        }
    };

    /**
     * Only a successful connection reloads the network list; disconnect and rejection are just
     * logged. The reload is posted to handler rather than run inside the callback.
     */
    private WifiConnector.ConnectCallback selfConnectListener = new WifiConnector.ConnectCallback() {
        @Override
        public void onDisconnected(DeviceItem device) {
            Logger2.e("DIRECT-LINK", "connectSelfHandler  disconnected");
        }

        @Override
        public void onConnected(DeviceItem device) {
            Logger2.e("DIRECT-LINK", "connectSelfHandler  connected: " +  device.ssidName);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadApList();
                }
            });
        }

        @Override
        public void onConnectRejected(DeviceItem device) {
            Logger2.e("DIRECT-LINK", "connectSelfHandler  connectRejected");
        }
    };

    /**
     * A network counts as open only when Encry is exactly "NONE"; any other value, including the
     * empty string, goes through the password dialog. The SSID arrives hex-encoded and is decoded
     * before the saved-password lookup, and a missing saved password pre-fills the dialog with an
     * empty string.
     */
    private void promptPasswordAndConnect(final ApScanItem apItem, final Activity activity) {
        boolean isOpenNetwork = apItem.Encry.equals("NONE");

        final DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if (!isOpenNetwork) {
            final String ssid = ByteStringUtils.decodeHexString(apItem.SSID);
            String password = passwordStore.getPassword(ssid);
            if (password == null) {
                password = "";
            }

            final PasswordDialog dialog = new PasswordDialog(getActivity(), password, selectedDevice.Name);
            dialog.setMessage(ResourceUtils.getString("Connect App") + ":\n\n" + String.format(ResourceUtils.getString("Please enter %s 's password"), ssid));
            dialog.setListener(new PasswordDialog.PasswordDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(boolean isConfirm, String password) {
                    // The length check below 5 already covers null and empty input. A short
                    // password shows a tip and still dismisses the dialog, so the user must tap
                    // the network again, and nothing is saved or sent.
                    if (password == null || password.length() == 0 || password.length() < 5) {
                        WAApplication.instance.showDialogTip(
                                activity,
                                true,
                                ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
                        passwordStore.savePassword(ssid, password);
                        configureRouter(apItem, password);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            configureRouter(apItem, "");
        }
    }

    /**
     * The credentials are sent with a null callback, so no result is awaited. Instead, two seconds
     * later the phone's own Wi-Fi is checked: if it already reports the target SSID, success is
     * shown; otherwise the phone is asked to join that network.
     */
    private void configureRouter(final ApScanItem apItem, String password) {
        showLoadingView(ResourceUtils.getString("going on configuring router"));
        ApConnectAction.connect(WAApplication.instance.selectedDevice, apItem, password, null);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the two-second delay.
                if (getActivity() == null) {
                    return;
                }

                String ssid = ByteStringUtils.decodeHexString(apItem.SSID);
                if (WifiConnector.isConnectedToSsid(WAApplication.instance, ssid)) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("adddevice_Success"));
                }
                else {
                    String loadingMsg = ResourceUtils.getString("Going on making Wi-Fi switched to") + "\n" + ssid + ", " + ResourceUtils.getString("adddevice_Please_wait");
                    showLoadingView(loadingMsg);

                    // No password prompt here. The callback is swapped before connect so the
                    // result reaches speakerConnectListener, and a throwaway DeviceItem carries
                    // the decoded SSID as both ssidName and Name.
                    wifiConnector.setPromptForPassword(false);
                    wifiConnector.setCallback(speakerConnectListener);
                    DeviceItem deviceItem = new DeviceItem();
                    deviceItem.ssidName = ssid;
                    deviceItem.Name = ssid;

                    wifiConnector.connect(deviceItem);
                    // Clears every pending handler task, including any queued
                    // dismissLoadingRunnable, so the loading message stays up while the connection
                    // is in progress.
                    handler.removeCallbacksAndMessages(null);
                    handler.removeCallbacks(dismissLoadingRunnable);
                }
            }
        }, 2000);
    }

    /**
     * Posting to handler makes this run on the handler's thread, whichever thread the
     * WifiConnector callback arrived on. Password prompting is turned back on, and
     * selfConnectListener replaces speakerConnectListener on the shared connector.
     */
    private void switchWifiToDevice() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                DeviceItem topDevice = WAApplication.instance.selectedDevice;

                String loadingMsg = ResourceUtils.getString("Going on making Wi-Fi switched to") + "\n" + topDevice.Name + ", " + ResourceUtils.getString("adddevice_Please_wait");
                showLoadingView(loadingMsg);

                WifiConnector connector = wifiConnector;
                connector.setPromptForPassword(true);
                connector.setCallback(selfConnectListener);

                wifiConnector.connect(topDevice);
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(dismissLoadingRunnable);
            }
        });
    }

    /**
     * Two chained requests: the property refresh gives the speaker's current network, then the
     * scan gives the candidates. A failure in either step only dismisses the loading view and
     * leaves the existing list as it was.
     */
    private void loadApList() {
        showLoadingView();
        DeviceSettingAction.refreshDeviceProperty(WAApplication.instance.selectedDevice, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable error) {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(String result, final DeviceProperty property) {
                final String ssid = ByteStringUtils.decodeHexString(property.essid);

                DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.ApScanCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        dismissLoadingView();
                    }

                    @Override
                    public void onSuccess(String result, List scans) {
                        // A fresh adapter is built on every successful scan and only attached to
                        // the list further down.
                        FragEasyLinkConnectNetwork_Stream.this.adapter = new WifiScanAdapter(getActivity());

                        //make sure ssid of connect deviceis at least in the scanApList
                        boolean get = false;
                        // Stops at the first scan entry whose decoded SSID matches the speaker's
                        // current network.
                        for (int i=0; i<scans.size(); i++) {
                            String titleName = ByteStringUtils.decodeHexString(((ApScanItem) scans.get(i)).SSID);
                            if (ssid.equals(titleName)) {
                                get = true;
                                break;
                            }
                        }

                        // When the speaker's current network is missing from the scan, a synthetic
                        // entry is placed at index 0. It keeps the raw hex essid and uses RSSI
                        // 100, so it sorts ahead of any weaker entry. Its Encry is "" rather than
                        // "NONE", so tapping it still asks for a password.
                        if (!get && ssid != null && ssid.length() > 0) {
                            ApScanItem apScanItem = new ApScanItem();
                            apScanItem.SSID = property.essid;
                            apScanItem.BSSID = "00:00:00:00:00:01";
                            apScanItem.RSSI = 100;
                            apScanItem.Channel = 1;
                            apScanItem.Auth = "OPEN";
                            apScanItem.Encry = "";
                            scans.add(0, apScanItem);
                        }

                        //Filter out access points by their BSSID
                        List ownList = new ArrayList();
                        for (int i=0; i<scans.size(); i++) {
                            ApScanItem tempItem = (ApScanItem) scans.get(i);
                            String titleName = ByteStringUtils.decodeHexString(((ApScanItem) scans.get(i)).SSID);
                            String bssid = ((ApScanItem) scans.get(i)).BSSID;
                            // Any entry whose BSSID NetworkUtils3.isDeviceMac accepts is left
                            // out of the list, including the synthetic entry if its BSSID is
                            // accepted.
                            if (!NetworkUtils3.isDeviceMac(bssid)) {
                                ownList.add(tempItem);
                            }
                        }

                        // Sorts in place by comparing each slot i with every later slot j and
                        // swapping whenever j is stronger, or equally strong with a larger hex
                        // SSID. Example: RSSI/SSID [40/"61", 70/"62", 70/"63"] becomes [70/"62",
                        // 40/"61", 70/"63"], then [70/"63", 40/"61", 70/"62"], and finally
                        // [70/"63", 70/"62", 40/"61"]: strongest first, and equal RSSI ordered by
                        // descending hex SSID.
                        ApScanItem[] apScanItems = (ApScanItem[]) ownList.toArray(new ApScanItem[]{});
                        for (int i = 0; i < apScanItems.length; i++) {
                            for (int j = i; j <= apScanItems.length - 1; j++) {
                                ApScanItem ap1 = apScanItems[i];
                                ApScanItem ap2 = apScanItems[j];

                                if (ap1.RSSI < ap2.RSSI) {
                                    apScanItems[i] = ap2;
                                    apScanItems[j] = ap1;
                                }
                                else if (ap1.RSSI == ap2.RSSI) {
                                    if (ap1.SSID.compareTo(ap2.SSID) < 0) {
                                        ApScanItem swap = apScanItems[j];
                                        apScanItems[j] = apScanItems[i];
                                        apScanItems[i] = swap;
                                    }
                                }
                            }
                        }

                        // The decoded name of the speaker's current network is passed on, while
                        // the list entries keep their hex SSIDs.
                        adapter.setScanResults(Arrays.asList(apScanItems));
                        adapter.setCurrentSsid(ssid);
                        ((Activity) listView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                            }
                        });
                        dismissLoadingView();
                    }
                });
            }
        });
    }

    /**
     * Each call replaces the PasswordStore and WifiConnector, so any callback set on an earlier
     * connector is lost.
     */
    public void initUtils() {
        updateTheme();

        passwordStore = new PasswordStore(getActivity());

        wifiConnector = new WifiConnector(getActivity());

        ActivityVolumeHelper.setVolumeControl(getActivity());
    }

    public void bindSlots() {

        // When the adapter is wrapped with header views, the header count is subtracted so that
        // position indexes the scan results. For example, with one header, tapping row 3 selects
        // result 2.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WifiScanAdapter adapterX;
                if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headViewAdapter = (HeaderViewListAdapter) listView.getAdapter();
                    adapterX = (WifiScanAdapter) headViewAdapter.getWrappedAdapter();
                    position -= listView.getHeaderViewsCount();
                }
                else {
                    adapterX = (WifiScanAdapter) listView.getAdapter();
                }

                ApScanItem apItem = adapterX.getScanResults().get(position);
                promptPasswordAndConnect(apItem, getActivity());
            }
        });
    }

    @Override
    public void onClickNext() {
        super.onClickNext();

        // Allows five attempts, polled immediately and then every three seconds.
        ConfigCheckTimer timer = new ConfigCheckTimer(5);
        timer.setPendingNext(true);
        timer.startPolling();
	}

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }

	/**
	 * Runs on the Timer's own background thread. attemptCounter is incremented before the
	 * comparison, so with maxAttempts 5 the search runs on attempts 1 to 4 (at 0, 3, 6 and 9
	 * seconds) and attempt 5 (at 12 seconds) reports failure.
	 */
	private final class ConfigCheckTimer extends Timer {
        private int maxAttempts = 5;
        AtomicInteger attemptCounter = new AtomicInteger(0);
        private boolean pendingNext = false;

        public ConfigCheckTimer(int maxAttempts) {
        	this.maxAttempts = maxAttempts;
        }

		public void setPendingNext(boolean pendingNext) {
			this.pendingNext = pendingNext;
		}

        public void startPolling() {
            // run immediately and then every 3 seconds
            scheduleAtFixedRate(new TimerTask() {
   				@Override
					public void run() {

   					// A detached fragment stops the timer at once, so no further polling touches a
   					// missing Activity.
   					if (getActivity() == null) {
   						ConfigCheckTimer.this.cancel();
   						return;
   					}

   					if (attemptCounter.addAndGet(1) < ConfigCheckTimer.this.maxAttempts) {
						FragEasyLinkConnectNetwork_Stream.this.showLoadingView(ResourceUtils.getString("ezlink_config_check_alias"));

						boolean deviceFound = false;

                    	DeviceItem currentDevice = WAApplication.instance.selectedDevice;
                    	// The speaker is matched by quote-stripped ssidName against the master
                    	// devices, skipping null entries. The first match replaces selectedDevice,
                    	// so later steps use the newly discovered item.
                    	for (DeviceItem device : UpnpDeviceManager.getInstance().getMasterDeviceItems()) {
                    		boolean matchFound =
                    				device != null &&
                    						WAApplication.stripQuotes(device.ssidName).equals(
                    							WAApplication.stripQuotes(currentDevice.ssidName));

							if (matchFound) {
                    			deviceFound = true;

				            	// Update reference in current selected device to newly discovered device item
    				            WAApplication.instance.selectedDevice = device;

								break;
                    		}
                    	}

                    	if (deviceFound) {
							// The bare cancel() stops this TimerTask;
							// ConfigCheckTimer.this.cancel() stops the Timer itself.
							cancel();
							ConfigCheckTimer.this.cancel();
							FragEasyLinkConnectNetwork_Stream.this.dismissLoadingView();

							DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
							// A device whose Name still equals its ssidName, or is blank, is sent
							// to AliasSettingActivity to be named, and the wizard Activity is
							// finished. Otherwise the current Activity and every stacked
							// LinkDeviceAddActivity are closed.
							if (selectedDevice != null && (selectedDevice.ssidName.equals(selectedDevice.Name) || selectedDevice.Name.trim().length() == 0)) {
							    LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
							    Intent intent = new Intent(parentActivity, AliasSettingActivity.class);
                                FragEasyLinkConnectNetwork_Stream.this.startActivity(intent);
                                parentActivity.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                                parentActivity.finish();
                            } else {
                                FragEasyLinkConnectNetwork_Stream.this.getActivity().finish();
                                ActivityStack.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
                            }
                    	}
					}
					else {
						// Attempts are used up: the timer stops, a failure tip is shown, and the
						// wizard Activities are closed.
						cancel();
						ConfigCheckTimer.this.cancel();

						FragEasyLinkConnectNetwork_Stream.this.dismissLoadingView();

						String msg = ResourceUtils.getString("configure failure");
	                   	WAApplication.instance.showDialogTip(FragEasyLinkConnectNetwork_Stream.this.getActivity(), true, msg);

                        FragEasyLinkConnectNetwork_Stream.this.getActivity().finish();
                        ActivityStack.getInstance().finishActivityByClass(LinkDeviceAddActivity.class);
					}
            	}
            }, 0, 3000);
        }
	}
}
