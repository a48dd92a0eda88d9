/*
 * Shows the Veltabex settings page: a streaming-quality label computed from the player config and
 * user info, and an autoplay switch read from and written to the "Veltabex" stream service config.
 * The config is fetched under a loading view that both callback paths dismiss, with view changes
 * posted to the main thread through ThreadUtils2. Switch changes go out only when the user presses
 * the switch, and SettingsAutoplayCallback handles the reply. The streaming row opens
 * FragStreaming, which holds a reference back to this fragment.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.StreamServiceConfig;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexUserInfo;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.options.streaming.FragStreaming;

import app.veltabex.AuthUrlBuilder;
import app.veltabex.VeltabexPlayerConfig;
import app.pririlor.VeltabexHelper;
import config.AppConfig;
import app.resources3.ResourceUtils;
import lp.callback.StringResultCallback;
import app.playback.StreamServiceManager;
import p9.ThreadUtils2;
import v4.AppContext;

/**
 * Veltabex settings page. It shows the streaming quality and an autoplay switch backed by the service
 * config.
 */
public class FragVeltabexSettings extends FragVeltabexBase {

    private TextView titleView;
    private TextView streamingTitle;
    private View streamingItem;
    private TextView streamingValue = null;
    private Button backButton = null;
    private View dividingLine;
    private View autoplayContainer = null;
    /**
     * Package-private so SettingsAutoplayCallback can set it back when a change fails.
     */
    Switch autoplaySwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.requestLayout();
        // Returning true from consumeTouch keeps touches on the page from reaching views beneath
        // it.
        view.setOnTouchListener(FragVeltabexSettings::consumeTouch);
    }

    // Consumes every touch on the root view
    private static boolean consumeTouch(View consumeTouch, MotionEvent evt2) {
        return true;
    }

    @Override
    public void initView() {
        backButton = cview.findViewById(R.id.vback);
        titleView = cview.findViewById(R.id.vtitle);
        streamingItem = cview.findViewById(R.id.veltabex_settings_streaming_item);
        streamingTitle = cview.findViewById(R.id.veltabex_settings_streaming_title);
        streamingValue = cview.findViewById(R.id.veltabex_settings_streaming);
        dividingLine = cview.findViewById(R.id.veltabex_settings_dividing_line);
        autoplayContainer = cview.findViewById(R.id.veltabex_settings_autoplay_container);
        autoplaySwitch = cview.findViewById(R.id.veltabex_settings_autoplay);

        initPageView(cview);

        titleView.setText("Settings");
        streamingTitle.setText(ResourceUtils.getString("veltabex_Streaming"));

        // Called after every view is looked up, since both the label and the callbacks use these
        // fields.
        loadSettings();
    }

    private void loadSettings() {
        // The quality label comes from local config, so it is set before the asynchronous config
        // request starts.
        updateStreamingQualityText();
        showLoadingView();
        StreamServiceManager.INSTANCE.getStreamServiceConfig("Veltabex", new StringResultCallback() {

            // Used on the error path: it shows the controls but leaves the switch in its current
            // state.
            private void showControls() {
                dividingLine.setVisibility(View.VISIBLE);
                autoplayContainer.setVisibility(View.VISIBLE);
            }

            private void applyConfig(StreamServiceConfig config) {
                dividingLine.setVisibility(View.VISIBLE);
                autoplayContainer.setVisibility(View.VISIBLE);
                autoplaySwitch.setChecked(config.getPayload().getAutoplay());
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingView();

                // The controls are shown on error only when version 17 is supported; otherwise
                // their visibility is left as it was.
                if (VeltabexHelper.INSTANCE.isVersion17Supported())
                    ThreadUtils2.runOnMainThread(this::showControls);
            }

            @Override
            public void onSuccess(String s) {
                dismissLoadingView();

                StreamServiceConfig config = JsonUtils.fromJson(s, StreamServiceConfig.class);
                // An unparsable reply or a missing payload goes through onError, so the same
                // version check decides visibility.
                if (config == null || config.getPayload() == null) {
                    onError(new Exception(s));
                    return;
                }

                ThreadUtils2.runOnMainThread(() -> applyConfig(config));
            }
        });
    }

    private void onAutoplayToggled(CompoundButton compoundButton, boolean b) {
        // setChecked from applyConfig or from the error revert also fires this listener; the
        // isPressed check stops those calls from sending another config request.
        if (!compoundButton.isPressed()) return;

        showLoadingView();
        // The requested value is passed on so the callback can set the switch back to the opposite
        // value on failure.
        StreamServiceManager.INSTANCE.setStreamServiceConfig("Veltabex", b, new SettingsAutoplayCallback(this, b));
    }

    public void updateStreamingQualityText() {
        int streamingQuality = VeltabexPlayerConfig.getInstance().getStreamingQuality();
        VeltabexUserInfo userInfo = AuthUrlBuilder.getUserInfo();
        // Without user info, no cap is applied and the stored quality is shown as-is.
        if (userInfo != null) {
            if (!userInfo.isHiresPurchasesStreaming()) {
                // Users without hi-res streaming are capped at 2. For example, a stored 4 becomes
                // 2 and shows "CD". Values outside 1 to 4 leave the text unchanged.
                if (streamingQuality > 2) {
                    streamingQuality = 2;
                }
            }
        }
        if (streamingQuality == 4 || streamingQuality == 3) {
            streamingValue.setText(ResourceUtils.getString("HiRes"));
        } else if (streamingQuality == 2) {
            streamingValue.setText(ResourceUtils.getString("CD"));
        } else if (streamingQuality == 1) {
            streamingValue.setText(ResourceUtils.getString("MP3"));
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View parent) {
                if (AppConfig.showMusicSourceSpecialDialog)
                    dismissMusicSourceSpecialDialog();

                // Two different FragmentNavigator classes are used here, so both are fully
                // qualified. A parent fragment means this page sits in its back stack; otherwise
                // the top fragment of the activity is popped.
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                }
            }
        });

        streamingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragStreaming streaming = new FragStreaming();
                // Gives FragStreaming a reference to this settings fragment.
                streaming.setSettingsFragment(FragVeltabexSettings.this);

                FragVeltabexSettings fragVeltabexSettings = FragVeltabexSettings.this;
                if (fragVeltabexSettings.getParentFragment() != null) {
                    // Same parent-or-activity choice as the back button, so the streaming page
                    // opens in the container this page lives in.
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(fragVeltabexSettings.getParentFragment(), streaming, true);
                } else {
                    FragTabBackBase.replaceFrag(fragVeltabexSettings.getActivity(), R.id.vfrag, streaming, true);
                }
            }
        });

        FragVeltabexSettings b = this;
        // Registered here rather than in initView so the initial setChecked from loading is
        // filtered by isPressed, not by listener timing.
        autoplaySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> b.onAutoplayToggled(compoundButton, isChecked));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_veltabex_settings;
    }
}
