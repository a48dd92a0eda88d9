/*
 * Backs a list of albums. A caller hands over the data with setAlbums, can cap the number of rows
 * with setLimit, and can turn on numbering or a first-tag suffix with setNumbered and setShowTags.
 * Each row reuses its inflated views through a holder, loads cover art through the shared base
 * loader, and takes its text colours from the current theme. setLimit and the two flag setters do
 * not refresh the list themselves, so their effect shows on the next redraw, such as the one
 * setAlbums triggers.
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
import com.galsaza.model.rhapsody.Album;
import config.ThemeColors;

import java.util.List;

public class AlbumListAdapter extends BaseRhapsodyAdapter {
    /**
     * Raw list whose elements are cast to Album when a row is drawn; null means no rows.
     */
    private List                       albums   = null;
    private LayoutInflater             inflater = null;
    private Fragment                   fragment = null;
    /**
     * Row cap read by getCount; zero or below means no cap.
     */
    private int                        limit    = -1;
    private boolean                    numbered = false;
    private boolean                    showTags = false;

    public void setAlbums(List albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public AlbumListAdapter(Fragment fragment) {
        inflater = LayoutInflater.from(WAApplication.instance);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A positive limit gives the smaller of list size and limit, e.g. 12 albums with a limit
        // of 5 give 5 rows, and 3 albums give 3.
        if (limit > 0) {
            int cnt = 0;
            if (albums != null) {
                cnt = albums.size() <= limit ? albums.size() : limit;
            }
            return cnt;
        } else {
            if (albums != null) {
                return albums.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumViewHolder mHolder = null;
        // A recycled row carries its holder as its tag, so the findViewById lookups run only once
        // per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_album_item, null);
            mHolder = new AlbumViewHolder();
            mHolder.image = (ImageView)convertView.findViewById(R.id.vimg);
            mHolder.title = (TextView)convertView.findViewById(R.id.tv_name);
            mHolder.artist = (TextView)convertView.findViewById(R.id.tv_artist_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (AlbumViewHolder)convertView.getTag();
        }

        // The album id fills the image path; loadImage does nothing once the fragment is no longer
        // attached to an activity.
        String url = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", ((Album)albums.get(position)).id);
        loadImage(fragment, url, mHolder.image);

        Album album = (Album)albums.get(position);
        mHolder.title.setTextColor(ThemeColors.titleTextColor);
        mHolder.artist.setTextColor(ThemeColors.hintTextColor);

        // Numbering is one-based, so position 0 shows as "1." followed by the name.
        if(numbered)
            mHolder.title.setText(position + 1 + "." + album.name);
        else
            mHolder.title.setText(album.name);
        if(showTags) {
            // Only the first tag is shown, in brackets after the name; a null or empty tag list
            // leaves the name as it is.
            if(album.tags != null && album.tags.tags != null && album.tags.tags.size() > 0) {
                mHolder.title.append("(" + album.tags.tags.get(0) + ")");
            }
        }
        // The album's artist must be non-null, since its name is read directly.
        mHolder.artist.setText(album.artist.name);

        // The top two positions get extra top padding, and every other position is set to zero
        // padding, because a recycled view may still carry the inset from an earlier row.
        if(position == 0 || position == 1)
            convertView.setPadding(0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10), 0, 0);
        else
            convertView.setPadding(0, 0, 0, 0);

        return convertView;
    }

    public void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }

    public void setShowTags(boolean showTags) {
        this.showTags = showTags;
    }

    private class AlbumViewHolder {
        public ImageView image;
        public TextView  title;
        public TextView  artist;
    }
}
