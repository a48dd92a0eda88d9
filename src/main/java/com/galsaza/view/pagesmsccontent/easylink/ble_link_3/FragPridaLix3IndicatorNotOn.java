/*
 * Setup step for when the indicator is not on: it tells the user to hold the reset button and
 * shows a power-on image, and Next only becomes usable after the checkbox is ticked. Next goes to
 * direct-link device selection when supportDirectLink is on and the current product's setupMode is
 * directlink; otherwise it opens a BLE search with scanning already active. Callers set
 * returnToMain and showPrevView before the view is created. returnToMain and the device-registry
 * checks then decide where back leads. onLinkDeviceReady switches between skin fonts and
 * LPFontUtils styles.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.FrameAnimator;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;

import config.AppConfig;
import config.ThemeColors;
import localdevice.LocalDeviceRegistry;
import animation.AnimationHelper;

public class FragPridaLix3IndicatorNotOn extends FragPridaLix3Base {
    ImageView iconView;
    TextView labelView;
    Button nextButton;
    CheckBox checkBox;
    private AnimationDrawable animation;
    /**
     * Read only in onClickPrev.
     */
    private boolean returnToMain = true;
    /**
     * Read in initView, so it must be set before onCreateView runs.
     */
    private boolean showPrevView = true;

    private void openSearch(){
        FragPridaLix3SearchBLE fragSearch = new FragPridaLix3SearchBLE();
        // The new search fragment starts with scanning already active.
        fragSearch.setScanActive(true);
        ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragSearch, true);
    }

    private void onNextClicked(View view) {
        // Example: with supportDirectLink on and setupMode equal to directlink, the flow goes to
        // the direct select step. A null product or any other mode opens the search instead. If
        // the host is not a LinkDeviceAddActivity, the directlink branch does nothing.
        if (AppConfig.supportDirectLink) {
            ProductInfo product = FragPridaLix3Base.currentProduct;
            if (product != null && TextUtils.equals(product.setupMode, "directlink")) {
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity addActivity = (LinkDeviceAddActivity) getActivity();
                    addActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                }
            } else {
                openSearch();
            }
        } else {
            openSearch();
        }
    }

    private void updateNextEnabled(CompoundButton buttonView, boolean isChecked) {
        // Registered only when the checkbox is visible, so Next follows the tick state.
        nextButton.setEnabled(isChecked);
    }

    /**
     * Picks the first image source that exists: a GIF resource, then the product's WPS frames,
     * then the skin's indicator-not drawable, then the built-in indicator animation.
     */
    private void showPowerOnImage(){
        String powerOnActResName = "setup_icon_device_poweron_gif";
        int resId = WAApplication.instance.getResources().getIdentifier(
                powerOnActResName, "drawable", WAApplication.instance.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, and the code then falls through
        // to the next option.
        if (resId != 0) {
            iconView.setVisibility(View.GONE);
            GifView gv = ((GifView) rootView.findViewById(R.id.gif));
            if (gv != null) {
                gv.setVisibility(View.VISIBLE);
                gv.setMovieResource(resId);
            }
        } else if (currentProduct != null && currentProduct.productWpsImages != null
                && currentProduct.productWpsImages.size() > 0) {
            // The animator cycles the product frames on iconView. It is stopped when iconView is
            // detached, so it does not keep running after the page is gone.
            final FrameAnimator animator = new FrameAnimator();
            animator.bindFrames(iconView, currentProduct.productWpsImages);
            animator.startAnimation(true, 500);
            iconView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    animator.stopAnimation();
                }
            });
        } else {
            if (ResourceUtils.hasDrawable("setup_icon_device_indicator_not")) {
                Drawable dr = ResourceUtils.getDrawable("setup_icon_device_indicator_not");
                if (dr != null) {
                    iconView.setImageDrawable(dr);
                }
            } else {
                // Kept in a field so onClickPrev can stop it. It is only shown and started when it
                // has at least one frame.
                animation = AnimationHelper.createIndicatorAnimation();
                if (animation != null&&animation.getNumberOfFrames()>0) {
                    iconView.setImageDrawable(animation);
                    animation.start();
                }
            }
        }
    }

    private void applyTheme() {
        // Apply theme colors to text views
        if (labelView != null) labelView.setTextColor(ThemeColors.cardBackgroundColor);

        // Set icon from GIF, product frames, skin drawable or animation
        showPowerOnImage();

        // Same rule as on the indicator step: the background depends on useButtonBackground, but
        // the text color is set whenever a drawable comes back.
        Drawable gd = ResourceUtils.getTintedDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor);
        if (gd != null) {
            if (nextButton != null) {
                if (AppConfig.useButtonBackground) {
                    nextButton.setBackground(gd);
                }
                nextButton.setTextColor(ThemeColors.menuTextColor);
            }
        }

        // Tint the checkbox with the accent color
        if (checkBox != null) {
            // The same color is passed for both states, so the checkbox tint does not change when
            // it is ticked.
            ColorStateList csl = ResourceUtils.getColorStateList(
                    ThemeColors.accentTintColor,
                    ThemeColors.accentTintColor);
            checkBox.setButtonTintList(csl);
        }
    }

    @Override
    public void bindSlots() {
        // bindSlots runs after initView has made the checkbox visible, so Next starts disabled
        // until the box is ticked. If the layout has no checkbox, Next keeps the enabled state
        // from the layout.
        super.bindSlots();
        nextButton.setOnClickListener(this::onNextClicked);
        if (checkBox != null) {
            if (checkBox.getVisibility() == View.VISIBLE) {
                nextButton.setEnabled(false);
                checkBox.setOnCheckedChangeListener(this::updateNextEnabled);
            } else {
                nextButton.setEnabled(true);
            }
        }
    }

    @Override
    public void initUtils() {
        super.initUtils();
        applyStepTheme(rootView);
        applyTheme();
    }

    @Override
    public void initView() {
        super.initView();

        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        labelView = (TextView) rootView.findViewById(R.id.tv_label);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);

        nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        String blinkingText = ResourceUtils.getString("newadddevice_Hold_the_Wi_Fi_button_on_your_device_until_the_indicator_starts_blinking_");
        if (AppConfig.showDeviceNameInText) {
            blinkingText = String.format(ResourceUtils.getString("Hold the Wi-Fi button on your device until the indicator starts blinking."));
        }
        // The label text is this template with the device title inserted. The quoted RESET word is
        // located afterwards so it can be colored.
        blinkingText = String.format("Hold the \"RESET\" button on your %s until the indicator starts blinking.", ResourceUtils.getString("title_dev_add"));
        // Example: for "Hold the \"RESET\" button ...", start is 9. The prefix is the 9 characters
        // before it, and the suffix begins at 9 plus the token's length of 7, which is 16.
        int start = blinkingText.indexOf("\"RESET\"");
        // Builds one spanned label: the prefix, the token in the accent color, the suffix, two
        // line breaks and the start-up note. create() puts the result into labelView.
        SpanUtils.with(labelView).append(blinkingText.substring(0, start)).append("\"RESET\"").setForegroundColor(ThemeColors.accentTintColor).append(blinkingText.substring(start + "\"RESET\"".length())).appendLine().appendLine().
                append("Speaker may need 2 minutes to finish start up.").create();
        if (checkBox != null) {
            // Making the checkbox visible here is what makes bindSlots disable Next.
            checkBox.setVisibility(View.VISIBLE);
        }
        setHeaderTitle(rootView, ResourceUtils.getString("newadddevice_Device_setup"));

        if (AppConfig.showNextArrow) {
            // Depending on showNextArrow, the header shows a next arrow or hides the next view.
            setNextButtonArrow(rootView, true);
        } else {
            showNextViewInVisible(rootView, false);
        }

        showHeaderTitleView(rootView, true);
        // showPrevView set to false hides the back control on this page.
        showPrevViewInVisible(rootView, showPrevView);
    }

    @Override
    public void onLinkDeviceReady() {
        if (AppConfig.useSkinFonts) {
            FontManager.getInstance().applyFont(labelView, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(nextButton, FontConfig.getInstance().getRegularFont());
        } else {
            LPFontUtils.getInstance().applyTextStyle(labelView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
            LPFontUtils.getInstance().applyTextStyle(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (animation != null) {
            animation.stop();
            animation = null;
            // Stops and drops the fallback animation before leaving, then asks the JVM for a
            // collection.
            System.gc();
        }
        // This flag takes priority over returnToMain: a known UPnP device closes the activity, and
        // none leads to device search.
        if (AppConfig.indicatorNotOnBackToSearch) {
            if (UpnpDeviceManager.getInstance().hasDevices()) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStep(
                        LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            }
        } else {
            if (getActivity() != null) {
                if (returnToMain) {
                    // Return to the previous fragment
                    FragmentNavigator.popTopFragment(getActivity());
                } else {
                    // Close if devices are known, otherwise go to device search
                    if ((!WAApplication.isNetworkChecked && UpnpDeviceManager.getInstance().hasDevices())
                            || (WAApplication.isNetworkChecked && LocalDeviceRegistry.getInstance().getDevices().size() > 0)) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(
                                LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logTag = "FragBLELink3IndicatorNotOn";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before bindSlots, because bindSlots reads the checkbox visibility that
        // initView sets.
        rootView = inflater.inflate(R.layout.frag_pridalix3_indicator_not_on, null);
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        onLinkDeviceReady();
        return rootView;
    }

    public void setReturnToMain(boolean returnToMain) {
        // FragPridaLix3Indicator passes true, so back from this page pops to the indicator step.
        this.returnToMain = returnToMain;
    }

    /** False hides the back button (the page then stands for a new attempt, not a step back). */
    public void setShowPrevView(boolean showPrevView) {
        this.showPrevView = showPrevView;
    }
}
