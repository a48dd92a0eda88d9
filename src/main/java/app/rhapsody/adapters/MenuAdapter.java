/*
 * Lists menu entries as single lines of text: setItems replaces the list and refreshes it, and
 * each row shows the entry's content in the theme's title colour.
 */
package app.rhapsody.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyMenuItem;
import config.ThemeColors;

import java.util.List;

public class MenuAdapter extends BaseRhapsodyAdapter {
    private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);
    private List           items    = null;

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's tag is the TextView itself rather than a holder, since only one view per row
        // is updated.
        TextView name = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
            name = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(name);
        } else {
            name = (TextView)convertView.getTag();
        }

        // Elements must be RhapsodyMenuItem objects.
        RhapsodyMenuItem item = (RhapsodyMenuItem)items.get(position);
        name.setTextColor(ThemeColors.titleTextColor);
        name.setText(item.content);
        return convertView;
    }
}
