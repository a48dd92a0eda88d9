/*
 * Binds XmlyNewAlbumListHotItem records to rows of the album-list layout, showing the album title,
 * the play count and the last-update time. Rows are recycled through a HotAlbumViewHolder kept in
 * the view tag. Covers load unless the adapter is selectable. A tap hands the position and the
 * whole list to the listener set with setItemClickListener.
 */
package app.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;

import app.resources3.ResourceUtils;
import app.renvalio.XimalayaApi;

import java.util.ArrayList;
import java.util.List;

public class HotAlbumListAdapter extends SelectableBaseAdapter {
    private Context context = null;
    /**
     * Replaced, not copied, by setItems. getItems exposes this same list.
     */
    private List items = new ArrayList();
    int mode = 0;
    private String playCountLabel = "";
    private String updateLabel = "";

    public HotAlbumListAdapter(Context c) {
        context = c;

        // The label strings are looked up once at construction.
        playCountLabel = ResourceUtils.getString("ximalaya_Play_count__");
        updateLabel = ResourceUtils.getString("ximalaya_Last_update");
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Hands back the position, not the element.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        HotAlbumViewHolder holder = null;
        // Only a fresh row is inflated and gets its views looked up. A recycled row reuses the
        // holder from its tag.
        if (v == null) {
            holder = new HotAlbumViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.item_ximalaya_new_albumlist, null);
            holder.icon = (ImageView) v.findViewById(R.id.vicon);
            holder.title = (TextView) v.findViewById(R.id.vtitle);
            holder.playCount = (TextView) v.findViewById(R.id.vnum);
            holder.updateTime = (TextView) v.findViewById(R.id.vupdtime);
            holder.button = (Button) v.findViewById(R.id.vmore);

            holder.root = v;
            v.setTag(holder);
        } else {
            holder = (HotAlbumViewHolder)v.getTag();
        }

        // Each element must be an XmlyNewAlbumListHotItem, or the cast throws.
        XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem)items.get(i);

        // The vmore view is hidden when the layout provides one, since this list shows no per-row
        // button.
        if (holder.button != null)
            holder.button.setVisibility(View.GONE);

        holder.title.setTag(Integer.valueOf(i));
        holder.title.setText(item.album_title);
        // The label and play count are concatenated directly. For example, label L and 500 give
        // "L500".
        String s = playCountLabel + item.play_count;
        holder.playCount.setText(s);

        // Unlike the station list, the update line is always filled, even when updated_at is 0.
        s = updateLabel + XimalayaApi.formatTimestamp(item.updated_at);
        holder.updateTime.setText(s);

        // In selectable mode no cover request is made, so the icon keeps its previous image.
        if (! isSelectable()) {
            ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(getPlaceholderResId())
                    .setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, holder.icon, item.cover_url_large, imageLoadConfig, null);
        }

        // Rebinding replaces the click listener, so the captured position always matches the
        // latest bind.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(i, getItems());
                }
            }
        });

        return v;
    }

    static class HotAlbumViewHolder {
        public View root = null;
        public Button button = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView playCount = null;
        public TextView updateTime = null;
    }

    /**
     * A null listener makes taps do nothing.
     */
    OnItemClickListener listener;
    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, List items);
    }
}
