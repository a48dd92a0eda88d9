/*
 * Shows the connection-failed step for a BLE device, with three ways on. Try again returns to
 * password entry for the same device, continue jumps to the direct device selection step, and a
 * text link opens the feedback screen. The caller must pass the device and its name through the
 * setters before the view is created, because initView copies deviceName into the text once and
 * onClickPrev hands bleDevice to the new password fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lp.ble.entity.BleDevice2;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEInputPwd;

import config.ThemeColors;

import app.resources3.ResourceUtils;

public class FragPridaLix2ConnectFailed extends FragPridaLix2Base {
    ImageView iconBgImage;
    ImageView iconImage;
    TextView info1Text;
    TextView info2Text;
    TextView info3Text;
    Button tryButton;
    Button continueButton;

    // Please make sure to set them before creating the view
    BleDevice2 bleDevice;
    /**
     * Empty by default. initView displays it only once, so a name set after the view exists is not
     * shown.
     */
    private String deviceName = "";

    /**
     * Same tinting as styleTryButton but on the second button background. The tint is skipped when
     * no color list comes back, and the button keeps its default background when the drawable is
     * missing.
     */
    private void styleContinueButton() {
        ColorStateList colors = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable bg = ResourceUtils.wrapDrawable(getResources().getDrawable(R.drawable.btn_background2));
        if (colors != null) {
            bg = ResourceUtils.tintDrawable(bg,colors);
        }
        if (bg != null && continueButton != null) {
            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
            continueButton.setBackground(bg);
        }
    }

    private void applyTextColors() {
        if (info1Text != null) {
            info1Text.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (info2Text != null) {
            info2Text.setTextColor(ThemeColors.cardBackgroundColor);
        }
        if (info3Text != null) {
            info3Text.setTextColor(ThemeColors.highlightColor);
        }
        if (tryButton != null) {
            tryButton.setTextColor(ThemeColors.menuTextColor);
        }
        if (continueButton != null) {
            continueButton.setTextColor(ThemeColors.highlightColor);
        }
    }

    private void styleTryButton() {
        ColorStateList colors = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable bg = ResourceUtils.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));
        if (colors != null) {
            bg = ResourceUtils.tintDrawable(bg,colors);
        }
        if (bg != null && tryButton != null) {
            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
            tryButton.setBackground(bg);
        }
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        // Try again reuses onClickPrev, so it leads back to the password step for the same device.
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPrev();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });
        // The third text works as a link to the feedback screen, started from the host activity.
        // It does nothing once the fragment is detached.
        info3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
            }
        });
    }

    public void setBleDevice(BleDevice2 bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void initUtils() {
        super.initUtils();
        applyTextColors();
        styleTryButton();
        styleContinueButton();
    }

    @Override
    public void initView() {
        // super.initView is empty. The views found here are styled later by initUtils, which
        // relies on this order from onCreateView.
        super.initView();
        iconBgImage = rootView.findViewById(R.id.iv_icon_bg);
        iconImage = rootView.findViewById(R.id.iv_icon);
        info1Text = rootView.findViewById(R.id.tv_info1);
        info2Text = rootView.findViewById(R.id.tv_info2);
        info3Text = rootView.findViewById(R.id.tv_info3);
        tryButton = rootView.findViewById(R.id.btn_try);
        continueButton = rootView.findViewById(R.id.btn_continue);

        info1Text.setText(ResourceUtils.getString("newble_032"));
        info2Text.setText(deviceName);
        info3Text.setText(ResourceUtils.getString("newble_033"));
        tryButton.setText(ResourceUtils.getString("newble_006"));
        continueButton.setText(ResourceUtils.getString("newble_013"));
    }

    @Override
    public void onClickPrev() {
        // Replaces this fragment with a fresh password fragment for the same bleDevice, marked to
        // finish on back. It passes false to replaceFragment, unlike the true used when moving to
        // the BLE list.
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
        // Unlike the other steps, this one does not call bindSlots4StepPrevNext, which leaves
        // navigation to the buttons bound in bindSlots.
        rootView = inflater.inflate(R.layout.frag_pridalix2_connect_failed, null);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }
}
