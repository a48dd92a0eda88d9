/*
 * Shows the step that asks the user to press the device's WPS key and then tap Next. onCreateView
 * inflates the layout once and reuses it, then runs initView, bindSlots, initUtils and the base
 * class's step wiring in that order. initView finds the shared views, fills texts and theme
 * images, and ends with dispatchMode, which reveals one of eight content layouts inside contentBox
 * and starts that mode's images or animations. Modes A and H keep their looping WPS animation in
 * the animation field, and onClickNext stops it before moving to the device-config step.
 * onClickPrev picks the earlier step from AppConfig and from whether UpnpDeviceManager already has
 * devices.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.app.ActivityStack;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

import animation.AnimationHelper;

/**
 * 
 * 直接按WPS键配置网络
 *
 */
public class FragEasyLinkNewWPS extends FragEasyLinkBackBase {
    /**
     * Holds the WPS animation of modes A and H, default or custom, so onClickNext can stop it. The
     * other animations started here are not kept.
     */
    private View rootView = null;
    /**
     * Top and bottom decoration images, found in initView and given backgrounds by updateTheme
     * only when both the view and its named drawable exist.
     */
    private ImageView topImage = null;
    private ImageView bottomImage = null;

    /**
     * Eight distinct codes that dispatchMode compares with getModeA's result; the dispatch depends
     * only on them differing from one another.
     */
    private int modeA =  65;
    private int modeB =  66;
    private int modeC = 67;
    private int modeD = 68;
    private int modeE = 69;
    private int modeF = 70;
    private int modeG = 71;
    private int modeH = 72;

    /**
     * Parent of the per-mode content layouts; every showMode method looks up its layout here, so
     * it must be assigned before dispatchMode runs.
     */
    private FrameLayout contentBox;
    private AnimationDrawable animation = null;

    /**
     * Mode A's hint view: showModeA returns at once when it is null, and initUtils recolors it
     * after the mode has set it up.
     */
    TextView hintText;
    TextView nextTipText;

    private ImageView tipImage;
    Button nextButton;


    /**
     * Returns the modeA field, 65 as initialized, so dispatchMode matches its first branch.
     */
    private int getModeA(){
        return this.modeA;
    }

    /**
     * Compares the selected value with each mode field in turn and runs only the first matching
     * showMode method; a value matching none reveals no content layout and starts no animation.
     */
    private void dispatchMode() {
        int i = getModeA();

        if (i == modeA) {
            showModeA();
        } else if (i == modeB) {
            showModeB();
        } else if (i == modeC) {
            showModeC();
        } else if (i == modeD) {
            showModeD();
        } else if (i == modeE) {
            showModeE();
        } else if (i == modeF) {
            showModeF();
        } else if (i == modeG) {
            showModeG();
        } else if (i == modeH) {
            showModeH();
        }
    }

    private void showModeA() {
        if (hintText == null)
            return;

        // The tip1 image is hidden in this mode; tipImage, set in initView, refers to the same
        // view.
        ImageView imgTip1 = (ImageView) rootView.findViewById(R.id.tip1);
        imgTip1.setVisibility(View.GONE);
        // This blue is replaced later, because initUtils runs after initView and sets
        // ThemeColors.menuTextColor whenever the button drawable loads and nextButton exists.
        nextButton.setTextColor(Color.BLUE);


        if (this.hintText != null) {
            this.hintText.setText(ResourceUtils.getString("adddevice_Press_the_WPS_button_to_configure_network"));
            this.hintText.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));

