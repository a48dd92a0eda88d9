/*
 * Shows a text-only menu with one entry title per row, in the theme's title color. It implements
 * getItem and getItemId itself, and it has no row limit. Tapping a row passes the position and the
 * whole entry list to the inherited item-click listener, if one is set.
 */
package hf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;

import java.util.List;

import config.ThemeColors;

public class MenuAdapter extends AdapterListeners {

    private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);

    /**
     * Stays null until setEntries; getCount reports 0 while it is null.
     */
    private List entries;

    public MenuAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setEntries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView entryText = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);

            entryText = (TextView) convertView.findViewById(R.id.tv_name);

            // The tag holds the TextView itself rather than a holder object, because it is the
            // row's only widget.
            convertView.setTag(entryText);

        } else {
            entryText = (TextView) convertView.getTag();
        }

        DeezerEntry entry = (DeezerEntry) entries.get(position);
        entryText.setText(entry.title);
        entryText.setTextColor(ThemeColors.titleTextColor);
        // A new listener is attached on every bind so that the captured position matches the item
        // the recycled row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(position, entries);
            }
        });
        return convertView;

    }

    public List getEntries() {
        return entries;
    }


    public void setEntries(List entries) {

        this.entries = entries;

        notifyDataSetChanged();

    }

}
