/*
 * Binds a list or grid of TiDalTracksBaseItem entries, choosing the row layout, subtitle and
 * fallback icon from a type string given at construction, and capping the row count by a limit.
 * The host passes the items to setItems. The framework then calls getCount and getView. getView
 * recycles rows through a ListViewHolder stored in the view tag, fills the texts and starts an
 * image load from albumArtURI. A row tap reaches the registered listener as a bare position, so
 * the receiver must look the item up in its own copy of the list.
 */
package app.tidal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class TidalListAdapter extends WifiBaseAdapter {
    private Context context = null;
    private Resources resources = null;
    private List items = new ArrayList();
    /**
     * Compared as an exact string in getView. "playlists" selects the wide row layout and a
     * track-count subtitle. "albums" and any other value select the square grid layout with the
     * artist as the subtitle.
     */
    private String type;
    /**
     * Maximum row count, where -1 means no cap. Example: with limit 6 and 10 items getCount
     * returns 6; with limit 6 and 4 items it returns 4.
     */
    private int limit;

    public TidalListAdapter(Context context, String type, int limit) {
        this.context = context;
        this.type = type;
        this.limit = limit;
        resources = WAApplication.instance.getResources();
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        // Keeps the caller's list by reference, so changes to it show on the next layout pass. A
        // null list makes getCount return 0.
        this.items = items;
    }

    public void setEnabled(boolean tf) {
    }

    /**
     * Read when the click happens, not when the row is bound, so replacing it also affects rows
     * already on screen.
     */
    OnListItemClickListener listener;
    public void setOnItemClickListener(OnListItemClickListener listener) {
        this.listener = listener;
    }
    @Override
    public int getCount() {
        if (limit == -1) {
            return items != null ? items.size() : 0;
        } else {
            // When the list holds at least limit entries the count is clamped to limit. The null
            // checks keep an unset list from throwing.
            if (items != null && items.size() >= limit) {
                return limit;
            }
            return items != null ? items.size() : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the element; callers that need the item read it
        // from getItems().
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = null;
        View v = null;
        if (convertView == null) {
            holder = new ListViewHolder();
            // The layout is chosen only when a row is first inflated. A recycled convertView keeps
            // whichever layout it was built with.
            if(type.equals("playlists")){
                v = LayoutInflater.from(context).inflate(R.layout.item_whatsnew_main, null);
            }else {
                v = LayoutInflater.from(context).inflate(R.layout.item_whatsnew_main_square_gridview, null);
            }

            holder.icon = (ImageView) v.findViewById(R.id.vicon);
            holder.title = (TextView) v.findViewById(R.id.vtitle);
            holder.subtitle = (TextView) v.findViewById(R.id.vdescription);
            holder.itemView=v;
            // Storing the holder in the tag lets the recycled branch skip the findViewById
            // lookups.
            v.setTag(holder);
        } else {
            holder = (ListViewHolder)convertView.getTag();
            v = convertView;
        }
        // The cast expects every element to be a TiDalTracksBaseItem. The limit keeps position
        // below the list size.
        TiDalTracksBaseItem info = (TiDalTracksBaseItem)items.get(position);
        if(type.equals("playlists")){
            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.subtitle.setTextColor(Color.GRAY);
            // The subtitle reads as the track count, a space, the lower-cased "tidal_Tracks"
            // string, then the formatted duration in parentheses.
            holder.subtitle.setText(info.track + " "+ResourceUtils.getString("tidal_Tracks").toLowerCase()+"(" + ModelUtil.toTimeString(info.duration) + ")");
            holder.title.setText(info.title);
            // The fallback drawable is set before the load so a recycled row does not show the
            // previous row's art while the new image arrives.
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);
            // Copies the shared default Glide settings, keeps memory caching on, decodes as a
            // bitmap, uses the same fallback drawable as placeholder and error image, and caches
            // source data on disk.
            ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_014)
                            .setErrorResId(R.drawable.sourcemanage_tidalhome_014)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .build();
            GlideMgtUtil.loadStringRes(context,holder.icon,info.albumArtURI,cfg,null);
        }else if(type.equals("albums")){
            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.subtitle.setTextColor(Color.GRAY);
            holder.subtitle.setText(info.artist);
            holder.title.setText(info.title);
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
            ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                            .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .build();
            GlideMgtUtil.loadStringRes(context,holder.icon,info.albumArtURI,cfg,null);
        }else {
            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.subtitle.setTextColor(Color.GRAY);
            holder.subtitle.setText(info.artist);
            holder.title.setText(info.title);
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
            ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context,holder.icon,info.albumArtURI,cfg,null);
        }
        // A new listener is attached on every bind because the captured position changes when the
        // row is recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(position);
                }
            }
        });
        return v;
    }

    static class ListViewHolder {
        View itemView;
        public TextView title = null;
        public ImageView icon = null;
        public TextView subtitle = null;
    }

    public interface OnListItemClickListener{
        void onItemClick(int position);
    }
}
