/*
 * Equalizer screen that reads and writes treble, bass and an EQ on/off switch through
 * DeviceSettingAction calls, each with a ResponseCallback. A loading view is shown before each
 * request. When the view is created, both sliders start at the midpoint and EQ info is fetched
 * through loadCallback if there is a device. Releasing a slider sends its level, and on success
 * the info is fetched again. Reset sets treble to 0 and then bass to 0, and the switch sends the
 * enable state.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentalia.baseui.LoadingBaseFragment;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import config.ThemeColors;

/**
 * Equalizer Settings for Speaker muzo test
 */

public class FragSpeakerEQMuzoTest extends LoadingBaseFragment {

    /**
     * Layout Tremble to place Tremble and its seek bar
     */
    private LinearLayout trebleLayout;

    /**
     * Layout Bass to place Bass and its seek bar
     */
    private LinearLayout bassLayout;

    /**
     * Layout Content to place all layout like tremble/bass/eq
     */
    private LinearLayout contentLayout;

    private Button resetButton;

    private Button backButton;

    private TextView trebleLabel;

    private TextView bassLabel;

    private TextView eqLabel;

    private Switch globalSwitch;

    /**
     * Tremble Seek Bar
     */
    private SeekBar trebleSeekBar;

    /**
     * Bass Seek Bar
     */
    private SeekBar bassSeekBar;

    private TextView titleView;

    private View headerView;

    private DeviceItem device;

    /**
     * Last progress seen on each bar, updated in onProgressChanged and sent when the touch is
     * released.
     */
    private int trebleValue;

    private int bassValue;

    private Handler handler = new Handler();

    private Gson gson = new Gson();

    /**
     * Top of both slider ranges; the starting midpoint is 10 / 2 = 5.
     */
    private final int maxLevel = 10;

    /**
     * Kept across onCreateView calls so the same view tree is reused.
     */
    private View rootView;

    /**
     * The title is set before the device check, so it shows even when there is no device; the
     * fetch runs only when there is one.
     */
    public void initView() {

        headerView = rootView.findViewById(R.id.vheader);

        contentLayout = (LinearLayout) rootView.findViewById(com.zentalia.lpmsdbkit.R.id.content);

        trebleLayout = (LinearLayout) rootView.findViewById(R.id.layout_tremble);
        bassLayout = (LinearLayout) rootView.findViewById(R.id.layout_bass);
        resetButton = (Button) rootView.findViewById(R.id.vbtn_reset);
        trebleSeekBar = (SeekBar) rootView.findViewById(R.id.vseekbar_tremble);
        bassSeekBar = (SeekBar) rootView.findViewById(R.id.vseekbar_bass);

        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);

        trebleLabel = rootView.findViewById(R.id.vtxt_tremble);
        bassLabel = rootView.findViewById(R.id.vtxt_bass);
        eqLabel = rootView.findViewById(R.id.vtxt_eq);

        globalSwitch = rootView.findViewById(R.id.switch_global);

        trebleSeekBar.setMax(maxLevel);
        bassSeekBar.setMax(maxLevel);

        trebleSeekBar.setProgress(maxLevel / 2);
        bassSeekBar.setProgress(maxLevel / 2);

        setDefaultTitle();

        if (device == null) return;

        showLoadingView(20000L);
        // loadCallback dismisses the loading view whether the fetch succeeds or fails.
        DeviceSettingAction.getEqInfo(device, loadCallback);
    }

    private void setDefaultTitle() {
        titleView.setText("EQ");
    }

    private void applyHeaderTheme() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleTextColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.backgroundColor);
        }
        Drawable backIcon = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        backIcon = ResourceUtils.tintDrawable(backIcon, ResourceUtils.createColorStateList(ThemeColors.titleTextColor, ThemeColors.highlightColor));
        if (backIcon != null && backButton != null) {
            backButton.setBackground(backIcon);
        }
    }

    /**
     * The reset background is a ColorDrawable of buttonTextColor, tinted with a state list of
     * button and highlight colours when one can be created.
     */
    private void updateTheme() {
        applyHeaderTheme();
        Drawable resetBg = new ColorDrawable(ThemeColors.buttonTextColor);
        ColorStateList resetTint = ResourceUtils.createColorStateList(ThemeColors.buttonTextColor, ThemeColors.highlightColor);
        if (resetTint != null) {
            resetBg = ResourceUtils.tintDrawable(resetBg, resetTint);
        }
        if (resetBg != null && resetButton != null) {
            resetButton.setBackground(resetBg);
            resetButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    /**
     * Back finishes the activity directly, without checking a fragment back stack.
     */
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // onProgressChanged also runs for changes made from code. Any bar that is not the treble
        // bar is treated as bass.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == trebleSeekBar) {
                    trebleValue = progress;
                } else {
                    bassValue = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Both bars report through trebleCallback, which dismisses loading and then either
            // fetches the info again or shows a failure tip.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (device == null) return;

                showLoadingView(20000L);
                if (seekBar == trebleSeekBar) {
                    DeviceSettingAction.setTreble(device, trebleValue, trebleCallback);
                } else {
                    DeviceSettingAction.setBass(device, bassValue, trebleCallback);
                }
            }
        };
        trebleSeekBar.setOnSeekBarChangeListener(seekBarListener);
        bassSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Bass is set to 0 whether the treble call succeeds or fails, so one press always issues
        // both calls; the bass result goes to loadCallback, which dismisses the loading view.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (device == null) return;

                showLoadingView(20000L);
                DeviceSettingAction.setTreble(device, 0, new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        DeviceSettingAction.setBass(device, 0, loadCallback);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        DeviceSettingAction.setBass(device, 0, loadCallback);
                    }
                });
            }
        });

        // Fires on every change of the checked state, including changes made from code; the result
        // goes to globalSwitchCallback.
        globalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (device == null) return;

                showLoadingView(20000L);
                DeviceSettingAction.setEqSwitch(device, isChecked, globalSwitchCallback);
            }
        });

    }

    public void initUtils() {
        updateTheme();
    }

    private abstract class EqModelBase {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The device is read after the view is ready. bindSlots and initUtils run even without a
        // device, and each listener checks the device itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_eq_muzo, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }

        device = WAApplication.instance.currentDevice;

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    private ResponseCallback trebleCallback = new ResponseCallback() {
        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);

            dismissLoadingView();
            // Shows the content_Fail string in a tip dialog on the current activity.
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Fail"));
            return;
        }

        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);

            dismissLoadingView();
            DeviceSettingAction.getEqInfo(device, loadCallback);
        }
    };

    /**
     * Enable/Disable Equalizer
     */
    private ResponseCallback globalSwitchCallback = new ResponseCallback() {
        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);

            DeviceSettingAction.getEqInfo(device, loadCallback);
            return;
        }

        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);

            dismissLoadingView();
        }
    };

    /**
     * Load Equalizer info
     */
    private ResponseCallback loadCallback = new ResponseCallback() {
        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);

            dismissLoadingView();
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Fail"));
        }

        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);

            dismissLoadingView();
            if (data == null) return;

            ApiResponse resp = (ApiResponse) data;
            String body = resp.body;

            try {
                JSONObject jsonObject = new JSONObject(body);
                // All three keys must be present; for example, a body with EQEnable and Treble but
                // no Bass returns here. A body that is not valid JSON is logged and also returns.
                if (!jsonObject.has("EQEnable") || !jsonObject.has("Treble") || !jsonObject.has("Bass")) return;
                gson.fromJson(body, EqModelBase.class);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            throw null;
        }
    };

}
