/*
 * Lists playlists in rows that show a title, a track count, a fixed creator line and cover art,
 * and reports row taps to an OnPlaylistClickListener by position. The list comes from setItems and
 * is read back through getItems, so the listener can turn a reported position into an item. Each
 * row's child views are found once and cached in a PlaylistViewHolder on the view's tag, and the
 * row is rebound on every getView call.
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
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import app.resources3.ResourceUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class TidalPlaylistsAdapter extends WifiBaseAdapter {
    private Context context = null;
    private Resources resources = null;
    private List<TiDalTracksBaseItem> items = new ArrayList<>();
    /**
     * May stay null, in which case taps are ignored.
     */
    OnPlaylistClickListener clickListener;

    public TidalPlaylistsAdapter(Context context) {
        this.context = context;
        this.resources = WAApplication.instance.getResources();
    }

    /**
     * Returns the list object the adapter holds, not a copy, so its indexes match the positions
     * reported to the click listener.
     */
    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    public void setItems(List<TiDalTracksBaseItem> items) {
        this.items = items;
    }

    public void setOnPlaylistClickListener(OnPlaylistClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PlaylistViewHolder holder = null;
        // Child views, including the row itself as root, are found only when a row is first
        // inflated. Recycled rows take the holder from their tag.
        if (convertView == null) {
            holder = new PlaylistViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_tidal_playlists_listview, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription);
            holder.tracksCount = (TextView) convertView.findViewById(R.id.vtxt_tracks);
            holder.root = convertView;
            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder) convertView.getTag();
        }
        TiDalTracksBaseItem info = items.get(position);
        // Colours are read from ThemeColors on every bind, so redrawn rows pick up the current
        // values.
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        holder.title.setTextColor(ThemeColors.titleTextColor);
        holder.title.setText(info.title);
        // For a track value of 12, this shows "12 " followed by the lower-cased localized
        // tidal_Tracks string.
        holder.tracksCount.setText(info.track + " " + ResourceUtils.getString("tidal_Tracks").toLowerCase());
        // The creator line is the same fixed localized string for every row.
        holder.description.setText(ResourceUtils.getString("tidal_Created_by_TIDAL"));
        holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);

        int dimen60 = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(dimen60, dimen60);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_012)
                .setErrorResId(R.drawable.sourcemanage_tidalhome_012)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.icon, info.albumArtURI, config, null);

        // A new listener is set on each bind and captures this call's position, so a recycled row
        // reports the position it currently shows. clickListener is read at click time, so a
        // listener set after binding still receives taps.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPlaylistClick(position);
                }
            }
        });
        return convertView;
    }

    static class PlaylistViewHolder {
        public TextView title = null;
        public ImageView icon = null;
        public TextView tracksCount = null;
        public TextView description = null;
        View root;
    }

    public interface OnPlaylistClickListener {
        void onPlaylistClick(int position);
    }
}
