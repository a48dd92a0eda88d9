/*
 * Shows an Alexa setup screen telling the user the microphone can be disabled, with an animation,
 * the device name, a Next button and a settings icon. onCreateView inflates the layout once, then
 * always runs initView, bindSlots and initUtils in that order, since the later two use the views
 * initView looks up. Next shows the following step either through LinkDeviceAddActivity or through
 * FragmentNavigator in the container dataInfo.frameId names, chosen by fromEzlink. The settings
 * icon opens AlexaSettingsActivity for the current device. The click handler reads dataInfo and
 * fromEzlink as set through the two setters.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.statusbar.StatusBarUtils;
import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;

/**
 * Alexa setup step about muting the microphone. Next opens FragAmazonAlexaOption and
 * passes on dataInfo and the ezlink flag.
 */
public class FragAlexaDisableMicorphone extends FragAmazonBase {
    private View rootView = null;
    private Resources resources = null;

    private Button nextButton;
    private TextView descriptionView = null;

    private Handler handler = new Handler();

    DataInfo dataInfo = null;
    /**
     * Chooses how Next shows the next step: true means the host is LinkDeviceAddActivity and the
     * new fragment replaces the current one there.
     */
    private boolean fromEzlink = false;
    ImageView firstImage = null;
    ImageView thirdImage = null;
    ImageView secondImage = null;
    private ImageView settingsIcon;
    private TextView deviceNameView;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                // A click can arrive after the fragment has detached, when getActivity() is null;
                // the tap is then dropped.
                if (getActivity() == null) {
                    return;
                }
                // The ezlink branch casts the host to LinkDeviceAddActivity, so it needs that
                // activity; the other branch adds the fragment on top through FragmentNavigator.
                if (isFromEzlink()) {
                    FragAmazonAlexaOption fragment = new FragAmazonAlexaOption();
                    fragment.setDataInfo(dataInfo);
                    fragment.setFromEzlink(isFromEzlink());
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
                } else {
                    FragAmazonAlexaOption fragment2 = new FragAmazonAlexaOption();
                    fragment2.setDataInfo(dataInfo);
                    fragment2.setFromEzlink(isFromEzlink());
                    FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, fragment2, false);
                }
            } else if (v == settingsIcon) {
                // The device is handed over through a static setter before the activity starts,
                // because the Intent itself carries no extras.
                AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
            }
        }
    };

    private void loadAlexaAnimation() {
        // getIdentifier returns 0 when no drawable has that name, so a missing "alexa_anim_far"
        // falls back to "amazon_alexa_001"; if neither exists, the three static images stay
        // visible.
        int mipmap = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable",
                WAApplication.instance.getPackageName());
        if (mipmap != 0) {
            showAnimation(mipmap);
            return;
        }
        int fallback = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable",
                WAApplication.instance.getPackageName());
        if (fallback != 0) {
            showAnimation(fallback);
        }
    }

    private void showAnimation(int mipmap) {
        // The three static images are hidden so the GIF view takes their place.
        this.firstImage.setVisibility(View.GONE);
        this.secondImage.setVisibility(View.GONE);
        this.thirdImage.setVisibility(View.GONE);
        GifView gifView = (GifView) this.rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(mipmap);
    }

    private void updateTheme() {
        this.descriptionView.setTextColor(ThemeColors.titleTextColor);
        // The tinted background is applied only with customButtonBackground, while the text color
        // is set either way.
        Drawable background = ResourceUtils.applyTint(ResourceUtils.mutate(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1)), ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        if (AppConfig.customButtonBackground) {
            this.nextButton.setBackground(background);
        }
        this.nextButton.setTextColor(ThemeColors.menuTextColor);
    }

    @Override
    public void bindSlots() {
        if (nextButton != null) {
            nextButton.setOnClickListener(clickListener);
        }

        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(clickListener);
        }
    }

    @Override
    public void initUtils() {

        // Pads rootView for the status bar before the animation and theme are applied.
        StatusBarUtils.setStatusBarPadding(rootView, true);
        loadAlexaAnimation();
        updateTheme();
    }

    @Override
    public void initView() {

        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        this.deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        descriptionView = (TextView) rootView.findViewById(R.id.vtxt1);
        this.settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        firstImage = (ImageView) rootView.findViewById(R.id.vimg1);
        thirdImage = (ImageView) rootView.findViewById(R.id.vimg3);
        secondImage = (ImageView) rootView.findViewById(R.id.vimg2);
        this.descriptionView.setText(ResourceUtils.getString("alexa_We_value_your_privacy__so_you_can_disable_your_microphone_as_shown_in_the_image_above_22"));
        ViewUtils.setButtonText(this.nextButton, ResourceUtils.getString("alexa_Next"),
                Typeface.NORMAL);
        // The name falls back to ssidName when Name is blank; for example, an empty Name with
        // ssidName set shows the ssidName, and without dataInfo or its device the label keeps the
        // layout's text.
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String deviceName = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(deviceName)) {
                deviceName = dataInfo.deviceItem.ssidName;
            }
            if (deviceNameView != null) {
                ViewUtils.setTextAndVisibility(this.deviceNameView, deviceName, Typeface.NORMAL);
            }
        }
        initPageView(rootView);
    }

    public boolean isFromEzlink() {
        return this.fromEzlink;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreations, so the layout is inflated only once while the
        // setup calls below still run each time; inflating with a null parent means the root's XML
        // layout params are not resolved against a container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alexa_disable_microphone, null);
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

    @Override
    public void onResume() {
        super.onResume();
    }
}
