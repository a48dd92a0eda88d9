/*
 * Shows a step asking the user to make sure the phone is on 2.4G Wi-Fi, with a title, a subtitle,
 * an illustration and a themed Next button. Next hands off to nextOverrideListener when one is
 * set. Otherwise it asks LinkDeviceAddActivity for LINK_DIRECT_DEVICE_LIST through
 * goToStepWithBackstack with false. Prev runs prevListener when set. Otherwise it finishes the
 * activity, unless the flow was started from the link loader. The
 * LinkDeviceAddActivity.fromLinkLoader flag also decides whether the header's prev control is
 * visible.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.edge;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragDirect2_4G extends FragDirectLinkBase {
    private View rootView = null;

    private Button nextButton = null;

    /**
     * Read once when the fragment is created, from the application instance rather than the
     * fragment's context.
     */
    Resources resources = WAApplication.instance.getResources();
    TextView titleText, subtitleText;
    ImageView illustration;
    private View.OnClickListener prevListener;

    private View.OnClickListener nextOverrideListener;

    public void bindSlots() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignores taps while detached or when hosted by an activity other than
                // LinkDeviceAddActivity.
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    if (nextOverrideListener != null) {
                        // Passes the Next button itself as the clicked view.
                        nextOverrideListener.onClick(nextButton);

                    } else {
                        ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST, false);
                    }
                }
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        nextButton = (Button) rootView.findViewById(R.id.vnext);
        titleText = rootView.findViewById(R.id.vtxt1);
        subtitleText = rootView.findViewById(R.id.vtxt2);
        illustration = rootView.findViewById(R.id.vimg);
        nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        titleText.setText(ResourceUtils.getString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
        subtitleText.setText(ResourceUtils.getString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));

        // Loads a drawable by name; when it is null, the illustration keeps its layout background.
        Drawable drawable = ResourceUtils.getDrawable(
                WAApplication.instance,
                0, "deviceaddflow_001");
        if (drawable != null) {
            illustration.setBackgroundDrawable(drawable);
        }
        // Upper-cases the header title using the default locale.
        String adddAdevice = ResourceUtils.getString("adddevice_Add_Device").toUpperCase();
        setHeaderTitle(rootView, adddAdevice);
        showNextViewInVisible(rootView, false);
        // The prev control is visible only when the flow was not started from the link loader and
        // no prevListener is set; every other case hides it.
        if (!LinkDeviceAddActivity.fromLinkLoader) {
            if (prevListener == null) {
                showPrevViewInVisible(rootView, true);
            } else {
                showPrevViewInVisible(rootView, false);
            }

        } else {
            showPrevViewInVisible(rootView, false);
        }

        showHeaderTitleView(rootView, true);
        // Unlike the sibling pages, this one binds the base step controls inside initView, so they
        // are bound on every onCreateView.
        bindSlots4StepPrevNext(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_2_4g, null);
        }
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        if (prevListener != null) {
            // Looks up the header's prev view again so the delegate receives the control it would
            // expect as the clicked view.
            View view = rootView.findViewById(R.id.veasy_link_prev);
            prevListener.onClick(view);
        } else {
            // When started from the link loader, a back press here does nothing beyond the base
            // handling.
            if (!LinkDeviceAddActivity.fromLinkLoader) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

        }

    }



    public void updateTheme() {
        applyStepTheme(rootView);

        Drawable srcDrawable=resources.getDrawable(R.drawable.btn_background);
        // Tints a wrapped copy, while the null check below still tests the source drawable.
        Drawable tintedDrawable = ResourceUtils.wrapDrawable(srcDrawable);
        ColorStateList color = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (color != null) {
            tintedDrawable = ResourceUtils.tintDrawable(tintedDrawable, color);
        }
        // The tinted background and menu text color are applied only when the source drawable
        // loaded and the button exists.
        if (srcDrawable != null) {
            if (nextButton != null) {
                nextButton.setBackground(tintedDrawable);
                nextButton.setTextColor(ThemeColors.menuTextColor);
            }
        }


        if (titleText != null) {
            // The title text uses the card background color from the theme.
            titleText.setTextColor(ThemeColors.cardBackgroundColor);
        }
    }


}
