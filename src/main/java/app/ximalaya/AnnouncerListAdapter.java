/*
 * Binds a list of XmlyNewZhuboAnnouncersItemInfo records to rows of the same album-list layout.
 * The row's number and update-time views are reused to show the follower count and the
 * released-track count. Rows are recycled through an AnnouncerViewHolder stored in the row's tag.
 * Avatars load at a fixed square size unless the adapter is selectable. A tap hands the row
 * position and the whole list to the listener set with setItemClickListener.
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;

import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class AnnouncerListAdapter extends SelectableBaseAdapter {
    private Context context = null;
    /**
     * Shared by reference with callers through getItems and setItems, with no copy made.
     */
    private List items = new ArrayList();
    int mode = 0;
    private String fansLabel = "";
    private String publicSongsLabel = "";

    public AnnouncerListAdapter(Context c) {
        context = c;

        // The labels are resolved once per adapter and reused for every row.
        fansLabel = ResourceUtils.getString("zhubo_fans");
        publicSongsLabel = ResourceUtils.getString("zhubo_public_songs_account");
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setMode(int nMode) {
        mode = nMode;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself; the record is read from getItems().
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        AnnouncerViewHolder holder = null;
        // Inflation and view lookup happen only for a fresh row. Recycled rows take the cached
        // holder from their tag.
        if (v == null) {
            holder = new AnnouncerViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.item_ximalaya_new_albumlist, null);
            holder.icon = (ImageView) v.findViewById(R.id.vicon);
            holder.title = (TextView) v.findViewById(R.id.vtitle);
            // The vnum and vupdtime views of the shared layout carry the follower count and the
            // track count here.
            holder.followerCount = (TextView) v.findViewById(R.id.vnum);
            holder.trackCount = (TextView) v.findViewById(R.id.vupdtime);
            holder.button = (Button) v.findViewById(R.id.vmore);

            holder.root = v;
            v.setTag(holder);
        } else {
            holder = (AnnouncerViewHolder)v.getTag();
        }

        // The cast requires every element to be an XmlyNewZhuboAnnouncersItemInfo.
        XmlyNewZhuboAnnouncersItemInfo item = (XmlyNewZhuboAnnouncersItemInfo)items.get(i);

        if (holder.button != null)
            holder.button.setVisibility(View.GONE);

        holder.title.setTag(Integer.valueOf(i));
        holder.title.setText(item.nickname);
        // A space separates label and number. For example, label L and 35 followers give "L 35".
        String s = fansLabel + " " + item.follower_count;
        holder.followerCount.setText(s);

        // With zero released tracks the line is hidden. Otherwise it is made visible again,
        // because a recycled row may have been hidden earlier.
        if (item.released_track_count == 0) {
            holder.trackCount.setVisibility(View.GONE);
        } else {
            holder.trackCount.setVisibility(View.VISIBLE);
            s = publicSongsLabel + " "+item.released_track_count;
            holder.trackCount.setText(s);
        }

        if (! isSelectable()) {
            // The avatar is requested as a square whose side is the width_60 dimension in pixels.
            // For example, if that dimension resolves to 180 px, the override size is 180×180.
            int sizeInPx = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(sizeInPx, sizeInPx);
            ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(getPlaceholderResId())
                    .setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(overrideSize)
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.icon, item.avatar_url, imageLoadConfig, null);
        }


        // The captured final i makes each click report the position of the latest bind.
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

    static class AnnouncerViewHolder {
        public View root = null;
        public Button button = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView followerCount = null;
        public TextView trackCount = null;
    }

    /**
     * Taps do nothing until a listener is set.
     */
    OnItemClickListener listener;
    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, List items);
    }
}
