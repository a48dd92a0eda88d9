/*
 * Shows the signed-in screen for a device's voice-assistant account, with buttons to open the
 * in-app voice page, open settings, go back, or sign out. onCreateView inflates one of four
 * layouts once. initView then finds the widgets and shows the device name, bindSlots wires the
 * listeners, and initUtils applies status-bar padding and the theme. updateTheme picks the
 * sample-phrase wording and button layout from the device's Alexa version. Sign-out runs through a
 * confirm dialog into onLogout, which routes to the LWA manager or to AlexaAccountService, whose
 * callbacks post a replacement fragment through mainHandler. The DataInfo passed to setDataInfo is
 * read by most of these steps.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.lwa.LwaServiceManager;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import app.setup.ViewAdapter;
import app.statusbar.StatusBarUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.ClickableSpanHelper;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import alexa.AlexaAccountCallback;
import alexa.AlexaAccountService;
import lwacallback.LwaLogoutCallback;
import app.dialog.DialogHelper;

/**
 * Implementing ViewAdapter means the set-up order is driven from onCreateView through initView,
 * bindSlots and initUtils, and getAdaptRootView exposes the content container.
 */
public class FragAmazonLogout extends FragAmazonBase implements ViewAdapter {

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance and
     * reused when the view is recreated.
     */
    private View rootView = null;
    private Button inAppButton;
    private Button signOutButton;
    /**
     * Created with the looper of the thread that builds the fragment; the account-service
     * callbacks post their fragment swaps through it.
     */
    private Handler mainHandler = new Handler();

    private TextView deviceNameText = null;
    private ImageView backButton = null;
    private ImageView settingsButton;
    private ImageView logoImage;
    private TextView loggedInText = null;
    private TextView weatherText;
    private TextView flashBriefingText;
    private TextView restaurantText;
    private TextView timerText;
    private TextView learnMoreText;
    private TextView titleText1;
    private TextView titleText2;
    private TextView titleText3;
    private TextView learnMoreLink1;
    private TextView learnMoreLink2;
    private TextView tipText;
    private TextView tipContentText;

    private LinearLayout tipLayout1;
    private LinearLayout tipLayout2;
    private LinearLayout tipLayout3;
    /**
     * Supplies deviceItem and frameId. While null, openVoice does nothing and the device name and
     * version-specific phrases are skipped.
     */
    DataInfo dataInfo = null;

    /**
     * Forwarded to FragAmazonVoice when the in-app page is opened.
     */
    private boolean isFromEzlink;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // miclessMode takes precedence over tablet support when choosing the layout: micless on a
        // tablet gives frag_amazon_logout_micless_tablet, and neither flag gives
        // frag_amazon_logout.
        if (rootView == null) {
            int logoutLayout = TabletUtils.isSupported() ? R.layout.frag_amazon_logout_tablet : R.layout.frag_amazon_logout;
            rootView = inflater.inflate(AppConfig.miclessMode ? TabletUtils.isSupported() ? R.layout.frag_amazon_logout_micless_tablet : R.layout.frag_amazon_logout_micless : logoutLayout, null);
        }
        // initView must run first because bindSlots and initUtils use the fields it fills. All
        // three run on every onCreateView, even when rootView was cached.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * Pushes FragAmazonVoice into the container named by dataInfo.frameId, handing it the same
     * DataInfo, the ezlink flag and source type 0.
     */
    private void openVoice() {
        if (dataInfo == null) {
            return;
        }
        FragAmazonVoice divece = new FragAmazonVoice();
        divece.setDataInfo(dataInfo);
        divece.setFromEzlink(isFromEzlink());
        divece.setSourceType(0);
        FragmentNavigator.addFragment(getActivity(), dataInfo.frameId,
                divece, true);
    }

