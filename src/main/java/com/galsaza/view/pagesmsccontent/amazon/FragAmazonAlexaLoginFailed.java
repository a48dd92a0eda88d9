/*
 * Drives the screen shown after an Alexa sign-in fails: it retries the sign-in when the screen
 * opens, shows a spinning icon and a "logging in" status while waiting, and on failure shows a
 * timeout message with Back and Retry buttons. Newer devices (alexa_ver at least 20180604, with
 * device auth enabled in AppConfig) get the login code sent straight to the device by
 * sendAuthCodeToDevice. Other devices first trade the code for tokens through
 * getAmazonTokenByCode, then sendRefreshToken pushes those tokens to the device, and each step's
 * callback retries up to three times. A success goes through navigateAfterSuccess, which picks the
 * next fragment. The setters must be called before the activity is created, because
 * onActivityCreated starts the request from loginInfo, profileInfo and dataInfo.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.lwa.AuthCodeBean;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.analytics.TrackReporter;
import app.lwa.LwaServiceManager;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import config.ThemeColors;
import alexa.AlexaAccountApi;
import lwacallback.LwaLogoutCallback;
import logging.Logger2;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

/**
 * Fragment for the failed-login page; the views are looked up in initView, listeners are attached
 * in bindSlots, and the request starts in onActivityCreated.
 */
public class FragAmazonAlexaLoginFailed extends FragAmazonBase {
    private View rootView = null;
    private Resources resources = null;
    private Handler handler = new Handler();
    private Button prevButton = null;
    private Button nextButton = null;
    private TextView statusText = null;
    /**
     * Loaded from string resources in initView; showFailure displays the timeout text and the
     * requesting paths display the logging-in text.
     */
    private String timeoutMessage = "";
    private String loggingInMessage = "";
    private ImageView iconView = null;
    private ImageView spinnerView = null;
    private TextView deviceNameView = null;

    private Drawable iconDrawable = null;
    private Drawable spinnerDrawable = null;

    private AmazonLoginInfo loginInfo = null;
    /**
     * Holds the target device and the frame id that every forward and back navigation uses;
     * several methods read dataInfo.deviceItem without a null check.
     */
    DataInfo dataInfo = null;
    AlexaProfileInfo profileInfo = null;
    /**
     * Passed to LwaServiceManager by submitAuthCode; no setter for it appears in this class.
     */
    AuthCodeBean authCode;
    private boolean fromEzlink = false;


    /**
     * Kept as fields so each callback's retry counter lasts across repeated requests; the Retry
     * button resets both counters before it starts again.
     */
    SetTokenCallback tokenCallback = new SetTokenCallback();
    LoginTokenCallback loginCallback = new LoginTokenCallback();

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        statusText = (TextView) rootView.findViewById(R.id.vtxt1);
        iconView =  (ImageView) rootView.findViewById(R.id.vimg1);
        spinnerView = (ImageView) rootView.findViewById(R.id.vimg2);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        settingIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        ViewUtils.setButtonText(prevButton, ResourceUtils.getString("alexa_Back"), Typeface.NORMAL);
        ViewUtils.setButtonText(nextButton, ResourceUtils.getString("adddevice_Retry"), Typeface.NORMAL);

        iconDrawable = ResourceUtils.getDrawableByName(WAApplication.instance,0, "sourcemanage_amazon_alexa_012");
        spinnerDrawable = ResourceUtils.getDrawableByName(WAApplication.instance,0, "sourcemanage_amazon_alexa_003");

        // This accent tint is overwritten later: initUtils runs after initView and reaches
        // applyIconTheme, which re-tints the same image with selectedBorderColor.
        spinnerDrawable = ResourceUtils.tintDrawable(spinnerDrawable, ThemeColors.accentColor);

        if(spinnerDrawable != null) {
            spinnerView.setImageDrawable(spinnerDrawable);
        }
        if(iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        }

        timeoutMessage = ResourceUtils.getString("alexa_Amazon_login_timeout");
        loggingInMessage = ResourceUtils.getString("alexa_Logging_into_Amazon");
        if((dataInfo != null) && (dataInfo.deviceItem != null)) {
            DeviceItem deviceItem = dataInfo.deviceItem;
            // Uses the device's Name, or its ssidName when Name is empty, as the label under the
            // icon.
            String name = deviceItem.Name;
            if(StringUtils.isEmpty(name))
                name = dataInfo.deviceItem.ssidName;
            if(deviceNameView != null) {
                ViewUtils.setText(deviceNameView,name, Typeface.NORMAL);
            }
        }
        // The settings icon belongs to the shared page layout and is hidden on this screen.
        if(settingIcon != null){
            settingIcon.setVisibility(View.GONE);
        }

