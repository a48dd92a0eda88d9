/*
 * A failure page for the direct connection flow that shows a failure title, two troubleshooting
 * hints and a retry button. Its step arrows are hidden and their click handlers are empty, so
 * retry is the way forward this page offers. Retry marks the link as direct and sends the activity
 * back to the device selection step. onCreateView sets the header and step controls first, then
 * initView finds the views that bindSlots and initUtils dereference.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.content.res.ColorStateList;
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

public class FragDirectEZ3ConnectFailed extends FragDirectLinkBase {

    private View rootView;
    ImageView failedImage;
    TextView info1, info2;
    Button retryButton;
    private TextView label1;
    View numView1;
    View numView2;

    private void applyExtraTheme() {
    }

    private void updateTheme() {
        // These calls dereference fields set by initView without null checks, so updateTheme must
        // run after it.
        info1.setTextColor(ThemeColors.subtextColor);
        info2.setTextColor(ThemeColors.subtextColor);
        label1.setTextColor(ThemeColors.cardBackgroundColor);
        retryButton.setTextColor(ThemeColors.menuTextColor);

        Drawable drawable = ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        ColorStateList stateList = ResourceUtils.createStateListColor(ThemeColors.progressColor, ThemeColors.seekBarColor);
        drawable = ResourceUtils.tintDrawable(drawable, stateList);
        // The tinted drawable is applied only when it is not null; otherwise the button keeps the
        // background from the layout.
        if (drawable != null) {
            retryButton.setBackground(drawable);
        }

        applyExtraTheme();

        applyStepTheme(rootView);
    }

    public void bindSlots() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the activity check, so it changes even when the fragment
                // is detached and no navigation follows.
                LinkDeviceAddActivity.isDirectLink = true;
                if (getActivity() == null) {
                    return;
                }
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });

    }

    public void initUtils() {
        updateTheme();
    }


    public void initView() {
        failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
        label1 = (TextView) rootView.findViewById(R.id.tv_label1);
        numView1 = rootView.findViewById(R.id.txt_num1);
        numView2 = rootView.findViewById(R.id.txt_num2);
        info1 = (TextView) rootView.findViewById(R.id.tv_info1);
        info2 = (TextView) rootView.findViewById(R.id.tv_info2);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);


        // The label uses getTextValue, while the header uses getStringValue of the same key,
        // upper-cased.
        label1.setText(ResourceUtils.getTextValue("adddevice_connection_failed"));

        info1.setText(ResourceUtils.getStringValue("adddevice_Please_check_if_the_Wi_Fi_password_you_entered_is_correct"));

        info2.setText(ResourceUtils.getStringValue("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));

        retryButton.setText(ResourceUtils.getStringValue("adddevice_Try_Again"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused on later calls, but the header, view lookups, texts and
        // listeners are applied on each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_connect_failed, null);
        }
        bindSlots4StepPrevNext(rootView);
        showHeaderTitleView(rootView, true);


        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getStringValue("adddevice_connection_failed").toUpperCase());

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * Both overrides are empty, so the step arrows, which are already hidden, do nothing on this
     * page.
     */
    @Override
    public void onClickNext() {
    }

    @Override
    public void onClickPrev() {
    }

}
