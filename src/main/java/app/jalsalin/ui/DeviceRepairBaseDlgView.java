/*
 * Adapter that shows a list of IHRError rows, drawing section titles and entries from one shared
 * row layout. setItems swaps the list and redraws; setExplicitText writes a new detail into the
 * matching entry in place; getView colours titles and hides the detail on section rows.
 */
package app.jalsalin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import java.util.List;

import app.ihr.IHRError;
import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * The rows of the radio service's settings page (IHRError: message is the title, code the row
 * type, 0 a section title and 1 an entry, detail the value shown beside an entry).
 */
public class DeviceRepairBaseDlgView extends BaseAdapter {

    private final Context context;
    private List items;

    public DeviceRepairBaseDlgView(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** The value of the explicit-content entry. */
    public void setExplicitText(String text) {
        // Rows are matched by their localized title, so every row with that text gets the value;
        // rows already on screen show it only after the list is redrawn, since nothing here
        // notifies the adapter.
        String title = ResourceUtils.getString("jalsalin_Explicit_Content");
        for (int i = 0; items != null && i < items.size(); i++) {
            IHRError item = (IHRError) items.get(i);
            if (item.message.equals(title)) {
                item.detail = text;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 from getItemViewType, so a recycled section row is only
        // reused for another section row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((IHRError) items.get(position)).code == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jalsalin_n_item_radiodetails, null);
            // The like button and icon are hidden once when the view is inflated; recycled views
            // keep them hidden, so no later bind has to.
            convertView.findViewById(R.id.add2like).setVisibility(View.GONE);
            convertView.findViewById(R.id.vicon).setVisibility(View.GONE);
        }
        IHRError item = (IHRError) items.get(position);
        TextView titleView = convertView.findViewById(R.id.vtitle);
        TextView detailView = convertView.findViewById(R.id.vdesc);
        titleView.setText(item.message);
        titleView.setTextColor(item.code == 0 ? ThemeColors.subtextColor : ThemeColors.primaryTextColor);
        detailView.setText(item.detail == null ? "" : item.detail);
        detailView.setVisibility(item.code == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
