/*
 * Shows song option entries as rows with a tinted icon and a title, and greys out disabled
 * options. The row layout and the icon tint depend on AppConfig flags. Rows are recycled through a
 * holder kept in the view tag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SongOptionItem;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class SongOptionAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Starts empty and may be replaced by null through setOptions, in which case getCount reports
     * 0.
     */
    private List options = new ArrayList();

    public SongOptionAdapter(Context c) {
        context = c;
    }

    public List getOptions() {
        return options;
    }

    public void setOptions(List options) {
        this.options = options;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the option.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View stationSearchItem, ViewGroup parent) {

        SongOptionViewHolder holder = null;

        if (stationSearchItem == null) {
            holder = new SongOptionViewHolder();
            int itemID = R.layout.item_song_option;

            // The alternative layout is used only when unfiledSearchLayout is on and
            // unfiledSearchDisabled is off. The choice is made at inflation, so recycled rows keep
            // the layout they were created with.
            if (AppConfig.unfiledSearchLayout && !AppConfig.unfiledSearchDisabled) {
                itemID = R.layout.item_song_option_unfiledsearch;
            }
            stationSearchItem = LayoutInflater.from(context).inflate(itemID, null);
            holder.icon = (ImageView) stationSearchItem.findViewById(R.id.vicon);
            holder.title = (TextView) stationSearchItem.findViewById(R.id.vtitle);

            stationSearchItem.setTag(holder);
        } else
            holder = (SongOptionViewHolder) stationSearchItem.getTag();

        SongOptionItem item = (SongOptionItem) options.get(position);
        Drawable dButton = WAApplication.instance.getResources().getDrawable(item.icon_ID);
        // With darkOptionIcons the icon is tinted with the color_E5000000 resource; otherwise it
        // gets the theme's title color.
        if (AppConfig.darkOptionIcons)
            dButton = ResourceUtils.tintDrawable(WAApplication.instance, dButton, context.getResources().getColor(R.color.color_E5000000));
        else dButton = ResourceUtils.tintDrawable(WAApplication.instance, dButton, ThemeColors.titleTextColor);

        // If tinting returns null, the icon keeps its previous drawable.
        if (dButton != null) {
            holder.icon.setImageDrawable(dButton);
        }

        holder.title.setText(item.strTitle);

        // Disabled options get alpha 125 out of 255 and a gray title. Enabled ones are reset to
        // full alpha and the title color, because a recycled row may have shown a disabled option
        // before.
        if (!item.bEnable) {
            holder.icon.getDrawable().setAlpha(125);
            holder.title.setTextColor(Color.GRAY);
        } else {
            holder.icon.getDrawable().setAlpha(0xFF);
            holder.title.setTextColor(ThemeColors.titleTextColor);
        }


        return stationSearchItem;
    }

    static class SongOptionViewHolder {
        private ImageView icon;
        private TextView title;
    }
}
