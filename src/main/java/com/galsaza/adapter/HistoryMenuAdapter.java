/*
 * Lists search history keywords, each with a delete icon, on the theme background. When hideDelete
 * is set, the icon image is cleared. Tapping the icon gives the listener the row position and the
 * backing list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.HistoryItem;

import config.ThemeColors;

import java.util.List;

public class HistoryMenuAdapter extends BaseAdapter {

    Context context;
    List<HistoryItem> items;
    /**
     * Fixed at construction; there is no setter for it.
     */
    private boolean hideDelete = false;

    public HistoryMenuAdapter(Context context, List<HistoryItem> items, boolean hideDelete) {
        this.context = context;
        this.items = items;
        this.hideDelete = hideDelete;
    }

    public List<HistoryItem> getItems() {
        return this.items;
    }

    public boolean isHideDelete() {
        return hideDelete;
    }

    /**
     * May stay null, and taps on the icon are then ignored.
     */
    OnHistoryDeleteListener listener;

    public void setListener(OnHistoryDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnHistoryDeleteListener {
        public void onHistoryDelete(int position, List<HistoryItem> items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryItemHolder holder = null;
        if (convertView == null) {
            holder = new HistoryItemHolder();
            convertView = LayoutInflater.
                    from(context).inflate(
                            R.layout.item_menu_history, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            convertView.setTag(holder);

        } else {
            holder = (HistoryItemHolder) convertView.getTag();
        }

        HistoryItem item = items.get(position);

        if(!hideDelete) {
            // setImageDrawable(null) clears the image but leaves the view in its place in the row.
            holder.icon.setImageResource(R.drawable.select_icon_search_del_history);
        }else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(item.keyword);

        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        holder.title.setTextColor(ThemeColors.titleTextColor);

        // Set on every bind so that a recycled view reports its current position; the listener
        // receives the same list this adapter reads.
        holder.icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHistoryDelete(position, items);
                }
            }
        });
        return convertView;
    }

    class HistoryItemHolder {
        public ImageView icon;
        public TextView title;
    }

}
