/*
 * Shows a page listing example Alexa requests, themes it from ThemeColors, and moves the user on
 * to the next step when the next button is pressed. onCreateView inflates one of two layouts,
 * chosen by AppConfig.micless. It then runs initView, bindSlots and initUtils in that order, so
 * views are looked up before listeners are attached and colors applied. The host should call
 * setDataInfo and setFromEzlink before the view is created: initView reads dataInfo for the device
 * name, and the click handler branches on both values. The next button either ends the easylink
 * setup flow, optionally opening IOT login or calibration, or refreshes the device inside
 * MusicContentPagersActivity.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ClickableSpanHelper;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import app.setup.ViewAdapter;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import config.ThemeColors;
import alexa.AlexaAccountService;
import alarm.AlarmContextManager;

public class FragAmazonAlexaOption extends FragAmazonBase implements ViewAdapter {

    /**
     * Cached across onCreateView calls, so the layout choice made from AppConfig.micless holds for
     * the whole life of this fragment instance.
     */
    private View rootView = null;
    // UI Views
    private LinearLayout layout1, layout2, layout3;
    /**
     * text5View and text6View are filled only by the micless branch of updateNormalTheme; the
     * standard branch leaves them untouched.
     */
    private TextView labelView, text1View, text2View, text3View, text4View, text5View, text6View;
    private ImageView image1View;
    private TextView title1View, title2View, title3View;
    private Button nextButton;
    private TextView deviceNameView;
    private TextView learnMoreButton;
    private TextView helpButton;
    private ImageView settingsIcon;
    /**
     * setupLearnMoreText does nothing when this is null, that is, when the inflated layout has no
     * tv_learnMore view.
     */
    TextView learnMoreView;

    private Resources resources = null;

    /**
     * Sets up the "learn more" text ("To learn more and access additional features, open/download the Amazon Alexa App").
     * Depending on the Alexa app check, the "open" or the "download" text is used.
     */
    private void setupLearnMoreText() {
        // Hex form of the accent color, for use in the font tag of the HTML sentence.
        final String accentColorHex = HtmlTips.toHexColor(ThemeColors.accentColor);
        String amazonApps = ResourceUtils.getString("alexa__Amazon_Alexa_App");
        if (learnMoreView != null) {
            String learnMoreText = ResourceUtils.getString("alexa_To_learn_more_and_access_additional").trim();
            Spanned text ;
            // Calling launchAlexaApp with false serves as a check for whether the app can be
            // opened; true selects the "open" wording and false the "download" wording.
            if(AmazonAlexaHelper.launchAlexaApp(getActivity(), false)) {
                text = Html.fromHtml(String.format("%s %s.",  learnMoreText + " " + ResourceUtils.getString("alexa__features__open_the").trim() + " ",
                        "<font color=" + accentColorHex + ">" + amazonApps + "</font>"));
            } else {
                text = Html.fromHtml(String.format("%s %s.",  learnMoreText + " " + ResourceUtils.getString("alexa__features__download_the").trim() + " ",
                        "<font color=" + accentColorHex + ">" + amazonApps + "</font>"));
            }
            // The HTML markup is dropped by text.toString(), so the accent color is reapplied by
            // setTargetText, which also makes the app name clickable; the app name must therefore
            // appear verbatim in the plain sentence.
            ClickableSpanHelper spanHelper = new ClickableSpanHelper();
            spanHelper.setText(text.toString());
            spanHelper.setTargetText(amazonApps, ThemeColors.accentColor);
            spanHelper.setUnderline(false);
            spanHelper.applySingleSpan(new ClickableSpanHelper.SpanClickListener() {
                @Override
                public void onSpanClick() {
                    // Launch the Alexa app if available, otherwise open its store page.
                    if(AmazonAlexaHelper.launchAlexaApp(getActivity(), false)) {
                        // The second call passes true, which does the actual launch once the check
                        // has passed.
                        AmazonAlexaHelper.launchAlexaApp(getActivity(), true);
                    } else {
                        AmazonAlexaHelper.openAlexaStorePage(getActivity());
                    }
                }
            });
            ViewUtils.setTextVisibility(learnMoreView, spanHelper.getSpannable(), -1);
            // The transparent highlight stops the tapped span from being shaded when it is
            // pressed.
            learnMoreView.setHighlightColor(Color.TRANSPARENT);
            // Without LinkMovementMethod the TextView does not pass taps to the clickable span,
            // and onSpanClick would never fire.
            learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Runs updateNormalTheme first and then overrides some of its results. The next button ends
     * with menuTextColor, and its background is always replaced with the untinted alexa_button1
     * drawable. Anything set here therefore wins over the earlier method.
     */
    private void applyThemeColors() {
        updateNormalTheme();

        nextButton.setTextColor(getResources().getColor(R.color.song_title_green));

        text1View.setTextColor(ThemeColors.subtextColor);
        if (text2View != null) {
            text2View.setTextColor(ThemeColors.subtextColor);
        }
        if (text3View != null) {
            text3View.setTextColor(ThemeColors.subtextColor);
        }
        if (text4View != null) {
            text4View.setTextColor(ThemeColors.subtextColor);
        }
        labelView.setTextColor(ThemeColors.titleTextColor);
        nextButton.setTextColor(ThemeColors.menuTextColor);
        // Set unconditionally, so the tinted background from updateNormalTheme does not survive,
        // whatever the value of AppConfig.applyButtonBackground.
        nextButton.setBackground(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
    }

    private void updateNormalTheme() {
        if (labelView != null) {
            labelView.setTextColor(ThemeColors.titleTextColor);
        }

        Drawable nextButtonDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        // Mutating before tinting gives this drawable its own state, so the tint does not spread
        // to other drawables loaded from the same resource.
        nextButtonDrawable = ResourceUtils.mutateDrawable(nextButtonDrawable);
        nextButtonDrawable = ResourceUtils.tintDrawable(nextButtonDrawable, ResourceUtils.createColorStateList(
                ThemeColors.progressColor,
                ThemeColors.seekBarColor
        ));
        // The tinted background is applied only when this flag is set; otherwise the layout's own
        // background stays until applyThemeColors replaces it.
        if (AppConfig.applyButtonBackground) {
            nextButton.setBackground(nextButtonDrawable);
        }
        nextButton.setTextColor(ThemeColors.menuTextColor);


        // The micless branch fills views that exist only in the micless layout; onCreateView picks
        // that layout from the same flag.
        if (AppConfig.micless) {
            // Each example phrase is wrapped in double quotes, so a phrase P is shown as "P".
            String topPaddingQuote = "\"";
            String bottomPaddingQuote ="\"";
            text1View.setText(topPaddingQuote+ ResourceUtils.getString("alexa_Alexa_set_an_alarm_for_6_a_m__on_test_device")+ bottomPaddingQuote);
            text1View.setTextColor(ThemeColors.subtextColor);
            text2View.setText(topPaddingQuote+ ResourceUtils.getString("alexa_Alexa_play_Taylor_Swift_on_test_device")+ bottomPaddingQuote);
            text2View.setTextColor(ThemeColors.subtextColor);
            text3View.setText(topPaddingQuote+ ResourceUtils.getString("alexa_Alexa_next_on_test_device")+bottomPaddingQuote);
            text3View.setTextColor(ThemeColors.subtextColor);
            text4View.setText(topPaddingQuote+ ResourceUtils.getString("alexa_Alexa_shuffle_on_test_device_")+bottomPaddingQuote);
            text4View.setTextColor(ThemeColors.subtextColor);
            // The label reads Next only when calibration is enabled and the page is part of
            // easylink, the case where the click handler may go on to calibration; otherwise it
            // reads Done. This replaces the label set in initView, because initUtils runs after
            // initView.
            if (AppConfig.calibrationEnabled && isFromEzlink()) {
                nextButton.setText(ResourceUtils.getString("adddevice_Next"));
            } else {
                nextButton.setText(ResourceUtils.getString("devicelist_Done"));
            }
            title1View.setText(ResourceUtils.getString("alexa_here_are_some_things_you_can_say"));
            title1View.setTextColor(ThemeColors.titleTextColor);
            title2View.setText(ResourceUtils.getString("alexa_stetup_a_prefeered_speaker"));
            title2View.setTextColor(ThemeColors.titleTextColor);
            title3View.setText(ResourceUtils.getString("alexa_setup_alexa_multi_room_music"));
            title3View.setTextColor(ThemeColors.titleTextColor);
            text5View.setText(ResourceUtils.getString("alexa_stetup_a_prefeered_speaker_content"));
            text5View.setTextColor(ThemeColors.subtextColor);
            // The product name fills the placeholder in the multi-room content string.
            String multiRoomSetupContent = String.format(ResourceUtils.getString("alexa_setup_alexa_multi_room_music_content"),
                    ResourceUtils.getString("devicelist_PRODUCT_NAME"));
            text6View.setText(multiRoomSetupContent);
            text6View.setTextColor(ThemeColors.subtextColor);

            learnMoreButton.setText(ResourceUtils.getString("alexa_learn_more"));
            learnMoreButton.setTextColor(ThemeColors.accentTintColor);
            // Both buttons get the same label string, but bindSlots makes them open two different
            // web pages.
            helpButton.setText(ResourceUtils.getString("alexa_learn_more"));
            helpButton.setTextColor(ThemeColors.accentTintColor);
            // Each card background is tinted with the accent color at 0.1 alpha.
            layout1.getBackground().setTint(ResourceUtils.withAlpha(0.1f, ThemeColors.accentTintColor));
            layout2.getBackground().setTint(ResourceUtils.withAlpha(0.1f, ThemeColors.accentTintColor));
            layout3.getBackground().setTint(ResourceUtils.withAlpha(0.1f, ThemeColors.accentTintColor));
        } else {
            // In the standard layout each example is set only if its view exists. The first and
            // third examples also get an accent-tinted background, used only when applyTint
            // returns a drawable.
            if (text1View != null) {
                ViewUtils.setTextVisibility(text1View, ResourceUtils.getString("alexa_What_s_the_weather_"), Typeface.NORMAL);
                Drawable firstDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
                Drawable tintedDrawable1 = ResourceUtils.applyTint(WAApplication.instance, firstDrawable, ThemeColors.accentColor);
                if (tintedDrawable1 != null) {
                    text1View.setBackground(tintedDrawable1);
                }
            }

            if (text2View != null) {
                ViewUtils.setTextVisibility(text2View, ResourceUtils.getString("alexa_Play_my_Flash_Briefing_"), Typeface.NORMAL);
            }

            if (text3View != null) {
                ViewUtils.setTextVisibility(text3View, ResourceUtils.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), Typeface.NORMAL);
                Drawable secondDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
                Drawable tintedDrawable2 = ResourceUtils.applyTint(WAApplication.instance, secondDrawable, ThemeColors.accentColor);
                if (tintedDrawable2 != null) {
                    text3View.setBackground(tintedDrawable2);
                }
            }

            if (text4View != null) {
                ViewUtils.setTextVisibility(text4View, ResourceUtils.getString("alexa_Set_a_timer_for_20_mins_"), Typeface.NORMAL);
            }
        }
    }

    private void updateTheme() {
        applyThemeColors();
    }

    /**
     * nextButton and settingsIcon share clickListener, which tells them apart by identity. The
     * help and learn more buttons each open a fixed web address through ACTION_VIEW. settingsIcon
     * is looked up in initView, so this must run after it.
     */
    @Override
    public void bindSlots() {

        if (nextButton != null) {
            nextButton.setOnClickListener(clickListener);
        }
        if (settingsIcon != null){
            settingsIcon.setOnClickListener(clickListener);
        }
        if (helpButton != null){
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.amazon.com/gp/help/customer/display.html/ref=vnid_GZ5U38E9GGBBWEM8?nodeId=GZ5U38E9GGBBWEM8"));
                    startActivity(intent);
                }
            });
        }
        if (learnMoreButton != null){
            learnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.amazon.com/gp/help/customer/display.html?nodeId=GKLJNKYFKRRT3FEQ"));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Supplied by setDataInfo; most click paths check it for null before use.
     */
    DataInfo dataInfo = null;
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                // Returns early if the fragment is detached, since every branch below starts
                // activities or finishes the host.
                if (getActivity() == null) return;
                if (isFromEzlink()) {       // if from easylink
                    // In easylink, when isNoNetwork is set, the flow ends here. Otherwise it moves
                    // on to FragDirectSwitchNetwork_Android_O within the host activity.
                    if (WAApplication.instance.isNoNetwork){
                        // Login for iot control.
                        if (dataInfo != null && dataInfo.deviceItem != null) {
                            // IOT login starts only when IOT is enabled, the device reports
                            // mqtt_support "1" and no access token is stored. The code below still
                            // runs, so this activity finishes while the login screen stays on top.
                            if (AppConfig.iotEnabled && TextUtils.equals(dataInfo.deviceItem.devStatus.mqtt_support, "1") && StringUtils.isBlank(IOTLocalPreference.Companion.getAccessToken())) {
                                Intent intentLogin = new Intent(getActivity(), AccountLoginActivity.class);
                                intentLogin.putExtra("IOT_CURRENT_DEVICE", dataInfo.deviceItem);
                                intentLogin.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
                                intentLogin.putExtra("iot from easylink", isFromEzlink());
                                startActivity(intentLogin);
                            }
                        }

                        AlarmContextManager.getInstance().refresh();

                        if (getActivity() != null) {
                            if (AppConfig.calibrationEnabled && !AppConfig.calibrationSkipped) {
                                // Calibration opens when enabled and not skipped, unless the
                                // device project is WiiMNotMini. It also opens when device data is
                                // missing. The host is finished in every case.
                                if (dataInfo == null || dataInfo.deviceItem == null || !DeviceProperty.isWiiMNotMiniDevice(dataInfo.deviceItem.project)) {
                                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                                    intent.putExtra("FRAGMENT_TAG", "CALIBRATION");
                                    getActivity().startActivity(intent);
                                }

                            }
                            getActivity().finish();
                        }
                    } else {
                        // Continue with the easylink network switch page.
                        FragDirectSwitchNetwork_Android_O fragDirectSwitchNetwork_android_o = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragDirectSwitchNetwork_android_o, false);
                    }
                } else {                    // Not from easylink
                    // Outside easylink, login also requires alexaIotEnabled and uses the CONNECT
                    // TO ALEXA tag. Unlike the easylink path, it does not check for a stored
                    // token.
                    if (AppConfig.alexaIotEnabled && AppConfig.iotEnabled && dataInfo != null && dataInfo.deviceItem != null && TextUtils.equals(dataInfo.deviceItem.devStatus.mqtt_support, "1")) {
                        Intent intentLogin = new Intent(getActivity(), AccountLoginActivity.class);
                        intentLogin.putExtra("IOT_CURRENT_DEVICE", dataInfo.deviceItem);
                        intentLogin.putExtra("FRAGMENT_TAG", "CONNECT TO ALEXA");
                        intentLogin.putExtra("iot from easylink", isFromEzlink());
                        startActivity(intentLogin);
                    }

                    // Inside MusicContentPagersActivity the page stays and the left page is
                    // refreshed. dataInfo must be set here, because its deviceItem is read. Any
                    // other host is finished.
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        AlexaAccountService.refreshDevice(dataInfo.deviceItem, null);

                        ((MusicContentPagersActivity) getActivity()).refreshLeftPage(false);
                    } else {
                        getActivity().finish();
                    }
                }
            } else if (v == settingsIcon) {
                // Settings open only when a device is known; the device is passed through a static
                // setter before the activity starts.
                if(dataInfo!=null && dataInfo.deviceItem!=null) {
                    AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
                }
            }
        }
    };

    /**
     * Returns null until onCreateView has inflated rootView.
     */
    @Override
    public View getAdaptRootView() {
        if (rootView != null) {
            return rootView.findViewById(R.id.contentContainer);
        }
        return null;
    }

    @Override
    public void initUtils() {
        // Status bar padding is applied to the root before the theme. The theme methods
        // dereference views, so this must follow initView.
        StatusBarUtils.setStatusBarPadding(rootView, true);
        updateTheme();
    }

    @Override
    public void initView() {
        // Lookups for ids missing from the inflated layout return null; the later null checks
        // allow for that.
        labelView = (TextView) rootView.findViewById(R.id.vtxt_label);
        text1View = (TextView) rootView.findViewById(R.id.vtxt1);
        text2View = (TextView) rootView.findViewById(R.id.vtxt2);
        text3View = (TextView) rootView.findViewById(R.id.vtxt3);
        text4View = (TextView) rootView.findViewById(R.id.vtxt4);
        nextButton = (Button) rootView.findViewById(R.id.vbtn2);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        learnMoreView = (TextView) rootView.findViewById(R.id.tv_learnMore);
        image1View = (ImageView) rootView.findViewById(R.id.vimg1);
        title1View = (TextView) rootView.findViewById(R.id.vtitle1);
        title2View = (TextView) rootView.findViewById(R.id.vtitle2);
        title3View = (TextView) rootView.findViewById(R.id.vtitle3);
        text5View = (TextView) rootView.findViewById(R.id.vtxt5);
        text6View = (TextView) rootView.findViewById(R.id.vtxt6);
        learnMoreButton = (TextView) rootView.findViewById(R.id.vbtn1);
        helpButton = (TextView) rootView.findViewById(R.id.vbtn3);
        layout1 = (LinearLayout) rootView.findViewById(R.id.vlayout1);
        layout2 = (LinearLayout) rootView.findViewById(R.id.vlayout2);
        layout3 = (LinearLayout) rootView.findViewById(R.id.vlayout3);

        // NEXT Button
        ViewUtils.setText(nextButton, ResourceUtils.getString("alexa_Next"), Typeface.NORMAL);
        // Label
        labelView.setText(ResourceUtils.getString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));
        // Device Name
        if (dataInfo != null && dataInfo.deviceItem != null) {
            // Falls back to ssidName when the device Name is blank.
            String deviceName = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(deviceName)) {
                deviceName = dataInfo.deviceItem.ssidName;
            }

            if (deviceNameView != null) {
                ViewUtils.setTextVisibility(deviceNameView, deviceName, Typeface.NORMAL);
            }
        }

        // Looked up before bindSlots, which attaches clickListener to it.
        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        initPageView(rootView);

        // Runs last, after learnMoreView has been looked up.
        setupLearnMoreText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the application's Resources when the fragment is created.
        resources = WAApplication.instance.getResources();
    }

    /**
     * Defaults to false, so the click handler takes the non-easylink path unless the host calls
     * setFromEzlink(true).
     */
    private boolean fromEzlink = false;

    public boolean isFromEzlink() {
        return fromEzlink;
    }

    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout parameters are not applied to
        // the root view.
        if (rootView == null) {
            if(AppConfig.micless){
                rootView = inflater.inflate(R.layout.frag_amazon_alexa_option_micless, null);
            } else {
                rootView = inflater.inflate(R.layout.frag_amazon_alexa_option, null);
            }

        }
        // These steps run on every onCreateView, even when rootView is reused, so views are looked
        // up again, listeners are set again and the theme is applied again.
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    /**
     * Called by the host before the view is built, so initView can show the device name and the
     * click handler can use the device.
     */
    public void setDataInfo(DataInfo info) {
        dataInfo = info;
    }

}
