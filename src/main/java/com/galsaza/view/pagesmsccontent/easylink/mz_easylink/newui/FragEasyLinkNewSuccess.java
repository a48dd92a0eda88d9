/*
 * Last page of the device-add flow. It shows the phone's current SSID, asks the device for its
 * RSSI, and uses that to fill a strength bar and show or hide a weak-signal tip. Next decides the
 * following step. An unnamed device first goes to the alias page with request code 1, and
 * onActivityResult then picks Alexa, EvnoNex, TVS or closing the activity from the extras of that
 * result. A named device is routed by the selected device's version fields instead. Every
 * follow-up page replaces this fragment in the vlink_add_frame container of LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonVoice;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragEvnonexReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyConnSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import alexa.AlexaAccountService;
import config.AppConfig;
import config.ThemeColors;
import app.evnonex.EvnonexAccount;
import app.activity.ActivityHooks;
import logging.Logger2;
import app.resources3.ResourceUtils;

public class FragEasyLinkNewSuccess extends FragEasyLinkBackBase {

    /**
     * Inflated only on the first onCreateView and kept afterwards. Later calls re-run the setup
     * steps against the same views.
     */
    View rootView;


    FrameLayout successBox;
    private SeekBar strengthBar;
    private TextView weakTip;
    private TextView hintText;
    private TextView strengthText;
    private Button restartButton;
    private Button easyConnButton;
    private Button nextButton;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment. The Alexa and EvnoNex callbacks switch pages through it rather than inside the
     * callback.
     */
    Handler handler = new Handler();

    @Override
    public void onClickNext() {
        super.onClickNext();

        // The naming check reads the activity's selected device. The routing further down reads
        // WAApplication.instance.selectedDevice and returns silently when that is null.
        DeviceItem selDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (selDevice == null) return;
        // A device counts as unnamed when its trimmed name is empty or still equals its ssidName.
        // It is sent to the alias page with the extra fromWPS, and routing resumes in
        // onActivityResult under request code 1.
        if (selDevice.Name.trim().length() == 0 || selDevice.Name.equals(selDevice.ssidName)) {
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", selDevice);
            Intent an = new Intent(getActivity(), AliasSettingActivity.class);
            an.putExtra("fromWPS", "fromWPS");
            startActivityForResult(an, 1);
            return;
        }
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) return;
        Logger2.e("AMAZON-ALEXA", "deviceItem.Name: " + deviceItem.Name + "   " + deviceItem.devStatus.alexa_ver);
        // The order of checks sets priority. A non-blank EvnoNex version (when enabled) wins over
        // a non-blank TVS version (when enabled), and both win over Alexa support. A device with
        // none of them simply closes the activity.
        if (AppConfig.evnonexEnabled && !StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.evnonex_ver)) {
            checkUserInfo(deviceItem);
        } else if(AppConfig.tvsEnabled && !StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.tvs_ver)){
            ActivityHooks.getInstance().showDevice(getActivity(),deviceItem);
        } else {
            if (WAApplication.instance.selectedDevice.devStatus.isSupportAmazonAlexa()) {
                loginAlexa(deviceItem);
            }
            else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 for request 1 continues setup. Any other request or result, such as
        // the user backing out of the alias page, finishes the activity.
        if (requestCode == 1 && resultCode == 2) {
            // check which voice service the alias page reported
            DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            if (deviceItem == null) return;
            // The extras are tested in the order tvs, Alexa, EVNONEX, and the first one present
            // decides the page. A result carrying none of them closes the activity.
            if (data.hasExtra("tvs")) {
                ActivityHooks.getInstance().showDevice(getActivity(),deviceItem);
            } else if (data.hasExtra("Alexa")) {
                // getBooleanExtra defaults to false, so an Alexa extra that is not a boolean is
                // treated as logged out.
                boolean loginIn = data.getBooleanExtra("Alexa", false);
                // With newAlexaFlow on, a logged-in device goes to the voice page, or to the ready
                // page for AudioPro_C5_Alexa projects. A logged-out device gets the splash page
                // when an AlexaSplash profile is attached, otherwise the ready page. With the flag
                // off, the ready page just receives the raw login flag.
                if (AppConfig.newAlexaFlow) {
                    if (loginIn) {
                        if (!deviceItem.project.startsWith("AudioPro_C5_Alexa")) openAlexaVoice(deviceItem);
                        else openAlexaReady(deviceItem, true);
                    } else {
                        if (data.hasExtra("AlexaSplash")) {
                            AlexaProfileInfo info = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                            openAlexaSplash(deviceItem, info);
                        } else {
                            openAlexaReady(deviceItem, false);
                        }
                    }
                } else {
                    openAlexaReady(deviceItem, loginIn);
                }
            } else if (data.hasExtra("EVNONEX")) {
                boolean loginIn = data.getBooleanExtra("EVNONEX", false);
                openEvnonex(deviceItem, loginIn);
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }


    /**
     * Builds the Alexa ready page aimed at vlink_add_frame, carrying the device, the login flag
     * and the from-ezlink marker. It swaps the page in with replaceFragment's flag set to false,
     * as all the setup pages do, while the easy-connect page uses true.
     */
    final void openAlexaReady(final DeviceItem deviceItem, boolean isLoginIn) {
        FragAmazonAlexaReadyInfo pager = new FragAmazonAlexaReadyInfo();
        DataInfo data = new DataInfo();
        data.deviceItem = deviceItem;
        data.frameId = R.id.vlink_add_frame;
        pager.setDataInfo(data);
        pager.setLoginIn(isLoginIn);
        pager.setFromEzlink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(pager, false);
    }

    /**
     * Same pattern as openAlexaReady, but for the voice page, which takes no login flag.
     */
    final void openAlexaVoice(final DeviceItem deviceItem) {
        FragAmazonVoice pager = new FragAmazonVoice();
        DataInfo data = new DataInfo();
        data.deviceItem = deviceItem;
        data.frameId = R.id.vlink_add_frame;
        pager.setDataInfo(data);
        pager.setFromEzlink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(pager, false);
    }

    /**
     * Same pattern as openAlexaReady; the splash page also receives the profile from the alias
     * result or from the account check, which may be null when it comes from the extras.
     */
    final void openAlexaSplash(DeviceItem device, AlexaProfileInfo info) {
        FragAlexaSplash pager = new FragAlexaSplash();
        DataInfo data = new DataInfo();
        data.deviceItem = device;
        data.frameId = R.id.vlink_add_frame;
        pager.setDataInfo(data);
        pager.setProfileInfo(info);
        pager.setFromEzlink(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(pager, false);
    }

    /**
     * Shows the loading view before the asynchronous check. Each AlexaAccountHandler callback
     * dismisses it before doing anything else.
     */
    private void loginAlexa(DeviceItem deviceItem) {
        showLoadingView();
        AlexaAccountService.checkLoginState(deviceItem,new AlexaAccountHandler(this,deviceItem));
    }

    private void openEvnonex(DeviceItem deviceItem, boolean loginStatus) {
        // The callbacks can fire after the fragment has left its activity. Returning here avoids
        // casting a null activity.
        if (getActivity() == null) {
            return;
        }
        FragEvnonexReadyInfo read = new FragEvnonexReadyInfo();
        EvnonexDataInfo data = new EvnonexDataInfo(1);
        data.deviceItem = deviceItem;
        data.frameId = R.id.vlink_add_frame;
        read.setDataInfo(data);
        read.setLoginStatus(loginStatus);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(read, false);
    }


    /**
     * EvnoNex path. On success the EvnoNex ready page opens with the reported login state. On
     * failure a tip is shown and the user stays on this page.
     */
    private void checkUserInfo(DeviceItem deviceItem) {
        showLoadingView();
        // Requests user info with the "ALEXA" tag. On success the page change is posted through
        // handler rather than done inside the callback.
        EvnonexAccount.getUserInfo(deviceItem, "ALEXA", new EvnonexAccount.LoginCallback() {

            @Override
            public void onLoginSuccess(EvnonexLoginInfo info) {
                // A detached fragment returns before dismissing the loading view, so nothing
                // touches views that no longer have an activity.
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingView();
                if (handler == null) {
                    return;
                } else {
                    handler.post(() -> {
                        handleLoginStatus(info, deviceItem);
                    });
                }
            }

            @Override
            public void onLoginFailed(int ERRORCODE, Exception e) {
                dismissLoadingView();
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
            }

            private void handleLoginStatus(EvnonexLoginInfo info, DeviceItem deviceItem) {
                // Any msg other than "login" leaves the flag false. For example, "not login" and
                // an unexpected value both open the EvnoNex page as logged out.
                boolean loginStatus = false;
                if (info.msg.equals("login")) {
                    loginStatus = true;
                } else if (info.msg.equals("not login")) {
                    loginStatus = false;
                }
                openEvnonex(deviceItem, loginStatus);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // A null parent means the layout's root layout parameters are not applied; the
            // fragment system attaches the returned view to its container itself.
            rootView = inflater.inflate(R.layout.frag_link_success_new, null);
        }
        // Order matters: initView assigns nextButton, weakTip and the other fields that bindSlots,
        // initUtils and updateTheme dereference.
        prepareViews();
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    private void prepareViews() {

    }

    /**
     * Replaces the bar's progress drawable with one of four images chosen by percent: 0–33, 34–66,
     * 67–99, and 100 or above. For example, 50 picks the _004 image and 99 picks the _005_1 image.
     * The transparent background and secondary layers leave only the progress image visible.
     */
    private void updateStrengthBar(int percent) {
        // The old bounds are saved here and put back on the new drawable at the end, so the
        // replacement draws in the same rectangle as the old one.
        Rect origin = strengthBar.getProgressDrawable().getBounds();
        ColorDrawable backDrawable = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable secondDrawable = new ColorDrawable(Color.TRANSPARENT);
        Drawable drawable;
        if (percent <= 33) {
            drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if (percent <= 66) {
            drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if (percent < 100) {
            drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
        } else {
            drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
        }
        // The ScaleDrawable scales width by its level and leaves height unchanged because the
        // height scale is -1. The image therefore fills from the left in proportion to progress;
        // if the bar's max is 100, a percent of 40 draws the left 40% of the image.
        ScaleDrawable scaldrawable = new ScaleDrawable(drawable, Gravity.LEFT, 1f, -1);
        LayerDrawable laydrawable = new LayerDrawable(new Drawable[]{backDrawable, secondDrawable, scaldrawable});
        // These ids tell the SeekBar which layer to drive with progress. Only the layer at index 2
        // is scaled, so it is the only one that changes with the value.
        laydrawable.setId(0, android.R.id.background);
        laydrawable.setId(1, android.R.id.secondaryProgress);
        laydrawable.setId(2, android.R.id.progress);
        strengthBar.setVisibility(View.VISIBLE);
        strengthBar.setProgress(percent);
        strengthBar.setProgressDrawable(laydrawable);
        strengthBar.getProgressDrawable().setBounds(origin);
    }

    public void initView() {
        successBox = (FrameLayout) rootView.findViewById(R.id.vezlink_success_box);
        strengthText = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
        weakTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        // Stays hidden until the RSSI answer, or a failure, decides whether the advice is shown.
        weakTip.setVisibility(View.INVISIBLE);
        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);
        hintText = (TextView) rootView.findViewById(R.id.vezlink_success_hinta);
        strengthBar = (SeekBar) rootView.findViewById(R.id.vseek_strength);

        String guessString = ResourceUtils.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_");
        String guessStringA = ResourceUtils.getString("adddevice_1_Please_move_the_device_closer_to_the_router");

        String guessStringB = ResourceUtils.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");

        String wsweak = guessString + "\n" + guessStringA + "\n" + guessStringB;
        weakTip.setText(wsweak);
        if (nextButton != null) nextButton.setText((ResourceUtils.getString("adddevice_Next")));

        if (weakTip != null) {
            String sweak = ResourceUtils.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_");
            String sA = ResourceUtils.getString("adddevice_1_Please_move_the_device_closer_to_the_router");
            String sB = ResourceUtils.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");

            String ws = sweak + "\n" + sA + "\n" + sB;
            weakTip.setText(ws);
        }

        // The SSID comes from the phone's own Wi-Fi connection, not from the device.
        // WifiInfo.getSSID wraps UTF-8 names in double quotes, which is why the name goes through
        // stripQuotes. If wifiInfo is null, msid stays empty and the hint shows an empty network
        // name.
        WifiInfo wifiInfo = NetworkUtils3.getWifiInfo();
        String msid = "";
        if (wifiInfo != null)
            msid = wifiInfo.getSSID();
        if (msid != null) {
            String s = WAApplication.stripQuotes(msid);
            if (hintText != null) {
                String hint = "adddevice_Device_is_connected_to____successfully";
                hintText.setText(String.format(ResourceUtils.getString(hint), s));
            }
        }

        String strength = ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___");
        // Shows a loading placeholder in the strength text until refreshDeviceProperty answers
        // through one of the callbacks below.
        strengthText.setText(String.format(strength, ResourceUtils.getString("adddevice_Loading____")));


        DeviceItem selDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        // Uses the same unnamed-device rule as onClickNext to choose the NEXT or Finish title.
        if (selDevice.Name.trim().length() == 0 || selDevice.Name.equals(selDevice.ssidName)) {
            setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT"));
        } else {
            setNextTitle(rootView, ResourceUtils.getString("adddevice_Finish"));
        }
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Connected").toUpperCase());
        showPrevViewInVisible(rootView, false);
        showHeaderTitleView(rootView, true);
        showNextViewInVisible(rootView, false);
        setNextTitle(rootView, "");
        // Asks the device for its current properties. The callbacks write straight into
        // strengthText, weakTip and the bar found earlier in this method.
        DeviceSettingAction.refreshDeviceProperty(selDevice, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable e) {
                // On failure the strength reads as failed and the weak-signal advice is shown
                // anyway, so the user still sees the placement hints.
                String strength = ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                strengthText.setText(String.format(strength, ResourceUtils.getString("adddevice_Fail")));
                weakTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String status, DeviceProperty object) {
                // The same percent feeds both the text and the bar. A value of 50 or below counts
                // as weak, so 50 shows the tip and 51 hides it.
                int per = NetworkUtils3.rssiToPercent(object.rssi);
                String strength = ResourceUtils.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                strengthText.setText(String.format(strength, per + "%"));
                updateStrengthBar(per);
                if (per <= 50) {
                    weakTip.setVisibility(View.VISIBLE);
                } else {
                    weakTip.setVisibility(View.INVISIBLE);
                }
            }

        });
    }

    /**
     * Runs after initView because both steps use views that initView looked up. The theme step
     * comes last so its colors win over those set by the text step.
     */
    public void initUtils() {
        applySuccessText();
        updateTheme();
    }

    private void applySuccessText() {
        // This looks up the same view as hintText, so this text replaces the SSID hint set in
        // initView.
        TextView otherStatesTip = rootView.findViewById(R.id.vezlink_success_hinta);
        otherStatesTip.setText(ResourceUtils.getString("adddevice_Successfully_Set"));
        // updateTheme runs next and replaces this blue with ThemeColors.menuTextColor whenever it
        // can set the button background.
        nextButton.setTextColor(Color.BLUE);
        nextButton.setText(ResourceUtils.getString("adddevice_Start_playing_music"));

        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Connected").toUpperCase());
    }

    /**
     * Restart launches a new add-device activity and finishes this one. Easy-connect instead swaps
     * in FragEasyConnSuccess with replaceFragment's flag set to true.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == restartButton) {
                Intent an = new Intent(getActivity(), LinkDeviceAddActivity.class);
                startActivity(an);
                getActivity().finish();
            } else if (view == easyConnButton) {
                FragEasyConnSuccess pager = new FragEasyConnSuccess();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(pager, true);
            }
        }
    };

    public void bindSlots() {
        // The shared listener is attached only when both buttons are non-null; otherwise neither
        // button gets it.
        if (restartButton != null && easyConnButton != null) {
            restartButton.setOnClickListener(clickListener);
            easyConnButton.setOnClickListener(clickListener);
        }

        // The Next button runs onClickNext, which calls the base class's onClickNext before
        // routing the device.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickNext();
            }
        });
    }

    private void updateTheme() {
        applyStepTheme(rootView);

        if (weakTip != null) {
            weakTip.setTextColor(ThemeColors.titleTextColor);
        }

        if (hintText != null) {
            hintText.setTextColor(ThemeColors.cardBackgroundColor);
        }

        // btn_background is wrapped and then tinted with a state list built from progressColor and
        // seekBarColor. If that list cannot be built, the untinted wrapped drawable is used.
        Drawable background = ResourceUtils.wrap(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (csl != null) {
            background = ResourceUtils.tintDrawable(background, csl);
        }
        // When no background drawable is available, the button keeps the blue text set in
        // applySuccessText.
        if (background != null && nextButton != null) {
            nextButton.setBackground(background);
            nextButton.setTextColor(ThemeColors.menuTextColor);
        }
    }
}
