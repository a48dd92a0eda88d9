/*
 * Binds XmlyNewAlbumInfo entries to the same album row layout as the hot-album list, adding a more
 * button and highlighting. Rows are recycled through a holder in the view tag. Each bind sets the
 * texts, loads the cover unless in selectable mode and rewires the more and row click listeners
 * with the current position. It then colours the title by comparing the entry with the album info
 * of the current device.
 */
package app.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumInfo;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class XimalayaAlbumInfoAdapter extends SelectableBaseAdapter {
    private Context context = null;
    /**
     * Holds XmlyNewAlbumInfo objects; a null list gives zero rows.
     */
    private List albums = new ArrayList();
    /**
     * When true, the more button is made INVISIBLE, which keeps its space in the row, instead of
     * VISIBLE.
     */
    private boolean hideMore = false;

    public XimalayaAlbumInfoAdapter(Context c) {
        context = c;
    }

    public List getAlbums() {
        return albums;
    }

    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
    }

    public void setAlbums(List items) {
        albums = items;
    }

    ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    MoreClickListener moreClickListener;

    public void setMoreClickListener(MoreClickListener l) {
        moreClickListener = l;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the album; read getAlbums() for the entries.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class AlbumInfoViewHolder {
        public View rootView = null;
        public ImageView coverView = null;
        public Button moreButton = null;
        public TextView titleView = null;
        public TextView countView = null;
        public TextView updateView = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumInfoViewHolder holder = null;
        View view = convertView;
        // For a new row, inflate it, cache the child views in a holder and keep the holder in the
        // tag; recycled rows reuse it.
        if (view == null) {
            holder = new AlbumInfoViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);
            holder.coverView = (ImageView) view.findViewById(R.id.vicon);
            holder.titleView = (TextView) view.findViewById(R.id.vtitle);
            holder.countView = (TextView) view.findViewById(R.id.vnum);
            holder.updateView = (TextView) view.findViewById(R.id.vupdtime);
            holder.moreButton = (Button) view.findViewById(R.id.vmore);

            holder.rootView = view;
            view.setTag(holder);
        } else {
            holder = (AlbumInfoViewHolder) view.getTag();
        }

        // The cast requires every element to be an XmlyNewAlbumInfo; position comes from the
        // ListView and is below getCount.
        final XmlyNewAlbumInfo item = (XmlyNewAlbumInfo) albums.get(position);

        holder.moreButton.setVisibility(View.VISIBLE);
        holder.titleView.setTag(position);
        holder.titleView.setText(item.title);
        // Labels are looked up on each bind and joined directly to the count and to create_at.
        holder.countView.setText(ResourceUtils.getString("ximalaya_Play_count__") + item.plays_count);
        holder.updateView.setText(ResourceUtils.getString("ximalaya_Last_update") + item.create_at);

        if (!isSelectable()) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(getPlaceholderResId())
                    .setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.coverView, item.albumArtURI, config, null);
        }

        // Overrides the VISIBLE set above, so hideMore decides the final state.
        holder.moreButton.setVisibility(hideMore ? View.INVISIBLE : View.VISIBLE);
        // Listeners are replaced on each bind so the captured position follows the row's current
        // entry.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(position, albums);
                }
            }

        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getAlbums());
                }
            }
        });

        // The title uses the selected colour only when its title, album and artist all equal those
        // in the current device's album info; otherwise it uses the normal title colour. With no
        // current device, this bind sets no colour.
        DeviceItem dev = WAApplication.instance.currentDevice;
        if (dev != null) {
            DeviceInfoExt ext = dev.devInfoExt;
            if (ext.albumInfo.title.equals(item.title) && (ext.albumInfo.album).equals(item.album) && (ext.albumInfo.artist).equals(item.artist)) {
                holder.titleView.setTextColor(ThemeColors.selectedTextColor);
            } else {
                holder.titleView.setTextColor(ThemeColors.titleTextColor);
            }
        }

        return view;
    }

    /**
     * got one item clicked
     */
    public interface ItemClickListener {
        public void onItemClick(int position, List albums);
    }

    public interface MoreClickListener {
        public void onMoreClick(int position, List albums);
    }
}
