/*
 * Shows the failure screen of the direct-connect flow, with a timeout header and a message naming
 * the Wi-Fi network the user picked. onCreateView builds the views, binds Try Again, Help and
 * Cancel, fills the texts and applies the theme. It then asks the selected device for its info
 * through ApConnectAction. Try Again restarts LinkDeviceAddActivity with a retry extra, Help moves
 * the flow to the help step, and Cancel finishes the activity. showError is the shared path that
 * rewrites the message from the saved scan item, and the request's result only decides whether
 * that happens.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.ApConnectAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragEasyLinkNewDirectFailed extends FragEasyLinkBackBase {
    private Resources resources = null;
    private View rootView = null;
    private ImageView failedImage = null;
    private TextView failedMessage = null;
    private TextView retryButton = null;
    private TextView helpText;
    private TextView cancelButton;

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    public void bindSlots() {
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
                // The extra marks the new activity instance as a retry; the current activity is
                // finished right after the new one is started.
                intent.putExtra("EASY_RETRY", "zolo retry");
                startActivity(intent);
                getActivity().finish();
            }
        });
        if(helpText != null)
            helpText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LinkDeviceAddActivity parentAct = (LinkDeviceAddActivity) getActivity();
                    parentAct.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_HELP);
                }
            });


        if(cancelButton != null)
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

    }

    private void updateTheme() {
        applyStepTheme(rootView);
        if (failedMessage != null)
            failedMessage.setTextColor(ThemeColors.cardBackgroundColor);
        Drawable btnBackground = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable complexDrawable = ResourceUtils.wrapDrawable(btnBackground);
        ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (colorStateList != null)
            complexDrawable = ResourceUtils.applyTintList(complexDrawable, colorStateList);
        if (btnBackground != null && retryButton != null) {
            retryButton.setBackground(complexDrawable);
            retryButton.setTextColor(ThemeColors.menuTextColor);
        }

        if (cancelButton != null) {
            cancelButton.setTextColor(ThemeColors.highlightColor);

        }
        if (helpText != null) {
            helpText.setTextColor(ThemeColors.highlightColor);

        }
        // resources is set in onCreate, which the fragment lifecycle runs before onCreateView
        // reaches this line.
        Drawable failed_drawable = resources.getDrawable(R.drawable.deviceaddflow_addfail_001_an_2);
        if (failed_drawable != null && failedImage != null)
            failedImage.setImageDrawable(failed_drawable);

        // Overrides the menu text colour set above, so the retry text ends up black.
        retryButton.setTextColor(Color.BLACK);
    }

    public void initUtils() {
        // With no saved scan item the message is formatted with an empty SSID; a null decode
        // result leaves the message unchanged.
        String ssid = "";
        if (LinkDeviceAddActivity.selectedApScanItem != null)
            ssid = ByteStringUtils.decodeHexString(LinkDeviceAddActivity.selectedApScanItem.SSID);
        if (null != ssid) {
            if (failedMessage != null)
                failedMessage.setText(String.format(ResourceUtils.getString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_"), ssid));
        }
        updateTheme();
    }

    public void initView() {
        // Both step arrows are hidden; this screen offers only its own retry, help and cancel
        // controls.
        showNextViewInVisible(rootView, false);
        showPrevViewInVisible(rootView, false);
        failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
        failedMessage = (TextView) rootView.findViewById(R.id.tvfailed);
        retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_all);
        helpText = (TextView) rootView.findViewById(R.id.help);
        showFailedTexts();
    }

    private void showFailedTexts() {
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());
        if (null != retryButton) {
            retryButton.setText(ResourceUtils.getString("adddevice_Try_Again")) ;
        }
        if (null != helpText) {
            helpText.setText(ResourceUtils.getString("adddevice_Help"));
            // Help is underlined through its paint flags, while Cancel gets an underlined string
            // instead.
            helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        if (null != cancelButton) {
            cancelButton.setText(ResourceUtils.underlineText(ResourceUtils.getString("adddevice_Cancel_setup")));
        }
        // Any non-blank body makes showError fill the message, so this fills it as soon as the
        // views exist.
        showError("error");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate so that updateTheme has it later.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup viewgroup,
                             Bundle bundle) {

        if (null == rootView) {
            rootView = infalter.inflate(R.layout.frag_link_direct_failed, null);
        }
        Logger2.e("MUZO-UI", "FragEasyLinkNewDirectFailed 直连失败");
        initView();
        bindSlots();
        initUtils();

        bindSlots4StepPrevNext(rootView);

        // Runs after the views are bound so that the callback can update failedMessage.
        checkDeviceStatus();
        return rootView;

    }

    private void checkDeviceStatus() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        // Without a device or its IP no request is sent, and the message is filled straight away.
        if (device == null || device.IP == null) {
            showError("error");
            return;
        }
        ApConnectAction.getDeviceInfo(device, new ResponseCallback() {
            @Override
            public void onError(Exception error) {
                super.onError(error);
                showError("error: " + error.getMessage());
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (data == null) {
                    // A null payload is routed to onError, which passes "error: error" on.
                    onError(new Exception("error"));
                    return;
                }
                ApiResponse apiResponse = (ApiResponse) data;
                Logger2.e("DIRECT-LINK", "FragEasyLinkNewDirectFailed onSuccess = " + apiResponse.body);
                // The body text itself is not shown; showError only checks that it is not blank.
                showError(apiResponse.body);
            }
        });
    }

    private void showError(String body) {
        // Guards against results arriving after the fragment has been detached.
        if (getActivity() == null)
            return;
        if(StringUtils.isBlank(body)) {
            return;
        }

        // Rebuilds the message from the scan item's SSID, which is stored as hex and decoded here.
        ApScanItem apScanItem = LinkDeviceAddActivity.selectedApScanItem;
        if (apScanItem != null) {
            String ssid = ByteStringUtils.decodeHexString(apScanItem.SSID);
            if (null != ssid) {
                if (failedMessage != null)
                    failedMessage.setText(String.format(ResourceUtils.getString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_"), ssid));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
