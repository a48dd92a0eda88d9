/*
 * Shows a failure page when the setup flow finds no device, offering a retry and a way out.
 * onCreateView inflates one layout and runs initView, bindSlots, initUtils, bindSlots4StepPrevNext
 * and onLinkDeviceReady in order, so labels and buttons exist before listeners, theme and fonts
 * are applied. Depending on a config flag, retry either jumps to the activity's direct-select step
 * or opens a new BLE search page. Cancel and the previous action both exit through goBackToSearch.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;

public class FragPridaLix3NoDevice extends FragPridaLix3Base {
    ImageView iconView;
    TextView label1, label2;
    Button retryBtn, cancelBtn;

    /**
     * A null icon drawable leaves the layout's own icon in place. The retry button's tinted
     * background needs tintButtonBackground, but its text colour is always set.
     */
    private void updateTheme() {
        if (iconView != null) {
            Drawable d = ResourceUtils.getTintedDrawable("deviceaddflow_addfail_001_an_2", ThemeColors.highlightColor);
            if (d != null) iconView.setImageDrawable(d);
        }

        if (label1 != null) label1.setTextColor(ThemeColors.primaryTextColor);
        if (label2 != null) label2.setTextColor(ThemeColors.primaryTextColor);

        // The state list is built from two theme colours; when it is null, the wrapped drawable is
        // used untinted.
        ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable d = getResources().getDrawable(R.drawable.btn_background);
        d = ResourceUtils.wrapDrawable(d);
        if (csl != null) {
            d = ResourceUtils.tintDrawable(d, csl);
        }
        if (d != null && retryBtn != null) {
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            if (AppConfig.tintButtonBackground) {
                retryBtn.setBackground(d);
            }
            retryBtn.setTextColor(ThemeColors.menuTextColor);
        }

        if (cancelBtn != null) {
            cancelBtn.setTextColor(ThemeColors.highlightColor);
        }
    }

    private void goBackToSearch() {
        // With UPnP devices already known, the whole add-device activity closes; otherwise the
        // flow restarts at the device search step.
        if (UpnpDeviceManager.getInstance().hasDevices()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    private void onRetryClicked() {
        // The retry label set in initView follows the same flag, so the button's text and action
        // stay matched.
        if (AppConfig.alternateSetupEnabled) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
        } else {
            // A new search fragment replaces this one rather than going through the activity's
            // step switch.
            FragPridaLix3SearchBLE fragment = new FragPridaLix3SearchBLE();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
        }
    }

    public void bindSlots() {
        super.bindSlots();
        // initView looked these buttons up before this runs; neither listener checks for null.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onRetryClicked();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBackToSearch();
            }
        });
    }

    public void initUtils() {
        super.initUtils();
        setupAdaptView(rootView);
        updateTheme();
    }

    public void initView() {
        super.initView();
        iconView = rootView.findViewById(R.id.iv_icon);
        label1 = rootView.findViewById(R.id.tv_label1);
        label2 = rootView.findViewById(R.id.tv_label2);
        retryBtn = rootView.findViewById(R.id.btn_retry);
        cancelBtn = rootView.findViewById(R.id.btn_cancel);
        // initView sets these texts without null checks, so the layout must contain both labels
        // and both buttons. The first message is formatted with the add-device title string.
        label1.setText(String.format(ResourceUtils.getString("newadddevice_No____found_"), ResourceUtils.getString("title_dev_add")));
        label2.setText(ResourceUtils.getString("newadddevice_If_Wi_Fi_indicator_is_not_blinking__cancel_setup_and_start_setup_from_the_beginning_"));
        setHeaderTitle(rootView, ResourceUtils.getString("newadddevice_Device_setup"));
        if (AppConfig.alternateSetupEnabled) {
            retryBtn.setText(ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));
        } else {
            retryBtn.setText(ResourceUtils.getString("adddevice_Retry"));
        }
        cancelBtn.setText(ResourceUtils.getStyledString("adddevice_Cancel_setup"));
        if (AppConfig.showNextArrow) {
            setNextButtonArrow(rootView, true);
        } else {
            showNextViewInVisible(rootView, false);
        }
        showHeaderTitleView(rootView, true);
        // The header shows its title but hides the previous control, leaving Cancel as the visible
        // way back.
        showPrevViewInVisible(rootView, false);
    }

    public void onLinkDeviceReady() {
        if (AppConfig.useSkinFont) {
            FontManager.getInstance().applyFont(label1, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(label2, FontConfig.getInstance().getBoldFont());
            FontManager.getInstance().applyFont(retryBtn, FontConfig.getInstance().getRegularFont());
            FontManager.getInstance().applyFont(cancelBtn, FontConfig.getInstance().getRegularFont());
        } else {
            LPFontUtils.getInstance().applyTextStyle(label1 , LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
            LPFontUtils.getInstance().applyTextStyle(label2 , LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
            LPFontUtils.getInstance().applyTextStyle(retryBtn , LPFontUtils.LP_Enum_Text_Type.Text_Button);
            LPFontUtils.getInstance().applyTextStyle(cancelBtn , LPFontUtils.LP_Enum_Text_Type.Text_Button);

        }
    }

    /**
     * Same exit as Cancel, after the base class handling runs.
     */
    public void onClickPrev() {
        super.onClickPrev();
        goBackToSearch();
    }

    public void onCreate(Bundle savedInstanceState) {
        this.logTag = "FragBLELink3NoDevice";
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.frag_pridalix3_no_device;
        rootView = inflater.inflate(layout, null);

        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        onLinkDeviceReady();
        return rootView;
    }

}
