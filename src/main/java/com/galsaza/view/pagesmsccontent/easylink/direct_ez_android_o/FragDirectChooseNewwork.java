/*
 * Lets the user pick the Wi-Fi network a device should join during a direct link setup step, then
 * hands the choice to the host LinkDeviceAddActivity. On creation it reads the device's current
 * network from its status, asks the device to scan for access points, then filters, sorts and
 * shows the results with the current network preselected. Callbacks post results to the
 * main-thread handler, whose messages 0 and 1 stop the pull-to-refresh spinner and close the
 * loading dialog. Passwords are prefilled from and saved to two PasswordStore instances, and
 * Continue either rejects a short password or advances the activity to the almost-done step.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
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
import com.galsaza.utils.PermissionUtils;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.LoadingDialog3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import logging.Logger2;

import storage.PasswordStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs inside LinkDeviceAddActivity and casts its host to that type when submitting, so it must be
 * attached to that activity.
 */
public class FragDirectChooseNewwork extends FragDirectLinkBase
{
    private static final String TAG = "DIRECT-LINK";

    private View rootView;

    private TextView labelView;
    private TextView deviceNameView;
    private View dividerLine;
    private ListView apListView;
    TextView passwordHintView;
    private EditText passwordInput;
    private Button continueButton;
    private Button cancelButton;
    private ToggleButton pwdToggle;

    /**
     * Created once in initView and kept across view re-creation; showApList replaces its contents
     * on every scan.
     */
    private WifiScanAdapter apListAdapter;
    /**
     * Keyed by the hex-decoded SSID; read by fillSavedPassword and written by submitPassword.
     * Created in initUtils, so it is null until onCreateView has run.
     */
    private PasswordStore passwordCache;
    private WifiConnector networkHelper;
    private RelativeLayout inputLayout;

    /**
     * Separate store keyed by the raw SSID field of the scan item; written on Continue and read by
     * highlightSelectedAp. Created in onCreate.
     */
    private PasswordStore passwordStore;
    /**
     * Built in onCreate, and built again lazily in requestDeviceStatus if it is still null there.
     */
    LoadingDialog3 loadingDialog = null;
    private Activity hostActivity;

    // layout
    public RefreshLayout refreshLayout;
    TextView refreshTextView;

    // data
    String deviceUuid = "";
    DeviceItem selectedDevice = null;
    /**
     * Decoded SSID the device is joined to now; showApList and highlightSelectedAp use it to
     * preselect that network.
     */
    private String currentSsid;
    /**
     * True while a swipe refresh is running; it stops requestDeviceStatus from opening the loading
     * dialog on top of the spinner, and message 0 clears it.
     */
    private boolean refreshing = false;

    private String password;

    public FragDirectChooseNewwork() {
        super();
    }

