/*
 * Shows the failure page of BLE Wi-Fi setup, filled from the errorMessage, errorCode and bleDevice
 * that the caller sets before the view is created. initView writes fixed hint texts and then puts
 * errorMessage into noticeText. bindSlots routes the retry button by errorCode: codes 1 to 7 lead
 * back to password entry for the same bleDevice. Any other code, such as 0 after a timeout or a
 * BLE exception, leads to the WPS step instead.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.lp.ble.entity.BleDevice2;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragBLEConnFailed extends FragEasyLinkBackBase {
    private View rootView = null;

    private TextView titleText = null;
    private TextView alternateButton = null;
    private TextView retryButton = null;
    private TextView cancelButton;
    private ImageView failedImage;
    private BleDevice2 bleDevice;
    TextView noticeText;
    private String errorMessage;
    /**
     * Stays 0 unless setErrorCode is called. The retry listener reads it at tap time.
     */
    private int errorCode = 0;

    /**
     * The same tinted background object is set on both alternateButton and retryButton. When
     * createColorStateList returns null, the mutated but untinted drawable is used.
     */
    private void applyTheme() {
        Drawable drawable;

        drawable = ResourceUtils.tintDrawable(WAApplication.instance, getResources().getDrawable(R.drawable.deviceaddflow_addfail_001_an_2), ThemeColors.highlightColor);
        if (null != drawable && null != failedImage) {
            failedImage.setImageDrawable(drawable);
        }
        Drawable background = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        drawable = ResourceUtils.mutateDrawable(background);
        ColorStateList colorList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (null != colorList) {
            drawable = ResourceUtils.applyTint(drawable, colorList);
        }
        if (null != background && null != alternateButton) {
            alternateButton.setBackground(drawable);

            alternateButton.setTextColor(ThemeColors.menuTextColor);
        }
        if (null != background && null != retryButton) {
            retryButton.setBackground(drawable);
            retryButton.setTextColor(ThemeColors.menuTextColor);
        }
        cancelButton.setTextColor(ThemeColors.selectedTextColor);
    }

    public void setBleDevice(BleDevice2 bleDevice) {
        this.bleDevice = bleDevice;
    }


    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Read only in initView, so the message appears only if it is set before onCreateView runs.
     */
    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    /**
     * Must run after initView, which assigns the buttons that these listeners are attached to.
     */
    public void bindSlots() {
        alternateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: errorCode 4 (wrong password) goes to onClickPrev and the password page,
                // while errorCode 0 goes to the WPS step of LinkDeviceAddActivity.
                if (errorCode >= 1 && errorCode <= 7) {
                    onClickPrev();
                } else {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_WPS);
                }
            }
        });
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
    }

    public void initUtils() {
        initPageView(rootView);
        applyTheme();
    }

    /**
     * Several texts are assigned twice, and the later calls win. The header ends as the
     * failed-to-connect title, titleText as the setup-failed string, and the tip lines as the
     * short question list.
     */
    public void initView() {
        titleText = (TextView) rootView.findViewById(R.id.txt_dev_add_failed);
        alternateButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
        retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);
        cancelButton = (TextView) rootView.findViewById(R.id.vtxt_cancel);
        failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
        noticeText = (TextView) rootView.findViewById(R.id.tip1);


        titleText.setText(ResourceUtils.getString("adddevice_UH_OH_"));

        cancelButton.setText(ResourceUtils.getString("adddevice_Cancel_setup"));
        setPrevTitle(rootView, ResourceUtils.getString("adddevice_Retry"));
        setNextTitle(rootView, ResourceUtils.getString("adddevice_Next"));
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());
        alternateButton.setText(ResourceUtils.getString("adddevice_Alternate_Way_to_Setup"));
        retryButton.setText(ResourceUtils.getString("adddevice_Try_Again"));
        noticeText.setText(String.format(ResourceUtils.getString("adddevice_Tap_Next_to_try_an_alternate_way_of_connecting_"), ResourceUtils.getString("app_title")));

        TextView txtTiptv1 = (TextView) rootView.findViewById(R.id.tiptvv1);
        TextView txtTiptv2 = (TextView) rootView.findViewById(R.id.tiptvv2);
        TextView txtTiptv3 = (TextView) rootView.findViewById(R.id.tiptvv3);
        if (null != txtTiptv1) {
            txtTiptv1.setText(ResourceUtils.getString("adddevice_1_Please_make_sure_the_correct_password_is_entered"));
        }
        if (null != txtTiptv2) {
            txtTiptv2.setText(ResourceUtils.getString("adddevice_2_Please_make_sure_the_device_is_powered_up_completely"));
        }
        if (null != txtTiptv3) {
            txtTiptv3.setText(ResourceUtils.getString("adddevice_3_Please_make_sure_the_device_is_close_to_router"));
        }
        rootView.findViewById(R.id.line_fail_notice).setVisibility(View.VISIBLE);
        setHeaderTitle(rootView, ResourceUtils.getString("FAILED TO CONNECT WIFI"));
        titleText.setText(ResourceUtils.getString("adddevice_Setup_failed"));
        noticeText.setText(ResourceUtils.getString("Steps to resolve possible setup issues:"));

        TextView txtSteps1 = (TextView) rootView.findViewById(R.id.tiptv1);
        TextView txtSteps2 = (TextView) rootView.findViewById(R.id.tiptv2);
        TextView txtSteps3 = (TextView) rootView.findViewById(R.id.tiptv3);
        txtSteps1.setVisibility(View.GONE);
        txtSteps2.setVisibility(View.GONE);
        txtSteps3.setVisibility(View.GONE);

        if (null != txtTiptv1) {
            txtTiptv1.setText(ResourceUtils.getString("- Is the correct password entered?"));
            // ARGB literal: white with a low alpha, which dims the tip lines.
            txtTiptv1.setTextColor(0x55ffffff);
        }
        if (null != txtTiptv2) {
            txtTiptv2.setText(ResourceUtils.getString("- Does speaker have power?"));
            txtTiptv2.setTextColor(0x55ffffff);
        }
        if (null != txtTiptv3) {
            txtTiptv3.setText(ResourceUtils.getString("- Make sure speaker is close to router."));
            txtTiptv3.setTextColor(0x55ffffff);
        }

        LinearLayout ll4 = (LinearLayout) rootView.findViewById(R.id.ll4);
        ll4.setVisibility(View.GONE);
        alternateButton.setTextColor(Color.BLUE);
        retryButton.setTextColor(Color.BLACK);
        retryButton.setVisibility(View.VISIBLE);

        // Replaces the steps heading set above, so a blank message leaves noticeText empty rather
        // than showing that heading.
        if (StringUtils.isBlank(errorMessage)) {
            noticeText.setText("");
        } else {
            noticeText.setText(errorMessage);
        }
        showPrevViewGone(rootView, false);
        showNextViewGone(rootView, false);
        showHeaderTitleView(rootView, true);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
    }

    /**
     * Replaces this page with a new FragBLEInputPwd for the same bleDevice. The retry button also
     * reaches this method for codes 1 to 7.
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() != null) {
            FragBLEInputPwd fragment = new FragBLEInputPwd();
            fragment.setBleDevice(bleDevice);
            fragment.setFinishOnBack(true);
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before bindSlots and initUtils, because both use the views it looks
        // up.
        rootView = inflater.inflate(R.layout.frag_ble_conn_failed, null);
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
