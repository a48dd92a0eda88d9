/*
 * Backs an alphabetised list of radio items. getCount caps how many rows show, and getView binds
 * each RadioItem to a reused row. A row is highlighted when its title, album and artist match what
 * the current device reports. A letter header appears only on the first row of each sort-letter
 * group: getSectionForPosition gives a row's first sort character, getSectionPosition scans for
 * the first row whose upper-cased first character equals it, and the header shows where the two
 * agree. setItems replaces the list as a whole, and getView reads it by index.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.WifiBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import config.ThemeColors;
import km.RadioDataType;

import java.util.ArrayList;
import java.util.List;

public class RadioListAdapter extends WifiBaseAdapter {
    private Context context = null;
    private List items = new ArrayList();
    /**
     * Row cap; -1 means no cap, so every item is counted.
     */
    private int maxCount;

    public RadioListAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    public List getItems() {
        return this.items;
    }

    /**
     * Linear scan that returns the first row whose upper-cased first sort character equals
     * section, or -1 when none matches. Rows with blank sort letters are skipped.
     */
    public int getSectionPosition(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((RadioItem) this.items.get(i)).getSortLetters();
            if (!StringUtils.isBlank(sortStr)) {
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the raw first sort character as an int code, so "Bravo" gives 66. A blank sort
     * string gives -1.
     */
    public int getSectionForPosition(int position) {
        String sortStr = ((RadioItem) this.items.get(position)).getSortLetters();
        if (StringUtils.isBlank(sortStr)) {
            return -1;
        }
        return sortStr.charAt(0);
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        int i = this.maxCount;
        if (i == -1) {
            List list = this.items;
            if (list != null) {
                return list.size();
            }
            return 0;
        } else if (this.items == null) {
            return 0;
        } else if (i > this.items.size()) {
            return this.items.size();
        } else {
            return this.maxCount;
        }
    }

    @Override
    public Object getItem(int pos) {
        // Returns the boxed position rather than the RadioItem; callers that need the item read it
        // through getItems().
        return Integer.valueOf(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup vg) {
        ViewHolder vh;
        // Only a new row is inflated and has its views looked up; a recycled row reuses the holder
        // stored in its tag.
        if (v == null) {
            vh = new ViewHolder();
            v = LayoutInflater.from(this.context).inflate(R.layout.item_radiode_type, (ViewGroup) null);
            vh.titleView = (TextView) v.findViewById(R.id.vsong_name);
            vh.catalogView = (TextView) v.findViewById(R.id.catalog);
            vh.itemView = v;
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        RadioItem item = (RadioItem) this.items.get(pos);
        item.dataType.equals(RadioDataType.PODCAST_EPISODE);
        vh.titleView.setText(item.title);
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        DeviceInfoExt deviceInfoExt = currentDevice == null ? null : currentDevice.devInfoExt;
        // Highlight when the device's now-playing album info equals this item on title, album and
        // artist.
        if (currentDevice != null && deviceInfoExt.albumInfo.title.equals(item.title) && deviceInfoExt.albumInfo.album.equals(item.album) && deviceInfoExt.albumInfo.artist.equals(item.artist)) {
            vh.titleView.setTextColor(ThemeColors.selectedTextColor);
        } else {
            vh.titleView.setTextColor(ThemeColors.titleTextColor);
            // Only this branch sets the background; the highlighted branch leaves the row's
            // background as it was.
            vh.itemView.setBackgroundColor(ThemeColors.backgroundColor);
        }
        int section = getSectionForPosition(pos);
        // Example: with items "Alpha", "Beta", "Bravo", row 2's section is 'B' and the first 'B'
        // row is 1, so row 2 hides its header.
        if (pos == getSectionPosition(section)) {
            vh.catalogView.setVisibility(View.VISIBLE);
            vh.catalogView.setText(item.getSortLetters());
        } else {
            vh.catalogView.setVisibility(View.GONE);
        }
        vh.titleView.setText(((RadioItem) this.items.get(pos)).title);
        return v;
    }

    static class ViewHolder {
        View itemView;
        TextView titleView;
        TextView catalogView;

        ViewHolder() {
        }
    }
}