    /**
     * One listener is shared by the in-app, sign-out, settings and back buttons and tells them
     * apart by comparing object identity with the fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A detached fragment has no activity, so clicks that arrive after detach are dropped
            // before any branch tries to start or finish something.
            if (getActivity() == null) {
                return;
            }

            if (v == inAppButton) {
                openVoice();
            } else if (v == signOutButton) {
                showSignOutDialog();
            } else if (v == settingsButton) {
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                // The device is handed to the settings activity through a static setter, not
                // through the intent, so the setter is called before startActivity.
                if (dataInfo != null)
                    AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
                startActivity(intent);
            } else if (v == backButton) {
                // What back does depends on the host: the pager activity refreshes its left page,
                // the link-adding activity finishes, and any other host ignores the click.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                } else if (getActivity() instanceof LinkDeviceAddActivity) {
                    getActivity().finish();
                }
            }
        }
    };


    @Override
    public View getAdaptRootView() {
        // Returns null before inflation so callers can tell that no view exists yet.
        return rootView != null ? rootView.findViewById(R.id.contentContainer) : null;
    }

    @Override
    public void initUtils() {
        // Padding is applied to the whole root before theming, so the theme colours go onto views
        // that are already laid out under the status bar.
        StatusBarUtils.setStatusBarPadding(rootView, true);
        updateTheme();
    }

    @Override
    public void initView() {
        // Views missing from the chosen layout come back null, which is why several of these
        // fields are null-checked later.
        inAppButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        signOutButton = (Button) rootView.findViewById(R.id.vbtn_next);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        backButton = (ImageView) rootView.findViewById(R.id.alexa_back);
        settingsButton = (ImageView) rootView.findViewById(R.id.alexa_setting);
        logoImage = rootView.findViewById(R.id.vimg1);
        loggedInText = (TextView) rootView.findViewById(R.id.vtxt);
        weatherText = (TextView) rootView.findViewById(R.id.vtxt1);
        flashBriefingText = (TextView) rootView.findViewById(R.id.vtxt2);
        restaurantText = (TextView) rootView.findViewById(R.id.vtxt3);
        timerText = (TextView) rootView.findViewById(R.id.vtxt4);
        learnMoreText = (TextView) rootView.findViewById(R.id.tv_learnMore);


        titleText1 = (TextView) rootView.findViewById(R.id.vtitle1);
        titleText2 = (TextView) rootView.findViewById(R.id.vtitle2);
        titleText3 = (TextView) rootView.findViewById(R.id.vtitle3);

        tipText = (TextView) rootView.findViewById(R.id.vtxt5);

        tipContentText = (TextView) rootView.findViewById(R.id.vtxt6);
        learnMoreLink1 = (TextView) rootView.findViewById(R.id.vbtn1);
        learnMoreLink2 = (TextView) rootView.findViewById(R.id.vbtn3);
        tipLayout1 = (LinearLayout) rootView.findViewById(R.id.vlayout1);
        tipLayout2 = (LinearLayout) rootView.findViewById(R.id.vlayout2);
        tipLayout3 = (LinearLayout) rootView.findViewById(R.id.vlayout3);

        initPageView(rootView);

        if (dataInfo != null && dataInfo.deviceItem != null) {
            DeviceItem deviceItem = dataInfo.deviceItem;
            // Falls back to the network name when the device name is blank, e.g. a Name of only
            // spaces shows ssidName instead.
            String deviceName = deviceItem.Name;
            if (StringUtils.isBlank(deviceName)) {
                deviceName = deviceItem.ssidName;
            }

            if (deviceNameText != null)
                ViewUtils.setText(deviceNameText, deviceName, Typeface.NORMAL);
        }
        // Forced visible whatever visibility the chosen layout declares.
        settingsButton.setVisibility(View.VISIBLE);
        inAppButton.setText(ResourceUtils.getString("alexa_In_APP_Alexa"));
        signOutButton.setText(ResourceUtils.getString("alexa_Sign_Out"));
        backButton.setVisibility(View.VISIBLE);

        // Recentres the device-name row inside its parent; the cast expects that parent to be a
        // RelativeLayout.
        LinearLayout llLogout = rootView.findViewById(R.id.ll_devname);
        if (llLogout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llLogout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            llLogout.setLayoutParams(params);
        }
    }

    @Override
    public void bindSlots() {
        // Only the settings button and the two links are null-checked here; the other three views
        // are expected in every layout variant.
        inAppButton.setOnClickListener(clickListener);
        signOutButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(clickListener);
        }

        // Each learn-more link opens its own help page through a plain ACTION_VIEW intent.
        if (learnMoreLink2 != null) {
            learnMoreLink2.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse("https://www.amazon.com/gp/help/customer/display.html/ref=vnid_GZ5U38E9GGBBWEM8?nodeId=GZ5U38E9GGBBWEM8");
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
        }
        if (learnMoreLink1 != null) {
            learnMoreLink1.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse("https://www.amazon.com/gp/help/customer/display.html?nodeId=GKLJNKYFKRRT3FEQ");
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
        }
    }


    public boolean isFromEzlink() {
        return isFromEzlink;
    }

    private void clearTips() {

    }

    /**
     * Two success paths: onLoggedOut swaps in FragAmazonAlexaReadyInfo, and onProfileLoaded swaps
     * in FragAlexaSplash carrying the returned profile. Both replace the fragment in the same
     * frameId, then pop every fragment when the host is MusicContentPagersActivity.
     */
    private void logoutOnServer() {
        AlexaAccountService.logout(dataInfo.deviceItem, new AlexaAccountCallback() {
            @Override
            public void onFailure(Exception e) {
                // The localized failure text gets a fixed " Code = -1003" suffix before being
                // shown, and the loading view is closed afterwards.
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("alexa_Log_out_failed") + " Code = -1003");
                dismissLoadingView();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoggedOut() {
                // The loading view is closed first. The fragment swap is posted to mainHandler so
                // that the transaction runs on the handler's thread rather than on the thread that
                // delivered the callback.
                dismissLoadingView();
                // 成功
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FragAmazonAlexaReadyInfo alexaReadyInfoFragment = new FragAmazonAlexaReadyInfo();
                        alexaReadyInfoFragment.setDataInfo(dataInfo);
                        // Takes over this page's container slot. The pager's fragment stack is
                        // then cleared so back does not return to the signed-in page.
                        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, alexaReadyInfoFragment, false);
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) activity).popAllFragments();
                        }
                    }
                });
            }

            @Override
            public void onProfileLoaded(final AlexaProfileInfo profile) {

                dismissLoadingView();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 显示splash.

                        FragAlexaSplash alexaSplash = new FragAlexaSplash();
                        alexaSplash.setDataInfo(dataInfo);
                        alexaSplash.setProfileInfo(profile);
                        // Same swap-and-clear sequence as onLoggedOut, with the splash fragment
                        // instead of the ready-info page.
                        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, alexaSplash, false);
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MusicContentPagersActivity) {
                            MusicContentPagersActivity pagersActivity = (MusicContentPagersActivity) activity;
                            pagersActivity.popAllFragments();
                        }
                    }
                });
            }
        });
    }

    /**
     * Taken for devices whose devStatus.lwa_support is 1; it asks LwaServiceManager for status
     * through a LwaLogoutCallback instead of calling the account service.
     */
    private void logoutLwa() {
        LwaServiceManager.getInstance(WAApplication.instance.getApplicationContext()).requestStatus(new LwaLogoutCallback() {
        });
    }

    /**
     * For Alexa versions 2 and 4 the in-app button is hidden, and the sign-out button is widened
     * to width_300 and moved from the right edge to the centre.
     */
    private void adjustSignOutButton() {
        inAppButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) signOutButton.getLayoutParams();
        lp.width = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_300);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        signOutButton.setLayoutParams(lp);
    }

    /**
     * Builds the learn-more sentence from the tip, an "open the" or "download the" phrase, and the
     * highlighted app name, then makes the app name a clickable span coloured with the accent
     * colour.
     */
    private void setupLearnMore() {
        if (learnMoreText == null) {
            return;
        }
        int color = ThemeColors.accentColor;
        String hexColor = HtmlTips.toHexColor(color);
        String highlight = ResourceUtils.getString("alexa__Amazon_Alexa_App");
        String tip = ResourceUtils.getString("alexa_To_learn_more_and_access_additional").trim() + " ";
        CharSequence sequence = "";

        // The result of launchAlexaApp with false picks the wording: true gives the "open"
        // variant, false gives the "download" variant. The click handler below repeats the same
        // test.
        if (AmazonAlexaHelper.launchAlexaApp(getActivity(), false)) {

            tip += ResourceUtils.getString("alexa__features__open_the").trim() + " ";
            // Format "%s %s." joins the tip, which already ends in a space, with the highlight. A
            // tip "A " and highlight "B" give "A  B." with two spaces. Converting the result to a
            // String below drops the font tag, so the colour comes from setHighlight.
            sequence = Html.fromHtml(String.format("%s %s.", tip, "<font color=" + hexColor + ">" + highlight + "</font>"));

        } else {

            tip += ResourceUtils.getString("alexa__features__download_the").trim() + " ";
            sequence = Html.fromHtml(String.format("%s %s.", tip, "<font color=" + hexColor + ">" + highlight + "</font>"));
        }
        ClickableSpanHelper clickableSpanHelper = new ClickableSpanHelper();
        clickableSpanHelper.setText(sequence.toString());
        clickableSpanHelper.setHighlight(highlight, color);
        clickableSpanHelper.setUnderline(false);

        clickableSpanHelper.setOnSpanClickListener(new ClickableSpanHelper.SpanClickListener() {
            @Override
            public void onSpanClick() {
                //To learn more and access additional features, open the ALEXA APP.
                if (AmazonAlexaHelper.launchAlexaApp(getActivity(), false)) {

                    // When the first call returns true, the call is repeated with true; otherwise
                    // the store page is opened.
                    AmazonAlexaHelper.launchAlexaApp(getActivity(), true);

                } else {

                    AmazonAlexaHelper.openAlexaStorePage(getActivity());
                }
            }
        });


        // -1 is passed as the typeface style, where the phrase setters pass Typeface.NORMAL.
        ViewUtils.setText(learnMoreText, clickableSpanHelper.build(), -1);
        // Extra bottom margin is applied only when menuMarginBottom exceeds 1920 and the view sits
        // in a RelativeLayout, so the cast is checked first.
        if (WAApplication.instance.menuMarginBottom > 1920 && learnMoreText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) learnMoreText.getLayoutParams();
            lp.bottomMargin = (int) WAApplication.appResources.getDimension(R.dimen.width_35);
            learnMoreText.setLayoutParams(lp);
        }
        // 点击时,不要出现高亮的背景，"00000000",默认原生"#FF888888"，
        learnMoreText.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what routes taps to the clickable span; without it the app name
        // would not react to clicks.
        learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Confirming runs onLogout and then closes the dialog; cancelling only closes it.
     */
    private void showSignOutDialog() {
        DialogHelper.showConfirmDialog(getActivity(), "", ResourceUtils.getString("alexa_Would_you_like_to_Sign_Out_"),
                ResourceUtils.getString("alexa_Cancel"),
                ResourceUtils.getString("alexa_Sign_Out"), new MessageDialog.MessageDialogCallback() {
                    @Override
                    public void onOptionClick() {
                        onLogout();
                        DialogHelper.dismissDialog();
                    }

                    @Override
                    public void onCancelClick() {
                        DialogHelper.dismissDialog();
                    }
                });
    }

    /**
     * Set A shows the phrases without a wake word, and the logged-in text tells the user to press
     * the in-app button; used for Alexa version 0.
     */
    private void setPhrasesSetA() {
        if (weatherText != null) {
            String tip = ResourceUtils.getString("alexa_What_s_the_weather_");
            ViewUtils.setText(weatherText, tip, Typeface.NORMAL);
        }

        if (flashBriefingText != null) {
            String tip = ResourceUtils.getString("alexa_Play_my_Flash_Briefing_");
            ViewUtils.setText(flashBriefingText, tip, Typeface.NORMAL);
        }

        if (restaurantText != null) {
            String tip = ResourceUtils.getString("alexa_What_are_some_top_rated_Indian_restaurants_");
            ViewUtils.setText(restaurantText, tip, Typeface.NORMAL);
        }

        if (timerText != null) {
            String tip = ResourceUtils.getString("alexa_Set_a_timer_for_20_mins_");
            ViewUtils.setText(timerText, tip, Typeface.NORMAL);
        }

        if (loggedInText != null) {
            String tip = ResourceUtils.getString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_In_APP_Alexa_");
            ViewUtils.setText(loggedInText, tip, Typeface.NORMAL);
        }
    }

    /**
     * Set B prefixes each phrase with the wake word, and the logged-in text says to say her name;
     * used for versions 3 and 4.
     */
    private void setPhrasesSetB() {
        if (weatherText != null) {
            String tip = ResourceUtils.getString("alexa_Alexa__what_s_the_weather_");
            ViewUtils.setText(weatherText, tip, Typeface.NORMAL);
        }

        if (flashBriefingText != null) {
            String tip = ResourceUtils.getString("alexa_Alexa__play_my_Flash_Briefing_");
            ViewUtils.setText(flashBriefingText, tip, Typeface.NORMAL);
        }

        if (restaurantText != null) {
            String tip = ResourceUtils.getString("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_");
            ViewUtils.setText(restaurantText, tip, Typeface.NORMAL);
        }

        if (timerText != null) {
            String tip = ResourceUtils.getString("alexa_Alexa__set_a_timer_for_20_mins_");
            ViewUtils.setText(timerText, tip, Typeface.NORMAL);
        }

        if (loggedInText != null) {
            String tip = ResourceUtils.getString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa_just_say_her_name_followed_by_your_reques");
            ViewUtils.setText(loggedInText, tip, Typeface.NORMAL);
        }
    }

    /**
     * Set C uses the same phrases as set A, but the logged-in text says to press the device's
     * button instead; used for versions 1 and 2.
     */
    private void setPhrasesSetC() {
        if (weatherText != null) {
            String tip = ResourceUtils.getString("alexa_What_s_the_weather_");
            ViewUtils.setText(weatherText, tip, Typeface.NORMAL);
        }

        if (flashBriefingText != null) {
            String tip = ResourceUtils.getString("alexa_Play_my_Flash_Briefing_");
            ViewUtils.setText(flashBriefingText, tip, Typeface.NORMAL);
        }

        if (restaurantText != null) {
            String tip = ResourceUtils.getString("alexa_What_are_some_top_rated_Indian_restaurants_");
            ViewUtils.setText(restaurantText, tip, Typeface.NORMAL);
        }

        if (timerText != null) {
            String tip = ResourceUtils.getString("alexa_Set_a_timer_for_20_mins_");
            ViewUtils.setText(timerText, tip, Typeface.NORMAL);
        }

        if (loggedInText != null) {
            String tip = ResourceUtils.getString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_Alexa_button_");
            ViewUtils.setText(loggedInText, tip, Typeface.NORMAL);
        }
    }

    private void refreshNormalTheme() {
        updateNormalTheme();
    }

    /**
     * The loading view is shown before the branch, and both logout paths are expected to close it.
     */
    private void onLogout() {
        showLoadingView(ResourceUtils.getString("alexa_Logging_out___"));
        if (mainHandler == null) {
            return;
        }
        // A device with lwa_support equal to 1 goes through LWA; any other value, or a null
        // deviceItem, goes through the account service.
        if (dataInfo.deviceItem != null && dataInfo.deviceItem.devStatus.lwa_support == 1) {
            logoutLwa();
        } else {
            logoutOnServer();
        }

    }

    /**
     * Tints both button drawables with a state list built from progressColor and seekBarColor. The
     * backgrounds are applied only when customButtonBackground is set, while the text colours are
     * applied whenever the drawable is non-null.
     */
    private void updateNormalTheme() {
        loggedInText.setTextColor(ThemeColors.titleTextColor);

        Drawable d = WAApplication.appResources.getDrawable(R.drawable.alexa_button1);
        d = ResourceUtils.wrapDrawable(d);
        ColorStateList svgColor = ResourceUtils.colorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        d = ResourceUtils.tintDrawable(d, svgColor);
        if (d != null && signOutButton != null) {
            if (AppConfig.customButtonBackground) {
                signOutButton.setBackground(d);
            }
            signOutButton.setTextColor(ThemeColors.menuTextColor);
        }

        d = WAApplication.appResources.getDrawable(R.drawable.alexa_button2);
        d = ResourceUtils.wrapDrawable(d);
        svgColor = ResourceUtils.colorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        d = ResourceUtils.tintDrawable(d, svgColor);
        if (d != null && inAppButton != null) {
            if (AppConfig.customButtonBackground) {
                inAppButton.setBackground(d);
            }
            inAppButton.setTextColor(ThemeColors.accentColor);
        }

        int colorAccent = ThemeColors.accentColor;
        // In normal mode this writes set A wording and tints two phrase backgrounds with the
        // accent colour. updateTheme then overwrites the texts according to the device's version.
        if (!AppConfig.miclessMode) {
            if (weatherText != null) {
                String text = ResourceUtils.getString("alexa_What_s_the_weather_");
                ViewUtils.setText(weatherText, text, Typeface.NORMAL);
                Drawable org = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
                Drawable dr = ResourceUtils.tintDrawableWithColor(WAApplication.instance, org, colorAccent);
                if (dr != null) {
                    weatherText.setBackground(dr);
                }
            }
            if (flashBriefingText != null) {
                String text = ResourceUtils.getString("alexa_Play_my_Flash_Briefing_");
                ViewUtils.setText(flashBriefingText, text, Typeface.NORMAL);
            }
            if (restaurantText != null) {
                String text = ResourceUtils.getString("alexa_What_are_some_top_rated_Indian_restaurants_");
                ViewUtils.setText(restaurantText, text, Typeface.NORMAL);
                Drawable org = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
                Drawable dr = ResourceUtils.tintDrawableWithColor(WAApplication.instance, org, colorAccent);
                if (dr != null) {
                    restaurantText.setBackground(dr);
                }
            }
            if (timerText != null) {
                String text = ResourceUtils.getString("alexa_Set_a_timer_for_20_mins_");
                ViewUtils.setText(timerText, text, Typeface.NORMAL);
            }
        }

    }

    /**
     * Order matters: the learn-more text and the normal theme come first, then the
     * version-specific phrase set overwrites the texts. A version outside 0 to 4 therefore keeps
     * the set A wording written by updateNormalTheme. For example, version 4 gets set B and a
     * centred sign-out button.
     */
    private void updateTheme() {
        setupLearnMore();
        refreshNormalTheme();

        if (dataInfo != null && dataInfo.deviceItem != null) {
            DeviceItem item = dataInfo.deviceItem;
            // phrases and button layout depend on the device's Alexa version
            int alexaVersion = AmazonAlexaHelper.getAlexaVersion(item);
            // Odd versions 3 and 1 keep both buttons; even versions 4 and 2 take the single
            // centred sign-out layout.
            if (alexaVersion == 3) {
                setPhrasesSetB();
                clearTips();
            } else if (alexaVersion == 4) {
                setPhrasesSetB();
                adjustSignOutButton();
            } else if (alexaVersion == 1) {
                setPhrasesSetC();
                clearTips();
            } else if (alexaVersion == 2) {
                setPhrasesSetC();
                adjustSignOutButton();
            } else if (alexaVersion == 0) {
                setPhrasesSetA();
                clearTips();
            }
            //micless layout
            if (AppConfig.miclessMode){
                // Each sample command is wrapped in literal double quotes; a string X is shown as
                // "X".
                weatherText.setText("\"" + ResourceUtils.getString("alexa_Alexa_set_an_alarm_for_6_a_m__on_test_device") + "\"");
                weatherText.setTextColor(ThemeColors.subtextColor);
                flashBriefingText.setText("\"" + ResourceUtils.getString("alexa_Alexa_play_Taylor_Swift_on_test_device") + "\"");
                flashBriefingText.setTextColor(ThemeColors.subtextColor);
                restaurantText.setText("\"" + ResourceUtils.getString("alexa_Alexa_next_on_test_device") + "\"");
                restaurantText.setTextColor(ThemeColors.subtextColor);
                timerText.setText("\"" + ResourceUtils.getString("alexa_Alexa_shuffle_on_test_device_") + "\"");
                timerText.setTextColor(ThemeColors.subtextColor);
                titleText1.setText(ResourceUtils.getString("alexa_here_are_some_things_you_can_say"));
                titleText1.setTextColor(ThemeColors.titleTextColor);
                titleText2.setText(ResourceUtils.getString("alexa_stetup_a_prefeered_speaker"));
                titleText2.setTextColor(ThemeColors.titleTextColor);
                titleText3.setText(ResourceUtils.getString("alexa_setup_alexa_multi_room_music"));
                titleText3.setTextColor(ThemeColors.titleTextColor);
                tipText.setText(ResourceUtils.getString("alexa_stetup_a_prefeered_speaker_content"));
                tipText.setTextColor(ThemeColors.subtextColor);
                // The product name string fills the format placeholder in the multi-room tip.
                tipContentText.setText(String.format(ResourceUtils.getString("alexa_setup_alexa_multi_room_music_content"), ResourceUtils.getString("devicelist_PRODUCT_NAME")));
                tipContentText.setTextColor(ThemeColors.subtextColor);
                learnMoreLink1.setText(ResourceUtils.getString("alexa_learn_more"));
                learnMoreLink1.setTextColor(ThemeColors.accentTintColor);
                learnMoreLink2.setText(ResourceUtils.getString("alexa_learn_more"));
                learnMoreLink2.setTextColor(ThemeColors.accentTintColor);
                // Each tip card's background is tinted with the accent tint colour at 0.1 alpha, a
                // faint version of the link colour.
                tipLayout1.getBackground().setTint(ResourceUtils.withAlpha(0.1f, ThemeColors.accentTintColor));
                tipLayout2.getBackground().setTint(ResourceUtils.withAlpha(0.1f, ThemeColors.accentTintColor));
                tipLayout3.getBackground().setTint(ResourceUtils.withAlpha(0.1f, ThemeColors.accentTintColor));
            }

        }
    }

    /**
     * Must be called before the view is created, because initView and updateTheme read dataInfo
     * only during onCreateView; openVoice and the logout paths read it later.
     */
    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }
}
