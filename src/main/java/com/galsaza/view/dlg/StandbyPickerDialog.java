/*
 * Builds a list of standby choices plus a cancel row, shows each choice in minutes, and draws the
 * current choice in the accent colour. Tapping a choice closes the popup and sends the interval to
 * the application's selected device. Only a successful reply posts a StandbyEvent on the default
 * EventBus, so subscribers see only intervals the device accepted.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import org.greenrobot.eventbus.EventBus;

import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * Bottom picker of the selected device's standby (idle) interval in seconds. A choice is sent with setPowerModeTime;
 * once the device accepts it a StandbyEvent carries the new interval.
 */
public class StandbyPickerDialog extends PopupWindow {

    /**
     * Intervals in seconds, kept as strings because they are sent to the device and compared with
     * the current value as text; "0" is the never-standby choice.
     */
    private static final String[] INTERVALS = {"0", "300", "600", "900", "1800", "3600"};

    public static class StandbyEvent {
        private final String idleInterval;

        public StandbyEvent(String idleInterval) {
            this.idleInterval = idleInterval;
        }

        public String getIdleInterval() {
            return idleInterval;
        }
    }

    public StandbyPickerDialog(Context context, View parent, String current) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        for (final String interval : INTERVALS) {
            TextView row = new TextView(context);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER);
            // Integer division: "300" gives 5, and "0" gives 0, which labels the row with the
            // never text.
            int minutes = Integer.parseInt(interval) / 60;
            row.setText(minutes == 0 ? ResourceUtils.getString("setting_Never")
                    : minutes + " " + ResourceUtils.getString("NewPlayView_mins"));
            // Matching is by exact string, so a current value such as "0300" or null highlights no
            // row.
            row.setTextColor(interval.equals(current) ? ThemeColors.accentColor : Color.BLACK);
            row.setOnClickListener(v -> select(interval));
            list.addView(row);
        }
        TextView cancel = new TextView(context);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(ResourceUtils.getString("setting_Cancel"));
        cancel.setOnClickListener(v -> dismiss());
        list.addView(cancel);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void select(final String interval) {
        dismiss();
        // Reads the selected device when the row is tapped, not when the picker was built.
        DeviceItem device = WAApplication.instance.selectedDevice;
        DeviceSettingAction.setPowerModeTime(device, interval, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // The event carries the chosen interval string; on an error only the base callback
                // runs and nothing is posted.
                EventBus.getDefault().post(new StandbyEvent(interval));
            }
        });
    }
}
