/*
 * Shows the last page of the skill-linking flow. On Done it either closes the activity or first
 * checks in the cloud whether the device's name is already taken. onCreateView inflates the layout
 * only once and runs initView, bindSlots, initUtils and bindSlots4StepPrevNext in that order, so
 * the views exist before text, listeners and colours are applied. setDataInfo must be called
 * before the view is first created, because initView reads dataInfo to choose its wording. With
 * the cloud flow on and a device present, Done fetches an auth code, then requests the device list
 * through CloudDeviceCallback, which ends by finishing the activity.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galsaza.AudioPro.R;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.AppConfig;
import config.ThemeColors;

import kotlin.Unit;

import app.resources3.ResourceUtils;

public class FragLinkAlexaSkillCongratulations extends FragIOTAccountLoginBase {
    /**
     * Kept across onCreateView calls, so the view, its texts and its listeners are built once and
     * returned again on later calls.
     */
    private View rootView = null;
    private ImageView ivLogo;
    private TextView tvLabel1, tvLabel2, tvLabel3, tvLabel4;
    private Button btnDone;
    /**
     * Null until setDataInfo is called; while null, the default fan wording is used and Done
     * simply closes the activity.
     */
    DataInfo dataInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_alexa_skill_congratulation, null);
            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(rootView);
        }

        return rootView;
    }

    public void initView() {
        tvLabel1 = (TextView) rootView.findViewById(R.id.tv_label1);
        tvLabel2 = (TextView) rootView.findViewById(R.id.tv_label2);
        tvLabel3 = (TextView) rootView.findViewById(R.id.tv_label3);
        tvLabel4 = (TextView) rootView.findViewById(R.id.tv_label4);
        btnDone = (Button) rootView.findViewById(R.id.btn_done);
        ivLogo = (ImageView) rootView.findViewById(R.id.iv_logo);
        // Both step buttons are hidden, so this page is left only through Done.
        showPrevViewInVisible(rootView, false);
        showNextViewInVisible(rootView, false);

        setHeaderTitle(rootView, ResourceUtils.getString(""));

        tvLabel1.setText(ResourceUtils.getString("Congratulations"));

        // With the cloud flow on, both sentences use "fan" or "bath fan" by default, and both
        // switch to "mirror" when the device's project is a mirror type.
        if (AppConfig.iotCloudFlowEnabled) {
            String projectName = "fan";
            String project = "bath fan";

            if (dataInfo != null && dataInfo.deviceItem != null
                    && DeviceProperty.ProjectTypeChecker.isMirror(dataInfo.deviceItem.project)) {
                projectName = "mirror";
                project = "mirror";
            }

            tvLabel2.setText(String.format("You have successfully set up your LUMAVENT Alexa %s and it is ready for your Alexa Commands.", project));
            tvLabel3.setText(String.format("Please see your Instruction Manual for commands specifically created for your LUMAVENT Alexa %s. For feature specifically related to Alexa products, please feel free to search for 'Learn What Alexa Can Do'.", projectName));
        } else {
            tvLabel2.setText(ResourceUtils.getString("You have successfully set up your HOMEWERKS Alexa bath fan and it is ready for your Alexa Commands."));
            tvLabel3.setText(ResourceUtils.getString("Please see your Instruction Manual for commands specifically created for your HOMEWERKS Alexa fan. For feature specifically related to Alexa products, please feel free to search for 'Learn What Alexa Can Do'."));
        }

        btnDone.setText(ResourceUtils.getString("Done"));
    }

    public void bindSlots() {
        btnDone.setOnClickListener(this::onDoneClicked);
    }

    private void onDoneClicked(View view) {
        // check the device name in the cloud before closing
        if (AppConfig.iotCloudFlowEnabled && dataInfo != null && dataInfo.deviceItem != null) {
            // Casts the host to AccountLoginActivity; when isFromEasylink is true, the cloud name
            // check is skipped and the screen closes at once.
            if (((AccountLoginActivity)getActivity()).isFromEasylink()) {
                getActivity().finish();
                return;
            }
            linkDevice(dataInfo.deviceItem);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void linkDevice(DeviceItem deviceItem) {
        String uuid = deviceItem.devStatus.uuid;
        // The loading view stays up until handleDeviceCheck or CloudDeviceCallback dismisses it,
        // or until the activity finishes.
        showLoadingView();
        IotCloudTokenHelper.INSTANCE.fetchAuthCode(deviceItem, (success) -> {
            return handleDeviceCheck(uuid, deviceItem, success);
        });
    }

    /**
     * Returns Unit as null to match the Kotlin callback that fetchAuthCode expects. On success it
     * requests the project device list; on failure it hides the loader and shows a failure tip.
     */
    @Nullable
    private Unit handleDeviceCheck(String uuid, DeviceItem deviceItem, Boolean success) {
        if (success) {
            IotAccountService.Companion.getInstance().getProjectDeviceList(new CloudDeviceCallback(this, uuid, deviceItem));
        } else {
            dismissLoadingView();
            WAApplication.instance
                    .showDialogTip(getActivity(),
                            true,
                            "fail");
        }
        return null;
    }

    public void initUtils() {
        updateTheme();
    }

    private void updateTheme() {
        applyHeaderStyle(rootView);
        applyThemeColors();
    }

    private void applyThemeColors() {
        if (tvLabel1 != null) tvLabel1.setTextColor(ThemeColors.shadowColor);
        if (tvLabel2 != null) tvLabel2.setTextColor(ThemeColors.shadowColor);
        if (tvLabel3 != null) tvLabel3.setTextColor(ThemeColors.shadowColor);

        int gradBgNormal = ThemeColors.progressColor;
        int gradBgPressed = ThemeColors.seekBarColor;
        // The button background is tinted with a two-state list built from the progress and
        // seek-bar theme colours.
        Drawable gradBgNormalDrawable = ResourceUtils.getDrawable("btn_background");
        ColorStateList colorList = ResourceUtils.createColorStateList(gradBgNormal, gradBgPressed);
        Drawable drawShape = ResourceUtils.tintDrawable(gradBgNormalDrawable, colorList);

        // If the background drawable cannot be loaded, the button keeps its layout background and
        // text colour.
        if (btnDone != null && drawShape != null) {
            btnDone.setTextColor(ThemeColors.menuTextColor);
            btnDone.setBackground(drawShape);
        }

        if (ivLogo != null) {
            Drawable icon = ResourceUtils.getDrawable("setup_ble3_logo");
            // A missing logo drawable leaves whatever image the layout defines.
            if (icon != null) ivLogo.setImageDrawable(icon);
        }
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

}
