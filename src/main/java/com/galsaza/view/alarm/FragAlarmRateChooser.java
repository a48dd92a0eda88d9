/*
 * initView builds one RateItem per day from the week-name array and the AlarmDays it was given,
 * then hands the list to the adapter. A tap changes the AlarmDays and the row's state together, so
 * the model and the list stay in step. setAlarmDays has to be called before the view is built.
 * Without it every row shows unchecked and taps do nothing. The layout is shared with
 * FragAlarmMusicChooser.
 */
package com.galsaza.view.alarm;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import alarmmodel.AlarmDays;
import alarmmodel.RateItem;
import alarmui.AlarmRateAdapter;
import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * Repeat days of the alarm being edited: one row per week day (Monday first), checked when the alarm
 * rings on it. A tap switches the day in the activity's AlarmDays; no day checked means once.
 */
public class FragAlarmRateChooser extends FragTabAlarmBase {

    private AlarmDays alarmDays;
    private final List<RateItem> rates = new ArrayList<>();
    private AlarmRateAdapter adapter;

    public void setAlarmDays(AlarmDays alarmDays) {
        this.alarmDays = alarmDays;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_alarm_rate;
    }

    @Override
    public void initView() {
        TextView titleView = cview.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("alarm_Repeat"));
        titleView.setTextColor(ThemeColors.dialogTextColor);
        cview.findViewById(R.id.vheader).setBackgroundColor(ThemeColors.dialogBackgroundColor);
        // The array starts on Sunday, the day indices on Monday.
        String[] weeks = ResourceUtils.getStringArray("alarm_Rate_Weeks");
        // Cleared so that building the view again does not append a second set of seven rows.
        rates.clear();
        // If the array has fewer than seven entries, no rows are built at all.
        for (int day = 0; day < 7 && weeks.length >= 7; day++) {
            RateItem item = new RateItem();
            // Shifts the index by one: day 0 (Monday) reads weeks[1], and day 6 wraps to weeks[0],
            // the Sunday entry. Each entry is itself a key that is looked up again.
            item.name = ResourceUtils.getString(weeks[(day + 1) % 7]);
            // State 1 means checked and 0 means unchecked.
            item.state = alarmDays != null && alarmDays.isDayEnabled(day) ? 1 : 0;
            rates.add(item);
        }
        adapter = new AlarmRateAdapter(getActivity());
        ListView listView = cview.findViewById(R.id.vlist);
        listView.setAdapter(adapter);
        adapter.setRates(rates);
        listView.setOnItemClickListener((parent, view, position, id) -> toggleDay(position));
    }

    /**
     * The list position is the day index, because the rows were added in day order.
     */
    private void toggleDay(int day) {
        if (alarmDays == null) return;
        RateItem item = rates.get(day);
        if (item.state == 0) {
            alarmDays.enableDay(day);
            item.state = 1;
        } else {
            alarmDays.disableDay(day);
            item.state = 0;
        }
        // Redraws the list so the changed check mark appears.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bindSlots() {
        Button backButton = cview.findViewById(R.id.vback);
        backButton.setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
    }
}
