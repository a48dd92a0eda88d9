/*
 * Lists ForYouItem tracks with name, artist and artwork, highlighting the one the current device
 * is playing and offering a like button. Only the like button gets a click handler, which reports
 * through onItemClick4; the rows themselves are not made clickable here.
 */
package app.jalsalin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import config.ThemeColors;
import app.playitem.ForYouItem;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends BaseStationAdapter {
    private Fragment fragment;
    /**
     * Starts as an empty list, but setTracks may replace it with null, which getCount treats as
     * zero.
     */
    private List tracks = new ArrayList();

    public static class TrackHolder {
        private TextView descView;
        public ImageView addToLikeButton;
        private ImageView iconView;
        private View rootView;
        private TextView titleView;
    }

    public TrackAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setTracks(List tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.tracks == null ? 0 : this.tracks.size();
    }

    public Object getItem(int position) {
        return this.tracks.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TrackHolder holder;
        if (convertView == null) {
            holder = new TrackHolder();
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.jalsalin_n_item_radiodetails, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.descView = (TextView) convertView.findViewById(R.id.vdesc);
            holder.addToLikeButton = (ImageView) convertView.findViewById(R.id.add2like);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (TrackHolder) convertView.getTag();
        }

        ForYouItem item = (ForYouItem) this.tracks.get(position);
        holder.titleView.setText(item.trackName);
        holder.descView.setText(item.artistName);

        // An id of "0" is never highlighted, even when the device reports a station with that id.
        // In every other case the result of isPlayingStation alone decides.
        if (isPlayingStation(item.trackId) && !item.trackId.equals("0")) {
            holder.titleView.setTextColor(ThemeColors.selectedTextColor);
        } else {
            holder.titleView.setTextColor(ThemeColors.primaryTextColor);
        }
        holder.descView.setTextColor(ThemeColors.subtextColor);
        // Edit mode hides the button first; otherwise any type containing "LINK" hides it too. For
        // example, type "LINK" in normal mode gives INVISIBLE, and a type without it gives
        // VISIBLE.
        if (editMode) {
            holder.addToLikeButton.setVisibility(View.INVISIBLE);
        } else if (item.type.contains("LINK")) {
            holder.addToLikeButton.setVisibility(View.INVISIBLE);
        } else {
            holder.addToLikeButton.setVisibility(View.VISIBLE);
        }

        // Artwork loads only while the fragment has an activity, and falls back to the default
        // album drawable.
        loadAlbumImage(this.fragment, holder.iconView, item.imageUrl);

        // The position is captured from this bind and recycled rows get a new handler each time,
        // so a tap reports the row's current position.
        holder.addToLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick4(position, tracks);
                }
            }
        });

        return convertView;
    }
}
