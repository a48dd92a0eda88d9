/*
 * Shows a fixed list of genre tags given at construction. Each row has an upper-cased, bold white
 * title and a picture taken from the tag's first genre. There is no setter for the list, so new
 * data needs a new adapter.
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
import com.galsaza.model.rhapsody.Tag;

import java.util.List;

public class GenreAdapter extends BaseRhapsodyAdapter {
    /**
     * Built from the application context when the adapter is created.
     */
    private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);
    private List           tags     = null;
    private Fragment       fragment;

    public GenreAdapter(Fragment fragment, List tags) {
        this.fragment = fragment;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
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
        GenreViewHolder mHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_genres_item, null);
            mHolder = new GenreViewHolder();
            mHolder.image = (ImageView)convertView.findViewById(R.id.all_genres_img);
            mHolder.title = (TextView)convertView.findViewById(R.id.all_genres_title);
            convertView.setTag(mHolder);
        } else {
            mHolder = (GenreViewHolder)convertView.getTag();
        }

        // Elements must be Tag objects with a non-null name, since the name is upper-cased below.
        Tag tag = (Tag)tags.get(position);
        // Only the first genre's id feeds the image path; a tag with a null or empty genre list
        // requests no image.
        if (tag.genres != null && tag.genres.size() > 0) {
            String url = String.format("https://api.torraria.com/imageserver/images/%s/240x160.jpg",
                    tag.genres.get(0).id);
            loadImage(fragment, url, mHolder.image);
        }
        // Fake bold thickens the strokes through the paint instead of switching to a bold
        // typeface.
        mHolder.title.getPaint().setFakeBoldText(true);
        // toUpperCase with no argument uses the device's default locale.
        mHolder.title.setText(tag.name.toUpperCase());
        mHolder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
        return convertView;
    }

    class GenreViewHolder {
        public ImageView image;
        public TextView  title;
    }
}