    /**
     * Bound to the main looper so network callbacks can post UI work here from any thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Ends a pull-to-refresh: clears the flag so the next manual refresh shows the
                // dialog again, and hides the spinner.
                case 0:
                    refreshing = false;
                    if (null != refreshLayout)
                        refreshLayout.setRefreshing(false);
                    break;
                // Closes the loading dialog, but only while the fragment is still attached, since
                // a detached fragment has no window to dismiss from.
                case 1:
                    if (getActivity() == null)
                        return;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Retry wrapper around a device property request, keeping its own failure counter across
     * calls.
     */
    DeviceSettingAction.PropertyCallback wifiCallback = new DeviceSettingAction.PropertyCallback() {
        private int retryCount = 0;

        @Override
        public void onFailure(Throwable error) {
            if (handler == null && getActivity() == null)
                return;
            // The counter is tested before it is raised, so failures with counts 0 to 3 each
            // trigger a new request: four retries, and the fifth failure in a row gives up. The
            // counter is only reset on success.
            if (retryCount <= 3) {
                retryCount++;
                DeviceSettingAction.refreshDeviceProperty(WAApplication.instance.selectedDevice, this);
            } else {
                if (error != null) {
                    Logger2.e(TAG, " FragDirectChooseNewwork  requestDeviceProperty 3 steps onFailed : " + error.getMessage());
                }
                // On giving up it stops the spinner, closes the dialog and shows the
                // tap-to-refresh text instead of the list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(1);
                        showContent(false);
                    }
                });
            }
        }

        @Override
        public void onSuccess(String s, DeviceProperty property) {
            retryCount = 0;
            // On success it takes the hex-decoded essid as the current network, then starts the
            // access point scan.
            currentSsid = ByteStringUtils.decodeHexString(property.essid);
            Logger2.e(TAG, " FragDirectChooseNewwork  requestDeviceProperty onSuccess: " + currentSsid);
            requestApList();
        }
    };

    /**
     * Retry wrapper around the device's access point scan; its counter is independent of the
     * property callback's.
     */
    DeviceSettingAction.ApScanCallback apListCallback = new DeviceSettingAction.ApScanCallback() {

        private int retryCount = 0;

        @Override
        public void onFailure(Throwable error) {
            if (handler == null && getActivity() == null)
                return;
            // Same limit as the property callback: four retries, then the error view.
            if (retryCount <= 3) {
                retryCount++;
                try {
                    // Waits two seconds on the calling thread before rescanning, giving the device
                    // time before the next attempt.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, this);
            } else {
                if (error != null) {
                    Logger2.e(TAG, " FragDirectChooseNewwork  requestDeviceAplist 3 steps onFailed : " + error.getLocalizedMessage());
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showContent(false);
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        }

        @Override
        public void onSuccess(String s, List<ApScanItem> aplist) {
            retryCount = 0;
            if (handler == null && getActivity() == null)
                return;
            Logger2.e(TAG, " FragDirectChooseNewwork  requestDeviceAplist onSuccess aplist.size:" + (aplist == null ? 0 : aplist.size()));
            // A non-empty list is shown only when currentSsid is known; if it is null, nothing
            // updates here and the dialog stays open.
            if (aplist != null && aplist.size() > 0) {
                if (currentSsid != null) {
                    showApList(currentSsid, aplist);
                }

            } else {
                // An empty or null scan result is treated like a failure: spinner and dialog are
                // closed and the refresh text is shown.
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showContent(false);
                    }
                });
            }
        }
    };

    /**
     * Always scans through the application-wide selected device, not through the selectedDevice
     * field.
     */
    private void requestApList() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        DeviceSettingAction.scanApList(device, apListCallback);
    }

    /**
     * Looks up the views, sets the localized texts, and then starts the first status request with
     * the loading dialog. It must run before bindSlots and initUtils, which use these views.
     */
    public void initView() {
        refreshTextView = rootView.findViewById(R.id.tv_refresh);
        inputLayout = rootView.findViewById(R.id.relayout_input1);
        refreshLayout = rootView.findViewById(R.id.swipe_layout);
        apListView = rootView.findViewById(R.id.vlist);
        deviceNameView = rootView.findViewById(R.id.tv_dev_name);

        dividerLine = rootView.findViewById(R.id.vline1);
        labelView = rootView.findViewById(R.id.tv_label0);
        passwordHintView = rootView.findViewById(R.id.password_hint);

        // Hides the shared step bar's previous and next controls, since Continue and Cancel drive
        // this step.
        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_SELECT_NETWORK"));

        passwordInput = rootView.findViewById(R.id.input_password);
        continueButton = rootView.findViewById(R.id.setting_pwd);
        cancelButton = rootView.findViewById(R.id.cancel_setup);
        pwdToggle = rootView.findViewById(R.id.pwd_shower);
        continueButton.setText(ResourceUtils.getString("adddevice_Continue"));
        cancelButton.setText(ResourceUtils.getString("adddevice_Cancel_setup") );
        passwordHintView.setText(ResourceUtils.getString("adddevice_Password"));
        passwordInput.setHint(ResourceUtils.getString("adddevice_Please_enter_Wi_Fi_password"));
        // The adapter is only created once, so reopening the view keeps the same instance.
        if (apListAdapter == null) {
            apListAdapter = new WifiScanAdapter(getActivity());
        }
        if (null != labelView) {
            Object[] objects = {ResourceUtils.getString("title_dev_add")};
            ViewUtils.setText(labelView, String.format(ResourceUtils.getString("adddevice_Choose_the_network_you_want_the_device_to_use_____only_supports_2_4G_networks_"), objects), Typeface.NORMAL);
        }

        // Starts loading right away, so the first scan can come back before bindSlots and
        // initUtils have run.
        requestDeviceStatus(true);
    }

    /**
     * Toggles between the list with Continue enabled and the tap-to-refresh text; both views are
     * switched together so exactly one is visible.
     */
    private void showContent(boolean bShow) {
        continueButton.setEnabled(bShow);
        refreshLayout.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        refreshTextView.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returning to the fragment drops every pending message and runnable, including a delayed
     * swipe refresh and any queued list update.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (handler != null && getActivity() != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(dismissLoadingTask);
        }
    }

    /**
     * Attaches listeners to the views found in initView, so it must be called after it.
     */
    public void bindSlots() {

        if (null != refreshTextView) {
            refreshTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDeviceStatus(true);
                }
            });
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Sets the flag before the delay so the later request skips the loading
                    // dialog, with the spinner standing in for it.
                    refreshing = true;

                    // Waits 500 ms before querying the device again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestDeviceStatus(false);
                        }
                    }, 500);
                }
            });
        }

        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                WifiScanAdapter adapter = (WifiScanAdapter) apListView.getAdapter();
                // The chosen scan item is kept in a static field of LinkDeviceAddActivity, which
                // the Continue handler and later steps read back.
                LinkDeviceAddActivity.selectedApScanItem = adapter.getScanResults().get(position);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // Prefills the password for the tapped network; fillSavedPassword needs the
                // selection just stored above to be non-null.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillSavedPassword();
                    }
                });
            }
        });

        Button cancelBtn = cancelButton;
        if (null != cancelButton) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBackStep();
                }
            });
        }

        Button contBtn = continueButton;
        if (null != contBtn) {
            contBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the phone's current Wi-Fi SSID and strips its surrounding quotes
                    // before comparing.
                    String currentNetwork = NetworkUtils3.getWifiInfo().getSSID();
                    currentNetwork = WAApplication.stripQuotes(currentNetwork);
                    // Continue only proceeds when the phone's current SSID matches
                    // LinkDeviceAddActivity.savedPassword; otherwise a toast naming that value
                    // asks the user to reconnect and nothing is saved.
                    if (!LinkDeviceAddActivity.savedPassword.equals(currentNetwork)) {
                        Toast.makeText(getActivity(),
                                ResourceUtils.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.savedPassword + " "
                                        + ResourceUtils.getString("adddevice_to_continue_configure_process"),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Nothing happens when no network is selected. Otherwise the typed text is
                    // saved under the item's raw SSID before submitPassword validates it, so a
                    // too-short entry is still stored here.
                    ApScanItem item = LinkDeviceAddActivity.selectedApScanItem;
                    if (null != item) {
                        Editable editable = passwordInput.getText();
                        String pwdInput = null != editable ? editable.toString() : "";
                        if (null != LinkDeviceAddActivity.selectedApScanItem) {
                            passwordStore.savePassword(LinkDeviceAddActivity.selectedApScanItem.SSID, pwdInput);
                        }
                        submitPassword(LinkDeviceAddActivity.selectedApScanItem, hostActivity);
                    }
                }
            });
        }

        CompoundButton toggleBtn = pwdToggle;
        if (null != toggleBtn) {
            pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    hideKeyboard();
                    // Checked shows the password in plain text and unchecked masks it; the
                    // keyboard is hidden first and focus is given back afterwards.
                    if (isChecked) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    passwordInput.requestFocus();
                    // Puts the cursor after the last character, for example at position 8 for an
                    // 8-character password.
                    int pos = passwordInput.getText().toString().length();
                    passwordInput.setSelection(pos);

                }
            });
        }

    }

    /**
     * Matches the device's current SSID against the decoded SSID of each adapter entry, with
     * quotes stripped on both sides. The match is selected, checked and scrolled into view. When
     * currentSsid is null, the selection is cleared, and when nothing matches it is left
     * unchanged.
     */
    private void highlightSelectedAp() {
        WifiScanAdapter adapter = (WifiScanAdapter) apListView.getAdapter();
        List<ApScanItem> list = adapter.getScanResults();
        // The loop does not stop at a match, so if several entries share the SSID the last one
        // ends up selected.
        for (ApScanItem apScanItem : list) {
            String ssidDecoded = ByteStringUtils.decodeHexString(apScanItem.SSID);
            if (currentSsid != null) {
                String ssid = WAApplication.stripQuotes(currentSsid);
                if (ssid.equals(WAApplication.stripQuotes(ssidDecoded))) {
                    LinkDeviceAddActivity.selectedApScanItem = apScanItem;
                    int idx = list.indexOf(apScanItem);
                    // Keeps the pixel offset of the first visible row, so setSelectionFromTop
                    // scrolls the match to the same offset and the list does not jump.
                    View v = apListView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    apListView.setItemChecked(idx, true);
                    apListView.setSelectionFromTop(idx, top);
                    if (LinkDeviceAddActivity.selectedApScanItem != null) {

                        // This reads passwordStore using the raw SSID, which is the key the
                        // Continue handler writes under; nothing is filled when no entry exists.
                        String pass = passwordStore.getPassword(LinkDeviceAddActivity.selectedApScanItem.SSID);
                        if (pass != null && null != passwordInput) {
                            ViewUtils.setText(passwordInput, pass, Typeface.NORMAL);
                        }
                    }
                }
            } else {
                LinkDeviceAddActivity.selectedApScanItem = null;
            }
        }
    }

    /**
     * Posted elsewhere as a delayed task; onResume removes it together with all other pending
     * work.
     */
    Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            dismissLoadingView();
        }
    };


    /**
     * Fills in the device name, applies fonts and theme, and then creates the password cache and
     * Wi-Fi helper. It is called after initView, so the views it styles already exist.
     */
    public void initUtils() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (null != deviceItem) {
            if (null != deviceNameView)
                ViewUtils.setText(deviceNameView, deviceItem.Name, Typeface.NORMAL);
        }

        selectedDevice = deviceItem;
        applyFonts();
        updateTheme();

        passwordCache = new PasswordStore(getActivity());
        networkHelper = new WifiConnector(getActivity());

        ActivityVolumeHelper.setVolumeControl(getActivity());
    }

    /**
     * Tints the show-password drawable with the selected text colour for both toggle states and
     * uses it only when it could be loaded.
     */
    private void updatePwdToggleBackground() {

        Drawable sel = ResourceUtils.wrapDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, "select_icon_pwd_shower_2"));
        Drawable coloredSelDrawable = ResourceUtils.tintDrawable(sel, ResourceUtils.createToggleColorList(ThemeColors.selectedTextColor, ThemeColors.selectedTextColor));

        if (null != pwdToggle && null != coloredSelDrawable)
            pwdToggle.setBackground(coloredSelDrawable);
    }

    /**
     * Does nothing unless custom fonts are enabled; labels, hint and input get the bold font, and
     * Continue gets the regular font.
     */
    private void applyFonts() {
        if (!AppConfig.customFontEnabled)
            return;
        if (labelView != null) {
            FontManager.getInstance().applyFont(labelView, FontConfig.getInstance().getBoldFont());
        }
        if (passwordHintView != null) {
            FontManager.getInstance().applyFont(passwordHintView, FontConfig.getInstance().getBoldFont());
        }
        if (passwordInput != null) {
            FontManager.getInstance().applyFont(passwordInput, FontConfig.getInstance().getBoldFont());
        }
        if (continueButton != null) {
            FontManager.getInstance().applyFont(continueButton, FontConfig.getInstance().getRegularFont());
        }
    }

    /**
     * An open network moves straight to the almost-done step. A secured one needs at least 5
     * characters, so "abcd" shows a tip and stays here while "abcde" is cached and moves on.
     */
    private void submitPassword(ApScanItem item, Activity activity) {
        // Open means the scan item's encryption is exactly "NONE"; any other value, including an
        // empty string, is treated as secured.
        boolean isOpen = item.Encry.equals("NONE");
        // Records the uuid of the selected device; a null selected device fails here before any
        // checks run.
        deviceUuid = WAApplication.instance.selectedDevice.uuid;


        String editable2 = "";
        if (!isOpen) {
            String ssid = ByteStringUtils.decodeHexString(item.SSID);
            passwordCache.getPassword(ssid);
            Editable editable = passwordInput.getText();
            if (editable == null) {
                return;
            }
            editable2 = editable.toString();
            password = editable2;
            if (password == null || password.length() <= 0 || password.length() < 5) {
                WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                return;
            } else {
                // The accepted password is cached under the decoded SSID, the key
                // fillSavedPassword reads.
                passwordCache.savePassword(ssid, password);
                // wifiPasswordText gets the name of the current device when there is one,
                // otherwise the name of the selected device.
                if (WAApplication.instance.currentDevice != null) {
                    ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.currentDevice.Name;
                } else {
                    ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.selectedDevice.Name;
                }
                ((LinkDeviceAddActivity) getActivity()).wifiName = password;
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
            }
        } else {
            {
                // Open networks set the same device name field but leave wifiName untouched.
                if (WAApplication.instance.currentDevice != null) {
                    ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.currentDevice.Name;
                } else {
                    ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.selectedDevice.Name;
                }
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
            }
        }
    }

    /**
     * Returns the index of the first entry whose decoded SSID equals the decoded argument, or -1
     * for a null list, an empty list or no match.
     */
    private int findApIndex(List<ApScanItem> list, String ssid) {
        int idx = -1;
        if (list == null || list.size() == 0)
            return idx;
        for (int i = 0; i < list.size(); i++) {
            ApScanItem item = list.get(i);
            if (ByteStringUtils.decodeHexString(ssid).equals(ByteStringUtils.decodeHexString(item.SSID))) {
                return i;
            }
        }
        return idx;
    }

    /**
     * Fills the password field when a network is tapped: the cached password for a secured network
     * (empty if none was saved), and always an empty field for an open one.
     */
    private void fillSavedPassword() {
        // LinkDeviceAddActivity.selectedApScanItem must be non-null here; the item click handler
        // sets it just before posting this call.
        boolean isOpen = LinkDeviceAddActivity.selectedApScanItem.Encry.equals("NONE");
        if (!isOpen) {
            String ssid = ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID);
            String pass = passwordCache.getPassword(ssid);
            pass = pass != null ? pass : "";
            ViewUtils.setText(passwordInput, pass, Typeface.NORMAL);
        }else {

            ViewUtils.setText(passwordInput, "", Typeface.NORMAL);
        }
    }

    /**
     * Entry point for every refresh: tap, swipe, reconnect and first load all go through here. The
     * dialog opens only when showLoading is true and no swipe refresh is running.
     */
    private void requestDeviceStatus(boolean showLoading) {
        if (!refreshing && showLoading) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog3(getActivity(), R.style.CustomDialog);
                loadingDialog.setMessage(ResourceUtils.getString("adddevice_Loading____"), ThemeColors.hintTextColor);
            }
            loadingDialog.show();
        }
        DeviceItem dev = WAApplication.instance.selectedDevice;
        // With no selected device there is nothing to scan, so it only closes the dialog.
        if (dev == null) {
            handler.sendEmptyMessage(1);
            return;
        }
        Logger2.e(TAG, "Get device statusEx : " + dev.ssidName);
        // While connected to the device's own access point it is reached at this fixed address
        if (NetworkUtils3.isConnectedToDeviceAp()) {
            dev.IP = NetworkUtils3.deviceApIp();
        }

        // The current SSID comes from the cached device status rather than from a new property
        // request, and the scan starts right after.
        currentSsid = ByteStringUtils.decodeHexString(dev.devStatus.essid);
        Logger2.e(TAG, " FragDirectChooseNewwork requestDeviceAplist:" + currentSsid);
        requestApList();

    }

    /**
     * Builds the list the user sees from a raw scan: it makes sure the current network is present,
     * removes entries whose BSSID is the device's own MAC, sorts the rest, and loads them into the
     * adapter with the current network selected.
     */
    private void showApList(final String ssid, final List<ApScanItem> apList) {
        // Stops the refresh spinner at once, before the list work posted below runs.
        handler.sendEmptyMessage(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                showContent(true);
                // Stops at the first entry whose decoded SSID equals the current one; idx ends at
                // the list size when none does.
                int idx = 0;
                for (; idx < apList.size(); idx++) {
                    String apSsid = ByteStringUtils.decodeHexString(apList.get(idx).SSID);
                    if (ssid.equals(apSsid)) {
                        break;
                    }
                }
                // The device's current network was not found by the scan: put it on top of the list
                if (idx >= apList.size()) {
                    // A network is only added when the SSID is non-empty; the added entry is
                    // inserted at index 0 with fixed placeholder fields.
                    if (ssid != null && ssid.length() > 0) {
                        ApScanItem item = new ApScanItem();
                        item.SSID = ssid;
                        item.BSSID = "00:00:00:00:00:01";
                        item.RSSI = 100;
                        item.Channel = 1;
                        item.Auth = "OPEN";
                        item.Encry = "";
                        apList.add(0, item);
                    }
                }

                // Copies every entry except those whose BSSID belongs to the device itself.
                List<ApScanItem> aps1 = new ArrayList<ApScanItem>();
                for (int i = 0; i < apList.size(); i++) {
                    ApScanItem item = apList.get(i);
                    final String aSssid = ByteStringUtils.decodeHexString(apList.get(i).SSID);
                    if (!NetworkUtils3.isDeviceMac(apList.get(i).BSSID)) {
                        aps1.add(item);
                    }
                }

                // Sorting works on an array copy, so the filtered list and the caller's list keep
                // their order.
                final ApScanItem[] apListSorted = aps1.toArray(new ApScanItem[]{});

                // Order by signal strength, equal strengths by SSID
                int i, j;
                // After each outer pass, position i holds the largest entry among positions i
                // onward, comparing RSSI first and then the raw SSID string, both in descending
                // order. For example (60,"B"), (80,"A"), (60,"C") becomes (80,"A"), (60,"C"),
                // (60,"B").
                for (i = 0; i < apListSorted.length; i++) {
                    for (j = i; j <= apListSorted.length - 1; j++) {
                        if (apListSorted[i].RSSI < apListSorted[j].RSSI) {
                            ApScanItem _tmp = apListSorted[i];
                            apListSorted[i] = apListSorted[j];
                            apListSorted[j] = _tmp;
                        } else if (apListSorted[i].RSSI == apListSorted[j].RSSI) {
                            if (apListSorted[i].SSID.compareTo(apListSorted[j].SSID) < 0) {
                                ApScanItem _tmp = apListSorted[j];
                                apListSorted[j] = apListSorted[i];
                                apListSorted[i] = _tmp;
                            }
                        }
                    }
                }
                apListAdapter.setScanResults(Arrays.asList(apListSorted));
                apListAdapter.setCurrentSsid(ssid);
                // The selected position is found by SSID in the sorted results, so it matches what
                // is displayed.
                apListAdapter.setSelectedPosition(findApIndex(apListAdapter.getScanResults(), ssid));
                // The list's context is taken to be the Activity. Because this code already runs
                // on the main looper, runOnUiThread runs the block immediately.
                Activity parentActivity = (Activity) apListView.getContext();
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apListView.setAdapter(apListAdapter);
                        highlightSelectedAp();
                    }
                });
                // Closes the loading dialog once the list is set.
                handler.sendEmptyMessage(1);
            }

        });
    }

    /**
     * Creates the state that exists before any view: the soft-input mode, passwordStore and the
     * loading dialog. It also tells a LinkDeviceAddActivity host to prepare the direct link step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window so the focused password field stays visible above the
        // keyboard instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        passwordStore = new PasswordStore(getActivity());
        loadingDialog = new LoadingDialog3(getActivity(), R.style.CustomDialog);
        loadingDialog.setMessage(ResourceUtils.getString("adddevice_Loading____"), ThemeColors.hintTextColor);

        // Cleared while this step is alive and set back to true in onDestroy.
        PermissionUtils.dialogShown = false;
        if(getActivity()!=null && getActivity() instanceof LinkDeviceAddActivity)
            ((LinkDeviceAddActivity)getActivity()).prepareDirectLinkStep();

    }

    /**
     * Reuses an already inflated root view, then wires it in a fixed order: views, listeners,
     * utilities and theme, then the step buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_direct_choose_network, null);
        hostActivity = getActivity();
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PermissionUtils.dialogShown = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.e(TAG, " FragDirectChooseNewwork onDestroyView");
    }

    /**
     * Called when Wi-Fi connects; it reloads quietly, without the dialog, only when the
     * application does not report a missing network.
     */
    @Override
    public void wifiContented() {
        Logger2.e(TAG, " FragDirectChooseNewwork  wifiContented...");
        if (WAApplication.instance.isNoNetwork) {
            Logger2.e(TAG, " FragDirectChooseNewwork  is not acme wifi");
        } else {
            Logger2.e(TAG, " FragDirectChooseNewwork  is acme wifi");
            this.requestDeviceStatus(false);
        }

    }

    @Override
    public void wifiDiscontented() {
        Logger2.e(TAG, " FragDirectChooseNewwork  wifiDiscontented...");
    }


    /**
     * Does nothing before the view is inflated. Otherwise it recolours texts, the divider, the
     * Continue button background and the password toggle from the current theme colours.
     */
    public void updateTheme() {
        if (rootView == null)
            return;
        labelView.setTextColor(ThemeColors.subtextColor);
        dividerLine.setBackgroundColor(ThemeColors.subtextColor);
        passwordHintView.setTextColor(ThemeColors.cardBackgroundColor);
        passwordInput.setTextColor(ThemeColors.cardBackgroundColor);
        continueButton.setTextColor(ThemeColors.menuTextColor);
        // Tints the button background with separate colours for its states, built by
        // createButtonColorList.
        Drawable btnbg = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        Drawable btnbgColored = ResourceUtils.tintDrawable(btnbg, ResourceUtils.createButtonColorList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        continueButton.setBackground(btnbgColored);

        updatePwdToggleBackground();
        applyStepTheme(rootView);
        Drawable sel = ResourceUtils.wrapDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, "select_icon_pwd_shower_2"));
        Drawable coloredSelDrawable = ResourceUtils.tintDrawable(sel, ResourceUtils.createToggleColorList(ThemeColors.selectedTextColor, ThemeColors.selectedTextColor));

        if (null != pwdToggle && null != coloredSelDrawable)
            pwdToggle.setBackground(coloredSelDrawable);
    }

    /**
     * Hides the soft keyboard from the password field's window, only when the input method manager
     * reports it active.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both operands are evaluated, so imm is dereferenced even when the null test fails.
        boolean isKeyboardShown = imm != null & imm.isActive();
        if (isKeyboardShown)
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
    }
}
