/*
 * Backs the artist rows of search results: setArtists replaces the list and refreshes it,
 * getArtists returns the list currently held, and each row shows the artist picture and plain
 * name. Views are reused through a holder, and pictures load through the shared base loader.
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

public class SearchArtistAdapter extends BaseRhapsodyAdapter {
    private List           artists  = null;
    private LayoutInflater inflater = null;
    private Fragment       fragment = null;
    /**
     * Row cap read by getCount; it starts at -1, which means no cap.
     */
    private int            limit    = -1;

    public List getArtists() {
        return artists;
    }

    public void setArtists(List artists) {
        this.artists = artists;
        notifyDataSetChanged();
    }

    public SearchArtistAdapter(Fragment fragment) {
        inflater = LayoutInflater.from(WAApplication.instance);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A positive limit caps the rows, e.g. 15 artists with a limit of 4 show 4; otherwise
        // every artist shows, and null shows none.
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
        SearchArtistViewHolder mHolder = null;
        if (convertView == null) {
            // This row layout holds only an image and one text view.
            convertView = inflater.inflate(R.layout.rhapsody_search_item1, null);
            mHolder = new SearchArtistViewHolder();
            mHolder.image = (ImageView)convertView.findViewById(R.id.vimg);
            mHolder.name = (TextView)convertView.findViewById(R.id.vtxt1);
            convertView.setTag(mHolder);
        } else {
            mHolder = (SearchArtistViewHolder)convertView.getTag();
        }

        // The artist id fills the landscape image path used by the artist list too.
        String url = String.format("https://api.torraria.com/imageserver/v2/artists/%s/images/633x422.jpg", ((Artist)artists.get(position)).id);
        loadImage(fragment, url, mHolder.image);
        Artist artist = (Artist)artists.get(position);
        mHolder.name.setTextColor(ThemeColors.titleTextColor);
        // Unlike the numbered artist list, search rows show the bare name.
        mHolder.name.setText(artist.name);
        return convertView;
    }

    private class SearchArtistViewHolder {
        public ImageView image;
        public TextView  name;
    }
}
