/*
 * Lists search results as rows of a playlist cover and title. setItems replaces the list and
 * redraws. getItems returns the stored reference itself, and because getItem returns null, that
 * list is how callers reach the data behind a row. Covers are loaded uncropped through the
 * inherited loadImage, from a URL built from each playlist id.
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
import com.galsaza.model.rhapsody.Playlists;

import config.ThemeColors;

import java.util.List;

public class SearchResultAdapter2 extends BaseRhapsodyAdapter {

	private List items = null;
	private LayoutInflater inflater = null;
	private Fragment fragment;
	
	public SearchResultAdapter2(Fragment fragment) {
		super();
		this.inflater = LayoutInflater.from(WAApplication.instance);
		this.fragment = fragment;
	}

	public List getItems() {
		
		// Returns the same list object rather than a copy; changing it without calling setItems
		// does not redraw the rows.
		return this.items;
	}

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	SearchResultHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_search_item3,
                    null);
            holder = new SearchResultHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.vimg);
            holder.title = (TextView) convertView.findViewById(R.id.vtxt1);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultHolder) convertView.getTag();
        }
        
        // Elements must be Playlists, or this cast throws ClassCastException.
        Playlists playlists = (Playlists) items.get(position);
        String imageUrl = String.format(
                "https://api.torraria.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=3x1",
                playlists.id);
        loadImage(fragment, imageUrl, holder.image);
        holder.title.setTextColor(ThemeColors.titleTextColor);
        holder.title.setText(playlists.name);
        return convertView;
    }


	private class SearchResultHolder {
		public ImageView image;
		public TextView title;
	
	}
}
