/*
 * Shows the WPS instruction step of device setup, which tells the user to press the device's WPS
 * key and then Next. onCreateView inflates or reuses the root view. initView sets the titles,
 * finds the content box and theme images, and shows one of seven layout variants. initUtils then
 * applies the top and bottom theme images. Some variants start a looping animation held in
 * animation. onClickNext stops that animation and moves the activity to the device-config step,
 * while onClickPrev returns to the password step.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

import animation.AnimationHelper;

/**
 * 连接wps
 */
public class FragEasyNewLinkWPS extends FragEasyNewLinkBackBase {


    public void bindSlots() {

    }

    /**
     * Returns when there is no root view yet. Each image is replaced only when both the themed
     * drawable and its view exist, so a missing resource leaves the layout's own image in place.
     */
    public void updateTheme() {
        if (rootView == null) {
            return;
        }
        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_topb");
        if (dr != null) {
            if (topImage != null) {
                topImage.setBackgroundDrawable(dr);
            }
        }
        Drawable drBtm = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_btmb");
        if (drBtm != null) {
            if (bottomImage != null) {
                bottomImage.setBackgroundDrawable(drBtm);
            }
        }

    }

    private View rootView = null;

    private TextView titleText = null;
    private TextView subtitleText = null;
    private ImageView hintIcon = null;

    private ImageView topImage = null;
    private ImageView bottomImage = null;
    private FrameLayout contentBox;

    private Resources resources = null;
    /**
     * Holds the AnimationDrawable started by the shown variant, so onClickNext can stop it. It
     * stays null when the variant starts none or no animation is found.
     */
    AnimationDrawable animation;

    /**
     * Seven variant ids. getMode always returns modeA, so showModeView only ever calls showModeA.
     */
    private int modeA = 0x41;
    private int modeB = 0x42;
    private int modeC = 0x43;
    private int modeD = 0x44;
    private int modeE = 0x45;
    private int modeF = 0x46;
    private int modeG = 0x47;

    private int getMode() {
        return modeA;
    }

    /**
     * Exactly one variant container is made visible; the others keep the visibility the layout
     * gives them.
     */
    private void showModeView() {
        int iMode = getMode();
        if (iMode == modeA) {
            showModeA();
        } else if (iMode == modeB) {
            showModeB();
        } else if (iMode == modeC) {
            showModeC();
        } else if (iMode == modeD) {
            showModeD();
        } else if (iMode == modeE) {
            showModeE();
        } else if (iMode == modeF) {
            showModeF();
        } else if (iMode == modeG) {
            showModeG();
        }
    }

