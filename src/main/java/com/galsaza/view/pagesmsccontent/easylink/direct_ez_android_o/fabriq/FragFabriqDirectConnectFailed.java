/*
 * Serves as the failure screen of the direct-link flow. It builds a message naming the phone's
 * current Wi-Fi network and the speaker's network, hex-decoded from the selected scan item. Both
 * names are colored, and the Wi-Fi Settings label becomes a link that opens the system Wi-Fi
 * settings. Retry pushes FragFabriqDirectStep2, cancel navigates back, and help, which starts
 * invisible, pushes the help page. Each onResume after the first compares the two network names.
 * When they match, it moves LinkDeviceAddActivity to LINK_DIRECT_RESEARCH. The header's prev and
 * next are hidden, and their handlers here are empty.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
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
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectHelp_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragFabriqDirectConnectFailed extends FragDirectLinkBase {

    private View rootView = null;

    private ImageView topImage;
    private ImageView bottomImage;
    private TextView messageText;
    private TextView detailText;

    private TextView helpText;
    private TextView retryText;
    private TextView cancelText;
    /**
     * Stays false until the first onResume. The help click resets it, so the resume after
     * returning from help only re-arms the check instead of running it.
     */
    boolean connectionChecked=false;

    private void showConnectionDetails() {
        // With no selected scan item, the speaker name stays empty.
        ApScanItem bean = LinkDeviceAddActivity.selectedApScanItem ;
        String speakerSsidName = "";
        if (bean != null) {
            speakerSsidName = ByteStringUtils.decodeHexString(bean.SSID);
        }
        // The system reports the SSID in quotes, and stripQuotes removes them. The value "0x" is
        // then shown as "unkown" instead.
        String current = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());
        if (current.equals("0x")) current = "unkown";
        String settings = ResourceUtils.getString("adddevice_Wi_Fi_Settings");
        // The settings label fills the format placeholder first. XXXX and YYYY are then replaced.
        // The SSIDs are inserted as literal text, so '$' and '\' in an SSID stay as they are.
        String msg = String.format(ResourceUtils.getString("adddevice_1__Your_device_is_connected_to_wireless_network_XXXX_and_your_speaker_is_connected_to_YYYY__Please_g"), settings);
        msg = msg.replace("XXXX", current).replace("YYYY", speakerSsidName);

        // twoIndex is the first occurrence of the phone's network. The speaker name is searched
        // only from there on, and separately from the end. For "Phone on Home, speaker on Spk",
        // twoIndex is 9, and ssIndex and speakerSsidLastIndex are both 26. When twoIndex is -1,
        // indexOf starts from 0.
        int twoIndex = msg.indexOf(current);
        int ssIndex = msg.indexOf(speakerSsidName, twoIndex);
        int speakerSsidLastIndex = msg.lastIndexOf(speakerSsidName);
        int settingsIndex = msg.indexOf(settings);
        SpannableString tv = new SpannableString(msg);
        // Spans are added only for matches after position 0. A miss (-1) and a match at the very
        // start both stay plain.
        if (twoIndex > 0)
        tv.setSpan(new ClickableSpan(){
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.accentColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }

        }, twoIndex, twoIndex + current.length(), SpannableString
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors the first speaker name found after the phone's network name.
        if (ssIndex > 0)
            tv.setSpan(new ClickableSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }

            }, ssIndex, ssIndex + speakerSsidName.length(), SpannableString
                    .SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors the last occurrence of the speaker name. When the name appears only once, this
        // covers the same range as the span above.
        if (speakerSsidLastIndex > 0)
            tv.setSpan(new ClickableSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                }

            }, speakerSsidLastIndex, speakerSsidLastIndex + speakerSsidName.length(), SpannableString
                    .SPAN_EXCLUSIVE_EXCLUSIVE);

        // The settings label is the only span that is underlined and acts on a tap.
        if (settingsIndex > 0)
            tv.setSpan(new ClickableSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    // Opens the system Wi-Fi settings. Coming back triggers onResume, which is
                    // when the connection check runs.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }

            }, settingsIndex, settingsIndex + settings.length(), SpannableString
                    .SPAN_EXCLUSIVE_EXCLUSIVE);


        messageText.setText(tv);
        // LinkMovementMethod is needed for taps on the spans to reach them; the transparent
        // highlight hides the press highlight.
        messageText.setHighlightColor(Color.TRANSPARENT);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        String msg1 = ResourceUtils.getString("adddevice_2__Failed_to_setup_your_speaker__Please_retry_if_you_entered_the_password_incorrectly__Check_help_fo");
        detailText.setText(msg1);

    }

    private void updateTheme() {

        // Gives the bottom area the toolbar color.
        setStepBottomBackground(rootView, new ColorDrawable(ThemeColors.toolbarColor));
        Drawable drawable = ResourceUtils.getDrawable(
                WAApplication.instance,
                0, "deviceaddflow_addfail_fabriq_001");

        if (drawable != null) {
            topImage.setImageDrawable(drawable);
        } else {
            topImage.setBackgroundColor(Color.TRANSPARENT);
        }

        Drawable drawable1 = null;
        // Only SelectMode values 1 and 2 pick an image. Any other value leaves drawable1 null, so
        // the bottom image just gets a transparent background.
        if (FragEasyLinkBackBase.SelectMode == 1) {
            drawable1 = ResourceUtils.getDrawable(
                    WAApplication.instance,
                    0, "deviceaddflow_connectprocess_fabriq_005");
        } else if (FragEasyLinkBackBase.SelectMode == 2) {
            drawable1 = ResourceUtils.getDrawable(
                    WAApplication.instance,
                    0, "deviceaddflow_connectprocess_fabriq_005_1");
        }

        if (drawable1 != null) {
            bottomImage.setImageDrawable(drawable1);
        } else {
            bottomImage.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void bindSlots() {

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionChecked=false;
                Logger2.e("DIRECT-LINK", "ip:" + WAApplication.instance.selectedDevice.IP);
                FragDirectHelp_Android_O frag1 = new FragDirectHelp_Android_O();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag1, true);
            }
        });

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while the fragment is detached from its activity.
                if (getActivity() == null) return;
                FragFabriqDirectStep2 frag1 = new FragFabriqDirectStep2();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag1, true);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                // Cancel is the way back from this screen, since the header's prev is hidden and
                // onClickPrev is empty.
                navigateBackStep();
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        topImage = (ImageView) rootView.findViewById(R.id.vimg1);
        bottomImage = (ImageView) rootView.findViewById(R.id.vimg2);
        messageText = (TextView) rootView.findViewById(R.id.vtxt1);
        detailText = (TextView) rootView.findViewById(R.id.vtxt2);

        helpText = (TextView) rootView.findViewById(R.id.vtxt_help);
        retryText = (TextView) rootView.findViewById(R.id.tv_retry);
        cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);

        helpText.setTextColor(ThemeColors.highlightColor);
        helpText.setText(ResourceUtils.getString("adddevice_Help"));
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpText.getPaint().setAntiAlias(true);
        // The help label is styled and wired up but starts invisible.
        helpText.setVisibility(View.INVISIBLE);

        retryText.setText(ResourceUtils.getString("RETRY"));
        // These string keys are plain English phrases looked up through ResourceUtils.
        cancelText.setText(ResourceUtils.getString("CANCEL SETUP"));

        // The message is built once when the view is created; onResume does not rebuild it after
        // the network changes.
        showConnectionDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_failed, null);
        }
        initView();
        bindSlots();
        initUtils();
        // The base step controls are bound first; the prev and next views are hidden right after.
        bindSlots4StepPrevNext(rootView);

        showHeaderTitleView(rootView, true);
        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("CONNECTION FAILED"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.e("DIRECT-LINK"," FragFabriqDirectConnectFailed onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns when the fragment is no longer attached.
        if (getActivity() == null) return;

        // The first resume only arms the check; later resumes (back from Wi-Fi settings) test the connection
        if (this.connectionChecked == false) {
            this.connectionChecked = true;
              return;
        }
        // Without a selected device or scan item, no check is made.
        if (WAApplication.instance.selectedDevice == null) return;

        ApScanItem bean = LinkDeviceAddActivity
                .selectedApScanItem;

        if (bean == null) return;

        String speakerSsidName = ByteStringUtils
                .decodeHexString(bean.SSID);
        String current = WAApplication.stripQuotes(NetworkUtils3.getWifiInfo().getSSID());

        // Requires an exact match between the decoded speaker SSID and the phone's unquoted
        // current SSID.
        if (speakerSsidName.equals(current)) {
            Logger2.e("DIRECT-LINK"," FragFabriqDirectConnectFailed onResume connected to "+speakerSsidName+" ready to research...");
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_RESEARCH);
        } else {
            Logger2.e("DIRECT-LINK"," FragFabriqDirectConnectFailed onResume connected to "+current);
        }
    }

    /**
     * Left empty so the base step next does nothing on this screen.
     */
    @Override
    public void onClickNext() {

    }

    /**
     * Left empty; backing out happens through the cancel or retry labels instead.
     */
    @Override
    public void onClickPrev() {

    }


}
