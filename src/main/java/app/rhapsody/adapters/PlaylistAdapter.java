/*
 * Shows playlists grouped under letter headers, with a header letter above the first playlist of
 * each group. A section number is the character code of a playlist's first sort letter, and
 * getView compares getSectionForPosition with getPositionForSection to decide where a header goes.
 * For one header per group, the list needs to arrive ordered by those letters. Unlike the other
 * adapters here, it extends BaseAdapter directly and inflates rows with the context passed in.
 */
package app.rhapsody.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.rhapsody.Playlists;
import config.ThemeColors;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List playlists;

    public PlaylistAdapter(Context context, List playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    public void setPlaylists(List playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlists == null ? 0 : playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaylistViewHolder viewHolder;
        Playlists playlist = (Playlists)playlists.get(position);
        if (convertView == null) {
            viewHolder = new PlaylistViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.rhapsody_my_playlists_item, null);
            viewHolder.titleView = (TextView)convertView.findViewById(com.youth.banner.R.id.title);
            viewHolder.catalogView = (TextView)convertView.findViewById(R.id.catalog);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlaylistViewHolder)convertView.getTag();
        }

        // The section is the first sort character's code, e.g. 'B' gives 66; the header shows only
        // when this row is the first position whose upper-cased first character equals 66.
        int catalog = getSectionForPosition(position);
        if (position == getPositionForSection(catalog)) {
            viewHolder.catalogView.setVisibility(View.VISIBLE);
            viewHolder.catalogView.setText(playlist.getSortLetters());
        } else {
            viewHolder.catalogView.setVisibility(View.GONE);
        }

        // Colours are set on every bind, so recycled rows pick up the current theme.
        viewHolder.titleView.setTextColor(ThemeColors.titleTextColor);
        viewHolder.catalogView.setTextColor(ThemeColors.titleTextColor);
        viewHolder.catalogView.setBackgroundColor(ThemeColors.hintTextColor);

        viewHolder.titleView.setText(((Playlists)playlists.get(position)).name);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan over all rows, run once for each row that getView binds; -1 means no row
        // starts the section.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((Playlists)playlists.get(i)).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every playlist needs a non-empty sort string, because charAt(0) is read here and in the
        // scan above.
        return ((Playlists)playlists.get(position)).getSortLetters().charAt(0);
    }

    final static class PlaylistViewHolder {
        TextView titleView;
        TextView catalogView;
    }
}
