/*
 * Fills one reusable row per genre and, on tap, reports only the position; the row's check mark
 * stays as item.bChecked until the page changes the item and the list is redrawn.
 */
package qobuzadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.playlist.GenresItem;

import java.util.List;

/**
 * The catalogue genres to filter by: a name per row and a check mark on the chosen ones. A tap
 * reports the row's position; the page flips the genre.
 */
public class GenresAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Holds GenresItem objects; getView casts each one.
     */
    private List items;
    private OnGenreToggleListener toggleListener;

    public interface OnGenreToggleListener {
        void onGenreToggled(int position);
    }

    public GenresAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setOnGenreToggleListener(OnGenreToggleListener listener) {
        toggleListener = listener;
    }

    @Override
    public int getCount() {
        // No list set yet counts as zero rows.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_veltabex_check, parent, false);
        }
        GenresItem item = (GenresItem) items.get(position);
        TextView name = v.findViewById(R.id.vtxt1);
        ImageView check = v.findViewById(R.id.vicon);
        // Shows the name, or the title when the name is null or empty.
        name.setText(item.name == null || item.name.isEmpty() ? item.title : item.name);
        check.setVisibility(item.bChecked ? View.VISIBLE : View.INVISIBLE);
        // The listener is set again on every bind because rows are reused, so the captured
        // position always matches the item now shown.
        v.setOnClickListener(view -> {
            if (toggleListener != null) {
                toggleListener.onGenreToggled(position);
            }
        });
        return v;
    }
}
