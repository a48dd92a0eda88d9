/*
 * Shows the alarms stored on the selected speaker and lets the user add one, up to four, or open
 * one for editing. initUtils shows a spinner and loadAlarmList fetches the "AlarmContext" list
 * through the device service, then posts the adapter and empty-state update to uiHandler. Adding
 * or editing either seeds the shared state on AlarmSettingMainActivity and pushes FragAlarmSetting
 * directly, or, in page mode 2, first runs a callback chain. That chain goes from
 * PresetSongsCallback to PresetSaveCallback to PresetApplyTask and writes the playing album into a
 * preset slot. The fragment observes AlarmContextManager from onCreate to onDestroy and reloads
 * the list when told the main alarm changed.
 */
package com.galsaza.view.alarm;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import alarmui.AlarmListAdapter;
import alarmmodel.AlarmDays;
import presets.PresetItem;
import callback.ResultCallback;
import logging.Logger2;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import p9.ThreadUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

/**
 * Screen fragment listing alarms; as an Observer it reloads when AlarmContextManager broadcasts a
 * main-alarm change.
 */
public class FragAlarmLists extends FragTabAlarmBase implements Observer {

    private ListView listView;
    /**
     * Package-visible so the preset callbacks can read the alarms it holds when building the edit
     * or new-alarm state.
     */
    AlarmListAdapter adapter;
    /**
     * Empty list handed to the adapter in initView so the list can be drawn before the first fetch
     * answers.
     */
    private List alarmList;
    RelativeLayout headerLayout;
    private LinearLayout emptyLayout;
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private TextView noneText;
    private TextView emptyText;
    private TextView promptText;
    private TextView listPromptText;
    RelativeLayout alarmSettingLayout;
    private ImageView alarmIcon;
    /**
     * Source mode set through setPageMode and passed on to FragAlarmSetting; the value 2 sends
     * adds and edits through the preset-slot path.
     */
    int pageMode;

    /**
     * Refreshed from the system clock setting on every resume and handed to the adapter and to
     * each FragAlarmSetting that is opened.
     */
    boolean is24Hour = false;

