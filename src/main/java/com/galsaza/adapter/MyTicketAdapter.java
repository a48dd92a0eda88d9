/*
 * Displays support tickets in a RecyclerView, each row showing a title, content and time, and
 * passes row taps to an OnTicketClickListener. setTickets copies the given list into the adapter's
 * own list and refreshes the view. onCreateViewHolder inflates the row layout. onBindViewHolder
 * fills in the text, sets the tap handler and reapplies theme colours on every bind.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.MyTicketInfo;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MyTicketAdapter extends RecyclerView.Adapter {

    private final String TAG = "MyTicketAdapter_TAG";
    /**
     * List<MyTicketInfo>
     */
    private List tickets = new ArrayList();
    private Context context;
    private OnTicketClickListener listener;

    public MyTicketAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Content and time text use the title colour at 70% alpha, and the row background uses it at
     * 8%. Each null check skips a view that the layout does not provide.
     */
    private void applyTicketTheme(TicketViewHolder holder) {
        if (holder.titleView != null) {
            holder.titleView.setTextColor(ThemeColors.titleTextColor);
        }
        if (holder.contentView != null) {
            holder.contentView.setTextColor(ResourceUtils.withAlpha(0.7f, ThemeColors.titleTextColor));
        }
        if (holder.timeView != null) {
            holder.timeView.setTextColor(ResourceUtils.withAlpha(0.7f, ThemeColors.titleTextColor));
        }
        if (holder.moreView != null) {
            holder.moreView.setImageDrawable(ResourceUtils.getIconDrawable("devicelist_settings_more_default", ThemeColors.titleTextColor));
        }
        // Fetched by name and cast, so the bg_ticket_item resource must be a shape drawable, or
        // the cast throws ClassCastException.
        GradientDrawable d = (GradientDrawable) ResourceUtils.getDrawableByName("bg_ticket_item");
        d.setTint(ResourceUtils.withAlpha(0.08f, ThemeColors.titleTextColor));
        holder.container.setBackground(d);
    }

    /**
     * Clears the list before copying, so the new list fully replaces the old one; passing null
     * makes addAll throw.
     */
    public void setTickets(List list) {

        tickets.clear();
        tickets.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnTicketClickListener(OnTicketClickListener l) {
        this.listener = l;
    }

    @Override
    public int getItemCount() {
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;
        final MyTicketInfo ticket = (MyTicketInfo) tickets.get(position);

        ticketViewHolder.titleView.setText(ticket.getTitle());
        ticketViewHolder.contentView.setText(ticket.getContent());
        ticketViewHolder.timeView.setText(ticket.getTime());

        // A fresh handler is made on each bind and holds the ticket at that position; the listener
        // is read at tap time, so one set after binding still receives taps.
        ticketViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTicketMoreClick(ticket);
                }
            }
        });

        // Theme colours are set on every bind, so a recycled holder takes the current ThemeColors
        // values.
        applyTicketTheme(ticketViewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_freshdesk_ticket, null);
        TicketViewHolder holder = new TicketViewHolder(v);
        return holder;
    }

    /**
     * Its fields are private, yet the enclosing adapter can still reach them because it is a
     * nested class.
     */
    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private RelativeLayout container;
        private ImageView moreView;

        public TicketViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.item_ticket_title);
            contentView = v.findViewById(R.id.item_ticket_content);
            timeView = v.findViewById(R.id.item_ticket_time);
            container = v.findViewById(R.id.rl_item);
            moreView = v.findViewById(R.id.item_ticket_more);
        }

    }

    public interface OnTicketClickListener {
        void onTicketMoreClick(MyTicketInfo info);

    }
}
