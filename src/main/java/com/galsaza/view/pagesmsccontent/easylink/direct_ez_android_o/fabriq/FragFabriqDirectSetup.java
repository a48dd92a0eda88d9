/*
 * Shows the page that tells the user to put the device into setup mode, with a still picture or
 * frame animation, and sends the user on to the system Wi-Fi settings. onCreateView reuses one
 * inflated root view and then runs initView, bindSlots and initUtils in that order, so the views
 * that updateTheme styles are found first. The pictures come from the shared
 * FragDirectLinkBase.wpsImages list.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FrameAnimator;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import java.util.List;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragFabriqDirectSetup extends FragDirectLinkBase {

    private View rootView = null;
    View bottomView;

    private Resources resources;
    private Button continueButton = null;
    private Button prevButton;
    TextView label1;
    TextView label2;

    private ImageView wpsImage = null;
    private FrameAnimator setupAnimator = null;
    private View.OnAttachStateChangeListener setupAttachListener = null;





    /**
     * A list with one image is shown as a still picture, and two or more are played by a
     * FrameAnimator. A null or empty list, or a missing view, leaves the image untouched.
     */
    private void showSetupImage() {
        List<Integer> list = FragDirectLinkBase.wpsImages;
        if (list == null || list.size() <= 0 || wpsImage == null) {
            return;
        }
        if (list.size() == 1) {
            wpsImage.setImageResource(list.get(0));
            return;
        }

        // initView runs on every onCreateView against the same wpsImage, so the previous animator
        // and detach listener are released first and only one animator drives the view.
        if (setupAnimator != null) {
            setupAnimator.stopAnimation();
        }
        if (setupAttachListener != null) {
            wpsImage.removeOnAttachStateChangeListener(setupAttachListener);
        }
        FrameAnimator fa = new FrameAnimator();
        setupAnimator = fa;
        fa.bindFrames(wpsImage, list);
        fa.startAnimation(true, 600);
        setupAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Logger2.e("MUZO-UI", "onViewAttachedToWindow");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Logger2.e("MUZO-UI", "onViewDetachedFromWindow");
                // Stops this animator when the view leaves the window; a later onCreateView starts
                // a new one through initView.
                fa.stopAnimation();
            }
        };
        wpsImage.addOnAttachStateChangeListener(setupAttachListener);
    }

    private void updateTheme() {
        bottomView.setBackgroundColor(ThemeColors.toolbarColor);
        Resources resources = WAApplication.instance.getResources();
        Drawable drawableLeft = resources.getDrawable(R.drawable.select_icon_menu_back);
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            prevButton.setCompoundDrawables(drawableLeft, null, null, null);
        }

        if (label1 != null) {
            String str = ResourceUtils.getString("Press and hold the PAIR button on your device as show below to enter into setup mode.");
            // Every case-insensitive match of the fixed brand word in the localized text is
            // replaced with deviceHeader.
            str = str.replaceAll("(?i)Linkplay", deviceHeader);
            label1.setText(str);
        }

        if (label2 != null) {
            // The second label is always hidden on this page.
            label2.setVisibility(View.GONE);
        }


    }


    public void initView() {
        bottomView = rootView.findViewById(R.id.easy_link_step_btm);
        label1 = (TextView) rootView.findViewById(R.id.txt_lable1);
        label2 = (TextView) rootView.findViewById(R.id.txt_lable2);
        wpsImage = (ImageView) rootView.findViewById(R.id.vimg_wps);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);

        continueButton.setText(ResourceUtils.getString("CONTINUE"));

        setHeaderTitle(rootView, ResourceUtils.getString("SETUP"));
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);

        showSetupImage();
    }


    @Override
    protected boolean isTranslateHeaderMenuEnabled() {
        return false;
    }

    public void bindSlots() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this page through onClickPrev, which pops it from the fragment stack,
                // before opening the system Wi-Fi settings screen.
                onClickPrev();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_setup, null);

        resources = WAApplication.instance.getResources();

        initView();
        bindSlots();
        initUtils();

        bindSlots4StepPrevNext(rootView);
        return rootView;
    }


    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // After the base handling runs, this fragment is popped from the activity's fragment
        // stack.
        FragmentNavigator.popTopFragment(getActivity());
    }

    @Override
    public void onClickNext() {
        super.onClickNext();

    }


}
