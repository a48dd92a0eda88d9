/*
 * Shows the screen at the end of a Bluetooth-driven Wi-Fi setup, once the speaker has joined the
 * network. It shows the network's SSID and, each time the screen resumes, fetches the device's
 * Wi-Fi signal strength and shows it as text or as a tinted strength bar. The OK button tries to
 * find the new device on the local network by name, then by UUID. If found, it selects the device,
 * drops the BLE link, records analytics and moves on to renaming or an update check. If not, it
 * passes the setup parameters to a device-checking fragment. The host must be a
 * LinkDeviceAddActivity, and the setters must run before the view is created, since initView reads
 * apItem and bleDeviceInfo.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.ota.view.DeviceUpgradeActivity;
import com.zentalia.setup.RenameActivity;
import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.ApItem;
import com.lp.ble.manager.LpBleServiceManager;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.DeviceSessionManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.device.SetupRecords;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import analytics.Analytics;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.setup.ViewAdapter;

import config.AppConfig;
import config.ThemeColors;

import logging.Logger2;

import reconnect.BleReconnector;
import utils.AppUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ViewAdapter so setupAdaptView can size the content container that getAdaptRootView
 * returns.
 */
public class FragPridaLix3ConnectSuccess extends FragPridaLix3Base implements ViewAdapter
{

    /*************************************************************************************************************/
    /*************************************  startTimeMillis                    *********************************/
    /*************************************************************************************************************/
    public long startTimeMillis = 0;
    /**
     * Both start as empty strings rather than null and are only passed on to the checking
     * fragment.
     */
    private String wifiSsid = "", wifiPassword = "";
    /**
     * When checkDeviceAfterSetup is on, its display SSID replaces the phone's current SSID in
     * label2.
     */
    private ApItem apItem;
    /**
     * Supplies the product image in initView and is passed on to the checking fragment.
     */
    private BleDevice2 bleDeviceInfo;
    /**
     * Second lookup key for the OK button, used as a UUID when the name lookup fails.
     */
    private String deviceId;
    /**
     * First lookup key for finding the device among UPnP devices.
     */
    private String deviceName;
    private String wifiKey;

    /*************************************************************************************************************/
    /*************************************  inner view                         *********************************/
    /*************************************************************************************************************/
    ImageView iconImage;
    TextView label1, label2, label3, labelDesc;
    SeekBar strengthSeekBar;
    Button okButton;
    /**
     * Taken from the host activity in initView; requestDeviceStatus does nothing while it is null.
     */
    private DeviceItem deviceItem;
    private ImageView productImage;
    private ImageView successImage;
    private RelativeLayout wifiLayout;
    private ImageView logoImage;
    private Handler uiHandler = new Handler();

