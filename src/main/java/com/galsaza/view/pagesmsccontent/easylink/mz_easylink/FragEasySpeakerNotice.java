/*
 * Shows three instruction lines about speaker power and the 2.4 GHz network, then sends the user
 * on to the password step. Next calls goToStep with LINK_INPUT_PWD and back calls goToStep with
 * LINK_DEVICES_SEARCH, so navigation goes through the activity's step mechanism and not the
 * fragment back stack. The header title and its back and next controls are hidden, and so is the
 * bottom step bar, leaving the page's own button to move forward.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

public class FragEasySpeakerNotice extends FragEasyLinkBackBase {
    View rootView;
    private ImageView noticeImage;
    TextView noticeText1,noticeText2,noticeText3;
    private Button nextButton;

    private void initExtras() {
    }

    public void bindSlots() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
            }
        });
    }

    public void initUtils() {
        initExtras();
    }

    /**
     * The three notice texts are null-checked, but the step bar and nextButton are used directly,
     * so the layout must contain easy_link_step_btm and btn_next.
     */
    public void initView() {
        noticeText1 = (TextView) rootView.findViewById(R.id.tv_notice_1);
        if(noticeText1!=null)
            noticeText1.setText(ResourceUtils.getString("Confirm speaker is powered \"on\" and within range of your wifi router."));
        noticeText2 = (TextView) rootView.findViewById(R.id.tv_notice_2);
        if(noticeText2!=null)
            noticeText2.setText(ResourceUtils.getString("Also, your phone needs to be connected to 2.4G Wi-Fi, not 5G"));
        noticeText3 = (TextView) rootView.findViewById(R.id.tv_notice_3);
        if(noticeText3!=null)
            noticeText3.setText(ResourceUtils.getString("Refer to your user guide for more info"));
        rootView.findViewById(R.id.easy_link_step_btm).setVisibility(View.GONE);
        noticeImage = (ImageView) rootView.findViewById(R.id.iv_speaker_notice);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setText(ResourceUtils.getString("adddevice_Next"));
        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK").toUpperCase());
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Next").toUpperCase());
        showPrevViewInVisible(rootView,false);
        showHeaderTitleView(rootView,false);
        showNextViewInVisible(rootView,false);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
    }

    /**
     * Back returns to the device search step through the activity and does not pop the back stack.
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view is inflated once and reused. initView and the listeners run again on every call
     * against the same views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_speaker_notice, null);
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

}
