/*
 * Binds each alarm in a swipeable list row and sends delete and enable changes to the device
 * service of the alarm settings screen. bindView turns the alarm's UTC time into a local clock
 * label in 12- or 24-hour form, picks a subtitle from the alarm method and content, and wires up
 * the toggle and the delete button. Delete and enable requests show the fragment's loading view,
 * update the shared alarms list or the alarm object, then call refreshAfterChange, which redraws
 * the rows on the handler and dismisses the loading view half a second later. A toggle press goes
 * through ToggleClickListener and AlarmTimeCallback before it reaches setAlarmEnable.
 */
package alarmui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.views.view.swipelayout.SimpleSwipeListener;
import com.views.view.swipelayout.SwipeItemController;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceService;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.alarm.FragAlarmLists;
import com.galsaza.view.alarm.FragAlarmSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import callback.ResultCallback;
import alarm.AlarmContextManager;
import alarmmodel.AlarmDays;
import v4.AppContext;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;

public class AlarmListAdapter extends SwipeItemController {

    public List getAlarms() {
        return this.alarms;
    }

    /**
     * Hosts the loading view and the dialogs; every use checks it for null first.
     */
    private FragAlarmLists fragment;

    /**
     * Set by the caller; it decides the label format in bindView and how the toggle's hour is
     * rebuilt.
     */
    private boolean use24HourFormat = true;

    public void setUse24HourFormat(boolean value) {
        this.use24HourFormat = value;
    }

    /**
     * Raw list of AlarmInfo; getCount and bindView read it by position, and deleteAlarm removes
     * from it on success.
     */
    List alarms = new ArrayList();

    /**
     * Replaces the list reference rather than copying it, then redraws.
     */
    public void setAlarms(List element) {
        this.alarms = element;
        notifyDataSetChanged();
    }

    /**
     * Runs the row refreshes and the delayed loading dismissal; without it refreshAfterChange does
     * nothing.
     */
    private Handler handler;

    public AlarmListAdapter(FragAlarmLists fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public int getSwipeLayoutId(int position) {
        return R.id.swipe;
    }

    /**
     * Recursively sets the enabled state on a view and all of its descendants; a null view is
     * ignored.
     */
    private void setViewsEnabled(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup views = (ViewGroup) view;
            for (int index = 0; index < views.getChildCount(); index++) {
                setViewsEnabled(views.getChildAt(index), enabled);
            }
        }
    }

