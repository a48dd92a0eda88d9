/*
 * Drives the setup step where the user picks the Wi-Fi network the device should join and types
 * its password. When the view is created, the fragment loads the layout, wires its listeners and
 * asks the device, through DeviceSettingAction, for its properties and then for its scanned access
 * point list. The callbacks retry on failure and report back through the main-thread uiHandler,
 * which stops the swipe spinner and dismisses the loading dialog. showApList filters and sorts the
 * scan, installs a WifiScanAdapter and preselects the row whose name matches targetSsid. The
 * chosen ApScanItem is shared through the static LinkDeviceAddActivity.selectedAp. Continue checks
 * that the phone is still on the device hotspot before connectToAp moves on to
 * FragFabriqDirectConnecting.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.WifiScanAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ActivityVolumeHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.LoadingDialog3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.Logger2;

import storage.PasswordStore;

import app.resources3.ViewUtils;
import app.resources3.ResourceUtils;

/**
 * Third step of the direct link flow; the host activity is cast to LinkDeviceAddActivity
 * throughout, so it must only be attached to that activity.
 */
public class FragFabriqDirectStep3 extends FragDirectLinkBase {

    private ImageView stepImage = null;
    private TextView cancelText;
    private ListView apListView;
    private WifiScanAdapter apAdapter;
    /**
     * Plain (decoded) SSID from the device's essid property. While empty, requestDeviceInfo asks
     * for properties first; once set, only the AP scan is repeated.
     */
    private String targetSsid;
    private Button continueButton;
    private EditText passwordInput;
    /**
     * Keyed by the decoded SSID; written by connectToAp and read by fillSavedPassword.
     */
    private PasswordStore passwordStore;
    private String password;
    String deviceUuid = "";

    private WifiConnector configStore;
    public RefreshLayout swipeLayout;
    DeviceItem currentDevice = null;
    private ToggleButton showPasswordToggle;

    private View rootView;
    TextView passwordHintText;
    TextView label1Text;
    TextView refreshText;
    RelativeLayout bgLayout;
    Resources resources;
    /**
     * True while a swipe-triggered refresh is running, so requestDeviceInfo skips the modal
     * loading dialog. MESSAGE_REQUEST_AP_HANDLE clears it.
     */
    private boolean refreshing = false;
    /**
     * Second store, keyed by the ApScanItem.SSID field as received rather than the decoded name;
     * written on Continue and read by selectSavedAp.
     */
    private PasswordStore linkPasswordStore;
    private Activity hostActivity;

    public FragFabriqDirectStep3() {
        // Resources come from the application instance, so they are available before the fragment
        // is attached to an activity.
        resources = WAApplication.instance.getResources();
    }

