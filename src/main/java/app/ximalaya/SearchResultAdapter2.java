/*
 * Shows search results as one of three row kinds, chosen adapter-wide by setViewType: 0 shows
 * albums, 1 shows stations and 2 shows tracks. The kind decides both the inflated layout and which
 * record class each list element is cast to. getView first inflates or recycles a row for that
 * kind into a shared SearchViewHolder, then fills it from the record. Row taps go to the
 * OnRowClickListener. On track rows the more button goes to the OnMoreClickListener. Track rows
 * also highlight the title when it matches the current device's album info.
 */
package app.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;

import app.resources3.ResourceUtils;
import app.renvalio.XimalayaApi;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter2 extends SelectableBaseAdapter {
    /**
     * Shared with callers by reference through getItems and setItems. Every element must match the
     * record class of the current viewType.
     */
    List items = new ArrayList();
    OnRowClickListener rowClickListener;
    OnMoreClickListener moreClickListener;
    private int viewType = 0;  // 0:专辑, 1:电台, 2:声音
    private Context context;  // Context 对象
    /**
     * Label prefixes are read once in the constructor. The last-update label is used by album rows
     * and the create-time label by track rows.
     */
    final String lastUpdateLabel;
    final String createTimeLabel;

    public SearchResultAdapter2(Context context) {
        this.context = context;
        lastUpdateLabel = ResourceUtils.getString("ximalaya_Last_update");
        createTimeLabel = ResourceUtils.getString("ximalaya_Creat_time__");
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Changing the type does not touch rows already on screen. New rows bind with the new layout
     * and casts on the next getView.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setRowClickListener(OnRowClickListener listener) {
        this.rowClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // The position is returned in place of the record; callers read the record from
        // getItems().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount(){
        // Three types let the ListView keep a separate recycle pool per layout, so a convertView
        // always comes from the layout of the type being asked for.
        return 3;
    }

    @Override
    public int getItemViewType(int position){
        // Every position gets the same type, taken from the adapter-wide viewType rather than from
        // the record at that position.
        if (viewType == 0) {
            return 0;
        }else if (viewType == 1) {
            return 1;
        }else if (viewType == 2) {
            return 2;
        } else {
            return -1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        SearchViewHolder holder = null;

        int type = getItemViewType(position);
        // Each case inflates its own layout on a fresh row and caches only the views that layout
        // has. Album rows leave moreButton, nickname and duration null. Station rows leave
        // nickname and duration null.
        switch (type) {
            case 0: {
                if (v == null) {
                    holder = new SearchViewHolder();
                    LayoutInflater mInflater = LayoutInflater.from(context);
                    v = mInflater.inflate(R.layout.item_xmly_new_search_main, null);
                    holder.icon = (ImageView) v.findViewById(R.id.vicon);
                    holder.title = (TextView) v.findViewById(R.id.vtitle);
                    holder.details = (TextView) v.findViewById(R.id.vdetails);
                    holder.posTag = v.findViewById(R.id.vpos_tag);

                    holder.root = v;
                    v.setTag(holder);
                } else {
                    holder = (SearchViewHolder)v.getTag();
                }
                // The position is written to posTag on every bind, fresh or recycled, so the tag
                // always reflects the row's current position.
                holder.posTag.setTag(position);
            }
            break;
            case 1: {
                if (v == null) {
                    holder = new SearchViewHolder();
                    LayoutInflater mInflater = LayoutInflater.from(context);
                    v = mInflater.inflate(R.layout.item_xmly_searchpage_zhubo, null);
                    holder.icon = (ImageView) v.findViewById(R.id.vicon);
                    holder.title = (TextView) v.findViewById(R.id.vtitle);
                    holder.details = (TextView) v.findViewById(R.id.vdetails);
                    holder.posTag = v.findViewById(R.id.vpos_tag);
                    holder.moreButton = (ImageView) v.findViewById(R.id.vmore);

                    holder.root = v;
                    v.setTag(holder);
                } else {
                    holder = (SearchViewHolder)v.getTag();
                }
                // Station rows additionally cache the vmore button, which is hidden later during
                // binding.
                holder.posTag.setTag(position);
            }
            break;
            case 2: {
                if (v == null) {
                    holder = new SearchViewHolder();
                    LayoutInflater mInflater = LayoutInflater.from(context);
                    // Track rows use their own ids for the nickname, duration and more button, and
                    // they cache all of them.
                    v = mInflater.inflate(R.layout.item_xmly_searchpage_track, null);
                    holder.icon = (ImageView) v.findViewById(R.id.vicon);
                    holder.title = (TextView) v.findViewById(R.id.vtitle);
                    holder.details = (TextView) v.findViewById(R.id.vdetails);
                    holder.nickname = (TextView) v.findViewById(R.id.vxmly_nickname);
                    holder.duration = (TextView) v.findViewById(R.id.vxmly_duration);
                    holder.moreButton = (ImageView) v.findViewById(R.id.vxmly_more);
                    holder.posTag = v.findViewById(R.id.vpos_tag);

                    holder.root = v;
                    v.setTag(holder);
                } else {
                    holder = (SearchViewHolder)v.getTag();
                }
                holder.posTag.setTag(position);
            }
            break;
        }

        // The item is first cast to the shared base type and then to the subclass for the current
        // viewType. A mismatched element throws a ClassCastException.
        XmlyNewBaseItem itemInfo = (XmlyNewBaseItem)items.get(position);
        if (viewType == 0) {
            XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem) itemInfo;
            holder.title.setText(item.album_title);
            // A space separates the label from the formatted time of updated_at.
            String s = lastUpdateLabel + " " + XimalayaApi.formatTimestamp(item.updated_at);
            holder.details.setText(s);

            // All three row kinds skip cover loading in selectable mode and use global_images as
            // both the placeholder and the error image.
            if (! isSelectable()) {
                ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(R.drawable.global_images)
                        .setErrorResId(R.drawable.global_images)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                String s1 = item.cover_url_large;
                GlideMgtUtil.loadStringRes(context, holder.icon, s1, imageLoadConfig, null);
            }
        } else if (viewType == 1) {
            XmlyNewZhiboStationItemInfo item = (XmlyNewZhiboStationItemInfo) itemInfo;
            holder.title.setText(item.radio_name);
            // The details line shows the station's program name instead of a timestamp.
            holder.details.setText(item.program_name);
            // INVISIBLE rather than GONE keeps the button's space in the layout, so station rows
            // keep the layout's alignment.
            holder.moreButton.setVisibility(View.INVISIBLE);

            if (! isSelectable()) {
                String s = item.cover_url_large;
                ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(R.drawable.global_images)
                        .setErrorResId(R.drawable.global_images)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                GlideMgtUtil.loadStringRes(context, holder.icon, s, imageLoadConfig, null);
            }
        } else if (viewType == 2) {
            XmlyNewAlbumListDetailItem item = (XmlyNewAlbumListDetailItem)itemInfo;

            // Set back to VISIBLE because a track row may share a recycled view whose button was
            // changed earlier.
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.title.setText(item.track_title);
            // The nickname is prefixed with the literal "by ".
            holder.nickname.setText("by "+item.announcer_nickname);
            // Unlike the album rows, no space is added between the label and the formatted
            // created_at time.
            String s = createTimeLabel + XimalayaApi.formatTimestamp(item.created_at);
            holder.details.setText(s);
            // The numeric duration is turned into its decimal string before formatDuration. For
            // example, 245 becomes "245".
            String sDuration = "" + item.duration;
            String duration = XimalayaApi.formatDuration(sDuration);
            holder.duration.setText(duration);

            // The listener is reattached on each bind so a tap reports this bind's position and
            // the current items list.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick(position, items);
                    }
                }
            });

            if (! isSelectable()) {
                ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(R.drawable.global_images)
                        .setErrorResId(R.drawable.global_images)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                String s1 = item.cover_url_large;
                GlideMgtUtil.loadStringRes(context, holder.icon, s1, imageLoadConfig, null);
            }

            // 设置选中变色
            WAApplication app = WAApplication.instance;
            DeviceItem currentDevice = app.currentDevice;
            if (currentDevice != null) {
                DeviceInfoExt info = currentDevice.devInfoExt;
                AlbumInfo albumInfo = info.albumInfo;
                // A track counts as playing only when all three strings match. The title must
                // equal track_title, and both the album and the artist must equal the announcer
                // nickname. When there is no current device, the color is left unchanged.
                if (albumInfo.title.equals(item.track_title) &&
                        albumInfo.album.equals(item.announcer_nickname) &&
                        albumInfo.artist.equals(item.announcer_nickname)) {
                    holder.title.setTextColor(ThemeColors.selectedTextColor);
                } else {
                    holder.title.setTextColor(ThemeColors.titleTextColor);
                }
            }
        }

        // Shared by all row kinds. The captured final position makes a recycled row report the row
        // it currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowClickListener != null) {
                    rowClickListener.onRowClick(position, getItems());
                }
            }
        });

        return v;
    }

    /**
     * One holder class serves all three layouts. Fields a layout lacks stay null, so only the
     * branch for the matching viewType may touch them.
     */
    static class SearchViewHolder {
        View root;
        ImageView icon;
        TextView title;
        TextView details;
        TextView nickname;
        TextView duration;
        ImageView moreButton;
        /**
         * Stores the row's position on every bind.
         */
        View posTag;
    }

    public interface OnRowClickListener {
        void onRowClick(int position, List items);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List items);
    }

    /**
     * Until this is set, taps on the track more button are ignored.
     */
    public void setMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }
}
