/*
 * Shows the step asking the user to confirm the phone is on a 2.4 GHz Wi-Fi network, and routes
 * the flow forward or back. initView fills the cached root view and sets up header and step
 * arrows, bindSlots sends the next button to the password-entry step, and updateTheme tints that
 * button. Back navigation in onClickPrev depends on static flags of LinkDeviceAddActivity and
 * AppConfig, choosing among the speaker-select screen, the compatibility step, the device-search
 * step or closing the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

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
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasySelectSpeaker;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

public class FragEasyLink2P4G extends FragEasyLinkBackBase {

    /**
     * Taken from the application instance when the fragment object is constructed, so it is
     * available before the fragment is attached.
     */
    Resources resources = WAApplication.instance.getResources();
    private View rootView = null;

    private Button nextButton = null;
    TextView tipText;
    TextView noteText;
    ImageView illustrationImage;

    /**
     * @Description: 初始化Fragment中的View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_2p4g, null);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * @Description:添加控件事件
     */
    public void bindSlots() {
        // nextButton is only set by initView, so onCreateView must call initView before this.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
                parentActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    /**
     * @Description: 初始化布局视图
     */
    public void initView() {
        nextButton = (Button) rootView.findViewById(R.id.vnext);
        tipText = (TextView) rootView.findViewById(R.id.vtxt1);
        noteText = (TextView) rootView.findViewById(R.id.vtxt2);
        illustrationImage = (ImageView) rootView.findViewById(R.id.vimg);
        nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        tipText.setText(ResourceUtils.getString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
        noteText.setText(ResourceUtils.getString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));

        // The illustration is optional: when the lookup returns null the image keeps whatever
        // background the layout gave it.
        Drawable idrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_001");
        if (idrawable != null) {
            illustrationImage.setBackgroundDrawable(idrawable);
        }

        // Upper-cased with the default locale before being shown as the header.
        String headerTitle = ResourceUtils.getString("adddevice_Add_Device").toUpperCase();
        setHeaderTitle(rootView, headerTitle);
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, true);
        showHeaderTitleView(rootView, true);
        bindSlots4StepPrevNext(rootView);
    }

    public void updateTheme() {
        applyStepTheme(rootView);

        // The button background is wrapped, then tinted with a state list built from progressColor
        // and seekBarColor; if no state list is created, the wrapped drawable is used untinted.
        Drawable drawable = resources.getDrawable(R.drawable.btn_background);
        Drawable revertChecked = ResourceUtils.wrapDrawable(drawable);
        ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (csl != null) {
            revertChecked = ResourceUtils.tintDrawable(revertChecked, csl);
        }
        // The tinted background and menu text color are applied only when the drawable resolved
        // and the button exists.
        if (drawable != null && nextButton != null) {
            nextButton.setBackground(revertChecked);
            nextButton.setTextColor(ThemeColors.menuTextColor);
        }

        if (tipText != null) {
            tipText.setTextColor(ThemeColors.cardBackgroundColor);
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // super.onClickPrev runs first, then four outcomes: compatibility on with a link in
        // progress opens a new FragEasySelectSpeaker via replaceFragment; compatibility on
        // otherwise goes to the compatibility step; compatibility off goes to device search when
        // fromLinkLoader is set, and otherwise finishes the activity.
        if (AppConfig.showSpeakerCompatible) {
            ///go to select speaker type screen.
            if (LinkDeviceAddActivity.linkInProgress) {
                final FragEasySelectSpeaker f = new FragEasySelectSpeaker();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, true);
            } else {
                ((LinkDeviceAddActivity) getActivity()).goToStep(
                        LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_COMPATIBLE);
            }
        } else {
            if (LinkDeviceAddActivity.fromLinkLoader) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            } else {
                getActivity().finish();
            }
        }
    }
}
