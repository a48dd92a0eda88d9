/*
 * Runs the setup step in which the phone joins the device's own access point and the app waits
 * until the device answers over that link. On resume it picks a Wi-Fi or location prompt, and once
 * the phone is on the device AP it calls onClickNext, which shows a loading view, starts a
 * countdown timer and posts statusCheckTask. That task sends message -1 to a main-looper handler,
 * which requests the device property and reposts the task every tick. The first complete reply
 * fills the selected device and moves to the connect-network step. A timeout instead stops polling
 * and shows a reconnect tip.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import logging.Logger2;
import app.resources3.ResourceUtils;
import config.ThemeColors;

public class FragEasyLinkNewDeviceWiFiSettingZolo extends FragEasyLinkBackBase {

    /**
     * Set by a complete reply or by the timeout, and both the poll task and the reply callback
     * return early while it is true. onClickNext clears it only while statusTimer is still
     * non-null.
     */
    private boolean deviceFound;
    private boolean active;
    /**
     * With the 2000 ms tick, the 20000 ms window lets about ten polls go out before onFinish: one
     * at once, then one per tick.
     */
    private int timeoutMillis;
    private int tickIntervalMillis;
    private Handler handler;
    private final int checkMessageWhat;
    Runnable statusCheckTask;
    private RelativeLayout contentLayout;
    private Button settingsButton;
    TextView wifiInstructionText;
    private View rootView;
    String[] hints;
    String[] labels;
    int[] intValues;
    private final String logTag;
    /**
     * Holds the result of checkInstallPermission, read again on each resume; it picks both the
     * prompt texts and which system settings screen the button opens.
     */
    private boolean gpsEnabled;
    /**
     * Set to null by setTimerRunning(false), after which starting it again does nothing and
     * onClickNext no longer clears deviceFound.
     */
    private CountDownTimer statusTimer;
    private ImageView networkStatusImage;
    private ImageView passwordImage;
    private TextView cancelAllText;
    private ImageView secondImage;
    private TextView wifiSettingHint;

    public FragEasyLinkNewDeviceWiFiSettingZolo() {
        logTag = "FragEasyLinkNewDeviceWiFiSettingZolo ";
        rootView = null;
        settingsButton = null;
        intValues = null;
        labels = null;
        hints = null;
        deviceFound = false;
        timeoutMillis = 20000;
        tickIntervalMillis = 2000;
        checkMessageWhat = -1;
        // Polls the directly connected device until it reports a complete status.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Only message -1 starts a request, and nothing is requested once the fragment has
                // left its activity.
                if (msg.what != -1 || FragEasyLinkNewDeviceWiFiSettingZolo.this.getActivity() == null || !FragEasyLinkNewDeviceWiFiSettingZolo.this.isAdded()) return;
                Logger2.e("DIRECT-LINK", "直连requestDeviceProperty");
                // If this reply has not arrived yet, the check below still sees deviceFound false
                // and schedules another poll, so requests can overlap; the guards in onSuccess let
                // only the first complete reply continue.
                DeviceSettingAction.fetchDeviceProperty(NetworkUtils3.deviceApIp(), false, new DeviceSettingAction.PropertyCallback() {
                    @Override
                    public void onFailure(@NonNull Throwable throwable) {
                        // A failed request is only logged, and the repost below keeps polling
                        // until the timer ends.
                        Logger2.e("DIRECT-LINK", "direct getStatusEx Failed:" + throwable.toString());
                    }
                    @Override
                    public void onSuccess(String ip, DeviceProperty statusEx) {
                        // A reply without a device name, SSID or UPnP UUID counts as not ready
                        // yet, and the next poll tries again.
                        if (FragEasyLinkNewDeviceWiFiSettingZolo.this.getActivity() == null || !FragEasyLinkNewDeviceWiFiSettingZolo.this.isAdded()
                                || FragEasyLinkNewDeviceWiFiSettingZolo.this.deviceFound
                                || statusEx == null
                                || StringUtils.isBlank(statusEx.DeviceName) || StringUtils.isBlank(statusEx.ssid) || StringUtils.isBlank(statusEx.upnp_uuid)) return;
                        Logger2.e("DIRECT-LINK", "direct getStatusEx Success name:" + statusEx.DeviceName + "ssid:" + statusEx.ssid + "upnpuuid:" + statusEx.upnp_uuid);
                        // Marked first so any queued poll and any later reply return at once.
                        FragEasyLinkNewDeviceWiFiSettingZolo.this.deviceFound = true;
                        // This also dismisses the loading view and drops the timer, so onFinish
                        // cannot show the timeout tip.
                        FragEasyLinkNewDeviceWiFiSettingZolo.this.setTimerRunning(false);
                        handler.removeCallbacks(statusCheckTask);
                        DeviceItem item1 = new DeviceItem();
                        item1.devStatus = statusEx;
                        item1.Name = statusEx.DeviceName;
                        item1.ssidName = statusEx.ssid;
                        item1.uuid = statusEx.upnp_uuid;
                        // Uses the device AP address that was just polled, not the gateway IP
                        // stored in onResume.
                        item1.IP = NetworkUtils3.deviceApIp();
                        item1.pendSlave = "master";
                        LinkDeviceAddActivity.lastDeviceName = item1.uuid;
                        // Replaces the placeholder item that onResume put here, now with the full
                        // status attached.
                        WAApplication.instance.selectedDevice = item1;
                        // Navigation comes last, after the selected device is set and the loading
                        // view is gone; the cast requires LinkDeviceAddActivity as host.
                        dismissLoadingView();
                        ((LinkDeviceAddActivity) FragEasyLinkNewDeviceWiFiSettingZolo.this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
                    }
                });
                // Reschedules itself each tick until a complete reply or the timeout sets
                // deviceFound.
                if (!FragEasyLinkNewDeviceWiFiSettingZolo.this.deviceFound) {
                    handler.postDelayed(statusCheckTask, tickIntervalMillis);
                }
            }
        };
        active = true;
        statusCheckTask = new Runnable() {
            @Override
            public void run() {
                if (FragEasyLinkNewDeviceWiFiSettingZolo.this.getActivity() == null || !FragEasyLinkNewDeviceWiFiSettingZolo.this.isAdded()
                        || FragEasyLinkNewDeviceWiFiSettingZolo.this.deviceFound) return;
                Logger2.e("DIRECT-LINK", "FragEasyLinkNewDeviceWiFiSettingZolo 开始从getStatusEx查询设备是否可用");
                // Hands off to message -1 on the handler, which sends the request and reposts this
                // task.
                FragEasyLinkNewDeviceWiFiSettingZolo.this.handler.sendEmptyMessage(-1);
            }
        };
        // Times the whole poll loop: onTick only logs, and onFinish ends polling if no complete
        // reply came within timeoutMillis.
        statusTimer = new CountDownTimer(timeoutMillis, tickIntervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger2.e("DIRECT-LINK", "FragEasyLinkNewDeviceWiFiSettingZolo 直连getStatusEx接口剩余时间：" + millisUntilFinished);
            }
            @Override
            public void onFinish() {
                // onFinish can fire after the fragment has left its activity; then nothing is
                // shown.
                if (FragEasyLinkNewDeviceWiFiSettingZolo.this.getActivity() == null) return;
                if (FragEasyLinkNewDeviceWiFiSettingZolo.this.deviceFound) return;
                Logger2.e("DIRECT-LINK", "FragEasyLinkNewDeviceWiFiSettingZolo 直连getStatusEx接口超时");
                FragEasyLinkNewDeviceWiFiSettingZolo.this.dismissLoadingView();
                // deviceFound also acts as the stop flag. Until polling is started again, every
                // later poll or reply returns at once.
                FragEasyLinkNewDeviceWiFiSettingZolo.this.deviceFound = true;
                // Removes the queued statusCheckTask as well as any pending message -1.
                handler.removeCallbacksAndMessages(null);
                String gpsHint = ResourceUtils.getString("adddevice_Connect_lost_Please_go_to_Wi_Fi_setting_to_reconnect_");
                WAApplication.instance.showDialogTip(FragEasyLinkNewDeviceWiFiSettingZolo.this.getActivity(), true, gpsHint);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept for reuse, but the setup calls below run on every
        // onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_new, null);
        }
        // initView has to run first because bindSlots and updateTheme use the views it finds;
        // updateTheme then overwrites the header, button text and instruction set there, and
        // onResume overwrites them again through updateSetupPrompt.
        initView();
        bindSlots();
        initUtils();
        showPrevViewInVisible(rootView, false);
        bindSlots4StepPrevNext(rootView);
        showPrevViewInVisible(rootView, true);
        return rootView;
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        showLoadingView();
        // A null timer means polling already succeeded or the fragment was destroyed, so
        // deviceFound stays set and setTimerRunning below does nothing.
        if (statusTimer != null) deviceFound = false;
        setTimerRunning(true);
        // The first poll is posted at once; later polls are reposted by the handler every
        // tickIntervalMillis.
        handler.post(statusCheckTask);
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() != null) {
            // Goes back to the previous fragment if one is on the back stack, otherwise closes the
            // setup activity.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initView() {
        // The current SSID, without the quotes Android puts around it, becomes the application's
        // deviceId; with no Wi-Fi info nothing is stored.
        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        if (ssid != null) {
            String ssid1 = NetworkUtils3.stripQuotes(ssid);
            if (ssid1 != null) {
                WAApplication.instance.deviceId = ssid1;
            }
        }
        settingsButton = rootView.findViewById(R.id.btn_dev_wifi_setting);
        passwordImage = rootView.findViewById(R.id.img1);
        secondImage = rootView.findViewById(R.id.img2);
        wifiSettingHint = rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        contentLayout = rootView.findViewById(com.zentalia.lpmsdbkit.R.id.content);
        cancelAllText = rootView.findViewById(R.id.cancel_all);
        networkStatusImage = rootView.findViewById(R.id.img_network_status);

        networkStatusImage.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
        wifiInstructionText = rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        cancelAllText.setText(ResourceUtils.getString("adddevice_Cancel_setup"));
        settingsButton.setText(ResourceUtils.getString("adddevice_Settings"));
        this.wifiSettingHint.setText(ResourceUtils.getString("adddevice_Then__come_back_to_this_App_"));
        // The device name header fills the format slot, and the result is parsed as HTML so markup
        // in the string shows as styling.
        String instructionText = String.format(ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), ResourceUtils.getString("Device_name_header"));
        wifiInstructionText.setText(Html.fromHtml(instructionText));
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Alternate_Way_to_Setup").toUpperCase());
        // The next button stays hidden; moving on is started from onResume instead.
        showNextViewInVisible(rootView, false);
    }

    public void initUtils() {
        updateTheme();
    }

    public void bindSlots() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the flag set the button opens Wi-Fi settings to join the device AP;
                // otherwise it opens location settings.
                if (FragEasyLinkNewDeviceWiFiSettingZolo.this.gpsEnabled) {
                    FragEasyLinkNewDeviceWiFiSettingZolo.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                } else {
                    FragEasyLinkNewDeviceWiFiSettingZolo.this.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                }
            }
        });
        if (cancelAllText != null) {
            cancelAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBackStep();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSetupPrompt();
        // The page moves on only when the phone is already on the device AP; otherwise it waits
        // with the settings button shown, and the check runs again on each resume, such as after
        // returning from Wi-Fi settings.
        if (NetworkUtils3.isConnectedToDeviceAp()) {
            Logger2.e("EZLINK", "FragEasyLinkNewDeviceWiFiSettingZolo Direct link device");
            // Builds a placeholder device with the gateway IP and the AP's SSID as both name and
            // SSID; a successful poll later replaces it.
            WAApplication.instance.selectedDevice = new DeviceItem();
            String IP = NetworkUtils2.getGatewayIp(getActivity());
            WAApplication.instance.selectedDevice.IP = IP;
            String wifiSSID = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
            WAApplication.instance.selectedDevice.ssidName = wifiSSID;
            WAApplication.instance.selectedDevice.Name = wifiSSID;
            LinkDeviceAddActivity.savedPassword = wifiSSID;
            LinkDeviceAddActivity.savedSsid = wifiSSID;
            // Each such resume restarts the loading view, the 20 s timer and polling.
            onClickNext();
        } else {
            showNextViewInVisible(rootView, false);
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateSetupPrompt() {
        // Read again on every resume, so a change made in system settings shows when the user
        // returns.
        this.gpsEnabled = checkInstallPermission(getActivity());
        if (this.gpsEnabled) {
            setHeaderTitle(this.rootView, ResourceUtils.getString("adddevice_Alternate_Way_to_Setup").toUpperCase());
            String instructionText = String.format(ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), ResourceUtils.getString("Device_name_header"));
            this.wifiInstructionText.setText(Html.fromHtml(instructionText));
            this.networkStatusImage.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
            this.settingsButton.setText(ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));
        } else {
            setHeaderTitle(this.rootView, ResourceUtils.getString("adddevice_Turn_on_GPS"));
            this.wifiInstructionText.setText(ResourceUtils.getString("Please turn on GPS in your phone settings first, then return to this app."));
            this.networkStatusImage.setImageResource(R.drawable.deviceaddflow_gps_001);
            this.settingsButton.setText(ResourceUtils.getString("adddevice_Settings"));
        }
    }

    /**
     * Starting restarts the countdown from its full length, since cancel comes before start.
     * Stopping dismisses the loading view, cancels and drops the timer, which makes every later
     * call a no-op.
     */
    private void setTimerRunning(boolean start) {
        if (this.statusTimer == null) return;
        if (start) {
            this.statusTimer.cancel();
            this.statusTimer.start();
        } else {
            dismissLoadingView();
            this.statusTimer.cancel();
            this.statusTimer = null;
        }
    }

    /**
     * Applies theme colors and fixed layout to the views found in initView; it must run after
     * initView, since settingsButton, networkStatusImage, cancelAllText, contentLayout and
     * highlightText1 are used here without null checks.
     */
    private void updateTheme() {
        applyStepTheme(rootView);
        final TextView highlightText1 = (TextView) this.rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        if (highlightText1 != null) {
            highlightText1.setTextColor(ThemeColors.cardBackgroundColor);
            highlightText1.setText(Html.fromHtml(String.format(ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), ResourceUtils.getString("Device_name_header"))));
        }

        if (this.wifiSettingHint != null) {
            this.wifiSettingHint.setTextColor(ThemeColors.cardBackgroundColor);
        }

        Drawable backgroundDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        // The button drawable is wrapped, then tinted with a state list built from the progress
        // and seek-bar colors only when one could be built.
        Drawable updatedDrawable = ResourceUtils.wrapDrawable(backgroundDrawable);
        ColorStateList progressColorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (progressColorStateList != null) {
            updatedDrawable = ResourceUtils.tintDrawable(updatedDrawable, progressColorStateList);
        }

        if (backgroundDrawable != null && this.settingsButton != null) {
            this.settingsButton.setBackground(updatedDrawable);
            this.settingsButton.setTextColor(ThemeColors.menuTextColor);
        }

        Drawable image01 = ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (this.passwordImage != null && image01 != null) {
            image01 = ResourceUtils.tintDrawable(WAApplication.instance, image01, ThemeColors.accentTintColor);
            this.passwordImage.setImageDrawable(image01);
        }

        Drawable image02 = ResourceUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (this.secondImage != null && image02 != null) {
            image02 = ResourceUtils.tintDrawable(WAApplication.instance, image02, ThemeColors.accentTintColor);
            this.secondImage.setImageDrawable(image02);
        }

        if (this.cancelAllText != null) {
            this.cancelAllText.setTextColor(ThemeColors.highlightColor);
        }

        setHeaderTitle(this.rootView, ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));
        this.settingsButton.setText(ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));
        this.networkStatusImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.cancelAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_18));
        this.settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_18));
        highlightText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F);
        // On page index 1 the device name gets a trailing plus and the halo version of the status
        // image is used.
        if (LinkDeviceAddActivity.pageIndex == 1) {
            highlightText1.setText(String.format(ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), ResourceUtils.getString("devicelist_PRODUCT_DEVICE_NAME") + "+"));
            image02 = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_an_halo2");
            this.networkStatusImage.setImageDrawable(image02);
        } else {
            highlightText1.setText(String.format(ResourceUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), ResourceUtils.getString("devicelist_PRODUCT_DEVICE_NAME")));
            image02 = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_an");
            this.networkStatusImage.setImageDrawable(image02);
        }

        float density = WAApplication.instance.getResources().getDisplayMetrics().density;
        // Converts 30 dp to pixels with rounding: at density 2.0 this is 30*2.0+0.5 = 60.5, cast
        // to 60 px; at 3.0 it gives 90 px.
        int padding = (int) (30 * density + 0.5F);
        this.contentLayout.setPadding(0, padding, 0, 0);

        if (this.passwordImage != null) {
            RelativeLayout.LayoutParams params;
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            density = WAApplication.instance.getResources().getDisplayMetrics().density;
            // A 20 dp left margin, 40 px at density 2.0; the new params replace any layout rules
            // this image had.
            int leftMargin = (int) (20 * density + 0.5F);
            params.setMargins(leftMargin, 0, 0, 0);
            this.passwordImage.setLayoutParams(params);
            // Replaces the tinted drawable set on this image earlier in this method.
            this.passwordImage.setImageResource(R.drawable.deviceaddflow_passwordinput_001_an);
        }

        if (this.secondImage != null) {
            this.secondImage.setVisibility(View.GONE);
        }

        if (this.wifiSettingHint != null) {
            this.wifiSettingHint.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) this.networkStatusImage.getLayoutParams();
        // A 40 dp top margin; at density 2.625 this is 105.5, cast to 105 px.
        statusParams.setMargins(0, (int)(40 * this.getResources().getDisplayMetrics().density + 0.5F), 0, 0);
        this.networkStatusImage.setLayoutParams(statusParams);
    }

    @Override
    protected boolean isTranslateHeaderMenuEnabled() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stopping before super cancels the countdown, so onFinish cannot show a dialog
        // afterwards; pending polls end because the handler code returns once the fragment is no
        // longer added.
        this.setTimerRunning(false);
        super.onDestroy();
    }
}
