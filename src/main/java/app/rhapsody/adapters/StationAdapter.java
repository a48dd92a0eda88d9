/*
 * Shows stations as rows with a cover, name, optional artist line and a "more" button. setStations
 * replaces the list and redraws. getView casts each element to Station, highlights the name when
 * it matches the station playing on the current device, and passes "more" taps to the
 * OnStationMoreListener along with the row position and the whole list. setShowArtists and
 * setMoreHidden only store flags that later binds read, so their effect appears when rows are next
 * drawn.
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
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Station;

import config.ThemeColors;

import java.util.List;

public class StationAdapter extends BaseRhapsodyAdapter {

    private List stations = null;
    private LayoutInflater inflater = null;
    private boolean showArtists = true;
    private OnStationMoreListener listener;
    private Fragment fragment;
    private boolean moreHidden = false;

    public StationAdapter(Fragment fragment) {
        this.inflater = LayoutInflater.from(WAApplication.instance);
        this.fragment = fragment;
    }

    /**
     * True only when a current device exists, its track source contains this adapter's service
     * name, its album info is a RhapsodyAlbumInfo, and that album's StationId equals stationid.
     */
    private boolean isCurrentStation(String stationid) {
        // With no current device, no row is highlighted.
        if(WAApplication.instance.currentDevice == null) return false;
        DeviceInfoExt mDevInfoExt = WAApplication.instance.currentDevice.devInfoExt; 
        if(mDevInfoExt.getDlnaTrackSource().contains(this.getServiceName())
                && (mDevInfoExt.albumInfo instanceof RhapsodyAlbumInfo)){
            RhapsodyAlbumInfo albumInfo = (RhapsodyAlbumInfo)(mDevInfoExt.albumInfo);
            if(albumInfo != null && albumInfo.StationId.equals(stationid)){
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int getCount() {
        return stations == null ? 0 : stations.size();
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

        StationHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_station_item, null);
            holder = new StationHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.vimg);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.artist = (TextView) convertView.findViewById(R.id.tv_artist);
            holder.more = (ImageView) convertView.findViewById(R.id.item_more);
            convertView.setTag(holder);
        } else {
            holder = (StationHolder) convertView.getTag();
        }

        // Applied on every bind, so recycled rows follow the current flag.
        if (showArtists) {
            holder.artist.setVisibility(View.VISIBLE);
        } else {
            holder.artist.setVisibility(View.GONE);
        }
        
        Station station = (Station) stations.get(position);
        String imageUrl = station.images.large;
        loadImage(fragment, imageUrl, holder.image);
        holder.name.setText(station.name);
        // Only the name color changes for the playing station; the artist line uses the hint color
        // either way.
        if (isCurrentStation(station.id)) {
            holder.name.setTextColor(ThemeColors.selectedTextColor);
            holder.artist.setTextColor(ThemeColors.hintTextColor);
        } else {
            holder.name.setTextColor(ThemeColors.titleTextColor);
            holder.artist.setTextColor(ThemeColors.hintTextColor);
        }
        holder.artist.setText(station.artists);
        
        // A new handler per bind captures this row's final position; the listener field is read at
        // tap time, so a null listener makes taps do nothing.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null ) {
                    listener.onMoreClick(position, stations);
                }
            }
        });
        holder.more.setImageResource(R.drawable.select_lpms_item_more);
        // INVISIBLE keeps the button's space, so the row layout does not shift.
        holder.more.setVisibility(this.moreHidden? View.INVISIBLE : View.VISIBLE);
        
        return convertView;
    }

    /**
     * No redraw is requested here.
     */
    public void setMoreHidden(boolean hidden) {
        this.moreHidden = hidden;
    }

    public void setShowArtists(boolean showArtists) {
        this.showArtists = showArtists;
    }

    public void setOnMoreClickListener(OnStationMoreListener listener) {
        this.listener = listener;
    }

    public void setStations(List stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    
    /**
     * Receives the whole list rather than one Station, so the receiver indexes it by position.
     */
    public static interface OnStationMoreListener {
        void onMoreClick(int position, List stations);
    }

    class StationHolder {
        public ImageView image;
        public TextView name;
        public TextView artist;
        ImageView more;
    }
        
}
