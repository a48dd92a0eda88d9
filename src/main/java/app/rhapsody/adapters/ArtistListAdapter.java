/*
 * Backs a list of artists in the same way as the album list. setArtists replaces the data and
 * refreshes the list, setLimit caps the row count, and each row shows the artist picture and a
 * one-based numbered name. It reuses the album row layout, hides the second text line, and gives
 * the first two positions a top inset.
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
import config.ThemeColors;

import java.util.List;

public class ArtistListAdapter extends BaseRhapsodyAdapter {
    /**
     * Elements are cast to Artist in getView; null yields zero rows.
     */
    private List           artists  = null;
    private LayoutInflater inflater = null;
    private Fragment       fragment = null;
    private int            limit    = -1;

    public void setArtists(List artists) {
        this.artists = artists;
        notifyDataSetChanged();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ArtistListAdapter(Fragment fragment) {
        inflater = LayoutInflater.from(WAApplication.instance);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A positive limit caps the rows, e.g. 20 artists with a limit of 10 show 10; a limit of
        // zero or below shows every artist.
        if (limit > 0) {
            int cnt = 0;
            if (artists != null) {
                cnt = artists.size() <= limit ? artists.size() : limit;
            }
            return cnt;
        } else {
            if (artists != null) {
                return artists.size();
            } else {
                return 0;
            }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ArtistViewHolder mHolder = null;
        if (convertView == null) {
            // Same layout as the album rows; the second text view serves as a subtitle slot and is
            // hidden further down.
            convertView = inflater.inflate(R.layout.rhapsody_album_item, null);
            mHolder = new ArtistViewHolder();
            mHolder.image = (ImageView)convertView.findViewById(R.id.vimg);
            mHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
            mHolder.subtitle = (TextView)convertView.findViewById(R.id.tv_artist_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ArtistViewHolder)convertView.getTag();
        }

        // The artist id fills the image path, which asks for a landscape picture rather than the
        // square album art.
        String url = String.format("https://api.torraria.com/imageserver/v2/artists/%s/images/633x422.jpg", ((Artist)artists.get(position)).id);
        loadImage(fragment, url, mHolder.image);

        Artist artist = (Artist)artists.get(position);
        mHolder.name.setTextColor(ThemeColors.titleTextColor);
        mHolder.subtitle.setTextColor(ThemeColors.hintTextColor);
        // Names are always numbered, so position 2 shows as "3." followed by the name.
        mHolder.name.setText(position + 1 + "." + artist.name);
        mHolder.subtitle.setVisibility(View.GONE);
        // Top inset for the first two positions; the reset to zero for other rows clears the inset
        // a recycled view may still have.
        if(position == 0 || position == 1)
            convertView.setPadding(0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10), 0, 0);
        else
            convertView.setPadding(0, 0, 0, 0);
        return convertView;
    }

    private class ArtistViewHolder {
        public ImageView image;
        public TextView  name;
        public TextView  subtitle;
    }
}