    /**
     * true enables Continue and shows the list container while hiding the refresh prompt; false
     * disables Continue and shows only the refresh prompt, as after a failed or empty scan.
     */
    private void setLoadingState(boolean loading) {
        continueButton.setEnabled(loading);
        swipeLayout.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        refreshText.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * Selects the AP the device is connected to and fills in its saved password.
     */
    private void selectSavedAp() {
        // Runs right after the adapter is set, so the adapter here is the one built in showApList.
        WifiScanAdapter adapter = (WifiScanAdapter) apListView.getAdapter();
        List<ApScanItem> aplist2 = adapter.getScanResults();
        for (ApScanItem item : aplist2) {
            String savedSsid = ByteStringUtils.decodeHexString(item.SSID);
            // Every item is visited, so if several entries share the target name the last match
            // wins the checked state.
            if (targetSsid != null) {
                // Quotes are stripped on both sides because Android reports SSIDs wrapped in
                // double quotes, while the decoded scan names are not.
                if (WAApplication.stripQuotes(targetSsid).equals(WAApplication.stripQuotes(savedSsid))) {
                    LinkDeviceAddActivity.selectedAp = item;
                    int index = aplist2.indexOf(item);
                    // Captures the pixel offset of the first visible row so the list keeps its
                    // scroll offset when it jumps to the matched index.
                    View v = apListView.getChildAt(0);
                    int top = (v == null) ? 0 : (v.getTop());
                    apListView.setItemChecked(index, true);
                    apListView.setSelectionFromTop(index, top);
                    if (LinkDeviceAddActivity.selectedAp != null) {
                        String password = linkPasswordStore.getPassword(LinkDeviceAddActivity.selectedAp.SSID);
                        if (password != null && passwordInput != null) {
                            ViewUtils.setText(passwordInput, password, Typeface.NORMAL);
                        }
                    }
                }
            } else {
                // With no target name, the shared selection is cleared, so Continue does nothing
                // until the user taps a row.
                LinkDeviceAddActivity.selectedAp = null;
            }
        }

    }

    /**
     * @Description 检测wifi密码是否合法，保存ssid-password键值对并进入连接页面
     */
    private void connectToAp(final ApScanItem ssidItem, Activity activity) {
        // determine if connect to no-password ap
        boolean isNeedPassword = true;
        // Only an Encry value of exactly "NONE" skips the password check; the placeholder row
        // added in showApList has an empty Encry and is still treated as secured.
        if (ssidItem != null && "NONE".equals(ssidItem.Encry))
            isNeedPassword = false;

        DeviceItem selDevice = WAApplication.instance.selectedDevice;
        // Without a selected device there is no uuid to record and no device to name, so the step
        // stays put.
        if (selDevice == null) {
            return;
        }
        deviceUuid = selDevice.uuid;
        if (isNeedPassword) {
            String ssid = ByteStringUtils.decodeHexString(ssidItem.SSID);
            passwordStore.getPassword(ssid);
            Editable ss = passwordInput.getText();
            if (ss != null) {
                password = ss.toString();
                // A password shorter than 5 characters is rejected: "abcd" (4) shows the tip and
                // returns, while "abcde" (5) is saved and the flow continues.
                if (TextUtils.isEmpty(password) || password.length() < 5) {
                    WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    return;
                }
                // Saved under the decoded SSID before navigation, so fillSavedPassword can prefill
                // it if the user returns to this step.
                passwordStore.savePassword(ssid, password);
                // The device name comes from currentDevice when set, otherwise from
                // selectedDevice.
                if (WAApplication.instance.currentDevice != null)
                    ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.currentDevice.Name;
                else
                    ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.selectedDevice.Name;
                ((LinkDeviceAddActivity) getActivity()).wifiName = (password);

                // Replaces this step with the connecting screen; the host activity's fields set
                // just above are what that screen can read.
                FragFabriqDirectConnecting fragment3 = new FragFabriqDirectConnecting();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment3, true);
            }
        } else {
            // The open-network branch checks for a detached fragment before casting the host
            // activity.
            if (getActivity() == null) {
                return;
            }
            if (WAApplication.instance.currentDevice != null)
                ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.currentDevice.Name;
            else
                ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.selectedDevice.Name;

            FragFabriqDirectConnecting fragment3 = new FragFabriqDirectConnecting();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment3, true);
        }
    }

    /**
     * Requires LinkDeviceAddActivity.selectedAp to be non-null; it is only called from the list
     * item click, after the selection is set.
     */
    private void fillSavedPassword() {

        // For open networks the field is cleared so that a password typed for another network does
        // not carry over.
        boolean isNOPass = LinkDeviceAddActivity.selectedAp.Encry.equals("NONE");
        // 自动填充连接密码
        if (!isNOPass) {
            String ssidHex = ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedAp.SSID);
            String wifiPassword = passwordStore.getPassword(ssidHex);
            // A missing entry becomes an empty string, so selecting a network with no saved
            // password clears the field.
            if (wifiPassword == null)
                wifiPassword = "";
            ViewUtils.setText(passwordInput, wifiPassword, Typeface.NORMAL);
        } else {
            ViewUtils.setText(passwordInput, "", Typeface.NORMAL);
        }

    }


    /**
     * Created eagerly in onCreate; the null check in requestDeviceInfo only matters if that has
     * not run.
     */
    LoadingDialog3 loadingDialog = null;

    /**
     * 向设备请求属性和热点列表
     */
    private void requestDeviceInfo(boolean showDialog) {

        // The dialog is shown only for user-started loads (initial load, refresh prompt) and never
        // during a swipe refresh, which has its own spinner.
        if (!refreshing) {
            if (showDialog) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog3(getActivity(), R.style.CustomDialog);
                    loadingDialog.setMessage(ResourceUtils.getString("adddevice_Loading____"), ThemeColors.hintTextColor);
                }
                loadingDialog.show();
            }
        }

        DeviceItem itemSelectedDevice = WAApplication.instance.selectedDevice;
        // Both the spinner state and the dialog are torn down through the handler, so nothing
        // stays on screen when there is no device.
        if (itemSelectedDevice == null) {
            uiHandler.sendEmptyMessage(MESSAGE_DISMISS_PROGRESS_BAR);
            return;
        }
        // Two-stage request: the first run learns the device's network name from its properties,
        // and later runs go straight to the AP scan.
        if (TextUtils.isEmpty(targetSsid)) {
            DeviceSettingAction.refreshDeviceProperty(WAApplication.instance.selectedDevice,
                    propertyCallback);
        } else {
            requestApList();
        }
    }

    /**
     * Called from the scan callback with the device's target network name and the raw list of
     * ApScanItem. All UI work is posted to the main-thread handler, and the list may be modified
     * in place.
     */
    private void showApList(final String deviceSsid, final List alist) {

        // Messages and posts are queued in this order, so the spinner and dialog are cleared
        // before the list is rebuilt.
        uiHandler.sendEmptyMessage(MESSAGE_REQUEST_AP_HANDLE);
        uiHandler.sendEmptyMessage(MESSAGE_DISMISS_PROGRESS_BAR);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoadingState(true);
            }
        });

        // find current device
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                apAdapter = new WifiScanAdapter(getActivity());
                // 列表中没有设备热点时自动插入
                boolean found = false;
                // Scan SSIDs are hex strings and are decoded before being compared with the plain
                // target name.
                for (int i = 0; i < alist.size(); i++) {
                    String name = ByteStringUtils.decodeHexString(((ApScanItem) alist.get(i)).SSID);
                    if (deviceSsid.equals(name)) {
                        found = true;
                        break;
                    }
                }

                if (!found && deviceSsid != null && deviceSsid.length() > 0) {
                    ApScanItem storedItem = new ApScanItem();
                    storedItem.SSID = deviceSsid;
                    storedItem.BSSID = "00:00:00:00:00:01";
                    storedItem.RSSI = 100;
                    storedItem.Channel = 1;
                    storedItem.Auth = "OPEN";
                    storedItem.Encry = "";
                    alist.add(0, storedItem);
                }

                // 去除设备热点
                List<ApScanItem> filteredApList = new ArrayList<ApScanItem>();
                // Keeps only entries whose BSSID NetworkUtils3.isDeviceMac does not flag.
                for (int i = 0; i < alist.size(); i++) {
                    ApScanItem _ap = (ApScanItem) alist.get(i);
                    String name = ByteStringUtils.decodeHexString(((ApScanItem) alist.get(i)).SSID);
                    if (!NetworkUtils3.isDeviceMac(((ApScanItem) alist.get(i)).BSSID)) {
                        filteredApList.add(_ap);
                    }
                }

                // 热点排序
                ApScanItem[] g = new ApScanItem[filteredApList.size()];
                filteredApList.toArray(g);
                // In-place selection-style sort: each position idx is compared with every later
                // one, giving descending RSSI; for example, RSSI values 40, 80, 60 end up as 80,
                // 60, 40.
                for (int idx = 0; idx < g.length; idx++) {
                    for (int idx1 = idx; idx1 <= g.length - 1; idx1++) {
                        ApScanItem temp = g[idx];
                        if (g[idx].RSSI < g[idx1].RSSI) {
                            g[idx] = g[idx1];
                            g[idx1] = temp;
                        } else if (g[idx].RSSI == g[idx1].RSSI) {
                            if (g[idx].SSID.compareTo(g[idx1].SSID) < 0) {
                                temp = g[idx1];
                                g[idx1] = g[idx];
                                g[idx] = temp;
                            }
                        }
                    }
                }

                // The adapter receives a fixed-size list backed by the sorted array.
                apAdapter.setScanResults(Arrays.asList(g));
                apAdapter.setCurrentSsid(deviceSsid);

                // The list's own context is cast to Activity so the adapter swap and preselection
                // run on its UI thread.
                Activity act = (Activity) apListView.getContext();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apListView.setAdapter(apAdapter);
                        // Must follow setAdapter, because selectSavedAp reads the scan results
                        // back from the list's adapter.
                        selectSavedAp();
                    }
                });
            }
        });
    }

    private void requestApList() {

        DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, apListCallback);
    }

    /**
     * Scan results come back here; failCounts lives in the shared callback object, so it counts
     * consecutive failures across rescans and is reset on any success.
     */
    DeviceSettingAction.ApScanCallback apListCallback = new DeviceSettingAction.ApScanCallback() {
        int failCounts = 0;

        @Override
        public void onFailure(Throwable error) {
            // Returns only when both the handler and the host activity are null.
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            // Retries while failCounts is 0 through 3, giving four extra scans before the failure
            // is shown. Each retry blocks the calling thread for 2000 ms first.
            if (failCounts <= 3) {
                failCounts++;
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }
                DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, apListCallback);
                return;
            }

            if (error != null)
                Logger2.e("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceAplist 3 steps onFailed:" + error.getLocalizedMessage());


            // After the last retry, the spinner stops, the dialog closes and the screen switches
            // to the refresh prompt with Continue disabled.
            uiHandler.sendEmptyMessage(MESSAGE_REQUEST_AP_HANDLE);
            uiHandler.sendEmptyMessage(MESSAGE_DISMISS_PROGRESS_BAR);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setLoadingState(false);
                }
            });
        }

        @Override
        public void onSuccess(String deviceName, List aplist) {
            failCounts = 0;
            if (uiHandler == null && getActivity() == null) {
                return;
            }

            Logger2.e("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceAplist onSuccess aplist.size:" + (aplist == null ? 0 : aplist.size()));

            // A non-empty list is shown only once targetSsid is known; an empty or null list falls
            // through to the same refresh-prompt state as a failure.
            if (aplist != null && aplist.size() > 0) {
                if (targetSsid != null) {
                    showApList(targetSsid, aplist);
                }
            } else {
                uiHandler.sendEmptyMessage(MESSAGE_REQUEST_AP_HANDLE);
                uiHandler.sendEmptyMessage(MESSAGE_DISMISS_PROGRESS_BAR);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingState(false);
                    }
                });
            }
        }
    };

    /**
     * Answers the property request; on success it stores the device's network name and chains into
     * the AP scan.
     */
    DeviceSettingAction.PropertyCallback propertyCallback = new DeviceSettingAction.PropertyCallback() {
        int failCounts = 0;

        @Override
        public void onFailure(Throwable error) {
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            // Same four-retry limit as the scan callback, but the property request is repeated at
            // once, with no pause.
            if (failCounts <= 3) {
                failCounts++;
                DeviceSettingAction.refreshDeviceProperty(WAApplication.instance.selectedDevice, this);
                return;
            }

            if (error != null)
                Logger2.e("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceProperty 3 steps onFailed : " + error.getLocalizedMessage());


            uiHandler.sendEmptyMessage(MESSAGE_REQUEST_AP_HANDLE);
            uiHandler.sendEmptyMessage(MESSAGE_DISMISS_PROGRESS_BAR);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setLoadingState(false);
                }
            });
        }

        @Override
        public void onSuccess(String deviceName, DeviceProperty property) {
            failCounts = 0;
            String ess = property.essid;
            // essid arrives hex-encoded and is decoded here, so targetSsid holds the readable name
            // that selectSavedAp and showApList compare against.
            targetSsid = ByteStringUtils.decodeHexString(ess);
            Logger2.e("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceProperty onSuccess: " + targetSsid);
            requestApList();
        }
    };


    /**
     * Stops the swipe refresh state.
     */
    static final int MESSAGE_REQUEST_AP_HANDLE = 0;
    /**
     * Closes the loading dialog.
     */
    static final int MESSAGE_DISMISS_PROGRESS_BAR = 1;


    /**
     * Bound to the main looper, so callback threads can update views only by sending these
     * messages or posting runnables here.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REQUEST_AP_HANDLE: {
                    refreshing = false;
                    if (swipeLayout != null)
                        swipeLayout.setRefreshing(false);
                    break;
                }
                case MESSAGE_DISMISS_PROGRESS_BAR: {
                    // Skips dialog handling once the fragment is detached. Exceptions from dismiss
                    // are swallowed so a dialog whose window is gone does not crash the app.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                    break;
                }
            }
        }
    };


    /**
     * Listeners are attached on every onCreateView, and onCreateView can reuse a cached rootView,
     * so each call replaces the previous listeners.
     */
    public void bindSlots() {

        if (refreshText != null) {
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading is refused unless the phone's current Wi-Fi, quotes stripped, is
                    // exactly the device hotspot named in LinkDeviceAddActivity.deviceApSsid;
                    // otherwise a long toast asks the user to reconnect.
                    String curSsid = NetworkUtils3.getWifiInfo().getSSID();
                    curSsid = WAApplication.stripQuotes(curSsid);
                    if (!LinkDeviceAddActivity.deviceApSsid.equals(curSsid)) {
                        String str = ResourceUtils.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.deviceApSsid + " ";
                        String strTip = str + ResourceUtils.getString("adddevice_to_continue_configure_process");
                        Toast.makeText(getActivity(), strTip, Toast.LENGTH_LONG).show();
                        return;
                    }
                    requestDeviceInfo(true);

                }
            });
        }

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBackStep();

            }
        });

        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The flag is raised before the delayed request, so requestDeviceInfo sees it
                    // and shows no dialog. The 500 ms post can be dropped by onResume, which
                    // clears the handler queue.
                    refreshing = true;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestDeviceInfo(false);
                        }
                    }, 500);

                }
            });
        }

        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                // The clicked row becomes the shared selection, and its stored password, if any,
                // is filled in on the UI thread.
                LinkDeviceAddActivity.selectedAp = ((WifiScanAdapter) apListView.getAdapter()).getScanResults().get(position);

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillSavedPassword();
                    }
                });
            }
        });

        //continue button
        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String curSsid = NetworkUtils3.getWifiInfo().getSSID();
                    curSsid = WAApplication.stripQuotes(curSsid);
                    // Same hotspot check as the refresh prompt, so the password is never sent
                    // while the phone is on another network.
                    if (!LinkDeviceAddActivity.deviceApSsid.equals(curSsid)) {
                        String str = ResourceUtils.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.deviceApSsid + " ";
                        String strTip = str + ResourceUtils.getString("adddevice_to_continue_configure_process");
                        Toast.makeText(getActivity(), strTip, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // With no network selected, the button does nothing.
                    if (LinkDeviceAddActivity.selectedAp != null) {
                        Editable ss = passwordInput.getText();
                        String password = "";
                        if (ss != null)
                            password = ss.toString();
                        if (LinkDeviceAddActivity.selectedAp != null)
                            linkPasswordStore.savePassword(LinkDeviceAddActivity.selectedAp.SSID, password);
                        connectToAp(LinkDeviceAddActivity.selectedAp, hostActivity);
                    }
                }
            });
        }

        if (showPasswordToggle != null)
            showPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    hideKeyboard();
                    if (isChecked) {
                        // Switching the input type also resets the caret, so the field is
                        // refocused and the cursor moved to the end of the text.
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    passwordInput.requestFocus();
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                }
            });
    }

    Runnable noopRunnable = new Runnable() {

        @Override
        public void run() {

        }
    };

    /**
     * Runs after initView, so updateTheme finds rootView and its views already set. passwordStore
     * is created here, and connectToAp and fillSavedPassword depend on it.
     */
    public void initUtils() {

        currentDevice = WAApplication.instance.selectedDevice;
        updateTheme();

        passwordStore = new PasswordStore(getActivity());
        configStore = new WifiConnector(getActivity());

        ActivityVolumeHelper.setVolumeControl(getActivity());
    }

    /**
     * Looks up all views in the cached rootView and starts the first, dialog-backed load; later
     * loads come from the refresh prompt, the swipe or wifiContented.
     */
    public void initView() {

        stepImage = (ImageView) rootView.findViewById(R.id.vimg1);

        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
        swipeLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        apListView = (ListView) rootView.findViewById(R.id.vlist);
        passwordHintText = (TextView) rootView.findViewById(R.id.password_hint);
        label1Text = (TextView) rootView.findViewById(R.id.txt_lable1);


        // Hides the base class's previous and next controls, leaving navigation to Continue and
        // Cancel.
        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("SETUP"));

        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        continueButton = (Button) rootView.findViewById(R.id.setting_pwd);
        cancelText = (TextView) rootView.findViewById(R.id.vtxt_cancel);
        showPasswordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);

        continueButton.setText(ResourceUtils.getString("CONTINUE"));
        cancelText.setText(ResourceUtils.getString("Cancel Setup"));
        passwordInput.setHint(ResourceUtils.getString("Password"));
        passwordHintText.setText(ResourceUtils.getString("Please enter your password..."));
        label1Text.setText(ResourceUtils.getString("Select your wifi network."));
        requestDeviceInfo(true);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();

    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Panning keeps the password field visible above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        linkPasswordStore = new PasswordStore(getActivity());

        // The dialog is built with the activity context here, so the first requestDeviceInfo can
        // show it immediately.
        loadingDialog = new LoadingDialog3(getActivity(), R.style.CustomDialog);
        loadingDialog.setMessage(ResourceUtils.getString("adddevice_Loading____"), ThemeColors.hintTextColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached across view recreation; initView and bindSlots still run
        // every time against the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_step3, null);
        }

        // Captured for listeners that call runOnUiThread and connectToAp after the click.
        hostActivity = getActivity();
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.e("DIRECT-LINK", " FragFabriqDirectStep3 onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops every pending message and posted runnable, including a delayed swipe refresh or
        // queued list update.
        if (uiHandler != null && getActivity() != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacks(noopRunnable);
        }
    }

    public void updateTheme() {
        // Returns when called before the view exists.
        if (rootView == null) {
            return;
        }
        passwordInput.setTextColor(ThemeColors.cardBackgroundColor);

        setStepBottomBackground(rootView, new ColorDrawable(ThemeColors.toolbarColor));
        setHeaderTextColor(rootView, ThemeColors.tabTextColor);

        // The step image is looked up by drawable name; if none is found, the image view gets a
        // transparent background.
        Drawable img = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_3of4");
        if (img != null) {
            stepImage.setImageDrawable(img);
        } else {
            stepImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

    }

    /**
     * <p>
     * 方法描述：隐藏键盘
     * </p>
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard when the input method is active.
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void wifiContented() {
        Logger2.e("DIRECT-LINK", " FragFabriqDirectStep3  wifiContented...");
        if (WAApplication.instance.isNoNetwork) {
            Logger2.e("DIRECT-LINK", " FragFabriqDirectStep3  is not acme wifi");
            String str = ResourceUtils.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.deviceApSsid + " ";
            String strTip = str + ResourceUtils.getString("adddevice_to_continue_configure_process");
            Toast.makeText(getActivity(), strTip, Toast.LENGTH_LONG).show();
        } else {
            String curSsid = NetworkUtils3.getWifiInfo().getSSID();
            curSsid = WAApplication.stripQuotes(curSsid);
            if (LinkDeviceAddActivity.deviceApSsid.equals(curSsid)) {
                Logger2.e("DIRECT-LINK", " FragFabriqDirectStep3  is correct acme wifi");
                // Reloads without the modal dialog.
                requestDeviceInfo(false);
            } else {
                Logger2.e("DIRECT-LINK", " FragFabriqDirectStep3  is not correct acme wifi");
                String str = ResourceUtils.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.deviceApSsid + " ";
                String strTip = str + ResourceUtils.getString("adddevice_to_continue_configure_process");
                Toast.makeText(getActivity(), strTip, Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void wifiDiscontented() {
        Logger2.e("DIRECT-LINK", " FragFabriqDirectStep3  wifiDiscontented...");
    }
}
