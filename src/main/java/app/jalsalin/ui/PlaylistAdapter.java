/*
 * Lists titled playlists, each row a label above a two-column grid of that playlist's items. On
 * every bind a new PlayQueueAdder is built for the row's TitledList and handed the edit mode and
 * any listeners set on this adapter. Clicks are therefore reported from the grid cells, not from
 * this list.
 */
package app.jalsalin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import config.ThemeColors;
import app.playitem.TitledList;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.custom_view.ExpendGridView;

import java.util.List;

public class PlaylistAdapter extends BaseStationAdapter {
    private Fragment fragment;
    /**
     * This is null until setPlaylists is called; getCount is zero then.
     */
    private List playlists = null;

    class PlaylistHolder {
        ExpendGridView gridView;
        TextView labelView;
        View rootView;

        PlaylistHolder() {
        }
    }

    public PlaylistAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setPlaylists(List playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.playlists == null ? 0 : this.playlists.size();
    }

    public Object getItem(int position) {
        return this.playlists.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PlaylistHolder holder;
        if (convertView == null) {
            holder = new PlaylistHolder();
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.jalsalin_playlist_item, null);
            holder.labelView = (TextView) convertView.findViewById(R.id.label);
            holder.gridView = (ExpendGridView) convertView.findViewById(R.id.vgrid);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (PlaylistHolder) convertView.getTag();
        }
        TitledList playlist = (TitledList) this.playlists.get(position);
        holder.labelView.setText(playlist.title);
        // A fresh grid adapter per bind means a recycled row never keeps the previous playlist's
        // items. The edit mode it copies is the value at bind time.
        PlayQueueAdder adder = new PlayQueueAdder(this.fragment);
        adder.setEditMode(editMode);
        adder.setItems(playlist.items);
        holder.gridView.setAdapter(adder);
        holder.gridView.setNumColumns(2);
        // The left and right padding and the horizontal gap all use the width_20 dimension, with
        // no vertical gap between grid rows.
        holder.gridView.setPadding(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20), 0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20), 0);
        holder.gridView.setVerticalSpacing(0);
        holder.gridView.setHorizontalSpacing(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20));
        // Listeners are forwarded only when set here; listeners set on this adapter after binding
        // reach the grids only on the next bind.
        if (itemActionListener != null) {
            adder.setItemActionListener(itemActionListener);
        }
        if (itemClickListener != null) {
            adder.setItemClickListener(itemClickListener);
        }
        // Label colours are read from the theme on each bind, so a theme change appears once the
        // rows rebind.
        holder.labelView.setTextColor(ThemeColors.primaryTextColor);
        holder.labelView.setBackgroundColor(ThemeColors.backgroundColor);

        return convertView;
    }
}
