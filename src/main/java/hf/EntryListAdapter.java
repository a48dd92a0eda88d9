/*
 * Binds the Deezer entries given to setEntries into reused track rows with the duration and the
 * more button hidden. The tap and the long tap of each row go to the listeners kept by
 * AdapterListeners, which get the row index and the same list.
 */
package hf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.model.deezer.DeezerEntry;

import java.util.List;

import config.ThemeColors;

/**
 * Rows of DeezerEntry items (mixes, flows): cover, title and description. A tap and a long tap go
 * to the listeners with the row index and the entries.
 */
public class EntryListAdapter extends AdapterListeners {

    private List entries;

    public EntryListAdapter(Fragment fragment) {
        super(fragment);
    }

    public List getEntries() {
        return entries;
    }

    public void setEntries(List entries) {
        this.entries = entries;
        // Redraws the list with the new entries; null shows no rows.
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deezer_tracks_item, parent, false);
            // Done only on inflate, since a recycled row already has them hidden.
            convertView.findViewById(R.id.duration).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_more).setVisibility(View.GONE);
        }
        DeezerEntry entry = (DeezerEntry) entries.get(position);
        TextView title = convertView.findViewById(R.id.title);
        TextView subtitle = convertView.findViewById(R.id.subtitle);
        title.setText(entry.title);
        title.setTextColor(ThemeColors.titleTextColor);
        subtitle.setText(entry.description);
        subtitle.setTextColor(ThemeColors.hintTextColor);
        loadImage(fragment, getImageUrl(entry.images), (ImageView) convertView.findViewById(R.id.vimg));
        // Set on every bind so the captured position matches the row now shown. The listener field
        // is read at tap time, so a listener set later still works.
        convertView.setOnClickListener(v -> {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(position, entries);
        });
        convertView.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null)
                onItemLongClickListener.onItemLongClick(position, entries);
            // The long press is consumed only when a listener exists; otherwise it is not
            // consumed.
            return onItemLongClickListener != null;
        });
        return convertView;
    }
}
