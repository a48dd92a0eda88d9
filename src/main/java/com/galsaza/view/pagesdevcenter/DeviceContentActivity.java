/*
 * Shows the preset slots of WAApplication's selected device. A tapped preset is played, or
 * returned as an alarm source when the screen was opened with the fromAlarm extra. Each resume
 * refreshes the device status through DeviceSettingAction, then asks PlaybackQueueHelper for the
 * preset list with a PresetCallback. That callback retries on failure using retryCount and posts a
 * PresetUpdateTask that ends in updatePresets. Separately, loadQueue reads the current playback
 * queue, or the Spotify album info, and passes its name and source to the adapter; MenuSlideModel
 * fragment-hide messages trigger the same reload.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.PresetAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ResponseParser;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.dlg.PresetKeyDialog;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.spotify.FragSpotifyInstructions;
import config.AppConfig;
import config.ThemeColors;
import presets.PresetItem;
import logging.Logger2;
import alarm.AlarmContextManager;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DeviceContentActivity extends LoadingActivity implements Observer {
    private Button backButton = null;
    private Button moreButton = null;

    private TextView titleView = null;

    private ListView listView = null;
    private PresetAdapter presetAdapter;
    RelativeLayout contentLayout;
    View headerView;
    private String listName;
    /**
     * Name of the playback queue requested in loadQueue.
     */
    private final String queueName = "CurrentQueue";
    /**
     * Created along with the activity, so posted work runs on the thread that created it.
     * PresetCallback also posts and cancels work on it, and onDestroy clears it.
     */
    Handler handler = new Handler();
    DeviceItem device = null;
    /**
     * Number of preset list queries since the last success or reset; loadPresets raises it and
     * PresetCallback compares it with its retry limit.
     */
    int retryCount = 0;
    /**
     * Read from the launching intent in onCreate; it decides which click listener setListeners
     * installs.
     */
    private boolean fromAlarm;

    private void loadQueue() {
        // When the device reports Spotify as its play medium or track source, the queue query is
        // skipped and the album info already held by the device is used.
        if (device != null && device.devInfoExt != null &&
                ("SPOTIFY".equalsIgnoreCase(device.devInfoExt.getDlnaPlayMedium())
                        || "SPOTIFY".equalsIgnoreCase(device.devInfoExt.getDlnaTrackSource()))) {
            final AlbumInfo albumInfo = device.devInfoExt.getAlbumInfo();
            if (albumInfo != null) {
                // Posted rather than called directly, so it runs after onCreate has finished and
                // initViews has created presetAdapter.
                handler.post(() -> showSpotifyAlbum(albumInfo));
            }
            return;
        }

        PlaybackQueueHelper.queryQueueContext(device, queueName, new PlaybackQueueHelper.QueueContextCallback() {
            @Override
            public void onSuccess(final String response) {
                if (StringUtils.isBlank(response)) return;

                Map<String, String> result = ResponseParser.parse(response, "ListName");
                String listName = result.get("ListName");
                // Only the part before the first underscore is kept, e.g. "Favorites_2" gives
                // "Favorites"; a name without underscores is kept whole.
                String[] parts = listName.split("_");
                DeviceContentActivity.this.listName = parts[0];
                presetAdapter.setKeyword(DeviceContentActivity.this.listName);

                result = ResponseParser.parse(response, "Source");
                String source = result.get("Source");
                presetAdapter.setSourceId(source);

                // The list redraw is posted to handler so it runs on the activity's thread rather
                // than on whichever thread delivers this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        presetAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
                Logger2.error("MUZO-UI", "queueName browseQueue onFailed  " + queueName + ", e: " + e.getMessage());
            }
        });
    }

    final void refreshDeviceStatus() {
        // A device with an IP is required; otherwise a failure tip is shown and nothing is
        // queried.
        if (device == null || StringUtils.isBlank(device.IP)) {
            WAApplication.instance.showDialogTip(this, true, ResourceUtils.getString("content_Fail"));
            return;
        }

        // The loading indicator stays up through loadPresets and is hidden by PresetCallback or by
        // the failure branch below.
        showLoading();
        DeviceSettingAction.refreshProperty(device, null, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onSuccess(String response, DeviceProperty result) {
                Logger2.error("Device-Setting", "get device status = " + response);
                // The fresh status is stored before loadPresets because updatePresets reads
                // devStatus.preset_key.
                device.devStatus = result;
                loadPresets(false);
            }

            @Override
            public void onFailure(Throwable e) {
                hideLoading();
                WAApplication.instance.showDialogTip(DeviceContentActivity.this, true, ResourceUtils.getString("content_Fail"));
            }
        });
    }

    private void showSpotifyAlbum(final AlbumInfo albumInfo) {
        // The album subid serves as the adapter keyword, with "SPOTIFY" as the source id.
        presetAdapter.setKeyword(albumInfo.subid);
        presetAdapter.setSourceId("SPOTIFY");
        presetAdapter.notifyDataSetChanged();
    }

    private void openSpotifyPresetHelp(View view) {
        Intent intent = new Intent(this, ContainerActivity.class);
        // ContainerActivity learns which fragment to show from the TAG_NEW_FRAGMENT extra, here
        // the Spotify instructions.
        intent.putExtra("TAG_NEW_FRAGMENT", FragSpotifyInstructions.class);
        startActivity(intent);
    }

    // Shows at most the device's preset key count, capped by the app limit
    final void updatePresets(boolean refresh, List presets) {
        int presetKey = device.devStatus.preset_key;
        int maxPresets = AppConfig.maxPresetCount;
        // Example: preset_key 10 with maxPresetCount 6 passes 6 to fillPresetList; preset_key 3
        // passes 3.
        List visiblePresets = PresetKeyDialog.fillPresetList(presets, presetKey > maxPresets ? maxPresets : presetKey);
        if (presetAdapter == null) {
            return;
        }
        presetAdapter.setItems(visiblePresets);
        // setSelection uses PresetAdapter.selectedIndex, which the play listener sets, so the last
        // played preset stays in view after a reload.
        listView.setAdapter(presetAdapter);
        presetAdapter.notifyDataSetChanged();
        listView.setSelection(PresetAdapter.selectedIndex);
    }

    @Override
    protected View getContentView() {
        return contentLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // device is taken before loadQueue, which reads it.
        device = WAApplication.instance.selectedDevice;
        setContentView(R.layout.act_dev_content);

        // Must be read before setListeners, which branches on it.
        fromAlarm = getIntent().getBooleanExtra("fromAlarm", false);

        // Registered here and removed in onDestroy, so MenuSlideModel stops calling update once
        // the activity is gone.
        MenuSlideModel.getInstance().addObserver(this);
        loadQueue();

        // initViews creates presetAdapter and the views, so it must precede setListeners and
        // initUi.
        initViews();
        setListeners();
        initUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // Drops pending retries, delayed preset reloads and queued list updates so none of
            // them run after destruction.
            this.handler.removeCallbacksAndMessages(null);
        }
        MenuSlideModel.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts with a fresh retry budget before refreshing the device status.
        retryCount = 0;
        refreshDeviceStatus();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            // Only a fragment-hide message triggers a queue reload, and only once the adapter
            // exists.
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (presetAdapter != null) {
                    loadQueue();
                }
            }
        }
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceContentActivity.this.finish();
            }
        });

        // In alarm mode a tap selects the preset as alarm content instead of playing it.
        if (fromAlarm) {
            presetAdapter.setClickListener(new PresetAdapter.PresetClickListener() {
                @Override
                public void onItemClick(int position, PresetItem presetItem) {
                    // A preset without a name cannot be chosen; a tip asks for valid music and the
                    // screen stays open.
                    if (TextUtils.isEmpty(presetItem.name)) {
                        String content = ResourceUtils.getString("alarm_Content_is_empty__please_choose_a_valid_music");
                        WAApplication.instance.showDialogTip(DeviceContentActivity.this, true, content);
                        return;
                    }

                    AlarmContextItem item = new AlarmContextItem("PresetSongs", "");
                    item.setName(presetItem.name);
                    // Preset indexes are 1-based: list position 0 becomes preset 1.
                    item.setPresetIndex(position + 1);
                    // The choice is announced through AlarmContextManager before the screen
                    // closes.
                    AlarmContextManager.getInstance().notifyContextChanged(item);
                    DeviceContentActivity.this.finish();
                }
            });
        } else {
            if (presetAdapter == null) return;

            presetAdapter.setClickListener(new PresetAdapter.PresetClickListener() {
                @Override
                public void onItemClick(int position, PresetItem presetItem) {
                    // Items without a source are ignored.
                    if (presetItem == null || TextUtils.isEmpty(presetItem.source)) {
                        return;
                    }

                    // The device plays preset position + 1. The position is remembered for
                    // updatePresets' scroll target, and the list reloads 200 ms later.
                    DeviceSettingAction.startPlayPreset(device, position + 1, presetItem.source);
                    PresetAdapter.selectedIndex = position;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPresets(true);
                        }
                    }, 200);
                }
            });
        }
    }

    public void loadPresets(final boolean refresh) {
        // The counter is raised before the query, so the first attempt after a reset runs with 1
        // when PresetCallback checks its limit of 8.
        retryCount++;
        PresetCallback callback = new PresetCallback(this, refresh);
        PlaybackQueueHelper.queryQueueList(this.device, callback);
    }

    private void applyTheme() {
        // The default and green themes color the header and title and set a window background,
        // either solid or an image depending on config. Other themes use dialog colors and tint
        // the content layout.
        if (AppConfig.isDefaultTheme || AppConfig.isGreenTheme) {
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.toolbarColor);
            }
            if (titleView != null) {
                titleView.setTextColor(ThemeColors.surfaceColor);
            }
            Drawable background;
            if (AppConfig.useSolidBackground) {
                background = new ColorDrawable(ThemeColors.backgroundColor);
            } else {
                background = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (background != null) {
                getWindow().setBackgroundDrawable(background);
            }
        } else {
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
            }
            if (titleView != null) {
                titleView.setTextColor(ThemeColors.dialogTextColor);
            }
            if (contentLayout != null) {
                contentLayout.setBackgroundColor(ThemeColors.overlayColor);
            }
        }

        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        // The back icon is tinted with a two-color state list in every theme.
        ColorStateList stateList = ResourceUtils.createStateList(ThemeColors.listTextColor, ThemeColors.listDividerColor);
        drawable = ResourceUtils.tintDrawable(drawable, stateList);
        if (drawable != null && backButton != null) {
            backButton.setBackground(drawable);
        }
        // The tablet layout pins the back container to the left edge and places the title just
        // right of it, both centered vertically.
        if (AppConfig.useTabletLayout) {
            View container = headerView.findViewById(R.id.rl_back);
            if (container != null) {
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                containerParams.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_5);
                container.setLayoutParams(containerParams);
            }

            View title = headerView.findViewById(R.id.vtitle);
            if (title != null) {
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                titleParams.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                title.setLayoutParams(titleParams);
            }
        }
    }

    private void setupHeader() {
        applyTheme();
        // The upper-cased text here replaces the plain title set in initViews.
        titleView.setText(ResourceUtils.getString("devicelist_Preset_Content").toUpperCase());
        // For the default and green themes the content layout also gets the named global
        // background, on top of the window background set in applyTheme.
        if (contentLayout != null && (AppConfig.isDefaultTheme || AppConfig.isGreenTheme)) {
            Drawable background = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "global_backgound");
            contentLayout.setBackgroundDrawable(background);
        }
    }

    public void initUi() {
        this.setupHeader();
    }

    public void initViews() {
        contentLayout = findViewById(R.id.vcontent);
        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);
        titleView = (TextView) findViewById(R.id.vtitle);
        listView = (ListView) findViewById(R.id.vlist);

        // INVISIBLE hides the more button but keeps its layout space.
        moreButton.setVisibility(View.INVISIBLE);

        titleView.setText(ResourceUtils.getString("devicelist_Preset_Content"));
        presetAdapter = new PresetAdapter(getApplicationContext());

        // When enabled, a dotted divider and a clickable help text are added as list footers in
        // that order, so the divider sits above the text.
        if (AppConfig.showSpotifyPresetHelp) {
            float y;
            float x;
            TextView txtSpotifyPresetHelp = new TextView(this);
            y = getResources().getDimension(R.dimen.width_50);
            x = getResources().getDimension(R.dimen.width_360);
            // Dimensions are resolved in pixels and truncated to int.
            txtSpotifyPresetHelp.setHeight((int) y);
            txtSpotifyPresetHelp.setWidth((int) x);
            txtSpotifyPresetHelp.setGravity(Gravity.CENTER);

            // Uses a fixed English text when no localized string is configured.
            if (!AppConfig.hasLocalizedSpotifyHelp) {
                txtSpotifyPresetHelp.setText("How to preset Spotify?");
            } else {
                txtSpotifyPresetHelp.setText(ResourceUtils.getString("spotify_How_to_preset_Spotify"));
            }

            txtSpotifyPresetHelp.setTextSize(16);
            txtSpotifyPresetHelp.setTextColor(ThemeColors.accentColor);
            txtSpotifyPresetHelp.setOnClickListener(v -> DeviceContentActivity.this.openSpotifyPresetHelp(v));

            ImageView imgDividerLine = new ImageView(this);
            imgDividerLine.setMaxHeight(1);
            x = this.getResources().getDimension(R.dimen.width_360);
            imgDividerLine.setMinimumWidth((int) x);
            imgDividerLine.setImageResource(R.drawable.icon_seperator_dot_line);
            listView.addFooterView(imgDividerLine);
            listView.addFooterView(txtSpotifyPresetHelp);
            // Footer dividers are off, so only the dotted image separates the help text from the
            // list.
            listView.setFooterDividersEnabled(false);
        }
    }
}
