/*
 * List adapter for track search results, where each row shows album art, the track name and the
 * artist name. The rows come from a list given through setTracks, and the track the current device
 * is playing is drawn in the selected text color.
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
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Tracks;

import config.ThemeColors;

import java.util.List;

public class SearchResultAdapter3 extends BaseTrackAdapter {


    private List tracks;

    private LayoutInflater inflater;
    private Fragment fragment;

    public SearchResultAdapter3(Fragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(WAApplication.instance);
    }

    /**
     * A positive value caps the row count; it starts at -1, so by default every track is shown.
     */
    private int maxCount = -1;

    @Override
    public int getCount() {
        // Example: with 10 tracks and a maxCount of 5 the list shows 5 rows; with 3 tracks it
        // shows 3.
        if (maxCount > 0) {
            return tracks == null ? 0 : (tracks.size() > maxCount ? maxCount : tracks.size());
        } else {
            return tracks == null ? 0 : tracks.size();
        }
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

        ResultViewHolder holder = null;
        // The first time a row view is built, its child views are found and kept in a holder tag;
        // recycled views reuse that holder and skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_search_item2, null);
            holder = new ResultViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.vimg);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.vtxt2);
            convertView.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
        }

        // The album id of the track fills the %s slot, giving a 500x500 image URL that is loaded
        // into the row's image view, with the fragment passed along to loadImage.
        String str = "https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1";
        Tracks track = (Tracks) tracks.get(position);
        String imgurl = String.format(str, track.album.id);
        loadImage(fragment, imgurl, holder.imageView);

        holder.titleView.setText(track.name);
        // Both branches set the subtitle color, so a recycled row that once showed the current
        // track is reset to normal colors.
        if (isCurrentTrack(track.id)) {
            holder.titleView.setTextColor(ThemeColors.selectedTextColor);
            holder.subtitleView.setTextColor(ThemeColors.hintTextColor);
        } else {
            holder.titleView.setTextColor(ThemeColors.titleTextColor);
            holder.subtitleView.setTextColor(ThemeColors.hintTextColor);
        }
        Artist artist = track.artist;
        if (artist != null) {
            holder.subtitleView.setText(artist.name);
        }

        return convertView;
    }

    public List getTracks() {
        return tracks;
    }

    /**
     * Replacing the list redraws the rows; getCount reads the new list, and a null list gives zero
     * rows.
     */
    public void setTracks(final List tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    class ResultViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView subtitleView;
    }

}
