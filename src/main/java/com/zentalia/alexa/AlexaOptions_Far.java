/*
 * Shows a setup page of sample phrases a user can ask Alexa, with a Next button that moves on to
 * AlexaPrivacyFragment and a settings icon that opens AlexaSettingsActivity for the current
 * device. The view is inflated once and then filled in a fixed order: initView finds views and
 * sets the label and device name, bindSlots attaches click handlers, initUtils applies theme
 * colours and phrases, and applyFonts styles the text before initPageView. Device details come
 * from dataInfo, which setDataInfo must supply before the view is created; without it the generic
 * phrases stay and the device name keeps its layout text.
 */
package com.zentalia.alexa;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ClickableSpanHelper;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSettingsActivity;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaHelper;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

import config.AppConfig;
import config.ThemeColors;

/**
 * The inflated view is kept in rootView, so returning to this fragment reuses the already themed
 * views instead of building them again.
 */
public class AlexaOptions_Far extends BaseAlexaFragment {
    private View rootView = null;
    private Resources resources = null;
    private TextView labelView;
    private TextView weatherView;
    private TextView briefingView;
    private TextView restaurantView;
    private TextView timerView;
    private Button nextButton;
    private TextView deviceNameView;
    TextView learnMoreView;

    private ImageView settingsIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means no container supplies layout parameters; later calls
        // return the cached view, so the setup steps below run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_alexa_options_far, null);
            initView();
            // bindSlots must follow initView, which assigns the button and icon fields that it
            // checks for null.
            bindSlots();
            // initUtils runs after initView, so the texts it sets replace those set there,
            // including the device name.
            initUtils();
            applyFonts();
        }
        return rootView;
    }

    /**
     * Expects initView to have filled the view fields; the label view gets no font style here,
     * only Next and the five title views.
     */
    public void applyFonts() {
        LPFontUtils.getInstance().applyButtonStyle(nextButton);
        LPFontUtils.getInstance().applyTitleStyle(deviceNameView);
        LPFontUtils.getInstance().applyTitleStyle(weatherView);
        LPFontUtils.getInstance().applyTitleStyle(briefingView);
        LPFontUtils.getInstance().applyTitleStyle(restaurantView);
        LPFontUtils.getInstance().applyTitleStyle(timerView);
        initPageView(rootView);
    }

    public void initView() {
        labelView = (TextView) rootView.findViewById(com.galsaza.AudioPro.R.id.vtxt_label);
        weatherView = (TextView) rootView.findViewById(com.galsaza.AudioPro.R.id.vtxt1);
        briefingView = (TextView) rootView.findViewById(com.galsaza.AudioPro.R.id.vtxt2);
        restaurantView = (TextView) rootView.findViewById(com.galsaza.AudioPro.R.id.vtxt3);
        timerView = (TextView) rootView.findViewById(com.galsaza.AudioPro.R.id.vtxt4);
        nextButton = (Button) rootView.findViewById(com.galsaza.AudioPro.R.id.vbtn2);
        deviceNameView = (TextView) rootView.findViewById(com.galsaza.AudioPro.R.id.device_name);

        ViewUtils.setButtonText(nextButton, ResourceUtils.getString("alexa_Next"), Typeface.NORMAL);
        labelView.setText(ResourceUtils.getString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));

        // When Name is blank the name falls back to ssidName and is shown upper-cased, e.g. Name
        // "" with ssidName "Speaker-1A" shows "SPEAKER-1A".
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String deviceName = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(deviceName)) {
                deviceName = dataInfo.deviceItem.ssidName;
            }
            if (deviceNameView != null) {
                ViewUtils.setTextViewText(deviceNameView, deviceName.toUpperCase(), Typeface.NORMAL);
            }
        }
        // The cast requires ll_devname's parent in the layout to be a RelativeLayout; the centring
        // rule takes effect only once the params are set back on the view.
        LinearLayout ll_devname = (LinearLayout) rootView.findViewById(com.galsaza.AudioPro.R.id.ll_devname);
        if (ll_devname != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_devname.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ll_devname.setLayoutParams(params);
        }
        settingsIcon = (ImageView) rootView.findViewById(com.galsaza.AudioPro.R.id.alexa_setting);
        learnMoreView = (TextView) rootView.findViewById(com.galsaza.AudioPro.R.id.tv_learnMore);
        // Runs last here because it needs learnMoreView, found on the line above.
        updateLearnMoreText();
    }

    /**
     * Both views share clickListener, which tells them apart by identity; the icon's listener is
     * later replaced in updateNormalTheme by one that opens the same activity.
     */
    public void bindSlots() {
        if (nextButton != null) {
            nextButton.setOnClickListener(clickListener);
        }
        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(clickListener);
        }
    }

    public void initUtils() {
        updateTheme();
    }

    /**
     * Read by initView, updateTheme, updateNormalTheme and the settings handlers, so it affects
     * the page only if set before onCreateView.
     */
    DataInfo dataInfo = null;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each click builds a fresh AlexaPrivacyFragment and hands on this fragment's
            // fromEzlink flag before showing it.
            if (v == nextButton) {
                AlexaPrivacyFragment privacyFrag2 = new AlexaPrivacyFragment();
                privacyFrag2.setFromEzlink(isFromEzlink());
                showFragment(privacyFrag2, false);
            } else if (v == settingsIcon) {
                // Reads dataInfo.deviceItem directly, so it relies on setDataInfo having been
                // called.
                AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
            }

        }
    };
    private boolean fromEzlink = false;

    public boolean isFromEzlink() {
        return fromEzlink;
    }

    public void setDataInfo(DataInfo info) {
        dataInfo = info;
    }

    /**
     * Builds a sentence ending in the Amazon Alexa App label and makes only that label clickable.
     * The boolean from launchAlexaApp with false picks the wording, "open the" when true and
     * "download the" otherwise. The same check runs again at tap time, so the action follows the
     * state at that moment: launch the app with true, or open the store page.
     */
    private void updateLearnMoreText() {
        String color = HtmlTips.toHexColor(ThemeColors.accentColor);
        String handMoreStr = ResourceUtils.getString("alexa__Amazon_Alexa_App");
        if (learnMoreView != null) {
            Spanned txt;
            if (AmazonAlexaHelper.launchAlexaApp(getActivity(), false)) {
                // Before parsing, an intro "To learn more" and verb "open the" give "To learn more
                // open the  <font color=...>label</font>." with two spaces before the tag, since
                // the first argument already ends in a space.
                txt = Html.fromHtml(String.format("%s %s.", ResourceUtils.getString("alexa_To_learn_more_and_access_additional").trim() + " " + ResourceUtils.getString("alexa__features__open_the").trim() + " ", "<font color=" + color + ">" + handMoreStr + "</font>"));
            } else {
                txt = Html.fromHtml(String.format("%s %s.", ResourceUtils.getString("alexa_To_learn_more_and_access_additional").trim() + " " + ResourceUtils.getString("alexa__features__download_the").trim() + " ", "<font color=" + color + ">" + handMoreStr + "</font>"));
            }
            ClickableSpanHelper spanHelper = new ClickableSpanHelper();
            // toString drops the spans built by Html.fromHtml, so the font colour is lost and
            // setTargetText reapplies the accent colour to the label.
            spanHelper.setText(txt.toString());
            spanHelper.setTargetText(handMoreStr, ThemeColors.accentColor);
            spanHelper.setUnderline(false);
            spanHelper.applySingleSpan(new ClickableSpanHelper.SpanClickListener() {
                @Override
                public void onSpanClick() {
                    if (AmazonAlexaHelper.launchAlexaApp(getActivity(), false)) {
                        AmazonAlexaHelper.launchAlexaApp(getActivity(), true);
                    } else {
                        AmazonAlexaHelper.openAlexaStorePage(getActivity());
                    }
                }
            });
            ViewUtils.setTextViewText(learnMoreView, spanHelper.getSpannable(), -1);
            // LinkMovementMethod delivers taps to the clickable span; the transparent highlight
            // keeps the tapped text from being shaded.
            learnMoreView.setHighlightColor(Color.TRANSPARENT);
            learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * updateNormalTheme always runs first and sets the default phrases; the device's Alexa version
     * may then overwrite them. Versions 3 and 4 show phrases prefixed with "Alexa", e.g. version 3
     * puts alexa_Alexa__what_s_the_weather_ in weatherView; 0, 1 and 2 set the unprefixed phrases
     * again; any other value keeps what updateNormalTheme set.
     */
    private void updateTheme() {
        updateNormalTheme();
        if (this.dataInfo != null && this.dataInfo.deviceItem != null) {
            // The sample phrases depend on the device's Alexa variant
            int rule = AmazonAlexaHelper.getAlexaVersion(this.dataInfo.deviceItem);
            if (rule == 3) {
                setAlexaPrefixedHints();
                clearHeader();
            } else if (rule == 4) {
                setAlexaPrefixedHints();
                clearFooter();
            } else if (rule == 1) {
                setPlainHints();
                clearHeader();
            } else if (rule == 2) {
                setPlainHints();
                clearFooter();
            } else if (rule == 0) {
                setDefaultHints();
                clearHeader();
            }
        }
    }

    /**
     * Next's background is tinted with a state list of progressColor and seekBarColor but applied
     * only when AppConfig.themedButtonBackground is on, while its text colour is set either way.
     * nextButton has no null check here, so it must exist in the layout.
     */
    private void updateNormalTheme() {
        if (labelView != null) {
            labelView.setTextColor(ThemeColors.titleTextColor);
        }
        Drawable b2 = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
        ColorStateList cs = ResourceUtils.colorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        b2 = ResourceUtils.tintDrawable(b2, cs);
        if (AppConfig.themedButtonBackground) {
            nextButton.setBackground(b2);
        }
        nextButton.setTextColor(ThemeColors.menuTextColor);
        if (weatherView != null) {
            ViewUtils.setTextViewText(weatherView, ResourceUtils.getString("alexa_What_s_the_weather_"), Typeface.NORMAL);
            Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            Drawable d2 = ResourceUtils.getTintedDrawable(WAApplication.instance, d1, ThemeColors.accentColor);
            // If tinting yields null, the background from the layout is kept; the restaurant view
            // below follows the same rule.
            if (d2 != null) {
                weatherView.setBackground(d2);
            }
        }
        if (briefingView != null) {
            ViewUtils.setTextViewText(briefingView, ResourceUtils.getString("alexa_Play_my_Flash_Briefing_"), Typeface.NORMAL);
        }
        if (restaurantView != null) {
            ViewUtils.setTextViewText(restaurantView, ResourceUtils.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), Typeface.NORMAL);
            Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            Drawable d2 = ResourceUtils.getTintedDrawable(WAApplication.instance, d1, ThemeColors.accentColor);
            if (d2 != null) {
                restaurantView.setBackground(d2);
            }
        }
        if (timerView != null) {
            ViewUtils.setTextViewText(timerView, ResourceUtils.getString("alexa_Set_a_timer_for_20_mins_"), Typeface.NORMAL);
        }
        // Replaces the upper-cased name set in initView with getSpeakerName in its own case,
        // whenever dataInfo and its deviceItem are present.
        if (deviceNameView != null) {
            if (dataInfo != null) {
                if (dataInfo.deviceItem != null) {
                    deviceNameView.setText(dataInfo.deviceItem.getSpeakerName());
                }
            }
            deviceNameView.setTextColor(ThemeColors.titleTextColor);
        }
        if (settingsIcon != null) {
            int c1 = ThemeColors.titleTextColor;
            int c2 = ThemeColors.hintTextColor;
            // The icon is tinted with a state list of titleTextColor and hintTextColor.
            Drawable icon = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_dev_setting));
            ColorStateList c = ResourceUtils.colorStateList(c1, c2);
            icon = ResourceUtils.tintDrawable(icon, c);
            settingsIcon.setImageDrawable(icon);
            // Replaces the clickListener attached in bindSlots; both routes open
            // AlexaSettingsActivity for dataInfo's device.
            settingsIcon.setOnClickListener((v) -> onSettingsClick(v));
        }

    }

    /**
     * Used for Alexa versions 3 and 4; each phrase view is skipped if the layout lacks it.
     */
    private void setAlexaPrefixedHints() {
        if (weatherView != null) {
            String text = ResourceUtils.getString("alexa_Alexa__what_s_the_weather_");
            ViewUtils.setTextViewText(weatherView, text, Typeface.NORMAL);
        }
        if (briefingView != null) {
            String text = ResourceUtils.getString("alexa_Alexa__play_my_Flash_Briefing_");
            ViewUtils.setTextViewText(briefingView, text, Typeface.NORMAL);
        }
        if (restaurantView != null) {
            String text = ResourceUtils.getString("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_");
            ViewUtils.setTextViewText(restaurantView, text, Typeface.NORMAL);
        }
        if (timerView != null) {
            String text = ResourceUtils.getString("alexa_Alexa__set_a_timer_for_20_mins_");
            ViewUtils.setTextViewText(timerView, text, Typeface.NORMAL);
        }
    }

    private void clearHeader() {

    }

    private void clearFooter() {

    }

    /**
     * Sets the same four strings as updateNormalTheme, so for versions 1 and 2 the visible phrases
     * equal the defaults.
     */
    private void setPlainHints() {
        if (weatherView != null) {
            ViewUtils.setTextViewText(weatherView, ResourceUtils.getString("alexa_What_s_the_weather_"), Typeface.NORMAL);
        }
        if (briefingView != null) {
            ViewUtils.setTextViewText(briefingView, ResourceUtils.getString("alexa_Play_my_Flash_Briefing_"), Typeface.NORMAL);
        }
        if (restaurantView != null) {
            ViewUtils.setTextViewText(restaurantView, ResourceUtils.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), Typeface.NORMAL);
        }
        if (timerView != null) {
            ViewUtils.setTextViewText(timerView, ResourceUtils.getString("alexa_Set_a_timer_for_20_mins_"), Typeface.NORMAL);
        }
    }

    /**
     * Also matches updateNormalTheme's strings; used for version 0.
     */
    private void setDefaultHints() {
        if (weatherView != null) {
            ViewUtils.setTextViewText(weatherView, ResourceUtils.getString("alexa_What_s_the_weather_"), Typeface.NORMAL);
        }
        if (briefingView != null) {
            ViewUtils.setTextViewText(briefingView, ResourceUtils.getString("alexa_Play_my_Flash_Briefing_"), Typeface.NORMAL);
        }
        if (restaurantView != null) {
            ViewUtils.setTextViewText(restaurantView, ResourceUtils.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), Typeface.NORMAL);
        }
        if (timerView != null) {
            ViewUtils.setTextViewText(timerView, ResourceUtils.getString("alexa_Set_a_timer_for_20_mins_"), Typeface.NORMAL);
        }
    }

    /**
     * Reads dataInfo.deviceItem directly, so setDataInfo must have been called before the icon is
     * tapped.
     */
    private void onSettingsClick(View v) {
        AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
        startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
    }
}
