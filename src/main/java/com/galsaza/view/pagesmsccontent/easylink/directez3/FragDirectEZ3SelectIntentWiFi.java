/*
 * Lets the user pick the Wi-Fi network the speaker should join during direct setup. It asks the
 * selected device for its access-point scan, turns the result into a sorted list, and passes the
 * choice on to LinkDeviceAddActivity. A load starts either from onCreateView, through initView's
 * loadApList(true), or from a swipe refresh. It then runs through apListCallback into showApList,
 * which builds and sorts the list on the main thread and preselects the network the device already
 * reports. Handler message 0 ends a swipe refresh and message 1 closes the loading dialog. The
 * chosen entry is shared through the static LinkDeviceAddActivity.selectedApScanItem, which both
 * row taps and selectCurrentAp set.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.WifiScanAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.LoadingDialog3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.ThemeColors;

import app.resources3.ViewUtils;

public class FragDirectEZ3SelectIntentWiFi extends FragDirectLinkBase {
    TextView tvLabel1;
    TextView tvLabel2;

    ListView listView;

    Button continueButton;

    View rootView;

    RefreshLayout refreshLayout;

    DeviceItem selectedDevice = null;
    WifiScanAdapter adapter;

    /**
     * True from the moment of a swipe until message 0 arrives. While it is set, loadApList does
     * not open the loading dialog, so a pull-to-refresh shows only the swipe spinner.
     */
    boolean refreshing = false;

    /**
     * Decoded name of the network the device reports as its current one. loadApList sets it, and
     * showApList uses it to add a missing entry and to preselect a row.
     */
    private String essid = "";

    LoadingDialog3 loadingDialog = null;


    /**
     * Bound to the main looper, so handleMessage touches views on the UI thread whichever thread
     * sends the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ends a swipe refresh: it clears the flag that suppresses the dialog and stops
                // the spinner.
                case 0:

                    refreshing = false;

                    if(refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    break;

                // Closes the loading dialog. The isShowing check makes a send harmless when the
                // dialog is already hidden.
                case 1:

                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists because loadApList runs during onCreateView and shows the
        // dialog at once. loadApList still rebuilds it if this field is null.
        loadingDialog = new LoadingDialog3(getActivity(), R.style.CustomDialog);
        loadingDialog.setMessage(ResourceUtils.getString("adddevice_Loading____"), ThemeColors.hintTextColor);
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog does not stay on screen after the fragment is gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated tree is kept, so a recreated view reuses it. The setup calls below still
        // run every time, which rebinds the listeners and reloads the list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_select_intent_wifi, null);
        }

        // Order matters: initView finds the views and starts the first load, bindSlots needs
        // listView and continueButton already found, and initUtils themes those same views.
        initView();
        bindSlots();
        initUtils();

        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    public void initView() {

        tvLabel1 = (TextView)rootView.findViewById(R.id.tv_label1);
        tvLabel2 = (TextView)rootView.findViewById(R.id.tv_label2);

        listView = (ListView)rootView.findViewById(R.id.vlist);
        continueButton = (Button)rootView.findViewById(R.id.btn_continue);

        refreshLayout = (RefreshLayout)rootView.findViewById(R.id.swipe_layout);

        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Speaker_network").toUpperCase());
        continueButton.setText(ResourceUtils.getString("adddevice_Continue"));

        // Created once and kept. showApList fills it and attaches it to the list.
        if (adapter == null) {
            adapter = new WifiScanAdapter(getActivity());
        }

        if(tvLabel1 != null){
            ViewUtils.setText(tvLabel1,ResourceUtils.getString("adddevice_Please_choose_from_the_list_of_available_networks"), Typeface.NORMAL);
        }

        if(tvLabel2 != null){
            ViewUtils.setText(tvLabel2,String.format(ResourceUtils.getString("adddevice_____requires_a_2_4GHz_network_"),ResourceUtils.getString("title_dev_add")), Typeface.NORMAL);
        }

        // The first load shows the blocking dialog, because refreshing is still false at this
        // point.
        loadApList(true);

    }

    public void bindSlots() {

        if(refreshLayout != null) {
            // A swipe sets refreshing and reloads after half a second without the dialog. The flag
            // stays true until message 0 arrives.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    refreshing = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadApList(false);
                        }
                    }, 500);

                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WifiScanAdapter wifiScanAdapter = (WifiScanAdapter) listView.getAdapter();
                // Stores the tapped entry in the static field that later steps read. It also marks
                // the row, so the continue button's selection check passes.
                LinkDeviceAddActivity.selectedApScanItem = wifiScanAdapter.getScanResults().get(position);
                wifiScanAdapter.setSelectedPosition(position);
                wifiScanAdapter.notifyDataSetChanged();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of -1 means no row has been chosen yet, so the click does nothing.
                if (adapter.getSelectedPosition() == -1){
                    return;
                }
                if (getActivity() == null) {
                    return;
                }

                // The phone's current Wi-Fi name, with quotes stripped, is compared with
                // LinkDeviceAddActivity.savedPassword. When they differ, the user sees a tip
                // naming that value and stays on this step.
                String curSsid = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());

                if (!LinkDeviceAddActivity.savedPassword.equals(curSsid)) {
                    String tip = ResourceUtils.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.savedPassword + " ";
                    tip  += ResourceUtils.getString("adddevice_to_continue_configure_process");
                    WAApplication.instance.showDialogTip(getActivity(), true, tip);
                    return;
                }

                // An encryption value of "NONE" skips the password step. wifiPasswordText gets the
                // name of currentDevice, or of selectedDevice when currentDevice is null, and the
                // flow goes straight to connecting. Any other value, including the empty one on an
                // entry added by showApList, opens the password step.
                if(LinkDeviceAddActivity.selectedApScanItem.Encry.equals("NONE")) {
                    if (WAApplication.instance.currentDevice != null) {
                        ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.currentDevice.Name;
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).wifiPasswordText = WAApplication.instance.selectedDevice.Name;
                    }
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
                }else {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD);
                }

            }
        });
    }

    public void initUtils(){
        selectedDevice = WAApplication.instance.selectedDevice;
        if(tvLabel1 != null) {
            tvLabel1.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if(tvLabel2 != null){
            tvLabel2.setTextColor(ThemeColors.subtextColor);
        }
        applyStepTheme(rootView);

        applyButtonStyle();
    }
    private void loadApList(boolean showloading) {
        // The dialog appears only for a non-refresh load. A swipe already shows its own spinner.
        if(!refreshing && showloading){
            if(loadingDialog == null){
                loadingDialog = new LoadingDialog3(getActivity(), R.style.CustomDialog);
                loadingDialog.setMessage(ResourceUtils.getString("adddevice_Loading____"), ThemeColors.hintTextColor);
            }
            loadingDialog.show();
        }
        DeviceItem device = WAApplication.instance.selectedDevice;
        // With no device there is nothing to scan, so both messages are sent to stop the spinner
        // and close the dialog.
        if (device == null) {
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessage(1);
            return;
        }
        // The device reports its network name hex-encoded. It is decoded here so it can be
        // compared later with decoded scan names.
        essid = ByteStringUtils.decodeHexString(device.devStatus.essid);
        Logger2.error("DIRECT-LINK", getClassName() + "requestDeviceAplist:" + essid);
        requestApList();
    }

    /**
     * Re-reads the device properties after a failure. retryCount goes 0, 1, 2, 3 on four retries,
     * and the fifth failure (count 4) gives up and hides the list. A success resets the count,
     * stores the decoded essid and requests the scan.
     */
    DeviceSettingAction.PropertyCallback propertyCallback = new DeviceSettingAction.PropertyCallback() {
        private int retryCount = 0;

        @Override
        public void onFailure(Throwable throwable) {
            if (handler == null && getActivity() == null) {
                return;
            }

            if(retryCount <= 3){
                retryCount ++;
                DeviceSettingAction.refreshDeviceProperty(WAApplication.instance.selectedDevice, this);
            }else {
                Logger2.error("DIRECT-LINK", getClassName() + " requestDeviceProperty onFailed > 3 " + throwable.getLocalizedMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(1);
                        setLoadingVisible(false);
                    }
                });
            }
        }

        @Override
        public void onSuccess(String message, DeviceProperty deviceProperty) {
            retryCount = 0;
            String essidString = ByteStringUtils.decodeHexString(deviceProperty.essid);
            essid = essidString;
            Logger2.error("DIRECT-LINK", getClassName() + " requestDeviceProperty onSuccess: " + essid);
            requestApList();
        }
    };

    private void requestApList() {
        // The initial load and the property path both use the single apListCallback object. Its
        // retryCount therefore carries over between loads until a success resets it.
        DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, apListCallback);
    }

    DeviceSettingAction.ApScanCallback apListCallback = new DeviceSettingAction.ApScanCallback() {

        private int retryCount = 0;

        @Override
        public void onFailure(Throwable throwable) {

            if (handler == null && getActivity() == null) {
                return;
            }

            // Same limit as above: four retries, then giving up on the fifth failure. Each retry
            // first blocks the calling thread for two seconds.
            if(retryCount <= 3){
                retryCount++;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, this);
            }else {
                Logger2.error("DIRECT-LINK", getClassName() + " requestDeviceAplist onFailed > 3 " + throwable.getLocalizedMessage());
                // Giving up is posted to the handler, so hiding the list, ending the refresh and
                // closing the dialog all happen on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        setLoadingVisible(false);
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(1);
                    }
                });
            }

        }

        @Override
        public void onSuccess(String message, List aplist) {
            retryCount = 0;

            if (handler == null && getActivity() == null) {
                return;
            }
            Logger2.error("DIRECT-LINK", getClassName() + " requestDeviceAplist onSuccess aplist.size:" + (aplist == null ? 0 : aplist.size()));
            // A null or empty scan ends loading like a failure and hides the list, but it still
            // resets the retry count.
            if (aplist == null || aplist.size() == 0) {
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingVisible(false);
                    }
                });

                return;
            }
            if (essid == null) {
                return;
            }

            showApList(essid, aplist);
        }
    };


    /**
     * Message 0 goes out first, so the swipe spinner stops as soon as data arrives. The rest is
     * posted to the main thread, and it modifies the passed list by inserting at index 0.
     */
    private void showApList(String essid, List apList) {
        handler.sendEmptyMessage(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setLoadingVisible(true);
                // find if essid is in apList

                boolean isAvailable = false;
                for (int i = 0; i < apList.size(); i++) {
                    String apItem = ((ApScanItem) apList.get(i)).SSID;
                    apItem = ByteStringUtils.decodeHexString(apItem);
                    if (essid.equals(apItem)) {
                        isAvailable = true;
                        break;
                    }
                }
                // When the scan lacks the device's current network, an entry for it is added at
                // the top with RSSI 100, so the sort ranks it above any weaker entry. Its SSID is
                // the undecoded device value, so decoding it later yields essid just as it does
                // for scanned entries.
                if (essid != null && essid.length() > 0 && isAvailable == false) {
                    ApScanItem item = new ApScanItem();
                    item.SSID = WAApplication.instance.selectedDevice.devStatus.essid;
                    item.BSSID = "00:00:00:00:00:01";
                    item.RSSI = 100;
                    item.Channel = 1;
                    item.Auth = "OPEN";
                    item.Encry = "";

                    apList.add(0, item);
                }
                List<ApScanItem> apList2 = new ArrayList<>();
                for (int i = 0; i < apList.size(); i++) {
                    ApScanItem item = (ApScanItem) apList.get(i);
                    ByteStringUtils.decodeHexString(((ApScanItem) apList.get(i)).SSID);
                    // Entries whose BSSID passes the NetworkUtils3.isDeviceMac check are left
                    // out of the displayed list.
                    if (!NetworkUtils3.isDeviceMac(((ApScanItem) apList.get(i)).BSSID)) {
                        apList2.add(item);
                    }

                }
                ApScanItem ap = null;

                int rst = 0;
                // sort by signal strength, ties by SSID
                ApScanItem apList3[] = apList2.toArray(new ApScanItem[0]);
                // Swap-based ordering: each slot i takes the strongest remaining RSSI. On a tie,
                // the SSID that compares greater as a stored string goes first. For example, RSSI
                // 40, 70, 55 becomes 70, 40, 55 at i=0 and then 70, 55, 40 at i=1, and tied SSIDs
                // "a" and "b" end up as "b", "a".
                for (int i = 0; i < apList3.length; i++) {
                    for (int k = i; k <= apList3.length - 1; k++) {
                        if (apList3[i].RSSI < apList3[k].RSSI) {
                            ap = apList3[i];
                            apList3[i] = apList3[k];
                            apList3[k] = ap;
                        } else {
                            if (apList3[i].RSSI == apList3[k].RSSI) {
                                rst = apList3[i].SSID.compareTo(apList3[k].SSID);
                                if (rst < 0) {
                                    ap = apList3[k];
                                    apList3[k] = apList3[i];
                                    apList3[i] = ap;
                                }
                            }
                        }
                    }
                }


                // Arrays.asList gives a fixed-size list that is backed by the sorted array.
                adapter.setScanResults(Arrays.asList(apList3));
                adapter.setCurrentSsid(essid);

                WifiScanAdapter scanAdapter = adapter;
                // The preselected row is searched for in the sorted list. The scan SSID is
                // hex-decoded before it is compared with the already decoded essid.
                adapter.setSelectedPosition(findApIndex(scanAdapter.getScanResults(), essid));
                ((Activity)listView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                        selectCurrentAp();

                    }
                });

                // The dialog closes only once the list is filled and preselected.
                handler.sendEmptyMessage(1);

            }
        });
    }

    /**
     * Returns the first index whose decoded SSID equals essid, or -1 for a null or empty list or
     * when nothing matches. essid must not be null here.
     */
    private int findApIndex(List apList, String essid) {
        if (apList == null || apList.size() == 0) {
            return -1;
        }
        for (int i = 0; i < apList.size(); i++) {
            ApScanItem apItem = (ApScanItem) apList.get(i);
            if (essid.equals(ByteStringUtils.decodeHexString(apItem.SSID))) {
                return i;
            }
        }
        return -1;
    }


    /**
     * INVISIBLE hides the list while keeping its space in the layout.
     */
    private void setLoadingVisible(boolean visible){
        refreshLayout.setVisibility(visible ? View.VISIBLE:View.INVISIBLE);
    }


    /**
     * Checks every entry, comparing both names with quotes stripped. Each match sets the shared
     * selected item and scrolls to it, so with duplicate names the last match wins. The scroll
     * keeps the current first child's top offset, which is 0 when no child has been laid out yet.
     */
    private void selectCurrentAp() {
        List apList = ((WifiScanAdapter) listView.getAdapter()).getScanResults();
        for (ApScanItem scanItem : (List<ApScanItem>) apList) {
            String ssid = ByteStringUtils.decodeHexString(scanItem.SSID);
            if (essid != null && WAApplication.stripQuotes(essid).equals(WAApplication.stripQuotes(ssid))) {
                LinkDeviceAddActivity.selectedApScanItem = scanItem;
                int idx = apList.indexOf(scanItem);
                View listChild = listView.getChildAt(0);
                int y = 0;
                if (listChild != null) {
                    y = listChild.getTop();
                }

                listView.setItemChecked(idx, true);
                listView.setSelectionFromTop(idx, y);
            }
        }
    }

    /**
     * Tints the shared button background with the theme's color pair and gives the continue button
     * the theme text color.
     */
    private void applyButtonStyle() {
        ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);

        Drawable bg = getResources().getDrawable(R.drawable.btn_background);
        Drawable drawable = ResourceUtils.wrapDrawable(bg);

        if (csl != null) {
            drawable = ResourceUtils.tintDrawable(drawable, csl);
        }

        if (drawable != null && continueButton != null) {
            // Bounds come from the untinted drawable's minimum size, because the wrapped copy may
            // not report its own size.
            drawable.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
            continueButton.setBackground(drawable);
            continueButton.setTextColor(ThemeColors.menuTextColor);
        }
    }
}
