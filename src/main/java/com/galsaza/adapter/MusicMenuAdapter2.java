/*
 * Lists music menu entries, each with an icon, a title and a song count. Each icon is loaded from
 * the item's resource, passed through ResourceUtils.mutate and colour-filtered with the theme's
 * primary text colour. The count uses the singular label for 0 or 1 songs and the plural label
 * otherwise.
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

import com.galsaza.AudioPro.R;
import com.galsaza.model.MusicMenuItem;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.List;

public class MusicMenuAdapter2 extends BaseAdapter{

    Context context;
    /**
     * Holds MusicMenuItem objects, which the cast in getView depends on.
     */
    List items;

    public MusicMenuAdapter2(Context context, List items){
        this.context = context;
        this.items = items;
    }

    public List getItems() {
        return this.items;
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
        MusicMenuHolder holder = null;
        if (convertView == null) {
            holder = new MusicMenuHolder();
            convertView = LayoutInflater.
                    from(context).inflate(
                            R.layout.item_menu_music, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.songCount = (TextView) convertView.findViewById(R.id.vsongs);
            convertView.setTag(holder);
        } else {
            holder = (MusicMenuHolder) convertView.getTag();
        }
        // The title colour is set from the theme on every bind, so recycled rows follow the
        // current theme.
        holder.title.setTextColor(ThemeColors.titleTextColor);

        MusicMenuItem item = (MusicMenuItem) items.get(position);

        Drawable iconDrawable = context.getResources().getDrawable(item.iconRes);
        iconDrawable = ResourceUtils.mutate(iconDrawable);

        int color = ThemeColors.primaryTextColor;

        // The same theme colour is passed for both arguments of createColorFilter.
        Drawable coloredDrawable = ResourceUtils.applyColorFilter(iconDrawable, ResourceUtils.createColorFilter(color, color));
        // If filtering returns null, the icon keeps the image it had before.
        if (coloredDrawable != null) {
            holder.icon.setImageDrawable(coloredDrawable);
        }

        holder.title.setText(item.title);

        // For example, a count of 0 gives "0 " followed by the mymusic__Song text, and a count of
        // 2 gives "2 " followed by the mymusic__Songs text.
        if (item.songCount <= 1){
            holder.songCount.setText(item.songCount + " " + ResourceUtils.getString("mymusic__Song"));
        }else{
            holder.songCount.setText(item.songCount + " " + ResourceUtils.getString("mymusic__Songs"));
        }

        return convertView;
    }

    class MusicMenuHolder {
    	public ImageView icon;
    	public TextView title;
    	public TextView songCount;

    }


}
