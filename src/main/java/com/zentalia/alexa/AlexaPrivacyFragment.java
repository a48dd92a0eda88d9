/*
 * Shows the privacy step of Alexa setup: the speaker name, a note on turning off the microphone, a
 * guide animation, a link to the Amazon Alexa App, and Next and settings controls. The device
 * comes from the hosting AlexaActivity, and both click handlers are bound to that device when the
 * view is first built. Next either ends setup at once or first starts the rename or account login
 * screen, and every path ends in onSetupComplete. fromEzlink is set by the caller through
 * setFromEzlink and is passed on to the rename screen.
 */
package com.zentalia.alexa;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.zentalia.setup.RenameActivity;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ClickableSpanHelper;
import com.galsaza.utils.DateFormatUtils;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSettingsActivity;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaHelper;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

public class AlexaPrivacyFragment extends BaseAlexaFragment {

    private View rootView = null;
    private TextView speakerNameView;
    private TextView privacyView;
    private TextView moreView;
    private GifView alexaGif;
    private ImageView alexaImage;

    private Button nextButton;
    private ImageView settingsIcon;
    private boolean fromEzlink = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so fonts, population and theming run only on
        // first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_alexa_privacy, null);
            speakerNameView = (TextView) rootView.findViewById(com.galsaza.AudioPro.R.id.tv_device_name);
            settingsIcon = (ImageView) rootView.findViewById(R.id.img_setting);
            privacyView = (TextView) rootView.findViewById(com.galsaza.AudioPro.R.id.tv_privacy);
            moreView = (TextView) rootView.findViewById(com.galsaza.AudioPro.R.id.tv_more);
            nextButton = (Button) rootView.findViewById(com.galsaza.AudioPro.R.id.btn_next);
            alexaGif = (GifView) rootView.findViewById(com.galsaza.AudioPro.R.id.alexa_gif);
            alexaImage = (ImageView) rootView.findViewById(com.galsaza.AudioPro.R.id.iv_alexa);
            LPFontUtils.getInstance().applyTextStyle(speakerNameView, LPFontUtils.LP_Enum_Text_Type.Text_Title);
            LPFontUtils.getInstance().applyTextStyle(privacyView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
            LPFontUtils.getInstance().applyTextStyle(moreView, LPFontUtils.LP_Enum_Text_Type.Text_Caption);
            LPFontUtils.getInstance().applyTextStyle(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);

            populateViews();
            initPageView(rootView);
        }
        return rootView;
    }

    /**
     * Does nothing unless the host is an AlexaActivity with a device; otherwise texts keep their
     * layout state and no click handlers are attached. The device is read once and captured by the
     * Next and settings lambdas, so a different device later returned by the activity is not seen
     * by them.
     */
    private void populateViews() {
        if (getActivity() == null || !(getActivity() instanceof AlexaActivity)) {
            return;
        }
        if (((AlexaActivity) getActivity()).getDevice() == null) {
            return;
        }
        DeviceItem device = ((AlexaActivity) getActivity()).getDevice();
        if (speakerNameView != null) {
            speakerNameView.setText(device.getSpeakerName());
            speakerNameView.setTextColor(ThemeColors.titleTextColor);
        }
        if (privacyView != null) {
            privacyView.setTextColor(ThemeColors.titleTextColor);
            privacyView.setText(ResourceUtils.getString("alexa_We_value_your_privacy__so_you_can_disable_your_microphone_as_shown_in_the_image_above_"));
        }
        if (nextButton != null) {
            nextButton.setText(ResourceUtils.getString("alexa_Next"));
            // Next's background is tinted with progressColor and seekBarColor but set only when
            // AppConfig.themedButtonBackground is on; its text colour is set either way.
            Drawable b2 = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
            ColorStateList csl = ResourceUtils.colorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
            b2 = ResourceUtils.tintDrawable(b2, csl);
            if (AppConfig.themedButtonBackground) {
                nextButton.setBackground(b2);
            }
            nextButton.setTextColor(ThemeColors.menuTextColor);
            nextButton.setOnClickListener((v) -> onNextClick(device, v));
        }

        if (settingsIcon != null) {
            int c1 = ThemeColors.titleTextColor;
            int c2 = ThemeColors.hintTextColor;
            Drawable icon = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_dev_setting));
            ColorStateList c = ResourceUtils.colorStateList(c1, c2);
            icon = ResourceUtils.tintDrawable(icon, c);
            settingsIcon.setImageDrawable(icon);
            settingsIcon.setOnClickListener((v) -> onSettingsClick(device, v));
        }
        // The animation is chosen before the learn-more text is built; both depend only on views
        // found in onCreateView.
        updateGif(device);

        updateLearnMoreText();
    }

    private void onSettingsClick(DeviceItem device, View v) {
        AlexaSettingsActivity.setDevice(device);
        startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
    }

    /**
     * With checkLegacyFirmware on, a device whose release date is on or before the cutoff skips
     * the IoT step and finishes setup at once. Otherwise, when IoT is supported and mqtt_support
     * is exactly "1", it starts RenameActivity if renameAfterSetup is set, or else
     * AccountLoginActivity with the device and flags. A null device skips both checks. For
     * example, a release after the cutoff with mqtt_support "0" goes straight to onSetupComplete.
     */
    private void onNextClick(DeviceItem device, View v) {
        if (AppConfig.checkLegacyFirmware && device != null) {
            if (DateFormatUtils.isDateOnOrBefore(device.devStatus.release, "20201028")) {
                onSetupComplete();
                return;
            }
        }
        if (device != null && AppConfig.iotSupported) {
            // TextUtils.equals treats a null mqtt_support as unequal, so such a device skips the
            // IoT screens.
            if (TextUtils.equals(device.devStatus.mqtt_support, "1")) {
                if (AppConfig.renameAfterSetup) {
                    Intent intent = new Intent(getActivity(), RenameActivity.class);
                    intent.putExtra("fromEZLink", isFromEzlink());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                    intent.putExtra("IOT_CURRENT_DEVICE", device);
                    intent.putExtra("FRAGMENT_TAG", "CONNECT TO ALEXA");
                    intent.putExtra("iot from easylink", true);
                    startActivity(intent);
                }
            }
        }
        // Runs on every path except the early legacy return, including right after an IoT screen
        // has been started.
        onSetupComplete();
    }

    /**
     * Same sentence and click behaviour as on the options page; if the Alexa app check returns
     * true the verb is "open the", otherwise "download the", and the whole caption uses
     * hintTextColor.
     */
    private void updateLearnMoreText() {
        if (moreView == null) {
            return;
        }
        moreView.setTextColor(ThemeColors.hintTextColor);
        String color = HtmlTips.toHexColor(ThemeColors.accentColor);
        String handMoreStr = ResourceUtils.getString("alexa__Amazon_Alexa_App");
        Spanned txt;
        if (AmazonAlexaHelper.launchAlexaApp(getActivity(), false)) {
            txt = Html.fromHtml(String.format("%s %s.", ResourceUtils.getString("alexa_To_learn_more_and_access_additional").trim() + " " + ResourceUtils.getString("alexa__features__open_the").trim() + " ", "<font color=" + color + ">" + handMoreStr + "</font>"));
        } else {
            txt = Html.fromHtml(String.format("%s %s.", ResourceUtils.getString("alexa_To_learn_more_and_access_additional").trim() + " " + ResourceUtils.getString("alexa__features__download_the").trim() + " ", "<font color=" + color + ">" + handMoreStr + "</font>"));
        }
        ClickableSpanHelper spanHelper = new ClickableSpanHelper();
        // toString drops the Html spans, so the accent colour on the label comes only from
        // setTargetText.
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
        moreView.setText(spanHelper.getSpannable());
        moreView.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod lets taps reach the clickable span, and the transparent highlight
        // stops the tapped text from being shaded.
        moreView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Picks the animation in three steps: the resource from getAlexaBackgroundResId when it is
     * non-zero; otherwise a drawable named amazon_alexa_001 looked up in the app package;
     * otherwise a still sourcemanage_alexa_success_01 image set as background. Nothing changes if
     * the view or the device is missing.
     */
    private void updateGif(DeviceItem device) {
        if (alexaGif == null) {
            return;
        }
        if (device == null) {
            return;
        }
        // 引导动态图
        int resId = AmazonAlexaHelper.getAlexaBackgroundResId(device);
        if (resId != 0) {
            alexaGif.setMovieResource(resId);
            return;
        }
        // getIdentifier returns 0 when no drawable with this name exists, which sends control to
        // the still-image fallback.
        int backGroundId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable",
                WAApplication.instance.getPackageName());
        if (backGroundId != 0) {
            alexaGif.setMovieResource(backGroundId);
        } else {
            Drawable b = ResourceUtils.getDrawableByName("sourcemanage_alexa_success_01");
            if (b != null) {
                alexaGif.setBackground(b);
            }
        }
    }

    public boolean isFromEzlink() {
        return fromEzlink;
    }

    /**
     * Read when Next is tapped, so the value must be set before the user taps it.
     */
    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }
}
