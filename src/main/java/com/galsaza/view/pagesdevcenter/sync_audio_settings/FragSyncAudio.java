/*
 * Shows the sync audio menu inside the vfrag_sync_audio container. onCreateView inflates the
 * tablet or phone layout once and keeps it in cview, then runs initView, bindSlots and initUtils
 * in that order, because the listener and theme steps use the views that initView looks up. The
 * auto and manual buttons stack FragAutoSync or FragManualSync into the same container. Reset
 * sends an extra delay of 0 to the selected device through SetupFailureCallback, and back finishes
 * the hosting activity.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.custom_view.TitleTextView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;
import app.setup.ViewAdapter;
import config.ThemeColors;

public class FragSyncAudio extends FragBaseSyncAudio implements ViewAdapter {

    private final String tag = "FragSyncAudio_TAG";
    private View headerView;
    private Button backButton;
    private TitleTextView titleView;
    private TextView tipText;
    private TextView descriptionText;
    private Button autoSyncButton;
    private Button manualSyncButton;
    private TextView resetText;

    public FragSyncAudio() {
    }

    /**
     * Fills the title, tip, description and reset label from string resources; the two button
     * labels are upper-cased after lookup, so the case of the resource text never reaches the
     * buttons.
     */
    private void applyTexts() {
        titleView.setText(ResourceUtils.getString("devicelist_Sync_Audio"));
        tipText.setText(ResourceUtils.getString("devicelist_Keep_your_sound_in_sync"));
        descriptionText.setText(ResourceUtils.getString("devicelist_We_can_automatically_sync_your_speaker_s_timing_or_you_can_adjust_it_manually_on_your_own_"));
        String autoSyncLabel = ResourceUtils.getString("devicelist_AUTO_SYNC").toUpperCase();
        autoSyncButton.setText(autoSyncLabel);
        String manualSyncLabel = ResourceUtils.getString("devicelist_MANUAL_SYNC").toUpperCase();
        manualSyncButton.setText(manualSyncLabel);
        resetText.setText(ResourceUtils.getString("devicelist_Reset_to_Default"));
    }

    /**
     * Closes the whole activity instead of popping a fragment, since SyncAudioActivity adds this
     * menu as the first fragment in the container.
     */
    private void onBackClicked(View btn) {
        getActivity().finish();
    }

    /**
     * Both sync buttons use the container id that SyncAudioActivity inspects on back, so whichever
     * fragment ends up on top there decides what the back key does.
     */
    private void onAutoSyncClicked(View btn) {
        FragAutoSync nextFrag = new FragAutoSync();
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag_sync_audio, nextFrag, true);
    }

    private void onManualSyncClicked(View btn) {
        FragManualSync nextFrag = new FragManualSync();
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag_sync_audio, nextFrag, true);
    }

    /**
     * Writes an extra sync delay of 0 for the globally selected device; only a failure gives
     * visible feedback, through the tip shown by SetupFailureCallback.
     */
    private void onResetClicked(View btn) {
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        int zeroOffset = 0;
        SetupFailureCallback completionHandler = new SetupFailureCallback(this);
        DeviceSettingAction.setSyncPlayExtraDelay(currentDevice, zeroOffset, completionHandler);
    }

    /**
     * Only headerView is null-checked and the other views are used directly, so this must run
     * after initView has found them.
     */
    private void updateTheme() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
        tipText.setTextColor(ThemeColors.titleTextColor);
        descriptionText.setTextColor(ThemeColors.titleTextColor);
        autoSyncButton.setBackgroundResource(R.drawable.selector_auto_sync);
        autoSyncButton.setTextColor(ThemeColors.titleTextColor);
        manualSyncButton.setBackgroundResource(R.drawable.selector_manual_sync);
        // Manual sync text and the reset label get state-dependent colour lists built from two
        // theme colours each, while auto sync uses one fixed colour.
        ColorStateList manualSyncTextColors = ResourceUtils.getColorStateList(ThemeColors.progressColor, ThemeColors.selectedTextColor);
        manualSyncButton.setTextColor(manualSyncTextColors);
        ColorStateList resetTextColors = ResourceUtils.getColorStateList(ThemeColors.progressColor, ThemeColors.selectedBorderColor);
        resetText.setTextColor(resetTextColors);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(view -> onBackClicked(view));
        autoSyncButton.setOnClickListener(view -> onAutoSyncClicked(view));
        manualSyncButton.setOnClickListener(view -> onManualSyncClicked(view));
        resetText.setOnClickListener(view -> onResetClicked(view));
    }

    @Override
    public View getAdaptRootView() {
        // Null before the layout is inflated, otherwise the sync_audio_content child of the cached
        // layout.
        View rootView = cview != null ? cview.findViewById(R.id.sync_audio_content) : null;
        return rootView;
    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        backButton = headerView.findViewById(R.id.vback);
        titleView = headerView.findViewById(R.id.vtitle);
        tipText = cview.findViewById(R.id.sync_audio_tip);
        descriptionText = cview.findViewById(R.id.sync_audio_des);
        autoSyncButton = cview.findViewById(R.id.sync_audio_btn1);
        manualSyncButton = cview.findViewById(R.id.sync_audio_btn2);
        resetText = cview.findViewById(R.id.sync_reset_tv);
        applyTexts();
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (autoSyncButton != null) {
            autoSyncButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is reused when the view is created again, for example after
        // returning from a stacked fragment, but initView, bindSlots and initUtils still rerun
        // each time, so lookups, listeners and theme are reapplied to the same views.
        if (cview == null) {
            int layoutId = TabletUtils.isSupported()
                    ? R.layout.frag_sync_audio_tablet
                    : R.layout.frag_sync_audio;
            cview = inflater.inflate(layoutId, null);
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
