/*
 * Builds a vertical list in code with one row per fixed duration, labels each row in hours and
 * minutes, and draws the row matching the current value in the accent colour. A tap dismisses the
 * popup and then reports that row's seconds to the listener. The click reads the listener field at
 * tap time, so the listener may be set after construction.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/** Bottom picker of an alarm duration in seconds; the current one is highlighted. */
public class DurationSelectPopup extends PopupWindow {

    /**
     * Durations in seconds, shown in this order; a current value not in this list highlights no
     * row.
     */
    private static final int[] DURATIONS = {300, 600, 900, 1800, 2700, 3600, 5400, 7200};

    public interface OnDurationSelectListener {
        void onDurationSelected(int newDuration);
    }

    private OnDurationSelectListener listener;

    public DurationSelectPopup(Context context, int current) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        for (final int seconds : DURATIONS) {
            TextView row = new TextView(context);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER);
            int hours = seconds / 3600;
            // Minutes left over after whole hours: 5400 gives hours 1 and minutes 30, shown as "1
            // <hour> 30 <mins>"; 3600 gives minutes 0, so the empty minute part leaves a trailing
            // space that trim removes.
            int minutes = seconds % 3600 / 60;
            String text = minutes > 0 ? minutes + " " + ResourceUtils.getString("NewPlayView_mins") : "";
            if (hours > 0) {
                text = hours + " " + ResourceUtils.getString(hours > 1 ? "NewPlayView_hours" : "NewPlayView_hour") + " " + text;
            }
            row.setText(text.trim());
            row.setTextColor(seconds == current ? ThemeColors.accentColor : Color.BLACK);
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onDurationSelected(seconds);
                }
            });
            list.addView(row);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnDurationSelectListener(OnDurationSelectListener listener) {
        this.listener = listener;
    }
}