        // Adds a CENTER_IN_PARENT rule to the device-name block; this assumes its parent is a
        // RelativeLayout, since the cast needs it.
        View linearLayout = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        if(linearLayout!=null)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearLayout.setLayoutParams(layoutParams);
        }

        initPageView(rootView);
    }

    @Override
    public void bindSlots() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() == null)
                    return;
                // Back always returns to the ready-info page, keeps the same dataInfo and ezlink
                // flag, and replaces the current fragment in dataInfo.frameId.
                FragAmazonAlexaReadyInfo fragment = new FragAmazonAlexaReadyInfo();
                fragment.setDataInfo(dataInfo);
                fragment.setFromEzlink(isFromEzlink());
                FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, fragment, false);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceItem device = dataInfo.deviceItem;
                // The counters are reset first, so a manual retry gets three fresh automatic
                // retries on each step.
                loginCallback.resetRetry();
                tokenCallback.resetRetry();
                if (device != null && device.devStatus != null && !StringUtils.isEmpty(device.devStatus.alexa_ver)) {

                    // Same version threshold as updateButtons: when it passes, this button is
                    // labelled Skip and leaves the flow. For example, alexa_ver "20180604" with
                    // device auth enabled exits, while "20180101" starts a new login.
                    int version = Integer.parseInt(device.devStatus.alexa_ver);

                    if (AppConfig.alexaDeviceAuthEnabled && version >= 20180604) {
                        exitLoginFlow();
                    } else {
                        requestAccessToken(true);
                    }

                } else {
                    requestAccessToken(true);
                }
            }
        });
    }

    /**
     * showStatus is true for first attempts and manual retries, which reset the text, buttons and
     * spinner; automatic retries from LoginTokenCallback pass false and leave the busy UI as it
     * is.
     */
    private void requestAccessToken(boolean showStatus) {
        if(getActivity() == null)
            return;
        // If any input is missing, the page goes straight to the failure state, which lets the
        // user press Back or Retry.
        if((dataInfo == null) || (dataInfo.deviceItem == null) || (loginInfo == null) || (profileInfo == null)) {
            showFailure();
            return;
        }
        if(showStatus) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setText(statusText, loggingInMessage, Typeface.NORMAL);
                    updateButtons(false, false);
                    showSpinner();
                }
            });
        }

        DeviceItem deviceItem = dataInfo.deviceItem;

        boolean pass = false;
        int version = 0;
        if (deviceItem!=null && deviceItem.devStatus!=null && !StringUtils.isEmpty(deviceItem.devStatus.alexa_ver)) {
            version = Integer.parseInt(deviceItem.devStatus.alexa_ver);
            // pass stays false when the device has no alexa_ver, so such devices always take the
            // token-exchange path.
            pass = version >= 20180604;

        }
        if(AppConfig.alexaDeviceAuthEnabled && pass){
            // Newer devices receive the raw login code plus profileInfo.url and do the token
            // exchange themselves; loginCallback and tokenCallback are not used on this path.
            sendAuthCodeToDevice();
        }else{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Trades loginInfo.code for tokens; the result comes back to loginCallback,
                    // which on success calls sendRefreshToken.
                    AlexaAccountApi.getAmazonTokenByCode(profileInfo, loginInfo.code, loginCallback);
                }
            });
        }
    }
    /**
     * Second step of the older path: sends the access and refresh tokens already saved in
     * loginInfo to the device, and the result comes back to tokenCallback. SetTokenCallback calls
     * this method again for each automatic retry.
     */
    private void sendRefreshToken() {
        if(getActivity() == null)
            return;
        if((dataInfo == null) || (dataInfo.deviceItem == null) || (loginInfo == null) || (profileInfo == null)) {
            showFailure();
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlexaAccountApi.setAmazonAccessToken(dataInfo.deviceItem, loginInfo.access_token, loginInfo.refresh_token, tokenCallback);
            }
        });
    }
    /**
     * Used for devices whose devStatus.lwa_support is 1: it shows the busy state, then passes the
     * device uuid and the authCode field to LwaServiceManager.
     */
    private void submitAuthCode() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setText(statusText, loggingInMessage, Typeface.NORMAL);
                updateButtons(false, false);
                showSpinner();
            }
        });
        LwaServiceManager.getInstance(WAApplication.instance.getApplicationContext()).requestAuthCode(dataInfo.deviceItem.uuid, authCode, new LwaLogoutCallback() {
        });
    }
    private void sendAuthCodeToDevice() {
        // The start time lets each TrackReporter call report how long the whole device request
        // took, in milliseconds.
        final long startTime = System.currentTimeMillis();
        AlexaAccountApi.setAmazonAuthCode(dataInfo.deviceItem, loginInfo.code, profileInfo.url, new ResponseCallback(){
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                Logger2.e("AMAZON-ALEXA","setAmazonAccessToken failure   "+e.getLocalizedMessage());
                // A transport failure shows the fixed "Code = -1000" tip and is reported with
                // status "500", then the page falls back to the failure state.
                WAApplication.instance.showDialogTip(getActivity(),true,"Code = -1000");
                TrackReporter.getInstance().reportUserLoginExcept("ALEXA",-1,System.currentTimeMillis() - startTime,"500");
                showFailure();
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // A null response returns here and leaves the UI unchanged, so the spinner keeps
                // turning.
                if(o == null)
                    return;
                ApiResponse rep = (ApiResponse)o;
                String result = rep.body;
                Logger2.e("AMAZON-ALEXA","setAmazonAccessToken onSuccess:"+result);
                // Only a body that is exactly "OK" counts as success (reported with code 0). Any
                // other body is reported with the response's code and shows the failure state.
                if (!StringUtils.isEmpty(result) && result.equals("OK")) {
                    TrackReporter.getInstance().reportUserLoginExcept("ALEXA",0,System.currentTimeMillis() - startTime,"");
                    navigateAfterSuccess();
                } else {
                    TrackReporter.getInstance().reportUserLoginExcept("ALEXA",-1,System.currentTimeMillis() - startTime,String.valueOf(rep.code));
                    showFailure();
                }
            }
        });
    }

    /**
     * Failure state: the timeout text, both buttons visible and enabled, and the static icon in
     * place of the spinner. It does nothing once the fragment is detached.
     */
    private void showFailure() {
        if(getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setText(statusText, timeoutMessage, Typeface.NORMAL);
                updateButtons(true, true);
                hideSpinner();
            }
        });
    }

    /**
     * Reached only by the Skip button. An ezlink flow finishes the activity when there is no
     * network, and otherwise moves on to the network-switch page. Any other flow refreshes the
     * music pager's left page, or finishes a different host activity.
     */
    private void exitLoginFlow() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isFromEzlink()) {
                    if (getActivity() instanceof LinkDeviceAddActivity) {
                        if (WAApplication.instance.isNoNetwork) {
                            getActivity().finish();
                        } else {
                            FragDirectSwitchNetwork_Android_O fragment = new FragDirectSwitchNetwork_Android_O();
                            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
                        }
                    }
                } else {
                    if(getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                    }else {
                        getActivity().finish();
                    }
                }
            }
        });
    }
    private void navigateAfterSuccess() {
        // Posted through the fragment's Handler so the navigation runs later as a message, not
        // inside the network callback that called this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The ezlink flow always goes on to language choice and casts the activity to
                // LinkDeviceAddActivity, so it must be hosted there.
                if (isFromEzlink()) {
                    FragAmazonLanguageChoose nextFragment = new FragAmazonLanguageChoose();
                    nextFragment.setDataInfo(dataInfo);
                    nextFragment.setFromEzlink(isFromEzlink());
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(nextFragment, false);
                } else {
                    // When language choice is enabled, it takes priority over every project- and
                    // mode-specific page for non-ezlink flows.
                    if(AppConfig.alexaLanguageChooseEnabled){
                        FragAmazonLanguageChoose nextFragment = new FragAmazonLanguageChoose();
                        nextFragment.setDataInfo(dataInfo);
                        nextFragment.setFromEzlink(isFromEzlink());
                        FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, nextFragment, false);
                        return;
                    }
                    // Only projects whose name starts with "AudioPro_C5_Alexa" use the mode-based
                    // pages; all other projects go to the Alexa option page.
                    if (!dataInfo.deviceItem.project.startsWith("AudioPro_C5_Alexa")) {

                        showAlexaOption();
                    } else {
                        // Mode 3 or 4 leads to the far-field success page, 1 or 2 to the standard
                        // success page, and 0 to the main Alexa page; any other value leaves the
                        // user on this screen.
                        int mode = AmazonAlexaHelper.getAlexaVersion(dataInfo.deviceItem);
                        Log.d("MYAlexaMode", "mode=" + mode);
                        if (mode == 4 || mode==3) {

                            FragAmazonAlexaLoginSuccess_FarField nextFragment = new FragAmazonAlexaLoginSuccess_FarField();
                            nextFragment.setDataInfo(dataInfo);
                            nextFragment.setFromEzlink(isFromEzlink());
                            FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, nextFragment, false);

                        } else if (mode == 2 || mode == 1) {

                            FragAmazonAlexaLoginSuccess nextFragment = new FragAmazonAlexaLoginSuccess();
                            nextFragment.setDataInfo(dataInfo);
                            nextFragment.setFromEzlink(isFromEzlink());
                            FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, nextFragment, false);
                        } else if (mode == 0) {
                            FragAmazonAlexa nextFragment = new FragAmazonAlexa();
                            nextFragment.setDataInfo(dataInfo);
                            nextFragment.setFromEzlink(isFromEzlink());
                            FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, nextFragment, false);
                        }
                    }
                }
            }
        });
    }

    private void showAlexaOption(){
       FragAmazonAlexaOption fragment=new FragAmazonAlexaOption();
       fragment.setDataInfo(dataInfo);
       fragment.setFromEzlink(isFromEzlink());
        FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, fragment, false);
   }

    /**
     * Swaps the icon for the spinner and turns it one full circle every 3000 ms around its center,
     * restarting almost without limit, until hideSpinner clears the animation.
     */
    private void showSpinner() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinnerView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                Animation rotate = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                rotate.setRepeatMode(Animation.RESTART);
                rotate.setRepeatCount(Integer.MAX_VALUE);
                rotate.setDuration(3000);
                rotate.setInterpolator(new AccelerateDecelerateInterpolator());
                spinnerView.startAnimation(rotate);
            }
        });
    }

    /**
     * Reverses showSpinner; clearAnimation is needed because the endless rotation would otherwise
     * keep running on the hidden view.
     */
    private void hideSpinner() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iconView.setVisibility(View.VISIBLE);
                spinnerView.setVisibility(View.GONE);
                spinnerView.clearAnimation();
            }
        });
    }

    /**
     * Reloads the spinner image and tints it with selectedBorderColor, replacing the accent-tinted
     * copy from initView.
     */
    private void applyIconTheme() {
        updateNormalTheme();
        prevButton.setTextColor(ThemeColors.selectedTextColor);
        Drawable frameDrawable = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_amazon_alexa_003");
        frameDrawable = ResourceUtils.getTintedDrawable(WAApplication.instance, frameDrawable, ThemeColors.selectedBorderColor);
        spinnerDrawable = frameDrawable;
        if(spinnerDrawable != null) {
            spinnerView.setImageDrawable(spinnerDrawable);
        }

    }

    private ImageView settingIcon;

    /**
     * INVISIBLE rather than GONE keeps the buttons' layout space, so the page does not shift while
     * a request runs.
     */
    private void updateButtons(boolean showButtons, boolean enableButtons) {
        prevButton.setVisibility(showButtons?View.VISIBLE:View.INVISIBLE);
        nextButton.setVisibility(showButtons?View.VISIBLE:View.INVISIBLE);

        // The next button's label follows the same version rule as its click handler: Skip for
        // devices that pass the threshold, Retry for all others, including devices with no
        // alexa_ver.
        if (dataInfo!=null && dataInfo.deviceItem != null && dataInfo.deviceItem.devStatus != null && !StringUtils.isEmpty(dataInfo.deviceItem.devStatus.alexa_ver)) {
            DeviceItem deviceItem = dataInfo.deviceItem;
            int version = Integer.parseInt(deviceItem.devStatus.alexa_ver);
            if (AppConfig.alexaDeviceAuthEnabled && version >= 20180604) {
                ViewUtils.setButtonText(nextButton, ResourceUtils.getString("alexa_Skip"), Typeface.NORMAL);
            } else {
                ViewUtils.setButtonText(nextButton, ResourceUtils.getString("adddevice_Retry"), Typeface.NORMAL);
            }
        } else {
            ViewUtils.setButtonText(nextButton, ResourceUtils.getString("adddevice_Retry"), Typeface.NORMAL);
        }

        // The busy state passes false for both flags; showFailure passes true for both.
        prevButton.setEnabled(enableButtons);

        nextButton.setEnabled(enableButtons);
    }

    private void updateNormalTheme() {
        if(statusText != null) {
            statusText.setTextColor(ThemeColors.titleTextColor);
        }

        Drawable btnl = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        Drawable btnlResult = ResourceUtils.wrapDrawable(btnl);
        // Both buttons share a state list built from progressColor and seekBarColor. The tinted
        // backgrounds are applied only when AppConfig.alexaButtonBackgroundEnabled is set, but the
        // next button's text color is always set.
        ColorStateList selecteStatus = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        btnlResult = ResourceUtils.setTintList(btnlResult,selecteStatus);
        if(prevButton != null&&AppConfig.alexaButtonBackgroundEnabled) {
            prevButton.setBackground(btnlResult);
        }

        Drawable btnr = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
        Drawable btnrResult = ResourceUtils.wrapDrawable(btnr);
        ColorStateList selectStatus = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        btnrResult = ResourceUtils.setTintList(btnrResult,selectStatus);
        if(AppConfig.alexaButtonBackgroundEnabled) {
            nextButton.setBackground(btnrResult);
        }
        nextButton.setTextColor(ThemeColors.progressColor);
    }

    private void updateTheme() {
        applyIconTheme();
    }

    @Override
    public void initUtils() {
        // Runs after initView in onCreateView, so the views already exist when the theme is
        // applied.
        StatusBarUtils.setStatusBarPadding(rootView, true);

        updateTheme();
    }

    public void setLoginInfo(AmazonLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
    public void setProfileInfo(AlexaProfileInfo loginInfo) {
        this.profileInfo = loginInfo;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }
    public boolean isFromEzlink() {
        return this.fromEzlink;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Devices that report lwa_support 1 use the LWA auth-code service; all others, including
        // those with no status, go through requestAccessToken with the busy UI shown.
        if(dataInfo != null && dataInfo.deviceItem != null && dataInfo.deviceItem.devStatus != null && dataInfo.deviceItem.devStatus.lwa_support == 1) {
            submitAuthCode();
        } else {
            requestAccessToken(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused if onCreateView runs again, but initView, bindSlots and
        // initUtils run each time, so views and listeners are looked up and attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_failed, null);
        }

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the result of setAmazonAccessToken. Four failures in a row (the first try plus three
     * retries) end in the -1000 tip and the failure state; a success clears the count and moves
     * on.
     */
    class SetTokenCallback extends ResponseCallback {
        private int retryCount = 0;
        @Override
        public void onFailure(Exception e) {
            Logger2.e("AMAZON-ALEXA","setAmazonAccessToken failure   "+e.getLocalizedMessage());
            // retryCount goes 0→1→2→3 over three failures; on the fourth, 3 < 3 is false and the
            // else branch runs.
            if(retryCount < 3) {
                retryCount++;
                sendRefreshToken();
            } else {
                WAApplication.instance.showDialogTip(getActivity(),true,"Code = -1000");
                showFailure();
            }
        }

        @Override
        public void onSuccess(Object result) {
            Logger2.e("AMAZON-ALEXA","setTokenCallback success");
            retryCount = 0;
            System.gc();
            navigateAfterSuccess();
        }
        public void resetRetry() {
            retryCount = 0;
        }
    }
    /**
     * Handles the result of getAmazonTokenByCode. It retries through requestAccessToken(false) up
     * to three times, then shows the returned error code in a tip.
     */
    class LoginTokenCallback implements AlexaAccountApi.AlexaLoginCallback {
        private int retryCount = 0;

        @Override
        public void onFailed(int code, Exception e) {
            Logger2.e("AMAZON-ALEXA","getAmazonTokenByCode onFailed "+code+" "+e.getLocalizedMessage());
            if(retryCount < 3) {
                retryCount++;
                requestAccessToken(false);
            } else {
                WAApplication.instance.showDialogTip(getActivity(),true,"Code = "+code);
                showFailure();
            }
        }

        @Override
        public void onSuccess(AmazonLoginInfo info) {
            Logger2.e("AMAZON-ALEXA","getAmazonTokenByCode onSuccess");
            // Only responses with requestType "access_token" move the flow on; any other type is
            // logged and dropped, and the count is not reset.
            if (info.requestType.equals("access_token")) {
                retryCount = 0;
                // The new tokens are copied into the shared loginInfo, because sendRefreshToken
                // reads them from there and not from the callback's argument.
                loginInfo.access_token = info.access_token;
                loginInfo.refresh_token = info.refresh_token;
                sendRefreshToken();
            }
        }

        public void resetRetry() {
            retryCount = 0;
        }
    }
}
