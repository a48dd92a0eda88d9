/*
 * A ListView adapter over a raw list of MediaItem. getView recycles rows through a tagged
 * ViewHolder and fills the texts and cover. Every bind also attaches a play-click handler and, on
 * the last row, calls the page-load listener. Cover URL and album title are adapter-wide and used
 * for every row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

import java.util.ArrayList;
import java.util.List;

import media.MediaItem;

/**
 * The Qingting albums (programs) of one category, source or station: each row shows the item's title, the list's
 * title and cover. Binding the last row asks the page-load listener for more; a click asks the play listener to play
 * from that row.
 */
public class AlbumListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Stored by reference: setData does not copy the list, so later changes by the caller show at
     * the next redraw.
     */
    private List data = new ArrayList();
    /**
     * The list's cover, used for any row whose own picture URL is null or empty.
     */
    private String coverUrl = "";
    private String albumTitle = "";
    private OnPageLoadListener pageLoadListener;
    private OnItemPlayListener itemPlayListener;

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    public List getData() {
        return data;
    }

    /**
     * Null is accepted and gives a count of 0. Nothing is notified here, so the caller must call
     * notifyDataSetChanged.
     */
    public void setData(List data) {
        this.data = data;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setOnPageLoadListener(OnPageLoadListener listener) {
        pageLoadListener = listener;
    }

    public void setOnItemPlayListener(OnItemPlayListener listener) {
        itemPlayListener = listener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not guard against a null list.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are cached in the tag. A recycled row reuses the
        // tagged holder, so both layouts must be the same.
        if (convertView == null) {
            // Inflated without a parent, so the layout's own root layout parameters are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.subtitle = (TextView) convertView.findViewById(R.id.vnum);
            holder.updateTime = (TextView) convertView.findViewById(R.id.vupdtime);
            holder.more = (Button) convertView.findViewById(R.id.vmore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Elements must be MediaItem or this cast throws.
        MediaItem item = (MediaItem) data.get(position);
        holder.title.setText(item.title);
        // The subtitle is the same album title on every row, not a per-item value.
        holder.subtitle.setText(albumTitle);
        holder.updateTime.setText(item.updateTime);
        // The more button is optional in the layout, and when present it is always hidden.
        if (holder.more != null) {
            holder.more.setVisibility(View.GONE);
        }
        // The item's picture wins when set; with picUrl "" or null the list's coverUrl is used,
        // and if both are empty the loader shows the placeholder.
        String cover = item.picUrl == null || item.picUrl.isEmpty() ? coverUrl : item.picUrl;
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.icon, cover, config, null);
        // The listener is replaced on each bind. It captures this row's position and passes the
        // whole list, so the listener can play from that row onward.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemPlayListener != null) {
                    itemPlayListener.onItemPlay(position, data);
                }
            }
        });
        // Fires each time the last row is bound, and not just once. With 20 items, every bind of
        // position 19 calls onPageLoad, so the listener must ignore repeats while a page is
        // loading.
        if (position == getCount() - 1 && pageLoadListener != null) {
            pageLoadListener.onPageLoad(position, data);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView updateTime;
        Button more;
    }

    public interface OnPageLoadListener {
        void onPageLoad(int position, List data);
    }

    public interface OnItemPlayListener {
        void onItemPlay(int position, List data);
    }
}
