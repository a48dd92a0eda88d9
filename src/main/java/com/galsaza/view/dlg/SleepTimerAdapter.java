/*
 * Feeds a RecyclerView with sleep-timer choices, one text row each. Rows whose seconds, written as
 * text, equal the selected value are drawn in the selected color, and tapping a row's title hands
 * its item to the registered listener. setItems replaces the data but does not notify the view, so
 * the caller has to refresh it.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.playviewmore.PlayMoreSleepTimerItem;

import config.ThemeColors;

import java.util.LinkedList;
import java.util.List;

public class SleepTimerAdapter extends RecyclerView.Adapter {

    private final String TAG = "DlgSleepTimerAdapter";
    private LinkedList items;
    private SleepTimerListener listener;
    /**
     * Compared as text with each item's seconds; the default "0" marks the item whose seconds are
     * 0.
     */
    private String selectedValue = "0";
    private Context context;

    public SleepTimerAdapter(Context context) {
        this.context = context;
        items = new LinkedList();
    }

    public void setItems(List data, String selectedValue) {
        items.clear();
        items.addAll(data);
        this.selectedValue = selectedValue;
    }

    public void bindTimerItem(TimerViewHolder viewHolder, int position) {
        // Items are stored untyped, so each entry must be a PlayMoreSleepTimerItem or this cast
        // fails.
        PlayMoreSleepTimerItem model = (PlayMoreSleepTimerItem) items.get(position);
        if (viewHolder.titleView != null) {
            viewHolder.titleView.setText(model.getTitle());
            // Example: an item with 1800 seconds becomes "1800" and is highlighted only when
            // selectedValue is exactly "1800".
            if (("" + model.getSeconds()).equals(selectedValue)) {
                viewHolder.titleView.setTextColor(ThemeColors.selectedTextColor);
            } else {
                viewHolder.titleView.setTextColor(ThemeColors.titleTextColor);
            }
            // A fresh click listener is set on each bind so a recycled row reports its current
            // item; a null listener makes taps do nothing.
            viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTimerSelected(model);
                    }
                }
            });
        }
    }

    @Override
    public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context)
                .inflate(R.layout.item_sleep_timer, null);
        TimerViewHolder holder = new TimerViewHolder(convertView);
        return holder;
    }

    public void setOnTimerSelectedListener(SleepTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimerViewHolder myHolder = (TimerViewHolder) holder;
        bindTimerItem(myHolder, position);
    }

    public interface SleepTimerListener {
        void onTimerSelected(PlayMoreSleepTimerItem model);
    }

    public static class TimerViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public TimerViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
