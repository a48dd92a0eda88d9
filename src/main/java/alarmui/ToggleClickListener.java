/*
 * Handles a press on an alarm row's toggle: it reads the new checked state, packs the row's hour
 * and minute into an alarm request, and refreshes the selected device's properties, handing the
 * result to AlarmTimeCallback. The values are fixed at bind time, so bindView creates a new
 * listener for each row it binds.
 */
package alarmui;

import android.view.View;
import android.widget.ToggleButton;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import alarmmodel.AlarmRequest;

class ToggleClickListener implements View.OnClickListener {

    final ToggleButton toggle;
    final int hour;
    final int minute;
    final AlarmInfo alarm;
    final AlarmListAdapter adapter;


    ToggleClickListener(AlarmListAdapter adapter, ToggleButton toggle, int hour, int minute, AlarmInfo alarm) {
        this.adapter = adapter;
        this.toggle = toggle;
        this.hour = hour;
        this.minute = minute;
        this.alarm = alarm;
    }

    @Override
    public void onClick(View v) {
        // Read on click, after the toggle has already flipped its own checked state.
        boolean isEnable = this.toggle.isChecked();
        AlarmRequest request = new AlarmRequest();
        // The hour is 0–23, as rebuilt in bindView, and is passed as a plain number without
        // padding.
        request.setHour(String.valueOf(this.hour));
        request.setMinute(String.valueOf(this.minute));
        DeviceSettingAction.refreshDeviceProperty(WAApplication.instance.selectedDevice, new AlarmTimeCallback(this, request, isEnable));
    }

}
