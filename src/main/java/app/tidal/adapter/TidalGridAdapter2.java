/*
 * Feeds a grid of square cells, each showing an item's name and a cover image loaded by URL
 * through GlideMgtUtil. The caller supplies the list through setItems, and getCount caps how many
 * entries are shown at maxCount, so only the first maxCount items ever reach getView. Cells are
 * recycled through a GridViewHolder kept as the view's tag.
 */
package app.tidal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.WifiBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TidalGridAdapter2 extends WifiBaseAdapter {
    private Context context = null;
    private Resources resources = null;
    /**
     * Starts empty, so getCount returns 0 before setItems is called. setItems keeps the caller's
     * list by reference rather than copying it.
     */
    private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
    private String label;
    private int maxCount;

    public TidalGridAdapter2(Context context, String label, int maxCount) {
        this.context = context;
        this.label = label;
        this.maxCount = maxCount;
        this.resources = WAApplication.instance.getResources();
    }

    public void setItems(List<TiDalMainBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // -1 means no limit on the number of shown items
        if (maxCount == -1) return items != null ? items.size() : 0;
        // With maxCount 6, ten items give 6 cells and three items give 3. A maxCount of 0 shows
        // nothing.
        return items != null ? (items.size() < maxCount ? items.size() : maxCount) : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the item, so callers that need the data must index the
        // list they passed to setItems.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        // The child views are inflated and looked up only for a new cell. A recycled cell reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_tidal_gridview_square, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        TiDalMainBaseItem info = items.get(position);
        holder.title.setTextColor(context.getResources().getColor(R.color.white));
        holder.title.setText(info.name);

        // The fixed drawable is set first so a recycled cell does not keep the previous item's
        // picture while the new one loads.
        holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
        int dimen60 = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
        // Requests a square image of width_60 pixels on each side, with the same drawable as both
        // placeholder and error image.
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(dimen60, dimen60);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.icon, info.imgUrl, config, null);

        return convertView;
    }

    static class GridViewHolder {
        public TextView title = null;
        public ImageView icon = null;
        public TextView description = null;
    }
}
