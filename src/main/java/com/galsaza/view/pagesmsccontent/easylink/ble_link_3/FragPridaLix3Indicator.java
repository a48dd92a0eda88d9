/*
 * Device-setup step that asks the user to check the device's indicator light. The blinking button
 * opens FragPridaLix3SearchBLE, and the not-on button opens FragPridaLix3IndicatorNotOn with
 * returnToMain set. onCreateView inflates a fresh layout and then runs, in order: initView (finds
 * views, sets texts and visibility from AppConfig), bindSlots, initUtils (fonts, step theme,
 * colors), the step prev/next binding and onLinkDeviceReady. What back does depends on AppConfig
 * flags and on whether UpnpDeviceManager has devices.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

public class FragPridaLix3Indicator extends FragPridaLix3Base {
    ImageView iconView;
    TextView labelView;
    TextView labelView2;
    Button blinkingButton;
    Button notOnButton;

    /**
     * The layout's own icon stays in place unless the skin provides a drawable with this name.
     */
    private void updateIcon() {
        if (ResourceUtils.hasDrawable("setup_icon_device_indicator")) {
            Drawable dr = ResourceUtils.getDrawable("setup_icon_device_indicator");
            if (dr != null) {
                iconView.setImageDrawable(dr);
            }
        }
    }

    /**
     * Requires initView to have run first. notOnButton is used without a null check, so the layout
     * must contain it.
     */
    private void applyTheme() {
        // Apply theme colors to text views
        if (labelView != null) labelView.setTextColor(ThemeColors.cardBackgroundColor);
        if (labelView2 != null) labelView2.setTextColor(ThemeColors.subtextColor);

        // Use the skin's indicator icon if there is one
        updateIcon();

        // The button is only restyled when a tinted drawable comes back. The background is then
        // swapped only if useButtonBackground is set, but the text color is set either way.
        Drawable gd = ResourceUtils.getTintedDrawable("btn_background", ThemeColors.progressColor, "btn_background", ThemeColors.seekBarColor);
        if (gd != null) {
            if (blinkingButton != null) {
                if (AppConfig.useButtonBackground) {
                    blinkingButton.setBackground(gd);
                }
                blinkingButton.setTextColor(ThemeColors.menuTextColor);
            }
        }
        notOnButton.setTextColor(ThemeColors.highlightColor);
    }

    private void applyFont(){
        // With skin fonts off, nothing is applied here. onLinkDeviceReady runs later in
        // onCreateView and applies LPFontUtils text styles to these views in both cases.
        if (AppConfig.useSkinFonts) {
            FontManager.getInstance().applyFont(labelView, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(blinkingButton, FontConfig.getInstance().getRegularFont());
            FontManager.getInstance().applyFont(notOnButton, FontConfig.getInstance().getRegularFont());
        }
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        blinkingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host activity is LinkDeviceAddActivity.
                FragPridaLix3SearchBLE fragSearch = new FragPridaLix3SearchBLE();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragSearch, true);
            }
        });

        notOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragPridaLix3IndicatorNotOn fragNot = new FragPridaLix3IndicatorNotOn();
                // With returnToMain set, back on that page pops straight back to this step.
                fragNot.setReturnToMain(true);
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragNot, true);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
        applyFont();
        applyStepTheme(rootView);
        applyTheme();
    }

    @Override
    public void initView() {
        super.initView();

        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        labelView = (TextView) rootView.findViewById(R.id.tv_label);
        blinkingButton = (Button) rootView.findViewById(R.id.btn_indicator_blinking);
        notOnButton = (Button) rootView.findViewById(R.id.btn_indicator_not);
        labelView2 = (TextView) rootView.findViewById(R.id.tv_label_2);

        blinkingButton.setText(ResourceUtils.getString("newadddevice_indicator_is_blinking_"));
        notOnButton.setText(ResourceUtils.getString("newadddevice_indicator_is_not_on"));

        // Hiding the button still leaves its click listener bound by bindSlots.
        if (AppConfig.hideIndicatorNotOnButton) {
            notOnButton.setVisibility(View.GONE);
        }

        if (AppConfig.showDeviceNameInText) {
            // The device title string fills the placeholder in the formatted label.
            labelView.setText(String.format(ResourceUtils.getString("newadddevice_Check_the_indicator_on_your____"), ResourceUtils.getString("title_dev_add")));
        } else {
            labelView.setText(ResourceUtils.getString("newadddevice_Check_the_indicator_on_your_device"));
        }

        if (labelView2 != null) {
            // The second label is always hidden on this step.
            labelView2.setVisibility(View.GONE);
        }

        setHeaderTitle(rootView, ResourceUtils.getString("newadddevice_Device_setup"));

        showNextViewInVisible(rootView, false);
        showHeaderTitleView(rootView, true);
        showPrevViewInVisible(rootView, true);
    }

    @Override
    public void onLinkDeviceReady() {
        LPFontUtils.getInstance().applyTextStyle(labelView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextStyle(blinkingButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextStyle(notOnButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        // If either flag is set: a known UPnP device means the activity closes, otherwise the flow
        // jumps to device search. If neither is set, only this fragment is popped. The search
        // branch casts the activity without a null check.
        if (AppConfig.indicatorBackToSearch || AppConfig.setupBackToSearch) {
            if (UpnpDeviceManager.getInstance().hasDevices()) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStep(
                        LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            }
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the tag is already in place while the base class runs.
        logTag = "FragBLELink3WPS";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new layout is inflated on every call, so the view fields always refer to the current
        // views.
        rootView = inflater.inflate(R.layout.frag_pridalix3_indicator, null);
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        onLinkDeviceReady();

        return rootView;
    }
}
