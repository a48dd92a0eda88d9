/*
 * Shows the page confirming that the device has joined the phone's Wi-Fi network, and decides
 * where setup goes next. onCreateView inflates or reuses the root view. initView then sets the
 * header and the Next title, and initUtils shows the hint naming the current SSID. On Next, a
 * device without a distinct name goes to AliasSettingActivity for a result. A named device either
 * starts an Alexa login-status query, whose answer comes back through AlexaLoginCallback onto
 * handler, or ends the activity. onActivityResult reads the "Alexa" extra into alexaLinked and
 * then opens the Alexa ready page through the same handler.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import alexa.AlexaAccountApi;

import app.resources3.ResourceUtils;

public class FragEasyNewLinkSuccess extends FragEasyNewLinkBackBase {

    public void bindSlots() {

    }

    public void updateTheme() {
    }

    private Resources resources = null;
    private View rootView;
    private FrameLayout successBox;

    /**
     * Bound to the main looper, so tasks posted here by AlexaLoginCallback and onActivityResult
     * touch views on the UI thread. handleMessage adds nothing of its own.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Two layout variants. getMode always returns modeA, so showConnectedHint only ever reaches
     * showConnectedModeA.
     */
    private int modeA = 0x41;
    private int modeB = 0x42;
    /**
     * Set from the "Alexa" extra returned by the alias screen. It is passed as the login flag when
     * the ready page is opened.
     */
    private boolean alexaLinked = false;

    private void startAlexaLogin(DeviceItem item) {
        // The callback keeps this fragment and the device, so the posted tasks can open the ready
        // page for the same device.
        AlexaAccountApi.getLoginStatus(item, "ALEXA", new AlexaLoginCallback(this, item));
    }

    private int getMode() {
        return modeA;
    }

    /**
     * Returns without navigating once the fragment is detached, which matters because it runs
     * later from posted tasks. The ready page is placed into vlink_add_frame and marked as coming
     * from easy link. The cast requires the host to be a LinkDeviceAddActivity.
     */
    final void openAlexaReadyPage(DeviceItem deviceItem, boolean isLogin) {
        if (getActivity() == null || !isAdded())
            return;
        FragAmazonAlexaReadyInfo fragment = new FragAmazonAlexaReadyInfo();
        DataInfo info = new DataInfo();
        info.deviceItem = deviceItem;
        info.frameId = R.id.vlink_add_frame;
        fragment.setDataInfo(info);
        fragment.setLoginIn(isLogin);
        fragment.setFromEzlink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }

    private void showConnectedModeA() {
        View viewContainer = successBox.findViewById(R.id.vcontent_layout_modeA);
        viewContainer.setVisibility(View.VISIBLE);
        TextView modeAText = viewContainer.findViewById(R.id.vezlink_success_hinta);
        modeAText.setTextColor(Color.BLACK);
        // The SSID starts as an empty string, so the hint is still formatted when no Wi-Fi info is
        // available. Android may report the SSID wrapped in double quotes, so it passes through
        // stripQuotes before String.format puts it into the hint.
        String ssid = "";
        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        if (ssid != null) {
            ssid = WAApplication.stripQuotes(ssid);
            String hint = ResourceUtils.getString("adddevice_Device_is_connected_to____successfully");
            String hintContent = String.format(hint, ssid);
            modeAText.setText(hintContent);
        }
    }

    private void showConnectedModeB() {
        View viewContainer = successBox.findViewById(R.id.vcontent_layout_modeB);
        viewContainer.setVisibility(View.VISIBLE);

        // Unlike mode A, the text view is looked up in successBox and null-checked, and its colour
        // is left as the layout sets it.
        TextView modeAText = (TextView) successBox.findViewById(R.id.vezlink_success_hintb);
        String ssid = "";
        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        if (ssid != null) {
            ssid = WAApplication.stripQuotes(ssid);
            if (modeAText != null) {
                String hint = ResourceUtils.getString("adddevice_Device_is_connected_to____successfully");
                String hintContent = String.format(hint, ssid);
                modeAText.setText(hintContent);
            }

        }
    }

    private void showConnectedHint() {
        int iMode = getMode();
        if (iMode == modeA) {
            showConnectedModeA();
        } else if (iMode == modeB) {
            showConnectedModeB();
        }
    }

    public void initUtils() {
        showConnectedHint();
        updateTheme();
    }

    public void initView() {
        resources = WAApplication.instance.getResources();
        successBox = (FrameLayout) rootView.findViewById(R.id.vezlink_success_box);

        DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        // A device counts as named when its Name is non-blank and differs from ssidName. Example:
        // Name "Kitchen" with ssidName "Speaker_1A2B" gives "Finish", while an empty Name gives
        // "Next" because alias setting still follows. onClickNext uses the same test.
        if (deviceItem.Name.trim().length() != 0 && !deviceItem.Name.equals(deviceItem.ssidName)) {
            setNextTitle(rootView, ResourceUtils.getString("adddevice_Finish"));
        } else {
            setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT"));
        }
        // Only Next is offered on this page; going back is hidden.
        showPrevViewInVisible(rootView, false);

        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Connected").toUpperCase());
        showNextViewInVisible(rootView, true);
        showHeaderTitleView(rootView, true);

    }

    private void navigateAfterAlexaCheck(DeviceItem deviceItem) {
        openAlexaReadyPage(deviceItem, alexaLinked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent as) {
        super.onActivityResult(requestCode, resultCode, as);
        // Request code 1 is the alias screen. Only result code 2 carrying an "Alexa" extra
        // continues to the ready page; every other outcome finishes the activity. Navigation is
        // posted so that it runs after onActivityResult has returned.
        if (requestCode == 1 && resultCode == 2) {
            DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            if (deviceItem == null)
                return;
            if (as.hasExtra("Alexa")) {
                alexaLinked = as.getBooleanExtra("Alexa", false);
                handler.post(() -> navigateAfterAlexaCheck(deviceItem));
            } else
                getActivity().finish();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (deviceItem == null)
            return;
        if (deviceItem.Name.trim().length() != 0 && !deviceItem.Name.equals(deviceItem.ssidName)) {
            // Alexa support is read from the application-wide selectedDevice, while the login
            // query itself uses deviceItem.
            if (WAApplication.instance.selectedDevice.devStatus.isSupportAmazonAlexa()) {
                startAlexaLogin(deviceItem);
            } else {
                getActivity().finish();
            }
        } else {
            // The alias screen receives the device through its static currentDevice field, wrapped
            // with the "upnp" tag. The request code 1 is what onActivityResult matches.
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is kept across view recreation. A view can have only one parent, so it is
        // detached from its old parent before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_success, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // initView must run first because it assigns successBox, which initUtils reads through
        // showConnectedHint.
        this.initView();
        bindSlots();
        this.initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

}
