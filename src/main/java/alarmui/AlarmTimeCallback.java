/*
 * Finishes a toggle press once the device's properties are read. On success it rebuilds the
 * alarm's UTC time from the toggle's hour and minute and the device's date and time, then asks the
 * adapter to set the enable state; on failure it sets the enable state without changing the time.
 */
package alarmui;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;

import alarmmodel.AlarmRequest;
import logging.Logger2;

class AlarmTimeCallback implements DeviceSettingAction.PropertyCallback {

    final ToggleClickListener toggleListener;
    final AlarmRequest request;
    final boolean enabled;

    AlarmTimeCallback(ToggleClickListener listener, AlarmRequest request, boolean flag) {
        this.toggleListener = listener;
        this.request = request;
        this.enabled = flag;
    }

    @Override
    public void onFailure(Throwable error) {
        // The alarm's time is left as it was; only the new enable state is sent.
        this.toggleListener.adapter.setAlarmEnable(this.toggleListener.alarm, this.enabled);
    }

    @Override
    public void onSuccess(String result, DeviceProperty property) {
        boolean isEnable = this.enabled;
        String sendTime = this.request.toUtcTime(WAApplication.instance, property.date + " " + property.time);
        Logger2.e("MUZO-UI", "ALARM sendTime: " + sendTime);
        // The new time is written to the alarm object before setAlarmEnable, so the update request
        // carries it.
        this.toggleListener.alarm.setUTCTime(sendTime);

        this.toggleListener.adapter.setAlarmEnable(this.toggleListener.alarm, isEnable);
    }
}
