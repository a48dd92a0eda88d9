/*
 * Adapter that draws each IHRClientStatus in a list as a single-line row using its lastError text,
 * with the description, like button and icon hidden. setSelectedTitle picks which title is
 * highlighted by string equality.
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

import app.ihr.IHRClientStatus;
import config.ThemeColors;

/**
 * The menu rows of the radio service's main page: one title (IHRClientStatus.lastError) a row,
 * the selected one in the highlight colour.
 */
public class ShuffleKeyHelper extends BaseAdapter {

    private final Context context;
    private List menuItems;
    private String selectedTitle = "";

    public ShuffleKeyHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the held list itself, so changes made through it show after the next redraw.
     */
    public List getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List menuItems) {
        this.menuItems = menuItems;
        notifyDataSetChanged();
    }

    public void setSelectedTitle(String title) {
        // Does not redraw; visible rows keep their colour until the adapter is notified or the
        // rows are bound again.
        selectedTitle = title;
    }

    @Override
    public int getCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jalsalin_n_item_radiodetails, null);
            convertView.findViewById(R.id.vdesclayout).setVisibility(View.GONE);
            convertView.findViewById(R.id.add2like).setVisibility(View.GONE);
            convertView.findViewById(R.id.vicon).setVisibility(View.GONE);
        }
        String title = ((IHRClientStatus) menuItems.get(position)).lastError;
        TextView titleView = convertView.findViewById(R.id.vtitle);
        titleView.setText(title);
        // Matching is by exact text, so two rows with the same title are both highlighted.
        titleView.setTextColor(title.equals(selectedTitle) ? ThemeColors.highlightColor : ThemeColors.primaryTextColor);
        return convertView;
    }
}
