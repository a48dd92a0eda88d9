/*
 * Shows the help page of the add-device flow: two troubleshooting texts, the first filled in with
 * the selected router's name, and a feedback label that opens FeedbackActivity. onCreateView
 * reuses a cached root view, runs initView, bindSlots and updateTheme in that order, then shows
 * the header, hides the next arrow and sets the title. Back pops the fragment manager's back stack
 * instead of moving to a numbered flow step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

public class FragEasyLinkHelp extends FragEasyLinkBackBase {
    private TextView helpText1;
    private TextView helpText2;
    private TextView feedbackText;

    private View rootView = null;
    /**
     * Guards the append in initView: rootView is reused, so the feedback TextView keeps text from
     * the previous append, and without this flag each onCreateView would add the label once more.
     */
    private boolean feedbackLabelAdded = false;

    private ImageView helpImage1 = null;
    private ImageView helpImage2 = null;

    /**
     * @Description: 初始化Fragment中的View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_help, null);
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        showHeaderTitleView(rootView,true);
        this.showPrevViewInVisible(rootView,true);
        this.showNextViewInVisible(rootView,false);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Help"));
        return rootView;
    }

    /**
     * @Description:添加控件事件
     */
    public void bindSlots() {
        // Taps are handled by this listener on the whole TextView; the span added in initView only
        // styles the label.
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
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
        feedbackText = (TextView) rootView.findViewById(R.id.feedback);
        helpText1 = (TextView) rootView.findViewById(R.id.help_txt_01);
        helpText2 = (TextView) rootView.findViewById(R.id.help_txt_02);

        String rangeTip = ResourceUtils.getString("adddevice_1_Make_sure_the_speaker_is_within_range_of_the_router__");
        String weakSignalTip = ResourceUtils.getString("adddevice____signal_strength_is_too_weak_");
        String routeName = "";
        // The router name is decoded only when both a selected device and a selected scan item
        // exist; otherwise the template is formatted with an empty string.
        if (WAApplication.instance.selectedDevice != null) {
            ApScanItem item = LinkDeviceAddActivity.selectedApScanItem;
            if (item != null) {
                routeName = ByteStringUtils.decodeHexString(item.SSID);
            }
        }
        // weakSignalTip is a format template, and the router name fills its placeholder.
        weakSignalTip = String.format(weakSignalTip, routeName);
        String text1 = rangeTip + " " + weakSignalTip;
        helpText1.setText(text1);
        String text2 = ResourceUtils.getString("adddevice_2_If_the_speaker_notifies_you_that_your_password_was_incorrect__please_try_entering_your_p");
        helpText2.setText(text2);
        String feedbackLabel = ResourceUtils.getString("adddevice_Send_us_feedback");
        // The configuration changes only the label text; the tap still opens FeedbackActivity.
        if(AppConfig.useSubmitRequest){
            feedbackLabel = ResourceUtils.getString("adddevice_Submit_a_request");
        }
        SpannableString highlightSpan = new SpannableString(feedbackLabel);
        // feedbackText gets no LinkMovementMethod and this onClick is empty, so the span
        // contributes only the highlight color and underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.highlightColor);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
            }
        };

        highlightSpan.setSpan(clickableSpan, 0, highlightSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // append keeps the text already in the view from the layout and adds the styled label
        // after it.
        if (!feedbackLabelAdded) {
            feedbackText.append(highlightSpan);
            feedbackLabelAdded = true;
        }
    }


    @Override
    public void onClickPrev() {
        // Pops the back stack directly rather than calling super.onClickPrev, returning to
        // whichever fragment opened this page; a detached fragment does nothing.
        if(getActivity() != null){
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
    }

    /**
     * The null checks let the theme apply even if a help view is missing from the layout.
     */
    private void updateTheme(){
        applyStepTheme(rootView);

        if(helpText1 != null){
            helpText1.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if(helpText2 != null){
            helpText2.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (feedbackText != null){
            feedbackText.setTextColor(ThemeColors.cardBackgroundColor);
        }
    }
}
