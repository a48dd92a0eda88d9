/*
 * Binds Ximalaya hot-album items to ListView rows that show a cover, title, play count and
 * last-update time. Rows are recycled through a view holder kept in the view's tag. The two text
 * labels are fetched once at construction. Row clicks go to an optional listener with the position
 * and the current item list.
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
import app.renvalio.XimalayaApi;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;

import java.util.ArrayList;
import java.util.List;

public class XimalayaAlbumAdapter extends SelectableBaseAdapter {
    private Context context = null;
    /**
     * Holds XmlyNewAlbumListHotItem objects, and getView casts each one; a null list gives zero
     * rows.
     */
    private List items = new ArrayList();

    int mode = 0;

    /**
     * Label prefixes are looked up once in the constructor rather than for every row.
     */
    private String playCountLabel = "";
    private String updateTimeLabel = "";

    public XimalayaAlbumAdapter(Context c) {
        context = c;
        playCountLabel = ResourceUtils.getString("ximalaya_Play_count__");
        updateTimeLabel = ResourceUtils.getString("ximalaya_Last_update");
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setMode(int m) {
        mode = m;
    }

    OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the item; callers that need the album should read
        // getItems().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class AlbumViewHolder {
        public View rootView = null;
        public Button moreButton = null;
        public ImageView coverView = null;
        public TextView titleView = null;
        public TextView countView = null;
        public TextView updateView = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new AlbumViewHolder();
            // On the first use of a row view, inflate it, cache its child views in a holder and
            // store the holder in the tag; recycled views get the holder back from the tag.
            view = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);
            holder.coverView = (ImageView) view.findViewById(R.id.vicon);
            holder.titleView = (TextView) view.findViewById(R.id.vtitle);
            holder.countView = (TextView) view.findViewById(R.id.vnum);
            holder.updateView = (TextView) view.findViewById(R.id.vupdtime);

            holder.moreButton = (Button) view.findViewById(R.id.vmore);

            holder.rootView = view;
            view.setTag(holder);
        } else {
            holder = (AlbumViewHolder) view.getTag();
        }

        final XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem) items.get(position);

        // The row layout is the same one used by XimalayaAlbumInfoAdapter; here the more button is
        // hidden on every bind.
        if (holder.moreButton != null) {
            holder.moreButton.setVisibility(View.GONE);
        }
        holder.titleView.setTag(position);
        holder.titleView.setText(item.album_title);
        holder.countView.setText(playCountLabel + item.play_count);

        // The update line is the label, one space, then updated_at formatted by
        // XimalayaApi.formatTimestamp.
        String timeString = XimalayaApi.formatTimestamp(item.updated_at);
        holder.updateView.setText(updateTimeLabel+" "+timeString);

        // Covers load only when the adapter is not in selectable mode; the placeholder resource
        // also serves as the error image.
        if (!isSelectable()) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(getPlaceholderResId())
                    .setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.coverView, item.cover_url_large, config, null);
        }

        // A new listener is set on every bind so the captured position matches the row now shown;
        // the list is read at click time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItems());
                }
            }
        });

        return view;
    }

    /**
     * got one item clicked
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, List items);
    }

}
