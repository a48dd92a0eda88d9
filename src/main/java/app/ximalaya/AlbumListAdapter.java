/*
 * Binds a list of XmlyNewZhiboStationItemInfo records to rows of the item_ximalaya_new_albumlist
 * layout, one row per list element. The caller supplies the list with setItems and a tap handler
 * with setItemClickListener. getView reuses recycled rows through an AlbumViewHolder kept in the
 * row's tag, fills in the name, play count and optional update time, and loads the large cover
 * unless the adapter is selectable. It also colors the title when it matches the album title of
 * the application's current device.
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
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;

import app.resources3.ResourceUtils;
import app.renvalio.XimalayaApi;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends SelectableBaseAdapter {
    private Context context = null;
    /**
     * Held by reference. setItems replaces it without copying and getItems returns the same list,
     * so the caller's later edits show up on the next getView.
     */
    private List items = new ArrayList();
    int mode = 0;
    private String playCountLabel = "";
    private String updateLabel = "";

    public AlbumListAdapter(Context c) {
        context = c;

        // Both labels are read once here, so each bind only concatenates strings.
        playCountLabel = ResourceUtils.getString("ximalaya_Play_count__");
        updateLabel = ResourceUtils.getString("ximalaya_Last_update");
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
        // A null list counts as empty, so setItems(null) shows no rows instead of failing here.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position as an Integer, not the record. Callers that need the record read it
        // from getItems().
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        AlbumViewHolder holder = null;
        // A null convertView means no row is being recycled, so a new row is inflated and its
        // child views are looked up once and cached in the holder.
        if (v == null) {
            holder = new AlbumViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.item_ximalaya_new_albumlist, null);
            holder.icon = (ImageView) v.findViewById(R.id.vicon);
            holder.title = (TextView) v.findViewById(R.id.vtitle);
            holder.numLabel = (TextView) v.findViewById(R.id.vnum);
            holder.updateTime = (TextView) v.findViewById(R.id.vupdtime);
            holder.button = (Button) v.findViewById(R.id.vmore);

            holder.root = v;
            v.setTag(holder);
        } else {
            holder = (AlbumViewHolder)v.getTag();
        }

        // Every element must be an XmlyNewZhiboStationItemInfo, otherwise this cast throws a
        // ClassCastException.
        XmlyNewZhiboStationItemInfo item = (XmlyNewZhiboStationItemInfo)items.get(i);

        // The null check covers a layout that has no vmore view, because findViewById returns null
        // in that case.
        if (holder.button != null)
            holder.button.setVisibility(View.GONE);

        holder.title.setTag(Integer.valueOf(i));
        holder.title.setText(item.radio_name);
        // The label and the count are joined with no separator. For example, label L and count
        // 1200 give "L1200".
        String s = playCountLabel + item.radio_play_count;
        holder.numLabel.setText(s);

        // An updated_at of 0 is treated as "no timestamp" and hides the line. The else branch sets
        // VISIBLE again because a recycled row may have been hidden by an earlier bind.
        if (item.updated_at == 0) {
            holder.updateTime.setVisibility(View.GONE);
        } else {
            holder.updateTime.setVisibility(View.VISIBLE);
            s = updateLabel + XimalayaApi.formatTimestamp(item.updated_at);
            holder.updateTime.setText(s);
        }

        // Covers load only when the adapter is not selectable. In selectable mode the icon keeps
        // whatever the recycled row last showed.
        if (! isSelectable()) {
            ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(getPlaceholderResId())
                    .setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, holder.icon, item.cover_url_large, imageLoadConfig, null);
        }

        // A new listener is set on every bind. It captures this bind's final position i, so a
        // recycled row reports its current position.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(i, getItems());
                }
            }
        });

        // 设置选中变色
        WAApplication app = WAApplication.instance;
        // The title color changes only when a current device exists. With no device, a recycled
        // row keeps the color from its earlier bind. The match is an exact equals between the
        // device's album title and radio_name.
        DeviceItem currentDevice = app.currentDevice;
        if (currentDevice != null) {
            DeviceInfoExt info = currentDevice.devInfoExt;
            AlbumInfo albumInfo = info.albumInfo;
            if (albumInfo.title.equals(item.radio_name)) {
                holder.title.setTextColor(ThemeColors.selectedTextColor);
            } else {
                holder.title.setTextColor(ThemeColors.titleTextColor);
            }
        }

        return v;
    }

    static class AlbumViewHolder {
        public View root = null;
        public Button button = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView numLabel = null;
        public TextView updateTime = null;
    }

    /**
     * While this is null, row taps are ignored.
     */
    OnItemClickListener listener;
    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, List items);
    }
}
