/*
 * Shows a speaker placement picker for the selected device and keeps it in step with the device.
 * onResume registers for events and sends a placement query over the device's socket. A user tap
 * on a radio button sends a set command and then a fresh query. onEQStatusChanged receives the
 * reported mode and checks the matching button. onPause unregisters, so replies only update the
 * view while the fragment is resumed.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zentalia.baseui.LoadingBaseFragment;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.custom_view.TitleTextView;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;

import app.socket.SocketThread;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.config.DeviceCommandBuilder;
import app.resources3.ResourceUtils;
import config.ThemeColors;

public class FragSpeakerPlaceMent extends LoadingBaseFragment {

    private final String logTag = "FragPlaceMent";
    private View rootView = null;
    private View headerView;

    private boolean loaded = false;

    /**
     * Set from the app's selected device on every onCreateView call, even when the cached view is
     * reused.
     */
    private DeviceItem deviceItem = null;

    private Button backButton;
    private TitleTextView titleView;

    private RadioGroup radioGroup;
    private RadioButton radioOne;
    private RadioButton radioTwo;
    private RadioButton radioThree;
    private RadioButton radioFour;

    private void bindListeners() {

        // Finishes the whole hosting activity; the null check covers a click that arrives after
        // the fragment is detached.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // All four buttons share one listener, which tells them apart by object identity.
        radioOne.setOnCheckedChangeListener(checkedListener);
        radioTwo.setOnCheckedChangeListener(checkedListener);
        radioThree.setOnCheckedChangeListener(checkedListener);
        radioFour.setOnCheckedChangeListener(checkedListener);

    }

    /**
     * Acts only when the button is pressed, so setChecked calls from onEQStatusChanged don't send
     * the placement back to the device. radioOne to radioThree map to placements 1, 2 and 3.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // 确保是用户点击触发的
            if (buttonView.isPressed()) {

                // 表示用户手动改变了选中状态
                // 这个参数 isChecked 表示当前选中状态
                if (buttonView == radioOne) {
                    setPlacement(1);

                } else if (buttonView == radioTwo) {
                    setPlacement(2);


                } else if (buttonView == radioThree) {
                    setPlacement(3);

                }
            }
        }
    };

    /**
     * Looks up the device service by uuid and returns silently when either the service or its
     * socket is missing, so a tap while disconnected sends nothing. Sending the query right after
     * the set asks the device to report its placement again, so the view can be refreshed from the
     * reply rather than from the tap.
     */
    private void setPlacement(int type) {
        DeviceService mDlnaService = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (mDlnaService == null)
            return;
        SocketThread socketThread = mDlnaService.getSocketThread();
        if (socketThread == null) return;
        socketThread.send(DeviceCommandBuilder.buildSetPlacement(type));
        socketThread.send(DeviceCommandBuilder.buildQueryPlacement());
    }

    /**
     * Each button gets its own StateListDrawable as its right-hand compound drawable. The checked
     * state shows the check icon tinted with the theme accent colour, and the negated
     * state_checked entry shows the plain icon otherwise. A separate drawable instance is built
     * per button, since a drawable instance holds its own state.
     */
    private void applyRadioStyles() {
        if (radioOne != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable nocheck = getResources().getDrawable(R.drawable.nocheck);
            Drawable check = getResources().getDrawable(R.drawable.setting_line_out_level_check);
            check.setTint(ThemeColors.accentColor);
            // StateListDrawable uses the first entry whose states match, so the checked entry must
            // come before the unchecked one.
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, check);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, nocheck);
            radioOne.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    stateListDrawable, null);
            radioOne.setTextColor(ThemeColors.titleTextColor);
        }

        if (radioTwo != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable nocheck = getResources().getDrawable(R.drawable.nocheck);
            Drawable check = getResources().getDrawable(R.drawable.setting_line_out_level_check);
            check.setTint(ThemeColors.accentColor);
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, check);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, nocheck);
            radioTwo.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    stateListDrawable, null);
            radioTwo.setTextColor(ThemeColors.titleTextColor);
        }

        if (radioThree != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable nocheck = getResources().getDrawable(R.drawable.nocheck);
            Drawable check = getResources().getDrawable(R.drawable.setting_line_out_level_check);
            check.setTint(ThemeColors.accentColor);
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, check);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, nocheck);
            radioThree.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    stateListDrawable, null);
            radioThree.setTextColor(ThemeColors.titleTextColor);
        }

        if (radioFour != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable nocheck = getResources().getDrawable(R.drawable.nocheck);
            Drawable check = getResources().getDrawable(R.drawable.setting_line_out_level_check);
            check.setTint(ThemeColors.accentColor);
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, check);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, nocheck);
            radioFour.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    stateListDrawable, null);
            radioFour.setTextColor(ThemeColors.titleTextColor);
        }
    }

    /**
     * Header views are looked up inside the header layout and the radios in the root view. This
     * must run before updateTheme and bindListeners, which use these fields.
     */
    private void initView() {
        headerView = rootView.findViewById(R.id.vheader);
        backButton = headerView.findViewById(R.id.vback);
        titleView = headerView.findViewById(R.id.vtitle);
        String title = ResourceUtils.getString("devicelist_Placement_EQ");
        titleView.setText(title);

        radioGroup = rootView.findViewById(R.id.rb_group);
        radioOne = rootView.findViewById(R.id.rb1);
        radioTwo = rootView.findViewById(R.id.rb2);
        radioThree = rootView.findViewById(R.id.rb3);
        radioFour = rootView.findViewById(R.id.rb4);
    }

    /**
     * Colours come from the static ThemeColors values at the time of the call.
     */
    private void updateTheme() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
        titleView.setTextColor(ThemeColors.titleTextColor);
        ResourceUtils.applyBackButtonTheme(backButton);
        applyRadioStyles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        deviceItem = WAApplication.instance.selectedDevice;

        // The view is inflated, themed and wired only once; later calls return the cached rootView
        // as is, keeping its listeners and checked state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_placement, null);
            initView();
            updateTheme();
            bindListeners();
        }
        return rootView;
    }


    /**
     * Runs on the main thread, so it can touch the radio buttons directly. The loading view is
     * dismissed for every status event, before the uuid and key checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(MCUCmdCallbackStatus status) {
        dismissLoadingView();
        String key = status.getKey();
        String uuid = status.getUuid();
        if (!WAApplication.instance.selectedDevice.uuid.equals(uuid)) return;  //防止回调干扰
        // Only the placement mode key is handled. For example, value 2 checks radioTwo, while any
        // value outside 1 to 3 clears the whole group.
        if (key.equals("MCU+PAS+EQ:mode:")) {
            int value = status.getValue();
            switch (value) {
                case 1:
                    radioOne.setChecked(true);
                    break;
                case 2:
                    radioTwo.setChecked(true);
                    break;
                case 3:
                    radioThree.setChecked(true);
                    break;
                default:
                    radioGroup.clearCheck();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so the subscription exists only while resumed
        // and registering again on the next resume is not a duplicate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the query is sent so that a quick reply is not missed. The
        // query asks the device for its current placement to set the initial checked button.
        EventBus.getDefault().register(this);
        DeviceService mDlnaService = DlnaServiceProviderPool.getInstance().getDlnaHelper(WAApplication.instance.selectedDevice.uuid);

        if (mDlnaService == null)
            return;
        SocketThread socketThread = mDlnaService.getSocketThread();
        if (socketThread != null) {
            socketThread.send(DeviceCommandBuilder.buildQueryPlacement());
        }

    }

}
