/*
 * Shows the selected device's preset slots in a RecyclerView. From here the user can play a
 * preset, or in alarm mode pick one as alarm content; in edit mode the user can reorder slots by
 * dragging and delete them. onResume starts the data path: refreshDeviceStatus reloads the device
 * property, and fetchPresets queries the preset list with a KeyMappingCallback. That callback
 * posts an ApplyPresetsRunnable, which calls applyPresetList to rebuild presetList and feed the
 * adapter. In parallel, loadCurrentQueue finds the playing source and title so the adapter can
 * mark the active preset, and it runs again whenever MenuSlideModel reports a play queue change.
 * The handler, presetList, retryCount, pendingPresetIndex and PresetAdapter2.lastPosition are
 * shared between these steps.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.PresetAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ClickableSpanHelper;
import com.galsaza.utils.ResponseParser;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.dlg.PresetKeyDialog;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.SourceTypeChecker;
import com.galsaza.view.pagesmsccontent.spotify.FragSpotifyInstructions;

import presets.PresetItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import app.statusbar.StatusBarUtils;
import app.thread.MainHandler;
import app.playlist3.PlayMusicListFactory;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import callback.ResultCallback;
import alarm.AlarmContextManager;

public class DeviceMuzo2PresetContentActivity extends LoadingActivity implements Observer {


    /**
     * Created while the activity is constructed, so it posts to the main thread.
     * KeyMappingCallback, the adapter and the retry logic share it, and
     * removeCallbacksAndMessages(null) on it drops every pending post at once, including a delayed
     * fetchPresets or retry.
     */
    Handler handler = new Handler();

    private Button backButton = null;

    private Button moreButton = null;

    private TextView titleView = null;

    /**
     * Raw list of PresetItem that applyPresetList rebuilds. onMove reorders it in place, and the
     * same list object is given to the adapter and, after a drag, to saveKeyMapping.
     */
    private List presetList;


    /**
     * Scroll-x at which a swiped row rests so that its delete area shows; clearView clamps a row's
     * scrollX back into 0..maxSwipeWidth.
     */
    private int maxSwipeWidth = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_100);

    // 上一次的拖拽状态
    private int dragState = ItemTouchHelper.ACTION_STATE_IDLE;

    private RecyclerView presetRecycler = null;


    DeviceItem deviceItem = null;
    private ItemTouchHelper itemTouchHelper;
    private PresetAdapter2 presetAdapter;
    private String currentListName;
    RelativeLayout contentLayout;
    View headerView;
    TextView label1View;
    TextView label2View;
    TextView label3View;
    private TextView deviceNameView;


    /**
     * Builds the drag and swipe behaviour but does not attach it; the edit button attaches it to
     * presetRecycler when edit mode is entered and detaches it when edit mode ends.
     */
    private void setupItemTouch() {
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // After a gesture settles, a row scrolled past maxSwipeWidth is pulled back to it,
                // and a row scrolled right of zero is reset to 0.
                if (viewHolder.itemView.getScrollX() > maxSwipeWidth) {
                    viewHolder.itemView.scrollTo(maxSwipeWidth, 0);
                } else if (viewHolder.itemView.getScrollX() < 0) {
                    viewHolder.itemView.scrollTo(0, 0);
                }
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition(); //得到拖动ViewHolder的position
                int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
                PresetItem item = (PresetItem) presetList.get(fromPosition);
                // An empty slot (blank name and blank or null imageUrl) is never moved;
                // returning true here leaves presetList unchanged.
                if (item.name.trim().length() == 0 && (item.imageUrl == null || item.imageUrl.trim().length() == 0)) {
                    return true;
                }
                // Moves the item one step at a time so that the rows in between shift by one. For
                // example, from 1 to 3 swaps (1,2) then (2,3): the dragged item ends at 3 and the
                // old items at 2 and 3 move to 1 and 2.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(presetList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(presetList, i, i - 1);
                    }
                }
                // Only the adapter is updated here; the device is written once, when the drag ends
                // in onSelectedChanged.
                presetAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }


            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            // These fields belong to the single callback instance, so they are shared by every
            // row; they hold the gesture state of whichever row is being swiped.
            private boolean swipeStarted;
            private int savedScrollX;
            private int savedSwipeScrollX;
            private float savedSwipeOffset;

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // 上下拖动排序，向左滑动显示删除
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // Swipes go left only, which opens the delete area on the right.
                int swipeFlags = ItemTouchHelper.LEFT;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {


                try {
                    // Empty slots are neither moved nor scrolled. The catch covers lookups that
                    // fail, such as get(-1) when the holder has no adapter position during layout.
                    PresetItem item = (PresetItem) presetList.get(viewHolder.getAdapterPosition());
                    if (item.name.trim().length() == 0 && (item.imageUrl == null || item.imageUrl.trim().length() == 0)) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }


                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // A dX of 0 marks the start of a gesture. The row's current scrollX becomes the
                // base, so a row that is already open continues from its open offset.
                if (dX == 0) {
                    savedScrollX = viewHolder.itemView.getScrollX(); // 获取item滑动的距离
                    swipeStarted = true;
                }


                if (isCurrentlyActive) { // 判定是否手指一直处于长按操作状态
                    // While the finger is down, scroll = base - dX. A left swipe has negative dX:
                    // base 0 and dX -60 gives scrollTo(60).
                    viewHolder.itemView.scrollTo(savedScrollX + (int) -dX, 0);

                } else {
                    // On the first frame after release, the scroll and dX are captured once; these
                    // scale the return animation below.
                    if (swipeStarted) {
                        swipeStarted = false;
                        savedSwipeScrollX = viewHolder.itemView.getScrollX();
                        savedSwipeOffset = dX;
                    }

                    if (viewHolder.itemView.getScrollX() >= 80) {  // 滑动超过这个距离时停在删除位置
                        // Max against maxSwipeWidth means a row released at 80 or more rests at
                        // least fully open; clearView later trims any overshoot back to
                        // maxSwipeWidth.
                        viewHolder.itemView.scrollTo(Math.max(savedScrollX + (int) -dX, maxSwipeWidth), 0);

                        // Any later touch on the open row scrolls it closed. Returning false lets
                        // the touch still reach the row's other handlers.
                        viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                viewHolder.itemView.scrollTo(0, 0);
                                return false;
                            }
                        });
                    } else {
                        // Below the threshold the row closes in step with the settle animation.
                        // With 60 px captured at dX -60, dX -30 gives 30 and dX 0 gives 0.
                        viewHolder.itemView.scrollTo((int) ((savedSwipeScrollX * dX) / savedSwipeOffset), 0);
                    }
                }
            }

            @Override
            public float getSwipeEscapeVelocity(float defaultValue) {
                return Integer.MAX_VALUE; // 防止总是惯性滑动
            }

            @Override
            public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
                return Integer.MAX_VALUE; // 防止总是惯性滑动
            }


            // 选中不同的item 状态变化
            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Swipe gestures end with dragState SWIPE, so they never save; only a finished
                // reorder does.
                if (dragState == ItemTouchHelper.ACTION_STATE_DRAG && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    // 拖拽状态结束，保存新的顺序
                    saveKeyMapping(presetList);
                    // 更新数据
                    presetAdapter.notifyDataSetChanged();

                }

                dragState = actionState;

            }
        };

        // Detached from presetRecycler until edit mode is entered in the new layout.
        itemTouchHelper = new ItemTouchHelper(callback);
    }

    /**
     * Queue name given to queryQueueContext; it also appears in the failure log.
     */
    final private String queueName = "CurrentQueue";
    /**
     * Read from the intent in onCreate before initViews and setupListeners, both of which branch
     * on it: alarm mode hides the edit button, and a click returns the preset as alarm content.
     */
    private boolean fromAlarm;

    /**
     * Finds what is playing so the adapter can highlight the matching preset. If the play medium
     * or track source equals "SPOTIFY", ignoring case, the album info is used directly. Otherwise
     * the device's queue context is queried and parsed.
     */
    private void loadCurrentQueue() {

        if (deviceItem != null && deviceItem.devInfoExt != null && ("SPOTIFY".equalsIgnoreCase(deviceItem.devInfoExt.getDlnaPlayMedium()) || "SPOTIFY".equalsIgnoreCase(deviceItem.devInfoExt.getDlnaTrackSource()))) {
            AlbumInfo albumInfo = deviceItem.devInfoExt.getAlbumInfo();
            if (albumInfo != null) {
                // Posting defers playSpotifyAlbum until onCreate has finished; loadCurrentQueue is
                // called before initViews creates presetAdapter.
                handler.post(() -> playSpotifyAlbum(albumInfo));
            }
            return;
        }

        PlaybackQueueHelper.queryQueueContext(deviceItem, queueName, new PlaybackQueueHelper.QueueContextCallback() {
            @Override
            public void onSuccess(String ctx) {
                // A blank context means there is no queue to match, so the highlight is left as it
                // is.
                if (StringUtils.isBlank(ctx)) {
                    return;
                }

                Map parsed = ResponseParser.parseField(ctx, "ListName");
                String listName = (String) parsed.get("ListName");
                parsed = ResponseParser.parseField(ctx, "Source");
                String sourceName = (String) parsed.get("Source");
                // Only the part before the first underscore is kept as the current title: for
                // example "Jazz_3" becomes "Jazz".
                String[] split = listName.split("_");
                currentListName = split[0];
                presetAdapter.setCurrentSource(sourceName);
                presetAdapter.setCurrentTitle(currentListName);

                // The redraw is posted to the handler so that it runs on the main thread, whatever
                // thread delivers this callback.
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
                Logger2.e("MUZO-UI", "queueName browseQueue onFailed  " + queueName + ", e: " + e.getMessage());
            }

        });
    }

    /**
     * Counts fetch attempts. fetchPresets increments it, onResume and a successful fetch reset it,
     * and KeyMappingCallback stops retrying once it reaches 8.
     */
    int retryCount = 0;

    /**
     * Needs a device with a non-blank IP, otherwise only a failure tip is shown. The loading shown
     * here is hidden either on property failure or later by KeyMappingCallback, not in onSuccess.
     */
    final void refreshDeviceStatus() {
        if (deviceItem == null || StringUtils.isBlank(deviceItem.IP)) {
            WAApplication.instance.showDialogTip(this, true, ResourceUtils.getString("content_Fail"));
            return;
        }

        showLoading();

        DeviceSettingAction.refreshProperty(deviceItem, null, new DeviceSettingAction.PropertyCallback() {
            @Override
            public void onFailure(Throwable error) {
                hideLoading();
                WAApplication.instance.showDialogTip(DeviceMuzo2PresetContentActivity.this, true, ResourceUtils.getString("content_Fail"));
            }

            @Override
            public void onSuccess(String ret, DeviceProperty devStatus) {
                Logger2.e("Device-Setting", "get device status = " + ret);
                // Stored before fetchPresets because applyPresetList reads devStatus.preset_key to
                // size the list.
                deviceItem.devStatus = devStatus;
                fetchPresets(false);
            }
        });
    }

    private boolean editMode;
    private RelativeLayout deleteLayout;
    private ImageView deleteIcon;
    /**
     * The adapter's selectedPosition saved when a preset is tapped, so that the previously
     * highlighted row can be redrawn; -1 means there is nothing to redraw.
     */
    private int pendingPresetIndex = -1;

    /**
     * Used by the delete icon: it leaves edit mode, has the adapter delete the selected presets,
     * and restores the Edit label.
     */
    private void hideDeleteLayout(View view) {
        // 批量删除逻辑
        editMode = false;
        presetAdapter.setEditMode(false);
        presetAdapter.deleteSelectedPresets();


        moreButton.setText(ResourceUtils.getString("mymusic_Edit"));
        deleteLayout.setVisibility(View.GONE);
    }

    /**
     * Marks the album's subid under source SPOTIFY as current, then redraws just the previous and
     * the last tapped rows instead of the whole list.
     */
    private void playSpotifyAlbum(AlbumInfo albumInfo) {

        presetAdapter.setCurrentTitle(albumInfo.subid);
        presetAdapter.setCurrentSource("SPOTIFY");
        if (pendingPresetIndex != -1) {
            presetAdapter.refreshPreset(pendingPresetIndex);
        }
        presetAdapter.refreshPreset(PresetAdapter2.lastPosition);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceItem = WAApplication.instance.selectedDevice;
        // Without a selected device the page has nothing to show, so it closes before any layout
        // is set.
        if (deviceItem == null) {
            finish();
            return;
        }

        if (AppConfig.newPresetLayout) {
            setContentView(R.layout.act_dev_content_muzo2_new);
        } else {
            setContentView(R.layout.act_dev_content_muzo2);
        }
        StatusBarUtils.setupStatusBar(this);
        fromAlarm = getIntent().getBooleanExtra("fromAlarm", false);
        // Registered here and removed in onDestroy; update() reloads the current queue on play
        // queue changes.
        MenuSlideModel.getInstance().addObserver(this);
        loadCurrentQueue();
        // initViews must run before setupListeners, because the listeners use presetAdapter and
        // the views bound there.
        initViews();
        setupListeners();
        setupWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending fetch, retry and redraw posts so that none runs after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        MenuSlideModel.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainHandler.INSTANCE.log("Preset Content");
        // Each return to the foreground starts a fresh reload with a full retry budget.
        retryCount = 0;
        refreshDeviceStatus();
    }

    /**
     * Caps the slot count at the smaller of the device's preset_key and AppConfig.maxPresetCount;
     * for example 10 and 6 gives 6. presetList is rebuilt even when the adapter is missing.
     * afterChanged false rebinds the whole list, while true (after a preset was played) only
     * redraws the previous and newly tapped rows.
     */
    final void applyPresetList(boolean afterChanged, List newList) {

        int presetKey = deviceItem.devStatus.preset_key;
        int max_preset = presetKey > AppConfig.maxPresetCount ? AppConfig.maxPresetCount : presetKey;
        presetList = PresetKeyDialog.fillPresetList(newList, max_preset);

        if (presetAdapter == null) {
            return;
        }

        if (!afterChanged) {

            presetAdapter.setPresets(presetList);
            presetRecycler.setAdapter(presetAdapter);
            presetAdapter.notifyDataSetChanged();
        } else {

            int prev = pendingPresetIndex;
            if (prev != -1) {
                presetAdapter.refreshPreset(prev);
            }
            presetAdapter.refreshPreset(PresetAdapter2.lastPosition);
        }
    }

    /**
     * Writes the reordered list to the device through the DeviceService for its uuid. It does
     * nothing when no service exists, and the result is only logged, with no UI update on failure.
     */
    private void saveKeyMapping(List mapping) {

        DeviceService dlnaHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid);
        if (dlnaHelper == null) {
            return;
        }


        dlnaHelper.setKeyMapping(mapping, new ResultCallback<Map>() {

            @Override
            public void onSuccess(Map info) {
                Logger2.e("ZentaliaPRESET", "setKeyMapping success");
            }

            @Override
            public void onFailure(Throwable error) {
                Logger2.e("ZentaliaPRESET", "setKeyMapping error:" + error);
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reacts only to TYPE_PLAYQUEUE_CHANGED, and only once the adapter exists.
        if (arg instanceof MessageMenuObject && ((MessageMenuObject) arg).getType() == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
            if (presetAdapter != null) {
                Logger2.e("MUZO-UI", "收到播放更新通知 重新获取CurrentQueue");
                loadCurrentQueue();
            }
        }
    }

    private void applyThemeColors() {
        // Without the custom theme, dialog and overlay colours are used; with it, toolbar colours
        // and a window background from either a colour or a drawable are used.
        if (!AppConfig.customThemeEnabled) {
            //主题背景
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
            }
            if (titleView != null) {
                titleView.setTextColor(ThemeColors.dialogTextColor);
            }
            if (contentLayout != null) {
                contentLayout.setBackgroundColor(ThemeColors.overlayColor);
            }
        } else {
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.toolbarColor);
            }
            if (titleView != null) {
                titleView.setTextColor(ThemeColors.surfaceColor);
            }
            Drawable drawable;
            if (AppConfig.useColorBackground) {
                drawable = new ColorDrawable(ThemeColors.backgroundColor);
            } else {
                drawable = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (drawable != null) {
                getWindow().setBackgroundDrawable(drawable);
            }
        }

        // 返回按钮图标
        Drawable buttonIcon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        // Tints the back icon with a two-colour state list built from the list text and divider
        // colours.
        buttonIcon = ResourceUtils.tintDrawable(buttonIcon, ResourceUtils.createColorStateList(ThemeColors.listTextColor, ThemeColors.listDividerColor));
        if (buttonIcon != null && backButton != null) {
            backButton.setBackground(buttonIcon);
        }

        // Lays out the back area at the left edge with a width_5 margin, and places the title to
        // its right with a width_10 margin.
        if (AppConfig.backButtonLayout) {
            View backLay = headerView.findViewById(R.id.rl_back);
            if (backLay != null) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                param.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_5);
                backLay.setLayoutParams(param);
            }
            View titleLay = headerView.findViewById(R.id.vtitle);
            if (titleLay != null) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                param.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                param.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                titleLay.setLayoutParams(param);
            }
        }


    }

    private void applyTitleTheme() {
        applyThemeColors();
        // This runs from setupWindow after initViews, so it replaces the title text set there.
        if (fromAlarm) {
            titleView.setText(ResourceUtils.getString("alarm_Preset_Content"));
        } else {
            titleView.setText(ResourceUtils.getString("devicelist_Preset_Content"));
        }
        // Only the custom theme takes the fixed background; otherwise the overlay colour set by
        // applyThemeColors stays.
        if (contentLayout != null && AppConfig.customThemeEnabled) {
            contentLayout.setBackgroundDrawable(ResourceUtils.getBackgroundDrawable(WAApplication.instance, 0, "global_backgound"));
        }
    }

    public void setupListeners() {

        // ✅ 返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // 结束当前Activity，返回上一页
            }
        });
        // In alarm mode only the back button and preset click are wired; the edit and delete
        // listeners below are not set.
        if (fromAlarm) {
            presetAdapter.setPresetClickListener(new PresetAdapter2.OnPresetClickListener() {
                @Override
                public void onPresetClick(int index, PresetItem item) {
                    // An empty slot cannot be chosen as alarm content; a tip is shown instead.
                    if (TextUtils.isEmpty(item.name)) {
                        String msg4 = ResourceUtils.getString("alarm_Content_is_empty__please_choose_a_valid_music");
                        WAApplication.instance.showDialogTip(DeviceMuzo2PresetContentActivity.this, true, msg4);
                    } else {
                        if (SourceTypeChecker.INSTANCE.isPandoraSupported(deviceItem, item.source)) {
                            String Preset_content_expired = ResourceUtils.getString("NewPreset_Your____preset_is_expired_after_the____upgrade__Please_preset_it_again__");
                            // The source's display name is passed for both format arguments.
                            Preset_content_expired = String.format(Preset_content_expired, PlayMusicListFactory.INSTANCE.getDisplaySourceName(item.source), PlayMusicListFactory.INSTANCE.getDisplaySourceName(item.source));
                            ToastUtils2.show(Preset_content_expired);
                        } else {
                            AlarmContextItem alarmContext = new AlarmContextItem("PresetSongs", "");
                            alarmContext.setName(item.name);
                            // Preset indexes sent out are 1-based, so the first row (index 0) is
                            // preset 1.
                            alarmContext.setPresetIndex(index + 1);
                            AlarmContextManager.getInstance().notifyContextChanged(alarmContext);
                            finish();
                        }
                    }
                }
            });

        } else {
            if (presetAdapter == null) {
                return;
            }
            presetAdapter.setPresetClickListener(new PresetAdapter2.OnPresetClickListener() {
                @Override
                public void onPresetClick(int index, PresetItem item) {
                    // Checks run in this order: a missing item or source, an empty slot, an
                    // expired source, a source that is not supported (logged out), and only then
                    // playback.
                    if (item == null || TextUtils.isEmpty(item.source)) {
                        return;
                    }

                    if (item.name.trim().isEmpty() && (item.imageUrl == null || item.imageUrl.trim().isEmpty())) {
                        return;
                    }

                    if (SourceTypeChecker.INSTANCE.isPandoraSupported(deviceItem, item.source)) {
                        String Preset_content_expired = ResourceUtils.getString("NewPreset_Your____preset_is_expired_after_the____upgrade__Please_preset_it_again__");
                        Preset_content_expired = String.format(Preset_content_expired, PlayMusicListFactory.INSTANCE.getDisplaySourceName(item.source), PlayMusicListFactory.INSTANCE.getDisplaySourceName(item.source));
                        ToastUtils2.show(Preset_content_expired);
                        return;
                    }

                    if (!SourceTypeChecker.INSTANCE.isSupportedSource(item.source)) {
                        String preset_account_logged_out = ResourceUtils.getString("NewPreset_Your____account_has_been_logged_out_on_your_device_");
                        preset_account_logged_out = String.format(preset_account_logged_out, PlayMusicListFactory.INSTANCE.getDisplaySourceName(item.source));
                        ToastUtils2.show(preset_account_logged_out);
                        return;
                    }

                    // Playback uses the 1-based preset number. The old highlight is saved in
                    // pendingPresetIndex and the tapped row in lastPosition, and 200 ms later the
                    // list is refetched with afterChanged true so that just those two rows redraw.
                    DeviceSettingAction.startPlayPreset(deviceItem, index + 1, item.source);
                    pendingPresetIndex = PresetAdapter2.selectedPosition;
                    PresetAdapter2.lastPosition = index;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchPresets(true);
                        }
                    }, 200);

                }
            });


            // ✅ 编辑按钮点击事件
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editMode = !editMode;
                    // Dragging is only available in the new layout; the grid layout toggles
                    // selection for delete but not reordering.
                    if (AppConfig.newPresetLayout) {
                        if (editMode) {
                            itemTouchHelper.attachToRecyclerView(presetRecycler);
                        } else {
                            itemTouchHelper.attachToRecyclerView(null);
                        }
                    }

                    presetAdapter.setEditMode(editMode);
                    presetAdapter.clearSelection();
                    presetAdapter.notifyDataSetChanged();

                    // The button label and delete bar visibility are posted so that they change
                    // after the adapter's redraw request.
                    handler.post(() -> {
                        if (!editMode) {
                            moreButton.setText(ResourceUtils.getString("mymusic_Edit"));
                            deleteLayout.setVisibility(View.GONE);
                        } else {
                            moreButton.setText(ResourceUtils.getString("mymusic_Done"));
                            deleteLayout.setVisibility(View.VISIBLE);
                        }
                    });

                }
            });

            deleteIcon.setOnClickListener(view -> hideDeleteLayout(view));


            if (AppConfig.newPresetLayout) {
                // In the new layout the adapter's header opens the instructions page unless
                // hideSpotifyHelp is set.
                presetAdapter.setHeaderListener(new PresetAdapter2.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick() {
                        Context context = DeviceMuzo2PresetContentActivity.this;
                        if (context == null) return;

                        if (!AppConfig.hideSpotifyHelp) {
                            Intent intent = new Intent(DeviceMuzo2PresetContentActivity.this, ContainerActivity.class);
                            intent.putExtra("TAG_NEW_FRAGMENT", FragSpotifyInstructions.class);
                            DeviceMuzo2PresetContentActivity.this.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    public void fetchPresets(boolean afterChanged) {

        // Each call counts as one attempt toward the retry limit checked in KeyMappingCallback.
        retryCount++;

        // The callback carries afterChanged through to applyPresetList.
        KeyMappingCallback cb = new KeyMappingCallback(this, afterChanged);
        PlaybackQueueHelper.queryQueueList(deviceItem, cb);

    }

    public void setupWindow() {
        // Pads the content for the status bar, then applies the theme and the title.
        StatusBarUtils.setStatusBarPadding(getWindow().getDecorView().findViewById(android.R.id.content), true);

        applyTitleTheme();
    }

    public void initViews() {
        contentLayout = findViewById(R.id.vcontent);
        headerView = findViewById(R.id.vheader);
        backButton = findViewById(R.id.vback);
        moreButton = findViewById(R.id.vmore);
        titleView = findViewById(R.id.vtitle);
        presetRecycler = findViewById(R.id.vlist);
        label1View = findViewById(R.id.tv_label1);
        label2View = findViewById(R.id.tv_label2);
        label3View = findViewById(R.id.tv_label3);
        deleteIcon = findViewById(R.id.icon_preset_del);
        deleteLayout = findViewById(R.id.rl_preset_del);
        deviceNameView = findViewById(R.id.tv_device_name);

        if (fromAlarm) {
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setBackground(null);
            moreButton.setText(ResourceUtils.getString("mymusic_Edit"));
        }

        String musicContent = ResourceUtils.getString("content_Preset");
        if (ResourceUtils.hasString("NewPreset_Presets")) {
            musicContent = ResourceUtils.getString("NewPreset_Presets");
        }
        titleView.setText(musicContent);
        // The adapter is created here with the shared handler and this activity; setupListeners
        // and the deferred work in loadCurrentQueue depend on it existing.
        presetAdapter = new PresetAdapter2(getApplicationContext());// 设置 Adapter
        presetAdapter.setHandler(handler);
        presetAdapter.setActivity(this);

        if (AppConfig.newPresetLayout && AppConfig.spotifyHelpEnabled) {
            presetAdapter.setFooterVisible(true);
        }


        if (AppConfig.customThemeEnabled) {

            String Preset_Preset_Favorite_playlist_for_easy_access = ResourceUtils.getString("NewPreset_Preset__XXXX__playlist_for_easy_access");
            String Preset_Favorite = ResourceUtils.getString("NewPreset_Favorite");

            // "[XXXX]" in the template is replaced by the Favorite word, which is then styled as a
            // clickable span in the accent colour; LinkMovementMethod is what lets the span
            // receive clicks.
            String desc = Preset_Preset_Favorite_playlist_for_easy_access.replace("[XXXX]", Preset_Favorite);
            ClickableSpanHelper helper = new ClickableSpanHelper();
            helper.setText(desc);
            helper.setTargetText(Preset_Favorite, ThemeColors.accentColor);
            helper.setTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_18));

            helper.setUnderline(false); //是否给文本加下划线
            helper.applySingleSpan(null);

            ViewUtils.setTextWithSpan(label1View, helper.getSpannable(), Typeface.NORMAL);
            label1View.setTextColor(ThemeColors.titleTextColor);
            label1View.setHighlightColor(Color.TRANSPARENT); // 点击后背景透明
            label1View.setMovementMethod(LinkMovementMethod.getInstance());

            label2View.setTextColor(ThemeColors.hintTextColor);
            String tip = ResourceUtils.getString("preset_Access_your_favorite_music_from_the_relevant_buttons_on_the_remote_control_or_the_speaker");
            label2View.setText(tip);

            DeviceItem deviceItem = this.deviceItem;
            if (deviceItem != null) {
                String deviceName = deviceItem.Name;
                if (TextUtils.isEmpty(deviceName)) {
                    // Falls back to the ssid from devStatus when the device has no name.
                    deviceName = deviceItem.devStatus.ssid;
                }
                label3View.setText(deviceName);
                label3View.setTextColor(ThemeColors.titleTextColor);
                if (deviceNameView != null) {
                    deviceNameView.setText(deviceName);
                    deviceNameView.setTextColor(ThemeColors.titleTextColor);
                }
            }

            // The new layout uses a single-column list; the old one uses a three-column grid with
            // custom spacing.
            if (AppConfig.newPresetLayout) {
                // 创建LinearLayoutManager
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                presetRecycler.setLayoutManager(layoutManager);
            } else {

                // 创建GridLayoutManager，设置每行3列
                GridLayoutManager layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                presetRecycler.setLayoutManager(layoutManager);

                presetRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int position = parent.getChildPosition(view);
                        if (presetAdapter == null) {
                            return;
                        }
                        // Define left, right, and bottom margins
                        int horizontalMargin = ((WAApplication.instance.menuMarginTop / 3) - WAApplication.appResources.getDimensionPixelSize(R.dimen.width_104)) / 4;

                        int spanCount = 3; // Total number of columns

                        // Set left margin
                        outRect.left = horizontalMargin;

                        // Set right margin
                        outRect.right = horizontalMargin;

                        // Set bottom margin
                        outRect.bottom = horizontalMargin;

                        // The column comes from the position modulo 3. For example, position 4
                        // satisfies (4 - 1) % 3 == 0, so it is the second column and gets a
                        // doubled left margin.
                        if (position % spanCount == 0) {
                            // Triple left margin for the first column
                            outRect.left = horizontalMargin * 3;
                        } else if ((position - 1) % spanCount == 0) {
                            // Double left margin for the second column
                            outRect.left = horizontalMargin * 2;
                        } else if ((position - 2) % spanCount == 0) {
                            // Normal left margin for the third column
                            outRect.left = horizontalMargin;
                        }
                    }
                });
            }
        }

        // Styles the help tip and makes it open the instructions page through openSpotifyHelp.
        if (AppConfig.spotifyHelpEnabled) {
            View divider = findViewById(R.id.v_divider);

            TextView tipsView = findViewById(R.id.tv_title);
            if (tipsView != null) {
                tipsView.setGravity(Gravity.CENTER);
                if (!AppConfig.shortSpotifyHelpText) {
                    tipsView.setText(ResourceUtils.getString("spotify_How_to_preset_Spotify_"));
                } else {
                    tipsView.setText(ResourceUtils.getString("spotify_How_to_preset_Spotify"));
                }
                tipsView.setTextColor(ThemeColors.accentColor);
                tipsView.setOnClickListener(view -> openSpotifyHelp(view));
            }

            if (divider != null) {
                divider.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_9B9B9B));
            }
        }

        // The touch helper is built only for the new layout, which is also the only layout in
        // which the edit button attaches it.
        if (AppConfig.newPresetLayout) {
            setupItemTouch();
        }


    }

    private void openSpotifyHelp(View view) {
        // The same flag also blocks the header click in the new layout.
        if (AppConfig.hideSpotifyHelp) {
            return;
        }

        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("TAG_NEW_FRAGMENT", FragSpotifyInstructions.class);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the back button and an alarm pick, slides the page out to the
        // right.
        this.overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    protected View getContentView() {
        return contentLayout;

    }
}