    /**
     * Runs 500 ms after the redraw posted just before it on the same handler, so the loading view
     * stays up until after the list refresh.
     */
    private void dismissLoadingDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.dismissLoadingView();
                }
            }
        }, 500);
    }

    /**
     * Deletes by alarm name; with no current service it returns before any loading view is shown.
     * On success the alarm leaves the local list before the redraw and the shared alarm context is
     * refreshed; on failure the list is kept and only redrawn.
     */
    private void deleteAlarm(AlarmInfo alarm) {
        DeviceService service = AlarmSettingMainActivity.getCurrentService();
        if (service == null) {
            return;
        }
        if (fragment != null) {
            String msg = ResourceUtils.getString("alarm_Deleting____");
            fragment.showLoadingView(msg);
        }
        service.deleteAlarm(alarm.getName(), new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable error) {
                if (fragment != null) {
                    String msg = ResourceUtils.getString("alarm_Delete_fail");
                    WAApplication.instance.showDialogTip(fragment.getActivity(), true, msg);
                }
                refreshAfterChange();
            }

            @Override
            public void onSuccess(Map map) {
                if (fragment != null) {
                    String msg = ResourceUtils.getString("alarm_Delete_success");
                    WAApplication.instance.showDialogTip(fragment.getActivity(), true, msg);
                }
                alarms.remove(alarm);
                refreshAfterChange();
                AlarmContextManager.getInstance().refresh();
            }
        });
    }

    /**
     * The new enable state is set on the alarm object before the request, so the redraw shows it
     * at once. The previous state is kept in old and put back if the update fails, and the redraw
     * then returns the toggle to it.
     */
    final void setAlarmEnable(AlarmInfo alarm, boolean isEnable) {
        DeviceService service = AlarmSettingMainActivity.getCurrentService();
        if (service == null) return;
        if (fragment != null) {
            String msg = ResourceUtils.getString("alarm_Successfully_Set");
            fragment.showLoadingView(msg);
        }
        AlarmInfo.AlarmEnable enable = isEnable ? AlarmInfo.AlarmEnable.Enable : AlarmInfo.AlarmEnable.Disable;
        AlarmInfo.AlarmEnable old = alarm.getEnable();
        alarm.setEnable(enable);
        Logger2.e("MUZO-UI", "makeAlarmEnable: " + alarm.toString());

        service.updateAlarm(alarm, new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable error) {
                String msg = ResourceUtils.getString("alarm_Set_fail");
                if (fragment != null) {
                    WAApplication.instance.showDialogTip(fragment.getActivity(), true, msg);
                }
                alarm.setEnable(old);
                refreshAfterChange();
            }

            @Override
            public void onSuccess(Map map) {
                refreshAfterChange();
            }
        });
    }

    /**
     * Redraw and swipe reset are posted to the handler, so list changes are applied on the
     * handler's thread whichever thread the service callback ran on.
     */
    private void refreshAfterChange() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                resetSwipeItems();
            }
        });
        dismissLoadingDelayed();
    }

    @Override
    public void bindView(final int position, View itemView) {
        TextView title = (TextView) itemView
                .findViewById(R.id.valarm_time);
        TextView subtitleView = (TextView) itemView
                .findViewById(R.id.valarm_name);
        TextView repeatsView = (TextView) itemView
                .findViewById(R.id.valarm_trigger);
        ToggleButton alarmToggle = (ToggleButton) itemView
                .findViewById(R.id.valarm_enable);
        Button deleteBtn = (Button) itemView
                .findViewById(R.id.valarm_delete);

        deleteBtn.setText(ResourceUtils.getString("alarm_Delete"));

        SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(getSwipeLayoutId(position));

        // Position indexes the alarms list directly, the same list getCount reports.
        final AlarmInfo currentAlarm = (AlarmInfo) alarms.get(position);
        String utcTime = currentAlarm.getUTCTime();
        // The local time is parsed as "yyyy-MM-dd HH:mm:ss"; a null result skips parsing and
        // leaves the label empty with hour and minute at 0.
        String localTime = AlarmInfo.utc2Local(utcTime.trim());

        int hour = 0;
        int minute = 0;
        String timeDisplay = "";
        String amPm = "";
        if (localTime != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse(localTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                minute = cal.get(Calendar.MINUTE);
                // Pads to two digits: minute 5 becomes " 5", then "05".
                String minuteStr = String.format("%2s", minute).replace(" ",
                        "0");
                // Twelve-hour form: 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23 drop by 12, so
                // 15:30 shows as 03:30 PM.
                if (!use24HourFormat) {
                    hour = cal.get(Calendar.HOUR_OF_DAY);
                    amPm = ResourceUtils.getString("alarm_AM");
                    if (hour >= 12) {
                        amPm = ResourceUtils.getString("alarm_PM");
                        if (hour != 12) {
                            hour = hour - 12;
                        }
                    } else {
                        if (hour == 0)
                            hour = 12;
                    }
                    String hourStr = String.format("%2s", hour).replace(" ", "0");
                    timeDisplay = hourStr + ":" + minuteStr + " " + amPm;
                } else {
                    hour = cal.get(Calendar.HOUR_OF_DAY);
                    timeDisplay = String.format("%2s", hour).replace(" ", "0") + ":" + minuteStr;
                }
            } catch (Exception e) {
                // an unparsable time leaves the time label empty
            }
        }
        title.setText(timeDisplay);

        // Preset content shows a label plus the content, aux input shows a fixed input label, and
        // any other method shows cleaned content text.
        if (AlarmInfo.AlarmMethod.PlayKeyMap == currentAlarm.getMethod()) {
            String contextStr = ResourceUtils.getString("alarm_Preset_Content");
            subtitleView.setText(contextStr + ":" + currentAlarm.getContext());
        } else if (AlarmInfo.AlarmMethod.Auxin == currentAlarm.getMethod()) {
            String contextStr = ResourceUtils.getString("Aux in");
            // On devices whose project passes this check the input is labelled Line in instead of
            // Aux in.
            if (DeviceProperty.isWiiMNotMiniDevice(WAApplication.instance.selectedDevice.devStatus.project)) {
                contextStr = ResourceUtils.getString("Line in");
            }
            subtitleView.setText(contextStr);
        } else {
            String contextStr = currentAlarm.getContext();
            String text = "";
            if (!TextUtils.isEmpty(contextStr)) {
                // Cuts everything from the first "_#~" marker, then strips "clock_" plus one digit
                // and an optional underscore; for example "clock_1_Morning_#~x" becomes "Morning".
                if (contextStr.contains("_#~")) {
                    contextStr = contextStr.substring(0, contextStr.indexOf("_#~"));
                }
                text = contextStr.replaceAll("clock_\\d[_]?", "");
            }
            subtitleView.setText(text);
        }

        // The repeat label comes from the alarm's day setting, described by the settings fragment.
        AlarmDays daysInfo = new AlarmDays();
        daysInfo.setDaysSpecial(currentAlarm.getDaysSpecial());
        repeatsView.setText(FragAlarmSetting.describeRepeat(daysInfo));

        alarmToggle.setChecked(currentAlarm.getEnable() == AlarmInfo.AlarmEnable.Enable);

        if(AppConfig.customTheme){
            title.setTextColor(ThemeColors.titleTextColor);
        }else {
            title.setTextColor(ThemeColors.shadowColor);
        }
        repeatsView.setTextColor(ThemeColors.placeholderColor);
        subtitleView.setTextColor(ThemeColors.placeholderColor);
        // Rebuilds a 0–23 hour for the toggle from the display values: in 12-hour mode 03 PM gives
        // 3 % 12 + 12 = 15, 12 PM gives 12, and 12 AM gives 0. In 24-hour mode the hour is used as
        // read.
        int h = hour;
        if (!use24HourFormat) {
            h = hour % 12;
            if (amPm.equals(ResourceUtils.getString("alarm_PM"))) {
                h += 12;
            }
        }
        // A new listener is set on each bind, so it always carries this row's alarm and time even
        // when the row view is recycled.
        alarmToggle.setOnClickListener(new ToggleClickListener(this, alarmToggle, h, minute, currentAlarm));
        // The tag marks a row that already has its swipe listener, so a recycled row does not
        // stack listeners. While a row is open everything under its child at index 1 is disabled,
        // and it is enabled again on close.
        if (swipeLayout.getTag(R.id.valarm_time) == null) swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            private void setSwipeChildrenEnabled(SwipeLayout swipeLayout, boolean enabled) {
                View child = swipeLayout.getChildAt(1);
                setViewsEnabled(child, enabled);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                super.onClose(layout);
                setSwipeChildrenEnabled(layout, true);
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                super.onOpen(layout);
                setSwipeChildrenEnabled(layout, false);
            }
        });
        swipeLayout.setTag(R.id.valarm_time, Boolean.TRUE);

        // Delete acts on the alarm captured at bind time, not on a position looked up later.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAlarm(currentAlarm);
            }
        });
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        // Inflated with no parent, so the root layout parameters of the item layout are not
        // applied from the list.
        View v = LayoutInflater.from(AppContext.context).inflate(
                R.layout.item_allalarms_swipelayout, null);
        return v;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    /**
     * Returns the position, not the alarm; the alarms themselves come from getAlarms.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
