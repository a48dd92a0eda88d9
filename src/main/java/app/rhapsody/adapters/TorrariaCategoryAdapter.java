/*
 * Shows exactly four category tiles keyed 0 to 3. Their titles come from string resources at
 * construction, and their images come from URLs the caller supplies one at a time through
 * setImageUrl. A click on a tile reports its position to the registered listener, which maps the
 * position back to a category.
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
import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class TorrariaCategoryAdapter extends BaseRhapsodyAdapter {
    private LayoutInflater      inflater = LayoutInflater.from(WAApplication.instance);
    private Fragment            fragment = null;
    /**
     * Keyed by category number as a boxed Integer; it starts empty, so a tile has no URL until
     * setImageUrl supplies one.
     */
    private Map                 imageUrls = null;
    private Map                 titles = null;
    OnCategoryClickListener     listener;

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * category should be 0 to 3 to match a drawn position; the refresh rebinds the tiles so the
     * new image loads.
     */
    public void setImageUrl(int category, String url) {
        imageUrls.put(category, url);
        notifyDataSetChanged();
    }

    public TorrariaCategoryAdapter(Fragment fragment) {
        this.fragment = fragment;
        imageUrls = new HashMap();
        titles = new HashMap();
        titles.put(0, ResourceUtils.getString("torraria_NEW"));
        titles.put(1, ResourceUtils.getString("torraria_FEATURED"));
        titles.put(2, ResourceUtils.getString("torraria_POPULAR"));
        titles.put(3, ResourceUtils.getString("torraria_STATIONS"));
    }

    @Override
    public int getCount() {
        // Fixed at four to match the four titles put in by the constructor.
        return 4;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        CategoryViewHolder mHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_genres_item, null);
            mHolder = new CategoryViewHolder();
            mHolder.image = (ImageView)convertView.findViewById(R.id.all_genres_img);
            mHolder.title = (TextView)convertView.findViewById(R.id.all_genres_title);
            convertView.setTag(mHolder);
        } else {
            mHolder = (CategoryViewHolder)convertView.getTag();
        }

        // The position is boxed to an Integer, so it matches the keys written by setImageUrl; a
        // missing key passes null on to the loader.
        String url = (String)imageUrls.get(position);
        loadImage(fragment, url, mHolder.image);
        mHolder.title.setText((CharSequence)titles.get(position));
        // A config flag chooses plain white titles over the theme's title colour.
        if (AppConfig.useWhiteTitle) {
            mHolder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
        } else {
            mHolder.title.setTextColor(ThemeColors.titleTextColor);
        }
        // A fresh listener is set on each bind so the captured position matches the tile now
        // shown; the listener field is read at click time, so setting it later still takes effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    class CategoryViewHolder {
        public ImageView image;
        public TextView title;
    }

    public interface OnCategoryClickListener {
        public void onItemClick(int position);
    }
}
