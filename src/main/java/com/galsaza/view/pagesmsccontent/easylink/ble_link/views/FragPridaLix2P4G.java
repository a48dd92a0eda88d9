/*
 * Shows a step asking the user to make sure the phone is on 2.4G Wi-Fi, with an illustration, and
 * moves to the BLE WPS step when Next is pressed. onCreateView inflates the layout once and reuses
 * it when the view is created again. It then runs initView to set texts, header and step controls,
 * bindSlots to wire Next, and initUtils to apply theme colors. Prev returns to device search when
 * the flow came from the link loader, and otherwise finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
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
import com.galsaza.utils.PermissionUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

import app.resources3.ResourceUtils;

public class FragPridaLix2P4G extends FragEasyLinkBackBase {

    TextView tipText;
    TextView routerHintText;
    ImageView illustrationImage;
    private View rootView = null;
    private Button nextButton = null;
    /**
     * Taken from the application instance when the fragment is constructed, so it is available
     * before any view exists.
     */
    Resources resources = WAApplication.instance.getResources();


    public void bindSlots() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without location permission, a tip is shown and the user stays on this step.
                if (!PermissionUtils.hasLocationPermission()) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Please open location permissions"));
                    return;
                }

                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_WPS);
            }
        });
    }

    public void initUtils() {

        updateTheme();
    }

    public void initView() {
        nextButton = (Button) rootView.findViewById(R.id.vnext);

        tipText =  (TextView) rootView.findViewById(R.id.vtxt1);
        routerHintText = (TextView) rootView.findViewById(R.id.vtxt2);
        illustrationImage = (ImageView) rootView.findViewById(R.id.vimg);

        nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        tipText.setText(ResourceUtils.getString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
        routerHintText.setText(ResourceUtils.getString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));
        // If the named drawable is not found, the image keeps its layout background.
        Drawable drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_001");
        if (drawable != null) {
            illustrationImage.setBackgroundDrawable(drawable);
        }

        String title = ResourceUtils.getString("adddevice_Add_Device").toUpperCase();
        setHeaderTitle(rootView, title);

        // Only Prev and the header are shown here; the in-layout Next button moves the flow
        // forward.
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, true);
        showHeaderTitleView(rootView, true);
        bindSlots4StepPrevNext(rootView);

    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        // The static flag decides whether Prev goes back to device search or closes the whole
        // add-device activity.
        if(LinkDeviceAddActivity.fromLinkLoader){

            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);

        }else{

            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept between calls, but initView, bindSlots and initUtils run again
        // each time, so texts, listeners and colors are reapplied to the same views.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_ble_link_24g,null);
        }

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    /**
     * Tints the Next button background with a state list built from the progress and seek-bar
     * colors. If no state list is created, the wrapped drawable is used untinted. The button is
     * only restyled when the original drawable loaded.
     */
    public void updateTheme() {
        applyStepTheme(rootView);
        Drawable nextButtonBackground = resources.getDrawable(R.drawable.btn_background);
        Drawable filteredNextButtonBackground = ResourceUtils.wrapDrawable(nextButtonBackground);
        ColorStateList serverColor = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (serverColor != null) {
            filteredNextButtonBackground = ResourceUtils.tintDrawable(filteredNextButtonBackground, serverColor);
        }

        if (nextButtonBackground != null && nextButton != null) {
            nextButton.setBackground(filteredNextButtonBackground);
            nextButton.setTextColor(ThemeColors.menuTextColor);
        }

        if (tipText != null) {
            tipText.setTextColor(ThemeColors.cardBackgroundColor);
        }
    }
}
