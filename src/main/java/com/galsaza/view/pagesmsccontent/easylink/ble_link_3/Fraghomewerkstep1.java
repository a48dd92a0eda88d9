/*
 * Yes/No/Skip question page for troubleshooting a device that was not found. The view is built
 * once with the text from question(). Its buttons call onYes, onNo and
 * show(FraghomewerksFeedback). Subclasses override only question(), onYes() and onNo(), so the
 * layout, colors and back handling stay shared. Every answer moves on through show(), which puts
 * the next page in the same container this one occupies.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

import config.ThemeColors;

/**
 * First step of the troubleshooting flow when the device is not found: is it powered on? Yes goes on to
 * Fraghomewerkstep3, No to FraghomewerksPoweron, Skip to FraghomewerksFeedback. The later steps on the same page
 * (Fraghomewerkstep3, Fraghomewerkstep4) override the question and the Yes/No answers.
 */
public class Fraghomewerkstep1 extends FragPridaLix3Base {

    private TextView descText;
    private TextView noButton;
    private TextView skipButton;
    private Button yesButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so returning to this page reuses the view and its
        // listeners instead of building them again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_can_not_control_step1, null);
            // initView must run first: bindSlots and initUtils use the views it looks up.
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void initView() {
        descText = (TextView) rootView.findViewById(R.id.vtv1);
        noButton = (TextView) rootView.findViewById(R.id.vtv2);
        skipButton = (TextView) rootView.findViewById(R.id.btn_skip);
        yesButton = (Button) rootView.findViewById(R.id.vbtn1);
        // Calls the overridable question(), so a subclass page shows its own text in the shared
        // layout.
        descText.setText(question());
        skipButton.setText(ResourceUtils.getString("alexa_Skip"));
        noButton.setText(ResourceUtils.getString("No"));
        yesButton.setText(ResourceUtils.getString("Yes"));
    }

    @Override
    public void bindSlots() {
        View backLayout = rootView.findViewById(R.id.vback_rl);
        // The back area may be absent from the layout; then no back listener is set.
        if (backLayout != null) {
            backLayout.setOnClickListener(v -> {
                if (getActivity() != null) {
                    FragmentNavigator.popTopFragment(getActivity());
                }
            });
        }
        skipButton.setOnClickListener(v -> show(new FraghomewerksFeedback()));
        yesButton.setOnClickListener(v -> onYes());
        noButton.setOnClickListener(v -> onNo());
    }

    protected String question() {
        return "Is your device installed and powered on?";
    }

    protected void onYes() {
        show(new Fraghomewerkstep3());
    }

    protected void onNo() {
        show(new FraghomewerksPoweron());
    }

    @Override
    public void initUtils() {
        super.initUtils();
        skipButton.setTextColor(ThemeColors.accentColor);
        noButton.setTextColor(ThemeColors.accentColor);
        descText.setTextColor(ThemeColors.titleTextColor);
        Drawable buttonBg = ResourceUtils.getButtonBackground("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor);
        // When no background is produced, the layout's own button background and text color stay.
        if (buttonBg != null) {
            yesButton.setBackground(buttonBg);
            yesButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    /** The next step goes into the container this page is in (setup or help screen). */
    protected void show(androidx.fragment.app.Fragment next) {
        if (getActivity() != null) {
            // getId() is the id of the container this fragment was placed in, so the next step
            // replaces it there whether the flow runs in setup or in help.
            FragmentNavigator.replaceFragment(getActivity(), getId(), next, true);
        }
    }
}