    private void showModeA() {
        // Falls back to a plain white background when the themed drawable is missing.
        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (dr == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(dr);
        }
        View viewContainer = contentBox.findViewById(R.id.vcontent_layout_modeA);
        viewContainer.setVisibility(View.VISIBLE);

        TextView modeAText = rootView.findViewById(R.id.vezlink_wps_hinta);
        if (modeAText != null) {
            modeAText.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        // A null result passes the cast, so the null check below still covers a layout without
        // this box.
        View abox = (ImageView) viewContainer.findViewById(R.id.vezlink_wps_boxa);
        animation = AnimationHelper.createAnimation();
        if (animation != null && abox != null) {
            abox.setBackground(animation);
            // Set to loop rather than stop after one pass, so the animation keeps running until
            // onClickNext stops it.
            animation.setOneShot(false);
            animation.start();
        }
    }

    private void showModeB() {
        // Mode B shows the instruction text only, with no animation.
        View viewContainer = contentBox.findViewById(R.id.vcontent_layout_modeB);
        viewContainer.setVisibility(View.VISIBLE);

        TextView modeBtnTxt = contentBox.findViewById(R.id.txt_press_wps);
        if (modeBtnTxt != null) {
            modeBtnTxt.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (dr == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(dr);
        }

    }

    private void showModeC() {
        View viewContainer = contentBox.findViewById(R.id.vcontent_layout_modeC);
        viewContainer.setVisibility(View.VISIBLE);

        TextView modeBtnTxt = (TextView) contentBox.findViewById(R.id.vezlink_wps_hintc);
        if (modeBtnTxt != null) {
            modeBtnTxt.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        // The background is set without a fallback here, so a null drawable clears the background
        // instead of turning it white.
        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(dr);
    }

    private void showModeD() {
        View viewContainer = contentBox.findViewById(R.id.vcontent_layout_modeD);
        viewContainer.setVisibility(View.VISIBLE);

        View boxView = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd);
        // Two static tip images are layered, one back and one front. Each is set only when both
        // its view and its drawable exist.
        Drawable boxContent = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_002");
        if (boxView != null && boxContent != null) {
            boxView.setBackground(boxContent);
        }


        View boxViewf = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd_front);
        Drawable boxContentf = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
        if (boxViewf != null && boxContentf != null) {
            boxViewf.setBackground(boxContentf);
        }

        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (dr == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(dr);
        }
    }

    private void showModeE() {
        View viewContainer = contentBox.findViewById(R.id.vcontent_layout_modeE);
        viewContainer.setVisibility(View.VISIBLE);

        TextView modeBtnTxt = (TextView) contentBox.findViewById(R.id.vezlink_wps_hinte);
        if (modeBtnTxt != null) {
            modeBtnTxt.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        // The same variable is reused for a Button, which the assignment allows because Button is
        // a TextView.
        modeBtnTxt = (Button) contentBox.findViewById(R.id.vezlink_wps_nexte);
        if (modeBtnTxt != null) {
            modeBtnTxt.setText(ResourceUtils.getString("adddevice_Next"));
        }

        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(dr);
    }

    /**
     * Has no null checks. It requires the layout to provide the logo, box, line and hint views,
     * and the box's background to already be an AnimationDrawable for the cast to succeed.
     */
    private void showModeF() {
        View viewContainer = contentBox.findViewById(R.id.vcontent_layout_modeF);
        viewContainer.setVisibility(View.VISIBLE);

        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_logo");
        ImageView modeLogof = viewContainer.findViewById(R.id.vezlink_wps_logof);
        modeLogof.setImageDrawable(dr);

        ImageView modeBoxf = viewContainer.findViewById(R.id.vezlink_wps_boxf);
        animation = (AnimationDrawable) modeBoxf.getBackground();
        animation.setOneShot(false);
        animation.start();

        dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_line");
        ImageView modeLinef = viewContainer.findViewById(R.id.vezlink_wps_linef);
        modeLinef.setImageDrawable(dr);

        TextView modeBtnTxt = (TextView) viewContainer.findViewById(R.id.vezlink_wps_hintf);
        modeBtnTxt.setText(ResourceUtils.getString("Press the CONNECT button\n on the back of speaker to\n connect your network"));

    }

    private void showModeG() {
        Drawable dr = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
        if (dr == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackgroundDrawable(dr);
        }
        View viewContainer = contentBox.findViewById(R.id.vcontent_layout_modeG);
        viewContainer.setVisibility(View.VISIBLE);

        TextView modeATxt = (TextView) rootView.findViewById(R.id.vezlink_wps_hintg);
        modeATxt.setText(ResourceUtils.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));

        View abox = (ImageView) viewContainer.findViewById(R.id.vezlink_wps_boxg);

        // The animation is started only when skipWifiCheck is false and the themed drawable is an
        // AnimationDrawable. Unlike mode A, it does not force looping, so looping follows the
        // drawable's own setting.
        if (!LinkDeviceAddActivity.skipWifiCheck) {
            if (ResourceUtils.getDrawable(WAApplication.instance, 0, "anim_device_switch") instanceof AnimationDrawable) {
                animation = (AnimationDrawable) ResourceUtils.getDrawable(WAApplication.instance, 0, "anim_device_switch");
                if (animation != null) {
                    abox.setBackgroundDrawable(animation);
                    animation.start();
                }
            }
        }
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        // contentBox, topImage and bottomImage must be found before showModeView and updateTheme,
        // because both use them.
        resources = WAApplication.instance.getResources();
        setPrevTitle(rootView, ResourceUtils.formatTitle(ResourceUtils.getString("adddevice_BACK")));
        setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT"));
        setHeaderTitle(rootView, ResourceUtils.getString("content_Searching"));
        contentBox = (FrameLayout) rootView.findViewById(R.id.vcontent_box);
        topImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_topb);
        bottomImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_btmb);
        showModeView();
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
        // Stops the animation and drops the reference before leaving the step, so it does not keep
        // running. System.gc only requests a collection.
        if (animation != null) {
            animation.stop();
            animation = null;
            System.gc();
        }
        LinkDeviceAddActivity navitationActivity = (LinkDeviceAddActivity) this.getActivity();
        navitationActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_DEVICE_CONFIG);
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        LinkDeviceAddActivity navitationActivity = (LinkDeviceAddActivity) this.getActivity();
        // Returns to the password step; the false flag is passed through to goToStepWithBackstack.
        navitationActivity.goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses the root view across recreation and detaches it from any old parent before
        // returning it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_wps, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // initView runs before initUtils because updateTheme needs the images that initView looks
        // up.
        this.initView();
        bindSlots();
        this.initUtils();

        bindSlots4StepPrevNext(rootView);

        showHeaderTitleView(rootView, true);
        return rootView;
    }

}
