/*
 * Backs the album rows of search results. setItems replaces the list and refreshes it, getItems
 * returns the list currently held, and setShowMore toggles a trailing icon on every row. Each row
 * shows cover art, the album name and the artist name, reusing views through a holder and loading
 * art through the shared base loader.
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

public class SearchAlbumAdapter extends BaseRhapsodyAdapter {
    private LayoutInflater inflater  = null;
    private List           items     = null;
    /**
     * Row cap checked by getCount; it starts at -1, which means no cap.
     */
    private int            limit     = -1;
    private Fragment       fragment  = null;
    private boolean        showMore  = false;
    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public SearchAlbumAdapter(Fragment fragment) {
        inflater = LayoutInflater.from(WAApplication.instance);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // With a positive limit the count is the smaller of size and limit, e.g. 8 results with a
        // limit of 3 give 3 rows; null items give 0.
        if (limit > 0) {
            int cnt = 0;
            if (items != null) {
                cnt = items.size() <= limit ? items.size() : limit;
            }
            return cnt;
        } else {
            if (items != null) {
                return items.size();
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
        SearchAlbumViewHolder mHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_search_item2, null);
            mHolder = new SearchAlbumViewHolder();
            mHolder.image = (ImageView)convertView.findViewById(R.id.vimg);
            mHolder.title = (TextView)convertView.findViewById(R.id.vtxt1);
            mHolder.artist = (TextView)convertView.findViewById(R.id.vtxt2);
            mHolder.moreIcon = (ImageView)convertView.findViewById(R.id.item_more);
            convertView.setTag(mHolder);
        } else {
            mHolder = (SearchAlbumViewHolder)convertView.getTag();
        }

        // Visibility is set on every bind so recycled rows follow the current flag; setShowMore
        // does not refresh, so a change shows on the next redraw.
        if(showMore)
            mHolder.moreIcon.setVisibility(View.VISIBLE);
        else
            mHolder.moreIcon.setVisibility(View.GONE);

        // The album id fills the square cover image path.
        String url = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", ((Album)items.get(position)).id);
        loadImage(fragment, url, mHolder.image);

        Album album = (Album)items.get(position);
        mHolder.title.setTextColor(ThemeColors.titleTextColor);
        mHolder.artist.setTextColor(ThemeColors.hintTextColor);
        mHolder.title.setText(album.name);
        // The album's artist must be non-null, since its name is read directly.
        mHolder.artist.setText(album.artist.name);

        return convertView;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    private class SearchAlbumViewHolder {
        public ImageView image;
        public TextView  title;
        public TextView  artist;
        public ImageView moreIcon;
    }

}
