/*
 * Shows the options screen after a failed setup: a Next button that marks Wi-Fi setup as done and
 * moves to direct device selection, an inline Try Again link inside a tip that returns to password
 * entry, and an underlined cancel link that steps back through navigateBackStep. initView
 * configures texts and visibilities in sequence, so later settings override earlier ones: the
 * retry button is made visible and then hidden, and the header title is set three times, with the
 * uppercased options string applied last. bindSlots and updateTheme both depend on initView having
 * found the widgets first.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragEasyLinkCancel extends FragEasyLinkBackBase {

    /**
     * Cached across onCreateView calls, so the same view tree and its widgets are reused when the
     * fragment's view is recreated.
     */
    private View rootView = null;
    private TextView cancelButton;

    private TextView failureText = null;
    private TextView connectButton = null;
    private TextView retryButton = null;
    private TextView tipText;
    TextView tipTextSecond;


    Resources resources = WAApplication.instance.getResources();

    /**
     * @Description: 初始化Fragment中的View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_cancel, null);
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    /**
     * @Description:添加控件事件
     */
    public void bindSlots() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written to a static field on the activity before the step change, so the value
                // outlives this fragment.
                LinkDeviceAddActivity.wifiSetupDone = true;
                LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
                parentActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
                parentActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_2P4G);
            }
        });
        // findViewById returns null when the layout has no cancel_all view, so the listener is
        // attached only if it exists.
        if(cancelButton != null){
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBackStep();
                }
            });
        }
    }

    public void initUtils() {
        updateTheme();
    }

    /**
     * @Description: 初始化布局视图
     */
    public void initView() {
        tipText = (TextView) rootView.findViewById(R.id.select_tip);
        failureText = (TextView) rootView.findViewById(R.id.txt_dev_add_failed);
        connectButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
        retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);
        tipTextSecond = (TextView) rootView.findViewById(R.id.select_tip02);
        setPrevTitle(rootView,ResourceUtils.getString("adddevice_Retry"));
        setNextTitle(rootView,ResourceUtils.getString("adddevice_Next"));
        setHeaderTitle(rootView,ResourceUtils.getString("adddevice_Setup_failed").toUpperCase());
        connectButton.setText(ResourceUtils.getString("adddevice_Next"));
        tipTextSecond.setText(ResourceUtils.getString("adddevice_Tap_Next_for_an_alternative_way_to_setup_"));

        // Forces the failure-notice block visible regardless of its default state in the layout.
        rootView.findViewById(R.id.line_fail_notice).setVisibility(View.VISIBLE);

        setHeaderTitle(rootView, ResourceUtils.getString("failed_to_connect_audiopro"));
        TextView tip1 = (TextView) rootView.findViewById(R.id.tip1);
        if(tip1 != null){
            tip1.setText(ResourceUtils.getString("deviceaddflow_failed_audiopro"));
        }

        TextView tv1 = (TextView) rootView.findViewById(R.id.tiptv1);
        TextView tv2 = (TextView) rootView.findViewById(R.id.tiptv2);
        TextView tv3 = (TextView) rootView.findViewById(R.id.tiptv3);
        // The numbered tip views are looked up by id and hidden only where the layout contains
        // them.
        if(tv1 != null){
            tv1.setVisibility(View.GONE);
        }
        if(tv2 != null){
            tv2.setVisibility(View.GONE);
        }
        if(tv3 != null){
            tv3.setVisibility(View.GONE);
        }

        TextView tvv1 = (TextView) rootView.findViewById(R.id.tiptvv1);
        TextView tvv2 = (TextView) rootView.findViewById(R.id.tiptvv2);
        TextView tvv3 = (TextView) rootView.findViewById(R.id.tiptvv3);
        if(tvv1 != null){
            tvv1.setText(ResourceUtils.getString("deviceaddflow_failed_audiopro1"));
            // 0x55ffffff is ARGB white with alpha 0x55, that is 85 of 255, roughly one third
            // opaque.
            tvv1.setTextColor(0x55ffffff);
        }
        if(tvv2 != null){
            tvv2.setText(ResourceUtils.getString("deviceaddflow_failed_audiopro2"));
            tvv2.setTextColor(0x55ffffff);
        }
        if(tvv3 != null){
            tvv3.setText(ResourceUtils.getString("deviceaddflow_failed_audiopro3"));
            tvv3.setTextColor(0x55ffffff);
        }

        LinearLayout layout4 = (LinearLayout) rootView.findViewById(R.id.ll4);
        if(layout4 != null){
            layout4.setVisibility(View.GONE);
        }

        // These colors are set first; updateTheme later replaces connectButton's text color with
        // menuTextColor when the button background drawable resolves.
        connectButton.setTextColor(Color.BLUE);
        retryButton.setTextColor(Color.BLACK);
        retryButton.setVisibility(View.VISIBLE);

        // Looked up late in initView; bindSlots and updateTheme run afterwards and both null-check
        // it.
        cancelButton = (TextView)rootView.findViewById(R.id.cancel_all);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Options").toUpperCase());
        // Overrides the VISIBLE set a few lines above, so the retry button ends up hidden.
        retryButton.setVisibility(View.GONE);
        applyTryAgainLink();
        if(cancelButton!=null){
            cancelButton.setText(ResourceUtils.underlineText(ResourceUtils.getString("adddevice_Cancel_setup")));
        }
        // Both step arrows are set to gone, leaving the in-page button and links to carry
        // navigation.
        showPrevViewGone(rootView,false);
        showNextViewGone(rootView,false);
        showHeaderTitleView(rootView,true);
    }

    /**
     * Builds the tip text with Try Again at its end and makes that tail clickable. The prefix gets
     * a trailing space unless the phone language is Chinese. Html.fromHtml's result is joined with
     * "." into a plain String, so the link color comes from updateDrawState, not the font tag. The
     * span runs from the first occurrence of the Try Again string to the end, so the closing
     * period is part of the link. Example: "Tap here to" + " " + "Try Again" + "." gives "Tap here
     * to Try Again.", startPos 12, span over the last 10 characters.
     */
    private void applyTryAgainLink() {
        if (tipText != null) {
            String linkColor = HtmlTips.toHexColor(ThemeColors.highlightColor);
            final String textSpan = String.format("%s%s", ResourceUtils.getString("adddevice_If_your_password_was_incorrect__tap_here_to_") + (UserPhoneInfo.isLanguageZH() ? "" : " "), "<font color=" + linkColor + ">" + ResourceUtils.getString("adddevice_Try_Again") + "</font>");
            tipText.setText(Html.fromHtml(textSpan) + ".");

            int startPos = tipText.getText().toString().indexOf(ResourceUtils.getString("adddevice_Try_Again"));
            SpannableString spanableInfo = new SpannableString(tipText.getText().toString());
            spanableInfo.setSpan(new ClickableSpan() {
                public void onClick(View view) {
                    LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
                    parentActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.highlightColor);
                    ds.setUnderlineText(false);
                }
            }, startPos, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipText.setText(spanableInfo);
            // A transparent highlight stops a colored flash on tap, and LinkMovementMethod is what
            // delivers taps to the ClickableSpan.
            tipText.setHighlightColor(Color.TRANSPARENT);
            tipText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Needs tipText and tipTextSecond from initView, since neither is null-checked here.
     */
    private void updateTheme(){
        applyStepTheme(rootView);

        // The clickable span paints its own color, so only the text before the link shows
        // cardBackgroundColor.
        tipText.setTextColor(ThemeColors.cardBackgroundColor);
        tipTextSecond.setTextColor(ThemeColors.cardBackgroundColor);

        Drawable drawable = resources.getDrawable(R.drawable.btn_background);
        Drawable revertChecked = ResourceUtils.wrapDrawable(drawable);
        ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if(csl != null){
            revertChecked = ResourceUtils.tintDrawable(revertChecked, csl);
        }
        // When the drawable does not resolve, connectButton keeps the blue text and layout
        // background it had after initView.
        if (drawable != null && connectButton != null) {
            connectButton.setBackground(revertChecked);
            connectButton.setTextColor(ThemeColors.menuTextColor);
        }

        if (cancelButton != null) {
            cancelButton.setTextColor(ThemeColors.highlightColor);
        }
    }
}