    /**
     * Created with the fragment; the network callbacks post all view and navigation work through
     * it, and hideLoadingDelayed uses it for the delayed dismiss.
     */
    Handler uiHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.set_alarm_main;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Other message types from the manager are ignored here; handleAlarmEvent then narrows the
        // match to the main-alarm change type.
        if (o instanceof PlayStatusMessage) {
            PlayStatusMessage msg = (PlayStatusMessage) o;
            handleAlarmEvent(msg);
        }
    }

    /**
     * The four names an alarm can take. Their count is also the cap on alarms: the add button is
     * disabled and ignored at four list entries. Each name maps to a fixed preset slot in
     * PresetSongsCallback.
     */
    public static String[] clockKeys = {"clock_1", "clock_2", "clock_3", "clock_4"};

    /**
     * Tints the add button and the alarm icon for the current theme; every view is null-checked,
     * so an unbound view is skipped rather than failing.
     */
    private void updateTheme() {
        Drawable add = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add_right);
        add = ResourceUtils.mutate(add);
        int blackColor = ThemeColors.selectedTextColor;
        ColorStateList addColor = ResourceUtils.createColorStateList(
                blackColor,
                ThemeColors.selectedTextColor
        );
        add = ResourceUtils.tintDrawable(
                add,
                addColor
        );

        if (add != null) {
            if (moreButton != null) {
                moreButton.setBackground(add);
            }
        }

        // The icon uses the hint color, or the accent color when the dynamic theme is on.
        int color = ThemeColors.hintTextColor;
        if (AppConfig.isDynamicTheme) {
            color = ThemeColors.accentColor;
        }

        Drawable alarmClockTintDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.devicemanage_alarmsetting_001_an);

        Drawable alarmClockColor = ResourceUtils.tintDrawableWithContext(
                WAApplication.instance,
                alarmClockTintDrawable,
                color
        );

        if (alarmIcon != null && alarmClockColor != null) {
            alarmIcon.setImageDrawable(alarmClockColor);
        }


        // The shadow color is applied first and then replaced by the title color under the dynamic
        // theme, so only one of the two ends up visible.
        if (noneText != null) {
            noneText.setTextColor(ThemeColors.shadowColor);
        }

        if (AppConfig.isDynamicTheme) {
            if (noneText != null) {
                noneText.setTextColor(ThemeColors.titleTextColor);
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume so a change to the system 24-hour setting shows as soon as the
        // user returns; the adapter is refreshed to redraw the times.
        is24Hour = is24HourFormat();
        if (adapter != null) {
            adapter.setUse24HourFormat(is24Hour);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean is24HourFormat() {
        return DateFormat.is24HourFormat(getActivity());
    }

    /**
     * Returns the first of clock_1 to clock_4 that no AlarmInfo in the list uses as its name.
     * Example: names clock_1 and clock_3 give clock_2. If all four are taken the loop finds none
     * and clock_1 is returned, which is why callers first stop at four alarms.
     */
    final String findFreePresetKey(List alarms) {
        String key = clockKeys[0];
        for (String k : clockKeys) {
            boolean free = true;
            for (Object o : alarms) {
                // Each element is cast to AlarmInfo, so the list must hold only AlarmInfo objects.
                AlarmInfo i = (AlarmInfo) o;
                if (i.getName().equals(k)) {
                    free = false;
                    break;
                }
            }
            if (free) {
                key = k;
                break;
            }
        }
        return key;
    }

    // Skips the first entry and fills up with empty presets to total - 1 items.
    public static List padAlarmList(List previewData, int total) {
        List pad = new ArrayList<>();
        // A total below 1 yields an empty list.
        if (total < 1) {
            return pad;
        }

        // For total 21 each branch yields 20 items. Empty input gives 20 new presets. An input of
        // 25 gives entries 1 to 20. An input of 5 gives its entries 1 to 4, then the loop runs i
        // from 0 to 15 and adds 16 presets. So indices 16 to 19 always exist for the slot writes
        // that follow.
        if (previewData.size() == 0) {
            for (int i = 0; i < total - 1; i++) {
                pad.add(new PresetItem());
            }
        } else if (previewData.size() > total) {
            pad = previewData.subList(1, total);
        } else {
            pad = previewData.subList(1, previewData.size());
            int num = previewData.size();
            for (int i = 0; i <= total - (num + 1); i++) {
                pad.add(new PresetItem());
            }
        }

        return pad;
    }

    /**
     * Queries the default playback queue and hands the answer to PresetSongsCallback together with
     * the alarm name, edit flag and list position. With no current device it only dismisses the
     * spinner and stops.
     */
    private void requestPresetSongs(final Activity activity, final String alarmName, final boolean isEdit, final int alarmIndex) {
        // This path reads WAApplication.currentDevice, while addNewPreset and the volume lookups
        // read selectedDevice.
        final DeviceItem selectDevice = WAApplication.instance.currentDevice;
        if (selectDevice == null) {
            dismissLoadingView();
            return;
        }

        PlaybackQueueHelper.queryQueueListDefault(new PresetSongsCallback(this,alarmName,selectDevice,isEdit,alarmIndex));

    }

    /**
     * Static callback holding only the values it needs plus the fragment, the first step of the
     * mode-2 chain; it writes the playing album into the alarm's preset slot.
     */
    private static class PresetSongsCallback implements PlaybackQueueHelper.QueueListCallback {
        final FragAlarmLists lists;
        final String presetKey;
        final DeviceItem device;
        final boolean editing;
        final int alarmIndex;
        PresetSongsCallback(
                FragAlarmLists fl,
                String presetKey,
                DeviceItem dev,
                boolean isEdit,
                int alarmIndex){
            lists = fl;
            this.presetKey = presetKey;
            device = dev;
            editing = isEdit;
            this.alarmIndex = alarmIndex;
        }


        @Override
        public void onFailure(Throwable error) {
            lists.dismissLoadingView();
            WAApplication.instance.showDialogTip(lists.getActivity(),true,ResourceUtils.getLocalizedString("fail"));
        }

        @Override
        public void onSuccess(List presets) {


            // A null or empty answer is treated the same as a failure.
            if(presets == null || presets.size() < 1) {
                WAApplication.instance.showDialogTip(lists.getActivity(),true,ResourceUtils.getLocalizedString("fail"));
                lists.dismissLoadingView();
                return;
            }

            // After padding, the list always has 20 entries, so the slot indices 16 to 19 below
            // stay inside it.
            presets = padAlarmList(presets,21);

            // Each alarm key is stored in its own fixed preset slot.
            int presetIndex = 0;
            if(presetKey.equals(lists.clockKeys[0])){
                presetIndex = 16;
            }else if(presetKey.equals(lists.clockKeys[1])){
                presetIndex = 17;
            }else if(presetKey.equals(lists.clockKeys[2])){
                presetIndex = 18;
            }else if(presetKey.equals(lists.clockKeys[3])){
                presetIndex = 19;
            }
            ((PresetItem)presets.get(presetIndex)).subId = device.devInfoExt.albumInfo.subid;
            ((PresetItem)presets.get(presetIndex)).source = "SPOTIFY";
            ((PresetItem)presets.get(presetIndex)).imageUrl = device.devInfoExt.albumInfo.albumArtURI;
            ((PresetItem)presets.get(presetIndex)).editable = false;

            // setSpotifyPreset takes a one-based slot number, so index 16 is sent as 17;
            // PresetApplyTask later stores the same presetIndex + 1.
            PlaybackQueueHelper.setSpotifyPreset(presets, presetIndex + 1, new PresetSaveCallback(this,presets,presetIndex));
        }

    }

    /**
     * Second step: on a saved preset it dismisses the spinner and defers the screen change to the
     * fragment's handler; on failure it shows the "fail" tip.
     */
    private static class PresetSaveCallback implements  ResultCallback<Map> {
        final PresetSongsCallback songsCallback;
        final List presetList;
        final int presetIndex;

        PresetSaveCallback(PresetSongsCallback cb,
                           List presets,
                           int presetIndex){
            songsCallback = cb;
            presetList = presets;
            this.presetIndex = presetIndex;
        }

        @Override
        public void onFailure(Throwable error) {
            songsCallback.lists.dismissLoadingView();
            WAApplication.instance.showDialogTip(songsCallback.lists.getActivity(),true,ResourceUtils.getLocalizedString("fail"));
        }

        @Override
        public void onSuccess(Map map) {

            songsCallback.lists.dismissLoadingView();
            // Activity state and fragment navigation are posted rather than run inside this result
            // callback.
            songsCallback.lists.uiHandler.post(new PresetApplyTask(this));


        }
    }

    /**
     * Last step of the mode-2 chain. It seeds AlarmSettingMainActivity with a "PresetSongs"
     * context that points at the saved slot, then opens FragAlarmSetting for editing or for a new
     * alarm.
     */
    private static class PresetApplyTask implements Runnable {
        final PresetSaveCallback saveCallback;
        PresetApplyTask(PresetSaveCallback cb){
            saveCallback = cb;
        }

        @Override
        public void run() {

            AlarmContextItem context = new AlarmContextItem("PresetSongs", "");
            // The context is named after the subId just written to the slot, and it carries the
            // one-based slot number.
            context.setName(((PresetItem) saveCallback.presetList.get(saveCallback.presetIndex)).subId);
            context.setPresetIndex(saveCallback.presetIndex + 1);

            AlarmSettingMainActivity main = (AlarmSettingMainActivity) saveCallback.songsCallback.lists.getActivity();
            // A null activity means the fragment is no longer attached; the task then does
            // nothing.
            if (null != main) {
                main.resetState();
                main.setPresetContext(context);
                AlarmInfo source = new AlarmInfo();
                source.setContext("" + context.getName());
                source.setName("" + context.getName());
                // The alarm volume starts at the selected device's current DLNA volume, or 50 when
                // no device is selected.
                DeviceItem selectDevice = WAApplication.instance.selectedDevice;
                int dlnaCurrentVolume = 50;
                if (selectDevice != null) {
                    dlnaCurrentVolume = selectDevice.devInfoExt.getDlnaCurrentVolume();
                }
                source.setVolume(dlnaCurrentVolume);
                main.setSourceAlarmInfo(source);

                if(saveCallback.songsCallback.editing){
                    // alarmIndex is the list position from the item click, read against the
                    // adapter's alarms as they are at run time.
                    AlarmInfo edit = (AlarmInfo) saveCallback.songsCallback.lists.adapter.getAlarms().get(saveCallback.songsCallback.alarmIndex);
                    // The activity is handed the result of deepCopy and not the adapter's own
                    // item; the day set is rebuilt from the original.
                    AlarmInfo editCopy = edit.deepCopy();
                    main.setEditAlarmInfo(editCopy);
                    AlarmDays days = new AlarmDays();
                    days.setDaysSpecial(edit.getDaysSpecial());
                    main.setPresenter(days);
                    main.setContextName(editCopy.getName());
                    main.setDefaultDuration(editCopy.getPlayTime());

                    FragAlarmSetting fragAlarmSetting = new FragAlarmSetting();
                    fragAlarmSetting.setEditMode(true);
                    fragAlarmSetting.setUse24Hour(saveCallback.songsCallback.lists.is24Hour);
                    fragAlarmSetting.setSourceType(saveCallback.songsCallback.lists.pageMode);

                    FragmentNavigator.addFragment (saveCallback.songsCallback.lists.getActivity(), R.id.vfrag, fragAlarmSetting ,true);

                }else {

                    FragAlarmSetting fragAlarmSetting = new FragAlarmSetting();
                    fragAlarmSetting.setEditMode(false);
                    fragAlarmSetting.setUse24Hour(saveCallback.songsCallback.lists.is24Hour);
                    fragAlarmSetting.setSourceType(saveCallback.songsCallback.lists.pageMode);
                    // A new alarm gets the first free key from the adapter's current list, not
                    // from the fresh fetch addNewPreset used to pick its slot.
                    main.setContextName(saveCallback.songsCallback.lists.findFreePresetKey(saveCallback.songsCallback.lists.adapter.getAlarms()));
                    FragmentNavigator.addFragment(main, R.id.vfrag, fragAlarmSetting, true);
                }
            }



        }
    }

    /**
     * Entry to the mode-2 add path. It needs a selected device and its DLNA helper; without either
     * it returns before any spinner is shown.
     */
    private void addNewPreset(final Activity activity) {
        final DeviceItem selectDevice = WAApplication.instance.selectedDevice;
        if (selectDevice == null)
            return;
        final DeviceService dlnaService =DlnaServiceProviderPool.getInstance().getDlnaHelper(selectDevice.uuid);
        if (dlnaService == null)
            return;

        showLoadingView();
        // Alarms are fetched again from the device instead of using the adapter's list, so the
        // free key reflects the device's current state.
        dlnaService.fetchAlarmContext(new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable error) {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(Map map) {
                try {

                    List alarms = (List) map.get("AlarmContext");
                    final String key = findFreePresetKey(alarms);
                    // alarmIndex -1 marks a new alarm; it is only read when editing is true.
                    requestPresetSongs(activity,key,false,-1);

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoadingView();
                }
            }
        });
    }

    /**
     * Fetches the alarm list from the activity's current service and applies it on the UI thread;
     * every outcome ends in hideLoadingDelayed, including when no service is found.
     */
    private void loadAlarmList() {
        Logger2.error("ZentaliaALARM", "获取Alarmlist");
        DeviceService dlnaService = AlarmSettingMainActivity.getCurrentService();
        if (dlnaService == null) {
            Logger2.error("ZentaliaALARM", "获取Alarmlist provider为空");
            hideLoadingDelayed();
            return;
        }
        dlnaService.fetchAlarmContext(new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable throwable) {
                Logger2.error("ZentaliaALARM", "e=" + throwable);
                hideLoadingDelayed();
            }

            @Override
            public void onSuccess(Map map) {
                try {
                    // The map's "AlarmContext" entry is read on the callback's thread; only the
                    // view work below is posted.
                    final List alarms = (List) map.get("AlarmContext");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setAlarms(alarms);
                            // A null or empty list shows the empty layout and hides the list
                            // prompt; otherwise the reverse.
                            if (alarms == null || alarms.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listPromptText.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                listPromptText.setVisibility(View.VISIBLE);
                            }
                            // With four or more entries the add button is disabled and drawn in
                            // the hint color instead of the selected text color.
                            boolean add = adapter.getCount() < 4;
                            moreButton.setEnabled(add);

                            int textColor = ThemeColors.selectedTextColor;
                            if(!add){
                                textColor = ThemeColors.hintTextColor;
                            }

                            Drawable moreD = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add_right);
                            moreD = ResourceUtils.mutate(moreD);
                            int blackColor = ThemeColors.selectedTextColor;
                            ColorStateList moreColor = ResourceUtils.createColorStateList(
                                    textColor,
                                    blackColor
                            );
                            moreD = ResourceUtils.tintDrawable(
                                    moreD,
                                    moreColor
                            );

                            if (moreD != null) {
                                if (moreButton != null) {
                                    moreButton.setBackground(moreD);
                                }
                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.error("ZentaliaALARM", "e=" + e);
                }
                // Runs after both success and a caught exception, so the spinner always goes away.
                hideLoadingDelayed();
            }
        });
    }

    private void hideLoadingDelayed() {
        // The spinner is dismissed 500 ms later rather than at once.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
            }
        }, 500);
    }

    private void handleAlarmEvent(PlayStatusMessage message) {
        if (message.getType() == MessageAlbumType.TYPE_ALARM_MAIN_CHANGED) {
            loadAlarmList();
        }
    }

    @Override
    public void bindSlots() {

        // Any touch on the page closes open swiped items and consumes the event.
        cview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.closeAllItems();
                return true;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ThreadUtils2.isDoubleClick reports, given a window of 1000, are
                // dropped so one tap cannot open two screens.
                boolean  isDoubleClick =  ThreadUtils2.isDoubleClick(1000);
                if( isDoubleClick ){
                    return;
                }
                adapter.closeAllItems();
                // Same four-alarm cap as the disabled button state, checked again here.
                if (adapter.getCount() >= 4) {
                    return;
                }
                // Mode 2 stores the alarm source through a preset slot first.
                if(pageMode == 2){
                    addNewPreset( getActivity() );
                }else {
                    FragAlarmSetting fragAlarmSetting = new FragAlarmSetting();
                    fragAlarmSetting.setEditMode(false);
                    fragAlarmSetting.setUse24Hour(is24Hour);
                    fragAlarmSetting.setSourceType(pageMode);
                    AlarmSettingMainActivity main = (AlarmSettingMainActivity) getActivity();
                    // resetState runs before the volume and name are set, so those values land on
                    // the fresh edit state.
                    main.resetState();

                    int dlnaCurrentVolume = 50;
                    DeviceItem selectDevice = WAApplication.instance.selectedDevice;
                    if (selectDevice != null) {
                        dlnaCurrentVolume = selectDevice.devInfoExt.getDlnaCurrentVolume();
                    }

                    // A new alarm starts at the selected device's current volume, or 50 with no
                    // device.
                    main.getEditAlarmInfo().setVolume(dlnaCurrentVolume);
                    main.setContextName(findFreePresetKey(adapter.getAlarms()));
                    FragmentNavigator.addFragment ( main, R.id.vfrag, fragAlarmSetting ,true);
                }
            }
        });

        // Touching the list also closes swiped items and consumes the touch.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.closeAllItems();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                boolean  isDoubleClick =  ThreadUtils2.isDoubleClick(1000);
                if( isDoubleClick ){
                    return;
                }
                // When a row is swiped open, a tap only closes it, and no alarm is opened.
                if (adapter.isAnyItemOpen()) {
                    adapter.closeAllItems();
                } else {

                    final AlarmInfo alarm = (AlarmInfo) adapter.getAlarms().get(i);
                    if(pageMode == 2){

                        // In mode 2 the tapped alarm's name picks the preset slot and its position
                        // is kept for PresetApplyTask.
                        requestPresetSongs( getActivity(), alarm.getName(), true,  i );

                    }else {
                        AlarmSettingMainActivity main = (AlarmSettingMainActivity) getActivity();
                        main.resetState();
                        // The activity edits the result of deepCopy; the original alarm supplies
                        // the day set.
                        AlarmInfo ec = alarm.deepCopy();
                        main.setEditAlarmInfo(ec);
                        AlarmDays days = new AlarmDays();
                        days.setDaysSpecial(alarm.getDaysSpecial());
                        main.setPresenter(days);
                        main.setContextName(ec.getName());
                        main.setDefaultDuration(ec.getPlayTime());

                        FragAlarmSetting fragAlarmSetting = new FragAlarmSetting();
                        fragAlarmSetting.setEditMode(true);
                        fragAlarmSetting.setUse24Hour(is24Hour);
                        fragAlarmSetting.setSourceType(pageMode);
                        // Alarms whose method is Auxin open the settings screen with line-in
                        // forced.
                        fragAlarmSetting.setForceLineIn(ec.getMethod() == AlarmInfo.AlarmMethod.Auxin);
                        FragmentNavigator.addFragment ( getActivity(), R.id.vfrag, fragAlarmSetting ,true);
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole host activity rather than popping a fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * Should be set before the user adds or taps an alarm, because those handlers branch on it.
     */
    public void setPageMode(int mode) {
        pageMode = mode;
    }

    @Override
    public void initUtils() {
        // Tints the views bound in initView, then shows the spinner that loadAlarmList's
        // completion dismisses.
        updateTheme();

        StatusBarUtils.setStatusBarPadding(cview, true);
        showLoadingView();
        loadAlarmList();
    }

    @Override
    public void initView() {
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        noneText = (TextView) cview.findViewById(R.id.tv_alarm_none);
        listView = (ListView) cview.findViewById(R.id.listview_all_alarm);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        alarmIcon = (ImageView) cview.findViewById(R.id.iv_alarm);
        moreButton.setVisibility(View.VISIBLE);
        alarmList = new ArrayList();
        // The adapter gets the fragment and uiHandler; the refresh code and the touch handlers all
        // act on this adapter.
        adapter = new AlarmListAdapter(this, uiHandler);
        adapter.setAlarms(alarmList);
        listView.setAdapter(adapter);
        emptyLayout = (LinearLayout) cview.findViewById(R.id.line_empty);
        emptyText = (TextView) cview.findViewById(R.id.tv_alarm_empty);
        promptText = (TextView) cview.findViewById(R.id.tv_alarm_prompt);
        listPromptText = (TextView) cview.findViewById(R.id.tv_alarm_list_prompt);


        emptyText.setText(Html.fromHtml(HtmlTips.getAlarmTip(), HtmlTips.getResourceImageGetter(getActivity()), null));

        noneText.setText(ResourceUtils.getLocalizedString("alarm_You_haven_t_set_up_any_alarms_yet"));
        titleView.setText(ResourceUtils.getLocalizedString("alarm_Alarm_Clock"));
        promptText.setText(ResourceUtils.getLocalizedString("alarm_Automatically_play_music_at_a_specified_time"));
        listPromptText.setText(ResourceUtils.getLocalizedString("alarm_Automatically_play_music_at_a_specified_time"));

        initPageView(cview);

        headerLayout = (RelativeLayout) cview.findViewById(R.id.vheader);
        alarmSettingLayout = (RelativeLayout) cview.findViewById(R.id.set_alarm_linerlayout);
        // The ListView also shows emptyLayout when the adapter has no rows, alongside the explicit
        // toggling in loadAlarmList.
        listView.setEmptyView(emptyLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is balanced by deleteObserver in onDestroy, so a destroyed fragment
        // gets no more reload messages.
        AlarmContextManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        AlarmContextManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Swiped-open rows are closed when the screen pauses.
        if (adapter != null) {
            adapter.closeAllItems();
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Swiped-open rows are also closed when the page is no longer visible to the user.
        if (!isVisibleToUser) {
            if (adapter != null) {
                adapter.closeAllItems();
            }
        }
    }

}
