/*
 * Drives one step of a device-setup wizard: it searches for speakers over Bluetooth LE and then
 * moves the wizard on to a device list, a help step or an indicator screen, or shows fallback
 * buttons. onCreateView runs initView, bindSlots and initUtils in that order, so views are found,
 * wired and themed before anything is shown. onResume starts the progress animation and calls
 * startBleSetup. onBluetoothReady starts the actual scan. Found devices collect in scanResults. A
 * single Handler holds both the 15-second search timeout and the delayed paired-mode scan, and
 * startSearchTimeout and onPause clear them together. Almost every branch also depends on
 * AppConfig flags and WAApplication.isNetworkChecked.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.permission.view.PermissionFragment;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.BleScanCallback;
import com.lp.ble.manager.LpBleServiceManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.BLEDialogUtil;
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.ble.BleErrorHandler;
import com.galsaza.utils.ble.BleScanner;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

import logging.Logger2;

public class FragPridaLix3SearchBLE extends FragPridaLix3Base {
    private View logoView;
    SimpleProgressBar progressBar;

    TextView labelPrimary;
    TextView labelSecondary;
    TextView tipText, outdoorModeText;

    Button alternativeButton;
    Button cancelButton;
    Button findButton;

    private ImageView speakerImage;
    private RelativeLayout bottomLayout, alternateBottomLayout;


    /**
     * Raw list of accepted BleDevice2 results from the LpBleServiceManager scan, handed as-is to
     * the device-list screen. It is never cleared here and has no duplicate check, so a device
     * reported twice is added twice.
     */
    List scanResults = new ArrayList<>();
    /**
     * Bound to the looper of the thread that builds the fragment. removeCallbacksAndMessages(null)
     * on it cancels every pending runnable at once, both the timeout and the delayed paired-mode
     * scan start.
     */
    Handler handler = new Handler();

    /**
     * When true and the search ends with no device and no FAQ redirect, showSearchResult opens the
     * indicator-not-on screen instead of just revealing the bottom buttons.
     */
    private boolean indicatorNotOn = false;

    public void setIndicatorNotOn(boolean indicatorNotOn) {
        this.indicatorNotOn = indicatorNotOn;
    }

    /**
     * Read only by the delayed paired-mode scan, to decide whether to stop and clear the earlier
     * BleScanner run before starting again.
     */
    private boolean scanActive = false;

    public void setScanActive(boolean scanActive) {
        this.scanActive = scanActive;
    }

    @Override
    public void bindSlots() {
        super.bindSlots();


        // In outdoor mode with the network checked this button acts as Retry. It hides the tip
        // views, shows the spinner again, resets the label and re-arms the 15 s timeout, but it
        // starts no new scan itself. Otherwise it stops scanning and leaves for the help step or
        // the direct device-select step.
        alternativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.outdoorModeSupport && WAApplication.isNetworkChecked){
                    if (alternateBottomLayout != null)
                        alternateBottomLayout.setVisibility(View.GONE);
                    if (tipText != null)
                        tipText.setVisibility(View.GONE);
                    if (outdoorModeText != null)
                        outdoorModeText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (speakerImage != null)
                        speakerImage.setVisibility(View.GONE);
                    labelPrimary.setText(ResourceUtils.getString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System"));
                    startSearchTimeout();
                } else {
                    LpBleServiceManager.getInstance().stopScanning();
                    if (AppConfig.faqSetupFlow) {
                        Fraghomewerkstep1 demo = new Fraghomewerkstep1();
                        FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, demo, true);
                    }else{
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                    }
                }
            }
        });


        // Stops scanning before leaving. The activity is finished if any device is already known:
        // in the UPnP manager when the network was not checked, or in the local registry when it
        // was. Otherwise the wizard returns to the device-search step.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LpBleServiceManager.getInstance().stopScanning();

                WAApplication.currentIndex = -1;

                if ((!WAApplication.isNetworkChecked && UpnpDeviceManager.getInstance().hasDevices())
                        || (WAApplication.isNetworkChecked && localdevice.LocalDeviceRegistry.getInstance().getDevices().size() > 0)) {

                    if (getActivity() != null)
                        getActivity().finish();
                } else {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
                }
            }
        });


        // Null-checked because findViewById returns null when the inflated layout has no btn_find.
        if (findButton != null) {
            findButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the alternative button's retry, this path leaves the spinner, speaker
                    // image and label as they are and only hides the tips and restarts the
                    // timeout.
                    if (AppConfig.outdoorModeSupport && WAApplication.isNetworkChecked){
                        if (alternateBottomLayout != null)
                            alternateBottomLayout.setVisibility(View.GONE);
                        if (tipText != null)
                            tipText.setVisibility(View.GONE);
                        if (outdoorModeText != null)
                            outdoorModeText.setVisibility(View.GONE);
                        startSearchTimeout();
                    } else {
                        FragPridaLix3IndicatorNotOn indicatorNotOn = new FragPridaLix3IndicatorNotOn();
                        indicatorNotOn.setReturnToMain(false);
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(indicatorNotOn, false);
                    }
                }
            });
        }
    }

    @Override
    public void onBluetoothReady() {
        Logger2.e("BLE-SETUP", logTag + " start scan ble...");

        // Paired mode scans through BleScanner one second later. The early return skips
        // super.onBluetoothReady, the timeout and scanResults, so showSearchResult never sees
        // these results; the timeout for this mode is armed in onResume instead.
        if (AppConfig.pairedDeviceSearch) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A previous run is stopped and its results cleared only while the fragment is
                    // visible and scanActive is set. startScan below runs either way.
                    if (isVisible() && scanActive) {
                        BleScanner.INSTANCE.stopScan();
                        BleScanner.INSTANCE.clearResults();
                    }
                    // Both dialog callbacks only defer to the default DialogCallback behaviour.
                    BleScanner.INSTANCE.startScan(false, new BLEDialogUtil.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                        }
                    });
                }
            }, 1000);
            return;
        }


        // The timeout is armed before scanning starts, so showSearchResult still runs after 15 s
        // if the scanner never calls back.
        super.onBluetoothReady();
        startSearchTimeout();
        LpBleServiceManager.getInstance().startScanning(new BleScanCallback() {
            @Override
            public void onDeviceFound(BleDevice2 bleDevice) {
                // Unnamed advertisers are ignored.
                if (StringUtils.isBlank(bleDevice.getDevice().getName())) {
                    return;
                }

                // Devices reporting themselves as configured are dropped unless
                // showConfiguredDevices is on.
                if (!AppConfig.showConfiguredDevices && bleDevice.isConfigured()) {
                    return;
                }

                Logger2.e("BLE-SETUP", "ble scan result add ++");
                // With filterUnboundDevices on, a device with the secret flag but without the
                // bound flag is skipped. Any other flag combination passes.
                if (AppConfig.filterUnboundDevices) {
                    if (bleDevice.hasSecretFlag() && !bleDevice.hasBoundFlag()) {
                        return;
                    }
                }

                // Each accepted device calls showSearchResult at once, so the first match already
                // stops scanning and opens the list. Later callbacks return early once the
                // fragment is no longer visible.
                scanResults.add(bleDevice);
                showSearchResult();
            }

            @Override
            public void onScanFinished() {
                Logger2.e("BLE-SETUP", "ble scan finished.");
                showSearchResult();
            }

            // The navigation decision is made first; the error handler then gets the activity and
            // the raw failure code.
            @Override
            public void onScanFailed(int i) {
                Logger2.e("BLE-SETUP", "ble scan failed.");
                showSearchResult();
                BleErrorHandler.getInstance().handleScanError(getActivity(), i);
            }
        });
    }


    /**
     * Decides what to show when the search ends, is retried or produces a hit. It does nothing
     * while the fragment is hidden or detached. Outside paired mode it tries, in order: the found
     * devices, the FAQ step-one screen for products that are neither compact nor classic, the
     * indicator screen, and finally the bottom buttons.
     */
    private void showSearchResult() {
        if (!isVisible()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        // Paired mode ignores scanResults and swaps the two bottom layouts. In outdoor mode with
        // the network checked it then reverts that swap and shows the tips, the speaker image and
        // a no-speakers label in place of the spinner.
        if (AppConfig.pairedDeviceSearch) {
            if (alternateBottomLayout != null)
                alternateBottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);

            if (AppConfig.outdoorModeSupport && WAApplication.isNetworkChecked) {
                if (tipText != null)
                    tipText.setVisibility(View.VISIBLE);
                if (outdoorModeText != null)
                    outdoorModeText.setVisibility(View.VISIBLE);
                if (alternateBottomLayout != null)
                    alternateBottomLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (speakerImage != null)
                    speakerImage.setVisibility(View.VISIBLE);
                labelPrimary.setText(ResourceUtils.getString("no_speakers_found"));
            }
            return;
        }

        // Example: one device found gives a list of size 1, so scanning stops and a device-list
        // fragment with that list replaces this one, using the flag value true.
        if (scanResults != null && scanResults.size() > 0) {
            LpBleServiceManager.getInstance().stopScanning();
            FragPridaLix3DeviceList fragPridaLix3DeviceList = new FragPridaLix3DeviceList();
            fragPridaLix3DeviceList.setDeviceList(scanResults);
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragPridaLix3DeviceList, true);
        } else if(currentProduct != null && AppConfig.faqSetupFlow
                && !DeviceProperty.ProjectTypeChecker.isCompactModel(currentProduct.project)
                && !DeviceProperty.ProjectTypeChecker.isClassicModel(currentProduct.project)){
            LpBleServiceManager.getInstance().stopScanning();
            Fraghomewerkstep1 step1 = new Fraghomewerkstep1();
            FragmentNavigator.replaceFragment(getActivity(), R.id.vlink_add_frame, step1, false);
        } else if (indicatorNotOn) {
            LpBleServiceManager.getInstance().stopScanning();
            FragPridaLix3IndicatorNotOn indicatorNotOn = new FragPridaLix3IndicatorNotOn();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(indicatorNotOn, false);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Any earlier timeout, and also a pending paired-mode scan start, is cancelled first, so
     * calling this twice restarts the 15 s window instead of stacking two. The bottom buttons go
     * INVISIBLE, keeping their layout space, until the timeout fires.
     */
    private void startSearchTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            if (bottomLayout != null)
                bottomLayout.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable fires, since the fragment may have been
                    // hidden during the 15 000 ms (15 × 1000) wait.
                    if (isVisible()) {
                        showSearchResult();
                    }
                }
            }, 15 * DateUtils.SECOND_IN_MILLIS);
        }
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Runs after initView in onCreateView, so every view that updateTheme colours has already
        // been looked up.
        applyStepTheme(rootView);
        updateTheme();
    }


    @Override
    public void initView() {
        super.initView();
        progressBar = rootView.findViewById(R.id.anim_load);
        labelPrimary = (TextView) rootView.findViewById(R.id.tv_label1);
        labelSecondary = (TextView) rootView.findViewById(R.id.tv_label2);
        tipText = (TextView) rootView.findViewById(R.id.tv1);
        outdoorModeText = (TextView) rootView.findViewById(R.id.tv2);
        labelSecondary = (TextView) rootView.findViewById(R.id.tv_label2);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.btm_layout);
        alternateBottomLayout = (RelativeLayout) rootView.findViewById(R.id.btm_layout1);
        alternativeButton = (Button) rootView.findViewById(R.id.btn_alternative);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        findButton = (Button) rootView.findViewById(R.id.btn_find);
        logoView = rootView.findViewById(R.id.iv_logo);
        speakerImage = rootView.findViewById(R.id.iv1);

        labelPrimary.setText(ResourceUtils.getString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System"));
        String secondaryExtra = "";
        // For the FAQ flow, an extra hint sentence is appended to the localized secondary label.
        if (AppConfig.faqSetupFlow) {
            secondaryExtra = "If you still can't discover the device in app, you can try to hold the microphone button(about 5 seconds) until you hear the voice prompt.";
        }
        labelSecondary.setText(ResourceUtils.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_") + secondaryExtra);

        if (AppConfig.outdoorModeSupport && WAApplication.isNetworkChecked) {
            labelSecondary.setVisibility(View.GONE);
        } else {
            labelSecondary.setVisibility(View.VISIBLE);
        }


        // Label precedence: the alternate-setup text is the default, Retry replaces it in outdoor
        // mode with the network checked, and Help replaces it in the FAQ flow otherwise.
        alternativeButton.setText(ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));

        if (AppConfig.outdoorModeSupport && WAApplication.isNetworkChecked) {
            alternativeButton.setText(ResourceUtils.getString("alexa_Retry"));
        } else if (AppConfig.faqSetupFlow) {
            alternativeButton.setText(ResourceUtils.getString("adddevice_Help"));
        }

        cancelButton.setText(ResourceUtils.getString("adddevice_Cancel_setup"));

        setHeaderTitle(rootView, ResourceUtils.getString("newadddevice_Device_setup"));
        if (AppConfig.faqSetupFlow) {
            setNextTitle(rootView, ResourceUtils.getString("setting_FAQ"));
        } else {
            setNextTitle(rootView, ResourceUtils.getString("adddevice_Help"));
        }
        ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.iconColor, ThemeColors.dividerColor);
        setNextButtonTextColor(rootView, csl);
        setPrevIcon(rootView, null);
        // The next (help/FAQ) control is passed true when faqSetupFlow or showHelpIcon is set, and
        // false only when both are off.
        if (AppConfig.faqSetupFlow) {
            showNextViewInVisible(rootView, true);
        } else if (AppConfig.showHelpIcon) {
            showNextViewInVisible(rootView, true);
        } else {
            showNextViewInVisible(rootView, false);
        }
        showHeaderTitleView(rootView, true);
        // true reaches showPrevViewInVisible only in paired mode when the network has not been
        // checked; every other case passes false.
        if (AppConfig.pairedDeviceSearch) {
            if (WAApplication.isNetworkChecked) {
                showPrevViewInVisible(rootView, false);
            } else {
                showPrevViewInVisible(rootView, true);
            }
        } else {
            showPrevViewInVisible(rootView, false);
        }

        if (tipText != null) {
            if (AppConfig.outdoorModeSupport && WAApplication.isNetworkChecked) {
                // The localized Retry word is wrapped in a font tag coloured with the accent
                // colour as hex and inserted at the format placeholder. Html.fromHtml then turns
                // the markup into a span, so only that word is coloured.
                tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.width_14));
                String outdoor = HtmlTips.toHexColor(ThemeColors.accentColor);
                String tips = String.format(ResourceUtils.getString("Please_make_sure_your_speakers_enter_outdoor____"), ("<font color=" + outdoor) + ">" + ResourceUtils.getString("alexa_Retry") + "</font>");
                Spanned fromHtml = Html.fromHtml(tips);
                tipText.setText(fromHtml);
            } else {
                tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.width_12));
                String tips = ResourceUtils.getString("devicelist_1__Make_sure_the_power_adapter_is_plugged_in_the");
                // Replaces one device name in the localized tip with generic device wording before
                // it is shown.
                tips = tips.replace("Acme One", "Acme device");

                tipText.setText(tips);
            }
        }

        if (outdoorModeText != null) {
            if (AppConfig.outdoorModeSupport && WAApplication.isNetworkChecked) {
                outdoorModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.width_14));
                outdoorModeText.setText(ResourceUtils.getString("how_to_enter_outdoor_mode"));
            } else {
                // Outside outdoor mode the second text is hidden with INVISIBLE, so it still takes
                // up its space in the layout.
                outdoorModeText.setVisibility(View.INVISIBLE);
                outdoorModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.width_12));
                outdoorModeText.setText(ResourceUtils.getString(""));
            }
        }



        // Outside outdoor mode the Device_Not_Found string is preferred when that key exists;
        // otherwise the label falls back to the couldn't-find text.
        if (findButton != null) {
            if (AppConfig.outdoorModeSupport && WAApplication.isNetworkChecked) {
                findButton.setText(ResourceUtils.getString("alexa_Retry"));
            } else if (ResourceUtils.hasString("newadddevice_Device_Not_Found")) {
                findButton.setText(ResourceUtils.getString("newadddevice_Device_Not_Found"));
            } else {
                findButton.setText(ResourceUtils.getString("newadddevice_Couldn_t_find_device"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything the base class logs during its own onCreate
        // already uses this tag.
        logTag = "FragBLELink3SearchBLE";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.frag_pridalix3_search_ble, null);

        // EventBus throws when an already registered subscriber is registered again. The guard
        // keeps a recreated view from registering this fragment twice; it stays registered until
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Order matters: the listeners in bindSlots dereference buttons found in initView, and
        // initUtils themes those same views before the base prev/next wiring and onLinkDeviceReady
        // run.
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        onLinkDeviceReady();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. It uses the same finish-or-return decision as the cancel
     * button, but neither stops scanning nor resets currentIndex.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(PermissionFragment.PermissionEvent event) {
        if ((!WAApplication.isNetworkChecked && UpnpDeviceManager.getInstance().hasDevices())
                || (WAApplication.isNetworkChecked && localdevice.LocalDeviceRegistry.getInstance().getDevices().size() > 0)) {

            if (getActivity() != null)
                getActivity().finish();
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    @Override
    public void onClickPrev() {
        // The scan is stopped after the base handling and before the same exit decision the cancel
        // button uses.
        super.onClickPrev();
        LpBleServiceManager.getInstance().stopScanning();
        if ((!WAApplication.isNetworkChecked && UpnpDeviceManager.getInstance().hasDevices())
                || (WAApplication.isNetworkChecked && localdevice.LocalDeviceRegistry.getInstance().getDevices().size() > 0)) {

            if (getActivity() != null)
                getActivity().finish();
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        LpBleServiceManager.getInstance().stopScanning();
        // Opens a web help page. The URL stays empty unless faqSetupFlow is set; then useVendorFaq
        // picks between two FAQ pages, and compact models override both with their own page. The
        // title is set only in that flow.
        FragPridaLix3HelperH5 f = new FragPridaLix3HelperH5();
        String WHAT_BLUETOOTH_FAQ = "";
        if (AppConfig.faqSetupFlow) {
            WHAT_BLUETOOTH_FAQ =AppConfig.useVendorFaq ? "https://support.example/support/solutions/articles/72000558419" : "https://feedback.example/faq/faqView.html?faqId=1&category=deviceSetup&index=7";
            ProductInfo product = currentProduct;
            if(product != null && DeviceProperty.ProjectTypeChecker.isCompactModel(product.project)){
                WHAT_BLUETOOTH_FAQ="https://feedback.example/faq/faqView.html?faqId=14&index=269&category=deviceSetup&sign=sign";
            }
            f.setTitle(ResourceUtils.getString("setting_FAQ"));
        }
        f.setUrl(WHAT_BLUETOOTH_FAQ);
        FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, f, true);
    }



    private void updateTheme() {
        if (labelPrimary != null) {
            // All four text views share the card background colour; the outdoor-mode text switches
            // to the accent colour further down.
            labelPrimary.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (labelSecondary != null) {
            labelSecondary.setTextColor(ThemeColors.cardBackgroundColor);
        }

        if (tipText != null) {
            tipText.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (outdoorModeText != null) {
            outdoorModeText.setTextColor(ThemeColors.cardBackgroundColor);
            if(AppConfig.outdoorModeSupport && WAApplication.isNetworkChecked){
                outdoorModeText.setTextColor(ThemeColors.accentColor);
            }
        }

        // A wrapped background drawable is tinted with a state list built from the progress and
        // seek-bar colours. It is applied to the alternative button only when
        // customButtonBackground is on, but that button's text colour is set whenever the button
        // and drawable exist.
        ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable drawable = ResourceUtils.wrapDrawable(this.getResources().getDrawable(R.drawable.btn_background));
        if (csl != null) {
            drawable = ResourceUtils.tintDrawable(drawable, csl);
        }
        if(findButton != null){
            findButton.setTextColor(ThemeColors.menuTextColor);
        }
        // In the FAQ flow, compact models get no alternative button. It is made INVISIBLE, so the
        // layout keeps its space.
        if (currentProduct != null && AppConfig.faqSetupFlow && DeviceProperty.ProjectTypeChecker.isCompactModel(currentProduct.project)) {
            if (alternativeButton != null) {
                alternativeButton.setVisibility(View.INVISIBLE);
            }
        }

        if (drawable != null && alternativeButton != null) {
            // Bounds are set to the drawable's minimum size before it is used as a background.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (AppConfig.customButtonBackground) {
                alternativeButton.setBackground(drawable);
            }

            alternativeButton.setTextColor(ThemeColors.menuTextColor);
        }

        if (cancelButton != null) {
            cancelButton.setTextColor(ThemeColors.highlightColor);
        }
    }

    @Override
    public void onResume() {
        // Restarts the spinner animation every time the screen comes back.
        super.onResume();
        if (progressBar != null) {
            progressBar.start();
        }
        LinkDeviceAddActivity.firstRunEnabled = true;

        // Paired mode arms its timeout here, because onBluetoothReady returns early in that mode
        // without arming it.
        if (AppConfig.pairedDeviceSearch) {
            startSearchTimeout();
        }
        // BLE setup starts only when locationAllowed is set, unless skipLocationCheck bypasses
        // that check entirely.
        if (!AppConfig.skipLocationCheck) {
            if (locationAllowed) {
                startBleSetup();
            }

        } else {
            startBleSetup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending timeout and any delayed paired-mode scan start, so no navigation
        // fires while paused. The running scan itself is not stopped here.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }


}
