/*
 * Shows radio items as grid tiles, each with a title, a subtitle and artwork loaded through
 * GlideMgtUtil. The item list is supplied from outside through setItems, and getCount caps how
 * many tiles the grid asks for at countLimit. getView reads the list by position, so the list must
 * be set before the grid first asks for views. The type string picks the subtitle and the
 * placeholder image: "playlists" shows a track count with a duration, and any other type shows the
 * artist.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.WifiBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class RadioGridAdapter extends WifiBaseAdapter {
    private Context context = null;
    /**
     * -1 means no cap; any other value limits the tile count to at most this many items.
     */
    private int countLimit;
    private List items = new ArrayList();
    private Resources resources = null;
    /**
     * Compared with "playlists" and "albums" in getView, so it must not be null; any other value
     * renders like "albums".
     */
    private String type;

    public RadioGridAdapter(Context context2, String _type, int _countLimit) {
        this.context = context2;
        this.type = _type;
        this.countLimit = _countLimit;
        this.resources = WAApplication.instance.getResources();
    }

    public void setItems(List list) {
        this.items = list;
    }

    /**
     * Returns the list size capped at countLimit; a null list gives 0.
     */
    public int getCount() {
        if (this.countLimit == -1) {
            int i = 0;
            if (this.items != null) {
                i = 0 + this.items.size();
            }
            return i;
        }
        int result = 0;
        List list = this.items;
        // When the list holds at least countLimit items, the count is exactly the cap; with a
        // limit of 6 and 10 items this gives 6.
        if (!(list == null || list.size() < this.countLimit)) {
            result = 0 + this.countLimit;
        }
        List list2 = this.items;
        // Exactly one of the two checks applies, so the results never add up twice; with a limit
        // of 6 and 4 items the count is 4.
        if (!(list2 == null || list2.size() >= this.countLimit)) {
            result += this.items.size();
        }
        return result;
    }

    /**
     * Returns the position itself rather than the RadioItem, so callers needing the data must read
     * it from the list directly.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int _position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        View rowView;
        // Every type uses the same tile layout, so any recycled view can be rebound without
        // checking what it held before.
        if (convertView == null) {
            holder = new GridViewHolder();
            rowView = LayoutInflater.from(this.context).inflate(R.layout.item_radionet_gridview, (ViewGroup) null);
            holder.icon = (ImageView) rowView.findViewById(R.id.vicon);
            holder.title = (TextView) rowView.findViewById(R.id.vtitle);
            holder.subtitle = (TextView) rowView.findViewById(R.id.vdescription);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (GridViewHolder) convertView.getTag();
        }
        // The position is below getCount, which never exceeds the list size, so this lookup stays
        // in range.
        RadioItem rdinfo = (RadioItem) this.items.get(_position);
        if (this.type.equals("playlists")) {
            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.subtitle.setTextColor(ThemeColors.hintTextColor);
            // The subtitle joins the track count, the lower-cased "radionet_Tracks" label and the
            // duration in parentheses, formatted by ModelUtil.toTimeString.
            holder.subtitle.setText(rdinfo.track + " " + ResourceUtils.getString("radionet_Tracks").toLowerCase() + "(" + ModelUtil.toTimeString(rdinfo.duration) + ")");
            holder.title.setText(rdinfo.title);
            // Setting the drawable first clears artwork left on a recycled tile while the new
            // image loads.
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);
            // Copies the default Glide config but keeps the memory cache, loads as a bitmap and
            // caches the source on disk; the playlist drawable also serves as placeholder and
            // error image.
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_014)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_014)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(this.context, holder.icon, rdinfo.albumArtURI, config, null);
        } else if (this.type.equals("albums")) {
            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.subtitle.setTextColor(ThemeColors.hintTextColor);
            holder.subtitle.setText(rdinfo.artist);
            holder.title.setText(rdinfo.title);
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(this.context, holder.icon, rdinfo.albumArtURI, config, null);
        } else {
            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.subtitle.setTextColor(ThemeColors.hintTextColor);
            holder.subtitle.setText(rdinfo.artist);
            holder.title.setText(rdinfo.title);
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(this.context, holder.icon, rdinfo.albumArtURI, config, null);
        }
        return rowView;
    }

    /**
     * Holds the three views found once per inflated tile, so rebinding skips findViewById.
     */
    static class GridViewHolder {
        public ImageView icon = null;
        public TextView subtitle = null;
        public TextView title = null;

        GridViewHolder() {
        }
    }
}
