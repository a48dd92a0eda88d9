/*
 * Fills a RecyclerView with sleep timer choices, one text row per item, and reports a tapped row
 * to a TimerItemListener. Items are kept in the adapter's own list, which setItems refills.
 * Binding casts each entry to PlayMoreSleepTimerItem, so only such items may be passed in.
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

import java.util.LinkedList;
import java.util.List;

import config.ThemeColors;

public class SleepTimerAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private final String tag = "DlgSleepTimerAdapter";
    private LinkedList items;
    private TimerItemListener listener;

    public SleepTimerAdapter2(Context context) {
        this.context = context;
        items = new LinkedList();
    }

    /**
     * Each bind installs a new click listener that captures the item at this position, so a
     * recycled holder reports the item it currently shows. The listener field is read at click
     * time, so a listener set after binding still receives clicks.
     */
    public void bindItem(final TimerViewHolder timerHolder, int position) {
        final PlayMoreSleepTimerItem item = (PlayMoreSleepTimerItem) items.get(position);
        if (timerHolder.titleView != null) {
            timerHolder.titleView.setText(item.getTitle());
            timerHolder.titleView.setTextColor(ThemeColors.titleTextColor);
            timerHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            });
        }
    }

    @Override
    public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row's XML root layout parameters are not resolved
        // against the RecyclerView.
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.item_sleep_timer, null);
        return new TimerViewHolder(itemLayout);
    }

    /**
     * Copies the given list into the internal one and does not notify the RecyclerView. Once the
     * adapter is attached, callers must call notifyDataSetChanged themselves.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setOnItemSelectedListener(TimerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TimerViewHolder) holder, position);
    }

    /**
     * The title lookup may return null when the row layout lacks that id; bindItem checks for this
     * before using it.
     */
    public static class TimerViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TimerViewHolder(View rootView) {
            super(rootView);
            titleView = rootView.findViewById(R.id.tv_title);
        }
    }

    public interface TimerItemListener {
        void onItemSelected(PlayMoreSleepTimerItem timerItem);
    }
}
