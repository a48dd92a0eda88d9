/*
 * Shows music menu entries as rows with an icon, a title and a song count worded in singular or
 * plural. The icon is tinted in the primary text color. Rows are recycled through a holder kept in
 * the view tag, and the list passed to the constructor is used as is.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.model.MusicMenuItem;

import config.ThemeColors;

import java.util.List;

public class MusicMenuAdapter extends BaseAdapter {
    Context context;
    /**
     * Raw list whose elements getView casts to MusicMenuItem.
     */
    List items;

    public MusicMenuAdapter(Context context, List list) {
        super();
        this.items = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the menu item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View stationSearchItem, ViewGroup parent) {

        MusicMenuViewHolder holder = null;
        if (stationSearchItem == null) {
            holder = new MusicMenuViewHolder();
            stationSearchItem = LayoutInflater.from(context).inflate(R.layout.item_menu_music, null);

            holder.icon = (ImageView) stationSearchItem.findViewById(R.id.vicon);
            holder.title = (TextView) stationSearchItem.findViewById(R.id.vtitle);
            holder.songCount = (TextView) stationSearchItem.findViewById(R.id.vsongs);
            stationSearchItem.setTag(holder);
        } else
            holder = (MusicMenuViewHolder) stationSearchItem.getTag();
        // The title color is set on every bind, reused rows included.
        holder.title.setTextColor(ThemeColors.shadowColor);
        MusicMenuItem item = (MusicMenuItem) items.get(position);
        Drawable bk = context.getResources().getDrawable(item.iconResId);
        bk = ResourceUtils.wrapDrawable(bk);
        int primaryTextColor = ThemeColors.primaryTextColor;
        // The same color is given for both entries of the tint list, so the icon keeps one color
        // in every state.
        bk = ResourceUtils.applyTintList(bk, ResourceUtils.createColorStateList(primaryTextColor, primaryTextColor));
        if (bk != null) {
            holder.icon.setImageDrawable(bk);
        }
        holder.title.setText(item.title);
        // Counts of 0 and 1 use the mymusic__Song string and counts of 2 or more use
        // mymusic__Songs. For example, 3 shows "3 " followed by the mymusic__Songs text.
        if (item.songCount <= 1) {
            holder.songCount.setText(item.songCount + " " + ResourceUtils.getString("mymusic__Song"));
        } else {
            holder.songCount.setText(item.songCount + " " + ResourceUtils.getString("mymusic__Songs"));
        }
        return stationSearchItem;
    }

    class MusicMenuViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView songCount;

    }
}
