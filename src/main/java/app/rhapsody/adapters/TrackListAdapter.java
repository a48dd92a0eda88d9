/*
 * List adapter for a numbered track listing, where each row shows the number, name and duration
 * and has a "more" button. When a filter list is set, the number shown comes from the track's
 * place in that filter list instead of its place in the full list. The "more" button hands the row
 * position and the full track list to the listener set on the base class.
 */
package app.rhapsody.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.rhapsody.Tracks;

import config.ThemeColors;

import java.util.List;

public class TrackListAdapter extends BaseTrackAdapter {


    private List tracks;

    private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);
    private List filterTracks;

    /**
     * Finds the index in the filter list of the track whose id matches the track at this position.
     * Example: with tracks [A, B, C] and filter [C, A], position 0 (A) maps to 1, so its row is
     * labeled "2.". If the track is not in the filter list, or there is no filter, the position
     * itself is returned.
     */
    private int mapToFilteredPosition(final int position){
        // An empty or null track list returns 0 before any lookup by position.
        if (tracks==null || tracks.size()==0){
            return 0;
        }
        if (filterTracks==null || filterTracks.size()==0){
            return position;
        }

        Tracks track = (Tracks) tracks.get(position);

        for (int i=0;i<filterTracks.size();i++){
            Tracks Atrack = (Tracks) filterTracks.get(i);
            if (Atrack.id.equals(track.id)){
                return i;
            }
        }

        return position;
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        TrackViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_tracks_item1, null);
            holder = new TrackViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.moreView = (ImageView) convertView.findViewById(R.id.item_more);
            convertView.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }

        Tracks track = (Tracks) tracks.get(position);

        // Row labels are one-based, so position 0 is shown as "1.".
        if (filterTracks!=null && filterTracks.size()>0) {
            int filterPos = mapToFilteredPosition(position);
            holder.nameView.setText((filterPos + 1) + "." + track.name);
        }else{
            holder.nameView.setText((position + 1) + "." + track.name);
        }
        if (isCurrentTrack(track.id)) {
            holder.nameView.setTextColor(ThemeColors.selectedTextColor);
        } else {
            holder.nameView.setTextColor(ThemeColors.titleTextColor);
        }
        holder.moreView.setImageResource(R.drawable.select_lpms_item_more);
        holder.durationView.setText(DlnaPlayerStatus.getTimeTotal(track.duration));
        holder.durationView.setTextColor(ThemeColors.hintTextColor);
        // A new click listener is attached on every bind, so a recycled view always reports its
        // current position.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(position, tracks);
                }
            }
        });

        // INVISIBLE keeps the button's space, so rows stay aligned when the button is hidden.
        holder.moreView.setVisibility(moreHidden ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    /**
     * Setting the filter redraws the rows so their numbers follow the new filter order.
     */
    public void setFilterTracks(final List filterTracks) {
        this.filterTracks = filterTracks;
        notifyDataSetChanged();
    }

    public void setTracks(final List tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    class TrackViewHolder {
        public TextView nameView;
        public TextView durationView;
        ImageView moreView;
    }

}