    /**
     * Picks a bar image by strength tier, wraps it so the seek bar draws it as a left-anchored
     * progress layer, and keeps the old drawable's bounds; if the image cannot be loaded the bar
     * is left as it was.
     */
    private void updateStrengthBar(int strength) {
        // Bounds are read before the drawable is replaced so the new layer stack can reuse the
        // same on-screen size.
        Rect bmpRect = this.strengthSeekBar.getProgressDrawable().getBounds();
        ColorDrawable bgDrawable = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable secondaryDrawable = new ColorDrawable(Color.TRANSPARENT);
        Drawable progressDrawable = null;
        // Tiers: up to 33, 34 to 66, 67 to 99, and 100 or more; for example, a strength of 50
        // loads the second-tier image.
        if (strength <= 33) {
            progressDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if (strength <= 66) {
            progressDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if (strength < 100) {
            progressDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
            // The 67–99 tier is tinted only in direct-tint mode, while the full-strength tier is
            // tinted in both modes.
            if (AppConfig.useDirectIconTint) {
                progressDrawable = ResourceUtils.tintDrawable(progressDrawable, ThemeColors.highlightColor);
            }
        } else {
            progressDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
            if (progressDrawable != null) {
                if (AppConfig.useDirectIconTint) {
                    progressDrawable = ResourceUtils.tintDrawable(progressDrawable, ThemeColors.highlightColor);
                } else {
                    progressDrawable = ResourceUtils.applyTint(WAApplication.instance, progressDrawable, ThemeColors.highlightColor);
                }
            }
        }
        // A missing asset leaves the previous drawable and visibility untouched.
        if (progressDrawable == null)
            return;
        // A width scale of 1.0 lets the drawable's level shrink it horizontally from the left
        // edge, while -1 leaves the height unscaled, so the fill tracks progress.
        final ScaleDrawable d = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1.0f);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, secondaryDrawable, d});
        // ProgressBar finds its layers by these ids; background and secondary progress are
        // transparent, so only the filled part is visible.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        this.strengthSeekBar.setVisibility(View.VISIBLE);
        this.strengthSeekBar.setProgress(strength);
        this.strengthSeekBar.setProgressDrawable(layerDrawable);
        // Restores the bounds captured at the start, because the new LayerDrawable has none of its
        // own.
        this.strengthSeekBar.getProgressDrawable().setBounds(bmpRect);
    }

    /**
     * Called from every onResume, so returning to the screen fetches the signal again; the result
     * arrives asynchronously and overwrites label1.
     */
    private void requestDeviceStatus()
    {
        if (deviceItem == null) {
            return;
        }

        Logger2.e("BLE-SETUP", "requestDeviceProperty DeviceItem Info: " + deviceItem.toString());

        DeviceSettingAction.refreshDeviceProperty(deviceItem, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable error) {
                // Failures are only logged, so label1 keeps its loading text or whatever it showed
                // before.
                if (error != null) {
                    Logger2.e("BLE-SETUP", "BLE connect success & get status failed: " + error.getMessage());
                }
            }

            @Override
            public void onSuccess(String uuid, DeviceProperty deviceProperty) {
                // Text mode lets NetworkUtils3 fill label1 and labelDesc from the raw RSSI and
                // hides the bar; otherwise the RSSI becomes a percentage for both the label and
                // the bar.
                if (AppConfig.showSignalStrengthText) {
                    NetworkUtils3.setSignalTextWithHint(
                            deviceProperty.rssi,
                            ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___"),
                            label1,
                            labelDesc);
                    if (strengthSeekBar != null) {
                        strengthSeekBar.setVisibility(View.GONE);
                    }
                } else {
                    int strength = NetworkUtils3.rssiToPercent(deviceProperty.rssi);
                    // The percentage is put into the format string with a "%" added, so a strength
                    // of 72 is shown as "72%".
                    label1.setText(String.format(
                            ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___"),
                            strength + "%"));
                    updateStrengthBar(strength);
                }
            }
        });
    }

    /**
     * Colors the labels, sets the success icon if it exists, and gives the OK button a background
     * tinted with a progress/seek-bar color state list.
     */
    private void updateTheme() {
        if (this.label1 != null)
            this.label1.setTextColor(ThemeColors.subtextColor);
        if (this.label2 != null)
            this.label2.setTextColor(ThemeColors.subtextColor);
        if (iconImage != null) {
            Drawable iconDraw = ResourceUtils.getDrawable("deviceaddflow_alternateaddsucess_001_2");
            if (iconDraw != null) {
                iconImage.setImageDrawable(iconDraw);
            }
        }
        ColorStateList colorList = ResourceUtils.createColorStateList(ThemeColors.progressColor,
                ThemeColors.seekBarColor);
        Resources resource = this.getResources();
        // The drawable is wrapped before a tint list is set, and the tint is skipped if no color
        // list could be built.
        Drawable draw = resource.getDrawable(R.drawable.btn_background);
        draw = ResourceUtils.wrapDrawable(draw);
        if (colorList != null) {
            draw = ResourceUtils.setTintList(draw, colorList);
        }

        if (draw != null && okButton != null) {
            // Bounds are set to the drawable's minimum size; the background is applied only when
            // tintButtonBackground is on, but the text color is always set.
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            if (AppConfig.tintButtonBackground) {
                okButton.setBackground(draw);
            }
            okButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    /**
     * Asks the device for its audio output hardware mode and stores a hardware value in
     * SetupRecords; only called for one project family.
     */
    private void reportHardwareSource(DeviceItem deviceItem) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                // A request failure records "1", and so does a body that is not valid JSON.
                SetupRecords.INSTANCE.setHardware("1");
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // A result that is null or not an ApiResponse records nothing at all.
                if (result != null
                        && result instanceof ApiResponse) {
                    String response = ((ApiResponse) result).body;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String source = "", hardware = "";
                        if (jsonObject.has("source")) {
                            source = jsonObject.getString("source");
                        }
                        if (jsonObject.has("hardware")) {
                            hardware = jsonObject.getString("hardware");
                        }

                        // For example, {"source":"1","hardware":"2"} records "3", while
                        // {"source":"0","hardware":"2"} records "2"; a missing hardware key
                        // records an empty string.
                        if (TextUtils.equals(source, "1")) {
                            SetupRecords.INSTANCE.setHardware("3");
                        } else {
                            SetupRecords.INSTANCE.setHardware(hardware);
                        }
                    } catch (JSONException e) {
                        SetupRecords.INSTANCE.setHardware("1");
                    }
                }
            }
        };

        DeviceSettingAction.getAudioOutputHardwareMode(deviceItem, callback);
    }

    private void reportAddSuccess(final DeviceItem deviceItem) {
        // Elapsed time is cast to int and then divided as integers, so 65400 ms is reported as 65
        // seconds.
        int costMillis = (int) (System.currentTimeMillis() - startTimeMillis);
        Analytics.Tracker.trackSetupResult(deviceItem, 1, costMillis / 1000, 12);
    }

    /*************************************************************************************************************/
    /*************************************  override                       ***************************************/
    /*************************************************************************************************************/
    @Override
    public void bindSlots() {
        super.bindSlots();

        // The listener needs okButton, which initView must already have found.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Name is tried first; the UUID lookup runs only when no device has that name.
                DeviceItem deviceItem = UpnpDeviceManager.getInstance()
                        .getDeviceItemByName(deviceName);
                if (deviceItem == null) {
                    deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId);
                }
                if (deviceItem != null) {
                    WAApplication.instance.selectedDevice = deviceItem; // the naming page after success reads it
                    LinkDeviceAddActivity linkDeviceAddActivity = ((LinkDeviceAddActivity) getActivity());
                    // The host activity also keeps the selected device, next to the
                    // application-wide field set above.
                    linkDeviceAddActivity.setSelectedDevice(deviceItem);

                    if (DeviceProperty.isMuzoMiniProject(deviceItem.project)) {
                        reportHardwareSource(deviceItem);
                    }

                    // Reconnection is stopped before the BLE link is dropped, then success is
                    // reported and the flow goes on.
                    if (AppConfig.bleReconnectEnabled) {
                        BleReconnector.getInstance().stopReconnect();
                    }
                    LpBleServiceManager.getInstance().disconnect();
                    reportAddSuccess(deviceItem);
                    onClickNext();
                    return;
                }
                // The device is not visible on the network yet; in check mode every setup
                // parameter, the start time and the BLE device go to the checking fragment, which
                // will report status, and otherwise the flow goes on without the device.
                if (AppConfig.checkDeviceAfterSetup) {
                    FragPridaLix3CheckingDevice fragPridaLix3CheckingDevice = new FragPridaLix3CheckingDevice();
                    fragPridaLix3CheckingDevice.setApItem(apItem);
                    fragPridaLix3CheckingDevice.setSetupParams(deviceId, deviceName,
                            wifiSsid, wifiKey, wifiPassword);
                    fragPridaLix3CheckingDevice.startTime = startTimeMillis;
                    fragPridaLix3CheckingDevice.setBleDevice(bleDeviceInfo);
                    fragPridaLix3CheckingDevice.setNeedReportStatus(true);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragPridaLix3CheckingDevice, false);
                } else {
                    onClickNext();
                }
            }
        });
    }

    @Override
    public View getAdaptRootView() {
        // Returns null until onCreateView has inflated rootView.
        if (rootView != null) {
            return rootView.findViewById(R.id.contentContainer);
        }
        return null;
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Runs after initView in onCreateView, so the adapted container and the themed views
        // already exist.
        setupAdaptView(rootView);

        updateTheme();
    }

    @Override
    public void initView() {
        super.initView();

        // The cast assumes the host is a LinkDeviceAddActivity and will throw for any other
        // activity.
        deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();

        iconImage = (ImageView) rootView
                .findViewById(R.id.iv_icon);
        label1 = (TextView) rootView.findViewById(R.id.tv_label1);
        label2 = (TextView) rootView.findViewById(R.id.tv_label2);
        label3 = (TextView) rootView.findViewById(R.id.tv_label3);
        labelDesc = (TextView) rootView.findViewById(R.id.tv_label_des);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        strengthSeekBar = (SeekBar) rootView
                .findViewById(R.id.vseek_strength);
        logoImage = (ImageView) rootView.findViewById(R.id.iv_logo);
        successImage = (ImageView) rootView.findViewById(R.id.iv_oobe_success);
        wifiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wifi);
        if (successImage != null) {
            successImage.setVisibility(View.VISIBLE);
        }
        if (wifiLayout != null) {
            wifiLayout.setVisibility(View.GONE);
        }

        this.productImage = (ImageView) this.rootView.findViewById(R.id.iv_product);
        // Needs setBleDevice to have been called first, because bleDeviceInfo is read here.
        if (this.productImage != null)
            this.productImage.setImageDrawable(this.getProductDrawable(this.bleDeviceInfo));

        if (AppConfig.newSetupStyle) {
            // The new style shows an empty header title and relies on label1 for the success text.
            this.setHeaderTitle(rootView, ResourceUtils.getString(""));
        } else {
            this.setHeaderTitle(rootView,
                    ResourceUtils.getString("adddevice_Connected"));
        }
        // Only the title is shown; both step buttons are hidden, and OK is the way forward.
        showNextViewInVisible(rootView, false);
        showHeaderTitleView(rootView, true);
        showPrevViewInVisible(rootView, false);

        {
            // Uses the phone's current network, with quotes removed, and falls back to an empty
            // string when there is no Wi-Fi info.
            WifiInfo info = NetworkUtils3.getWifiInfo();
            String ssid = WAApplication.stripQuotes(info != null ? info
                    .getSSID() : "");
            if (AppConfig.checkDeviceAfterSetup && this.apItem != null) {
                ssid = this.apItem.getDisplaySSID();
            }
            if (label2 != null) {
                if (AppConfig.newSetupStyle) {
                    // the SSID is inserted into HTML markup, so it is escaped first
                    String text = String.format(ResourceUtils.getString("devicelist_Connected_to"), "","") +
                            "<br><font color=" + ThemeColors.accentColor + ">" + TextUtils.htmlEncode(String.valueOf(ssid)) + "</font>";
                    label2.setText(Html.fromHtml(text));
                }else {
                    label2.setText(String.format(
                            ResourceUtils.getString("adddevice_Device_is_connected_to____successfully"),
                            ssid));
                }
            }
        }

        // New style shows a success message; check mode hides label1; the default shows a loading
        // placeholder that requestDeviceStatus later replaces.
        if (label1 != null) {
            if (AppConfig.newSetupStyle) {
                label1.setVisibility(View.VISIBLE);
                label1.setText(ResourceUtils.getString("adddevice_Success")+"!");
            } else if (AppConfig.checkDeviceAfterSetup) {
                label1.setText("");
                label1.setVisibility(View.INVISIBLE);
            } else {
                label1.setVisibility(View.VISIBLE);
                label1.setText(String
                        .format(ResourceUtils
                                        .getString("adddevice_Current_Wi_Fi_strength_of_device___"),
                                ResourceUtils
                                        .getString("adddevice_Loading____")));
            }
        }

        // label3 is hidden in both branches.
        if (label3 != null) {
            if (AppConfig.newSetupStyle) {
                label3.setVisibility(View.GONE);
            }else {
                label3.setVisibility(View.GONE);
            }
        }

        if (strengthSeekBar != null) {
            if (AppConfig.showSignalStrengthText) {
                strengthSeekBar.setVisibility(View.GONE);
            }
        }

        if (okButton != null) {
            // Only check mode without renaming labels the button "Next", because it may lead to
            // the checking fragment.
            if (AppConfig.renameAfterSetup) {
                okButton.setText(ResourceUtils.getString("devicelist_OK"));
            } else if (AppConfig.checkDeviceAfterSetup) {
                okButton.setText(ResourceUtils.getString("adddevice_Next"));
            } else {
                okButton.setText(ResourceUtils.getString("devicelist_OK"));
            }
        }
    }

    @Override
    public void onClickNext() {
        super.onClickNext();

        if (getActivity() == null)
            return;

        if (AppConfig.renameAfterSetup) {
            Intent i = new Intent(getActivity(),
                    RenameActivity.class);
            startActivity(i);
            getActivity().finish();
        } else {
            DeviceSessionManager.INSTANCE.completeOobe();

            // go next
            Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
            // These extras tell the upgrade screen to start with an update check and that it was
            // opened from setup.
            intent.putExtra("ZENTALIA_OTA_VIEW", "ZENTALIA_CHECK_FOR_UPDATE");
            intent.putExtra("ZENTALIA_OTA_FROM_SETUP", true);
            startActivity(intent);
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the tag is already set while the base class's onCreate
        // runs.
        this.logTag = "FragBLELink3ConnectSuccess";

        super.onCreate(savedInstanceState);

        if (AppConfig.selectDeviceOnCreate) {
            // Same activity-type assumption as initView; the device must already have been
            // selected on the activity.
            LinkDeviceAddActivity activity = ((LinkDeviceAddActivity) getActivity());
            DeviceItem device = activity.getSelectedDevice();
            DeviceSessionManager.INSTANCE.selectDevice(device);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout follows the same style flag as initView, so ids missing from one layout give
        // null views, which the null checks tolerate.
        rootView = inflater.inflate(AppConfig.newSetupStyle?R.layout.frag_pridalix3_connect_success_new
                :R.layout.frag_pridalix3_connect_success, null);
        // init object
        initView();
        // Order matters: initView finds the views, bindSlots attaches the OK listener, and
        // initUtils themes views that must already exist.
        bindSlots();
        initUtils();

        this.bindSlots4StepPrevNext(rootView);

        // Called last, after all views and listeners are set up.
        this.onLinkDeviceReady();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first strength request is made here, not during view creation.
        requestDeviceStatus();
    }

    public void setApItem(ApItem apItem) {
        this.apItem = apItem;
    }

    public void setBleDevice(BleDevice2 bleDeviceInfo) {
        this.bleDeviceInfo = bleDeviceInfo;
    }

    /**
     * Idx is stored as deviceId and used later for the UUID lookup; the Wi-Fi values are only
     * passed on to the checking fragment.
     */
    public void setDeviceIdentity(String Idx, String deviceName, String wifiSSID, String wifiKey, String wifiPassword) {
        this.deviceId = Idx;
        this.deviceName = deviceName;
        this.wifiSsid = wifiSSID;
        this.wifiKey = wifiKey;
        this.wifiPassword = wifiPassword;
    }

}
