/*
 * Drives the add or edit alarm screen for the selected device: three picker columns for AM/PM,
 * hour and minute, a volume bar, repeat days or a repeat summary, a music source row, a duration
 * row and a delete row. initView finds the widgets, bindSlots attaches listeners, and initUtils
 * fills the pickers, loads the alarm being shown through loadAlarmInfo and applies colours through
 * updateTheme. On Done, saveSelectedTime stores the picked time in utcHelper, the device's date
 * and time are fetched into dateTime, and prepareAlarmContent turns the chosen source into
 * contentName and an optional queueContext. submitAlarm then either saves the alarm directly or
 * creates the queue on the device first. While the fragment lives it observes AlarmContextManager
 * for source and repeat changes and runs periodic UPnP searches on the io scheduler.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.zentalia.linkplayradio.bean.ZentaliaRadioPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmstidal.LPMSTidalManager;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.SourceItemHolder;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.JalsaLinUserInfo;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.MyScrollView;
import com.galsaza.view.alarm.bean.ItemPicker;
import com.galsaza.view.dlg.PresetKeyDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.HttpSettings;
import presets.PresetItem;
import app.analytics.TrackReporter;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import com.galsaza.model.AlarmSourceInfo;
import settings.ExplicitContentSetting;
import audio.RadioSourceBuilder;
import audio.SourceConstants;
import callback.ResultCallback;
import alarmmodel.AlarmDays;
import alarmmodel.AlarmRequest;
import p9.ThreadUtils2;
import app.rhapsody.RhapsodyAccount;
import logging.Logger2;
import tidal.api.TidalSession;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import playlist.PlaylistPlayer;
import config.AppConfig;
import config.ThemeColors;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class FragAlarmSetting extends FragTabAlarmBase implements View.OnClickListener, Observer {
    /**
     * Period, in seconds, of the endless search stream in startPolling; its first tick also waits
     * this long.
     */
    private static final int POLL_INTERVAL_SECONDS = 15;
    /**
     * Number of ticks in the quick burst of searches that startPolling fires once at the start.
     */
    private static final int POLL_MAX_ATTEMPTS = 5;
    /**
     * Items for the AM/PM column, built from amText and pmText, so initView must have read those
     * strings first.
     */
    private List<ItemPicker> periodItems;
    private List<ItemPicker> hourItems;
    private List<ItemPicker> minuteItems;
    private PickerScrollView periodPicker;
    private PickerScrollView hourPicker;
    private PickerScrollView minutePicker;
    private RelativeLayout musicLayout, rateLayout, durationLayout, deleteLayout;
    private RelativeLayout pickerGroup;
    private LinearLayout midLayout;
    private RelativeLayout pickerLayout;
    private RelativeLayout headerLayout;
    private Button doneButton, cancelButton;
    private TextView titleView;
    private ImageView volumeIcon;
    private RelativeLayout pickerRelative;
    private RelativeLayout repeatContainer;
    private RelativeLayout repeatLayout;
    private SeekBar volumeSeek;
    private Switch enableSwitch;
    /**
     * Current picker choices, read by saveSelectedTime; picker scrolls replace them, and so do
     * applyHour, applyMinute and setPeriodSelection when an alarm time is loaded.
     */
    private ItemPicker selectedPeriod, selectedHour, selectedMinute;
    private TextView volumeText;
    TextView volumeLabel;

    /**
     * With checkBackupNetwork set, either check reporting a connection is enough; otherwise only
     * NetworkUtils.isWifiConnected() counts.
     */
    private boolean isNetworkAvailable() {
        return AppConfig.checkBackupNetwork ? (NetworkUtils.isWifiConnected() || NetworkUtils3.isWifiOrEthernetConnected()) : NetworkUtils.isWifiConnected();
    }

    /**
     * Index 0 is AM and index 1 is PM; setPeriodSelection depends on that order.
     */
    private List<ItemPicker> buildPeriodItems() {
        List<ItemPicker> pickers = new ArrayList<>();
        pickers.add(new ItemPicker(amText));
        pickers.add(new ItemPicker(pmText));
        return pickers;
    }

    /**
     * Maps a 0–23 hour to its 12-hour label: 0 and 12 both give "12", 13 gives "1", 5 gives "5".
     */
    private ItemPicker buildHourItem(int hour) {
        int displayHour;
        if (hour >= 12) {
            displayHour = (hour == 12) ? 12 : hour - 12;
        } else {
            displayHour = (hour == 0) ? 12 : hour;
        }
        return new ItemPicker(String.valueOf(displayHour));
    }

    /**
     * The 24-hour column holds "00" to "23" at indices 0–23; the 12-hour column holds "1" to "12"
     * at indices 0–11, the layout that hourToPickerIndex expects.
     */
    private List<ItemPicker> buildHourItems() {
        List<ItemPicker> pickers = new ArrayList<>();
        if (use24Hour) {
            for (int i = 0; i < 24; i++) {
                // Left-pads to two characters with a space and then swaps the space for a zero, so
                // 7 becomes "07" while 15 stays "15".
                String nn = String.format("%2s", i).replace(" ", "0");
                pickers.add(new ItemPicker(nn));
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                pickers.add(new ItemPicker(String.valueOf(i)));
            }
        }
        return pickers;
    }

    /**
     * Builds "00" to "59", so a minute value equals its own index, which lets applyMinute select
     * by the parsed number.
     */
    private List<ItemPicker> buildMinuteItems() {
        List<ItemPicker> pickers = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10 && i >= 0) {
                String nn = "0" + i;
                pickers.add(new ItemPicker(nn));
            } else {
                String nn = "" + i;
                pickers.add(new ItemPicker(nn));
            }
        }
        return pickers;
    }

    /**
     * Turns a 0–23 hour into a row of the hour column built by buildHourItems. In 12-hour mode the
     * rows are "1".."12" at 0..11, so hour 12 and hour 0 both go to row 11, 13 goes to 0 and 5
     * goes to 4.
     */
    private int hourToPickerIndex(int hour) {
        if (use24Hour) {
            return hour;
        } else {
            if (hour >= 12) {
                return (hour == 12) ? 11 : hour - 13;
            }
            return (hour == 0) ? 11 : hour - 1;
        }
    }

    /**
     * The alarm's own volume wins when it parses as an integer; otherwise the selected device's
     * current DLNA volume is used, and 0 if there is no device. Any exception while reading or
     * parsing the alarm's value just keeps the fallback.
     */
    private int getAlarmVolume(AlarmInfo alarm) {
        int volume = 0;
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null) volume = device.devInfoExt.getDlnaCurrentVolume();

        try {
            volume = Integer.parseInt(alarm.getVolume());
        } catch (Exception ignored) {
        }
        return volume;
    }

    /**
     * Resolves a preset-key alarm (its context holds a preset number) to the preset's name by
     * reading the device's queue list and shows that name in the music row. The loading view is
     * hidden on both outcomes.
     */
    private void loadPresetContent(final AlarmInfo alarm) {
        showLoadingView();
        PlaybackQueueHelper.queryQueueList(WAApplication.instance.selectedDevice, new PlaybackQueueHelper.QueueListCallback() {
            @Override
            public void onSuccess(List result) {
                dismissLoadingView();
                if (handler == null) return;
                // Drops anything already queued on this handler before posting, so the most recent
                // queue result is the one that ends up drawn.
                handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int presetKeyCount = WAApplication.instance.selectedDevice.devStatus.preset_key;
                        // Only the smaller of the app's preset limit and the device's preset key
                        // count is filled; e.g. a limit of 10 with 6 device keys gives 6 entries.
                        int maxPresets = AppConfig.maxPresetCount < presetKeyCount ? AppConfig.maxPresetCount : presetKeyCount;
                        List presets = PresetKeyDialog.fillPresetList(result, maxPresets);
                        try {
                            // Preset numbers in the context are 1-based, so "3" selects index 2; 0
                            // or negatives clamp to the first entry. A bad number or an index past
                            // the list falls into the catch and leaves the label as it was.
                            int presetIdx = Integer.parseInt(alarm.getContext()) - 1;
                            if (presetIdx < 0) presetIdx = 0;
                            PresetItem preset = (PresetItem) presets.get(presetIdx);
                            String displayName = PresetKeyDialog.toDisplayName(preset.name);
                            musicText.setText(trimQueueSuffix(displayName));
                        } catch (Exception ignore) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                dismissLoadingView();
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Builds the repeat label: one localized word for once or every day, otherwise the enabled
     * days joined by single spaces. Entries of the alarm_Rate_Weeks array are used as resource
     * keys, not as shown text.
     */
    public static String describeRepeat(AlarmDays trigger) {
        StringBuffer repeatBuffer = new StringBuffer();
        if (trigger.isOnce()) {
            repeatBuffer.append(ResourceUtils.getString("alarm_Once"));
            return repeatBuffer.toString();
        }
        if (trigger.isEveryDay()) {
            repeatBuffer.append(ResourceUtils.getString("alarm_Everyday"));
            return repeatBuffer.toString();
        }
        String[] weeks = ResourceUtils.getStringArray("alarm_Rate_Weeks");
        for (int i = 0; i < weeks.length; i++) {
            if (trigger.isDayEnabled(i)) {
                // Day index i is read from weeks[i + 1] for i 0–5, and day 6 wraps to weeks[0];
                // e.g. days 0 and 6 give the texts for weeks[1] and weeks[0] in that order.
                if (i < 6) {
                    repeatBuffer.append(ResourceUtils.getString(weeks[i + 1]) + " ");
                } else {
                    repeatBuffer.append(ResourceUtils.getString(weeks[0]) + " ");
                }
            }
        }
        // Each day is appended with a trailing space, so the last character is removed to drop the
        // final one.
        repeatBuffer.deleteCharAt(repeatBuffer.length() - 1);
        return repeatBuffer.toString();
    }

    /**
     * Fills every row of the page from the alarm being shown and from the activity's presenter
     * days and default duration. Any exception in the main block shows the alarm_Fail tip and
     * stops only that block; the preset lookup, repeat boxes and aux-in handling below still run.
     */
    private void loadAlarmInfo() {
        AlarmSettingMainActivity rootAlarmMainActivity = (AlarmSettingMainActivity) this.getActivity();
        if (rootAlarmMainActivity == null) return;
        AlarmInfo alarm = rootAlarmMainActivity.getEditAlarmInfo();
        // Source type 1 shows the activity's preset alarm, 2 its source alarm, any other value the
        // alarm being edited.
        switch (sourceType) {
            case 1:
                alarm = rootAlarmMainActivity.getPresetAlarmInfo();
                break;
            case 2:
                alarm = rootAlarmMainActivity.getSourceAlarmInfo();
                break;
            default:
                break;
        }
        try {
            repeatText.setText(describeRepeat(rootAlarmMainActivity.getPresenter()));
            int progress = getAlarmVolume(alarm);
            volumeText.setText(progress + "%");
            volumeSeek.setProgress(progress);
            // A default duration from the activity replaces the 45 minute start value only when it
            // parses as an integer; a bad value is logged and the old value stays.
            if (!TextUtils.isEmpty(rootAlarmMainActivity.getDefaultDuration())) {
                try {
                    duration_s = Integer.parseInt(rootAlarmMainActivity.getDefaultDuration());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (durationText != null) {
                if (duration_s > 0) {
                    durationText.setText(formatDuration(duration_s));
                } else {
                    durationText.setText(ResourceUtils.getString("alarm_No_limit"));
                }
            }
            // The label strips "clock_" plus one digit and an optional underscore, then the "_#~"
            // suffix; e.g. "clock_1_Jazz_#~5" shows "Jazz".
            musicText.setText(trimQueueSuffix(alarm.getContext().replaceAll("clock_\\d[_]?", "")));
            // The stored queue name strips only "clock_" and the digit, so the underscore stays:
            // "clock_1_Jazz" becomes "_Jazz". It is kept both here and in
            // WAApplication.lastDeviceTag.
            WAApplication.lastDeviceTag = queueName = alarm.getContext().replaceAll("clock_\\d", "");
            Logger2.e("MUZO-UI", "current queueName= " + queueName);

            // Reads that queue's context from the device and caches it in WAApplication.pendingMap
            // under the same name; failures are only logged.
            PlaybackQueueHelper.queryQueueContext(WAApplication.instance.selectedDevice, queueName, new PlaybackQueueHelper.QueueContextCallback() {
                @Override
                public void onSuccess(String Context_) {
                    WAApplication.pendingMap.put(queueName, Context_);
                    Logger2.e("MUZO-UI", "save queueName   queueContext = " + queueName + "    ");
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    Logger2.e("MUZO-UI", "queueName_queueContext browseQueue   onFailed  " + t.getMessage());
                }
            });
            String locTime = alarm.getLocalTime();
            Logger2.e("MUZO-UI", "ALARM locTime: " + locTime);
            String spaceTag = String.valueOf(' ');
            // The local time is parsed only when it has a space and a colon: the part after the
            // first space is split on ':', so a part "07:30:00" gives hour "07" and minute "30".
            // Otherwise the pickers keep their middle defaults.
            if ((locTime != null) && locTime.contains(spaceTag) && locTime.contains(":")) {
                String endTime = locTime.split(spaceTag)[1];
                String hour_time = endTime.split(":")[0];
                String minute_time = endTime.split(":")[1];
                applyHour(hour_time);
                applyMinute(minute_time);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WAApplication.instance.showDialogTip(null, true, ResourceUtils.getString("alarm_Fail"));
        }

        if (isEditMode) {
            // A context of one or two characters is taken as a preset number and its preset name
            // is looked up asynchronously, replacing the label set above.
            if ((alarm.getContext() != null) && (alarm.getContext().length() <= 2)) {
                loadPresetContent(alarm);
            }
        }
        if (AppConfig.alarmDayRepeat) syncRepeatChecks();
        // Aux-in alarms have no duration row, and the label reads "Line in" instead of "Aux in" on
        // devices that DeviceProperty.isWiiMNotMiniDevice matches.
        if (alarm.getMethod() == AlarmInfo.AlarmMethod.Auxin) {
            durationLayout.setVisibility(View.GONE);
            String lineIn = ResourceUtils.getString("Aux in");
            if (DeviceProperty.isWiiMNotMiniDevice(WAApplication.instance.selectedDevice.devStatus.project)) {
                lineIn = ResourceUtils.getString("Line in");
            }
            musicText.setText(lineIn);
        } else {
            durationLayout.setVisibility(View.VISIBLE);
        }

    }

    private boolean isEditing() {
        return isEditMode;
    }

    /**
     * Converts the picker choice to a 24-hour value before storing it: AM 12 becomes 0, PM 12
     * stays 12 and PM 7 becomes 19. Values go to utcHelper as plain strings with no zero padding,
     * e.g. "7" and "5".
     */
    private void saveSelectedTime() {
        int selectedHour = Integer.valueOf(this.selectedHour.getShowContent());
        int selectedMinute = Integer.valueOf(this.selectedMinute.getShowContent());

        if (!use24Hour) {
            // The period check compares against amText, so anything that isn't exactly the AM
            // string counts as PM.
            if (selectedPeriod.getShowContent().equals(amText)) {
                selectedHour = selectedHour == 12 ? 0 : selectedHour;
            } else {
                selectedHour = selectedHour == 12 ? 12 : (selectedHour + 12);
            }
        }

        Logger2.e("MUZO-UI", "ALARM hour: " + selectedHour + "  minute:" + selectedMinute);
        utcHelper.setHour(String.valueOf(selectedHour));
        utcHelper.setMinute(String.valueOf(selectedMinute));
    }

    /**
     * Deletes the alarm named by the activity's context name through the current service. With no
     * service it returns at once; with an empty name it hides the loading view it just showed and
     * returns.
     */
    private void deleteAlarm() {
        final DeviceService service = AlarmSettingMainActivity.getCurrentService();
        if (service == null) {
            return;
        }
        showLoadingView(ResourceUtils.getString("alarm_Deleting____"));
        FragmentActivity parentActivity = getActivity();
        String contextName_ = "";
        if (parentActivity instanceof AlarmSettingMainActivity) {
            contextName_ = ((AlarmSettingMainActivity) parentActivity).getContextName();
        }
        if (TextUtils.isEmpty(contextName_)) {
            dismissLoadingView();
            return;
        }
        service.deleteAlarm(contextName_, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                String successMsg = (ResourceUtils.getString("alarm_Delete_success"));
                WAApplication.instance.showDialogTip(getActivity(), true, successMsg);
                AlarmContextManager.getInstance().notifyAlarmChanged();
                AlarmSettingMainActivity alarmSetting = (AlarmSettingMainActivity) getActivity();
                // On success the activity state is reset and this page is popped; the loading view
                // is not dismissed on this path.
                alarmSetting.resetState();
                FragmentNavigator.popTopFragment(alarmSetting);
            }

            @Override
            public void onFailure(Throwable t) {
                String failMsg = (ResourceUtils.getString("alarm_Delete_fail"));
                WAApplication.instance.showDialogTip(getActivity(), true, failMsg);
                dismissLoadingView();
            }
        });

    }

    /**
     * Used by Cancel and by back: resets the activity's alarm state when it is the alarm activity,
     * then pops the top fragment either way.
     */
    private void closeAlarmPage() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AlarmSettingMainActivity) {
            AlarmSettingMainActivity alarmSetting = (AlarmSettingMainActivity) activity;
            alarmSetting.resetState();
        }
        FragmentNavigator.popTopFragment(activity);
    }

    /**
     * Builds an AlarmInfo from the widgets and utcHelper and sends it through service.setAlarm;
     * with a null service it shows failMsg and stops. The alarm is always sent enabled, and its
     * context is inQueueName.
     */
    private void saveAlarm(final DeviceService service, final String alarmName, final String inQueueName, final boolean isPresetKeyMusic, final String failMsg) {
        AlarmSettingMainActivity rootAlarmMainActivity = (AlarmSettingMainActivity) this.getActivity();
        if (rootAlarmMainActivity == null) return;
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setName(alarmName);
        if (isPresetKeyMusic) alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayKeyMap);
        else alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayQueue);

        // Aux-in overrides the method picked above, whatever isPresetKeyMusic was, and sets the
        // device source to "line-in".
        if (isAuxIn) {
            alarmInfo.setMethod(AlarmInfo.AlarmMethod.Auxin);
            alarmInfo.setDeviceSource("line-in");
        }
        int volumeProgress = volumeSeek.getProgress();
        Logger2.e("MUZO-UI", "ALARM Progress: " + volumeProgress);
        // A volume of 0 is sent as 50; Done already refuses a 0 volume, so this path is reached
        // from other callers only.
        volumeProgress = volumeProgress == 0 ? 50 : volumeProgress;
        alarmInfo.setVolume(volumeProgress);
        // Duration goes as seconds in text, e.g. 2700 for 45 minutes, and "0" when the user chose
        // no limit.
        alarmInfo.setPlayTime(noLimit ? "0" : (duration_s + ""));
        alarmInfo.setEnable(AlarmInfo.AlarmEnable.Enable);
        alarmInfo.setContext(inQueueName);
        // With inline day boxes the switch alone picks the trigger (off is Once, on is EveryDay),
        // and the boxes fill the day mask, box one as day 0 through box seven as day 6, the same
        // mapping syncRepeatChecks reads back.
        if (AppConfig.alarmDayRepeat) {
            AlarmDays days = new AlarmDays();
            if (!enableSwitch.isChecked()) {
                alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.Once);
            } else {
                alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
            }
            if (dayBoxSeven.isChecked()) {
                days.enableDay(6);
            } else {
                days.disableDay(6);
            }
            if (dayBoxSix.isChecked()) {
                days.enableDay(5);
            } else {
                days.disableDay(5);
            }
            if (dayBoxFive.isChecked()) {
                days.enableDay(4);
            } else {
                days.disableDay(4);
            }
            if (dayBoxFour.isChecked()) {
                days.enableDay(3);
            } else {
                days.disableDay(3);
            }
            if (dayBoxThree.isChecked()) {
                days.enableDay(2);
            } else {
                days.disableDay(2);
            }
            if (dayBoxTwo.isChecked()) {
                days.enableDay(1);
            } else {
                days.disableDay(1);
            }
            if (dayBoxOne.isChecked()) {
                days.enableDay(0);
            } else {
                days.disableDay(0);
            }
            alarmInfo.setDaysSpecial(days.getDaysValue());
        } else {
            // Without inline boxes the trigger and day mask come from the presenter days, which
            // the rate chooser page edits.
            AlarmDays days = rootAlarmMainActivity.getPresenter();
            if (days.isOnce()) {
                alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.Once);
            } else {
                alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
            }
            alarmInfo.setDaysSpecial(days.getDaysValue());
        }
        // Converts the stored hour and minute to UTC using dateTime, the device's own date and
        // time fetched on Done, so that fetch must have finished first.
        String sendTime = utcHelper.toUtcTime(WAApplication.instance, dateTime);

        Logger2.e("MUZO-UI", "ALARM sendTime: " + sendTime);
        alarmInfo.setUTCTime(sendTime);

        if (service != null) {
            service.setAlarm(alarmInfo, new ResultCallback<Map>() {

                @Override
                public void onSuccess(Map result) {
                    dismissLoadingView();
                    String successMsg = ResourceUtils.getString("alarm_Successfully_Set");
                    WAApplication.instance.showDialogTip(getActivity(), true, successMsg);
                    FragmentNavigator.popTopFragment(getActivity());
                    AlarmContextManager.getInstance().notifyAlarmChanged();
                    // Analytics name the source "SPOTIFY" for source type 2 and otherwise
                    // sourceName; source types 1 and 2 are reported as "playview" and all others
                    // as "browse".
                    TrackReporter.getInstance().reportAlarmAdd(sourceType == 2 ? "SPOTIFY" : sourceName, 0, sourceType == 1 || sourceType == 2 ? "playview" : "browse", "");

                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    WAApplication.instance.showDialogTip(getActivity(), true, failMsg);
                    dismissLoadingView();
                    FragmentNavigator.popTopFragment(getActivity());
                    // The error code defaults to "500" and is replaced only when the failure
                    // message parses as JSON with a positive "errorCode".
                    String errorCode = "500";
                    try {
                        JSONObject jsonObject = new JSONObject(t.getMessage());
                        if(jsonObject.has("errorCode")){
                            int errorCode_=jsonObject.getInt("errorCode");
                            if(errorCode_>0)errorCode=String.valueOf(errorCode_);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TrackReporter.getInstance().reportAlarmAdd(sourceType == 2 ? "SPOTIFY" : sourceName, -1, sourceType == 1 || sourceType == 2 ? "playview" : "browse", errorCode);
                }
            });
        } else {
            WAApplication.instance.showDialogTip(getActivity(), true, failMsg);
            dismissLoadingView();
        }

    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Index 0 means AM and any other index PM; the stored item is rebuilt from the same text so
     * saveSelectedTime can compare it with amText.
     */
    private void setPeriodSelection(int index) {
        periodPicker.setSelected(index);
        String period = index == 0 ? amText : pmText;
        selectedPeriod = new ItemPicker(period);
    }

    /**
     * Selects the hour row and updates the stored choice. In 12-hour mode "19" selects row 6,
     * stores "7" and sets PM; in 24-hour mode the string is stored as given, e.g. "07".
     */
    private void applyHour(String hour_time) {
        int hour_int = Integer.valueOf(hour_time);
        int hourIndex = hourToPickerIndex(hour_int);
        hourPicker.setSelected(hourIndex);
        if (use24Hour) {
            selectedHour = new ItemPicker(String.valueOf(hour_time));
        } else {
            selectedHour = buildHourItem(hour_int);
            if (hour_int >= 12) setPeriodSelection(1);
            else setPeriodSelection(0);
        }
    }

    /**
     * The minute string doubles as the row index, so "05" selects row 5 and is stored as "05"; "5"
     * is padded to "05" before storing.
     */
    private void applyMinute(String minute_time) {
        int minute_int = Integer.valueOf(minute_time);
        minutePicker.setSelected(minute_int);
        // Same pad trick as the hour list: a one-character value gets a leading space that becomes
        // a zero.
        String nn = String.format("%2s", minute_time).replace(" ", "0");
        selectedMinute = new ItemPicker(nn);

    }

    /**
     * Puts the theme-tinted chevron at the end of the repeat and music labels.
     */
    private void updateDurationIcons() {
        Drawable d = ResourceUtils.tintDrawable(
                ResourceUtils.getDrawableByName("devicelist_settings_more_default"),
                ColorStateList.valueOf(ThemeColors.subtextColor)
        );
        repeatText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        musicText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }

    /**
     * Reacts only to alarm-context-changed messages while the view exists. An AlarmDays payload
     * refreshes the repeat label from the presenter, not from the payload; an AlarmContextItem
     * updates the music label and the duration row.
     */
    private void onAlarmContextChanged(PlayStatusMessage msg) {
        if (cview == null) return;
        if (msg.getType() == MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED) {
            Object object = msg.getData();
            if (object == null) return;
            if (object instanceof AlarmDays) {
                if (repeatText != null) {
                    AlarmSettingMainActivity alarmSetting = (AlarmSettingMainActivity) getActivity();
                    if (alarmSetting != null)
                        repeatText.setText(describeRepeat(alarmSetting.getPresenter()));
                }
            } else if (object instanceof AlarmContextItem) {
                // The label and visibility changes run through handler instead of inline in the
                // observer callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlarmContextItem context = (AlarmContextItem) object;
                        musicText.setText(trimQueueSuffix(PresetKeyDialog.toDisplayName(context.getName())));
                        if (context.getType().equalsIgnoreCase("Aux in")) {
                            durationLayout.setVisibility(View.GONE);
                        } else {
                            durationLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

    }

    /**
     * Sizes the seven day boxes as equal squares that share one row with their padding and gaps.
     */
    private void resizeDayBoxes() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The shorter screen side is used so the size does not change with orientation.
        int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        int paddings = getResources().getDimensionPixelSize(R.dimen.width_24) * 2;
        int marginEnds = getResources().getDimensionPixelSize(R.dimen.width_15) * 6;
        int default_ = getResources().getDimensionPixelSize(R.dimen.width_12) * 2;
        int totalFixed = paddings + marginEnds + default_;
        // Example: a 1080 px side with width_24 = 72, width_15 = 45 and width_12 = 36 gives fixed
        // space 144 + 270 + 72 = 486, so each box is (1080 − 486) / 7 = 84 px after integer
        // division.
        int boxSize = (screenWidth - totalFixed) / 7;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(boxSize, boxSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        dayBoxOne.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(boxSize, boxSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Boxes two to seven each get a width_15 left margin, the six gaps counted in marginEnds.
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayBoxTwo.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(boxSize, boxSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayBoxThree.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(boxSize, boxSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayBoxFour.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(boxSize, boxSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayBoxFive.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(boxSize, boxSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayBoxSix.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(boxSize, boxSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayBoxSeven.setLayoutParams(params);
    }

    /**
     * Replaces the seek bar's look with flat colours: grey background and secondary layers and a
     * theme-coloured fill.
     */
    private void styleVolumeSeek() {
        if (volumeSeek == null) {
            return;
        }
        Drawable bg = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        Drawable secondary = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        // A ScaleDrawable with full horizontal scale and LEFT gravity draws a width that follows
        // the drawable's level, which the seek bar sets from progress; the -1 vertical scale
        // leaves the height unscaled.
        Drawable fg = new ScaleDrawable(new ColorDrawable(ThemeColors.progressColor), Gravity.LEFT, 1.0f, -1.0f);
        LayerDrawable seekBarFg = new LayerDrawable(new Drawable[]{bg, secondary, fg});
        seekBarFg.setId(0, android.R.id.background);
        seekBarFg.setId(1, android.R.id.secondaryProgress);
        seekBarFg.setId(2, android.R.id.progress);
        // The old drawable's bounds are copied to the new one because setProgressDrawable does not
        // lay it out until the next layout pass.
        Rect r = volumeSeek.getProgressDrawable().getBounds();
        volumeSeek.setProgressDrawable(seekBarFg);
        volumeSeek.getProgressDrawable().setBounds(r);
    }

    /**
     * Applies theme colours and drawables to the page; the day boxes are resized only for the new
     * style with inline repeat days.
     */
    private void updateTheme() {
        if (AppConfig.alarmNewStyle && AppConfig.alarmDayRepeat) {
            resizeDayBoxes();
        }
        Drawable drawable = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.devicemanage_alarmsetting_002_an));
        Drawable tintDrawable = ResourceUtils.tintDrawable(drawable, ResourceUtils.createColorStateList(ThemeColors.accentColor, ThemeColors.accentColor));
        if (volumeIcon != null && tintDrawable != null)
            volumeIcon.setImageDrawable(tintDrawable);
        if (musicLabel != null) {
            musicLabel.setTextColor(ThemeColors.subtextColor);
        }
        if (rateLabel != null) {
            rateLabel.setTextColor(ThemeColors.subtextColor);
        }
        if (volumeLabel != null) {
            volumeLabel.setTextColor(ThemeColors.subtextColor);
        }
        if (durationLabel != null) {
            durationLabel.setTextColor(ThemeColors.subtextColor);
        }
        styleVolumeSeek();
        updateDurationIcons();
        View v = cview.findViewById(R.id.v_empty_1);
        if (v != null) v.setBackgroundColor(Color.TRANSPARENT);


        // Icons set later on the same labels replace earlier ones, so this grey icon replaces the
        // chevron from updateDurationIcons and, in the new style, is replaced again by the chevron
        // below.
        Drawable leftIcon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.devicemanage_deviceinfo_001_an));
        DrawableCompat.setTintList(leftIcon, ColorStateList.valueOf(getResources().getColor(R.color.dark_gray)));
        repeatText.setCompoundDrawablesWithIntrinsicBounds(null, null, leftIcon, null);
        musicText.setCompoundDrawablesWithIntrinsicBounds(null, null, leftIcon, null);
        // New-style pages use the primary text colour for pickers and labels, replacing the
        // subtext colour set above.
        if (AppConfig.alarmNewStyle) {

            if (hourPicker != null) {
                hourPicker.setTextColor(ThemeColors.primaryTextColor);
            }

            if (minutePicker != null) {
                minutePicker.setTextColor(ThemeColors.primaryTextColor);
            }

            if (periodPicker != null) {
                periodPicker.setTextColor(ThemeColors.primaryTextColor);
            }
            if (musicLabel != null) {
                musicLabel.setTextColor(ThemeColors.primaryTextColor);
            }
            if (rateLabel != null) {
                rateLabel.setTextColor(ThemeColors.primaryTextColor);
            }
            if (volumeLabel != null) {
                volumeLabel.setTextColor(ThemeColors.primaryTextColor);
            }
            if (durationLabel != null) {
                durationLabel.setTextColor(ThemeColors.primaryTextColor);
            }
            Drawable arrow = ResourceUtils.tintDrawable(ResourceUtils.getDrawableByName("devicelist_settings_more_default"), ColorStateList.valueOf(ThemeColors.subtextColor));
            repeatText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
            musicText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);

            if (durationText != null) {
                durationText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
            }

            lineOne.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_9B9B9B));
            lineTwo.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_9B9B9B));
            if (lineSix != null) {
                lineSix.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_9B9B9B));
            }
            if (AppConfig.alarmDayRepeat) {
                if (pickerRelative != null) {
                    // Row backgrounds are tinted with the primary text colour at 4% alpha, which
                    // needs each row to have a background drawable in the layout.
                    pickerRelative.getBackground().setTint(ResourceUtils.applyAlpha(0.04f, ThemeColors.primaryTextColor));
                }
                if (repeatContainer != null) {
                    repeatContainer.getBackground().setTint(ResourceUtils.applyAlpha(0.04f, ThemeColors.primaryTextColor));
                }
                if (midLayout != null) {
                    midLayout.getBackground().setTint(ResourceUtils.applyAlpha(0.04f, ThemeColors.primaryTextColor));
                }
                if (durationLayout != null) {
                    durationLayout.getBackground().setTint(ResourceUtils.applyAlpha(0.04f, ThemeColors.primaryTextColor));
                }

                if (deleteLayout != null) {
                    deleteLayout.getBackground().setTint(ResourceUtils.applyAlpha(0.04f, ThemeColors.primaryTextColor));
                }

                if (enableSwitch != null) {
                    enableSwitch.setBackground(null);
                    int trackColor = ThemeColors.accentColor;
                    enableSwitch.setThumbResource(R.drawable.global_switch_thumb);
                    Drawable drawable1 = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_switch_track");
                    Drawable tintDrawable1 = ResourceUtils.tintDrawable(drawable1, ResourceUtils.createColorStateList(ThemeColors.navIconColor, trackColor));
                    if (tintDrawable1 != null) {
                        enableSwitch.setTrackDrawable(tintDrawable1);
                    }
                }
                // Each day box gets checked and unchecked backgrounds: accent fill when checked, a
                // thin outline at 50% alpha otherwise. The text colour list has the same two
                // values passed in the same order for every box.
                if (dayBoxOne != null) {
                    StateListDrawable iconEnabled = new StateListDrawable();
                    GradientDrawable unselectedBg = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    unselectedBg.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor));
                    Drawable selectedBg = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    selectedBg.setTint(ThemeColors.accentColor);
                    iconEnabled.addState(new int[]{android.R.attr.state_checked}, selectedBg);
                    iconEnabled.addState(new int[]{-android.R.attr.state_checked}, unselectedBg);
                    ColorStateList h = ResourceUtils.createColorStateList(ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor), getResources().getColor(R.color.black));
                    dayBoxOne.setBackground(iconEnabled);
                    dayBoxOne.setTextColor(h);
                }

                if (dayBoxTwo != null) {
                    StateListDrawable iconEnabled = new StateListDrawable();
                    GradientDrawable unselectedBg = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    unselectedBg.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor));
                    Drawable selectedBg = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    selectedBg.setTint(ThemeColors.accentColor);
                    iconEnabled.addState(new int[]{android.R.attr.state_checked}, selectedBg);
                    iconEnabled.addState(new int[]{-android.R.attr.state_checked}, unselectedBg);
                    ColorStateList h = ResourceUtils.createColorStateList(ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor), getResources().getColor(R.color.black));
                    dayBoxTwo.setBackground(iconEnabled);
                    dayBoxTwo.setTextColor(h);
                }
                if (dayBoxThree != null) {
                    StateListDrawable iconEnabled = new StateListDrawable();
                    GradientDrawable unselectedBg = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    unselectedBg.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor));
                    Drawable selectedBg = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    selectedBg.setTint(ThemeColors.accentColor);
                    iconEnabled.addState(new int[]{android.R.attr.state_checked}, selectedBg);
                    iconEnabled.addState(new int[]{-android.R.attr.state_checked}, unselectedBg);
                    ColorStateList h = ResourceUtils.createColorStateList(ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor), getResources().getColor(R.color.black));
                    dayBoxThree.setBackground(iconEnabled);
                    dayBoxThree.setTextColor(h);
                }
                if (dayBoxFour != null) {
                    StateListDrawable iconEnabled = new StateListDrawable();
                    GradientDrawable unselectedBg = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    unselectedBg.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor));
                    Drawable selectedBg = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    selectedBg.setTint(ThemeColors.accentColor);
                    iconEnabled.addState(new int[]{android.R.attr.state_checked}, selectedBg);
                    iconEnabled.addState(new int[]{-android.R.attr.state_checked}, unselectedBg);
                    ColorStateList h = ResourceUtils.createColorStateList(ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor), getResources().getColor(R.color.black));
                    dayBoxFour.setBackground(iconEnabled);
                    dayBoxFour.setTextColor(h);
                }

                if (dayBoxFive != null) {
                    StateListDrawable iconEnabled = new StateListDrawable();
                    GradientDrawable unselectedBg = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    unselectedBg.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor));
                    Drawable selectedBg = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    selectedBg.setTint(ThemeColors.accentColor);
                    iconEnabled.addState(new int[]{android.R.attr.state_checked}, selectedBg);
                    iconEnabled.addState(new int[]{-android.R.attr.state_checked}, unselectedBg);
                    ColorStateList h = ResourceUtils.createColorStateList(ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor), getResources().getColor(R.color.black));
                    dayBoxFive.setBackground(iconEnabled);
                    dayBoxFive.setTextColor(h);
                }
                if (dayBoxSix != null) {
                    StateListDrawable iconEnabled = new StateListDrawable();
                    GradientDrawable unselectedBg = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    unselectedBg.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor));
                    Drawable selectedBg = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    selectedBg.setTint(ThemeColors.accentColor);
                    iconEnabled.addState(new int[]{android.R.attr.state_checked}, selectedBg);
                    iconEnabled.addState(new int[]{-android.R.attr.state_checked}, unselectedBg);
                    ColorStateList h = ResourceUtils.createColorStateList(ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor), getResources().getColor(R.color.black));
                    dayBoxSix.setBackground(iconEnabled);
                    dayBoxSix.setTextColor(h);
                }
                if (dayBoxSeven != null) {
                    StateListDrawable iconEnabled = new StateListDrawable();
                    GradientDrawable unselectedBg = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    unselectedBg.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor));
                    Drawable selectedBg = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    selectedBg.setTint(ThemeColors.accentColor);
                    iconEnabled.addState(new int[]{android.R.attr.state_checked}, selectedBg);
                    iconEnabled.addState(new int[]{-android.R.attr.state_checked}, unselectedBg);
                    ColorStateList h = ResourceUtils.createColorStateList(ResourceUtils.applyAlpha(0.5f, ThemeColors.primaryTextColor), getResources().getColor(R.color.black));
                    dayBoxSeven.setBackground(iconEnabled);
                    dayBoxSeven.setTextColor(h);
                }
            }
        }
        // The cancel button's width is switched to wrap its text, which needs it to sit in a
        // RelativeLayout.
        if (cancelButton != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            cancelButton.setLayoutParams(p);
        }
    }

    /**
     * Set by prepareAlarmContent: when not null it is sent to service.createQueue before the alarm
     * is saved.
     */
    String queueContext = null;
    /**
     * Device date and time joined by a space, filled on Done and passed to utcHelper.toUtcTime.
     */
    private String dateTime = "";
    private String[] weekNames = null;
    private String amText = null;
    private String pmText = null;
    /**
     * Chooses between the 24-hour and 12-hour picker layouts; must be set before initView and
     * initUtils to take effect.
     */
    private boolean use24Hour = false;
    private boolean isEditMode = false;
    private int sourceType;

    String alarmId = null;
    String contentName = null;
    String fullContentName = null;
    private String sourceName;
    /**
     * Holds the picked hour and minute until saveAlarm turns them into UTC time.
     */
    private AlarmRequest utcHelper;
    /**
     * Queue name taken from the alarm's context; also the key for the cached queue context in
     * WAApplication.pendingMap.
     */
    private String queueName;
    /**
     * Runs UI updates from async callbacks; its queue is cleared before a preset result is posted.
     */
    Handler handler = new Handler();
    String failMessage;
    boolean isAuxIn = false;
    /**
     * Holds the search streams from startPolling; cleared on each start and disposed in onDestroy.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Starts a UPnP device search on the control point; the tick value is ignored.
     */
    private void refreshDeviceStatus(Long tick) {
        WAApplication.instance.upnpService.getControlPoint().search();
    }

    /**
     * Clears any earlier streams first, so calling this again does not stack a second set of
     * searches.
     */
    public void startPolling() {
        this.disposables.clear();
        // Emits 0..4 on the io scheduler, the first at once and then one per second, giving five
        // quick searches. A tick passes only if AppUtils.isAppForeground() is true, the network is available and
        // the UPnP service exists.
        this.disposables.add(Flowable.intervalRange(0, POLL_MAX_ATTEMPTS, 0, 1, TimeUnit.SECONDS, Schedulers.io())
                .filter(it -> AppUtils.isAppForeground())
                .filter(it -> this.isNetworkAvailable())
                .filter(it -> WAApplication.instance.upnpService != null)
                .subscribe(it -> refreshDeviceStatus(it)));
        // Runs forever every 15 seconds, with the first tick 15 seconds in, under the same
        // foreground, network and service checks as the burst.
        this.disposables.add(Flowable
                .interval(POLL_INTERVAL_SECONDS, POLL_INTERVAL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .filter(it -> AppUtils.isAppForeground())
                .filter(it -> this.isNetworkAvailable())
                .filter(it -> WAApplication.instance.upnpService != null)
                .subscribe(it -> refreshDeviceStatus(it)));
    }

    /**
     * Keeps the text before the first "_#~", e.g. "Jazz_#~12" becomes "Jazz"; text without the
     * marker is returned as is.
     */
    private String trimQueueSuffix(String name) {
        if (!name.contains("_#~")) return name;
        return name.substring(0, name.indexOf("_#~"));
    }

    public void setUse24Hour(boolean isUse) {
        this.use24Hour = isUse;
    }

    public void setEditMode(boolean isEdit) {
        this.isEditMode = isEdit;
    }


    /**
     * Copies the presenter days onto the switch and the seven boxes; without the alarm activity
     * the switch is disabled.
     */
    public void syncRepeatChecks() {
        AlarmSettingMainActivity alarmSetting = (AlarmSettingMainActivity) this.getActivity();
        if (alarmSetting != null) {
            // If the switch listener from bindSlots is already attached, the setChecked calls
            // below can run it and mark or clear all boxes; the loop after then puts each box back
            // to its own day bit.
            enableSwitch.setEnabled(true);
            AlarmDays daySpecail = alarmSetting.getPresenter();
            if (daySpecail.isOnce()) {
                enableSwitch.setChecked(false);
                repeatLayout.setVisibility(View.GONE);
            } else {
                enableSwitch.setChecked(true);
                repeatLayout.setVisibility(View.VISIBLE);
                // Runs over the weekday names but acts only on indices 0–6, box one being day 0
                // and box seven day 6.
                for (int i = 0; i < weekNames.length; i++) {
                    if (i <= 6) {
                        if (daySpecail.isDayEnabled(i)) {
                            if (i == 0) dayBoxOne.setChecked(true);
                            if (i == 1) dayBoxTwo.setChecked(true);
                            if (i == 2) dayBoxThree.setChecked(true);
                            if (i == 3) dayBoxFour.setChecked(true);
                            if (i == 4) dayBoxFive.setChecked(true);
                            if (i == 5) dayBoxSix.setChecked(true);
                            if (i == 6) dayBoxSeven.setChecked(true);
                        } else {
                            if (i == 0) dayBoxOne.setChecked(false);
                            if (i == 1) dayBoxTwo.setChecked(false);
                            if (i == 2) dayBoxThree.setChecked(false);
                            if (i == 3) dayBoxFour.setChecked(false);
                            if (i == 4) dayBoxFive.setChecked(false);
                            if (i == 5) dayBoxSix.setChecked(false);
                            if (i == 6) dayBoxSeven.setChecked(false);
                        }
                    }
                }
            }
        } else {
            enableSwitch.setEnabled(false);
        }
    }

    /**
     * Creates the queue on the device from queueContextValue, then saves the alarm as a queue
     * alarm; a failure shows failMsg and hides the loading view without saving.
     */
    private void fetchAlarmSource(final DeviceService service, final String queueContextValue,
                                  final String alarmName, final String inQueueName, final String failMsg) {
        service.createQueue(queueContextValue, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map t) {
                saveAlarm(service, alarmName, inQueueName, false, failMsg);
            }

            @Override
            public void onFailure(Throwable t) {
                WAApplication.instance.showDialogTip(null, true, failMsg);
                dismissLoadingView();
            }
        });
    }

    /**
     * Resolves the music choice into contentName, sourceName, queueContext and the aux-in flag,
     * then calls submitAlarm. Branches go by source name and the type of the context extras; a
     * branch whose extras don't match falls through to later checks, and if none match, nothing is
     * submitted and no message is shown.
     */
    private void prepareAlarmContent() {
        isAuxIn = false;
        failMessage = ResourceUtils.getString("alarm_Set_fail");

        AlarmSettingMainActivity rootAlarmMainActivity = (AlarmSettingMainActivity) this.getActivity();

        if (rootAlarmMainActivity == null) {
            return;
        }

        // A newly chosen context wins; only when there is none does source type 1 use the source
        // context and type 2 the preset context.
        AlarmContextItem aContext = rootAlarmMainActivity.getAlarmContext();

        switch (sourceType) {
            case 1:
                if (aContext == null) {
                    aContext = rootAlarmMainActivity.getSourceContext();
                }
                break;
            case 2:
                if (aContext == null) {
                    aContext = rootAlarmMainActivity.getPresetContext();
                }
                break;
            default:
                break;
        }

        alarmId = rootAlarmMainActivity.getContextName();

        String contentPart = "";
        if (aContext != null && !TextUtils.isEmpty(aContext.getName())) {
            contentPart = aContext.getName();
            // A name starting with "clock_" and longer than eight characters loses its first eight
            // characters, e.g. "clock_2_Jazz" becomes "Jazz"; shorter names are kept whole.
            if (contentPart.startsWith("clock_") && contentPart.length() > 8) {
                contentPart = contentPart.substring(8);
            }
        }

        // When editing with no new choice, the alarm's saved context is reused as is; a new alarm
        // with no choice shows a tip and returns before any loading view.
        if (isEditing()) {
            if (aContext != null) {
                contentName = alarmId + "_" + contentPart;
            } else {
                contentName = rootAlarmMainActivity.getEditAlarmInfo().getContext();
            }
        } else {
            // Content names are the alarm id, an underscore and the content part, e.g. id "A1"
            // with "Jazz" gives "A1_Jazz".
            if (aContext == null) {
                String msg = ResourceUtils.getString("alarm_Content_is_empty__please_choose_a_valid_music");
                WAApplication.instance.showDialogTip(getActivity(), true, msg);
                return;
            }
            contentName = alarmId + "_" + contentPart;
        }

        fullContentName = contentName;

        String alarmSourceName = null;
        if (aContext != null) {
            alarmSourceName = aContext.getType();
        }
        sourceName = alarmSourceName;

        if (alarmSourceName != null) {
            // Source type 1 with a browse item as extras is handled here for every source name, so
            // the per-source branches below never see that case.
            if (sourceType == 1 && aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemBase) {
                if ("Pandora".equalsIgnoreCase(alarmSourceName)) {
                    queueContext = null;
                    contentName = aContext.getName();
                    submitAlarm(false);
                    return;
                }

                SourceItemBase item = (SourceItemBase) aContext.getExtras();
                item.Name = fullContentName;
                // Because && binds tighter than ||, newTuneIn clears albumInfos only when the item
                // is not a custom list; the other names listed always clear it.
                if (alarmSourceName.equalsIgnoreCase("Tidal") ||
                        alarmSourceName.equalsIgnoreCase("jalsaLin") ||
                        alarmSourceName.equalsIgnoreCase("newTuneIn") &&
                                !item.bCustomList
                        || alarmSourceName.equalsIgnoreCase("Zentalia Radio")
                        || alarmSourceName.equalsIgnoreCase("Pandora2")
                        || alarmSourceName.equalsIgnoreCase("Veltabex")
                        || alarmSourceName.equalsIgnoreCase("KKBOX")
                        || alarmSourceName.equalsIgnoreCase("Deezer2")) {
                    item.albumInfos = null;
                }
                // The flag is set after the check above, so the check sees the item's own value.
                item.bCustomList = true;
                queueContext = PlaylistPlayer.buildQueueContext(item);
                // ElmeTec replaces the queue built just above.
                if (alarmSourceName.equalsIgnoreCase("ElmeTec")) {
                    queueContext = PlaylistPlayer.buildElmeTecQueue(item);
                }
                submitAlarm(false);
                return;
            }

            // Aux-in needs no queue: the content is empty and the saved method becomes Auxin in
            // saveAlarm.
            if (alarmSourceName.equals("Aux in")) {
                queueContext = null;
                isAuxIn = true;
                contentName = "";
                sourceName = "linein";
                submitAlarm(false);
                return;
            }
            if (alarmSourceName.equals(SourceConstants.TRACK_LIST_SOURCE)) {
                String searchUrl_ = aContext.getSearchUrl();
                if (aContext.getExtras() != null) {
                    List trackItems = (List) aContext.getExtras();
                    queueContext = PlaylistPlayer.buildTrackListQueue(
                            new AlarmSourceInfo(fullContentName, SourceConstants.TRACK_LIST_SOURCE, searchUrl_),
                            trackItems
                    );
                    submitAlarm(false);
                    return;
                }
                // A track-list context without extras returns here without saving or showing a
                // message.
                return;
            }

            if (alarmSourceName.equals("MyFavouriteQueue")) {
                if (aContext.getExtras() instanceof AlbumInfo) {
                    AlbumInfo albumInfo = (AlbumInfo) aContext.getExtras();
                    List<AlbumInfo> albumList = new ArrayList<>();
                    albumList.add(albumInfo);
                    queueContext = PlaylistPlayer.buildFavouriteQueue(
                            new AlarmSourceInfo(fullContentName, "MyFavouriteQueue", albumInfo.playUri),
                            albumList
                    );
                    submitAlarm(false);
                    return;
                }
            }

            // 预设
            if (alarmSourceName.equals("PresetSongs")) {
                // Preset songs are saved as a key-map alarm whose context is the preset index as
                // text, e.g. "3".
                sourceName = "preset";
                queueContext = null;
                contentName = String.valueOf(aContext.getPresetIndex());
                submitAlarm(true);
                return;
            }

            // iheart
            if (alarmSourceName.equals("jalsaLin")) {
                if (aContext.getExtras() instanceof JalsaLinAlbumInfo) {
                    JalsaLinAlbumInfo album = (JalsaLinAlbumInfo) aContext.getExtras();
                    AlarmSourceInfo info = new AlarmSourceInfo(fullContentName, "jalsaLin", album.presetSearchUrl);
                    // The account name is added only when ExplicitContentSetting has user info for
                    // the device's uuid.
                    JalsaLinUserInfo userinfo = ExplicitContentSetting.getUserInfo(WAApplication.instance.selectedDevice.devStatus.uuid);
                    if (userinfo != null) {
                        info.userName = userinfo.getUserName();
                    }
                    queueContext = PlaylistPlayer.buildJalsaLinQueue(info);
                    submitAlarm(false);
                    return;
                }
            }

            // tunein
            if (alarmSourceName.equals("TuneIn")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof ArrayList) {
                    List tuneInPlayItem = (List) aContext.getExtras();
                    SourceItemBase item = new SourceItemBase();
                    item.Name = contentName;
                    item.Source = "TuneIn";
                    item.SearchUrl = aContext.getSearchUrl();
                    item.isRadio = true;
                    // Radio-style queues built here start from play index "1" and position 0.
                    item.LastPlayIndex = "1";
                    item.bCustomList = true;
                    queueContext = PlaylistPlayer.buildQueueWithItems(item, tuneInPlayItem, 0);
                    submitAlarm(false);
                    return;
                }
            }

            // newTuneIn
            if (alarmSourceName.equals("newTuneIn")) {
                SourceItemBase item = new SourceItemBase();
                item.Name = contentName;
                item.Source = "newTuneIn";
                String searchUrl_ = "";
                if (aContext.getSearchUrl() != null) {
                    searchUrl_ = aContext.getSearchUrl();
                }
                // With preferHttp set, only the scheme switches to http; the rest of the URL is
                // kept.
                if (HttpSettings.instance.isHttpForced() && searchUrl_.startsWith("https")) {
                    searchUrl_ = "http" + searchUrl_.substring("https".length());
                }
                List newTuneInPlayItem = null;
                if (aContext.getExtras() instanceof ArrayList<?>) {
                    newTuneInPlayItem = (List) aContext.getExtras();
                }
                item.SearchUrl = searchUrl_;
                item.LastPlayIndex = "1";
                item.bCustomList = true;
                queueContext = PlaylistPlayer.buildQueueWithItems(item, newTuneInPlayItem, 0);
                submitAlarm(false);
                return;
            }

            if ("Zentalia Radio".equals(alarmSourceName)) {
                Object extras = aContext.getExtras();
                if (extras instanceof ZentaliaRadioPlayItem) {
                    // The JSON round trip builds a new ZentaliaRadioPlayItem, so setting the track
                    // name changes that instance and not the extras object.
                    ZentaliaRadioPlayItem radio = com.zentalia.lpmdpkit.utils.JsonUtils.fromJson(com.zentalia.lpmdpkit.utils.JsonUtils.toJson(extras), ZentaliaRadioPlayItem.class);
                    radio.setTrackName(contentName);
                    queueContext = PlaylistPlayer.buildZentaliaRadioQueue(radio, true);
                    submitAlarm(false);
                    return;
                }
            }

            // bralavio
            if (alarmSourceName.equals("bralaVio")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof ArrayList) {
                    List bralaVioPlayItems = (List) aContext.getExtras();
                    SourceItemBase item = new SourceItemBase();
                    item.Name = contentName;
                    item.Source = "bralaVio";
                    item.SearchUrl = aContext.getSearchUrl();
                    item.isRadio = true;
                    item.LastPlayIndex = "1";
                    item.bCustomList = true;
                    queueContext = PlaylistPlayer.buildQueueWithItems(item, bralaVioPlayItems, 0);
                    submitAlarm(false);
                    return;
                }
            }

            // radioparadise
            if (alarmSourceName.equals("RadioParadise")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof LPPlayItem) {
                    queueContext = RadioSourceBuilder.buildRadioParadiseQueue((LPPlayItem) aContext.getExtras(), contentName, true);
                    submitAlarm(false);
                    return;
                }
            }

            // pandora
            if (alarmSourceName.equals("Pandora2")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemBase) {
                    queueContext = RadioSourceBuilder.buildPandoraQueue((SourceItemBase) aContext.getExtras(), contentName, true);
                    submitAlarm(false);
                    return;
                }
            }

            // Veltabex
            if (alarmSourceName.equals("Veltabex")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    // The source item inside the holder is renamed in place before the queue is
                    // built.
                    SourceItemBase source = ((SourceItemHolder) aContext.getExtras()).sourceItem;
                    source.Name = contentName;
                    // Veltabex, Prime, IxsaVex, ElmeTec, Deezer2, KKBOX and SoundCloud clear
                    // bCustomList, while the list-based sources set it.
                    source.bCustomList = false;
                    queueContext = PlaylistPlayer.buildVeltabexQueue(source, true, -1);
                    submitAlarm(false);
                    return;
                }
            }

            // qingting
            if (alarmSourceName.equals("Qingtingfm")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder mAlarmSourceInfo = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase source = mAlarmSourceInfo.sourceItem;
                    source.Name = contentName;
                    source.bCustomList = true;
                    source.LastPlayIndex = "1";
                    queueContext = PlaylistPlayer.buildQueueWithItems(source, mAlarmSourceInfo.items, 0);
                    submitAlarm(false);
                    return;
                }
            }

            // douban
            if (alarmSourceName.equals("Douban")) {
                queueContext = null;
                contentName = aContext.getName();
                submitAlarm(false);
                return;
            }
            // pandora
            if ("Pandora".equalsIgnoreCase(alarmSourceName)) {
                queueContext = null;
                contentName = aContext.getName();
                submitAlarm(false);
                return;

            }
            // rhapsody
            if (alarmSourceName.equals("Rhapsody")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof AlarmSourceInfo) {
                    AlarmSourceInfo mAlarmSourceInfo = (AlarmSourceInfo) aContext.getExtras();
                    mAlarmSourceInfo.name = fullContentName;
                    mAlarmSourceInfo.source = "Rhapsody";
                    // The Rhapsody user name comes from the account info stored for the selected
                    // device's uuid.
                    mAlarmSourceInfo.userName = RhapsodyAccount.getUserInfo(WAApplication.instance.selectedDevice.devStatus.uuid).getUserName();
                    mAlarmSourceInfo.customList = true;
                    queueContext = PlaylistPlayer.buildRhapsodyQueue(mAlarmSourceInfo, null);
                    submitAlarm(false);
                    return;
                }
            }

            // Tidal
            if (alarmSourceName.equalsIgnoreCase("Tidal")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof AlarmSourceInfo) {
                    AlarmSourceInfo tidalInfo = (AlarmSourceInfo) aContext.getExtras();
                    tidalInfo.name = fullContentName;
                    tidalInfo.source = "Tidal";
                    LPMSTidalManager userinfo = LPMSTidalManager.getInstance();
                    tidalInfo.userName = userinfo.getAccount().getUserName();
                    tidalInfo.customList = true;
                    queueContext = PlaylistPlayer.buildTidalQueue(tidalInfo, null);
                    submitAlarm(false);
                    return;
                } else if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder tidalInfo = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase extrasBase = tidalInfo.sourceItem;
                    AlarmSourceInfo tidalInfo2 = new AlarmSourceInfo();
                    tidalInfo2.searchUrl = extrasBase.SearchUrl;
                    tidalInfo2.name = fullContentName;
                    tidalInfo2.source = "Tidal";
                    tidalInfo2.customList = true;
                    // This Tidal branch reads the user name from TidalSession, while the branch
                    // above uses LPMSTidalManager.
                    tidalInfo2.userName = TidalSession.getInstance().getUserInfo(WAApplication.instance.selectedDevice.uuid).username;
                    queueContext = PlaylistPlayer.buildTidalQueue(tidalInfo2, tidalInfo.items);
                    submitAlarm(false);
                    return;
                }
            }

            // Ximalaya || QQFM
            if (alarmSourceName.equalsIgnoreCase("Ximalaya") || alarmSourceName.equalsIgnoreCase("QQFM")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder ximalayaSource = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase source = ximalayaSource.sourceItem;
                    source.Name = contentName;
                    source.bCustomList = true;
                    source.LastPlayIndex = "1";
                    queueContext = PlaylistPlayer.buildQueueWithItems(source, ximalayaSource.items, 0);
                    submitAlarm(false);
                    return;
                }
            }

            // deezer
            if (alarmSourceName.equalsIgnoreCase("Deezer")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder deezerSource = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase source = deezerSource.sourceItem;
                    source.Name = contentName;
                    source.bCustomList = true;
                    queueContext = PlaylistPlayer.buildDeezerQueue(source, -1);
                    submitAlarm(false);
                    return;
                }
            }

            // prime
            if (alarmSourceName.equalsIgnoreCase("Prime")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder primeSource = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase source = primeSource.sourceItem;
                    source.Name = contentName;
                    source.bCustomList = false;
                    queueContext = PlaylistPlayer.buildPrimeQueue(source);
                    submitAlarm(false);
                    return;
                }
            }

            // IxsaVex
            if (alarmSourceName.equalsIgnoreCase("IxsaVex")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder soundSource = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase source = soundSource.sourceItem;
                    source.Name = contentName;
                    source.bCustomList = false;
                    queueContext = PlaylistPlayer.buildIxsaVexQueue(source);
                    submitAlarm(false);
                    return;
                }
            }
            // ElmeTec
            if (alarmSourceName.equalsIgnoreCase("ElmeTec")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder soundSource = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase source = soundSource.sourceItem;
                    source.Name = contentName;
                    source.bCustomList = false;
                    queueContext = PlaylistPlayer.buildElmeTecQueue(source);
                    submitAlarm(false);
                    return;
                }
            }


            // Deezer2
            if (alarmSourceName.equalsIgnoreCase("Deezer2")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder deezerSource = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase source = deezerSource.sourceItem;
                    source.Name = contentName;
                    source.bCustomList = false;
                    queueContext = PlaylistPlayer.buildDeezer2Queue(source);
                    submitAlarm(false);
                    return;
                }
            }

            // KKBOX
            if (alarmSourceName.equalsIgnoreCase("KKBOX")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder deezerSource = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase source = deezerSource.sourceItem;
                    source.Name = contentName;
                    source.bCustomList = false;
                    queueContext = PlaylistPlayer.buildKkboxQueue(source);
                    submitAlarm(false);
                    return;
                }
            }

            // SoundCloud
            if (alarmSourceName.equalsIgnoreCase("SoundCloud")) {
                if (aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder deezerSource = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase source = deezerSource.sourceItem;
                    source.Name = contentName;
                    source.bCustomList = false;
                    queueContext = PlaylistPlayer.buildSoundCloudQueue(source);
                    submitAlarm(false);
                    return;
                }
            }


            // UPnP server items are prefixed with the alarm id, take their start index from the
            // context's preset index and build from position -1.
            if (alarmSourceName.equalsIgnoreCase("UPnPServer")) {
                if (aContext != null && aContext.getExtras() != null && aContext.getExtras() instanceof SourceItemHolder) {
                    SourceItemHolder soundSource = (SourceItemHolder) aContext.getExtras();
                    SourceItemBase source = soundSource.sourceItem;
                    // Unlike the other sources, this uses the item's own name rather than
                    // contentName.
                    source.Name = alarmId + "_" + source.Name;
                    source.bCustomList = true;
                    source.LastPlayIndex = String.valueOf(aContext.getPresetIndex());
                    queueContext = PlaylistPlayer.buildQueueWithItems(source, soundSource.items, -1);
                    submitAlarm(false);
                    return;
                }
            }
        }
        else {
            // 两位以内的名称按预设键处理
            boolean isPresetKeyMusic = contentName != null && contentName.length() <= 2;
            // With forceLineIn set, the alarm is saved as aux-in even though no source was chosen.
            if (forceLineIn) isAuxIn = true;
            submitAlarm(isPresetKeyMusic);
        }

    }

    /**
     * Saves directly when there is no queue to create, otherwise creates the queue first; both
     * paths end in saveAlarm.
     */
    private void submitAlarm(boolean isPresetKeyMusic) {
        final DeviceService service = AlarmSettingMainActivity.getCurrentService();
        showLoadingView();
        try {
            // queueContext is a field, so it holds whatever prepareAlarmContent last assigned.
            if (queueContext == null) {
                saveAlarm(service, alarmId, contentName, isPresetKeyMusic, failMessage);
            } else {
                fetchAlarmSource(service, queueContext, alarmId, contentName, failMessage);
            }
        } catch (Exception e) {
            WAApplication.instance.showDialogTip(getActivity(), true, failMessage);
            dismissLoadingView();
            FragmentNavigator.popTopFragment(getActivity());
            AlarmContextManager.getInstance().notifyAlarmChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeAlarmPage();
    }

    /**
     * Alarm play length in seconds, starting at 45 minutes (2700) until a default or a user choice
     * replaces it.
     */
    private int duration_s = 45 * 60;

    /**
     * Registers for alarm context messages and starts the search polling; both are undone in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmContextManager.getInstance().addObserver(this);
        startPolling();
    }

    /**
     * Whole hours and leftover minutes; seconds are dropped. 2700 gives "45" plus the plural
     * minute key, 3900 gives 1 hour and 5 minutes, 90 gives 1 minute, and 30 gives "0" with the
     * singular key. Counts above 1 use plural keys.
     */
    private String formatDuration(long duration_s) {
        if (duration_s <= 0) return ResourceUtils.getString("alarm_No_limit");
        long hour = duration_s / 3600;
        long minute = duration_s % 3600 / 60;
        String minText = ResourceUtils.getString("NewPlayView_min");
        if (minute > 1) minText = ResourceUtils.getString("NewPlayView_mins");
        String hourText = ResourceUtils.getString("NewPlayView_hour");
        if (hour > 1) hourText = ResourceUtils.getString("NewPlayView_hours");
        // Under an hour, only the minute part is shown.
        if (hour <= 0) {
            return minute + " " + minText;
        }
        return hour + " " + hourText + " " + minute + " " + minText;
    }

    /**
     * Stops observing before the super call and disposes the search streams only if they are not
     * already disposed.
     */
    @Override
    public void onDestroy() {
        AlarmContextManager.getInstance().deleteObserver(this);
        super.onDestroy();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * The new style with inline repeat days has its own layout; every other setting uses the
     * shared one.
     */
    @Override
    protected int getLayoutId() {
        if (AppConfig.alarmNewStyle && AppConfig.alarmDayRepeat) {
            return R.layout.frag_alarm_picker_layout_muzo2;
        } else {
            return R.layout.frag_alarm_picker_layout_new;
        }
    }

    TextView musicLabel, rateLabel, durationLabel;
    private TextView deleteText;
    private CheckBox dayBoxOne, dayBoxTwo, dayBoxThree, dayBoxFour, dayBoxFive, dayBoxSix, dayBoxSeven;
    private TextView repeatText, musicText, durationText;
    private MyScrollView scrollView;
    View lineOne, lineTwo, lineSix;

    /**
     * Runs after the views exist: fills the columns, centres each on its middle row (period index
     * 1, hour row 6 or 12, minute 30), then lets loadAlarmInfo move them to the alarm's time.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        periodItems = buildPeriodItems();
        hourItems = buildHourItems();
        minuteItems = buildMinuteItems();
        utcHelper = new AlarmRequest();
        periodPicker.setData(periodItems);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        periodPicker.setSelected(periodItems.size() / 2);
        hourPicker.setSelected(hourItems.size() / 2);
        minutePicker.setSelected(minuteItems.size() / 2);
        // Must follow the picker setup, since applyHour and applyMinute select rows in the columns
        // filled just above.
        loadAlarmInfo();
        updateTheme();
    }

    /**
     * Finds and labels the widgets; it reads isEditMode and use24Hour, so setEditMode and
     * setUse24Hour must be called before the view is created.
     */
    @Override
    public void initView() {
        amText = ResourceUtils.getString("alarm_AM");
        pmText = ResourceUtils.getString("alarm_PM");

        musicLabel = (TextView) cview.findViewById(R.id.textView11);
        if (musicLabel != null) {
            musicLabel.setText(ResourceUtils.getString("alarm_Music"));
        }

        rateLabel = (TextView) cview.findViewById(R.id.alarm_rate_text);
        if (rateLabel != null) {
            rateLabel.setText(ResourceUtils.getString("alarm_Rate"));
        }
        volumeLabel = (TextView) cview.findViewById(R.id.vtxt_volume);
        durationLabel = (TextView) cview.findViewById(R.id.textView16);
        if (volumeLabel != null) {
            volumeLabel.setText(ResourceUtils.getString("alarm_Volume"));
        }
        if (durationLabel != null) {
            durationLabel.setText(ResourceUtils.getString("alarm_Duration"));
        }

        volumeIcon = (ImageView) cview.findViewById(R.id.vdevice_select_volimg1);
        periodPicker = (PickerScrollView) cview.findViewById(R.id.pickerscrlllview);
        // Reads the localized AM and PM strings first because buildPeriodItems and
        // saveSelectedTime compare against them.
        periodPicker.setClickable(false);
        hourPicker = (PickerScrollView) cview.findViewById(R.id.pickerscrlllview1);
        minutePicker = (PickerScrollView) cview.findViewById(R.id.pickerscrlllview2);
        doneButton = (Button) cview.findViewById(R.id.vmore);
        cancelButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        durationText = (TextView) cview.findViewById(R.id.duration_text);

        cancelButton.setText(ResourceUtils.getString("alarm_Cancel"));
        doneButton.setText(ResourceUtils.getString("alarm_Done"));
        doneButton.setVisibility(View.VISIBLE);
        scrollView = (MyScrollView) cview.findViewById(R.id.alarm_setting_sc);
        pickerGroup = (RelativeLayout) cview.findViewById(R.id.picker_group);
        if (scrollView != null && pickerGroup != null) {
            scrollView.setListView(pickerGroup);
        }
        lineOne = cview.findViewById(R.id.v_line_1);
        lineTwo = cview.findViewById(R.id.v_line_2);
        lineSix = cview.findViewById(R.id.vlin6);
        dayBoxOne = (CheckBox) cview.findViewById(R.id.rb_one);
        dayBoxTwo = (CheckBox) cview.findViewById(R.id.rb_two);
        dayBoxThree = (CheckBox) cview.findViewById(R.id.rb_thr);
        dayBoxFour = (CheckBox) cview.findViewById(R.id.rb_four);
        dayBoxFive = (CheckBox) cview.findViewById(R.id.rb_fiv);
        dayBoxSix = (CheckBox) cview.findViewById(R.id.rb_six);
        dayBoxSeven = (CheckBox) cview.findViewById(R.id.rb_seven);
        weekNames = ResourceUtils.getStringArray("alarm_Rate_Weeks");
        pickerRelative = (RelativeLayout) cview.findViewById(R.id.picker_relative);
        repeatContainer = (RelativeLayout) cview.findViewById(R.id.ll_repeat);
        repeatLayout = (RelativeLayout) cview.findViewById(R.id.repeat_rl);
        midLayout = (LinearLayout) cview.findViewById(R.id.ll_mid);
        enableSwitch = (Switch) cview.findViewById(R.id.onOff);
        // The title and the delete row depend on edit mode; the delete row is shown only when
        // editing.
        if (!isEditMode) {
            titleView.setText(ResourceUtils.getString("alarm_Add_Alarm"));
        } else {
            titleView.setText(ResourceUtils.getString("alarm_Edit_Alarm"));
        }
        initPageView(cview);

        cancelButton.setBackground(null);
        doneButton.setBackground(null);
        musicLayout = (RelativeLayout) cview.findViewById(R.id.relative_music);
        rateLayout = (RelativeLayout) cview.findViewById(R.id.relative_pinglu);
        durationLayout = (RelativeLayout) cview.findViewById(R.id.rl_duration);
        deleteLayout = (RelativeLayout) cview.findViewById(R.id.rl_del);
        deleteText = (TextView) cview.findViewById(R.id.tv_del);
        if (deleteText != null) {
            deleteText.setText(ResourceUtils.getString("alarm_Delete_alarm"));
        }
        volumeText = (TextView) cview.findViewById(R.id.alarm_volume_text);
        volumeSeek = (SeekBar) cview.findViewById(R.id.vdevice_select_volseeker1);
        repeatText = (TextView) cview.findViewById(R.id.choos_music_text1);
        musicText = (TextView) cview.findViewById(R.id.choos_music_text);
        if (AppConfig.showAlarmDuration) durationLayout.setVisibility(View.VISIBLE);
        if (isEditMode) {
            if (deleteLayout != null) {
                deleteLayout.setVisibility(View.VISIBLE);
            }

        }
        // The AM/PM column is made visible only for 12-hour time; otherwise it keeps the layout's
        // visibility.
        if (!use24Hour) {
            periodPicker.setVisibility(View.VISIBLE);
        }
        periodPicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        periodPicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14));
        hourPicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        hourPicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14));
        minutePicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_20));
        minutePicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14));

        // The new-style layout with inline days uses larger hour and minute text and overrides the
        // sizes just set.
        if (AppConfig.alarmNewStyle && AppConfig.alarmDayRepeat) {

            hourPicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_30));
            hourPicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_17));
            minutePicker.setmMaxTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_30));
            minutePicker.setmMinTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_17));
        }


        headerLayout = (RelativeLayout) cview.findViewById(R.id.vheader);
        pickerLayout = (RelativeLayout) cview.findViewById(R.id.picker_rel);
    }

    /**
     * Connects buttons, rows, pickers, the switch and the seek bar to this fragment's handlers.
     */
    @Override
    public void bindSlots() {
        // The day box listeners do nothing; box states are read only when the alarm is saved.
        if (this.dayBoxOne != null) {
            this.dayBoxOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }

        if (this.dayBoxTwo != null) {
            this.dayBoxTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }

        if (this.dayBoxThree != null) {
            this.dayBoxThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }

        if (this.dayBoxFour != null) {
            this.dayBoxFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }
        if (this.dayBoxFive != null) {
            this.dayBoxFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }
        if (this.dayBoxSix != null) {
            this.dayBoxSix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }
        if (this.dayBoxSeven != null) {
            this.dayBoxSeven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }

        this.doneButton.setOnClickListener(this);
        this.musicLayout.setOnClickListener(this);
        this.rateLayout.setOnClickListener(this);
        if (this.durationLayout != null) this.durationLayout.setOnClickListener(this);
        if (this.deleteLayout != null) this.deleteLayout.setOnClickListener(this);

        if (this.enableSwitch != null) {
            // Turning repeat on shows the day row and checks all seven days; turning it off hides
            // the row and clears them, so a saved Once alarm has an empty day mask.
            this.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (repeatLayout != null) {
                            repeatLayout.setVisibility(View.VISIBLE);
                            dayBoxOne.setChecked(true);
                            dayBoxTwo.setChecked(true);
                            dayBoxThree.setChecked(true);
                            dayBoxFour.setChecked(true);
                            dayBoxFive.setChecked(true);
                            dayBoxSix.setChecked(true);
                            dayBoxSeven.setChecked(true);

                        }
                    } else {
                        if (repeatLayout != null) {
                            repeatLayout.setVisibility(View.GONE);
                            dayBoxOne.setChecked(false);
                            dayBoxTwo.setChecked(false);
                            dayBoxThree.setChecked(false);
                            dayBoxFour.setChecked(false);
                            dayBoxFive.setChecked(false);
                            dayBoxSix.setChecked(false);
                            dayBoxSeven.setChecked(false);
                        }
                    }
                }
            });
        }
        // Returning true makes the page root take every touch it receives, so touches on its empty
        // areas do not fall through to views behind the fragment.
        cview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        periodPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int selectedIndex) {
                selectedPeriod = pickers;
            }
        });

        hourPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int selectedIndex) {
                selectedHour = pickers;
            }
        });

        minutePicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int selectedIndex) {
                selectedMinute = pickers;
            }
        });

        this.volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The percent label changes only when the user lets go of the thumb, not while
            // dragging.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeText.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeAlarmPage();
            }
        });
    }

    /**
     * When set, an alarm with no source name is saved as aux-in.
     */
    private boolean forceLineIn = false;

    public void setForceLineIn(boolean fLineIn) {
        forceLineIn = fLineIn;
    }

    /**
     * Routes taps: Done validates and saves, the music, rate and duration rows open chooser pages
     * in R.id.vfrag, and the delete row deletes the alarm.
     */
    @Override
    public void onClick(View v) {
        AlarmSettingMainActivity rootAlarmMainActivity = (AlarmSettingMainActivity) this.getActivity();
        if (v == doneButton) {
            // A 0 volume is refused with a dialog before anything is stored or sent.
            if (volumeSeek.getProgress() <= 0) {
                ThreadUtils2.showDialog(
                        getActivity(),
                        null,
                        ResourceUtils.getString("alarm_Alarm_clock_s_volume_shouldn_t_be_0"),
                        null,
                        ResourceUtils.getString("alarm_Confirm"),
                        null
                );
                return;
            }
            // The picked time is stored before the device query so it is ready when
            // prepareAlarmContent runs in the callback.
            saveSelectedTime();
            DeviceItem device = WAApplication.instance.selectedDevice;
            if (device == null) return;
            DeviceSettingAction.getDeviceProperty(device, new DeviceSettingAction.PropertyCallback() {
                @Override
                public void onSuccess(String output, DeviceProperty deviceProperty) {
                    // The device's date and its time, joined by a space, feed the UTC conversion
                    // in saveAlarm.
                    dateTime = deviceProperty.date + " " + deviceProperty.time;
                    prepareAlarmContent();
                }

                @Override
                public void onFailure(Throwable t) {
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("alarm_Set_fail"));
                }
            });
        } else if (v == musicLayout) {
            if (rootAlarmMainActivity == null) {
                return;
            }
            FragAlarmMusicChooser frag = new FragAlarmMusicChooser();
            FragmentNavigator.addFragment(
                    rootAlarmMainActivity,
                    R.id.vfrag,
                    frag,
                    true
            );
        } else if (v == rateLayout) {
            // With inline day boxes the rate row does nothing, since the boxes replace the chooser
            // page.
            if (AppConfig.alarmDayRepeat) {
                return;
            }
            if (rootAlarmMainActivity == null) {
                return;
            }
            FragAlarmRateChooser frag = new FragAlarmRateChooser();
            frag.setAlarmDays(rootAlarmMainActivity.getPresenter());
            FragmentNavigator.addFragment(
                    rootAlarmMainActivity,
                    R.id.vfrag,
                    frag,
                    true
            );
        } else if (v == durationLayout) {
            if (rootAlarmMainActivity == null) {
                return;
            }
            FragAlarmDuration frag = new FragAlarmDuration();
            // The duration page reports seconds; -1 sets noLimit, any other value becomes
            // duration_s, and 0 also shows "No limit" while noLimit stays false, so "0" is sent
            // either way.
            frag.setListener(new FragAlarmDuration.OnDurationChangeListener() {
                @Override
                public void onDurationChanged(int durationSeconds) {
                    // -1 表示无限制
                    if (durationSeconds == -1) {
                        noLimit = true;
                        durationText.setText(ResourceUtils.getString("alarm_No_limit"));
                    } else {
                        noLimit = false;
                        duration_s = durationSeconds;
                        if (durationText != null) {
                            if (durationSeconds > 0) {
                                durationText.setText(formatDuration(duration_s));
                            } else {
                                durationText.setText(ResourceUtils.getString("alarm_No_limit"));
                            }
                        }
                    }
                }
            });

            // 设置当前时长
            frag.setDuration(duration_s);

            FragmentNavigator.addFragment(
                    rootAlarmMainActivity,
                    R.id.vfrag,
                    frag,
                    true
            );
        } else if (v == deleteLayout) {
            deleteAlarm();
        }
    }

    /**
     * Set when the duration page reports -1; makes saveAlarm send "0" as play time.
     */
    private boolean noLimit = false;

    /**
     * Messages from the alarm context manager; anything other than a PlayStatusMessage is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof PlayStatusMessage)) {
            return;
        }
        PlayStatusMessage msg = (PlayStatusMessage) data;
        onAlarmContextChanged(msg);
    }

}
