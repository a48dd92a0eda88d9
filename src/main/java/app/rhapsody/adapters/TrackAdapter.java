/*
 * Shows tracks as numbered rows with album art, name, artist, album and a "more" button,
 * optionally capped through setLimit. The listener, the moreHidden flag and isCurrentTrack come
 * from BaseTrackAdapter; getView uses them to highlight the playing track and to forward "more"
 * taps with the position and the whole list. setTracks replaces the list and redraws.
 */
package app.rhapsody.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Tracks;

import config.ThemeColors;

import java.util.List;

public class TrackAdapter extends BaseTrackAdapter {

    private List tracks = null;
    private LayoutInflater inflater = null;
    /**
     * Only values above zero cap the count; 0 or a negative value shows every track.
     */
    private int limit = -1;
    private Fragment fragment;

    public TrackAdapter(Fragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(WAApplication.instance);
    }

    @Override
    public int getCount() {

        // For example, a limit of 5 with 20 tracks gives 5 rows, while a limit of 0 with 20 tracks
        // gives 20.
        if (limit > 0) {
            return tracks == null ? 0 : tracks.size() > limit ? limit : tracks
                    .size();
        }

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

        TrackHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_tracks_item, null);
            holder = new TrackHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.vimg);
            holder.number = (TextView) convertView.findViewById(R.id.tv_num);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.artist = (TextView) convertView.findViewById(R.id.tv_artist_name);
            holder.album = (TextView) convertView.findViewById(R.id.tv_album_name);
            holder.more = (ImageView) convertView.findViewById(R.id.item_more);
            convertView.setTag(holder);
        } else {
            holder = (TrackHolder) convertView.getTag();
        }

        // track.album and track.artist must be non-null, because their fields are read below.
        Tracks track = (Tracks) tracks.get(position);
        
        // The album id fills the %s slot, so tracks from the same album share one cover URL.
        String imageUrl = String.format(
                "https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1",
                track.album.id);
        
        loadImage(fragment, imageUrl, holder.image);
        // Numbering is 1-based from the row position, so the first row shows "1.".
        holder.number.setText((position+1)+".");
        holder.name.setText(track.name);
        // Only the number and name change color for the playing track; artist and album keep the
        // hint color either way.
        if (isCurrentTrack(track.id)) {
            holder.number.setTextColor(ThemeColors.selectedTextColor);
            holder.name.setTextColor(ThemeColors.selectedTextColor);
            holder.artist.setTextColor(ThemeColors.hintTextColor);
            holder.album.setTextColor(ThemeColors.hintTextColor);
        } else {
            holder.number.setTextColor(ThemeColors.titleTextColor);
            holder.name.setTextColor(ThemeColors.titleTextColor);
            holder.artist.setTextColor(ThemeColors.hintTextColor);
            holder.album.setTextColor(ThemeColors.hintTextColor);

        }
        holder.artist.setText(track.artist.name);
        holder.album.setText(track.album.name);
        
        holder.more.setImageResource(R.drawable.select_lpms_item_more);
        // A new handler per bind captures this row's position; the listener is read at tap time,
        // so a null listener makes taps do nothing.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null ) {
                    listener.onMoreClick(position, tracks);
                }
            }
        });
        // INVISIBLE keeps the button's space, so the row layout does not shift.
        holder.more.setVisibility(this.moreHidden? View.INVISIBLE : View.VISIBLE);
        

        return convertView;
    }

    /**
     * No redraw is requested, so a new limit applies when the list is next redrawn.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTracks(List tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    class TrackHolder {
        public ImageView image;
        public TextView number;
        public TextView name;
        public TextView artist;
        public TextView album;
        ImageView more;
    }
}
