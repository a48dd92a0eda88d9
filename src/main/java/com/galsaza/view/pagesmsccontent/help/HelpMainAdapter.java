/*
 * Backs the help list. Each row inflates item_help_main, shows an item's name and reports taps by
 * position to one registered listener. The fragment supplies both the list and the listener.
 * getItem and getItemId both return the position itself, not the item.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import java.util.ArrayList;
import java.util.List;

public class HelpMainAdapter extends BaseAdapter {

    public interface ItemClickListener {
        public void onItemClick(int position);
    }

    Context context;

    List<HelpMainItem> items = new ArrayList<>();

    ItemClickListener itemClickListener;

    public HelpMainAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list passed in by reference, so entries added to it later show up in getCount and
     * getView. A null list is allowed and counts as zero rows.
     */
    public void setItems(List<HelpMainItem> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener lis){
        this.itemClickListener = lis;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A recycled row reuses the holder stored in its tag, which skips inflation and the
        // findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_help_main, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.itemView = view;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HelpMainItem item = items.get(position);
        holder.titleView.setText(item.name);
        // The click listener is replaced on every bind because a recycled row may now show a
        // different position. The null check lets rows be tapped before any listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        TextView titleView;
        View itemView;
    }
}
