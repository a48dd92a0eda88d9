/*
 * Shows the Alexa "ready" page for one device and offers either an Amazon sign-in or a way to skip
 * it. onCreateView inflates the layout once, and then three steps run in order. initView fills in
 * the texts (chosen by isLoginIn) and the device name from dataInfo, bindSlots sends every click
 * through one listener, and initUtils applies status bar padding and button theming. Sign-in asks
 * AlexaAccountApi for a profile and, when the profile is complete, pushes FragAmazonAlexaLogin
 * into dataInfo.frameId. setDataInfo and setLoginIn must be called before the view is created,
 * while fromEzlink is read only at click time.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alexa.AlexaAccountApi;
import app.net.retry.ResponseCallback;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

public class FragAmazonAlexaReadyInfo extends FragAmazonBase {

    /**
     * Chooses the text set in initView: true shows the switch-account and skip wording plus the
     * settings icon, false shows the sign-in and cancel wording. It is read only while the view is
     * built, so changing it later has no visible effect until initView runs again.
     */
    private boolean isLoginIn = false;

    public void setLoginIn(boolean isLoginIn) {
        this.isLoginIn = isLoginIn;
    }

    /**
     * Kept across onCreateView calls so the layout is inflated only once, although initView,
     * bindSlots and initUtils still rerun on every call.
     */
    private View cview = null;
    private Resources mResources = null;

    private TextView vTxt1;
    private TextView vTxt2;
    private Button vBtnLogin = null;
    private Button vBtnSkip = null;
    private TextView deviceName = null;
    private ImageView alexaSetting;
    private ImageView vImg;

    /**
     * Supplies the device and the frame id for the next fragment. clickLogin dereferences it
     * without a null check, so it must be set before the user can tap sign-in.
     */
    DataInfo dataInfo = null;

    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }

    /**
     * Selects which skip branch runs in clickBtnCall and is passed on to the login fragment.
     */
    private boolean fromEzlink = false;

    public boolean isFromEzlink() {
        return this.fromEzlink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_amazon_alexa_readyinfo, null);
        }
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void initView() {
        mResources = WAApplication.instance.getResources();
        vTxt1 = (TextView) cview.findViewById(R.id.vtxt1);
        vTxt2 = (TextView) cview.findViewById(R.id.vtxt2);
        vImg = (ImageView) cview.findViewById(R.id.vimg1);
        vBtnLogin = (Button) cview.findViewById(R.id.vbtn_prev);
        vBtnSkip = (Button) cview.findViewById(R.id.vbtn_next);
        deviceName = (TextView) cview.findViewById(R.id.device_name);
        alexaSetting = (ImageView) cview.findViewById(R.id.alexa_setting);
        // The device name falls back to ssidName when Name is blank; for example, Name "" with
        // ssidName "Speaker" shows "Speaker".
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String name = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(name)) {
                name = dataInfo.deviceItem.ssidName;
            }
            if (deviceName != null)
                ViewUtils.setText(deviceName, name, Typeface.NORMAL);
        }
        // The settings icon starts hidden and is made visible only in the logged-in branch below.
        if (alexaSetting != null)
            alexaSetting.setVisibility(View.GONE);
        // Centers the name container in its parent; the cast requires that parent to be a
        // RelativeLayout.
        LinearLayout container = (LinearLayout) cview.findViewById(R.id.ll_devname);
        if (null != container) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.setLayoutParams(params);
        }
        if (isLoginIn) {
            ViewUtils.setText(vTxt1, ResourceUtils.getString("alexa_You_are_logged_into_Amazon_Alexa__If_you_don_t_need_to_switch_accounts__please_skip_this_step_"), Typeface.NORMAL);
            ViewUtils.setText(vTxt2, "", -1);
            ViewUtils.setButtonText(vBtnLogin, ResourceUtils.getString("alexa_Switch_account"), Typeface.NORMAL);
            ViewUtils.setButtonText(vBtnSkip, ResourceUtils.getString("alexa_Skip"), Typeface.NORMAL);
            if (alexaSetting != null)
                alexaSetting.setVisibility(View.VISIBLE);

        } else {
            ViewUtils.setText(vTxt1, ResourceUtils.getString("alexa_Your_device_includes_access_to_Alexa__Connect_your_Amazon_account_to_access_personalized_featu"), Typeface.NORMAL);
            // Joins the two resource strings with a newline so they appear on separate lines in
            // vTxt2.
            String sp = "\n";
            ViewUtils.setText(vTxt2, ResourceUtils.getString("alexa_Alexa_allows_you_to_use_your_voice_to_play_music_and_get_news__sports_scores__weather_and_more") + sp + ResourceUtils.getString("alexa__All_you_have_to_do_is_ask_Alexa_"), -1);
            ViewUtils.setButtonText(vBtnLogin, ResourceUtils.getString("alexa_Sign_in_with_Amazon"), Typeface.NORMAL);
            ViewUtils.setButtonText(vBtnSkip, ResourceUtils.getString("alexa_Cancel"), Typeface.NORMAL);
        }
        // Applies the base-class background and icon tints after the texts are set.
        initPageView(cview);
    }

    private void clickBtnCall(View v) {
        // Returns at once when the fragment is detached, because every branch below needs the
        // activity.
        if (getActivity() == null)
            return;
        if (v == vBtnLogin) {
            clickLogin();
        } else if (v == vBtnSkip) {
            // The easylink skip acts only inside LinkDeviceAddActivity. With a network it finishes
            // the activity; without one it swaps in the network switch page instead.
            if (isFromEzlink()) {
                if (getActivity() instanceof LinkDeviceAddActivity) {
                    if (!WAApplication.instance.isNoNetwork) {
                        if (dataInfo != null && dataInfo.deviceItem != null) {
                            DeviceItem item = dataInfo.deviceItem;
                            // IoT account login is considered only when the config enables it and
                            // the device reports mqtt_support "1".
                            if (AppConfig.iotLoginEnabled && TextUtils.equals(item.devStatus.mqtt_support, "1")) {
                                // The login screen starts only when no access token is stored, and
                                // the add activity is finished right after starting it.
                                if (StringUtils.isBlank(IOTLocalPreference.Companion.getAccessToken())) {
                                    Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                                    intent.putExtra("IOT_CURRENT_DEVICE", dataInfo.deviceItem);
                                    intent.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
                                    intent.putExtra("iot from easylink", isFromEzlink());
                                    startActivity(intent);
                                }
                            }
                        }
                        getActivity().finish();
                    } else {
                        FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
                    }
                }
            } else {
                // Outside easylink, the content pager refreshes its left page rather than closing,
                // and any other host activity is finished.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    MusicContentPagersActivity contentParent = (MusicContentPagersActivity) getActivity();
                    contentParent.refreshLeftPage(true);
                } else {
                    getActivity().finish();
                }
            }
        }
        // Checked apart from the chain above. The device reaches the settings activity through a
        // static setter that is called before the activity starts.
        if (v == alexaSetting) {
            AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
            Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Picks the profile request. requestProfileSafe is used only when
     * AppConfig.safeAlexaProfileEnabled is set and the device's alexa_ver, parsed as an integer,
     * is at least the threshold written in the code. A blank version or a missing devStatus falls
     * back to requestProfile.
     */
    private void clickLogin() {
        boolean isSafeWay = false;
        if (dataInfo.deviceItem != null && dataInfo.deviceItem.devStatus != null) {
            Logger2.error("AMAZON-ALEXA", "设备联网状态:" + dataInfo.deviceItem.devStatus.isInternetAccessed() + " netstat: " + dataInfo.deviceItem.devStatus.netstat);
            if (!StringUtils.isBlank(dataInfo.deviceItem.devStatus.alexa_ver)) {
                int alexaVer = Integer.parseInt(dataInfo.deviceItem.devStatus.alexa_ver);
                Logger2.error("AMAZON-ALEXA", "alexaVer:  " + alexaVer);
                if (alexaVer >= 2018_06_04) {
                    isSafeWay = true;
                }
            }
        }
        if (AppConfig.safeAlexaProfileEnabled && isSafeWay) {
            safeWayToGetAlexaProfile();
        } else {
            unsafeWayToGetAlexaProfile();
        }
    }

    /**
     * Both fetch methods handle success the same way. A null result or one that is not an
     * AlexaProfileInfo is ignored without feedback. A profile missing any of name, client_id,
     * client_secert or url shows the retry tip. A complete profile is handed, together with
     * dataInfo and the easylink flag, to a new FragAmazonAlexaLogin added into dataInfo.frameId.
     */
    private void safeWayToGetAlexaProfile() {
        AlexaAccountApi.requestProfileSafe(dataInfo.deviceItem, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null)
                    return;
                if (result instanceof AlexaProfileInfo == false)
                    return;
                AlexaProfileInfo info = (AlexaProfileInfo) result;
                if (TextUtils.isEmpty(info.name)
                        || TextUtils.isEmpty(info.client_id)
                        || TextUtils.isEmpty(info.client_secert)
                        || TextUtils.isEmpty(info.url)) {
                    if (getActivity() != null) {
                        WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("alexa_Time_out__please_retry"));
                    }
                    return;
                }
                FragAmazonAlexaLogin login = new FragAmazonAlexaLogin();
                login.setProfileInfo(info);
                login.setDataInfo(dataInfo);
                login.setFromEzlink(isFromEzlink());
                FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, login, true);
            }

            @Override
            public void onFailure(Exception exception) {
                // Failure shows the retry tip only while the fragment is attached and only after
                // initView has set mResources.
                if (getActivity() == null)
                    return;
                if (mResources == null)
                    return;
                if (getActivity() != null) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("alexa_Time_out__please_retry"));
                }
            }
        });
    }

    private void unsafeWayToGetAlexaProfile() {
        AlexaAccountApi.requestProfile(dataInfo.deviceItem, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null)
                    return;
                if (result instanceof AlexaProfileInfo == false)
                    return;
                AlexaProfileInfo info = (AlexaProfileInfo) result;
                if (TextUtils.isEmpty(info.name)
                        || TextUtils.isEmpty(info.client_id)
                        || TextUtils.isEmpty(info.client_secert)
                        || TextUtils.isEmpty(info.url)) {
                    if (getActivity() != null) {
                        WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("alexa_Time_out__please_retry"));
                    }
                    return;
                }
                FragAmazonAlexaLogin login = new FragAmazonAlexaLogin();
                login.setProfileInfo(info);
                login.setDataInfo(dataInfo);
                login.setFromEzlink(isFromEzlink());
                FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, login, true);
            }

            @Override
            public void onFailure(Exception exception) {
                // Unlike the other path, this failure handler logs the exception message before
                // showing the same tip.
                if (exception != null) {
                    Logger2.error("AMAZON-ALEXA", "get Alexa Profile faile: " + exception.getMessage());
                }
                if (getActivity() == null)
                    return;
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("alexa_Time_out__please_retry"));
            }
        });
    }

    /**
     * One shared listener, so every click reaches clickBtnCall, which tells the views apart by
     * reference.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            clickBtnCall(v);
        }
    };

    /**
     * Must run after initView, because the button fields are null until then; alexaSetting may be
     * absent from the layout, hence its check.
     */
    @Override
    public void bindSlots() {
        vBtnLogin.setOnClickListener(listener);
        vBtnSkip.setOnClickListener(listener);
        if (alexaSetting != null) {
            alexaSetting.setOnClickListener(listener);
        }
    }

    /**
     * Tints both button drawables with a color state list built from progressColor and
     * seekBarColor, and sets them as backgrounds only when AppConfig.themedButtonBackground is on.
     * The first text takes titleTextColor.
     */
    private void updateNormalTheme() {
        vTxt1.setTextColor(ThemeColors.titleTextColor);
        Drawable upDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        upDrawable = ResourceUtils.wrapDrawable(upDrawable);

        Drawable upCopyDrawable = ResourceUtils.tintDrawable(upDrawable, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));

        if (AppConfig.themedButtonBackground)
            vBtnLogin.setBackground(upCopyDrawable);

        vBtnLogin.setTextColor(ThemeColors.menuTextColor);

        Drawable downDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
        downDrawable = ResourceUtils.wrapDrawable(downDrawable);
        downDrawable = ResourceUtils.tintDrawable(downDrawable, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        if (vBtnSkip != null && downDrawable != null) {
            if (AppConfig.themedButtonBackground)
                vBtnSkip.setBackground(downDrawable);
            vBtnSkip.setTextColor(ThemeColors.progressColor);
        }
    }

    /**
     * Runs updateNormalTheme and then overrides its results. Both buttons get menuTextColor and
     * the untinted alexa_button1 background whatever the config flag says, so the final look is
     * decided here.
     */
    private void updateTheme() {
        // 公共widgets
        updateNormalTheme();

        vBtnLogin.setTextColor(ThemeColors.menuTextColor);
        vBtnSkip.setTextColor(ThemeColors.menuTextColor);

        vBtnLogin.setBackground(getResources().getDrawable(R.drawable.alexa_button1));
        vBtnSkip.setBackground(getResources().getDrawable(R.drawable.alexa_button1));
    }

    /**
     * 初始化工具工具
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    /**
     * Must be called before onCreateView so initView can show the device name.
     */
    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

}
