/*
 * Shows one step of a direct device-setup flow: it tells the user how to put the speaker into
 * setup mode, shows a WPS picture or frame animation, and offers a button that leaves this step
 * and opens the phone's Wi-Fi settings. onCreateView inflates the layout once and keeps it in
 * rootView, then on every call runs initView (find views, set texts, start the picture), bindSlots
 * (button listener) and initUtils (fonts, then colours and label texts). Texts depend on
 * AppConfig.remoteSetupMode and on currentProduct, and a product name containing "MKII" replaces
 * the first label with RESET instructions.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FrameAnimator;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

import app.resources3.ResourceUtils;

import config.AppConfig;

import config.ThemeColors;

import veltefen.DeviceSourceLabels;

public class FragDirectSetup_Android_O extends FragDirectLinkBase {
    private View rootView = null;
    TextView label1, label2;
    LinearLayout tipLayout;
    View num1View;
    private Button continueButton = null;
    private ImageView wpsImageView;
    private AnimationDrawable animationDrawable = null;
    /**
     * Kept between calls so a later startWpsAnimation can stop the old animator and remove its
     * detach listener before starting a new one.
     */
    private FrameAnimator wpsAnimator = null;
    private View.OnAttachStateChangeListener wpsAttachListener = null;
    private Resources resources;

    private boolean isRemoteSetupMode() {
        return AppConfig.remoteSetupMode;
    }

    public FragDirectSetup_Android_O() {
    }

    /**
     * A tap first runs onClickPrev, which calls the base handler and pops this fragment, then
     * opens the system Wi-Fi settings screen. Nothing is bound when findViewById found no
     * btn_continue.
     */
    public void bindSlots() {
        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickPrev();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
        }
    }

    private void setupWpsImage() {
        startWpsAnimation();
    }

    /**
     * Chooses how to show FragDirectLinkBase.wpsImages: nothing when the list is null or empty or
     * the image view is missing, a still image when it has exactly one entry, and a FrameAnimator
     * over all frames otherwise.
     */
    private void startWpsAnimation() {
        List<Integer> wpsImages = FragDirectLinkBase.wpsImages;
        if (wpsImages == null || wpsImages.size() <= 0 || wpsImageView == null) {
            return;
        }

        if (wpsImages.size() == 1) {
            wpsImageView.setImageResource(wpsImages.get(0));
            return;
        }

        // onCreateView reruns initView on every view creation over the kept layout, so the
        // previous animator is stopped and its listener removed here; otherwise the old animator
        // and listener would stay attached to the same image view.
        if (wpsAnimator != null) {
            wpsAnimator.stopAnimation();
        }
        if (wpsAttachListener != null) {
            wpsImageView.removeOnAttachStateChangeListener(wpsAttachListener);
        }
        FrameAnimator frameAnimator = new FrameAnimator();
        wpsAnimator = frameAnimator;
        frameAnimator.bindFrames(wpsImageView, wpsImages);
        frameAnimator.startAnimation(true, 600);

        // Stops the animator when the image view leaves the window, so frames are not pushed to a
        // detached view.
        wpsAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Refers to the local animator captured when the listener was made, so a detach
                // stops that animator even if wpsAnimator has since been replaced.
                frameAnimator.stopAnimation();
            }
        };
        wpsImageView.addOnAttachStateChangeListener(wpsAttachListener);
    }

    /**
     * Only when AppConfig.customFontEnabled is set: both labels get the bold font and the button
     * the regular font. Each view is null-checked because findViewById may have returned null.
     */
    private void applyFonts() {
        if (AppConfig.customFontEnabled) {
            if (label1 != null) {
                FontManager.getInstance().applyFont(label1, FontConfig.getInstance().getBoldFont());
            }
            if (label2 != null) {
                FontManager.getInstance().applyFont(label2, FontConfig.getInstance().getBoldFont());
            }
            if (continueButton != null) {
                FontManager.getInstance().applyFont(continueButton, FontConfig.getInstance().getRegularFont());
            }
        }
    }

    /**
     * Runs after applyFonts. The label texts are set by the remote or non-remote branch, and the
     * MKII block at the end runs last, so its spanned text replaces whatever label1 received
     * above.
     */
    private void updateTheme(){
        setStepBottomBackground(rootView, new ColorDrawable(ThemeColors.toolbarColor));
        applyStepTheme(rootView);
        if(label1!=null) {
            label1.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (label2 != null) {
            label2.setTextColor(ThemeColors.cardBackgroundColor);
        }
        Drawable drawable = ResourceUtils.tintDrawable(
                ResourceUtils.wrapDrawable((WAApplication.instance.getResources().getDrawable(R.drawable.btn_background))),
                ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        );
        if (continueButton != null) {
            continueButton.setTextColor(ThemeColors.menuTextColor);
            continueButton.setBackground(drawable);
        }

        // In remote-setup mode the tip block is shown and both labels get help texts with
        // "Zentalia" swapped for deviceHeader; otherwise the tip block is hidden and label1 gets
        // the product's wpsText or a default hint.
        if(isRemoteSetupMode()){
            tipLayout.setVisibility(View.VISIBLE);
            if(label2!=null) {
                // "(?i)" replaces "Zentalia" in any letter case. deviceHeader is used as a regex
                // replacement, so a '$' or '\' in it is read as a group reference.
                String helpText = ResourceUtils.getString("adddevice_2__If_you_forget_the_Zentalia_XXXX_password_please_restore_factory_settings_and_try_again_").replaceAll("(?i)"+"Zentalia", deviceHeader);
                label2.setText(helpText);
            }
            if(label1!=null) {
                String text = ResourceUtils.getString("adddevice_1__If_you_could_not_find_Zentalia_XXXX__please_press_the_WPS_button_on_your_device_as_show_below_to_").replaceAll("(?i)"+"Zentalia", deviceHeader);
                label1.setText(text);
            }
        }else{
            tipLayout.setVisibility(View.GONE);
            if(label1!=null) {
                if (currentProduct != null && !TextUtils.isEmpty(currentProduct.wpsText)) {
                    // wpsText may be a resource key, which is looked up, or literal text shown as
                    // is.
                    if(ResourceUtils.isStringKey(currentProduct.wpsText)) {
                        label1.setText(ResourceUtils.getString(currentProduct.wpsText));
                    }else{
                        label1.setText(currentProduct.wpsText);
                    }
                } else {
                    String text = ResourceUtils.getString("newadddevice_Hold_the_Wi_Fi_button_on_your_device_until_the_indicator_starts_blinking_");
                    label1.setText(text);
                }
            }
        }

        // MKII models are set up with the RESET button instead
        if(currentProduct != null && !TextUtils.isEmpty(currentProduct.productName) && currentProduct.productName.contains("MKII")) {
            String text = String.format("Hold the \"RESET\" button on your %s until the indicator starts blinking.", ResourceUtils.getString("title_dev_add"));
            // The fixed format string puts the quoted RESET word right after "Hold the ", and the
            // substituted title only comes later, so spanIdx is always 9 and only those seven
            // characters, quotes included, get accentTintColor.
            int spanIdx = text.indexOf("\"RESET\"");
            SpanUtils.with(label1)
                    .append(text.substring(0, spanIdx))
                    .append("\"RESET\"").setForegroundColor(ThemeColors.accentTintColor)
                    .append(text.substring(spanIdx + "\"RESET\"".length()))
                    .appendLine()
                    .appendLine()
                    .append("Speaker may need 2 minutes to finish start up.")
                    .create();
        }
    }

    /**
     * Reads every view from rootView, so rootView must already be inflated. The txt_num1 view is
     * hidden when present, and the WPS picture is started here rather than in initUtils.
     */
    public void initView() {
        label1 = rootView.findViewById(R.id.txt_lable1);
        label2 = rootView.findViewById(R.id.txt_lable2);
        tipLayout = rootView.findViewById(R.id.rl_tip2);
        wpsImageView = rootView.findViewById(R.id.vimg_wps);
        continueButton = rootView.findViewById(R.id.btn_continue);
        num1View = rootView.findViewById(R.id.txt_num1);
        if(num1View!=null){
            num1View.setVisibility(View.GONE);
        }

        if (continueButton != null) continueButton.setText(ResourceUtils.getString("adddevice_Continue"));

        setHeaderTitle(rootView, DeviceSourceLabels.normalizeSourceName("adddevice_setup"));
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);

        setupWpsImage();
    }

    public void initUtils() {
        applyFonts();
        updateTheme();
    }

    String emptyText = "";

    @Override
    public void onClickNext() {
        super.onClickNext();
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        FragmentNavigator.popTopFragment(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is reused when the view is created again, but the init calls below
        // still run each time, which is why startWpsAnimation clears the previous animator first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_setup_android_o, null);
        }

        resources = WAApplication.instance.getResources();
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    protected boolean isTranslateHeaderMenuEnabled() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
            System.gc();
        }
    }
}
