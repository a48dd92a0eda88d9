/*
 * Supplies list rows for SimilarArtistItem entries, each showing a name, an album count and a
 * cover image, with both info rows hidden. getCount() caps the number of rows at maxCount when it
 * is positive, and getView() reuses rows through a ViewHolder kept in the view's tag. setItems()
 * stores the list reference as given, so the list must hold SimilarArtistItem objects or getView()
 * fails on the cast.
 */
package app.veltabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.artist.SimilarArtistItem;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import config.ThemeColors;

public class VeltabexNewReleasesAdapter extends BaseVeltabexAdapter {
    private Context context = null;
    private List items = new ArrayList();
    private Fragment fragment;
    /**
     * Negative values also mean no limit, since getCount() caps only when the value is positive.
     */
    private int maxCount = 0; // 0: no limit

    public VeltabexNewReleasesAdapter(Context context, Fragment fragment){
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * A null list is allowed, and getCount() then returns 0.
     */
    public void setItems(List list){
        this.items = list;
    }

    public void setMaxCount(int count){
        maxCount = count;
    }

    @Override
    public int getCount() {
        int count = 0;
        // For example, maxCount 5 shows 5 rows when there are 8 items and 3 rows when there are 3
        // items.
        if (maxCount > 0) {
            if(null != items){
                count = (items.size() > maxCount) ? maxCount : items.size();
            }
        } else {
            if(null != items){
                count = (items.size());
            }
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the list entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is passed in; the holder caches the view
        // lookups so reused rows skip findViewById.
        if(convertView == null){
            holder = new ViewHolder();
            // Inflated without a parent, so layout parameters set on the item layout's root are
            // not applied.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_veltabex_new_releases, null);
            holder.cover = (ImageView)convertView.findViewById(R.id.vicon);
            holder.title = (TextView)convertView.findViewById(R.id.vtitle);
            holder.desc = (TextView)convertView.findViewById(R.id.vdesc);
            holder.info1 = (TextView)convertView.findViewById(R.id.vinfo1);
            holder.info2 = (TextView)convertView.findViewById(R.id.vinfo2);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        SimilarArtistItem item = (SimilarArtistItem)this.items.get(position);
        holder.title.setTextColor(ThemeColors.titleTextColor);
        holder.title.setText(item.name);

        // A blank albums_count shows 0, and a non-numeric one throws NumberFormatException. Counts
        // of 0 or 1 use the singular string, and 2 or more use the plural.
        int tracks_count  = (!StringUtils.isBlank(item.albums_count))?Integer.parseInt(item.albums_count):0;
        String stracks = (tracks_count<=1)? ResourceUtils.getString("veltabex_album").toLowerCase():ResourceUtils.getString("veltabex_Albums").toLowerCase();
        holder.desc.setTextColor(ThemeColors.hintTextColor);
        holder.desc.setText(tracks_count + " " + stracks);
        // Both info rows are hidden on every bind, so a recycled row never shows earlier info
        // text.
        holder.info1.setVisibility(View.GONE);
        holder.info2.setVisibility(View.GONE);

        loadCover(this.fragment, holder.cover, item.image_large);
        return convertView;
    }

    /**
     * icon is never assigned in getView, so it stays null.
     */
    public class ViewHolder{
        public ImageView cover = null;
        public TextView title = null;
        public TextView desc = null;
        public ImageView icon = null;
        public TextView info1 = null;
        public TextView info2 = null;
    }
}