            // The 50 is in pixels, as layout margins are; the left and right padding both come
            // from the width_20 dimension, with none at top and bottom.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.hintText.getLayoutParams();
            params.topMargin = 50;
            this.hintText.setLayoutParams(params);
            this.hintText.setPadding((int) getResources().getDimension(R.dimen.width_20), 0, (int) getResources().getDimension(R.dimen.width_20), 0);
        }

        // Only layout A is made visible; the other mode layouts in contentBox keep whatever
        // visibility the layout file gives them.
        contentBox.findViewById(R.id.vcontent_layout_modeA).setVisibility(View.VISIBLE);
        ImageView wpsGif = (ImageView) contentBox.findViewById(R.id.vezlink_wps_boxa);

        // 隐藏下一步
        showNextViewInVisible(rootView, false);

        // Clears the next title, replacing the Next label that initView set moments earlier.
        setNextTitle(rootView, "");
        // Routes clicks on the next view to onClickNext, which stops the stored animation before
        // changing step.
        rootView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNext();
            }
        });

        // The custom path needs both the config switch and an activity reporting a custom WPS
        // device; AnimationHelper's hint replaces the text only when it is non-empty, and a null
        // custom animation falls through to the default path.
        if (AppConfig.supportCustomWpsAnimation && ((LinkDeviceAddActivity) getActivity()).isCustomWpsDevice()) {
            String tips = AnimationHelper.getHintText();
            if (!TextUtils.isEmpty(tips)) {
                hintText.setText(tips);
            }

            // A custom animation loops, and the return skips the default one. It is stored in
            // animation, so onClickNext stops it.
            AnimationDrawable anim = AnimationHelper.getCustomAnimation();
            if (null != anim) {
                animation = anim;
                wpsGif.setImageDrawable(anim);
                anim.setOneShot(false);
                anim.start();
                return;
            }
        }

        // With skipWifiCheck set no default animation is started; otherwise it loops as the view's
        // image content, whereas mode H sets it as the background.
        if(!LinkDeviceAddActivity.skipWifiCheck){
            animation = AnimationHelper.getWpsAnimation();
            if (animation != null) {
                wpsGif.setImageDrawable(animation);
                animation.setOneShot(false);
                animation.start();
            }
        }
    }


    /**
     * Reveals layout B with the shared WPS hint; the page background falls back to plain white
     * when icon_easylink_bg cannot be loaded.
     */
    private void showModeB() {
        View contentLayout = contentBox.findViewById(R.id.vcontent_layout_modeB);
        contentLayout.setVisibility(View.VISIBLE);

        TextView hintB = (TextView)contentBox.findViewById(R.id.txt_press_wps);
        if (null != hintB) {
            hintB.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }
        Drawable bodyBgB = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (null == bodyBgB) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(bodyBgB);
        }

    }

    /**
     * Unlike B, the background is set even when the lookup returns null, which leaves the page
     * with no background drawable.
     */
    private void showModeC() {
        View contentLayout = contentBox.findViewById(R.id.vcontent_layout_modeC);
        contentLayout.setVisibility(View.VISIBLE);
        TextView hintC = (TextView)contentBox.findViewById(R.id.vezlink_wps_hintc);
        if (null != hintC) {
            hintC.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }
        Drawable bodyBgC = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(bodyBgC);
    }

    /**
     * Each of the two tip images gets its drawable only when both the view and that drawable are
     * found, so a missing one leaves that image as the layout defines it.
     */
    private void showModeD() {
        View contentLayout = contentBox.findViewById(R.id.vcontent_layout_modeD);
        contentLayout.setVisibility(View.VISIBLE);
        ImageView imgRear = (ImageView)rootView.findViewById(R.id.vezlink_wps_boxd);
        Drawable tipDrawableRear = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_002");
        if (null != imgRear && null != tipDrawableRear) {
            imgRear.setBackground(tipDrawableRear);
        }

        // 前面
        ImageView imgFront = (ImageView)rootView.findViewById(R.id.vezlink_wps_boxd_front);
        Drawable tipDrawableFront = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
        if (null != imgFront && null != tipDrawableFront) {
            imgFront.setBackground(tipDrawableFront);
        }

        // Same white fallback as mode B when icon_easylink_bg is not available.
        Drawable bodyBgC = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (null == bodyBgC) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(bodyBgC);
        }

    }

    /**
     * Besides the hint and tip image, mode E labels its own in-layout next button, which is
     * separate from nextButton.
     */
    private void showModeE() {
        View contentLayout = contentBox.findViewById(R.id.vcontent_layout_modeE);
        contentLayout.setVisibility(View.VISIBLE);

        ImageView tipRear = (ImageView)rootView.findViewById(R.id.vezlink_wps_boxe);
        Drawable tipDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");

        if (null != tipRear && null != tipDrawable) {
            tipRear.setBackground(tipDrawable);
        }

        TextView tipTxt = (TextView)contentBox.findViewById(R.id.vezlink_wps_hinte);
        if (null != tipTxt) {
            tipTxt.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        Button nextE = (Button)contentBox.findViewById(R.id.vezlink_wps_nexte);
        if (null != nextE) {
            nextE.setText(ResourceUtils.getString("adddevice_Next"));
        }

        Drawable bodyBgC = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(bodyBgC);
    }

    private void showModeF() {
        View contentLayout = contentBox.findViewById(R.id.vcontent_layout_modeF);
        contentLayout.setVisibility(View.VISIBLE);


        TextView hintF = (TextView)contentBox.findViewById(R.id.vezlink_wps_hintf);
        if (null != hintF) {
            // The lookup key here is the full English sentence, so the shown text depends on what
            // ResourceUtils returns for that key.
            hintF.setText(ResourceUtils.getString("Press the CONNECT button\n on the back of speaker to\n connect your network"));
        }

        Drawable logoDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_logo");
        ImageView logo = (ImageView)contentLayout.findViewById(R.id.vezlink_wps_logof);
        logo.setImageDrawable(logoDrawable);

        ImageView tipImg = (ImageView)contentLayout.findViewById(R.id.vezlink_wps_boxf);
        // setOneShot is not called on this animation, so whether it loops follows the drawable's
        // own definition; it is started as soon as it is found.
        AnimationDrawable anim = (AnimationDrawable) ResourceUtils.getDrawable(WAApplication.instance, 0, "anim_device_switch");
        if (anim != null) {
            tipImg.setBackgroundDrawable(anim);
            anim.start();
        }

        Drawable lineDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_line");
        ImageView line = (ImageView)contentLayout.findViewById(R.id.vezlink_wps_linef);
        line.setImageDrawable(lineDrawable);

        // The font is loaded from assets on every call and applied to the same hint view as hintF,
        // looked up again through contentLayout.
        Typeface typeFace = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Montserrat-Light.otf");
        TextView hintRegF = (TextView)contentLayout.findViewById(R.id.vezlink_wps_hintf);
        hintRegF.setTypeface(typeFace);
    }


    /**
     * Mode G sets the page background before revealing its layout, with the same white fallback as
     * B.
     */
    private void showModeG() {
        Drawable bodyBgB = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (null == bodyBgB) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(bodyBgB);
        }


        View contentLayout = contentBox.findViewById(R.id.vcontent_layout_modeG);
        contentLayout.setVisibility(View.VISIBLE);

        TextView hintG = (TextView)contentBox.findViewById(R.id.vezlink_wps_hintg);
        if (null != hintG) {
            hintG.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }


        ImageView imageG = (ImageView)contentLayout.findViewById(R.id.vezlink_wps_boxg);
        Drawable wpsG = ResourceUtils.getDrawable(WAApplication.instance, 0, "wifi_load_switch");
        // The drawable is used only when it is an AnimationDrawable; any other result leaves
        // imageG's background untouched and nothing is started.
        if (null != wpsG && wpsG instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable)wpsG;
            imageG.setBackgroundDrawable(anim);
            anim.start();
        }

    }


    /**
     * Mode H stores its WPS animation in the animation field, as mode A does, so onClickNext can
     * stop it.
     */
    private void showModeH() {
        View contentLayout = contentBox.findViewById(R.id.vcontent_layout_modeH);
        contentLayout.setVisibility(View.VISIBLE);

        ImageView wpsGif = (ImageView) contentBox.findViewById(R.id.vezlink_wps_boxh);


        animation = AnimationHelper.getWpsAnimation();
        // The animation is set as the view's background and started only when the view was also
        // found; if the view is missing it stays in the field unstarted.
        if (animation != null && wpsGif != null) {
            wpsGif.setBackground(animation);
            animation.setOneShot(false);
            animation.start();
        }

        TextView hintH = (TextView)contentBox.findViewById(R.id.vezlink_wps_hinth);
        if (null != hintH) {
            hintH.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        Drawable bodyBgH = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(bodyBgH);

    }

    /**
     * Empty here; onCreateView still calls it between initView and initUtils.
     */
    public void bindSlots() {}

    /**
     * Runs after initView, so nextButton and hintText are already looked up and dispatchMode has
     * already run.
     */
    public void initUtils() {
        applyStepTheme(rootView);

        Drawable buttonDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background) ;
        Drawable tintedDrawable = ResourceUtils.wrapDrawable(buttonDrawable);

        int progressColor = ThemeColors.progressColor;
        int seekbarColor = ThemeColors.seekBarColor;
        // The tint list is built from the progress and seek-bar colors; when createColorStateList
        // returns null, the wrapped drawable is used without a tint.
        ColorStateList colorStateList = ResourceUtils.createColorStateList(progressColor, seekbarColor);
        if (colorStateList != null) {
            tintedDrawable = ResourceUtils.setTintList(tintedDrawable, colorStateList);
        }

        // Needs both the loaded drawable and nextButton; then the theme text color replaces the
        // blue that showModeA set.
        if (null != buttonDrawable) {
            if (null != nextButton) {
                nextButton.setBackground(tintedDrawable);
                nextButton.setTextColor(ThemeColors.menuTextColor);
            }
        }

        // The title is labeled and colored only when the layout contains the vezlink_wps_hinttitle
        // view.
        TextView wifiIcon = (TextView)rootView.findViewById(R.id.vezlink_wps_hinttitle);
        if (null != wifiIcon) {
            wifiIcon.setText(ResourceUtils.getString("Wi-Fi Connection"));
            wifiIcon.setTextColor(ThemeColors.cardBackgroundColor);
        }

        if (null != hintText) {
            hintText.setTextColor(ThemeColors.accentTintColor);
        }
        // This last call wins, so hintText ends in cardBackgroundColor rather than the accent tint
        // just applied or showModeA's white.
        hintText.setTextColor(ThemeColors.cardBackgroundColor);
    }

    /**
     * Order matters: views are found first, contentBox before dispatchMode, and topImage and
     * bottomImage before updateTheme reads them.
     */
    public void initView() {
        this.hintText = (TextView)rootView.findViewById(R.id.vezlink_wps_hinta);
        this.nextTipText = (TextView) rootView.findViewById(R.id.nexttip);
        nextButton = (Button) rootView.findViewById(R.id.next);

        setNextTitle(rootView, ResourceUtils.getString("adddevice_Next"));
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Press_to_Enter_Setup_Mode"));

        if (null != this.hintText) {
            this.hintText.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        if (null != this.nextButton) {
            this.nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        }

        if (null != this.nextTipText) {
            this.nextTipText.setText(ResourceUtils.getString("Click \"Next\" when you hear voice prompt"));
        }

        contentBox = (FrameLayout)rootView.findViewById(R.id.vcontent_box);
        // The header title set a few lines above is given a second value here,
        // adddevice_SETUP_WIFI.
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_SETUP_WIFI"));
        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK"));


        topImage = (ImageView)rootView.findViewById(R.id.vezlink_wps_topb);
        bottomImage = (ImageView)rootView.findViewById(R.id.vezlink_wps_btmb);
        tipImage = (ImageView)rootView.findViewById(R.id.tip1);

        // Calling this before the two image fields were assigned would find them null and skip
        // their backgrounds.
        updateTheme();


        // Runs last so that each mode can override the texts, colors and titles set above.
        dispatchMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inflated once, with no parent, and reused; the init sequence still reruns on
        // every call, so texts, listeners and animations are applied again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_wpsgif_new, null);
        }

        initView();
        bindSlots();
        initUtils();

        // The base class's step wiring and header visibility run after initUtils, on the same root
        // view.
        bindSlots4StepPrevNext(rootView);
        showHeaderTitleView(rootView, true);

        return rootView;
    }



    /**
     * Returns without effect before rootView exists; each image is only given a background when
     * both the drawable and the view are present.
     */
    public void updateTheme() {
        if (rootView == null)
            return;

        // icon_vezlink_wps_topb
        Drawable topDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_topb");
        if (null != topDrawable) {
            if (null != topImage) {
                topImage.setBackgroundDrawable(topDrawable);
            }
        }

        Drawable bottomDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_btmb");
        if (null != bottomDrawable) {
            if (null != bottomImage) {
                bottomImage.setBackgroundDrawable(bottomDrawable);
            }
        }
    }

    @Override
    public void onClickNext() {
        super.onClickNext();

        // Stops and releases whichever WPS animation mode A or H stored and requests a garbage
        // collection, before the activity switches to the device-config step.
        if (animation != null) {
            animation.stop();
            animation = null;
            System.gc();
        }
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        // With password entry enabled, back returns to the password step; otherwise the activity
        // finishes when UpnpDeviceManager already has devices, or goes to device search when it
        // has none.
        if (!AppConfig.skipPasswordInput) {
            ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD, false);
        } else {

            if(UpnpDeviceManager.getInstance().hasDevices()){
                ActivityStack.getInstance().finishActivity(getActivity());
            }else{
                ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            }


        }
    }
}
