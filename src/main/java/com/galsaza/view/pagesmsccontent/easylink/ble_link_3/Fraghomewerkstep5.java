/*
 * Shows one troubleshooting step of a device setup flow: a fixed instruction text, an animated
 * image, and Yes, No and Skip choices that each open a different next-step fragment in the host
 * activity. onCreateView inflates the layout once and keeps it in rootView. createView then runs
 * initView, bindSlots and initUtils in that order, so views are looked up before listeners are
 * attached and before updateTheme colors them. Yes leads to Fraghomewerkstep4, No to
 * FraghomewerksPoweron and Skip to FraghomewerksFeedback, while the back area pops the current
 * fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class Fraghomewerkstep5 extends FragPridaLix3Base {

    private RelativeLayout backLayout;
    private TextView skipButton;

    private TextView descText;
    private ImageView iconImage;
    private TextView noButton;
    private Button yesButton;
    private GifView gifView;
    /**
     * Sets localized labels and theme colors on the buttons and description; it dereferences the
     * view fields directly, so it must run after initView has found them.
     */
    private void updateTheme() {

        skipButton.setTextColor(ThemeColors.accentColor);
        skipButton.setText(ResourceUtils.getString("alexa_Skip"));
        noButton.setText(ResourceUtils.getString("No"));
        noButton.setTextColor(ThemeColors.accentColor);
        yesButton.setText(ResourceUtils.getString("Yes"));
        descText.setTextColor(ThemeColors.titleTextColor);

        // The Yes button background is the shared button drawable, wrapped and then tinted with a
        // color state list built from the progress and seek bar theme colors, so its tint can
        // differ by state.
        Drawable buttonBgLeft = ResourceUtils.tintDrawable(
                ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1))
                , ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));

        yesButton.setBackground(buttonBgLeft);
        yesButton.setTextColor(ThemeColors.menuTextColor);
    }


    @Override
    public void bindSlots() {

        // The back area is optional in the layout; when present it pops this fragment so the
        // previous step shows again, and it does nothing once the fragment is detached from its
        // activity.
        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        FragmentNavigator.popTopFragment(getActivity());
                    }
                }
            });
        }
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FraghomewerksFeedback feedback = new FraghomewerksFeedback();
                // Skip goes through the host's own replaceFragment rather than FragmentNavigator,
                // so this handler requires the host to be a LinkDeviceAddActivity; any other host
                // fails the cast.
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.replaceFragment(feedback, true);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fraghomewerkstep4 frag = new Fraghomewerkstep4();
                // Yes and No both swap the fragment shown in the vlink_add_frame container,
                // passing true as the last argument just as Skip does.
                FragmentNavigator.replaceFragment(getActivity(), R.id.vlink_add_frame, frag, true);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FraghomewerksPoweron frag = new FraghomewerksPoweron();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vlink_add_frame, frag, true);
            }
        });

    }

    @Override
    public void initUtils() {
        super.initUtils();
        updateTheme();
    }

    @Override
    public void initView() {

        descText = (TextView) rootView.findViewById(R.id.vtv1);
        iconImage = (ImageView) rootView.findViewById(R.id.vimg1);
        noButton =  (TextView)rootView.findViewById(R.id.vtv2);
        skipButton = (TextView)rootView.findViewById(R.id.btn_skip);
        yesButton =  (Button)rootView.findViewById(R.id.vbtn1);
        gifView = (GifView)rootView.findViewById(R.id.gif);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.vback_rl);
        // getIdentifier returns 0 when no drawable of that name is packaged, and the check below
        // then leaves the GIF view without a movie instead of passing an invalid id.
        int id = WAApplication.instance.getResources().getIdentifier("steup_device_repair", "drawable", WAApplication.instance.getPackageName());
        String desc = "Long press LIGHT button until main light flashing, check if fan and light can be controlled by switch now.";
        if(descText!=null){
            descText.setText(desc);
        }
        if(id!=0){
            this.gifView.setMovieResource(id);

        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so a fragment returning from the back
        // stack reuses the same views and listeners instead of inflating and binding again.
        if (rootView == null) {
            createView(inflater);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root is not attached here; the fragment framework
        // attaches the view that onCreateView returns.
        rootView = inflater.inflate(R.layout.frag_can_not_control_step1, null);
        initView();
        bindSlots();
        initUtils();
    }

}
