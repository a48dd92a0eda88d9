/*
 * Shows a list of ListResult entries as simple rows with a title and artwork, reusing the
 * station-detail row layout with its description and like button hidden. setItems replaces the
 * list wholesale and refreshes the view, and no click listeners are attached here.
 */
package app.jalsalin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import config.ThemeColors;
import app.playitem.ListResult;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import java.util.List;

public class CategoryAdapter extends BaseStationAdapter {
    Fragment fragment;
    /**
     * This is null until setItems is called; getCount reports zero then, so getItem is not
     * reached.
     */
    private List items = null;

    public static class CategoryHolder {

        public ImageView addToLikeButton;
        private RelativeLayout descLayout = null;
        private View rootView;
        private ImageView iconView;
        private TextView titleView;
    }

    public CategoryAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            holder = new CategoryHolder();
            // The row is inflated without a parent, and the holder is stored as the view tag so
            // recycled rows skip the findViewById lookups.
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.jalsalin_n_item_radiodetails, null);
            holder.descLayout = (RelativeLayout) convertView.findViewById(R.id.vdesclayout);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.addToLikeButton = (ImageView) convertView.findViewById(R.id.add2like);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        ListResult item = (ListResult) this.items.get(position);
        // These are hidden on every bind because this row layout is shared with adapters that show
        // the description and the like button.
        holder.descLayout.setVisibility(View.GONE);
        holder.addToLikeButton.setVisibility(View.GONE);
        holder.titleView.setText(item.title);
        holder.titleView.setTextColor(ThemeColors.primaryTextColor);
        // The subtitle field carries the image URL handed to the loader.
        loadAlbumImage(this.fragment, holder.iconView, item.subtitle);

        return convertView;
    }
}
